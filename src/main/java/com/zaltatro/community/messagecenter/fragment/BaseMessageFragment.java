/*
 * Gives message-center fragments typed access to their parent fragment, cast to
 * MessageCenterActivity; any other parent type throws ClassCastException.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.messagecenter.MessageCenterActivity;
import com.zaltatro.framework.component.base.BaseFragment;

public abstract class BaseMessageFragment extends BaseFragment {
	protected MessageCenterActivity getMainActivity() {
		return (MessageCenterActivity) getParentFragment();
	}
}
