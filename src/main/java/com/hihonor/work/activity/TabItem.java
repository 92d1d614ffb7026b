package com.hihonor.work.activity;

/**
 * 保存模块对应的Tab页数据
 *
 */
public class TabItem {
    private String title;
    private int iconRes;

    /**
     * 构造函数
     * @param title title
     * @param iconRes iconRes
     */
    public TabItem(String title, int iconRes) {
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * get method of iconRes.
     * @return iconRes
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * get method of title.
     * @return title
     */
    public String getTitle() {
        return title;
    }
}
