package com.zaltatro.download;

import java.util.List;

/**
 * Keeps the task rows of the download jobs, so that a job can resume where an earlier one stopped.
 */
public interface DownloadOperator {

	/**
	 * @return the new row's id, or -1
	 */
	long insertTask(DownloadItem task);

	/**
	 * Writes the task to the row with its key.
	 */
	boolean updateTask(DownloadItem task);

	/**
	 * @return a List of DownloadItem
	 */
	List queryTasks(String selection, String[] selectionArgs);
}
