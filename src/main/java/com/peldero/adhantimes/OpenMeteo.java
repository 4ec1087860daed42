/*
 * Client of the public Open-Meteo HTTP API: place search on the geocoding host, forecast on the
 * forecast host and air quality on the air-quality host, all read as JSON with org.json. Calls
 * block, so MainActivity runs them on its io thread. The system property openmeteo.url, when set,
 * replaces the scheme and host of all three, for example to reach a stand-in server.
 */
package com.peldero.adhantimes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenMeteo {

    private OpenMeteo() {}

    /**
     * One search result. name, lat and lon are what MainActivity saves; admin1 and country only
     * make up the label.
     */
    public static class Place {
        public final String name;
        private final String admin1;
        private final String country;
        public final double lat;
        public final double lon;

        public Place(String name, String admin1, String country, double lat, double lon) {
            this.name = name; this.admin1 = admin1; this.country = country; this.lat = lat; this.lon = lon;
        }

        /**
         * "name, admin1, country" without the empty parts, and without admin1 when it repeats the
         * name, as for "Paris, Île-de-France, France" or "Tokyo, Japon".
         */
        public String label() {
            StringBuilder sb = new StringBuilder(name);
            if (!admin1.isEmpty() && !admin1.equals(name)) sb.append(", ").append(admin1);
            if (!country.isEmpty()) sb.append(", ").append(country);
            return sb.toString();
        }

        /** The dropdown's ArrayAdapter shows this text. */
        @Override
        public String toString() { return label(); }
    }

    public static class Hour {
        /** Local time as "HH:mm". */
        public String time;
        public int code;
        public double temp;
        public int rainChance;
    }

    public static class Day {
        /** Local date as yyyy-MM-dd, which MainActivity parses. */
        public String date;
        public int code;
        public double max;
        public double min;
        /** Precipitation in mm. */
        public double rain;
        /** Local times as "HH:mm". */
        public String sunrise;
        public String sunset;
    }

    /**
     * Temperatures in Celsius, wind in km/h, pressure in hPa. aqi and pm25 stay -1 when the air
     * quality could not be had.
     */
    public static class Forecast {
        public String timezone;
        public double temp;
        public double feelsLike;
        public int humidity;
        public int code;
        public boolean isDay;
        public double wind;
        public int windDir;
        public double pressure;
        public double uvIndex;
        public double aqi = -1;
        public double pm25 = -1;
        /** From the current hour on. */
        public final List<Hour> hours = new ArrayList<>();
        /** From today on. */
        public final List<Day> days = new ArrayList<>();
    }

    private static final int SEARCH_COUNT = 10;
    private static final int HOURS = 24;

    /**
     * An answer without a results key, which the API gives when nothing matches, is an empty list.
     */
    public static List<Place> search(String query, String language) throws Exception {
        JSONObject o = get(base("geocoding-api.open-meteo.com") + "/v1/search?name="
                + URLEncoder.encode(query, "UTF-8") + "&count=" + SEARCH_COUNT
                + "&language=" + language + "&format=json");
        List<Place> places = new ArrayList<>();
        JSONArray results = o.optJSONArray("results");
        if (results == null) return places;
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            places.add(new Place(r.getString("name"), r.optString("admin1"), r.optString("country"),
                    r.getDouble("latitude"), r.getDouble("longitude")));
        }
        return places;
    }

    /**
     * Throws when the forecast can't be had. A failed air-quality call leaves aqi and pm25 at -1
     * and still returns the forecast.
     */
    public static Forecast forecast(double lat, double lon) throws Exception {
        JSONObject o = get(base("api.open-meteo.com") + "/v1/forecast?latitude=" + lat + "&longitude=" + lon
                + "&current=temperature_2m,apparent_temperature,relative_humidity_2m,weather_code,is_day,"
                + "wind_speed_10m,wind_direction_10m,pressure_msl"
                + "&hourly=temperature_2m,weather_code,precipitation_probability,uv_index"
                + "&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_sum,sunrise,sunset"
                + "&timezone=auto");
        Forecast f = new Forecast();
        f.timezone = o.getString("timezone");
        JSONObject c = o.getJSONObject("current");
        f.temp = c.getDouble("temperature_2m");
        f.feelsLike = c.getDouble("apparent_temperature");
        f.humidity = c.getInt("relative_humidity_2m");
        f.code = c.getInt("weather_code");
        f.isDay = c.getInt("is_day") == 1;
        f.wind = c.getDouble("wind_speed_10m");
        f.windDir = c.getInt("wind_direction_10m");
        f.pressure = c.getDouble("pressure_msl");

        // Hourly times are local "yyyy-MM-ddTHH:mm", like the current time, so the first hour at
        // or after the current one is found by comparing the text up to the hour.
        JSONObject h = o.getJSONObject("hourly");
        JSONArray times = h.getJSONArray("time");
        String now = c.getString("time").substring(0, 13);
        int first = 0;
        while (first < times.length() - 1 && times.getString(first).substring(0, 13).compareTo(now) < 0) first++;
        f.uvIndex = h.getJSONArray("uv_index").optDouble(first, 0);
        JSONArray codes = h.getJSONArray("weather_code");
        JSONArray temps = h.getJSONArray("temperature_2m");
        JSONArray chances = h.getJSONArray("precipitation_probability");
        for (int i = first; i < Math.min(first + HOURS, times.length()); i++) {
            Hour hour = new Hour();
            hour.time = times.getString(i).substring(11, 16);
            hour.code = codes.getInt(i);
            hour.temp = temps.getDouble(i);
            hour.rainChance = chances.optInt(i, 0);
            f.hours.add(hour);
        }

        JSONObject d = o.getJSONObject("daily");
        JSONArray dates = d.getJSONArray("time");
        JSONArray dayCodes = d.getJSONArray("weather_code");
        JSONArray maxima = d.getJSONArray("temperature_2m_max");
        JSONArray minima = d.getJSONArray("temperature_2m_min");
        JSONArray rain = d.getJSONArray("precipitation_sum");
        JSONArray sunrise = d.getJSONArray("sunrise");
        JSONArray sunset = d.getJSONArray("sunset");
        for (int i = 0; i < dates.length(); i++) {
            Day day = new Day();
            day.date = dates.getString(i);
            day.code = dayCodes.getInt(i);
            day.max = maxima.getDouble(i);
            day.min = minima.getDouble(i);
            day.rain = rain.optDouble(i, 0);
            day.sunrise = sunrise.getString(i).substring(11, 16);
            day.sunset = sunset.getString(i).substring(11, 16);
            f.days.add(day);
        }

        try {
            JSONObject aq = get(base("air-quality-api.open-meteo.com") + "/v1/air-quality?latitude=" + lat
                    + "&longitude=" + lon + "&current=european_aqi,pm2_5").getJSONObject("current");
            f.aqi = aq.getDouble("european_aqi");
            f.pm25 = aq.optDouble("pm2_5", -1);
        } catch (Exception ignored) {}
        return f;
    }

    /**
     * WMO weather code to the index of MainActivity's SYMBOLS and R.array.conditions: clear,
     * partly cloudy, cloudy, fog, drizzle and showers, rain, snow, thunderstorm. An unknown code
     * counts as cloudy.
     */
    public static int category(int wmoCode) {
        if (wmoCode == 0) return 0;
        if (wmoCode == 1 || wmoCode == 2) return 1;
        if (wmoCode == 45 || wmoCode == 48) return 3;
        if ((wmoCode >= 51 && wmoCode <= 57) || (wmoCode >= 80 && wmoCode <= 82)) return 4;
        if (wmoCode >= 61 && wmoCode <= 67) return 5;
        if ((wmoCode >= 71 && wmoCode <= 77) || wmoCode == 85 || wmoCode == 86) return 6;
        if (wmoCode >= 95 && wmoCode <= 99) return 7;
        return 2;
    }

    /** {badge, advice} on the UV index scale: under 3, 6, 8 and 11, then extreme. */
    public static String[] getUvInfo(double uv, boolean fr) {
        if (uv < 3) return fr ? new String[]{"Faible", "Aucune protection nécessaire."}
                : new String[]{"Low", "No protection needed."};
        if (uv < 6) return fr ? new String[]{"Modéré", "Lunettes de soleil et crème solaire conseillées."}
                : new String[]{"Moderate", "Sunglasses and sunscreen advised."};
        if (uv < 8) return fr ? new String[]{"Élevé", "Chapeau, crème solaire et ombre aux heures chaudes."}
                : new String[]{"High", "Hat, sunscreen and shade at midday."};
        if (uv < 11) return fr ? new String[]{"Très élevé", "Évitez le soleil entre 12 h et 16 h."}
                : new String[]{"Very high", "Avoid the sun between 12 and 4 pm."};
        return fr ? new String[]{"Extrême", "Évitez toute exposition au soleil."}
                : new String[]{"Extreme", "Avoid all sun exposure."};
    }

    /** {badge, advice} on the European AQI scale: up to 20, 40, 60, 80 and 100, then beyond. */
    public static String[] getAqiInfo(double aqi, boolean fr) {
        if (aqi <= 20) return fr ? new String[]{"Bon", "Air pur, profitez-en."}
                : new String[]{"Good", "Clean air, enjoy it."};
        if (aqi <= 40) return fr ? new String[]{"Correct", "Qualité de l'air acceptable."}
                : new String[]{"Fair", "Air quality is acceptable."};
        if (aqi <= 60) return fr ? new String[]{"Moyen", "Personnes sensibles : limitez les efforts prolongés."}
                : new String[]{"Moderate", "Sensitive people: limit long efforts outdoors."};
        if (aqi <= 80) return fr ? new String[]{"Médiocre", "Réduisez les activités intenses en extérieur."}
                : new String[]{"Poor", "Reduce intense outdoor activity."};
        if (aqi <= 100) return fr ? new String[]{"Mauvais", "Évitez les efforts en extérieur."}
                : new String[]{"Very poor", "Avoid outdoor exertion."};
        return fr ? new String[]{"Très mauvais", "Restez à l'intérieur autant que possible."}
                : new String[]{"Extremely poor", "Stay indoors as much as you can."};
    }

    /** The scheme and host of an API, or the openmeteo.url property when set. */
    private static String base(String host) {
        return System.getProperty("openmeteo.url", "https://" + host);
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
