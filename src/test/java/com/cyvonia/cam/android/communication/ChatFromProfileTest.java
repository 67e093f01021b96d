package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;

import org.junit.Test;

/** Chat switched on for the company: a colleague's profile, reached from the Me tab's address book, opens a chat with him. */
public class ChatFromProfileTest extends AppTestBase {

    @Test
    public void colleaguesProfileOpensAChatWithHim() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        // the Me tab's address book
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.address_book_lay);
        Activity book = next(me);
        press(book, "王经理");
        ProfileEditingActivity profile = next(book);
        press(profile, "发消息");

        ChatActivity chat = next(profile);
        assertEquals("s1", chat.getIntent().getStringExtra(ChatActivity.USER));
        type(chat, R.id.msg_et, "下午的会议材料已发您邮箱");
        click(chat, R.id.send_btn);
        waitFor(() -> server().store().where("chatmsgs", r -> "s1".equals(r.optString("to"))
                && r.optJSONObject("body") != null
                && "下午的会议材料已发您邮箱".equals(r.optJSONObject("body").optString("text"))).size() == 1);
    }
}
