/*
 * Loads the slope data of one map, preferring a previously downloaded JSON file over the copy
 * bundled under the app's "plr/" assets, and starts a download of a newer copy when needed.
 * getStation must run first because it creates the DownloadManager that both download helpers use.
 * The update is saved under the same filename that getStation checks first, so a later call reads
 * the new copy.
 */
package fr.zenberel.components.runwaymap;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SlopeParser {

	public SlopeParser(MapData mapData) {
		this.mapData = mapData;
	}

	private final MapData mapData;
	private StationSlope station;
    private DownloadManager downloadManager;

    /**
     * Returns null only when both the downloaded file and the asset fail to read or parse with an
     * IOException; in that case a download is started so that a later call can find the file.
     */
    public StationSlope getStation(final Context context) {

        downloadManager = new DownloadManager(context);
        if (downloadManager.fileIsDownloaded(getFilename())) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON fields are ignored and a single value is accepted where a list is
                // expected, so small format differences in the data do not fail the read.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                File file = new File(downloadManager.getFile(getFilename()));
                station = objectMapper.readValue(file, StationSlope.class);
                downloadUpdateIfNecessary();
                return station;
            } catch (IOException e) {
                Logger.warn("Slope Resource from file", e);
            }
        }
		// Reached when no downloaded file exists or reading it threw; the asset is the fallback.
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			InputStream in = context.getAssets().open("plr/" + getFilename());
			station = objectMapper.readValue(in, StationSlope.class);
            downloadUpdateIfNecessary();
			return station;
		} catch (IOException e) {
			Logger.warn("Slope Resource from assets", e);
            downloadUpdate();
		}
		return null;
	}

    /**
     * For example a map id of 12 gives "SlopeMapResource_12.json", used both as the asset name and
     * as the download target.
     */
    private String getFilename() {
		return "SlopeMapResource_" + mapData.getId() + ".json";
	}

    private void downloadUpdateIfNecessary() {
        // A data version of 0 or less means no expected version is known, so no download happens;
        // otherwise any mismatch with the parsed version triggers one.
        if (station != null && mapData.getDataVersion() > 0 && mapData.getDataVersion() != station.getVersion()) {
            downloadUpdate();
        }
    }

    private void downloadUpdate() {
		downloadManager.startDownloading(
                StringUtils.getTransformedUri(ClientConfig.getInstance().rootUrl + "/slopemap/" + mapData.getId() + "/data"),
                getFilename());
	}

}
