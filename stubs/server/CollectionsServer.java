/*
 * Stand-in for the collections server, which can't be had here. It serves the five endpoints the
 * app calls, on loopback only, from its own seeded users, customers and ledger, and does the real
 * work: log in, balance from the ledger, save to the ledger, search the ledger, log out.
 * Run: java stubs/server/CollectionsServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionsServer {

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** An agent; address holds door_no, appartment_name, address1, ..., country. */
    record User(String uid, String tag, String password, String name, String mail, String mobile,
                Map<String, String> address, String regDate, List<String> shops) {}

    record Customer(String tag, String mobile) {}

    /** One ledger line; collector is the uid of the agent who saved it, null for an opening due. */
    record Entry(Customer customer, String shop, double amount, LocalDate date, String description,
                 String collector) {}

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Customer> customers = new ArrayList<>();
    final List<Entry> ledger = new ArrayList<>();
    /** uids logged in and not yet logged out. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public CollectionsServer(int port) throws IOException {
        addUser(new User("101", "ravi", "ravi123", "Ravi Kumar", "ravi@example.com", "9876543210",
                address("12", "Green Apartments", "MG Road", "", "Near Bus Stand", "Indiranagar",
                        "Bengaluru", "Karnataka", "560038", "India"),
                "2024-03-15", List.of("Ravi Stores")));
        addUser(new User("102", "meena", "meena123", "Meena Das", "meena@example.com", "9123456780",
                address("5", "", "Station Road", "", "", "Park Street", "Kolkata", "West Bengal",
                        "700016", "India"),
                "2025-01-10", List.of("Meena Mart", "Meena Fresh")));
        addUser(new User("103", "kavi", "kavi#2026", "Kavi Raj", "kavi@example.com", "9988776655",
                address("7", "", "Temple Street", "", "", "Mylapore", "Chennai", "Tamil Nadu", "600004",
                        "India"), "2026-06-01", List.of("Kavi Traders")));
        Customer arun = new Customer("arun", "9000000001");
        Customer bala = new Customer("bala", "9000000002");
        customers.add(arun);
        customers.add(bala);
        customers.add(new Customer("chitra", "9000000003"));
        ledger.add(new Entry(arun, "Ravi Stores", -120, LocalDate.of(2026, 1, 5), "Opening due", null));
        ledger.add(new Entry(bala, "Meena Mart", -300, LocalDate.of(2026, 2, 1), "Opening due", null));
        ledger.add(new Entry(bala, "Meena Mart", 100, LocalDate.of(2026, 2, 10), "Cash", "102"));
        ledger.add(new Entry(bala, "Meena Fresh", 50, LocalDate.of(2026, 2, 12), "Cash", "102"));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectionsServer server = new CollectionsServer(Integer.parseInt(args[0]));
        System.out.println("Collections stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    private void addUser(User user) {
        users.put(user.uid(), user);
    }

    private static Map<String, String> address(String... parts) {
        String[] keys = {"door_no", "appartment_name", "address1", "address2", "landmark", "locality",
                "city", "state", "pin", "country"};
        Map<String, String> address = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            address.put(keys[i], parts[i]);
        }
        return address;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String reply;
        synchronized (this) {
            if (path.startsWith("/api/colls-login-auth/!")) {
                reply = login(path.substring("/api/colls-login-auth/!".length()).split("/", -1));
            } else if (path.startsWith("/api/session-logout-authentication/")) {
                reply = logout(path.substring("/api/session-logout-authentication/".length()));
            } else if (path.equals("/api/colls-check-cus-wallet")) {
                reply = balance(form(exchange));
            } else if (path.equals("/api/colls-save-cus-amt")) {
                reply = save(form(exchange));
            } else if (path.equals("/api/colls-search-pmt-history")) {
                reply = search(form(exchange));
            } else {
                reply = null;
            }
        }
        byte[] body = (reply == null ? "{\"msg\":\"Not found\"}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** parts: tag, password, ip (the ip may be empty). */
    private String login(String[] parts) {
        String tag = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
        String password = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
        User user = users.values().stream()
                .filter(u -> u.tag().equalsIgnoreCase(tag) && u.password().equals(password))
                .findFirst().orElse(null);
        if (user == null) {
            return "{\"success\":\"false\",\"data\":{\"msg\":\"login failed\","
                    + "\"ui_msg\":\"Invalid tag or password\"}}";
        }
        sessions.add(user.uid());
        StringBuilder shops = new StringBuilder("[");
        for (String shop : user.shops()) {
            shops.append(shops.length() > 1 ? "," : "").append("{\"shop_name\":").append(quote(shop)).append('}');
        }
        StringBuilder data = new StringBuilder("{\"msg\":\"login ok\",\"ui_msg\":")
                .append(quote("Welcome " + user.name()))
                .append(",\"uid\":").append(quote(user.uid()))
                .append(",\"xtag\":").append(quote(user.tag()))
                .append(",\"name\":").append(quote(user.name()))
                .append(",\"mail\":").append(quote(user.mail()))
                .append(",\"mobile\":").append(quote(user.mobile()))
                .append(",\"shopDetails\":").append(shops).append(']');
        user.address().forEach((key, value) -> data.append(",\"").append(key).append("\":").append(quote(value)));
        data.append(",\"reg_date\":").append(quote(user.regDate()))
                .append(",\"rating\":\"4\",\"profile_img_url\":\"\"}");
        return "{\"success\":\"true\",\"data\":" + data + "}";
    }

    private String logout(String uid) {
        if (!users.containsKey(uid)) {
            return "{\"success\":\"false\",\"data\":{\"msg\":\"Unknown user\"}}";
        }
        sessions.remove(uid);
        return "{\"success\":\"true\",\"data\":{\"msg\":\"Logged out\",\"uid\":" + quote(uid) + "}}";
    }

    /** By tag when one is given (a leading '!' is allowed), else by mobile. */
    private Customer customer(Map<String, String> form) {
        String tag = form.getOrDefault("customer_xtag", "").replaceFirst("^!", "");
        String mobile = form.getOrDefault("customer_mobile", "");
        return customers.stream()
                .filter(c -> tag.isEmpty() ? c.mobile().equals(mobile) : c.tag().equalsIgnoreCase(tag))
                .findFirst().orElse(null);
    }

    private String balance(Map<String, String> form) {
        Customer customer = customer(form);
        if (customer == null) {
            return "{\"data\":\"\",\"user_xtag\":\"\",\"user_mobile_no\":\"\",\"msg\":\"No customer with that tag or mobile\"}";
        }
        String shop = form.getOrDefault("shop_name", "");
        double total = ledger.stream()
                .filter(e -> e.customer() == customer && e.shop().equals(shop))
                .mapToDouble(Entry::amount).sum();
        return "{\"data\":" + quote(String.format(Locale.ROOT, "Balance: %.2f", total)) + ",\"user_xtag\":" + quote(customer.tag())
                + ",\"user_mobile_no\":" + quote(customer.mobile()) + ",\"msg\":\"Customer found\"}";
    }

    private String save(Map<String, String> form) {
        Customer customer = customer(form);
        if (customer == null) {
            return "{\"user_xtag\":\"\",\"user_mobile_no\":\"\",\"msg\":\"No customer with that tag or mobile\"}";
        }
        String reply = "{\"user_xtag\":" + quote(customer.tag()) + ",\"user_mobile_no\":" + quote(customer.mobile())
                + ",\"msg\":";
        double amount;
        LocalDate date;
        try {
            amount = Double.parseDouble(form.getOrDefault("customer_khata_amount", ""));
            date = LocalDate.parse(form.getOrDefault("customer_khata_date", ""), DMY);
        } catch (RuntimeException e) {
            return reply + "\"Invalid amount or date\"}";
        }
        ledger.add(new Entry(customer, form.getOrDefault("shop_name", ""), amount, date,
                form.getOrDefault("customer_khata_description", ""), form.get("log_userid")));
        return reply + quote(String.format(Locale.ROOT, "Saved %.2f for %s", amount, customer.tag())) + "}";
    }

    private String search(Map<String, String> form) {
        User user = users.get(form.getOrDefault("log_userid", ""));
        String shop = form.getOrDefault("shop_name_val", "");
        LocalDate from, to;
        try {
            from = LocalDate.parse(form.getOrDefault("from_date_val", ""), DMY);
            to = LocalDate.parse(form.getOrDefault("to_date_val", ""), DMY);
        } catch (RuntimeException e) {
            return "{\"success\":\"false\",\"data\":[]}";
        }
        StringBuilder rows = new StringBuilder();
        for (Entry e : ledger) {
            boolean inShops = user != null && user.shops().contains(e.shop()) && (shop.equals("All") || shop.equals(e.shop()));
            if (inShops && !e.date().isBefore(from) && !e.date().isAfter(to)) {
                User collector = users.get(e.collector());
                rows.append(rows.length() > 0 ? "," : "")
                        .append("{\"payment_date\":").append(quote(e.date().toString()))
                        .append(",\"payment_description\":").append(quote(e.description()))
                        .append(",\"name\":").append(collector == null ? "null" : quote(collector.name()))
                        .append(",\"payment_amt\":").append(quote(String.valueOf(e.amount()))).append('}');
            }
        }
        return "{\"success\":\"" + (rows.length() > 0) + "\",\"data\":[" + rows + "]}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
