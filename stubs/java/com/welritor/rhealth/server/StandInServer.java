/*
 * Runs an HTTP server on the loopback address whose single handler strips an optional "/index.php"
 * prefix and then routes by path. Stored uploads and the knowledge page are served without a
 * token. Every other path looks up the account for the X-Token header and goes either to the image
 * upload or, with the body parsed as JSON (an empty body counts as an empty object), to call,
 * where /Handle/ calls need no account and /Health/ calls answer 401 without one. All reads and
 * writes of the in-memory maps happen under the instance lock, which getSmsCode also takes. A
 * Failure becomes its own status and any other exception a 400, each with an ERROR object, while
 * refusals such as a wrong password come back as a 200 reply carrying ERROR.
 */
package com.welritor.rhealth.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own server, for tests and local runs; it is not the real service. It
 * answers the calls the app makes (POST {base}{Module}/{Action}, JSON body, X-Token header; replies
 * are the bare JSON payload), keeps in memory what the app sends (family members and their labels,
 * health records, passwords, uploaded avatars) and serves from standin-seed.json what only a server
 * makes: accounts, checkup bills, their results, advice, the newest app version and the knowledge
 * page. Sign-in checks the seeded accounts; an SMS code is written to standard output, not sent.
 * Paths may carry the "/index.php" prefix of the app's base URL or not.
 */
