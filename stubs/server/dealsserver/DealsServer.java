// Replacement for the app's deals server (and the map service's distance matrix), which can't be
// had here. One HTTPS server on 127.0.0.1:443 that every host name of the app reaches through
// stubs/server/hosts; it routes by path alone and keeps its state in memory, seeded from
// stubs/server/seed.json. Every answer is computed from that state and the request.
package dealsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's HTTPS calls from state held in memory. start loads that state through reset,
 * opens a TLS listener with the PKCS12 keystore and sends every path to handle. handle merges
 * query and body parameters, records them under the request's last path segment, then picks the
 * answer by path: image bytes for /images/, a generated page for .html, a distance matrix for the
 * maps path, and otherwise answer by file name. Tests read and change the state through seed,
 * received, user and order, which take the same class lock that handle holds while it records and
 * answers, and reset restores the seed between tests without a restart.
 */
public class DealsServer {
    /**
     * Relative to the working directory, so the JVM has to be started from the folder that holds
     * stubs/.
     */
    private static final String DIR = "stubs/server/";
    /**
     * Opens the keystore and also unlocks its key in the key manager factory.
     */
    private static final char[] PASSWORD = "stubpass".toCharArray();
    /**
     * Non-null only while the server runs; start returns early when it is set.
     */
    private static HttpsServer server;

    /**
     * Deals, promo codes, cities, ads and the nearby settings are read from this object on every
     * request, so a change a test makes through seed() shows in the next answer.
     */
    private static JSONObject seed;
    /**
     * Keyed by social_id and holding the same JSONObjects as the seed's users array; register.php
     * adds new entries.
     */
    private static Map<String, JSONObject> users;
    /**
     * Keyed by the decimal id that ordergenerate.php or freeordergenerate.php handed out.
     */
    private static Map<String, JSONObject> orders;
    /**
     * Keyed by the request's last path segment; each list holds the merged parameter maps in the
     * order they arrived.
     */
    private static Map<String, List<Map<String, String>>> received;
    /**
     * Set back to 5001 by every reset, so the first order after a reset always gets id "5001".
     */
    private static int nextOrderId;
    private static byte[] png;

    /** Starts the server once for this JVM, with the state of the seed file. */
    public static synchronized void start() throws Exception {
        // A second call keeps the current state; only reset or a stop followed by a start goes
        // back to the seed.
        if (server != null) {
            return;
        }
        // Loads the state before the listener opens, so the first request already finds it.
        reset();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source leave the JDK defaults in place; the server asks
        // no client certificate.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A single context at "/" sends every path to handle, which does all the routing itself.
        server.createContext("/", DealsServer::handle);
        server.start();
    }

    /** Stops the server, so that the app finds it unreachable until the next start. */
    public static synchronized void stop() {
        // A delay of 0 closes the listener without waiting for exchanges in progress.
        server.stop(0);
        // Clearing the field lets start run again, and that start reloads the seed through reset.
        server = null;
    }

