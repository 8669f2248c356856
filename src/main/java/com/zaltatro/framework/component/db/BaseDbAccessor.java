/*
 * Base for data-access classes, keeping the Context they were given for subclasses.
 */
package com.zaltatro.framework.component.db;

import android.content.Context;

public abstract class BaseDbAccessor {
    
    protected Context context;
    
    public BaseDbAccessor(Context context) {
        this.context = context;
    }
}
