/*
 * Moves TrackingSyncService.upload off the calling thread. onStartCommand's call to upload reaches
 * the override here, which queues a BackgroundExecutor task on the "skiplus_sync" serial and
 * returns. The task runs the superclass upload. The intent builder aims at this subclass so that
 * this override is in force.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class TrackingSyncService_
        extends TrackingSyncService
{

    public static TrackingSyncService_.IntentBuilder_ intent(Context context) {
        return new TrackingSyncService_.IntentBuilder_(context);
    }

    @Override
    void upload(final int startId) {
        // The arguments are an id, a delay of 0 ms and the serial. Tasks sharing the serial run
        // one after another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "skiplus_sync") {


            @Override
            public void execute() {
                try {
                    TrackingSyncService_.super.upload(startId);
                } catch (final Throwable e) {
                    // A throwable is passed to the default uncaught exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<TrackingSyncService_.IntentBuilder_>
    {


        /**
         * Targets TrackingSyncService_, not the base class, so a started service queues its
         * uploads.
         */
        public IntentBuilder_(Context context) {
            super(context, TrackingSyncService_.class);
        }

    }

}
