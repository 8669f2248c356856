/*
 * Concrete download service that stores tasks through DownloadDataAdapter and passes manager
 * events to a DownloadCallbackImpl.
 */
package com.zaltatro.framework.download;

import com.zaltatro.download.DownloadCallback;
import com.zaltatro.download.DownloadOperator;

public class DownloadService extends BaseDownloadService {
    
    @Override
    protected DownloadOperator createManager() {
        return new DownloadDataAdapter();
    }

    @Override
    protected DownloadCallback createCallback() {
        return new DownloadCallbackImpl();
    }

}
