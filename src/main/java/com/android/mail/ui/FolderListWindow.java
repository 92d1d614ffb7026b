/*
 * Popup window that shows the folder list over a background that closes it when tapped. Before
 * showing, it prepares the folder list fragment in the activity's drawer container. It then shows
 * and turns the linked arrow up, and dismissing turns the arrow back down. Call setArrowView and
 * setDrawerPosition before showAtLocation so the arrow and toolbar height apply.
 */
package com.android.mail.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.email.R;

public class FolderListWindow extends HwPopupWindow {
    /**
     * Null when built from a non-activity context; showing then skips the fragment setup.
     */
    private Activity activity;
    private View arrowView;
    private int drawerPosition;

    public FolderListWindow(Context context) {
        super(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.folder_list_window_layout, null);
        setContentView(view);
        setAnimationStyle(R.style.spinner_anim_style);
        // A focusable popup takes key input, so the back key can dismiss it.
        setFocusable(true);
        setBackgroundDrawable(null);
        View background = view.findViewById(R.id.list_background_view);
        background.setVisibility(0);
        background.setOnClickListener(new FolderListWindow$BackgroundClickListener(this));
    }

    private void rotateArrow(boolean up) {
        View view = this.arrowView;
        if (view != null) {
            animateRotation(view, up);
        }
    }

    private void animateRotation(View arrowView, boolean up) {
        ObjectAnimator animator;
        // Animates for 300 ms between 0 and 180 degrees and skips when already at the target, so
        // repeated show or dismiss calls do not replay it. From an angle in between, the animation
        // starts at its fixed start value.
        float rotation = arrowView.getRotation();
        if (!up) {
            if (rotation == 0.0f) {
                return;
            } else {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation", 180.0f, 0.0f);
            }
        } else if (rotation == 180.0f) {
            return;
        } else {
            animator = ObjectAnimator.ofFloat(arrowView, "rotation", 0.0f, 180.0f);
        }
        animator.setDuration(300L);
        animator.start();
    }

    public void setDrawerPosition(int position) {
        this.drawerPosition = position;
    }

    public void setArrowView(View arrowView) {
        this.arrowView = arrowView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        rotateArrow(false);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        FolderListFragment folderListFragment;
        Activity activity = this.activity;
        if (activity != null) {
            Fragment folderListFragmentCandidate = activity.getFragmentManager().findFragmentById(R.id.drawer_pullout);
            if (folderListFragmentCandidate instanceof FolderListFragment) {
                folderListFragment = (FolderListFragment) folderListFragmentCandidate;
            } else {
                folderListFragment = null;
            }
            if (folderListFragment != null) {
                folderListFragment.updateSystemUiVisibility();
                folderListFragment.updateRotation();
                folderListFragment.setToolbarHeight(this.drawerPosition);
                // Attached again, the reused list takes its data as changed and drops every tap until it
                // is laid out, which the window's first layout does not do for an unchanged list.
                folderListFragment.getListView().requestLayout();
            }
        }
        // The fragment is prepared before the window appears, and the arrow turns only after it is
        // shown.
        super.showAtLocation(parent, gravity, x, y);
        rotateArrow(true);
    }
}
