/*
 * Builds the drag shadow for moving conversations: a pressed-state background the size of the row,
 * with a plural "move N conversations" label drawn where the senders text sits. The framework
 * calls onProvideShadowMetrics first, which sets the shadow size, touch point and label position.
 * onDrawShadow then draws with those values and the owner's shared text paint.
 */
package com.android.mail.browse;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.mail.utils.Utils;
import com.hihonor.email.R;

/**
 * Custom DragShadowBuilder for dragging conversation items.
 */
class ConversationItemViewShadowBuilder extends View.DragShadowBuilder {

    final ConversationItemView owner;
    private final String label;
    private final Drawable highlightDrawable;
    private final int dragWidth;
    private final int dragHeight;
    /**
     * Label origin, set in onProvideShadowMetrics and read by onDrawShadow.
     */
    private int textX;
    private int textY;

    private final View view;

    /**
     * dragWidth and dragHeight are used as the touch point inside the shadow, not as its size.
     */
    public ConversationItemViewShadowBuilder(ConversationItemView owner, View view, int count,
                                             int dragWidth, int dragHeight) {
        super(view);

        this.owner = owner;
        this.view = view;
        highlightDrawable = view.getContext().getDrawable(R.drawable.list_pressed_holo);

        label = Utils.getQuantityString(view.getContext(), R.plurals.move_conversation, count);
        this.dragWidth = dragWidth;
        this.dragHeight = dragHeight;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // Draw a highlighted background.
        highlightDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        highlightDrawable.draw(canvas);
        // Draw the text string
        owner.textPaint.setTextSize(owner.sendersView.getTextSize());

        // The ascent is negative, so subtracting it moves the baseline down, putting the top of
        // the text at textY.
        canvas.drawText(label,
                textX, textY - owner.textPaint.ascent(),
                owner.textPaint);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        owner.textPaint.setTextSize(owner.sendersView.getTextSize());
        // In right-to-left layouts the owner's sendersOffset is subtracted from the senders view x
        // position.
        textX = owner.isRtl ? (int) owner.sendersView.getX()
                - owner.sendersOffset : (int) owner.sendersView.getX();
        // Centers one line vertically: a 100-pixel row with 40-pixel text gives textY 30.
        textY = (height - (int)owner.sendersView.getTextSize()) / 2;
        // Set the size of shadow
        outShadowSize.set(width, height);
        // Set the location where the dragShadow was originally touched in relation to its size
        outShadowTouchPoint.set(dragWidth, dragHeight);
    }

}
