package com.cyvonia.cam.android.communication;

import static com.cyvonia.cam.android.communication.ChatTest.listed;
import static com.cyvonia.cam.android.communication.ChatTest.managersChatWithStaff;
import static com.cyvonia.cam.android.communication.ChatTest.openChatWithManager;
import static com.cyvonia.cam.android.communication.ChatTest.tapTool;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.service.DownloadChatFileService;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A chat's file, sent by the tool panel's 文件, in a class of its own: the stand-in and the app's
 * background work start fresh, so no earlier test's 王经理 takes the message first.
 */
public class ChatFileTest extends AppTestBase {

    /**
     * 李明 taps "+" and the panel's 文件, picks a file of the phone in the 本地 tab and sends it; in
     * 王经理's chat the file's bubble, tapped, downloads it, and tapped again opens it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fileSentOpensFromTheChat() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = "周会纪要.txt";
        Files.write(new File(Environment.getExternalStoragePublicDirectory(""), name).toPath(), "周五前交方案".getBytes("UTF-8"));

        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChatActivity chat = openChatWithManager(main);
        tapTool(chat, "文件");
        FileActivity files = next(chat);
        click(files, R.id.chat_choose_file_local);
        waitFor(() -> textView(layOut(files), name) != null);
        View row = textView(files, name);
        while (row.findViewById(R.id.item_local_layout) == null) {
            row = (View) row.getParent();
        }
        tapAt(files, row.findViewById(R.id.item_local_layout));
        tapAt(files, files.findViewById(R.id.chat_choose_file_multi_send));
        returnResult(chat, files);

        waitFor(() -> listed(chat, 6) == 1);
        waitFor(() -> !server().store().where("chatmsgs", r -> "s2".equals(r.optString("from")) && r.optInt("type") == 5).isEmpty());
        String ossid = server().store().where("chatmsgs", r -> r.optInt("type") == 5).get(0).getJSONObject("body").getString("ossid");
        // one phone: a long poll of 李明's answered after his sign-off moves the tenant's notify
        // time past the file, so 王经理 signs in right after one has answered (the next is held
        // NOTIFY_WAIT_MS)
        long polled = app.getSpUtil(app.getTenant()).getLastNotifyTime();
        waitFor(() -> app.getSpUtil(app.getTenant()).getLastNotifyTime() > polled);
        ChatActivity managers = managersChatWithStaff(this, main);
        waitFor(() -> listed(managers, 6) == 1 && textView(layOut(managers), name) != null);
        View bubble = textView(managers, name);
        // the bubble that holds the name
        while (((View) bubble.getParent()).getId() != R.id.itemLay) {
            bubble = (View) bubble.getParent();
        }
        tapAt(managers, bubble);
        // the download the chat starts, run as the host would
        Robolectric.buildService(DownloadChatFileService.class, startedService(DownloadChatFileService.class)).create().startCommand(0, 1);
        // kept in the chat's file folder under its name with the stored file's id
        File got = new File(FileUtils.getChatFilePathDir(), name.replace(".txt", "_" + ossid + ".txt"));
        // the file is made before its bytes come: the download is done once the chat marks it downloaded
        ListView list = managers.findViewById(R.id.msg_listView);
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ChatMessage && ((ChatMessage) item).getMsgType() == 6
                        && JSONParseHelper.parseFileBody(((ChatMessage) item).getContent()).getStatus() == 4) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("周五前交方案", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
        tapAt(managers, bubble);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(got.getName(), open.getData().getLastPathSegment());
    }
}
