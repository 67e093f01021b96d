package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.ChatHisStaffDetailActivity;
import com.cyvonia.cam.android.communication.activity.ChatHistStaffActivity;
import com.cyvonia.cam.android.communication.activity.SearchChatHisActivity;
import com.cyvonia.cam.android.communication.group.activity.DeleteMemberActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupListActivity;
import com.cyvonia.cam.android.communication.group.activity.StaffListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Discussion groups: the groups the staff belongs to come from the stand-in; a group started from
 * the chats tab with two colleagues is created there, and a text sent to it reaches it.
 */
public class GroupTest extends AppTestBase {

    @Test
    public void groupOfTheStaffIsListed() throws Exception {
        // a group the manager created with the staff in it, as the stand-in keeps it after
        // /mobile/chat/operation (kind 2, type 1)
        server().store().insert("chatgroups", new JSONObject().put("id", "g-test").put("name", "年会筹备组")
                .put("description", "").put("owner", "s1").put("create_time", 1765500000000L)
                .put("members", new JSONArray().put("s1").put("s2")));
        CAMActivity main = signIn(STAFF, PASSWORD);
        // the chats tab opens the group list from its "讨论组" entry
        DiscussionGroupListActivity list = Robolectric.buildActivity(DiscussionGroupListActivity.class,
                new Intent(main, DiscussionGroupListActivity.class)).setup().get();
        waitFor(() -> ChatTest.shows(list, "年会筹备组"));
    }

