package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.skiplus.modules.tracking.core.model.media.Media;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos and videos of the current user's ski pass, as last synced, kept on the device.
 */
public class SkiPassManager {

    private static final String MEDIA = "skiplus_media";

    /**
     * Holds no state of its own. Every instance reads and writes the same Hawk key.
     */
    public static SkiPassManager getInstance(Context context) {
        return new SkiPassManager();
    }

    /**
     * Forgets the ski pass and its media.
     */
    public static void resetSharedInstance(Context context) {
        Hawk.delete(MEDIA);
    }

    public void setMedia(List<Media> media) {
        Hawk.put(MEDIA, media);
    }

    public List<Media> getMedia(MediaType type) {
        List<Media> found = new ArrayList<>();
        // When nothing is stored yet, this gives an empty list, not null. The whole stored list is
        // read on each call.
        for (Media item : Hawk.<List<Media>>get(MEDIA, new ArrayList<>())) {
            if (item.getType() == type) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The count as text: 3 stored photos gives "3", and none gives "0".
     */
    public String getCurrentSkiPassMediaDisplayCount(MediaType type) {
        return String.valueOf(getMedia(type).size());
    }
}
