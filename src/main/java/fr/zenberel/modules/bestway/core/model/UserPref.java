/*
 * Serializable set of the choices behind a route request: pass, ski level, start time, trip
 * duration, and the start and end points, each point kept by both id and name. The numeric fields
 * match the types of the same-named arguments of BestWayManager.retrieveBestWay, so a stored
 * preference can feed that call directly.
 */
package fr.zenberel.modules.bestway.core.model;

import java.io.Serializable;

public class UserPref implements Serializable
{
	private int passId;
	private int skiLevel;
	private int startTime;
	private int tripDuration;
	/**
	 * Point ids are long, like startPointId and endPointId in the route request, while the other
	 * ids are int.
	 */
	private long endPointId;
	private long startPointId;
	private String endPointName;
	private String startPointName;

	/**
	 * Display name for passId, stored separately like the point names.
	 */
	private String passName;

	public int getPassId()
	{
		return passId;
	}

	public void setPassId(int passId)
	{
		this.passId = passId;
	}

	public int getSkiLevel()
	{
		return skiLevel;
	}

	public void setSkiLevel(int skiLevel)
	{
		this.skiLevel = skiLevel;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}

	public int getTripDuration()
	{
		return tripDuration;
	}

	public void setTripDuration(int tripDuration)
	{
		this.tripDuration = tripDuration;
	}

	public long getEndPointId()
	{
		return endPointId;
	}

	public void setEndPointId(long endPointId)
	{
		this.endPointId = endPointId;
	}

	public long getStartPointId()
	{
		return startPointId;
	}

	public void setStartPointId(long startPointId)
	{
		this.startPointId = startPointId;
	}

	public String getEndPointName()
	{
		return endPointName;
	}

	public void setEndPointName(String endPointName)
	{
		this.endPointName = endPointName;
	}

	public String getPassName()
	{
		return passName;
	}

	public void setPassName(String passName)
	{
		this.passName = passName;
	}

	public String getStartPointName()
	{
		return startPointName;
	}

	public void setStartPointName(String startPointName)
	{
		this.startPointName = startPointName;
	}
}
