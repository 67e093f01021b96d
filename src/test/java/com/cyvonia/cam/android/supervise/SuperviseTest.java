package com.cyvonia.cam.android.supervise;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.newTodo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.supervise.activity.RecordListActivty;
import com.cyvonia.cam.android.supervise.activity.SelectFlowActivity;
import com.cyvonia.cam.android.supervise.activity.SuperviseActivity;
import com.cyvonia.cam.android.supervise.module.SuperviseMoudle;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Supervised matters (tile 82): the Weex page (its bundle can't run here; the stand-in host shows
 * its URL) gets the server's address and the staff from the screen, and the record picker that
 * the page opens through the native module lists the flows from the stand-in.
 */
public class SuperviseTest extends AppTestBase {

    @Test
    public void pageGetsTheServerAndItsRecordPickerListsFlows() throws Exception {
        newTodo("李明的采购申请（督办）").put("description", "会议室投影仪");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, SuperviseActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/supervise/SuperviseListView.js");
        intent.putExtra("back", "工作");
        SuperviseActivity supervise = Robolectric.buildActivity(SuperviseActivity.class, intent).setup().get();
        waitFor(() -> find(root(supervise), "file://assest/supervise/SuperviseListView.js") != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WXSDKInstance page = instanceOf(supervise);
        Map<String, Object> info = null;
        for (WXSDKInstance.GlobalEvent e : page.getGlobalEvents()) {
            if ("getRequestUrlInfo".equals(e.name)) {
                info = e.params;
            }
        }
        assertEquals(server().url(), info.get("rooturl"));
        assertEquals("s1", info.get("userid"));

        // the page picks the records of a flow type through the module, as its bundle does
        SuperviseMoudle module = new SuperviseMoudle();
        module.mWXSDKInstance = page;
        Map<String, Object> options = new HashMap<>();
        options.put("typeid", "buy");
        options.put("typename", "采购申请");
        options.put("functiontype", 0);
        module.selectRecord(options, null);
        RecordListActivty records = next(supervise);
        waitFor(() -> find(root(records), "会议室投影仪") != null);
    }

    /**
     * 督办 → 新建 → 类型记录 on a phone's screen: the single-choice picker shows no 确定, and 采购申请's
     * row tapped where drawn hands the flow back (through a Parcel) to the new supervise's form.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typeRecordPickedByARowTap() throws Exception {
        grantStorage();
        SuperviseActivity list = openTile(signIn(MANAGER, PASSWORD), "督办");
        // the list's 新建 and the form's 类型记录, as their bundles call the module
        SuperviseMoudle module = new SuperviseMoudle();
        module.mWXSDKInstance = instanceOf(list);
        module.addSupervise(new HashMap<String, Object>(), null);
        SuperviseActivity form = next(list);
        Map<?, ?>[] given = new Map<?, ?>[1];
        module.mWXSDKInstance = instanceOf(form);
        module.selectType(new HashMap<String, Object>(), new JSCallback() {
            @Override
            public void invoke(Object data) {
                given[0] = (Map<?, ?>) data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        SelectFlowActivity picker = next(form);
        waitFor(() -> textView(picker, "采购申请") != null);
        assertFalse(textView(picker, "确定").isShown());
        View row = textView(picker, "采购申请");
        while (row.getId() != R.id.function_name_lay) {
            row = (View) row.getParent();
        }
        tapAt(picker, row);

        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertEquals("buy", given[0].get("typeid"));
        assertEquals("采购申请", given[0].get("typename"));
    }

    /** The page host of the screen (what the Weex page's module calls reach). */
    private static WXSDKInstance instanceOf(SuperviseActivity activity) throws Exception {
        Field f = AbsWeexActivity.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        return (WXSDKInstance) f.get(activity);
    }
}
