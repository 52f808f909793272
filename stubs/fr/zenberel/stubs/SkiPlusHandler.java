// A stand-in for the content server (the real one cannot be had): the SkiPlus accounts.
package fr.zenberel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The SkiPlus accounts under /skiplus/users, kept in memory, seeded from data/skiplus/*.csv.
 * POST login (form: email, providerUserId, firstname, lastname, lang, cguAcceptDate) signs in to
 * the account of the e-mail, made on first use, and stores the terms acceptance. Per account
 * ({id}/...): GET and POST statistics (an upload replaces its day), GET badges, media and ranking
 * (by points: drop / 100 plus badge points), POST and GET tracks/{date} (uploaded gzipped, kept
 * plain). An account that has not accepted the terms gets 403 for all of these.
 * <p>
 * Friends (seeded from friends.csv and positions.csv): GET friends gives the friends, each with
 * their last position when they share it with the account, and the account's share code, valid
 * for a minute (Expires); POST friends (form: code) makes the code's owner a friend of both (404
 * unknown code, 400 own code, 409 already friends), POST friends/{id} (form: sharing) shares the
 * account's position with that friend or stops, DELETE friends/{id} ends the friendship, POST
 * sharecode gives a new code; each answers the friends as GET does. POST positions (form:
 * latitude, longitude, altitude, date) keeps the account's last position.
 */
