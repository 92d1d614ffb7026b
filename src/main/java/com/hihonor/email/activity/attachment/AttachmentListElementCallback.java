/*
 * Contract for an attachment list row: the adapter hands it the search callback and thumbnail
 * loader, asks whether it is enabled, then has it build its view.
 */
package com.hihonor.email.activity.attachment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.email.activity.attachment.AttachmentSearchView.SearchCallback;
import com.hihonor.mail.utils.AttachmentThumbnail;

public interface AttachmentListElementCallback {

    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    boolean isEnabled();

    void setSearchCallback(SearchCallback search);

    void setThumbnail(AttachmentThumbnail thumbnail);
}
