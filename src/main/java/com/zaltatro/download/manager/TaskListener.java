/*
 * Removes a job's key from the DownloadManager on states 5 and 4 and on every error, then forwards
 * the event to the optional ProgressListener. As a result, contains(key) is false after those
 * events.
 */
package com.zaltatro.download.manager;

import com.zaltatro.download.DownloadEventAdapter;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.ProgressListener;

public class TaskListener extends DownloadEventAdapter{
	private DownloadManager manager;
	private ProgressListener listener;
	
	public TaskListener(DownloadManager manger){
		this.manager = manger;
	}
	
	public void setListener(ProgressListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onStateChanged(DownloadItem item, int what) {
		if(what==5||what==4)
			removeTask(item);
		
		if(listener!=null)
			listener.onStateChanged(item, what);
	}

	@Override
	public void onError(DownloadItem item, int msg) {
		removeTask(item);
		
		if(listener!=null)
			listener.onError(item, msg);
	}
	
	private void removeTask(DownloadItem item){
		String key = item.getKey();
		manager.remove(key);
	}
}
