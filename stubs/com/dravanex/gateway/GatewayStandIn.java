/*
 * Stand-in for the app's gateway server, which can't be had here. It speaks the protocol that
 * com.dravanex.network posts and reads, on this machine's loopback address, and answers from the
 * data file gateway/gateway.json beside it; files under gateway/files are served as they are.
 *
 *   POST /gateway  {"command": ..., "params": {...}}  ->  {"code": ..., "msg": ..., "data": ...}
 *   GET  /gateway?command=...                         ->  the same answer as plain text
 *   GET  /gateway?command=...&content=<encrypted>     ->  the same answer encrypted with the
 *        protocol key (AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256 of the key text,
 *        Base64); a content that does not decrypt gets 503 "invalid key"
 *   GET  /files/<name>                                ->  the file
 * The first answer to a client without the session cookie sets one.
 */
package com.dravanex.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GatewayStandIn {

    private static final String SESSION_COOKIE = "GATEWAY_SESSION";

    private final JsonObject data;
    private final File filesDir;

    private GatewayStandIn(File dataDir) throws IOException {
        byte[] json = Files.readAllBytes(new File(dataDir, "gateway.json").toPath());
        this.data = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        this.filesDir = new File(dataDir, "files");
    }

    /**
     * Starts the stand-in on 127.0.0.1 at the given port with the data folder (gateway.json and
     * files/); stop it with HttpServer.stop.
     */
    public static HttpServer start(int port, File dataDir) throws IOException {
        final GatewayStandIn gateway = new GatewayStandIn(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gateway", exchange -> {
            try {
                gateway.handleGateway(exchange);
            } finally {
                exchange.close();
            }
        });
        server.createContext("/files/", exchange -> {
            try {
                gateway.handleFile(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args[1]));
        System.out.println("gateway stand-in on http://127.0.0.1:" + port + "/gateway");
    }

    private void handleGateway(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestHeaders().containsKey("Cookie")) {
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + UUID.randomUUID() + "; Path=/");
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonElement params = body.get("params");
            send(exchange, 200, answer(body.get("command").getAsString(),
                    params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject()));
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            params.addProperty(entry.getKey(), entry.getValue());
        }
        String answer = answer(query.get("command"), params);
        String content = query.get("content");
        if (content == null) {
            send(exchange, 200, answer);
            return;
        }
        String key = data.get("protocolKey").getAsString();
        try {
            crypt(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(content));
        } catch (Exception e) {
            send(exchange, 503, "invalid key");
            return;
        }
        send(exchange, 200, Base64.getEncoder().encodeToString(
                crypt(Cipher.ENCRYPT_MODE, key, answer.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * The answer to a command: each command's data comes from gateway.json.
     */
    private String answer(String command, JsonObject params) {
        JsonObject commands = data.getAsJsonObject("commands");
        JsonObject errors = data.getAsJsonObject("errors");
        if (command == null || !commands.has(command)) {
            return reply(errors.getAsJsonObject("unknownCommand"), null);
        }
        JsonObject entry = commands.getAsJsonObject(command);
        if (entry.has("lookUp")) {
            // the answer is the record that the named parameter picks out of a table
            String param = entry.get("lookUp").getAsString();
            JsonObject table = entry.getAsJsonObject("table");
            String value = params.has(param) ? params.get(param).getAsString() : "";
            if (!table.has(value)) {
                return reply(errors.getAsJsonObject(entry.get("notFound").getAsString()), null);
            }
            return reply(data.getAsJsonObject("ok"), table.get(value));
        }
        return reply(data.getAsJsonObject("ok"), entry.get("data"));
    }

    private static String reply(JsonObject status, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.add("code", status.get("code"));
        reply.add("msg", status.get("msg"));
        reply.add("data", payload);
        return new Gson().toJson(reply);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        if (!file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] crypt(int mode, String key, byte[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
