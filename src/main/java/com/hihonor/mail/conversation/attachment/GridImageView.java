package com.hihonor.mail.conversation.attachment;

import com.hihonor.mail.ui.HnPopupMenu$Callback;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.AttachmentActionHandler;
import com.android.mail.browse.AttachmentViewInterface;
import com.android.mail.providers.Account;
import com.android.mail.providers.Attachment;
import com.hihonor.email.R;
import com.hihonor.mail.ui.AttachmentPopupMenu;
import com.hihonor.mail.ui.HnPopupMenu;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class GridImageView extends HwImageView implements AttachmentViewInterface, HnPopupMenu$Callback {

    private static final String TAG = "GridImageView";

    private static final float COLOR_CHANNEL = 1.0f;

    private static final float FLOAT_ZERO = 0.0f;

    private Attachment attachment;

    private float touchX;

    private float touchY;

    private final AttachmentActionHandler mActionHandler;

    private HnPopupMenu popupMenu;

    private Path clipPath;

    private int cornerFlags;

    private int cornerRadius;

    private ColorMatrixColorFilter pressedFilter;

    private int lastWidth;

    private int lastHeight;

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mActionHandler = new AttachmentActionHandler(context, this);
        Resources resources = context.getResources();
        this.cornerRadius = (resources.getDimensionPixelOffset(R.dimen.chat_attachment_picture_round_radius));
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GridImageView.this.showSavedAttachment();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(v);
                return true;
            }
        });
        this.pressedFilter = new ColorMatrixColorFilter(new float[]{COLOR_CHANNEL, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, COLOR_CHANNEL, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, COLOR_CHANNEL, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, FLOAT_ZERO, 0.5f, FLOAT_ZERO});
    }

    private void clearPressedFilter() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            drawable = this.getBackground();
        }
        if (drawable != null) {
            drawable.clearColorFilter();
        }

    }

    private void dismissPopupMenu() {
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
        }

    }

    private float[] getCornerRadii() {
        float[] radii = new float[8];
        if ((this.cornerFlags & '\u0002') == 2) {
            radii[0] = (float) this.cornerRadius;
            radii[1] = (float) this.cornerRadius;
        }
        if ((this.cornerFlags & 4) == 4) {
            radii[2] = (float) this.cornerRadius;
            radii[3] = (float) this.cornerRadius;
        }
        if ((this.cornerFlags & 8) == 8) {
            radii[4] = (float) this.cornerRadius;
            radii[5] = (float) this.cornerRadius;
        }
        if ((this.cornerFlags & '\u0010') == 16) {
            radii[6] = (float) this.cornerRadius;
            radii[7] = (float) this.cornerRadius;
        }
        return radii;
    }

    private void applyPressedFilter() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            drawable = this.getBackground();
        }

        if (drawable != null) {
            drawable.setColorFilter(this.pressedFilter);
        }

    }

    final void showPopupMenu(View view) {
        this.dismissPopupMenu();
        this.popupMenu = new AttachmentPopupMenu(view.getContext(), view, this);
        this.popupMenu.showAtPointWithHeight(this.touchX, this.touchY, this.lastHeight);
    }

    @Override
    public void onMenuItemSelected(int resId) {
        this.mActionHandler.onActionSelected(resId);
    }

    @Override
    public void refreshAttachmentView() {
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.isPressed()) {
            this.applyPressedFilter();
        } else {
            this.clearPressedFilter();
        }

    }

    @Override
    public void showAttachmentStatus() {
    }

    @Override
    public void showSavedAttachment() {
        this.mActionHandler.viewAttachment();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void loadAttachment() {
        this.mActionHandler.startDownload(0);
    }

    public int getCornerFlags() {
        return this.cornerFlags;
    }

    public void bindAttachment(Attachment attachment, Account account) {
        this.attachment = attachment;
        this.mActionHandler.setAccountUri(account.uri);
        this.mActionHandler.setAttachment(attachment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.dismissPopupMenu();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismissPopupMenu();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            LogUtils.w(TAG, "onDraw, canvas is null!");
            return;
        }
        int saveCount = canvas.save();

        int width = this.getWidth();
        int height = this.getHeight();
        if (this.clipPath == null || this.lastWidth != width || this.lastHeight != height) {
            this.lastWidth = width;
            this.lastHeight = height;
            RectF rect = new RectF(0.0F, 0.0F, (float) width, (float) height);
            this.clipPath = new Path();
            this.clipPath.addRoundRect(rect, this.getCornerRadii(), Path.Direction.CW);
        }

        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            LogUtils.w(TAG, "onTouchEvent, event is null!");
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchX = event.getRawX();
            this.touchY = event.getRawY();
        }
        return super.onTouchEvent(event);
    }

    public void setCornerFlags(int cornerFlags) {
        this.cornerFlags = cornerFlags;
    }
}
