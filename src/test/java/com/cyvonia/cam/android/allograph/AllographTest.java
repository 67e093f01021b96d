package com.cyvonia.cam.android.allograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.allograph.activity.AllographActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing on behalf (workbench "代签", OfficeActivity type 43): a record without staff is refused
 * with the app's message and nothing reaches the backend; its "人员" row opens the staff picker,
 * and the staff picked there come back to the form.
 */
public class AllographTest extends AppTestBase {

    @Test
    public void recordWithoutStaffIsRefused() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, AllographActivity.class);
        intent.putExtra("back", "工作");
        AllographActivity form = Robolectric.buildActivity(AllographActivity.class, intent).setup().get();

        button(form.getWindow().getDecorView(), "提交").performClick();

        waitFor(() -> "请选择人员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store().all("allographs").isEmpty());
    }

    @Test
    public void pickedStaffComeBack() throws Exception {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the picker lists the departments and staff of the base data
        Intent intent = new Intent(main, AllographActivity.class);
        intent.putExtra("back", "工作");
        AllographActivity form = Robolectric.buildActivity(AllographActivity.class, intent).setup().get();

        // 人员 → the staff picker: tick 张华, then 完成
        textView(form, "请选择").performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectStaffActivity picker = Robolectric.buildActivity(SelectStaffActivity.class, toPicker).setup().get();
        tapStaffRow(picker, "张华");
        click(picker, R.id.add_finish_lay);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // a check-in time (the dialog's default 09:00), then 提交: the record names the staff picked
        ((ViewGroup) textView(form, "签到时间").getParent()).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        textView(form, "提交").performClick();

        waitFor(() -> !server().store().all("allographs").isEmpty());
        JSONArray staffs = server().store().all("allographs").get(0).getJSONArray("staffidlist");
        assertEquals("[\"s3\"]", staffs.toString());
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
