package com.hihonor.email.entity;

import android.graphics.Bitmap;

/**
 * One item of the provider grid on the first setup screen.
 */
public class EmailTypeEntity {
    private Bitmap icon;
    /** Display name of the provider. */
    private String subtitle;
    /** Address suffixes the provider serves, comma separated. */
    private String title;
    /** Key of the item, the address suffix such as "@gmail.com". */
    private String typeKey;
    /** Account type (package) to set up, empty for the plain mail types. */
    private String tip;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
