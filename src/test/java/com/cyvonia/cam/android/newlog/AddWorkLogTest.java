package com.cyvonia.cam.android.newlog;

import static org.junit.Assert.assertEquals;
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
}
