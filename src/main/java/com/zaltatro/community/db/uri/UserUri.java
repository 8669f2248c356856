/*
 * Holds the users content URI that UserDao uses for every operation.
 */
package com.zaltatro.community.db.uri;

import android.net.Uri;

import com.zaltatro.framework.component.db.DbColumns;

public class UserUri implements DbColumns {
	public static final Uri contentUri = Uri.parse("content://communitydb/users");
}
