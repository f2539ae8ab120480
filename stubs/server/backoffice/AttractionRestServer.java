// Stand-in for the back office's REST API (the attraction endpoints of ApiService): a small HTTPS
// server on a loopback address that answers {"data": ...} from its own data (stubs/data/attractions.json),
// filters by the query parameters, keeps what is posted so that the next read returns it, and
// hands out a new token in the Authorization header of each reply. A request that carries a token
// it never issued gets 401, a missing or malformed parameter 400, an unknown path 404.
// Its certificate is made at start; trustStore() is a PKCS12 file to name in javax.net.ssl.trustStore.
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HeldCertificate;

public class AttractionRestServer {

    private final HttpsServer https;
    private final File trustStore;
    private final JsonObject data;
    private final Set<String> issuedTokens = new HashSet<String>();
    private String lastAuthorization;
    private int nextId = 1000;

    private AttractionRestServer() throws Exception {
        data = JsonParser.parseReader(new FileReader(new File(BackOfficeServer.DATA, "attractions.json"))).getAsJsonObject();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
        // The JDK's own TLS serves, whatever security provider the host put first.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("attractions", certificate.keyPair().getPrivate(), "changeit".toCharArray(),
                new Certificate[]{certificate.certificate()});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("attractions", certificate.certificate());
        trustStore = File.createTempFile("attractions", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "changeit".toCharArray());
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/api/", this::handle);
        https.start();
    }

    public static AttractionRestServer start() throws Exception {
        return new AttractionRestServer();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return https.getAddress().getPort();
    }

    /** A PKCS12 trust store (password "changeit") holding this server's certificate. */
    public File trustStore() {
        return trustStore;
    }

    /** The Authorization header of the last request ("" when it had none). */
    public synchronized String lastAuthorization() {
        return lastAuthorization;
    }

    public void stop() {
        https.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        lastAuthorization = authorization == null ? "" : authorization;
        int status = 200;
        JsonElement answer;
        try {
            if (authorization != null && !issuedTokens.contains(authorization)) {
                status = 401;
                answer = null;
            } else {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring("/api/".length()),
                        query(exchange.getRequestURI().getRawQuery()), exchange);
                if (answer == null) {
                    status = 404;
                }
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = null;
        } catch (Exception e) {
            status = 500;
            answer = null;
        }
        String token = "token-" + (nextId++);
        issuedTokens.add(token);
        exchange.getResponseHeaders().add("Authorization", token);
        JsonObject body = new JsonObject();
        body.add("data", answer);
        BackOfficeServer.reply(exchange, status, "application/json", body.toString());
    }

    private JsonElement route(String method, String path, Map<String, String> query, HttpExchange exchange) throws IOException {
        if (method.equals("GET") && path.equals("Transaction/AttractionBookings/")) {
            return bookings(date(query, "attractionFromDate"));
        } else if (method.equals("GET") && path.equals("Transaction/TransactionService/AttractionSchedules/")) {
            return schedules(query);
        } else if (method.equals("GET") && path.equals("Transaction/DayAttractionSchedulesController")) {
            JsonArray days = new JsonArray();
            String fromDate = date(query, "fromDate");
            for (JsonElement day : data.getAsJsonArray("DaySchedules")) {
                if (day.getAsJsonObject().get("ScheduleDate").getAsString().compareTo(fromDate) >= 0) {
                    days.add(day);
                }
            }
            return days;
        } else if (method.equals("GET") && path.equals("Configuration/Lookups")) {
            JsonArray lookups = new JsonArray();
            for (JsonElement lookup : data.getAsJsonArray("Lookups")) {
                if (lookup.getAsJsonObject().get("LookupName").getAsString().equals(required(query, "lookupName"))) {
                    lookups.add(lookup);
                }
            }
            return lookups;
        } else if (method.equals("GET") && path.equals("Transaction/TransactionService/MoveAttractionSchedules")) {
            return impactedSchedules(query);
        } else if (method.equals("POST") && path.equals("Transaction/DayAttractionSchedulesController")) {
            String status = required(query, "status");
            JsonArray posted = posted(exchange);
            for (JsonElement day : posted) {
                JsonObject dayObject = day.getAsJsonObject();
                dayObject.addProperty("ScheduleStatus", status);
                if (dayObject.get("DayAttractionScheduleId").getAsInt() <= 0) {
                    dayObject.addProperty("DayAttractionScheduleId", nextId++);
                }
                saveDaySchedule(dayObject);
            }
            return posted;
        } else if (method.equals("POST") && path.equals("Transaction/TransactionService/MoveAttractionSchedules")) {
            JsonArray posted = posted(exchange);
            for (JsonElement day : posted) {
                saveDaySchedule(day.getAsJsonObject());
            }
            return posted;
        } else if (method.equals("POST") && path.equals("Transaction/TransactionService/MoveAttractionBookings")) {
            // Each posted day schedule takes over the bookings of its attraction schedule.
            JsonArray posted = posted(exchange);
            for (JsonElement day : posted) {
                JsonObject dayObject = day.getAsJsonObject();
                for (JsonElement booking : data.getAsJsonArray("Bookings")) {
                    JsonObject bookingObject = booking.getAsJsonObject();
                    if (bookingObject.get("AttractionScheduleId").getAsInt() == dayObject.get("AttractionScheduleId").getAsInt()) {
                        bookingObject.add("DayAttractionScheduleId", dayObject.get("DayAttractionScheduleId"));
                        bookingObject.add("ScheduleFromDate", dayObject.get("ScheduleDate"));
                    }
                }
            }
            return posted;
        }
        return null;
    }

    private JsonArray bookings(String fromDate) {
        JsonArray bookings = new JsonArray();
        for (JsonElement booking : data.getAsJsonArray("Bookings")) {
            JsonObject bookingObject = booking.getAsJsonObject().deepCopy();
            if (bookingObject.get("ScheduleFromDate").getAsString().compareTo(fromDate) >= 0) {
                bookingObject.add("DayAttractionScheduleDTO", daySchedule(bookingObject.get("DayAttractionScheduleId").getAsInt()));
                bookings.add(bookingObject);
            }
        }
        return bookings;
    }

    private JsonArray schedules(Map<String, String> query) {
        String date = date(query, "scheduleDate");
        String facilityMapId = query.get("facilityMapId");
        boolean fixedSchedule = Boolean.parseBoolean(required(query, "fixedSchedule"));
        String products = query.get("productsList");
        JsonArray schedules = new JsonArray();
        for (JsonElement schedule : data.getAsJsonArray("Schedules")) {
            JsonObject scheduleObject = schedule.getAsJsonObject();
            double fromTime = scheduleObject.get("ScheduleFromTime").getAsDouble();
            if (scheduleObject.get("ScheduleFromDate").getAsString().equals(date)
                    && (facilityMapId == null || scheduleObject.get("FacilityMapId").getAsString().equals(facilityMapId))
                    && scheduleObject.get("FixedSchedule").getAsBoolean() == fixedSchedule
                    && (!query.containsKey("scheduleFromTime") || fromTime >= number(query, "scheduleFromTime"))
                    && (!query.containsKey("scheduleToTime") || fromTime <= number(query, "scheduleToTime"))
                    && (products == null || ("," + products + ",").contains("," + scheduleObject.get("ProductId").getAsString() + ","))) {
                schedules.add(withFacilityMap(scheduleObject));
            }
        }
        return schedules;
    }

    /** The schedules of the facility map on that date that moving the source schedule onto the target touches. */
    private JsonArray impactedSchedules(Map<String, String> query) {
        String date = date(query, "scheduleDate");
        int facilityMapId = (int) number(query, "facilityMapId");
        int target = (int) number(query, "attractionScheduleId");
        int source = (int) number(query, "sourceAttractionScheduleId");
        JsonArray schedules = new JsonArray();
        for (JsonElement schedule : data.getAsJsonArray("Schedules")) {
            JsonObject scheduleObject = schedule.getAsJsonObject();
            int id = scheduleObject.get("ScheduleId").getAsInt();
            if (scheduleObject.get("ScheduleFromDate").getAsString().equals(date)
                    && scheduleObject.get("FacilityMapId").getAsInt() == facilityMapId
                    && (id == target || id == source)) {
                schedules.add(withFacilityMap(scheduleObject));
            }
        }
        return schedules;
    }

    private JsonObject withFacilityMap(JsonObject schedule) {
        JsonObject copy = schedule.deepCopy();
        for (JsonElement map : data.getAsJsonArray("FacilityMaps")) {
            if (map.getAsJsonObject().get("FacilityMapId").getAsInt() == schedule.get("FacilityMapId").getAsInt()) {
                copy.add("FacilityMapDTO", map);
            }
        }
        return copy;
    }

    private JsonObject daySchedule(int id) {
        for (JsonElement day : data.getAsJsonArray("DaySchedules")) {
            if (day.getAsJsonObject().get("DayAttractionScheduleId").getAsInt() == id) {
                return day.getAsJsonObject();
            }
        }
        return null;
    }

    private void saveDaySchedule(JsonObject day) {
        JsonArray days = data.getAsJsonArray("DaySchedules");
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getAsJsonObject().get("DayAttractionScheduleId").getAsInt() == day.get("DayAttractionScheduleId").getAsInt()) {
                days.set(i, day);
                return;
            }
        }
        days.add(day);
    }

    private static JsonArray posted(HttpExchange exchange) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    /** A date parameter, yyyy-MM-dd (a time after it is ignored). */
    private static String date(Map<String, String> query, String name) {
        String value = required(query, name);
        if (!value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            throw new IllegalArgumentException(name);
        }
        return value.substring(0, 10);
    }

    private static double number(Map<String, String> query, String name) {
        try {
            return Double.parseDouble(required(query, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }
}
