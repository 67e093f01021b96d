/*
 * Drives the screen that either creates a new task or shows and edits an existing one. onCreate
 * reads the entry mode and the task from the intent, builds the navigation bar and the form body,
 * fills the fields from the Mission object and then wires the listeners. Pickers for members,
 * reminder, dates, estimates, files and photos report back through onActivityResult, which updates
 * the working lists and the change flags. Pressing the button sends either a full create request
 * (whenSubmit, answered by SubmitHandler) or only the changed fields (whenModify, answered by
 * ModifyHandler); the handlers then update the local database, the calendar reminder and the
 * upload services. Three receivers, registered in setView and removed in onDestroy, feed photo
 * deletions and transfer progress back into the photo grid and the file list.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.adapter.MissionFileListAdapter;
import com.cyvonia.cam.android.mission.adapter.MissionFileListAdapter.MiFileCallback;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.service.MissionFileDownloadService;
import com.cyvonia.cam.android.mission.service.MissionFileUploadService;
import com.cyvonia.cam.android.mission.task.MissionUpdateMFPAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionUpdateMemAsyncTask;
import com.cyvonia.cam.android.mission.util.MissionAddPhotoUtil;
import com.cyvonia.cam.android.mission.util.MissionAddPhotoUtil.MiPhotoCallback;
import com.cyvonia.cam.android.mission.util.MissionCalendarEventUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.remind.activity.RemindTimeActivity;
import com.cyvonia.cam.android.phone.util.remind.util.RemindUtil;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务的创建和编辑
 */
public class MissionFormActivity extends BaseWatcherActivity {

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    /**
     * Proportional sizes taken from the app object in initNavigationBar; initBody reads it, so
     * initNavigationBar must run first or the sizing there fails on null.
     */
    private LayoutProportion lp = null;
    private View bodyView = null;
    private RelativeLayout nameLayout = null;
    private RelativeLayout contentLayout = null;
    private RelativeLayout startLayout = null;
    private RelativeLayout endLayout = null;
    private RelativeLayout rendLayout = null;
    private RelativeLayout imporLayout = null;
    private RelativeLayout remindLayout = null;
    private RelativeLayout focusLayout = null;
    private RelativeLayout creLayout = null;
    private RelativeLayout mateLayout = null;
    private RelativeLayout ccLayout = null;
    private RelativeLayout estLayout = null;
    private RelativeLayout picLayout = null;
    private RelativeLayout addFileLayout = null;
    private RelativeLayout fileLayout = null;
    private RelativeLayout doneLayout = null;
    /**
     * Overlay with a progress bar, shown while a request is in flight; its click listener swallows
     * taps so the form can't be used until a handler hides it again.
     */
    private RelativeLayout bafflePlater = null;
    private TextView nameText = null;
    private TextView contentText = null;
    private TextView startText = null;
    private TextView endText = null;
    private TextView rendText = null;
    private TextView imporText = null;
    private TextView remindText = null;
    private TextView focusText = null;
    private TextView addFileText = null;
    private TextView creText = null;
    private TextView mateText = null;
    private TextView ccText = null;
    private TextView estText = null;
    private EditText name = null;
    private EditText content = null;
    private TextView start = null;
    private TextView end = null;
    private TextView remind = null;
    private SlipButton important = null;
    private SlipButton focus = null;
    private TextView creator = null;
    private TextView mate = null;
    private TextView cc = null;
    private Button done = null;
    private ForScrollListView fileListView = null;
    private NoScrollGrid photoGridView = null;
    private ImageView addFileEnter = null;
    private ImageView creEnter = null;
    private ImageView mateEnter = null;
    private ImageView ccEnter = null;
    private ImageView contentEnter = null;
    private ImageView nameEnter = null;
    private ImageView remindEnter = null;
    private ImageView estEnter = null;
    /**
     * Guard against opening two date dialogs: TimeChooseListener clears it on a click and
     * showSelectDateView sets it back 500 ms after the dialog is shown.
     */
    private boolean click_able = true;
    private MissionFileListAdapter fileAdapter = null;
    private MissionAddPhotoUtil photoUtil = null;
    private MissionInfoDbHelper infoHelper = null;
    private MissionMemberDbHelper memHelper = null;
    private MissionFileDbHelper fileHelper = null;
    private MissionPicDbHelper picHelper = null;
    /**
     * Entry mode from the "from" intent extra, -1 when absent; 6 means a new task is being
     * created, and any other value opens an existing task.
     */
    private int from;
    /**
     * Task shown by the form; it is null only when an existing task can't be found, in which case
     * setView returns early and most listeners do nothing.
     */
    private Mission mission = null;
    /**
     * Set when the screen is opened with a push id; the task then comes from the serialized intent
     * extra, and whenBack returns this id instead of the task's own id.
     */
    private String pushMissionId;
    /**
     * Set in setView from MissionUtil.isMate on the task's member list.
     */
    private boolean isMate = false;
    // 成员信息是否已修改
    private boolean isMateChanged = false;
    /**
     * For a status 1 task, true while the working cc list differs from the task's saved cc list;
     * whenModify sends the list as "ccmembers" and ModifyHandler clears the flag.
     */
    private boolean isCcChanged = false;
    // 所修改的成员列表
    private ArrayList<String> mateList = new ArrayList<String>();
    /**
     * Working copy of the cc ids; for status 1 tasks the Mission keeps its old lists until a save
     * succeeds, and ModifyHandler then copies these lists into it.
     */
    private ArrayList<String> ccList = new ArrayList<String>();
    // 提醒时间
    private long alarm;
    // 提醒时间类别
    private boolean isCustom;
    // 是否更改了提醒信息
    private boolean isRemindChanged = false;
    // 提前提醒的时间
    private int advance;
    // 用于任务开始时间结束时间+提醒时间的更改记录
    private boolean isStartChanged = false;
    private boolean isEndChanged = false;
    /**
     * Parsed start and end picked during whenModify, held until ModifyHandler applies them to the
     * task after the server accepts the change.
     */
    private long stime;
    private long etime;

    /**
     * New photos (isAdd 2 whose file exists on disk), rebuilt from the photo grid by
     * getAddUploadPicList before a submit or save.
     */
    private ArrayList<PicInfo> addPicList;
    /**
     * Files picked during this session that have not been uploaded yet; each carries a generated
     * id until the upload broadcast reports a server id.
     */
    private ArrayList<FileBean> addFileList;
    /**
     * Server file ids of stored photos to delete, filled by DeletePicReciver or rebuilt by the
     * last-photo callback in initPhotoUtil.
     */
    private ArrayList<String> delPicList;
    /**
     * Server ids of stored files to delete, filled by whenDelFile only for files not in
     * addFileList.
     */
    private ArrayList<String> delFileList;

    /**
     * Replaced by the lists returned from the estimate screen (request 9) whenever that screen
     * returns them.
     */
    private ArrayList<Estimate> estList = null;
    private ArrayList<EstimateDone> estDoneList = null;

    private FileBroadcastReceiver fileBroadcastReceiver = null;
    private PicUploadReceiver picUploadReceiver = null;
    /**
     * Back button label from the "back" extra; EXTRA_BACK replaces it when the screen is opened
     * from home.
     */
    private String backStr;
    private boolean isFromHome = false;
    private DeletePicReciver deletePicReciver;

    private static final int ADVANCE = 5;
    /**
     * Message codes shared by TimeChooseListener, dateandtimeHandler and the DateSelect dialog, so
     * the picked value comes back tagged as start (0) or end (1).
     */
    public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;
    /**
     * Back label used when the screen is opened from home.
     */
    public static final String EXTRA_BACK = "返回";
    /**
     * Intent extra holding a Staff list that onCreate applies as the preselected participants.
     */
    public static final String EXTRA_MATES = "extra_mates";

    /**
     * Runs when MissionUpdateMemAsyncTask reports that the member rows are saved; it hides the
     * overlay and closes the screen, so after a create or a member change the screen stays blocked
     * until that task finishes.
     */
    Handler memHandler = new Handler() {
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            whenBack();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        isFromHome = getIntent().getBooleanExtra("fromhomemore", false);
        backStr = getIntent().getStringExtra("back");
        if (isFromHome) {
            backStr = EXTRA_BACK;
        }
        // The order matters: fromType sets from and the task, initNavigationBar reads from for the
        // title and loads lp, initBody needs lp and the body container, setView needs the widgets
        // and the task, and listener reads from and the task status.
        fromType();
        initNavigationBar();
        initBody();
        setView();
        listener();

        // Preselected participants are applied after setView so they replace the list it filled;
        // only a differing id list is taken, and it is written straight into the task, so
        // isMateChanged stays false.
        @SuppressWarnings("unchecked")
        ArrayList<Staff> newMates =
            (ArrayList<Staff>) getIntent().getSerializableExtra(EXTRA_MATES);
        if (null != newMates && newMates.size() > 0) {
            ArrayList<String> ids = MissionUtil.toIdList(newMates);
            if (MissionUtil.isChange(ids, mateList)) {
                mate.setText(MissionUtil.to2MateString(ids));
                mateList = null;
                mateList = ids;
                mission.setMate(mateList);
            }
        }
    }

