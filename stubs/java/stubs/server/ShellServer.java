// Stand-in for the Cocos2d-x shell's servers: the sign-in/account service, an HTTP echo and file download, on 127.0.0.1.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /account: form fields service, time, sign (MD5 of the other values sorted by key + the sign key), signType and the
 * service's fields; answers {"result":0|code,"msg":...} from in-memory accounts, 400 for a bad sign or a missing field.
 * Each service's last request is kept (received), and each mobile's last SMS code (smsCode), as the phone would show it.
 * GET|POST /echo: answers the query (GET) or the body (POST). GET /files/NAME: the file NAME of the files folder.
 * main: java stubs.server.ShellServer [filesDir]; the port comes from ACCOUNT_URL in src/main/assets/gamesdk.ini.
 */
public class ShellServer {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    static class Account {
        int userId;
        String account, password, nickname, mobile, realName, idCard;
    }

    private final HttpServer server;
    private final File filesDir;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    private int nextUserId = 10001;

    public ShellServer(int port, File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/account", this::account);
        server.createContext("/echo", this::echo);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of the service's last signed request, or null. */
    public Map<String, String> received(String service) {
        return received.get(service);
    }

    /** The code of the last SMS sent to the mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static int settingPort() throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/gamesdk.ini")) {
            props.load(in);
        }
        return java.net.URI.create(props.getProperty("ACCOUNT_URL")).getPort();
    }

    public static void main(String[] args) throws Exception {
        ShellServer s = new ShellServer(settingPort(), new File(args.length > 0 ? args[0] : "."));
        System.out.println("shell server on 127.0.0.1:" + s.getPort());
    }

    private void echo(HttpExchange ex) throws IOException {
        byte[] body = "POST".equals(ex.getRequestMethod()) ? readAll(ex.getRequestBody())
                : String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, body);
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(filesDir, ex.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    private void account(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String service = form.get("service");
        if (!"POST".equals(ex.getRequestMethod()) || service == null || form.get("time") == null
                || !"md5".equals(form.get("signType")) || !sign(form).equals(form.get("sign"))) {
            send(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.put(service, form);
        JSONObject answer;
        try {
            answer = answer(service, form);
        } catch (IllegalArgumentException e) {
            send(ex, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String service, Map<String, String> f) {
        switch (service) {
            case "accountBind": {
                String account = need(f, "account");
                need(f, "password");
                if (accounts.containsKey(account)) {
                    return result(2, "account exists");
                }
                Account a = new Account();
                a.userId = nextUserId++;
                a.account = account;
                a.password = f.get("password");
                a.nickname = f.get("nickname");
                a.mobile = f.get("mobileNo");
                accounts.put(account, a);
                return user(result(0, "accountBind succ"), a);
            }
            case "accountCheck": {
                Account a = accounts.get(need(f, "account"));
                if (a == null) {
                    return result(3, "no such account");
                }
                if (!a.password.equals(need(f, "password"))) {
                    return result(4, "wrong password");
                }
                return user(result(0, "accountCheck succ"), a);
            }
            case "smsSend": {
                String code = String.format("%06d", new Random().nextInt(1000000));
                smsCodes.put(need(f, "mobile"), code);
                System.out.println("[sms] " + f.get("mobile") + " code " + code);
                return result(0, "smsSend succ");
            }
            case "idCardSet": {
                Account a = byUserId(need(f, "userId"));
                if (a == null) {
                    return result(3, "no such user");
                }
                a.realName = need(f, "realName");
                a.idCard = need(f, "idCard");
                return result(0, "idCardSet succ");
            }
            case "userNicknameSet": {
                Account a = byUserId(need(f, "userId"));
                if (a == null) {
                    return result(3, "no such user");
                }
                a.nickname = need(f, "nickname");
                return result(0, "userNicknameSet succ");
            }
            case "userPasswordSet": {
                Account a = byUserId(need(f, "userId"));
                if (a == null) {
                    return result(3, "no such user");
                }
                if (!a.password.equals(need(f, "oldPass"))) {
                    return result(4, "wrong password");
                }
                a.password = need(f, "newPass");
                return result(0, "userPasswordSet succ");
            }
            case "userMobileSet": {
                Account a = byUserId(need(f, "userId"));
                if (a == null) {
                    return result(3, "no such user");
                }
                if (!need(f, "msgCode").equals(smsCodes.get(need(f, "mobile")))) {
                    return result(5, "wrong sms code");
                }
                a.mobile = f.get("mobile");
                return result(0, "userMobileSet succ");
            }
            case "userFindPassWord": {
                Account a = byUserId(need(f, "userId"));
                if (a == null || !need(f, "mobile").equals(a.mobile)) {
                    return result(3, "no such user with this mobile");
                }
                if (!need(f, "msgCode").equals(smsCodes.get(a.mobile))) {
                    return result(5, "wrong sms code");
                }
                a.password = need(f, "newPass");
                return result(0, "userFindPassWord succ");
            }
            default:
                throw new IllegalArgumentException("unknown service " + service);
        }
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.userId).equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v;
    }

    private static JSONObject result(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("result", code);
        o.put("msg", msg);
        return o;
    }

    private static JSONObject user(JSONObject o, Account a) {
        o.put("userId", String.valueOf(a.userId));
        o.put("account", a.account);
        o.put("nickname", a.nickname);
        return o;
    }

    static String sign(Map<String, String> form) {
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        keys.remove("signType");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(form.get(k));
        }
        sb.append(SIGN_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
