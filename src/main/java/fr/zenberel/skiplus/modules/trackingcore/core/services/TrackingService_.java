/*
 * Extends TrackingService to give it a LocationManagerInstance when the service is created, and
 * offers an intent builder aimed at this subclass. onCreate sets the locationManager field before
 * the parent's onCreate runs.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.services;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManagerInstance;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class TrackingService_
        extends TrackingService
{


    @Override
    public void onCreate() {
        // Runs before super.onCreate, so locationManager is already set when
        // TrackingService.onCreate executes.
        init_();
        super.onCreate();
    }

    private void init_() {
        // Each service instance gets its own LocationManagerInstance, built on the service as its
        // context.
        this.locationManager = new LocationManagerInstance(this);
    }

    public static TrackingService_.IntentBuilder_ intent(Context context) {
        return new TrackingService_.IntentBuilder_(context);
    }

    /**
     * Extras: TrackingService.ACTIVITY_TO_OPEN_EXTRA (the intent the notification opens) and
     * TrackingService.SYNC_SERVICE_EXTRA (the service started once a tracking is written).
     */
    public static class IntentBuilder_
            extends ServiceIntentBuilder<TrackingService_.IntentBuilder_>
    {


        /**
         * Targets TrackingService_, so a started service gets the injected location manager.
         */
        public IntentBuilder_(Context context) {
            super(context, TrackingService_.class);
        }

    }

}
