/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.cyvonia.cam.android.phone.push;

public class BDPushMessageReceiver{
}
