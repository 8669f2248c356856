/*
 * Abstract Dialog base that applies the PopMenu style and records the given activity as owner, so
 * getOwnerActivity returns it.
 */
package com.zaltatro.community.views;

import android.app.Activity;
import android.app.Dialog;

import com.zaltatro.community.R;

public abstract class PopDialog extends Dialog {

    public PopDialog(Activity activity) {
        super(activity, R.style.PopMenu);

        setOwnerActivity(activity);
    }
}
