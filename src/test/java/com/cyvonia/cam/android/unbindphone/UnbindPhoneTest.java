package com.cyvonia.cam.android.unbindphone;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.unbindphone.activity.UnbindExceedTimesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Lifting the binding limit (workbench "解除绑定限制", OfficeActivity type 51): a staff who binds
 * more new phones than his limit (two) allows is refused, still signs in on a phone he has bound, and
 * is listed for his manager, who picks him and lifts the limit; then he binds.
 */
public class UnbindPhoneTest extends AppTestBase {

    private static final String ZHANG = "13800000003";

    @Test
    public void staffPastHisLimitIsRefusedUntilHisManagerLiftsIt() {
        String first = Build.MODEL;
        CAMActivity main = signIn(ZHANG, PASSWORD);
        ShadowBuild.setModel("P40");
        main = switchUser(main, ZHANG, PASSWORD); // his second phone
        ShadowBuild.setModel("Mate60");
        Activity bindView = next(signOff(main));
        bind(bindView, ZHANG); // his third phone
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        waitFor(() -> holdsText(refused.getWindow().getDecorView(), "已达到绑定上限，请联系王经理(13800000001)进行绑定解锁"));
        refused.dismiss();
        ShadowBuild.setModel(first); // back on his first phone he signs in
        main = switchUser(signIn(ZHANG, PASSWORD), MANAGER, PASSWORD);
        runBaseDataService(); // the staff list, by which the screen names the ids it is sent
        UnbindExceedTimesActivity screen = openTile(main, "解除绑定限制");
        waitFor(() -> holdsText(screen.getWindow().getDecorView(), "张华"));
        ViewGroup listLay = screen.findViewById(R.id.list_lay);
        ListView list = (ListView) listLay.getChildAt(listLay.getChildCount() - 1);
        list.getChildAt(0).findViewById(R.id.rela_staff_item).performClick();
        waitFor(() -> screen.findViewById(R.id.menu).getVisibility() == View.VISIBLE);
        click(screen, R.id.unbind);
        waitFor(() -> "成功解除绑定限制".equals(ShadowToast.getTextOfLatestToast()));

        // 张华 binds the third phone now
        ShadowBuild.setModel("Mate60");
        switchUser(main, ZHANG, PASSWORD);
    }
}
