/*
 * Each request goes through handle(), which stores every POST body under its path and then
 * dispatches on the path. The agency, agency-list, authenticate and business-rules paths answer
 * without a token. Every later path first needs an "Authorization: bearer: <token>" header that
 * carries a token this running instance issued. Fares and top-ups change only the data parsed into
 * memory, never the file, so balances and paid flags start over on each launch. A test can inspect
 * them through received() and balanceOf(). Any RuntimeException thrown while answering becomes a
 * 400 reply carrying its message.
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's REST services (auth, trips, smart cards, payments, business rules,
 * no-pay reasons, tickets) and for the agency-info service, which cannot be reached here. It is a
 * small HTTP server on this machine answering from its data file (platform-data.json beside this
 * file) and from what it receives: authenticate checks the driver's password and issues a signed
 * token with an expiry, which every path behind DriverAuthInterceptor then requires; fares and
 * top-ups are recorded and change the rider's balance (kept in cents). An agency's data-centre URL
 * "{server}" stands for this server's own address. Run: PlatformServer PORT [DATA_FILE].
 */
public class PlatformServer {

    public static final String DEFAULT_DATA_FILE = "stubs/platform/platform-data.json";
    private static final String AUTH_PREFIX = "bearer: ";
    private static final long TOKEN_LIFETIME_SECONDS = 12 * 3600;

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    private final byte[] signingKey = new byte[32];

