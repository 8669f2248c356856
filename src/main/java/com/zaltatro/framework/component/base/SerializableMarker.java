/*
 * Marker only: implementing it makes a class Serializable without adding methods.
 */
package com.zaltatro.framework.component.base;

import java.io.Serializable;

public interface SerializableMarker extends Serializable {
}
