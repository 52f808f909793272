package fr.zenberel.stubs;

import android.graphics.Bitmap;

import fr.zenberel.modules.common.config.ClientConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in content server on a free port around each test and points ClientConfig's
 * rootUrl at it. First it has the native graphics runtime set up its JNI constants on the test
 * thread: it does that on first use, and two threads doing it at once (Picasso decodes on several)
 * abort the JVM ("JniConstants: Class not found") or hang it.
 */
public class ContentServerRule extends ExternalResource {

    private ContentServer server;

    @Override
    protected void before() throws IOException {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        server = new ContentServer(0).start();
        System.setProperty(ClientConfig.ROOT_URL_PROPERTY, server.getRootUrl());
        ClientConfig.reset();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(ClientConfig.ROOT_URL_PROPERTY);
        ClientConfig.reset();
    }

    public ContentServer server() {
        return server;
    }

    /**
     * What the stand-in serves at the path, or null.
     */
    public String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getRootUrl() + path).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Has the stand-in hold each answer of the JSON it serves at the path until open counts down;
     * the count returned is of the answers given.
     */
    public AtomicInteger holdUntil(String path, CountDownLatch open) {
        byte[] body = get(path).getBytes(StandardCharsets.UTF_8);
        AtomicInteger answers = new AtomicInteger();
        server.route(path, exchange -> {
            try {
                open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            answers.incrementAndGet();
            ContentServer.respond(exchange, 200, "application/json", body);
        });
        return answers;
    }
}
