/*
 * Lays out a list of image views in a grid with three columns per full row. The last row holds the
 * remainder, and its items stretch to fill the width. setImageList works out the row and column
 * counts, replaces the child views and requests a layout. onMeasure uses those counts to set an
 * exact height, and onLayout places each child, sets its rounded-corner flags and fades in newly
 * shown items. row and column must be set by setImageList before a measure, and lastImageCount
 * carries the previous image count from one layout pass to the next.
 */
package com.hihonor.mail.conversation.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.baseutils.LogUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;

/**
* 宫格展示布局
*
*/
public class AblumView extends ViewGroup {
    private static final String TAG = "AblumView";

    /**
     * Returned by getItemSize when the column count is zero, so it never divides by zero.
     */
    private static final int DEFAULT_IMG_SIZE = 288;

    private static final int BASE_MARGIN = 6;

    private static final int COLUMN_NUMBER = 3;

    /**
    * 高宽比 9:16
    */
    private static final float ASPECT_RATIO = 0.5625F;

    /**
     * The corner constants are distinct bits that get OR-ed into a child's corner flags, so
     * several corners can combine on one item.
     */
    private static final int ROUND_CORNER_LEFT_TOP = 2;

    private static final int ROUND_CORNER_RIGHT_TOP = 4;

    private static final int ROUND_CORNER_RIGHT_BOTTOM = 8;

    private static final int ROUND_CORNER_LEFT_BOTTOM = 0x10;

    /**
    * 控件高度
    */
    private int height;

    private int width;

    /**
     * Number of images in the last row, from 1 to 3; every row above it is full with three.
     */
    private int column;

    /**
     * Total row count, counting a partial last row.
     */
    private int row;

    /**
     * Image count from the previous layout pass; zero means no layout has run yet, so every item
     * fades in.
     */
    private int lastImageCount = 0;

    private List<GridImageView> images = new ArrayList<>();

    public AblumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AblumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 计算一排有n个图片时，图片的尺寸
     *
     * @param columnCount
     * @return 图片的尺寸
     */
    private int getItemSize(int columnCount) {
        if (columnCount == 0) {
            return DEFAULT_IMG_SIZE;
        }
        //图片之间有间隔，所以要去掉
        return (width - (columnCount + 1) * BASE_MARGIN) / columnCount;
    }

    private void layoutChildren() {
        if (images == null) {
            return;
        }
        // Items in full rows share a fixed size based on two margins; a width of 906 gives (906 -
        // 12) / 3 = 298.
        int itemSize = (width - BASE_MARGIN * 2) / COLUMN_NUMBER;
        int count = images.size();
        int itemWidth = itemSize;
        int left;
        int top;
        for (int i = 0; i < count; i++) {
            // Relies on the children being in the same order as images and all being
            // GridImageView, which is how setImageList adds them.
            GridImageView item = (GridImageView) getChildAt(i);
            //计算child摆放位置
            item.clearAnimation();
            Position position = getPosition(i + 1);

            //修改图片的圆角状态 左上、右上、左下、右下
            updateRoundCorners(item, position);

            if (position.getRow() < row) {
                left = (itemWidth + BASE_MARGIN) * (position.getColumn() - 1);
                top = (itemSize + BASE_MARGIN) * (position.getRow() - 1);
                item.layout(left, top, left + itemWidth, top + itemSize);
            } else if (position.getRow() == row) {
                //最后一行只有一张图时，宽高比16:9
                itemWidth = (width - BASE_MARGIN * (column - 1)) / column;
                left = (itemWidth + BASE_MARGIN) * (position.getColumn() - 1);
                top = (itemSize + BASE_MARGIN) * (position.getRow() - 1);
                // A lone last item is shorter: at 906 wide its height is (int) (906 * 0.5625) =
                // 509. Otherwise the item is square.
                item.layout(left, top, left + itemWidth, column == 1 ? top + (int) (itemWidth * ASPECT_RATIO) : top + itemWidth);
            } else {
                LogUtils.i(TAG, "index is error");
            }

            //是当前添加进来的图片
            if ((position.getRow() == row && lastImageCount < count) ||
                    //首次添加
                    lastImageCount == 0) {
                //或者是执行动画
                Animation anim = new AlphaAnimation(0.2f, 1.0f);
                anim.setDuration(200);
                item.setAnimation(anim);
            }
        }
    }

