/*
 * Stand-in for the chat service the SDK's com.peldelix.sdk.quickblox classes talk to (QuickBlox: its
 * user sign-in and its one-to-one chat). The service's SDK is not served and its server can't be had,
 * so this small HTTP server keeps the users, their one-to-one chats (dialogs) and messages in memory.
 *
 * Chat passwords: the real service gets its users from the game's server, which hands each Facebook
 * user a chat password (Session.Entity.getTerribleHackForQuickBlox()). This stand-in has no tie to the
 * game-server stand-in, so the first sign-in of a login registers the password it brings; from then on
 * only that password signs the login in (401 otherwise).
 *
 * Protocol (JSON bodies; every answer is JSON with an HTTP status; "Token" header after sign-in):
 *   POST   /session                     {"login","password"} -> {"token","lastMessageId"}  (401 bad password)
 *   DELETE /session                     signs the token out
 *   POST   /dialogs                     {"occupant"} -> {"dialog"}: the one-to-one dialog, found or made
 *   GET    /dialogs                     -> {"dialogs":[...]}, the newest message first
 *   GET    /dialogs/{id}/messages       ?before=<message id>&limit=<n> -> {"messages":[...]}, oldest first
 *   POST   /dialogs/{id}/messages       {"text"} -> {"message"}
 *   GET    /messages                    ?after=<message id> -> {"messages":[...]}: the caller's dialogs' newer ones
 * A dialog is {"id","occupant" (the other login),"lastMessage","lastMessageDate"}; a message is
 * {"id","dialog","sender","text","date"}; ids of messages grow across the whole server.
 *
 * Start: ChatServer.start() once per JVM (port from system property stub.chat.port, 0 = any free port); it
 * sets peldelix.chat to its address. By hand: mvn -q -B test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.chat.ChatServer -Dstub.chat.port=8082
 */
package stubs.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ChatServer implements HttpHandler {

    private static String address;

    private final HashMap<String, String> passwords = new HashMap<>();
    private final HashMap<String, String> logins = new HashMap<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    private static class Dialog {
        String id;
        String[] occupants;
        JSONObject last;
    }

    /**
     * Starts the server once per JVM and returns its address, which is also put in peldelix.chat.
     */
    public static synchronized String start() throws IOException {
        if (address == null) {
            int port = Integer.parseInt(System.getProperty("stub.chat.port", "0"));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new ChatServer());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("peldelix.chat", address);
        }
        return address;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Chat stand-in at " + start());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String text = body.toString(StandardCharsets.UTF_8.name());
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Token"), request);
            }
            status = answer.optInt("status", 200);
            answer.remove("status");
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String method, String path, HashMap<String, String> query, String token, JSONObject request) throws JSONException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts[0].equals("session") && method.equals("POST")) {
            String login = request.optString("login", null);
            String password = request.optString("password", null);
            if (login == null || password == null) {
                return error(400);
            }
            if (!passwords.containsKey(login)) {
                passwords.put(login, password);
            } else if (!passwords.get(login).equals(password)) {
                return error(401);
            }
            String newToken = UUID.randomUUID().toString();
            logins.put(newToken, login);
            return new JSONObject().put("token", newToken).put("lastMessageId", messages.size());
        }

        String login = token == null ? null : logins.get(token);
        if (login == null) {
            return error(401);
        }
        if (parts[0].equals("session") && method.equals("DELETE")) {
            logins.remove(token);
            return new JSONObject();
        }
        if (parts[0].equals("dialogs") && parts.length == 1 && method.equals("POST")) {
            String occupant = request.optString("occupant", null);
            if (occupant == null || occupant.equals(login)) {
                return error(400);
            }
            Dialog dialog = find(login, occupant);
            if (dialog == null) {
                dialog = new Dialog();
                dialog.id = String.valueOf(dialogs.size() + 1);
                dialog.occupants = new String[] { login, occupant };
                dialogs.add(dialog);
            }
            return new JSONObject().put("dialog", json(dialog, login));
        }
        if (parts[0].equals("dialogs") && parts.length == 1 && method.equals("GET")) {
            ArrayList<JSONObject> list = new ArrayList<>();
            for (Dialog dialog : dialogs) {
                if (isIn(dialog, login)) {
                    list.add(json(dialog, login));
                }
            }
            list.sort((a, b) -> Integer.compare(b.optInt("lastMessageId", 0), a.optInt("lastMessageId", 0)));
            return new JSONObject().put("dialogs", new JSONArray(list));
        }
        if (parts[0].equals("dialogs") && parts.length == 3 && parts[2].equals("messages")) {
            Dialog dialog = null;
            for (Dialog each : dialogs) {
                if (each.id.equals(parts[1]) && isIn(each, login)) {
                    dialog = each;
                }
            }
            if (dialog == null) {
                return error(404);
            }
            if (method.equals("POST")) {
                String text = request.optString("text", "");
                if (text.isEmpty()) {
                    return error(400);
                }
                JSONObject message = new JSONObject().put("id", messages.size() + 1).put("dialog", dialog.id)
                        .put("sender", login).put("text", text).put("date", System.currentTimeMillis());
                messages.add(message);
                dialog.last = message;
                return new JSONObject().put("message", message).put("status", 201);
            }
            int before = Integer.parseInt(query.getOrDefault("before", String.valueOf(Integer.MAX_VALUE)));
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            ArrayList<JSONObject> page = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JSONObject message = messages.get(i);
                if (message.getInt("id") < before && message.getString("dialog").equals(dialog.id)) {
                    page.add(0, message);
                }
            }
            return new JSONObject().put("messages", new JSONArray(page));
        }
        if (parts[0].equals("messages") && method.equals("GET")) {
            int after = Integer.parseInt(query.getOrDefault("after", "0"));
            JSONArray list = new JSONArray();
            for (int i = after; i < messages.size(); i++) {
                JSONObject message = messages.get(i);
                if (isIn(dialogs.get(Integer.parseInt(message.getString("dialog")) - 1), login)) {
                    list.put(message);
                }
            }
            return new JSONObject().put("messages", list);
        }
        return error(404);
    }

    private Dialog find(String login, String occupant) {
        for (Dialog dialog : dialogs) {
            if (isIn(dialog, login) && isIn(dialog, occupant)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean isIn(Dialog dialog, String login) {
        return dialog.occupants[0].equals(login) || dialog.occupants[1].equals(login);
    }

    private static JSONObject json(Dialog dialog, String login) throws JSONException {
        JSONObject json = new JSONObject().put("id", dialog.id)
                .put("occupant", dialog.occupants[0].equals(login) ? dialog.occupants[1] : dialog.occupants[0]);
        if (dialog.last != null) {
            json.put("lastMessage", dialog.last.getString("text")).put("lastMessageDate", dialog.last.getLong("date"))
                    .put("lastMessageId", dialog.last.getInt("id"));
        }
        return json;
    }

    private static JSONObject error(int status) throws JSONException {
        return new JSONObject().put("status", status).put("error", status == 401 ? "unauthorized" : status == 404 ? "not found" : "bad request");
    }

    private static HashMap<String, String> query(String raw) {
        HashMap<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return query;
    }
}
