package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.RecentActivity;
import com.cyvonia.cam.android.communication.activity.SearchChatHisActivity;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.view.SlipButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat: a text typed in the chat screen reaches the stand-in and shows in the chats tab; a text
 * from the other side shows in the open chat, which reports it read; a sent text is found by the
 * chat history search; an empty text is refused with the app's message.
 */
public class ChatTest extends AppTestBase {

    /** The chat with the manager (seed staff s1), opened as the chats tab and the address book open it. */
    private ChatActivity openChatWithManager(CAMActivity main) {
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra(ChatActivity.USER, "s1");
        intent.putExtra(ChatActivity.RECEIVE_TYPE, 1);
        intent.putExtra(ChatActivity.USER_NAME, "王经理");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private JSONObject sentMessage(String text) {
        for (JSONObject row : server().store().all("chatmsgs")) {
            JSONObject body = row.optJSONObject("body");
            if ("s1".equals(row.optString("to")) && body != null && text.equals(body.optString("text"))) {
                return row;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void textMessageReachesServerAndShowsInChatsTab() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        ChatActivity chat = openChatWithManager(main);
        type(chat, R.id.msg_et, "明天上午九点开会");
        click(chat, R.id.send_btn);

        waitFor(() -> sentMessage("明天上午九点开会") != null);
        JSONObject row = sentMessage("明天上午九点开会");
        assertEquals("s2", row.optString("from"));
        assertEquals(4, row.optInt("kind"));
        assertTrue(shows(chat, "明天上午九点开会"));

        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
        waitFor(() -> shows(recent, "明天上午九点开会"));
    }

    /**
     * On a phone-sized screen the chat's title right button opens 聊天信息 (the chat's info screen);
     * a tap where 置顶聊天's switch is drawn turns it on and puts the chat on top.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void chatInfosSwitchTappedPutsTheChatOnTop() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        tapAt(chat, chat.findViewById(R.id.commu_title_right_layout));
        DiscussionGroupActivity info = next(chat);
        SlipButton top = info.findViewById(R.id.chatTopBtn);

        tapAt(info, top);

        waitFor(() -> app.getTopStaffSet().contains("s1"));
        assertTrue(top.getStatus());
    }

    @Test
    public void incomingMessageShowsAndIsReportedRead() throws Exception {
        // a discussion group of the two, so the base data (departments, staff, groups) is complete
        server().store().insert("chatgroups", new JSONObject().put("id", "g-chat").put("name", "项目组")
                .put("description", "").put("owner", "s1").put("create_time", 1765500000000L)
                .put("members", new JSONArray().put("s1").put("s2")));
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        // the main screen, started again with the base data complete, starts the notify long poll
        Robolectric.buildActivity(CAMActivity.class, main.getIntent()).setup();
        ChatActivity chat = openChatWithManager(main);
        // the manager's text to the staff, as the stand-in keeps it after /mobile/chat/chat
        long time = System.currentTimeMillis();
        server().store().insert("chatmsgs", new JSONObject().put("id", "m-in").put("kind", 4).put("type", 1)
                .put("from", "s1").put("to", "s2").put("createtime", time).put("readers", new JSONArray())
                .put("body", new JSONObject().put("text", "下午的材料收到了吗").put("id", "m-in")
                        .put("createtime", time).put("readstate", 1)));

        waitFor(() -> shows(chat, "下午的材料收到了吗"));
        // the open chat sends the read receipt (/mobile/chat/read)
        waitFor(() -> "s2".equals(server().store().get("chatmsgs", "m-in").optJSONArray("readers").optString(0)));
    }

    @Test
    public void sentTextIsFoundInChatHistory() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        ChatActivity chat = openChatWithManager(main);
        type(chat, R.id.msg_et, "季度报表已提交");
        click(chat, R.id.send_btn);
        waitFor(() -> sentMessage("季度报表已提交") != null);

        // the chat's settings page opens the history search with the contact
        Intent intent = new Intent(chat, SearchChatHisActivity.class);
        ChatMessage contact = new ChatMessage();
        contact.setReceiveType(1);
        contact.setUserName("王经理");
        contact.setUserId("s1");
        intent.putExtra(SearchChatHisActivity.EXTRA_DATA, contact);
        SearchChatHisActivity search = Robolectric.buildActivity(SearchChatHisActivity.class, intent).setup().get();
        type(search, R.id.searcHEdt, "报表");
        ListView list = (ListView) search.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(shows(list.getAdapter().getView(0, null, list), "季度报表已提交"));
    }

    @Test
    public void emptyMessageIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        ChatActivity chat = openChatWithManager(main);
        int before = server().store().all("chatmsgs").size();
        type(chat, R.id.msg_et, "   ");
        click(chat, R.id.send_btn);

        waitFor(() -> "消息不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("chatmsgs").size());
    }
}
