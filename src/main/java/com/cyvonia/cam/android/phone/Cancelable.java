/*
 * Declares one cancel() operation so callers can stop work through a common type.
 */
package com.cyvonia.cam.android.phone;

public interface Cancelable {
    public void cancel();
}
