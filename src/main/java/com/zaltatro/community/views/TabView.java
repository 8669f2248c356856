/*
 * A RadioButton tab that draws a numeric badge near its top right whenever setBadgeCount was given
 * a positive count. The first onDraw records the canvas clip bounds and the view size; each later
 * badge is placed from that saved clip rectangle, the first compound drawable's bounds and the top
 * padding, with the count drawn in white over the note bitmap.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

import com.zaltatro.community.R;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

public class TabView extends RadioButton{
	private Paint paint;
	private boolean firstDraw = true;
	private Bitmap badgeBitmap;
	private int badgeCount = 0;
	Rect clipRect = new Rect();
	int height;
	int width;

	public TabView(Context context) {
		super(context);
		initPaint();
		badgeBitmap = ImageCropUtils.decodeBitmap(context, R.drawable.note);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		badgeBitmap = ImageCropUtils.decodeBitmap(context, R.drawable.note);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);

	}
	/**
	 * These field initializers run after the RadioButton constructor, so getResources is
	 * available; the badge text is 8 scaled pixels, e.g. 24 pixels at scaledDensity 3.
	 */
	DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.scaledDensity;
    int baseTextSize = 8;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(baseTextSize * density);
		if(firstDraw){
			canvas.getClipBounds(clipRect);
			firstDraw = false;
			height = getHeight();
			width = getWidth();
		}
		if(badgeCount > 0) {
			Rect bounds = new Rect();
			Drawable[] drawables = getCompoundDrawables();
			for(int i=0;i<drawables.length;i++){
				if(drawables[i]!=null&&drawables[i] instanceof Drawable){
					bounds = drawables[i].getBounds();
					break;
				}
			}
			// If no compound drawable is set, bounds stays empty and the offset becomes half the
			// view width.
			int offset = (getWidth() - bounds.right)/2;
			paint.setColor(Color.WHITE);
			canvas.drawBitmap(badgeBitmap, clipRect.right - offset, clipRect.top + getPaddingTop(), paint);
			String countStr = String.valueOf(badgeCount);
			// Counts above 99 are shown as 99+ to fit the badge.
			if(badgeCount > 99)
				countStr = "99+";
			// transX is the vertical inset of the text baseline from the bitmap bottom, and transY
			// the left inset that centers the text across the bitmap.
			int transX = Math.abs(badgeBitmap.getHeight() - measureTextHeight(paint.getTextSize()));
			int transY = (badgeBitmap.getWidth() - measureText(paint, countStr)) / 2;
			canvas.drawText(countStr, transY + clipRect.right - offset,
					clipRect.top + getPaddingTop() + badgeBitmap.getHeight() - transX - 1, paint);
		}
	}

	/**
	 * Zero or a negative count hides the badge; invalidate redraws with the new value.
	 */
	public void setBadgeCount(int count) {
		this.badgeCount = count;
		invalidate();
	}

	/**
	 * Sums each glyph's width rounded up, so the result can exceed the rendered string width by a
	 * few pixels; null or empty gives 0.
	 */
	public static int measureText(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	public int measureTextHeight(float textSize){
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics(); 
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
}
