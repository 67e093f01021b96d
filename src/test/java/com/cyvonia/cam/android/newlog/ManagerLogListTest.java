package com.cyvonia.cam.android.newlog;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;

/**
 * The manager's work log list (工作日志): the staff he manages who wrote no log on a day, and
 * his 提醒 of them, which they find in 消息通知.
 */
public class ManagerLogListTest extends AppTestBase {

    @Test
    public void staffWithoutLogListedAndReminded() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        StaffLogListActivity logs = openTile(main, "工作日志");
        click(logs, R.id.go_addworklog);
        AddWorkLogActivity add = next(logs);
        click(add, R.id.worklogtype);
        Intent typeList = shadowOf(add).getNextStartedActivity(); // the type list, answered as its 日报 row does
        shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "核对了本月报销单");
        click(add, R.id.submit_btn);
        waitFor(add::isFinishing);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the log form started on the way (its type list) are done with
        }

        main = switchUser(main, MANAGER, PASSWORD);
        Activity list = openTile(main, "工作日志");
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "张华"));
        View push = null;
        for (View v : views(list.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.sendpush && v.isShown()) {
                push = v;
            }
        }
        push.performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_sendremind).performClick();
        waitFor(() -> server().store().find("sysmsgs", "title", "日志提醒") != null);

        main = switchUser(main, "13800000003", PASSWORD);
        Activity notices = openTile(main, "消息通知");
        press(notices, "通知");
        waitFor(() -> holdsText(notices.getWindow().getDecorView(), "王经理提醒你填写"));
    }
}
