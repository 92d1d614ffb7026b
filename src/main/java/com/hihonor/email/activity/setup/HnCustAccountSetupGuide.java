/*
 * Default behaviour for the account setup guide customization hooks. Each getter reports false or
 * null, addElement and addNullListItem do nothing, and modfiyIntent returns its intent untouched,
 * so callers work unchanged when no subclass overrides them.
 */
package com.hihonor.email.activity.setup;

import android.content.Context;
import android.content.Intent;

import org.xmlpull.v1.XmlPullParser;

public class HnCustAccountSetupGuide {
    public HnCustAccountSetupGuide() {
    }

    public HnCustAccountSetupGuide(Context context) {
        return;
    }

    public boolean getDispalyImage() {
        return false;
    }

    public String getImageName() {
        return null;
    }

    public String getAttributeValue() {
        return null;
    }

    public String getAttributeName() {
        return null;
    }

    public String getLayoutType() {
        return null;
    }

    public boolean isParseCustSuccess() {
        return false;
    }

    public void addElement(XmlPullParser node) {
    }

    public void addNullListItem() {
    }

    public Intent modfiyIntent(Intent intent, int currentIndx) {
        return intent;
    }
}