public class StandInServer {
    private static final ObjectMapper M = new ObjectMapper();
    private final HttpServer http;
    private final JsonNode seed;
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> members = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> health = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-seed.json")) {
            seed = M.readTree(in);
        }
        // Seeded passwords are plain text; the app sends and stores the MD5 hex form.
        for (JsonNode account : seed.path("accounts")) {
            ((ObjectNode) account).put("PASSWORD", md5Hex(account.path("PASSWORD").asText()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.getBaseUrl() + " (API base " + server.getBaseUrl() + "index.php/)");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * The last SMS code made for the phone and not used yet, or null.
     */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/index.php/")) {
            path = path.substring("/index.php".length());
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/uploads/")) {
                    String name = path.substring("/uploads/".length());
                    if (!uploads.containsKey(name)) {
                        throw new Failure(404, "no such file");
                    }
                    out = uploads.get(name);
                    type = uploadTypes.get(name);
                } else if (path.equals("/doc/v1/user")) {
                    type = "text/html; charset=utf-8";
                    out = knowledgePage().getBytes(StandardCharsets.UTF_8);
                } else {
                    ObjectNode account = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Token")));
                    JsonNode reply;
                    if (path.equals("/Upload/Image")) {
                        reply = upload(account, ex, in);
                    } else {
                        reply = call(path, in.length == 0 ? M.createObjectNode() : M.readTree(in), account);
                    }
                    out = M.writeValueAsBytes(reply);
                }
            }
        } catch (Failure e) {
            status = e.status;
            out = M.writeValueAsBytes(error(e.getMessage()));
        } catch (Exception e) {
            status = 400;
            out = M.writeValueAsBytes(error(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonNode call(String path, JsonNode req, ObjectNode account) throws IOException {
        switch (path) {
            case "/Handle/Login":
                return login(req);
            case "/Handle/SendSmsChangePwd":
                return sendSmsCode(req);
            case "/Handle/ChangePwdBySms":
                return changePasswordBySms(req);
            case "/Handle/Changepwd":
                return changePassword(req);
            case "/Handle/GetAppVersion":
                return appVersion(req);
            default:
                break;
        }
        if (!path.startsWith("/Health/")) {
            throw new Failure(404, "unknown call " + path);
        }
        if (account == null) {
            throw new Failure(401, "TOKEN_INVALID");
        }
        String accountId = account.get("ACCOUNTID").asText();
        switch (path) {
            case "/Health/GetFamily_User_Health":
                return syncHealth(accountId, req);
            case "/Health/SynchronizeFamilyUserInfo":
                return syncFamily(accountId, req);
            case "/Health/DeleUserInfo":
                return deleteMember(accountId, req);
            case "/Health/GetPhysicalListFromUser":
                return bills(accountId, req.path("LASTTIME").asText("0"));
            case "/Health/GetPhysicalDataFromPhyGuId":
                return billResults(accountId, req.path("GUID").asText());
            case "/Health/syncAllPhysicalSuggestFromUser":
                return advice(accountId, req.path("LASTTIME").asLong());
            default:
                throw new Failure(404, "unknown call " + path);
        }
    }

    private JsonNode login(JsonNode req) {
        ObjectNode account = findAccount(req.path("PHONE").asText(), req.path("ORGGUID").asText());
        if (account == null || !account.get("PASSWORD").asText().equals(req.path("PWD").asText())) {
            return error("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        ObjectNode reply = account.deepCopy();
        reply.remove("PASSWORD");
        reply.put("TOKEN", token);
        return reply;
    }

    private JsonNode sendSmsCode(JsonNode req) {
        String phone = req.path("PHONE").asText();
        if (findAccount(phone, "") == null) {
            return error("手机号未注册").put("RESULT", "2");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] code for " + phone + ": " + code);
        return M.createObjectNode().put("RESULT", "1");
    }

    private JsonNode changePasswordBySms(JsonNode req) {
        String phone = req.path("PHONE").asText();
        ObjectNode account = findAccount(phone, req.path("ORGGUID").asText());
        String code = smsCodes.get(phone);
        if (account == null || code == null || !code.equals(req.path("CODE").asText())) {
            return error("验证码错误");
        }
        smsCodes.remove(phone);
        account.put("PASSWORD", req.path("NEWPWD").asText());
        return M.createObjectNode().put("RESULT", "");
    }

    private JsonNode changePassword(JsonNode req) {
        ObjectNode account = findAccount(req.path("PHONE").asText(), req.path("ORGGUID").asText());
        if (account == null || !account.get("PASSWORD").asText().equals(req.path("OLDPWD").asText())) {
            return error("原密码不正确");
        }
        account.put("PASSWORD", req.path("NEWPWD").asText());
        return M.createObjectNode().put("RESULT", "");
    }

    private JsonNode appVersion(JsonNode req) {
        JsonNode version = seed.path("versions").path(req.path("PACKAGENAME").asText());
        return version.isObject() ? version : error("未知应用");
    }

    /**
     * Stores the uploaded rows by GUID as sent, then returns every row updated at or after
     * LASTTIME, the uploaded ones included, so the app's mark moves past them.
     */
    private JsonNode syncHealth(String accountId, JsonNode req) throws IOException {
        Map<String, ObjectNode> rows = health.computeIfAbsent(accountId, k -> new LinkedHashMap<>());
        for (JsonNode row : json(req.path("HEALTHDATA"))) {
            rows.put(row.get("GUID").asText(), (ObjectNode) row.deepCopy());
        }
        long last = req.path("LASTTIME").asLong();
        ArrayNode reply = M.createArrayNode();
        for (ObjectNode row : rows.values()) {
            if (row.path("UPDATED").asLong() >= last) {
                reply.add(row);
            }
        }
        return reply;
    }

    /**
     * Upserts the member in JSON, if any, and its labels by key; returns the members changed at
     * or after USERLASTTIME or with a label changed at or after LABELLASTTIME. "At" keeps a change
     * made in the same second as the app's mark.
     */
    private JsonNode syncFamily(String accountId, JsonNode req) throws IOException {
        Map<String, ObjectNode> family = members.computeIfAbsent(accountId, k -> new LinkedHashMap<>());
        JsonNode member = json(req.path("JSON"));
        long now = System.currentTimeMillis() / 1000;
        if (member.hasNonNull("ID")) {
            String id = member.get("ID").asText();
            ObjectNode stored = family.get(id);
            if (stored == null) {
                stored = M.createObjectNode().put("ID", id).put("USERNAME", "").put("RELATIONSHIP", "0")
                        .put("ISONESELF", member.path("ISONESELF").asInt()).put("CREATED", now);
                stored.putArray("JSON");
                family.put(id, stored);
            }
            for (String key : new String[]{"USERNAME", "RELATIONSHIP"}) {
                if (member.hasNonNull(key)) {
                    stored.put(key, member.get(key).asText());
                }
            }
            stored.put("UPDATED", now).put("STATE", "1");
            for (JsonNode label : member.path("JSON")) {
                ObjectNode target = null;
                for (JsonNode old : stored.get("JSON")) {
                    if (old.get("KEY").asText().equals(label.path("KEY").asText())) {
                        target = (ObjectNode) old;
                    }
                }
                if (target == null) {
                    target = ((ArrayNode) stored.get("JSON")).addObject()
                            .put("GUID", label.hasNonNull("GUID") ? label.get("GUID").asText() : UUID.randomUUID().toString())
                            .put("USERID", id).put("KEY", label.path("KEY").asText()).put("CREATED", now);
                }
                target.put("VALUE", label.path("VALUE").asText("")).put("UPDATED", now);
            }
        }
        long userLast = req.path("USERLASTTIME").asLong();
        long labelLast = req.path("LABELLASTTIME").asLong();
        ArrayNode reply = M.createArrayNode();
        for (ObjectNode stored : family.values()) {
            boolean changed = stored.get("UPDATED").asLong() >= userLast;
            for (JsonNode label : stored.get("JSON")) {
                changed |= label.get("UPDATED").asLong() >= labelLast;
            }
            if (changed) {
                reply.add(stored);
            }
        }
        return reply;
    }

    private JsonNode deleteMember(String accountId, JsonNode req) {
        ObjectNode stored = members.getOrDefault(accountId, Map.of()).get(req.path("ID").asText());
        if (stored == null || !"1".equals(stored.get("STATE").asText())) {
            return error("成员不存在");
        }
        if (stored.get("ISONESELF").asInt() == 1) {
            return error("不能删除本人");
        }
        stored.put("STATE", "0").put("UPDATED", System.currentTimeMillis() / 1000);
        return M.createObjectNode().put("USER", "1");
    }

    /**
     * The account's bills created after LASTTIME ("yyyy-MM-dd HH:mm:ss", or "0" for all).
     */
    private JsonNode bills(String accountId, String lastTime) {
        ArrayNode reply = M.createArrayNode();
        for (JsonNode bill : seed.path("bills")) {
            if (bill.get("ACCOUNTID").asText().equals(accountId) && bill.get("CREATEDATE").asText().compareTo(lastTime) > 0) {
                ObjectNode copy = bill.deepCopy();
                copy.remove("ACCOUNTID");
                reply.add(copy.put("USERGUID", ""));
            }
        }
        return reply;
    }

    private JsonNode billResults(String accountId, String billGuid) {
        ArrayNode reply = M.createArrayNode();
        for (JsonNode bill : bills(accountId, "0")) {
            if (bill.get("GUID").asText().equals(billGuid)) {
                for (JsonNode result : seed.path("results")) {
                    if (result.get("PHYSICALGUID").asText().equals(billGuid)) {
                        reply.add(result);
                    }
                }
            }
        }
        return reply;
    }

    private JsonNode advice(String accountId, long lastTime) {
        ArrayNode reply = M.createArrayNode();
        for (JsonNode item : seed.path("advice")) {
            if (item.get("ACCOUNTID").asText().equals(accountId) && item.get("UPDATED").asLong() > lastTime) {
                ObjectNode copy = item.deepCopy();
                copy.remove("ACCOUNTID");
                reply.add(copy);
            }
        }
        return reply;
    }

    /**
     * Keeps the body under the caller's ID and answers the URL it is served from.
     */
    private JsonNode upload(ObjectNode account, HttpExchange ex, byte[] body) {
        if (account == null) {
            throw new Failure(401, "TOKEN_INVALID");
        }
        String query = ex.getRequestURI().getQuery();
        String id = query != null && query.startsWith("ID=") ? query.substring(3) : UUID.randomUUID().toString();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String name = id.replaceAll("[^A-Za-z0-9-]", "") + ("image/png".equals(type) ? ".png" : ".jpg");
        uploads.put(name, body);
        uploadTypes.put(name, type != null ? type : "image/jpeg");
        return M.createObjectNode().put("URL", "http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + name);
    }

    private String knowledgePage() {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (JsonNode item : seed.path("knowledge")) {
            page.append("<h3>").append(item.path("TITLE").asText()).append("</h3><p>").append(item.path("TEXT").asText()).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private ObjectNode findAccount(String phone, String orgGuid) {
        for (JsonNode account : seed.path("accounts")) {
            if (account.get("PHONE").asText().equals(phone) && (orgGuid.isEmpty() || account.get("ORGGUID").asText().equals(orgGuid))) {
                return (ObjectNode) account;
            }
        }
        return null;
    }

    /**
     * A value the app sends as JSON text, or already as a tree.
     */
    private static JsonNode json(JsonNode value) throws IOException {
        return value.isTextual() ? M.readTree(value.asText()) : value;
    }

    private static ObjectNode error(String message) {
        return M.createObjectNode().put("ERROR", message);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
