/*
 * Exposes a SQLite database of community data through content URIs with the authority
 * "communitydb". Each table has two paths: a plain path for the whole table, and a path with a
 * numeric segment for one row by _id. The static UriMatcher turns each incoming URI into a code.
 * getType, query, insert, update and delete switch on that code to pick the table name and, for
 * single-row paths, to add an _id condition. The ten tables are created in onCreateTables, while
 * the name, version and upgrade hooks feed the base class that opens the database. insert and
 * update fill the createAt and modifiedAt columns before writing, and each write calls
 * notifyChange so that cursors returned by query can reload.
 */
package com.zaltatro.community.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zaltatro.community.db.uri.CommentUri;
import com.zaltatro.community.db.uri.DownloadUri;
import com.zaltatro.community.db.uri.FanUri;
import com.zaltatro.community.db.uri.FocusUri;
import com.zaltatro.community.db.uri.GoodUri;
import com.zaltatro.community.db.uri.MessageUri;
import com.zaltatro.community.db.uri.MixUri;
import com.zaltatro.community.db.uri.NoticeUri;
import com.zaltatro.community.db.uri.TopicUri;
import com.zaltatro.community.db.uri.UserUri;
import com.zaltatro.community.util.DbFileHelper;
import com.zaltatro.framework.component.db.BaseContentProvider;

/**
 * 
 * ClassName:CommunityProvider 
 * Function: 社区数据的ContentProvider
 *
 */
public class CommunityProvider extends BaseContentProvider {
    /**
     * Shared by every method and built once in the static block, so the codes it returns must stay
     * in step with the case labels in getType, query, insert, delete and update.
     */
    private static final UriMatcher URI_MATCHER;

    // 奇数为整张表, 偶数为按 _id 取单行
    static {
        // NO_MATCH is what match() returns for the root and for any URI not added below. Such a
        // URI sends every switch to its default branch, or in insert to the final throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority "communitydb" has to equal the authority part of a caller's URI; a URI
        // with any other authority gets no code at all.
        URI_MATCHER.addURI("communitydb", "downloads", 1);
        // The "#" wildcard matches only a segment made of digits, so "downloads/12" gives code 2
        // while "downloads/abc" gives no match and is rejected.
        URI_MATCHER.addURI("communitydb", "downloads/#", 2);
        URI_MATCHER.addURI("communitydb", "users", 3);
        URI_MATCHER.addURI("communitydb", "users/#", 4);
        URI_MATCHER.addURI("communitydb", "topics", 5);
        URI_MATCHER.addURI("communitydb", "topics/#", 6);
        URI_MATCHER.addURI("communitydb", "comments", 7);
        URI_MATCHER.addURI("communitydb", "comments/#", 8);
        URI_MATCHER.addURI("communitydb", "messages", 9);
        URI_MATCHER.addURI("communitydb", "messages/#", 10);
        URI_MATCHER.addURI("communitydb", "notifications", 11);
        URI_MATCHER.addURI("communitydb", "notifications/#", 12);
        URI_MATCHER.addURI("communitydb", "fans", 13);
        URI_MATCHER.addURI("communitydb", "fans/#", 14);
        // Paths are matched exactly as written, so "focuss" here and "mixs" below are the
        // spellings callers must use.
        URI_MATCHER.addURI("communitydb", "focuss", 15);
        URI_MATCHER.addURI("communitydb", "focuss/#", 16);
        URI_MATCHER.addURI("communitydb", "goods", 17);
        URI_MATCHER.addURI("communitydb", "goods/#", 18);
        URI_MATCHER.addURI("communitydb", "mixs", 19);
        URI_MATCHER.addURI("communitydb", "mixs/#", 20);
    }
    @Override
    protected String getDatabaseName() {
        // Name of the database file used through the base class; every table created below lives
        // in this one file.
        return "community.db";
    }

