/*
 * Shows one kind of mission list, chosen by the "from" extra, and keeps the local mission store in
 * step with the server before reading the list from it. Each sync starts in updateDb, which posts
 * the stored version. missHandler turns the reply into the shared fields delList, cheList and
 * matelist. A chain of handlers then runs the delete, replace and member-update tasks in that
 * order, each starting the next only when its message has what 0. The last handler saves the new
 * version and loads page 0, and MiInfoHandler hands the rows to the adapter, appending when
 * pageIndex is above 0. Long-pressing a mission the user created offers finish, cancel or delete,
 * each confirmed in a dialog, sent to the server and followed by another sync.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.adapter.MissionListAdapter2;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.task.MissionDeleteAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionReplaceAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionSelectAllKindsAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionUpdateMemListAsyncTask;
import com.cyvonia.cam.android.mission.util.MissionCalendarEventUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionListActivity extends Activity {

    /**
     * When this extra is true, leaving the screen also starts MissionActivity with the same from
     * value before this screen finishes.
     */
    public static final  String EXTRA_IS_FROM_PUSH = "extra_is_from_push";
    
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private ImageView rightIcon = null;
    
    /**
     * Label shown beside the back icon. The TITLE_ constants below are picked by from in
     * initNavigationBar, 0 through 4 in declaration order; any other value leaves the title as the
     * layout sets it.
     */
    private final String BACK = "任务";
    private final String TITLE_GOING = "未完成";
    private final String TITLE_DONE = "已完成";
    private final String TITLE_CANCEL = "已取消";
    private final String TITLE_FOCUS = "我的关注";
    private final String TITLE_CC = "抄送给我";
    
    /**
     * Toast texts shown by ModifyHandler for the success or failure of each action.
     */
    private final String DELETE_SUCCESS = "已删除";
    private final String DELETE_FAIL = "删除任务失败";
    private final String CANCEL_SUCCESS = "已取消";
    private final String CANCEL_FAIL = "取消任务失败";
    private final String DONE_SUCCESS = "已完成";
    private final String DONE_FAIL = "完成任务失败";
    
    /**
     * Dialog titles used by showConfirmDoneMission for actions 1, 0 and 4.
     */
    private final String TITLE_DIALOG_DONE = "完成任务";
    private final String TITLE_DIALOG_CANCEL = "取消任务";
    private final String TITLE_DIALOG_DELETE = "删除任务";
    
    private LayoutProportion lp = null;
    /**
     * Full-screen overlay inflated in initNavigationBar. It is shown while a request or task runs
     * and hidden by each handler as its reply arrives.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    
    private View bodyView = null;
    private XListView mListView = null;
    private MissionListAdapter2 adapter = null;
    private MissionInfoDbHelper miDbHelper = null;
    private MissionMemberDbHelper memDbHelper = null;
    /**
     * Rows currently shown. A page 0 result replaces the list and later pages are appended to it
     * in MiInfoHandler.
     */
    private ArrayList<Mission> list = null;
    private boolean isFromPush;
    /**
     * Server version from the latest sync reply, held here until UpdateMemHandler saves it after
     * every local write has reported success.
     */
    private long version;
    /**
     * Mirrors the isAppend flag of the last loaded page and decides whether pull-to-load-more is
     * enabled.
     */
    private boolean isLoadingMore = false;
    /**
     * List kind from the launching intent, -1 when absent. It picks the title and is passed to the
     * load task and to the screens opened from here.
     */
    private int from;
    /**
     * Built afresh by missHandler on each sync and handed to the delete, replace and member tasks;
     * null means the reply carried no such array.
     */
    private ArrayList<String> delList = null;
    private ArrayList<Mission> cheList = null;
    private ArrayList<MissionMember> matelist = null;
    /**
     * Set to true in missHandler when a synced mission falls in that group and never cleared in
     * this class, so they cover every sync since creation; whenback returns them as the result.
     */
    private boolean isccUnread = false;
    private boolean isdoneUnread = false;
    private boolean iswaitUnread = false;
    private boolean iscancelUnread = false;
    private boolean isfocusUnread = false;
    /**
     * Page asked of MissionSelectAllKindsAsyncTask: 0 replaces the list, and higher values append
     * to it.
     */
    private int pageIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Both store helpers are looked up for the current tenant, so everything read and written
        // here belongs to that tenant.
        miDbHelper = CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
        memDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
        Intent intent = getIntent();
        isFromPush = intent.getBooleanExtra(EXTRA_IS_FROM_PUSH, false);
        from = intent.getIntExtra("from", -1);
        // Order matters. initNavigationBar finds the body container and creates the progress
        // overlay, initBody then adds the list to that body and makes the adapter, and listener
        // needs both the overlay and the adapter.
        setContentView(R.layout.navigation_bar);
        initNavigationBar();
        initBody();
        listener();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (resultCode == RESULT_OK) { 
            // The sync chain reloads from the first page, so paging is reset here to match.
            pageIndex = 0;
            // Load-more stays off until MiInfoHandler reports that another page exists.
            mListView.setPullLoadEnable(false);
            updateDb();
        }  
    }  
    
    @Override
    protected void onResume() {
        super.onResume();
        // A sync runs each time the screen comes to the front, including right after onCreate.
        updateDb();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is handled here and true is returned so the default finish does not run; whenback
        // sets the result and finishes on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            whenback();   
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
    
    private void listener() {  
        progressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks so the views beneath stay blocked while loading
            }
        });
        backLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                whenback();
            }
        });
        // The adapter reports taps and long presses. A tap opens MissionLogCardActivity with the
        // mission and the list kind.
        adapter.setCallBack(new MissionListAdapter2.CallBack() {
            @Override
            public void onListenSele(Mission select) {
                if(select != null) {
                    Intent intent = new Intent();
                    intent.putExtra("mission", select);
                    intent.putExtra("from", from);
                    intent.setClass(MissionListActivity.this, MissionLogCardActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                
            }

            @Override
            public void onListenLongClick(final Mission mi) {
                // Only the creator gets a menu. Status 1 offers three operations whose indexes 0,
                // 1 and 2 map to actions 1, 0 and 4, status 0 or 2 offers delete only, and any
                // other status shows nothing.
                if(MissionUtil.isCreator(mi.getCreator())) {
                    if(mi.getStatus() == 1) {
                        String[] operations = {"完成任务", "取消任务", "删除任务"};
                        AlertDialog.Builder selectSuper = new AlertDialog.Builder(MissionListActivity.this);
                        selectSuper.setItems(operations, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    showConfirmDoneMission(1, mi);
                                    break;
                                case 1:
                                    showConfirmDoneMission(0, mi);
                                    break;
                                case 2:
                                    showConfirmDoneMission(4, mi);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        AlertDialog superListDialog = selectSuper.create();
                        // Touching outside closes the menu without starting any action.
                        superListDialog.setCanceledOnTouchOutside(true);
                        superListDialog.show();
                    }else if(mi.getStatus() == 0 || mi.getStatus() == 2) {
                        String[] operations = {"删除任务"};
                        AlertDialog.Builder selectSuper = new AlertDialog.Builder(MissionListActivity.this);
                        selectSuper.setItems(operations, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    showConfirmDoneMission(4, mi);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        AlertDialog superListDialog = selectSuper.create();
                        superListDialog.setCanceledOnTouchOutside(true);
                        superListDialog.show();
                    }
                
                
                }
            }
        });
    }
    
    private void setRemindEvent(Mission mission) {
        // The reminder offset in minutes is derived by MissionUtil from the alarm time and the
        // start time. The calendar entry is keyed by mission id, so delRemindEvent can remove it
        // later.
        MissionCalendarEventUtil.putMissionEventAndRemind(this,
                mission.getId(),mission.getTitle(), mission.getStart(), mission.getEnd(),
                mission.getContent(),
                MissionUtil.getRemindMinetes(mission.getRemind(),mission.getStart()));
    }
    
    private void delRemindEvent(String missionId){
        MissionCalendarEventUtil.delRemind(this, missionId);
    }
    
    private void updateDb() {
        // The version last saved for this tenant is sent so the server can reply with the changes
        // made after it.
        long vision = CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
        MissionHttp.post(new missHandler(), vision, null);
        progressbar.setVisibility(View.VISIBLE);
    }
    
    private void startReplaceMissionTask() {
        // Passes the cheList built by missHandler. ReplaceMissHandler starts the member task when
        // this task reports what 0.
        MissionReplaceAsyncTask repTask = new MissionReplaceAsyncTask(new ReplaceMissHandler(), miDbHelper, cheList);
        repTask.execute(new Integer[] {0});
        progressbar.setVisibility(View.VISIBLE);
    }
    
    private void startDeleteMissionTask() {
        // DeleteMissHandler goes on to the replace task when this task reports what 0.
        MissionDeleteAsyncTask task = new MissionDeleteAsyncTask(new DeleteMissHandler(), miDbHelper, delList);
        task.execute(new Integer[] {0});
        progressbar.setVisibility(View.VISIBLE);
    }
    
    private void startUpdateMemberTask() {
        // matelist holds one entry per changed mission, with its members and cc list.
        // UpdateMemHandler ends the chain.
        MissionUpdateMemListAsyncTask task = new MissionUpdateMemListAsyncTask(new UpdateMemHandler(), 
                memDbHelper, matelist);
        task.execute(new Integer[] {0});
        progressbar.setVisibility(View.VISIBLE);
    }
    
    /**
     * acton uses 1 for finish, 0 for cancel and 4 for delete. Any other value leaves the title and
     * message empty, and the confirm button then does nothing.
     */
    private void showConfirmDoneMission(final int acton, final Mission mi) {
        String title="";
        String message="";
        String miTitle="";
        // A missing title shows as empty quotes inside the message.
        if(mi != null && !StringUtil.isEmpty(mi.getTitle())) {
            miTitle = mi.getTitle();
        }
        switch (acton) {
        case 1:
            title = TITLE_DIALOG_DONE;
            message = "是否确定完成任务“"+miTitle+"”";
            break;
        case 0:
            title = TITLE_DIALOG_CANCEL;
            message = "是否确定取消任务“"+miTitle+"”，取消后任务不可恢复";
            break;
        case 4:
            title = TITLE_DIALOG_DELETE;
            message = "是否确定删除任务“"+miTitle+"”，删除后任务将移出列表";
            break;
        default:
            break;
        }
        final CustomDialog mDialog = new CustomDialog(this);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        // Not cancelable, so only the two buttons close the dialog.
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                switch (acton) {
                case 1:
                    // Finishing uses its own request and sendFinishHandler, and the overlay is not
                    // shown for it.
                    MissionHttp.postFinishMisiion(sendFinishHandler,mi.getId());
                    break;
                case 0:
                    // Cancel and delete share one request that carries the action code.
                    // ModifyHandler keeps the action and the mission so it can update the local
                    // store on success.
                    MissionHttp.post(new ModifyHandler(0, mi), mi.getId(), 0);
                    progressbar.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    MissionHttp.post(new ModifyHandler(4, mi), mi.getId(), 4);
                    progressbar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        });
        mDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });
        mDialog.showDialog();
    }
    
    private void whenback() {
        if(isFromPush) {
            Intent intent = new Intent();
            intent.putExtra("from", from);
            intent.setClass(MissionListActivity.this, MissionActivity.class);
            startActivity(intent);
        }
        // The result always carries all five unread flags, whichever path was taken.
        Intent intent = new Intent();
        intent.putExtra("isccUnread", isccUnread);
        intent.putExtra("isfocusUnread", isfocusUnread);
        intent.putExtra("iswaitUnread", iswaitUnread);
        intent.putExtra("isdoneUnread", isdoneUnread);
        intent.putExtra("iscancelUnread", iscancelUnread);
        setResult(RESULT_OK,intent);
        finish();
        // Called after finish so the exit uses the slide-right animation pair.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void initBody() {
        // Inflated without a parent and then added to the body container found in
        // initNavigationBar, so body must already be set.
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate
                (R.layout.body_missionlist_activity, null);
        mListView = (XListView)bodyView.findViewById(R.id.mission_list);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the full sync, whose chain reloads page 0.
                pageIndex = 0;
                updateDb();
            }
            @Override
            public void onLoadMore() {
                // Example: after the first page pageIndex is 0. A pull up asks for page 1, and
                // MiInfoHandler appends it because pageIndex is above 0.
                pageIndex = pageIndex + 1;
                // Disabled until the reply arrives, so a second pull cannot start another load in
                // the meantime.
                mListView.setPullLoadEnable(false);
                MissionSelectAllKindsAsyncTask task = new MissionSelectAllKindsAsyncTask(
                        new MiInfoHandler(), from, pageIndex);
                task.execute(new Integer[] {0});
                progressbar.setVisibility(View.VISIBLE);
            }
        });
        // Called from onCreate before any load, so list is still null here and the adapter starts
        // empty. MiInfoHandler later gives it rows through setList.
        if(list != null)
        {
            adapter = new MissionListAdapter2(this, list);
        }else
        {
            adapter = new MissionListAdapter2(this, new ArrayList<Mission>());
        }
        mListView.setAdapter(adapter);
        body.addView(bodyView);
    }
    
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout)findViewById(R.id.layout);
        titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
        title = (TextView)findViewById(R.id.navigation_title);
        body = (RelativeLayout)findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
        backText = (TextView)findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView)findViewById(R.id.navigation_right_create);
        
        // The create button on the right is hidden on this screen.
        rightLayout.setVisibility(View.GONE);
        backText.setText(BACK);
        switch (from) {
        case 0:
            title.setText(TITLE_GOING);
            break;
        case 1:
            title.setText(TITLE_DONE);
            break;
        case 2:
            title.setText(TITLE_CANCEL);
            break;
        case 3:
            title.setText(TITLE_FOCUS);
            break;
        case 4:
            title.setText(TITLE_CC);
            break;
        default:
            break;
        }
        // Sizes come from the shared LayoutProportion. Example: a titleH of 88 gives a back icon
        // 56 high (88*7/11) and 30 wide (88*15/44), using integer division.
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = (lp.titleH * 7 / 11);
        backIcon.getLayoutParams().width = (lp.titleH * 15 / 44);
        // The overlay is sized to the full screen height and added last to the root layout, so it
        // lies over both the title and the body.
        progressbar = ((RelativeLayout)LayoutInflater.from(this).inflate
                (R.layout.progressbar_file, null));
        pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView)progressbar.findViewById(R.id.progress_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }
    
    /**
     * This is the last step of the sync chain. It reloads the first page of the current list
     * kind.
     */
    private class UpdateMemHandler extends Handler {

        public UpdateMemHandler() {
        }

        public void handleMessage(Message msg) {
            // The overlay is hidden first. On success it is shown again for the page load.
            progressbar.setVisibility(View.GONE);
            // A non-zero result ends the chain; the version is not saved and the list is not
            // reloaded.
            if(msg != null && msg.what == 0) {
                CAMApp.getInstance()
                        .getSpMissionVersionUtil(
                                CAMApp.getInstance().getTenant()).setVersion(version);
                // Paging is reset so that MiInfoHandler replaces the list instead of appending to
                // it.
                pageIndex = 0;
                MissionSelectAllKindsAsyncTask task = new MissionSelectAllKindsAsyncTask(
                        new MiInfoHandler(), from, pageIndex);
                task.execute(new Integer[] {0});
                progressbar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Second step of the sync chain. A what of 0 starts the member update; any other result stops
     * the chain with the version unsaved.
     */
    private class ReplaceMissHandler extends Handler {
        
        public ReplaceMissHandler() {
        }

        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if(msg != null && msg.what == 0) {
                startUpdateMemberTask();
            }
        }
    }
    
    /**
     * First step when the reply listed deletions. A what of 0 goes on to the replace task, which
     * runs with whatever cheList missHandler built.
     */
    private class DeleteMissHandler extends Handler {
        
        public DeleteMissHandler() {
        }

        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if(msg != null && msg.what == 0) {
                startReplaceMissionTask();
            }
        }
    }
    
    /**
     * Receives a ListData page from MissionSelectAllKindsAsyncTask. It ends the pull-refresh
     * animation whenever a message arrives, even one that carries no data.
     */
    private class MiInfoHandler extends Handler {
        
        public MiInfoHandler() {}

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressbar.setVisibility(View.GONE);
            mListView.stopRefresh();
            if(msg != null) {
                @SuppressWarnings("unchecked")
                ListData<Mission> object = (ListData<Mission>) msg.obj;
                    if(object != null) {
                        // A pageIndex above 0 appends to the rows already shown, while page 0
                        // replaces the whole list with the returned one.
                        if(pageIndex > 0){
                            list.addAll(object.getArrayList());
                        }else{
                            list = null;
                            list = object.getArrayList();
                        }
                            // isAppend from the task tells whether another page exists, and
                            // pull-to-load-more is enabled only then.
                            isLoadingMore = object.isAppend();
                            mListView.setPullLoadEnable(isLoadingMore);
                        if(adapter != null)
                            adapter.setList(list);
                    }
               
            }
        }
    }
    
    /**
     * Handles the server reply to an action sent from the confirm dialog. It keeps the action code
     * and the mission so the local store can follow a success.
     */
    private class ModifyHandler extends Handler {
        private int action;
        private Mission mi;

        public ModifyHandler(int action, Mission mi) {
            this.action = action;
            this.mi = mi;
        }

        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if(msg != null) {
                JSONObject result = (JSONObject) msg.obj;
                if(result != null) {
                    // Helper.check decides success. On success the local row is changed at once
                    // and a sync is started; on failure only a toast is shown and nothing local
                    // changes.
                    if(Helper.check(result)) {
                        switch (action) {
                        case 1:
                            T.showShort(MissionListActivity.this, DONE_SUCCESS);
                            if(miDbHelper != null && mi != null && !StringUtil.isEmpty(mi.getId())) {
                                miDbHelper.updateStatus(mi.getId(), 0);
                            }
                            updateDb();
                            break;
                        case 0:
                            T.showShort(MissionListActivity.this, CANCEL_SUCCESS);
                            if(mi != null) {
                                // Cancel sets status 2 on the Mission object as well as in the
                                // store.
                                mi.setStatus(2);
                            }
                            if(miDbHelper != null && mi != null && !StringUtil.isEmpty(mi.getId())) {
                                miDbHelper.updateStatus(mi.getId(), 2);
                            }
                            updateDb();
                            break;
                        case 4:
                            T.showShort(MissionListActivity.this, DELETE_SUCCESS);
                            if(miDbHelper != null && mi != null && !StringUtil.isEmpty(mi.getId())) {
                                miDbHelper.deleteMission(mi.getId());
                            }
                            updateDb();
                            break;
                        default:
                            break;
                        }
                        updateDb();
                    }else {
                        switch (action) {
                        case 1:
                            T.showShort(MissionListActivity.this, DONE_FAIL);
                            break;
                        case 0:
                            T.showShort(MissionListActivity.this, CANCEL_FAIL);
                            break;
                        case 4:
                            T.showShort(MissionListActivity.this, DELETE_FAIL);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reply handler for the finish request, created once with the activity rather than per
     * request. A what of 0 starts a sync so the local store picks up the new state, 101 only hides
     * the overlay, and other codes do nothing more.
     */
    private Handler sendFinishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
            switch (msg.what) {
            case 0:
                updateDb();
                break;
            case 101:
                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    
    /**
     * Handles the sync reply. It reads the version, the deleted ids and the changed missions,
     * fills the shared lists and unread flags, and then starts the first task that the reply calls
     * for.
     */
    private class missHandler extends Handler {

        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if (msg != null) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    if (Helper.check(result)) {
                        // optJSONArray returns null when a key is absent or is not an array, and
                        // that is what leaves the matching list null below.
                        JSONArray changed = result.optJSONArray("changed");
                        JSONArray deleted = result.optJSONArray("deleted");
                        // The new version is saved only after the local changes are written. If
                        // a later step fails, the next sync asks again for the changes after the
                        // previous version.
                        long version = result.optLong("version");
                        // The local variable shadows the field, so the qualified name is needed to
                        // keep the version for UpdateMemHandler.
                        MissionListActivity.this.version = version;
                        // delList, cheList and matelist are fields, so they are cleared first; a
                        // response lacking one array leaves that list null.
                        delList = null;
                        cheList = null;
                        matelist = null;
                        if (deleted != null) {
                            delList = new ArrayList<String>();
                            // The try wraps the whole loop, so a failing entry stops the
                            // collection of later ids but keeps the ones already added. Empty ids
                            // are skipped.
                            try {
                                for (int i = 0; i < deleted.length(); i++) {
                                    String delId = (String) deleted.getString(i);
                                    if (!StringUtil.isEmpty(delId)) {
                                        delList.add(delId);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (changed != null) {
                            cheList = new ArrayList<Mission>();
                            matelist = new ArrayList<MissionMember>();
                            // Here the try sits inside the loop, so a failing entry is skipped and
                            // the remaining entries are still parsed.
                            for (int i = 0; i < changed.length(); i++) {
                                try {
                                    JSONObject obj = (JSONObject) changed
                                            .get(i);
                                    if (obj != null) {
                                        Mission mi = new Mission();

                                        mi.setId(obj.optString("id"));
                                        mi.setTitle(obj.optString("title"));
                                        mi.setContent(obj.optString("content"));
                                        mi.setCreate(obj.optLong("createtime"));
                                        mi.setStart(obj.optLong("starttime"));
                                        mi.setEnd(obj.optLong("endtime"));
                                        // optLong gives 0 when alarmtime is absent. Zero never
                                        // passes the server-time check below, so no reminder is
                                        // set in that case.
                                        long remind = obj.optLong("alarmtime");
                                        mi.setRemind(remind);
                                        mi.setImportant(obj
                                                .optBoolean("important"));
                                        JSONArray mates = obj
                                                .optJSONArray("taskmembers");
                                        // A MissionMember is built for every parsed mission, even
                                        // one with no members or cc list, so matelist has one
                                        // entry per parsed mission.
                                        MissionMember mem = new MissionMember();
                                        mem.setMessionId(mi.getId());
                                        if (mates != null) {
                                            ArrayList<String> mlist = new ArrayList<String>();
                                            for (int j = 0; j < mates.length(); j++) {
                                                String staffId = mates.optString(j);
                                                if (!StringUtil.isEmpty(staffId)) {
                                                    mlist.add(staffId);
                                                }
                                            }
                                            mem.setMate(mlist);
                                            // The same member list object is given to both the
                                            // MissionMember and the Mission.
                                            mi.setMate(mlist);
                                        }

                                        JSONArray ccs = obj
                                                .optJSONArray("ccmembers");
                                        if (ccs != null) {
                                            ArrayList<String> clist = new ArrayList<String>();
                                            for (int j = 0; j < ccs.length(); j++) {
                                                String staffId = ccs
                                                        .optString(j);
                                                if (!StringUtil
                                                        .isEmpty(staffId)) {
                                                    clist.add(staffId);

                                                    // If the signed-in user's id is in the cc list, the
                                                    // mission is flagged as cc.
                                                    if (staffId
                                                            .equals(CAMApp
                                                                    .getInstance()
                                                                    .getSelfId())) {
                                                        mi.setCc(true);
                                                    }
                                                }
                                            }
                                            mem.setCc(clist);
                                            mi.setCc(clist);
                                        }

                                        matelist.add(mem);

                                        String creator = obj
                                                .optString("creator");
                                        mi.setCreator(creator);

                                        // A missing status reads as -1. That value matches no case
                                        // below and sets no unread flag.
                                        int status = obj.optInt("status", -1);
                                        mi.setStatus(status);
                                        // A cc mission only raises isccUnread. Its status is not
                                        // examined, so it neither sets a status flag nor touches
                                        // its reminder.
                                        if (mi.isCc()) {
                                            isccUnread = true;
                                        } else {
                                            switch (status) {
                                            case 1:
                                                iswaitUnread = true;
                                                // Example: a remind of 5000 against a server time of
                                                // 4000 sets a calendar reminder, but only when the
                                                // user is one of the mates; a remind of 3000 against
                                                // 4000 sets none.
                                                if(remind>CAMApp.getServerTimeLong()){
                                                    
                                                    if(MissionUtil.isMate(mi.getMate())){
                                                        setRemindEvent(mi);
                                                    }
                                                }
                                                break;
                                            case 0:
                                                isdoneUnread = true;
                                                // Status 0 or 2 removes any reminder keyed by this
                                                // mission id.
                                                delRemindEvent(mi.getId());
                                                break;
                                            case 2:
                                                iscancelUnread = true;
                                                delRemindEvent(mi.getId());
                                                break;
                                            default:
                                                break;
                                            }
                                        }

                                        double progress = obj.optDouble(
                                                "progress", 0);
                                        mi.setProgress(progress);
                                        boolean isFocus = obj.optBoolean(
                                                "attention", false);
                                        mi.setFocus(isFocus);
                                        if (isFocus) {
                                            isfocusUnread = true;
                                        }
                                        // The server logversion is compared with the stored one. A
                                        // local 3 and a server 5 mark the log unread, while the
                                        // Mission keeps the local 3 as its log version.
                                        long logVision = obj
                                                .optLong("logversion");
                                        if (miDbHelper != null) {
                                            long locLogVersion = miDbHelper
                                                    .getMissionLogVersion(mi
                                                            .getId());
                                            mi.setLogVision(locLogVersion);

                                            if (locLogVersion < logVision) {
                                                mi.setLogUnread(true);
                                            }
                                        }
                                        cheList.add(mi);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only one task is started here, because the delete task leads on to the
                        // replace and member tasks through the handlers. When the reply has
                        // neither array, the version is saved at once and no task or list load
                        // starts.
                        if (delList != null) {
                            startDeleteMissionTask();
                        } else if (cheList != null) {
                            startReplaceMissionTask();
                        } else {
                            CAMApp.getInstance()
                                    .getSpMissionVersionUtil(
                                            CAMApp.getInstance().getTenant()).setVersion(version);
                        }
                    } else {
                        // On a rejected or null reply the refresh is stopped here, because the
                        // chain that would stop it through MiInfoHandler never starts.
                        String explanation = result.optString("explanation");
                        mListView.stopRefresh();
                        T.showLong(MissionListActivity.this, explanation);
                    }
                } else {
                    mListView.stopRefresh();
                    T.showLong(MissionListActivity.this, "请求服务出错");
                }
            }
        }
    }

}
