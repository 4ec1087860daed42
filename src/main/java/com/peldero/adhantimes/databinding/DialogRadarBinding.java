/*
 * Binds a tree inflated from R.layout.dialog_radar, whose root is a LinearLayout, to typed
 * references to the TextViews btnCloseRadar and tvRadarTitle, the ProgressBar radarProgress and
 * the WebView webViewRadar. The inflate overloads create the tree and pass it to bind. bind checks
 * the four ids in order and either builds the object or throws with the name of the first missing
 * id.
 */
package com.peldero.adhantimes.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldero.adhantimes.R;

/**
 * ViewBinding for {@code R.layout.dialog_radar}
 */
public final class DialogRadarBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * It is typed as TextView, so any TextView subclass in the layout, Button included, passes the
     * lookup.
     */
    @NonNull
    public final TextView btnCloseRadar;

    @NonNull
    public final ProgressBar radarProgress;

    @NonNull
    public final TextView tvRadarTitle;

    /**
     * It is found like any other child; this class does no configuration of the WebView.
     */
    @NonNull
    public final WebView webViewRadar;

    private DialogRadarBinding(@NonNull LinearLayout rootView,
                               @NonNull TextView btnCloseRadar,
                               @NonNull ProgressBar radarProgress,
                               @NonNull TextView tvRadarTitle,
                               @NonNull WebView webViewRadar) {
        this.rootView = rootView;
        this.btnCloseRadar = btnCloseRadar;
        this.radarProgress = radarProgress;
        this.tvRadarTitle = tvRadarTitle;
        this.webViewRadar = webViewRadar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent is passed with attachToParent false, so the parent is never touched.
        return inflate(inflater, null, false);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public static DialogRadarBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the parent's layout params apply without the view being
        // attached yet.
        View root = inflater.inflate(R.layout.dialog_radar, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRadarBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Example: if only webViewRadar were missing, the first three lookups pass and id ends
            // as R.id.webViewRadar. The exception message then names webViewRadar.
            id = R.id.btnCloseRadar;
            TextView btnCloseRadar = ViewBindings.findChildViewById(rootView, id);
            if (btnCloseRadar != null) {
                id = R.id.radarProgress;
                ProgressBar radarProgress = ViewBindings.findChildViewById(rootView, id);
                if (radarProgress != null) {
                    id = R.id.tvRadarTitle;
                    TextView tvRadarTitle = ViewBindings.findChildViewById(rootView, id);
                    if (tvRadarTitle != null) {
                        id = R.id.webViewRadar;
                        WebView webViewRadar = ViewBindings.findChildViewById(rootView, id);
                        if (webViewRadar != null) {
                            // The root cast to LinearLayout runs only after all four lookups
                            // succeed; a root of another class throws ClassCastException here.
                            return new DialogRadarBinding((LinearLayout) rootView, btnCloseRadar, radarProgress, tvRadarTitle, webViewRadar);
                        }
                    }
                }
            }
            break missingId;
        }
        // The id left in id is turned into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
