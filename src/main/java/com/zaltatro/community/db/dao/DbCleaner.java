package com.zaltatro.community.db.dao;

import com.zaltatro.framework.download.DownloadDbHelper;

/**
 * DB清理
 *
 */
public class DbCleaner {

    /**
     * 清空数据库
     */
    public static void clearAll() {
        // 评论表：
        CommentDao.getInstance().deleteComment(null, null);
        // 关注表：
        RecordDao.getInstance().deleteRecords(null, null);
        // 会话表：
        SessionDao.getInstance().deleteSessions(null, null);
        // 赞表：
        GoodDao.getInstance().deleteGoods(null, null);
        // 消息表：
        MessageDao.getInstance().deleteMessages(null, null);
        // 通知表：
        NoticeDao.getInstance().delete(null, null);
        // 话题表：
        TopicDao.getInstance().delete(null, null);
        // 用户表：
        UserDao.getInstance().deleteUsers(null, null);
        // 下载表：
        DownloadDbHelper.getInstance().deleteRows((String) null, (String[]) null);
    }
}
