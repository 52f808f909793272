/*
 * Plain mutable model for one step of a computed route, with no checks on any field. Besides
 * accessors, it tells whether it is the first step from its checkpoint number and formats its time
 * value as hours and minutes.
 */
package fr.zenberel.modules.bestway.core.model;

import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.WayType;

public class CheckPoint
{
	/**
	 * Holds a count of minutes, since getHourString divides it by 60 into hours and minutes.
	 */
	private int hour;
	private int node;
	private float time;
	private int track;
	private String name;
	private int color;
	private int checkPoint;
	private boolean last;
	private WayType elementType;
	private SlopeLevel level;
	private String type;

	public CheckPoint()
	{

	}

	public CheckPoint(int hour, int node, float time, final int track)
	{
		this.hour = hour;
		this.node = node;
		this.time = time;
		this.track = track;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public int getNode()
	{
		return node;
	}

	public void setNode(int node)
	{
		this.node = node;
	}

	public float getTime()
	{
		return time;
	}

	public void setTime(float time)
	{
		this.time = time;
	}

	public int getTrack()
	{
		return track;
	}

	public void setTrack(int track)
	{
		this.track = track;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getCheckPoint()
	{
		return checkPoint;
	}

	public void setCheckPoint(int checkPoint)
	{
		this.checkPoint = checkPoint;
	}

	public boolean isLast()
	{
		return last;
	}

	public void setLast(boolean last)
	{
		this.last = last;
	}

	public WayType getElementType()
	{
		return elementType;
	}

	public void setElementType(WayType elementType)
	{
		this.elementType = elementType;
	}

	public SlopeLevel getLevel()
	{
		return level;
	}

	public void setLevel(SlopeLevel level)
	{
		this.level = level;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Checkpoint numbers start at 1, so a new instance with the default 0 is not first.
	 */
	public boolean isFirst()
	{
		return checkPoint == 1;
	}

	public String getHourString()
	{
		// 545 gives 9 hours and 5 minutes, shown as "9:05"; nothing wraps at 1440, which reads
		// "24:00".
		int hours = hour / 60;
		int mins = hour % 60;
		String hourString = String.valueOf(mins);
		if (mins < 10)
		{
			hourString = "0" + hourString;
		}
		return hours + ":" + hourString;
	}
}
