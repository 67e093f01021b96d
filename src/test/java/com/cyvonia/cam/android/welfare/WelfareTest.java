package com.cyvonia.cam.android.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.welfare.activity.WelfareActivity;
import com.cyvonia.cam.android.welfare.activity.WelfareListActivity;
import com.cyvonia.cam.android.welfare.bean.Welfare;
import com.taobao.weex.bridge.JSCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My welfare (the Me tab): the welfare page is given the list address of the stand-in, which
 * lists the welfares of the staff's department (not another department's); a welfare opened as
 * the page's item click opens it shows its detail page from the stand-in.
 */
public class WelfareTest extends AppTestBase {

    @Test
    public void welfareListedAndOpened() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, WelfareListActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/welfare/WelfareListView.js");
        intent.putExtra("back", "我的");
        WelfareListActivity page = Robolectric.buildActivity(WelfareListActivity.class, intent).setup().get();

        AtomicReference<Object> given = new AtomicReference<>();
        page.getBXUrl(new JSCallback() {
            @Override
            public void invoke(Object data) {
                given.set(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                given.set(data);
            }
        });
        String listUrl = (String) ((Map<?, ?>) given.get()).get("listurl");
        assertTrue(listUrl, listUrl.startsWith(server().url() + "/mobile/welfared"));

        JSONArray list = new JSONObject(post(listUrl)).getJSONArray("list");
        assertEquals(1, list.length());
        JSONObject item = list.getJSONObject(0);
        assertEquals("中秋节礼品领取", item.getString("title"));

        Welfare welfare = new Welfare();
        welfare.url = item.getString("url");
        welfare.requestType = item.getString("requesttype");
        welfare.contentType = item.getString("contenttype");
        welfare.fileId = item.getString("fileid");
        welfare.body = item.getString("body");
        Intent open = new Intent(page, WelfareActivity.class).putExtra(WelfareActivity.WELFARE, welfare);
        WelfareActivity detail = Robolectric.buildActivity(WelfareActivity.class, open).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        waitFor(() -> web.getUrl() != null);
        assertEquals(welfare.url, web.getUrl());
    }

    /** A file that the welfare page offers but that fails to download leaves the page usable. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void failedDownloadHidesWaitLayer() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(main, WelfareListActivity.class);
        intent.putExtra("url", "file://assest/welfare/WelfareListView.js");
        WelfareListActivity page = Robolectric.buildActivity(WelfareListActivity.class, intent).setup().get();
        AtomicReference<Object> given = new AtomicReference<>();
        page.getBXUrl(new JSCallback() {
            @Override
            public void invoke(Object data) {
                given.set(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                given.set(data);
            }
        });
        JSONArray list = new JSONObject(post((String) ((Map<?, ?>) given.get()).get("listurl"))).getJSONArray("list");
        JSONObject item = null;
        for (int i = 0; i < list.length(); i++) {
            if ("中秋节礼品领取".equals(list.getJSONObject(i).getString("title"))) {
                item = list.getJSONObject(i);
            }
        }
        assertNotNull(item);
        Welfare welfare = new Welfare();
        welfare.url = item.getString("url");
        welfare.requestType = item.getString("requesttype");
        Intent open = new Intent(page, WelfareActivity.class).putExtra(WelfareActivity.WELFARE, welfare);
        WelfareActivity detail = Robolectric.buildActivity(WelfareActivity.class, open).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        waitFor(() -> web.getUrl() != null);

        shadowOf(web).getDownloadListener().onDownloadStart(server().url() + "/mobile/welfare/file/gone.pdf",
                "", "", "application/pdf", 0);
        waitFor(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.welfare_baffler).getVisibility());
    }

    private static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
