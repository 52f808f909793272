/*
 * Marks a Way whose only behaviour of its own is reporting WayType.LINK.
 */
package fr.zenberel.components.runwaymap.model;

public class Link extends Way
{
    @Override
    public WayType getWayType()
    {
        return WayType.LINK;
    }
}