class SkiPlusHandler implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/skiplus/users/(\\d+)/(\\w+)(?:/(\\d+))?");
    private static final String NUMBER = "-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?";
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private static class Account {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Map<String, String>> days = new TreeMap<>();
        final Map<String, String> badges = new LinkedHashMap<>();
        final List<Map<String, String>> media = new ArrayList<>();
        final Map<String, byte[]> tracks = new HashMap<>();
        final Set<Integer> friends = new TreeSet<>();
        final Set<Integer> sharingWith = new HashSet<>();
        Map<String, String> position;

        int id() {
            return Integer.parseInt(fields.get("id"));
        }

        int points() {
            int points = 0;
            for (Map<String, String> day : days.values()) {
                points += Integer.parseInt(day.get("pointsDenivele")) + Integer.parseInt(day.get("pointsBadges"));
            }
            return points;
        }
    }

    private final TreeMap<Integer, Account> accounts = new TreeMap<>();

    SkiPlusHandler(File data) throws IOException {
        File dir = new File(data, "skiplus");
        for (Map<String, String> row : read(new File(dir, "accounts.csv"))) {
            Account account = new Account();
            account.fields.putAll(row);
            accounts.put(Integer.parseInt(row.get("id")), account);
        }
        for (Map<String, String> row : read(new File(dir, "statistics.csv"))) {
            putDay(accounts.get(Integer.parseInt(row.remove("user"))), row);
        }
        for (Map<String, String> row : read(new File(dir, "badges.csv"))) {
            accounts.get(Integer.parseInt(row.get("user"))).badges.put(row.get("challenge"), row.get("won"));
        }
        for (Map<String, String> row : read(new File(dir, "media.csv"))) {
            accounts.get(Integer.parseInt(row.remove("user"))).media.add(row);
        }
        for (Map<String, String> row : read(new File(dir, "friends.csv"))) {
            int user = Integer.parseInt(row.get("user"));
            int friend = Integer.parseInt(row.get("friend"));
            accounts.get(user).friends.add(friend);
            accounts.get(friend).friends.add(user);
            if (Boolean.parseBoolean(row.get("sharing"))) {
                accounts.get(user).sharingWith.add(friend);
            }
        }
        for (Map<String, String> row : read(new File(dir, "positions.csv"))) {
            accounts.get(Integer.parseInt(row.remove("user"))).position = row;
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && "/skiplus/users/login".equals(path)) {
            login(exchange, form(exchange));
            return;
        }
        Matcher matcher = PATH.matcher(path);
        Account account = matcher.matches() ? accounts.get(Integer.parseInt(matcher.group(1))) : null;
        if (account == null) {
            respond(exchange, 404, "{\"error\": \"NOT_FOUND\"}");
            return;
        }
        if (account.fields.get("cguAccepted").isEmpty()) {
            respond(exchange, 403, "{\"error\": \"CGU_NOT_ACCEPTED\"}");
            return;
        }
        switch (method + " " + matcher.group(2)) {
            case "GET statistics":
                respond(exchange, 200, result(array(account.days.values())));
                break;
            case "POST statistics":
                Map<String, String> day = form(exchange);
                Map<String, String> stored = account.days.get(dayKey(day));
                day.put("pointsBadges", stored != null ? stored.get("pointsBadges") : "0");
                putDay(account, day);
                respond(exchange, 200, result("true"));
                break;
            case "GET badges":
                respond(exchange, 200, result(object(account.badges)));
                break;
            case "GET media":
                List<Map<String, String>> media = new ArrayList<>();
                for (Map<String, String> item : account.media) {
                    Map<String, String> copy = new LinkedHashMap<>(item);
                    copy.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + item.get("url"));
                    media.add(copy);
                }
                respond(exchange, 200, result(array(media)));
                break;
            case "GET ranking":
                respond(exchange, 200, result(ranking(account)));
                break;
            case "POST tracks":
                try (GZIPInputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                    account.tracks.put(matcher.group(3), in.readAllBytes());
                }
                respond(exchange, 200, result("true"));
                break;
            case "GET tracks":
                byte[] track = account.tracks.get(matcher.group(3));
                if (track != null) {
                    ContentServer.respond(exchange, 200, "application/gpx+xml", track);
                } else {
                    respond(exchange, 404, "{\"error\": \"NOT_FOUND\"}");
                }
                break;
            case "GET friends":
                respondFriends(exchange, account);
                break;
            case "POST friends":
                if (matcher.group(3) == null) {
                    addFriend(exchange, account, form(exchange).getOrDefault("code", ""));
                } else if (account.friends.contains(Integer.parseInt(matcher.group(3)))) {
                    Integer friend = Integer.parseInt(matcher.group(3));
                    if (Boolean.parseBoolean(form(exchange).get("sharing"))) {
                        account.sharingWith.add(friend);
                    } else {
                        account.sharingWith.remove(friend);
                    }
                    respondFriends(exchange, account);
                } else {
                    respond(exchange, 404, "{\"error\": \"NOT_FRIENDS\"}");
                }
                break;
            case "DELETE friends":
                Account former = matcher.group(3) != null ? accounts.get(Integer.parseInt(matcher.group(3))) : null;
                if (former != null && account.friends.remove(former.id())) {
                    former.friends.remove(account.id());
                    account.sharingWith.remove(former.id());
                    former.sharingWith.remove(account.id());
                    respondFriends(exchange, account);
                } else {
                    respond(exchange, 404, "{\"error\": \"NOT_FRIENDS\"}");
                }
                break;
            case "POST sharecode":
                account.fields.put("shareCode", newShareCode());
                respondFriends(exchange, account);
                break;
            case "POST positions":
                account.position = form(exchange);
                respond(exchange, 200, result("true"));
                break;
            default:
                respond(exchange, 404, "{\"error\": \"NOT_FOUND\"}");
        }
    }

    private void addFriend(HttpExchange exchange, Account account, String code) throws IOException {
        Account friend = null;
        for (Account known : accounts.values()) {
            if (code.equalsIgnoreCase(known.fields.get("shareCode"))) {
                friend = known;
            }
        }
        if (friend == null) {
            respond(exchange, 404, "{\"error\": \"UNKNOWN_CODE\"}");
        } else if (friend == account) {
            respond(exchange, 400, "{\"error\": \"OWN_CODE\"}");
        } else if (!account.friends.add(friend.id())) {
            respond(exchange, 409, "{\"error\": \"ALREADY_FRIENDS\"}");
        } else {
            friend.friends.add(account.id());
            respondFriends(exchange, account);
        }
    }

    /**
     * The account's friends and share code (one is made on first use), valid for a minute.
     */
    private void respondFriends(HttpExchange exchange, Account account) throws IOException {
        if (account.fields.getOrDefault("shareCode", "").isEmpty()) {
            account.fields.put("shareCode", newShareCode());
        }
        List<String> friends = new ArrayList<>();
        for (int id : account.friends) {
            Account friend = accounts.get(id);
            boolean located = friend.position != null && friend.sharingWith.contains(account.id());
            friends.add(String.format("{\"id\": %d, \"firstname\": %s, \"lastname\": %s, \"sharing\": %b, \"location\": %s}",
                    id, quote(friend.fields.getOrDefault("firstname", "")), quote(friend.fields.getOrDefault("lastname", "")),
                    account.sharingWith.contains(id), located ? object(friend.position) : "null"));
        }
        exchange.getResponseHeaders().set("Expires", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(1)));
        respond(exchange, 200, result("{\"friends\": [" + String.join(", ", friends) + "], \"shareCode\": "
                + quote(account.fields.get("shareCode")) + "}"));
    }

    private String newShareCode() {
        SecureRandom random = new SecureRandom();
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            boolean taken = false;
            for (Account known : accounts.values()) {
                taken |= code.toString().equals(known.fields.get("shareCode"));
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.get("email");
        if (email == null || email.isEmpty()) {
            respond(exchange, 400, "{\"error\": \"EMAIL_MISSING\"}");
            return;
        }
        Account account = null;
        for (Account known : accounts.values()) {
            if (email.equalsIgnoreCase(known.fields.get("email"))) {
                account = known;
            }
        }
        if (account == null) {
            account = new Account();
            int id = accounts.isEmpty() ? 1 : accounts.lastKey() + 1;
            account.fields.put("id", String.valueOf(id));
            account.fields.put("email", email);
            account.fields.put("cguAccepted", "");
            accounts.put(id, account);
        }
        for (String key : new String[]{"providerUserId", "firstname", "lastname", "lang"}) {
            if (form.containsKey(key)) {
                account.fields.put(key, form.get(key));
            }
        }
        if (form.containsKey("cguAcceptDate")) {
            account.fields.put("cguAccepted", form.get("cguAcceptDate"));
        }
        if (account.fields.get("cguAccepted").isEmpty()) {
            respond(exchange, 403, "{\"error\": \"CGU_NOT_ACCEPTED\"}");
            return;
        }
        Map<String, String> user = new LinkedHashMap<>();
        for (String key : new String[]{"id", "email", "providerUserId", "firstname", "lang"}) {
            user.put(key, account.fields.getOrDefault(key, ""));
        }
        user.put("name", account.fields.getOrDefault("lastname", ""));
        respond(exchange, 200, result(object(user)));
    }

    /**
     * The accounts with days, by points, and the place of the given one (0: not ranked).
     */
    private String ranking(Account account) {
        List<Account> ranked = new ArrayList<>();
        for (Account known : accounts.values()) {
            if (!known.days.isEmpty()) {
                ranked.add(known);
            }
        }
        ranked.sort((a, b) -> b.points() - a.points());
        List<Map<String, String>> entries = new ArrayList<>();
        for (Account known : ranked) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("rank", String.valueOf(entries.size() + 1));
            String lastname = known.fields.getOrDefault("lastname", "");
            entry.put("name", (known.fields.getOrDefault("firstname", "") + " " + (lastname.isEmpty() ? "" : lastname.charAt(0) + ".")).trim());
            entry.put("points", String.valueOf(known.points()));
            entries.add(entry);
        }
        return "{\"rank\": " + (ranked.indexOf(account) + 1) + ", \"ranking\": " + array(entries) + "}";
    }

    private static void putDay(Account account, Map<String, String> day) {
        day.put("pointsDenivele", String.valueOf((int) (Double.parseDouble(day.get("denivele")) / 100)));
        account.days.put(dayKey(day), day);
    }

    private static String dayKey(Map<String, String> day) {
        return String.format("%04d-%02d-%02d", Integer.parseInt(day.get("year")), Integer.parseInt(day.get("month")),
                Integer.parseInt(day.get("day")));
    }

    /**
     * Rows of a ';' file: the first line that is not a # comment names the columns.
     */
    private static List<Map<String, String>> read(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split(";", -1);
            if (columns == null) {
                columns = values;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String result(String json) {
        return "{\"result\": " + json + "}";
    }

    static String object(Map<String, String> values) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.append(json.length() > 1 ? ", " : "").append(quote(value.getKey())).append(": ")
                    .append(value.getValue().matches(NUMBER) ? value.getValue() : quote(value.getValue()));
        }
        return json.append("}").toString();
    }

    private static String array(Collection<Map<String, String>> items) {
        List<String> objects = new ArrayList<>();
        for (Map<String, String> item : items) {
            objects.add(object(item));
        }
        return "[" + String.join(", ", objects) + "]";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        ContentServer.respond(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
