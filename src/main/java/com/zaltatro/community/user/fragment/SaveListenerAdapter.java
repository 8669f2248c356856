/*
 * Routes the host activity's save callback to the fragment's back handling, so onSave either exits
 * or asks whether to save.
 */
package com.zaltatro.community.user.fragment;

class SaveListenerAdapter implements UserInfoFragment.OnSaveListener {

    final UserInfoFragment owner;

    SaveListenerAdapter(UserInfoFragment f) {
        owner = f;
    }

    @Override
    public void onSave() {
        owner.onBackClicked();
    }

}
