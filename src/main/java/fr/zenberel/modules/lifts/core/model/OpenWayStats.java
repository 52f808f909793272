/*
 * Holds serializable open and total counts for one way type, exposed through read-only getters.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.model.WayType;

import java.io.Serializable;

public class OpenWayStats implements Serializable {
	private int total;
	private int open;
	private WayType type;

	public int getTotal() {
		return total;
	}

	public int getOpen() {
		return open;
	}

	public WayType getType() {
		return type;
	}
}
