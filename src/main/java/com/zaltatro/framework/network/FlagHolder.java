/*
 * Wraps one boolean: setEnabled writes it, isSuccess reads it, and it is false until set.
 */
package com.zaltatro.framework.network;

import com.zaltatro.framework.component.base.SerializableMarker;

public class FlagHolder implements SerializableMarker {
    public boolean isSuccess() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;
}
