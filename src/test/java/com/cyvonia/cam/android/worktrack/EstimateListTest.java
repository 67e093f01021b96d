package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 任务评价's lists, answered by the stand-in. */
public class EstimateListTest extends EstimateTestBase {

    /** 王经理's 评价 of his task, past its end with 张华 added: 待评价 lists its members 李明 and 张华. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderSeesHisMembersToEvaluate() {
        MissionEstimateListActivity list = openEstimates(signIn(MANAGER, PASSWORD));
        List<String> names = rowTexts(list, R.id.mission_estimate_undone_list, R.id.item_estimate_undone_name);
        assertTrue(names.toString(), names.contains("李明") && names.contains("张华"));
        assertTrue(list.findViewById(R.id.mission_estimate_undone).isShown());
    }

    /** 李明, a member of the task past its end, opens 评价 from his own 查看详情: 已评价 only, no 待评价. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberSeesTheEvaluatedOnly() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        openEstimates(main);
        MissionEstimateListActivity list = openEstimates(switchUser(main, STAFF, PASSWORD));
        assertTrue(rowTexts(list, R.id.mission_estimate_undone_list, R.id.item_estimate_undone_name).isEmpty());
        assertFalse(list.findViewById(R.id.mission_estimate_undone).isShown());
        assertTrue(list.findViewById(R.id.mission_estimate_done_list).isShown());
    }
}
