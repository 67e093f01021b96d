package com.cyvonia.cam.android.phone.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import cn.jpush.android.api.NotificationMessage;

import org.junit.Test;

/** A tapped push notification opens the main screen with the push's type for routing, its id kept for the screen. */
public class PushTest extends AppTestBase {

    @Test
    public void tappedLeaveApprovalPushOpensTheMainScreenWithItsType() {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = "{\"type\":7,\"tenant\":\"cyvonia\",\"leaveid\":\"L42\",\"staffid\":\"s2\"}";

        new JGPushMessageReceiver().onNotifyMessageOpened(app, message);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CAMActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("notification", 0));
        assertEquals("cyvonia", started.getStringExtra("tenant_id"));
        // the leave screens of the routed push read the pushed leave by its push type
        assertEquals("L42", app.getPushid(3, true));
    }
}
