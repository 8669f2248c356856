/*
 * Holds the fixed content URI with path comments under the communitydb authority.
 */
package com.zaltatro.community.db.uri;

import android.net.Uri;

import com.zaltatro.framework.component.db.DbColumns;

public class CommentUri implements DbColumns {

	public static final Uri contentUri = Uri
			.parse("content://communitydb/comments");
}
