/*
 * A LinearLayout that forwards every setPressed call to LinearLayout with false, so a press from a
 * parent clears its pressed flag instead of setting it.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KGLinearLayout extends LinearLayout{
    public KGLinearLayout(Context context) {
        super(context);
    }

    public KGLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写setPressed始终传入false，防止外层布局控件的按下事件影响子view
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(false);
    }

}
