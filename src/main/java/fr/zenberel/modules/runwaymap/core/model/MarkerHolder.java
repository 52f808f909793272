package fr.zenberel.modules.runwaymap.core.model;

import fr.zenberel.modules.runwaymap.ui.WayStateView;

/**
 * A marker of a category and the view that shows it on the map.
 */
public class MarkerHolder {

    public final GalleryCategory category;
    public final TileMarker marker;
    public final WayStateView view;
    /**
     * Square border for lifts and links, round for the rest.
     */
    public boolean square;
    /**
     * Hidden when zoomed out past the category's slope zoom level.
     */
    public final boolean hideOnZoom;

    /**
     * All fields are fixed here except square, the only one that can change after construction.
     */
    public MarkerHolder(GalleryCategory category, TileMarker marker, WayStateView view, boolean square, boolean hideOnZoom) {
        this.category = category;
        this.marker = marker;
        this.view = view;
        this.square = square;
        this.hideOnZoom = hideOnZoom;
    }
}
