/*
 * Edits the recording name. It reads RecordSettings from the "viewinfo" extra, prefills the field
 * and puts the cursor at the end. On confirm it broadcasts the trimmed name with the
 * refresh_watermark action and closes; cancel or a tap on the root view closes without changes.
 */
package com.zaltatro.community.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.community.R;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class EdittextActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button cancelButton;
    private Button confirmButton;

    private EditText inputEditText;
    private View rootView;
    private RecordSettings recordViewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_activity);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        inputEditText = (EditText) findViewById(R.id.edittext);
        rootView = findViewById(R.id.root);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // The launching intent must carry a RecordSettings under "viewinfo", since it is used
        // unchecked.
        recordViewInfo = (RecordSettings) getIntent().getSerializableExtra("viewinfo");
        if (!TextUtils.isEmpty(recordViewInfo.getName())) {
            inputEditText.setText(recordViewInfo.getName());
            // The length limit is only applied when a name already exists, and it uses
            // getMaxDuration as the character count.
            inputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(recordViewInfo.getMaxDuration())});
            // 光标移至录音名称结尾
            Editable etext = inputEditText.getText();
            Selection.setSelection(etext, etext.length());
        }
        toggleSoftInput2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.confirm_btn:
                // An empty or whitespace-only name changes nothing and sends no broadcast, but the
                // screen still closes.
                String name = inputEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    recordViewInfo.setName(name);
                    sendBroadcast(new Intent("com.zaltatro.community.refresh_watermark").putExtra("text", name));
                }
                finish();
                break;
        }
    }
}
