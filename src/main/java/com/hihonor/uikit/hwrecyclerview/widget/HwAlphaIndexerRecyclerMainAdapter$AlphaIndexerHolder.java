package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R$id;

/**
 * AlphaIndexer 封装的ViewHolder，以支持CardAdapter
 *
 * @param <VH> VH
 */
public class HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder<VH> extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView sectionView;
    VH vh;

    /**
     * sectionView is looked up in the outer wrapper, not in the caller's item layout, so wrappers
     * without section_text leave it null.
     */
    HwAlphaIndexerRecyclerMainAdapter$AlphaIndexerHolder(View itemView, TextView titleView) {
        super(itemView);
        this.titleView = titleView;
        this.sectionView = itemView.findViewById(R$id.section_text);
    }

    /**
     * getVh
     *
     * @return VH VH extend {@link RecyclerView.ViewHolder}
     */
    public VH getVh() {
        // The caller's own holder around the inner item view; null unless onCreateHnViewHolder
        // returns one.
        return vh;
    }

    /**
     * setVh
     *
     * @param vh VH extend {@link RecyclerView.ViewHolder}
     */
    public void setVh(VH vh) {
        this.vh = vh;
    }
}