    /** A list of groups longer than the screen, dragged up, binds the rows that come in without asking for a redraw. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupListDraggedAsksNoRedraw() throws Exception {
        for (int i = 1; i <= 15; i++) {
            server().store().insert("chatgroups", new JSONObject().put("id", "g-" + i).put("name", "项目组" + i)
                    .put("description", "").put("owner", "s1").put("create_time", 1765500000000L + i)
                    .put("members", new JSONArray().put("s1").put("s2")));
        }
        CAMActivity main = signIn(STAFF, PASSWORD);
        DiscussionGroupListActivity list = Robolectric.buildActivity(DiscussionGroupListActivity.class,
                new Intent(main, DiscussionGroupListActivity.class)).setup().get();
        ListView rows = views(list.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> rows.getAdapter() != null && ChatTest.shows(layOut(list), "项目组"));
        letRequestsEnd();
        AtomicInteger redraws = new AtomicInteger();
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });

        dragAt(list, rows, 0, -400);

        assertEquals(0, redraws.get());
    }

    @Test
    public void groupStartedFromChatsTab() throws Exception {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the staff the picker lists
        ChatActivity chat = startGroup(groupList(main));
        List<JSONObject> groups = server().store().all("chatgroups");
        JSONObject group = groups.get(groups.size() - 1);
        assertEquals("[\"s2\",\"s3\",\"s1\"]", group.getJSONArray("members").toString());
        type(chat, R.id.msg_et, "周五前交方案");
        click(chat, R.id.send_btn);

        waitFor(() -> server().store().all("chatmsgs").stream().anyMatch(m -> group.optString("id")
                .equals(m.optString("to")) && "周五前交方案".equals(m.optJSONObject("body").optString("text"))));
    }

    /**
     * On a phone's screen the staff picker's back, tapped where the title bar draws it once the rows
     * have come, leaves the picker (its wait layer starts gone and lies below the title bar).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staffListsBackTappedLeavesIt() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        DiscussionGroupListActivity list = groupList(main);
        click(list, R.id.add_group); // 发起讨论组
        StaffListActivity picker = next(list);
        waitFor(() -> textView(picker, "李明") != null);
        assertEquals(View.GONE, picker.findViewById(R.id.choose_staffs_baffle_layout).getVisibility());

        tapAt(picker, picker.findViewById(R.id.goout_select_lay));

        assertTrue(picker.isFinishing());
    }

    /** A name typed in the staff picker before its staff have come from the stand-in leaves it open; they then list. */
    @Test
    public void staffListSearchedBeforeItsStaffCame() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        DiscussionGroupListActivity list = groupList(main);
        click(list, R.id.add_group); // 发起讨论组
        StaffListActivity picker = next(list);
        type(picker, R.id.search_box, "李明");
        waitFor(() -> textView(picker, "李明") != null);
    }

    /**
     * On a 360x640 screen 王经理 starts a group with 李明 and 张华 and writes to it; from the group's
     * 聊天信息, 查找聊天记录 shows 按成员, which, tapped where drawn, lists the members; his own row
     * lists his text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupHistorySearchedByMember() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        ChatActivity chat = startGroup(groupList(main));
        type(chat, R.id.msg_et, "下周一交季度总结");
        click(chat, R.id.send_btn);
        waitFor(() -> server().store().all("chatmsgs").stream().anyMatch(m -> "下周一交季度总结"
                .equals(m.optJSONObject("body").optString("text"))));

        tapAt(chat, chat.findViewById(R.id.commu_title_right_layout));
        DiscussionGroupActivity info = next(chat);
        ChatTest.layOut(info);
        tapAt(info, info.findViewById(R.id.chatHisLay));
        SearchChatHisActivity search = next(info);
        tapAt(search, textView(search, "按成员"));
        ChatHistStaffActivity members = next(search);
        waitFor(() -> textView(ChatTest.layOut(members), "张华") != null);
        tapAt(members, textView(members, "王经理"));
        ChatHisStaffDetailActivity his = next(members);
        waitFor(() -> textView(ChatTest.layOut(his), "下周一交季度总结") != null);
    }

    /**
     * On a 360x640 screen 李明, in the history of 王经理's texts in their group (按成员, 王经理), long-presses
     * 王经理's avatar and lets go: the call and message dialog shows, and no profile opens over it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarLongPressedInHistoryOpensNoProfile() throws Exception {
        server().store().insert("chatgroups", new JSONObject().put("id", "g-his").put("name", "季度总结组")
                .put("description", "").put("owner", "s1").put("create_time", 1765500000000L)
                .put("members", new JSONArray().put("s1").put("s2")));
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        // the main screen, started again with the base data complete, starts the notify long poll
        Robolectric.buildActivity(CAMActivity.class, main.getIntent()).setup();
        // 王经理's text to the group, as the stand-in keeps it after /mobile/chat/chat
        long time = System.currentTimeMillis();
        server().store().insert("chatmsgs", new JSONObject().put("id", "m-his").put("kind", 5).put("type", 1)
                .put("from", "s1").put("to", "g-his").put("createtime", time).put("readers", new JSONArray())
                .put("body", new JSONObject().put("text", "周三下午碰头").put("id", "m-his")
                        .put("createtime", time).put("readstate", 1)));
        DiscussionGroupListActivity list = groupList(main);
        waitFor(() -> textView(layOut(list), "季度总结组") != null);
        tapAt(list, textView(list, "季度总结组"));
        ChatActivity his = next(list);
        waitFor(() -> textView(ChatTest.layOut(his), "周三下午碰头") != null);
        tapAt(his, his.findViewById(R.id.commu_title_right_layout));
        DiscussionGroupActivity info = next(his);
        ChatTest.layOut(info);
        tapAt(info, info.findViewById(R.id.chatHisLay));
        SearchChatHisActivity search = next(info);
        tapAt(search, textView(search, "按成员"));
        ChatHistStaffActivity members = next(search);
        waitFor(() -> textView(ChatTest.layOut(members), "王经理") != null);
        tapAt(members, textView(members, "王经理"));
        ChatHisStaffDetailActivity texts = next(members);
        waitFor(() -> textView(ChatTest.layOut(texts), "周三下午碰头") != null);
        longPressAt(texts, texts.findViewById(R.id.avatarImg));

        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(texts).getNextStartedActivity());
    }

    /**
     * On a 360x640 screen 王经理, from his new group's 聊天信息, opens 删除成员: 张华's red mark, tapped
     * where drawn, shows 删除, and 删除, tapped, takes 张华 out of the group on the stand-in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberDeletedFromDeleteMember() throws Exception {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        ChatActivity chat = startGroup(groupList(main));
        tapAt(chat, chat.findViewById(R.id.commu_title_right_layout));
        DiscussionGroupActivity info = next(chat);
        tapAt(info, info.findViewById(R.id.delete_member_lay));
        DeleteMemberActivity delete = next(info);
        waitFor(() -> textView(ChatTest.layOut(delete), "张华") != null);
        View row = textView(delete, "张华");
        while (row.findViewById(R.id.delete_icon) == null) {
            row = (View) row.getParent();
        }

        tapAt(delete, row.findViewById(R.id.delete_icon));
        tapAt(delete, row.findViewById(R.id.delete_btn));

        String id = chat.getIntent().getStringExtra(ChatActivity.USER);
        waitFor(() -> server().store().get("chatgroups", id).optJSONArray("members").length() == 2);
        assertEquals("[\"s2\",\"s1\"]", server().store().get("chatgroups", id).getJSONArray("members").toString());
    }

    /** The chats tab's 讨论组, opened by the signed-in staff. */
    private static DiscussionGroupListActivity groupList(CAMActivity main) {
        View tab = main.getShowBadgeView(2); // 2: the chats tab
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        waitFor(() -> true);
        Activity recent = main.getLocalActivityManager().getCurrentActivity();
        click(recent, R.id.recent_group); // 讨论组
        return next(recent);
    }

    /** 发起讨论组 with 李明 and 张华 picked and 完成: the new group's chat. */
    private static ChatActivity startGroup(DiscussionGroupListActivity list) {
        click(list, R.id.add_group); // 发起讨论组
        Intent toPicker = shadowOf(list).getNextStartedActivityForResult().intent;
        StaffListActivity picker = Robolectric.buildActivity(StaffListActivity.class, toPicker).setup().get();
        tapStaffRow(picker, "李明");
        tapStaffRow(picker, "张华");
        click(picker, R.id.add_finish_lay);
        waitFor(picker::isFinishing);
        shadowOf(list).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return next(list);
    }
}
