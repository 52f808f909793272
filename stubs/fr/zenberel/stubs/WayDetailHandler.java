// Part of the stand-in for the content server (the real one cannot be had): the ways' details.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET /slopemap/{mapId}/plr/{wayId}/type/{SLOPE|LIFT|LINK} with the way's data file when
 * there is one, else from what the piste map knows of the way: its name, type, level and (a
 * slope's) snow quality in the map's slope data (slopemap/{mapId}/data.json), its state, hours,
 * wait and message in the piste map's markers (modulerunwaymap/*.json). Other paths are the data
 * files'.
 */
class WayDetailHandler implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/slopemap/(\\d+)/plr/(\\d+)/type/(SLOPE|LIFT|LINK)");

    private final File data;
    private final DataFiles files;

    WayDetailHandler(File data) {
        this.data = data;
        files = new DataFiles(data);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = PATH.matcher(path);
        Map<String, String> way = matcher.matches() && files.find(path) == null
                ? way(matcher.group(1), Double.valueOf(matcher.group(2)), matcher.group(3)) : null;
        if (way == null) {
            files.handle(exchange);
            return;
        }
        ContentServer.respond(exchange, 200, "application/json; charset=utf-8",
                SkiPlusHandler.result(SkiPlusHandler.object(way)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The way of the map with that id and element type, or null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> way(String mapId, Double id, String type) throws IOException {
        File slopes = new File(data, "slopemap/" + mapId + "/data.json");
        if (!slopes.isFile()) {
            return null;
        }
        for (Map<String, Object> slope : (List<Map<String, Object>>) Json.read(slopes).get("slopes")) {
            if (id.equals(Double.valueOf((String) slope.get("id"))) && type.equals(slope.get("elementType"))) {
                Map<String, String> way = new LinkedHashMap<>();
                way.put("id", String.valueOf(id.longValue()));
                way.put("mapId", mapId);
                for (String key : new String[]{"name", "type", "level", "snowquality"}) {
                    if (slope.get(key) != null) {
                        way.put(key, (String) slope.get(key));
                    }
                }
                Map<String, Object> marker = marker(id);
                if (marker != null) {
                    Map<String, String> args = (Map<String, String>) marker.get("args");
                    way.put("state", args.get("state"));
                    String[] hours = args.getOrDefault("hours", "").split(" - ");
                    if (hours.length == 2) {
                        way.put("startHour", hours[0]);
                        way.put("endHour", hours[1]);
                    }
                    for (String key : new String[]{"wait", "message"}) {
                        if (args.get(key) != null) {
                            way.put(key, args.get(key));
                        }
                    }
                }
                return way;
            }
        }
        return null;
    }

    /**
     * The piste map marker of the way that tells its state, or null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> marker(Double id) throws IOException {
        File[] maps = new File(data, "modulerunwaymap").listFiles();
        for (File map : maps == null ? new File[0] : maps) {
            Map<String, Object> result = (Map<String, Object>) Json.read(map).get("result");
            for (Map<String, Object> category : (List<Map<String, Object>>) result.get("carouselIcons")) {
                for (Map<String, Object> marker : (List<Map<String, Object>>) category.getOrDefault("skiicons", List.of())) {
                    if (id.equals(marker.get("id")) && marker.get("args") != null
                            && ((Map<String, Object>) marker.get("args")).get("state") != null) {
                        return marker;
                    }
                }
            }
        }
        return null;
    }
}
