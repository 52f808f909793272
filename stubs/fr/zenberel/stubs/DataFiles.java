// A stand-in for the content server (the real one cannot be had): its answers kept as files.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answers a GET with the data file of its path, the query left aside: /moduleplr/1/detail is
 * data/moduleplr/1/detail.json (or .xml, .jpg, ...: the extension gives the content type), or
 * the file named by the path itself. Anything else is a 404. A JSON file names this server as
 * "{root}" (its port is known only once started).
 */
class DataFiles implements HttpHandler {

    private final File root;

    DataFiles(File root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = find(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || file == null) {
            ContentServer.respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            InetSocketAddress local = exchange.getLocalAddress();
            String self = "http://" + local.getAddress().getHostAddress() + ":" + local.getPort();
            body = new String(body, StandardCharsets.UTF_8).replace("{root}", self).getBytes(StandardCharsets.UTF_8);
        }
        ContentServer.respond(exchange, 200, contentType(file.getName()), body);
    }

    File find(String path) {
        File file = new File(root, path);
        if (file.isFile()) {
            return file;
        }
        File[] named = file.getParentFile().listFiles((dir, name) -> name.startsWith(file.getName() + "."));
        return named != null && named.length > 0 ? named[0] : null;
    }

    private static String contentType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "json":
                return "application/json; charset=utf-8";
            case "xml":
                return "application/xml; charset=utf-8";
            case "jpg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }
}
