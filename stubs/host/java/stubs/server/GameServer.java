/*
 * Stands in for the Peldelix game server (Peldelix.API, today http://api2.peldelix.com/), which can't be had here.
 * A small JSON-over-HTTP server (JDK com.sun.net.httpserver, org.json from the class path the SDK already has) that
 * answers every request the SDK makes from state kept in memory and changed by those requests. The games it knows
 * come from games.json beside this class (stubs/host/resources/stubs/server/).
 *
 * Transport (agreed with PeldelixCommunication): a READ that carries a body arrives as POST with the header
 * X-HTTP-Method-Override: GET and is treated as a GET; every answer is JSON and its HTTP status equals the body's
 * responseCode. Callers are told apart by the session: and user: tokens of the CAP header; CAP_SIG is not checked.
 * Avatar and badge URLs point at this server, which draws a plain placeholder PNG for each.
 * It also stands in for Facebook's login dialog (facebook/dialog/oauth, the SDK's setting peldelix.facebook): one
 * Facebook person per app, signed in at once, redirected to redirect_uri with that person's access token (a Facebook
 * login to a session takes any token as a Facebook person of its own).
 *
 * Start: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.GameServer
 * (port from -Dstub.server.port, 0 = any free port), or GameServer.start() from a test.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in game server. Start it with {@link #start()}; it runs once per JVM.
 */
