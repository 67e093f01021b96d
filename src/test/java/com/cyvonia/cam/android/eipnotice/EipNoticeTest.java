package com.cyvonia.cam.android.eipnotice;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeActivity;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeListActivity;
import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * EIP notices (workbench tile 49): the first type's notices from the stand-in, one opened (its read
 * mark reaches the stand-in, its page opens), and "all read" marking every notice.
 */
public class EipNoticeTest extends AppTestBase {

    private EipNoticeListActivity open() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, EipNoticeListActivity.class);
        intent.putExtra("back", "工作");
        EipNoticeListActivity list = Robolectric.buildActivity(EipNoticeListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "元旦放假安排"));
        assertFalse(holdsText(list.getWindow().getDecorView(), "差旅费报销办法"));
        return list;
    }

    /** The view with this id whose texts hold the text, or null. */
    private static View rowWith(View v, int id, String text) {
        if (v.getId() == id && holdsText(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noticeOpenedAndMarkedRead() {
        EipNoticeListActivity list = open();

        rowWith(list.getWindow().getDecorView(), R.id.notice_item_lay, "元旦放假安排").performClick();

        EipNoticeActivity notice = next(list);
        assertEquals("元旦放假安排", ((NoticeBean) notice.getIntent().getSerializableExtra("notice")).getTitle());
        waitFor(() -> server().store().find("eipnoticereads", "noticeid", "en1") != null);
        assertEquals("s2", server().store().find("eipnoticereads", "noticeid", "en1").optString("staffid"));
    }

    @Test
    public void allMarkedRead() {
        EipNoticeListActivity list = open();

        click(list, R.id.read_all_layout);

        waitFor(() -> server().store().where("eipnoticereads", r -> r.optString("staffid").equals("s2")).size() == 3);
        assertNotNull(server().store().find("eipnoticereads", "noticeid", "en3"));
    }
}
