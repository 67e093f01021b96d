/*
 * Runs the participant list screen of an ongoing video meeting: it hosts JSHPListFragment, keeps
 * the meeting's invitee list and builds the invitation dialog. Meeting details and invitees are
 * read from AppPreferences and matched by memo against the screen names in ConfMgr's user list,
 * which gives each matched Staff its conference node id. updateInviteStaffs fetches the latest
 * invitees, then the share URL, then shows the dialog. The dialog's invite action opens the staff
 * picker, whose result expels chosen users, compares the new selection with oldchoiced and submits
 * the additions and removals. Two receivers either reload the conference users or drop one invitee
 * from the cached lists.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetChangeMember;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.task.GetShareUrlTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetListTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetModifyMemberTask;
import com.cyvonia.cam.android.videomeeting.util.InviteAVMeetDialog;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;
import com.zipow.videobox.VideoBoxApplication;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.CmmUserList;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.mainboard.Mainboard;
import com.zipow.videobox.view.NormalMessageTip;

import java.util.ArrayList;
import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.androidlib.R;
import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.AccessibilityUtil;

public class JSHPListActivity extends ZMActivity {
    public static final String INTENT_FILTER_DOEXPELUSER = "intent_filter_doexpeluser";
    public static final String INTENT_FILTER_RELOADUSERS = "intent_filter_reloadusers";

    /**
     * Posts the delayed invitations tip; onDestroy clears its pending callbacks so the tip cannot
     * run after the screen is gone.
     */
    private Handler mHandler = new Handler();
    private JSHPListFragment fragment;
    private String shareUrl;
    private String id;
    private String topic;
    private String roomid;
    private String selfname;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean isRecord;
    private long actualStart;
    /**
     * Current invitee selection, excluding the local user. It is sent to the staff picker as
     * "newList" and replaced by the list the picker returns.
     */
    public ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();
    /**
     * Set of staff ids (key equals value) for the last saved selection. It is the baseline
     * VideoMeetUtil.getChangedMembers compares against to find added and removed members.
     */
    public HashMap<String, String> oldchoiced = new HashMap<String, String>();
    /**
     * Upper limit passed to the staff picker; it defaults to 500 when no "key_capacity" preference
     * is stored.
     */
    private int capacity;
    public static final int ACTIVITY_FOR_RESULT_ATTDS = 9797;
    /**
     * Receives the result of the member change task. On what 0 it rebuilds oldchoiced from
     * attdsChoiced, so the next comparison starts from the saved list, and persists the list. On
     * what 2 it shows the String in msg.obj as a toast.
     */
    private Handler changeMemberHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    oldchoiced.clear();
                    int length = attdsChoiced.size();
                    for (int i = 0; i < length; i++) {
                        String staffid = attdsChoiced.get(i).getId();
                        oldchoiced.put(staffid, staffid);
                    }
                    VideoMeetUtil.saveMeetInvite(JSHPListActivity.this, attdsChoiced);
                    break;
                case 2:
                    String msgStr = (String) msg.obj;
                    T.showShort(CAMApp.getInstance(), msgStr);
                    break;
            }
        }
    };
    /**
     * Maps a conference screen name to its node id. It is rebuilt by initAVMeetUsers and must be
     * filled before initData or updateAVMeetUsers look names up in it.
     */
    private HashMap<String, Long> userNameIdMap;

    /**
     * Opens this screen for a result with slide animations; REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one. Nothing happens when activity is null.
     */
    public static void show(ZMActivity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, JSHPListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.zm_slide_in_right,
                    R.anim.zm_slide_out_left);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide used in show, so leaving looks like going back.
        overridePendingTransition(R.anim.zm_slide_in_left,
                R.anim.zm_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps below run in order: the conference user map is built before initData so
        // invitee memos can be matched to node ids. The share URL is fetched without a dialog so
        // it is ready later, and the receivers are registered before the Mainboard checks can end
        // the screen.
        CheckHitUtil.initSystemBar(this);
        initAVMeetUsers();
        initData();
        getShareUrl(false);
        registerExpelUserRec();
        registerReloadUserRec();
        Mainboard mainboard = Mainboard.getMainboard();
        // The screen needs an initialized Mainboard and, in SDK mode, a created conference app;
        // otherwise it finishes at once.
        if (mainboard == null || !mainboard.isInitialized()) {
            finish();
            return;
        }
        if (VideoBoxApplication.getInstance() == null || (VideoBoxApplication.getInstance().isSDKMode()
                && !mainboard.isSDKConfAppCreated())) {
            finish();
            return;
        }

        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE);
        }

        // The fragment is added only on a fresh start. After recreation the framework restores it,
        // and the field stays null until onSearchRequested looks it up; every use checks for null
        // first.
        if (savedInstanceState == null) {
            fragment = new JSHPListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment,
                            JSHPListFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered before super.onDestroy. Unregistering tolerates a
        // receiver that was never registered.
        unregisterExpelUserRec();
        unregisterReloadUserRec();
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // When the screen is really finishing, any child activity started with request code 1000
        // is closed too.
        if (isFinishing()) {
            finishActivity(1000);
        }
    }

    @Override
    public boolean onSearchRequested() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return super.onSearchRequested();
        }

        // Refreshes the fragment field from the manager, so a fragment restored after recreation
        // gets the search request.
        fragment = JSHPListFragment.getPListFragment(fm);
        if (fragment != null) {
            return fragment.onSearchRequested();
        }

        return super.onSearchRequested();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the invitation sender; only an OK result shows the count tip.
            case 1001:
                if (resultCode == RESULT_OK) {
                    onSentInvitationDone(data);
                }
                break;
            case ACTIVITY_FOR_RESULT_ATTDS:
                if (resultCode == RESULT_OK) {
                    // 保存当前修改过的列表
                    attdsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
                    // do expel user action
                    ArrayList<Staff> expelList = (ArrayList<Staff>) data.getSerializableExtra("expel_staff_list");
                    doExpelStaffAction(expelList);
                    // 计算哪些是新增的，哪些是减少的
                    AVMeetChangeMember meetChange = VideoMeetUtil.getChangedMembers(oldchoiced, attdsChoiced);
                    // 修改成员任务
                    new VideoMeetModifyMemberTask(this, changeMemberHandler, null).modifyMember(id, meetChange.addList, meetChange.delList);
                }
                break;
        }
    }

    /**
     * A null Intent shows nothing. A missing "invitations_count" gives 0.
     */
    private void onSentInvitationDone(Intent data) {
        if (data != null) {
            final int count = data
                    .getIntExtra("invitations_count", 0);
            boolean isScreenreaderOn = AccessibilityUtil
                    .isSpokenFeedbackEnabled(this);
            // With a screen reader on, the tip is delayed 1000 ms through mHandler; otherwise it
            // is shown at once.
            if (isScreenreaderOn) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTipInvitationsSent(count);
                    }
                }, 1000);
            } else {
                showTipInvitationsSent(count);
            }
        }
    }

    private void showTipInvitationsSent(int count) {
        // count is used both to pick the plural form and as its format argument; for 3 the
        // sentence for several invitations is formatted with 3.
        String info = getResources().getQuantityString(com.cyvonia.cam.android.phone.R.plurals.zm_msg_invitations_sent, count, count);
        // The tip uses a tick icon and disappears after 3000 ms. Its tag lets the fragment manager
        // identify it.
        NormalMessageTip.show(
                getSupportFragmentManager(),
                "tip_invitations_sent",
                (String) null,
                info,
                com.cyvonia.cam.android.phone.R.drawable.zm_ic_tick,
                0, 0, 3000L);
    }

    /**
     * Reloads meeting fields and the invitee list from AppPreferences; the server time is the
     * fallback for actualStart. The three invitee collections are cleared only after the JSON
     * parses, so a parse failure keeps their previous contents.
     */
    private void initData(){
        AppPreferences appPreferences = new AppPreferences(this);
        capacity = appPreferences.getInt("key_capacity", 500);
        id = appPreferences.getString("key_id", "");
        topic = appPreferences.getString("key_topic", "");
        roomid = appPreferences.getString("key_roomid", "");
        selfname = appPreferences.getString("key_self_name", "");
        hasVideo = appPreferences.getBoolean("key_hasvideo", false);
        hasAudio = appPreferences.getBoolean("key_hasaudio", false);
        isRecord = appPreferences.getBoolean("key_isrecord", false);
        actualStart = appPreferences.getLong("key_actualstart", CAMApp.getServerTimeLong());
        String invites = appPreferences.getString("key_invites", "");
        try {
            JSONArray attds = new JSONArray(invites);
            if(attds != null){
                int length = attds.length();
                attdsChoiced.clear();
                oldchoiced.clear();
                inAVMeetingStaffs.clear();
                for(int i=0;i<length;i++){
                    JSONObject staff = attds.optJSONObject(i);
                    String staffId = staff.optString("staffid");
                    // Entries with an empty staffid or the local user's id are skipped, and so are
                    // staff ids missing from the tenant's staff map.
                    if(!StringUtil.isEmpty(staffId) && !staffId.equals(CAMApp.getInstance().getSelfId())){
                        HashMap<String, Staff> staffs = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), true);
                        Staff s = staffs.get(staffId);
                        if(s != null){
                            if(staff != null){
                                // A Staff whose memo matches a conference screen name gets that
                                // node id and goes into inAVMeetingStaffs. For example, memo "Ann"
                                // with userNameIdMap {"Ann": 42} sets meetuserid to 42. Staff
                                // without a memo or match are still invitees, but they cannot be
                                // expelled.
                                String memo = staff.optString("memo");
                                if(!StringUtil.isEmpty(memo)){
                                    s.meetnickname = staff.optString("memo");
                                    Long userId = userNameIdMap.get(s.meetnickname);
                                    if(userId != null){
                                        CAMLog.d("respone initdata", "userid=" + userId);
                                        s.meetuserid = userId;
                                        inAVMeetingStaffs.add(s);
                                    }
                                }
                            }
                            attdsChoiced.add(s);
                            oldchoiced.put(staffId, staffId);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the staff picker with the current selection, the capacity and the expel candidates.
     * Expelling is enabled only for the host, a co-host or an isBOModerator user. The result
     * returns through onActivityResult with ACTIVITY_FOR_RESULT_ATTDS.
     */
    private void inviteMember() {
        Intent intent = new Intent(this, SelectStaffActivity.class);
        if (attdsChoiced != null && attdsChoiced.size() > 0) {
            intent.putExtra("newList", attdsChoiced);
        }
        intent.putExtra("can_del_self", false);
        intent.putExtra("is_judge_same_name", true);
        if(this.isHostOrCohost())
            intent.putExtra("is_enable_expel", true);
        intent.putExtra("confirm_expel_list", inAVMeetingStaffs);
        intent.putExtra("hasSelf", false);
        intent.putExtra("enbale_choose_maxcapacity", capacity);
        startActivityForResult(intent,
                ACTIVITY_FOR_RESULT_ATTDS);
        overridePendingTransition(com.cyvonia.cam.android.phone.R.anim.push_left_in,
                com.cyvonia.cam.android.phone.R.anim.push_left_out);
    }

    /**
     * Invitees currently matched to a live conference user; passed to the picker as
     * "confirm_expel_list".
     */
    private ArrayList<Staff> inAVMeetingStaffs = new ArrayList<Staff>();

    private ExpelUserReceiver expelUserReceiver;

    /**
     * Lazily creates one receiver and reuses it, so unregister gets the same instance that was
     * registered.
     */
    private ExpelUserReceiver getExpelUserRecInstance() {
        if (expelUserReceiver == null) {
            expelUserReceiver = new ExpelUserReceiver();
        }
        return expelUserReceiver;
    }

    private void registerExpelUserRec() {
        if (this != null) {
            registerAppReceiver(getExpelUserRecInstance(),
                    new IntentFilter("intent_filter_expeluser"));
        }
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps' broadcasts
     * are not delivered to it.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void unregisterExpelUserRec() {
        if (this != null) {
            try {
                // Unregistering a receiver that was never registered throws; the error is only
                // logged so onDestroy can go on.
                this.unregisterReceiver(getExpelUserRecInstance());
            } catch (Throwable t) {
                CAMLog.e("respone JSHPListActivity", t.toString());
            }
        }
    }

    // 更新用户
    private class ReloadUsersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The name map must be rebuilt before updateAVMeetUsers, because that method looks
            // memos up in it.
            initAVMeetUsers();
            updateAVMeetUsers();
        }
    }

    private ReloadUsersReceiver reloadUsersReceiver;

    private ReloadUsersReceiver getUpdateUserRecInstance(){
        if(reloadUsersReceiver == null){
            reloadUsersReceiver = new ReloadUsersReceiver();
        }
        return reloadUsersReceiver;
    }

    private void registerReloadUserRec(){
        if(this != null){
            registerAppReceiver(getUpdateUserRecInstance(), new IntentFilter(INTENT_FILTER_RELOADUSERS));
        }
    }

    private void unregisterReloadUserRec(){
        if(this != null) {
            try {
                this.unregisterReceiver(getUpdateUserRecInstance());
            } catch (Throwable t) {
                CAMLog.e("respone JSHPListActivity", t.toString());
            }
        }
    }

    // 踢人
    private class ExpelUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the invitee whose id is in the "id" extra from the cached selection and
            // saves the result.
            String delid = intent.getStringExtra("id");
            delIdFromCache(delid);
        }
    }

    /**
     * Rebuilds the map from scratch, so users who left are dropped. Empty screen names are
     * skipped, a null user list leaves the map empty, and when two users share a name the later
     * one overwrites the earlier.
     */
    private void initAVMeetUsers(){
        userNameIdMap = new HashMap<>();
        CmmUserList userlist = ConfMgr.getInstance().getUserList();
        if(userlist != null){
            int count = userlist.getUserCount();
            for(int i=0;i<count;i++){
                CmmUser user = userlist.getUserAt(i);
                if(user != null){
                    String name = user.getScreenName();
                    long nodeId = user.getNodeId();
                    if(!StringUtil.isEmpty(name)){
                        userNameIdMap.put(name, nodeId);
                        CAMLog.d("respone avmeet users", name + ";" + nodeId);
                    }
                }
            }
        }
    }

    // 更新avmeet参会人
    private void updateAVMeetUsers(){
        AppPreferences appPreferences = new AppPreferences(this);
        String invites = appPreferences.getString("key_invites", "");
        if(inAVMeetingStaffs == null){
            inAVMeetingStaffs = new ArrayList<>();
        }
        inAVMeetingStaffs.clear();
        try {
            JSONArray attds = new JSONArray(invites);
            if(attds != null){
                int length = attds.length();
                for(int i=0;i<length;i++){
                    JSONObject staff = attds.optJSONObject(i);
                    String staffId = staff.optString("staffid");
                    if(!StringUtil.isEmpty(staffId) && !staffId.equals(CAMApp.getInstance().getSelfId())){
                        HashMap<String, Staff> staffs = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), true);
                        Staff s = staffs.get(staffId);
                        if(s != null && staff != null){
                            String memo = staff.optString("memo");
                            if(!StringUtil.isEmpty(memo)){
                                s.meetnickname = staff.optString("memo");
                                Long userId = userNameIdMap.get(s.meetnickname);
                                if(userId != null){
                                    CAMLog.d("respone updateusers", "userid=" + userId);
                                    s.meetuserid = userId;
                                    inAVMeetingStaffs.add(s);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the share URL result. The baffle is always hidden first. What 0 stores msg.obj as
     * the URL, what 2 clears it to an empty string, and any other code leaves it unchanged. The
     * dialog opens only when the handler was created with isShowInviteDlg true.
     */
    private class ShareUrlHandler extends Handler{
        private boolean isShowInviteDlg;

        public ShareUrlHandler(boolean isShowInviteDlg){
            this.isShowInviteDlg = isShowInviteDlg;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragment != null){
                fragment.showOrHideBaffle(false);
            }
            switch (msg.what){
                case 0:
                    shareUrl = (String)msg.obj;
                    break;
                case 2:
                    shareUrl = "";
                    break;
            }
            if(isShowInviteDlg){
                showInviteDialog();
            }
        }
    }

    /**
     * Second step of updateInviteStaffs. On what 0 with a non-empty result, the first meeting's
     * attds are saved to preferences and initData reloads them. If no share URL is known yet, the
     * baffle is shown again and the URL is fetched with the dialog flag set; otherwise the dialog
     * opens at once.
     */
    private class VideoMeetHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragment != null){
                fragment.showOrHideBaffle(false);
            }
            switch (msg.what){
                case 0:
                    ArrayList<VideoMeetBean> videoBeans = (ArrayList<VideoMeetBean>)msg.obj;
                    if(videoBeans != null && videoBeans.size() > 0){
                        VideoMeetBean bean = videoBeans.get(0);
                        VideoMeetUtil.saveInvites(JSHPListActivity.this, bean.attds);
                        initData();
                    }
                    break;
            }
            if(StringUtil.isEmpty(shareUrl)){
                if(fragment != null){
                    fragment.showOrHideBaffle(true);
                }
                getShareUrl(true);
            }else{
                showInviteDialog();
            }
        }
    }

    /**
     * Removes delid from the cached selection on what 0 and shows the String in msg.obj as a toast
     * on what 2.
     */
    private class DelMemberHandler extends Handler{
        private String delid;

        public DelMemberHandler(String delid){
            this.delid = delid;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    delIdFromCache(delid);
                    break;
                case 2:
                    String msgStr = (String)msg.obj;
                    T.showShort(CAMApp.getInstance(), msgStr);
                    break;
            }
        }
    }

    /**
     * Removes at most the first Staff with a matching id, then rebuilds oldchoiced from what
     * remains and saves the list. For example [A, B, C] with delId "B" leaves [A, C], and
     * oldchoiced becomes {A: A, C: C}.
     */
    private void delIdFromCache(String delId){
        int length = attdsChoiced.size();
        for(int i=0;i<length;i++){
            Staff staff = attdsChoiced.get(i);
            if(staff != null && !StringUtil.isEmpty(staff.getId())){
                if(delId.equals(staff.getId())){
                    attdsChoiced.remove(i);
                    break;
                }
            }
        }
        int newsize = attdsChoiced.size();
        oldchoiced.clear();
        for(int i=0;i<newsize;i++){
            Staff staff = attdsChoiced.get(i);
            oldchoiced.put(staff.getId(), staff.getId());
        }
        VideoMeetUtil.saveMeetInvite(JSHPListActivity.this, attdsChoiced);
    }

    /**
     * The dialog's invite action leads to the staff picker.
     */
    private InviteAVMeetDialog.InviteMatesListener inviteMatesListener = new InviteAVMeetDialog.InviteMatesListener() {
        @Override
        public void onClickInviteMates() {
            inviteMember();
        }
    };

    /**
     * Each Staff's meetuserid is checked against the current conference; users no longer present
     * are skipped. A null or empty list does nothing.
     */
    private void doExpelStaffAction(ArrayList<Staff> list){
        if(list != null && list.size() > 0){
            int size = list.size();
            for(int i=0;i<size;i++){
                Staff staff = list.get(i);
                long userId = staff.meetuserid;
                CmmUser user = ConfMgr.getInstance().getUserById(userId);
                if(null != user) {
                    // 29: expel command
                    ConfMgr.getInstance().handleUserCmd(29, userId);
                }
            }
        }
    }

    /**
     * Returns false when the local conference user is unavailable.
     */
    private boolean isHostOrCohost() {
        CmmUser user = ConfMgr.getInstance().getMyself();
        if(null != user &&
                (user.isHost() || user.isCoHost() || user.isBOModerator())) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for the invite flow. It shows the baffle while the meeting's latest invitees are
     * fetched into VideoMeetHandler.
     */
    public void updateInviteStaffs(){
        if(fragment != null){
            fragment.showOrHideBaffle(true);
        }
        new VideoMeetListTask(this, new VideoMeetHandler(), null).getPushVMeet(id);
    }

    private void getShareUrl(boolean isShowInviteDlg){
        // The first argument is the literal 74 passed as a string together with the meeting id;
        // the result goes to ShareUrlHandler.
        new GetShareUrlTask(this, new ShareUrlHandler(isShowInviteDlg), null).getShareUrl(String.valueOf(74), id);
    }

    private void showInviteDialog(){
        String content;
        // Without a share URL the text must carry the joining instructions; with one, only the
        // opening sentence is used and the URL is given to the dialog separately.
        if(StringUtil.isEmpty(shareUrl)){
            content = buildInviteContentStr();
        }else{
            content = buildInviteUrlBeginStr();
        }
        InviteAVMeetDialog dialog = new InviteAVMeetDialog(this, com.cyvonia.cam.android.phone.R.style.Dialog, content, inviteMatesListener);
        dialog.setShareUrl(shareUrl);
        Window window = dialog.getWindow();
        // The dialog sits at the bottom with its own animation. After show, its width is set to
        // the full display width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.cyvonia.cam.android.phone.R.style.selectdatestyle);
        dialog.show();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = display.getWidth();
        window.setAttributes(wl);
    }

    /**
     * Returns an empty string when roomid is empty. Otherwise it builds the sender's name, an
     * invitation phrase, the topic or a generic meeting phrase if the topic is empty, the meeting
     * number, and a closing phrase that names the clients to join with.
     */
    private String buildInviteContentStr(){
        StringBuilder builder = new StringBuilder();
        if(!StringUtil.isEmpty(roomid)){
            builder.append(selfname);
            builder.append("邀请您参加");
            if(StringUtil.isEmpty(topic)){
                builder.append("音视频会议，");
            }else{
                builder.append(topic);
                builder.append("，");
            }
            builder.append("会议号为");
            builder.append(roomid);
            builder.append("，");
            builder.append("请通过哒咔办公客户端或者Zoom客户端加入");
        }
        return builder.toString();
    }

    /**
     * Returns an empty string when shareUrl is empty. The meeting number is added only when roomid
     * is set, and there is no closing phrase; the URL itself is not appended here.
     */
    private String buildInviteUrlBeginStr(){
        StringBuilder builder = new StringBuilder();
        if(!StringUtil.isEmpty(shareUrl)){
            builder.append(selfname);
            builder.append("邀请您参加");
            if(StringUtil.isEmpty(topic)){
                builder.append("音视频会议，");
            }else{
                builder.append(topic);
                builder.append("，");
            }
            if(!StringUtil.isEmpty(roomid)){
                builder.append("会议号为");
                builder.append(roomid);
                builder.append("，");
            }

        }
        return builder.toString();
    }
}
