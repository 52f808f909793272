// A stand-in for the content server (the real one cannot be had): the photo frames of a source.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /modulephoto/{sourceId}: the frames of data/modulephoto/{sourceId}.json, whose picture
 * addresses name this server as "{root}" (its port is known only once started).
 */
class PhotoFrames implements HttpHandler {

    private final File root;

    PhotoFrames(File root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath() + ".json");
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            ContentServer.respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        InetSocketAddress local = exchange.getLocalAddress();
        String self = "http://" + local.getAddress().getHostAddress() + ":" + local.getPort();
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{root}", self);
        ContentServer.respond(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
