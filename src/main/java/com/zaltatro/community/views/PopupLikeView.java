/*
 * A popup window showing a single-row grid of like icons for one resource type. create inflates an
 * up- or down-pointing layout, loads that type's list from LikeResourceManager into items, wires
 * the grid to the popup's adapter and click handler, and sizes the window from the item count.
 * setArrowOffset then moves the arrow image once the anchor position is known. A click passes the
 * chosen item's type to the OnItemSelectedListener set through setListener and queues message 256
 * on the handler.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;
import com.zaltatro.community.voicecenter.resources.LikeResourceManager;
import com.zaltatro.community.voicecenter.resources.ResourceInfo;
import com.zaltatro.framework.component.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupLikeView extends BasePopupWindow implements AdapterView.OnItemClickListener {
	
	public interface OnItemSelectedListener {
		public void onItemSelected(String type);
	}
	
	/**
	 * Only assigned at the end of create; the constructors leave it null.
	 */
	Context context;
	private OnItemSelectedListener listener;
	List items = new ArrayList();
	private Handler handler = new PopupLikeDismissHandler(this);
	private BaseAdapter adapter = new PopupLikeAdapter(this);

	public PopupLikeView() {
	}

	public PopupLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupLikeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopupLikeView(Context context, List resources) {
		super(context);
		this.items = resources;
	}



	public static PopupLikeView create(Context context, int type, boolean upDirection) {
		View contentView = null;
		if(upDirection) {
			contentView = LayoutInflater.from(context).inflate(R.layout.popup_like_up, null);
		} else {
			contentView = LayoutInflater.from(context).inflate(R.layout.popup_like_down, null);
		}
		
		GridView gridView = (GridView)contentView.findViewById(R.id.popup_gv_icon);
		PopupLikeView popupWindow = new PopupLikeView(context, (List)LikeResourceManager.getInstance().getResourcesByType().get(Integer.valueOf(type)));
		
		gridView.setOnItemClickListener(popupWindow);
		gridView.setAdapter(popupWindow.adapter);
		// One column per item keeps every icon on a single row.
		gridView.setNumColumns(popupWindow.adapter.getCount());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(contentView);
		// Width scales with the item count: with 4 items and dimensions of 32 and 3 pixels, 4*32 +
		// 4*3 = 140 pixels.
		int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.trend_dimen_32) * popupWindow.adapter.getCount();
		int dev = context.getResources().getDimensionPixelSize(R.dimen.trend_dimen_3) * popupWindow.adapter.getCount();
		popupWindow.setWidth(popupWidth + dev);
		popupWindow.setHeight(context.getResources().getDimensionPixelSize(R.dimen.trend_dimen_50));
		// With a background set, PopupWindow's outside-touch dismissal takes effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.context = context;
		return popupWindow;
	}

	public static PopupLikeView create(Context context, int type){
		
		return PopupLikeView.create(context, type, true);
	}

	public static int getPopupHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.trend_dimen_50);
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
		// Centers the arrow on arrowOffset using the unconstrained width measured above: an offset
		// of 100 with a 20-pixel arrow gives a left margin of 90.
		lp.setMargins(arrowOffset - angle.getMeasuredWidth() / 2, 0, 0, 0);
		angle.setLayoutParams(lp);
		// update() applies the new margin to a popup that is already showing.
		update();

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		if(listener != null) {
			// position indexes items directly, so the adapter must present the items in the same
			// order.
			ResourceInfo resource = (ResourceInfo)items.get(position);
			listener.onItemSelected(resource.getType());
		}
		// Removing any pending 256 first leaves at most one such message queued, even after rapid
		// repeated clicks.
		handler.removeMessages(256);
		handler.sendEmptyMessage(256);
	}
	
	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
	
	static class ArrowHolder {
		ImageView arrow;
	}
}
