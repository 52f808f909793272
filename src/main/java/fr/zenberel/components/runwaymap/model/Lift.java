/*
 * Models a lift as a kind of Way. It holds the lift type, capacity, speed, duration, wait and
 * debit, and its string setters turn incoming text into a LiftType or an int.
 */
package fr.zenberel.components.runwaymap.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import fr.zenberel.modules.common.utils.EnumUtils;

public class Lift extends Way
{
    @JsonProperty("type")
    private LiftType liftType;

    private int capacity;
    private float speed;
    private int duration;
    /**
     * Starts at -1 and keeps that value until setWait parses a number; null or non-numeric input
     * leaves it unchanged.
     */
    private int wait = -1;
    private int debit;

    public LiftType getLiftType()
    {
        return liftType;
    }

    @JsonSetter
    public void setType(String typeKey)
    {
        liftType = EnumUtils.fromKey(LiftType.values(), typeKey);
    }

    public void setType(LiftType type)
    {
        this.liftType = type;
    }

    public int getCapacity()
    {
        return capacity;
    }

    public int getDuration()
    {
        return duration;
    }

    public float getSpeed()
    {
        return speed;
    }

    public void setWait(String wait)
    {
        if (wait != null)
        {
            // For example "12" sets wait to 12, while "12 min" throws and is ignored, so the
            // previous value is kept (-1 if none was ever parsed).
            try
            {
                this.wait = Integer.parseInt(wait);
            }
            catch (NumberFormatException e)
            {
                // Patch pour ne pas bloquer sur le parsing d'attente
            }
        }
    }

    public int getWait()
    {
        return wait;
    }

    public int getDebit()
    {
        return debit;
    }

    @Override
    public WayType getWayType()
    {
        return WayType.LIFT;
    }
}