    public PlatformServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        new SecureRandom().nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE));
        System.out.println("Platform stand-in listening on " + server.getUrl());
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on a path, oldest first. */
    public synchronized List<JsonElement> received(String path) {
        List<JsonElement> bodies = received.get(path);
        return bodies == null ? new ArrayList<JsonElement>() : new ArrayList<>(bodies);
    }

    /** The rider's balance in cents. */
    public synchronized int balanceOf(long userId) {
        return find("trips", "user_id", userId).get("balance").getAsInt();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonElement body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<JsonElement>()).add(body);
            }
        }
        try {
            if (path.startsWith("/agencies/v2/")) {
                JsonObject agency = find("agencies", "agencyAbbreviation", path.substring("/agencies/v2/".length()));
                reply(exchange, agency == null ? 404 : 200, agency == null ? error("Agency not found") : wrapAgency(agency));
            } else if (path.equals("/allagencies/worldwide/v2/agencies")) {
                JsonArray agencies = new JsonArray();
                for (JsonElement agency : data.getAsJsonArray("agencies")) {
                    agencies.add(wrapAgency(agency.getAsJsonObject()));
                }
                JsonObject all = new JsonObject();
                all.add("agencies", agencies);
                reply(exchange, 200, all);
            } else if (path.equals("/auth/api/V3/authenticate")) {
                authenticate(exchange, body.getAsJsonObject());
            } else if (path.equals("/businessrules/api/v1/rules")) {
                JsonArray answer = new JsonArray();
                JsonElement rules = data.getAsJsonObject("rules").get(String.valueOf(query.get("agency")));
                if (rules != null) {
                    JsonObject set = new JsonObject();
                    set.add("rules", rules);
                    answer.add(set);
                }
                reply(exchange, 200, answer);
            } else if (!isAuthorised(exchange)) {
                reply(exchange, 401, error("Unauthorized"));
            } else if (path.equals("/auth/api/V2/view/trips")) {
                JsonArray customers = new JsonArray();
                for (JsonElement manifest : body.getAsJsonArray()) {
                    JsonObject trip = find("trips", "tripId", manifest.getAsJsonObject().get("tripId").getAsString());
                    if (trip != null) {
                        customers.add(trip.deepCopy());
                    }
                }
                reply(exchange, 200, customers);
            } else if (path.equals("/smartcard/api/smartcardsWithKeys/active_smartcard/")) {
                JsonObject card = find("smartcards", "user_id", Long.valueOf(query.get("user_id")));
                reply(exchange, card == null ? 404 : 200, card == null ? error("No active smart card") : card);
            } else if (path.equals("/payment/api/fare")) {
                recordFare(body.getAsJsonObject());
                JsonArray answer = new JsonArray();
                answer.add(new JsonObject());
                reply(exchange, 200, answer);
            } else if (path.equals("/payment/api/payments")) {
                recordTopUp(body.getAsJsonObject());
                reply(exchange, 200, new JsonObject());
            } else if (path.equals("/nopay/api/v1/reasons")) {
                reply(exchange, 200, data.get("reasons"));
            } else if (path.equals("/simpleticket/api/v1/tickets/active")) {
                JsonArray tickets = new JsonArray();
                int limit = Integer.parseInt(query.get("limit"));
                for (JsonElement ticket : data.getAsJsonArray("tickets")) {
                    if (tickets.size() < limit) {
                        tickets.add(ticket);
                    }
                }
                reply(exchange, 200, tickets);
            } else {
                reply(exchange, 404, error("No such path: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void authenticate(HttpExchange exchange, JsonObject login) throws IOException {
        JsonElement id = login.get("onBoardDeviceUserName");
        JsonObject driver = id == null ? null : find("drivers", "id", id.getAsLong());
        if (driver == null || login.get("driverPassword") == null
                || !driver.get("password").getAsString().equals(login.get("driverPassword").getAsString())) {
            reply(exchange, 401, error("Invalid driver id or password"));
            return;
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", driver.get("id").getAsLong());
        claims.addProperty("agency", driver.get("agency").getAsString());
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
        String token = sign(claims);
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("onBoardDeviceUserName", driver.get("id").getAsLong());
        answer.addProperty("agency", driver.get("agency").getAsString());
        answer.addProperty("id_token", token);
        reply(exchange, 200, answer);
    }

    /**
     * Cash and coupons are paid outside the rider's account; every other debit lowers its
     * balance, and every credit raises it. The trip is then paid.
     */
    private synchronized void recordFare(JsonObject transaction) {
        JsonObject trip = find("trips", "user_id", transaction.get("user_id").getAsLong());
        for (JsonElement element : transaction.getAsJsonArray("payments")) {
            JsonObject payment = element.getAsJsonObject();
            String type = payment.get("type").getAsString();
            String direction = payment.get("transaction_direction").getAsString();
            if ("credit".equals(direction)) {
                addToBalance(trip, payment.get("amount").getAsDouble());
            } else if (!type.startsWith("cash") && !type.startsWith("coupon")) {
                addToBalance(trip, -payment.get("amount").getAsDouble());
            }
        }
        JsonObject paid = find("trips", "tripId", transaction.get("rideReference").getAsString());
        if (paid != null) {
            paid.addProperty("isPaid", true);
        }
    }

    private synchronized void recordTopUp(JsonObject payment) {
        JsonObject trip = find("trips", "rmid", payment.get("rmid").getAsLong());
        if ("credit".equals(payment.get("paymentType").getAsString())) {
            addToBalance(trip, payment.get("amount").getAsDouble());
        }
    }

    /** Every trip of the rider carries the same balance. */
    private void addToBalance(JsonObject trip, double amount) {
        int balance = trip.get("balance").getAsInt() + (int) Math.round(amount * 100);
        for (JsonElement other : data.getAsJsonArray("trips")) {
            JsonObject rider = other.getAsJsonObject();
            if (rider.has("user_id") && rider.get("user_id").equals(trip.get("user_id"))) {
                rider.addProperty("balance", balance);
            }
        }
    }

    private boolean isAuthorised(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith(AUTH_PREFIX) && tokens.contains(header.substring(AUTH_PREFIX.length()));
    }

    private String sign(JsonObject claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject wrapAgency(JsonObject agency) {
        JsonObject copy = agency.deepCopy();
        JsonObject urls = copy.getAsJsonObject("dataCentreURL");
        for (String config : urls.keySet()) {
            urls.addProperty(config, urls.get(config).getAsString().replace("{server}", getUrl()));
        }
        JsonObject wrapped = new JsonObject();
        wrapped.add("agency", copy);
        return wrapped;
    }

    /** The first record of the list whose field has the value, or null. */
    private synchronized JsonObject find(String list, String field, Object value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonElement candidate = element.getAsJsonObject().get(field);
            if (candidate != null && (value instanceof Long ? candidate.getAsLong() == (Long) value
                    : candidate.getAsString().equals(value))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
