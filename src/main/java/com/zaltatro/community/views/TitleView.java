/*
 * A title bar inflated from title_view with a left button, a centered title and a right button,
 * each hidden until set. setLeftButton and setRightButton show a button with its divider and store
 * a listener; onClick, registered on both buttons, routes each tap by view id to the matching
 * listener, if any. The visibility setters also clear the button text and drop its listener.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.community.R;

/**
 * 自定义的Title，包含两个按钮和一个标题显示
 * 
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;

	/**
	 * Either listener may be null, in which case taps on that button do nothing.
	 */
	private OnLeftClickListener leftListener;
	private OnRightClickListener rightListener;

	private View leftDivider;
	private View rightDivider;

	public interface OnLeftClickListener {
		void onClick(View view);
	}

	public interface OnRightClickListener {
		void onClick(View view);
	}

	/**
	 * 设置左边按钮的名字以及事件监听
	 * 
	 * @param leftText
	 *            名字
	 * @param listener
	 *            侦听器
	 */
	public void setLeftButton(String leftText, OnLeftClickListener listener) {
		leftButton.setText(leftText);
		leftButton.setVisibility(View.VISIBLE);
		leftDivider.setVisibility(View.VISIBLE);
		leftListener = listener;

	}
	
	/**
	 * Whatever visibility is passed, text and listener are cleared, so making the button VISIBLE
	 * this way shows an empty button that ignores taps; setLeftButton restores both.
	 */
	public void setLeftButtonVisibility(int visibility) {
		leftButton.setText("");
		leftButton.setVisibility(visibility);
		leftDivider.setVisibility(visibility);
		leftListener = null;
	}

	/**
	 * 设置右边按钮的名字以及事件监听
	 * 
	 * @param rightText
	 *            名字
	 * @param listener
	 *            监听
	 */
	public void setRightButton(String rightText, OnRightClickListener listener) {
		rightButton.setText(rightText);
		rightButton.setVisibility(View.VISIBLE);
		rightDivider.setVisibility(View.VISIBLE);
		rightListener = listener;

	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setText("");
		rightButton.setVisibility(visibility);
		rightDivider.setVisibility(visibility);
		rightListener = null;
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The two shorter constructors chain here with null attributes and style 0. The layout is
	 * attached directly to this FrameLayout, so findViewById finds its parts; INVISIBLE keeps each
	 * hidden part's space in the layout.
	 */
	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title_view, this, true);
		leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setVisibility(View.INVISIBLE);
		titleView.setGravity(Gravity.CENTER);

		// Dividers keep whatever visibility the layout gives them until a button setter changes
		// it.
		leftDivider = findViewById(R.id.left_divider_image);
		rightDivider = findViewById(R.id.right_divider_image);

	}

	/**
	 * 设置Title的名字
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	/**
	 * 设置Title 显示的名字 用资源id 需要名字资源
	 * 
	 * @param resId
	 */
	public void setTitleResource(int resId) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}

	public void setLeftButtonBackground(int resId) {
		leftButton.setBackgroundResource(resId);
	}

	public void setRightButtonBackground(int resId) {
		rightButton.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			if (leftListener != null)
				leftListener.onClick(v);

			break;

		case R.id.right_btn:
			if (rightListener != null)
				rightListener.onClick(v);

			break;

		default:
			break;
		}
	}
}
