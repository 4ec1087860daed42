/*
 * Binds a tree inflated from R.layout.item_day, whose root is a LinearLayout, to four TextViews:
 * dName, dRain, dSymbol and dTemps. Each inflate call creates a fresh tree and binding, so every
 * instance refers to its own views. bind checks the four ids in order, builds the object only when
 * all are found, and otherwise throws naming the first missing one.
 */
package com.peldero.adhantimes.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.peldero.adhantimes.R;

/**
 * ViewBinding for {@code R.layout.item_day}
 */
public final class ItemDayBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * All four fields are TextViews, so any TextView subclass in the layout passes. The
     * constructor is private, so bind sets them once.
     */
    @NonNull
    public final TextView dName;

    @NonNull
    public final TextView dRain;

    @NonNull
    public final TextView dSymbol;

    @NonNull
    public final TextView dTemps;

    private ItemDayBinding(@NonNull LinearLayout rootView,
                           @NonNull TextView dName,
                           @NonNull TextView dRain,
                           @NonNull TextView dSymbol,
                           @NonNull TextView dTemps) {
        this.rootView = rootView;
        this.dName = dName;
        this.dRain = dRain;
        this.dSymbol = dSymbol;
        this.dTemps = dTemps;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDayBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with attachToParent false; the parent is never used and no parent
        // layout params are applied.
        return inflate(inflater, null, false);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public static ItemDayBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // With a parent given, its layout params apply to the root. Attaching, if requested, is
        // done by addView below, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.item_day, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDayBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Example: if dSymbol were missing, dName and dRain are found, id becomes
            // R.id.dSymbol, and the null result skips the inner ifs. The exception message then
            // names dSymbol.
            id = R.id.dName;
            TextView dName = ViewBindings.findChildViewById(rootView, id);
            if (dName != null) {
                id = R.id.dRain;
                TextView dRain = ViewBindings.findChildViewById(rootView, id);
                if (dRain != null) {
                    id = R.id.dSymbol;
                    TextView dSymbol = ViewBindings.findChildViewById(rootView, id);
                    if (dSymbol != null) {
                        id = R.id.dTemps;
                        TextView dTemps = ViewBindings.findChildViewById(rootView, id);
                        if (dTemps != null) {
                            // The cast to LinearLayout happens only after all four lookups
                            // succeed; any other root class throws ClassCastException here.
                            return new ItemDayBinding((LinearLayout) rootView, dName, dRain, dSymbol, dTemps);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName gives the package:type/entry form of the last id tried, which is the
        // first one missing.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
