/*
 * Decides whether a delete needs a disappear animation when the item animator asks for one, and
 * returns that animator or null. It unregisters itself first. It ends with a failed result when
 * the host has a negative last visible position or no item list. Otherwise it attaches the fade
 * drawable to the overlay of each row not being deleted whose view is fully transparent. If no row
 * qualifies, the delete ends successfully at once; otherwise the host's startDisappearAnimator
 * supplies the animator.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.util.List;

        class HwRecyclerView$DeleteAnimatorCallBack implements HwDefaultItemAnimator$ItemDeleteCallBack {
            final HwDefaultItemAnimator animator;
            final List deleteItemInfos;
            final HwRecyclerView recyclerView;

            HwRecyclerView$DeleteAnimatorCallBack(HwRecyclerView recyclerView, HwDefaultItemAnimator animator, List list) {
                this.recyclerView = recyclerView;
                this.animator = animator;
                this.deleteItemInfos = list;
            }

            @Override // com.hihonor.uikit.hwrecyclerview.widget.HwDefaultItemAnimator$ItemDeleteCallBack
            public Animator playDisappearAnimator() {
                // Clearing the callback first means later delete animations on this animator won't
                // reach this object again unless a callback is set anew.
                this.animator.setItemDeleteCallBack(null);
                int size = this.recyclerView.mLastVisiblePosForDelete;
                int animCount = 0;
                // A negative last visible position leaves nothing to animate, so the delete state
                // is reset and the listener is told the delete failed before null is returned.
                if (size < 0) {
                    HnLogger.warning("HwRecyclerView", "setDeleteAnimatorInfoCallBack: mLastVisiblePosForDelete is size is 0");
                    this.recyclerView.resetDeleteState();
                    this.recyclerView.mItemDeleteListener.notifyResult(false);
                    return null;
                }
                List list = this.deleteItemInfos;
                if (list == null || list.size() == 0) {
                    HnLogger.warning("HwRecyclerView", "setDeleteAnimatorInfoCallBack: size of deleteItemInfos is 0");
                    this.recyclerView.resetDeleteState();
                    this.recyclerView.mItemDeleteListener.notifyResult(false);
                    return null;
                }
                int count = this.deleteItemInfos.size();
                for (int i = 0; i < count; i++) {
                    HwRecyclerView$VisibleItemInfo item = (HwRecyclerView$VisibleItemInfo) this.deleteItemInfos.get(i);
                    if (!item.mIsDeleteItem) {
                        View view = item.mView;
                        // Only rows not being deleted whose view is at exactly 0.0f alpha get the
                        // drawable, so a view left at 0.01f is skipped. mIsOverlayAdded marks the
                        // row so the disappear listeners fade the drawable and remove it later.
                        if (view != null && view.getAlpha() == 0.0f && item.mViewOverlay != null && item.mAnimDrawable != null) {
                            item.mViewOverlay.add(item.mAnimDrawable);
                            item.mIsOverlayAdded = true;
                            animCount++;
                        }
                    }
                }
                // With animCount at 0 there is nothing to fade, yet the delete itself succeeded,
                // so the result is true and null is returned in place of an animator.
                if (animCount <= 0) {
                    this.recyclerView.resetDeleteState();
                    this.recyclerView.mItemDeleteListener.notifyResult(true);
                    return null;
                }
                Animator disappearAnimator = this.recyclerView.startDisappearAnimator();
                return disappearAnimator;
            }
        }
