/*
 * Holds the fixed content URI with path mixs under communitydb.
 */
package com.zaltatro.community.db.uri;

import android.net.Uri;

import com.zaltatro.framework.component.db.DbColumns;

public class MixUri implements DbColumns {
	public static final Uri contentUri = Uri.parse("content://communitydb/mixs");
}
