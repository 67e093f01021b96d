package com.cyvonia.cam.android.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.register.activity.AddByWriteActivity;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import com.cyvonia.cam.android.register.activity.EnterOrRegisterActivity;
import com.cyvonia.cam.android.register.activity.ModifyPwdActivity;
import com.cyvonia.cam.android.register.activity.RegisterActivity;
import com.cyvonia.cam.android.register.activity.SettingTimeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering a company, its work time and first staff, and changing the password, against the stand-in. */
public class RegisterTest extends AppTestBase {

    /** The register screen as the home screen's register entry opens it. */
    private RegisterActivity openRegister(CAMActivity main) {
        Intent intent = new Intent(main, RegisterActivity.class);
        intent.putExtra("more", true);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void registeredCompanyGetsItsWorkTimeAndItsFirstStaff() {
        RegisterActivity register = openRegister(signIn(MANAGER, PASSWORD));
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        type(register, R.id.register_company_edit, "星河贸易有限公司");
        type(register, R.id.register_contact_edit, "周岚");
        type(register, R.id.register_phone_edit, phone);
        click(register, R.id.register_submit_btn);

        SettingTimeActivity time = next(register);
        JSONObject staff = server().store().find("staffs", "cellphone", phone);
        assertNotNull(staff);
        JSONObject tenant = server().store().find("tenants", "tenantid", staff.optString("tenantid"));
        assertEquals("星河贸易有限公司", tenant.optString("name"));

        click(time, R.id.setting_time_next_btn);
        AddStaffActivity addStaff = next(time);
        JSONObject data = tenant.optJSONObject("registerdata");
        assertEquals("09:00", data.optString("startworktime"));
        assertEquals("18:00", data.optString("finishworktime"));

        // a first staff typed in by hand, then the list sent
        String staffPhone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        click(addStaff, R.id.addstaff_by_hand);
        Intent toWrite = shadowOf(addStaff).peekNextStartedActivityForResult().intent;
        AddByWriteActivity write = next(addStaff);
        type(write, R.id.addstaff_edit, "吴凡");
        type(write, R.id.addstaff_cellphone_edit, staffPhone);
        click(write, R.id.addstaff_btn);
        shadowOf(addStaff).receiveResult(toWrite, Activity.RESULT_OK, shadowOf(write).getResultIntent());

        click(addStaff, R.id.addstaff_submit);
        Activity enter = next(addStaff);
        assertTrue(enter instanceof EnterOrRegisterActivity);
        JSONObject added = server().store().find("staffs", "cellphone", staffPhone);
        assertEquals("吴凡", added.optString("name"));
        assertEquals(tenant.optString("tenantid"), added.optString("tenantid"));
    }

    @Test
    public void companyNameLeftEmptyIsRefused() {
        RegisterActivity register = openRegister(signIn(MANAGER, PASSWORD));
        int tenants = server().store().all("tenants").size();
        type(register, R.id.register_contact_edit, "周岚");
        type(register, R.id.register_phone_edit, "13912345678");
        click(register, R.id.register_submit_btn);

        waitFor(() -> "企业名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tenants, server().store().all("tenants").size());
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    @Test
    public void differentNewPasswordsAreRefusedAndAMatchingPairIsSaved() {
        signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(app, ModifyPwdActivity.class);
        intent.putExtra("notification", 0);
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup().get();

        type(modify, R.id.modify_pwd_origin_pwd_edittext, PASSWORD);
        type(modify, R.id.modify_pwd_new_pwd_edittext, "654321");
        type(modify, R.id.modify_pwd_coinfirm_new_pwd_edittext, "654320");
        click(modify, R.id.modify_pwd_confirm_btn);
        waitFor(() -> "2次输入的新密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject manager = server().store().find("staffs", "cellphone", MANAGER);
        assertEquals(PASSWORD, manager.optString("password"));

        type(modify, R.id.modify_pwd_coinfirm_new_pwd_edittext, "654321");
        click(modify, R.id.modify_pwd_confirm_btn);
        try {
            waitFor(() -> "654321".equals(manager.optString("password")));
            waitFor(modify::isFinishing);
        } finally {
            manager.remove("password");
            try {
                manager.put("password", PASSWORD);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
