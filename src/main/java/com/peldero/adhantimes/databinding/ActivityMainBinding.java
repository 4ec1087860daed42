/*
 * Wraps a view tree inflated from R.layout.activity_main, whose root is a SwipeRefreshLayout, and
 * gives callers typed, non-null references to its named children and to the root. Both inflate
 * overloads build the tree and hand it to bind, and callers that already hold such a tree can call
 * bind directly. bind looks up every required id in a fixed order and builds the object only when
 * all of them are found. The first id that is not found stops the search and is reported by its
 * resource name in a NullPointerException. After construction the object holds only final
 * references and does no further lookups.
 */
package com.peldero.adhantimes.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldero.adhantimes.R;

/**
 * ViewBinding for {@code R.layout.activity_main}
 */
public final class ActivityMainBinding implements ViewBinding {

    /**
     * This is the same object as the public refresh field. It stays private and is returned from
     * getRoot, so the ViewBinding interface can hand out the root already typed as
     * SwipeRefreshLayout.
     */
    @NonNull
    private final SwipeRefreshLayout rootView;

    /**
     * Every public field is assigned once by the private constructor and never changes afterwards.
     * The declared type must match the widget class in the layout, because findChildViewById
     * returns whatever type the assignment asks for. A mismatch therefore shows up as a
     * ClassCastException inside bind, at the line that looks the view up.
     */
    @NonNull
    public final ImageView btnFavorite;

    @NonNull
    public final ImageView btnLocation;

    /**
     * It is declared as a LinearLayout, so the layout entry with this id must be a LinearLayout or
     * a subclass of it, whatever its name suggests.
     */
    @NonNull
    public final LinearLayout btnOpenRadar;

    @NonNull
    public final ImageView btnSettings;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final LinearLayout daysList;

    @NonNull
    public final LinearLayout favoritesRow;

    @NonNull
    public final LinearLayout hoursRow;

    @NonNull
    public final ProgressBar progress;

    // This is the root view. We can hold a self-reference to it.
    @NonNull
    public final SwipeRefreshLayout refresh;

    /**
     * The layout must declare an AutoCompleteTextView, or a subclass of it, for this id.
     */
    @NonNull
    public final AutoCompleteTextView search;

    @NonNull
    public final TextView tvAqiAdvice;

    @NonNull
    public final TextView tvAqiBadge;

    @NonNull
    public final TextView tvAqiValue;

    @NonNull
    public final TextView tvCondition;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final TextView tvFeels;

    @NonNull
    public final TextView tvHumidity;

    @NonNull
    public final TextView tvPlace;

    @NonNull
    public final TextView tvPressure;

    @NonNull
    public final TextView tvSun;

    @NonNull
    public final TextView tvSymbol;

    @NonNull
    public final TextView tvTemp;

    @NonNull
    public final TextView tvUpdated;

    @NonNull
    public final TextView tvUvAdvice;

    @NonNull
    public final TextView tvUvBadge;

    @NonNull
    public final TextView tvUvValue;

    @NonNull
    public final TextView tvWind;

