package com.cyvonia.cam.android.communication;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Address book (workbench 52): the staff that the base-data query (/mobile/chat/query) brought from
 * the stand-in.
 */
public class AddressBookTest extends AppTestBase {

    @Test
    public void addressBookShowsStaffFromBaseData() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, OrgaActivity.class);
        intent.putExtra("back", "工作");
        OrgaActivity orga = Robolectric.buildActivity(OrgaActivity.class, intent).setup().get();
        waitFor(() -> ChatTest.shows(orga, "王经理"));
    }

    /** 人员, tapped before the staff have come, does not crash the screen; the staff then show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffTabTappedBeforeTheStaffCome() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, OrgaActivity.class);
        intent.putExtra("back", "工作");
        OrgaActivity orga = Robolectric.buildActivity(OrgaActivity.class, intent).setup().get();
        tapAt(orga, orga.findViewById(R.id.staff_lv));
        waitFor(() -> ChatTest.shows(orga, "王经理"));
    }
}