    /**
     * Opens the date dialog for the code in msg.what, passing msg.obj, the currently displayed
     * time, as the dialog's starting value.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_STARTDATEPICK:
                    showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
                    break;
                case SHOW_ENDDATEPICK:
                    showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
                default:
                    break;
            }
        };
    };

    /**
     * On a "deleteImg" flag with a valid picIndex, records the server file id of a photo that
     * already exists on the server (isAdd not 2 and a non-empty file id) for deletion, then
     * removes the photo from the grid; a new photo (isAdd 2) is only dropped from the grid because
     * the server never had it.
     */
    public class DeletePicReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.cyvonia.action.broadcast")) {
                String flag = intent.getStringExtra("uploadImgFlag");
                CAMLog.e("missiontag", "DeletePicReciver flag=" + flag);
                if (null != flag && flag.equals("deleteImg")) {
                    // -1 is the default when the extra is missing, and the broadcast is then
                    // ignored.
                    int index = intent.getIntExtra("picIndex", -1);
                    CAMLog.e("missiontag", "DeletePicReciver index=" + index);
                    if (photoUtil != null && index != -1) {
                        if(delPicList==null){
                            delPicList = new ArrayList<String>();
                        }
                        ArrayList<PicInfo> list = photoUtil.getPicInfos();
                        // An index past the end of the grid list, for example 4 when the grid
                        // holds 4 photos, is ignored so get never throws.
                        if (list != null && index < list.size()) {
                            PicInfo pic =
                                photoUtil.getPicInfos().get(index);
                            if (pic != null && pic.getIsAdd() != 2 && !StringUtil.isEmpty(pic.getFileId())){
                                delPicList.add(pic.getFileId());
                            }
                            photoUtil.deleteImg(index);
                        }

                    }
                }
            }
        };
    }

    /**
     * Receivers that were never created are skipped by null checks in the unregister helpers; any
     * exception while unregistering is logged so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unRegisterDeletePicReciver();
            unRegisterFileBroadcastReceiver();
            unRegisterPicUploadReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Results are used only when RESULT_OK comes back and a task exists; estimates (9) and file
     * details (44) are handled first, then a switch handles participants (40), cc (41), reminder
     * (42) and photo picks (3023 to 3025). The file picker (43) answers with the custom code 111
     * and is handled separately at the end.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && mission != null) {
            // Each estimate list is replaced only when the screen returned it, so a missing extra
            // keeps the current list.
            if (requestCode == 9) {
                ArrayList<Estimate> es =
                    (ArrayList<Estimate>) data.getSerializableExtra("estimate");
                ArrayList<EstimateDone> eds =
                    (ArrayList<EstimateDone>) data.getSerializableExtra("estimate_done");
                if (es != null) {
                    estList = null;
                    estList = es;
                }
                if (eds != null) {
                    estDoneList = null;
                    estDoneList = eds;
                }
            } else if (requestCode == 44) {
                boolean isDeleted = data.getBooleanExtra("extra_isdeleted", false);
                boolean isAdd = data.getBooleanExtra("extra_isadd", false);
                FileBean file = (FileBean) data.getSerializableExtra("extra_file_bean");
                int position = data.getIntExtra("extra_position", -1);

                if (file == null) {
                    return;
                }
                // -1 means the screen reported no position, and then the list stays as it was.
                if (fileAdapter != null && position != -1) {
                    ArrayList<FileBean> list = fileAdapter.getList();
                    list.remove(position);
                    if (isDeleted) {
                        // whenDelFile either drops a not yet uploaded file from addFileList or
                        // queues its id for deletion on the server.
                        whenDelFile(file.getId());
                    } else {
                        list.add(position, file);
                        // For a file added in this session, the addFileList entry found by its old
                        // id is swapped for the returned bean, so the upload later uses the new
                        // data.
                        if (isAdd) {
                            String oldFileId = data.getStringExtra("extra_old_fileid");
                            updateAddFileList(oldFileId, file);
                        }
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                CAMLog.e("missiontag", "on filedetail status=" + file.getStatus());

            }
            switch (requestCode) {
                // An empty or missing result leaves participants unchanged, so the picker can't
                // clear them.
                case 40:// 参与人
                    @SuppressWarnings("unchecked")
                    ArrayList<Staff> peopleList =
                        (ArrayList<Staff>) data.getSerializableExtra("newList");
                    if (peopleList == null || peopleList.size() <= 0) {
                        break;
                    }
                    ArrayList<String> mem = MissionUtil.toIdList(peopleList);
                    // For status 1 the flag is compared against the task's saved list, so picking
                    // the original members again clears it; for a new task the task list is set
                    // directly because whenSubmit sends mission.getMate().
                    if (MissionUtil.isChange(mem, mateList)) {
                        mate.setText(MissionUtil.to2MateString(mem));
                        mateList = null;
                        mateList = mem;
                        if (mission.getStatus() == 1) {
                            if (MissionUtil.isChange(mem, mission.getMate())) {
                                isMateChanged = true;
                            } else {
                                isMateChanged = false;
                            }
                        } else {
                            if (from == 6) {// 新建
                                mission.setMate(mateList);
                            }
                        }
                        // 如果参与者占抄送者的一个
                        ListData<String> data_mem = MissionUtil.refreshMem(mem, ccList);
                        // When refreshMem reports a change through isAppend, its returned list
                        // becomes the new cc list and the cc flag or cc list is updated in the
                        // same way as for participants.
                        if (data_mem.isAppend()) {
                            cc.setText(MissionUtil.to2MateString(data_mem.getArrayList()));
                            ccList = null;
                            ccList = data_mem.getArrayList();
                            if (mission.getStatus() == 1) {
                                if (MissionUtil.isChange(data_mem.getArrayList(), mission.getCc())) {
                                    isCcChanged = true;
                                } else {
                                    isCcChanged = false;
                                }
                            } else {
                                if (from == 6) {// 新建
                                    mission.setCc(data_mem.getArrayList());
                                }
                            }
                        }
                    }

                    break;
                // Unlike participants, an empty cc result is accepted, so all cc members can be
                // removed; only a missing extra is ignored.
                case 41:// 抄送人
                    @SuppressWarnings("unchecked")
                    ArrayList<Staff> ccPeopleList =
                        (ArrayList<Staff>) data.getSerializableExtra("newList");
                    if (ccPeopleList == null) {
                        break;
                    }
                    ArrayList<String> ccs = MissionUtil.toIdList(ccPeopleList);
                    // Same comparison as for participants: status 1 sets isCcChanged against the
                    // saved cc list, and a new task writes the list into the task.
                    if (MissionUtil.isChange(ccs, ccList)) {
                        cc.setText(MissionUtil.to2MateString(ccs));
                        ccList = null;
                        ccList = ccs;
                        if (mission.getStatus() == 1) {
                            if (MissionUtil.isChange(ccs, mission.getCc())) {
                                isCcChanged = true;
                            } else {
                                isCcChanged = false;
                            }
                        } else {
                            if (from == 6) {// 新建
                                mission.setCc(ccs);
                            }
                        }
                        // 如果参与者占抄送者的一个
                        ListData<String> data_cc = MissionUtil.refreshMem(ccs, mateList);
                        // When refreshMem changes the participant list, the label is updated; for
                        // status 1 the flag is computed and mateList replaced, while a new task
                        // writes the list straight into the task.
                        if (data_cc.isAppend()) {
                            mate.setText(MissionUtil.to2MateString(data_cc.getArrayList()));
                            if (mission.getStatus() == 1) {
                                if (MissionUtil.isChange(data_cc.getArrayList(), mission.getMate())) {
                                    isMateChanged = true;
                                } else {
                                    isMateChanged = false;
                                }
                                mateList = null;
                                mateList = data_cc.getArrayList();
                            } else {
                                if (from == 6) {// 新建
                                    mission.setMate(data_cc.getArrayList());
                                }
                            }
                        }
                    }
                    break;
                // The picker returns either an absolute time (custom mode, "remind") or a number
                // of minutes before the start ("advance", -1 if missing), which
                // RemindUtil.minuteMillsec turns into an absolute time from the task's stored
                // start; isCustom keeps its old value if the extra is absent.
                case 42:// 提醒时间
                    isCustom = data.getBooleanExtra("isCustom", isCustom);
                    if (isCustom) {
                        alarm = data.getLongExtra("remind", alarm);
                        if (from == 6) {
                            mission.setRemind(alarm);
                        }
                    } else {
                        advance = data.getIntExtra("advance", -1);
                        alarm = RemindUtil.minuteMillsec(mission.getStart(), advance);
                        if (from == 6) {// 新建
                            mission.setRemind(alarm);
                        }
                    }
                    // The picker's display text replaces the label only when it is not empty.
                    String str = data.getStringExtra("display");
                    if (!StringUtil.isEmpty(str)) {
                        remind.setText(str);
                    }
                    // For a status 1 task the reminder counts as changed when the new alarm
                    // differs from the stored one; whenModify then sends it.
                    if (mission.getStatus() == 1) {
                        if (mission.getRemind() != alarm) {
                            isRemindChanged = true;
                        } else {
                            MissionUtil.isCreator(mission.getCreator());
                        }
                    }

                    break;
                // A single picked image comes back as a content Uri; Tools.getPath turns it into a
                // file path, which goes to the photo util's handler as message 3025, and an empty
                // path shows a toast instead.
                case 3025:
                    String result = Tools.getPath(this, data.getData());
                    if (!TextUtils.isEmpty(result)) {
                        Message message = new Message();
                        message.what = 3025;
                        message.obj = result;
                        photoUtil.getNotifyChangePhoto().sendMessage(message);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                    break;
                // Several picked images come back as a list of paths under "piclist" and go to the
                // photo util as message 3024.
                case 3024:
                    // 选择了多张图片
                    ArrayList<String> photos =
                        (ArrayList<String>) data.getSerializableExtra("piclist");
                    Message msg = new Message();
                    msg.what = 3024;
                    msg.obj = photos;
                    photoUtil.getNotifyChangePhoto().sendMessage(msg);

                    break;
                case 3023:
                    // Result 3023 carries no data here, and the photo util's handler is only sent
                    // the code.
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
                    break;
                default:
                    break;
            }

        }

        // 文件files
        if (resultCode == 111 && requestCode == 43) {
            ArrayList<FileBean> files =
                (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");

            CAMLog.e("missiontag", "uploadFiles=" + files.size() + mission.getFile().size());
            if (files != null && files.size() > 0) {
                for (int i = 0; i < files.size(); i++) {
                    FileBean file = files.get(i);
                    // Files without an id get the MD5 of a random UUID as a local id and type 2,
                    // so the adapter, whenDelFile and updateAddFileList can find them before an
                    // upload gives them a server id.
                    if (file != null && StringUtil.isEmpty(file.getId())) {
                        file.setId(MD5.encode(UUID.randomUUID().toString()));
                        file.setType(2);
                    }
                }
                if (addFileList == null) {
                    addFileList = new ArrayList<FileBean>();
                }

                // The same FileBean objects go into addFileList and into the adapter's list, so
                // setters applied later in whenUploadFile also change the items shown.
                addFileList.addAll(files);
                if (fileAdapter != null) {
                    fileAdapter.getList().addAll(files);
                    fileAdapter.notifyDataSetChanged();
                }
            } else {
                CAMLog.e("missiontag", "onresult uploadFiles=null");
            }
            CAMLog.e("missiontag", "uploadFiles=" + files.size() + mission.getFile().size());
        }

    }

    /**
     * 初始化主题部分控件
     */
    private void initBody() {

        // Needs body from initNavigationBar and lp, so it must run after initNavigationBar; the
        // submit row is hidden here and setView decides whether to show it.
        bodyView =
            (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_mission_form_activity,
                null);
        nameLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_title_layout);
        contentLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_content_layout);
        startLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_start_layout);
        endLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_end_layout);
        rendLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_real_end_layout);
        imporLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_important_layout);
        remindLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_remind_layout);
        focusLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_focus_layout);
        creLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_creator_layout);
        mateLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_mate_layout);
        ccLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_cc_layout);
        estLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_estimate_layout);
        picLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_pic_layout);
        addFileLayout =
            (RelativeLayout) bodyView.findViewById(R.id.mission_detail_addfile_layout);
        fileLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_file_layout);
        doneLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_detail_done_layout);
        doneLayout.setVisibility(View.GONE);
        bafflePlater = (RelativeLayout) bodyView.findViewById(R.id.baffle_plater_layout);
        ProgressBar progress = (ProgressBar) bodyView.findViewById(R.id.progressbar);
        Helper.setProgressFor6(progress);
        nameText = (TextView) bodyView.findViewById(R.id.mission_detail_title_text);
        contentText = (TextView) bodyView.findViewById(R.id.mission_detail_content_text);
        startText = (TextView) bodyView.findViewById(R.id.mission_detail_start_text);
        endText = (TextView) bodyView.findViewById(R.id.mission_detail_end_text);
        rendText = (TextView) bodyView.findViewById(R.id.mission_detail_real_end_text);
        imporText = (TextView) bodyView.findViewById(R.id.mission_detail_important_text);
        remindText = (TextView) bodyView.findViewById(R.id.mission_detail_remind_text);
        focusText = (TextView) bodyView.findViewById(R.id.mission_detail_focus_text);
        creText = (TextView) bodyView.findViewById(R.id.mission_detail_creator_text);
        mateText = (TextView) bodyView.findViewById(R.id.mission_detail_mate_text);
        ccText = (TextView) bodyView.findViewById(R.id.mission_detail_cc_text);
        estText = (TextView) bodyView.findViewById(R.id.mission_detail_estimate_text);
        addFileText = (TextView) bodyView.findViewById(R.id.mission_detail_addfile_text);
        photoGridView = (NoScrollGrid) bodyView.findViewById(R.id.mission_detail_pic_grid);
        fileListView = (ForScrollListView) bodyView.findViewById(R.id.mission_detail_file_list);

        name = (EditText) bodyView.findViewById(R.id.mission_detail_title);
        content = (EditText) bodyView.findViewById(R.id.mission_detail_content);
        start = (TextView) bodyView.findViewById(R.id.mission_detail_start);
        end = (TextView) bodyView.findViewById(R.id.mission_detail_end);
        remind = (TextView) bodyView.findViewById(R.id.mission_detail_remind);
        important = (SlipButton) bodyView.findViewById(R.id.mission_detail_important_slipbtn);
        focus = (SlipButton) bodyView.findViewById(R.id.mission_detail_focus_slipbtn);
        creator = (TextView) bodyView.findViewById(R.id.mission_detail_creator);
        mate = (TextView) bodyView.findViewById(R.id.mission_detail_mate);
        cc = (TextView) bodyView.findViewById(R.id.mission_detail_cc);
        done = (Button) bodyView.findViewById(R.id.mission_detail_done);

        nameEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_title_enter);
        contentEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_content_enter);
        creEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_creator_enter);
        mateEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_mate_enter);
        ccEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_cc_enter);
        estEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_estimate_enter);
        addFileEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_addfile_enter);
        remindEnter = (ImageView) bodyView.findViewById(R.id.mission_detail_remind_enter);
        body.addView(bodyView); // 把详情主体加入活动中.

        nameText.setText("标题　");
        contentText.setText("描述　");
        startText.setText("从　　");
        endText.setText("到　　");
        rendText.setText("完成时间");
        imporText.setText("重要　");
        remindText.setText("提醒　");
        focusText.setText("关注　");
        creText.setText("创建者");
        mateText.setText("参与者");
        ccText.setText("抄送　");
        estText.setText("评价　");
        addFileText.setText("文件　");
        done.setText("提交");

        // 调整控件相对手机的高度
        nameLayout.setMinimumHeight(lp.tableRowH);
        // Title and content only get a minimum height, so multi-line text can grow them, while the
        // rows below get a fixed height.
        contentLayout.setMinimumHeight(lp.tableRowH_Reason);
        startLayout.getLayoutParams().height = lp.tableRowH;
        endLayout.getLayoutParams().height = lp.tableRowH;
        rendLayout.getLayoutParams().height = lp.tableRowH;
        imporLayout.getLayoutParams().height = lp.tableRowH;
        remindLayout.getLayoutParams().height = lp.tableRowH;
        focusLayout.getLayoutParams().height = lp.tableRowH;
        creLayout.getLayoutParams().height = lp.tableRowH;
        mateLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        estLayout.getLayoutParams().height = lp.tableRowH;
        addFileLayout.getLayoutParams().height = lp.tableRowH;
        // The submit row is 1.2 times a normal row, truncated to int: a row height of 101 gives
        // 121.2 and so 121.
        doneLayout.getLayoutParams().height = (int) ((double) lp.tableRowH * 1.2);

        // The arrow icons are square, lp.item_enter on each side.
        creEnter.getLayoutParams().height = lp.item_enter;
        mateEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().height = lp.item_enter;
        estEnter.getLayoutParams().height = lp.item_enter;
        nameEnter.getLayoutParams().height = lp.item_enter;
        contentEnter.getLayoutParams().height = lp.item_enter;
        remindEnter.getLayoutParams().height = lp.item_enter;
        nameEnter.getLayoutParams().width = lp.item_enter;
        contentEnter.getLayoutParams().width = lp.item_enter;
        creEnter.getLayoutParams().width = lp.item_enter;
        mateEnter.getLayoutParams().width = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        estEnter.getLayoutParams().width = lp.item_enter;
        remindEnter.getLayoutParams().width = lp.item_enter;
    }

    /**
     * 初始化标题导航栏
     */
    private void initNavigationBar() {
        // lp is loaded here, before initBody sizes the rows with it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) this.findViewById(R.id.layout);
        titleLayout = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
        title = (TextView) this.findViewById(R.id.navigation_title);
        body = (RelativeLayout) this.findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        backText = (TextView) this.findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) this.findViewById(R.id.navigation_right_layout);
        // The right-hand title button is hidden, and its click listener does nothing.
        rightLayout.setVisibility(View.GONE);

        titleLayout.getLayoutParams().height = lp.titleH; // 调整titlePanel高度.

        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        // The title and back label depend on the mode: "new task" when from is 6, task details
        // otherwise; a non-empty backStr then overrides the back label.
        if (from == 6) {
            title.setText("新建任务");
            backText.setText("任务");
        } else {
            title.setText("任务详情");
            backText.setText("任务日志");
        }

        if(!StringUtil.isEmpty(backStr)){
            backText.setText(backStr);
        }

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                whenBack();
            }
        });
    }

    private void listener() {
        // The empty listener consumes taps on the overlay so the form beneath can't be clicked
        // while a request runs.
        bafflePlater.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                return;
            }
        });

        // Both member rows are always clickable; SelectStaffOnClickListener decides between the
        // editable picker and a read-only member list.
        mateLayout.setOnClickListener(new SelectStaffOnClickListener(true));
        ccLayout.setOnClickListener(new SelectStaffOnClickListener(false));
        // Start and end can be picked only for a new task or a status 1 task; in any other status
        // the times are read-only.
        if (from == 6
            || (mission != null && mission.getStatus() == 1)) {
            startLayout.setOnClickListener(new TimeChooseListener(true));// 日期选择
            endLayout.setOnClickListener(new TimeChooseListener(false));

        }

        // 提醒
        remindLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (mission != null) {
                    intent.putExtra("isVisible", true);
                    intent.putExtra("isCustom", isCustom);
                    if (isCustom) {
                        intent.putExtra("remind", alarm);
                    } else {
                        intent.putExtra("advance", advance);
                    }

                    intent.putExtra("map", MissionUtil.getRemindList());
                    if (from == 6) {
                        intent.putExtra("title", "任务提醒时间");
                        intent.putExtra("back", "新建任务");
                    } else {
                        intent.putExtra("title", "任务提醒时间");
                        intent.putExtra("back", "任务详情");
                    }
                }

                intent.setClass(MissionFormActivity.this, RemindTimeActivity.class);
                startActivityForResult(intent, 42);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 重要
        important.SetOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean checkState) {
                CAMApp.getInstance().setChecksound(checkState);
                int action;
                checkState = CAMApp.getInstance().isChecksound();
                if (mission != null) {
                    mission.setImportant(checkState);
                }
                action =
                    checkState ? 2
                        : 3;
                if (from != 6) {
                    MissionHttp.post(MissionFormActivity.this,
                        new ModifyHandler(action), mission.getId(), action);
                    bafflePlater.setVisibility(View.VISIBLE);
                }

            }
        });
        // 关注
        focus.SetOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean checkState) {
                CAMApp.getInstance().setChecksound(checkState);
                int action;
                checkState = CAMApp.getInstance().isChecksound();
                if (mission != null) {
                    mission.setFocus(checkState);
                }
                action =
                    checkState ? 5 : 6;
                MissionHttp.post(MissionFormActivity.this, new ModifyHandler(action),
                    mission.getId(), action);
                bafflePlater.setVisibility(View.VISIBLE);
            }
        });

        // titlePanel右属性框
        rightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // At most 5 files are allowed; the picker gets the remaining slots and the size limit in
        // bytes (fileSizeLimit megabytes times 1048576). For example, 3 listed files leave max_num
        // 2, and a limit of 10 gives 10485760 bytes.
        addFileLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addFileList == null) {
                    addFileList = new ArrayList<FileBean>();
                }
                // The task's file list is created when missing, so later code can add to it.
                if (mission.getFile() == null) {
                    mission.setFile(new ArrayList<FileBean>());
                }
                if (fileAdapter.getCount() < 5) {
                    Intent intent = new Intent();
                    intent.putExtra("limit_size", CAMApp.getInstance().fileSizeLimit * 1048576L);
                    int num = 5 - fileAdapter.getCount();
                    intent.putExtra("max_num", num);
                    intent.putExtra("btn_str", "完成");
                    intent.putExtra("is_need_change_fileid", false);
                    intent.putExtra("limit_msg", "最多只能选择" +
                        num + "个文件");
                    intent.setClass(MissionFormActivity.this, FileActivity.class);
                    startActivityForResult(intent, 43);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    T.showLong(MissionFormActivity.this, "最多只能上传5个文件");
                }

            }
        });
        // 提交
        done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mission == null) {
                    return;
                }
                boolean rightForm = checkForm();

                if (rightForm) {
                    if (mission.getStatus() == 1) {
                        whenModify();
                    } else {
                        if (from == 6) {// 新建任务
                            whenSubmit();
                        }
                    }
                }
            }
        });

        // Opens the estimate list with whether the current user created the task; returned
        // estimate lists arrive as request 9.
        estLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mission == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("is_creator",
                    MissionUtil.isCreator(mission.getCreator()));
                intent.putExtra("mission_id", mission.getId());
                intent.putExtra("navi_back", "任务详情");
                intent.setClass(MissionFormActivity.this, MissionEstimateListActivity.class);
                startActivityForResult(intent, 9);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * 开启时间选择对话框
     */
    public void showSelectDateView(int what, Object obj) {
        Dialog dialog =
            new DateSelect(MissionFormActivity.this, R.style.Dialog, dateHandler, what);
        if (obj != null) {
            ((DateSelect) dialog).setLastSetDateTime((String) obj);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        Display d = ((WindowManager) MissionFormActivity.this.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.view.WindowManager.LayoutParams p =
            dialog.getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = d.getWidth();
        window.setAttributes(p);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                click_able = true;
            }
        }, 500);// 0.5s后才允许再次点击
    }

    /**
     * Gets a Bundle with "monthday", "hour" and "minute" from the dialog and builds the display
     * text with zero-padded hour and minute; for a status 1 task it also sets the start or end
     * flag so whenModify sends the new time.
     */
    Handler dateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_STARTDATEPICK:// 开始
                    if (mission.getStatus() == 1) {
                        isStartChanged = true;
                    }
                    Bundle date = (Bundle) msg.obj;
                    StringBuilder datesb = new StringBuilder();
                    datesb.append(date.getString("monthday")).append("　");

                    // Padding example: hour 9 and minute 5 give "09:05", while hour 14 and minute
                    // 30 stay "14:30".
                    datesb.append(date.getInt("hour") < 10 ? "0" + date.getInt("hour") : date.getInt("hour"));
                    datesb.append(":");
                    datesb.append(date.getInt("minute") < 10 ? "0" + date.getInt("minute") : date.getInt("minute"));
                    updateTimeDisplay(true, datesb);
                    break;
                case SHOW_ENDDATEPICK:// 结束
                    if (mission.getStatus() == 1) {
                        isEndChanged = true;
                    }
                    Bundle date2 = (Bundle) msg.obj;
                    StringBuilder datesb2 = new StringBuilder();
                    datesb2.append(date2.getString("monthday")).append("　");

                    datesb2.append(date2.getInt("hour") < 10 ? "0" + date2.getInt("hour") : date2.getInt("hour"));
                    datesb2.append(":");
                    datesb2.append(date2.getInt("minute") < 10 ? "0" + date2.getInt("minute") : date2.getInt("minute"));

                    updateTimeDisplay(false, datesb2);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the built text with the same format used everywhere on this screen; for a new task a
     * new start is written into the task and the end is recomputed by MissionUtil.getDefEnd from
     * the new start and the current end. Existing tasks only change the text, and whenModify
     * parses it again later. A text that can't be parsed leaves the label as it was.
     */
    public void updateTimeDisplay(boolean isStart, StringBuilder datesb) {
        try {
            long tempmill =
                DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(datesb.toString()).getTime();
            long endmill;
            TextView timeText;
            if (isStart) {
                timeText = start;
                if (from == 6) {
                    mission.setStart(tempmill);
                    endmill =
                        DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(end.getText().toString()).getTime();
                    endmill = MissionUtil.getDefEnd(tempmill, endmill);
                    end.setText(MissionUtil.transferLongToDate(endmill));
                    mission.setEnd(endmill);
                }
            } else {
                timeText = end;
                if (from == 6) {
                    mission.setEnd(tempmill);
                }
            }
            timeText.setText(datesb);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a calendar event for the task with a lead time in minutes computed by
     * MissionUtil.getRemindMinetes from the stored reminder and start.
     */
    private void setRemindEvent(Mission mission) {
        MissionCalendarEventUtil.putMissionEventAndRemind(this, mission.getId(),
            mission.getTitle(), mission.getStart(), mission.getEnd(), mission.getContent(),
            MissionUtil.getRemindMinetes(mission.getRemind(), mission.getStart()));
    }

    /**
     * Removes the calendar reminder stored under the current task's id.
     */
    private void delRemindEvent(String missionId) {
        MissionCalendarEventUtil.delRemind(this, mission.getId());
    }

    /**
     * 从新建进来时
     */
    private void fromCreate() {
        long tempStart = CAMApp.workFrom;
        long tempEnd = CAMApp.workTo;
        Calendar ca = Calendar.getInstance();
        if (tempStart > 0) {// 正常应该会大于0
            start.setText(MissionUtil.transferLongToDate(tempStart));
        } else {
            // Example: a server time of 14:37:12.500 becomes 09:00:00.000 on the same day; the end
            // fallback below gives 18:00:00.000.
            ca.setTimeInMillis(CAMApp.getServerTimeLong());
            ca.set(Calendar.HOUR_OF_DAY, 9);
            ca.set(Calendar.SECOND, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.MILLISECOND, 0);
            tempStart = ca.getTimeInMillis();
            start.setText(MissionUtil.transferLongToDate(tempStart));
        }
        if (tempEnd > 0) {
            end.setText(MissionUtil.transferLongToDate(tempEnd));
        } else {
            ca.setTimeInMillis(CAMApp.getServerTimeLong());
            ca.set(Calendar.HOUR_OF_DAY, 18);
            ca.set(Calendar.SECOND, 0);
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.MILLISECOND, 0);
            tempEnd = ca.getTimeInMillis();
            end.setText(MissionUtil.transferLongToDate(tempEnd));
        }

        remind.setText("不提醒");

        focusLayout.setVisibility(View.GONE);

        // The current user's id is the one default participant, shown in the label and stored in
        // the task.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(CAMApp.getInstance().getSelfId());
        if (mission != null) {
            mission.setStart(tempStart);
            mission.setEnd(tempEnd);
            isCustom = false;
            advance = 0;
            alarm = RemindUtil.minuteMillsec(mission.getStart(), advance);
            mission.setRemind(alarm);

            mission.setMate(ids);
            mission.setCc(new ArrayList<String>());

            mate.setText(MissionUtil.to2MateString(ids));
            initFileAdapter(new ArrayList<FileBean>());
        }
    }

    /**
     * 处理从哪条线进的
     */
    private void fromType() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);

        if (from == 6) {
            mission = new Mission();
        } else {
            pushMissionId = getIntent().getStringExtra("extra_mission_pushid");
            if (StringUtil.isEmpty(pushMissionId)) {
                mission = MissionUtil.getMission(intent.getStringExtra("mission_id"));
            } else {
                mission = (Mission) intent.getSerializableExtra("mission");
            }
        }
    }

    /**
     * Does nothing when there is no task, leaving helpers, receivers and adapters unset. Otherwise
     * it gets the tenant's database helpers, sets up the photo grid and registers the receivers; a
     * new task then goes through fromCreate. An existing task fills the fields, shows rows by
     * status, copies the member lists, loads files and photos from the database and restarts photo
     * uploads that never started.
     */
    private void setView() {
        if (mission == null) {
            return;
        }

        infoHelper = CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
        memHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
        fileHelper = CAMApp.getInstance().getMissionFileDbHelper(CAMApp.getInstance().getTenant());
        picHelper = CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant());
        initPhotoUtil();

        // addFileList starts empty for every opening, so only files picked here are uploaded
        // later.
        addFileList = new ArrayList<FileBean>();

        // The delete receiver listens on the shared "com.cyvonia.action.broadcast" action and
        // filters on the "uploadImgFlag" extra.
        IntentFilter intentFilter = new IntentFilter("com.cyvonia.action.broadcast");
        deletePicReciver = new DeletePicReciver();
        this.registerReceiver(deletePicReciver, intentFilter);
        registerPicUploadReceiver();
        registerFileBroadcastReceiver();

        if (from == 6) {
            doneLayout.setVisibility(View.VISIBLE);
            fromCreate();
        } else {
            isMate = MissionUtil.isMate(mission.getMate());
            if (!StringUtil.isEmpty(mission.getTitle())) {
                name.setText(mission.getTitle());
            } else {
                name.setText(" ");
            }
            if (!StringUtil.isEmpty(mission.getContent())) {
                content.setText(mission.getContent());
            } else {
                content.setText(" ");
            }
            start.setText(MissionUtil.transferLongToDate(mission.getStart()));
            end.setText(MissionUtil.transferLongToDate(mission.getEnd()));
            // Importance and reminder rows are shown only for status 1 in this branch; other
            // statuses hide them.
            if (mission.getStatus() == 1 ||
            		from == 6) {
                imporLayout.setVisibility(View.VISIBLE);
                important.setStatus(mission.isImportant());
            } else {
                imporLayout.setVisibility(View.GONE);
            }

            if (mission.getStatus() == 1) {
                focusLayout.setVisibility(View.VISIBLE);
                focus.setStatus(mission.isFocus());
            } else {
                focusLayout.setVisibility(View.GONE);
            }

            // The reminder mode is rebuilt from the stored data: advance is worked out from start
            // and reminder, and isCustom is set when that advance is not one of the remind list
            // options, in which case the label shows the absolute time.
            if (mission.getStatus() == 1 ||
            		from == 6) {
                remindLayout.setVisibility(View.VISIBLE);
                alarm = mission.getRemind();
                advance =
                    RemindUtil.getAdvance(mission.getStart(), mission.getRemind());
                isCustom = RemindUtil.isCustom(advance, MissionUtil.getRemindList());

                String remindStr;
                if (isCustom) {
                    remindStr = RemindUtil.displayStr(mission.getRemind());
                } else {
                    remindStr = RemindUtil.displayStr(advance, MissionUtil.getRemindList());
                }
                if (!StringUtil.isEmpty(remindStr)) {
                    remind.setText(remindStr);
                }
            } else {
                remindLayout.setVisibility(View.GONE);
            }

            creLayout.setVisibility(View.VISIBLE);
            creator.setText(MissionUtil.getCreatorName(mission.getCreator()));

            // Members are copied one by one into mateList and ccList, so picker edits change these
            // working lists and leave the task's lists alone until a save.
            if (mission.getMate() != null && mission.getMate().size() > 0) {
                mate.setText(MissionUtil.to2MateString(mission.getMate()));
                for (int i = 0; i < mission.getMate().size(); ++i) {
                    mateList.add(mission.getMate().get(i));
                }
            } else {
                mate.setText(" ");
                mission.setMate(new ArrayList<String>());
            }
            if (mission.getCc() != null && mission.getCc().size() > 0) {
                cc.setText(MissionUtil.to2MateString(mission.getCc()));
                for (int i = 0; i < mission.getCc().size(); ++i) {
                    ccList.add(mission.getCc().get(i));
                }
            } else {
                cc.setText(" ");
                mission.setCc(new ArrayList<String>());
            }

            // The estimate row is shown only when MissionUtil.couldEstimate allows it for this
            // task.
            if (MissionUtil.couldEstimate(mission)) {
                estLayout.setVisibility(View.VISIBLE);
            } else {
                estLayout.setVisibility(View.GONE);
            }

            // The button reads "submit" for a new task and "save" for status 1, and is hidden for
            // any other status.
            if (from == 6) {
                doneLayout.setVisibility(View.VISIBLE);
                done.setText("提交");
            } else if (mission.getStatus() == 1) {
                doneLayout.setVisibility(View.VISIBLE);
                done.setText("保存");
            } else {
                doneLayout.setVisibility(View.GONE);
            }
            // Files stored for this task id are loaded from the database; null becomes an empty
            // list so the adapter and the file limit count work.
            ArrayList<FileBean> files = fileHelper.getFilesByRecordId(mission.getId());
            mission.setFile(files);
            if(mission.getFile()==null){
                mission.setFile(new ArrayList<FileBean>());
            }
            CAMLog.e("missiontag", "setview file=" + mission.getFile().size());
            if (fileAdapter == null) {
                initFileAdapter(mission.getFile());
            }

            // Stored photos for this task are loaded from the database and handed to the photo
            // grid.
            ArrayList<PicInfo> pics = picHelper.getPicsByRecordId(mission.getId());
            mission.setPic(pics);
            photoUtil.setPic(mission);
            CAMLog.e("missiontag", "setview pic=" + mission.getPic().size());
            // When the photo upload service is not running, photos whose upload_progress is 0 are
            // queued again; for example 4 stored photos with one at progress 0 give a queue of 1.
            boolean isUpload = ServiceUtil.isServiceRunning(this,
                "com.cyvonia.cam.android.mission.service.MissionPicUploadService");
            if (!isUpload) {
                ArrayList<PicInfo> failList = new ArrayList<PicInfo>();
                for (int i = 0; i < mission.getPic().size(); i++) {
                    PicInfo p = mission.getPic().get(i);
                    if (p != null && p.getUpload_progress() == 0) {
                        failList.add(p);
                    }
                }
                if (failList.size() > 0) {
                    CAMLog.e("missiontag", "failList=" + failList.size());
                    PhotoTransfer pt =
                        new PhotoTransfer(CAMApp.getInstance(), CAMApp.getInstance());
                    pt.startUploadMissionPicService(failList, mission.getId());
                }

            }

        }
    }

    /**
     * A null list becomes an empty one; the adapter is created with its true flag, and its
     * callbacks open the detail screen (request 44), start a one-file download, or route a
     * deletion through whenDelFile. The upload callback does nothing.
     */
    private void initFileAdapter(ArrayList<FileBean> list) {
        if (list == null) {
            list = new ArrayList<FileBean>();
        }
        fileAdapter = new MissionFileListAdapter(this, list, true);
        fileListView.setAdapter(fileAdapter);
        fileAdapter.setMiFileCallback(new MiFileCallback() {

            @Override
            public void onListenUpload(FileBean file) {

            }

            @Override
            public void onListenFileDetail(FileBean file, int position) {
                if (file == null) {
                    return;
                }
                // isadd tells the detail screen whether the file was picked in this session, found
                // by id in addFileList; it comes back as "extra_isadd" so onActivityResult can
                // update addFileList.
                boolean isadd =
                    MissionUtil.getPosition(file.getId(), addFileList) == -1 ? false : true;
                Intent i = new Intent(MissionFormActivity.this, MissionFileDetailActivity.class);
                i.putExtra("extra_iscreator", true);
                i.putExtra("extra_position", position);
                i.putExtra("extra_file_bean", file);
                i.putExtra("extra_isadd", isadd);
                i.putExtra("extra_old_fileid", file.getId());
                if (from == 6) {
                    i.putExtra("backStr", "新建任务");
                } else {
                    i.putExtra("backStr", "任务详情");
                }
                startActivityForResult(i, 44);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void onListenDownload(FileBean file) {
                Intent intent = new Intent(MissionFormActivity.this, MissionFileDownloadService.class);
                ArrayList<FileBean> files = new ArrayList<FileBean>();
                files.add(file);
                intent.putExtra("waitDownloadFile", files);
                MissionFormActivity.this.startService(intent);

            }

            @Override
            public void onListenFileDel(String fileId) {
                whenDelFile(fileId);
            }
        });
    }

    /**
     * 照片
     */
    private void initPhotoUtil() {
        if (null == photoUtil) {
            photoUtil = new MissionAddPhotoUtil(this, photoGridView, CAMApp.getInstance());
            photoUtil.setMiPhotoCallback(new MiPhotoCallback() {

                @Override
                public void onListenDelLastPic() {
                    if (mission.getPic() != null && mission.getPic().size() > 0) {
                        delPicList = null;
                        delPicList = new ArrayList<String>();

                        ArrayList<PicInfo> oldlist = picHelper.getPicsByRecordId(mission.getId());
                        if (oldlist != null) {
                            for (int i = 0; i < oldlist.size(); ++i) {
                                String id = oldlist.get(i).getFileId();
                                if (StringUtil.isEmpty(id)) {
                                    continue;
                                }
                                delPicList.add(id);
                            }
                        }

                    }
                }

                @Override
                public void onListenClick() {
                }
            });
        }
    }

    /**
     * 点击左上角返回钮后执行的操作
     */
    private void whenBack() {
        Intent intent = new Intent();
        if (!StringUtil.isEmpty(pushMissionId)) {
            intent.putExtra("mission_id", pushMissionId);
        } else {
            intent.putExtra("mission_id", mission == null ? null : mission.getId());
        }
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 验证表单的正确性
    private boolean checkForm() {
        bafflePlater.setVisibility(View.VISIBLE);
        if (MissionUtil.isTitleEmpty(name.getText().toString(), "您还没填写任务标题", this)) {
            bafflePlater.setVisibility(View.GONE);
            return false;
        }
        if (MissionUtil.isTitleEmpty(content.getText().toString(), "您还没填写任务描述", this)) {
            bafflePlater.setVisibility(View.GONE);
            return false;
        }

        if (mission.getMate() == null) {
            showShort("您还没选择任务参与者");
            bafflePlater.setVisibility(View.GONE);
            return false;
        }

        try {
            // 开始时间和结束时间必须有间隔
            if (DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(start.getText().toString()).getTime() >=
                DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(end.getText().toString()).getTime()) {
                showLong("开始时间必须早于结束时间");
                bafflePlater.setVisibility(View.GONE);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Only a positive reminder is checked: in advance mode it is worked out again from the final
     * start, since the start may have changed after the reminder was picked, and it is rejected
     * when the start is in the future but the reminder is already past. The create request then
     * carries every field, the member lists as JSON arrays, the added files and the photo list
     * from the grid.
     */
    private void whenSubmit() {
        if (mission.getRemind() > 0) {
            if (!isCustom) {
                mission.setRemind(RemindUtil.minuteMillsec(
                    mission.getStart(),
                    advance));
            }
            if (mission.getStart() > CAMApp.getServerTimeLong() &&
                mission.getRemind() < CAMApp.getServerTimeLong()) {
                showShort("提醒时间必须晚于当前时间");
                bafflePlater.setVisibility(View.GONE);
                return;
            }
        }

        MissionHttp.post(this, new SubmitHandler(),
            name.getText().toString(),
            content.getText().toString(),
            mission.getStart(),
            mission.getEnd(),
            mission.getRemind(),
            mission.isImportant(),
            MissionUtil.toJSONArray(mission.getMate()),
            MissionUtil.toJSONArray(mission.getCc()),
            MissionUtil.toJSONArray2(addFileList),
            MissionUtil.toJSONArray3(photoUtil.getPicInfos()));

        bafflePlater.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a JSON object with the task id and only the changed fields: title and content are
     * compared with the stored values, times and reminder go by their change flags, members by
     * theirs, and deletions by their lists. New photos and files count as a change but are not in
     * the JSON; ModifyHandler starts their uploads after the server accepts the save. With no
     * change a message is shown and no request is sent.
     */
    private void whenModify() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mission.getId());
            boolean isChange = false;
            if (!name.getText().toString().equals(mission.getTitle())) {
                json.put("title", name.getText().toString());
                isChange = true;
            }
            if (!content.getText().toString().equals(mission.getContent())) {
                json.put("content", content.getText().toString());
                isChange = true;
            }

            // A changed start is parsed from the label and must be before the displayed end; a
            // failure hides the overlay and returns without sending anything.
            if (isStartChanged) {
                try {
                    long t = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(start.getText().toString()).getTime();
                    if (t >= DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(end.getText().toString()).getTime()) {
                        T.showLong(this, "开始时间必须早于结束时间");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    isChange = true;
                    json.put("starttime", t);
                    stime = t;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The end is checked on its own against the displayed start, so changing both sends
            // both "starttime" and "endtime".
            if (isEndChanged) {
                try {
                    long tStart =
                        DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(start.getText().toString())
                            .getTime();
                    long t =
                        DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(end.getText().toString())
                            .getTime();
                    if (t <= tStart) {
                        T.showLong(this, "结束时间必须晚于开始时间");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    isChange = true;
                    json.put("endtime", t);
                    etime = t;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // 提醒时间
            if (isRemindChanged) {
                // In advance mode the alarm is computed again from the displayed start, so a start
                // edited after the reminder still moves the alarm with it.
                if (!isCustom) {
                    try {
                        long temp =
                            DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(start.getText().toString())
                                .getTime();
                        alarm = RemindUtil.minuteMillsec(temp, advance);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // An alarm of 0 or less is sent without the time check; a positive alarm at or
                // before the server's current time is refused.
                if (alarm > 0
                    && alarm <= CAMApp.getServerTimeLong()) {
                    showShort("提醒时间必须晚于当前时间");
                    bafflePlater.setVisibility(View.GONE);
                    return;
                }
                json.put("alarmtime", alarm);
                isChange = true;
            }
            CAMLog.i("mface", "isMateChanged=" + isMateChanged);
            CAMLog.i("mface", "isCcChanged=" + isCcChanged);
            // A changed participant list may not be empty, which stops a save that would remove
            // every participant.
            if (isMateChanged && mateList != null) {
                if (mateList.size() == 0) {
                    bafflePlater.setVisibility(View.GONE);
                    T.showLong(this, "您还没选择任务参与者");
                    return;
                }
                json.put("taskmembers", MissionUtil.toJSONArray(mateList));
                isChange = true;
            }
            if (isCcChanged) {
                json.put("ccmembers", MissionUtil.toJSONArray(ccList));
                isChange = true;
            }
            // File deletions are sent only when the list holds ids, whereas photo deletions are
            // sent whenever delPicList exists, even empty after the last-photo callback.
            if (delFileList != null && delFileList.size() > 0) {
                json.put("fileids", MissionUtil.toJSONArray(delFileList));
                isChange = true;
            }
            if (delPicList != null) {
                json.put("picids", MissionUtil.toJSONArray(delPicList));
                isChange = true;
            }
            // addPicList is rebuilt from the grid so that the save and ModifyHandler see the
            // current new photos.
            getAddUploadPicList();
            if (addPicList != null && addPicList.size() > 0) {
                CAMLog.e("missiontag", "modify addPicList=" + addPicList.size());
                isChange = true;
            }
            if (addFileList != null && addFileList.size() > 0) {
                CAMLog.e("missiontag", "modify addFileList=" + addFileList.size());
                isChange = true;
            }

            if (isChange) {
                CAMLog.e("missiontag", "modify=" + json.toString());
                MissionHttp.postModify(this, new ModifyHandler(7), json);
            } else {
                bafflePlater.setVisibility(View.GONE);
                showShort("未做任何修改");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key takes the same route as the back button, returning the task id before the
     * default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the overlay, then needs Helper.check plus a non-empty "id" and a "createtime" from the
     * server. On success the local task gets the new id and default flags, is stored, gets a
     * calendar reminder if the reminder is in the future, and has its files, photos and members
     * saved; on failure the server's "explanation" is shown.
     */
    private class SubmitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            if (msg == null) {
                return;
            }
            JSONObject jObject = (JSONObject) msg.obj;
            if (jObject == null) {
                return;
            }

            boolean isSuccess = Helper.check(jObject);
            if (isSuccess) {
                String id = jObject.optString("id");
                long lTime = jObject.optLong("createtime", -1);
                if (StringUtil.isEmpty(id) || lTime == -1) {
                    showShort("创建任务失败");
                } else {
                    showShort("创建任务成功");
                    if (mission != null) {
                        mission.setId(id);
                        mission.setTitle(name.getText().toString());
                        mission.setContent(content.getText().toString());
                        mission.setStatus(1);
                        mission.setLogVision(0L);
                        mission.setLogUnread(true);
                        mission.setCreate(lTime);
                        mission.setCreator(CAMApp.getInstance().getSelfId());
                        mission.setCc(false);
                        mission.setFocus(false);
                        mission.setLogUnread(false);
                        mission.setProgress(0.0);
                        mission.setRead(true);
                        if (infoHelper != null) {
                            infoHelper.replaceMission(mission);
                        }
                        // Only a reminder still ahead of the server time becomes a calendar event.
                        if (mission.getRemind() > CAMApp.getServerTimeLong()) {
                            setRemindEvent(mission);
                        }

                        // Files are stamped with the creation time and the new id before their
                        // upload starts.
                        whenUploadFile(lTime, id);

                        // getAddUploadPicList runs after setId so each new photo is given the
                        // server's new task id as its record id before whenUploadPic queues it.
                        getAddUploadPicList();

                        whenUploadPic(id);

                        // The overlay goes up again and stays until the member task reports to
                        // memHandler, which then closes the screen.
                        if (memHelper != null) {
                            new MissionUpdateMemAsyncTask(memHandler, memHelper, mission.getId(),
                                mission.getMate(),
                                mission.getCc()).execute(0);
                            bafflePlater.setVisibility(View.VISIBLE);
                        }
                    }

                }
            } else {
                String explanation = jObject.optString("explanation");
                T.showShort(MissionFormActivity.this, explanation);
            }
        }
    }

    /**
     * Every pending file gets the given date, type 5 and the task id; they are saved through
     * MissionUpdateMFPAsyncTask first and then passed to the upload service as one list. A save
     * passes 0 as the date.
     */
    private void whenUploadFile(long lTime, String id) {
        CAMLog.e("missiontag", "start addFileList=" + addFileList.size());
        if (addFileList != null && addFileList.size() > 0) {
            for (int i = 0; i < addFileList.size(); i++) {
                addFileList.get(i).setDate(lTime);
                addFileList.get(i).setType(5);
                addFileList.get(i).setRecordId(id);
            }
            // 先存入数据库
            new MissionUpdateMFPAsyncTask(null, null, addFileList, null, null, null)
                .execute(0);
            // 上传文件
            Intent intent = new Intent();
            intent.setClass(MissionFormActivity.this, MissionFileUploadService.class);
            intent.putExtra("extra_file_bean", addFileList);
            startService(intent);
        }
    }

    /**
     * 上传新的选择的照片
     */
    private void whenUploadPic(String id) {
        if (addPicList != null && addPicList.size() > 0) {
            CAMLog.e("missiontag", "whenUploadPic addPicList=" + addPicList.size());
            picHelper.saveWaitUploadPics(addPicList);
            PhotoTransfer pt = new PhotoTransfer(CAMApp.getInstance(), CAMApp.getInstance());
            pt.startUploadMissionPicService(addPicList, id);
        }
    }

    /**
     * 处理删除文件
     */
    private void whenDelFile(String fileId) {
        int index = MissionUtil.getPosition(fileId, addFileList);
        if (index == -1) {
            if (delFileList == null) {
                delFileList = new ArrayList<String>();
            }
            delFileList.add(fileId);
        } else {
            addFileList.remove(index);
        }
    }

    /**
     * With photos in the grid a fresh addPicList is built from those with isAdd 2 whose file
     * exists at directory plus name, each tagged with the current task id; an empty grid leaves
     * the previous list as it was.
     */
    private void getAddUploadPicList() {
        if (photoUtil != null) {
            ArrayList<PicInfo> list = photoUtil.getPicInfos();
            if (list != null && list.size() > 0) {
                addPicList = new ArrayList<PicInfo>();
                for (int i = 0; i < list.size(); i++) {
                    PicInfo pic = list.get(i);
                    if (pic.getIsAdd() == 2) {
                        String path = pic.getImgeDirectory() + pic.getPicName();
                        if (!StringUtil.isEmpty(path) && new File(path).exists()) {
                            pic.setRecordId(mission.getId());
                            addPicList.add(pic);
                        }
                    }
                }
                CAMLog.e("missiontag", "whenUploadPic addPicList=" + addPicList.size());
            }
        }
    }

    // 文件上传下载进度接收
    private class FileBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            CAMLog.v("missiontag", "FileBroadcastReceiver");
            FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
            String newId = (String) intent.getSerializableExtra("fileid");
            int direction = intent.getIntExtra("broadcast_direction", 0);
            if (fileBean == null) {
                return;
            }
            if (fileAdapter != null) {
                switch (direction) {
                    case 0:
                        if (!StringUtil.isEmpty(newId)) {
                            fileAdapter.updateFile(newId, fileBean);
                            updateAddFileList(newId, fileBean);
                        }
                        if (fileAdapter.getUploadMap() == null) {
                            fileAdapter.setUploadMap(new HashMap<String, FileBean>());
                        }
                        fileAdapter.getUploadMap().put(fileBean.getId(), fileBean);
                        fileAdapter.notifyDataSetChanged();

                        break;
                    case 1:
                        if (fileAdapter.getDownloadMap() == null) {
                            fileAdapter.setDownloadMap(new HashMap<String, FileBean>());
                        }

                        fileAdapter.getDownloadMap().put(fileBean.getId(), fileBean);
                        fileAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Any broadcast with a non-empty "recordid" extra reloads this task's photos from the database
     * and redraws the grid, so upload state shows without reopening the screen.
     */
    private class PicUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CAMLog.v("missiontag", "--PicUploadReceiver--");
            String recordId = (String) intent.getSerializableExtra("recordid");
            if (StringUtil.isEmpty(recordId) || !recordId.equals(recordId)) {
                return;
            }
            ArrayList<PicInfo> pics = picHelper.getPicsByRecordId(mission.getId());
            mission.setPic(pics);
            if(photoUtil!=null){
                CAMLog.e("lalala", "photoUtil.setPic(mission)");
                photoUtil.setPic(mission);
            }

        }
    }

    /**
     * Empty or unknown ids change nothing; a match is removed and the new bean appended at the
     * end. For example, [A, B, C] with old id B becomes [A, C, B'].
     */
    private void updateAddFileList(String oldId, FileBean file) {
        if (StringUtil.isEmpty(oldId)) {
            return;
        }
        int index = MissionUtil.getPosition(oldId, addFileList);
        if (index != -1) {
            addFileList.remove(index);
            addFileList.add(file);
        }

    }

    /**
     * For an existing task in status 0 or 2, a read-only member screen opens, and only when that
     * role has members. Otherwise the editable staff picker opens with the current members
     * selected and the other role's members disabled, so one person can't be in both lists. For
     * status 1 the working lists are used; otherwise the task's own lists are used.
     */
    private class SelectStaffOnClickListener implements OnClickListener {
        // true为参与者，false为抄送人
        private boolean isMate;

        public SelectStaffOnClickListener(boolean isMate) {
            this.isMate = isMate;
        }

        @Override
        public void onClick(View v) {
            whenClick(isMate);
        }

        private void whenClick(boolean isMate) {
            if (mission == null) {
                return;
            }
            // choose is 0 only for an existing task in status 0 or 2; a new task or one in status
            // 1 gives 1, the editable picker.
            int choose =
                (from != 6 && (mission.getStatus() == 2 || mission.getStatus() == 0)) ? 0 : 1;
            Intent intent = new Intent();
            ArrayList<Staff> selected;
            ArrayList<Staff> unChoose;
            int request;
            ArrayList<String> data;
            if (isMate) {
                if (mission.getStatus() == 1 &&
                    mateList != null) {
                    selected = MissionUtil.toStaffList(mateList);
                } else {
                    selected = MissionUtil.toStaffList(mission.getMate());
                }
                if (mission.getStatus() == 1 &&
                    ccList != null) {
                    unChoose = MissionUtil.toStaffList(ccList);
                } else {
                    unChoose = MissionUtil.toStaffList(mission.getCc());
                }
                request = 40;
                intent.putExtra("hasSelf", true);
                data = mission.getMate();
                intent.putExtra("message", "已选为抄送人员，是否移出？");
            } else {
                if (mission.getStatus() == 1 &&
                    ccList != null) {
                    selected = MissionUtil.toStaffList(ccList);
                } else {
                    selected = MissionUtil.toStaffList(mission.getCc());
                }
                if (mission.getStatus() == 1 &&
                    mateList != null) {
                    unChoose = MissionUtil.toStaffList(mateList);
                } else {
                    unChoose = MissionUtil.toStaffList(mission.getMate());
                }
                request = 41;
                data = mission.getCc();
                intent.putExtra("message", "已选为任务参与者，是否移出？");
            }
            if (choose != 0) {
                intent.putExtra("newList", selected);
                intent.putExtra("disable_click_list", unChoose);
                intent.setClass(MissionFormActivity.this, SelectStaffActivity.class);
                startActivityForResult(intent, request);
            } else {
                if (selected != null && selected.size() > 0) {
                    intent.putExtra("peoplelist", data);
                    intent.putExtra("from", isMate);
                    intent.putExtra("id", mission.getId());
                    intent.setClass(MissionFormActivity.this, MissionMemActivity.class);
                    startActivityForResult(intent, request);
                }
            }
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * The action is the request kind: 2 and 3 set importance on or off, 5 and 6 set focus on or
     * off, and 7 is a full save from whenModify. Each case updates the task and its database row
     * on success, and action 7 applies every pending change before closing the screen.
     */
    private class ModifyHandler extends Handler {

        private int action;

        public ModifyHandler(int action) {
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            if (msg == null) {
                return;
            }
            JSONObject jObject = (JSONObject) msg.obj;
            if (jObject == null) {
                return;
            }
            boolean isSuccess = Helper.check(jObject);
            if (isSuccess) {
                if (mission == null) {
                    return;
                }
                switch (action) {
                    case 2:
                        mission.setImportant(true);

                        if(infoHelper != null && !StringUtil.isEmpty(mission.getId())){
                        infoHelper.updateIsImportant(mission.getId(),true);
                         }
                        showShort("已设为重要");
                        break;
                    case 3:
                        mission.setImportant(false);
                        if(infoHelper != null && !StringUtil.isEmpty(mission.getId())){
                            infoHelper.updateIsImportant(mission.getId(),false);
                        }
                        showShort("已关闭重要");
                        break;
                    case 5:
                        mission.setFocus(true);
                        if(infoHelper != null && !StringUtil.isEmpty(mission.getId())){
                            infoHelper.updateIsFocus(mission.getId(),true);
                        }
                        showShort("已关注");
                        break;
                    case 6:
                        mission.setFocus(false);
                        if(infoHelper != null && !StringUtil.isEmpty(mission.getId())){
                            infoHelper.updateIsFocus(mission.getId(),false);
                        }
                        showShort("已取消关注");
                        break;
                    // Pending changes are applied in a fixed order and each flag is cleared once
                    // applied; a member or cc change also starts MissionUpdateMemAsyncTask, whose
                    // memHandler closes the screen as well.
                    case 7:
                        showShort("修改成功");
                            mission.setTitle(name.getText().toString());
                            mission.setContent(content.getText().toString());

                            // A changed reminder replaces the calendar event, and a new one is
                            // made only when the reminder is still in the future.
                            if (isRemindChanged) {
                                mission.setRemind(alarm);
                                isRemindChanged = false;
                                delRemindEvent(mission.getId());
                                if (mission.getRemind() > CAMApp.getServerTimeLong()) {
                                    setRemindEvent(mission);
                                }
                            }
    
                            if (isMateChanged) {
                                mission.setMate(mateList);
                                isMateChanged = false;
                                new MissionUpdateMemAsyncTask(memHandler, memHelper, mission.getId(),
                                    mission.getMate(), mission.getCc()).execute(0);
                            }
                            if (isCcChanged) {
                                mission.setCc(ccList);
                                isCcChanged = false;
                                new MissionUpdateMemAsyncTask(memHandler, memHelper, mission.getId(),
                                    mission.getMate(), mission.getCc()).execute(0);
                            }
                            // A new start moves an advance-mode reminder with it: the alarm is
                            // worked out again from stime and advance before the calendar event is
                            // rebuilt.
                            if (isStartChanged) {
                                mission.setStart(stime);
                                isStartChanged = false;
                                delRemindEvent(mission.getId());
                                if(!isCustom){
                                    mission.setRemind(RemindUtil.minuteMillsec(
                                            stime,
                                        advance));
                                    alarm = mission.getRemind();
                                }
                                if (mission.getRemind() > CAMApp.getServerTimeLong()) {
                                    setRemindEvent(mission);
                                }
                            }
                            // The calendar event is rebuilt after an end change, because the event
                            // carries both start and end.
                            if (isEndChanged) {
                                mission.setEnd(etime);
                                isEndChanged = false;
                                delRemindEvent(mission.getId());
                                // In advance mode a changed end works the alarm out again from the
                                // start time.
                                if(!isCustom){
                                    mission.setRemind(RemindUtil.minuteMillsec(
                                        mission.getStart(),
                                        advance));
                                    alarm = mission.getRemind();
                                }
                                if (mission.getRemind() > CAMApp.getServerTimeLong()) {
                                    setRemindEvent(mission);
                                }
                            }
                            // Deleted photo ids are removed from the database and the task takes
                            // the grid's current photo list.
                            if (delPicList != null && delPicList.size() > 0) {
                                picHelper.delPicsByFileId(delPicList);
                                mission.setPic(photoUtil.getPicInfos());
                            }
    
                            if (addPicList != null && addPicList.size() > 0) {
                                CAMLog.e("missiontag", "modify回调 addPicList=" +
                                    addPicList.size());
                                whenUploadPic(mission.getId());
                                ArrayList<PicInfo> now = mission.getPic();
                                if(now==null){
                                    now = new ArrayList<PicInfo>();
                                }
                                now.addAll(addPicList);
                                mission.setPic(addPicList);
                            }
    
                            // Deleted file rows are removed from the database and the task takes
                            // the adapter's current list.
                            if (delFileList != null) {
                                fileHelper.delFilesByFileId(delFileList);
                                mission.setFile(fileAdapter.getList());
                            }
    
                            // New files are saved and uploaded under the task id with date 0, then
                            // added to the task's file list.
                            if (addFileList != null && addFileList.size() > 0) {
                                whenUploadFile(0, mission.getId());
                                ArrayList<FileBean> now =
                                    mission.getFile();
                                if(now == null){
                                    now = new ArrayList<FileBean>();
                                }
                                now.addAll(addFileList);
                                mission.setFile(now);
                            }
    
                            // The updated task replaces its database row before the screen closes.
                            if (infoHelper != null) {
                                infoHelper.replaceMission(mission);
                            }
    
                            whenBack();
                         break;     
                }
               
            } else {
                // Toggle failures show a fixed message, and a failed save shows the server's
                // explanation or a general failure message when none is given.
                switch (action) {
                    case 2:
                        showShort("设为重要失败");
                        break;
                    case 3:
                        showShort("关闭重要失败");
                        break;
                    case 5:
                        showShort("关注任务失败");
                        break;
                    case 6:
                        showShort("取消关注失败");
                        break;
                    default:
                        String explanation = jObject.optString("explanation");
                        if(StringUtil.isEmpty(explanation)){
                            showLong("修改失败");
                        }else{
                            showLong(explanation); 
                        }
                        break;
                }
            }
        }
    }

    /**
     * Empty texts are skipped, so an empty message shows no toast.
     */
    private void showShort(String string) {
        if(!StringUtil.isEmpty(string)){
            T.showShort(this, string);
        }  
    }
    
    /**
     * Same as showShort, with a long toast.
     */
    private void showLong(String string) {
        if(!StringUtil.isEmpty(string)){
            T.showLong(this, string);
        }
        
    }

    /**
     * Blocks a second click until showSelectDateView allows it again, then asks dateandtimeHandler
     * for the dialog with the displayed time reformatted by MissionUtil.transferLongToDate; if the
     * label can't be parsed, obj stays null and the dialog opens without a preset value.
     */
    private class TimeChooseListener implements OnClickListener {
        private boolean isStart;

        public TimeChooseListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onClick(View view) {
            if (!click_able)// 防止重复点击
                return;
            click_able = false;
            if (isStart) {
                Message msg = new Message();
                msg.what = SHOW_STARTDATEPICK;
                if (mission != null) {
                    try {
                        msg.obj =
                            MissionUtil.transferLongToDate(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(start.getText()
                                .toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateandtimeHandler.sendMessage(msg);
                }

            } else {
                Message msg = new Message();
                msg.what = SHOW_ENDDATEPICK;
                if (mission != null) {
                    try {
                        msg.obj =
                            MissionUtil.transferLongToDate(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(end.getText()
                                .toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateandtimeHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Listens for photo upload broadcasts on their own action; the receiver is created lazily so
     * register and unregister use the same instance.
     */
    private void registerPicUploadReceiver() {
        IntentFilter filter = new IntentFilter("mission_pic_upload_intent_filter");
        picUploadReceiver = getPicUploadReceiver();
        registerReceiver(picUploadReceiver, filter);

    }

    /**
     * Unregisters only a receiver that was created, which setView does only when a task exists.
     */
    private void unRegisterPicUploadReceiver() {
        if (picUploadReceiver != null) {
            unregisterReceiver(picUploadReceiver);
        }
    }

    private PicUploadReceiver getPicUploadReceiver() {
        if (picUploadReceiver == null) {
            picUploadReceiver = new PicUploadReceiver();
        }
        return picUploadReceiver;
    }

    /**
     * Same null guard for the photo delete receiver.
     */
    private void unRegisterDeletePicReciver() {
        if (deletePicReciver != null) {
            unregisterReceiver(deletePicReciver);
        }

    }

    /**
     * Listens for file transfer progress on its own action with the single lazily created
     * receiver.
     */
    private void registerFileBroadcastReceiver() {

        IntentFilter filter = new IntentFilter("file_progress_intent_filter");
        fileBroadcastReceiver = getUploadFileReceiver();
        registerReceiver(fileBroadcastReceiver, filter);

    }

    private void unRegisterFileBroadcastReceiver() {
        if (fileBroadcastReceiver != null) {
            unregisterReceiver(fileBroadcastReceiver);
        }
    }

    /**
     * Creates the receiver only on first use, so each later call returns the same instance.
     */
    private FileBroadcastReceiver getUploadFileReceiver() {
        if (fileBroadcastReceiver == null) {
            fileBroadcastReceiver = new FileBroadcastReceiver();
        }
        return fileBroadcastReceiver;
    }

}
