package fr.zenberel.modules.bestway.core.model;

/**
 * A section title row of the location and step lists.
 */
public class Header {
    /**
     * The section title, fixed at construction.
     */
    public final String name;

    public Header(String name) {
        this.name = name;
    }
}
