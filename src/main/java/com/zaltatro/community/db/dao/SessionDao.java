/*
 * Deletes rows from the session table at FocusUri through the ContentResolver, using one shared
 * SessionDao built lazily on the application context; DbCleaner calls deleteSessions with no
 * selection to clear the table.
 */
package com.zaltatro.community.db.dao;

import android.content.Context;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.FocusUri;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

public class SessionDao extends BaseDbAccessor {
    private static SessionDao instance;

    private SessionDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; throws IllegalArgumentException while the application instance
     * is null and leaves instance unset.
     */
    public static synchronized SessionDao getInstance() {
        if (instance == null) {
            BaseApplication context = CommunityApplication.getInstance();
            if (context == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new SessionDao(context);
        }
        return instance;
    }

    /**
     * 删除私信
     *
     * @param where
     * @param whereArgs
     */
    public long deleteSessions(String where, String[] whereArgs) {
        // Returns the number of rows deleted from FocusUri as reported by the provider.
        return context.getContentResolver().delete(FocusUri.contentUri, where, whereArgs);
    }
}
