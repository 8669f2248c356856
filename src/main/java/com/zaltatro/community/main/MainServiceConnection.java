/*
 * Tracks whether PollService is bound through MainActivity.serviceBound. On connect it hands the
 * activity's PollingScheduler to the service's PollBinder as its callback.
 */
package com.zaltatro.community.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.community.messagecenter.service.PollService;

class MainServiceConnection implements ServiceConnection {
    final MainActivity outerActivity;

    MainServiceConnection(MainActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        outerActivity.serviceBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder service) {
        outerActivity.serviceBound = true;
        // messageDispatcher is set in bindPollService before bindService, so it is already present
        // here.
        PollService.PollBinder binder = (PollService.PollBinder) service;
        if (binder != null) {
            binder.setCallback(outerActivity.messageDispatcher);
        }
    }
}
