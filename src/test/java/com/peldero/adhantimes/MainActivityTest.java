/*
 * Builds MainActivity with Robolectric and drives it through its views as a user would: starting
 * it, typing in the search field, tapping favorite chips, the star, the location, settings and
 * radar buttons, and pulling to refresh. Each test then checks the drawn text, the drawable
 * resource ids and what was saved in the "meteo" shared preferences. Work that MainActivity runs
 * on its io thread only shows up on screen once the main looper is idled, so the helpers alternate
 * idling with short real sleeps. Each test calls start() itself, so a test may change the server
 * first, as the server-down test does.
 */
package com.peldero.adhantimes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of MainActivity, used as a person would, against the stand-in Open-Meteo server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test object for each test, and so a new StandInServer; its server field is
     * what a test stops or alters before calling start().
     */
    @Rule
    public final StandInServer openMeteo = new StandInServer();

    /**
     * Kept next to activity because recreate() and the pause, stop and destroy chain go through
     * the controller; after recreate() the activity must be read from it again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the views and the first
        // load request exist when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper while the activity's io thread works, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline; done is checked after each idle, so a condition met by the last
        // posted task is still seen before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets the results that the io thread has posted run on the main thread
            // before done is checked.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // The short sleep gives the io thread real time, since idle() only runs what the main
            // looper already holds.
            Thread.sleep(10);
        }
    }

    /** Types into the search field and lets the 350 ms debounce pass. */
    private AutoCompleteTextView type(String query) {
        AutoCompleteTextView search = view(R.id.search);
        search.requestFocus();
        search.setText(query);
        // idleFor moves the looper's clock, so it is this step and not real time that fires the
        // delayed search; the fetch that the search starts still needs await.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        return search;
    }

    private void awaitForecast() throws InterruptedException {
        // Progress gone alone also holds after a network error, as the server-down test shows, so
        // the content must be visible as well.
        await(() -> view(R.id.progress).getVisibility() == View.GONE
                && view(R.id.content).getVisibility() == View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked: a wrong type at the call site fails only where the result is
        // used.
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private SharedPreferences prefs() {
        // Mode 0 is private; the tests read the name, lat and unit_* keys from this file to see
        // what MainActivity saved.
        return activity.getSharedPreferences("meteo", 0);
    }

    private static int drawableOf(ImageView v) {
        // Compares the resource id that Robolectric records for the drawable, so the check does
        // not depend on drawable object identity.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startsOnParisAndDrawsItsForecast() throws Exception {
        start();
        // The label and the filled star are checked before awaitForecast, so they must already be
        // set by setup itself.
        assertEquals("Paris, \u00CEle-de-France, France", text(R.id.tvPlace));
        assertEquals(R.drawable.ic_star_filled_24dp, drawableOf(view(R.id.btnFavorite)));
        awaitForecast();

        // Only formats are matched, since the values come from the server; the wind direction is
        // one or two French compass letters, O for west.
        assertTrue(text(R.id.tvTemp).matches("-?\\d+\u00B0C"));
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.conditions))
                .contains(text(R.id.tvCondition)));
        assertTrue(text(R.id.tvWind).matches("Vent \\d+ km/h [NSEO]{1,2}"));
        assertTrue(text(R.id.tvPressure).matches("Pression \\d+ hPa"));
        assertTrue(text(R.id.tvSun).matches("Lever \\d\\d:\\d\\d \u00B7 Coucher \\d\\d:\\d\\d"));
        // The update line ends with the forecast's timezone in parentheses, here GMT for Paris,
        // against GMT+09:00 for Tokyo further down.
        assertTrue(text(R.id.tvUpdated).endsWith("(GMT)"));
        assertFalse(text(R.id.tvUvBadge).isEmpty());
        // The badge must not read N/D and the advice must carry the PM2.5 value, so the
        // air-quality answer reached the screen.
        assertFalse(text(R.id.tvAqiBadge).equals("N/D"));
        assertTrue(text(R.id.tvAqiAdvice).contains("PM2.5: "));

        LinearLayout hours = view(R.id.hoursRow);
        // 24 hour cells match OpenMeteo's HOURS cap counted from the current hour; the 7 day rows
        // start with today, named Aujourd'hui.
        assertEquals(24, hours.getChildCount());
        assertTrue(((TextView) hours.getChildAt(0).findViewById(R.id.hTemp)).getText().toString().endsWith("\u00B0C"));
        LinearLayout days = view(R.id.daysList);
        assertEquals(7, days.getChildCount());
        assertEquals("Aujourd'hui", ((TextView) days.getChildAt(0).findViewById(R.id.dName)).getText().toString());
    }

    @Test
    public void showsTheNetworkErrorWhenTheServerIsDown() throws Exception {
        // Stopped before start(), so the very first load fails.
        openMeteo.server.stop(0);
        start();
        await(() -> view(R.id.tvError).getVisibility() == View.VISIBLE);
        // The error text must show and the spinner must be hidden, so the failure does not leave
        // the screen loading.
        assertEquals(activity.getString(R.string.error_network), text(R.id.tvError));
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
    }

    @Test
    public void pullingDownReloadsTheForecast() throws Exception {
        start();
        awaitForecast();
        SwipeRefreshLayout refresh = view(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // A synthetic drag: down near the top centre, a move every 20 px down to 1000 px, then up,
        // far past the pull needed to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // Checked right after the release, so the gesture itself, not the finished load, has set
        // the indicator.
        assertTrue(refresh.isRefreshing());
        // Robolectric runs view animations without drawing, so the drawn frame that ends the
        // spinner's animation (an ImageView's) and calls its onAnimationEnd is played here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onAnimationEnd is protected on View, hence reflection and setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only ImageView children are played, which is where the spinner sits; the app's own
        // content is skipped.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) animationEnd.invoke(refresh.getChildAt(i));
        }
        // The indicator stops only when the reload that the pull started has drawn its forecast.
        await(() -> !refresh.isRefreshing());
        // The pull reload ends without an error and without leaving the full-screen progress
        // shown.
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals(View.GONE, view(R.id.tvError).getVisibility());
    }

    @Test
    public void searchOpensPlacesAndPickingOneLoadsIt() throws Exception {
        start();
        awaitForecast();
        // One letter gives no adapter even after the debounce plus 300 ms of real time and an
        // idle, so a query this short is never searched.
        AutoCompleteTextView search = type("L");
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(search.getAdapter());

        // Two letters are enough; the server answers exactly one place for "ly".
        type("ly");
        await(search::isPopupShowing);
        assertEquals(1, search.getAdapter().getCount());
        // Selecting row 0 and then completing plays a tap on the dropdown: the pick is saved under
        // name, shown with its label, and the field is cleared.
        search.setListSelection(0);
        search.performCompletion();
        assertEquals("Lyon", prefs().getString("name", null));
        assertEquals("Lyon, Auvergne-Rh\u00F4ne-Alpes, France", text(R.id.tvPlace));
        assertEquals("", search.getText().toString());
        awaitForecast();

        // The keyboard action takes the first place found.
        type("mars");
        await(search::isPopupShowing);
        // The search action picks the first result of the list; the latitude is saved as a float,
        // hence the 1e-3 tolerance.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Marseille", prefs().getString("name", null));
        assertEquals(43.297f, prefs().getFloat("lat", 0), 1e-3);

        // A search still in its debounce window is dropped when the screen goes away.
        search.setText("nice");
        // Destroying before the 350 ms pass, then moving the clock, must neither load a place nor
        // throw; no assertion follows because reaching the end is the check.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    @Test
    public void favoritesBarHighlightsTheCurrentPlaceAndSelectsOnTap() throws Exception {
        start();
        LinearLayout bar = view(R.id.favoritesRow);
        // The bar starts with five chips; the chip of the current place has the selected
        // background and the others the plain one.
        assertEquals(5, bar.getChildCount());
        assertEquals("\u2605 Paris", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.chip_favorite_selected, backgroundOf(bar.getChildAt(0)));
        assertEquals(R.drawable.chip_favorite, backgroundOf(bar.getChildAt(4)));

        // A tap saves Tokyo and moves the selected background from the first chip to the tapped
        // one; "Tokyo, Japon" has no middle part because Place.label drops an admin1 equal to the
        // name.
        bar.getChildAt(4).performClick();
        assertEquals("Tokyo", prefs().getString("name", null));
        assertEquals("Tokyo, Japon", text(R.id.tvPlace));
        assertEquals(R.drawable.chip_favorite, backgroundOf(bar.getChildAt(0)));
        assertEquals(R.drawable.chip_favorite_selected, backgroundOf(bar.getChildAt(4)));
        awaitForecast();
        assertTrue(text(R.id.tvUpdated).endsWith("(GMT+09:00)"));
    }

    @Test
    public void starRemovesAndAddsTheCurrentPlaceAndTheListSurvivesARestart() {
        start();
        // The first tap on the filled star removes Paris: the toast changes, the star turns to
        // outline and the bar goes from five chips to four.
        activity.findViewById(R.id.btnFavorite).performClick();
        assertEquals(activity.getString(R.string.removed_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline_24dp, drawableOf(view(R.id.btnFavorite)));
        assertEquals(4, this.<LinearLayout>view(R.id.favoritesRow).getChildCount());

        // recreate() builds a new activity, so activity is read again; the four chips and the
        // outline star come back from what was saved.
        controller.recreate();
        activity = controller.get();
        assertEquals(4, this.<LinearLayout>view(R.id.favoritesRow).getChildCount());
        assertEquals(R.drawable.ic_star_outline_24dp, drawableOf(view(R.id.btnFavorite)));

        // Adding puts Paris back at the end of the bar, index 4, not at its old first place, and
        // marks it selected as the current place.
        activity.findViewById(R.id.btnFavorite).performClick();
        assertEquals(activity.getString(R.string.added_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_filled_24dp, drawableOf(view(R.id.btnFavorite)));
        LinearLayout bar = view(R.id.favoritesRow);
        assertEquals("\u2605 Paris", ((TextView) bar.getChildAt(4)).getText().toString());
        assertEquals(R.drawable.chip_favorite_selected, backgroundOf(bar.getChildAt(4)));
    }

    /** Plays a device geocoder that answers what the test sets. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static so the test can set answers that the shadow instances, which Robolectric creates
         * itself, will read.
         */
        static List<Address> addresses = new ArrayList<>();
        /** When set, counted down on a call, which then waits until the io thread is interrupted. */
        static CountDownLatch entered;

        @Implementation
        protected static boolean isPresent() { return true; }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws InterruptedException {
            // Counting down tells the test that the io thread is inside the lookup; the endless
            // sleep holds it there and can end only by InterruptedException.
            if (entered != null) {
                entered.countDown();
                Thread.sleep(Long.MAX_VALUE);
            }
            return addresses;
        }
    }

    /**
     * The time set here is what lets the activity rank fixes: a larger time is the newer fix.
     */
    private static Location fix(String provider, double lat, double lon, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        return l;
    }

    @Test
    @Config(shadows = TestGeocoder.class)
    public void myLocationAsksPermissionThenTakesTheNewestFix() throws Exception {
        start();
        View button = view(R.id.btnLocation);
        button.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked));
        // Request code 101 answers the permission request made by the tap; both denied gives the
        // location_permission_needed toast.
        activity.onRequestPermissionsResult(101, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.location_permission_needed), ShadowToast.getTextOfLatestToast());
        // Approximate location alone is enough.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With coarse granted but no last known fix from any provider, the answer is the "Position
        // GPS introuvable" toast.
        activity.onRequestPermissionsResult(101, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Position GPS introuvable"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        button.performClick();
        // Both permissions granted and still no fix gives the same toast on a plain tap.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Position GPS introuvable"));

        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The network fix at time 2000 (45.76, 4.84) is newer than the GPS fix at 1000, so it wins
        // and the geocoder turns it into Lyon.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.69, 139.69, 1000));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 45.76, 4.84, 2000));
        Address address = new Address(Locale.FRANCE);
        address.setLocality("Lyon");
        address.setAdminArea("Auvergne-Rh\u00F4ne-Alpes");
        address.setCountryName("France");
        TestGeocoder.addresses = List.of(address);
        button.performClick();
        // The locating toast shows at once, while the lookup and the save happen on the io thread,
        // hence await.
        assertEquals(activity.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        await(() -> "Lyon".equals(prefs().getString("name", null)));
        assertEquals("Lyon, Auvergne-Rh\u00F4ne-Alpes, France", text(R.id.tvPlace));
        assertEquals(45.76f, prefs().getFloat("lat", 0), 1e-4);
        awaitForecast();

        // A geocoder with no answer leaves the fallback name and a coordinate label.
        TestGeocoder.addresses = List.of();
        // The GPS fix at 3000 is now the newest; with an empty geocoder answer the name falls back
        // to "Ma position" and the label shows coordinates.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.69, 139.69, 3000));
        button.performClick();
        await(() -> "Ma position".equals(prefs().getString("name", null)));
        assertEquals(35.69f, prefs().getFloat("lat", 0), 1e-4);
        assertTrue(text(R.id.tvPlace).startsWith("Lat: 35"));

        // A place found after the screen has gone away is dropped, not loaded.
        TestGeocoder.entered = new CountDownLatch(1);
        // The io thread is parked inside getFromLocation when the activity is destroyed;
        // awaitTermination on the io executor, read by reflection, passes only if destroying it
        // shut the executor down and the interrupt freed the thread.
        button.performClick();
        assertTrue(TestGeocoder.entered.await(5, TimeUnit.SECONDS));
        controller.pause().stop().destroy();
        Field io = MainActivity.class.getDeclaredField("io");
        io.setAccessible(true);
        assertTrue(((ExecutorService) io.get(activity)).awaitTermination(5, TimeUnit.SECONDS));
        // Runs whatever the io thread posted, which must not load a place into the destroyed
        // screen.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void unitsDialogShowsStoredUnitsAndRedrawsTheCachedForecast() throws Exception {
        start();
        awaitForecast();
        activity.findViewById(R.id.btnSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing stored, the dialog checks Celsius, km/h, hPa and mm.
        assertEquals(R.id.rbTempC, ((RadioGroup) dialog.findViewById(R.id.rgTemp)).getCheckedRadioButtonId());
        assertEquals(R.id.rbWindKmh, ((RadioGroup) dialog.findViewById(R.id.rgWind)).getCheckedRadioButtonId());
        assertEquals(R.id.rbPressureHpa, ((RadioGroup) dialog.findViewById(R.id.rgPressure)).getCheckedRadioButtonId());
        assertEquals(R.id.rbPrecipMm, ((RadioGroup) dialog.findViewById(R.id.rgPrecip)).getCheckedRadioButtonId());

        // Each click checks that button in its group; Save then stores f, mph, inhg and in and
        // closes the dialog.
        for (int id : new int[]{R.id.rbTempF, R.id.rbWindMph, R.id.rbPressureInhg, R.id.rbPrecipIn}) {
            dialog.findViewById(id).performClick();
        }
        dialog.findViewById(R.id.btnSaveSettings).performClick();
        // Drawn at once from the cached forecast, with no fetch and no spinner.
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertTrue(text(R.id.tvTemp).matches("-?\\d+\u00B0F"));
        assertTrue(text(R.id.tvWind).contains(" mph "));
        // inHg shows two decimals; the separator may be a point or a comma depending on the number
        // format.
        assertTrue(text(R.id.tvPressure).matches("Pression \\d+[.,]\\d\\d inHg"));
        LinearLayout days = view(R.id.daysList);
        for (int i = 0; i < days.getChildCount(); i++) {
            String rain = ((TextView) days.getChildAt(i).findViewById(R.id.dRain)).getText().toString();
            // A day without rain shows an empty string; any other ends with " in".
            assertTrue(rain, rain.isEmpty() || rain.endsWith(" in"));
        }
        assertEquals("f", prefs().getString("unit_temp", null));
        assertEquals("mph", prefs().getString("unit_wind", null));
        assertEquals("inhg", prefs().getString("unit_pressure", null));
        assertEquals("in", prefs().getString("unit_precip", null));

        activity.findViewById(R.id.btnSettings).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reopening shows the newly stored choices.
        assertEquals(R.id.rbTempF, ((RadioGroup) dialog.findViewById(R.id.rgTemp)).getCheckedRadioButtonId());
        assertEquals(R.id.rbWindMph, ((RadioGroup) dialog.findViewById(R.id.rgWind)).getCheckedRadioButtonId());
    }

    @Test
    public void radarOpensTheMapOnTheSavedPlaceAndCloses() {
        start();
        activity.findViewById(R.id.btnOpenRadar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webViewRadar);
        // The radar page is loaded as data with a base URL; it must load leaflet.js and centre on
        // the saved place at zoom 8.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("leaflet.js"));
        // The coordinates are stored as floats, so the expected text is the float widened to
        // double, which prints more digits than 48.8566.
        assertTrue(page.contains("setView([" + (double) 48.8566f + ", " + (double) 2.3522f + "], 8)"));

        dialog.findViewById(R.id.btnCloseRadar).performClick();
        // Closing must destroy the WebView as well as dismiss the dialog.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertFalse(dialog.isShowing());
    }
}
