/*
 * Final subclass that creates BestWayPointsParser instances through the static getInstance_
 * factories, because all its constructors are private. It keeps the context and an optional root
 * fragment in its own fields. init_ is empty, so rebind only replaces the stored context_.
 */
package fr.zenberel.modules.bestway.core.parser;

import android.content.Context;

public final class BestWayPointsParser_
        extends BestWayPointsParser
{

    private Context context_;
    private Object rootFragment_;

    private BestWayPointsParser_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private BestWayPointsParser_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BestWayPointsParser_ getInstance_(Context context) {
        return new BestWayPointsParser_(context);
    }

    public static BestWayPointsParser_ getInstance_(Context context, Object rootFragment) {
        return new BestWayPointsParser_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Only context_ changes here; the Context already handed to the superclass constructor is not
     * touched.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
