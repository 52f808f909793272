package fr.zenberel.modules.common.cache;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.joda.time.DateTime;
import retrofit2.Converter;

/**
 * The content server's answers kept in memory by url, as the bodies they came in: each delivery
 * reads its own copy.
 */
public class ApiCache {

    /**
     * How long a kept answer is fresh for ASYNC_IF_NEEDED (the lifts screen reloads every minute).
     */
    private static final long MAX_AGE_MS = 60 * 1000;

    /**
     * Keyed by the full url, query included. A concurrent map, since loads run on pool threads.
     */
    private static final Map<String, Entry> entries = new ConcurrentHashMap<>();
    /**
     * Each load runs on its own pool thread; threads are reused once idle.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Called on the main thread.
     */
    public interface Callback<T> {

        /**
         * data and date (when the server gave it) are never null. A kept copy comes with
         * fromCache; with e too when it stands in for a failed call.
         */
        void onDataRetrieved(T data, DateTime date, boolean fromCache, Exception e);

        void onDataNotRetrieved(Exception e);
    }

    private static class Entry {
        final byte[] body;
        final MediaType type;
        /**
         * The time the answer was received here. It sets freshness and is the date passed to the
         * callback.
         */
        final DateTime date = DateTime.now();

        Entry(byte[] body, MediaType type) {
            this.body = body;
            this.type = type;
        }

        <T> T read(Converter<ResponseBody, T> converter) throws IOException {
            // A new body on each read, because a converter consumes the body it is given.
            T data = converter.convert(ResponseBody.create(type, body));
            if (data == null) {
                // A null result counts as a failure, so onDataRetrieved never gets null data.
                throw new IOException("No data in the answer");
            }
            return data;
        }
    }

    /**
     * Runs the call's request (made and read off the main thread) as the strategy says.
     */
    public static <T> void load(Call.Factory client, retrofit2.Call<?> call, Converter<ResponseBody, T> converter,
                                @CacheStrategy int strategy, Callback<T> callback) {
        executor.execute(() -> {
            // Declared outside the try so that a failure can still fall back to the kept copy,
            // with every strategy, ASYNC_ONLY included.
            Entry kept = null;
            try {
                Request request = call.request();
                String url = request.url().toString();
                kept = entries.get(url);
                // Fresh for 60 s after receipt: received 30 s ago is fresh, 61 s ago is not.
                boolean fresh = kept != null && kept.date.plus(MAX_AGE_MS).isAfterNow();
                // && binds tighter than ||: CACHE_THEN_ASYNC, or ASYNC_IF_NEEDED with a fresh
                // copy.
                if (kept != null && (strategy == CacheStrategy.CACHE_THEN_ASYNC || strategy == CacheStrategy.ASYNC_IF_NEEDED && fresh)) {
                    deliver(callback, kept.read(converter), kept.date, true, null);
                    if (strategy == CacheStrategy.ASYNC_IF_NEEDED) {
                        return;
                    }
                }
                Entry entry = fetch(client, request);
                // Read before it is stored, so an answer the converter can't read replaces nothing
                // kept.
                T data = entry.read(converter);
                entries.put(url, entry);
                deliver(callback, data, entry.date, false, null);
            } catch (Exception e) {
                // After CACHE_THEN_ASYNC has already delivered the kept copy, a failed call
                // delivers it a second time, this time with e.
                deliverKeptOrNothing(kept, converter, callback, e);
            }
        });
    }

    /**
     * After a failed call: the kept copy, when there is one that reads, else nothing.
     */
    private static <T> void deliverKeptOrNothing(Entry kept, Converter<ResponseBody, T> converter, Callback<T> callback,
                                                 Exception e) {
        if (kept != null) {
            try {
                deliver(callback, kept.read(converter), kept.date, true, e);
                return;
            } catch (Exception unreadable) {
                // as if nothing were kept
            }
        }
        // Posted to the main looper, as Callback requires.
        new Handler(Looper.getMainLooper()).post(() -> callback.onDataNotRetrieved(e));
    }

    private static Entry fetch(Call.Factory client, Request request) throws IOException {
        // The response is closed on every path, an error status included.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return new Entry(response.body().bytes(), response.body().contentType());
        }
    }

    private static <T> void deliver(Callback<T> callback, T data, DateTime date, boolean fromCache, Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onDataRetrieved(data, date, fromCache, e));
    }
}
