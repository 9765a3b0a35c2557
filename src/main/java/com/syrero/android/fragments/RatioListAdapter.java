/*
 * Lists the standard aspect ratios by overriding FiltersListAdapter hooks: init sets the row
 * count, setPositionText labels each row, getPositionForSelectedItem maps a unique ratio number
 * back to a row, and notifyItemSelected passes the chosen width/height pair to the listener.
 */
package com.syrero.android.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syrero.polygonmaker.MathUtils;
import com.syrero.polygonmaker.model.ResolutionConfig;

public class RatioListAdapter extends FiltersListAdapter {

  /**
   * Initialize this using the source and the selectedLabel view to display the controller tied to the adapter.
   */
  public RatioListAdapter(Context context, RecyclerView source, TextView selectedLabel) {
    super(context, source, selectedLabel);
  }

  @Override
  protected void init() {
    mSize = ResolutionConfig.Resolution.sStandardAspectRatios.length;
  }

  @Override
  protected void setPositionText(TextView tv, int position) {
    int[] aspects = ResolutionConfig.Resolution.sStandardAspectRatios[position];
    int result = ResolutionConfig.Resolution.isFacebookOrTwitter(aspects);
    // A result of 1 labels the row Facebook and 0 labels it Twitter; any other value prints the
    // pair, so {16, 9} shows "16:9".
    if (result == 1) {
      tv.setText("Facebook");
    } else if (result == 0) {
      tv.setText("Twitter");
    } else {
      tv.setText(aspects[0] + ":" + aspects[1]);
    }
  }

  public int[] getAspectRatio(int position) {
    return ResolutionConfig.Resolution.sStandardAspectRatios[position];
  }

  @Override
  protected int getPositionForSelectedItem(int uniqAspect) {
    // Linear scan in table order, so if two pairs share a unique number, the first one wins.
    for (int i = 0; i < ResolutionConfig.Resolution.sStandardAspectRatios.length; i++) {
      int[] aspects = ResolutionConfig.Resolution.sStandardAspectRatios[i];
      int num = MathUtils.uniqueAspectRatioNumber(aspects[0], aspects[1]);
      if (num == uniqAspect) {
        return i;
      }
    }

    // fall back to the first element in the set.
    return 0;
  }

  @Override
  protected void notifyItemSelected(int position) {
    // With no listener set, a selection is silently dropped.
    if (mOnItemSelectedListener != null) {
      mOnItemSelectedListener.onItemSelected(getAspectRatio(position));
    }
  }
}
