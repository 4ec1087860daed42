/*
 * Binds a tree inflated from R.layout.dialog_settings, whose root is a ScrollView, to a Button,
 * ten RadioButtons and four RadioGroups. Callers use either inflate overload, which both end in
 * bind, or call bind on an existing tree. bind looks up every id in a fixed order, with all
 * buttons first and then the groups. It builds the object only when every lookup succeeds, and
 * otherwise throws a NullPointerException naming the first absent id. The binding holds references
 * only: it reads no checked state and applies no settings.
 */
package com.peldero.adhantimes.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldero.adhantimes.R;

/**
 * ViewBinding for {@code R.layout.dialog_settings}
 */
public final class DialogSettingsBinding implements ViewBinding {

    /**
     * This is the root itself, returned by getRoot. It is never looked up by id, because
     * findChildViewById skips the root.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * It must be a Button, or a subclass of it, in the layout, or the assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final Button btnSaveSettings;

    // Precipitation
    @NonNull
    public final RadioButton rbPrecipIn;
    /**
     * Each RadioButton is found on its own, separately from its group. bind does not check which
     * RadioGroup contains a button, nor which button is checked.
     */
    @NonNull
    public final RadioButton rbPrecipMm;

    // Pressure
    @NonNull
    public final RadioButton rbPressureHpa;
    @NonNull
    public final RadioButton rbPressureInhg;

    // Temperature
    @NonNull
    public final RadioButton rbTempC;
    @NonNull
    public final RadioButton rbTempF;

    // Wind
    @NonNull
    public final RadioButton rbWindKmh;
    /**
     * The wind section has four buttons, while each of the other sections has two. All four must
     * exist for bind to succeed.
     */
    @NonNull
    public final RadioButton rbWindKts;
    @NonNull
    public final RadioButton rbWindMph;
    @NonNull
    public final RadioButton rbWindMs;

    /**
     * The groups are looked up after all ten buttons, so a missing group is reported only when
     * every button was found.
     */
    @NonNull
    public final RadioGroup rgPrecip;
    @NonNull
    public final RadioGroup rgPressure;
    @NonNull
    public final RadioGroup rgTemp;
    @NonNull
    public final RadioGroup rgWind;

