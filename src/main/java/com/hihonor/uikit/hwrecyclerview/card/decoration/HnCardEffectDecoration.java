/*
 * Paints card backgrounds behind the visible rows of an HwRecyclerView whose adapter is an
 * HnCardPreferenceGroupAdapter. This happens in the draw pass that runs before the rows themselves
 * are drawn. For each attached child it turns off the holder's dividers and works out a card type
 * from the adapter. It then hands the view, type, position and the recycler view's card drawable
 * id to HnCardEffectUtils.drawCardBackground, and registers any view whose background is then an
 * HnCardDrawable for blur.
 */
package com.hihonor.uikit.hwrecyclerview.card.decoration;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * The HnCardEffectDecoration is for show the card backgroud and the effect which is used for
 * HwRecyclerView.
 *
 */
public class HnCardEffectDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "HnCardEffectDecoration";

    @SuppressLint("RestrictedApi")
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        RecyclerView.Adapter mAdapter = parent.getAdapter();
        if (mAdapter instanceof HnCardPreferenceGroupAdapter && parent instanceof HwRecyclerView) {
            HnCardPreferenceGroupAdapter preferenceGroupAdapter =
                    (HnCardPreferenceGroupAdapter) mAdapter;
            // The adapter's flag gates the whole pass, so the decoration can stay attached while
            // card drawing is switched off.
            if (!preferenceGroupAdapter.isApplyCardEffectByDecoration()) {
                HnLogger.warning(TAG, "Not allow to apply card effect by decoration.");
                return;
            }
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View v = parent.getChildAt(i);
                if (null == v) {
                    continue;
                }
                int position = parent.getChildAdapterPosition(v);
                RecyclerView.ViewHolder vh = parent.findViewHolderForAdapterPosition(position);
                if (vh instanceof PreferenceViewHolder) {
                    PreferenceViewHolder holder = (PreferenceViewHolder) vh;
                    // Dividers are turned off on every draw, so a holder rebound with dividers
                    // allowed loses them again before its card is painted.
                    holder.setDividerAllowedAbove(false);
                    holder.setDividerAllowedBelow(false);
                }
                int type;
                Preference preference = preferenceGroupAdapter.getItem(position);
                if (preference == null || preference.getParent() == null) {
                    HnLogger.warning(TAG, "preference or its parent is null.");
                    // A row with no preference, or a preference without a parent group, is passed
                    // with type -1 instead of asking the adapter for its card type.
                    type = -1;
                } else {
                    type = preferenceGroupAdapter.getCardType(position);
                }

                final HwRecyclerView recyclerView = (HwRecyclerView) parent;
                HnCardEffectUtils.drawCardBackground(v, type, preferenceGroupAdapter, position,
                        recyclerView.getCardDrawableId());
                // Blur is set only after drawing, because this check reads the view's background
                // as it stands once drawCardBackground has run.
                if (v.getBackground() instanceof HnCardDrawable) {
                    recyclerView.setItemViewBlur(v);
                }
            }
        } else {
            HnLogger.error(TAG, "Out of use HwRecyclerview or HnCardPreferenceGroupAdapter.");
        }

    }

}