    @Override
    protected int getDatabaseVersion() {
        // Schema version reported to the base class; onUpgradeTables below is the hook that
        // receives an older and a newer version number.
        return 4;
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {

        // Every statement uses CREATE TABLE IF NOT EXISTS, so running this on a database that
        // already has some tables creates only the missing ones and leaves existing rows alone.
        // Each _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid; that is the value
        // insert returns and the numeric URI paths select. Every table also ends with createAt and
        // modifiedAt, which insert and update fill in, so a new table without them would make
        // those writes fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS Download (_id INTEGER PRIMARY KEY,key TEXT,filePath TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT,createAt INTEGER,modifiedAt INTEGER);");
        // Table behind the "users" paths (codes 3 and 4); its name differs from the path, so the
        // link between them exists only in the switch cases below.
        db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser (_id INTEGER PRIMARY KEY,userId INTEGER,userName TEXT,userHeadUrl TEXT,sex INTEGER,age INTEGER,platFormId TEXT,platFormType TEXT,accessToken TEXT,expiresTime TEXT,sessionId INTEGER,state INTEGER,sessionExpiresTime TEXT,createAt INTEGER,modifiedAt INTEGER);");
        // longitude and latitude are declared DOUBLE, which SQLite gives REAL affinity; the other
        // numeric columns here are INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS Topic (_id INTEGER PRIMARY KEY,topicKey INTEGER,voiceKey TEXT,userId INTEGER,userName TEXT,userHeadKey TEXT,gender TEXT,goodNum INTEGER,replyNum INTEGER,location TEXT,waterMarkTime TEXT,backgroundPicKey TEXT,type INTEGER,state INTEGER,voiceLength INTEGER,voicemaxdb INTEGER,feedKey INTEGER,isLike INTEGER,likeType TEXT,likeImageUrl TEXT,country TEXT,province TEXT,city TEXT,road TEXT,longitude DOUBLE,latitude DOUBLE,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Comment (_id INTEGER PRIMARY KEY,commentKey INTEGER,userKey INTEGER,topicKey INTEGER,voiceKey TEXT,sourceCommentKey INTEGER,fromUserKey INTEGER,fromUserName TEXT,fromUserHeadKey TEXT,beReplyUserKey INTEGER,beReplyUserName TEXT,content TEXT,type INTEGER,voiceLength INTEGER,state INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Message (_id INTEGER PRIMARY KEY,messageKey INTEGER,topicKey INTEGER,sourceVoiceKey TEXT,title TEXT,content TEXT,commentVoiceKey TEXT,commentVoiceLength INTEGER,type INTEGER,fromUserKey INTEGER,fromUserName TEXT,fromUserHeadKey TEXT,userKey INTEGER,userName TEXT,userHeadKey TEXT,sourceImageHash TEXT,messageLikeCount INTEGER,likeType TEXT, messageImageHash TEXT,messageIsUseful INTEGER,replyIsUseful INTEGER,isRead INTEGER,fastMessageKey INTEGER,sourceTopicType INTEGER,commentKey INTEGER,topicUserKey INTEGER,replyToIsUseful INTEGER,messageCreateAt INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Notification (_id INTEGER PRIMARY KEY,notificationKey INTEGER,fromUserKey INTEGER,fromUserName TEXT,fromUserHeadKey TEXT,myUserKey TEXT,content TEXT,type INTEGER,state INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Fans (_id INTEGER PRIMARY KEY,relationKey INTEGER,myId INTEGER,myName TEXT,fansId INTEGER,fansName TEXT,fansHeadKey TEXT,state INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Focus (_id INTEGER PRIMARY KEY,relationKey INTEGER,myId INTEGER,myName TEXT,focusId INTEGER,focusName TEXT,focusHeadKey TEXT,state INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Good (_id INTEGER PRIMARY KEY,userId INTEGER,userHeadKey TEXT,topicKey INTEGER,state INTEGER,createAt INTEGER,modifiedAt INTEGER);");
        // Table behind the "mixs" paths; its SQL name is "Mixs", and every switch below repeats
        // that exact spelling.
        db.execSQL("CREATE TABLE IF NOT EXISTS Mixs (_id INTEGER PRIMARY KEY,userId INTEGER,fansCount INTEGER,focusCount INTEGER,notificationCount INTEGER,message_count INTEGER,treand_count INTEGER,topicCount INTEGER,createAt INTEGER,modifiedAt INTEGER);");

    }

    @Override
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade does not rerun onCreateTables. It only passes both version numbers to
        // DbFileHelper.addMissingColumns, so any schema change an upgrade needs has to be carried
        // out by that helper.
        DbFileHelper.addMissingColumns(db, oldVersion, newVersion);
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Maps each code to a MIME type: the dir form for whole-table codes and the item form for
        // single-row codes, each ending in the table's singular label. Unknown URIs throw instead
        // of returning null, so the type returned is never null.
        switch (URI_MATCHER.match(uri)) {
        case 1:
            // "vnd.android.cursor.dir" marks a result of many rows; the matching item type two
            // cases below marks a single row.
            type = "vnd.android.cursor.dir/communitydb.download";
            break;
        case 2:
            type = "vnd.android.cursor.item/communitydb.download";
            break;
        case 3:
            type = "vnd.android.cursor.dir/communitydb.user";
            break;
        case 4:
            type = "vnd.android.cursor.item/communitydb.user";
            break;
        case 5:
            type = "vnd.android.cursor.dir/communitydb.topic";
            break;
        case 6:
            type = "vnd.android.cursor.item/communitydb.topic";
            break;
        case 7:
            type = "vnd.android.cursor.dir/communitydb.comment";
            break;
        case 8:
            type = "vnd.android.cursor.item/communitydb.comment";
            break;
        case 9:
            type = "vnd.android.cursor.dir/communitydb.message";
            break;
        case 10:
            type = "vnd.android.cursor.item/communitydb.message";
            break;
        case 11:
            type = "vnd.android.cursor.dir/communitydb.notification";
            break;
        case 12:
            type = "vnd.android.cursor.item/communitydb.notification";
            break;
        case 13:
            type = "vnd.android.cursor.dir/communitydb.fan";
            break;
        case 14:
            type = "vnd.android.cursor.item/communitydb.fan";
            break;
        case 15:
            type = "vnd.android.cursor.dir/communitydb.focus";
            break;
        case 16:
            type = "vnd.android.cursor.item/communitydb.focus";
            break;
        case 17:
            type = "vnd.android.cursor.dir/communitydb.good";
            break;
        case 18:
            type = "vnd.android.cursor.item/communitydb.good";
            break;
        case 19:
            type = "vnd.android.cursor.dir/communitydb.mix";
            break;
        case 20:
            type = "vnd.android.cursor.item/communitydb.mix";
            break;
        // Any URI without a code ends here with IllegalArgumentException, including one with
        // another authority or a non-numeric id.
        default: throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Each case only decides the table, the WHERE text and the sort order; the one database
        // call after the switch runs them all.
        String tableName = null;
        String whereClause = null;
        // The code is kept in matchValue so that the error message in the default branch can
        // report it.
        final int matchValue = URI_MATCHER.match(uri);

        switch (matchValue) {
        case 2:
            // For a single-row code the id comes from the last path segment and is written into
            // the SQL as a number rather than a bound argument. selectionArgs therefore only fill
            // placeholders inside the caller's own selection.
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            // A caller's selection is wrapped in parentheses and ANDed in front of the id test, so
            // an OR inside it cannot reach past the one row. For example, "topics/7" with
            // selection "state=?" becomes "(state=?) AND _id=7".
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            // With no sort order given, rows come back ordered by _id.
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Download";
            break;
        case 4:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "LoginUser";
            break;
        case 6:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Topic";
            break;
        case 8:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Comment";
            break;
        case 10:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Message";
            break;
        case 12:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Notification";
            break;
        case 14:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Fans";
            break;
        case 16:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Focus";
            break;
        case 18:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Good";
            break;
        case 20:
            whereClause = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            if (!TextUtils.isEmpty(selection))
                whereClause = "(" + selection + ") AND " + whereClause;
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Mixs";
            break;
            
        // Whole-table codes pass the caller's selection through unchanged, so a null or empty
        // selection returns every row of the table.
        case 1:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Download";
            whereClause = selection;
            break;
        case 3:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "LoginUser";
            whereClause = selection;
            break;
        case 5:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Topic";
            whereClause = selection;
            break;
        case 7:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Comment";
            whereClause = selection;
            break;
        case 9:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Message";
            whereClause = selection;
            break;
        case 11:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Notification";
            whereClause = selection;
            break;
        case 13:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Fans";
            whereClause = selection;
            break;
        case 15:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Focus";
            whereClause = selection;
            break;
        case 17:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Good";
            whereClause = selection;
            break;
        case 19:
            sortOrder = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
            tableName = "Mixs";
            whereClause = selection;
            break;
        // Reached for NO_MATCH (-1) and for any code without a case; the message carries the code
        // to show which it was.
        default: throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + matchValue);
        }
        // The switch runs first, so an unknown URI throws before any database is opened for
        // reading.
        final SQLiteDatabase db = openReadableDatabase();
        // groupBy and having are always null; a null projection returns every column of the chosen
        // table.
        Cursor cursor = db.query(tableName, projection, whereClause, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the request URI. This pairs with the
        // notifyChange calls in insert, delete and update, so holders of the cursor learn that it
        // may be stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only whole-table codes have a case here. Inserting through a single-row URI or an
        // unknown URI skips the switch and ends at the throw at the end of the method.
        final int matchValue = URI_MATCHER.match(uri);

        ContentValues values;
        // The caller's values are copied, so adding timestamps below never changes the object that
        // was passed in. A null argument becomes an empty set that still receives both timestamps.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // One clock reading serves both columns, so a new row starts with createAt equal to
        // modifiedAt. For example, an insert at 1000 ms with neither key set stores 1000 in both.
        long now = System.currentTimeMillis();
        Uri newUri = null;

        // Values the caller supplied are kept and only missing keys are filled, so a row can be
        // inserted with times taken from elsewhere.
        if (values.containsKey("createAt") == false) {
            values.put("createAt", now);
        }
        if (values.containsKey("modifiedAt") == false) {
            values.put("modifiedAt", now);
        }
        final SQLiteDatabase db = openWritableDatabase();
        long rowId = 0;
        switch (matchValue) {
        case 1:
            rowId = db.insert("Download", null, values);
            // SQLiteDatabase.insert returns -1 when it fails, so a failed insert skips this block
            // and reaches the exception at the end. On success the new rowid, for example 5,
            // becomes the last segment of the returned URI.
            if (rowId > 0) {
                // The returned URI is built from DownloadUri.contentUri, not from the request URI;
                // each case below uses the constant of its own table in the same way.
                newUri = ContentUris.withAppendedId(DownloadUri.contentUri, rowId);
                // Observers are told about the new row's URI only after the row has been written.
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 3:
            rowId = db.insert("LoginUser", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(UserUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 5:
            rowId = db.insert("Topic", null, values);
            if (rowId > 0) {
               newUri = ContentUris.withAppendedId(TopicUri.contentUri, rowId);
               getContext().getContentResolver().notifyChange(newUri, null);
               return newUri;
            }
            break;
        case 7:
            rowId = db.insert("Comment", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(CommentUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 9:
            rowId = db.insert("Message", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(MessageUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 11:
            rowId = db.insert("Notification", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(NoticeUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 13:
            rowId = db.insert("Fans", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(FanUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 15:
            rowId = db.insert("Focus", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(FocusUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 17:
            rowId = db.insert("Good", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(GoodUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        case 19:
            rowId = db.insert("Mixs", null, values);
            if (rowId > 0) {
                newUri = ContentUris.withAppendedId(MixUri.contentUri, rowId);
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
            break;
        }
        // Shared exit for failed inserts and for codes without a case. It throws rather than
        // returning null, so this method never hands back a null URI.
        throw new IllegalArgumentException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Single-row codes combine the id with the optional selection, while whole-table codes
        // pass the selection straight through. An unknown code throws before anything is deleted.
        final int matchValue = URI_MATCHER.match(uri);

        String tableName = null;
        int count = 0;
        final SQLiteDatabase db = openWritableDatabase();

        switch (matchValue) {
        // Each single-row case sits next to its whole-table partner; the order of the case labels
        // has no effect on which one runs.
        case 2:
            tableName = "Download";
            // Here the id test comes first and the caller's selection is appended in parentheses.
            // For example, "comments/3" with "type=1" deletes where "_id=3 AND (type=1)", and the
            // parentheses keep an OR in the selection from reaching other rows.
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 1:
            tableName = "Download";
            // A null or empty selection removes every row of the table.
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 4:
            tableName = "LoginUser";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 3:
            tableName = "LoginUser";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 6:
            tableName = "Topic";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 5:
            tableName = "Topic";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 8:
            tableName = "Comment";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 7:
            tableName = "Comment";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 10:
            tableName = "Message";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 9:
            tableName = "Message";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 12:
            tableName = "Notification";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 11:
            tableName = "Notification";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 14:
            tableName = "Fans";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 13:
            tableName = "Fans";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 16:
            tableName = "Focus";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 15:
            tableName = "Focus";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 18:
            tableName = "Good";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 17:
            tableName = "Good";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        case 20:
            tableName = "Mixs";
            count = db.delete(tableName, BaseColumns._ID + "=" + ContentUris.parseId(uri)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 19:
            tableName = "Mixs";
            count = db.delete(tableName, selection, selectionArgs);
            break;
        default:
            // Unknown URIs throw here, before the notifyChange below, so no observer is woken for
            // a rejected delete.
            throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + matchValue);
        }

        // The notification uses the request URI and is sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        final SQLiteDatabase db = openWritableDatabase();
        final ContentValues newValues;
        // Values are copied before modifiedAt is added, so the caller's object stays unchanged. A
        // null argument becomes an update that sets only modifiedAt.
        if (values == null) {
            newValues = new ContentValues();
        } else {
            newValues = new ContentValues(values);
        }
        // Only modifiedAt is stamped here; createAt keeps its stored value unless the caller sets
        // it, and a modifiedAt supplied by the caller is written as given.
        if (newValues.containsKey("modifiedAt") == false) {
            newValues.put("modifiedAt", System.currentTimeMillis());
        }
        // Same pattern as delete: single-row codes put "_id=<id>" before the optional selection in
        // parentheses, and whole-table codes use the selection alone, so a null selection updates
        // every row.
        switch (URI_MATCHER.match(uri)) {
        case 2:
            // For example, "downloads/4" with selection "state=?" and args {"2"} changes row 4
            // only if its state is 2, giving a count of 1 or 0.
            count = db.update("Download", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 1:
            // Whole-table update: count is the number of rows the selection matched in Download.
            count = db.update("Download", newValues, selection, selectionArgs);
            break;
        case 4:
            count = db.update("LoginUser", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 3:
            count = db.update("LoginUser", newValues, selection, selectionArgs);
            break;
        case 6:
            count = db.update("Topic", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 5:
            count = db.update("Topic", newValues, selection, selectionArgs);
            break;
        case 8:
            count = db.update("Comment", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 7:
            count = db.update("Comment", newValues, selection, selectionArgs);
            break;
        case 10:
            count = db.update("Message", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 9:
            count = db.update("Message", newValues, selection, selectionArgs);
            break;
        case 12:
            count = db.update("Notification", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 11:
            count = db.update("Notification", newValues, selection, selectionArgs);
            break;
        case 14:
            count = db.update("Fans", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 13:
            count = db.update("Fans", newValues, selection, selectionArgs);
            break;
        case 16:
            count = db.update("Focus", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 15:
            count = db.update("Focus", newValues, selection, selectionArgs);
            break;
        case 18:
            count = db.update("Good", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 17:
            count = db.update("Good", newValues, selection, selectionArgs);
            break;
        case 20:
            count = db.update("Mixs", newValues, BaseColumns._ID + "="
                    + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
            break;
        case 19:
            count = db.update("Mixs", newValues, selection, selectionArgs);
            break;
        // Throws before notifying, as query and delete do for unknown URIs.
        default: throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Sent on the request URI whatever the count, so cursors registered on that URI hear about
        // every update call that reaches this line.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
