package fr.zenberel.modules.bestway.core.model;

/**
 * A route point of the resort: its id (the slope data's sub-path start or end), the passes that
 * reach it and its place on the map as fractions of the image size.
 */
public class StartEndPoint {
    private int id;
    private int[] passes;
    private float x;
    private float y;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The array is kept as given; it is not copied.
     */
    public void setPasses(int[] passes) {
        this.passes = passes;
    }

    /**
     * Fraction of the map image's width. For example, 0.5 is the middle and 1 is the right edge.
     */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /**
     * Fraction of the map image's height, read the same way as x.
     */
    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
