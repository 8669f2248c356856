/*
 * A plain LinearLayout subclass with only the XML inflation constructor, adding no behavior.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TitleGroup extends LinearLayout {

	public TitleGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
