/*
 * Shows the details screen for either one staff member or a discussion group, and lets the user
 * rename the group. When the "chat_info" extra is 1, onCreate shows the staff found by "recid".
 * For any other value it loads the group, fills in its members, and adds both the rename view and
 * the member view to the body layout. The field current switches between those two views. A rename
 * posts a JSON message in the background, and AlterGroupName applies the new name on success. A
 * registered receiver removes members, and results from child screens add members or open a new
 * group chat.
 */
package com.cyvonia.cam.android.communication.group.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.view.AlterDiscussionGroup;
import com.cyvonia.cam.android.communication.group.view.DiscussionGroupBody;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DiscussionGroupActivity extends BaseWatcherActivity {
    /**
     * Action of the broadcast sent through callFinishIntent just before this screen closes after a
     * new group is returned in onActivityResult.
     */
    public static final String INTENT_FILTER_FINISH_PROFILR = "intent_filter_finish_profilr";
    /**
     * Values kept in current: MEMBER_VIEW shows groupBody, and ALTER_GROUPNAME_VIEW shows
     * alterGroup together with the finish button.
     */
    private static final int MEMBER_VIEW = 0;
    private static final int ALTER_GROUPNAME_VIEW = 1;
    private CAMApp app;
    private RequestURL res;
    private LayoutProportion proportion;
    private TextView title;
    private TextView finishText;
    private ImageView gobackBtn;
    private Group group;
    private DiscussionGroupBody groupBody;
    private AlterDiscussionGroup alterGroup;
    /**
     * Which view is in front, one of the two constants above. gobackAlterGroup and onKeyDown read
     * it to choose between switching back and finishing.
     */
    private int current;
    private RelativeLayout gobackLay;
    private RelativeLayout titleLay;
    /**
     * Staff of the current tenant keyed by id, used to resolve both the single recid and every
     * member id of the group.
     */
    private HashMap<String, Staff> staffMap;
    private ArrayList<Staff> staffList;
    /**
     * New name read from alterGroup when the finish button is pressed. onPostExecute applies this
     * same value, so it must not change while a request runs.
     */
    private String groupName;
    private Utils utils;
    private Intent callFinishIntent = new Intent(INTENT_FILTER_FINISH_PROFILR);
    public static final String EXTRA_NOTEDIT = "extra_notedit";
    /**
     * Set from EXTRA_NOTEDIT; when true the group body is put in its non-editable mode.
     */
    private boolean notEditable = false;
    private AlterGroupBroadcastReciver broadReciver;
    private RelativeLayout baffleLayout;// 等待遮罩
    private RelativeLayout Body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and before the layout is inflated.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_group_main);
        app = (CAMApp) getApplication();
        utils = new Utils();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        notEditable = getIntent().getBooleanExtra(EXTRA_NOTEDIT, false);
        // Listens for member-removal broadcasts for the life of the screen; onDestroy unregisters
        // this same receiver.
        IntentFilter filter = new IntentFilter("com.cyvonia.group.action.broadcast");
        broadReciver = new AlterGroupBroadcastReciver();
        registerReceiver(broadReciver, filter);
        Intent intent = getIntent();
        // A missing extra counts as 1, so without it the screen treats recid as a staff id, not a
        // group id.
        int c = intent.getIntExtra(
                "chat_info",
                1);
        staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        if (c == 1) {
            String recid = intent.getStringExtra("recid");
            // initVew must run first, since it looks up title, gobackLay and Body, which are used
            // just below.
            initVew();
            title.setText(R.string.commu_chat_info);
            gobackLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gobackAlterGroup();
                }
            });
            // If the staff is not in the tenant's map, only a toast is shown and the screen stays
            // open with an empty body. alterGroup stays null in this branch.
            if (staffMap.get(recid) != null) {
                groupBody = new DiscussionGroupBody(this, app, proportion,
                        staffMap.get(recid));
                Body.addView(groupBody);
                current = 0;
            } else {
                T.showShort(this, "\u83b7\u53d6\u5458\u5de5\u4fe1\u606f\u5931\u8d25");
            }
        } else {
            String groupid = intent.getStringExtra("recid");
            // The group comes from the app's cached group map; a null result ends the screen
            // further down.
            group = (Group) app.getGroupMap(CAMApp.getInstance().getTenant(), false).get(groupid);
            if (group != null) {
                staffList = null;
                // staffList was just set to null, so the member list is always rebuilt here from
                // the app's stored staff ids, skipping ids with no entry in staffMap. For example,
                // ids a, b, c where b is unknown give a two-member list.
                if (staffList == null || staffList.size() <= 0) {
                    staffList = new ArrayList<>();
                    ArrayList<String> srecids = app.getStaffidList(
                            CAMApp.getInstance().getTenant(), group.getId());
                    for (int i = 0; i < srecids.size(); i++) {
                        String recid = srecids.get(i);
                        Staff staff = staffMap.get(recid);
                        if (staff != null) {
                            staffList.add(staff);
                        }
                    }
                    group.setSubStaff(staffList);
                }
                // The description comes from the launching intent and is later sent unchanged in
                // the rename request.
                group.setDescription(intent.getStringExtra("description"));
            }

            if (group == null) {
                T.showShort(CAMApp.getInstance(),
                        "\u83b7\u53d6\u8ba8\u8bba\u7ec4\u4fe1\u606f\u5931\u8d25");
                finish();
            } else {
                initVew();
                // Both views go into the same body, with groupBody added last so it sits on top,
                // and the rename view starts hidden.
                alterGroup = new AlterDiscussionGroup(this, proportion, group);
                alterGroup.setVisibility(View.GONE);
                groupBody = new DiscussionGroupBody(this, app, proportion, group);
                if (notEditable) {
                    groupBody.setNotEdit();
                }
                Body.addView(alterGroup);
                Body.addView(groupBody);
                current = 0;
                gobackLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        gobackAlterGroup();
                    }
                });

                // Rename flow: reject an empty name, refuse while a request is in flight, show the
                // waiting mask, hide the keyboard, then post the message.
                finishText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AlterGroupName aln = new AlterGroupName(
                                DiscussionGroupActivity.this, null, null);
                        HttpPost postMethod = new HttpPost(
                                res.req(RequestURL.Path.ChatOperation));
                        groupName = alterGroup.getText().toString();
                        try {
                            if (StringUtil.isEmpty(groupName)) {
                                Toast.makeText(DiscussionGroupActivity.this,
                                        "\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // isTaskRun stops a second tap from sending another request before
                            // onPostExecute clears it.
                            if (isTaskRun) {
                                CAMLog.d("MyDebug", "task is running\uff0creturn");
                                return;
                            }

                            isTaskRun = true;

                            waitOn();
                            if (alterGroup != null) {
                                alterGroup.hideInput();
                            }
                            // Builds {"message":{"kind":2,"type":2,"body":{"group":{recid, name,
                            // description}}}} from the group's id, the new name and the current
                            // description.
                            JSONObject a = new JSONObject();
                            JSONObject json = new JSONObject();
                            JSONObject msgbody = new JSONObject();
                            JSONObject g = new JSONObject();
                            g.put("recid", group.getId());
                            g.put("name", groupName);
                            g.put("description", group.getDescription());
                            msgbody.put("group", g);
                            json.put("kind", 2);
                            json.put("type", 2);
                            json.put("body", msgbody);
                            a.put("message", json);
                            StringEntity s;
                            s = new StringEntity(a.toString(), "utf-8");
                            postMethod.setEntity(s);
                            // Runs on the unlimited thread pool; the task is created with no
                            // handler and no queue.
                            aln.executeOnExecutor(
                                    ThreadUtilUnlimited.getThreadPoolExecutor(),
                                    new HttpJson(postMethod));
                        } catch (Exception e) {
                            e.printStackTrace();
                            waitOff();
                            isTaskRun = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the title bar, back controls, finish button and body layout, sizes the title and
     * back icon from the proportion object, and puts the progress layout into the waiting mask.
     */
    public void initVew() {
        titleLay = (RelativeLayout) findViewById(R.id.group_title_lay);
        // 等待遮罩
        baffleLayout = (RelativeLayout) findViewById(R.id.group_detail_baffle_layout);
        View layout = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar bar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        baffleLayout.addView(layout);

        finishText = (TextView) findViewById(R.id.finish);
        title = (TextView) findViewById(R.id.discussion_group_title_name);
        gobackBtn = (ImageView) findViewById(R.id.goback_discussion_group);
        gobackLay = (RelativeLayout) findViewById(R.id.goback_group_lay);
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackBtn, proportion.title_backH,
                proportion.title_backW);
        Body = (RelativeLayout) findViewById(R.id.group_body);
        //start 初始化页头的返回文字显示
        TextView backTv = (TextView) findViewById(R.id.backTv);
        // The back label is taken from the "back" extra only when it is non-empty; otherwise the
        // layout's own text stays.
        String backString = getIntent().getStringExtra("back");
        if (!TextUtils.isEmpty(backString)) {
            backTv.setText(backString);
        }
        //end
    }

    /**
     * Shows the waiting mask; the null check covers calls made before initVew has run.
     */
    public void waitOn() {
        if (baffleLayout != null) {
            baffleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void waitOff() {
        if (baffleLayout != null) {
            baffleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the rename view, prefilled with name, and shows the finish button. It uses
     * alterGroup, which only the group branch of onCreate creates.
     */
    public void gotoAlterGroup(String name) {
        current = 1;
        groupBody.setVisibility(View.GONE);
        alterGroup.setVisibility(View.VISIBLE);
        finishText.setVisibility(View.VISIBLE);
        alterGroup.bringToFront();
        alterGroup.setGroupName(name);
        title.setText("\u8ba8\u8bba\u7ec4\u540d\u79f0");
    }

    /**
     * From the rename view it restores the member view and title; from the member view it closes
     * the screen. onKeyDown repeats the same steps for the back key.
     */
    public void gobackAlterGroup() {
        if (current == ALTER_GROUPNAME_VIEW) {
            current = MEMBER_VIEW;
            groupBody.setVisibility(View.VISIBLE);
            alterGroup.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
            alterGroup.setVisibility(View.GONE);
            title.setText("\u8ba8\u8bba\u7ec4");
        } else {
            finish();
        }
    }

    /**
     * Task that receives the rename response; it reads groupName, group and groupBody from the
     * activity.
     */
    class AlterGroupName extends BaseAsyncTask {
        public AlterGroupName(Context mContext, Handler hd,
                              HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> queue) {
            super(mContext, hd, queue);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The busy flag and the mask are cleared before the cancel check, so a cancelled
            // request still unblocks the screen.
            isTaskRun = false;
            // 关闭等待遮罩
            waitOff();
            if (isCancelled()) {
                return;
            }
            // On success the new name goes to the group object, the member view, the app's group
            // cache and the recent-message store. The result intent carries type 4, the group id
            // and the name, with result code -1, which equals RESULT_OK.
            if (Helper.check(json)) {
                group.setName(groupName);
                groupBody.setGroupName(groupName);
                gobackAlterGroup();
                app.updateGroup(CAMApp.getInstance().getTenant(), group);
                app.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                        .updateGroupName(group.getId(), groupName);
                Intent intent = new Intent();
                intent.putExtra("type", 4);
                intent.putExtra("group_id", group.getId());
                intent.putExtra("name", groupName);
                DiscussionGroupActivity.this.setResult(-1, intent);
                Toast.makeText(DiscussionGroupActivity.this, "\u4fee\u6539\u6210\u529f",
                        Toast.LENGTH_LONG).show();
            } else {
                // Error text falls back from "explanation" to "message"; if both are missing the
                // toast is empty.
                String explanation = json.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = json.optString("message", "");
                }
                Toast.makeText(DiscussionGroupActivity.this, explanation,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 2 returns added members; request code 1 returns a newly created group.
        switch (requestCode) {
            case 2 : {
                if (resultCode == RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Staff> members = (ArrayList<Staff>) data
                    .getSerializableExtra("members");
                    groupBody.addMember(members);
                    group.getSubStaff();
                    app.addMember(CAMApp.getInstance().getTenant(), group.getId(),
                            utils.getStaffIdList(members));
                }
            }
                break;
            case 1 : {
                if (resultCode == RESULT_OK) {
                    // Opens a chat with the new group, sends the finish broadcast, lowers the
                    // unread count by one, refreshes the red dot for index 2 and closes this
                    // screen.
                    Group newGroup = (Group) data.getSerializableExtra("group");
                    groupBody.addMember(newGroup.getSubStaff());
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("user",
                            newGroup.getId());
                    intent.putExtra("receive_type", 2);
                    intent.putExtra("user_name", newGroup.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    sendBroadcast(callFinishIntent);
                    CAMActivity.commu_noread--;
                    CAMActivity.changeShowRedDot(2);
                    finish();
                }
            }
        }
        // super runs after the switch for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class AlterGroupBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // flag defaults to 0, which is the removal case.
            if (action.equals("com.cyvonia.group.action.broadcast")) {
                int flag = intent.getIntExtra("flag", 0);
                //讨论组成员被移除
                if (flag == 0 && group != null && groupBody != null) {
                    String id = intent.getStringExtra("staffid");
                    groupBody.deleteMember(id);
                    ArrayList<Staff> objList = group.getSubStaff();
                    Staff staff;
                    // Only the first staff with the matching id is removed, and the loop stops at
                    // once so it never keeps iterating the list it just changed.
                    for (int i = 0; i < objList.size(); i++) {
                        staff = objList.get(i);
                        if (id.equals(staff.getId())) {
                            objList.remove(staff);
                            break;
                        }
                    }
                    // When the group's name equals this literal, a different fixed label is shown;
                    // otherwise the displayed name comes from getGroupName4Show.
                    if ("\u8ba8\u8bba\u7ec4".equals(group.getName())) {
                        groupBody.setGroupName("\u672a\u547d\u540d");
                    } else {
                        groupBody.setGroupName(group.getGroupName4Show());
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same switching as gobackAlterGroup. It returns true for every key, so no key event
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (current == ALTER_GROUPNAME_VIEW) {
                current = MEMBER_VIEW;
                groupBody.setVisibility(View.VISIBLE);
                alterGroup.setVisibility(View.GONE);
                finishText.setVisibility(View.GONE);
                alterGroup.setVisibility(View.GONE);
                title.setText("\u8ba8\u8bba\u7ec4");
            } else {
                finish();
            }
        }
        return true;
    }

    /**
     * True from sending a rename until its response or failure arrives; it guards against
     * duplicate requests.
     */
    private boolean isTaskRun = false;

    @Override
    protected void onDestroy() {

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadReciver);
        super.onDestroy();
    }

}
