/*
 * Empties the manager's queue, then cancels every job in its tasks map and clears the map. An
 * exception from any cancel ends the loop and skips the clear.
 */
package com.zaltatro.download.manager;

import com.zaltatro.download.DownloadJob;

import java.util.Set;

class CancelAllTask implements Runnable{
	final DownloadManager manager;
	
	CancelAllTask(DownloadManager manager){
		this.manager = manager;
	}

	public void run() {
		synchronized (manager.queue) {
			manager.queue.clear();
		}
		
		synchronized (manager.tasks) {
			if(manager.tasks==null)
				return;
				try {
					for(String key : (Set<String>) manager.tasks.keySet()){
						((DownloadJob) manager.tasks.get(key)).cancel();
					}
					
					manager.tasks.clear();
				} catch (Exception e) {
				}
			
		}
	}
}
