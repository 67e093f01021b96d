/*
 * Marker interface with no methods; Index4Str is the one implementation here.
 */
package com.cyvonia.cam.android.communication.index;

public interface IIndex {
}
