package com.cyvonia.cam.android.hasdealt;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.newTodo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.hasdealt.activity.HasDealtActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Handled items (workbench tile 73): what the manager decided shows on the "我审批的" page. */
public class HasDealtTest extends AppTestBase {

    @Test
    public void aDecidedTodoIsListedAsHandled() throws Exception {
        JSONObject todo = newTodo("李明的采购申请（已办）");
        todo.put("state", "已同意").put("handledtime", System.currentTimeMillis());
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, HasDealtActivity.class);
        intent.putExtra("back", "工作");
        HasDealtActivity handled = Robolectric.buildActivity(HasDealtActivity.class, intent).setup().get();
        waitFor(() -> find(root(handled), "李明的采购申请（已办）") != null);
    }
}
