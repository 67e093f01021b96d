package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Me tab of the main screen: the signed-in staff, its settings entry, log off, the feedback it sends, FAQ and share. */
public class MeTabTest extends AppTestBase {

    /** The Me tab (index 3 of the main screen) after signing in. */
    private MoreActivity meTab() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void meTabShowsTheSignedInStaffAndOpensSettings() {
        MoreActivity more = meTab();
        TextView name = more.findViewById(R.id.more_body_name);
        waitFor(() -> "李明".equals(name.getText().toString()));

        click(more, R.id.more_body_setting_layout);
        Activity setting = next(more);
        assertTrue(setting instanceof SettingActivity);
        assertEquals("设置", ((TextView) setting.findViewById(R.id.setting_title_textview)).getText().toString());
    }

    @Test
    public void logOffShowsTheBindScreenAndSigningInAgainWorks() {
        CAMActivity main = signIn(STAFF, PASSWORD);

        // 注销 → 是, the bind screen, sign-in (AppTestBase.switchUser)
        CAMActivity again = switchUser(main, STAFF, PASSWORD);

        again.switchTabs(3);
        waitFor(() -> again.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        TextView name = again.getLocalActivityManager().getCurrentActivity().findViewById(R.id.more_body_name);
        waitFor(() -> "李明".equals(name.getText().toString()));
    }

    @Test
    public void feedbackIsPostedToTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MoreActivity more = meTab();
        click(more, R.id.more_body_feedback_layout);
        FeedBackActivity feedback = next(more);

        String text = "打卡页面希望能显示本周的汇总" + System.nanoTime();
        type(feedback, R.id.feedback_edittext, text);
        click(feedback, R.id.feedback_send);

        waitFor(() -> server().store().find("feedbacks", "content", text) != null);
        JSONObject row = server().store().find("feedbacks", "content", text);
        assertEquals(app.getTenant(), row.optString("tenantid"));
        waitFor(feedback::isFinishing);
    }

    @Test
    public void emptyFeedbackIsRefusedWithTheAppsMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MoreActivity more = meTab();
        click(more, R.id.more_body_feedback_layout);
        FeedBackActivity feedback = next(more);
        int before = server().store().all("feedbacks").size();

        type(feedback, R.id.feedback_edittext, "   ");
        click(feedback, R.id.feedback_send);

        waitFor(() -> String.valueOf(FeedBackActivity.VERIFY_NULL).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("feedbacks").size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void faqOpensTheHelpPage() {
        MoreActivity more = meTab();
        click(more, R.id.more_body_faq_layout);
        FAQActivity faq = next(more);
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.faq_title_text)).getText().toString());
        assertTrue(((com.tencent.smtt.sdk.WebView) faq.findViewById(R.id.faq_body)).getUrl().contains("question_m"));
    }

    @Test
    public void shareBySmsHandsTheInviteToTheMessagesApp() {
        MoreActivity more = meTab();
        click(more, R.id.more_body_share_layout);
        ShareActivity share = next(more);
        GridView grid = share.findViewById(R.id.share_oursoft_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("www.office-app.example"));
    }
}
