package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.activity.NoticeReadingActivity;
import com.cyvonia.cam.android.communication.activity.RecipientsActivity;
import com.cyvonia.cam.android.communication.activity.SendAnnounceActivity;
import com.cyvonia.cam.android.communication.adapter.AnnouncementAdapter;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Announcements (workbench 54): the list comes from the stand-in; the send form refuses an
 * announcement without recipients with the app's message; the recipients' 确定 is tapped where a
 * phone-sized screen shows it.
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

    /** The announcement titles that the stand-in lists for a staff (as his bound device asks). */
    private static String listedFor(String staffId) throws Exception {
        JSONObject device = server().store().insert("devices", new JSONObject().put("deviceid", "dev-" + staffId)
                .put("staffid", staffId));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url()
                    + "/mobile/newnotice/list?verifytype=1&verifycontent=dev-" + staffId).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } finally {
            server().store().remove("devices", device.getString("id"));
        }
    }

    @Test
    public void departmentAnnouncementReachesTheDepartmentOnly() throws Exception {
        JSONObject dept = server().store().insert("depts", new JSONObject().put("name", "研发部").put("parentid", "")
                .put("tenantid", "cyvonia"));
        JSONObject other = server().store().insert("staffs", new JSONObject().put("name", "赵工").put("deptid",
                dept.getString("id")).put("tenantid", "cyvonia"));
        try {
            CAMActivity main = signIn(MANAGER, PASSWORD);
            runBaseDataService();
            publishToMyDepartment(openTile(main, "公告"), "部门例会通知", "周一上午九点");

            for (String member : new String[] {"s1", "s2", "s3"}) {
                assertTrue(member, listedFor(member).contains("部门例会通知"));
            }
            assertFalse(listedFor(other.getString("id")).contains("部门例会通知"));
        } finally {
            server().store().remove("staffs", other.getString("id"));
            server().store().remove("depts", dept.getString("id"));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recipientsConfirmedByATapOnTheirScreen() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        AnnounceActivity list = openTile(main, "公告");
        click(list, R.id.announce_send_layout);
        SendAnnounceActivity form = next(list);
        type(form, R.id.announce_theme_edit, "部门例会通知");
        click(form, R.id.announce_recipients_lay);
        RecipientsActivity recipients = next(form);
        click(recipients, R.id.recipients_mydept_lay);
        // 确定 below the choices, where the phone-sized screen shows it
        tapAt(recipients, recipients.findViewById(R.id.confirm_btn));
        assertTrue(recipients.isFinishing());
        returnResult(form, recipients);
        assertEquals("综合管理部全体人员",
                ((TextView) form.findViewById(R.id.announce_recipients_edit)).getText().toString());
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

    /** A 发布 refused for the missing title leaves the form usable: its 重置, tapped, clears it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void formRefusedForItsTitleIsStillReset() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        AnnounceActivity list = openTile(main, "公告");
        tapAt(list, list.findViewById(R.id.announce_send_layout));
        SendAnnounceActivity form = next(list);
        type(form, R.id.announce_content_edit, "周五下午三点在大会议室");
        tapAt(form, form.findViewById(R.id.announce_recipients_lay));
        RecipientsActivity recipients = next(form);
        tapAt(recipients, recipients.findViewById(R.id.recipients_mydept_lay));
        tapAt(recipients, recipients.findViewById(R.id.confirm_btn));
        returnResult(form, recipients);
        tapAt(form, buttonWithText(form.getWindow().getDecorView(), "发布"));
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        tapAt(form, buttonWithText(form.getWindow().getDecorView(), "重置"));
        assertEquals("", ((TextView) form.findViewById(R.id.announce_content_edit)).getText().toString());
    }

    /**
     * On a 360x640 screen 王经理 publishes an announcement to his department (four staff) by taps on
     * its form (接收人 picked by its row), opens it (he is its one reader) and taps 已读: the readers'
     * screen reads 3未读/4全部 and lists the unread with their department; its 已读 tab lists him.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readersListedOnTheReadTab() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        AnnounceActivity list = openTile(main, "公告");
        publishToMyDepartment(list, "消防演练通知", "周三下午两点全员参加");
        // the sent row has no id (by which 已读 asks for its readers) until the list reloads it from the stand-in
        AnnouncementAdapter rows = (AnnouncementAdapter) ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.announce_list)).getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getList().getListData().stream().anyMatch(a -> "消防演练通知".equals(a.getTitle()) && a.getId() != null));

        waitFor(() -> textView(layOut(list), "消防演练通知") != null);
        tapAt(list, textView(list, "消防演练通知"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's click follows the press
        waitFor(() -> list.findViewById(R.id.announce_reading_layout).getVisibility() == View.VISIBLE);
        tapAt(list, list.findViewById(R.id.announce_reading_layout));
        NoticeReadingActivity readers = next(list);
        TextView count = readers.findViewById(R.id.noticereading_value_tv);
        waitFor(() -> "3未读/4全部".equals(count.getText().toString()));
        layOut(readers);
        assertNotNull(textView(readers, "李明"));

        tapAt(readers, readers.findViewById(R.id.noticereading_title_read_layout));
        waitFor(() -> "1已读/4全部".equals(count.getText().toString()));
        waitFor(() -> textView(layOut(readers), "王经理") != null);
        assertNull(textView(readers, "李明"));
    }

    @Test
    public void listWithoutNetworkEndsItsWaitMark() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AnnounceActivity list = openTile(main, "公告");
        View wait = ((ViewGroup) list.findViewById(R.id.announce_baffle_plate)).getChildAt(0);
        waitFor(() -> list.findViewById(R.id.announce_list_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wait.getVisibility());
    }

    /**
     * The list's + → the form given this title and content, 接收人 → 本部门 and 确定, and 发布, each
     * tapped where drawn; back on the list once the stand-in keeps the announcement.
     */
    private static void publishToMyDepartment(AnnounceActivity list, String title, String content) {
        tapAt(list, list.findViewById(R.id.announce_send_layout));
        SendAnnounceActivity form = next(list);
        type(form, R.id.announce_theme_edit, title);
        type(form, R.id.announce_content_edit, content);
        tapAt(form, form.findViewById(R.id.announce_recipients_lay));
        RecipientsActivity recipients = next(form);
        tapAt(recipients, recipients.findViewById(R.id.recipients_mydept_lay));
        tapAt(recipients, recipients.findViewById(R.id.confirm_btn));
        returnResult(form, recipients);
        tapAt(form, buttonWithText(form.getWindow().getDecorView(), "发布"));
        returnResult(list, form);
        waitFor(() -> server().store().find("notices", "title", title) != null);
    }
}
