package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService;
import com.cyvonia.cam.android.phone.CAMApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The base-data download (departments, staff, groups) that the main screen starts through
 * CheckBaseInfoRunnable: Robolectric records the started DownLoadBaseInfoService without running
 * it, so the test does the host's part and runs it, then waits for the signed-in staff's row.
 */
final class BaseData {

    private BaseData() {
    }

    /** Call right after signIn: runs the download that the main screen started. */
    static void download() {
        CAMApp app = (CAMApp) RuntimeEnvironment.getApplication();
        AppTestBase.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadBaseInfoService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownLoadBaseInfoService.class, service).create().startCommand(0, 1);
        AppTestBase.waitFor(() -> app.getSelfStaff() != null);
    }
}
