// A stand-in for the content server (the real one cannot be had), for tests and runs by hand.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A stand-in for the content server. GET requests are answered from the data files under
 * stubs/data/ (see {@link DataFiles}); where the real server computes its answer, one HttpHandler
 * class per area answers its paths, registered in the constructor with {@link #route}.
 * <p>
 * By hand, from the repository root:
 * <pre>
 * javac -d target/stubs $(find stubs -name '*.java') && java -cp target/stubs fr.zenberel.stubs.ContentServer 8080
 * </pre>
 */
public class ContentServer {

    public static final File DATA = new File("stubs/data");

    private final HttpServer server;

    /**
     * On the loopback address; port 0 takes a free one.
     */
    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new DataFiles(DATA));
        // computed areas, one handler class each: route("/prefix", new AreaHandler(DATA));
        route("/skiplus/users", new SkiPlusHandler(DATA));
        route("/bestway", new BestWayHandler(DATA));
        route("/slopemap", new WayDetailHandler(DATA));
    }

    /**
     * Answers the paths under prefix with the handler instead of the data files.
     */
    public ContentServer route(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
        return this;
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the app takes as its rootUrl (no trailing slash).
     */
    public String getRootUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Content server stand-in on " + server.getRootUrl() + ", serving " + DATA.getAbsolutePath());
    }
}
