/*
 * Three resolutions of a slope map, each with a scale factor, that find, version and download the
 * map image for one MapData. An image comes either from app assets under "map", with its version
 * encoded in the file name, or from a file fetched through DownloadManager. For a downloaded file,
 * the version is stored in Hawk under a per-level, per-map key once the download ends. needUpdate
 * compares the server version with the higher of those two local versions, and download fetches
 * the level URL and records the new version.
 */
package fr.zenberel.components.runwaymap;

import android.content.Context;
import android.content.res.AssetManager;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.utils.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum MapLevel {
    LD("ld", 0.25f), SD("sd", 0.5f), HD("hd", 1f);

    /**
     * The level and map id are appended to build the key, e.g. "DOWNLOADED_MAP_VERSION_hd12" for
     * the HD image of map 12.
     */
    private static final String DOWNLOADED_MAP_VERSION = "DOWNLOADED_MAP_VERSION_";

    private final String DIRECTORY = "map";

    private final String level;
    private final float scale;

    MapLevel(String level, float scale) {
        this.level = level;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private String getUrl(MapData mapData) {
        // For map 12 at version 3 on SD this gives rootUrl + "/slopemap/12/image/sd?version=3".
        return ClientConfig.getInstance().rootUrl + String.format(Locale.US, "/slopemap/%s/image/%s?version=%d", mapData.getId(), level, mapData.getVersion());
    }

    public boolean isMapAvailable(Context context, MapData mapData) {
        return getEmbeddedImagePath(context, mapData) != null || isMapDownloaded(context, mapData);
    }

    private String getDownloadedImageRelativePath(MapData mapData) {
        // The file name carries no version, e.g. "map/slopemap_hd_12.jpg", so every version of a
        // level is stored at the same path and its version is known only from Hawk.
        return String.format(Locale.US, "%s/slopemap_%s_%d.jpg", DIRECTORY, level, mapData.getId());
    }

    public String getDownloadedImagePath(Context context, MapData mapData) {
        return new DownloadManager(context).getFile(getDownloadedImageRelativePath(mapData));
    }

    public boolean isMapDownloaded(Context context, MapData mapData) {
        boolean isDownloaded = new DownloadManager(context).fileIsDownloaded(getDownloadedImageRelativePath(mapData));
        Logger.debug("Level " + level + " already downloaded " + isDownloaded);
        return isDownloaded;
    }

    public String getEmbeddedImagePath(Context context, MapData mapData) {
        AssetManager assets = context.getResources().getAssets();
        try {
            String[] maps = assets.list(DIRECTORY);
            if (maps != null) {
                // Assets are matched by the prefix "slopemap_<level>_<id>_", e.g.
                // "slopemap_sd_12_4.jpg", and the first match in listing order wins. A failure to
                // list the assets is logged and treated as no embedded image.
                String prefix = String.format(Locale.US, "slopemap_%s_%s_", level, mapData.getId());
                for (String candidate : maps) {
                    if (candidate.startsWith(prefix)) {
                        return DIRECTORY + "/" + candidate;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("", e);
        }
        return null;
    }

    public boolean needUpdate(Context context, MapData mapData) {
        // A server version of 0 or less never asks for an update; otherwise any difference counts.
        // Example: server 5, embedded 4 and downloaded 3 give current max(4, 3) = 4, and 5 != 4,
        // so the result is true.
        return mapData.getVersion() > 0 && mapData.getVersion() != getCurrentVersion(context, mapData);
    }

    private int getCurrentVersion(Context context, MapData mapData) {
        return Math.max(getEmbeddedVersion(context, mapData), getDownloadedVersion(context, mapData));
    }

    private int getEmbeddedVersion(Context context, MapData mapData) {
        String embeddedImagePath = getEmbeddedImagePath(context, mapData);
        if (embeddedImagePath != null) {
            // The greedy prefix makes the group take the digits between the last underscore and
            // the following dot: "map/slopemap_sd_12_4.jpg" gives 4. Digits too large for an int
            // fall back to NO_VERSION.
            Matcher m = Pattern.compile(".*_([\\d]+)\\..*").matcher(embeddedImagePath);
            if (m.matches()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException e) {
                    return MapData.NO_VERSION;
                }
            }
        }

        return MapData.NO_VERSION;
    }

    private int getDownloadedVersion(Context context, MapData mapData) {
        if (isMapDownloaded(context, mapData)) {
            // The stored version is only read while the file exists, and NO_VERSION covers a file
            // whose version was never recorded.
            return Hawk.get(DOWNLOADED_MAP_VERSION + level + mapData.getId(), MapData.NO_VERSION);
        }
        return MapData.NO_VERSION;
    }

    public void download(Context context, MapData mapData, DownloadManager.DownloadListener downloadListener) {
        DownloadManager downloadManager = new DownloadManager(context);
        downloadManager.setListener(new DownloadManager.DownloadListener() {
            @Override
            public void downloadProgressPercent(int percent) {
                if (downloadListener != null) {
                    downloadListener.downloadProgressPercent(percent);
                }
            }

            @Override
            public void downloadFailed() {
                if (downloadListener != null) {
                    downloadListener.downloadFailed();
                }
            }

            @Override
            public void downloadEnded() {
                if (downloadListener != null) {
                    downloadListener.downloadEnded();
                }
                // The version is written after the caller's downloadEnded runs, so code inside
                // that callback still reads the previously stored version.
                Hawk.put(DOWNLOADED_MAP_VERSION + level + mapData.getId(), mapData.getVersion());
            }
        });
        // Each call uses its own DownloadManager; the wrapper above forwards progress and failure
        // unchanged and accepts a null listener.
        downloadManager.startDownloading(getUrl(mapData), getDownloadedImageRelativePath(mapData));
    }
}
