package fr.zenberel.modules.common.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.R;

/**
 * A widget of the home dashboard (also a page of a flipping widget). Its view R.id.loading, when
 * it has one, shows while it loads.
 */
public abstract class BaseWidgetView<T> extends RecyclerView.ViewHolder {

    /**
     * The dashboard widget this view is for; null for a view inside another widget.
     */
    protected WidgetHolder widgetHolder;

    public BaseWidgetView(View itemView, WidgetHolder widgetHolder) {
        super(itemView);
        // Null for a view inside another widget.
        this.widgetHolder = widgetHolder;
    }

    public void setWidgetHolder(WidgetHolder widgetHolder) {
        this.widgetHolder = widgetHolder;
    }

    /**
     * Called once the widget is on the dashboard: loads what it shows.
     */
    protected void initContent() {
    }

    /**
     * Lets the dashboard start the widget.
     */
    public void start() {
        initContent();
    }

    protected void setLoadingState(boolean active) {
        // Posted so this can be called from any thread. The view is looked up when the runnable
        // runs.
        runOnUiThread(() -> {
            View loading = itemView.findViewById(R.id.loading);
            if (loading != null) {
                loading.setVisibility(active ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void runOnUiThread(Runnable runnable) {
        // Queued for the main thread even when called from it, so the runnable always runs later.
        itemView.post(runnable);
    }
}
