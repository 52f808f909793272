package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.zenberel.skiplus.modules.tracking.core.model.media.Media;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos and videos of the current user's ski pass, as last synced, kept on the device.
 */
public class SkiPassManager {

    private static final String MEDIA = "media";

    private static SkiPassManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private List<Media> media;

    private SkiPassManager(Context context) {
        this.context = context;
        preferences = preferences(context);
        media = new Gson().fromJson(preferences.getString(MEDIA, "[]"), new TypeToken<List<Media>>() {
        }.getType());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("skiplus_skipass", Context.MODE_PRIVATE);
    }

    /**
     * One manager per application (a new application, as in tests, gets its own).
     */
    public static synchronized SkiPassManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new SkiPassManager(application);
        }
        return instance;
    }

    /**
     * Forgets the ski pass and its media.
     */
    public static synchronized void resetSharedInstance(Context context) {
        preferences(context).edit().clear().apply();
        instance = null;
    }

    public synchronized void setMedia(List<Media> media) {
        this.media = media;
        preferences.edit().putString(MEDIA, new Gson().toJson(media)).apply();
    }

    public synchronized List<Media> getMedia(MediaType type) {
        List<Media> found = new ArrayList<>();
        for (Media item : media) {
            if (item.getType() == type) {
                found.add(item);
            }
        }
        return found;
    }

    public String getCurrentSkiPassMediaDisplayCount(MediaType type) {
        return String.valueOf(getMedia(type).size());
    }
}
