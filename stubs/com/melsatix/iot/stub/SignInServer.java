// Stand-in for the cloud's sign-in server, which can't be had here: on 127.0.0.1 it serves a login
// form, answers it with a session cookie, and answers POST /api/aiot-uaa/userLogin from that cookie.
package com.melsatix.iot.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
    public static final String SESSION_COOKIE = "SESSION";
    private static final String FORM = "<html><body><form method=\"post\" action=\"/login\">"
            + "<input name=\"username\"><input type=\"password\" name=\"password\">"
            + "<button type=\"submit\">Sign in</button></form></body></html>";

    private final HttpServer mServer;
    /** Session id to {user name, token}. */
    private final Map<String, String[]> mSessions = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public SignInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/login", this::login);
        mServer.createContext("/home", exchange -> send(exchange, 200, "text/html", "<html><body>Signed in</body></html>"));
        mServer.createContext("/api/aiot-uaa/userLogin", this::userLogin);
        mServer.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        String user = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && "username".equals(kv[0])) {
                    user = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        if (user == null || user.isEmpty()) {
            send(exchange, 200, "text/html", FORM);
            return;
        }
        String session = UUID.randomUUID().toString();
        mSessions.put(session, new String[]{user, UUID.randomUUID().toString()});
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        exchange.getResponseHeaders().add("Location", "/home");
        send(exchange, 302, null, null);
    }

    private void userLogin(HttpExchange exchange) throws IOException {
        String[] account = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if ("POST".equals(exchange.getRequestMethod()) && cookie != null
                && "ksc".equals(exchange.getRequestHeaders().getFirst("ACCOUNT_TYPE"))) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().startsWith(SESSION_COOKIE + "=")) {
                    account = mSessions.get(pair.trim().substring(SESSION_COOKIE.length() + 1));
                }
            }
        }
        if (account == null) {
            send(exchange, 401, null, null);
            return;
        }
        send(exchange, 200, "application/json",
                "{\"data\":{\"aiotToken\":" + quote(account[1]) + ",\"userName\":" + quote(account[0]) + "}}");
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Runs alone: java -cp target/classes com.melsatix.iot.stub.SignInServer [port] */
    public static void main(String[] args) throws IOException {
        SignInServer server = new SignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sign-in stand-in: " + server.getHost() + "/login");
    }
}
