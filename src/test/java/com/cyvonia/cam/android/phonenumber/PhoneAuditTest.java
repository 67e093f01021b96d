package com.cyvonia.cam.android.phonenumber;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cyvonia.cam.android.flowcenter.FlowCenterTest.scrollTo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;


import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // not s2's own row: a waiting request of his would keep him from filing one (requestOpensByTapOnItsRowAndLeavesOnceAgreed)
        server().store().insert("alterphones", new JSONObject().put("staffid", "s9")
                .put("staffname", "李明").put("dept", "综合管理部").put("oldphone", "13800000002")
                .put("newphone", "13900000002").put("applytime", System.currentTimeMillis()).put("state", 0));

        Intent intent = new Intent(main, PhoneAuditListActivity.class);
        intent.putExtra("back", "工作");
        PhoneAuditListActivity list = Robolectric.buildActivity(PhoneAuditListActivity.class, intent).setup().get();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "新手机号:13900000002"));
    }

    /**
     * 更换号码审批 (tile 19): a member's change request, filed from his own profile with the SMS code
     * sent to the new number, is a row of the manager's list; a tap on the row opens its approval,
     * and once agreed it leaves the list. On a phone's screen 获取验证码 and 提交 are tapped where the
     * form draws them, and the form then reads the waiting request's new number.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestOpensByTapOnItsRowAndLeavesOnceAgreed() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, ProfileEditingActivity.class);
        intent.putExtra("back_type", 8);
        ProfileEditingActivity profile = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        click(profile, R.id.activity_profile_editing_mobile_layout);
        waitFor(() -> profile.findViewById(R.id.new_phone_number) != null);
        type(profile, R.id.new_phone_number, "13900000012");
        int from = server().logLines().size();
        tapAt(profile, profile.findViewById(R.id.securitycode_button));
        waitFor(() -> smsCode("13900000012", from) != null);
        type(profile, R.id.securitycode_number, smsCode("13900000012", from));
        tapAt(profile, profile.findViewById(R.id.submit_button));
        waitFor(() -> server().store().find("alterphones", "newphone", "13900000012") != null);
        waitFor(() -> profile.findViewById(R.id.phone_new_number) != null && profile.findViewById(R.id.phone_new_number).isShown()
                && "13900000012".equals(((TextView) profile.findViewById(R.id.phone_new_number)).getText().toString()));

        PhoneAuditListActivity list = openTile(switchUser(main, MANAGER, PASSWORD), "更换号码审批");
        waitFor(() -> textView(list, "新手机号:13900000012") != null);
        tapAt(list, textView(list, "新手机号:13900000012"));

        PhoneAuditFormActivity form = next(list);
        assertEquals("13900000012", ((PhoneNO) form.getIntent().getSerializableExtra("object")).getYoung());
        button(form.getWindow().getDecorView(), "同意").performClick();
        waitFor(form::isFinishing);
        waitFor(() -> !holdsText(list.getWindow().getDecorView(), "新手机号:13900000012"));
    }

    /** On a phone's screen 张华's waiting change, opened again from 个人资料's 手机, shows no 驳回理由 row. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waitingChangeShowsNoRejectReason() {
        grantStorage();
        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, ProfileEditingActivity.class);
        intent.putExtra("back_type", 8);
        ProfileEditingActivity profile = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        click(profile, R.id.activity_profile_editing_mobile_layout);
        waitFor(() -> profile.findViewById(R.id.new_phone_number) != null);
        type(profile, R.id.new_phone_number, "13900000013");
        int from = server().logLines().size();
        click(profile, R.id.securitycode_button);
        waitFor(() -> smsCode("13900000013", from) != null);
        type(profile, R.id.securitycode_number, smsCode("13900000013", from));
        click(profile, R.id.submit_button);
        waitFor(() -> server().store().find("alterphones", "newphone", "13900000013") != null);

        ProfileEditingActivity again = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        tapAt(again, again.findViewById(R.id.activity_profile_editing_mobile_layout));
        waitFor(() -> again.findViewById(R.id.phone_new_number) != null && again.findViewById(R.id.phone_new_number).isShown());
        assertFalse(again.findViewById(R.id.reason_lay).isShown());
    }

    /**
     * On a phone's screen: 李明's change, filed from 个人资料's 手机, waits for 王经理 in 流程中心 under 手机变更
     * (its filter); the row opens the change's approval, and the list's 同意 passes it: 李明, signed in
     * with his new number, reads it 同意 in his 手机. Each tapped where drawn.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeIsListedInTheFlowCentreAndAgreedFromTheList() {
        grantStorage();
        // 李明's number now (requestOpensByTapOnItsRowAndLeavesOnceAgreed, run before, changes it)
        CAMActivity main = signIn(server().store().get("staffs", "s2").optString("cellphone"), PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, ProfileEditingActivity.class);
        intent.putExtra("back_type", 8);
        ProfileEditingActivity profile = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        letRequestsEnd(); // the profile's own look at his change is in, as before a user taps 手机: it too lays out the change's page
        tapAt(profile, profile.findViewById(R.id.activity_profile_editing_mobile_layout));
        waitFor(() -> shown(profile, R.id.new_phone_number) || shown(profile, R.id.again));
        if (shown(profile, R.id.again)) {
            // his change of that test passed: 再次申请 opens a new one
            tapAt(profile, profile.findViewById(R.id.again));
        }
        waitFor(() -> shown(profile, R.id.new_phone_number));
        type(profile, R.id.new_phone_number, "13900000022");
        int from = server().logLines().size();
        tapAt(profile, profile.findViewById(R.id.securitycode_button));
        waitFor(() -> smsCode("13900000022", from) != null);
        type(profile, R.id.securitycode_number, smsCode("13900000022", from));
        tapAt(profile, profile.findViewById(R.id.submit_button));
        waitFor(() -> shown(profile, R.id.phone_new_number));

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        FlowCenterTest.filterTo(flows, "手机变更", "李明的手机变更");
        waitFor(() -> scrollTo(flows, "李明的手机变更") != null && flows.baffleLayout.getVisibility() != View.VISIBLE);
        tapAt(flows, scrollTo(flows, "李明的手机变更"));
        PhoneAuditFormActivity form = next(flows);
        waitFor(() -> textView(form, "13900000022") != null);
        tapAt(form, textView(form, "返回"));
        assertTrue(form.isFinishing());
        tapAt(flows, find(rowOf(scrollTo(flows, "李明的手机变更")), "同意"));
        waitFor(() -> scrollTo(flows, "李明的手机变更") == null);

        main = switchUser(main, "13900000022", PASSWORD);
        ProfileEditingActivity own = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        tapAt(own, own.findViewById(R.id.activity_profile_editing_mobile_layout));
        waitFor(() -> shown(own, R.id.state_result) && "同意".equals(((TextView) own.findViewById(R.id.state_result)).getText().toString()));
        assertEquals("13900000022", ((TextView) own.findViewById(R.id.phone_new_number)).getText().toString());
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    private static TextView textView(View root, String text) {
        for (TextView t : views(root, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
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
