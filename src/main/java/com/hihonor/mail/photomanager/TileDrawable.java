/*
 * Abstract Drawable base whose subclasses take a contact name and address, a default-color flag, a
 * vertical offset and a scale as drawing inputs.
 */
package com.hihonor.mail.photomanager;

import android.graphics.drawable.Drawable;

public abstract class TileDrawable extends Drawable {

    public abstract void setContact(String displayName, String emailAddress);

    public abstract void setUseDefaultColor(boolean useDefaultColor);

    public abstract void setVerticalOffset(float verticalOffset);

    public abstract void setScale(float vw);
}
