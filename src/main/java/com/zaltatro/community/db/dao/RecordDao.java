/*
 * Deletes rows from the follow table at FanUri through the ContentResolver, using one shared
 * RecordDao built lazily on the application context; DbCleaner calls deleteRecords with no
 * selection to clear the table.
 */
package com.zaltatro.community.db.dao;

import android.content.Context;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.FanUri;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

public class RecordDao extends BaseDbAccessor {
    private static RecordDao instance;

    private RecordDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; throws IllegalArgumentException while the application instance
     * is null and leaves instance unset.
     */
    public static synchronized RecordDao getInstance() {
        if (instance == null) {
            BaseApplication context = CommunityApplication.getInstance();
            if (context == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new RecordDao(context);
        }
        return instance;
    }

    /**
     * 删除关注记录
     *
     * @param where
     * @param whereArgs
     */
    public long deleteRecords(String where, String[] whereArgs) {
        // Returns the number of rows deleted, as reported by the provider for FanUri.
        return context.getContentResolver().delete(FanUri.contentUri, where, whereArgs);
    }
}
