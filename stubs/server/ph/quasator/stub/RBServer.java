/*
 * Stand-in for the RB REST back end (/rest/api/..., /router/login/forgotPassword2.jsp) and the
 * push server (/pushserver/ws/push/...), which cannot be reached here. It runs the JDK's
 * HttpServer on 127.0.0.1 and keeps its data in an in-memory SQLite database made from
 * rb-seed.sql (stubs/server-data). Sessions and push subscriptions live in memory.
 */
package ph.quasator.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the app's HTTP calls from one SQLite connection. handle routes each request by path, and
 * login trades a participant's login name and password for a random session id. Every other
 * /rest/api/ call must carry a known sessionId, whose participant2 id is used for new comments.
 * Data calls read and change the seeded tables, the reset rewrites a password, and push calls keep
 * a list of subscription maps. With no executor set, the JDK server runs each handler on its one
 * dispatch thread, while the public methods may run on other threads, hence the synchronized and
 * volatile state.
 */
public class RBServer {

    // The app's createdAt format (StringHelper, the adapters' sorts)
    private static final String CREATED_AT_FORMAT = "EEE MMM dd yyyy HH:mm:ss";
    /**
     * Session ids and new passwords draw from these 56 characters; l, o, I, O, 0 and 1 are not
     * among them.
     */
    private static final String ALPHABET = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    /**
     * The database is in memory, so its data lasts only while this connection is open, and each
     * new server starts again from the seed.
     */
    private final Connection db;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    // session id -> participant2.id
    private final Map<String, Long> sessions = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Each entry is a copy of a subscribe request's JSON fields; every access locks the list
     * itself, since callers may read it from other threads.
     */
    private final List<Map<String, String>> subscriptions = new ArrayList<>();
    /**
     * Written on a caller's thread and read on the server's dispatch thread.
     */
    private volatile boolean expireAtOnce;

