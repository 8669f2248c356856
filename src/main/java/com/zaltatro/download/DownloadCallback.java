package com.zaltatro.download;

/**
 * The manager-wide listener: it hears the events of every job the manager creates, after the
 * job's own listener.
 */
public interface DownloadCallback extends ProgressListener {
}
