/*
 * Pager adapter that backs pages with platform Fragments and caches at most three of them in slots
 * keyed by position modulo 3, reusing a slot's fragment while it is still added. Adds and removes
 * are queued in one FragmentTransaction, which instantiateItem, destroyItem or
 * notifyDataSetChanged open lazily and finishUpdate commits. With saving enabled, destroyItem
 * records each page's instance state by position so a later instantiateItem can restore it.
 * setPrimaryItem keeps only the current page's menu and user-visible hint on, and subclasses
 * supply pages, handle reuse and decide whether destroyed pages leave the manager.
 */
package com.android.mail.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;

import com.android.baseutils.LogUtils;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment visible and menu visible
 */
public abstract class FragmentStatePagerAdapter2 extends HwPagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * When false, destroyItem saves no state and instantiateItem never restores any.
     */
    private boolean saveStateEnabled;

    /**
     * Null between updates; each method that edits fragments begins one if needed, and
     * finishUpdate commits and clears it.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Indexed by absolute page position, not by slot, so it can grow past three entries; gaps hold
     * null.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Keys are position % 3, so positions 1, 4 and 7 share slot 1 and only the latest fragment put
     * there survives.
     */
    private SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();
    private Fragment primaryFragment = null;

    public FragmentStatePagerAdapter2(FragmentManager fm, boolean saveStateEnabled) {
        this.fragmentManager = fm;
        this.saveStateEnabled = saveStateEnabled;
    }

    public abstract Fragment createFragment(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: position 5 maps to slot 2; if slot 2 holds an added fragment, perhaps created
        // for position 2, that same instance is returned for position 5 and onFragmentReused
        // rebinds it.
        int index = position % 3;
        Fragment fragment = this.fragments.get(index);
        if (fragment != null && fragment.isAdded()) {
            onFragmentReused(fragment, position);
            return fragment;
        } else {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }

            fragment = this.createFragment(position);
            // A null page is returned without being cached or added; the transaction already begun
            // stays open for finishUpdate.
            if (fragment == null) {
                LogUtils.w("FragmentStatePagerAdapter", "item is null");
                return fragment;
            } else if (this.saveStateEnabled && this.savedStates.size() > position) {
                Fragment.SavedState fs = this.savedStates.get(position);
                if (fs != null) {
                    fragment.setInitialSavedState(fs);
                }

                // New pages start hidden unless already primary, so only setPrimaryItem turns
                // menus and hints on.
                if (fragment != this.primaryFragment) {
                    this.setFragmentVisible(fragment, false);
                }

                this.fragments.put(index, fragment);
                // The add is only queued; the fragment attaches when finishUpdate commits.
                this.curTransaction.add(container.getId(), fragment);
                return fragment;
            } else {
                if (fragment != this.primaryFragment) {
                    this.setFragmentVisible(fragment, false);
                }

                this.fragments.put(index, fragment);
                this.curTransaction.add(container.getId(), fragment);
                return fragment;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        if (this.saveStateEnabled) {
            // Pads with nulls so set() at position cannot go out of range; destroying page 5 first
            // leaves entries 0 to 4 null.
            while (this.savedStates.size() <= position) {
                this.savedStates.add((Fragment.SavedState) null);
            }

            // State is saved even when the fragment is kept, so a later re-creation at this
            // position can restore it.
            this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        }

        // If the subclass keeps fragments, the slot stays filled and instantiateItem reuses it
        // while it is still added.
        if (shouldDestroyFragment()) {
            this.fragments.delete(position%3);
            this.curTransaction.remove(fragment);
        }
    }

    public SparseArrayCompat<Fragment> getFragments() {
        return this.fragments;
    }

    public Fragment getPrimaryFragment() {
        return this.primaryFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Visibility is toggled only when the primary changes; the old primary is hidden before
        // the new one is shown.
        if (fragment != this.primaryFragment) {
            if (this.primaryFragment != null) {
                this.setFragmentVisible(this.primaryFragment, false);
            }

            if (fragment != null) {
                this.setFragmentVisible(fragment, true);
            }

            this.primaryFragment = fragment;
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.curTransaction != null) {
            try {
                // Allowing state loss keeps a commit after saved instance state from throwing;
                // executePendingTransactions then applies the queued adds and removes at once.
                this.curTransaction.commitAllowingStateLoss();
                this.curTransaction = null;
                this.fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                LogUtils.w("FragmentStatePagerAdapter", "finishUpdate->IllegalStateException activity has been destroyed ex: ", e);
            } catch (Exception e) {
                LogUtils.w("FragmentStatePagerAdapter", "finishUpdate->Exception ex: ", e);
            }
        }

    }

    /**
     * Returns whichever fragment holds this position's slot, which may belong to another position
     * sharing it.
     */
    public Fragment getFragment(int position) {
        return this.fragments.get(position%3);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == null) {
            LogUtils.w("FragmentStatePagerAdapter", "isViewFromObject->fragment is null ");
            return false;
        } else {
            // Until the fragment creates its view, getView() returns null, so no real page view
            // matches it yet.
            return fragment.getView() == view;
        }
    }

    public abstract boolean shouldDestroyFragment();

    public boolean isPrimaryFragment(Fragment fragment) {
        return fragment == this.primaryFragment;
    }

    public abstract void onFragmentReused(Fragment fragment, int position);

    public void setFragmentVisible(Fragment fragment, boolean visible) {
        try {
            fragment.setMenuVisibility(visible);
            fragment.setUserVisibleHint(visible);
        } catch (RuntimeException e) {
            LogUtils.e("FragmentStatePagerAdapter", "setItemVisible->", e);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        SparseArrayCompat<Fragment> newFragments = new SparseArrayCompat<>((this.fragments.size()));
        int index;
        Fragment fragment;
        for (int i = 0, n = this.fragments.size(); i < n; ++i) {
            fragment = this.fragments.valueAt(i);
            if (fragment != null && fragment.isAdded()) {
                // getItemPosition decides each added fragment's fate: a negative result, or a slot
                // already claimed earlier in this pass, queues its removal, otherwise it moves to
                // its new slot. Example: results 2 and 5 both map to slot 2, so the second
                // fragment met is removed. Fragments not added are dropped from the map without a
                // remove.
                index = getItemPosition(fragment);
                int realIndex = index % 3;
                if (index < 0 || newFragments.containsKey(realIndex)) {
                    if (this.curTransaction == null) {
                        this.curTransaction = this.fragmentManager.beginTransaction();
                    }

                    this.curTransaction.remove(fragment);
                } else {
                    newFragments.put(realIndex, fragment);
                }
            }
        }

        this.fragments = newFragments;
        // Removals queued above are committed only by the next finishUpdate.
        super.notifyDataSetChanged();

    }
}
