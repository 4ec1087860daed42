/*
 * Inflates each generated view binding under Robolectric and checks that its fields hold views
 * with the expected IDs, and that binding a layout without a required view fails with a message
 * that names it.
 */
package com.peldero.adhantimes.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;

import com.peldero.adhantimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each binding class inflates its layout and finds every view it names. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void eachBindingBindsItsLayout() {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        // The main layout's root view is itself the view with ID refresh, so the binding's field
        // and getRoot() are the same object.
        assertSame(main.getRoot(), main.refresh);
        assertEquals(R.id.tvWind, main.tvWind.getId());
        assertEquals(R.id.btnOpenRadar, main.btnOpenRadar.getId());
        assertEquals(R.id.rgWind, DialogSettingsBinding.inflate(inflater).rgWind.getId());
        assertEquals(R.id.webViewRadar, DialogRadarBinding.inflate(inflater).webViewRadar.getId());
        assertEquals(R.id.dTemps, ItemDayBinding.inflate(inflater).dTemps.getId());
        assertEquals(R.id.hTime, ItemHourBinding.inflate(inflater).hTime.getId());
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // An item-hour root has none of ItemDayBinding's views, so bind fails at dName, the first
        // one it looks up, and gives its full resource name.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ItemDayBinding.bind(ItemHourBinding.inflate(inflater).getRoot()));
        assertEquals("Missing required view with ID: com.peldero.adhantimes:id/dName", e.getMessage());
    }
}