    private RBServer(int port) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement st = db.createStatement()) {
            // Splits only at a semicolon that ends a line (trailing spaces or tabs allowed) or
            // ends the text, so a semicolon inside a line stays in its statement; blank pieces are
            // skipped.
            for (String sql : readSeed().split(";[ \\t]*(\\r?\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    st.executeUpdate(sql);
                }
            }
        }
        // Only the loopback address is bound; port 0 lets the system pick a free port, which
        // getPort reports, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // One context for every path, so handle does all the routing.
        server.createContext("/", this::handle);
        server.start();
    }

    public static RBServer start(int port) throws IOException {
        try {
            return new RBServer(port);
        } catch (SQLException e) {
            // Errors while seeding surface as an IOException with the SQL error as its cause.
            throw new IOException("Cannot create the stand-in database", e);
        }
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is chosen freely and printed, so whoever launched the process
        // learns where to connect.
        RBServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes without waiting for exchanges in progress; closing the connection
        // then discards the whole database.
        server.stop(0);
        try {
            db.close();
        } catch (SQLException ignore) {
        }
    }

    /** The push subscriptions held now, each {user, type, token}. */
    public List<Map<String, String>> subscriptions() {
        synchronized (subscriptions) {
            // A copy taken under the lock, so the caller can walk it while push requests change
            // the list.
            return new ArrayList<>(subscriptions);
        }
    }

    /** Forgets every session, as the real server does when sessions expire. */
    public void expireSessions() {
        // Afterwards each /rest/api/ call other than login gets the Invalid session answer, or an
        // empty 404 for getBinaryData, until the app logs in again.
        sessions.clear();
    }

    /** While on, each new session is forgotten as soon as it is handed out. */
    public void expireSessionsAtOnce(boolean atOnce) {
        expireAtOnce = atOnce;
    }

    private static String readSeed() throws IOException {
        try (InputStream in = RBServer.class.getResourceAsStream("/rb-seed.sql")) {
            // Outside the test class path, read it from the checkout
            byte[] bytes = in != null ? in.readAllBytes()
                    : Files.readAllBytes(Paths.get("stubs", "server-data", "rb-seed.sql"));
            // Only whole lines starting with -- are blanked before the split; a -- after code on
            // the same line stays.
            return new String(bytes, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            // Checked before the /rest/api/ prefix, because login is the one API call made without
            // a session.
            if (path.equals("/rest/api/login")) {
                login(ex, q);
            } else if (path.startsWith("/rest/api/")) {
                // A missing sessionId looks up null, which finds no user, the same as an unknown
                // or expired id.
                Long user = sessions.get(q.get("sessionId"));
                if (user == null) {
                    // Binary reads answer with an empty 404; other calls get a JSON error at
                    // status 200.
                    if (path.endsWith("/getBinaryData")) {
                        send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        json(ex, status("error", "Invalid session"));
                    }
                } else {
                    api(ex, path.substring("/rest/api/".length()), q, user);
                }
            } else if (post && path.equals("/router/login/forgotPassword2.jsp")) {
                // The reset reads its fields from the URL-encoded form body, not from the query
                // string.
                forgotPassword(ex, parse(body(ex)));
            } else if (post && path.startsWith("/pushserver/ws/push/")) {
                push(ex, path.substring("/pushserver/ws/push/".length()));
            } else {
                // Any other GET is the connectivity probe
                send(ex, "GET".equals(ex.getRequestMethod()) ? 200 : 404, "text/plain",
                        "OK".getBytes(StandardCharsets.UTF_8));
            }
        } catch (SQLException e) {
            // Database errors go back as a JSON error with status 200; runtime errors, such as a
            // bad %-escape in the query or malformed push JSON, give a 500 carrying the exception
            // text.
            json(ex, status("error", e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Done in finally, so an exchange is ended even when its handler threw.
            ex.close();
        }
    }

    /**
     * Both values must match one participant2 row exactly; the new 24-character session id maps to
     * that row's id.
     */
    private void login(HttpExchange ex, Map<String, String> q) throws IOException, SQLException {
        try (PreparedStatement ps = db.prepareStatement(
                "SELECT id FROM participant2 WHERE participant_id = ? AND password = ?")) {
            ps.setString(1, q.get("loginName"));
            ps.setString(2, q.get("password"));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String sessionId = token(24);
                // With expireAtOnce on, the id is still returned but never stored, so its first
                // use fails as Invalid session.
                if (!expireAtOnce) {
                    sessions.put(sessionId, rs.getLong(1));
                }
                json(ex, Collections.singletonMap("sessionId", sessionId));
            } else {
                json(ex, status("error", "Invalid login"));
            }
        }
    }

    private void api(HttpExchange ex, String call, Map<String, String> q, long user)
            throws IOException, SQLException {
        // Only these call names are served: update2 changes just attendance1.meetings, and
        // deleteRecord removes just comment1 rows.
        switch (call) {
            case "selectQuery":
                selectQuery(ex, q);
                break;
            case "getBinaryData":
                try (PreparedStatement ps = db.prepareStatement(
                        "SELECT content FROM binary_data WHERE id = ? AND fieldName = ?")) {
                    ps.setString(1, q.get("id"));
                    ps.setString(2, q.get("fieldName"));
                    ResultSet rs = ps.executeQuery();
                    // No matching row and a NULL content both lead to the empty 404.
                    byte[] content = rs.next() ? rs.getBytes(1) : null;
                    if (content == null) {
                        send(ex, 404, "text/plain", new byte[0]);
                    } else {
                        send(ex, 200, "application/octet-stream", content);
                    }
                }
                break;
            case "update2":
                done(ex, update("UPDATE attendance1 SET meetings = ? WHERE id = ?", q.get("meetings"), q.get("id")));
                break;
            case "create2":
                createComment(ex, q, user);
                break;
            case "deleteRecord":
                done(ex, update("DELETE FROM comment1 WHERE id = ?", q.get("id")));
                break;
            default:
                json(ex, status("error", "Unknown call " + call));
        }
    }

    // Runs the app's own query as sent; startRow/maxRows pick the page of rows
    private void selectQuery(HttpExchange ex, Map<String, String> q) throws IOException, SQLException {
        // A missing or non-numeric startRow starts at row 0, and such a maxRows sets no limit.
        int startRow = number(q.get("startRow"), 0);
        int maxRows = number(q.get("maxRows"), Integer.MAX_VALUE);
        List<List<String>> rows = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(q.get("query"))) {
            int columns = rs.getMetaData().getColumnCount();
            // Rows before startRow are read and dropped, and reading stops once maxRows rows are
            // kept: with startRow 2 and maxRows 3 over ten rows, rows 2, 3 and 4 (counting from 0)
            // come back.
            for (int i = 0; rs.next() && rows.size() < maxRows; i++) {
                if (i < startRow) {
                    continue;
                }
                List<String> row = new ArrayList<>();
                for (int c = 1; c <= columns; c++) {
                    String value = rs.getString(c);
                    // Every column goes out as text and SQL NULL as an empty string, so the answer
                    // is a JSON array of string arrays.
                    row.add(value == null ? "" : value);
                }
                rows.add(row);
            }
        }
        json(ex, rows);
    }

    private void createComment(HttpExchange ex, Map<String, String> q, long user)
            throws IOException, SQLException {
        // Only comment1 records can be created through this call.
        if (!"comment1".equals(q.get("objName"))) {
            json(ex, status("error", "Unknown object " + q.get("objName")));
            return;
        }
        // The INSERT copies from the session user's participant2 row: postedBy is its first and
        // last name joined by a space, and createdBy its contactOwner.
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO comment1 "
                + "(message, createdAt, postedBy, R204727, createdBy) "
                + "SELECT ?, ?, firstName || ' ' || lastName, ?, contactOwner FROM participant2 WHERE id = ?");
             Statement st = db.createStatement()) {
            ps.setString(1, q.get("message"));
            // English day and month names in the app's format, in the server's default time zone.
            ps.setString(2, new SimpleDateFormat(CREATED_AT_FORMAT, Locale.ENGLISH).format(new Date()));
            ps.setString(3, q.get("R204727"));
            ps.setLong(4, user);
            ps.executeUpdate();
            // last_insert_rowid is per connection; with one connection and requests served in
            // turn, it is the comment just inserted, sent back as a string id.
            ResultSet rs = st.executeQuery("SELECT last_insert_rowid()");
            rs.next();
            json(ex, Collections.singletonMap("id", rs.getString(1)));
        }
    }

    private void forgotPassword(HttpExchange ex, Map<String, String> form) throws IOException, SQLException {
        String text;
        // Any other act gets the fixed text Unknown action, still with status 200.
        if (!"forgotPassword".equals(form.get("act"))) {
            text = "Unknown action";
        } else {
            String password = token(8);
            // Only a row matching both login name and email gets the new 8-character password; the
            // text below tells which case happened.
            int changed = update("UPDATE participant2 SET password = ? WHERE participant_id = ? AND email = ?",
                    password, form.get("loginName"), form.get("email"));
            // The real server mails the new password; the stand-in prints that mail
            text = changed > 0
                    ? "To: " + form.get("email") + "\nSubject: Your new password\n\n"
                        + "Your password for " + form.get("loginName") + " is now: " + password + "\n"
                    : "No such user: " + form.get("loginName") + " with email " + form.get("email") + "\n";
        }
        // The same text goes to standard output and, as plain text with status 200, to the app.
        System.out.print(text);
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void push(HttpExchange ex, String action) throws IOException {
        // The body is a JSON object of string values; an empty body parses to null, which the next
        // line handles.
        Map<String, String> request = gson.fromJson(body(ex), new TypeToken<Map<String, String>>() {
        }.getType());
        String user = request == null ? null : request.get("user");
        // action is the path after /pushserver/ws/push/; anything but subscribed or unsubscribed,
        // or a body with no user, gives 400.
        if (user == null || !(action.equals("subscribed") || action.equals("unsubscribed"))) {
            send(ex, 400, "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int count;
        synchronized (subscriptions) {
            // A user's token is kept once; unsubscribing drops all of the user's tokens
            subscriptions.removeIf(s -> user.equals(s.get("user"))
                    && (action.equals("unsubscribed") || String.valueOf(request.get("token")).equals(s.get("token"))));
            // Subscribing stores a copy of every field sent, not only user, type and token. For
            // example, a user holding tokens A and B who subscribes A again still has two entries,
            // and unsubscribing then leaves zero.
            if (action.equals("subscribed")) {
                subscriptions.add(new LinkedHashMap<>(request));
            }
            // The answer reports how many entries this user holds after the change.
            count = (int) subscriptions.stream().filter(s -> user.equals(s.get("user"))).count();
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", action);
        answer.put("user", user);
        answer.put("subscriptions", count);
        json(ex, answer);
    }

    /**
     * Binds each value as a string, in order, to the statement's parameters and returns how many
     * rows changed.
     */
    private int update(String sql, String... values) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    private void done(HttpExchange ex, int changed) throws IOException {
        // Zero changed rows, as for an id that does not exist, gives the No such record error.
        json(ex, changed > 0 ? Collections.singletonMap("status", "ok") : status("error", "No such record"));
    }

    private static Map<String, String> status(String status, String message) {
        // A LinkedHashMap keeps status ahead of message in the JSON.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        return map;
    }

    private String token(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from ALPHABET with SecureRandom.
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    private static int number(String value, int fallback) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for bad text, so
            // both give the fallback.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        // Reads the whole request body as UTF-8 text.
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    // Query strings and form bodies: name=value pairs, URL-decoded
    private static Map<String, String> parse(String raw) {
        // Pairs split on & and then at the first =; a pair without = gets an empty value and a
        // repeated name keeps its last value, so a=1&b&a=3 gives a=3 and b empty, and URLDecoder
        // also turns + into a space.
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        // Every JSON answer, errors included, goes out with status 200.
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        // Set first, because sendResponseHeaders fixes the headers.
        ex.getResponseHeaders().set("Content-Type", type);
        // An empty body is sent with length -1, meaning no body at all, since 0 would make the JDK
        // server use chunked encoding.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
