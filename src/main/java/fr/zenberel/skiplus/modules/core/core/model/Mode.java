package fr.zenberel.skiplus.modules.core.core.model;

import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * What a SkiPlus entry shows, read from its source's "mode" key.
 */
public enum Mode implements EnumFromWS {
    SKI("SKI"),
    PHOTO("PHOTO"),
    VIDEO("VIDEO"),
    FRIENDS("FRIENDS"),
    BANNER("BANNER");

    /**
     * The text the source's "mode" key holds for this constant, as getKey returns it.
     */
    private final String key;

    Mode(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
