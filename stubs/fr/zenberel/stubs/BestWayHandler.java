// Part of the stand-in for the content server (the real one cannot be had): the best-way route planner.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Answers GET /bestway/{mapId}/itinerary?startPoint=&stopPoint=&levelofSkier=&maxTime=&depart=
 * with the quickest route over the slope graph of the map (slopemap/{mapId}/data.json): each
 * sub-path is a way from its start point to its end point. Lifts and links take everyone at
 * {@link #LIFT_SPEED}; a slope of colour index c (0 green to 3 black) takes skiers of a level above
 * c, at a speed that grows with the level. A route from a point back to itself is a ride. The answer
 * lists the route's check points in the client's XML, the last first: one per way taken (its
 * start, the time it is reached in minutes since midnight, the minutes on the way), then the
 * arrival with track 0. No check point when there is no route, or none within maxTime (tenths of
 * an hour, 0 for no limit). The pass (forfait) is not used: every pass of the sample resort reaches
 * every point.
 */
class BestWayHandler implements HttpHandler {

    private static final String NAMESPACE = "http://data.example/mobmgrdata_1";
    private static final double METRES_PER_PIXEL = 2.5;
    private static final double LIFT_SPEED = 4;

    private final File data;

    BestWayHandler(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        File file = path.length == 4 ? new File(data, "slopemap/" + path[2] + "/data.json") : null;
        if (file == null || !file.isFile() || !"itinerary".equals(path[3])) {
            ContentServer.respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long start;
        long stop;
        int level;
        int maxTime;
        int depart;
        try {
            start = Long.parseLong(query.get("startPoint"));
            stop = Long.parseLong(query.get("stopPoint"));
            level = Integer.parseInt(query.get("levelofSkier"));
            maxTime = Integer.parseInt(query.get("maxTime"));
            depart = Integer.parseInt(query.get("depart"));
        } catch (NumberFormatException e) {
            ContentServer.respond(exchange, 400, "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }

        List<Way> ways = ways(Json.read(file), level);
        Route route = quickest(ways, start, stop);
        StringBuilder checkPoints = new StringBuilder();
        if (route != null && (maxTime == 0 || route.minutes <= maxTime * 6)) {
            double minutes = 0;
            long point = start;
            for (Way way : route.ways) {
                checkPoints.insert(0, checkPoint(depart + minutes, point, way.minutes, way.id));
                minutes += way.minutes;
                point = way.end;
            }
            checkPoints.insert(0, checkPoint(depart + minutes, point, 0, 0));
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ns2:checkPoints xmlns:ns2=\"" + NAMESPACE + "\">\n"
                + checkPoints + "</ns2:checkPoints>\n";
        ContentServer.respond(exchange, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String checkPoint(double hour, long node, double minutes, long track) {
        return String.format(Locale.ROOT, "  <ns2:checkPoint><ns2:hour>%d</ns2:hour><ns2:node>%d</ns2:node>"
                + "<ns2:time>%.1f</ns2:time><ns2:track>%d</ns2:track></ns2:checkPoint>\n", Math.round(hour), node, minutes, track);
    }

    /**
     * The sub-paths of the slope data that the skier level may take.
     */
    @SuppressWarnings("unchecked")
    private static List<Way> ways(Map<String, Object> slopeData, int level) {
        List<Way> ways = new ArrayList<>();
        for (Object item : (List<Object>) slopeData.get("slopes")) {
            Map<String, Object> slope = (Map<String, Object>) item;
            boolean isSlope = "SLOPE".equals(slope.get("elementType"));
            if (isSlope && ((Double) slope.get("color")).intValue() >= level) {
                continue;
            }
            for (Object subPathItem : (List<Object>) slope.get("subPath")) {
                Map<String, Object> subPath = (Map<String, Object>) subPathItem;
                List<Object> points = (List<Object>) subPath.get("points");
                double pixels = 0;
                for (int i = 1; i < points.size(); i++) {
                    Map<String, Object> from = (Map<String, Object>) points.get(i - 1);
                    Map<String, Object> to = (Map<String, Object>) points.get(i);
                    pixels += Math.hypot((Double) to.get("x") - (Double) from.get("x"), (Double) to.get("y") - (Double) from.get("y"));
                }
                double speed = isSlope ? 2 + level : LIFT_SPEED;
                ways.add(new Way(((Double) subPath.get("id")).longValue(), ((Double) subPath.get("start")).longValue(),
                        ((Double) subPath.get("end")).longValue(), pixels * METRES_PER_PIXEL / speed / 60));
            }
        }
        return ways;
    }

    /**
     * Dijkstra from the ways leaving start, so that a route back to start takes at least one way.
     */
    private static Route quickest(List<Way> ways, long start, long stop) {
        PriorityQueue<Route> routes = new PriorityQueue<>(Comparator.comparingDouble(route -> route.minutes));
        routes.add(new Route(new ArrayList<>(), 0, start));
        Set<Long> reached = new HashSet<>();
        while (!routes.isEmpty()) {
            Route route = routes.poll();
            if (!route.ways.isEmpty() && route.end == stop) {
                return route;
            }
            if (!route.ways.isEmpty() && !reached.add(route.end)) {
                continue;
            }
            for (Way way : ways) {
                if (way.start == route.end) {
                    List<Way> next = new ArrayList<>(route.ways);
                    next.add(way);
                    routes.add(new Route(next, route.minutes + way.minutes, way.end));
                }
            }
        }
        return null;
    }

    private static final class Way {
        final long id;
        final long start;
        final long end;
        final double minutes;

        Way(long id, long start, long end, double minutes) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.minutes = minutes;
        }
    }

    private static final class Route {
        final List<Way> ways;
        final double minutes;
        final long end;

        Route(List<Way> ways, double minutes, long end) {
            this.ways = ways;
            this.minutes = minutes;
            this.end = end;
        }
    }
}
