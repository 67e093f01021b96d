package com.cyvonia.cam.android;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host's part for broadcasts: a phone's system copies the intent (through a Parcel) when it is
 * sent, so each receiver gets it as it was then; Robolectric hands the sender's own Intent to the
 * receivers later, and a sender that reuses one Intent (CommNotifyReceiver's chat list, sent twice
 * for one notify answer) has changed it before they run.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneBroadcast extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
