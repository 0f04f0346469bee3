/*
 * Stand-in for the game's server (a game's server is not rebuilt here). A plain HTTP server on
 * 127.0.0.1 that takes the SDK's form posts, prints each one (path and fields), keeps them for the
 * caller, and answers each path with the fields that its caller in FNMissions or FNDataMissions
 * reads; a settle is paid only for an order id that it handed out. The SDK reaches it as an HTTP
 * proxy: run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so no request
 * leaves this machine.
 *
 * Start: java stubs/java/gameserver/GameServerStub.java [port]   (default 8086)
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServerStub {

    /** One request as received: its path, without "..", and its form fields. */
    public static final class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return "POST " + path + " " + fields;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Set<String> issuedOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    private final HttpServer server;

    public GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("[server] game server stand-in on 127.0.0.1:" + stub.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on this path is answered with this text instead of its usual answer; null restores it. */
    public void answer(String path, String json) {
        if (json == null) {
            answers.remove(path);
        } else {
            answers.put(path, json);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URI.create(exchange.getRequestURI().getPath()).normalize().getPath();
        Map<String, String> fields = parseForm(exchange.getRequestBody());
        received.add(new Received(path, fields));
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + fields);
        String body = answers.containsKey(path) ? answers.get(path) : answerFor(path, fields);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(key, value);
        }
        return fields;
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private String answerFor(String path, Map<String, String> f) {
        int n = counter.incrementAndGet();
        switch (path) {
            case "/box/app/account":
                return "{\"ret\":0,\"data\":{\"is_new\":" + f.getOrDefault("fn_deviceid", "").isEmpty()
                        + ",\"fn_device_id\":" + quote("fnd-" + f.getOrDefault("drmid", "") + "-" + n)
                        + ",\"account_token\":" + quote("acct-" + n)
                        + ",\"is_reported_openid\":false,\"privacy_checked\":true"
                        + ",\"cs_gh_id\":\"cs\",\"forum_gh_id\":\"forum\",\"qq_group_num\":\"\",\"qq_group_url\":\"\""
                        + ",\"mandatory_update_version\":\"\",\"update_url\":\"\",\"release_note\":\"\""
                        + ",\"is_real_named\":true,\"need_real_name\":false,\"can_login\":true,\"cutdown\":-1,\"fcm\":0,\"minor_level\":0"
                        + ",\"push_title\":\"\",\"push_text\":\"\",\"app_forum_switch\":false,\"adjust_info\":{}}}";
            case "/box/app/login": {
                String loginType = f.getOrDefault("login_type", "0");
                String uid = "uid-" + f.getOrDefault("guid", "") + "-" + loginType;
                return "{\"ret\":0,\"data\":{\"is_real_named\":true,\"register_ttl\":3600,\"delay_pay_list\":[]"
                        + ",\"login_type\":" + loginType + ",\"refresh_token\":" + quote("rt-" + n) + ",\"refresh_token_expired_at\":\"0\""
                        + ",\"fn_deviceid\":" + quote(f.get("fn_deviceid")) + ",\"fn_uid\":" + quote(uid)
                        + ",\"nickname\":" + quote("player" + n) + ",\"headimgurl\":\"\",\"channel_id\":\"google\""
                        + ",\"plat_deviceid\":\"\",\"plat_id\":\"\",\"openid\":" + quote(uid) + ",\"union_id\":\"\",\"mini_openid\":\"\""
                        + ",\"login_at\":" + System.currentTimeMillis() / 1000 + ",\"is_new\":false,\"is_bind_tel\":false,\"is_bind_wx\":false"
                        + ",\"is_new_user\":true,\"zt_deviceid\":" + quote("zt-" + n) + ",\"zt_session\":\"\",\"mt_key\":" + quote("mt-" + n)
                        + ",\"ad_channel\":\"organic\",\"ad_account_id\":\"\",\"ad_id\":\"\",\"creative_id\":\"\",\"ad_material_id\":\"\"}}";
            }
            case "/box/account/bind":
                return "{\"ret\":0,\"msg\":\"ok\"}";
            case "/box/friends":
            case "/box/rfm/list":
                return "{\"ret\":0,\"data\":[]}";
            case "/box/app/video_ad_conf":
                return "{\"ret\":0,\"data\":{" + quote(f.get("ad_type")) + ":{}}}";
            case "/box/app/adjust/sync":
                return "{\"ret\":0,\"data\":{\"ad_channel\":\"organic\",\"ad_account_id\":\"\",\"ad_id\":\"\",\"creative_id\":\"\",\"ad_material_id\":\"\"}}";
            case "/wxpay/google/order": {
                String orderId = "FPB" + n + "-" + f.get("pid");
                issuedOrders.add(orderId);
                return "{\"ret\":0,\"data\":{\"FPBOrderID\":" + quote(orderId) + "}}";
            }
            case "/wxpay/google/settle":
                return issuedOrders.contains(f.get("FPBOrderID")) ? "{\"ret\":0,\"data\":{}}" : "{\"ret\":1,\"msg\":\"unknown order\"}";
            default:
                return "{\"ret\":0,\"data\":{}}";
        }
    }
}
