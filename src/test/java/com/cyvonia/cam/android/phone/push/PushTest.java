package com.cyvonia.cam.android.phone.push;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;

import cn.jpush.android.api.NotificationMessage;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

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

    /** The push tapped: the receiver starts the main screen with its extras; the screen it leads to. */
    private Activity tap(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = extras;
        new JGPushMessageReceiver().onNotifyMessageOpened(app, message);
        Activity shown = Robolectric.buildActivity(CAMActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // right after binding, the main screen has the splash screen sign in (after its second), which hands the push on
        while (shown instanceof CAMActivity || shown instanceof SplashActivity) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown = next(shown);
        }
        return shown;
    }

    @Test
    public void tappedPushesOpenTheLeaveToApproveAndTheToDosForm() throws Exception {
        JSONObject leave = server().store().insert("leaves", new JSONObject().put("staffid", "s2")
                .put("leavetype", "事假").put("reason", "搬家").put("starttime", 1797210000000L)
                .put("finishtime", 1797238800000L).put("days", 1).put("state", 1).put("auditorid", "s1")
                .put("createtime", System.currentTimeMillis()).put("approved", new JSONArray()));
        leave.put("auditid", "a" + leave.optString("id"));
        JSONObject form = server().store().insert("customformdatas", new JSONObject().put("typeid", "cf1")
                .put("staffid", "s3").put("auditorid", "s1").put("state", 1).put("createtime", System.currentTimeMillis())
                .put("datas", new JSONArray().put(new JSONObject().put("itemid", "reason").put("itemtype", 1)
                        .put("value", "接送参观客户"))));
        signIn(MANAGER, PASSWORD);

        Activity detail = tap("{\"type\":2,\"leaveid\":\"" + leave.optString("id") + "\"}");
        assertEquals(AuditDetailActivity.class, detail.getClass());
        waitFor(() -> find(root(detail), "搬家") != null);

        Activity todo = tap("{\"type\":34,\"todoid\":\"" + form.optString("id")
                + "\",\"formtypeid\":\"cf1\",\"title\":\"用车申请\"}");
        assertEquals(CustomFormDetailActivity.class, todo.getClass());
        waitFor(() -> find(root(todo), "接送参观客户") != null);
    }
}
