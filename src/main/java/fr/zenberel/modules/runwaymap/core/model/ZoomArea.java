package fr.zenberel.modules.runwaymap.core.model;

/**
 * The part of the map shown first, in fractions of the image size.
 */
public class ZoomArea {

    /**
     * Width and height are fractions too, so 0.5 by 0.5 covers a quarter of the image.
     */
    private float posX;
    private float posY;
    private float width;
    private float height;

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
