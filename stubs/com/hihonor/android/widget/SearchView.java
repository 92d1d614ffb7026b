// Stand-in for Honor's UI widget com.hihonor.android.widget.SearchView: a search field in the system's
// style. Here it is the platform's SearchView with no styling of its own; its image buttons (the close
// button among them) are the system's styled ImageView, as in the device's search view layout.
package com.hihonor.android.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.searchViewStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(systemStyled(context), attrs, defStyleAttr);
    }

    /** The context whose inflater makes the search view layout's images the system's ImageView. */
    private static Context systemStyled(Context context) {
        return new ContextWrapper(context) {
            private LayoutInflater inflater;

            @Override
            public Object getSystemService(String name) {
                if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                    return super.getSystemService(name);
                }
                if (inflater == null) {
                    inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                    inflater.setFactory2(new LayoutInflater.Factory2() {
                        @Override
                        public View onCreateView(View parent, String tag, Context ctx, AttributeSet attrs) {
                            return "ImageView".equals(tag) ? new ImageView(ctx, attrs) : null;
                        }

                        @Override
                        public View onCreateView(String tag, Context ctx, AttributeSet attrs) {
                            return onCreateView(null, tag, ctx, attrs);
                        }
                    });
                }
                return inflater;
            }
        };
    }
}
