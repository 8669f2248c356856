/*
 * Adds a stretchable image header to XListView. The built-in pull-to-refresh header is hidden and
 * pull refresh is turned off. A caller-supplied container gets a centre-cropped background image
 * behind its other children. While the finger drags, the header's height follows the drag within a
 * fixed band, and on release a message is sent to XHeadListViewScrollHandler. Every touch is then
 * passed on to XListView.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;

public class XHeadListView extends XListView {
	View headerView = null;
	private RelativeLayout headerContainer = null;
	private ImageView backgroundImage = null;
	/**
	 * Resting header height in pixels; setHeaderBackground replaces it.
	 */
	int headerHeight = 540;
	private float imageScale = 0.7f;
	private float moveY, downY2;
	float currentHeight;

	public XHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XHeadListView(Context context) {
		super(context);
		init(context);
	}

	public XHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHeaderEnabled(false);
		pullDisabled = true;
	}

	public void setHeaderBackground(RelativeLayout container, int id,
			Bitmap bitmap) {
		if (container == null)
			return;

		backgroundImage = new ImageView(getContext());
		backgroundImage.setImageBitmap(bitmap);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerView = container;
		headerContainer = (RelativeLayout) headerView.findViewById(id);
		RelativeLayout.LayoutParams lposi = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundImage.setLayoutParams(lposi);
		// Index 0 puts the image first among the container's children, so it is drawn beneath the
		// rest.
		headerContainer.addView(backgroundImage, 0);
		// The header rests at the dimension height for short bitmaps and otherwise at 0.7 of the
		// bitmap height, e.g. a bitmap 1000 px tall gives 700.
		if (bitmap.getHeight() < getResources().getDimensionPixelSize(
				R.dimen.my_background_pic_height)) {
			headerHeight = getResources().getDimensionPixelSize(
					R.dimen.my_background_pic_height);
		} else {
			headerHeight = (int) (bitmap.getHeight() * imageScale);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.height = headerHeight;
		headerView.setLayoutParams(lp);
		addHeaderView(headerView);
		currentHeight = headerHeight;
	}

	Handler handler = new XHeadListViewScrollHandler(this);

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY2 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Removing any pending message 1 first leaves only one queued per release.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = ev.getY();
			float deltaY = Math.abs(moveY - downY2);
			if ((int) deltaY > touchSlop) {
				Log.i("move_text", "move-----");
				// The header resizes only while currentHeight lies between headerHeight and
				// headerHeight / imageScale (700 to 1000 in the example above); once it is outside
				// that band, later moves leave it unchanged.
				if (currentHeight > headerHeight / imageScale) {
					break;
				}
				if (currentHeight < headerHeight) {
					break;
				}
				LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
				// Adds a thirtieth of the total distance since the down event, not since the last
				// move, so each move event at a 60 px drag adds 2 px.
				currentHeight = currentHeight + (moveY - downY2) / 30;
				lp.height = (int) currentHeight;
				headerView.setLayoutParams(lp);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
