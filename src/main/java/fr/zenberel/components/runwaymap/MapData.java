/*
 * Holds the id and the two version numbers of one slope map. A map is either created bare, with
 * both versions unset, or read from the "tiledMap" object of a server response.
 */
package fr.zenberel.components.runwaymap;

import fr.zenberel.modules.common.config.ConfigArray;
import fr.zenberel.modules.common.config.Source;

import java.io.Serializable;

public class MapData implements Serializable {
    /**
     * Marks an unknown version; MapLevel also returns it when no embedded or downloaded copy is
     * found.
     */
    static final int NO_VERSION = -1;

    private long id;
    private int version;
    private int dataVersion;

    public MapData(long id) {
        this.id = id;
        this.version = NO_VERSION;
        this.dataVersion = NO_VERSION;
    }

    private MapData() {
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    /**
     * Returns null when the source or its "tiledMap" entry is missing. Absent fields fall back to
     * 0 rather than NO_VERSION, so a parsed map without a version never triggers
     * MapLevel.needUpdate.
     */
    public static MapData parse(Source responseSource) {
        if (responseSource != null) {
            ConfigArray mapJson = responseSource.getMap("tiledMap");
            if (mapJson != null) {
                MapData mapData = new MapData();
                mapData.id = mapJson.getLong("id", 0L);
                mapData.version = mapJson.getInteger("version", 0);
                mapData.dataVersion = mapJson.getInteger("dataVersion", 0);
                return mapData;
            }
        }
        return null;
    }
}
