package com.cyvonia.cam.android.allograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.allograph.activity.AllographActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing on behalf (workbench "代签", OfficeActivity type 43): a record without staff is refused
 * with the app's message and nothing reaches the backend.
 */
public class AllographTest extends AppTestBase {

    @Test
    public void recordWithoutStaffIsRefused() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, AllographActivity.class);
        intent.putExtra("back", "工作");
        AllographActivity form = Robolectric.buildActivity(AllographActivity.class, intent).setup().get();

        button(form.getWindow().getDecorView(), "提交").performClick();

        waitFor(() -> "请选择人员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store().all("allographs").isEmpty());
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
