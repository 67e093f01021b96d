/*
 * Collects participants, a topic and three meeting switches, then asks the server to start a video
 * meeting. Participants live in attdsChoiced. Entries with an empty id are treated as external
 * phone contacts matched by mobile number, and the rest as internal staff. The start button checks
 * the topic and the capacity, saves the parameters through VideoMeetUtil, and then waits. A later
 * INTENT_FILTER_MEETINGSUC broadcast makes the receiver run VideoMeetStartTask with the fields
 * that startVideoMeet filled in. The task's success message saves the meeting id, broadcasts it
 * again and closes the screen.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.JoinMeetRetBean;
import com.cyvonia.cam.android.videomeeting.task.GetMaxCapacityTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetStartTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 发起视频会议界面
 */
public class VideoMeetingStartActivity extends BaseWatcherActivity
{
    /**
     * Intent extra keys read by initData. The type selects a single staff member (1, the default)
     * or a group, the user extra holds that staff or group id, and the username extra is a topic
     * text.
     */
    public static final String INTENT_EXTRA_INVITES_TYPE = "intent_extra_invites_type";
    public static final String INTENT_EXTRA_INVITES_USER = "intent_extra_invites_user";
    public static final String INTENT_EXTRA_INVITES_USERNAME = "intent_extra_invites_username";
    /*
     * 获取权限(访问通讯录)
     */
    private final int FORRESULT_PERMISSION = 1024;
    /*
     * 联系人选人回调
     */
    public static final int ACTIVITY_FOR_RESULT_ATTDS = 1;
    /*
     * 通讯录选人回调
     */
    public static final int ACTIVITY_FOR_RESULT_ADDRESS = 2;
    /**
     * Column positions in CustomerContant.PHONES_PROJECTION that the contact cursor reads in
     * onActivityResult: the number at 0 and the name at 1.
     */
    private static final int PHONES_NUMBER_INDEX = 0;
    private static final int PHONES_NAME_INDEX = 1;
    /**
     * Broadcast actions. MEETINGSUC is received here and sends the start request, and
     * MEETINGSERVERSUC is sent here once the server accepts the meeting, with the id under
     * "meetingid".
     */
    public static final String INTENT_FILTER_MEETINGSUC = "intent_filter_meetingsuc";
    public static final String INTENT_FILTER_MEETINGSERVERSUC = "intent_filter_meetingserversuc";
    /*
     * 选中的员工,参会人员
     */
    private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();

    /**
     * View references are bound in initView, which onCreate runs before initData and
     * updateInviteList so that topicEt and listView exist when those methods use them.
     */
    private ListView listView;
    private InviteAdapter adapter;
    private EditText topicEt;
    private SlipButton videoBtn, audioBtn, recordBtn;
    private RelativeLayout titeLayout, baffleLayout;
    private LayoutProportion lp;

    /*
     * 会议参数
     */
    private String backText, topic, roomid, uuid, userid;
    /**
     * Meeting switches copied from the slip buttons in startVideoMeet. The broadcast receiver
     * later sends these stored values, not the live button states.
     */
    private boolean hasVideo, hasAudio, isRecord;
    private long meetStartTime;

    /*
    * 外部参会人员
    */
    private ArrayList<Staff> externals;
    /*
     *参会人员 所有参会人员 包括主持人
     */
    private ArrayList<InviteBean> inviteBeans;
    /**
     * Department map that InviteAdapter uses to show each staff member's department. onCreate
     * loads it before the first updateInviteList builds the adapter.
     */
    private HashMap<String, Dept> deptHashMap;
    /*
     * 最大会议容量 获取失败默认100
     */
    private int capacity = 100;
    /**
     * Created lazily by getMeetingSucInstance, so the same instance is registered and
     * unregistered.
     */
    private MeetingSucReceiver meetingSucReceiver;

