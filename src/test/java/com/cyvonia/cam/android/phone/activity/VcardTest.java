package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The QR business card the profile screen opens shows the staff's card as a QR image. */
public class VcardTest extends AppTestBase {

    @Test
    public void businessCardOfTheStaffIsDrawnAsAQrImage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn(STAFF, PASSWORD);
        Staff staff = new Staff();
        staff.setId(server().store().find("staffs", "cellphone", STAFF).optString("id"));
        staff.setName("李明");
        staff.setPost("专员");
        staff.setEmail("li@cyvonia.example");
        // as the profile screen's menu starts it
        Intent intent = new Intent(app, VcardQRCodeActivity.class);
        intent.putExtra(VcardQRCodeActivity.INTENT_STAFF, staff);
        intent.putExtra(VcardQRCodeActivity.INTENT_COMPANY, "赛沃尼亚科技有限公司");
        VcardQRCodeActivity card = Robolectric.buildActivity(VcardQRCodeActivity.class, intent).setup().get();

        assertEquals("李明的名片",
                ((TextView) card.findViewById(R.id.activity_profile_editing_title)).getText().toString());
        ImageView qr = card.findViewById(R.id.img_qrcode);
        waitFor(() -> qr.getDrawable() != null);
    }
}
