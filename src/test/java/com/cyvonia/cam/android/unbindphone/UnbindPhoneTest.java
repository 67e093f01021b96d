package com.cyvonia.cam.android.unbindphone;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.unbindphone.activity.UnbindExceedTimesActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Lifting the binding limit (workbench "固定设备申请审核", OfficeActivity type 51): the staff who bound
 * more devices than allowed is listed for his manager, who picks him and lifts the limit.
 */
public class UnbindPhoneTest extends AppTestBase {

    @Test
    public void managerLiftsLimit() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        for (int i = 0; i < 3; i++) {
            server().store().insert("devices", new JSONObject().put("deviceid", "old-device-" + i).put("staffid", "s3"));
        }
        runBaseDataService();
        Intent intent = new Intent(main, UnbindExceedTimesActivity.class);
        intent.putExtra("back", "工作");
        UnbindExceedTimesActivity screen = Robolectric.buildActivity(UnbindExceedTimesActivity.class, intent).setup().get();
        waitFor(() -> holdsText(screen.getWindow().getDecorView(), "张华"));

        ViewGroup listLay = screen.findViewById(R.id.list_lay);
        ListView list = (ListView) listLay.getChildAt(listLay.getChildCount() - 1);
        View row = list.getChildAt(0).findViewById(R.id.rela_staff_item);
        row.performClick();
        waitFor(() -> screen.findViewById(R.id.menu).getVisibility() == View.VISIBLE);
        click(screen, R.id.unbind);

        waitFor(() -> "成功解除绑定限制".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, server().store().get("staffs", "s3").optInt("bindlimit"));
    }
}
