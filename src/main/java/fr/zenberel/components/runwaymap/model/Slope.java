/*
 * Models a slope as a Way carrying a level, a slope type, maintenance text and id, and snow
 * quality. Incoming keys or numeric ids become enum values through EnumUtils.fromKey and
 * SnowQuality.get.
 */
package fr.zenberel.components.runwaymap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.EnumUtils;

public class Slope extends Way
{
    private SlopeLevel level;
    /**
     * The JSON name of this field is "type", not slopeType.
     */
    @JsonProperty("type")
    private SlopeType slopeType;

    private String maintenance;
    private WayMaintenance maintenanceId;
    private SnowQuality snowquality;

    public SlopeLevel getLevel()
    {
        return level;
    }

    public void setLevel(String levelKey)
    {
        this.level = EnumUtils.fromKey(SlopeLevel.values(), levelKey);
    }

    public void setLevel(SlopeLevel level)
    {
        this.level = level;
    }

    public String getMaintenance()
    {
        return maintenance;
    }

    public WayMaintenance getMaintenanceId()
    {
        return maintenanceId;
    }

    public void setMaintenanceId(String maintenanceIdKey)
    {
        maintenanceId = EnumUtils.fromKey(WayMaintenance.values(), maintenanceIdKey);
    }

    public void setMaintenanceId(WayMaintenance maintenanceId)
    {
        this.maintenanceId = maintenanceId;
    }

    public SlopeType getSlopeType()
    {
        return slopeType;
    }

    public void setType(String typeKey)
    {
        slopeType = EnumUtils.fromKey(SlopeType.values(), typeKey);
    }

    public void setType(SlopeType type)
    {
        this.slopeType = type;
    }

    @Override
    public WayType getWayType()
    {
        return WayType.SLOPE;
    }

    /**
     * An id with no match, such as 0, becomes SnowQuality.NOT_DEFINED rather than null.
     * getSnowquality is therefore null only if this setter never ran.
     */
    public void setSnowquality(int snowquality)
    {
        this.snowquality = SnowQuality.get(snowquality);
    }

    public SnowQuality getSnowquality()
    {
        return this.snowquality;
    }
}
