package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game-live backend: the live status of a user (games known by app id with their
 * live app id, users on the live and activity whitelists, a day's log asked of a user, else leave to
 * resend failed log uploads), each game's clip configuration, and the log and clip uploads, all kept
 * in memory. Paths are those the SDK's NetworkUtil posts to.
 */
public final class LiveBackend {
    /** Answer of the live-status request when the game has no live app id. */
    private static final int ERR_NO_ILINK_APPID = -10125010;
    private static final Map<String, JSONObject> sGames = new ConcurrentHashMap<>();
    private static final Map<String, boolean[]> sWhitelist = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> sAwesomeConfigs = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> sUploads = new ConcurrentHashMap<>();
    private static final Map<String, String> sLogRequests = new ConcurrentHashMap<>();

    private LiveBackend() {
    }

    static void register(HttpServer server) {
        server.createContext("/cgi-bin/gamelive/checkuserlivestatus", exchange -> answer(exchange, () -> liveStatus(body(exchange))));
        server.createContext("/cgi-bin/gamelive/getawesomeconfig", exchange -> answer(exchange, () -> awesomeConfig(body(exchange))));
        server.createContext("/cgi-bin/gamelive/uploadlog", exchange -> answer(exchange, () -> upload(exchange, "log", "name")));
        server.createContext("/cgi-bin/gamelive/uploadawesomevideo", exchange -> answer(exchange, () -> upload(exchange, "clip", "round_id")));
    }

    /** Registers a game: its WeChat app id, name and live app id. */
    public static void addGame(String appId, String gameName, String ilinkAppId) {
        sGames.put(appId, new JSONObject(Map.of("game_name", gameName, "ilink_appid", ilinkAppId)));
    }

    public static void whitelist(String openId, boolean live, boolean activity) {
        sWhitelist.put(openId, new boolean[] {live, activity});
    }

    /** Asks the user's SDK, at its next live-status request, for the log of the day yyyyMMdd. */
    public static void requestLog(String openId, String day) {
        sLogRequests.put(openId, day);
    }

    /** The clip configuration answered for a game (JSON text, as the SDK reads it). */
    public static void setAwesomeConfig(String appId, String configJson) throws JSONException {
        sAwesomeConfigs.put(appId, new JSONObject(configJson));
    }

    /** What was uploaded as "log/openid/name" or "clip/openid/round_id"; null when nothing was. */
    public static byte[] uploaded(String key) {
        return sUploads.get(key);
    }

    private static JSONObject liveStatus(String body) throws JSONException {
        JSONObject user = userInfo(new JSONObject(body).optString("user_info"));
        if (user == null || user.optString("openid").isEmpty()) {
            return error(-1, "bad user_info");
        }
        JSONObject game = sGames.get(user.optString("appid"));
        if (game == null) {
            return error(ERR_NO_ILINK_APPID, "no ilink appid for the game");
        }
        boolean[] lists = sWhitelist.getOrDefault(user.getString("openid"), new boolean[2]);
        JSONObject data = new JSONObject();
        data.put("is_whitelist", lists[0]);
        data.put("is_activity_whitelist", lists[1]);
        data.put("game_app_info", game);
        String day = sLogRequests.remove(user.getString("openid"));
        data.put("comm_extra_info", day != null ? new JSONObject().put("is_upload_log", true).put("log_time", day)
                : new JSONObject().put("is_allow_log_check", true));
        return new JSONObject().put("errcode", 0).put("data", data);
    }

    private static JSONObject awesomeConfig(String body) throws JSONException {
        JSONObject user = new JSONObject(body).optJSONObject("user_info");
        JSONObject config = user == null ? null : sAwesomeConfigs.get(user.optString("appid"));
        if (config == null) {
            return error(-1, "no clip config for the game");
        }
        return new JSONObject().put("errcode", 0).put("data", config);
    }

    private static JSONObject upload(HttpExchange exchange, String kind, String nameParameter) throws IOException, JSONException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String openId = query.get("openid");
        String name = query.get(nameParameter);
        if (openId == null || openId.isEmpty() || name == null) {
            return error(-1, "openid and " + nameParameter + " are needed");
        }
        sUploads.put(kind + "/" + openId + "/" + name, bodyBytes(exchange));
        return new JSONObject().put("errcode", 0);
    }

    private static JSONObject userInfo(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(bodyBytes(exchange), StandardCharsets.UTF_8);
    }

    private static byte[] bodyBytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    private interface Handler {
        JSONObject handle() throws IOException, JSONException;
    }

    /** Sends the handler's answer; a request that is not JSON gets errcode -1. */
    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        String text;
        try {
            text = handler.handle().toString();
        } catch (JSONException e) {
            text = "{\"errcode\":-1,\"errmsg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
