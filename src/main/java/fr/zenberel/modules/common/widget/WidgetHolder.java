package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.config.Source;

/**
 * A widget of the home dashboard: the source it shows.
 */
public class WidgetHolder {

    /**
     * Fixed at construction; there is no setter.
     */
    private final Source source;

    public WidgetHolder(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }
}
