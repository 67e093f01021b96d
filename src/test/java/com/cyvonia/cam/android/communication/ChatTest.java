package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.ChatHisPicActivity;
import com.cyvonia.cam.android.communication.activity.ChatHistoryDetailActivity;
import com.cyvonia.cam.android.communication.activity.LocationActivity;
import com.cyvonia.cam.android.communication.activity.RecentActivity;
import com.cyvonia.cam.android.communication.activity.SearchActivity;
import com.cyvonia.cam.android.communication.activity.SearchChatHisActivity;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.choosemultipics.ImageGridActivity;
import com.cyvonia.cam.android.communication.choosemultipics.PhotoAlbumActivity;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.http.DoNotifyTask;
import com.cyvonia.cam.android.communication.service.UploadChatPicService;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.view.SlipButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat: a text typed in the chat screen reaches the stand-in and shows in the chats tab; a text
 * from the other side shows in the open chat, which reports it read; a sent text is found by the
 * chat history search; an empty text is refused with the app's message.
 */
public class ChatTest extends AppTestBase {

    /** The chat with the manager (seed staff s1), opened as the chats tab and the address book open it. */
    static ChatActivity openChatWithManager(CAMActivity main) {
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

    /**
     * On a phone's screen 李明 long-presses his text: the menu reads 复制, and 复制, tapped where the
     * menu draws it, puts the text on the clipboard.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textCopiedFromTheLongPressMenu() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        ChatActivity chat = openChatWithManager(main);
        type(chat, R.id.msg_et, "周三下午三点评审");
        click(chat, R.id.send_btn);
        waitFor(() -> textView(layOut(chat), "周三下午三点评审") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame is drawn
        View bubble = textView(chat, "周三下午三点评审");
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        shadowOf(Looper.getMainLooper()).idle(); // the menu is laid out
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();

        tapIn(menu.getRootView(), menu.findViewById(R.id.pop_copy_body)); // 复制

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周三下午三点评审", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * On a phone's screen 李明 long-presses his text, picks 多选 and his second text, 转发 and 合并转发,
     * then 王经理's row of 最近聊天 and 发送, each tapped where it is drawn: the two texts reach the
     * stand-in as one merged forward, its lines the texts with his name (what 王经理's phone is given),
     * and his own chat lists it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoTextsForwardedMergedByTaps() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        for (String text : new String[] {"周一例会改到十点", "请带上周报"}) {
            type(chat, R.id.msg_et, text);
            click(chat, R.id.send_btn);
            waitFor(() -> sentMessage(text) != null);
        }
        // unsent texts can't be forwarded: the rows drawn once the app has the stand-in's answers
        waitFor(() -> sent(chat, "周一例会改到十点") && sent(chat, "请带上周报") && textView(layOut(chat), "请带上周报") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame is drawn
        View bubble = textView(chat, "周一例会改到十点");
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        tapIn(menu.getRootView(), menu.findViewById(R.id.multiSelectTv)); // 多选
        View second = textView(layOut(chat), "请带上周报");
        while (second.getId() != R.id.itemLay) {
            second = (View) second.getParent();
        }
        tapAt(chat, second);
        tapAt(chat, chat.findViewById(R.id.transmitBtn));
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapIn(choice, choice.findViewById(R.id.mergeBtn)); // 合并转发
        Activity choose = next(chat);
        waitFor(() -> textView(layOut(choose), "王经理") != null);
        View recent = textView(choose, "王经理");
        while (recent.getId() != R.id.recent_list_item_front) {
            recent = (View) recent.getParent();
        }
        tapAt(choose, recent);
        View send = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapIn(send, send.findViewById(R.id.sendBtn));

        waitFor(() -> !server().store().where("chatmsgs", r -> "s2".equals(r.optString("from")) && r.optInt("type") == 11).isEmpty());
        JSONArray merged = server().store().where("chatmsgs", r -> "s2".equals(r.optString("from")) && r.optInt("type") == 11)
                .get(0).getJSONObject("body").getJSONObject("chathistory").getJSONArray("list");
        assertEquals("[\"李明:周一例会改到十点\",\"李明:请带上周报\"]", merged.toString());

        // his own chat, opened again (every few seconds) until his phone has the forward
        ChatActivity[] mine = {chat};
        long[] reopen = {System.currentTimeMillis() + 3000};
        waitFor(() -> {
            if (System.currentTimeMillis() > reopen[0]) {
                reopen[0] = System.currentTimeMillis() + 3000;
                mine[0] = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
            }
            return forwardLines(mine[0]).contains("李明:周一例会改到十点\n李明:请带上周报");
        });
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

    /** 李明 texts 王经理; 王经理's chat with 李明, signed in after him on the phone, shows it. */
    private ChatActivity managersChatWithText(String text) {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        type(chat, R.id.msg_et, text);
        click(chat, R.id.send_btn);
        waitFor(() -> sent(chat, text));
        ChatActivity managers = managersChatWithStaff(this, main);
        waitFor(() -> shows(layOut(managers), text));
        return managers;
    }

    /** A long press on the view of this id within the row that shows the text. */
    private static void longPress(Activity activity, String text, int id) {
        View row = textView(layOut(activity), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        longPressAt(activity, row.findViewById(id));
    }

    /** On a 360x640 screen 王经理 long-presses 李明's avatar by his text and lets go: the call and message dialog shows, no profile over it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void senderAvatarLongPressedOpensNoProfile() {
        ChatActivity managers = managersChatWithText("明早九点出发");
        longPress(managers, "明早九点出发", R.id.chat_left_icon);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(managers).getNextStartedActivity());
    }

    /**
     * On a 360x640 screen 王经理 forwards 李明's text merged (多选, 转发, 合并转发, 李明, 发送), opens the
     * record from his chat and long-presses 李明's avatar in it: the call and message dialog shows, no
     * profile over it. (王经理 forwards, so 李明's forward in twoTextsForwardedMergedByTaps stays his only one.)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarLongPressedInForwardedRecordOpensNoProfile() {
        ChatActivity chat = managersChatWithText("报价单已发邮箱");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame is drawn
        View bubble = textView(chat, "报价单已发邮箱");
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        tapIn(menu.getRootView(), menu.findViewById(R.id.multiSelectTv)); // 多选
        tapAt(chat, chat.findViewById(R.id.transmitBtn));
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapIn(choice, choice.findViewById(R.id.mergeBtn)); // 合并转发
        Activity choose = next(chat);
        waitFor(() -> textView(layOut(choose), "李明") != null);
        View recent = textView(choose, "李明");
        while (recent.getId() != R.id.recent_list_item_front) {
            recent = (View) recent.getParent();
        }
        tapAt(choose, recent);
        View send = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapIn(send, send.findViewById(R.id.sendBtn));
        waitFor(choose::isFinishing);
        returnResult(chat, choose); // the chat leaves 多选
        waitFor(() -> textView(layOut(chat), "李明:报价单已发邮箱") != null);
        tapAt(chat, textView(chat, "李明:报价单已发邮箱"));
        ChatHistoryDetailActivity record = next(chat);
        waitFor(() -> textView(layOut(record), "报价单已发邮箱") != null);
        longPress(record, "报价单已发邮箱", R.id.avatarImg);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(record).getNextStartedActivity());
    }

    /**
     * 李明 sends two texts to 王经理, long-presses the last one, 撤回 and 撤回: his chat and chats tab read
     * it as recalled, and so do 王经理's.
     */
    @Test
    public void lastTextRecalledReadsRecalledOnBothSides() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        for (String text : new String[] {"下午三点对账", "改到四点"}) {
            type(chat, R.id.msg_et, text);
            click(chat, R.id.send_btn);
            waitFor(() -> sentMessage(text) != null);
        }
        // its own two texts, sent (an unsent one offers no 撤回)
        waitFor(() -> sent(chat, "下午三点对账") && sent(chat, "改到四点"));
        textView(chat, "改到四点").performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recallTv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.recallBtn).performClick();

        waitFor(() -> shows(chat, MessageAdapter.RECALL_MSG_SEND));
        // the chats tab reads his last message as recalled too
        main.switchTabs(2);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof RecentActivity);
        Activity recent = main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> shows(recent, MessageAdapter.RECALL_MSG_SEND));
        assertFalse(shows(recent, "改到四点"));
        // 王经理's chat with 李明, opened again (every few seconds) until his phone has the messages
        ChatActivity managers = managersChatWithStaff(this, main);
        ChatActivity[] again = {managers};
        long[] reopen = {System.currentTimeMillis() + 3000};
        waitFor(() -> {
            if (System.currentTimeMillis() > reopen[0]) {
                reopen[0] = System.currentTimeMillis() + 3000;
                again[0] = Robolectric.buildActivity(ChatActivity.class, managers.getIntent()).setup().get();
            }
            return shows(again[0], MessageAdapter.RECALL_MSG_COME) && shows(again[0], "下午三点对账");
        });
        assertTrue(shows(again[0], "“李明”" + MessageAdapter.RECALL_MSG_COME));
        RecentActivity managersRecent = Robolectric.buildActivity(RecentActivity.class).setup().get();
        waitFor(() -> shows(managersRecent, "“李明”" + MessageAdapter.RECALL_MSG_COME));
    }

    /** Whether the open chat lists its own text as sent (the app has the stand-in's answer). */
    private static boolean sent(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.msg_listView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object m = list.getAdapter().getItem(i);
            if (m instanceof ChatMessage && text.equals(((ChatMessage) m).getContent()) && ((ChatMessage) m).getIsSend() == 1) {
                return true;
            }
        }
        return false;
    }

    /** The lines of the merged forwards that the chat's rows read (chathistory.list, one a line). */
    private static String forwardLines(ChatActivity chat) {
        StringBuilder lines = new StringBuilder();
        ListView list = chat.findViewById(R.id.msg_listView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object m = list.getAdapter().getItem(i);
            if (m instanceof ChatMessage && ((ChatMessage) m).getMsgType() == 11) {
                try {
                    JSONArray history = new JSONObject(((ChatMessage) m).getContent()).optJSONObject("chathistory").optJSONArray("list");
                    for (int j = 0; j < history.length(); j++) {
                        lines.append(history.optString(j)).append('\n');
                    }
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return lines.toString();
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

    /** A sent text with a bracket in it is found by the chat history search for "(", the row showing it. */
    @Test
    public void textWithABracketIsFoundInChatHistory() {
        ChatActivity chat = openChatWithManager(signIn(STAFF, PASSWORD));
        type(chat, R.id.msg_et, "报表(初稿)已提交");
        click(chat, R.id.send_btn);
        waitFor(() -> sentMessage("报表(初稿)已提交") != null);

        Intent intent = new Intent(chat, SearchChatHisActivity.class);
        ChatMessage contact = new ChatMessage();
        contact.setReceiveType(1);
        contact.setUserName("王经理");
        contact.setUserId("s1");
        intent.putExtra(SearchChatHisActivity.EXTRA_DATA, contact);
        SearchChatHisActivity search = Robolectric.buildActivity(SearchChatHisActivity.class, intent).setup().get();
        type(search, R.id.searcHEdt, "(");
        ListView list = (ListView) search.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(shows(layOut(search), "报表(初稿)已提交"));
    }

    @Test
    public void searchEndsItsWaitMarkOnceTheGroupsCome() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(2);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof RecentActivity);
        Activity recent = main.getLocalActivityManager().getCurrentActivity();
        click(recent, R.id.recent_search);
        SearchActivity search = next(recent);
        letRequestsEnd();
        View wait = search.findViewById(R.id.baffleLayout);
        waitFor(() -> wait.getVisibility() == View.GONE);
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

    /** Taps "+" under the chat's input, then the tool panel's cell with this word, each where it is drawn. */
    static void tapTool(ChatActivity chat, String word) {
        tapAt(chat, chat.findViewById(R.id.other_add_btn));
        TextView label = textView(layOut(chat), word);
        tapAt(chat, ((View) label.getParent()).findViewById(R.id.chat_tool_iv));
    }

    /** The messages of this type (2 picture, 4 location, 6 file) that the open chat lists. */
    static int listed(ChatActivity chat, int type) {
        ListView list = chat.findViewById(R.id.msg_listView);
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getMsgType() == type) {
                n++;
            }
        }
        return n;
    }

    /** 王经理 signs in on the phone after 李明 and opens his chat with 李明 once the base data is in. */
    static ChatActivity managersChatWithStaff(AppTestBase test, CAMActivity main) {
        Activity splash = test.signOff(main);
        // one phone for both: 李明's last long poll (sent before 注销) ends before 王经理 signs in, as
        // on a phone of his own; answered after his sign-in, its notify time (past 李明's texts)
        // would be kept as 王经理's, and his phone would never ask for those texts
        waitFor(() -> {
            DoNotifyTask poll = CAMApp.getInstance().getDoNotifyTaskMap().get("donotifytask_key");
            return poll == null || poll.getStatus() == android.os.AsyncTask.Status.FINISHED;
        });
        main = signIn(splash, MANAGER, PASSWORD);
        test.runBaseDataService();
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra(ChatActivity.USER, "s2");
        intent.putExtra(ChatActivity.RECEIVE_TYPE, 1);
        intent.putExtra(ChatActivity.USER_NAME, "李明");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * 李明 taps "+" and the panel's 图片: the album lists the phone's photo (its file in DCIM, as the
     * media store lists it), he opens the folder, picks the photo and sends it; the picture is
     * uploaded (the upload then ends, broadcasting its end) and reaches 王经理's chat with 李明.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pictureFromTheAlbumReachesTheManager() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a photo the camera saved to the phone's media store (DCIM), where the album reads it
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "会场" + System.nanoTime() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(90, 140, 200));
        File file;
        try (Cursor row = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            file = new File(row.moveToFirst() ? row.getString(0) : "");
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        tapTool(chat, "图片");
        PhotoAlbumActivity album = next(chat);

        waitFor(() -> textView(layOut(album), "DCIM") != null);
        tapAt(album, textView(album, "DCIM"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid's click follows the press
        ImageGridActivity grid = next(album);
        GridView photos = grid.findViewById(R.id.gridview);
        layOut(grid);
        tapAt(grid, photos.getChildAt(0).findViewById(R.id.choose_multi_item_image));
        layOut(grid);
        tapAt(grid, grid.findViewById(R.id.choose_multi_send));

        waitFor(() -> listed(chat, 2) == 1);
        // the picture's upload that the chat starts, run as the host would
        Robolectric.buildService(UploadChatPicService.class, startedService(UploadChatPicService.class)).create().startCommand(0, 1);
        waitFor(() -> !server().store().where("chatmsgs", r -> "s2".equals(r.optString("from")) && r.optInt("type") == 2).isEmpty());
        // the upload's end: the tenant is no longer marked busy and the end status is broadcast
        assertEquals("", app.getUploadServiceTenant(4));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UploadChatPicService.UPLOAD_CHAT_STARTEND_INTENT_FILTER.equals(i.getAction())
                && i.getIntExtra(UploadChatPicService.RUN_STATUS, -1) == UploadChatPicService.STATUS_SUCCESS));
        ChatActivity managers = managersChatWithStaff(this, main);
        waitFor(() -> listed(managers, 2) == 1);
    }

    /**
     * 李明 sends two photos of the album at once; from the chat's 聊天信息, 查找聊天记录 → 图片 lists both
     * in a row of four, and the second, tapped where drawn, opens in the photo viewer.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void secondPictureOfTheHistoryOpens() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo(Color.BLUE);
        photo(Color.RED);
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        tapTool(chat, "图片");
        PhotoAlbumActivity album = next(chat);
        waitFor(() -> textView(layOut(album), "DCIM") != null);
        tapAt(album, textView(album, "DCIM"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid's click follows the press
        ImageGridActivity grid = next(album);
        GridView photos = grid.findViewById(R.id.gridview);
        layOut(grid);
        tapAt(grid, photos.getChildAt(0).findViewById(R.id.choose_multi_item_image));
        tapAt(grid, photos.getChildAt(1).findViewById(R.id.choose_multi_item_image));
        tapAt(grid, grid.findViewById(R.id.choose_multi_send));
        waitFor(() -> listed(chat, 2) == 2);

        tapAt(chat, chat.findViewById(R.id.commu_title_right_layout));
        DiscussionGroupActivity info = next(chat);
        tapAt(info, info.findViewById(R.id.chatHisLay));
        SearchChatHisActivity search = next(info);
        tapAt(search, textView(search, "图片"));
        ChatHisPicActivity pictures = next(search);
        ListView days = pictures.findViewById(R.id.listview);
        waitFor(() -> layOut(pictures) != null && days.getChildCount() > 0);
        GridView row = days.getChildAt(0).findViewById(R.id.gridView);
        tapAt(pictures, row.getChildAt(1).findViewById(R.id.picImg));

        Intent viewer = shadowOf(pictures).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_index", -1));
    }

    /** A photo the camera saved to the phone's media store (DCIM), where the album reads it. */
    private void photo(int colour) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "会场" + System.nanoTime() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(colour);
        File file;
        try (Cursor row = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            file = new File(row.moveToFirst() ? row.getString(0) : "");
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** 李明 taps "+" and the panel's 位置: the location screen finds him and he sends it; 王经理's chat shows the address. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationReachesTheManager() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("cam_location", Context.MODE_PRIVATE).edit()
                .putString("location", "31.2355,121.4801,上海市黄浦区南京东路100号").commit();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        tapTool(chat, "位置");
        LocationActivity location = next(chat);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the fix arrives
        // the map (its holder, under the title bar) is drawn, centred on the place
        assertTrue(((ViewGroup) layOut(location).findViewById(R.id.send_map_layout)).getChildAt(0).getHeight() > 0);
        tapAt(location, location.findViewById(R.id.chat_sendLoc_title_right_layout));
        waitFor(location::isFinishing);
        returnResult(chat, location);

        waitFor(() -> listed(chat, 4) == 1);
        ChatActivity managers = managersChatWithStaff(this, main);
        waitFor(() -> shows(managers, "南京东路100号"));
    }
}
