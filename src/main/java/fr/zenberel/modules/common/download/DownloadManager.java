/*
 * Fetches each URL on its own thread into a temporary file next to the target, and renames it onto
 * the target only once the body is fully read, so fileIsDownloaded never sees a half-written file.
 * Progress, end and failure are posted to the main looper and go to whichever listener is set when
 * they run.
 */
package fr.zenberel.modules.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zenberel.modules.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into the app's files folder, under paths relative to it. A file shows under its
 * path only once complete; the listener hears of it on the main thread.
 */
public class DownloadManager {

    public interface DownloadListener {
        void downloadProgressPercent(int percent);

        void downloadFailed();

        void downloadEnded();
    }

    private final File root;
    /**
     * Every listener call goes through this main-looper handler, whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;

    public DownloadManager(Context context) {
        root = context.getFilesDir();
    }

    public boolean fileIsDownloaded(String relativePath) {
        return new File(root, relativePath).isFile();
    }

    /**
     * The absolute path of the file, downloaded or not.
     */
    public String getFile(String relativePath) {
        return new File(root, relativePath).getAbsolutePath();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownloading(String url, String relativePath) {
        File file = new File(root, relativePath);
        new Thread(() -> {
            File part = null;
            try {
                file.getParentFile().mkdirs();
                // createTempFile puts a unique part before the .part suffix, so the target path
                // stays absent until the rename.
                part = File.createTempFile(file.getName(), ".part", file.getParentFile());
                download(url, part);
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
                handler.post(() -> {
                    if (listener != null) {
                        listener.downloadEnded();
                    }
                });
            } catch (IOException e) {
                Logger.warn("Download of %s failed", e, url);
                // Null only when createTempFile itself failed; otherwise the unfinished file is
                // removed.
                if (part != null) {
                    part.delete();
                }
                handler.post(() -> {
                    if (listener != null) {
                        listener.downloadFailed();
                    }
                });
            }
        }).start();
    }

    private void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any other status fails the download through the IOException path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and then no progress is posted, only the
            // end or the failure.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Posts only when the whole percent changes: for a length of 200, reading 3
                    // bytes gives 300 / 200 = 1, and nothing more is posted until 4 bytes give 2.
                    if (length > 0 && done * 100 / length != percent) {
                        // Copied to a local because the lambda runs later, after percent may have
                        // moved on.
                        int now = percent = (int) (done * 100 / length);
                        handler.post(() -> {
                            if (listener != null) {
                                listener.downloadProgressPercent(now);
                            }
                        });
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
