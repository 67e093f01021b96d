package com.cyvonia.cam.android.nvwa;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.nvwa.activity.NvwaCmsListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** News and notices (workbench tile 101): the columns and their articles come from the stand-in. */
public class NvwaCmsTest extends AppTestBase {

    @Test
    public void theFirstColumnListsItsArticles() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, NvwaCmsListActivity.class);
        intent.putExtra("back", "工作");
        NvwaCmsListActivity cms = Robolectric.buildActivity(NvwaCmsListActivity.class, intent).setup().get();
        waitFor(() -> find(root(cms), "公司年会筹备启动") != null);
    }
}
