package com.cyvonia.cam.android.flowcenter;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.newTodo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Flow centre (workbench tile 81): the flows waiting for the manager come from the stand-in, shown by their text. */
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
}