    /**
     * bind calls this constructor positionally with ten RadioButtons in a row. Swapping two of
     * them in either place, for example rbTempC and rbTempF, still compiles but crosses the
     * fields.
     */
    private DialogSettingsBinding(@NonNull ScrollView rootView,
                                  @NonNull Button btnSaveSettings,
                                  @NonNull RadioButton rbPrecipIn,
                                  @NonNull RadioButton rbPrecipMm,
                                  @NonNull RadioButton rbPressureHpa,
                                  @NonNull RadioButton rbPressureInhg,
                                  @NonNull RadioButton rbTempC,
                                  @NonNull RadioButton rbTempF,
                                  @NonNull RadioButton rbWindKmh,
                                  @NonNull RadioButton rbWindKts,
                                  @NonNull RadioButton rbWindMph,
                                  @NonNull RadioButton rbWindMs,
                                  @NonNull RadioGroup rgPrecip,
                                  @NonNull RadioGroup rgPressure,
                                  @NonNull RadioGroup rgTemp,
                                  @NonNull RadioGroup rgWind) {
        // Each parameter is stored unchanged. Non-null is guaranteed by bind, which returns only
        // after every lookup succeeded.
        this.rootView = rootView;
        this.btnSaveSettings = btnSaveSettings;
        this.rbPrecipIn = rbPrecipIn;
        this.rbPrecipMm = rbPrecipMm;
        this.rbPressureHpa = rbPressureHpa;
        this.rbPressureInhg = rbPressureInhg;
        this.rbTempC = rbTempC;
        this.rbTempF = rbTempF;
        this.rbWindKmh = rbWindKmh;
        this.rbWindKts = rbWindKts;
        this.rbWindMph = rbWindMph;
        this.rbWindMs = rbWindMs;
        this.rgPrecip = rgPrecip;
        this.rgPressure = rgPressure;
        this.rgTemp = rgTemp;
        this.rgWind = rgWind;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the ScrollView root, which is the view a caller would place into a dialog or
        // parent.
        return rootView;
    }

    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // The parent is null and attachToParent is false, so the root gets no parent layout params
        // and no parent is dereferenced.
        return inflate(inflater, null, false);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when a parent is given. The parent only supplies layout
        // params, and attaching is done explicitly below.
        View root = inflater.inflate(R.layout.dialog_settings, parent, false);
        // When this flag is true, parent must be non-null, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does all lookups, so a missing view fails here with the id named.
        return bind(root);
    }

    @NonNull
    public static DialogSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // id is set before each lookup so that, after a null result, it still names the view
            // that could not be found.
            id = R.id.btnSaveSettings;
            Button btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSaveSettings != null) {
                id = R.id.rbPrecipIn;
                RadioButton rbPrecipIn = ViewBindings.findChildViewById(rootView, id);
                if (rbPrecipIn != null) {
                    id = R.id.rbPrecipMm;
                    RadioButton rbPrecipMm = ViewBindings.findChildViewById(rootView, id);
                    if (rbPrecipMm != null) {
                        id = R.id.rbPressureHpa;
                        RadioButton rbPressureHpa = ViewBindings.findChildViewById(rootView, id);
                        if (rbPressureHpa != null) {
                            id = R.id.rbPressureInhg;
                            RadioButton rbPressureInhg = ViewBindings.findChildViewById(rootView, id);
                            if (rbPressureInhg != null) {
                                id = R.id.rbTempC;
                                RadioButton rbTempC = ViewBindings.findChildViewById(rootView, id);
                                if (rbTempC != null) {
                                    id = R.id.rbTempF;
                                    RadioButton rbTempF = ViewBindings.findChildViewById(rootView, id);
                                    if (rbTempF != null) {
                                        id = R.id.rbWindKmh;
                                        RadioButton rbWindKmh = ViewBindings.findChildViewById(rootView, id);
                                        if (rbWindKmh != null) {
                                            id = R.id.rbWindKts;
                                            RadioButton rbWindKts = ViewBindings.findChildViewById(rootView, id);
                                            if (rbWindKts != null) {
                                                id = R.id.rbWindMph;
                                                RadioButton rbWindMph = ViewBindings.findChildViewById(rootView, id);
                                                if (rbWindMph != null) {
                                                    id = R.id.rbWindMs;
                                                    RadioButton rbWindMs = ViewBindings.findChildViewById(rootView, id);
                                                    if (rbWindMs != null) {
                                                        // Example: if rgTemp were absent, all ten buttons
                                                        // and rgPrecip and rgPressure are found, id becomes
                                                        // R.id.rgTemp, and the lookup returns null. Control
                                                        // then falls out of every if, and the message ends
                                                        // in id/rgTemp.
                                                        id = R.id.rgPrecip;
                                                        RadioGroup rgPrecip = ViewBindings.findChildViewById(rootView, id);
                                                        if (rgPrecip != null) {
                                                            id = R.id.rgPressure;
                                                            RadioGroup rgPressure = ViewBindings.findChildViewById(rootView, id);
                                                            if (rgPressure != null) {
                                                                id = R.id.rgTemp;
                                                                RadioGroup rgTemp = ViewBindings.findChildViewById(rootView, id);
                                                                if (rgTemp != null) {
                                                                    id = R.id.rgWind;
                                                                    RadioGroup rgWind = ViewBindings.findChildViewById(rootView, id);
                                                                    if (rgWind != null) {
                                                                        // The root is cast to ScrollView only here, so a
                                                                        // root of another class passes every lookup and then
                                                                        // fails with ClassCastException.
                                                                        return new DialogSettingsBinding((ScrollView) rootView, btnSaveSettings, rbPrecipIn, rbPrecipMm, rbPressureHpa, rbPressureInhg, rbTempC, rbTempF, rbWindKmh, rbWindKts, rbWindMph, rbWindMs, rgPrecip, rgPressure, rgTemp, rgWind);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This is reached only after some lookup returned null, since full success has already
            // returned above.
            break missingId;
        }
        // The numeric id is converted to its package:type/entry name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id is reported; lookups after it never run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
