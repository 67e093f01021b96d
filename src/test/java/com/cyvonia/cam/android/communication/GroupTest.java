package com.cyvonia.cam.android.communication;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Discussion groups: the groups the staff belongs to come from the stand-in. */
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
}
