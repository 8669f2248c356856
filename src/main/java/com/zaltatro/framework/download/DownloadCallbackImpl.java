package com.zaltatro.framework.download;

import com.zaltatro.download.DownloadCallback;
import com.zaltatro.download.DownloadEventAdapter;

/**
 * The download service's manager-wide callback; each job's own listener does the work, so it
 * ignores the events.
 */
public class DownloadCallbackImpl extends DownloadEventAdapter implements DownloadCallback {
}
