package com.cyvonia.cam.android.newlog;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing a work log as a member does from the log list (the add button), and the rule that a
 * log needs its type.
 */
public class AddWorkLogTest extends AppTestBase {

    private AddWorkLogActivity open(CAMActivity main) {
        Intent list = new Intent(main, StaffLogListActivity.class);
        list.putExtra("back", "工作");
        StaffLogListActivity logs = Robolectric.buildActivity(StaffLogListActivity.class, list).setup().get();
        Intent add = new Intent(logs, AddWorkLogActivity.class);
        return Robolectric.buildActivity(AddWorkLogActivity.class, add).setup().get();
    }

    @Test
    public void logWithTypeAndContentReachesServer() {
        AddWorkLogActivity add = open(signIn(STAFF, PASSWORD));
        click(add, R.id.worklogtype);
        ShadowActivity shadow = shadowOf(add);
        Intent typeList = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "完成了考勤模块的联调");
        click(add, R.id.submit_btn);

        waitFor(() -> server().store().find("worklogs", "content", "完成了考勤模块的联调") != null);
        JSONObject log = server().store().find("worklogs", "content", "完成了考勤模块的联调");
        assertEquals("日报", log.optString("category"));
        assertEquals("s2", log.optString("staff"));
    }

    @Test
    public void logWithoutTypeRefused() {
        AddWorkLogActivity add = open(signIn(STAFF, PASSWORD));
        type(add, R.id.Editcontent, "没有选类型的日志");
        click(add, R.id.submit_btn);

        waitFor(() -> String.valueOf(add.getString(R.string.selecttype)).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("worklogs", "content", "没有选类型的日志"));
    }

    /** The member's log list from the workbench tile: 写日志 tapped where it shows opens the log form. */
    @Test
    public void writeTappedOpensForm() {
        StaffLogListActivity logs = openTile(signIn(STAFF, PASSWORD), "工作日志");

        tapAt(logs, logs.findViewById(R.id.go_addworklog));

        Activity opened = next(logs);
        assertTrue(opened instanceof AddWorkLogActivity);
    }

    /**
     * On a phone-sized screen: a log he wrote, tapped on its text in his log list, opens it to
     * edit; its 删除 sits beside the log's time and does not take the tap.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logTappedOpensItNotItsDelete() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddWorkLogActivity add = open(main);
        click(add, R.id.worklogtype);
        Intent typeList = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "整理了客户回访记录");
        click(add, R.id.submit_btn);
        waitFor(() -> server().store().find("worklogs", "content", "整理了客户回访记录") != null);

        StaffLogListActivity logs = openTile(main, "工作日志");
        waitFor(() -> textView(logs, "整理了客户回访记录") != null);
        tapAt(logs, textView(logs, "整理了客户回访记录"));

        assertTrue(next(logs) instanceof AddWorkLogActivity);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && holdsText(d.getWindow().getDecorView(), "确定删除这条日志吗？")));
    }
}
