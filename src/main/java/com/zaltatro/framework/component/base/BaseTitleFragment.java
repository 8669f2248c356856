/*
 * Adds a title bar to the worker fragment. After the activity is created, it finds the back image,
 * title text and title button in the fragment's view. Their clicks go through
 * FragmentBackClickListener and FragmentButtonClickListener to onBackClicked and onButtonClicked.
 * Every setter checks for null, so a layout without these views is tolerated.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;

public abstract class BaseTitleFragment extends BaseWorkerFragment {
    private ImageView titleBackImage;
    private TextView titleText;
    private Button titleButton;
    private View.OnClickListener backClickListener = new FragmentBackClickListener(this);
    private View.OnClickListener buttonClickListener = new FragmentButtonClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever the superclass returns, so subclasses override this to supply the view
        // that onActivityCreated later searches by id.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Super runs first so that the worker thread and message handler exist; activity and
        // rootView are then assigned again with the same getActivity and getView results.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        rootView = getView();
        titleBackImage = (ImageView) rootView.findViewById(R.id.common_title_back_image);
        if (titleBackImage != null) {
            titleBackImage.setOnClickListener(backClickListener);
        }

        titleText = (TextView) rootView.findViewById(R.id.common_title_txt);
        titleButton = (Button) rootView.findViewById(R.id.common_title_btn);
        if (titleButton != null) {
            titleButton.setOnClickListener(buttonClickListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Default back action finishes the host activity, and is skipped while activity is still null.
     */
    protected void onBackClicked() {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void onButtonClicked() {

    }

    protected void setButtonEnabled(boolean enabled) {
        if (titleButton != null) {
            titleButton.setEnabled(enabled);
        }
    }

    protected void setButtonText(String text) {
        if (titleButton != null) {
            titleButton.setText(text);
        }
    }

    protected void setButtonVisibility(int visibility) {
        if (titleButton != null) {
            titleButton.setVisibility(visibility);
        }
    }
}