    /**
     * The constructor is private, so bind is the only way to get an instance, and bind calls it
     * only after every lookup has returned non-null.
     */
    private ActivityMainBinding(@NonNull SwipeRefreshLayout rootView,
                                @NonNull ImageView btnFavorite,
                                @NonNull ImageView btnLocation,
                                @NonNull LinearLayout btnOpenRadar,
                                @NonNull ImageView btnSettings,
                                @NonNull LinearLayout content,
                                @NonNull LinearLayout daysList,
                                @NonNull LinearLayout favoritesRow,
                                @NonNull LinearLayout hoursRow,
                                @NonNull ProgressBar progress,
                                @NonNull SwipeRefreshLayout refresh,
                                @NonNull AutoCompleteTextView search,
                                @NonNull TextView tvAqiAdvice,
                                @NonNull TextView tvAqiBadge,
                                @NonNull TextView tvAqiValue,
                                @NonNull TextView tvCondition,
                                @NonNull TextView tvError,
                                @NonNull TextView tvFeels,
                                @NonNull TextView tvHumidity,
                                @NonNull TextView tvPlace,
                                @NonNull TextView tvPressure,
                                @NonNull TextView tvSun,
                                @NonNull TextView tvSymbol,
                                @NonNull TextView tvTemp,
                                @NonNull TextView tvUpdated,
                                @NonNull TextView tvUvAdvice,
                                @NonNull TextView tvUvBadge,
                                @NonNull TextView tvUvValue,
                                @NonNull TextView tvWind) {
        // bind passes its arguments by position, and many neighbouring parameters share the
        // TextView type. Reordering parameters here without matching the call in bind would still
        // compile but would silently swap fields, for example tvAqiAdvice and tvAqiBadge.
        this.rootView = rootView;
        this.btnFavorite = btnFavorite;
        this.btnLocation = btnLocation;
        this.btnOpenRadar = btnOpenRadar;
        this.btnSettings = btnSettings;
        this.content = content;
        this.daysList = daysList;
        this.favoritesRow = favoritesRow;
        this.hoursRow = hoursRow;
        this.progress = progress;
        this.refresh = refresh;
        this.search = search;
        this.tvAqiAdvice = tvAqiAdvice;
        this.tvAqiBadge = tvAqiBadge;
        this.tvAqiValue = tvAqiValue;
        this.tvCondition = tvCondition;
        this.tvError = tvError;
        this.tvFeels = tvFeels;
        this.tvHumidity = tvHumidity;
        this.tvPlace = tvPlace;
        this.tvPressure = tvPressure;
        this.tvSun = tvSun;
        this.tvSymbol = tvSymbol;
        this.tvTemp = tvTemp;
        this.tvUpdated = tvUpdated;
        this.tvUvAdvice = tvUvAdvice;
        this.tvUvBadge = tvUvBadge;
        this.tvUvValue = tvUvValue;
        this.tvWind = tvWind;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        // Returns the same instance that refresh holds, so callers can use either one.
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and attachToParent false, so the null parent is never dereferenced.
        // The inflated root then gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so that the inflater uses the parent's
        // layout params for the root without attaching it. Attaching, when asked for, happens in
        // the next step.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly; the root is appended as the parent's last child.
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookup and its failure handling all live in bind, so any exception from bind reaches
        // the caller of inflate unchanged.
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup that is in progress. After any null result it
        // therefore still names the view that was missing, and the error path reads it.
        int id;
        // Leaving this labeled block by any route other than the return inside it leads straight
        // to the error path below.
        missingId:
        {
            id = R.id.btnFavorite;
            // findChildViewById searches the descendants of rootView but not rootView itself, and
            // it returns null when rootView is not a ViewGroup. In that case the first lookup
            // already fails.
            ImageView btnFavorite = ViewBindings.findChildViewById(rootView, id);
            if (btnFavorite != null) {
                id = R.id.btnLocation;
                ImageView btnLocation = ViewBindings.findChildViewById(rootView, id);
                if (btnLocation != null) {
                    id = R.id.btnOpenRadar;
                    LinearLayout btnOpenRadar = ViewBindings.findChildViewById(rootView, id);
                    if (btnOpenRadar != null) {
                        id = R.id.btnSettings;
                        ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
                        if (btnSettings != null) {
                            id = R.id.content;
                            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
                            if (content != null) {
                                id = R.id.daysList;
                                LinearLayout daysList = ViewBindings.findChildViewById(rootView, id);
                                if (daysList != null) {
                                    id = R.id.favoritesRow;
                                    LinearLayout favoritesRow = ViewBindings.findChildViewById(rootView, id);
                                    if (favoritesRow != null) {
                                        id = R.id.hoursRow;
                                        LinearLayout hoursRow = ViewBindings.findChildViewById(rootView, id);
                                        if (hoursRow != null) {
                                            id = R.id.progress;
                                            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
                                            if (progress != null) {
                                                // The root view itself is the SwipeRefreshLayout
                                                SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView;
                                                // The cast just above runs before search is looked
                                                // up. A root of another class therefore fails with a
                                                // ClassCastException only after the first nine
                                                // lookups have passed. refresh has no id lookup of
                                                // its own, because findChildViewById never returns
                                                // the root itself.
                                                id = R.id.search;
                                                AutoCompleteTextView search = ViewBindings.findChildViewById(rootView, id);
                                                if (search != null) {
                                                    id = R.id.tvAqiAdvice;
                                                    TextView tvAqiAdvice = ViewBindings.findChildViewById(rootView, id);
                                                    if (tvAqiAdvice != null) {
                                                        id = R.id.tvAqiBadge;
                                                        TextView tvAqiBadge = ViewBindings.findChildViewById(rootView, id);
                                                        if (tvAqiBadge != null) {
                                                            id = R.id.tvAqiValue;
                                                            TextView tvAqiValue = ViewBindings.findChildViewById(rootView, id);
                                                            if (tvAqiValue != null) {
                                                                id = R.id.tvCondition;
                                                                TextView tvCondition = ViewBindings.findChildViewById(rootView, id);
                                                                if (tvCondition != null) {
                                                                    // Example: if the layout lacked tvError, every
                                                                    // lookup up to tvCondition succeeds and id is set to
                                                                    // R.id.tvError. The lookup then returns null, every
                                                                    // enclosing if is skipped, and the exception message
                                                                    // ends in id/tvError.
                                                                    id = R.id.tvError;
                                                                    TextView tvError = ViewBindings.findChildViewById(rootView, id);
                                                                    if (tvError != null) {
                                                                        id = R.id.tvFeels;
                                                                        TextView tvFeels = ViewBindings.findChildViewById(rootView, id);
                                                                        if (tvFeels != null) {
                                                                            id = R.id.tvHumidity;
                                                                            TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvHumidity != null) {
                                                                                id = R.id.tvPlace;
                                                                                TextView tvPlace = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvPlace != null) {
                                                                                    id = R.id.tvPressure;
                                                                                    TextView tvPressure = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvPressure != null) {
                                                                                        id = R.id.tvSun;
                                                                                        TextView tvSun = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvSun != null) {
                                                                                            id = R.id.tvSymbol;
                                                                                            TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tvSymbol != null) {
                                                                                                id = R.id.tvTemp;
                                                                                                TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tvTemp != null) {
                                                                                                    id = R.id.tvUpdated;
                                                                                                    TextView tvUpdated = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tvUpdated != null) {
                                                                                                        id = R.id.tvUvAdvice;
                                                                                                        TextView tvUvAdvice = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tvUvAdvice != null) {
                                                                                                            id = R.id.tvUvBadge;
                                                                                                            TextView tvUvBadge = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tvUvBadge != null) {
                                                                                                                id = R.id.tvUvValue;
                                                                                                                TextView tvUvValue = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tvUvValue != null) {
                                                                                                                    id = R.id.tvWind;
                                                                                                                    TextView tvWind = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tvWind != null) {
                                                                                                                        // rootView is cast again here and passed as the
                                                                                                                        // first argument as well as through refresh, so the
                                                                                                                        // private rootView field and the public refresh
                                                                                                                        // field refer to one object.
                                                                                                                        return new ActivityMainBinding((SwipeRefreshLayout) rootView, btnFavorite, btnLocation, btnOpenRadar, btnSettings, content, daysList, favoritesRow, hoursRow, progress, refresh, search, tvAqiAdvice, tvAqiBadge, tvAqiValue, tvCondition, tvError, tvFeels, tvHumidity, tvPlace, tvPressure, tvSun, tvSymbol, tvTemp, tvUpdated, tvUvAdvice, tvUvBadge, tvUvValue, tvWind);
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
            // This is reached only when some lookup returned null, because a full success has
            // already returned from inside the nested ifs.
            break missingId;
        }
        // getResourceName turns the numeric id into a full name of the form package:type/entry,
        // which makes the message readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id is reported. Any ids later in the chain are never checked, so
        // fixing one missing view can reveal the next.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