    /** Brings the state back to the seed file's: users, wallets, orders and what was received. */
    public static synchronized void reset() throws IOException, JSONException {
        // Rereads the file each time, so any changes made through seed() are dropped.
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8));
        users = new HashMap<>();
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            // When two seed users share a social_id, the later one replaces the earlier.
            users.put(seedUsers.getJSONObject(i).getString("social_id"), seedUsers.getJSONObject(i));
        }
        orders = new HashMap<>();
        received = new HashMap<>();
        nextOrderId = 5001;
    }

    /** The seed state itself, for a test to change what the server answers. */
    public static synchronized JSONObject seed() {
        return seed;
    }

    /** The parameters of every request to the given file name (such as "enquiry.php"), oldest first. */
    public static synchronized List<Map<String, String>> received(String name) {
        // Copies the list, so later requests do not change what the caller holds; a name never
        // requested gives an empty list.
        return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
    }

    /** A user as the server keeps it (social_id, name, email_id, phone_no, wallet_balance, ...). */
    public static synchronized JSONObject user(String socialId) {
        return users.get(socialId);
    }

    /** An order as the server keeps it (user_id, cnt_id, amount, free, paid, done). */
    public static synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the text after the last '/' counts, so "/a/enquiry.php" and "/enquiry.php" are
        // filed and answered alike.
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
            // Body parameters go in after the query's, so a name present in both takes the body's
            // value.
            params.putAll(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer;
            synchronized (DealsServer.class) {
                // Recorded before the answer is built, so requests that end in 404 or 500 still
                // show in received().
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
                // The tests run in this order, so an /images/ path is an image even if it ends in
                // .html.
                answer = path.startsWith("/images/") ? image() : path.endsWith(".html") ? page(name)
                        : path.startsWith("/maps/api/distancematrix/") ? distanceMatrix(params) : answer(name, params);
            }
            // Only answer's default case gives null here.
            if (answer == null) {
                status = 404;
                body = "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else {
                // A String comes only from page and goes out as text/html; a JSONObject keeps the
                // JSON type.
                type = answer instanceof JSONObject ? type : "text/html";
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure while answering, such as a missing parameter that ends in a
            // NullPointerException or NumberFormatException, becomes a 500 whose message is the
            // exception's text.
            status = 500;
            body = ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives a → "b=c", and
                // a bare "flag" gives flag → "".
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JSONObject answer(String name, Map<String, String> p) throws JSONException {
        // social_id wins when both it and user_id are sent.
        JSONObject user = users.get(p.containsKey("social_id") ? p.get("social_id") : p.getOrDefault("user_id", ""));
        switch (name) {
            case "register.php":
                if (user == null) {
                    // A new user starts with balance "0", type "normal" and an empty phone number.
                    user = new JSONObject().put("social_id", p.get("social_id")).put("wallet_balance", "0").put("user_type", "normal").put("phone_no", "");
                    users.put(p.get("social_id"), user);
                }
                // Profile fields are overwritten on every register; with org.json, putting a null
                // value removes the key, so a parameter that is not sent clears that field.
                user.put("name", p.get("name")).put("email_id", p.get("email_id")).put("gender", p.get("gender")).put("link", p.get("link"));
                return message("success").put("wallet_balance", user.getString("wallet_balance")).put("user_type", user.getString("user_type"));
            case "wallet_balance.php":
                return user == null ? message("user not found") : new JSONObject().put("wallet_balance", user.getString("wallet_balance"));
            case "notification_on_off.php":
                return message(p.containsKey("token_id") ? "Successfully." : "token missing");
            case "getpromo_discount.php":
                for (JSONObject promo : list(seed.getJSONArray("promo_codes"))) {
                    // Matched without regard to case; the first matching promo code wins.
                    if (promo.getString("promo_code").equalsIgnoreCase(p.getOrDefault("promo", ""))) {
                        return message("success").put("pro_id", "" + promo.getInt("pro_id")).put("pro_disc", "" + promo.getInt("pro_disc"));
                    }
                }
                return message("invalid");
            case "ordergenerate.php":
            case "freeordergenerate.php":
                // The user comes from social_id or user_id as above, and the deal must exist in
                // the seed.
                if (user == null || deal(p.get("cnt_id")) == null) {
                    return message("failed");
                }
                String orderId = "" + nextOrderId++;
                // Copies every request parameter into the order, so its user_id, which
                // walletPayment and freedealresponse.php later read, comes from the request;
                // amount is stored as a number and free is true only for freeordergenerate.php.
                orders.put(orderId, new JSONObject(p).put("amount", Double.parseDouble(p.get("amount")))
                        .put("free", name.startsWith("free")).put("paid", false).put("done", false));
                return message("Order Generated Successfully").put("order_id", orderId)
                        .put("email_id", user.getString("email_id")).put("phone_no", user.optString("phone_no"));
            case "updateuserinfo.php":
                if (user != null) {
                    // The app sends the address as "email" and the server keeps it as "email_id".
                    user.put("phone_no", p.get("phone_no")).put("email_id", p.get("email"));
                }
                return message(user == null ? "failed" : "success");
            case "wallet_payment.php":
                return walletPayment(orders.get(p.get("order_id")));
            case "freedealresponse.php":
                JSONObject freeOrder = orders.get(p.get("order_id"));
                // The order must be free and must belong to the social_id that sent the request.
                if (freeOrder == null || !freeOrder.getBoolean("free") || !freeOrder.getString("user_id").equals(p.get("social_id"))) {
                    return message("failed");
                }
                // The done flag is not checked first, so a repeated call for the same order
                // succeeds again.
                freeOrder.put("done", true);
                return message("Free Deal Transaction Successfully.");
            case "city_list.php":
                return message("success").put("nearby_interval", seed.getString("nearby_interval"))
                        .put("nearby_notification", seed.getString("nearby_notification")).put("city", seed.getJSONArray("cities"));
            case "nearby_deals.php":
            case "category_deals.php":
            case "search_deals.php":
                return deals(p);
            case "ads.php":
                for (JSONObject ads : list(seed.getJSONArray("ads"))) {
                    // City ids are compared as strings: seed id 3 matches "3" but not "03".
                    if (("" + ads.getInt("city_id")).equals(p.get("city_id"))) {
                        return message("success").put("image_path", "images/ads/").put("deal_ad", ads.optJSONArray("deal_ad")).put("url_ad", ads.optJSONArray("url_ad"));
                    }
                }
                // A city with no ads entry gets empty ad arrays rather than an error.
                return message("success").put("image_path", "images/ads/").put("deal_ad", new JSONArray()).put("url_ad", new JSONArray());
            case "deal_detail.php":
                JSONObject deal = deal(p.get("cnt_id"));
                if (deal == null) {
                    return message("not found");
                }
                // Each listed key must exist on the seed deal; a missing one throws and the
                // request ends in a 500.
                JSONObject detail = message("success").put("deals_image", image(deal));
                for (String key : new String[]{"cnt_id", "deals_name", "location", "description", "kg_price", "discount", "sub_deals"}) {
                    detail.put(key, deal.get(key));
                }
                return detail;
            case "firebase_instance_id.php":
            case "enquiry.php":
            case "restaurantaddrequest.php":
            case "nearby_notification_log.php":
                // What the app posts is kept in received().
                return message("success");
            default:
                return null;
        }
    }

    private static JSONObject walletPayment(JSONObject order) throws JSONException {
        if (order == null) {
            return message("Order doesn't exist.");
        }
        JSONObject user = users.get(order.getString("user_id"));
        JSONObject answer;
        // The paid check comes first, so a paid order answers "Already Exist." whatever the
        // balance.
        if (order.getBoolean("paid")) {
            answer = message("Already Exist.");
        } else if (Double.parseDouble(user.getString("wallet_balance")) < order.getDouble("amount")) {
            answer = message("Balance not sufficient.");
        } else {
            // Example: balance "500" and amount 349.5 leave "150.5"; an amount of 500 leaves "0".
            user.put("wallet_balance", amount(Double.parseDouble(user.getString("wallet_balance")) - order.getDouble("amount")));
            order.put("paid", true);
            answer = message("Wallet Deal Transaction Successfully.");
        }
        // Every answer except a missing order reports the balance after the step.
        return answer.put("wallet_balance", user.getString("wallet_balance"));
    }

    /** The city's deals (of a category, or holding a keyword), nearest first, items start..limit-1. */
    private static JSONObject deals(Map<String, String> p) throws JSONException {
        // Missing coordinates count as 0,0, so distances are then measured from that point.
        double lattitude = Double.parseDouble(p.getOrDefault("lattitude", "0"));
        double longitude = Double.parseDouble(p.getOrDefault("longitude", "0"));
        // With no keyword the text is "", which every name and description contains, so nothing is
        // filtered out.
        String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject deal : list(seed.getJSONArray("deals"))) {
            // The category is checked only when category_id is sent; the keyword is searched in
            // the name and description together.
            if (("" + deal.getInt("city_id")).equals(p.get("city_id"))
                    && (!p.containsKey("category_id") || ("" + deal.getInt("category_id")).equals(p.get("category_id")))
                    && (deal.getString("deals_name") + " " + deal.getString("description")).toLowerCase(Locale.ROOT).contains(keyword)) {
                // The distance is kilometres with two decimals, written with Locale.ROOT so the
                // decimal point is '.', which the sort below parses back.
                found.add(new JSONObject().put("cnt_id", deal.getInt("cnt_id")).put("deals_name", deal.getString("deals_name"))
                        .put("location", deal.getString("location")).put("discount", deal.getString("discount"))
                        .put("deals_image", image(deal)).put("short_desc", deal.getString("short_desc")).put("kg_price", deal.opt("kg_price"))
                        .put("distance", String.format(Locale.ROOT, "%.2f", metres(lattitude, longitude, deal.getDouble("lattitude"), deal.getDouble("longitude")) / 1000)));
            }
        }
        // Sorting uses the rounded value, so deals within a few metres can tie; List.sort is
        // stable and keeps seed order for ties.
        found.sort((a, b) -> Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance"))));
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        // limit is an end index, not a count: with 10 matches, start=4 and limit=8 give items 4 to
        // 7; a limit past the end is cut to the list size, and start at or above limit gives empty
        // data.
        int limit = Math.min(Integer.parseInt(p.getOrDefault("limit", "" + found.size())), found.size());
        JSONArray data = new JSONArray();
        for (int i = start; i < limit; i++) {
            data.put(found.get(i));
        }
        return message("success").put("data", data);
    }

    private static JSONObject distanceMatrix(Map<String, String> p) throws JSONException {
        // Each parameter is read as one "lat,lng" pair, and the answer has one row with a single
        // element.
        String[] from = p.get("origins").split(","), to = p.get("destinations").split(",");
        long metres = Math.round(metres(Double.parseDouble(from[0]), Double.parseDouble(from[1]), Double.parseDouble(to[0]), Double.parseDouble(to[1])));
        // value is whole metres and text is kilometres with one decimal: 12345 m gives "12.3 km".
        JSONObject distance = new JSONObject().put("value", metres).put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
        JSONObject element = new JSONObject().put("status", "OK").put("distance", distance);
        return new JSONObject().put("status", "OK").put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere of radius 6,371,000 m; one degree of latitude comes to
        // about 111,195 m.
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String page(String name) {
        // "terms_and_conditions.html" becomes the title "terms and conditions".
        String title = name.replace(".html", "").replace('_', ' ');
        return "<html><body><h1>" + title + "</h1><p>The " + title + " page of the deals server.</p></body></html>";
    }

    /** One small PNG in a single colour, served for every image path. */
    private static byte[] image() throws IOException {
        // Built on first use and kept for the life of the JVM, reset included.
        if (png == null) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, new Color(0xEF6C00).getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The PNG is encoded in memory, so no file is written.
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static String image(JSONObject deal) throws JSONException {
        // Points under /images/, which handle answers with the same PNG whatever the deal id.
        return "https://deals.example/images/deals/" + deal.getInt("cnt_id") + ".png";
    }

    /**
     * A linear scan comparing ids as strings; an unknown or null id gives null.
     */
    private static JSONObject deal(String cntId) throws JSONException {
        for (JSONObject deal : list(seed.getJSONArray("deals"))) {
            if (("" + deal.getInt("cnt_id")).equals(cntId)) {
                return deal;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static String amount(double value) {
        // Whole values drop the ".0": 150.0 gives "150", while 150.5 stays "150.5".
        return value == Math.rint(value) ? "" + (long) value : "" + value;
    }

    private static JSONObject message(String message) throws JSONException {
        // Most answers start here and add their other fields to the returned object.
        return new JSONObject().put("message", message);
    }
}
