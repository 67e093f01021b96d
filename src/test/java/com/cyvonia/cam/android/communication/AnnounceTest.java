package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.activity.SendAnnounceActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Announcements (workbench 54): the list comes from the stand-in; the send form refuses an
 * announcement without recipients with the app's message.
 */
public class AnnounceTest extends AppTestBase {

    @Test
    public void announcementSentToEveryoneIsListed() throws Exception {
        // the manager's announcement, as the stand-in keeps it after /mobile/chat/chat (kind 3)
        server().store().insert("notices", new JSONObject().put("id", "n-test").put("createtime", 1765500000000L)
                .put("from", "s1").put("title", "年终总结会通知").put("text", "周五下午三点在大会议室")
                .put("signature", "综合管理部").put("date", 1765500000000L)
                .put("recipients", new JSONObject().put("type", 0)).put("isfeedback", false)
                .put("readers", new JSONArray().put("s1")));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AnnounceActivity.class);
        intent.putExtra("back", "工作");
        AnnounceActivity list = Robolectric.buildActivity(AnnounceActivity.class, intent).setup().get();
        waitFor(() -> ChatTest.shows(list, "年终总结会通知"));
    }

    private static Button buttonWithText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void announcementWithoutRecipientsIsRefused() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        SendAnnounceActivity form = Robolectric.buildActivity(SendAnnounceActivity.class,
                new Intent(main, SendAnnounceActivity.class)).setup().get();
        type(form, R.id.announce_theme_edit, "年终总结会通知");
        type(form, R.id.announce_content_edit, "周五下午三点在大会议室");
        type(form, R.id.announce_inscribe_edit, "综合管理部");
        int before = server().store().all("notices").size();
        Button send = buttonWithText(form.getWindow().getDecorView(), "发布");
        assertNotNull(send);
        send.performClick();

        waitFor(() -> "接收人不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("notices").size());
    }
}
