/*
 * A GridView that discards the height spec from its parent and measures against an AT_MOST bound
 * of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold, so every row is laid out
 * instead of scrolling.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoScroll extends GridView {

    public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
    public GridViewNoScroll(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public GridViewNoScroll(Context context) {  
        super(context);  
    }  
  
    @Override  
    public void onMeasure(int widthMeasureSpec, int expandSpec) {  
        int expandSpec2 = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//这个预定义常量可以使得GridView全部展开  
        super.onMeasure(widthMeasureSpec, expandSpec2);  
    }  
}
