/*
 * Stand-in for the Open-Meteo servers, which can't be reached here: a small HTTP server (JDK
 * com.sun.net.httpserver, loopback only) answering /v1/search, /v1/forecast and /v1/air-quality
 * with the JSON fields that OpenMeteo reads. Every answer is computed from the request: places are
 * matched against a small table, weather and air quality are worked out from latitude, longitude
 * and the date. Not a weather model; a place to point the openmeteo.url property at.
 *
 * Run: java stubs/server/openmeteo/OpenMeteoServer.java 8090
 */
package openmeteo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class OpenMeteoServer {

    /** name, admin1, country, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"Paris", "\u00CEle-de-France", "France", 48.8534, 2.3488},
            {"Paris", "Texas", "\u00C9tats-Unis", 33.6609, -95.5555},
            {"Lyon", "Auvergne-Rh\u00F4ne-Alpes", "France", 45.7485, 4.8467},
            {"Marseille", "Provence-Alpes-C\u00F4te d'Azur", "France", 43.2970, 5.3811},
            {"Toulouse", "Occitanie", "France", 43.6043, 1.4437},
            {"Nice", "Provence-Alpes-C\u00F4te d'Azur", "France", 43.7031, 7.2661},
            {"Nantes", "Pays de la Loire", "France", 47.2172, -1.5534},
            {"Lille", "Hauts-de-France", "France", 50.6330, 3.0586},
            {"Alger", "Alger", "Alg\u00E9rie", 36.7525, 3.0420},
            {"Oran", "Oran", "Alg\u00E9rie", 35.6971, -0.6308},
            {"Tokyo", "Tokyo", "Japon", 35.6895, 139.6917},
            {"Montr\u00E9al", "Qu\u00E9bec", "Canada", 45.5088, -73.5878},
            {"Londres", "Angleterre", "Royaume-Uni", 51.5085, -0.1257},
    };

    /** Weather codes drawn from: clear to cloudy, fog, drizzle, rain, showers, thunderstorm. */
    private static final int[] CODES = {0, 1, 2, 3, 45, 51, 61, 63, 80, 95};

    private OpenMeteoServer() {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Open-Meteo stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(server, "/v1/search", OpenMeteoServer::search);
        route(server, "/v1/forecast", OpenMeteoServer::forecast);
        route(server, "/v1/air-quality", OpenMeteoServer::airQuality);
        server.start();
        return server;
    }

    private static void route(HttpServer server, String path, Function<Map<String, String>, Object> answer) {
        server.createContext(path, ex -> {
            int status = 200;
            Object body;
            try {
                body = answer.apply(query(ex));
            } catch (RuntimeException e) {
                status = 400;
                body = Map.of("error", true, "reason", String.valueOf(e));
            }
            reply(ex, status, json(body));
        });
    }

    /** Places whose name starts with the query, case and accents aside, up to count. */
    private static Object search(Map<String, String> q) {
        // Unlike the real geocoding API, this stub ignores the language parameter, and its results
        // carry only name, admin1, country, latitude and longitude, without fields such as id or
        // timezone.
        String name = fold(q.get("name"));
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        List<Object> results = new ArrayList<>();
        for (Object[] p : PLACES) {
            if (results.size() < count && fold((String) p[0]).startsWith(name)) {
                results.add(Map.of("name", p[0], "admin1", p[1], "country", p[2], "latitude", p[3], "longitude", p[4]));
            }
        }
        // Like the real API, no results key when nothing matches.
        return results.isEmpty() ? Map.of("generationtime_ms", 0.1) : Map.of("results", results);
    }

    /**
     * The real forecast API returns only the variables named in the current, hourly and daily
     * parameters and honours forecast_days and timezone; this stub ignores all of these and always
     * sends every field below for seven days, in a whole-hour GMT offset taken from longitude
     * (Tokyo, 139.69 / 15 = 9.31, gives GMT+09:00).
     */
    private static Object forecast(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude"));
        double lon = Double.parseDouble(q.get("longitude"));
        ZoneOffset offset = ZoneOffset.ofHours((int) Math.round(lon / 15));
        ZoneId zone = ZoneId.ofOffset("GMT", offset);
        LocalDateTime now = LocalDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES);
        LocalDate today = now.toLocalDate();

        Map<String, List<Object>> hourly = columns("time", "temperature_2m", "weather_code",
                "precipitation_probability", "uv_index");
        Map<String, List<Object>> daily = columns("time", "weather_code", "temperature_2m_max",
                "temperature_2m_min", "precipitation_sum", "sunrise", "sunset");
        for (int d = 0; d < 7; d++) {
            LocalDate date = today.plusDays(d);
            double[] sun = sun(lat, lon, offset, date);
            double max = -99, min = 99;
            for (int h = 0; h < 24; h++) {
                double t = temperature(lat, lon, date, h);
                max = Math.max(max, t);
                min = Math.min(min, t);
                int hourCode = code(lat, lon, date, h);
                double uv = h < sun[0] || h > sun[1] ? 0
                        : uvMax(lat, date, hourCode) * Math.sin(Math.PI * (h - sun[0]) / (sun[1] - sun[0]));
                hourly.get("time").add(date + "T" + hhmm(h));
                hourly.get("temperature_2m").add(t);
                hourly.get("weather_code").add(hourCode);
                hourly.get("precipitation_probability").add(rainChance(lat, lon, date, h));
                hourly.get("uv_index").add(round(uv));
            }
            int code = code(lat, lon, date, 12);
            daily.get("time").add(date.toString());
            daily.get("weather_code").add(code);
            daily.get("temperature_2m_max").add(max);
            daily.get("temperature_2m_min").add(min);
            daily.get("precipitation_sum").add(code >= 51 ? round(1 + 12 * noise(lat, lon, date.toEpochDay() * 3 + 1)) : 0.0);
            daily.get("sunrise").add(date + "T" + hhmm(sun[0]));
            daily.get("sunset").add(date + "T" + hhmm(sun[1]));
        }

        long k = today.toEpochDay() * 24 + now.getHour();
        double hourNow = now.getHour() + now.getMinute() / 60.0;
        double temp = temperature(lat, lon, today, hourNow);
        double wind = round(3 + 35 * noise(lat, lon, k + 2));
        double[] sun = sun(lat, lon, offset, today);
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("time", today + "T" + hhmm(hourNow));
        current.put("temperature_2m", temp);
        current.put("apparent_temperature", round(temp - wind / 10));
        current.put("relative_humidity_2m", (int) (45 + 50 * noise(lat, lon, k + 3)));
        current.put("weather_code", code(lat, lon, today, now.getHour()));
        current.put("is_day", hourNow >= sun[0] && hourNow < sun[1] ? 1 : 0);
        current.put("wind_speed_10m", wind);
        current.put("wind_direction_10m", (int) (360 * noise(lat, lon, k + 4)));
        current.put("pressure_msl", round(998 + 30 * noise(lat, lon, k + 5)));

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("latitude", lat);
        answer.put("longitude", lon);
        answer.put("timezone", zone.getId());
        answer.put("utc_offset_seconds", offset.getTotalSeconds());
        answer.put("current", current);
        answer.put("hourly", hourly);
        answer.put("daily", daily);
        return answer;
    }

    /**
     * The real air-quality API sends only the current variables asked for; this stub ignores the
     * requested list and always answers european_aqi and pm2_5, timed in UTC.
     */
    private static Object airQuality(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude"));
        double lon = Double.parseDouble(q.get("longitude"));
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        int aqi = (int) (5 + 90 * noise(lat, lon, now.toLocalDate().toEpochDay() * 24 + now.getHour() + 6));
        return Map.of("latitude", lat, "longitude", lon,
                "current", Map.of("time", now.truncatedTo(ChronoUnit.HOURS).toString(), "european_aqi", aqi,
                        "pm2_5", round(aqi * 0.45)));
    }

    /** Colder away from the equator, warmer in the local summer and in the afternoon. */
    private static double temperature(double lat, double lon, LocalDate date, double hour) {
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * Math.signum(lat);
        double mean = 30 - 0.35 * Math.abs(lat) + season * 0.15 * Math.abs(lat);
        double day = 6 * (noise(lat, lon, date.toEpochDay()) - 0.5);
        return round(mean + day + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24));
    }

    /** One code for each six hours of a day; rain turns to snow below freezing. */
    private static int code(double lat, double lon, LocalDate date, int hour) {
        int code = CODES[(int) (CODES.length * noise(lat, lon, date.toEpochDay() * 4 + hour / 6))];
        return code >= 51 && code < 95 && temperature(lat, lon, date, 12) < 1 ? 71 : code;
    }

    private static int rainChance(double lat, double lon, LocalDate date, int hour) {
        double n = noise(lat, lon, date.toEpochDay() * 24 + hour + 7);
        return (int) (code(lat, lon, date, hour) >= 51 ? 50 + 50 * n : 20 * n);
    }

    /** The noon UV with the sun at its height of the day, less under clouds and rain. */
    private static double uvMax(double lat, LocalDate date, int code) {
        double noonHeight = Math.cos(Math.toRadians(lat - declination(date)));
        return Math.max(0, 12 * noonHeight * (code <= 1 ? 1 : code <= 3 ? 0.6 : 0.3));
    }

    private static double declination(LocalDate date) {
        return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365);
    }

    /** Sunrise and sunset in local hours, from the sun's declination and the place's longitude. */
    private static double[] sun(double lat, double lon, ZoneOffset offset, LocalDate date) {
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination(date)));
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double noon = 12 - (lon - offset.getTotalSeconds() / 240.0) / 15;
        return new double[]{Math.max(0, noon - half), Math.min(23.99, noon + half)};
    }

    /** A number in [0, 1) that follows from the place and k alone. */
    private static double noise(double lat, double lon, long k) {
        double x = Math.sin(lat * 12.9898 + lon * 78.233 + k * 37.719) * 43758.5453;
        return x - Math.floor(x);
    }

    private static double round(double x) {
        return Math.round(x * 10) / 10.0;
    }

    private static String hhmm(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static Map<String, List<Object>> columns(String... names) {
        Map<String, List<Object>> m = new LinkedHashMap<>();
        for (String n : names) m.put(n, new ArrayList<>());
        return m;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        if (v instanceof String) return '"' + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        return String.valueOf(v);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
