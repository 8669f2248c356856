/*
 * A small popup holding one clickable button, built by create from any layout resource. That
 * layout must contain a view with id btn_click, which receives the given click listener, and, for
 * setArrowOffset, an ImageView popup_angle inside a RelativeLayout. The window has a fixed size
 * from two dimension resources, takes focus and closes on outside touch.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;
import com.zaltatro.framework.component.base.BasePopupWindow;

public class PopupMenuBarView extends BasePopupWindow {
	private Handler handler = new PopupMenuBarDismissHandler(this);

	public PopupMenuBarView() {
	}

	public PopupMenuBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopupMenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupMenuBarView(Context context) {
		super(context);
	}

	public static PopupMenuBarView create(Context context, int resId, View.OnClickListener listener) {
		
		View contentView = LayoutInflater.from(context).inflate(resId, null);
		View button = contentView.findViewById(R.id.btn_click);
		button.setOnClickListener(listener);
		PopupMenuBarView popupWindow = new PopupMenuBarView(context);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_dimen_65));
		popupWindow.setHeight(context.getResources().getDimensionPixelSize(R.dimen.popup_dimen_40));

		// The background lets the outside-touch setting dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}


	/**
	 * 调整箭头的位置
	 * @param arrowOffset
	 */
	public void setArrowOffset(int arrowOffset) {
		ImageView angle = (ImageView) getContentView().findViewById(R.id.popup_angle);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		angle.measure(widthSpec, heightSpec);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) angle.getLayoutParams();
		// Left margin is arrowOffset minus half the arrow's natural width, so the arrow's center
		// lands on arrowOffset; update() then relayouts a popup that is already showing.
		lp.setMargins(arrowOffset - angle.getMeasuredWidth() / 2, 0, 0, 0);
		angle.setLayoutParams(lp);
		update();

	}
}