public class GameServer implements HttpHandler {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] COLOURS = {0x1E88E5, 0xE53935, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B};
    private static boolean verbose;

    /** A player account. */
    private static class User {
        int id;
        String guid, username, email, salt, passwordHash, fbToken, chatPassword, analyticsUserId;
    }

    /** A game of games.json, with its achievements and leaderboards (dev_id_string to their JSON). */
    private static class Game {
        int id;
        String guid, gameId, gameKey, name, developer;
        JSONObject ads;
        Map<String, JSONObject> achievements = new LinkedHashMap<>(), leaderboards = new LinkedHashMap<>();
    }

    /** A post or, when its target is another activity, a comment. */
    private static class Activity {
        int id;
        String guid, owner, target, text;
        long created;
        Map<String, Long> likes = new LinkedHashMap<>();
    }

    /** A notification for user about a comment, like or follow by origin on subject. */
    private static class Note {
        int id;
        String guid, user, type, origin, subject;
        long created;
        boolean read;
    }

    /** A session: its secret, and the game and user added to it. */
    private static class Sess {
        String secret, game, user;
    }

    private final String base;
    private int lastId;
    private final Map<String, Sess> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, String> developers = new HashMap<>();
    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, int[]> progress = new HashMap<>();              // "G/X/U" -> {count, unlock date}
    private final Map<String, Map<String, Integer>> scores = new HashMap<>(); // "G/L" -> user -> best score
    private final Map<String, Map<String, JSONObject>> saves = new HashMap<>(); // "G/U" -> slot -> save, oldest first
    private final Map<String, Integer> counterResets = new HashMap<>();       // user -> last note id at reset
    private final Map<String, String> fbTokens = new HashMap<>();             // Facebook app id -> access token

    private GameServer(String pBase) throws IOException, JSONException {
        base = pBase;
        try (InputStream in = GameServer.class.getResourceAsStream("games.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("games");
            for (int i = 0; i < list.length(); i++) {
                JSONObject source = list.getJSONObject(i);
                Game game = new Game();
                game.id = ++lastId;
                game.guid = newGuid();
                game.gameId = source.getString("gameId");
                game.gameKey = source.getString("gameKey");
                game.name = source.getString("name");
                game.developer = newGuid();
                game.ads = source.getJSONObject("ads");
                developers.put(game.developer, source.getString("developer"));
                JSONArray achievements = source.getJSONArray("achievements");
                for (int j = 0; j < achievements.length(); j++) {
                    JSONObject achievement = achievements.getJSONObject(j);
                    game.achievements.put(achievement.getString("id"), achievement.put("number", ++lastId));
                }
                JSONArray leaderboards = source.getJSONArray("leaderboards");
                for (int j = 0; j < leaderboards.length(); j++) {
                    game.leaderboards.put(leaderboards.getJSONObject(j).getString("id"), leaderboards.getJSONObject(j));
                }
                games.put(game.guid, game);
            }
        }
    }

    /**
     * Starts the server once per JVM on 127.0.0.1, port from the system property stub.server.port (0 = any free
     * port), and points peldelix.api at it unless that is set already.
     * @return The server's address, ending with '/'.
     */
    public static synchronized String start() throws IOException {
        String address = System.getProperty("stub.server.address");
        if (address != null) {
            return address;
        }
        InetAddress host = InetAddress.getByName("127.0.0.1");
        HttpServer server = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("stub.server.port", 0)), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            server.createContext("/", new GameServer(address));
        } catch (JSONException e) {
            throw new IOException("games.json: " + e.getMessage(), e);
        }
        server.start();
        System.setProperty("stub.server.address", address);
        if (System.getProperty("peldelix.api") == null) {
            System.setProperty("peldelix.api", address);
        }
        if (System.getProperty("peldelix.facebook") == null) {
            System.setProperty("peldelix.facebook", address + "facebook/dialog/oauth");
        }
        return address;
    }

    public static void main(String[] pArgs) throws IOException {
        verbose = true;
        System.out.println("Stand-in game server at " + start());
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        String method = pExchange.getRequestMethod();
        String override = pExchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && "GET".equalsIgnoreCase(override)) {
            method = "GET";
        }
        String[] path = pExchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/", -1);
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        }
        String request = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        byte[] out;
        int status;
        String type = "application/json";
        try {
            byte[] image = path.length == 3 && path[0].equals("images") ? image(path) : null;
            if (String.join("/", path).equals("facebook/dialog/oauth")) {
                // Facebook's login dialog (setting peldelix.facebook): signs in the app's one stand-in Facebook person at
                // once and sends the browser on to redirect_uri with an access token, as Facebook's token flow does.
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(pExchange.getRequestURI().getRawQuery()).split("&")) {
                    query.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
                }
                synchronized (this) {
                    String token = fbTokens.computeIfAbsent(query.get("client_id"), k -> newGuid() + newGuid());
                    // The redirect always carries an access token in the fragment, whatever
                    // response_type the request asks for, and any state parameter is not passed
                    // back. Facebook sends a code unless response_type asks for a token, and it
                    // echoes state. redirect_uri is used as sent, while Facebook refuses one that
                    // is not set up for the app. A request without client_id is not refused here
                    // either; the null key gets a token of its own.
                    pExchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "#access_token=" + token + "&expires_in=5183999");
                }
                out = new byte[0];
                status = 302;
            } else if (image != null) {
                out = image;
                status = 200;
                type = "image/png";
            } else {
                JSONObject answer;
                synchronized (this) {
                    answer = route(method, path, request.isEmpty() ? new JSONObject() : new JSONObject(request),
                            cap(pExchange.getRequestHeaders().getFirst("CAP")));
                }
                status = answer.getInt("responseCode");
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = e instanceof JSONException ? 400 : 500;
            out = ("{\"responseCode\":" + status + ",\"data\":{\"errorCode\":" + status + ",\"message\":"
                    + JSONObject.quote(String.valueOf(e)) + "}}").getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println(method + " /" + String.join("/", path) + " " + request + " -> " + status);
        }
        pExchange.getResponseHeaders().set("Content-Type", type);
        pExchange.sendResponseHeaders(status, out.length);
        pExchange.getResponseBody().write(out);
        pExchange.close();
    }

    /** Reads the entity tokens of a CAP header ("CAP 3 session:S user:U game:G") into type -> guid. */
    private static Map<String, String> cap(String pHeader) {
        Map<String, String> tokens = new HashMap<>();
        if (pHeader != null) {
            for (String token : pHeader.split(" ")) {
                int colon = token.indexOf(':');
                if (colon > 0) {
                    tokens.put(token.substring(0, colon), token.substring(colon + 1));
                }
            }
        }
        return tokens;
    }

    /** Matches path segments against a pattern such as "games/(*)/saves"; returns the '*' segments or null. */
    private static String[] match(String pMethod, String[] pPath, String pWanted, String pPattern) {
        String[] pattern = pPattern.split("/");
        if (!pMethod.equals(pWanted) || pattern.length != pPath.length) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("*")) {
                found.add(pPath[i]);
            } else if (!pattern[i].equals(pPath[i])) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }

    private JSONObject route(String pMethod, String[] pPath, JSONObject pBody, Map<String, String> pCap)
            throws JSONException {
        // The caller is the CAP user, if that user is logged in to the CAP session.
        Sess caller = sessions.get(pCap.get("session"));
        User viewer = caller != null && caller.user != null && caller.user.equals(pCap.get("user"))
                ? users.get(caller.user) : null;
        String[] ids;
        if ((ids = match(pMethod, pPath, "POST", "sessions")) != null) {
            Sess session = new Sess();
            session.secret = newGuid() + newGuid();
            String guid = newGuid();
            sessions.put(guid, session);
            return answer(201, "sessions/" + guid, new JSONObject().put("id", guid).put("secret", session.secret));
        } else if ((ids = match(pMethod, pPath, "PUT", "sessions/*")) != null) {
            return updateSession(sessions.get(ids[0]), pBody);
        } else if ((ids = match(pMethod, pPath, "DELETE", "sessions/*")) != null) {
            return sessions.remove(ids[0]) == null ? error(404, "No such session")
                    : answer(200, "sessions/" + ids[0], new JSONObject().put("id", ids[0]));
        } else if ((ids = match(pMethod, pPath, "GET", "usersalt")) != null) {
            User user = findUser(pBody.optString("email", null), pBody.optString("username", null));
            return user == null || user.passwordHash == null ? error(412, "No such user")
                    : answer(200, "usersalt", new JSONObject().put("salt", user.salt));
        } else if ((ids = match(pMethod, pPath, "POST", "users/basic")) != null) {
            return register(pBody);
        } else if ((ids = match(pMethod, pPath, "POST", "resetpassword")) != null) {
            User user = findUser(pBody.optString("email", null), null);
            return user == null ? error(404, "No account with that email")
                    : answer(201, "resetpassword", new JSONObject().put("email", user.email));
        } else if ((ids = match(pMethod, pPath, "GET", "users/*")) != null) {
            return users.containsKey(ids[0]) ? entity(ids[0], viewer).put("responseCode", 200) : error(404, "No such user");
        } else if (pPath[0].equals("games") && pPath.length >= 2) {
            Game game = games.get(pPath[1]);
            return game == null ? error(404, "No such game") : routeGame(pMethod, pPath, pBody, game, viewer);
        } else if ((ids = match(pMethod, pPath, "GET", "activities")) != null) {
            if (!pBody.has("target")) {
                return error(400, "target missing");
            }
            List<JSONObject> list = new ArrayList<>();
            for (Activity comment : page(activitiesOf(pBody.getString("target")), pBody, a -> a.guid)) {
                list.add(activity(comment, viewer));
            }
            return answer(200, null, new JSONArray(list));
        } else if ((ids = match(pMethod, pPath, "POST", "activities")) != null) {
            return discuss(pBody, viewer);
        } else if (pPath.length == 3 && pPath[0].equals("activities") && pPath[2].equals("likes")) {
            return like(pMethod, activities.get(pPath[1]), viewer);
        } else if (pPath.length == 1 && pPath[0].equals("following") && !pMethod.equals("GET")) {
            return follow(pMethod, pBody.optString("entity", null), viewer);
        } else if (pPath[0].equals("notifications") && viewer == null) {
            return error(401, "Log in first");
        } else if ((ids = match(pMethod, pPath, "GET", "notifications")) != null) {
            List<Note> mine = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                if (notes.get(i).user.equals(viewer.guid)) {
                    mine.add(notes.get(i));
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (Note note : page(mine, pBody, n -> n.guid)) {
                list.add(note(note, viewer));
            }
            return answer(200, null, new JSONArray(list));
        } else if ((ids = match(pMethod, pPath, "GET", "notifications/counter")) != null) {
            int unread = 0, reset = counterResets.getOrDefault(viewer.guid, 0);
            for (Note note : notes) {
                unread += note.user.equals(viewer.guid) && !note.read && note.id > reset ? 1 : 0;
            }
            return answer(200, "notifications/counter", new JSONObject().put("unreadNotificationsCounter", unread));
        } else if ((ids = match(pMethod, pPath, "DELETE", "notifications/counter")) != null) {
            counterResets.put(viewer.guid, lastId);
            return answer(200, "notifications/counter", new JSONObject().put("unreadNotificationsCounter", 0));
        } else if ((ids = match(pMethod, pPath, "PUT", "notifications/*/basic")) != null) {
            for (Note note : notes) {
                if (note.guid.equals(ids[0]) && note.user.equals(viewer.guid)) {
                    note.read = pBody.optInt("status", 1) == 1;
                    return note(note, viewer).getJSONObject("data").getJSONObject("notification").put("responseCode", 200);
                }
            }
            return error(404, "No such notification");
        }
        return error(404, "Nothing at " + pMethod + " " + String.join("/", pPath));
    }

    /** Adds the game or logs a user in (password signature or Facebook token). */
    private JSONObject updateSession(Sess pSession, JSONObject pBody) throws JSONException {
        if (pSession == null) {
            return error(401, "No such session");
        }
        if (pBody.optString("entity").equals("game")) {
            for (Game game : games.values()) {
                if (game.gameId.equals(pBody.optString("gameId"))) {
                    if (!sha1(pSession.secret + game.gameKey).equals(pBody.optString("signature"))) {
                        return error(401, "Wrong game signature");
                    }
                    pSession.game = game.guid;
                    JSONObject data = entity(game.guid, null).getJSONObject("data");
                    return answer(200, null, data);
                }
            }
            return error(404, "No such game");
        } else if (!pBody.optString("entity").equals("user")) {
            return error(400, "entity must be game or user");
        }
        User user;
        if (pBody.has("fbToken")) {
            user = null;
            for (User known : users.values()) {
                user = pBody.getString("fbToken").equals(known.fbToken) ? known : user;
            }
            if (user == null) {
                user = newUser("player" + (lastId + 1), null);
                user.fbToken = pBody.getString("fbToken");
                user.chatPassword = newGuid();
            }
        } else {
            user = findUser(pBody.optString("email", null), pBody.optString("username", null));
            if (user == null || user.passwordHash == null
                    || !sha1(pSession.secret + user.passwordHash).equals(pBody.optString("signature"))) {
                return error(401, "Wrong username, email or password");
            }
        }
        pSession.user = user.guid;
        user.analyticsUserId = pBody.optString("analyticsUserId", user.analyticsUserId);
        JSONObject data = entity(user.guid, user).getJSONObject("data");
        if (user.fbToken != null) {
            data.getJSONObject("user").getJSONObject("data").put("salt", user.salt).put("password", user.chatPassword);
        }
        return answer(200, "users/" + user.guid, data);
    }

    /** Registers a user; 412 with errorCode 2001 (name taken), 12001 (bad name) or 2002 (email in use). */
    private JSONObject register(JSONObject pBody) throws JSONException {
        String username = pBody.optString("username"), email = pBody.optString("email");
        String password = pBody.optString("password");
        if (password.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, "A username, valid email and password are needed");
        }
        int errorCode = !username.matches("[A-Za-z0-9_.-]{3,30}") ? 12001 : findUser(null, username) != null ? 2001
                : findUser(email, null) != null ? 2002 : 0;
        if (errorCode != 0) {
            return answer(412, null, new JSONObject().put("errorCode", errorCode).put("message", "Registration refused"));
        }
        User user = newUser(username, email);
        user.passwordHash = sha1(password + user.salt);
        user.analyticsUserId = pBody.optString("analyticsUserId", null);
        return entity(user.guid, user).put("responseCode", 201);
    }

    private JSONObject routeGame(String pMethod, String[] pPath, JSONObject pBody, Game pGame, User pViewer)
            throws JSONException {
        String gameUri = "games/" + pGame.guid;
        String[] ids;
        if ((ids = match(pMethod, pPath, "GET", "games/*")) != null) {
            JSONObject developer = basic(pGame.developer);
            return answer(200, gameUri + "/info", new JSONObject()
                    .put("game", wrap(gameUri + "/basic", basic(pGame.guid)))
                    // The SDK reads developer one level deeper than game (CheckGameInfo.java:68-73); this answer
                    // works both for that and for reading it like game.
                    .put("developer", wrap("developers/" + pGame.developer, new JSONObject(developer.toString())
                            .put("uri", "developers/" + pGame.developer + "/basic").put("data", developer)))
                    .put("leaderboardsSummary", wrap(gameUri + "/leaderboardsSummary",
                            new JSONObject().put("numberOfLeaderboards", String.valueOf(pGame.leaderboards.size()))))
                    .put("achievementsSummary", wrap(gameUri + "/achievementsSummary",
                            new JSONObject().put("numberOfAchievements", String.valueOf(pGame.achievements.size())))));
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/achievements")) != null) {
            List<JSONObject> list = new ArrayList<>();
            for (String achievementId : pGame.achievements.keySet()) {
                list.add(achievement(pGame, achievementId, pViewer));
            }
            return answer(200, null, new JSONArray(list));
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/leaderboards")) != null) {
            List<JSONObject> list = new ArrayList<>();
            for (String leaderboardId : pGame.leaderboards.keySet()) {
                list.add(leaderboard(pGame, leaderboardId, "", pViewer, pBody));
            }
            return answer(200, null, new JSONArray(list));
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/ads/summary")) != null) {
            return answer(200, gameUri + "/ads/summary", new JSONObject().put("enabled", pGame.ads.getBoolean("enabled"))
                    .put("bluTrumpetAppId", pGame.ads.getString("bluTrumpetAppId")));
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/activities/recent")) != null) {
            List<JSONObject> list = new ArrayList<>();
            for (Activity activity : page(activitiesOf(pGame.guid), pBody, a -> a.guid)) {
                list.add(activity(activity, pViewer));
            }
            return answer(200, null, new JSONArray(list));
        } else if (pPath.length > 3 && pPath[2].equals("achievements") && !pGame.achievements.containsKey(pPath[3])
                || pPath.length > 3 && pPath[2].equals("leaderboards") && !pGame.leaderboards.containsKey(pPath[3])) {
            return error(404, "No " + pPath[2] + " " + pPath[3] + " in this game");
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/achievements/*")) != null) {
            return achievement(pGame, ids[1], pViewer).put("responseCode", 200);
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/leaderboards/*")) != null
                || (ids = match(pMethod, pPath, "GET", "games/*/leaderboards/*/following")) != null
                || (ids = match(pMethod, pPath, "GET", "games/*/leaderboards/*/others")) != null) {
            return leaderboard(pGame, ids[1], pPath.length == 5 ? pPath[4] : "", pViewer, pBody).put("responseCode", 200);
        } else if (pViewer == null) {
            return error(401, "Log in first");
        } else if ((ids = match(pMethod, pPath, "PUT", "games/*/achievements/*/progress")) != null) {
            int required = pGame.achievements.get(ids[1]).getInt("count");
            int[] mine = progress.computeIfAbsent(pGame.guid + "/" + ids[1] + "/" + pViewer.guid, k -> new int[2]);
            mine[0] = Math.min(required, mine[0] + pBody.getInt("count"));
            mine[1] = mine[1] == 0 && mine[0] >= required ? (int) now() : mine[1];
            return achievement(pGame, ids[1], pViewer).put("responseCode", 200);
        } else if ((ids = match(pMethod, pPath, "POST", "games/*/leaderboards/*/progress")) != null) {
            int score = pBody.getInt("score");
            scores.computeIfAbsent(gameUri + "/" + ids[1], k -> new HashMap<>()).merge(pViewer.guid, score, Math::max);
            return leaderboard(pGame, ids[1], "", pViewer, new JSONObject().put("limit", 0)).put("responseCode", 200);
        } else if ((ids = match(pMethod, pPath, "POST", "games/*/saves")) != null
                || (ids = match(pMethod, pPath, "POST", "games/*/saves/*")) != null) {
            String slot = ids.length > 1 ? ids[1] : "";
            if (slot.equals("all")) {
                return error(400, "\"all\" is not a save slot");
            }
            Map<String, JSONObject> mine = saves.computeIfAbsent(gameUri + "/" + pViewer.guid, k -> new LinkedHashMap<>());
            mine.remove(slot);
            mine.put(slot, new JSONObject().put("id", slot).put("data", pBody.getString("data")).put("date", now()));
            return answer(201, gameUri + "/saves/" + slot, mine.get(slot));
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/saves/all")) != null) {
            // Every save slot of the caller for the game, as {"<slot id>": "<data>"} ("" = the slot without an id);
            // read by GetSaves. games/G/saves alone is the last save, so "all" is no slot.
            JSONObject all = new JSONObject();
            for (JSONObject save : saves.getOrDefault(gameUri + "/" + pViewer.guid, Map.of()).values()) {
                all.put(save.getString("id"), save.getString("data"));
            }
            return answer(200, gameUri + "/saves/all", all);
        } else if ((ids = match(pMethod, pPath, "GET", "games/*/saves")) != null
                || (ids = match(pMethod, pPath, "GET", "games/*/saves/*")) != null) {
            // games/G/saves: the last save of any slot; games/G/saves/{id}: that slot. "data" is "" when none.
            String data = "";
            for (JSONObject save : saves.getOrDefault(gameUri + "/" + pViewer.guid, Map.of()).values()) {
                data = ids.length == 1 || save.getString("id").equals(ids[1]) ? save.getString("data") : data;
            }
            return answer(200, gameUri + "/saves" + (ids.length > 1 ? "/" + ids[1] : ""), data);
        }
        return error(404, "Nothing at " + pMethod + " " + String.join("/", pPath));
    }

    /** Posts an activity; a comment when its target is another activity. */
    private JSONObject discuss(JSONObject pBody, User pViewer) throws JSONException {
        User owner = users.get(pBody.optString("owner", pViewer == null ? "" : pViewer.guid));
        String target = pBody.optString("target");
        if (owner == null || pViewer == null || owner != pViewer) {
            return error(401, "Log in first, and post as yourself");
        } else if (pBody.optString("text").trim().isEmpty() || kind(target) == null) {
            return error(400, "A text and a known target are needed");
        }
        Activity activity = new Activity();
        activity.id = ++lastId;
        activity.guid = newGuid();
        activity.owner = owner.guid;
        activity.target = target;
        activity.text = pBody.getString("text");
        activity.created = now();
        activities.put(activity.guid, activity);
        Activity parent = activities.get(target);
        if (parent != null) {
            notify(parent.owner, "comment", owner.guid, parent.guid);
        }
        return activity(activity, pViewer).put("responseCode", 200);
    }

    /** Likes (POST) or unlikes (DELETE) an activity. */
    private JSONObject like(String pMethod, Activity pActivity, User pViewer) throws JSONException {
        if (pViewer == null) {
            return error(401, "Log in first");
        } else if (pActivity == null) {
            return error(404, "No such activity");
        }
        int code = 200;
        if (pMethod.equals("DELETE")) {
            pActivity.likes.remove(pViewer.guid);
        } else if (pMethod.equals("POST") && !pActivity.likes.containsKey(pViewer.guid)) {
            pActivity.likes.put(pViewer.guid, now());
            notify(pActivity.owner, "like", pViewer.guid, pActivity.guid);
            code = 201;
        }
        return activity(pActivity, pViewer).put("responseCode", code);
    }

    /** Follows (POST) or unfollows (DELETE) a user, game or developer. */
    private JSONObject follow(String pMethod, String pEntity, User pViewer) throws JSONException {
        String kind = kind(pEntity);
        if (pViewer == null) {
            return error(401, "Log in first");
        } else if (kind == null || kind.equals("activity") || pEntity.equals(pViewer.guid)) {
            return error(404, "Nothing to follow");
        }
        Set<String> mine = follows.computeIfAbsent(pViewer.guid, k -> new LinkedHashSet<>());
        int code = 200;
        if (pMethod.equals("DELETE")) {
            mine.remove(pEntity);
        } else if (mine.add(pEntity)) {
            notify(pEntity, "follow", pViewer.guid, pViewer.guid);
            code = 201;
        }
        return entity(pEntity, pViewer).put("responseCode", code);
    }

    /** Files a notification for pUser (when a user other than pOrigin). */
    private void notify(String pUser, String pType, String pOrigin, String pSubject) {
        if (users.containsKey(pUser) && !pUser.equals(pOrigin)) {
            Note note = new Note();
            note.id = ++lastId;
            note.guid = newGuid();
            note.user = pUser;
            note.type = pType;
            note.origin = pOrigin;
            note.subject = pSubject;
            note.created = now();
            notes.add(note);
        }
    }

    /** Activities whose target is pTarget, newest first. */
    private List<Activity> activitiesOf(String pTarget) {
        List<Activity> list = new ArrayList<>();
        for (Activity activity : activities.values()) {
            if (activity.target.equals(pTarget)) {
                list.add(0, activity);
            }
        }
        return list;
    }

    /**
     * One page of a newest-first list: "limit" n or [offset, count] (none = all), or "afterID"/"beforeID" with
     * "count" (the count items next to that anchor, newer or older).
     */
    private static <T> List<T> page(List<T> pList, JSONObject pBody, Function<T, String> pGuid) throws JSONException {
        int from = 0, to = pList.size();
        String anchor = pBody.optString(pBody.has("afterID") ? "afterID" : "beforeID", null);
        if (anchor != null) {
            int at = pList.size();
            for (int i = 0; i < pList.size(); i++) {
                at = pGuid.apply(pList.get(i)).equals(anchor) ? i : at;
            }
            int count = pBody.optInt("count", 25);
            if (pBody.has("afterID")) {
                to = at == pList.size() ? 0 : at;
                from = Math.max(0, to - count);
            } else {
                from = Math.min(at + 1, to);
                to = Math.min(to, from + count);
            }
        } else if (pBody.optJSONArray("limit") != null) {
            from = Math.min(to, pBody.getJSONArray("limit").getInt(0));
            to = Math.min(to, from + pBody.getJSONArray("limit").getInt(1));
        } else if (pBody.has("limit")) {
            to = Math.min(to, pBody.getInt("limit"));
        }
        return pList.subList(from, to);
    }

    private User findUser(String pEmail, String pUsername) {
        for (User user : users.values()) {
            if (pEmail != null && pEmail.equalsIgnoreCase(user.email)
                    || pUsername != null && pUsername.equalsIgnoreCase(user.username)) {
                return user;
            }
        }
        return null;
    }

    private User newUser(String pUsername, String pEmail) {
        User user = new User();
        user.id = ++lastId;
        user.guid = newGuid();
        user.username = pUsername;
        user.email = pEmail;
        user.salt = newGuid();
        users.put(user.guid, user);
        return user;
    }

    /** The entity type of a guid: user, game, developer, activity, or null if unknown. */
    private String kind(String pGuid) {
        return users.containsKey(pGuid) ? "user" : games.containsKey(pGuid) ? "game"
                : developers.containsKey(pGuid) ? "developer" : activities.containsKey(pGuid) ? "activity" : null;
    }

    /**
     * guid, avatar and display name (and a user's email and the analytics id the SDK last sent for the user at
     * registration or login) of a user, game or developer.
     */
    private JSONObject basic(String pGuid) throws JSONException {
        User user = users.get(pGuid);
        String name = user != null ? user.username
                : games.containsKey(pGuid) ? games.get(pGuid).name : developers.get(pGuid);
        JSONObject basic = new JSONObject().put("guid", pGuid).put("avatar", base + "images/avatars/" + pGuid + ".png")
                .put("display_name", name);
        if (user != null && user.analyticsUserId != null) {
            basic.put("analyticsUserId", user.analyticsUserId);
        }
        return user != null && user.email != null ? basic.put("email", user.email) : basic;
    }

    /** An Entity resource as seen by pViewer: an activity, or a user/game/developer with its relationships. */
    private JSONObject entity(String pGuid, User pViewer) throws JSONException {
        String kind = kind(pGuid);
        if (kind.equals("activity")) {
            return activity(activities.get(pGuid), pViewer);
        }
        String uri = kind + "s/" + pGuid;
        Set<String> followed = follows.getOrDefault(pGuid, Set.of());
        Map<String, Integer> counts = new HashMap<>();
        for (String guid : followed) {
            counts.merge(kind(guid), 1, Integer::sum);
        }
        int followers = 0;
        for (Set<String> set : follows.values()) {
            followers += set.contains(pGuid) ? 1 : 0;
        }
        JSONObject summary = new JSONObject().put("numberOfFollowers", followers).put("numberOfFollowed", followed.size())
                .put("numberOfUsersFollowed", counts.getOrDefault("user", 0)).put("numberOfCausesFollowed", 0)
                .put("numberOfCharitiesFollowed", 0).put("numberOfDevelopersFollowed", counts.getOrDefault("developer", 0))
                .put("numberOfGamesFollowed", counts.getOrDefault("game", 0));
        JSONObject status = new JSONObject()
                .put("isFollowing", pViewer != null && follows.getOrDefault(pViewer.guid, Set.of()).contains(pGuid))
                .put("isFollower", pViewer != null && followed.contains(pViewer.guid));
        return wrap(uri, new JSONObject().put(kind, wrap(uri + "/basic", basic(pGuid)))
                .put("relationshipsSummary", wrap(uri + "/relationshipsSummary", summary))
                .put("relationshipStatus", wrap(uri + "/relationshipStatus", status)));
    }

    /** An activity Entity resource: text, counts, the viewer's like, and its owner and target entities. */
    private JSONObject activity(Activity pActivity, User pViewer) throws JSONException {
        String uri = "activities/" + pActivity.guid;
        Long liked = pViewer == null ? null : pActivity.likes.get(pViewer.guid);
        int comments = activitiesOf(pActivity.guid).size();
        JSONObject basic = new JSONObject().put("guid", pActivity.guid).put("created_date", pActivity.created)
                .put("properties", new JSONObject().put("text", pActivity.text))
                .put("is_comment", activities.containsKey(pActivity.target) ? "1" : "0");
        return wrap(uri, new JSONObject().put("activity", wrap(uri + "/basic", basic))
                .put("likesCount", wrap(uri + "/likes", new JSONObject().put("numberOfLikes", pActivity.likes.size())))
                .put("commentsCount", wrap(uri + "/comments", new JSONObject().put("numberOfComments", comments)))
                .put("likeStatus", wrap(uri + "/likeStatus",
                        new JSONObject().put("isLiked", liked != null).put("date", liked == null ? 0 : liked)))
                .put("relations", new JSONObject().put("data", new JSONObject()
                        .put("owner", entity(pActivity.owner, pViewer)).put("target", entity(pActivity.target, pViewer)))));
    }

    /** A Notification resource: its basic part, and origin and subject entities keyed by their type. */
    private JSONObject note(Note pNote, User pViewer) throws JSONException {
        String uri = "notifications/" + pNote.guid;
        Activity activity = activities.get(pNote.subject);
        JSONObject basic = new JSONObject().put("guid", pNote.guid).put("id", pNote.id)
                .put("id_user", users.get(pNote.user).id)
                .put("created_date", pNote.created).put("status", pNote.read ? "1" : "0").put("type", pNote.type)
                .put("origin", users.get(pNote.origin).id)
                .put("subject", activity != null ? activity.id : users.get(pNote.subject).id);
        return wrap(uri, new JSONObject().put("notification", wrap(uri + "/basic", basic))
                .put("relations", new JSONObject().put("data", new JSONObject()
                        .put("origin", new JSONObject().put("user", entity(pNote.origin, pViewer)))
                        .put("subject", new JSONObject().put(kind(pNote.subject), entity(pNote.subject, pViewer))))));
    }

    /** An Achievement resource: its basic part, the viewer's progress (no data if none) and the others' progress. */
    private JSONObject achievement(Game pGame, String pId, User pViewer) throws JSONException {
        String uri = "games/" + pGame.guid + "/achievements/" + pId;
        JSONObject source = pGame.achievements.get(pId);
        JSONObject basic = new JSONObject().put("id", source.getInt("number")).put("id_game", pGame.id)
                .put("dev_id_string", pId).put("name", source.getString("name"))
                .put("description", source.getString("description")).put("points", source.getInt("points"))
                .put("url_badge", base + "images/badges/" + pGame.guid + "-" + pId + ".png")
                .put("count", source.getInt("count")).put("published", 1);
        JSONObject mine = wrap(uri + "/me", null);
        List<JSONObject> others = new ArrayList<>();
        for (User user : users.values()) {
            int[] counts = progress.get(pGame.guid + "/" + pId + "/" + user.guid);
            if (counts != null) {
                JSONObject data = new JSONObject().put("unlocked", counts[1] != 0).put("date", counts[1])
                        .put("count", counts[0]);
                if (user == pViewer) {
                    mine.put("data", data);
                } else {
                    others.add(wrap(uri + "/progress/" + user.guid, data));
                }
            }
        }
        return wrap(uri, new JSONObject().put("achievement", wrap(uri + "/basic", basic)).put("myProgress", mine)
                .put("othersProgress", new JSONObject().put("data", new JSONArray(others))));
    }

    /**
     * A Leaderboard resource for the world (pView ""), the viewer and those they follow ("following") or everyone
     * else ("others"), ranked highest first within that set; scores paged by the body's "limit".
     */
    private JSONObject leaderboard(Game pGame, String pId, String pView, User pViewer, JSONObject pBody)
            throws JSONException {
        String uri = "games/" + pGame.guid + "/leaderboards/" + pId + (pView.isEmpty() ? "" : "/" + pView);
        Set<String> followed = pViewer == null ? Set.of() : follows.getOrDefault(pViewer.guid, Set.of());
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>();
        for (Map.Entry<String, Integer> score : scores.getOrDefault("games/" + pGame.guid + "/" + pId, Map.of()).entrySet()) {
            boolean mine = pViewer != null && score.getKey().equals(pViewer.guid);
            if (pView.equals("following") ? mine || followed.contains(score.getKey())
                    : pView.isEmpty() || !followed.contains(score.getKey())) {
                ranked.add(score);
            }
        }
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONObject mine = wrap(uri + "/me", null);
        List<JSONObject> rows = new ArrayList<>();
        JSONObject limit = pBody.has("limit") ? pBody : new JSONObject().put("limit", new JSONArray("[0,25]"));
        List<Map.Entry<String, Integer>> shown = page(ranked, limit, Map.Entry::getKey);
        for (Map.Entry<String, Integer> score : ranked) {
            int rank = 1;
            while (ranked.get(rank - 1).getValue() > score.getValue()) {
                rank++;
            }
            JSONObject data = new JSONObject().put("rank", rank).put("value", score.getValue());
            if (pViewer != null && score.getKey().equals(pViewer.guid)) {
                mine.put("data", new JSONObject(data.toString()));
            }
            if (shown.contains(score)) {
                rows.add(wrap(uri + "/scores/" + score.getKey(), data.put("user", entity(score.getKey(), pViewer))));
            }
        }
        JSONObject source = pGame.leaderboards.get(pId);
        JSONObject basic = new JSONObject().put("dev_id_string", pId).put("name", source.getString("name"))
                .put("units", source.getString("units"));
        return wrap(uri, new JSONObject()
                .put("leaderboard", wrap("games/" + pGame.guid + "/leaderboards/" + pId + "/basic", basic))
                .put("myScore", mine).put("scores", new JSONObject().put("data", new JSONArray(rows))));
    }

    /** A placeholder PNG for images/avatars/{guid}.png and images/badges/{game}-{id}.png, or null if unknown. */
    private synchronized byte[] image(String[] pPath) throws JSONException {
        String name = pPath[2].replaceAll("\\.png$", "");
        boolean known = pPath[1].equals("avatars") && kind(name) != null && !kind(name).equals("activity");
        for (Game game : games.values()) {
            known |= pPath[1].equals("badges") && name.startsWith(game.guid + "-")
                    && game.achievements.containsKey(name.substring(game.guid.length() + 1));
        }
        return known ? png(COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)], pPath[1].equals("badges")) : null;
    }

    /** A 48x48 PNG: a solid circle (avatars) or diamond (badges) in pColour on white. */
    private static byte[] png(int pColour, boolean pDiamond) {
        try {
            int size = 48;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    deflater.write(0);
                    for (int x = 0; x < size; x++) {
                        double dx = Math.abs(x - 23.5), dy = Math.abs(y - 23.5);
                        int colour = (pDiamond ? dx + dy <= 22 : dx * dx + dy * dy <= 22 * 22) ? pColour : 0xFFFFFF;
                        deflater.write(new byte[] {(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream pOut, String pType, byte[] pData) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(pType.getBytes(StandardCharsets.US_ASCII));
        crc.update(pData);
        pOut.writeInt(pData.length);
        pOut.writeBytes(pType);
        pOut.write(pData);
        pOut.writeInt((int) crc.getValue());
    }

    private static JSONObject wrap(String pUri, JSONObject pData) throws JSONException {
        return new JSONObject().put("uri", pUri).putOpt("data", pData);
    }

    private static JSONObject answer(int pCode, String pUri, Object pData) throws JSONException {
        return new JSONObject().put("responseCode", pCode).putOpt("uri", pUri).put("data", pData);
    }

    private static JSONObject error(int pCode, String pMessage) throws JSONException {
        return answer(pCode, null, new JSONObject().put("errorCode", pCode).put("message", pMessage));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String newGuid() {
        return String.format("%016x", RANDOM.nextLong());
    }

    /** Lower-case hex SHA-1 of the text, as Utilities.sha1 computes it. */
    private static String sha1(String pText) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(pText.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
