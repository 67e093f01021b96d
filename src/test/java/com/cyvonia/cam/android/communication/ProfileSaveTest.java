package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckDeptListActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.activity.StaffDescEdittingActivity;
import com.cyvonia.cam.android.phone.activity.StaffFaxEdittingActivity;
import com.cyvonia.cam.android.phone.activity.StaffMailEdittingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A profile field saved from one's own profile (the Me tab's profile entry) goes through
 * /mobile/chat/operation (kind 3, type 1) and is what the stand-in then holds for the staff; the
 * profile shows the staff's other phones as the stand-in holds them. On a phone-sized screen, taps land
 * on the rows where the profile draws them: its first row (the department) opens the department's
 * staff (a colleague's 共享文件 row: DocumentTest).
 */
public class ProfileSaveTest extends AppTestBase {

    @Test
    public void mailSavedFromOwnProfileReachesServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, ProfileEditingActivity.class);
        intent.putExtra("back_type", 8);
        ProfileEditingActivity profile = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();
        click(profile, R.id.activity_profile_editing_mail_layout);
        StaffMailEdittingActivity mail = next(profile);

        type(mail, R.id.mail_new_mail, "liming@cyvonia.example");
        click(mail, R.id.mail_save_btn);

        waitFor(mail::isFinishing);
        assertEquals("liming@cyvonia.example", server().store().get("staffs", "s2").optString("email"));
    }

    @Test
    public void otherPhoneShownOnOwnProfile() throws Exception {
        server().store().get("staffs", "s2").put("othermobiles", new JSONArray().put("13900000009"));
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, ProfileEditingActivity.class);
        intent.putExtra("back_type", 8);
        ProfileEditingActivity profile = Robolectric.buildActivity(ProfileEditingActivity.class, intent).setup().get();

        TextView other = profile.findViewById(R.id.activity_profile_editing_other_mobile_number);
        waitFor(() -> "13900000009".equals(other.getText().toString()));
    }

    /** The Me tab's profile row, then a tap on the profile's first row: no avatar menu or dim layer lies over it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void firstRowOfOwnProfileOpensTheDepartment() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.more_body_profile_layout);
        ProfileEditingActivity profile = next(me);

        tapAt(profile, profile.findViewById(R.id.deptLayout));
        assertEquals(CheckDeptListActivity.class, next(profile).getClass());
    }

    /** Me → 个人资料 → 个性签名: 保存 tapped where the screen draws it saves the signature, which the profile then reads. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureSavedByItsButtonShowsOnTheProfile() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.more_body_profile_layout);
        ProfileEditingActivity profile = next(me);
        click(profile, R.id.activity_profile_editing_signature_layout);
        StaffDescEdittingActivity desc = next(profile);

        type(desc, R.id.desc_new_desc, "今天也要加油");
        tapAt(desc, desc.findViewById(R.id.desc_new_btn));

        waitFor(desc::isFinishing);
        returnResult(profile, desc);
        assertEquals("今天也要加油", ((TextView) profile.findViewById(R.id.activity_profile_editing_signature_tv)).getText().toString());
        assertEquals("今天也要加油", server().store().get("staffs", "s2").optJSONObject("profile").optString("description"));
    }

    /**
     * Me → 个人资料 → 传真: each of 区号, 号码 and 分机号 takes the keys after a tap where the screen draws
     * it (one row), then 保存 tapped where it is drawn saves the fax, which the profile then reads.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faxTypedInItsThreeBoxesSavedByItsButton() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.more_body_profile_layout);
        ProfileEditingActivity profile = next(me);
        tapAt(profile, profile.findViewById(R.id.activity_profile_editing_fax_layout));
        StaffFaxEdittingActivity fax = next(profile);

        int[] boxes = {R.id.fax_acode, R.id.fax_number, R.id.fax_extension};
        String[] parts = {"021", "64870002", "66"};
        for (int i = 0; i < boxes.length; i++) {
            EditText box = fax.findViewById(boxes[i]);
            tapAt(fax, box);
            assertTrue(box.hasFocus());
            box.setText(parts[i]);
        }
        tapAt(fax, fax.findViewById(R.id.fax_save_btn));

        waitFor(fax::isFinishing);
        returnResult(profile, fax);
        assertEquals("021-64870002-66", ((TextView) profile.findViewById(R.id.activity_profile_editing_fax_number)).getText().toString());
        JSONObject saved = server().store().get("staffs", "s2").optJSONObject("profile").optJSONObject("fax");
        assertEquals("021-64870002-66", saved.optString("a_code") + "-" + saved.optString("number") + "-" + saved.optString("extension"));
    }
}
