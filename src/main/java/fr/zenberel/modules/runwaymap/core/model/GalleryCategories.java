/*
 * Read-only holder for the map's category carousel and zoom settings. It has no setters, and
 * hasLocation scans the categories' markers for one that has coordinates.
 */
package fr.zenberel.modules.runwaymap.core.model;

import java.util.ArrayList;

public class GalleryCategories {

    private ArrayList<GalleryCategory> carouselIcons;
    private boolean carouselIconMultiSelect;
    private ZoomArea zoomArea;
    /**
     * Both zoom values default to 100 when nothing sets them.
     */
    private float zoomLevelSlope = 100;
    private float wayNameZoomLevel = 100;
    private boolean drawWays;

    public ArrayList<GalleryCategory> getCarouselIcons() {
        return carouselIcons;
    }

    public boolean isCarouselIconMultiSelect() {
        return carouselIconMultiSelect;
    }

    /**
     * Returns true at the first marker whose latitude and longitude are both non-zero. A marker
     * with either value at 0 counts as having no location, and a null category list or null marker
     * lists give false.
     */
    public boolean hasLocation() {
        if(carouselIcons != null) {
            for (GalleryCategory category : carouselIcons) {
                if(category.getSkiIcons() != null) {
                    for (TileMarker tileMarker : category.getSkiIcons()) {
                        if (tileMarker.getLatitude() != 0 && tileMarker.getLongitude() != 0) {
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    public ZoomArea getZoomArea() {
        return zoomArea;
    }

    public float getZoomLevelSlope() {
        return zoomLevelSlope;
    }

    public float getWayNameZoomLevel() {
        return wayNameZoomLevel;
    }

    public boolean isDrawWays() {
        return drawWays;
    }

}
