/*
 * Supplies the conversation pager with one SecureConversationViewFragment per row of the
 * controller's conversation list cursor, or with the single initial conversation when detached or
 * when no open list exists. Page fragments are cached by position and added or removed in one
 * fragment transaction that opens lazily and is committed in finishUpdate. A list observer
 * registered with the controller pages again whenever the row count changes, and because every
 * page reports POSITION_NONE, each data change rebuilds all pages. Selecting a page reports its
 * conversation back to the controller.
 */
package com.android.mail.browse;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.ui.SecureConversationViewFragment;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.work.email.EmailModuleController;

/**
 * The pages of the conversation view: one conversation fragment per conversation of the list,
 * so the user can swipe to the next one. Detached from the list (when the conversation shown is
 * not in it) it has the one initial conversation only.
 */
public class ConversationPagerAdapter extends HwPagerAdapter implements ViewPager.OnPageChangeListener {
    private final FragmentManager fragmentManager;
    private final Account account;
    private final Conversation initialConversation;
    private final EmailModuleController controller;
    /**
     * Page fragments keyed by position; destroyItem drops the entry, so a rebuilt page gets a
     * fresh fragment for whatever conversation then sits at that position.
     */
    private final SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();
    /**
     * Open only while one pager update is adding or removing pages; null when nothing is pending.
     */
    private FragmentTransaction transaction;
    private Fragment currentFragment;
    private boolean detached;
    private boolean pageIdle = true;
    /** The page count the pager was last told of; a list change that alters it pages again. */
    private int knownCount;
    private final DataSetObserver listObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only a change of count pages again; a list change that keeps the count leaves the
            // current pages as they are.
            if (getCount() != knownCount) {
                notifyDataSetChanged();
                if (knownCount == 0) {
                    // the list's last conversation left it: no page is left, the screen goes back to the list
                    controller.backToList();
                }
            }
        }
    };
    private boolean listening;

    public ConversationPagerAdapter(FragmentManager fragmentManager, Account account,
            Conversation initialConversation, EmailModuleController controller) {
        this.fragmentManager = fragmentManager;
        this.account = account;
        this.initialConversation = initialConversation;
        this.controller = controller;
        // Taken before the observer is registered, so the first list change is compared against
        // the count the pager starts with; getCount copes with a null controller.
        knownCount = getCount();
        if (controller != null) {
            controller.addListObserver(listObserver);
            listening = true;
        }
    }

    /** Stops following the changes of the conversation list. */
    public void stopListening() {
        // The flag keeps a second call, or an adapter built without a controller, from
        // unregistering anything.
        if (listening) {
            controller.removeListObserver(listObserver);
            listening = false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Recorded before the pager asks for pages, so the list observer compares later changes
        // against what the pager now shows.
        knownCount = getCount();
        super.notifyDataSetChanged();
    }

    public Conversation getInitialConversation() {
        return initialConversation;
    }

    /** The conversation list the pages follow. */
    public ConversationCursor getCursor() {
        return controller == null ? null : controller.getConversationListCursor();
    }

    /**
     * The position of the conversation in the list: -1 without a list, -2 when the list does not
     * hold it.
     */
    public int getConversationPosition(Conversation conversation) {
        ConversationCursor cursor = getCursor();
        if (cursor == null || cursor.isClosed() || conversation == null) {
            return -1;
        }
        int position = cursor.getConversationPosition(conversation.id);
        return position < 0 ? -2 : position;
    }

    /** Whether the pages follow the list even though the initial conversation is not in it. */
    public boolean shouldStayAttached(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && !detached
                && initialConversation == null;
    }

    public void setDetached(boolean detached) {
        // Only a real change pages again; detaching switches getCount to 1 when there is an
        // initial conversation, else to 0.
        if (this.detached != detached) {
            this.detached = detached;
            notifyDataSetChanged();
        }
    }

    public SparseArrayCompat<Fragment> getFragments() {
        return fragments;
    }

    public boolean isCurrentItem(Fragment fragment) {
        return fragment != null && fragment == currentFragment;
    }

    public boolean isPageIdle() {
        return pageIdle;
    }

    /** Pages again after the list changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    private Conversation getConversationAt(int position) {
        if (detached || getCursor() == null) {
            return initialConversation;
        }
        ConversationCursor cursor = getCursor();
        // Moves the list cursor itself to the row; a position the list no longer has falls back to
        // the initial conversation.
        return cursor.moveToPosition(position) ? cursor.getConversation() : initialConversation;
    }

    @Override
    public int getCount() {
        ConversationCursor cursor = getCursor();
        if (detached || cursor == null || cursor.isClosed()) {
            // Example: detached with an initial conversation gives one page; with no list and no
            // initial conversation there are no pages.
            return initialConversation == null ? 0 : 1;
        }
        return cursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = SecureConversationViewFragment.newInstance(account, getConversationAt(position));
            fragments.put(position, fragment);
        }
        if (!fragment.isAdded()) {
            // The first page change of an update opens the transaction; later instantiate and
            // destroy calls join it until finishUpdate commits.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), fragment);
        }
        // Only the primary page is marked visible here; setPrimaryItem moves the mark as the user
        // swipes.
        fragment.setUserVisibleHint(fragment == currentFragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        fragments.remove(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Allowing state loss lets page changes go through even after the activity saved its
            // state; resetting the field makes the next update open a new transaction.
            transaction.commitAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes each notifyDataSetChanged destroy and rebuild all
        // pages, so a position whose conversation moved never keeps a stale fragment.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tells the controller which conversation is now current, so its other views follow the
        // swipe.
        Conversation conversation = getConversationAt(position);
        if (controller != null && conversation != null) {
            controller.setCurrentConversation(conversation, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True once a drag or settle ends; isPageIdle lets callers wait until the pager is still.
        pageIdle = state == ViewPager.SCROLL_STATE_IDLE;
    }
}
