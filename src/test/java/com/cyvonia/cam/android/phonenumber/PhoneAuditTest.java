package com.cyvonia.cam.android.phonenumber;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Phone-number change approval (workbench "手机号审批", OfficeActivity type 19): the waiting request
 * of the backend is listed; the manager opens a waiting request as the approval list does and
 * agrees; the backend then holds it passed and the staff's new number.
 */
public class PhoneAuditTest extends AppTestBase {

    @Test
    public void managerAgreesToChange() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        JSONObject row = server().store().insert("alterphones", new JSONObject().put("staffid", "s3")
                .put("staffname", "张华").put("dept", "综合管理部").put("oldphone", "13800000003")
                .put("newphone", "13900000003").put("applytime", System.currentTimeMillis()).put("state", 0));

        PhoneNO phone = new PhoneNO();
        phone.setId(row.optString("id"));
        phone.setStaffId("s3");
        phone.setStaffName("张华");
        phone.setOld("13800000003");
        phone.setYoung("13900000003");
        phone.setStatus(0);
        Intent intent = new Intent(main, PhoneAuditFormActivity.class);
        intent.putExtra("object", phone);
        intent.putExtra("function", 8);
        PhoneAuditFormActivity form = Robolectric.buildActivity(PhoneAuditFormActivity.class, intent).setup().get();

        button(form.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> form.isFinishing());
        assertEquals(1, row.optInt("state"));
        assertEquals("13900000003", server().store().get("staffs", "s3").optString("cellphone"));
    }

    @Test
    public void waitingRequestListed() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        server().store().insert("alterphones", new JSONObject().put("staffid", "s2")
                .put("staffname", "李明").put("dept", "综合管理部").put("oldphone", "13800000002")
                .put("newphone", "13900000002").put("applytime", System.currentTimeMillis()).put("state", 0));

        Intent intent = new Intent(main, PhoneAuditListActivity.class);
        intent.putExtra("back", "工作");
        PhoneAuditListActivity list = Robolectric.buildActivity(PhoneAuditListActivity.class, intent).setup().get();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "新手机号:13900000002"));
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
