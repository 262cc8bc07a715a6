// Stand-in for the web services the app calls (forecast, IP location, reverse geocoding, country code, radar): one local HTTP server whose answers are computed from each request.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServers {
    public static final int PORT = 18080;
    private static HttpServer server;

    /** name, region, country, country code, latitude, longitude */
    private static final Object[][] CITIES = {
            {"New York", "New York", "United States", "US", 40.7128, -74.0060},
            {"Los Angeles", "California", "United States", "US", 34.0522, -118.2437},
            {"Chicago", "Illinois", "United States", "US", 41.8781, -87.6298},
            {"Toronto", "Ontario", "Canada", "CA", 43.6532, -79.3832},
            {"Mexico City", "Mexico City", "Mexico", "MX", 19.4326, -99.1332},
            {"Sao Paulo", "Sao Paulo", "Brazil", "BR", -23.5505, -46.6333},
            {"London", "England", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Paris", "Ile-de-France", "France", "FR", 48.8566, 2.3522},
            {"Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050},
            {"Madrid", "Community of Madrid", "Spain", "ES", 40.4168, -3.7038},
            {"Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357},
            {"Johannesburg", "Gauteng", "South Africa", "ZA", -26.2041, 28.0473},
            {"Mumbai", "Maharashtra", "India", "IN", 19.0760, 72.8777},
            {"Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542},
            {"Beijing", "Beijing", "China", "CN", 39.9042, 116.4074},
            {"Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093},
    };
    /** Caller address -> row of CITIES; other addresses get a row chosen from their hash. */
    private static final Map<String, Integer> IP_TABLE = new HashMap<>();

    static {
        IP_TABLE.put("127.0.0.1", 0);
        IP_TABLE.put("0:0:0:0:0:0:0:1", 0);
        IP_TABLE.put("127.0.0.2", 7);
        IP_TABLE.put("127.0.0.3", 16);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub servers listening on http://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server once; its threads are daemons, so they never keep the JVM alive. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/forecast", ex -> answer(ex, "application/json", () -> forecast(query(ex))));
            s.createContext("/ip", ex -> answer(ex, "application/json", () -> ipLocation(callerCity(ex))));
            s.createContext("/geocode", ex -> answer(ex, "application/json", () -> geocode(query(ex))));
            s.createContext("/country", ex -> answer(ex, "text/plain", () -> (String) callerCity(ex)[3]));
            s.createContext("/radar", ex -> answer(ex, "text/html", () -> radar(query(ex))));
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (java.net.BindException e) {
            // The port is served already, by StubServers.main in another process.
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub servers cannot start on port " + PORT, e);
        }
    }

    private interface Body {
        String make();
    }

    /** Sends the body made from the request, or HTTP 400 when a parameter is missing or bad. */
    private static void answer(HttpExchange ex, String type, Body body) throws IOException {
        int code = 200;
        String text;
        try {
            text = body.make();
        } catch (IllegalArgumentException | NullPointerException e) {
            code = 400;
            type = "text/plain";
            text = "Bad request: " + e.getMessage();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static double number(String value, String name, double limit) {
        if (value == null) throw new IllegalArgumentException("missing " + name);
        double v = Double.parseDouble(value.trim());
        if (!(Math.abs(v) <= limit)) throw new IllegalArgumentException(name + " out of range");
        return v;
    }

    private static Object[] callerCity(HttpExchange ex) {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Integer row = IP_TABLE.get(ip);
        // A caller outside the table gets a city from the hash of its address string, not from
        // where it is, so the same address always lands on the same one of the 18 cities.
        return CITIES[row != null ? row : Math.floorMod(ip.hashCode(), CITIES.length)];
    }

    private static Object[] nearestCity(double lat, double lng) {
        Object[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians((Double) city[4]);
            double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(Math.toRadians(lng - (Double) city[5]));
            double dist = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (dist < bestDist) {
                bestDist = dist;
                best = city;
            }
        }
        return best;
    }

    private static String ipLocation(Object[] city) {
        JsonObject o = new JsonObject();
        o.addProperty("country_code", (String) city[3]);
        o.addProperty("city", (String) city[0]);
        o.addProperty("country", (String) city[2]);
        o.addProperty("latitude", (Double) city[4]);
        o.addProperty("longitude", (Double) city[5]);
        return o.toString();
    }

    private static String geocode(Map<String, String> q) {
        String latlng = q.get("latlng");
        if (latlng == null || latlng.split(",").length != 2) throw new IllegalArgumentException("latlng=LAT,LNG expected");
        String[] parts = latlng.split(",");
        // Any point resolves to the nearest of the 18 cities by great-circle angle, so an
        // open-ocean point still gets a full address and status OK, where a real reverse geocoder
        // can return no result.
        Object[] city = nearestCity(number(parts[0], "lat", 90), number(parts[1], "lng", 180));
        JsonArray components = new JsonArray();
        components.add(component((String) city[0], (String) city[0], "locality"));
        // The region's short name repeats its long name, so New York state gives "New York" where
        // real address data abbreviates it to NY.
        components.add(component((String) city[1], (String) city[1], "administrative_area_level_1"));
        components.add(component((String) city[2], (String) city[3], "country"));
        JsonObject location = new JsonObject();
        location.addProperty("lat", (Double) city[4]);
        location.addProperty("lng", (Double) city[5]);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", city[0] + ", " + city[1] + ", " + city[2]);
        result.add("address_components", components);
        result.add("geometry", geometry);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("results", results);
        return o.toString();
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        c.add("types", types);
        return c;
    }

    private static String radar(Map<String, String> q) {
        double lat = number(q.get("lat"), "lat", 90), lng = number(q.get("lng"), "lng", 180);
        String layer = q.getOrDefault("layer", "radar").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><head><title>Radar " + layer + "</title></head><body><h1>Layer: " + layer + "</h1><p>Point: "
                + lat + ", " + lng + " (near " + nearestCity(lat, lng)[0] + ")</p></body></html>";
    }

    // Forecast: every value is a smooth function of latitude, longitude and time.
    private static String forecast(Map<String, String> q) {
        double lat = number(q.get("lat"), "lat", 90), lng = number(q.get("lng"), "lng", 180);
        boolean dayRequested = q.containsKey("time");
        long now = dayRequested ? (long) number(q.get("time"), "time", 1e11) : System.currentTimeMillis() / 1000;
        // Offsets come from longitude alone, in whole hours and with no daylight saving: New York
        // at -74.0060 gives round(-4.93) = -5, so GMT-05:00 all year, though its summer clock is
        // GMT-04:00.
        long offset = Math.round(lng / 15);
        long midnight = Math.floorDiv(now + offset * 3600, 86400) * 86400 - offset * 3600;
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.addProperty("timezone", String.format(Locale.US, "GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset)));
        o.addProperty("offset", offset);
        o.add("currently", hour(lat, lng, now));
        JsonArray hours = new JsonArray();
        long first = dayRequested ? midnight : now / 3600 * 3600;
        for (int n = 0; n < (dayRequested ? 24 : 48); n++) hours.add(hour(lat, lng, first + n * 3600L));
        o.add("hourly", block(hours));
        JsonArray days = new JsonArray();
        for (int n = 0; n < 8; n++) days.add(day(lat, lng, midnight + n * 86400L));
        o.add("daily", block(days));
        return o.toString();
    }

    private static JsonObject block(JsonArray data) {
        Map<String, Integer> counts = new HashMap<>();
        String icon = null;
        for (int n = 0; n < data.size(); n++) {
            String i = data.get(n).getAsJsonObject().get("icon").getAsString();
            counts.merge(i, 1, Integer::sum);
            if (icon == null || counts.get(i) > counts.get(icon)) icon = i;
        }
        JsonObject b = new JsonObject();
        b.addProperty("summary", summary(icon) + " for the period.");
        b.addProperty("icon", icon);
        b.add("data", data);
        return b;
    }

    /** Sunrise and sunset (epoch seconds) of the day around the given time, from latitude, longitude and day of year. */
    private static long[] sun(double lat, double lng, long t) {
        long day = Math.floorDiv(t + Math.round(lng / 15) * 3600, 86400);
        // Declination is a sine of the day of year, with no refraction or equation of time, so
        // times drift by minutes from real sunrise and sunset; near the poles the clamp gives a
        // 24-hour or zero-length day instead of no sunrise or no sunset.
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(t)) / 365);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double noon = day * 86400 + (12 - lng / 15) * 3600;
        return new long[]{Math.round(noon - halfDay * 3600), Math.round(noon + halfDay * 3600)};
    }

    private static int dayOfYear(long t) {
        return LocalDate.ofEpochDay(Math.floorDiv(t, 86400)).getDayOfYear();
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Weather is a fixed formula: the same place and hour always give the same values, and changes
     * follow sine periods rather than any observed conditions.
     */
    private static JsonObject hour(double lat, double lng, long t) {
        double d = t / 86400.0, h = Math.floorMod(t + Math.round(lng / 15) * 3600, 86400) / 3600.0;
        double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 196) / 365.0) * Math.signum(lat) * Math.abs(lat) / 90 * 14;
        double tempC = 28 - 0.4 * Math.abs(lat) + season + 5 * Math.sin(2 * Math.PI * (h - 9) / 24) + 3 * Math.sin(d * 1.3 + lat * 0.7 + lng * 0.3);
        double temp = tempC * 9 / 5 + 32;
        double cloud = clamp(0.5 + 0.55 * Math.sin(d * 0.7 + lat * 0.2 + lng * 0.05) + 0.1 * Math.sin(h * 0.5), 0, 1);
        double humidity = clamp(0.55 + 0.3 * cloud - 0.15 * Math.sin(2 * Math.PI * (h - 9) / 24) + 0.1 * Math.sin(d * 0.9 + lng * 0.1), 0.1, 1);
        double wind = 3 + 10 * (1 + Math.sin(d * 1.1 + lng * 0.05 + h * 0.26));
        double prob = clamp((cloud - 0.7) * 3, 0, 1);
        long[] sun = sun(lat, lng, t);
        boolean daylight = t >= sun[0] && t < sun[1];
        String type = temp <= 32 ? "snow" : "rain";
        String icon = prob >= 0.5 ? (temp > 32 && temp <= 35 ? "sleet" : type) : wind >= 22.5 ? "wind" : humidity >= 0.97 ? "fog"
                : cloud >= 0.8 ? "cloudy" : cloud >= 0.4 ? (daylight ? "partly-cloudy-day" : "partly-cloudy-night") : daylight ? "clear-day" : "clear-night";
        JsonObject o = new JsonObject();
        o.addProperty("time", t);
        o.addProperty("summary", summary(icon));
        o.addProperty("icon", icon);
        o.addProperty("precipIntensity", r2(prob > 0.5 ? (prob - 0.5) * 0.2 : 0));
        o.addProperty("precipProbability", r2(prob));
        o.addProperty("precipType", type);
        o.addProperty("temperature", r2(temp));
        o.addProperty("apparentTemperature", r2(temp < 50 ? temp - wind * 0.3 : temp + (humidity - 0.5) * 8));
        o.addProperty("dewPoint", r2(temp - (1 - humidity) * 36));
        o.addProperty("humidity", r2(humidity));
        o.addProperty("pressure", r2(1013 + 10 * Math.sin(d * 0.8 + lng * 0.02) - 8 * (cloud - 0.5)));
        o.addProperty("windSpeed", r2(wind));
        o.addProperty("windBearing", Math.floorMod(Math.round(180 + 180 * Math.sin(d * 0.5 + lat)), 360));
        o.addProperty("cloudCover", r2(cloud));
        o.addProperty("uvIndex", daylight ? Math.round(11 * Math.sin(Math.PI * (t - sun[0]) / (sun[1] - sun[0])) * (1 - 0.6 * cloud) * (1 - Math.abs(lat) / 120)) : 0);
        o.addProperty("ozone", r2(290 + 40 * Math.sin(d * 0.3 + lat * 0.05)));
        return o;
    }

    private static JsonObject day(double lat, double lng, long midnight) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, appMin = Double.MAX_VALUE, appMax = -Double.MAX_VALUE, prob = 0, intensity = 0, uv = 0;
        for (int n = 0; n < 24; n++) {
            JsonObject h = hour(lat, lng, midnight + n * 3600L);
            min = Math.min(min, h.get("temperature").getAsDouble());
            max = Math.max(max, h.get("temperature").getAsDouble());
            appMin = Math.min(appMin, h.get("apparentTemperature").getAsDouble());
            appMax = Math.max(appMax, h.get("apparentTemperature").getAsDouble());
            prob = Math.max(prob, h.get("precipProbability").getAsDouble());
            intensity += h.get("precipIntensity").getAsDouble() / 24;
            uv = Math.max(uv, h.get("uvIndex").getAsDouble());
        }
        long[] sun = sun(lat, lng, midnight + 43200);
        JsonObject o = hour(lat, lng, midnight + 13 * 3600);
        String icon = o.get("icon").getAsString().replace("-night", "-day");
        o.addProperty("summary", summary(icon) + " throughout the day.");
        o.addProperty("icon", icon);
        o.addProperty("time", midnight);
        o.addProperty("sunriseTime", sun[0]);
        o.addProperty("sunsetTime", sun[1]);
        double lunations = (midnight + 43200 - 947182440L) / 86400.0 / 29.530588853;
        o.addProperty("moonPhase", r2(lunations - Math.floor(lunations)));
        o.addProperty("precipIntensity", r2(intensity));
        o.addProperty("precipProbability", r2(prob));
        o.remove("temperature");
        o.remove("apparentTemperature");
        o.addProperty("temperatureMin", r2(min));
        o.addProperty("temperatureMax", r2(max));
        o.addProperty("apparentTemperatureMin", r2(appMin));
        o.addProperty("apparentTemperatureMax", r2(appMax));
        o.addProperty("uvIndex", Math.round(uv));
        return o;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String summary(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }
}
