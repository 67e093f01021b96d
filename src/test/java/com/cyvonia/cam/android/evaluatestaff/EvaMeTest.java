package com.cyvonia.cam.android.evaluatestaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaDetailActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaMeActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Evaluate staff, as a member opens it from the workbench (tile 47): the evaluations received,
 * with who gave them, and the detail of one.
 */
public class EvaMeTest extends AppTestBase {

    @Test
    public void receivedEvaluationListedAndOpened() throws Exception {
        server().store().insert("evaluations", new JSONObject().put("criticid", "s1").put("staffid", "s2")
                .put("evaluationid", "ev1").put("content", "本周加班完成了上线").put("time", System.currentTimeMillis())
                .put("read", false));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, EvaMeActivity.class);
        intent.putExtra("back", "工作");
        EvaMeActivity eva = Robolectric.buildActivity(EvaMeActivity.class, intent).setup().get();

        ListView list = (ListView) eva.findViewById(R.id.list_evame);
        // the list's header and footer count as rows too: wait for the evaluation's own row
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && list.getAdapter().getView(1, null, list).findViewById(R.id.critic) != null);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("王经理", ((TextView) row.findViewById(R.id.critic)).getText().toString());
        assertEquals("工作认真", ((TextView) row.findViewById(R.id.eva)).getText().toString());

        row.findViewById(R.id.item_evame).performClick();
        EvaDetailActivity detail = next(eva);
        assertTrue(detail.getIntent().getSerializableExtra(EvaDetailActivity.EXTRA_DATA) != null);
    }
}
