/*
 * A guide screen that any click closes. The record button first broadcasts the open-record action,
 * while other views close with the fade transition.
 */
package com.zaltatro.community.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.community.R;

public class GuideMyActivity extends Activity{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_my);
	}
    
    /**
     * Public, with a single View parameter, which is the signature a layout onClick attribute
     * needs.
     */
    public void onClick(View v) {
		switch (v.getId()) {
        case R.id.record:
            sendBroadcast(new Intent("com.zaltatro.community.open.record_activity"));
        	finish();
        	break;
		default:
			finish();
			overridePendingTransition(R.anim.fade_cost, R.anim.fade_out_anim);
		}
    }
}
