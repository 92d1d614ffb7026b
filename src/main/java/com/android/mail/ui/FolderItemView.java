/*
 * One row of the folder list. onFinishInflate must run before bindFolder, because it looks up the
 * child views that bindFolder and setUnreadCount use. bindFolder takes the folder, drop handler
 * and row width, then sets the expander arrow, indentation or ellipsis, icon, name, unread count
 * and dividers. Expander clicks go to the adapter set by setAdapter, and drag events go to the
 * drop handler. A drag-mode drawable state is added while a drag is in progress, and the row
 * reports its padding at construction to notch-screen layout code.
 */
package com.android.mail.ui;

import android.content.Context;
import android.text.BidiFormatter;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Folder;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

public class FolderItemView extends RelativeLayout implements NotchAdapterUtils.NotchScreenParamsBackUp {
    private static final int[] dragModeState = {R.attr.state_drag_mode};
    /**
     * Shared by every row: twice the folder_end_min_width dimension, computed on the first
     * computeColumnCount call that has a nonzero width and step.
     */
    private static int cachedEndWidth = 0;
    private HwTextView nameView;
    private HwTextView unreadView;
    private HwImageView expanderView;
    private RelativeLayout headerView;
    private Folder folder;
    private boolean dragMode;
    private FolderItemView$DropHandler dropHandler;
    /**
     * Row width from bindFolder; 0 makes computeColumnCount fall back to 4.
     */
    private int viewWidth;
    /**
     * At level 3, bindFolder hides the expander.
     */
    private int indentLevel;
    /**
     * Left and right padding captured at construction and returned by the notch-screen getters, so
     * later padding changes do not alter what they report.
     */
    private int leftPadding;
    private int rightPadding;
    private FolderListCursorAdapter adapter;
    private HwTextView ellipsisView;
    private View.OnClickListener expanderClickListener = new FolderItemView$ExpanderClickListener(this);

