package com.cyvonia.cam.android.nvwa;

import static com.cyvonia.cam.android.eipweb.EipWebTest.fetch;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.nvwa.activity.NvwaCmsListActivity;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * News and notices (workbench tile 101): the columns and their articles come from the stand-in; in
 * a company whose custom forms are Nvwa's, a form's tile opens its page.
 */
public class NvwaCmsTest extends AppTestBase {

    @Test
    public void theFirstColumnListsItsArticles() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, NvwaCmsListActivity.class);
        intent.putExtra("back", "工作");
        NvwaCmsListActivity cms = Robolectric.buildActivity(NvwaCmsListActivity.class, intent).setup().get();
        waitFor(() -> find(root(cms), "公司年会筹备启动") != null);
    }

    @Test
    public void nvwaFormTileOpensTheFormsPage() throws Exception {
        // the seeded company 青禾贸易 has the Nvwa switch; its staff 周青
        CAMActivity main = signIn("13800000004", PASSWORD);
        waitFor(() -> FormToFunctionUtil.functionList.stream().anyMatch(f -> "采购申请".equals(f.getName())));
        NvwaWebActivity form = openTile(main, "采购申请");

        WebView web = views(root(form), WebView.class).get(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/nvwa/form/page?token="));
        String page = fetch(new java.net.URI(url).toASCIIString()); // the title's characters escaped, as the web view sends them
        assertTrue(page, page.contains("<h3>采购申请</h3>") && page.contains("采购物品"));
    }
}
