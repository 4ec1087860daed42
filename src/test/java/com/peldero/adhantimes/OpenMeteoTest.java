/*
 * Calls OpenMeteo's static methods directly, without an activity, against a fresh StandInServer
 * for each test. It checks the place labels and the empty answer of search, the way forecast trims
 * to the current hour and still returns when air quality is missing, and where category, getUvInfo
 * and getAqiInfo change bands.
 */
package com.peldero.adhantimes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/** The rules that the forecast and search jobs rest on, against the stand-in server. */
public class OpenMeteoTest {

    @Rule
    public final StandInServer openMeteo = new StandInServer();

    @Test
    public void searchLabelsPlacesAndFindsNothingWithoutResults() throws Exception {
        List<OpenMeteo.Place> paris = OpenMeteo.search("par", "fr");
        // "par" gives two places; the first is read through toString, which returns label, and
        // Paris, Texas keeps its admin1.
        assertEquals(2, paris.size());
        assertEquals("Paris, \u00CEle-de-France, France", paris.get(0).toString());
        assertEquals("Paris, Texas, \u00C9tats-Unis", paris.get(1).label());
        // An admin1 equal to the name is left out.
        assertEquals("Alger, Alg\u00E9rie", OpenMeteo.search("alg", "fr").get(0).label());
        // The answer for "zzz" has no results key, so search returns an empty list rather than
        // throwing.
        assertTrue(OpenMeteo.search("zzz", "fr").isEmpty());
    }

    @Test
    public void forecastStartsAtTheCurrentHourAndSurvivesAMissingAirQuality() throws Exception {
        // Without the air-quality context that call fails, and forecast must still return with aqi
        // and pm25 at -1.
        openMeteo.server.removeContext("/v1/air-quality");
        OpenMeteo.Forecast f = OpenMeteo.forecast(35.6895, 139.6917);
        assertEquals("GMT+09:00", f.timezone);
        assertEquals(String.format("%02d:00", ZonedDateTime.now(ZoneId.of(f.timezone)).getHour()), f.hours.get(0).time);
        assertEquals(24, f.hours.size());
        assertEquals(7, f.days.size());
        assertTrue(f.days.get(0).sunrise.matches("\\d\\d:\\d\\d"));
        assertEquals(-1, f.aqi, 0);
        assertEquals(-1, f.pm25, 0);
    }

    @Test
    public void categoryFollowsTheOrderOfTheSymbols() {
        // The index is the category; code 3 has no case in category and falls through to 2,
        // cloudy.
        int[][] codesByCategory = {{0}, {1, 2}, {3}, {45, 48}, {51, 57, 80, 82}, {61, 65, 67}, {71, 77, 85, 86}, {95, 99}};
        for (int cat = 0; cat < codesByCategory.length; cat++) {
            for (int code : codesByCategory[cat]) assertEquals("code " + code, cat, OpenMeteo.category(code));
        }
    }

    @Test
    public void uvAndAirQualityBandsChangeAtTheirEdges() {
        assertEquals("Low", OpenMeteo.getUvInfo(2.9, false)[0]);
        // UV limits are exclusive: 3 is already Moderate.
        assertEquals("Moderate", OpenMeteo.getUvInfo(3, false)[0]);
        assertEquals("High", OpenMeteo.getUvInfo(6, false)[0]);
        assertEquals("Very high", OpenMeteo.getUvInfo(8, false)[0]);
        assertEquals("Extreme", OpenMeteo.getUvInfo(11, false)[0]);
        assertEquals("Extr\u00EAme", OpenMeteo.getUvInfo(11, true)[0]);

        String[] badges = {"Good", "Fair", "Moderate", "Poor", "Very poor", "Extremely poor"};
        // For i = 0, 20 is Good and 21 Fair; each AQI limit is inclusive, up to 100 Very poor and
        // 101 Extremely poor.
        for (int i = 0; i < 5; i++) {
            assertEquals(badges[i], OpenMeteo.getAqiInfo(20 * (i + 1), false)[0]);
            assertEquals(badges[i + 1], OpenMeteo.getAqiInfo(20 * (i + 1) + 1, false)[0]);
        }
        assertArrayEquals(new String[]{"Bon", "Air pur, profitez-en."}, OpenMeteo.getAqiInfo(0, true));
    }
}
