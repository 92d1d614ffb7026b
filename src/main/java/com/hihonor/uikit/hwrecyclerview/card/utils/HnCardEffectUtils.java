package com.hihonor.uikit.hwrecyclerview.card.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;

/**
 * Card effect class, supporting APIs:
 * HnCardEffectUtils.adjustCardPadding
 * HnCardEffectUtils.drawCardBackground
 */
public class HnCardEffectUtils {
    /**
     * Tag used for every log line written by this class.
     */
    private static final String TAG = HnCardEffectUtils.class.getSimpleName();

    /**
     * Re-read from resources on every apply call, so these hold the values for the last view
     * handled. They are shared by all views and are read only inside the apply methods.
     */
    private static int listPaddingTop = 0;

    private static int listPaddingBottom = 0;

    private static int singleCardMinHeight = 0;

    private HnCardEffectUtils() {
    }

    /**
     * Undoes an earlier apply using the tags written by saveOriginalPadding. With no tags, the
     * view is left as it is. Top and bottom padding are restored only together. Start and end
     * padding are kept, since applying never changes them.
     */
    private static void restoreOriginalPadding(@NonNull View view) {
        Object oldMinimumHeight = view.getTag(R.id.magic_card_view_old_minimum_height);
        if (oldMinimumHeight instanceof Integer) {
            view.setMinimumHeight((Integer) oldMinimumHeight);
        }
        Object oldPaddingTop = view.getTag(R.id.magic_card_view_old_padding_top);
        Object oldPaddingBottom = view.getTag(R.id.magic_card_view_old_padding_bottom);
        if (oldPaddingTop instanceof Integer && oldPaddingBottom instanceof Integer) {
            int startPadding = view.getPaddingStart();
            int endPadding = view.getPaddingEnd();
            view.setPaddingRelative(startPadding, (Integer) oldPaddingTop, endPadding, (Integer) oldPaddingBottom);
        }
    }

