/*
 * Adds nothing to BaseColumns beyond its inherited constants such as _ID.
 */
package com.zaltatro.framework.component.db;

import android.provider.BaseColumns;

public interface DbColumns extends BaseColumns {
    
}
