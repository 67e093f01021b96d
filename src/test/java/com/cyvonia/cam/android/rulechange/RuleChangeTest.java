package com.cyvonia.cam.android.rulechange;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    /**
     * 李明 sends a change from 考勤规则变更申请's page; 王经理's 流程中心, filtered to 考勤规则变更, lists it,
     * its row tapped opens the change's detail page, and 拒绝 tapped on the row, with its reason,
     * rejects it: 李明's page lists it 已驳回.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rejectedFromTheFlowCentre() throws Exception {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        String page = shownPage(openTile(main, "考勤规则变更申请"));
        // the page's form filled and sent, as the web view posts it
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
        assertTrue(page, form.find());
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
        assertTrue(page, hidden.find(form.end()));
        String sent = http(form.group(1), hidden.group(1) + "=" + enc(hidden.group(2)) + "&type=" + enc("常驻签到") + "&project=" + enc("城西门店")
                + "&rule=" + enc("综合管理部考勤规则") + "&explain=" + enc("城西门店开业期间驻店签到"));
        String id = new JSONObject(sent).optString("id");

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        View line = FlowCenterTest.filterTo(flows, "考勤规则变更", "城西门店开业期间驻店签到");
        assertNotNull(NeedDealtTest.find(NeedDealtTest.rowOf(line), "李明的考勤规则变更"));
        tapAt(flows, line);
        RuleChangeActivity detail = next(flows);
        String shown = shownPage(detail);
        assertTrue(shown, shown.contains("城西门店开业期间驻店签到 待审批"));
        assertTrue(shadowOf(webView(detail.getWindow().getDecorView())).getLastLoadedUrl().endsWith("&detailID=" + id));
        detail.finish();
        tapAt(flows, NeedDealtTest.find(NeedDealtTest.rowOf(FlowCenterTest.scrollTo(flows, "城西门店开业期间驻店签到")), "拒绝"));
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "门店尚未开业");
        tapAt(reject, reject.findViewById(R.id.btn_submit));
        waitFor(() -> FlowCenterTest.scrollTo(flows, "城西门店开业期间驻店签到") == null);

        String mine = shownPage(openTile(switchUser(main, STAFF, PASSWORD), "考勤规则变更申请"));
        assertTrue(mine, mine.contains("城西门店开业期间驻店签到 已驳回"));
    }

    /** The page that the screen's web view loaded, as the stand-in serves it. */
    private static String shownPage(RuleChangeActivity screen) throws Exception {
        WebView web = webView(screen.getWindow().getDecorView());
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return http(shadowOf(web).getLastLoadedUrl(), null);
    }

    /** A GET of the address (or the stand-in's path), or a form POST of the fields; the answer's text. */
    private static String http(String address, String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address.startsWith("/") ? server().url() + address : address)
                .openConnection();
        if (fields != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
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
