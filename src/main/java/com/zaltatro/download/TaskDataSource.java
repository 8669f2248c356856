package com.zaltatro.download;

/**
 * Base of the task stores that a DownloadManager is given.
 */
public abstract class TaskDataSource implements DownloadOperator {
}
