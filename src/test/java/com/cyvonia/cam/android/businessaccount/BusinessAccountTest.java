package com.cyvonia.cam.android.businessaccount;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.businessaccount.activity.BillListActivity;
import com.cyvonia.cam.android.businessaccount.activity.BusinessAccountActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;

import org.junit.Test;

/**
 * The company account (Me tab, "商务账户", shown by the company's function bit 40): the balance and
 * the service phone of the company that the backend keeps are shown, and 账单 lists its bills.
 */
public class BusinessAccountTest extends AppTestBase {

    @Test
    public void balanceShown() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity more = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        tapAt(main, more.findViewById(R.id.busAccountLay));
        BusinessAccountActivity account = next(more);

        waitFor(() -> holdsText(account.getWindow().getDecorView(), "400-820-1234"));
        waitFor(() -> holdsText(account.getWindow().getDecorView(), "3000"));

        tapAt(account, account.findViewById(R.id.billTv));
        BillListActivity bills = next(account);
        waitFor(() -> holdsText(bills.getWindow().getDecorView(), "考勤服务"));
    }
}
