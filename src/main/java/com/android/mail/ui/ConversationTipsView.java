/*
 * Base list item for a tip shown among conversations, with no-op show and hide hooks that
 * subclasses fill in. The layout is inflated lazily through ensureInflated, which wires clicks on
 * the content and on the dismiss button to onContentClick and onDismiss. Tip text is applied later
 * by a posted runnable. Collapsing animates a forced measured height from the current height down
 * to zero. The animation duration is a static shared by all instances.
 */
package com.android.mail.ui;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.providers.Folder;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class ConversationTipsView extends FrameLayout implements ConversationSpecialItemView,
        View.OnClickListener {

    protected HwTextView tipsView;
    protected LinearLayout textArea;
    protected Folder folder = null;
    protected int position = 0;
    protected View swipeableContent;
    protected boolean hidden;
    protected LoaderManager loaderManager;
    protected AnimatedAdapter adapter;
    protected MailPrefs mailPrefs;
    /**
     * -1 means normal measuring; any other value is forced as the measured height while a collapse
     * animates.
     */
    private int animatedHeight = -1;
    /**
     * Static and shared by every instance; it is read from resources only while it is still zero,
     * so the first constructed view loads it.
     */
    private static int animationDuration;

    public ConversationTipsView(Context context) {
        this(context, null);
    }

    public ConversationTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = context.getResources();
        if (animationDuration == 0) {
            setAnimationDuration(res
                    .getInteger(R.integer.shrink_animation_duration));
        }
        mailPrefs = MailPrefs.getInstance(context);
    }

    public static void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    @Override
    public void hide() {

    }

    @Override
    public void bindFolder(Folder folder, ConversationCursor conversationCursor) {
        this.folder = folder;
    }

    @Override
    public void show() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setAdapter(AnimatedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isVisibleItem() {
        return true;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setItemEnabled(boolean enable) {

    }

    @Override
    public void initLoader(LoaderManager loaderManager, Bundle extra) {
        this.loaderManager = loaderManager;
    }

    @Override
    public boolean shouldDisplayInList(int position) {
        this.position = position;
        // The base tip only records its position and never asks to be shown; subclasses decide.
        return false;
    }

    protected void ensureInflated() {
        // swipeableContent is set by initViews, so a second call does not inflate the layout
        // again.
        if (swipeableContent == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.conversation_tips_view, this);
            initViews();
        }
    }

    public void onDismiss() {

    }

    protected int getTextResId() {
        return -1;
    }

    protected void initViews() {
        swipeableContent = findViewById(R.id.swipeable_content);
        swipeableContent.setOnClickListener(this);
        tipsView = findViewById(R.id.tips);
        textArea = findViewById(R.id.text_area);
        if (tipsView != null) {
            final int textResId = getTextResId();
            // Deferred to the view's message queue, so the line count read inside the runnable is
            // taken after inflation rather than immediately.
            tipsView.post(new ConversationTipsView$TipTextApplier(this, textResId));
        }
        // The inflated layout must contain the dismiss button, since its listener is set without a
        // null check.
        findViewById(R.id.dismiss_button).setOnClickListener(this);
    }

    protected void onContentClick() {
        // Should be overridden in subclass
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dismiss_button) {
            onDismiss();
        } else if (id == R.id.swipeable_content) {
            onContentClick();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While animating, the width still comes from the parent's spec but the height is the
        // animated value, so children are not measured.
        if (animatedHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // In animation
            int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(wSize, animatedHeight);
        }
    }

    protected void animateCollapse() {
        // Starts from the laid-out height; for example a 120 px tip shrinks 120 to 0 over
        // animationDuration ms, slowing toward the end with a deceleration factor of 2.
        animatedHeight = getHeight();
        // The animator drives the property by name, calling setAnimatedHeight on each frame, so
        // that setter's name must stay in step with this string.
        ObjectAnimator heightAnim = ObjectAnimator.ofInt(this, "animatedHeight", animatedHeight, 0);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2);
        heightAnim.setInterpolator(decelerateInterpolator);
        heightAnim.setDuration(animationDuration);
        heightAnim.start();
    }

    public void setAnimatedHeight(int animatedHeight) {
        this.animatedHeight = animatedHeight;
        // Each new height needs a fresh layout pass so onMeasure applies it.
        requestLayout();
    }

}
