/*
 * One map category: its id, name, background colour, marker list and image URLs. Markers are read
 * from the "skiicons" JSON key.
 */
package fr.zenberel.modules.runwaymap.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.ColorUtils;

import java.util.List;

public class GalleryCategory {
    private long id;
    private String name;
    private int bgColor;
    @JsonProperty("skiicons")
    private List<TileMarker> skiIcons;
    private String iconUrl;
    private String carouselUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Takes a colour string and stores the int that ColorUtils.parseColor returns, so the setter
     * and getter use different types.
     */
    public void setBgColor(String color) {
        this.bgColor = ColorUtils.parseColor(color);
    }

    public List<TileMarker> getSkiIcons() {
        return skiIcons;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCarouselUrl() {
        return carouselUrl;
    }

    @Override
    public boolean equals(Object object) {
        // Only the id is compared: two categories with the same id are equal even when their
        // names, colours or markers differ.
        return object == this || (object instanceof GalleryCategory && ((GalleryCategory)object).id == this.id);
    }

}
