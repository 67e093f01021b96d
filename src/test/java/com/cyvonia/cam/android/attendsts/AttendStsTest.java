package com.cyvonia.cam.android.attendsts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;

/**
 * Attendance statistics (issue 31): the manager's department row, unfolded as the screen opens,
 * folds by a tap on the department's name and unfolds again by a tap on its bar; both find
 * their row by walking up the row layout's nesting.
 */
public class AttendStsTest extends AppTestBase {

    @Test
    public void departmentRowFoldsAndUnfoldsByTap() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        assertEquals(View.VISIBLE, stsLayOf(sts).getVisibility());

        nameOf(sts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, stsLayOf(sts).getVisibility());

        rowOf(sts).findViewById(R.id.dep_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, stsLayOf(sts).getVisibility());
    }

    /** The shown name of the manager's department on its row, or null while the list loads. */
    private static TextView nameOf(AttendStsActivity sts) {
        for (TextView t : views(sts.getWindow().getDecorView(), TextView.class)) {
            if (t.getId() == R.id.name && t.isShown() && "综合管理部".equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    private static View rowOf(AttendStsActivity sts) {
        View row = nameOf(sts);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View stsLayOf(AttendStsActivity sts) {
        return rowOf(sts).findViewById(R.id.sts_lay);
    }
}
