/*
 * Base list adapter with no rows of its own that gives subclasses image URL helpers and a Handler
 * for passing messages back to the thread that built the adapter. Subclasses override the row
 * methods and onMessage; the post methods send through MessageHandler, which calls onMessage on
 * that thread.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.voicecenter.FadeInAdapter;

public class ListAdapter2 extends FadeInAdapter {
	private Handler handler = null;
	
	public ListAdapter2(final Context context) {
		super(context);
		// A Handler made with no Looper argument binds to the current thread's Looper, so the
		// adapter must be created on a thread that has one, usually the main thread.
		handler = new MessageHandler(this);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(final int arg0) {
		return null;
	}

	@Override
	public long getItemId(final int arg0) {
		return 0;
	}

	@Override
	public View getView(final int arg0, final View arg1, final ViewGroup arg2) {
		return null;
	}

	public String toThumbUrl(String IMAGE_URL) {
		return ImageUrlUtils.getTopicImageUrl(IMAGE_URL);
	}
	
	public String toAvatarUrl(String avatarKey) {
        // Null or empty keys give null instead of a URL.
        final String url = TextUtils.isEmpty(avatarKey) ? null : (ImageUrlUtils
                .getSmallImageUrl(avatarKey));
        return url;
	}
	
	public String toBigAvatarUrl(String avatarKey) {
        final String url = TextUtils.isEmpty(avatarKey) ? null : (ImageUrlUtils
                .getRawImageUrl(avatarKey));
        return url;
	}
    
    protected void onMessage(Message msg) {
    	
    }
    
    protected void postEmptyMessage(int what) {
    	handler.sendEmptyMessage(what);
    }

    protected void postEmptyMessageDelayed(int what, int delayMillis) {
    	// Dropping queued messages with the same what first leaves only the newest delayed one.
    	handler.removeMessages(what);
    	handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void postMessage(Message msg) {
    	handler.sendMessage(msg);
    }	
}
