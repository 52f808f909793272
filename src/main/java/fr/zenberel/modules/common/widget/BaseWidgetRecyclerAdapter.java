/*
 * Base adapter for the pages of a flipping widget. It keeps the FlippingWidgetView, so that pages
 * can switch the widget's shared loading indicator, and the dashboard WidgetHolder for subclasses.
 */
package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

/**
 * The pages of a flipping widget, one per item.
 */
public abstract class BaseWidgetRecyclerAdapter<T, VH extends BaseWidgetView<?>> extends ArrayListRecyclerAdapter<T, VH> {

    private final FlippingWidgetView flippingWidgetView;
    protected final WidgetHolder widgetHolder;

    public BaseWidgetRecyclerAdapter(FlippingWidgetView flippingWidgetView, WidgetHolder widgetHolder) {
        this.flippingWidgetView = flippingWidgetView;
        this.widgetHolder = widgetHolder;
    }

    /**
     * Switches the loading view of the whole flipping widget, not of one page.
     */
    protected void setLoadingState(boolean active) {
        flippingWidgetView.setLoadingState(active);
    }
}
