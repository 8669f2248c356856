/*
 * Hands a result back either as raw bytes or as an object, through two overloads of deliver.
 */
package com.zaltatro.framework.network;

public interface ResultCallback {
	void deliver(byte[] data);
	void deliver(Object object);
}
