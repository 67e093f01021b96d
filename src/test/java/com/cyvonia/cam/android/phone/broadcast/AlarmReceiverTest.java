package com.cyvonia.cam.android.phone.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The clock-in reminder: the alarm's broadcast opens the reminder dialog for the right turn; a
 * broadcast that is not a reminder opens nothing.
 */
public class AlarmReceiverTest extends AppTestBase {

    @Test
    public void reminderAlarmOpensTheCheckOutReminder() {
        signIn(STAFF, PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        Intent alarm = new Intent(app, AlarmReceiver.class);
        alarm.putExtra(AlarmReceiver.WORK_TYPE, false);
        alarm.putExtra("tenantid", "cyvonia");

        new AlarmReceiver().onReceive(app, alarm);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DeferCheckDialog.class.getName(), started.getComponent().getClassName());
        assertEquals(false, started.getBooleanExtra("ischeckin", true));
        DeferCheckDialog dialog = Robolectric.buildActivity(DeferCheckDialog.class, started).setup().get();
        String title = ((TextView) dialog.findViewById(R.id.defer_check_title_textview)).getText().toString();
        assertEquals(true, title.contains("签退提醒"));
    }

    @Test
    public void broadcastWithoutWorkTypeIsIgnored() {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
