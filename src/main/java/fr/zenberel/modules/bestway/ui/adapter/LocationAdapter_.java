/*
 * Subclass of LocationAdapter that stores a Context and an optional root fragment object.
 * Instances come only from the getInstance_ factories, since both constructors are private.
 */
package fr.zenberel.modules.bestway.ui.adapter;

import android.content.Context;

public final class LocationAdapter_ extends LocationAdapter {


    private Context context_;
    private Object rootFragment_;

    private LocationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private LocationAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static fr.zenberel.modules.bestway.ui.adapter.LocationAdapter_ getInstance_(Context context) {
        return new fr.zenberel.modules.bestway.ui.adapter.LocationAdapter_(context);
    }

    public static fr.zenberel.modules.bestway.ui.adapter.LocationAdapter_ getInstance_(Context context, Object rootFragment) {
        return new fr.zenberel.modules.bestway.ui.adapter.LocationAdapter_(context, rootFragment);
    }

    /**
     * This method is empty, so rebind only swaps the stored context and leaves the adapter's items
     * as they are.
     */
    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
