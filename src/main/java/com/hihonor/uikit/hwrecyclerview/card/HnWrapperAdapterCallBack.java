package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 提供Adapter包装接口
 *
 */
public interface HnWrapperAdapterCallBack {
    /**
     * getAdapter方法
     *
     * @return 返回原生adapter
     */
    RecyclerView.Adapter getAdapter();
}