    /**
     * Adds spacing on top of the view's current padding and minimum height. The caller must
     * restore first, or repeated calls stack the spacing. Type 0 is a single card, 1 adds top
     * spacing, 3 adds bottom spacing and 4 clears the background. Any other type, including 2,
     * leaves the view untouched.
     */
    @RequiresApi
    private static void applyCardPadding(@NonNull View cardEffectView, int type) {
        // Obtain the top and bottom spacings of the ListView of a non card.
        listPaddingTop = (int) cardEffectView.getResources().getDimension(R.dimen.magic_dimens_listcard_padding_top);
        listPaddingBottom = (int) cardEffectView.getResources().getDimension(R.dimen.magic_dimens_listcard_padding_bottom);
        singleCardMinHeight = (int) cardEffectView.getResources().getDimension(R.dimen.single_card_min_height);
        // Read after the caller's restore, so this is the height before any card spacing.
        int minimumHeight = cardEffectView.getMinimumHeight();
        switch (type) {
            case 0:
                // Single card: both spacings are added, with a lower bound on the minimum height.
                int finalMinHeight = minimumHeight + listPaddingTop + listPaddingBottom;
                if (finalMinHeight < singleCardMinHeight) {
                    cardEffectView.setMinimumHeight(singleCardMinHeight);
                } else {
                    cardEffectView.setMinimumHeight(finalMinHeight);
                }
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop() + listPaddingTop,
                        cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom() + listPaddingBottom);
                break;
            case 1:
                // Superimposed on the foundation of the non card list
                // padding top to obtain the minimum height and upper spacing.
                cardEffectView.setMinimumHeight(minimumHeight + listPaddingTop);
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop() + listPaddingTop, cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom());
                break;
            case 3:
                // Superimposed on the foundation of the non card list
                // padding bottom to obtain the minimum height and lower spacing.
                cardEffectView.setMinimumHeight(minimumHeight + listPaddingBottom);
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop(), cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom() + listPaddingBottom);
                break;
            case 4:
                // Adjustment of the Superimposed placeholder is not required and the background is deleted.
                cardEffectView.setBackground(null);
                break;
            default:
                // no need to adjust spacing.
                break;
        }
    }

    /**
     * The values passed in were captured by the caller before applying, not the ones now on the
     * view. They are tagged whatever the background, so a later restore takes back the spacing
     * that was just added.
     */
    private static void saveOriginalPadding(@NonNull View cardEffectView, int oldMinHeight, int oldPaddingTop,
                                            int oldPaddingBottom) {
        cardEffectView.setTag(R.id.magic_card_view_old_minimum_height, oldMinHeight);
        cardEffectView.setTag(R.id.magic_card_view_old_padding_top, oldPaddingTop);
        cardEffectView.setTag(R.id.magic_card_view_old_padding_bottom, oldPaddingBottom);
    }

    /**
     * Same spacing rules as applyCardPadding, but the background is also drawn for types 0 to 3.
     * Type 2 keeps the spacing and still draws. Type 4 clears the background and stops. Unknown
     * types change nothing at all.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    @RequiresApi
    private static void applyCardPaddingAndBackground(@NonNull View cardEffectView, int type,
                                                      @NonNull HnCardTypeCallBack cardBackgroundDecoration, int pos, int cardBackground) {
        // Obtain the top and bottom spacings of the ListView of a non card.
        listPaddingTop = (int) cardEffectView.getResources().getDimension
                (R.dimen.magic_dimens_listcard_padding_top);
        listPaddingBottom = (int) cardEffectView.getResources().getDimension
                (R.dimen.magic_dimens_listcard_padding_bottom);
        singleCardMinHeight = (int) cardEffectView.getResources().getDimension(R.dimen.single_card_min_height);
        int minimumHeight = cardEffectView.getMinimumHeight();
        switch (type) {
            case 0:
                // Single card: both spacings are added, with a lower bound on the minimum height.
                int finalMinHeight = minimumHeight + listPaddingTop + listPaddingBottom;
                if (finalMinHeight < singleCardMinHeight) {
                    cardEffectView.setMinimumHeight(singleCardMinHeight);
                } else {
                    cardEffectView.setMinimumHeight(finalMinHeight);
                }
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop() + listPaddingTop,
                        cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom() + listPaddingBottom);
                break;
            case 1:
                // Superimposed on the foundation of the non card list
                // padding top to obtain the minimum height and upper spacing.
                cardEffectView.setMinimumHeight(minimumHeight + listPaddingTop);
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop() + listPaddingTop, cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom());
                break;
            case 3:
                // Superimposed on the foundation of the non card list
                // padding bottom to obtain the minimum height and lower spacing.
                cardEffectView.setMinimumHeight(minimumHeight + listPaddingBottom);
                cardEffectView.setPaddingRelative(cardEffectView.getPaddingStart(),
                        cardEffectView.getPaddingTop(), cardEffectView.getPaddingEnd(),
                        cardEffectView.getPaddingBottom() + listPaddingBottom);
                break;
            case 2:
                // Spacing stays as it is; only the background is drawn.
                break;
            case 4:
                // Adjustment of the Superimposed placeholder is not required and the background is deleted.
                cardEffectView.setBackground(null);
                return;
            default:
                return;
        }
        // Reached only for types 0 to 3.
        applyCardBackground(cardEffectView, type, cardBackgroundDecoration, pos, cardBackground);
    }

    @RequiresApi
    private static void applyCardBackground(@NonNull View cardEffectView, int type,
                                            @NonNull HnCardTypeCallBack cardBackgroundDecoration, int pos, int cardBackground) {
        // Skipped only when the decoration does not apply the effect itself and the current card
        // drawable already matches.
        if (!cardBackgroundDecoration.isApplyCardEffectByDecoration() &&
                !needsCardBackgroundUpdate(cardEffectView, type, cardBackgroundDecoration, pos)) {
            HnLogger.info(TAG, "There is no need to draw the card background.  type = " + type);
            return;
        }
        // The resource is set only when no card drawable is present, so an existing one is reused.
        // Safe-inset offsets from the view tags are copied only onto a newly set drawable.
        if (!(cardEffectView.getBackground() instanceof HnCardDrawable)) {
            cardEffectView.setBackgroundResource(cardBackground);
            Object startOffset = cardEffectView.getTag(R.id.magic_safe_inset_start_offset);
            Object endOffset = cardEffectView.getTag(R.id.magic_safe_inset_end_offset);
            Drawable drawable2 = cardEffectView.getBackground();
            if (drawable2 instanceof HnCardDrawable && startOffset instanceof Integer && endOffset instanceof Integer) {
                ((HnCardDrawable) drawable2).setSafeInsetStartOffset((Integer) startOffset);
                ((HnCardDrawable) drawable2).setSafeInsetEndOffset((Integer) endOffset);
            }
        }
        Drawable drawable = cardEffectView.getBackground();
        if (drawable instanceof HnCardDrawable) {
            // mutate() keeps the per-item type and padding set below from spreading to other views
            // whose drawable shares the same state.
            drawable = drawable.mutate();
            ((HnCardDrawable) drawable).setCardPadding(cardBackgroundDecoration.getCardPaddingStart(pos),
                    cardBackgroundDecoration.getCardPaddingEnd(pos));
            ((HnCardDrawable) drawable).setCardBackground(type,
                    cardBackgroundDecoration.getDividerPaddingStart(pos),
                    cardBackgroundDecoration.getDividerPaddingEnd(pos),
                    cardBackgroundDecoration.getInsetStartOffset(),
                    cardBackgroundDecoration.getInsetEndOffset());
        }
    }

    /**
     * True when the view has no card drawable yet or its card type differs. adjustCardPadding uses
     * this to skip repeated calls with the same type.
     */
    private static boolean isCardTypeChanged(@NonNull View cardEffectView, int type) {
        Drawable magicCardDrawable = cardEffectView.getBackground();
        if (!(magicCardDrawable instanceof HnCardDrawable) ||
                ((HnCardDrawable) magicCardDrawable).getCardType() != type) {
            return true;
        }
        return false;
    }

    /**
     * A negative divider padding from the callback stands for the max_start or max_end dimension.
     * It is resolved first, then compared with the drawable's values.
     */
    private static boolean needsCardBackgroundUpdate(@NonNull View cardEffectView, int type,
                                                     @NonNull HnCardTypeCallBack cardBackgroundDecoration, int pos) {
        int paddingStart;
        int paddingEnd;
        Drawable magicCardDrawable = cardEffectView.getBackground();
        if (!(magicCardDrawable instanceof HnCardDrawable)) {
            return true;
        }
        HnCardDrawable drawable = (HnCardDrawable) magicCardDrawable;
        if (cardBackgroundDecoration.getDividerPaddingStart(pos) < 0) {
            paddingStart = (int) cardEffectView.getResources().getDimension(R.dimen.magic_dimens_max_start);
        } else {
            paddingStart = cardBackgroundDecoration.getDividerPaddingStart(pos);
        }
        if (cardBackgroundDecoration.getDividerPaddingEnd(pos) < 0) {
            paddingEnd = (int) cardEffectView.getResources().getDimension(R.dimen.magic_dimens_max_end);
        } else {
            paddingEnd = cardBackgroundDecoration.getDividerPaddingEnd(pos);
        }
        // All five values must match for the redraw to be skipped.
        if (drawable.getCardType() == type
                && drawable.getDividerPaddingStart() == paddingStart
                && drawable.getDividerPaddingEnd() == paddingEnd
                && drawable.getInsetStartOffsetByUser() == cardBackgroundDecoration.getInsetStartOffset()
                && drawable.getInsetEndOffsetByUser() == cardBackgroundDecoration.getInsetEndOffset()) {
            return false;
        }
        return true;
    }

    /**
     * Adjust the spacing of the card view based on the type of the card to display the card effect.
     *
     * @param rootView The View to which the card effect is to be overlaid.
     * @param type     Card type.
     */
    @RequiresApi
    public static void adjustCardPadding(@NonNull View rootView, int type) {
        // If the parameter is empty, the value is returned.
        if (rootView == null) {
            return;
        }

        // The card effect goes on the child with this id when there is one, otherwise on the root
        // view itself.
        View cardEffectView = rootView.findViewById(R.id.magic_card_effect_view_id);
        cardEffectView = (cardEffectView == null) ? rootView : cardEffectView;
        if (!isCardTypeChanged(cardEffectView, type)) {
            HnLogger.info(TAG, "There is no need to adjust the card padding. type = " + type);
            return;
        }

        // Restoring the original height and intervals
        restoreOriginalPadding(cardEffectView);

        // Order matters: restore, capture, apply, then save. Capturing after restore means the
        // saved values never include card spacing.
        int oldMinimumHeight = cardEffectView.getMinimumHeight();
        int oldPaddingTop = cardEffectView.getPaddingTop();
        int oldPaddingBottom = cardEffectView.getPaddingBottom();

        applyCardPadding(cardEffectView, type);
        saveOriginalPadding(cardEffectView, oldMinimumHeight,
                oldPaddingTop, oldPaddingBottom);
    }

    /**
     * Display the loading effect of the card.
     *
     * @param rootView             The View to which the loading effect is to be overlaid.
     * @param type                 card type.
     * @param cardBackgroundDecoration Callback function used by the internal implementation class to call
     *                                 function methods of the external class.
     * @param pos                  Item position to which the loading effect is to be overlaid.
     * @param cardBackground       Card Background.
     */
    @RequiresApi
    public static void drawCardBackground(@NonNull View rootView, int type,
                                          @NonNull HnCardTypeCallBack cardBackgroundDecoration, int pos,
                                          int cardBackground) {
        // If the parameter is empty, the value is returned.
        if (cardBackground == 0 || rootView == null) {
            // A resource id of 0 is not a valid resource, so nothing is drawn.
            return;
        }

        View cardEffectView = rootView.findViewById(R.id.magic_card_effect_view_id);
        cardEffectView = (cardEffectView == null) ? rootView : cardEffectView;

        // Skipped only when the decoration applies the effect and nothing differs. Otherwise
        // applyCardBackground runs its own check.
        if (cardBackgroundDecoration.isApplyCardEffectByDecoration() &&
                !needsCardBackgroundUpdate(cardEffectView, type, cardBackgroundDecoration, pos)) {
            HnLogger.info(TAG, "There is no need to draw the card background.  type = " + type);
            return;
        }
        // Restoring the original height and intervals
        restoreOriginalPadding(cardEffectView);

        // Same restore, capture, apply, save order as adjustCardPadding.
        int oldMinimumHeight = cardEffectView.getMinimumHeight();
        int oldPaddingTop = cardEffectView.getPaddingTop();
        int oldPaddingBottom = cardEffectView.getPaddingBottom();
        applyCardPaddingAndBackground(cardEffectView, type, cardBackgroundDecoration, pos, cardBackground);
        saveOriginalPadding(cardEffectView, oldMinimumHeight,
                oldPaddingTop, oldPaddingBottom);
    }

    /**
     * Display the loading effect of the card.
     *
     * @param rootView                 The View to which the loading effect is to be overlaid.
     * @param cardBackgroundDecoration Callback function used by the internal implementation class to call
     * function methods of the external class.
     * @param pos        Item position to which the loading effect is to be overlaid.
     * @param cardBackground Card Background.
     */
    @RequiresApi
    public static void drawCardBackground(@NonNull View rootView,
                                          @NonNull HnCardTypeCallBack cardBackgroundDecoration, int pos, int cardBackground) {
        // The card type is taken from the callback for this position.
        drawCardBackground(rootView, cardBackgroundDecoration.getCardType(pos), cardBackgroundDecoration,
                pos, cardBackground);
    }
}
