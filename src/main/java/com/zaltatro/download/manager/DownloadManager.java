/*
 * Runs downloads on a cached thread pool, keyed by task key. submit builds a DownloadJob with the
 * shared operator and callback and records it in tasks if the key is new. It also attaches a
 * TaskListener that removes the key again on the listener's terminal states and errors. cancel,
 * remove, contains, submit and CancelAllTask all hold the tasks lock.
 */
package com.zaltatro.download.manager;

import com.zaltatro.download.DownloadCallback;
import com.zaltatro.download.DownloadJob;
import com.zaltatro.download.DownloadOperator;
import com.zaltatro.download.DownloadSettings;
import com.zaltatro.download.ProgressListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
	private DownloadCallback listener;
	private ExecutorService executor       = Executors.newCachedThreadPool();
	HashMap                 tasks          = new HashMap();
	Queue                   queue          = new LinkedList();
	private DownloadOperator operator;
	
	public DownloadManager(DownloadOperator op, boolean debug){
		this.operator = op;
		if(operator==null)
			throw new IllegalArgumentException("operator can not be null.");
		
		DownloadSettings.setDebug(debug);
	}


	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public boolean download(String url, String file, ProgressListener listener){
		DownloadTask task = new DownloadTask();
		task.setKey(url);
		task.setPriority(0);
		task.setUrl(url);
		task.setSavePath(file);
		// The file name is the text after the last '/': "/sdcard/a.mp3" gives "a.mp3", and a path
		// with no '/' is used whole.
		task.setFileName(file.substring(file.lastIndexOf("/")+1));
		
		return submit(task, listener);
	}
	
	public boolean submit(DownloadTask task,
			ProgressListener listener){
		DownloadJob job = createJob(task);
		
		String key = task.getKey();
		
		synchronized(tasks){
			// A duplicate key still runs its job, but the map keeps the first job, so cancel(key)
			// reaches only that one.
			if(!tasks.containsKey(key))
				tasks.put(key, job);
		}
		
		TaskListener lsn = new TaskListener(this);
		if(listener!=null)
			lsn.setListener(listener);
		job.setEventListener(lsn);
		
		executor.execute(new TaskRunnable(job));
		return true;
	}

	public void cancel(String key) {
		synchronized(tasks){
			DownloadJob job = (DownloadJob)tasks.remove(key);
			if(job!=null)
				job.cancel();
		}
	}

	/**
	 * Drops the entry without cancelling the job; TaskListener calls this when a job reports those
	 * states or an error.
	 */
	public void remove(String key) {
		synchronized(tasks){
			tasks.remove(key);
		}
	}
	
	public boolean contains(String key) {
		synchronized(tasks){
			return tasks.containsKey(key);
		}
	}

	public void clearAll() {
		// Runs on its own thread so the caller does not wait for each job's cancel.
		new Thread(new CancelAllTask(this)).start();
	}

	private class TaskRunnable implements Runnable {
		
		private DownloadJob job;
		
		TaskRunnable(DownloadJob job) {
			this.job = job;
		}
		


		public void run() {
			job.start();
		}
	}
		
	private DownloadJob createJob(DownloadTask task){
		int priority = task.getPriority();
		String key = task.getKey();
		String url = task.getUrl();
		String savePath = task.getSavePath();
		String fileName = task.getFileName();
		long size = task.getSize();
		DownloadJob job = new DownloadJob(url, savePath, fileName, size, key);
		job.setOperator(operator);
		// A job keeps the callback that was set when it was created; a later setListener does not
		// reach existing jobs.
		if(listener!=null)
			job.setCallback(listener);
		job.init();
		job.getItem().setPriority(priority);
		return job;
	}
}
