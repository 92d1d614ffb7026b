// Stand-in for Honor's UI kit HnItemTouchHelper: androidx's ItemTouchHelper whose Callback raises a dragged item
// above its neighbours (ElevationTouchUIUtil) and plays the callback's own animation when the item is let go.
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.graphics.Canvas;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback keeps as drop targets only the neighbours whose height the dragged item, spanning curY
 * to curY plus its height, overlaps by at least the threshold fraction, then lets ItemTouchHelper
 * choose among them; it remembers the holder taken for dragging, and when the drag goes idle it
 * starts the subclass's recover animator if that item still sits in a RecyclerView, while drawing
 * and clearing go to ElevationTouchUIUtil.
 */
public class HnItemTouchHelper extends ItemTouchHelper {
    public HnItemTouchHelper(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        private static final float DEFAULT_DROP_THRESHOLD = 0.5f;

        private RecyclerView.ViewHolder mDraggedHolder;

        /** The part of a neighbour's height that the dragged item must cover to take the neighbour's place. */
        public float getChooseDropTargetThreshold() {
            return DEFAULT_DROP_THRESHOLD;
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
                List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            int top = curY;
            int bottom = curY + selected.itemView.getHeight();
            float threshold = getChooseDropTargetThreshold();
            List<RecyclerView.ViewHolder> covered = new ArrayList<>();
            for (RecyclerView.ViewHolder target : dropTargets) {
                int overlap = Math.min(bottom, target.itemView.getBottom()) - Math.max(top, target.itemView.getTop());
                if (overlap >= threshold * target.itemView.getHeight()) {
                    covered.add(target);
                }
            }
            return covered.isEmpty() ? null : super.chooseDropTarget(selected, covered, curX, curY);
        }

        /** An animation played when a dragged item is let go, beside the move back into place; null for none. */
        public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return null;
        }

        /** The interpolator of that animation; null keeps the animation's own. */
        public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
            return null;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                ElevationTouchUIUtil.INSTANCE.onSelected(viewHolder.itemView);
            }
            if (actionState == ACTION_STATE_DRAG) {
                mDraggedHolder = viewHolder;
            } else if (actionState == ACTION_STATE_IDLE && mDraggedHolder != null) {
                startRecoverAnimator(mDraggedHolder);
                mDraggedHolder = null;
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        private void startRecoverAnimator(RecyclerView.ViewHolder viewHolder) {
            ViewParent parent = viewHolder.itemView.getParent();
            if (!(parent instanceof RecyclerView)) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) parent;
            Animator animator = getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
            if (animator == null) {
                return;
            }
            Interpolator interpolator = getRecoverAnimatorInterpolator(recyclerView);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.start();
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ElevationTouchUIUtil.INSTANCE.onDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState,
                    isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ElevationTouchUIUtil.INSTANCE.onDrawOver(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState,
                    isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ElevationTouchUIUtil.INSTANCE.clearView(viewHolder.itemView);
        }
    }
}