    /*
    * 最大容量回调
    */
    private Handler maxCapacityHandler = new Handler()
    {
        // Result of GetMaxCapacityTask. A what of 0 carries the capacity in arg1, 2 resets it to
        // the default 100, and any other code leaves the current value unchanged.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    capacity = msg.arg1;
                    break;
                case 2:
                    capacity = 100;
                    break;
                default:
                    break;
            }
        }
    };

    /*
    * 发起会议成功回调
    */
    private Handler startMeetHandler = new Handler()
    {
        // Result of VideoMeetStartTask. The waiting overlay is hidden first, whatever the outcome,
        // so a failed request does not leave the screen blocked.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Helper.waitingOff(baffleLayout);
            switch (msg.what)
            {
                case 0:
                    // On success the meeting id is saved and broadcast, then the activity
                    // finishes. The id must be read before finish, because the broadcast depends
                    // on it.
                    JoinMeetRetBean ret = (JoinMeetRetBean) msg.obj;
                    String id = ret.id;
                    VideoMeetUtil.saveMeetParam(VideoMeetingStartActivity.this, id);
                    Intent intent = new Intent(INTENT_FILTER_MEETINGSERVERSUC);
                    intent.putExtra("meetingid", id);
                    sendBroadcast(intent);
                    CAMLog.d("respone VideoMeetingStartActivity", "start meet post success");
                    VideoMeetingStartActivity.this.finish();
                    break;
                case 2:
                    // On failure the task supplies the error text in obj. It is shown through the
                    // application context and the screen stays open so the user can retry.
                    String errorContent = (String) msg.obj;
                    T.showShort(CAMApp.getInstance(), errorContent);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler sendCustomMsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The system bar is set up before super.onCreate and setContentView.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startvideomeet);
        lp = CAMApp.getInstance().getProportion();
        initView();
        deptHashMap = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(),
                false);
        // The capacity request is asynchronous. Until its reply arrives, capacity keeps the
        // default of 100 for both the picker limit and the start check.
        getMaxCapacity();
        initData();
        // Builds the adapter from the participants that initData added from the intent extras.
        updateInviteList();
        // The receiver is registered for the whole life of the screen and removed in onDestroy.
        registerMeetingSucRec();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterMeetingSucRec();
    }

    private void initData()
    {
        // A type other than 1 treats the user extra as a group id and adds every member found in
        // the staff map. Ids with no staff entry and an unknown group are skipped silently, which
        // can leave the list empty.
        int type = getIntent().getIntExtra(INTENT_EXTRA_INVITES_TYPE, 1);
        String userId = getIntent().getStringExtra(INTENT_EXTRA_INVITES_USER);
        String username = getIntent().getStringExtra(INTENT_EXTRA_INVITES_USERNAME);

        // The staff map comes from the application cache for the current tenant. Only ids present
        // there become participants.
        HashMap<String, Staff> staffHashMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), true);
        // Guards against a null list before the additions below, although the field is initialised
        // at declaration.
        if (attdsChoiced == null)
        {
            attdsChoiced = new ArrayList<Staff>();
        }
        if (type != 1)//群组
        {
            HashMap<String, Group> groupHashMap = CAMApp.getInstance().getGroupMap(CAMApp.getInstance().getTenant(), false);
            Group group = groupHashMap.get(userId);
            if (group != null)
            {
                ArrayList<String> staffIds = CAMApp.getInstance().getStaffidList(CAMApp.getInstance().getTenant(), group.getId());
                for (int i = 0; i < staffIds.size(); i++)
                {
                    Staff staff = staffHashMap.get(staffIds.get(i));
                    if (staff != null)
                    {
                        attdsChoiced.add(staff);
                    }
                }
            }
        } else
        {
            Staff staff = staffHashMap.get(userId);
            if (staff != null)
            {
                attdsChoiced.add(staff);
            }
        }
        if (!StringUtil.isEmpty(username))
        {
            topicEt.setText(username);
            topicEt.setSelection(username.length());
        }

        // The creator name is cut to 25 characters, so with the five-character suffix the default
        // topic is at most 30 characters. For example, a 25-character name gives a 30-character
        // topic, and the caret goes to position 30.
        String creatuser = CAMApp.uname;
        if (!StringUtil.isEmpty(creatuser) && creatuser.length() > 25) {
            creatuser = creatuser.substring(0,25);
        }
        String originContent = creatuser+"发起的会议";
        topicEt.setText(originContent);
        // Caret position is clamped to 30. It equals the text length whenever the name was cut as
        // above.
        int location = originContent.length() <= 30 ? originContent.length() : 30;
        topicEt.setSelection(location);
    }

    /**
     * Creates the adapter on first use and afterwards hands it the current list. This is needed
     * because onActivityResult can replace attdsChoiced with a new list object.
     */
    private void updateInviteList()
    {
        if (adapter == null)
        {
            adapter = new InviteAdapter(this, attdsChoiced, deptHashMap, listView);
            listView.setAdapter(adapter);
        } else
        {
            adapter.setList(attdsChoiced);
        }
        /*
         * 进入个人资料
         */
        if (attdsChoiced.size() > 0)
        {
            // The click listener is attached only when there is at least one participant. Once
            // attached it stays, and it reads attdsChoiced at click time, so it sees later
            // replacements of the list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id)
                {
                    Staff staf = attdsChoiced.get(position);
                    // External contacts have an empty id, so goProfile ignores them and only
                    // internal staff open a profile.
                    goProfile(staf.getId());
                }
            });
        }
    }

    /*
     * 跳转员工个人资料
     */
    private void goProfile(String staffId)
    {
        // The profile screen opens only for a non-empty id that differs from the fixed id string
        // tested here. Otherwise the click does nothing.
        if (!StringUtil.isEmpty(staffId)
                && !"00000000000000000000000000000000".equals(staffId))
        {
            Intent intent = new Intent(VideoMeetingStartActivity.this,
                    ProfileEditingActivity.class);
            intent.putExtra("back_type", 0);
            intent.putExtra("extra_staff_id", staffId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the participants
        // unchanged.
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                /*
                 * 联系人选人
                 */
                case ACTIVITY_FOR_RESULT_ATTDS:
                    // 获取结果
                    ArrayList<Staff> external = new ArrayList<>();
                    if (attdsChoiced != null && attdsChoiced.size() > 0)
                    {
                        for (int i = 0; i < attdsChoiced.size(); i++)
                        {
                            if (StringUtil.isEmpty(attdsChoiced.get(i).getId()))
                            {
                                external.add(attdsChoiced.get(i));

                            }
                        }
                    }
                    // The picker's "newList" extra replaces the whole participant list, so
                    // internal staff removed in the picker disappear here too.
                    attdsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
                    if (external.size()>0)
                    {
                        // For each returned staff member, at most one external entry with the same
                        // default mobile is dropped before the externals are appended. For
                        // example, if external A has 138 and the picker returns B with 138, A is
                        // removed and the duplicate notice is shown.
                        boolean isRepeat = false;
                        for (int i = 0; i < attdsChoiced.size(); i++)
                        {
                            for (int j = 0; j < external.size(); j++)
                            {
                                if (external.get(j).getDefaultMobile().equals(attdsChoiced.get(i).getDefaultMobile()))
                                {
                                    // Removing the entry and then breaking keeps index j valid.
                                    // The inner loop restarts from zero for the next picked staff
                                    // member.
                                    external.remove(j);
                                    isRepeat = true;
                                    break;
                                }
                            }
                        }
                        attdsChoiced.addAll(external);
                        if (isRepeat) {
                            T.showShort(this,"有重复人员，已去重");
                        }
                    }
                    updateInviteList();
                    break;
                case ACTIVITY_FOR_RESULT_ADDRESS:
                    ContentResolver resolver = getContentResolver();
                    // The picked contact's row id is parsed from the encoded path after its first
                    // six characters. For a path such as "/data/57", substring(6) gives "57".
                    // Input of any other shape throws NumberFormatException.
                    String path = data.getData().getEncodedPath().toString();
                    long numbres = Long.parseLong(path.substring(6));
                    // Queries phone rows whose _id equals the picked id, projected through
                    // CustomerContant.PHONES_PROJECTION, so the column positions match the index
                    // constants.
                    Cursor phoneCursor = resolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            CustomerContant.PHONES_PROJECTION, "_id=" + numbres, null, null);
                    String phoneNum = "";
                    String person_mumber = "";
                    if (phoneCursor != null)
                    {
                        // If several rows match, the last row's name and number win, because each
                        // pass overwrites both variables.
                        while (phoneCursor.moveToNext())
                        {
                            // 获取电话
                            String num = phoneCursor.getString(PHONES_NUMBER_INDEX);
                            person_mumber = phoneCursor
                                    .getString(PHONES_NAME_INDEX);
                            person_mumber = AddStaffActivity.replaceBlank(person_mumber);
                            // A leading "+86" is removed before whitespace is stripped. Dashes are
                            // removed after the loop, so "+86 138-0000" becomes "1380000".
                            if (num.startsWith("+86")) {
                                num = num.substring(3);
                            }
                            phoneNum = AddStaffActivity.replaceBlank(num);
                        }
                        phoneCursor.close();
                    }
                    phoneNum = phoneNum.replaceAll("-", "");
                    // An empty number or name usually means the cursor returned nothing, for
                    // example because contact access is blocked, so no participant is added.
                    if (TextUtils.isEmpty(phoneNum)
                            || TextUtils.isEmpty(person_mumber))
                    {
                        T.showShort(VideoMeetingStartActivity.this, "未获取数据，请查看是否禁用通讯录权限");
                        return;
                    }
                    // The new contact has no id, which marks it as external for the rest of the
                    // screen, such as the picker split, the start split and profile clicks.
                    Staff staff = new Staff();
                    staff.setName(person_mumber);
                    staff.setDefaultMobile(phoneNum);
                    boolean isHave = false;
                    // A contact whose mobile already matches any participant, internal or
                    // external, is rejected rather than added twice.
                    for (int i = 0; i < attdsChoiced.size(); i++)
                    {
                        if (phoneNum.equals(attdsChoiced.get(i)
                                .getDefaultMobile()))
                        {
                            isHave = true;
                            break;
                        }
                    }
                    if (isHave)
                    {
                        T.showShort(this, "有重复人员，已去重");
                    } else
                    {
                        attdsChoiced.add(staff);
                        updateInviteList();
                    }
                    break;
                // Returning from the system permission settings retries the contact picker without
                // the settings dialog, so a still-denied permission only shows a short message
                // instead of looping back into settings.
                case FORRESULT_PERMISSION:
                    getPermission(false);
                    break;
                default:
                    break;
            }

        }
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The overlay with a progress bar is inflated into baffleLayout and hidden at once.
        // startMeetHandler hides it again when the start request answers.
        View frame = inflater.inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) frame.findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(frame);
        Helper.waitingOff(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        LinearLayout startLayout = (LinearLayout) findViewById(R.id.startLayout);
        RelativeLayout staffLay = (RelativeLayout) findViewById(R.id.invite_staff_lay);
        RelativeLayout externalLay = (RelativeLayout) findViewById(R.id.inviteExternalLay);
        ImageView backIm = (ImageView) findViewById(R.id.back_list_img);
        TextView backTxt = (TextView) findViewById(R.id.tv_back);
        final ImageView topicDelete = (ImageView) findViewById(R.id.topic_delete);
        // backText is never assigned before this point, so the label keeps its layout text.
        if (!TextUtils.isEmpty(backText))
        {
            backTxt.setText(backText);
        }
        topicEt = (EditText) findViewById(R.id.start_video_topic_edit);
        videoBtn = (SlipButton) findViewById(R.id.video_switch);
        audioBtn = (SlipButton) findViewById(R.id.audio_switch);
        recordBtn = (SlipButton) findViewById(R.id.record_switch);
        listView = (ListView) findViewById(R.id.invite_list);
        // Defaults are video off, audio on and recording on. startVideoMeet reads the states only
        // when the meeting is started.
        videoBtn.setCheck(false);
        audioBtn.setCheck(true);
        recordBtn.setCheck(true);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        // Title bar and back icon sizes come from the application's LayoutProportion rather than
        // from the layout file.
        titeLayout.getLayoutParams().height = lp.titleH;
        Helper.setHeightAndWidth(backIm, lp.title_backH, lp.title_backW);
        // StartListener filters rapid repeat taps before calling startVideoMeet.
        startLayout.setOnClickListener(new StartListener());
        backLay.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                goback();
            }
        });
        staffLay.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                chooseInviter();
            }
        });

        externalLay.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                chooseInviterExternal();
            }
        });
        topicEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The clear icon is shown only while the topic has text, and tapping it empties
                // the field, which hides the icon again.
                if (StringUtil.isEmpty(s.toString()))
                {
                    topicDelete.setVisibility(View.GONE);
                } else
                {
                    topicDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        topicDelete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                topicEt.setText("");
            }
        });

    }

    /*
     * 获取最大会议容量
     */
    private void getMaxCapacity()
    {
        // The result arrives on maxCapacityHandler and only updates the capacity field.
        GetMaxCapacityTask getMaxCapacityTask = new GetMaxCapacityTask(this, maxCapacityHandler, null);
        getMaxCapacityTask.getMaxCapacity();
    }

    /*
     * 选择选企业员工
     */
    private void chooseInviter()
    {
        Intent intent = new Intent(this, SelectStaffActivity.class);
        // Only participants with a non-empty id are passed as the preselection, because the picker
        // handles internal staff. External contacts are merged back in onActivityResult.
        if (attdsChoiced != null && attdsChoiced.size() > 0)
        {
            ArrayList<Staff> internal = new ArrayList<Staff>();
            if (attdsChoiced != null && attdsChoiced.size() > 0)
            {
                for (int i = 0; i < attdsChoiced.size(); i++)
                {
                    if (!StringUtil.isEmpty(attdsChoiced.get(i).getId()))
                    {
                        internal.add(attdsChoiced.get(i));

                    }
                }
            }
            intent.putExtra("newList", internal);
        }
        intent.putExtra("hasSelf", false);
        intent.putExtra("is_judge_same_name",true);
        // The current capacity is passed as the picker's selection limit. It may still be the
        // default 100 if the capacity reply has not arrived.
        intent.putExtra("enbale_choose_maxcapacity", capacity);
        startActivityForResult(intent, ACTIVITY_FOR_RESULT_ATTDS);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 选择外部员工
     */
    private void chooseInviterExternal()
    {
        // The settings dialog is shown on a user-initiated denial. The retry after returning from
        // settings passes false instead.
        getPermission(true);
    }

    private void getPermission(final boolean isShowDialog)
    {
        Helper.getPermission(this, new String[]{permission.READ_CONTACTS}, new PermissionManager.PermissionsListener()
        {

            @Override
            public void onPermissionGranted()
            {
                try
                {
                    // Opens the system phone picker. Its result comes back under
                    // ACTIVITY_FOR_RESULT_ADDRESS with the picked row's URI in the intent data.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, ACTIVITY_FOR_RESULT_ADDRESS);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);

                } catch (Exception e)
                {
                    // Devices without an activity that handles the pick intent end here and show a
                    // notice instead of crashing.
                    e.printStackTrace();
                    T.showShort(VideoMeetingStartActivity.this, "未找到通讯录");
                }
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissionsDenied)
            {
                super.onPermissionDenied(permissionsDenied);
                // When isShowDialog is true the user is offered the system settings, and the
                // result comes back under FORRESULT_PERMISSION. Otherwise only a short message is
                // shown.
                if (isShowDialog)
                {
                    final CustomDialog mDialog = new CustomDialog(VideoMeetingStartActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobileSettingUtil.gotoPermissionSettings(VideoMeetingStartActivity.this, FORRESULT_PERMISSION);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                } else
                {
                    T.showShort(VideoMeetingStartActivity.this, "无通讯录权限");
                }
            }
        });


    }

    /*
    * 开始会议
    */
    private void startVideoMeet()
    {
        // An empty topic stops the start before any participant processing.
        if (StringUtil.isEmpty(topicEt.getText().toString()))
        {
            T.showShort(VideoMeetingStartActivity.this, "请输入会议主题");
            return;
        }
        Helper.hideInputMethod(VideoMeetingStartActivity.this, topicEt);
        // Participants are split by id. An empty id goes to the externals list, which the receiver
        // later sends, and the others are turned into InviteBeans by
        // VideoMeetUtil.getStaffIDListWithSelf.
        externals = new ArrayList<>();
        ArrayList<Staff> internal = new ArrayList<>();
        for (int i = 0; i < attdsChoiced.size(); i++)
        {
            if (StringUtil.isEmpty(attdsChoiced.get(i).getId()))
            {
                externals.add(attdsChoiced.get(i));
            } else {
                internal.add(attdsChoiced.get(i));
            }
        }
        inviteBeans = VideoMeetUtil.getStaffIDListWithSelf(internal);
        // The limit counts the invite list plus externals. With capacity 100, 98 invite beans and
        // 3 externals make 101, so the start is refused and nothing is saved.
        if ((inviteBeans.size()+externals.size()) > capacity)
        {
            T.showShort(VideoMeetingStartActivity.this, "会议人数限制为" +capacity + "人，请移除部分邀请人");
            return;
        }
        // These fields are read later by MeetingSucReceiver, so they must be set before the
        // meeting-success broadcast arrives.
        topic = topicEt.getText().toString();
        hasVideo = videoBtn.getStatus();
        hasAudio = audioBtn.getStatus();
        isRecord = recordBtn.getStatus();

        // The request is not sent here. The parameters are saved, and the server call happens only
        // when an INTENT_FILTER_MEETINGSUC broadcast reaches the receiver.
        VideoMeetUtil.saveMeetParam(this, capacity, "", topic, hasVideo, hasAudio, isRecord, meetStartTime, inviteBeans, true);
        VideoMeetUtil.saveMeetParam(this, "");
    }

    /*
     * 返回事件
     */
    private void goback()
    {
        // The keyboard is hidden before finishing, and the right-slide animation mirrors the
        // left-slide used when screens open.
        Helper.hideInputMethod(VideoMeetingStartActivity.this, topicEt);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /*
     * 按下事件
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Back is handled by goback so the keyboard is hidden
        // and the exit animation plays, and other keys go to the default handling.
        if (paramInt == 4)
        {
            goback();
            return true;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    private class StartListener implements OnClickListener
    {
        /**
         * Zero at first, so the first tap is never treated as a double click.
         */
        private long lastClickTime;

        @Override
        public void onClick(View v)
        {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            boolean isFastDoubleClick = false;
            // A tap within 1000 ms of the previous tap is ignored. lastClickTime is updated even
            // for ignored taps, so taps at 0, 900 and 1500 ms start only once, because 1500 is 600
            // ms after 900.
            if (timeD < 1000)
            {
                isFastDoubleClick = true;
            }
            lastClickTime = System.currentTimeMillis();
            if (!isFastDoubleClick)
            {
                startVideoMeet();
            }
        }

    }

    /**
     * Keeps one receiver instance so that unregisterMeetingSucRec removes the same object that was
     * registered.
     */
    private MeetingSucReceiver getMeetingSucInstance()
    {
        if (meetingSucReceiver == null)
        {
            meetingSucReceiver = new MeetingSucReceiver();
        }
        return meetingSucReceiver;
    }

    /*
     * 获取自定义广播信息广播
     */
    private void registerMeetingSucRec()
    {
        IntentFilter filter = new IntentFilter(INTENT_FILTER_MEETINGSUC);
        // Registered as not exported, so only broadcasts from this app's own components reach the
        // receiver.
        ContextCompat.registerReceiver(this, getMeetingSucInstance(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterMeetingSucRec()
    {
        try
        {
            // Unregistering a receiver that is not registered throws. The error is logged so
            // onDestroy still completes.
            unregisterReceiver(getMeetingSucInstance());
        } catch (Throwable e)
        {
            CAMLog.e("respone VideoMeetingStartActivity", e.toString());
        }
    }

    private class MeetingSucReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each broadcast starts a new request with the fields saved by startVideoMeet. Its
            // answer goes to startMeetHandler, which finishes the screen on success.
            VideoMeetStartTask startVideoMeetTask = new VideoMeetStartTask(VideoMeetingStartActivity.this, startMeetHandler, null);
            startVideoMeetTask.startVideoMeet(topic, hasVideo, hasAudio, isRecord, roomid, uuid, userid, inviteBeans, externals);
        }
    }
}
