/*
 * Adds a bottom gap under rows that close a card, separating consecutive cards in a list whose
 * adapter implements HnCardTypeCallBack. The gap height comes from a dimension resource or from
 * setSpacerHeight. View tags set elsewhere can zero the gap for a row.
 */
package com.hihonor.uikit.hwrecyclerview.card.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;

/**
 * The HnCardSpacerDecoration is mainly used to discretize the card list.
 *
 */
public final class HnCardSpacerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "HnCardSpacerDecoration";

    /**
     * Gap in pixels; it stays 0 when the constructor gets no context or no resources.
     */
    private int spacerHeight;

    /**
     * Constructor of HnCardSpacerDecoration
     *
     * @param context context the application environment
     */
    public HnCardSpacerDecoration(Context context) {
        if (context == null) {
            return;
        }
        Resources r = context.getResources();
        if (r == null) {
            return;
        }
        // getDimension returns a float in pixels, and the cast drops the fraction, so 24.75
        // becomes 24.
        spacerHeight = (int) r.getDimension(R.dimen.magic_dimens_listcard_middle);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter srcAdapter = parent.getAdapter();
        if (position >= 0 && srcAdapter instanceof HnCardTypeCallBack) {
            HnCardTypeCallBack adapter = (HnCardTypeCallBack) srcAdapter;
            int type = adapter.getCardType(position);
            // Only card types 0 and 3 get a spacer, and not when the next item has card type 4.
            if (type != 0 && type != 3) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // With 5 items, position 4 has no next position, so a linear layout gets no gap under
            // the last card. A GridLayoutManager still goes on to the next-type check.
            boolean hasNextPosition = position < srcAdapter.getItemCount() - 1;
            if (!hasNextPosition && !(layoutManager instanceof GridLayoutManager)) {
                return;
            }
            if (adapter.getCardType(position + 1) == 4) {
                return;
            }
            // The delete tag zeroes the gap once and is cleared right away, so the next layout
            // pass gives the row its normal spacing. The update tag is not cleared here and zeroes
            // the gap for as long as it is set.
            if (Boolean.TRUE.equals(view.getTag(R.id.magic_card_view_delete_item))) {
                HnLogger.info(TAG, "Get offset of delete view " + view);
                outRect.bottom = 0;
                view.setTag(R.id.magic_card_view_delete_item, null);
            } else {
                if (view.getTag(R.id.update_item_card_type) != null) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = spacerHeight;
                }
            }
        } else {
            HnLogger.error(TAG,
                    "Adapter is not instanceof HnCardTypeCallBack, position = " + position);
        }
    }

    /**
     * Sets the item spacing between different cards.
     *
     * @param height The spacing height
     */
    public void setSpacerHeight(int height) {
        spacerHeight = height;
    }
}
