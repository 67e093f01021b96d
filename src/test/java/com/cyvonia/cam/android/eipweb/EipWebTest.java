package com.cyvonia.cam.android.eipweb;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.lianchuang.activity.LianChuangDataDisplayActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The web functions: the web address book (tile 52 with the address book switch on) opens the
 * page whose address the stand-in gives, and that page lists the company's staff; document
 * management (tile 97) opens its page for the signed-in staff; the data display (tile 91) opens the
 * page of the departments' head counts.
 */
public class EipWebTest extends AppTestBase {

    private static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private String open(int type) {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, EipWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("back", "工作");
        EipWebActivity web = Robolectric.buildActivity(EipWebActivity.class, intent).setup().get();
        WebView view = webViewIn(web.getWindow().getDecorView());
        waitFor(() -> view.getUrl() != null);
        return view.getUrl();
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void addressBookPageListsStaff() throws Exception {
        String url = open(EipWebActivity.ADDRESS_BOOK);

        assertTrue(url, url.startsWith(server().url() + "/mobile/eipweb/page?kind=addressbook"));
        String page = fetch(url);
        assertTrue(page.contains("王经理") && page.contains("13800000003"));
    }

    @Test
    public void dataDisplayPageCountsStaff() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, LianChuangDataDisplayActivity.class);
        intent.putExtra("back", "工作");
        LianChuangDataDisplayActivity data = Robolectric.buildActivity(LianChuangDataDisplayActivity.class, intent)
                .setup().get();
        android.webkit.WebView view = (android.webkit.WebView) data.findViewById(R.id.webview);
        waitFor(() -> view.getUrl() != null);

        assertTrue(view.getUrl(), view.getUrl().startsWith(server().url() + "/mobile/eipweb/page?kind=charts"));
        int heads = server().store().findAll("staffs", "deptid", "d1").size();
        assertTrue(fetch(view.getUrl()).contains("<td>综合管理部</td><td>" + heads + "</td>"));
    }

    @Test
    public void documentPageOpened() throws Exception {
        String url = open(EipWebActivity.FILE_MANAGE);

        assertTrue(url, url.startsWith(server().url() + "/mobile/eipweb/page?kind=filemanage"));
        assertTrue(fetch(url).contains("文档管理"));
    }
}
