/*
 * Wires an optional common title bar into a screen. Once the content view is set, it looks up a
 * back image, title text, text button and image button by id. Their clicks go through the three
 * listener classes to hooks that subclasses override. Subclasses call setContentView, then use the
 * setters and override onTitleButtonClicked, onTitleImageButtonClicked or shouldStopPlayer.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.common.ShuoBaBaseWorkerFragmentActivity;

public abstract class BaseCommonTitleFragmentActivity extends ShuoBaBaseWorkerFragmentActivity {
    protected Button titleButton;
    protected ImageButton titleImageButton;
    private ImageView titleBackImage;
    private TextView titleText;
    /**
     * Listeners are created once per activity and reused each time onContentChanged binds the
     * views again.
     */
    private View.OnClickListener backClickListener = new TitleBackClickListener(this);
    private View.OnClickListener titleButtonClickListener = new TitleButtonClickListener(this);
    private View.OnClickListener titleImageButtonClickListener = new TitleImageButtonClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs after every setContentView, so the views are looked up again in the new layout; an id
     * absent from it leaves its field null and gets no listener.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleBackImage = (ImageView) findViewById(R.id.common_title_back_image);
        if (titleBackImage != null) {
            titleBackImage.setOnClickListener(backClickListener);
        }

        titleText = (TextView) findViewById(R.id.common_title_txt);
        titleButton = (Button) findViewById(R.id.common_title_btn);
        if (titleButton != null) {
            titleButton.setOnClickListener(titleButtonClickListener);
        }

        titleImageButton = (ImageButton) findViewById(R.id.common_title_imgbtn);
        if (titleImageButton != null) {
            titleImageButton.setOnClickListener(titleImageButtonClickListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    protected void setTitleText(int stringId) {
        if (titleText != null) {
            titleText.setText(stringId);
        }
    }

    /*
     * 标题按钮
     */
    protected void onTitleButtonClicked() {

    }

    /**
     * Clicks on the back image land here; the default body is empty, so the back image does
     * nothing unless a subclass overrides this.
     */
    protected void shouldStopPlayer() {

    }

    protected void onTitleImageButtonClicked(View v) {

    }

    /**
     * Needs a layout containing common_title_btn, because this and the other title button setters
     * do not check for null.
     */
    protected void setTitleButtonEnabled(boolean enabled) {
        titleButton.setEnabled(enabled);
    }

    protected void setTitleButtonBackground(int drawableId) {
        titleButton.setBackgroundResource(drawableId);
    }

    protected void setTitleButtonText(String text) {
        titleButton.setText(text);
    }

    protected void setTitleButtonVisibility(int visibility) {
        titleButton.setVisibility(visibility);
    }

    /**
     * The image button's parent must be a RelativeLayout, since its layout params are cast to
     * RelativeLayout.LayoutParams; setting the params again makes the new margins take effect.
     */
    protected void setTitleImageButtonMargins(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleImageButton.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        titleImageButton.setLayoutParams(layoutParams);
    }

    protected void setTitleImageButtonVisibility(int visibility) {
        titleImageButton.setVisibility(visibility);
    }
}
