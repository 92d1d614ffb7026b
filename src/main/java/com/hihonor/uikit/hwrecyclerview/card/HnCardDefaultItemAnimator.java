/*
 * Animates RecyclerView card items so that whole groups of cards appear, disappear, move and
 * change together. RecyclerView reports each change through the animate overrides, which mostly
 * reset the view and queue its holder in a pending list; runPendingAnimations then drains those
 * lists, running removals before additions. Groups found from recorded sizes, or from
 * HnCardDrawable card types under a PreferenceGroupAdapter, scale and fade around one shared
 * centre. The rest of each batch, with its moves and changes, goes to one shared ValueAnimator per
 * direction. isRunning reads all eight pending and tracking lists, so a holder put into a tracking
 * list must be taken out again before dispatchAnimationsFinished can fire.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HnCardDefaultItemAnimator extends SimpleItemAnimator {
    /**
     * No card type saved.
     */
    private static final int NO_CARD_TYPE = -1;

    /**
     * Log information.
     */
    private static final String TAG = "HnCardDefaultItemAnim";

    /**
     * Card minimum scale on add and remove.
     */
    private static final float MIN_SCALE = 0.9f;

    /**
     * Distance at which the final corners are restored.
     */
    private static final int CORNER_SHIFT_THRESHOLD = 2;

    /**
     * No card group.
     */
    private static final int NO_GROUP_ID = -1;

    /**
     * Dynamic appear or disappear duration.
     */
    public static final int DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION = 200;

    /**
     * The expand of the card takes time
     */
    public static final int CARD_EXPAND_DURATION = 350;

    /**
     * The collapse time of the card
     */
    public static final int CARD_COLLAPSE_DURATION = 250;

    /**
     * The overall appearance or disappearance lasted.
     */
    public static final int OVERALL_APPEAR_OR_DISAPPEAR_DURATION = 150;

    /**
     * Corner threshold.
     */
    private static final int CARD_CORNER_THRESHOLD = 2;

    /**
     * Card smallest scaling
     */
    private static final float MIN_CARD_SCALE = 0.9f;

    /**
     * Corner radius of the list card.
     */
    float cornerRadius;

    /**
     * Component recyclerview
     */
    private RecyclerView recyclerView;
    /**
     * Interpolator restored on each view before it is animated.
     */
    private static TimeInterpolator sDefaultInterpolator;
    /**
     * Whether the card is expanded.
     */
    private boolean isExpanding;
    /**
     * Whether the card is collapsed.
     */
    private boolean isCollapsing;

    /**
     * Queues filled by the animate overrides and drained by runPendingAnimations. A holder left in
     * any of them still counts as running in isRunning, and endAnimation and endAnimations
     * dispatch the matching finish event for whatever is still queued here.
     */
    private List<ViewHolder> pendingRemovals = new ArrayList<>();
    private List<ViewHolder> pendingAdditions = new ArrayList<>();
    private List<CardMoveInfo> pendingMoves = new ArrayList<>();
    private List<CardChangeInfo> pendingChanges = new ArrayList<>();
    /**
     * Holders whose animations have started, one list per kind. The start paths add to them, and
     * finishAddAnimations, finishRemoveAnimations and endAnimation take holders out. A non-empty
     * list keeps isRunning true. The adding and removing lists are package-visible, so other
     * classes in the package can reach them.
     */
    List<ViewHolder> addingHolders = new ArrayList<>();
    private List<ViewHolder> movingHolders = new ArrayList<>();
    List<ViewHolder> removingHolders = new ArrayList<>();
    private List<ViewHolder> changingHolders = new ArrayList<>();
    /**
     * Maps a group's start to the number of items in it. Keys are adapter positions when
     * dynamicAppearCardItems fills the add map, and save_card_item_position tag values when
     * saveCardGroupSizes fills either map. animateAddItems and animateRemoveItems read each map
     * once and then clear it, so a recorded size affects only the next batch.
     */
    private Map<Integer, Integer> pendingAddGroups = new HashMap<>();
    private Map<Integer, Integer> pendingRemoveGroups = new HashMap<>();
    /**
     * Cleared at the start of each dynamic appear or disappear call and set when the range starts
     * at position 0. In that case the item notified as changed is the one after the range. While
     * it is set, the change-translation helpers move only the two change views and leave the other
     * items' translations alone.
     */
    boolean isDynamicChange;
    /**
     * ValueAnimator to add
     */
    private ValueAnimator addAnimator;
    /**
     * ValueAnimator to remove
     */
    private ValueAnimator removeAnimator;
    /**
     * Animation lifecycle callback listener
     */
    CardItemAnimatorListener cardAnimatorListener;
    /**
     * Set radius clipping for cards with padding values affected by system styles
     */
    private boolean hasAdjustedPadding;

    /**
     * Construction method with parameters
     *
     * @param recyclerview component
     * @param context context
     */
    public HnCardDefaultItemAnimator(RecyclerView recyclerview, Context context) {
        // The RecyclerView is kept for its adapter, scroll state and blur grade. With a null
        // context, cornerRadius keeps its default of 0.0f, and every clip radius derived from it
        // then starts from zero.
        recyclerView = recyclerview;
        if (context != null) {
            cornerRadius = context.getResources().getDimension(R.dimen.magic_corner_radius_listcard);
        }
    }

    /**
     * Sorts additions in ascending adapter position, so that items at consecutive positions sit
     * side by side for the group and run detection in animateAddItems and
     * saveConsecutiveAddGroups.
     */
    private static int compareByAdapterPosition(ViewHolder item1, ViewHolder another) {
        return Integer.compare(item1.getAdapterPosition(), another.getAdapterPosition());
    }

    /**
     * Blurred backgrounds for switching nodes
     *
     * @param view view
     * @return HnBlurSwitch
     */
    private HnBlurSwitch createBlurSwitch(View view) {
        // A blur switch is built only for an HwRecyclerView whose blur grade is not -1. Every
        // other case returns null, and that result is still passed to initBlurSwitch before each
        // clip below.
        if (view == null || recyclerView == null || !(recyclerView instanceof HwRecyclerView)) {
            return null;
        }

        int viewBlurGrade = ((HwRecyclerView) recyclerView).getViewBlurGrade();
        if (viewBlurGrade == -1) {
            return null;
        }
        return new HnBlurSwitch(view.getContext(), view, viewBlurGrade);
    }

    /**
     * For the run of additions at indices firstIndex to lastIndex, offsetInGroup becomes the
     * summed height of the earlier items in the run, counted from the top. Every item in the run
     * then gets the run's total height and whether its last item is a bottom card. For heights 40,
     * 60 and 50, the offsets are 0, 40 and 100 and groupHeight is 150. Bad bounds are logged, and
     * nothing is written.
     */
    private void updateSavedAddInfo(int firstIndex, int lastIndex, List<CardItemInfo> itemInfos) {
        if (firstIndex > lastIndex || lastIndex >= itemInfos.size()) {
            HnLogger.error(TAG, "updateSavedAddInfo: index is invalid.");
            return;
        }
        int totalHeight = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            itemInfos.get(i).offsetInGroup = totalHeight;
            totalHeight += itemInfos.get(i).height;
        }

        // Only the last item of the run decides whether the run ends in a bottom card, and every
        // item in the run gets that same flag.
        boolean isBottomCard = isBottomCard(itemInfos.get(lastIndex));
        for (; firstIndex <= lastIndex; firstIndex++) {
            itemInfos.get(firstIndex).groupHeight = totalHeight;
            itemInfos.get(firstIndex).isBottomCard = isBottomCard;
        }
    }

    /**
     * A true flag stores the size in pendingRemoveGroups and a false flag stores it in
     * pendingAddGroups. animateRemoveItems passes true and animateAddItems passes false, so each
     * size lands in the map that its caller reads straight afterwards.
     */
    private void saveGroupSize(int position, int size, boolean isAddCard) {
        if (isAddCard) {
            pendingRemoveGroups.put(position, size);
        } else {
            pendingAddGroups.put(position, size);
        }
    }

    /**
     * To set the card padding
     *
     * @param viewRoot The top view of the card
     * @param cardType The type of the card
     */
    private void adjustCardPadding(View viewRoot, int cardType) {
        // Delegates to HnCardEffectUtils with the target card type. updateCardAfterChange calls
        // this before switching a drawable to that type.
        HnCardEffectUtils.adjustCardPadding(viewRoot, cardType);
    }

    /**
     * Caches the default ValueAnimator interpolator once and restores it on the view's property
     * animator. It then ends everything still attached to the holder and cancels the shared add
     * and remove animators. A new request therefore starts from a view whose earlier translation,
     * alpha and queued entries have been settled.
     */
    private void prepareAnimation(ViewHolder holder) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(sDefaultInterpolator);
        endAnimation(holder);
        endAnimator();
    }

    /**
     * The holder joins addingHolders before its set starts, so isRunning stays true while it
     * plays. The view scales from MIN_SCALE to full size and fades in over
     * OVERALL_APPEAR_OR_DISAPPEAR_DURATION. Pivot X is the view's horizontal centre, and pivot Y
     * is given in the view's own coordinates, so the views of a group can share one scaling point.
     */
    private void startAddAnimation(ViewHolder viewHolder, int offsetPivotY) {
        View addView = viewHolder.itemView;
        addingHolders.add(viewHolder);
        addView.setPivotX(addView.getWidth() / 2);
        addView.setPivotY(offsetPivotY);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(addView, "scaleX", MIN_SCALE, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(addView, "scaleY", MIN_SCALE, 1.0f);
        LinearOutSlowInInterpolator linearOutSlowInInterpolator =
                new LinearOutSlowInInterpolator();
        scaleXAnimator.setInterpolator(linearOutSlowInInterpolator);
        scaleYAnimator.setInterpolator(linearOutSlowInInterpolator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(addView, "alpha", 0.0f, 1.0f);
        alphaAnimator.setInterpolator(linearOutSlowInInterpolator);
        AnimatorSet scaleAndAlphaAnimator = new AnimatorSet();
        scaleAndAlphaAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        scaleAndAlphaAnimator.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);
        scaleAndAlphaAnimator.addListener(
                new AddItemAnimatorListener(this, viewHolder, addView));
        scaleAndAlphaAnimator.start();
    }

    /**
     * Ends both sides of a pending change. Each side that is present is reset to full alpha and
     * zero translation, and its change-finished event is dispatched. A null side is skipped.
     */
    private void applyChangeCardState(final CardChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null) {
            endChangeForHolder(changeInfo, changeInfo.oldHolder);
        }
        if (changeInfo.newHolder != null) {
            endChangeForHolder(changeInfo, changeInfo.newHolder);
        }
    }

    private void updateChangeCardRadius(
            final CardChangeInfo cardItemMoveInfo, int distance) {
        // The clip is applied to the new holder's view only, and a change with no new holder does
        // nothing.
        final View view =
                cardItemMoveInfo.newHolder != null ? cardItemMoveInfo.newHolder.itemView : null;
        // A view tagged with a saved final card type other than NO_CARD_TYPE is handled entirely
        // by updateCardAfterChange, which switches the drawable to that type at the end.
        if (view != null
                && view.getTag(R.id.update_item_card_type) != null
                && ((Integer) view.getTag(R.id.update_item_card_type)).intValue()
                != NO_CARD_TYPE) {
            updateCardAfterChange(view, distance);
            return;
        }

        // A distance equal to NO_CARD_TYPE (-1) returns here, before any clip is made for an
        // untagged view.
        if (view == null || distance == NO_CARD_TYPE) {
            return;
        }

        Drawable viewDrawable = view.getBackground();
        if (!(viewDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable cardDrawable = (HnCardDrawable) viewDrawable;
        int cardType = cardDrawable.getCardType();
        // 0: single card, 3: bottom card
        if (cardType != 3 && cardType != 0) {
            return;
        }
        if (cardType == 0) {
            cardDrawable.setCornerRadii(cornerRadius, cornerRadius, 0.0f, 0.0f);
        } else if (cardType == 3) {
            cardDrawable.setCornerRadii(0.0f, 0.0f, 0.0f, 0.0f);
        }

        cardDrawable.initBlurSwitch(createBlurSwitch(view));
        // The clip radius is cornerRadius minus the distance. If cornerRadius were 24 and the
        // distance 10, the radius would be 14. Once the distance is CORNER_SHIFT_THRESHOLD or
        // less, the drawable's final corners are restored: all four for a single card, and the
        // bottom two for a bottom card.
        cardDrawable.clipRoundRect((int) (cornerRadius - distance), true, false);
        if (distance <= CORNER_SHIFT_THRESHOLD) {
            if (cardType == 0) {
                cardDrawable.setCornerRadii(
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            } else if (cardType == 3) {
                cardDrawable.setCornerRadii(0.0f, 0.0f, cornerRadius, cornerRadius);
            }
        }
    }

    private void updateChangeCardProgress(
            final CardChangeInfo cardItemMoveInfo, int distance, float progress) {
        // viewNew holds the old holder's view and viewOld the new holder's view. Past a progress
        // of MIN_SCALE (0.9), the old view is hidden and the new view shown, and the clip and
        // corner work below is done on the old holder's view.
        View viewNew = cardItemMoveInfo.oldHolder.itemView;
        View viewOld = cardItemMoveInfo.newHolder.itemView;
        if (progress > MIN_SCALE) {
            viewNew.setAlpha(0.0f);
            viewOld.setAlpha(1.0f);
        }

        Drawable viewDrawable = viewNew.getBackground();
        if (!(viewDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable cardDrawable = (HnCardDrawable) viewDrawable;
        int cardType = cardDrawable.getCardType();
        // 0: single card, 3: bottom card
        if (cardType != 3 && cardType != 0) {
            return;
        }
        if (cardType == 0) {
            cardDrawable.setCornerRadii(cornerRadius, cornerRadius, 0.0f, 0.0f);
        } else if (cardType == 3) {
            cardDrawable.setCornerRadii(0.0f, 0.0f, 0.0f, 0.0f);
        }

        cardDrawable.initBlurSwitch(createBlurSwitch(viewNew));
        // The clip radius is floored at zero. If cornerRadius were 24, a distance of 10 would give
        // 14 and a distance of 30 would give 0.
        float finalDistance = distance < cornerRadius ? cornerRadius - distance : 0;
        cardDrawable.clipRoundRect((int) finalDistance, true, true);
        // Near the end of the progress, the final corners return: all four for a single card, and
        // only the bottom two for a bottom card.
        if (progress > MIN_SCALE) {
            if (cardType == 0) {
                cardDrawable.setCornerRadii(
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            } else if (cardType == 3) {
                cardDrawable.setCornerRadii(0.0f, 0.0f, cornerRadius, cornerRadius);
            }
        }
    }

    /**
     * Starts one scale-and-fade per item, with each pivot Y placed on the vertical centre of the
     * whole group in that item's own coordinates. Item i gets half the total height minus the
     * heights of the items above it. Heights 40, 60 and 50 give a total of 150 and pivots of 75,
     * 35 and -25, so the group shrinks and grows as one block.
     */
    private void offsetAddGroupItems(List<CardItemInfo> group) {
        int totalHeight = 0;
        for (CardItemInfo item : group) {
            if (item.holder != null) {
                totalHeight += item.holder.itemView.getHeight();
            }
        }

        int calculatedHeight = 0;
        for (int i = 0; i < group.size(); i++) {
            ViewHolder addViewHolder;
            int offsetPivotY;
            if (i == 0) {
                addViewHolder = group.get(i).holder;
                offsetPivotY = totalHeight / 2; // Scale around the group center
            } else {
                // An item whose predecessor has no holder is skipped, and no height is added for
                // that predecessor.
                if (group.get(i - 1).holder == null) {
                    continue;
                }
                calculatedHeight += group.get(i - 1).holder.itemView.getHeight();
                addViewHolder = group.get(i).holder;
                offsetPivotY = totalHeight / 2 - calculatedHeight;
            }

            startAddAnimation(addViewHolder, offsetPivotY);
        }
    }

    /**
     * Clips the item at index toPosition - 1 of the group with a round rect of radius cornerRadius
     * minus the distance, floored at zero. It returns without clipping when toPosition is 0 or
     * when that item has no holder, view or card drawable.
     */
    private void clipAddGroupCorners(List<CardItemInfo> group, int distance, int toPosition) {
        int lastGroupIndex = toPosition - 1;
        if (lastGroupIndex < 0 || group.get(lastGroupIndex).holder == null
                || group.get(lastGroupIndex).holder.itemView == null) {
            return;
        }

        ViewHolder viewHolder = group.get(lastGroupIndex).holder;
        Drawable cardDrawable = viewHolder.itemView.getBackground();
        if (!(cardDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable hnCardDrawable = (HnCardDrawable) cardDrawable;
        hnCardDrawable.initBlurSwitch(createBlurSwitch(viewHolder.itemView));
        float finalDistance = distance < cornerRadius ? cornerRadius - distance : 0;
        hnCardDrawable.clipRoundRect((int) finalDistance, true, true);
    }

    /**
     * Walks backwards, so that removing an entry leaves the indices still to be visited in place.
     * endChangeForHolder clears and finishes whichever side matches the holder, and a change is
     * dropped only once both of its sides are cleared.
     */
    private void removeChangeHolder(List<CardChangeInfo> changes, ViewHolder holder) {
        for (int i = changes.size() - 1; i >= 0; i--) {
            CardChangeInfo changeInfo = changes.get(i);
            if (endChangeForHolder(changeInfo, holder) && changeInfo.oldHolder == null
                    && changeInfo.newHolder == null) {
                changes.remove(changeInfo);
            }
        }
    }

    /**
     * Settles changes and moves without animating them. Each view gets full alpha and zero
     * translation, and its finish event is dispatched. The saved card type tag on each new view is
     * cleared. Both lists are then emptied, and all-finished fires if nothing else is queued or
     * tracked.
     */
    private void endPendingChanges(
            List<CardChangeInfo> changes, List<CardMoveInfo> moves) {
        if (changes.size() > 0) {
            for (final CardChangeInfo changeInfo : changes) {
                View oldView = changeInfo.oldHolder == null ? null : changeInfo.oldHolder.itemView;

                ViewHolder newHolder = changeInfo.newHolder;
                if (oldView != null) {
                    oldView.setAlpha(1.0f);
                    oldView.setTranslationX(0.0f);
                    oldView.setTranslationY(0.0f);
                    dispatchChangeFinished(changeInfo.oldHolder, true);
                }
                View newView = newHolder == null ? null : newHolder.itemView;
                if (newView != null) {
                    newView.setAlpha(1.0f);
                    newView.setTranslationX(0.0f);
                    newView.setTranslationY(0.0f);
                    // Clear the saved card type.
                    newView.setTag(R.id.update_item_card_type, null);
                    dispatchChangeFinished(changeInfo.newHolder, false);
                }
            }
            changes.clear();
        }
        if (moves.size() > 0) {
            for (CardMoveInfo moveInfo : moves) {
                ViewHolder holder = moveInfo.holder;
                View view = holder == null ? null : holder.itemView;
                if (view != null) {
                    view.setTranslationX(0.0f);
                    view.setTranslationY(0.0f);
                    dispatchMoveFinished(holder);
                }
            }
            moves.clear();
        }
        finishDispatchIfIdle();
    }

    /**
     * For each change whose fromY and toY differ, valueY = fromY - toY and fromX = valueY *
     * progress. The new view slides from valueY to 0 while the old view slides from 0 to -valueY.
     * With fromY 300, toY 200 and progress 0.5, both offsets are 50 in size: +50 for the new view
     * and -50 for the old one. Once the new view is within cornerRadius of its place, the two
     * views swap visibility.
     */
    private void updateChangeTranslations(
            List<CardItemInfo> cardItemInfos, List<CardChangeInfo> animatorfinalChanges, float progress) {
        if (animatorfinalChanges.isEmpty()) {
            return;
        }
        for (int j = 0; j < animatorfinalChanges.size(); j++) {
            final CardChangeInfo changeInfo = animatorfinalChanges.get(j);

            // Update change
            if (changeInfo.fromY != changeInfo.toY) {
                float valueY = changeInfo.fromY - changeInfo.toY;
                float fromX = valueY * progress;
                changeInfo.newHolder.itemView.setTranslationY(valueY - fromX);
                changeInfo.oldHolder.itemView.setTranslationY(-fromX);
                if (Math.abs(valueY - fromX) <= cornerRadius) {
                    changeInfo.oldHolder.itemView.setAlpha(0.0f);
                    changeInfo.newHolder.itemView.setAlpha(1.0f);
                }
                // Outside a dynamic change, every item whose saved top lies below the change's
                // start moves with the old view, so the list below the change stays attached to
                // it.
                if (!isDynamicChange) {
                    for (CardItemInfo cardItemInfo : cardItemInfos) {
                        if (cardItemInfo != null && cardItemInfo.holder != null
                                && cardItemInfo.holder.itemView != null
                                && cardItemInfo.top > changeInfo.fromY) {
                            cardItemInfo.holder.itemView.setTranslationY(-fromX);
                        }
                    }
                }
            }
        }
    }

    /**
     * Here valueY is toY - fromY. With a PreferenceGroupAdapter, the new view goes from 0 to
     * valueY and the old view from -valueY to 0. Otherwise the roles are reversed: the new view
     * goes from -valueY to 0 and the old view from 0 to valueY. Outside a dynamic change, items
     * whose saved top lies below toY follow the path of the second branch's new view.
     */
    private void updateChangeTranslationsByPreference(
            List<CardItemInfo> cardItemInfos,
            List<CardChangeInfo> animatorfinalChanges, float progress, int distance) {
        if (animatorfinalChanges.isEmpty()) {
            return;
        }
        for (CardChangeInfo changeInfo : animatorfinalChanges) {
            // Update change
            if (changeInfo.fromY != changeInfo.toY) {
                float valueY = changeInfo.toY - changeInfo.fromY;
                float fromX = valueY * progress;
                if (recyclerView != null
                        && (recyclerView.getAdapter() instanceof PreferenceGroupAdapter)) {
                    changeInfo.newHolder.itemView.setTranslationY(fromX);
                    changeInfo.oldHolder.itemView.setTranslationY(fromX - valueY);
                } else {
                    changeInfo.newHolder.itemView.setTranslationY(fromX - valueY);
                    changeInfo.oldHolder.itemView.setTranslationY(fromX);
                }
                if (isDynamicChange) {
                    continue;
                }
                for (CardItemInfo cardItemInfo : cardItemInfos) {
                    if (cardItemInfo != null && cardItemInfo.holder != null
                            && cardItemInfo.top > changeInfo.toY) {
                        cardItemInfo.holder.itemView.setTranslationY(fromX - valueY);
                    }
                }
            }
        }
        // Hidden when the fly-out card is large enough
        if (isDynamicChange && distance >= cornerRadius) {
            animatorfinalChanges.get(0).oldHolder.itemView.setAlpha(0.0f);
            animatorfinalChanges.get(0).newHolder.itemView.setAlpha(1.0f);
        } else {
            // Otherwise only the last change in the list gets the alpha swap and the corner clip
            // that updateChangeCardProgress makes from the distance and progress.
            updateChangeCardProgress(
                    animatorfinalChanges.get(animatorfinalChanges.size() - 1), distance, progress);
        }
    }

    /**
     * Each moving view's translation goes from -(toY - fromY) at progress 0 to 0 at progress 1, so
     * it travels from its old top into its layout slot. With fromY 100, toY 160 and progress 0.25,
     * initialDeltaY is 45 and the translation is -45.
     */
    private void updateMoveTranslations(List<CardItemInfo> cardItemInfos, List<CardChangeInfo> finalChanges,
            List<CardMoveInfo> animatorFinalMoves, float progress) {
        if (animatorFinalMoves.size() <= 0) {
            return;
        }
        for (final CardMoveInfo moveInfo : animatorFinalMoves) {
            // Update translate
            float totalDeltaY = moveInfo.toY - moveInfo.fromY;
            float initialDeltaY = totalDeltaY * (1.0f - progress);
            moveInfo.holder.itemView.setTranslationY(-initialDeltaY);

            // With no changes and a downward or zero move, every listed item is shifted by the
            // part already covered, 15 in the example above. This overwrites the moving view's own
            // value in the same pass if that view is in the list.
            if (finalChanges.size() == 0 && initialDeltaY >= 0) {
                for (CardItemInfo cardItemInfo : cardItemInfos) {
                    if (cardItemInfo != null && cardItemInfo.holder != null
                            && cardItemInfo.holder.itemView != null) {
                        cardItemInfo.holder.itemView.setTranslationY(totalDeltaY * progress);
                    }
                }
            }
        }

    }

    /**
     * If grouping left nothing to add, moves and changes are ended here only when no removal pass
     * exists, because otherwise the remove path owns them. Otherwise every holder joins its
     * tracking list first, so that isRunning stays true for the whole 0-to-1 run. The update and
     * end listeners receive the same three lists and the removal flag.
     */
    private void animateAddImpl(
            final List<CardItemInfo> additions,
            final List<CardMoveInfo> moves, final List<CardChangeInfo>
            changes, final boolean isPendingRemovalsAll) {
        if (additions == null || additions.isEmpty()) {
            if (!isPendingRemovalsAll) {
                endPendingChanges(changes, moves);
            }
            HnLogger.error(TAG, "animateAddImpl additions isEmpty");
            return;
        }
        for (CardItemInfo addition : additions) {
            addingHolders.add(addition.holder);
        }
        for (CardMoveInfo moveInfo : moves) {
            movingHolders.add(moveInfo.holder);
        }
        for (CardChangeInfo changeInfo : changes) {
            changingHolders.add(changeInfo.oldHolder);
            changingHolders.add(changeInfo.newHolder);
        }
        LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
        addAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The length comes from getAddDuration, so it depends on whether expand mode is set. The
        // grouped animations use their own fixed 150 ms set.
        addAnimator.setDuration(getAddDuration());
        addAnimator.setInterpolator(interpolator);
        AddUpdateListener addUpdateListener =
                new AddUpdateListener(this, additions, moves, changes, isPendingRemovalsAll);
        addAnimator.addUpdateListener(addUpdateListener);
        addAnimator.addListener(new AddGroupAnimatorListener(this, additions, moves, changes));
        addAnimator.start();
    }

    /**
     * Mirrors animateAddImpl. An empty remainder always ends the moves and changes here, because
     * whenever removals exist the remove path is the one handed those lists.
     */
    private void animateRemoveImpl(final List<CardItemInfo> removals,
            final List<CardMoveInfo> moves, final List<CardChangeInfo> changes) {
        if (removals == null || removals.isEmpty()) {
            endPendingChanges(changes, moves);
            HnLogger.error(TAG, "animateRemoveImpl removals isEmpty");
            return;
        }
        for (CardItemInfo removal : removals) {
            removingHolders.add(removal.holder);
        }
        for (CardMoveInfo moveInfo : moves) {
            movingHolders.add(moveInfo.holder);
        }
        for (CardChangeInfo changeInfo : changes) {
            changingHolders.add(changeInfo.oldHolder);
            changingHolders.add(changeInfo.newHolder);
        }
        LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
        removeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The length comes from getRemoveDuration, 250 ms in collapse mode and 200 ms otherwise.
        removeAnimator.setDuration(getRemoveDuration());
        removeAnimator.setInterpolator(interpolator);
        RemoveUpdateListener removeUpdateListener =
                new RemoveUpdateListener(this, removals, moves, changes);
        removeAnimator.addUpdateListener(removeUpdateListener);
        removeAnimator.addListener(
                new RemoveGroupAnimatorListener(this, removals, moves, changes));
        removeAnimator.start();
    }

    /**
     * Sorts the queued additions by adapter position and wraps each holder in a CardItemInfo
     * before the queue is cleared. saveCardGroupSizes must read pendingAdditions before that
     * clear.
     */
    private void animateAddItems(List<CardMoveInfo> movesPending,
            List<CardChangeInfo> changesPending, final boolean isPendingRemovalsAll) {
        Comparator<ViewHolder> addCompare =
                (x, y) -> compareByAdapterPosition(x, y);
        pendingAdditions.sort(addCompare);
        List<CardItemInfo> additionsPending = new ArrayList<>();
        for (ViewHolder holder : pendingAdditions) {
            additionsPending.add(new CardItemInfo(this, holder));
        }
        saveCardGroupSizes(pendingAdditions, false);
        pendingAdditions.clear();

        // Add some card group animations
        if (pendingAddGroups.size() > 0) {
            List<List<CardItemInfo>> cardGroups = new ArrayList<>();
            for (int i = 0; i < additionsPending.size(); i++) {
                if (additionsPending.get(i).holder == null) {
                    continue;
                }
                int startPosition = additionsPending.get(i).holder.getAdapterPosition();
                if (!pendingAddGroups.containsKey(startPosition)
                        || pendingAddGroups.get(startPosition) == null) {
                    continue;
                }
                List<CardItemInfo> group = new ArrayList<>();
                group.add(additionsPending.get(i));

                int endPosition = i + 1;
                while (endPosition < pendingAddGroups.get(startPosition).intValue() + i) {
                    if (endPosition >= 0 && endPosition < additionsPending.size()) {
                        group.add(additionsPending.get(endPosition));
                    }
                    endPosition++;
                }
                cardGroups.add(group);
            }
            pendingAddGroups.clear();

            // Groups animate on their own here and leave the remainder list. The error log fires
            // when removeAll finds none of a group's entries in the remainder.
            for (List<CardItemInfo> groupEntry : cardGroups) {
                offsetAddGroupItems(groupEntry);
                if (!additionsPending.removeAll(groupEntry)) {
                    HnLogger.error(TAG, "animateAddItems：remove group items is fail");
                }
                groupEntry.clear();
            }
        }

        // What is left is split into runs of consecutive positions, which get offset and height
        // data before the shared add animator is started.
        saveConsecutiveAddGroups(additionsPending);
        animateAddImpl(additionsPending, movesPending, changesPending, isPendingRemovalsAll);
    }

    /**
     * Derives group sizes from card drawable types and runs only for a PreferenceGroupAdapter.
     * Items without an Integer position tag are skipped, and an item with no background starts a
     * run at its tag. Type 1 opens a run unless it directly follows the last position, type 2
     * extends a consecutive run, and types 0 and 3 close a consecutive run through their own
     * position. Tags 5, 6 and 7 with types 1, 2 and 3 record {5: 3}.
     */
    private void saveCardGroupSizes(List<ViewHolder> tempCards,
            boolean isAddCard) {
        if (recyclerView == null
                || !(recyclerView.getAdapter() instanceof PreferenceGroupAdapter)) {
            return;
        }
        int groupStartPosition = NO_GROUP_ID;
        int lastPosition = NO_GROUP_ID;

        for (int i = 0; i < tempCards.size(); i++) {
            ViewHolder viewHolder = tempCards.get(i);
            if (viewHolder == null || viewHolder.itemView == null) {
                continue;
            }
            Object cardItemPositionTag =
                    viewHolder.itemView.getTag(R.id.save_card_item_position);
            if (!(cardItemPositionTag instanceof Integer)) {
                continue;
            }
            Drawable drawableItem = viewHolder.itemView.getBackground();
            if (drawableItem == null) {
                groupStartPosition = (int) cardItemPositionTag;
                // A batch with a single background-less item is recorded at once as a group of
                // one.
                if (tempCards.size() == 1) {
                    saveGroupSize(groupStartPosition, 1, isAddCard);
                }
                lastPosition = groupStartPosition;
            }
            if (!(drawableItem instanceof HnCardDrawable)) {
                continue;
            }
            int cardType = ((HnCardDrawable) drawableItem).getCardType();
            // A single card that directly follows the current run closes it with a size of its own
            // position minus the start plus one. Otherwise it is recorded as a group of one.
            if (cardType == 0) {
                // A single card, possibly closing a consecutive group
                if (groupStartPosition != NO_GROUP_ID && lastPosition + 1
                        == ((int) cardItemPositionTag)) {
                    saveGroupSize(groupStartPosition,
                            (int) cardItemPositionTag - groupStartPosition + 1, isAddCard);
                } else {
                    saveGroupSize((int) cardItemPositionTag, 1, isAddCard);
                }
            } else if (cardType == 1) {
                if (groupStartPosition == NO_GROUP_ID
                        || lastPosition + 1 != ((int) cardItemPositionTag)) {
                    groupStartPosition = (int) cardItemPositionTag;
                    lastPosition = groupStartPosition;
                } else {
                    lastPosition = (int) cardItemPositionTag;
                }
                continue;
            } else if (groupStartPosition != NO_GROUP_ID
                    && lastPosition + 1 == ((int) cardItemPositionTag)) {
                if (cardType == 2) {
                    lastPosition = (int) cardItemPositionTag;
                    continue;
                }
                if (cardType != 3) {
                    continue;
                }
                saveGroupSize(groupStartPosition,
                        (int) cardItemPositionTag - groupStartPosition + 1, isAddCard);
            }
            // Any card that did not keep a run going, including one that closed a run, resets the
            // start, so the next item needs a type 1 card or a missing background to open a new
            // run.
            groupStartPosition = NO_GROUP_ID;
        }
    }

    /**
     * True only when the holder's background is an HnCardDrawable of type 3. A missing holder or
     * view gives false.
     */
    private boolean isBottomCard(CardItemInfo info) {
        boolean isBottomCard = false;
        if (info.holder != null && info.holder.itemView != null) {
            Drawable drawable = info.holder.itemView.getBackground();
            if (drawable instanceof HnCardDrawable) {
                HnCardDrawable nextCardDrawable = (HnCardDrawable) drawable;
                if (nextCardDrawable.getCardType() == 3) {
                    isBottomCard = true;
                }
            }
        }
        return isBottomCard;
    }

    /**
     * The new side is checked first, and a holder on neither side returns false with nothing
     * touched. The matched side is nulled in the change before its view is reset, and the flag
     * passed to dispatchChangeFinished is true only for the old side.
     */
    private boolean endChangeForHolder(CardChangeInfo changeInfo,
            ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
        } else {
            if (changeInfo.oldHolder != item) {
                return false;
            }
            changeInfo.oldHolder = null;
            oldItem = true;
        }
        item.itemView.setAlpha(1.0f);
        item.itemView.setTranslationX(0.0f);
        item.itemView.setTranslationY(0.0f);
        dispatchChangeFinished(item, oldItem);
        return true;
    }

    /**
     * Sorts removals by their current on-screen Y rather than by adapter position.
     */
    private static int compareByY(ViewHolder item1, ViewHolder another) {
        return Float.compare(item1.itemView.getY(), another.itemView.getY());
    }

    /**
     * Cancels the property animators of every tracked holder, newest first, in every tracking
     * list, then dispatches all-finished.
     */
    private void finishPendingAnimations() {
        cancelAnimations(removingHolders);
        cancelAnimations(movingHolders);
        cancelAnimations(addingHolders);
        cancelAnimations(changingHolders);

        dispatchAnimationsFinished();
    }

    /**
     * Works like updateSavedAddInfo, except that offsets are counted from the bottom of the run.
     * For heights 40, 60 and 50, the offsets are 110, 50 and 0 and groupHeight is 150.
     */
    private void updateSavedRemoveInfo(int firstIndex, int lastIndex,
            List<CardItemInfo> itemInfos) {
        if (firstIndex > lastIndex || lastIndex >= itemInfos.size()) {
            HnLogger.error(TAG, "updateSavedRemoveInfo: index is invalid.");
            return;
        }
        int totalHeight = 0;
        for (int i = lastIndex; i >= firstIndex; i--) {
            itemInfos.get(i).offsetInGroup = totalHeight;
            totalHeight += itemInfos.get(i).height;
        }
        boolean isBottomCard = isBottomCard(itemInfos.get(lastIndex));

        for (; firstIndex <= lastIndex; firstIndex++) {
            itemInfos.get(firstIndex).groupHeight = totalHeight;
            itemInfos.get(firstIndex).isBottomCard = isBottomCard;
        }
    }

    /**
     * The tag read here was checked by the caller to be non-null. A distance of NO_CARD_TYPE (-1)
     * marks the end: padding and card type are applied at once. Otherwise padding is adjusted only
     * while hasAdjustedPadding is false, the top-rounded clip uses cornerRadius minus the
     * distance, and the tagged type is set once the distance is 2 or less.
     */
    private void updateCardAfterChange(View view, int distance) {
        int cardTypeTag =
                (Integer) view.getTag(R.id.update_item_card_type);
        Drawable viewDrawable = view.getBackground();
        if (!(viewDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable hnCardDrawable = (HnCardDrawable) viewDrawable;
        // The animation has ended: apply the final card type
        if (distance == NO_CARD_TYPE) {
            adjustCardPadding(view, cardTypeTag);
            hnCardDrawable.setCardType(cardTypeTag);
            return;
        } else if (!hasAdjustedPadding) {
            adjustCardPadding(view, cardTypeTag);
            hasAdjustedPadding = true;
        }

        hnCardDrawable.initBlurSwitch(createBlurSwitch(view));
        hnCardDrawable.clipRoundRect((int) (cornerRadius - distance),
                true, false);
        if (distance <= 2) {
            hnCardDrawable.setCardType(cardTypeTag);
        }
    }

    /**
     * Mirrors startAddAnimation. The view shrinks from full size to MIN_SCALE and fades out, and
     * the holder joins removingHolders before the set starts.
     */
    private void startRemoveAnimation(ViewHolder viewHolder, int offsetPivotY) {
        View removeView = viewHolder.itemView;
        removingHolders.add(viewHolder);
        removeView.setPivotX(removeView.getWidth() / 2);
        removeView.setPivotY(offsetPivotY);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(removeView, "scaleX", 1.0f, MIN_SCALE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(removeView, "scaleY", 1.0f, MIN_SCALE);
        LinearOutSlowInInterpolator linearOutSlowInInterpolator =
                new LinearOutSlowInInterpolator();
        scaleXAnimator.setInterpolator(linearOutSlowInInterpolator);
        scaleYAnimator.setInterpolator(linearOutSlowInInterpolator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(removeView, "alpha", 1.0f, 0.0f);
        alphaAnimator.setInterpolator(linearOutSlowInInterpolator);
        AnimatorSet scaleAndAlphaAnimator = new AnimatorSet();
        scaleAndAlphaAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        scaleAndAlphaAnimator.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);
        scaleAndAlphaAnimator.addListener(
                new RemoveItemAnimatorListener(this, viewHolder, removeView));
        scaleAndAlphaAnimator.start();
    }

    /**
     * Uses the same pivot rule as offsetAddGroupItems, so a removed group shrinks toward the
     * vertical centre of the whole group rather than toward each item's own centre.
     */
    private void offsetRemoveGroupItems(List<CardItemInfo> group) {
        int totalHeight = 0;
        for (CardItemInfo item : group) {
            if (item.holder != null) {
                totalHeight += item.holder.itemView.getHeight();
            }
        }

        int calculatedHeight = 0;
        for (int i = 0; i < group.size(); i++) {
            ViewHolder removeViewHolder;
            int offsetPivotY;
            if (i == 0) {
                removeViewHolder = group.get(i).holder;
                offsetPivotY = totalHeight / 2; // Scale around the group center
            } else {
                if (group.get(i - 1).holder == null) {
                    continue;
                }
                calculatedHeight += group.get(i - 1).holder.itemView.getHeight();
                removeViewHolder = group.get(i).holder;
                offsetPivotY = totalHeight / 2 - calculatedHeight;
            }

            startRemoveAnimation(removeViewHolder, offsetPivotY);
        }
    }

    /**
     * Returns before clipping once the distance reaches cornerRadius, so the radius passed on,
     * cornerRadius minus the distance, is always positive. Otherwise the item at toPosition - 1
     * gets a top-rounded clip.
     */
    private void clipRemoveGroupCorners(List<CardItemInfo> group, int distance, int toPosition) {
        if (distance >= cornerRadius) {
            return;
        }
        int lastGroupIndex = toPosition - 1;
        if (lastGroupIndex < 0 || group.get(lastGroupIndex).holder == null
                || group.get(lastGroupIndex).holder.itemView == null) {
            return;
        }

        ViewHolder holder = group.get(lastGroupIndex).holder;
        Drawable cardDrawable = holder.itemView.getBackground();
        if (!(cardDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable hnCardDrawable = (HnCardDrawable) cardDrawable;
        hnCardDrawable.initBlurSwitch(createBlurSwitch(holder.itemView));
        hnCardDrawable.clipRoundRect((int) (cornerRadius - distance),
                true, false);
    }

    /**
     * Sorted by Y, so the list order follows the screen order of the removed views. Group keys
     * come from each view's save_card_item_position tag instead of its adapter position.
     */
    private void animateRemoveItems(List<CardMoveInfo> movesPending,
            List<CardChangeInfo> changesPending) {
        Comparator<ViewHolder> removeCompare =
                (x, y) -> compareByY(x, y);
        pendingRemovals.sort(removeCompare);
        List<CardItemInfo> removalsPending = new ArrayList<>();
        for (ViewHolder holder : pendingRemovals) {
            removalsPending.add(new CardItemInfo(this, holder));
        }
        saveCardGroupSizes(pendingRemovals, true);
        pendingRemovals.clear();

        // Remove animation of whole card groups
        if (pendingRemoveGroups.size() > 0) {
            List<List<CardItemInfo>> cardGroups = new ArrayList<>();
            for (int i = 0; i < removalsPending.size(); i++) {
                if (removalsPending.get(i).holder == null) {
                    continue;
                }
                View curView = removalsPending.get(i).holder.itemView;
                int position = NO_GROUP_ID;
                Object cardItemPositionTag =
                        curView.getTag(R.id.save_card_item_position);
                if (cardItemPositionTag instanceof Integer) {
                    position = (int) cardItemPositionTag;
                }
                if (!pendingRemoveGroups.containsKey(position)
                        || pendingRemoveGroups.get(position) == null) {
                    continue;
                }
                List<CardItemInfo> groupcardItemInfos = new ArrayList<>();
                groupcardItemInfos.add(removalsPending.get(i));

                int endPosition = i + 1;
                // The recorded size counts entries in Y order from the group's first entry.
                // Indices past the end of the list are skipped.
                while (endPosition < pendingRemoveGroups.get(position).intValue() + i) {
                    if (endPosition >= 0 && endPosition < removalsPending.size()) {
                        groupcardItemInfos.add(removalsPending.get(endPosition));
                    }
                    endPosition++;
                }
                cardGroups.add(groupcardItemInfos);
            }
            pendingRemoveGroups.clear();

            for (List<CardItemInfo> groupEntry : cardGroups) {
                offsetRemoveGroupItems(groupEntry);
                if (!removalsPending.removeAll(groupEntry)) {
                    HnLogger.error(TAG, "animateRemoveItems：remove group items is fail");
                }
                groupEntry.clear();
            }
        }

        // The remainder is split into runs by consecutive position tags, and those runs get offset
        // and height data for the shared remove animator.
        saveConsecutiveRemoveGroups(removalsPending);
        animateRemoveImpl(removalsPending, movesPending, changesPending);
    }

    /**
     * Dispatches add-starting for every addition, and move-starting and both change-starting
     * events for the batch, then tells the card listener, if one is set, with false.
     */
    private void startAddAnimations(List<CardItemInfo> cardItemInfos,
            List<CardMoveInfo> finalMoves, List<CardChangeInfo> finalChanges) {
        for (CardItemInfo addItemInfo : cardItemInfos) {
            dispatchAddStarting(addItemInfo.holder);
        }
        for (final CardMoveInfo moveInfo : finalMoves) {
            dispatchMoveStarting(moveInfo.holder);
        }
        for (final CardChangeInfo changeInfo : finalChanges) {
            dispatchChangeStarting(changeInfo.oldHolder, true);
            dispatchChangeStarting(changeInfo.newHolder, false);
        }
        if (cardAnimatorListener != null) {
            cardAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Walks each list backwards and cancels each holder's property animator. The holders stay in
     * the list.
     */
    private void cancelAnimations(List<ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            holders.get(i).itemView.animate().cancel();
        }
    }

    /**
     * Restores alpha, clip bounds and vertical translation on the removed views and zero
     * translation on the moved views. It dispatches no finish events and leaves the tracking lists
     * untouched, then tells the card listener with false.
     */
    final void resetCardsAfterRemove(List<CardItemInfo> animatorFinalRemovals,
            List<CardMoveInfo> animatorFinalMoves) {
        for (CardItemInfo it : animatorFinalRemovals) {
            it.holder.itemView.setAlpha(1.0f);
            it.holder.itemView.setClipBounds(null);
            it.holder.itemView.setTranslationY(0.0f);
        }
        for (final CardMoveInfo moveInfo : animatorFinalMoves) {
            moveInfo.holder.itemView.setTranslationX(0.0f);
            moveInfo.holder.itemView.setTranslationY(0.0f);
        }
        if (cardAnimatorListener != null) {
            cardAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * The remove-side counterpart of startAddAnimations. It dispatches the starting events for
     * removals, moves and both sides of each change, then notifies the card listener with false.
     */
    final void startRemoveAnimations(
            List<CardItemInfo> finalRemovals, List<CardMoveInfo> finalMoves,
            List<CardChangeInfo> finalChanges) {
        for (CardItemInfo removeItemInfo : finalRemovals) {
            dispatchRemoveStarting(removeItemInfo.holder);
        }
        for (final CardMoveInfo moveInfo : finalMoves) {
            dispatchMoveStarting(moveInfo.holder);
        }
        for (final CardChangeInfo changeInfo : finalChanges) {
            dispatchChangeStarting(changeInfo.oldHolder, true);
            dispatchChangeStarting(changeInfo.newHolder, false);
        }
        if (cardAnimatorListener != null) {
            cardAnimatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Splits the sorted additions into runs of consecutive adapter positions and records offsets
     * and heights for each run. Positions 2, 3 and 5 give runs of indices 0 to 1, written at the
     * break, and 2 to 2, written after the loop. An entry whose holder or run predecessor is null
     * is skipped and does not extend the run.
     */
    private void saveConsecutiveAddGroups(List<CardItemInfo> additionsPending) {
        int currentStart = -1;
        int lastAddIndex = -1;
        int additionsSize = additionsPending.size();

        for (int i = 0; i < additionsSize; i++) {
            if (currentStart != -1) {
                ViewHolder curViewHolder = additionsPending.get(i).holder;
                ViewHolder lastViewHolder = additionsPending.get(lastAddIndex).holder;
                if (curViewHolder == null || lastViewHolder == null) {
                    continue;
                }
                if (curViewHolder.getAdapterPosition() == lastViewHolder.getAdapterPosition() + 1) {
                    lastAddIndex++;
                    continue;
                } else {
                    // Save the height information of the finished run
                    updateSavedAddInfo(currentStart, lastAddIndex, additionsPending);
                }
            }
            lastAddIndex = i;
            currentStart = lastAddIndex;
        }

        if (currentStart != -1) {
            updateSavedAddInfo(currentStart, lastAddIndex, additionsPending);
        }

    }

    /**
     * Dispatches add-finished and move-finished and removes those holders from their tracking
     * lists. Both sides of every change must be non-null here. Each side is reset and finished,
     * and the new view's saved card type tag is cleared.
     */
    final void finishAddAnimations(List<CardItemInfo> animatorfinalAdditions,
            List<CardMoveInfo> animatorfinalMoves, List<CardChangeInfo> animatorfinalChanges) {
        for (CardItemInfo addItemInfo : animatorfinalAdditions) {
            dispatchAddFinished(addItemInfo.holder);
            addingHolders.remove(addItemInfo.holder);
        }
        for (final CardMoveInfo moveInfo : animatorfinalMoves) {
            dispatchMoveFinished(moveInfo.holder);
            movingHolders.remove(moveInfo.holder);
        }
        for (final CardChangeInfo changeInfo : animatorfinalChanges) {
            changeInfo.oldHolder.itemView.setAlpha(1.0f);
            changeInfo.oldHolder.itemView.setTranslationX(0.0f);
            changeInfo.oldHolder.itemView.setTranslationY(0.0f);
            dispatchChangeFinished(changeInfo.oldHolder, true);
            changingHolders.remove(changeInfo.oldHolder);

            changeInfo.newHolder.itemView.setAlpha(1.0f);
            changeInfo.newHolder.itemView.setTranslationX(0.0f);
            changeInfo.newHolder.itemView.setTranslationY(0.0f);
            changeInfo.newHolder.itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(changeInfo.newHolder, false);
            changingHolders.remove(changeInfo.newHolder);
        }
    }

    /**
     * Zeroes move translations without dispatching anything, so the moves stay tracked and
     * running.
     */
    final void resetMoveTranslations(List<CardMoveInfo> animatorfinalMoves) {
        for (final CardMoveInfo moveInfo : animatorfinalMoves) {
            moveInfo.holder.itemView.setTranslationX(0.0f);
            moveInfo.holder.itemView.setTranslationY(0.0f);
        }
    }

    /**
     * Resets each removed view's alpha, clip bounds and vertical translation before
     * remove-finished is dispatched. A recycled view therefore comes back visible and unclipped.
     * Moves and changes are settled as in finishAddAnimations, and every holder leaves its
     * tracking list.
     */
    final void finishRemoveAnimations(List<CardItemInfo> animatorFinalRemovals,
            List<CardMoveInfo> animatorfinalMoves, List<CardChangeInfo> animatorfinalChanges) {
        for (CardItemInfo it : animatorFinalRemovals) {
            it.holder.itemView.setAlpha(1.0f);
            it.holder.itemView.setClipBounds(null);
            it.holder.itemView.setTranslationY(0.0f);
            dispatchRemoveFinished(it.holder);
            removingHolders.remove(it.holder);
        }
        for (final CardMoveInfo moveInfo : animatorfinalMoves) {
            dispatchMoveFinished(moveInfo.holder);
            movingHolders.remove(moveInfo.holder);
        }
        for (final CardChangeInfo changeInfo : animatorfinalChanges) {
            changeInfo.oldHolder.itemView.setAlpha(1.0f);
            changeInfo.oldHolder.itemView.setTranslationX(0.0f);
            changeInfo.oldHolder.itemView.setTranslationY(0.0f);
            dispatchChangeFinished(changeInfo.oldHolder, true);
            changingHolders.remove(changeInfo.oldHolder);

            changeInfo.newHolder.itemView.setAlpha(1.0f);
            changeInfo.newHolder.itemView.setTranslationX(0.0f);
            changeInfo.newHolder.itemView.setTranslationY(0.0f);
            changeInfo.newHolder.itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(changeInfo.newHolder, false);
            changingHolders.remove(changeInfo.newHolder);
        }
    }

    /**
     * Works like saveConsecutiveAddGroups, but adjacency is judged by the save_card_item_position
     * tags, and entries without Integer tags are skipped.
     */
    private void saveConsecutiveRemoveGroups(List<CardItemInfo> removalsPending) {
        int currentStart = -1;
        int lastAddIndex = -1;
        int removalsSize = removalsPending.size();

        for (int i = 0; i < removalsSize; i++) {
            if (currentStart != -1) {
                ViewHolder curViewHolder = removalsPending.get(i).holder;
                ViewHolder lastViewHolder = removalsPending.get(lastAddIndex).holder;
                if (curViewHolder == null || lastViewHolder == null) {
                    continue;
                }
                Object curCardItemPositionTag =
                        curViewHolder.itemView.getTag(R.id.save_card_item_position);
                Object lastCardItemPositionTag =
                        lastViewHolder.itemView.getTag(R.id.save_card_item_position);
                if (!(curCardItemPositionTag instanceof Integer) || !(lastCardItemPositionTag instanceof Integer)) {
                    continue;
                }
                if ((int) curCardItemPositionTag == (int) lastCardItemPositionTag + 1) {
                    lastAddIndex++;
                    continue;
                } else {
                    // Save the height information of the finished run
                    updateSavedRemoveInfo(currentStart, lastAddIndex, removalsPending);
                }
            }
            lastAddIndex = i;
            currentStart = lastAddIndex;
        }

        // When both indices end at 0, the whole list is treated as one run. This happens with a
        // single removal, or when a first entry never extended because every later entry was
        // skipped.
        if (currentStart == 0 && lastAddIndex == 0) {
            updateSavedRemoveInfo(0, removalsPending.size() - 1, removalsPending);
        } else if (currentStart != -1) {
            updateSavedRemoveInfo(currentStart, lastAddIndex, removalsPending);
        }
    }

    /**
     * Reports the whole batch done once all pending and tracking lists are empty. Finish paths
     * call this after taking their holders out.
     */
    void finishDispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * The view is hidden at alpha 0 from now until an add animation fades it in. Returning true
     * makes RecyclerView call runPendingAnimations.
     */
    @Override
    public boolean animateAdd(final ViewHolder holder) {
        prepareAnimation(holder);
        holder.itemView.setAlpha(0.0f);
        pendingAdditions.add(holder);
        return true;
    }

    /**
     * The tag on the old view holds a saved card type, and hasSameType is true only when that tag
     * is present and not NO_CARD_TYPE. A null new holder, or the same holder without a saved type,
     * falls through to a plain move.
     */
    @Override
    public boolean animateChange(ViewHolder oldHolder,
            ViewHolder newHolder, int fromLeft,
            int fromTop, int toLeft, int toTop) {
        View oldView = oldHolder.itemView;
        Object cardTypeTag = oldView.getTag(R.id.update_item_card_type);

        int viewTag = cardTypeTag != null ? (Integer) cardTypeTag : NO_CARD_TYPE;
        boolean hasSameType = viewTag != NO_CARD_TYPE;

        if (newHolder != null) {
            // Different holders, or no saved type, clear the new view's tag. For the same holder
            // with a saved type, the drawable's current type goes into the tag and the drawable is
            // switched to the saved type. updateCardAfterChange later sets the drawable back to
            // whatever the tag then holds.
            if (oldHolder != newHolder || !hasSameType) {
                newHolder.itemView.setTag(R.id.update_item_card_type, null);
            } else {
                Drawable newDrawable = newHolder.itemView.getBackground();
                if (newDrawable instanceof HnCardDrawable) {
                    HnCardDrawable cardDrawable = (HnCardDrawable) newDrawable;
                    int cardType = cardDrawable.getCardType();
                    newHolder.itemView.setTag(R.id.update_item_card_type, Integer.valueOf(cardType));
                    cardDrawable.setCardType(viewTag);
                }
            }
            if (oldHolder != newHolder || hasSameType) {
                // The old view's current translation is read before prepareAnimation clears its
                // pending work, so the change starts from where the view actually sits.
                float prevTranslationX = oldHolder.itemView.getTranslationX();
                float prevTranslationY = oldHolder.itemView.getTranslationY();
                prepareAnimation(oldHolder);
                oldHolder.itemView.setTranslationX(prevTranslationX);
                oldHolder.itemView.setTranslationY(prevTranslationY);
                oldHolder.itemView.setAlpha(1.0f);

                prepareAnimation(newHolder);
                // The new view is offset back to the old position. With fromTop 100, toTop 160 and
                // no prior translation, translationY becomes -60. It stays visible only when a
                // card type was saved, and otherwise waits at alpha 0.
                newHolder.itemView.setTranslationX(-(int) (toLeft - fromLeft - prevTranslationX));
                newHolder.itemView.setTranslationY(-(int) (toTop - fromTop - prevTranslationY));

                if (hasSameType) {
                    newHolder.itemView.setAlpha(1.0f);
                } else {
                    newHolder.itemView.setAlpha(0.0f);
                }

                CardChangeInfo changeInfo =
                        new CardChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
                pendingChanges.add(changeInfo);
                return true;
            }
        }
        return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
    }

    /**
     * Any current translation is added to the start position, so an interrupted move continues
     * from where the view is shown. A view at top 100 with translationY -20 moving to 150 gets a
     * start of 80, a delta of 70 and a translationY of -70. A zero delta dispatches move-finished
     * at once and returns false.
     */
    @Override
    public boolean animateMove(final ViewHolder holder, int fromLeftPosition,
            int fromTopPosition, int toLeftPosition,
            int toTopPosition) {
        final View view = holder.itemView;
        fromLeftPosition += (int) view.getTranslationX();
        fromTopPosition += (int) view.getTranslationY();
        prepareAnimation(holder);
        int deltaX = toLeftPosition - fromLeftPosition;
        int deltaY = toTopPosition - fromTopPosition;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(
                new CardMoveInfo(holder, fromLeftPosition, fromTopPosition,
                        toLeftPosition, toTopPosition));
        return true;
    }

    /**
     * Only queues the holder. The view keeps its alpha until a remove animation runs.
     */
    @Override
    public boolean animateRemove(final ViewHolder holder) {
        prepareAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    /**
     * Any non-empty payload lets RecyclerView reuse the same holder as both old and new in
     * animateChange, which is the case that swaps card types through the tag.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull List<Object> payloads) {
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    /**
     * You can invoke the collapse animation for the card specified by position.
     *
     * @param positionStart The number of the deleted card to start.
     * @param size Indicates the number of cards to be deleted.
     */
    public void collapseCardItems(int positionStart, int size) {
        // Acts only with an HnAbsCardAdapter. Running animators are cancelled first, and the call
        // does nothing while the list scrolls or computes a layout, because RecyclerView refuses
        // adapter notifications during layout and scroll computation.
        if (recyclerView == null) {
            HnLogger.error(TAG, "collapseCardItems mRecyclerView is null");
            return;
        }

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "collapseCardItems adapter is not HnAbsCardAdapter");
            return;
        }

        endAnimator();
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || recyclerView.isComputingLayout()) {
            return;
        }

        // The flag is set before the notification, so the remove animator built on the next pass
        // reads CARD_COLLAPSE_DURATION from getRemoveDuration.
        isCollapsing = true;
        //Call the deletion notification
        adapter.notifyItemRangeRemoved(positionStart, size);

        //Deleting a card affect data in the card before and after the card,
        // so the card's update method is invoked.
        adapter.notifyItemChanged(positionStart - 1);
    }

    /**
     * You can invoke the expand animation for the card specified by position.
     *
     * @param positionStart The number of the added card to start.
     * @param size The number of the added card.
     */
    public void expandCardItems(int positionStart, int size) {
        // Same guards as collapseCardItems. isExpanding is set before notifying, so the add
        // animator uses CARD_EXPAND_DURATION.
        if (recyclerView == null) {
            HnLogger.error(TAG, "expandCardItems mRecyclerView is null");
            return;
        }

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "expandCardItems adapter is not HnAbsCardAdapter");
            return;
        }

        endAnimator();
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || recyclerView.isComputingLayout()) {
            return;
        }

        isExpanding = true;
        //Call to add notification
        adapter.notifyItemRangeInserted(positionStart, size);
        //Adding a card affects data before and after this locus,
        // so call the locus update method.

        adapter.notifyItemChanged(positionStart - 1);

    }

    /**
     * Inserts cards at the given position with the dynamic appear animation.
     *
     * @param positionStart The number of the added card to start.
     * @param size The number of the added card.
     */
    public void dynamicAppearCardItems(int positionStart, int size) {
        if (recyclerView == null) {
            HnLogger.error(TAG, "dynamicAppearCardItems mRecyclerView is null");
            return;
        }

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "dynamicAppearCardItems adapter is not HnAbsCardAdapter");
            return;
        }

        endAnimator();
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || recyclerView.isComputingLayout()) {
            return;
        }

        isDynamicChange = false;
        HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
        // Checks the card group ids at the start, just before, the end and just after the range.
        // With positionStart 3 and size 2, it compares the ids at 2, 3, 4 and 5. If the start has
        // no group id, or the range differs from both neighbours, the range is recorded as one
        // group and animateAddItems scales it around its centre.
        int curStartGroupId = cardAdapter.getCardGroupId(positionStart);
        int preCardGroupId = cardAdapter.getCardGroupId(positionStart - 1);
        int endGroupId = cardAdapter.getCardGroupId(positionStart + size - 1);
        int nextCardGroupId = cardAdapter.getCardGroupId(positionStart + size);
        // The inserted items form a card group of their own.
        if (curStartGroupId == NO_GROUP_ID
                || (curStartGroupId != preCardGroupId && endGroupId != nextCardGroupId)) {
            pendingAddGroups.put(positionStart, size);
        }
        //Call to add notification
        adapter.notifyItemRangeInserted(positionStart, size);
        //Adding a card affects data before and after this locus,
        //so call the locus update method.
        if (positionStart == 0) {
            // An insert at the top has no item before it, so the item right after the new range is
            // refreshed instead, and isDynamicChange limits the change translation to that item.
            isDynamicChange = true;
            adapter.notifyItemChanged(positionStart + size);
        } else {
            adapter.notifyItemChanged(positionStart - 1);
        }
    }

    /**
     * Removes cards at the given position with the dynamic disappear animation.
     *
     * @param positionStart The number of the removed card to start.
     * @param size The number of the removed card.
     */
    public void dynamicDisappearCardItems(int positionStart, int size) {
        if (recyclerView == null) {
            HnLogger.error(TAG, "dynamicDisappearCardItems mRecyclerView is null");
            return;
        }

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            HnLogger.error(TAG, "dynamicDisappearCardItems adapter is not HnAbsCardAdapter");
            return;
        }

        endAnimator();
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || recyclerView.isComputingLayout()) {
            return;
        }
        isDynamicChange = false;
        HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
        // The same group test as dynamicAppearCardItems, applied to the removed range before the
        // removal notification shifts positions. The recorded key is positionStart.
        int curStartGroupId = cardAdapter.getCardGroupId(positionStart);
        int preCardGroupId = cardAdapter.getCardGroupId(positionStart - 1);
        int endGroupId = cardAdapter.getCardGroupId(positionStart + size - 1);
        int nextCardGroupId = cardAdapter.getCardGroupId(positionStart + size);
        // The removed items form a card group of their own.
        if (curStartGroupId == NO_GROUP_ID
                || (curStartGroupId != preCardGroupId && endGroupId != nextCardGroupId)) {
            pendingRemoveGroups.put(positionStart, size);
        }
        //Call Delete notification
        adapter.notifyItemRangeRemoved(positionStart, size);
        //Deleting a card affects data before and after this delete operation,
        // so the position update method is called.
        if (positionStart == 0) {
            // After a removal at the top, position 0 holds the first remaining item, so that item
            // is refreshed.
            isDynamicChange = true;
            adapter.notifyItemChanged(positionStart);
        } else {
            adapter.notifyItemChanged(positionStart - 1);
        }

    }

    /**
     * Both shared animators are cancelled and dropped along with this holder's pending work.
     */
    @Override
    public void endAnimation(ViewHolder holder) {
        // Moves for this holder are snapped to zero translation and finished. Pending changes,
        // removals and additions for it are finished with full alpha, and the holder leaves every
        // tracking list. Because prepareAnimation calls this, queuing any holder also drops the
        // shared add and remove animators of the batch that is running.
        View view = holder.itemView;
        view.animate().cancel();
        endAnimator();
        removeAnimator = null;
        addAnimator = null;

        final List<CardMoveInfo> moves = pendingMoves;
        for (int i = moves.size() - 1; i >= 0; i--) {
            CardMoveInfo moveInfo = moves.get(i);
            if (moveInfo.holder == holder) {
                view.setTranslationY(0);
                view.setTranslationX(0);
                dispatchMoveFinished(holder);
                moves.remove(i);
            }
        }
        removeChangeHolder(pendingChanges, holder);

        if (pendingRemovals.remove(holder)) {
            view.setAlpha(1);
            dispatchRemoveFinished(holder);
        }

        if (pendingAdditions.remove(holder)) {
            view.setAlpha(1);
            dispatchAddFinished(holder);
        }

        removingHolders.remove(holder);
        addingHolders.remove(holder);
        changingHolders.remove(holder);
        movingHolders.remove(holder);
        finishDispatchIfIdle();
    }

    /**
     * Settles everything still queued. Moves get zero translation, removals are finished as they
     * are because animateRemove never changed their alpha, additions are made visible, and changes
     * are reset through applyChangeCardState. Property animators of tracked holders are cancelled
     * only when something is still tracked.
     */
    @Override
    public void endAnimations() {
        int count = pendingMoves.size();
        for (int i = count - 1; i >= 0; i--) {
            CardMoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        count = pendingRemovals.size();
        for (int i = count - 1; i >= 0; i--) {
            ViewHolder item = pendingRemovals.get(i);
            dispatchRemoveFinished(item);
            pendingRemovals.remove(i);
        }
        count = pendingAdditions.size();
        for (int i = count - 1; i >= 0; i--) {
            ViewHolder item = pendingAdditions.get(i);
            View view = item.itemView;
            view.setAlpha(1);
            dispatchAddFinished(item);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            CardChangeInfo item = pendingChanges.get(i);
            applyChangeCardState(item);
        }
        pendingChanges.clear();
        if (!isRunning()) {
            return;
        }
        finishPendingAnimations();
    }

    /**
     * Acts only while isRunning is true and cancels only an animator that is still running. A
     * finished animator keeps its reference until endAnimation drops it.
     */
    public void endAnimator() {
        if (isRunning()) {
            if (addAnimator != null && addAnimator.isRunning()) {
                addAnimator.cancel();
                addAnimator = null;
            }
            if (removeAnimator != null && removeAnimator.isRunning()) {
                removeAnimator.cancel();
                removeAnimator = null;
            }
        }
    }

    /**
     * Read by animateAddImpl when it builds the shared animator: 350 ms once isExpanding is set,
     * and 200 ms otherwise.
     */
    @Override
    public long getAddDuration() {
        if (isExpanding) {
            return CARD_EXPAND_DURATION;
        }
        return DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;
    }

    @Override
    public long getRemoveDuration() {
        if (isCollapsing) {
            return CARD_COLLAPSE_DURATION;
        }
        return DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;

    }

    /**
     * True while any of the four pending queues or four tracking lists holds a holder.
     */
    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty()
                || !pendingChanges.isEmpty()
                || !pendingMoves.isEmpty()
                || !pendingRemovals.isEmpty()
                || !movingHolders.isEmpty()
                || !removingHolders.isEmpty()
                || !addingHolders.isEmpty()
                || !changingHolders.isEmpty();
    }

    /**
     * Removals run before additions. The add path is told whether removals ran so that, with no
     * additions left after grouping, it does not end the moves and changes the remove path already
     * owns. When both removals and additions run, only the remove path gets the move and change
     * lists.
     */
    @Override
    public void runPendingAnimations() {
        // The removal flag is taken before animateRemoveItems clears pendingRemovals. Moves and
        // changes are copied to local lists and the shared queues cleared, so animate calls made
        // during the running batch fill fresh queues instead of the lists handed to the listeners.
        boolean isPendingRemovalsAll = !pendingRemovals.isEmpty();
        boolean moveAnimations = !pendingMoves.isEmpty();
        boolean changeAnimations = !pendingChanges.isEmpty();
        boolean addAnimations = !pendingAdditions.isEmpty();
        if (!isPendingRemovalsAll && !moveAnimations && !addAnimations && !changeAnimations) {
            // No animations to run
            return;
        }
        final List<CardMoveInfo> movesPending = new ArrayList<>();
        movesPending.addAll(pendingMoves);
        pendingMoves.clear();

        final List<CardChangeInfo> changesPending = new ArrayList<>();
        changesPending.addAll(pendingChanges);
        pendingChanges.clear();
        if (isPendingRemovalsAll) {
            animateRemoveItems(movesPending, changesPending);
        }

        if (addAnimations) {
            if (isPendingRemovalsAll) {
                animateAddItems(new ArrayList<>(), new ArrayList<>(), true);
            } else {
                animateAddItems(movesPending, changesPending, false);
            }
        }
        // With nothing to add or remove, moves and changes are settled at once without an
        // animator.
        if (!isPendingRemovalsAll && !addAnimations) {
            endPendingChanges(changesPending, movesPending);
        }
    }

    /**
     * Uses the card expand and collapse durations for add and remove animations.
     */
    public void setCardAnimExpandType() {
        // Both flags are set, so add animators then last CARD_EXPAND_DURATION and remove animators
        // CARD_COLLAPSE_DURATION.
        isExpanding = true;
        isCollapsing = true;
    }

    /**
     * The animation life cycle callback.
     *
     * @param listener listener
     */
    public void setCardItemAnimatorListener(
            final CardItemAnimatorListener listener) {
        // The stored listener gets onCardAnimFinished(false) from the start and reset paths in
        // this class, and a null value turns those calls off.
        cardAnimatorListener = listener;
    }
}
