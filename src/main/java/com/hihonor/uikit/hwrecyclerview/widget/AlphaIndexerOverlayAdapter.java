/*
 * Feeds a RecyclerView of family-name rows, where each entry pairs display text with a target
 * position in the main alpha-indexed list. setArrayList copies the entries into the adapter's own
 * list and refreshes it. onCreateViewHolder inflates a row and stores a FamilyNameViewCache in its
 * tag, which onBindViewHolder reads back to set the text and the stored position.
 * setFamilyRecyclerView installs a click listener that scrolls the view given to
 * setFamilyNameClickListener to the clicked entry's position. Clicks do nothing until both that
 * view and setAlphaSectionIndexer have been set.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;

import java.util.ArrayList;

public class AlphaIndexerOverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AlphaIndexerOverlayAdapter.class.getSimpleName();

    private final LayoutInflater layoutInflater;

    private final Context context;

    private ArrayList<FamilyNameInfo> familyNameInfoList = new ArrayList<>();

    private HwAlphaIndexerRecyclerView alphaIndexerRecyclerView;

    private HwAlphaSectionIndexer alphaSectionIndexer;

    private HwRecyclerView familyRecyclerView;

    public AlphaIndexerOverlayAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * An out-of-range position returns a placeholder with empty text and position -1, never null,
     * so callers' null checks on the result do not fire for this case.
     */
    private FamilyNameInfo getFamilyNameInfo(int position) {
        if (familyNameInfoList == null || position < 0 || position >= familyNameInfoList.size()) {
            HnLogger.error(TAG, "getItem mArrayList is null or position is invalid");
            // Create an empty object to avoid pointer null error on the caller.
            return new FamilyNameInfo();
        }
        return familyNameInfoList.get(position);
    }

    /**
     * Returns false on every path, including after a scroll; id is not read.
     */
    private boolean handleFamilyNameClick(View view, int position, long id) {
        Object tag = view.getTag();
        FamilyNameViewCache viewCache = null;
        if (tag instanceof FamilyNameViewCache) {
            viewCache = (FamilyNameViewCache) tag;
        }
        FamilyNameInfo item = getFamilyNameInfo(position);
        if (item == null || viewCache == null || context == null || alphaIndexerRecyclerView == null) {
            return false;
        }
        if (alphaSectionIndexer == null || alphaSectionIndexer.getIndexer() == null) {
            return false;
        }

        // 1 when the target starts its section or the pinned header is hidden; in that case no
        // header height is added to the offset.
        int isTopItem = alphaSectionIndexer.getIndexer().isFirstItemInSection(item.getPosition()) ||
                alphaIndexerRecyclerView.isPinnedHeaderHide() ? 1 : 0;
        // Starts at minus the top padding and, for items not at a section start, adds the header
        // height so the item lands below the pinned header. With padding 20 and header 40: a
        // section start gives -20, any other item gives 20.
        int offset = -alphaIndexerRecyclerView.getPaddingTop() + (isTopItem != 0 ? 0 :
                context.getResources().getDimensionPixelOffset(R.dimen.alpha_header_view_height));
        if (alphaIndexerRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) alphaIndexerRecyclerView.getLayoutManager();
            // In blur mode the padding is added back, cancelling the negative term, so the offset
            // becomes 0 or the header height.
            if (alphaIndexerRecyclerView.isUseForBlurPattern()) {
                offset += alphaIndexerRecyclerView.getPaddingTop();
            }
            linearLayoutManager.scrollToPositionWithOffset(item.getPosition(), offset);
        }
        // GridLayoutManager extends LinearLayoutManager, so for a grid both branches run: first
        // scrollToPositionWithOffset, then scrollGridToPosition.
        if (alphaIndexerRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            alphaIndexerRecyclerView.scrollGridToPosition(item.getPosition());
        }
        return false;
    }

    @Override
    public int getItemCount() {
        if (familyNameInfoList != null) {
            return familyNameInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof FamilyNameHolder)) {
            HnLogger.error(TAG, "holder is not FamilyNameHolder");
            return;
        }
        // Assign a value to the Item element
        FamilyNameHolder familyNameHolder = (FamilyNameHolder) holder;
        View familyNameview = familyNameHolder.itemView;

        int listItemHeight = context.getResources().getDimensionPixelOffset(R.dimen
                .alphaScroller_overlay_height);
        ViewGroup.LayoutParams layoutParams = familyNameview.getLayoutParams();
        // The first row is made shorter by the section bottom margin and holds that amount as
        // bottom padding inside itself. For example, a height of 48 with a margin of 8 gives a
        // 40-high row with 8 of bottom padding.
        if (position == 0) {
            int paddingBottom = context.getResources().getDimensionPixelOffset(R.dimen
                    .alpha_overlay_section_margin_bottom);
            layoutParams.height = listItemHeight - paddingBottom;
            familyNameview.setLayoutParams(layoutParams);
            familyNameview.setPadding(0, 0, 0, paddingBottom);
        } else {
            // Holders are recycled, so a row that was once at position 0 must get its full height
            // back and its padding cleared here.
            layoutParams.height = listItemHeight;
            familyNameview.setLayoutParams(layoutParams);
            familyNameview.setPadding(0, 0, 0, 0);
        }

        Object tag = familyNameview.getTag();
        FamilyNameViewCache viewCache = null;
        if (tag instanceof FamilyNameViewCache) {
            viewCache = (FamilyNameViewCache) tag;
        }

        FamilyNameInfo item = getFamilyNameInfo(position);
        if (item != null && viewCache != null) {
            TextView familyNameTextView = viewCache.getFamilyNameTextView();
            familyNameTextView.setText(item.getFamilyNameText());
            // Stores the entry's target position in the main list, not this adapter's position.
            viewCache.setPosition(item.getPosition());
        }

        familyNameview.setClickable(false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both onBindViewHolder and handleFamilyNameClick read this tag back; without it they skip
        // setting the text and ignore the click.
        View familyNameItemView = layoutInflater.inflate(R.layout.familyname_list_item, parent, false);
        // Set the tag to cache the view.
        familyNameItemView.setTag(new FamilyNameViewCache(familyNameItemView));
        return new FamilyNameHolder(this, familyNameItemView);
    }

    /**
     * Set alpha section indexer.
     *
     * @param alphaSectionIndexer HwAlphaSectionIndexer
     */
    public void setAlphaSectionIndexer(HwAlphaSectionIndexer alphaSectionIndexer) {
        this.alphaSectionIndexer = alphaSectionIndexer;
    }

    /**
     * Set family name infos.
     *
     * @param familyNameInfos ArrayList<FamilyNameInfo>
     */
    public void setArrayList(ArrayList<FamilyNameInfo> familyNameInfos) {
        // The existing list is cleared and refilled rather than replaced, so the caller's list is
        // copied and later changes to it are not seen. A null argument leaves the adapter empty.
        if (familyNameInfoList == null) {
            familyNameInfoList = new ArrayList<>();
        } else {
            familyNameInfoList.clear();
        }
        if (familyNameInfos != null) {
            familyNameInfoList.addAll(familyNameInfos);
        }
        notifyDataSetChanged();
    }

    /**
     * Set family name click listener.
     *
     * @param alphaIndexerRecyclerView HwAlphaIndexerRecyclerView
     */
    public void setFamilyNameClickListener(HwAlphaIndexerRecyclerView alphaIndexerRecyclerView) {
        this.alphaIndexerRecyclerView = alphaIndexerRecyclerView;
    }

    public void setFamilyRecyclerView(HwRecyclerView familyRecyclerView) {
        this.familyRecyclerView = familyRecyclerView;
        if (this.familyRecyclerView != null) {
            this.familyRecyclerView.setOnItemClickListener((view, position, id) -> {
                return handleFamilyNameClick(view, position, id);
            });
        }
    }

    public static class FamilyNameInfo {
        private String familyNameText;

        private int position;

        public FamilyNameInfo() {
            // The default entry has empty text and position -1, the same values as the placeholder
            // returned for invalid positions.
            this("", -1);
        }

        public FamilyNameInfo(String familyNameText, int position) {
            this.familyNameText = familyNameText;
            this.position = position;
        }

        public String getFamilyNameText() {
            return familyNameText;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class FamilyNameViewCache {
        private int position;

        private final TextView familyNameTextView;

        public FamilyNameViewCache(@NonNull View view) {
            this.familyNameTextView = (TextView) view.findViewById(R.id.familyname_list_item);
        }

        public TextView getFamilyNameTextView() {
            return familyNameTextView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    static class FamilyNameHolder extends RecyclerView.ViewHolder {
        final AlphaIndexerOverlayAdapter adapter;

        FamilyNameHolder(AlphaIndexerOverlayAdapter adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter = adapter;
        }
    }
}
