/*
 * Builds a filter dropdown with four entries: latest, male, female and local. All four share the
 * caller's click listener, and create is the only method that inflates this menu. The window
 * accepts focus and outside touches, and its height is four times the discover_height_45 dimension
 * plus 3 pixels. A background drawable is set because, on older platform versions, PopupWindow
 * closes on an outside touch only when it has one. The context passed in is stored on the returned
 * window.
 */
package com.zaltatro.community.discover;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BasePopupWindow;

public class PopupFilterView extends BasePopupWindow {
	private Context context;
	private Handler handler = new FilterDismissHandler(this);

	public PopupFilterView() {
	}

	public PopupFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopupFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupFilterView(View contentView) {
		super(contentView);
	}

	public static PopupFilterView create(Context context,
			View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_filter_menu, null);
		view.findViewById(R.id.latest_talk_filter).setOnClickListener(listener);
		view.findViewById(R.id.male_talk_filter).setOnClickListener(listener);
		view.findViewById(R.id.female_talk_filter).setOnClickListener(listener);
		view.findViewById(R.id.roundlocal_talk_filter).setOnClickListener(
				listener);
		PopupFilterView window = new PopupFilterView(view);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setWidth(context.getResources().getDimensionPixelSize(
				R.dimen.discover_width_120));
		window.setHeight(context.getResources().getDimensionPixelSize(
				R.dimen.discover_height_45) * 4 + 3);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.context = context;
		return window;
	}

}
