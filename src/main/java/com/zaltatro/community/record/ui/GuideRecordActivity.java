/*
 * Shows the recording guide layout and closes it on any click or Back press, both with the same
 * fade transition.
 */
package com.zaltatro.community.record.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.community.R;

public class GuideRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_record);
    }
    /**
     * The switch has no cases, so every click finishes the screen.
     */
    public void onClick(View v){
        switch (v.getId()) {
            default:
                break;
        }
        finish();
        overridePendingTransition(R.anim.fade_cost, R.anim.fade_out_anim);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 处理back键
		// Back is consumed by returning true so the default handling does not run; other keys go
		// to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            finish();
            overridePendingTransition(R.anim.fade_cost, R.anim.fade_out_anim);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
