/*
 * First-run guide screen: a pager of image, title and content pages auto-plays with a dots
 * indicator until the user taps the login button. onCreate reads the orientation once, picks the
 * matching layout and calls initViews, which loads the three resource arrays that the adapter and
 * posted tasks read by position. In landscape the text sits in activity-level views that
 * onPageSelected updates; in portrait each page carries its own text. The button opens the main
 * screen for the default account, or, if there is none, stacks the new-account setup screen on top
 * and closes the guide.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.mail.providers.Account;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.Optional;

/**
 * ChatGuideActivity
 *
 */
public class ChatGuideActivity extends BaseToolbarActivity implements View.OnClickListener,
        HwViewPager.OnPageChangeListener {

    /**
     * TAG
     */
    private static final String TAG = "GuideActivity";


    /**
     * Index of the shown page. It is updated by onPageSelected and used by initViews for the first
     * text and the pager's start item.
     */
    private int currentPosition = 0;

    private HwTextView titleView;

    private HwViewPager pager;

    HwTextView contentView;

    private HwButton loginButton;

    private HwDotsPageIndicator dotsIndicator;

    /**
     * These arrays are package-visible so the adapter and the posted tasks can read them by page
     * position; contentView is package-visible for the same reason.
     */
    String[] titles;
    String[] contents;
    int[] imageIds;

    Context context;

    /**
     * Set once in onCreate. onConfigurationChanged only logs and neither updates this flag nor
     * swaps the layout.
     */
    private boolean isLandscape;

    /**
     * Builds an intent that opens AllInOneActivity in a new, cleared task. The account is looked
     * up by a provider URI built from the id. If no account is found, the intent is still
     * returned, only without the "account" extra.
     */
    private Intent createAccountIntent(long accountId) {
        Intent intent = new Intent(this, AllInOneActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final Uri accountUri = Uri
                .parse("content://com.android.email.provider/uiaccount/" + accountId);
        final Optional<Account> mAccountOp = MailAppProvider.getAccountFromUri(accountUri);
        if (mAccountOp.isPresent()) {
            intent.putExtra("account", mAccountOp.get().serialize());
        } else {
            LogUtils.w(TAG, "account is null, cannot go to current account");
        }
        LogUtils.i(TAG, "to MainActivity->accountId: " + accountId);
        return intent;
    }

    private void initViews(boolean isLandspaceMode) {
        NotchAdapterUtils.adaptNavigationBar(this, findViewById(R.id.rl_guide));
        NotchAdapterUtils.adaptNotchScreen(this, findViewById(R.id.add_new_account_container));
        pager = findViewById(R.id.view_pager);
        loginButton = findViewById(R.id.btn_login);
        dotsIndicator = findViewById(R.id.dots_indicator);
        loginButton.setOnClickListener(this);

        titles = getResources().getStringArray(R.array.guide_title_array);
        contents = getResources().getStringArray(R.array.guide_content_array);
        // getResourceId returns 0 for an entry that is not a resource reference. The TypedArray is
        // recycled right after the copy, so it must not be read afterwards.
        TypedArray imageTypes = getResources().obtainTypedArray(R.array.guide_image_array);
        int len = imageTypes.length();
        this.imageIds = new int[len];
        for (int i = 0; i < len; i++) {
            imageIds[i] = imageTypes.getResourceId(i, 0);
        }
        imageTypes.recycle();

        if (isLandspaceMode) {
            titleView = (HwTextView) findViewById(R.id.tv_title);
            contentView = (HwTextView) findViewById(R.id.tv_content);
            // If the layout has no tv_title, both text views are left unset, and onPageSelected
            // then skips its updates as well.
            if (titleView != null) {
                titleView.setText(titles[currentPosition]);
                contentView.setText(contents[currentPosition]);
            }
        } else {
            titleView = null;
            contentView = null;
        }

        ChatGuideActivity$GuideAdapter adapter = new ChatGuideActivity$GuideAdapter(this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        dotsIndicator.setViewPager(pager);
        pager.setCurrentItem(currentPosition);
        dotsIndicator.startAutoPlay();
        Preferences.getInstance(this).setFirstEnter(2);
    }

    /**
     * onClick
     *
     * @param arg0 View
     */
    @Override
    public void onClick(View arg0) {
        long accountId = com.android.emailcommon.provider.Account.getDefaultAccountId(this);
        // -1 means there is no default account. In that case startActivities starts the main
        // screen first and setup second, so setup is on top with the main screen behind it, and
        // the guide finishes. With an account, only the main screen is started, and the guide is
        // not finished here.
        if (accountId != -1) {
            startActivity(createAccountIntent(accountId));
        } else {
            dotsIndicator.stopAutoPlay();
            Intent mIntent = AccountSetupFinal.createNewAccountIntent(context);
            startActivities(new Intent[] { createAccountIntent(accountId), mIntent});
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "onConfigurationChanged " + newConfig.orientation);
    }

    /**
     * onCreate
     *
     * @param bundle Bundle
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils.i(TAG, "onCreate");
        context = this;
        isLandscape = HnUtils.isOrientationLandscape(getResources());
        setContentView(isLandscape ? R.layout.activity_guide_landspace : R.layout.activity_guide);
        initViews(isLandscape);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.i(TAG, "onConfigurationChanged " + isInMultiWindowMode);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Auto-play stops once page index 2 is selected. It stays stopped afterwards, because only
        // initViews starts it.
        if (position == 2) {
            dotsIndicator.stopAutoPlay();
        }
        currentPosition = position;
        if (isLandscape && titleView != null) {
            titleView.setText(titles[position]);
            contentView.post(new ChatGuideActivity$ShowContentTask(this, position));
        }
    }
}
