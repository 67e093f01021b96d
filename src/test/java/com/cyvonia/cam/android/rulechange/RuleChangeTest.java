package com.cyvonia.cam.android.rulechange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Attendance-rule change request (tile 99) and approval (tile 100): the screen asks the stand-in
 * for the H5 page of its function and shows that page for the signed-in staff.
 */
public class RuleChangeTest extends AppTestBase {

    private WebView open(String phone, int function) {
        CAMActivity main = signIn(phone, PASSWORD);
        Intent intent = new Intent(main, RuleChangeActivity.class);
        intent.putExtra("function", function);
        intent.putExtra("back", "工作");
        RuleChangeActivity page = Robolectric.buildActivity(RuleChangeActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void requestOpensTheApplyPage() {
        String url = shadowOf(open(STAFF, 0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/h5/page?type=ruleChangeApply&staffid=s2"));
    }

    @Test
    public void approvalOpensTheAuditPage() {
        String url = shadowOf(open(MANAGER, 1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/h5/page?type=ruleChangeAudit&staffid=s1"));
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
