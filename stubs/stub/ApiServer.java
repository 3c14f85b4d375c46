/*
 * Stand-in for the SDK's own servers (sign-in, exchange ad, billing page, push, stats); billing answers unpaid.
 * It answers by path whatever the host: point gump.baseUrl and http.proxyHost/http.proxyPort at it. java stubs/stub/ApiServer.java PORT
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class ApiServer {

    /** What the stats routes received, for tests to read. */
    public static final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();
    private static final Map<String, String[]> accounts = new HashMap<>(); // uname -> {userId, pwd}
    private static final List<String> pushQueue = new ArrayList<>();
    private static int nextId = 1;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        if (path.equals("/v1/pay/exchange.png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        } else if (path.equals("/v2/p/index.do")) {
            String result = base + "/v2/p/result.do?orderId=" + (nextId++) + "&code=100002&msg=unpaid";
            body = ("<html><body><a href=\"" + result + "\">Pay</a></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            body = answer(path, p, base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String answer(String path, Map<String, String> p, String base) {
        String uname = p.getOrDefault("uname", "");
        String[] account = accounts.get(uname);
        switch (path) {
            case "/v1/record_active.do":
            case "/ping":
                stats.add(p);
                return ok("{}");
            case "/v1/user/register.do":
                if (uname.isEmpty() || account != null) {
                    return refuse("name empty or taken");
                }
                accounts.put(uname, account = new String[]{String.valueOf(nextId++), p.get("pwd")});
                return ok(user(uname, account, false));
            case "/v1/user/login.do":
                if (account == null || !account[1].equals(p.get("pwd"))) {
                    return refuse("wrong name or password");
                }
                return ok(user(uname, account, false));
            case "/v1/user/quickRegister.do":
                uname = "guest" + nextId;
                accounts.put(uname, account = new String[]{String.valueOf(nextId++), UUID.randomUUID().toString()});
                return ok(user(uname, account, true));
            case "/v1/pay/appExchange.do":
                String appId = p.get("appId");
                return ok("{\"app\":{\"downloadUrl\":\"market://details?id=" + json(appId) + "\",\"picUrl\":\""
                        + base + "/v1/pay/exchange.png?appId=" + json(appId) + "\"}}");
            case "/v1/push/send.do":
                pushQueue.add("{\"id\":" + (nextId++) + ",\"nextInterval\":" + Long.parseLong(p.get("nextInterval"))
                        + ",\"title\":\"" + json(p.get("title")) + "\",\"content\":\"" + json(p.get("content")) + "\"}");
                return ok("{}");
            case "/v1/push/messages.do":
                String messages = "[" + String.join(",", pushQueue) + "]";
                pushQueue.clear();
                return ok(messages);
            default:
                return "{\"code\":100404,\"msg\":\"unknown path\"}";
        }
    }

    private static String user(String uname, String[] account, boolean withPwd) {
        return "{\"userId\":" + account[0] + ",\"uname\":\"" + json(uname) + "\""
                + (withPwd ? ",\"pwd\":\"" + account[1] + "\"}" : "}");
    }

    private static String ok(String data) {
        return "{\"code\":100000,\"data\":" + data + "}";
    }

    private static String refuse(String msg) {
        return "{\"code\":100001,\"msg\":\"" + msg + "\"}";
    }

    private static String json(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
