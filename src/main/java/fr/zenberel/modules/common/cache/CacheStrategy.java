package fr.zenberel.modules.common.cache;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How a call uses the answers ApiCache keeps.
 */
@IntDef({CacheStrategy.ASYNC_ONLY, CacheStrategy.ASYNC_IF_NEEDED, CacheStrategy.CACHE_THEN_ASYNC})
@Retention(RetentionPolicy.SOURCE)
public @interface CacheStrategy {

    /**
     * Always asks the server.
     */
    int ASYNC_ONLY = 0;

    /**
     * The kept answer while it is fresh, else the server's: one callback.
     */
    int ASYNC_IF_NEEDED = 1;

    /**
     * The kept answer at once when there is one, then the server's: up to two callbacks.
     */
    int CACHE_THEN_ASYNC = 2;
}
