/*
 * A RelativeLayout that drops every setPressed call, so its own pressed flag never changes; the
 * constructors chain from one to three arguments, the shorter ones passing null attributes and
 * style 0.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {
    public UnpressableRelativeLayout(Context context) {
        this(context, null);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
    }
}
