/*
 * A LinearLayout that ignores every setPressed call, so its pressed flag never changes; unlike
 * KGLinearLayout, LinearLayout's method is never reached.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {
    public UnpressableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写setPressed为空方法，防止外层布局控件的按下事件影响子view
     */
    @Override
    public void setPressed(boolean pressed) {
    }
}
