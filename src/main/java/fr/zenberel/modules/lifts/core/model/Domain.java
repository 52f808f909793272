/*
 * Holds a ski domain as a list of stations, each made of sectors that hold lifts, slopes and
 * links. It offers lookups across that tree: a merged message, the latest station date, a station
 * by name and a way by its per-station fake id. Every lookup tolerates a null station list and
 * returns an empty string or null when nothing matches.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

import org.joda.time.DateTime;

public class Domain extends WayGroup {

	private boolean showOpenPercentage;
	private List<Station> stations;

	public boolean isShowOpenPercentage() {
		return showOpenPercentage;
	}

	public List<Station> getStations() {
		return stations;
	}

	/**
	 * Joins the displayable diffusion messages of all stations.
	 */
	public String getMessage() {
		// Text is added only for a station whose info, diffusion message and show check are all
		// present and true. A space goes between texts, so texts "A" and "B" give "A B", and no
		// matching station gives "".
		StringBuilder s = new StringBuilder();
		if (stations != null) {
			for (Station station : stations) {
				if (station.getInfo() != null
						&& station.getInfo().getMessageDiffusion() != null
						&& station.getInfo().getMessageDiffusion().canShowMessageDiffusion()) {
					if (s.length() > 0) {
						s.append(" ");
					}
					s.append(station.getInfo().getMessageDiffusion().getText());
				}
			}
		}
		return s.toString();
	}


	/**
	 * Most recent date info among the stations.
	 */
	public DateTime getDateInfo() {
		// Stays null unless some station has a date; otherwise the later of two dates replaces the
		// earlier through isBefore.
		DateTime dateInfo = null;
		if (stations != null) {
			for (Station station : stations) {
				if (station.getDateInfo() != null) {
					if (dateInfo == null) {
						dateInfo = station.getDateInfo();
					} else {
						if (dateInfo.isBefore(station.getDateInfo())) {
							dateInfo = station.getDateInfo();
						}
					}
				}
			}
		}
		return dateInfo;
	}

	/**
	 * Returns the first station whose name matches, so a repeated name always resolves to its
	 * earliest entry.
	 */
	public Station getStation(String stationName) {
		if (stations != null) {
			for (Station station : stations) {
				if (StringUtils.equals(station.getName(), stationName)) {
					return station;
				}
			}
		}
		return null;
	}

	/**
	 * Null stations, type or id give null. Only the list that matches wayType is scanned in each
	 * sector. Each way's fake id is computed with its own station's name, and the first match in
	 * station then sector order wins.
	 */
	public Way getWay(String fakeId, WayType wayType) {
		if (stations != null && wayType != null && fakeId != null) {
			for (Station station : stations) {
				if (station.getSectors() != null) {
					for (Sector sector : station.getSectors()) {
						switch (wayType) {
							case SLOPE:
								if (sector.getSlopes() != null) {
									for (Slope slope : sector.getSlopes()) {
										if (StringUtils.equals(slope.getFakeId(station.getName()), fakeId)) {
											return slope;
										}
									}
								}
								break;
							case LIFT:
								if (sector.getLifts() != null) {
									for (Lift lift: sector.getLifts()) {
										if (StringUtils.equals(lift.getFakeId(station.getName()), fakeId)) {
											return lift;
										}
									}
								}
								break;
							case LINK:
								if (sector.getLinks() != null) {
									for (Link link : sector.getLinks()) {
										if (StringUtils.equals(link.getFakeId(station.getName()), fakeId)) {
											return link;
										}
									}
								}
								break;
						}
					}
				}
			}
		}
		return null;
	}

}
