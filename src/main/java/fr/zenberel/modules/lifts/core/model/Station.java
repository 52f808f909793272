/*
 * Holds one station with its info, date and sectors, which are read from JSON under the keys
 * "dateinfo" and "states". It flattens the station's ways and finds the sector that holds a given
 * way.
 */
package fr.zenberel.modules.lifts.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.Way;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Station extends WayGroup {

	private Info info;
	@JsonProperty("dateinfo")
	private DateTime dateInfo;
	@JsonProperty("states")
	private List<Sector> sectors;
	private long slopeMapId;

	public DateTime getDateInfo() {
		return dateInfo;
	}

	public List<Sector> getSectors() {
		return sectors;
	}

	/**
	 * Adds each sector's lifts, slopes and links in that order, sector by sector; null way lists
	 * are skipped.
	 */
	public List<Way> getComponents() {
		List<Way> components = new ArrayList<>();
		for (Sector sector : sectors) {
			if (sector.getLifts() != null) {
				for (Lift lift : sector.getLifts()) {
					components.add(lift);
				}
			}
			if (sector.getSlopes() != null) {
				for (Slope slope : sector.getSlopes()) {
					components.add(slope);
				}
			}
			if (sector.getLinks() != null) {
				for (Link link : sector.getLinks()) {
					components.add(link);
				}
			}
		}
		return components;
	}

	public long getSlopeMapId() {
		return slopeMapId;
	}

	public Info getInfo() {
		return info;
	}

	/**
	 * Matches by identity, so the way must be the same instance held in this station's lists, not
	 * an equal copy. The way type picks the list to scan, and null sectors or a null way give
	 * null.
	 */
	public Sector getSector(Way way) {
		if (sectors != null && way != null) {
			for (Sector sector : sectors) {
				switch (way.getWayType()) {
					case SLOPE:
						if (sector.getSlopes() != null) {
							for (Slope slope : sector.getSlopes()) {
								if (slope == way) {
									return sector;
								}
							}
						}
						break;
					case LIFT:
						if (sector.getLifts() != null) {
							for (Lift lift : sector.getLifts()) {
								if (lift == way) {
									return sector;
								}
							}
						}
						break;
					case LINK:
						if (sector.getLinks() != null) {
							for (Link link : sector.getLinks()) {
								if (link == way) {
									return sector;
								}
							}
						}
						break;
				}
			}
		}
		return null;
	}
}
