package com.cyvonia.cam.android.flowcenter;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.newTodo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Flow centre (workbench tile 81): the flows waiting for the manager come from the stand-in, shown by
 * their text; a general flow is agreed and another rejected with its reason from the list's buttons.
 */
public class FlowCenterTest extends AppTestBase {

    @Test
    public void waitingFlowsAreListed() throws Exception {
        newTodo("李明的采购申请（流程）").put("description", "打印纸十箱");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, FlowCenterListActivity.class);
        intent.putExtra("back", "工作");
        FlowCenterListActivity flows = Robolectric.buildActivity(FlowCenterListActivity.class, intent).setup().get();
        waitFor(() -> find(root(flows), "打印纸十箱") != null);
    }

    @Test
    public void generalFlowsAreAgreedAndRejectedFromTheList() throws Exception {
        // two overtime requests (general flows, type id 2) waiting for the manager
        JSONObject agreed = newTodo("李明的加班申请（同意）").put("typeid", "2").put("typename", "加班申请")
                .put("description", "周六盘点加班");
        JSONObject rejected = newTodo("李明的加班申请（拒绝）").put("typeid", "2").put("typename", "加班申请")
                .put("description", "周日补录加班");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        waitFor(() -> find(root(flows), "周六盘点加班") != null && find(root(flows), "周日补录加班") != null);

        find(rowOf(find(root(flows), "周六盘点加班")), "同意").performClick();
        waitFor(() -> "已同意".equals(agreed.optString("state")));

        find(rowOf(find(root(flows), "周日补录加班")), "拒绝").performClick();
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "本周无需加班");
        click(reject, R.id.btn_submit);
        waitFor(() -> "已拒绝".equals(rejected.optString("state")));
        assertTrue(rejected.optJSONArray("tracks").toString().contains("本周无需加班"));
    }
}
