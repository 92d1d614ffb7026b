/*
 * Holds one search result's values and turns them into a list in the order of
 * GlobalSearchProvider's columns: id, four text values, then intent data. A single instance is
 * reused for each row: it is filled, converted with toRow, and then cleared with reset.
 */
package com.android.email.provider;

import java.util.ArrayList;

class GlobalSearchProvider$GlobalSearchDetail {
    long messageId;
    String text1;
    String text2;
    String text3;
    String text4;
    String intentData;

    GlobalSearchProvider$GlobalSearchDetail() {
    }

    public ArrayList<?> toRow() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Long.valueOf(this.messageId));
        arrayList.add(this.text1);
        arrayList.add(this.text2);
        arrayList.add(this.text3);
        arrayList.add(this.text4);
        arrayList.add(this.intentData);
        return arrayList;
    }

    public void reset() {
        this.messageId = 0;
        this.text1 = "";
        this.text2 = "";
        this.text3 = "";
        this.text4 = "";
        this.intentData = "";
    }

    @Override
    public String toString() {
        return "messageId:" + this.messageId + "; text1:" + this.text1 + "; text2: " + this.text2 + ";text3:" + this.text3 + ";text4:" + this.text4 + "; intentData:" + this.intentData;
    }
}
