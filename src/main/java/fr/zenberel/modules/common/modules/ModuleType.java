package fr.zenberel.modules.common.modules;

/**
 * The module types the app config may name, each served by one module factory.
 */
public enum ModuleType {
    /**
     * Source.getType matches these names exactly against the config's type; renaming one makes
     * that source unknown.
     */
    RUNWAY_MAP,
    APPLICATION_LINK,
    AUGMENTED_REALITY,
    SKI_PLUS,
    MOUNTAIN_WEATHER,
    TILE_MAP,
    LIFTS,
    BEST_WAY,
    RADIO,
    PHOTOS,
    HELP,
    WEBCAM,
    APP_SWITCH,
    ARTICLE
}
