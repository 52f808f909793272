/*
 * Holds serializable open and total counts for one slope level; the level is set from a string key
 * that EnumUtils.fromKey maps to a SlopeLevel constant.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;

public class OpenSlopeStats implements Serializable {
	private int total;
	private int open;
	private SlopeLevel level;

	public int getTotal() {
		return total;
	}

	public int getOpen() {
		return open;
	}

	public SlopeLevel getLevel() {
		return level;
	}

	public void setLevel(String type) {
		this.level = EnumUtils.fromKey(SlopeLevel.values(), type);
	}
}
