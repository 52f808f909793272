package fr.zenberel.modules.common.model.item;

/**
 * What is asked of the module an item is handed to: show it, go there, or show it on the map.
 */
public enum Action {
    VIEW,
    GOTO,
    SHOW_ON_MAP
}
