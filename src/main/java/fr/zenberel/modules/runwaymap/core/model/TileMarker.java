package fr.zenberel.modules.runwaymap.core.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.Map;

/**
 * A point of a category on the map, at posX/posY (fractions of the image size). SCHEDULE and
 * TAMPING markers stand for the way of their id and carry its status in args; CLASSIC markers
 * carry an article.
 */
public class TileMarker {

    /**
     * SCHEDULE and TAMPING markers carry their way's status in args; CLASSIC markers carry an
     * article in data.
     */
    public enum MapType { CLASSIC, SCHEDULE, TAMPING }

    private long id;
    private MapType mapType;
    private float posX;
    private float posY;
    private double latitude;
    private double longitude;
    /**
     * Null when the response has no args.
     */
    private Map<String, String> args;
    /**
     * Read as an Article, though it is exposed as a BaseItem; setData can replace it later.
     */
    @JsonDeserialize(as = Article.class)
    private BaseItem data;

    public long getId() {
        return id;
    }

    public MapType getMapType() {
        return mapType;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public BaseItem getData() {
        return data;
    }

    public void setData(BaseItem data) {
        this.data = data;
    }
}
