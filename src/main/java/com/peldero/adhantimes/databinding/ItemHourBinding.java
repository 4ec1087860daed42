/*
 * Binds the four text views of one hourly row layout to typed fields. The inflate methods build
 * the row from the item_hour layout and pass its root to bind, which looks up each child by id
 * and, if one is absent, throws with that id's resource name. getRoot returns the LinearLayout
 * root so callers can place the row.
 */
package com.peldero.adhantimes.databinding;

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

public final class ItemHourBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hRain;

  @NonNull
  public final TextView hSymbol;

  @NonNull
  public final TextView hTemp;

  @NonNull
  public final TextView hTime;

  private ItemHourBinding(@NonNull LinearLayout rootView, @NonNull TextView hRain,
      @NonNull TextView hSymbol, @NonNull TextView hTemp, @NonNull TextView hTime) {
    this.rootView = rootView;
    this.hRain = hRain;
    this.hSymbol = hSymbol;
    this.hTemp = hTemp;
    this.hTime = hTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHourBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so parent layout params are not applied and the caller must add the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind always receives the row's own root rather than the
    // parent, which inflate returns when it attaches; the row is added by hand only when asked.
    View root = inflater.inflate(R.layout.item_hour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHourBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    // Ids are checked in a fixed order, so only the first missing one is reported: if both hTemp
    // and hTime are absent, the message names hTemp.
    missingId: {
      id = R.id.hRain;
      TextView hRain = ViewBindings.findChildViewById(rootView, id);
      if (hRain == null) {
        break missingId;
      }

      id = R.id.hSymbol;
      TextView hSymbol = ViewBindings.findChildViewById(rootView, id);
      if (hSymbol == null) {
        break missingId;
      }

      id = R.id.hTemp;
      TextView hTemp = ViewBindings.findChildViewById(rootView, id);
      if (hTemp == null) {
        break missingId;
      }

      id = R.id.hTime;
      TextView hTime = ViewBindings.findChildViewById(rootView, id);
      if (hTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with a
      // ClassCastException.
      return new ItemHourBinding((LinearLayout) rootView, hRain, hSymbol, hTemp, hTime);
    }
    // Reached only through a break, so id still holds the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
