package fr.zenberel.components.runwaymap;

import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.WayType;

import java.io.Serializable;

/**
 * A section of a way as the route planner and the tile map draw it: its points as flat x,y pairs
 * (HD image pixels), its colour index and the route points it joins.
 */
public class MapPathNodeItem implements Serializable {

    private final String id;
    /**
     * Flat x,y pairs, so n points take 2n floats: {10,20, 30,40} is two points.
     */
    private final float[] position;
    private final int color;
    private final String name;
    /**
     * Both route point ids stay 0 until they are set.
     */
    private int startPointId;
    private int endPointId;
    private WayType elementType;
    private String type;
    private SlopeLevel level;

    /**
     * The position array is kept as given, not copied, so a caller changing it later changes this
     * item.
     */
    public MapPathNodeItem(String id, float[] position, int color, String name) {
        this.id = id;
        this.position = position;
        this.color = color;
        this.name = name;
    }

    public float[] getPosition() {
        return position;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public void setStartPointId(int startPointId) {
        this.startPointId = startPointId;
    }

    public void setEndPointId(int endPointId) {
        this.endPointId = endPointId;
    }

    public WayType getElementType() {
        return elementType;
    }

    public void setElementType(WayType elementType) {
        this.elementType = elementType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SlopeLevel getLevel() {
        return level;
    }

    public void setLevel(SlopeLevel level) {
        this.level = level;
    }
}
