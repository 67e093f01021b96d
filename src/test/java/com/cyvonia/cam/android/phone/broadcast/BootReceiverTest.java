package com.cyvonia.cam.android.phone.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.service.CAMCenterService;

import org.junit.Test;

/**
 * After the phone restarts, the app's centre service is started again (it restores the clock
 * reminder).
 */
public class BootReceiverTest extends AppTestBase {

    @Test
    public void bootStartsTheCentreService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CAMCenterService.class.getName(), service.getComponent().getClassName());
    }
}
