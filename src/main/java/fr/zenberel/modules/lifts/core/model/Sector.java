/*
 * Groups one sector's lifts, slopes and links, which are read from JSON with lifts under the key
 * "skilifts". It counts and flattens those ways and builds a filtered copy of the sector for
 * display. Filtering uses the way state, favourites and the slope maintenance value.
 */
package fr.zenberel.modules.lifts.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayMaintenance;
import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.modules.common.favorite.FavoriteManager;

import java.util.ArrayList;
import java.util.List;

public class Sector extends WayGroup {

	private int stationId;
	private int sectorId;
	private int low;
	private int high;
	private String exposition;

	@JsonProperty("skilifts")
	private List<Lift> lifts;
	private List<Slope> slopes;
	private List<Link> links;

	public String getName() {
		return name;
	}

	public int getStationId() {
		return stationId;
	}

	public int getSectorId() {
		return sectorId;
	}

	public int getLow() {
		return low;
	}

	public int getHigh() {
		return high;
	}

	public String getExposition() {
		return exposition;
	}

	public List<Lift> getLifts() {
		return lifts;
	}

	public List<Slope> getSlopes() {
		return slopes;
	}

	public List<Link> getLinks() {
		return links;
	}

	/**
	 * A null list counts as zero, so 3 lifts, null slopes and 2 links give 5.
	 */
	public int getWayNumber() {
		return (lifts == null ? 0 : lifts.size())
				+ (slopes == null ? 0 : slopes.size())
				+ (links == null ? 0 : links.size());
	}

	/**
	 * Builds a new list on each call, ordered lifts, then slopes, then links.
	 */
	public ArrayList<Way> getWays() {
		ArrayList<Way> result = new ArrayList<>();
		if (lifts != null) {
			result.addAll(lifts);
		}
		if (slopes != null) {
			result.addAll(slopes);
		}
		if (links != null) {
			result.addAll(links);
		}
		return result;
	}

	/**
	 * With a null filter or mapData this same instance is returned. Otherwise a new Sector gets
	 * this sector's scalar fields and the same stats lists, plus new lists of the ways that pass.
	 * A null way list stays null in the copy.
	 */
	public Sector getFilteredSector(Context context, Filter filter, MapData mapData) {
		if (filter == null || mapData == null) {
			return this;
		} else {
			Sector sector = new Sector();
			sector.name = name;
			sector.slopeType = slopeType;
			sector.slopeLevelStats = slopeLevelStats;
			sector.stats = stats;
			sector.stationId = stationId;
			sector.sectorId = sectorId;
			sector.low = low;
			sector.high = high;
			sector.exposition = exposition;

			if (lifts != null) {
				sector.lifts = new ArrayList<>();
				for (Lift lift : lifts) {
					// Under LIFT the commonFilter call is false for every way, so all lifts are
					// kept and the slope and link lists end up empty.
					if (commonFilter(context, lift, filter, mapData) || filter == Filter.LIFT) {
						sector.lifts.add(lift);
					}
				}
			}

			if (slopes != null) {
				sector.slopes = new ArrayList<>();
				for (Slope slope : slopes) {
					if (commonFilter(context, slope, filter, mapData)
							|| filter == Filter.SLOPE
							|| (filter == Filter.GROOMED && slope.getMaintenanceId() != WayMaintenance.NO_ENTRETIEN)) {
						sector.slopes.add(slope);
					}
				}
			}

			if (links != null) {
				sector.links = new ArrayList<>();
				for (Link link : links) {
					if (commonFilter(context, link, filter, mapData) || filter == Filter.LINK) {
						sector.links.add(link);
					}
				}
			}

			return sector;
		}
	}

	/**
	 * True for ALL, for WAITING on OPEN_PREVISION ways, for OPEN on OPEN ways, and for FAVORITES
	 * on ways that FavoriteManager holds; false for any other filter.
	 */
	private static boolean commonFilter(Context context, Way way, Filter filter, MapData mapData) {
		return filter == Filter.ALL
				|| (filter == Filter.WAITING && way.getState() == WayState.OPEN_PREVISION)
				|| (filter == Filter.OPEN && way.getState() == WayState.OPEN)
				|| (filter == Filter.FAVORITES && FavoriteManager.contains(context, way));
	}
}
