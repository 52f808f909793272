package fr.zenberel.components.runwaymap.model;

/**
 * The three kinds of way on a map.
 */
public enum WayType {
    /**
     * MapPathNodeItem.elementType holds one of these, and is null until it is set.
     */
    SLOPE,
    LIFT,
    LINK
}
