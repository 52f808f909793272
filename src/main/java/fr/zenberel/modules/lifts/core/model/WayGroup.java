/*
 * Base for Domain, Station and Sector. It holds a name, a slope type parsed from a string key and
 * serializable lists of per-level and per-type open-way counts.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.model.SlopeType;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;
import java.util.List;

public class WayGroup implements Serializable {
	protected String name;
	protected SlopeType slopeType;
	protected List<OpenSlopeStats> slopeLevelStats;
	protected List<OpenWayStats> stats;

	public String getName() {
		return name;
	}

	public SlopeType getSlopeType() {
		return slopeType;
	}

	/**
	 * The string is mapped to a SlopeType constant by EnumUtils.fromKey.
	 */
	public void setSlopeType(String type) {
		this.slopeType = EnumUtils.fromKey(SlopeType.values(), type);
	}

	public List<OpenSlopeStats> getSlopeLevelStats() {
		return slopeLevelStats;
	}

	public List<OpenWayStats> getStats() {
		return stats;
	}
}
