/*
 * Subclass of StepAdapter created only through the getInstance_ factories, holding a Context and
 * an optional root fragment object. init_ copies the stored context into the inherited context
 * field.
 */
package fr.zenberel.modules.bestway.ui.adapter;

import android.content.Context;

public final class StepAdapter_ extends StepAdapter {


    private Context context_;
    private Object rootFragment_;

    private StepAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private StepAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static fr.zenberel.modules.bestway.ui.adapter.StepAdapter_ getInstance_(Context context) {
        return new fr.zenberel.modules.bestway.ui.adapter.StepAdapter_(context);
    }

    public static fr.zenberel.modules.bestway.ui.adapter.StepAdapter_ getInstance_(Context context, Object rootFragment) {
        return new fr.zenberel.modules.bestway.ui.adapter.StepAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the stored context and, through init_, the inherited context field as well.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