    private void updateRoundCorners(GridImageView item, Position position) {
        //第一行图片
        if (position.getRow() == 1) {
            if (position.getColumn() == 1) {
                item.setCornerFlags(item.getCornerFlags() | ROUND_CORNER_LEFT_TOP);
            }

            // With more than one row, the top-right corner is the third column; with a single row
            // it is the last image in that row.
            if (position.getColumn() == (row > 1 ? COLUMN_NUMBER : column)) {
                item.setCornerFlags(item.getCornerFlags() | ROUND_CORNER_RIGHT_TOP);
            }
        }

        // A single row is both the first and the last row, so its items can get both top and
        // bottom corner flags.
        if (position.getRow() == row) {
            if (position.getColumn() == 1) {
                item.setCornerFlags(item.getCornerFlags() | ROUND_CORNER_LEFT_BOTTOM);
            }
            if (position.getColumn() == column) {
                item.setCornerFlags(item.getCornerFlags() | ROUND_CORNER_RIGHT_BOTTOM);
            }
        }
    }

    /**
     * 获取第i个ImageView的摆放位置。即他第几行第几列
     *
     * @param i 从1数，不是0
     * @return Position
     */
    Position getPosition(int i) {
        // Example: i = 4 gives 4 / 3 = 1 with remainder 1, so row becomes 2 and column 1. i = 3
        // gives remainder 0, so it stays in row 1, column 3.
        int row = i / COLUMN_NUMBER;
        int column = i % COLUMN_NUMBER;
        if (column == 0) //在这一行的最后一个
        {
            column = COLUMN_NUMBER;
        } else {
            row++;
        }

        return new Position(row, column);
    }

    /**
    * @param imageList 需要展示的图片列表
    */
    public void setImageList(List<GridImageView> imageList) {
        // A null or empty list hides the view and keeps the previous images and counts.
        if (imageList == null || imageList.size() == 0) {
            LogUtils.i(TAG, "setImageList-->imageList is empty (set gone)direct return");
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        int imageCount = imageList.size();
        //行数
        row = imageCount / 3;
        //列数
        column = imageCount % 3;
        if (column != 0) {
            row++;
        } else {
            column = 3;
        }

        LogUtils.i(TAG, "setImageList-->size =" + imageCount + " mRow =" + row + " mColumn = "
                + column);

        //  要添加一个内容添加到视图
        if (images == null) {
            for (int i = 0; i < imageList.size(); i++) {
                GridImageView image = imageList.get(i);
                if (image == null) {
                    return;
                }
                addView(image, generateDefaultLayoutParams());
            }
        } else {
            int newTextViewSize = imageList.size();

            //移除所有的addview的组件，重新添加到组
            removeAllViews();
            for (int i = 0; i < newTextViewSize; i++) {
                HwImageView image = imageList.get(i);
                // A null entry stops adding at that point and returns before images is assigned
                // and before requestLayout is called.
                if (image == null) {
                    return;
                }
                addView(image, generateDefaultLayoutParams());
            }
        }

        this.images = imageList;
        // 要求再次传递
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
        // Recorded after layout so the next pass can tell whether images were added.
        lastImageCount = images.size();
    }

    /**
    * 确定控件的大小
    */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //    测量本身
        width = MeasureSpec.getSize(widthMeasureSpec);
        //最后一行只有一张图时，宽高比16:9
        int itemHeight = column == 1 ? (int) (width * ASPECT_RATIO) : (width - BASE_MARGIN * (column - 1)) / column;
        //    设置总数
        height = itemHeight + (row - 1) * ((width - BASE_MARGIN * 2) / COLUMN_NUMBER) +
                (row * BASE_MARGIN);
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
