/*
 * Service base whose onBind returns null unless a subclass overrides it, so by default it cannot
 * be bound.
 */
package com.zaltatro.framework.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
