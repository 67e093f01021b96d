package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A task's 参与者 or 抄送 changed from its detail (the work track's task, its card's 查看详情):
 * saved, the task's detail opened again lists its members and cc as changed. On a phone screen,
 * each control tapped where it is drawn. A class of its own: it changes the seeded task's
 * members.
 */
public class TaskMembersTest extends EstimateTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderAddsAMemberThatHisDetailKeeps() {
        // 王经理 leads 门店改造方案 (李明 its member): 参与者 → 张华 added → 保存
        MissionLogCardActivity card = openCard(signIn(MANAGER, PASSWORD));
        MissionFormActivity form = (MissionFormActivity) openDetail(card);
        scrollTo(form, form.findViewById(R.id.mission_detail_mate_layout));
        SelectStaffActivity picker = next(form);
        tapStaffRow(picker, "张华");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(form, picker);
        if (((TextView) form.findViewById(R.id.mission_detail_content)).getText().toString().trim().isEmpty()) {
            type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        }
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        letRequestsEnd();
        returnResult(card, form);

        // 查看详情 opened again lists both members
        MissionFormActivity again = (MissionFormActivity) openDetail(card);
        layOut(again);
        assertEquals("李明、张华", ((TextView) again.findViewById(R.id.mission_detail_mate)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ccAddedFromTheDetailStaysWithTheMembers() {
        // 王经理's 门店改造方案: 抄送 → 陈静 picked → 保存
        MissionLogCardActivity card = openCard(signIn(MANAGER, PASSWORD));
        MissionFormActivity form = (MissionFormActivity) openDetail(card);
        String members = ((TextView) form.findViewById(R.id.mission_detail_mate)).getText().toString();
        scrollTo(form, form.findViewById(R.id.mission_detail_cc_layout));
        SelectStaffActivity picker = next(form);
        tapStaffRow(picker, "陈静");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(form, picker);
        type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        letRequestsEnd();
        returnResult(card, form);

        // 查看详情 again: 陈静 in 抄送, the members as they were
        MissionFormActivity again = (MissionFormActivity) openDetail(card);
        assertEquals("陈静", ((TextView) again.findViewById(R.id.mission_detail_cc)).getText().toString());
        assertEquals(members, ((TextView) again.findViewById(R.id.mission_detail_mate)).getText().toString());
    }
}
