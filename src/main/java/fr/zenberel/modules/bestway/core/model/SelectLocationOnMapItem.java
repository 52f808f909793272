package fr.zenberel.modules.bestway.core.model;

/**
 * The "choose on map" row of the location list.
 */
public class SelectLocationOnMapItem {
}
