/*
 * Pager adapter for the guide screen. Each page reads the activity's shared imageIds, titles and
 * contents arrays at the same index, and getCount uses titles.length, so the other arrays must be
 * at least that long. In landscape a page is a bare image and the activity shows the text itself.
 * In portrait each page inflates its own image, title and content views. The View returned by
 * instantiateItem is also the pager's key object, which isViewFromObject and destroyItem rely on.
 */
package com.hihonor.email.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;

class ChatGuideActivity$GuideAdapter extends HwPagerAdapter {

    final ChatGuideActivity activity;


    ChatGuideActivity$GuideAdapter(final ChatGuideActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * destroyItem
     *
     * @param container ViewGroup
     * @param position  int
     * @param object    Object
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View)object);
        }
    }

    /**
     * getCount
     *
     * @return int
     */
    @Override
    public int getCount() {
        return this.activity.titles.length;
    }

    /**
     * instantiateItem
     *
     * @param container ViewGroup
     * @param position  int
     * @return Object
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;
        // Orientation is checked again for every new page instead of reading the activity's
        // isLandscape field.
        if (HnUtils.isOrientationLandscape(this.activity.getResources())) {
            HwImageView img = new HwImageView(this.activity.context);
            img.setImageResource(this.activity.imageIds[position]);
            view = img;
        } else {
            view = View.inflate(this.activity.context, R.layout.guide_item_one, null);
            HwImageView img = (HwImageView)view.findViewById(R.id.img_show);
            HwTextView title = (HwTextView)view.findViewById(R.id.tv_title);
            HwTextView content = (HwTextView)view.findViewById(R.id.tv_content);
            img.setImageResource(this.activity.imageIds[position]);
            title.setText(this.activity.titles[position]);
            // The title is set at once, but the content text goes through a posted task, which
            // reads the activity arrays later on the UI thread.
            content.post(new ChatGuideActivity$GuideAdapter$ShowContentTask(this, content, position));
        }
        container.addView(view);
        return view;
    }

    /**
     * isViewFromObject
     *
     * @param view   View
     * @param object Object
     * @return boolean
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
