/*
 * Click handler for editable text children in the asset branch. It passes the clicked view's
 * RecordSettings tag to EdittextActivity under the "viewinfo" extra, started from the adapter's
 * context, as ViewTagEditorListener does.
 */
package com.zaltatro.community.record.adapter;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.record.ui.EdittextActivity;

class ViewTagEditorListenerTwo implements View.OnClickListener {
    final DrawTextToImageAdapter adapter;
    ViewTagEditorListenerTwo(DrawTextToImageAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        // The cast relies on getView having stored the RecordSettings as the tag before this
        // listener was set.
        RecordSettings settings=(RecordSettings) v.getTag();
        Intent intent=new Intent(adapter.context,EdittextActivity.class);
        intent.putExtra("viewinfo", settings);
        adapter.context.startActivity(intent);
        
    }

    
}
