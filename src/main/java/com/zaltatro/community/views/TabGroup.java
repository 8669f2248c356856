/*
 * A RadioGroup that, once inflated, gives every child the tab_height dimension as height, makes
 * the middle child a fixed image width and splits the remaining screen width evenly among the
 * others.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zaltatro.community.R;

public class TabGroup extends RadioGroup {

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Resources resource = getResources();
		int screenWidth = resource.getDisplayMetrics().widthPixels;
		final int height = resource.getDimensionPixelSize(R.dimen.tab_height);
		final int count = getChildCount();
		// With height 99 and screen width 1080, the middle tab is 99*106/99 = 106 wide, and with 5
		// children each other tab gets (1080-106)/4 = 243, integer division dropping the
		// remainder; at least two children are needed because the divisor is count-1.
		final int imageWidth = height * 106 / 99;
		final int width = (screenWidth - imageWidth) / (count-1);//中间一项宽度为imageWidth，其余各项平分剩余宽度
		for (int i = 0; i < count; i++) {
			ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
			params.height = height;
			if (i == count / 2)
				params.width = imageWidth;
			else
				params.width = width;
			getChildAt(i).setLayoutParams(params);
		}
	}

}