    public FolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cachePadding();
    }

    // Number of indent levels that fit into the row; never less than 4.
    private int computeColumnCount(int indentRange, int drawableOffset) {
        int width = this.viewWidth;
        int columnCount = 4;
        if (width != 0 && indentRange != 0) {
            if (cachedEndWidth == 0) {
                int endMinWidth = getResources().getDimensionPixelOffset(R.dimen.folder_end_min_width);
                cachedEndWidth = endMinWidth + endMinWidth;
            }
            // Usable width divided by the step, plus one. Example: width 1000, end width 200,
            // paddings 50 each, offset 0, step 100 gives (1000-200-100)/100+1 = 8. bindFolder
            // passes the sub-item margin as the step and 0 as the offset.
            int range = (this.viewWidth - cachedEndWidth - getPaddingStart() - getPaddingEnd() - drawableOffset) / indentRange + 1;
            if (range > 4) {
                columnCount = range;
            }
        }
        return columnCount;
    }

    private void cachePadding() {
        this.leftPadding = getPaddingLeft();
        this.rightPadding = getPaddingRight();
    }

    private boolean handleDrag(DragEvent event) {
        FolderItemView$DropHandler folderItemView$DropHandler = this.dropHandler;
        // A drag entering or leaving is accepted only when a handler exists and agrees to take
        // this folder.
        return folderItemView$DropHandler != null && folderItemView$DropHandler.canAcceptDrop(event, this.folder);
    }

    final void onExpanderClick() {
        LogUtils.d("FolderItemView", "onExpanderClick");
        FolderListCursorAdapter folderListCursorAdapter = this.adapter;
        if (folderListCursorAdapter != null) {
            folderListCursorAdapter.onFolderExpanderClick(this, this.folder);
        }
    }

    private void setDragMode(boolean enable) {
        this.dragMode = enable;
        // Rebuilds the drawable state so onCreateDrawableState adds or drops the drag-mode state.
        refreshDrawableState();
    }

    private void setNameText(String name) {
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) this.nameView.getLayoutParams();
        // The start margin is reset to the fixed item margin on every bind.
        params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.folder_list_item_margin_start_end));
        this.nameView.setLayoutParams(params);
        this.nameView.setText(name);
    }

    private void setUnreadCount(int unreadCount) {
        // The count shows only when positive and the ellipsis is GONE (8). Otherwise it is hidden,
        // so rows shown as an ellipsis carry no count.
        if (unreadCount > 0 && this.ellipsisView.getVisibility() == 8) {
            this.unreadView.setText(String.format(Locale.getDefault(), "%d", Integer.valueOf(unreadCount)));
            this.unreadView.setVisibility(0);
        } else {
            this.unreadView.setVisibility(8);
        }
    }

    private void setDividersVisible(boolean visible) {
        View viewStatus = findViewById(R.id.divider);
        View ellipsisViewStatues = findViewById(R.id.ellipsis_divider);
        // Layouts without both dividers are left unchanged.
        if (viewStatus == null || ellipsisViewStatues == null) {
            return;
        }
        if (!visible) {
            viewStatus.setVisibility(8);
            ellipsisViewStatues.setVisibility(8);
            return;
        }
        // Visible dividers follow the header and ellipsis, so only the divider of the part on
        // screen shows; bindFolder sets those two first.
        viewStatus.setVisibility(this.headerView.getVisibility());
        ellipsisViewStatues.setVisibility(this.ellipsisView.getVisibility());
    }

    @Override
    public int getRightPadding() {
        return this.rightPadding;
    }

    @Override
    public int getLeftPadding() {
        return this.leftPadding;
    }

    @Override
    public View getView() {
        return this;
    }

    public void bindFolder(Folder nextFolder, FolderItemView$DropHandler handler, BidiFormatter formatter, int width) {
        String name;
        this.folder = nextFolder;
        this.dropHandler = handler;
        this.viewWidth = width;
        HwImageView hwImageView = this.expanderView;
        if (hwImageView != null) {
            // The arrow points up when expanded and down when collapsed, and the description names
            // the action a tap performs. The expander shows only when showExpander is set, and is
            // not clickable while expansion is locked.
            hwImageView.setImageResource(this.folder.expanded ? R.drawable.ic_public_arrow_up : R.drawable.ic_public_arrow_down);
            int imageDescription = this.folder.expanded ? R.string.folder_expender_close : R.string.folder_expender_open;
            this.expanderView.setContentDescription(getResources().getString(imageDescription));
            this.expanderView.setVisibility(this.folder.showExpander ? 0 : 8);
            this.expanderView.setClickable(!this.folder.isExpandLocked());
        }
        int drawableOffset = getResources().getDimensionPixelOffset(R.dimen.folder_list_sub_item_margin_start);
        // The column count must be known before choosing between header and ellipsis below.
        int columnCount = computeColumnCount(drawableOffset, 0);
        RelativeLayout relativeLayout = this.headerView;
        if (relativeLayout != null) {
            // A positive getExcessLevel(columnCount) swaps the header for the ellipsis. Otherwise
            // the header is indented by one step per getExcessLevel(1). Example: getExcessLevel(1)
            // = 2 with a 24 px step gives a 48 px margin.
            if (this.folder.getExcessLevel(columnCount) > 0) {
                this.ellipsisView.setVisibility(0);
                this.headerView.setVisibility(8);
            } else {
                this.ellipsisView.setVisibility(8);
                this.headerView.setVisibility(0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
                if (nextFolder.getExcessLevel(1) > 0) {
                    params.setMarginStart(drawableOffset * this.folder.getExcessLevel(1));
                } else {
                    params.setMarginStart(0);
                }
                relativeLayout.setLayoutParams(params);
            }
        }
        updateFolderIcon();
        // Localized names are shown as they are; others are bidi-wrapped so a name in the opposite
        // text direction does not reorder the text around it.
        if (nextFolder.hasLocalizedName()) {
            name = nextFolder.name;
        } else {
            name = formatter.unicodeWrap(nextFolder.name);
        }
        setNameText(name);
        setUnreadCount(Utils.getUnreadCount(this.folder));
        setDividersVisible(nextFolder.isDividerShown());
        // Runs last so level 3 overrides the expander visibility set above.
        if (this.indentLevel == 3) {
            HwImageView hwImageView2 = this.expanderView;
            if (hwImageView2 != null) {
                hwImageView2.setVisibility(8);
            }
        }
    }

    Folder getFolder() {
        return this.folder;
    }

    public final void checkUnreadCount(int referenceCount) {
        // The logged text is the old displayed count, which the reference count then replaces
        // under setUnreadCount's rules.
        LogUtils.v("FolderItemView", "FLF->FolderItem.getFolderView: unread count mismatch found (%s vs %d)", this.unreadView.getText(), Integer.valueOf(referenceCount));
        setUnreadCount(referenceCount);
    }

    public void setAdapter(FolderListCursorAdapter adapter) {
        this.adapter = adapter;
    }

    public void updateFolderIcon() {
        // The row layout must contain a folder_icon view, since it is cast and used directly.
        HwImageView folderIconView = (HwImageView) findViewById(R.id.folder_icon);
        folderIconView.setVisibility(0);
        Folder.setFolderIcon(this.folder, folderIconView);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the drag-mode state can be merged in.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.dragMode) {
            View.mergeDrawableStates(drawableState, dragModeState);
        }
        return drawableState;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Actions: 1 (started) turns drag mode on, 2 (location) is accepted, and 3 (drop) goes to
        // the handler, or returns false without one. 4 (ended) turns drag mode off, 5 and 6
        // (entered, exited) depend on handleDrag, and anything else returns false. Returning true
        // for started keeps this row receiving the rest of the drag's events.
        int action = event.getAction();
        if (action != 1) {
            if (action != 2) {
                if (action == 3) {
                    if (this.dropHandler == null) {
                        return false;
                    }
                    this.dropHandler.onDrop(event, this.folder);
                    return true;
                } else if (action != 4) {
                    if (action != 5 && action != 6) {
                        return false;
                    }
                    return handleDrag(event);
                } else {
                    setDragMode(false);
                    return true;
                }
            }
            return true;
        }
        setDragMode(true);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.nameView = (HwTextView) findViewById(R.id.name);
        this.unreadView = (HwTextView) findViewById(R.id.unread);
        this.headerView = (RelativeLayout) findViewById(R.id.folder_header);
        this.expanderView = (HwImageView) findViewById(R.id.folder_expender);
        this.ellipsisView = (HwTextView) findViewById(R.id.ellipsis);
        HwImageView hwImageView = this.expanderView;
        if (hwImageView != null) {
            // Only layouts that have an expander get the listener.
            hwImageView.setOnClickListener(this.expanderClickListener);
        }
    }

    public void setIndentLevel(int level) {
        this.indentLevel = level;
    }

    public void setHeaderAlpha(float alpha) {
        RelativeLayout relativeLayout = this.headerView;
        if (relativeLayout != null) {
            relativeLayout.setAlpha(alpha);
        }
    }
}
