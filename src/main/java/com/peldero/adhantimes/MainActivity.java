/*
 * Drives a one-screen weather view. A place is chosen by debounced search, by a favorite chip or
 * by the device's last known location. Each path saves the place to SharedPreferences under name,
 * label, lat and lon, then calls renderFavoritesBar, updateFavoriteButtonIcon and load in that
 * order. load fetches a forecast on a single background thread, and show draws it on the main
 * thread. Favorites are an in-memory list mirrored to a JSON string in the same preferences. Unit
 * choices only change formatting, so the cached forecast can be redrawn without a network call.
 */
package com.peldero.adhantimes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the selected place, the unit choices and the
     * favorites JSON.
     */
    private static final String PREFS = "meteo";

    /**
     * Indexed by OpenMeteo.category, so both arrays need one entry for each index it can return.
     * Day and night entries share an index, and only the first three differ between the two
     * arrays.
     */
    private static final String[] SYMBOLS = {
            "\u2600", "\u26C5", "\u2601", "\uD83C\uDF2B",
            "\uD83C\uDF26", "\uD83C\uDF27", "\u2744", "\u26C8"};

    private static final String[] SYMBOLS_NIGHT = {
            "\u263E", "\u2601", "\u2601", "\uD83C\uDF2B",
            "\uD83C\uDF26", "\uD83C\uDF27", "\u2744", "\u26C8"};

    /**
     * Assigned in onCreate before any listener can fire. Every other method reads the current
     * place and the units from here, so nothing may run before onCreate.
     */
    private SharedPreferences prefs;
    /**
     * A single thread runs forecast, search and geocoding tasks one at a time in submission order.
     * This keeps search results from arriving out of order.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Posts background results back to the UI thread, and also carries the delayed search runnable
     * used for debouncing.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private AutoCompleteTextView search;
    private SwipeRefreshLayout refresh;
    private ProgressBar progress;
    private View content;
    private TextView tvPlace, tvSymbol, tvTemp, tvCondition, tvFeels;
    private TextView tvError, tvUpdated, tvHumidity, tvWind, tvPressure, tvSun;
    private TextView tvUvValue, tvUvBadge, tvUvAdvice;
    private TextView tvAqiValue, tvAqiBadge, tvAqiAdvice;
    private ImageView btnLocation, btnSettings, btnFavorite;
    private View btnOpenRadar;
    private LinearLayout hoursRow, daysList, favoritesRow;

    /**
     * The most recent delayed search. It is removed before a new one is scheduled. Once it has run
     * and handed its work to io, removing it no longer stops that search.
     */
    private Runnable pendingSearch;
    /**
     * Backs the dropdown adapter, and its first entry is what the keyboard action selects. It is
     * replaced wholesale on each search result.
     */
    private final List<OpenMeteo.Place> suggestions = new ArrayList<>();
    /**
     * The in-memory favorites. It must be saved with saveFavorites after any change to survive
     * restarts.
     */
    private final List<FavoriteCity> favorites = new ArrayList<>();

    /**
     * Set on the io thread after each successful fetch and cleared after a failed one, so it
     * never stands for a place other than the label's. The settings dialog reuses it to redraw
     * with new units instead of fetching again.
     */
    private OpenMeteo.Forecast currentForecast = null;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location prompt.
     */
    private static final int PERMISSION_REQ_LOCATION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        search = findViewById(R.id.search);
        refresh = findViewById(R.id.refresh);
        progress = findViewById(R.id.progress);
        content = findViewById(R.id.content);
        tvPlace = findViewById(R.id.tvPlace);
        tvSymbol = findViewById(R.id.tvSymbol);
        tvTemp = findViewById(R.id.tvTemp);
        tvCondition = findViewById(R.id.tvCondition);
        tvFeels = findViewById(R.id.tvFeels);
        tvError = findViewById(R.id.tvError);
        tvUpdated = findViewById(R.id.tvUpdated);
        tvHumidity = findViewById(R.id.tvHumidity);
        tvWind = findViewById(R.id.tvWind);
        tvPressure = findViewById(R.id.tvPressure);
        tvSun = findViewById(R.id.tvSun);
        tvUvValue = findViewById(R.id.tvUvValue);
        tvUvBadge = findViewById(R.id.tvUvBadge);
        tvUvAdvice = findViewById(R.id.tvUvAdvice);
        tvAqiValue = findViewById(R.id.tvAqiValue);
        tvAqiBadge = findViewById(R.id.tvAqiBadge);
        tvAqiAdvice = findViewById(R.id.tvAqiAdvice);
        btnLocation = findViewById(R.id.btnLocation);
        btnSettings = findViewById(R.id.btnSettings);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnOpenRadar = findViewById(R.id.btnOpenRadar);
        hoursRow = findViewById(R.id.hoursRow);
        daysList = findViewById(R.id.daysList);
        favoritesRow = findViewById(R.id.favoritesRow);

        // Each button only starts a flow. Results come back through preferences and load.
        btnLocation.setOnClickListener(v -> requestUserLocation());
        btnSettings.setOnClickListener(v -> showSettingsDialog());
        btnFavorite.setOnClickListener(v -> toggleCurrentFavorite());
        btnOpenRadar.setOnClickListener(v -> showRadarDialog());

        // Two characters matches the minimum length that scheduleSearch accepts, so the dropdown
        // and the search start together.
        search.setThreshold(2);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // Every keystroke reschedules the search, so only the last edit within the debounce
            // window reaches the network.
            public void afterTextChanged(Editable s) { scheduleSearch(s.toString().trim()); }
        });
        search.setOnItemClickListener((parent, v, pos, id) ->
                select((OpenMeteo.Place) parent.getItemAtPosition(pos)));
        // The keyboard action picks the top suggestion. It returns false when the list is empty so
        // the default editor handling still runs.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (suggestions.isEmpty()) return false;
            select(suggestions.get(0));
            return true;
        });

        // Swipe-to-refresh reuses load. load then skips the central spinner, because the refresh
        // indicator is already showing.
        refresh.setOnRefreshListener(this::load);

        // Favorites must be loaded before the bar is rendered and before load checks the star icon
        // against them.
        loadFavorites();
        renderFavoritesBar();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the debounced search and queued tasks, and interrupts the running one, when the
        // screen goes away.
        if (pendingSearch != null) main.removeCallbacks(pendingSearch);
        io.shutdownNow();
    }

    /**
     * The defaults apply until the settings dialog saves a value. Any stored value other than the
     * recognised codes falls back to the metric format in the formatters.
     */
    private String getUnitTemp() { return prefs.getString("unit_temp", "c"); }
    private String getUnitWind() { return prefs.getString("unit_wind", "kmh"); }
    private String getUnitPressure() { return prefs.getString("unit_pressure", "hpa"); }
    private String getUnitPrecip() { return prefs.getString("unit_precip", "mm"); }

    /**
     * Forecast temperatures are in Celsius. With unit "f", 20 gives 20*9/5+32 = 68 and shows
     * "68°F". Math.round rounds halves upward, so -0.5 shows as 0.
     */
    private String formatTemp(double celsius) {
        if ("f".equalsIgnoreCase(getUnitTemp())) {
            double f = (celsius * 9.0 / 5.0) + 32.0;
            return Math.round(f) + "\u00B0F";
        } else {
            return Math.round(celsius) + "\u00B0C";
        }
    }

    /**
     * Input speed is in km/h. For 100 km/h: mph gives round(62.14) = 62, m/s gives 100/3.6 =
     * "27.8", and knots gives round(53.9957) = 54. Any unknown unit gives "100 km/h". The compass
     * label comes after the number in every branch.
     */
    private String formatWind(double kmh, int deg) {
        String dir = compass(deg);
        String unit = getUnitWind();
        if ("mph".equalsIgnoreCase(unit)) {
            return Math.round(kmh * 0.621371) + " mph " + dir;
        } else if ("ms".equalsIgnoreCase(unit)) {
            return String.format(Locale.getDefault(), "%.1f m/s %s", kmh / 3.6, dir);
        } else if ("knots".equalsIgnoreCase(unit)) {
            return Math.round(kmh * 0.539957) + " kn " + dir;
        } else {
            return Math.round(kmh) + " km/h " + dir;
        }
    }

    /**
     * Input is in hPa. For 1013 with inHg, 1013*0.02953 = 29.91389 shows as "29.91 inHg".
     * Otherwise it is rounded to a whole hPa.
     */
    private String formatPressure(double hpa) {
        if ("inhg".equalsIgnoreCase(getUnitPressure())) {
            return String.format(Locale.getDefault(), "%.2f inHg", hpa * 0.02953);
        } else {
            return Math.round(hpa) + " hPa";
        }
    }

    /**
     * Amounts under 0.1 mm return an empty string, so dry days show nothing. For 10 mm in inches,
     * 10*0.03937 = 0.3937 shows as "0.39 in".
     */
    private String formatPrecip(double mm) {
        if (mm < 0.1) return "";
        if ("in".equalsIgnoreCase(getUnitPrecip())) {
            return String.format(Locale.getDefault(), "%.2f in", mm * 0.03937);
        } else {
            return String.format(Locale.getDefault(), "%.1f mm", mm);
        }
    }

    /**
     * Saves the chosen place under the keys that load, the favorite checks and the radar read.
     * Coordinates are stored as float, which keeps about seven significant digits.
     */
    private void select(OpenMeteo.Place p) {
        prefs.edit()
                .putString("name", p.name)
                .putString("label", p.label())
                .putFloat("lat", (float) p.lat)
                .putFloat("lon", (float) p.lon)
                .apply();
        // The pending search is cancelled first so a late result cannot reopen the dropdown.
        // setText("") then fires the watcher, which cancels again and returns early on the short
        // query.
        if (pendingSearch != null) main.removeCallbacks(pendingSearch);
        search.setText("");
        search.dismissDropDown();
        search.clearFocus();
        // Hides the keyboard after a pick. The service can be null, which is why it is checked.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        renderFavoritesBar();
        updateFavoriteButtonIcon();
        load();
    }

    /**
     * Debounces typing by 350 ms. Typing "Ly" and then "Lyo" within that window cancels the first
     * runnable, so only "Lyo" is searched. Queries under two characters cancel any pending search
     * and stop. Failures are swallowed, which leaves the previous suggestions in place.
     */
    private void scheduleSearch(String query) {
        if (pendingSearch != null) main.removeCallbacks(pendingSearch);
        if (query.length() < 2) return;
        pendingSearch = () -> io.execute(() -> {
            try {
                List<OpenMeteo.Place> found = OpenMeteo.search(query, Locale.getDefault().getLanguage());
                // The list and adapter are only touched on the main thread. The dropdown opens
                // only if there are results and the field still has focus, so a result that
                // arrives after a pick stays hidden.
                main.post(() -> {
                    suggestions.clear();
                    suggestions.addAll(found);
                    search.setAdapter(new ArrayAdapter<>(this,
                            android.R.layout.simple_dropdown_item_1line, suggestions));
                    if (!found.isEmpty() && search.hasFocus()) search.showDropDown();
                });
            } catch (Exception ignored) {
            }
        });
        main.postDelayed(pendingSearch, 350);
    }

    /**
     * Rebuilds the list from the stored JSON array. A malformed entry stops parsing, and the
     * entries read before it are kept. If nothing was read, including a stored empty array, five
     * default cities are seeded and saved at once. The list is therefore never empty after this
     * runs.
     */
    private void loadFavorites() {
        favorites.clear();
        String json = prefs.getString("favorites_json", null);
        if (json != null) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    favorites.add(new FavoriteCity(o.getString("name"), o.getString("label"),
                            o.getDouble("lat"), o.getDouble("lon")));
                }
            } catch (Exception ignored) {}
        }
        if (favorites.isEmpty()) {
            favorites.add(new FavoriteCity("Paris", "Paris, \u00CEle-de-France, France", 48.8566, 2.3522));
            favorites.add(new FavoriteCity("Lyon", "Lyon, Auvergne-Rh\u00F4ne-Alpes, France", 45.764, 4.8357));
            favorites.add(new FavoriteCity("Marseille", "Marseille, Provence-Alpes-C\u00F4te d'Azur, France", 43.2965, 5.3698));
            favorites.add(new FavoriteCity("Alger", "Alger, Alg\u00E9rie", 36.7538, 3.0588));
            favorites.add(new FavoriteCity("Tokyo", "Tokyo, Japon", 35.6762, 139.6503));
            saveFavorites();
        }
    }

    /**
     * Writes the whole list in order, using the same four keys that loadFavorites reads. Any JSON
     * error skips the write and leaves the previously stored string unchanged.
     */
    private void saveFavorites() {
        try {
            JSONArray arr = new JSONArray();
            for (FavoriteCity f : favorites) {
                JSONObject o = new JSONObject();
                o.put("name", f.name);
                o.put("label", f.label);
                o.put("lat", f.lat);
                o.put("lon", f.lon);
                arr.put(o);
            }
            prefs.edit().putString("favorites_json", arr.toString()).apply();
        } catch (Exception ignored) {}
    }

    /**
     * Matches by coordinates within 0.05 degrees on both axes, so float rounding from preferences
     * still matches. For example, 48.85 against 48.8566 differs by 0.0066 and counts as a
     * favorite. The fallback coordinates are those of the seeded Paris entry.
     */
    private boolean isCurrentCityFavorite() {
        double lat = prefs.getFloat("lat", 48.8566f);
        double lon = prefs.getFloat("lon", 2.3522f);
        for (FavoriteCity f : favorites) {
            if (Math.abs(f.lat - lat) < 0.05 && Math.abs(f.lon - lon) < 0.05) return true;
        }
        return false;
    }

    private void updateFavoriteButtonIcon() {
        if (isCurrentCityFavorite()) {
            btnFavorite.setImageResource(R.drawable.ic_star_filled_24dp);
        } else {
            btnFavorite.setImageResource(R.drawable.ic_star_outline_24dp);
        }
    }

    /**
     * Toggles by the same 0.05-degree test. Only the first match is removed. A new favorite copies
     * the name and label currently saved in preferences.
     */
    private void toggleCurrentFavorite() {
        double lat = prefs.getFloat("lat", 48.8566f);
        double lon = prefs.getFloat("lon", 2.3522f);
        String name = prefs.getString("name", "Paris");
        String label = prefs.getString("label", "Paris, France");
        int foundIdx = -1;
        for (int i = 0; i < favorites.size(); i++) {
            FavoriteCity f = favorites.get(i);
            if (Math.abs(f.lat - lat) < 0.05 && Math.abs(f.lon - lon) < 0.05) {
                foundIdx = i;
                break;
            }
        }
        // The list is changed before saving, and the icon and bar are refreshed afterwards so they
        // reflect the new state.
        if (foundIdx >= 0) {
            favorites.remove(foundIdx);
            Toast.makeText(this, R.string.removed_favorite, Toast.LENGTH_SHORT).show();
        } else {
            favorites.add(new FavoriteCity(name, label, lat, lon));
            Toast.makeText(this, R.string.added_favorite, Toast.LENGTH_SHORT).show();
        }
        saveFavorites();
        updateFavoriteButtonIcon();
        renderFavoritesBar();
    }

    /**
     * Clears and recreates every chip on each call, so it is safe to call after any change to the
     * place or the favorites. Padding and margin values are raw pixels.
     */
    private void renderFavoritesBar() {
        favoritesRow.removeAllViews();
        double currentLat = prefs.getFloat("lat", 48.8566f);
        double currentLon = prefs.getFloat("lon", 2.3522f);
        for (FavoriteCity f : favorites) {
            TextView chip = new TextView(this);
            chip.setText("\u2605 " + f.name);
            chip.setTextColor(0xFFFFFFFF);
            chip.setTextSize(13f);
            chip.setPadding(32, 16, 32, 16);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 16, 0);
            chip.setLayoutParams(lp);

            // A chip is highlighted when it lies within 0.05 degrees of the saved place, the same
            // rule the star icon uses.
            boolean isSelected = Math.abs(f.lat - currentLat) < 0.05 && Math.abs(f.lon - currentLon) < 0.05;
            chip.setBackgroundResource(isSelected ? R.drawable.chip_favorite_selected : R.drawable.chip_favorite);
            // The captured favorite is written to preferences exactly as select does, followed by
            // the same redraw-and-load sequence.
            chip.setOnClickListener(v -> {
                prefs.edit()
                        .putString("name", f.name)
                        .putString("label", f.label)
                        .putFloat("lat", (float) f.lat)
                        .putFloat("lon", (float) f.lon)
                        .apply();
                renderFavoritesBar();
                updateFavoriteButtonIcon();
                load();
            });
            favoritesRow.addView(chip);
        }
    }

    /**
     * The label is shown and the star updated at once from preferences, before the network call
     * returns. The coordinates are captured as locals so the background task is unaffected by a
     * later selection.
     */
    private void load() {
        double lat = prefs.getFloat("lat", 48.8566f);
        double lon = prefs.getFloat("lon", 2.3522f);
        String label = prefs.getString("label", "Paris, \u00CEle-de-France, France");
        tvPlace.setText(label);
        updateFavoriteButtonIcon();
        if (!refresh.isRefreshing()) progress.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        io.execute(() -> {
            try {
                OpenMeteo.Forecast f = OpenMeteo.forecast(lat, lon);
                currentForecast = f;
                main.post(() -> show(f));
            } catch (Exception e) {
                currentForecast = null;
                main.post(() -> {
                    progress.setVisibility(View.GONE);
                    refresh.setRefreshing(false);
                    tvError.setText(getString(R.string.error_network));
                    tvError.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Must run on the main thread. It is called from load's posted result and from the settings
     * dialog with the cached forecast. It replaces every field and rebuilds both lists, so
     * repeated calls do not stack rows.
     */
    private void show(OpenMeteo.Forecast f) {
        progress.setVisibility(View.GONE);
        refresh.setRefreshing(false);
        content.setVisibility(View.VISIBLE);

        String[] conditions = getResources().getStringArray(R.array.conditions);
        // One category index selects both the symbol and the localized condition text.
        // R.array.conditions therefore needs an entry for each index.
        int cat = OpenMeteo.category(f.code);
        boolean isFr = Locale.getDefault().getLanguage().startsWith("fr");

        tvSymbol.setText(f.isDay ? SYMBOLS[cat] : SYMBOLS_NIGHT[cat]);
        tvTemp.setText(formatTemp(f.temp));
        tvCondition.setText(conditions[cat]);
        tvFeels.setText(getString(R.string.feels_like, formatTemp(f.feelsLike)));

        tvHumidity.setText(getString(R.string.humidity_value, f.humidity));
        // The second format argument is passed as an empty string.
        tvWind.setText(getString(R.string.wind_value, formatWind(f.wind, f.windDir), ""));
        tvPressure.setText(getString(R.string.pressure_value, formatPressure(f.pressure)));
        // Sunrise and sunset come from the first day. With no days the previous text stays.
        if (!f.days.isEmpty()) {
            tvSun.setText(getString(R.string.sun_value, f.days.get(0).sunrise, f.days.get(0).sunset));
        }

        // Indice UV
        tvUvValue.setText(String.format(Locale.getDefault(), "%.1f", f.uvIndex));
        // getUvInfo returns two strings: the badge first, then the advice.
        String[] uvInfo = OpenMeteo.getUvInfo(f.uvIndex, isFr);
        tvUvBadge.setText(uvInfo[0]);
        tvUvAdvice.setText(uvInfo[1]);

        // Indice Qualité de l'Air
        if (f.aqi >= 0) {
            tvAqiValue.setText(String.valueOf(Math.round(f.aqi)));
            String[] aqiInfo = OpenMeteo.getAqiInfo(f.aqi, isFr);
            tvAqiBadge.setText(aqiInfo[0]);
            String details = aqiInfo[1];
            if (f.pm25 >= 0) {
                details += String.format(Locale.getDefault(), "\nPM2.5: %.1f µg/m³", f.pm25);
            }
            tvAqiAdvice.setText(details);
        } else {
            tvAqiValue.setText("--");
            tvAqiBadge.setText("N/D");
            tvAqiAdvice.setText(isFr ? "Indice non disponible" : "Index unavailable");
        }

        // The time is taken from the device clock at draw time, so redrawing from settings updates
        // it, and the forecast's timezone name is shown beside it.
        tvUpdated.setText(getString(R.string.updated_at,
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()),
                f.timezone));

        LayoutInflater inflater = LayoutInflater.from(this);

        // Hourly rows always use the day symbols. A rain chance of 0 leaves the cell blank.
        hoursRow.removeAllViews();
        for (OpenMeteo.Hour h : f.hours) {
            View v = inflater.inflate(R.layout.item_hour, hoursRow, false);
            ((TextView) v.findViewById(R.id.hTime)).setText(h.time);
            ((TextView) v.findViewById(R.id.hSymbol)).setText(SYMBOLS[OpenMeteo.category(h.code)]);
            ((TextView) v.findViewById(R.id.hTemp)).setText(formatTemp(h.temp));
            ((TextView) v.findViewById(R.id.hRain)).setText(h.rainChance > 0 ? h.rainChance + " %" : "");
            hoursRow.addView(v);
        }

        daysList.removeAllViews();
        // Dates are parsed with Locale.ROOT so parsing does not depend on the device language. The
        // output format gives a local weekday and day, such as "lundi 3" in French, which
        // capitalize turns into "Lundi 3".
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        SimpleDateFormat out = new SimpleDateFormat("EEEE d", Locale.getDefault());
        for (int i = 0; i < f.days.size(); i++) {
            OpenMeteo.Day d = f.days.get(i);
            View v = inflater.inflate(R.layout.item_day, daysList, false);
            String name;
            // The first row is always labelled as today without checking its date. A date that
            // fails to parse is shown as received.
            try {
                name = i == 0 ? getString(R.string.today) : out.format(in.parse(d.date));
            } catch (ParseException e) {
                name = d.date;
            }
            ((TextView) v.findViewById(R.id.dName)).setText(capitalize(name));
            ((TextView) v.findViewById(R.id.dSymbol)).setText(SYMBOLS[OpenMeteo.category(d.code)]);
            ((TextView) v.findViewById(R.id.dRain)).setText(formatPrecip(d.rain));
            ((TextView) v.findViewById(R.id.dTemps)).setText(String.format(Locale.getDefault(), "%s / %s", formatTemp(d.max), formatTemp(d.min)));
            daysList.addView(v);
        }
    }

    /**
     * Uppercases only the first character, using the default locale. An empty string is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /**
     * Normalises any integer angle into 0 to 359, then rounds to the nearest of eight 45-degree
     * sectors. For 350: 350/45 = 7.78 rounds to 8, and 8 % 8 = 0 gives "N". For -90: ((-90 % 360)
     * + 360) % 360 = 270, and 270/45 = 6 gives "O".
     */
    private static String compass(int deg) {
        String[] p = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        return p[(int) Math.round(((deg % 360) + 360) % 360 / 45.0) % 8];
    }

    /**
     * Asks for permission only when neither fine nor coarse location is granted. The result
     * handler calls this method again after a grant. It uses only last known fixes and never
     * requests a fresh one.
     */
    private void requestUserLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQ_LOCATION);
        } else {
            Toast.makeText(this, R.string.locating, Toast.LENGTH_SHORT).show();
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return;
            Location best = null;
            try {
                Location locGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location locNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (locGps != null && locNet != null) {
                    // When both providers have a fix, the one with the later timestamp is kept.
                    best = locGps.getTime() > locNet.getTime() ? locGps : locNet;
                } else {
                    best = locGps != null ? locGps : locNet;
                }
            } catch (SecurityException e) {}

            if (best != null) {
                applyLocationCoordinates(best.getLatitude(), best.getLongitude());
            } else {
                Toast.makeText(this, "Position GPS introuvable. Activez le GPS et réessayez.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reverse geocoding runs on io because it can block. The fallback name and a coordinate label
     * stay in place if the geocoder is absent, returns nothing or throws. The locality is
     * preferred, then the feature name.
     */
    private void applyLocationCoordinates(double lat, double lon) {
        io.execute(() -> {
            String detectedName = "Ma position";
            String detectedLabel = String.format(Locale.getDefault(), "Lat: %.2f, Lon: %.2f", lat, lon);
            try {
                if (Geocoder.isPresent()) {
                    Geocoder g = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses = g.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        detectedName = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
                        StringBuilder sb = new StringBuilder(detectedName != null ? detectedName : "");
                        if (address.getAdminArea() != null) sb.append(", ").append(address.getAdminArea());
                        if (address.getCountryName() != null) sb.append(", ").append(address.getCountryName());
                        detectedLabel = sb.toString();
                    }
                }
            } catch (Exception ignored) {}

            String fName = detectedName != null ? detectedName : "Ma position";
            String fLabel = detectedLabel;
            // Preferences and views are updated on the main thread, in the same sequence as the
            // other selection paths.
            main.post(() -> {
                // A place found after the screen has gone away is dropped, as io no longer runs.
                if (isDestroyed()) return;
                prefs.edit()
                        .putString("name", fName)
                        .putString("label", fLabel)
                        .putFloat("lat", (float) lat)
                        .putFloat("lon", (float) lon)
                        .apply();
                renderFavoritesBar();
                updateFavoriteButtonIcon();
                load();
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_LOCATION) {
            // Either result is enough: fine location comes first in the request array, then
            // coarse, which is all that a user who grants only approximate location gives.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                requestUserLocation();
            } else {
                Toast.makeText(this, R.string.location_permission_needed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Preselects the radio buttons from the stored units, so an unknown stored value shows as the
     * metric default. Saving writes all four units at once.
     */
    private void showSettingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_settings, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        RadioGroup rgTemp = dialogView.findViewById(R.id.rgTemp);
        RadioGroup rgWind = dialogView.findViewById(R.id.rgWind);
        RadioGroup rgPressure = dialogView.findViewById(R.id.rgPressure);
        RadioGroup rgPrecip = dialogView.findViewById(R.id.rgPrecip);

        if ("f".equalsIgnoreCase(getUnitTemp())) rgTemp.check(R.id.rbTempF);
        else rgTemp.check(R.id.rbTempC);

        String uWind = getUnitWind();
        if ("mph".equalsIgnoreCase(uWind)) rgWind.check(R.id.rbWindMph);
        else if ("ms".equalsIgnoreCase(uWind)) rgWind.check(R.id.rbWindMs);
        else if ("knots".equalsIgnoreCase(uWind)) rgWind.check(R.id.rbWindKts);
        else rgWind.check(R.id.rbWindKmh);

        if ("inhg".equalsIgnoreCase(getUnitPressure())) rgPressure.check(R.id.rbPressureInhg);
        else rgPressure.check(R.id.rbPressureHpa);

        if ("in".equalsIgnoreCase(getUnitPrecip())) rgPrecip.check(R.id.rbPrecipIn);
        else rgPrecip.check(R.id.rbPrecipMm);

        dialogView.findViewById(R.id.btnSaveSettings).setOnClickListener(v -> {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("unit_temp", rgTemp.getCheckedRadioButtonId() == R.id.rbTempF ? "f" : "c");
            int windId = rgWind.getCheckedRadioButtonId();
            if (windId == R.id.rbWindMph) ed.putString("unit_wind", "mph");
            else if (windId == R.id.rbWindMs) ed.putString("unit_wind", "ms");
            else if (windId == R.id.rbWindKts) ed.putString("unit_wind", "knots");
            else ed.putString("unit_wind", "kmh");
            ed.putString("unit_pressure", rgPressure.getCheckedRadioButtonId() == R.id.rbPressureInhg ? "inhg" : "hpa");
            ed.putString("unit_precip", rgPrecip.getCheckedRadioButtonId() == R.id.rbPrecipIn ? "in" : "mm");
            ed.apply();
            dialog.dismiss();
            // Units only affect formatting, so a cached forecast is redrawn without fetching. load
            // runs only when the last fetch failed or none has succeeded yet.
            if (currentForecast != null) show(currentForecast);
            else load();
        });
        dialog.show();
    }

    /**
     * Builds a Leaflet page in a full-screen dialog, centred on the saved coordinates with a
     * marker. Double-to-string concatenation always uses a dot as the decimal point, so the
     * script's coordinate arrays stay valid in any locale. The script fetches the radar frame list
     * and overlays the last entry of radar.past. If that list is missing or empty, only the base
     * map appears.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showRadarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_radar, null);

        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .setView(dialogView)
                .create();

        WebView wv = dialogView.findViewById(R.id.webViewRadar);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        double lat = prefs.getFloat("lat", 48.8566f);
        double lon = prefs.getFloat("lon", 2.3522f);

        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'/>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'/>" +
                "<link rel='stylesheet' href='https://unpkg.com/leaflet@1.9.4/dist/leaflet.css'/>" +
                "<script src='https://unpkg.com/leaflet@1.9.4/dist/leaflet.js'></script>" +
                "<style>html,body,#map{height:100%;margin:0;padding:0;background:#0c192c;}</style></head><body><div id='map'></div>" +
                "<script>" +
                "var map = L.map('map', {zoomControl: true}).setView([" + lat + ", " + lon + "], 8);" +
                "L.tileLayer('https://{s}.basemaps.cartocdn.com/dark_all/{z}/{x}/{y}{r}.png', {" +
                "  attribution: '&copy; CartoDB & RainViewer', maxZoom: 18" +
                "}).addTo(map);" +
                "L.marker([" + lat + ", " + lon + "]).addTo(map).bindPopup('Position actuelle').openPopup();" +
                "fetch('https://api.rainviewer.com/public/weather-maps.json')" +
                "  .then(function(r){ return r.json(); })" +
                "  .then(function(data){" +
                "    if(data && data.radar && data.radar.past && data.radar.past.length > 0){" +
                "      var latest = data.radar.past[data.radar.past.length - 1];" +
                "      var radarUrl = data.host + latest.path + '/256/{z}/{x}/{y}/2/1_1.png';" +
                "      L.tileLayer(radarUrl, {opacity: 0.75, maxZoom: 18}).addTo(map);" +
                "    }" +
                "  }).catch(function(e){ console.log(e); });" +
                "</script></body></html>";

        // The base URL gives the page an https origin instead of a blank one.
        wv.loadDataWithBaseURL("https://api.rainviewer.com", html, "text/html", "utf-8", null);

        // The WebView is destroyed before the dialog is dismissed, by this button or by a cancel
        // (back or an outside tap).
        dialog.setOnCancelListener(d -> wv.destroy());
        dialogView.findViewById(R.id.btnCloseRadar).setOnClickListener(v -> {
            wv.destroy();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * A plain mutable holder that is stored as JSON by saveFavorites. It defines no equality, so
     * favorites are matched by the coordinate tolerance instead.
     */
    public static class FavoriteCity {
        public String name;
        public String label;
        public double lat;
        public double lon;
        public FavoriteCity(String name, String label, double lat, double lon) {
            this.name = name; this.label = label; this.lat = lat; this.lon = lon;
        }
    }
}
