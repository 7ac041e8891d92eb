/*
 * Stand-in for the SDK's servers (the game's and the SDK maker's servers are not rebuilt): one
 * HTTPS server on this machine's port 443 answers for every host the app calls, as named in
 * stubs/server/hosts. It does the work behind each request with what the request carries:
 * products, accounts, sessions, orders and tracked events live in memory, in the public fields
 * below, where a test or a run registers a product and reads what happened. Every request that
 * carries a sign is checked with the key of its product_code. Each answer is
 * {"code":..,"msg":..,"data":..}, code 0 for success.
 *
 * The JVM finds it through -Djdk.net.hosts.file=stubs/server/hosts and trusts it through
 * -Djavax.net.ssl.trustStore; its key store (stub.keystore, stub.password) is made by the build.
 */
package server;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    /** A product the servers know: its sign key and what its app and SDK are told. */
    public static final class Product {
        public final String code;
        public final String key;
        public String gamePage = "https://sdk.host.example/game/index.html";
        public String lang = "en-us";
        public String latestVersion = "";
        public String storeUrl = "";
        public JSONArray payWays = new JSONArray();
        public String loginEvent = "";
        public String registerEvent = "";
        public int enableCustom;

        Product(String code, String key) {
            this.code = code;
            this.key = key;
        }
    }

    public static final class Account {
        public final String uid;
        public String openId;
        public String source;
        public int isGuest;
        public String nickname;
        public String password = "";
        public String realname = "";
        public String identity = "";

        Account(String uid, String openId, String source, int isGuest) {
            this.uid = uid;
            this.openId = openId;
            this.source = source;
            this.isGuest = isGuest;
            this.nickname = (isGuest == 1 ? "Guest" : source.toLowerCase()) + uid;
        }
    }

    public static final class Order {
        public final String orderNum;
        public final Map<String, String> request;
        public volatile boolean paid;

        Order(String orderNum, Map<String, String> request) {
            this.orderNum = orderNum;
            this.request = request;
        }
    }

    /** A request the server turns down, with its answer code. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final Map<String, Product> PRODUCTS = new ConcurrentHashMap<>();
    public static final List<Account> ACCOUNTS = new CopyOnWriteArrayList<>();
    /** Live sessions: token to account. */
    public static final Map<String, Account> SESSIONS = new ConcurrentHashMap<>();
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);
    private static HttpsServer server;

    private StubServer() {
    }

    public static Product addProduct(String code, String key) {
        Product product = new Product(code, key);
        PRODUCTS.put(code, product);
        return product;
    }

    public static Account account(String source, String openId) {
        for (Account account : ACCOUNTS) {
            if (account.source.equals(source) && account.openId.equals(openId)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                params.putAll(parse(body));
            }
            answer = answer(0, "success", route(exchange.getRequestURI().getPath(), params, body));
        } catch (Refusal refusal) {
            answer = answer(refusal.code, refusal.getMessage(), "");
        } catch (JSONException | RuntimeException e) {
            answer = answer(1000, "bad request: " + e, "");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object route(String path, Map<String, String> p, String body) throws Refusal, JSONException {
        switch (path) {
            case "/v2/app/info":
                return appInfo(p);
            case "/v1/event":
                EVENTS.add(new JSONObject(body));
                return new JSONObject().put("id", EVENTS.size());
            default:
                return signed(path, p, checkSign(p));
        }
    }

    private static Object signed(String path, Map<String, String> p, Product product) throws Refusal, JSONException {
        switch (path) {
            case "/v2/sdk/init":
                return new JSONObject().put("product_code", product.code).put("pay_ways", product.payWays)
                        .put("login_event", product.loginEvent).put("register_event", product.registerEvent)
                        .put("enable_custom", product.enableCustom);
            case "/v2/anonymous/login":
                return anonymousLogin(p);
            case "/v2/facebook/login":
                if (!required(p, "open_id").equals(AccessToken.userIdOf(p.get("access_token")))) {
                    throw new Refusal(1004, "invalid facebook access token");
                }
                return providerLogin("FACEBOOK", p.get("open_id"));
            case "/v2/google/login":
                return providerLogin("GOOGLE", required(p, "id_token"));
            case "/v2/token/login":
                return login(session(p), p.get("token"), "login");
            case "/v2/anonymous/bind":
                return bind(p);
            case "/v2/token/logout":
                session(p);
                SESSIONS.remove(p.get("token"));
                return "";
            case "/rename.php":
                return rename(p);
            case "/password/change.php":
                return changePassword(p);
            case "/userProfile.php":
                Account account = session(p);
                account.realname = required(p, "realname");
                account.identity = required(p, "identity");
                return "";
            case "/v2/order":
                return order(p);
            case "/v2/order/notify":
                return notifyOrder(p);
            default:
                throw new Refusal(404, "no such request: " + path);
        }
    }

    private static JSONObject appInfo(Map<String, String> p) throws Refusal, JSONException {
        Product product = PRODUCTS.get(p.get("product_code"));
        if (product == null) {
            throw new Refusal(1001, "unknown product");
        }
        boolean current = product.latestVersion.isEmpty() || product.latestVersion.equals(p.get("version"));
        return new JSONObject().put("initialize", product.gamePage).put("lang", product.lang)
                .put("new_version", current ? "" : product.storeUrl);
    }

    private static JSONObject anonymousLogin(Map<String, String> p) throws Refusal, JSONException {
        String openId = p.get("open_id");
        if ("1".equals(p.get("regist"))) {
            if (account("DEFAULT", required(p, "open_id")) != null) {
                throw new Refusal(1003, "the account name is taken");
            }
            Account account = newAccount(openId, "DEFAULT", 0);
            account.password = required(p, "password");
            return login(account, newSession(account), "register");
        }
        Account account = openId == null || openId.isEmpty() ? null : account("GUEST", openId);
        if (account == null && openId != null) {
            account = account("DEFAULT", openId);
        }
        if (account == null) {
            account = newAccount("guest_" + UUID.randomUUID().toString().replace("-", ""), "GUEST", 1);
            return login(account, newSession(account), "register");
        }
        if (p.containsKey("password") && !account.password.equals(p.get("password"))) {
            throw new Refusal(1005, "wrong password");
        }
        return login(account, newSession(account), "login");
    }

    private static JSONObject providerLogin(String source, String providerId) throws JSONException {
        Account account = account(source, providerId);
        String action = "login";
        if (account == null) {
            account = newAccount(providerId, source, 0);
            action = "register";
        }
        return login(account, newSession(account), action);
    }

    private static JSONObject bind(Map<String, String> p) throws Refusal, JSONException {
        Account guest = account("GUEST", required(p, "open_id"));
        if (guest == null) {
            throw new Refusal(1006, "no such guest account");
        }
        String source = required(p, "dst_source");
        String providerId = source.equals("FACEBOOK") ? AccessToken.userIdOf(p.get("access_token")) : p.get("id_token");
        if (providerId == null || !(source.equals("FACEBOOK") || source.equals("GOOGLE"))) {
            throw new Refusal(1007, "invalid " + source + " sign-in");
        }
        if (account(source, providerId) != null) {
            throw new Refusal(1008, "that " + source + " account already exists");
        }
        guest.openId = providerId;
        guest.source = source;
        guest.isGuest = 0;
        return login(guest, newSession(guest), "bind");
    }

    private static JSONObject rename(Map<String, String> p) throws Refusal, JSONException {
        Account account = session(p);
        if (account.isGuest != 1) {
            throw new Refusal(1009, "only a guest sets a user name");
        }
        String name = required(p, "open_id");
        if (account("DEFAULT", name) != null) {
            throw new Refusal(1003, "the account name is taken");
        }
        if (!required(p, "password").equals(p.get("re_password"))) {
            throw new Refusal(1010, "the passwords differ");
        }
        account.openId = name;
        account.source = "DEFAULT";
        account.password = p.get("password");
        account.isGuest = 0;
        return login(account, p.get("token"), "login");
    }

    private static JSONObject changePassword(Map<String, String> p) throws Refusal, JSONException {
        Account account = session(p);
        if (!account.password.equals(p.get("password"))) {
            throw new Refusal(1005, "wrong password");
        }
        if (!required(p, "new_password").equals(p.get("re_password"))) {
            throw new Refusal(1010, "the passwords differ");
        }
        account.password = p.get("new_password");
        return login(account, p.get("token"), "login");
    }

    private static JSONObject order(Map<String, String> p) throws Refusal, JSONException {
        Order order = new Order("ON" + SEQUENCE.incrementAndGet(), p);
        JSONObject data = new JSONObject().put("order_num", order.orderNum);
        for (String key : new String[]{"product_code", "money", "currency", "user_currency", "user_money", "pay_channel", "product_id"}) {
            data.put(key, required(p, key));
        }
        ORDERS.put(order.orderNum, order);
        return data;
    }

    private static String notifyOrder(Map<String, String> p) throws Refusal, JSONException {
        Order order = ORDERS.get(required(p, "order_num"));
        if (order == null) {
            throw new Refusal(1011, "no such order");
        }
        String data = new JSONObject(required(p, "payload")).getString("INAPP_PURCHASE_DATA");
        JSONObject purchase = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        if (!purchase.getString("productId").equals(order.request.get("product_id"))) {
            throw new Refusal(1012, "the purchase is not of the order's product");
        }
        order.paid = true;
        return "";
    }

    private static Account newAccount(String openId, String source, int isGuest) {
        Account account = new Account(String.valueOf(SEQUENCE.incrementAndGet()), openId, source, isGuest);
        ACCOUNTS.add(account);
        return account;
    }

    private static String newSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, account);
        return token;
    }

    private static Account session(Map<String, String> p) throws Refusal {
        Account account = p.get("token") == null ? null : SESSIONS.get(p.get("token"));
        if (account == null) {
            throw new Refusal(-55, "the login has expired, please log in again");
        }
        return account;
    }

    private static JSONObject login(Account account, String token, String action) throws JSONException {
        return new JSONObject().put("uid", account.uid).put("open_id", account.openId).put("source", account.source)
                .put("token", token).put("nickname", account.nickname).put("action", action).put("is_guest", account.isGuest);
    }

    private static String required(Map<String, String> p, String key) throws Refusal {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1000, key + " is missing");
        }
        return value;
    }

    /** The sign: MD5 of the other params as "k=v" in key order, joined by "&", then the key. */
    private static Product checkSign(Map<String, String> p) throws Refusal {
        Product product = PRODUCTS.get(p.get("product_code"));
        if (product == null) {
            throw new Refusal(1001, "unknown product");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(product.key).toString().getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, md5)).equals(p.get("sign"))) {
                throw new Refusal(1002, "sign error");
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return product;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject answer(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
