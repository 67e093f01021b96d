/*
 * Shows one mission's details with title and description read-only, plus four editable parts: the
 * important and focus toggles, the reminder time, and a save button for a changed reminder. The
 * mission comes from the local store using the intent's mission_id, unless the intent carries
 * extra_mission_pushid. In that case it is fetched with MissionHttp.post, and pushMissionHandler
 * either forwards a creator to MissionFormActivity or runs the same initData, setView, listener
 * chain. The toggles post their change at once through ModifyHandler. A reminder picked in
 * RemindTimeActivity is kept in alarm, advance and isCustom until the save button posts it. The
 * bafflePlater overlay covers the screen while a request is pending, and each handler hides it
 * again.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.adapter.MissionFileListAdapter;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.service.MissionFileDownloadService;
import com.cyvonia.cam.android.mission.util.MissionShowPhotoUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.remind.activity.RemindTimeActivity;
import com.cyvonia.cam.android.phone.util.remind.util.RemindUtil;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the shared navigation_bar layout and inflates its own body into the navigation_body
 * container, so every view lookup in initBody goes through bodyView.
 */
public class MissionDetailActivity extends BaseWatcherActivity {
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    /**
     * Size table from CAMApp, set in initNavigationBar and read by initBody to size rows and
     * icons.
     */
    private LayoutProportion lp = null;

    private View bodyView = null;
    private ScrollView scrollView = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout nameLayout = null, contentLayout = null, startLayout = null,
            endLayout = null, rendLayout = null, imporLayout = null, remindLayout = null,
            focusLayout = null, creLayout = null, mateLayout = null, ccLayout = null,
            estLayout = null, picLayout = null, fileLayout = null, doneLayout = null;
    /**
     * Overlay with a progress bar, made visible before network calls; its empty click listener
     * lets it swallow taps meant for the rows beneath.
     */
    private RelativeLayout bafflePlater = null;
    private TextView nameText = null, contentText = null, startText = null, endText = null,
            rendText = null, imporText = null, remindText = null, focusText = null,
            creText = null, mateText = null, ccText = null, estText = null;
    private EditText name = null;
    private EditText content = null;
    private TextView start = null;
    private TextView end = null;
    private TextView remind = null;
    private SlipButton important = null, focus = null;
    private TextView creator = null;
    private TextView mate = null;
    private TextView cc = null;
    private Button doneBtn = null;
    private ForScrollListView fileListView = null;
    private NoScrollGrid photoGridView = null;
    private ImageView mateEnter = null, ccEnter = null, contentEnter = null, nameEnter = null,
            remindEnter = null, estEnter = null;

    private MissionFileListAdapter fileAdapter = null;
    private MissionShowPhotoUtil photoUtil = null;

    private Mission mission = null;
    private String missionId = null;
    /**
     * True only when MissionUtil.isMate accepts the mission's mate list; with status 1 it gates
     * both the reminder row and the save row.
     */
    private boolean isMate = false;
    private MissionInfoDbHelper infoHelper = null;
    private MissionMemberDbHelper memHelper = null;
    private MissionFileDbHelper fileHelper = null;
    private MissionPicDbHelper picHelper = null;

    /**
     * advance and alarm always describe the same reminder: a preset choice passed to RemindUtil,
     * or an absolute time compared against CAMApp.getServerTimeLong().
     */
    private int advance = 0;
    private long alarm = 0;
    /**
     * isCustom selects which of alarm or advance is authoritative; isRemindChanged is set when a
     * picked alarm differs from the stored one, and a successful save clears it.
     */
    private boolean isCustom = false, isRemindChanged = false;

    /**
     * Both lists are replaced only by results returned for request code 9.
     */
    private ArrayList<Estimate> estList = null;
    private ArrayList<EstimateDone> estDoneList = null;

    /**
     * Read from the intent's "from" extra, default -1, on the local path; derived from the fetched
     * mission in pushMissionHandler on the push path.
     */
    private int from;
    /**
     * A non-empty value selects the network path in onCreate and is passed on to
     * MissionFormActivity.
     */
    private String pushMissionId = null;

    private FileBroadcastReceiver fileBroadcastReceiver = null;

    /**
     * Scroll position captured by setOffset before another screen opens, restored by scrollHisLoc
     * afterwards.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar( this );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.navigation_bar );
        // initNavigationBar must run first, because it sets lp and body, and initBody dereferences
        // both.
        initNavigationBar();
        initBody();
        pushMissionId = getIntent().getStringExtra( "extra_mission_pushid" );
        // On the push path initMission never runs, so missionId stays null and whenBack returns a
        // null mission_id extra. Data setup waits for pushMissionHandler.
        if( StringUtil.isEmpty( pushMissionId ) ){
            initMission();
            initData();
            setView();
            listener();
        } else{
            backText.setText( "返回" );
            bafflePlater.setVisibility( View.VISIBLE );
            MissionHttp.post( this, pushMissionHandler, pushMissionId );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Catching here keeps onDestroy reaching super.onDestroy even if unregisterReceiver
        // throws.
        try{
            unRegisterFileBroadcastReceiver();
        } catch( Exception e ){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        CAMLog.v( "missiontag", "-------onActivityResult-----" );
        // Only RESULT_OK results are handled, and none of them before a mission is loaded.
        if( resultCode == RESULT_OK ){
            if( mission == null ) return;
            switch( requestCode ){
                // Request codes 3023 to 3025 are forwarded to photoUtil's handler using the
                // request code as the message what.
                case 3023:
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage( 3023 );
                    break;
                case 3024:
                    ArrayList<PicInfo> picList = (ArrayList<PicInfo>) data.getSerializableExtra(
                            "piclist" );
                    Message msg3024 = new Message();
                    msg3024.what = 3024;
                    msg3024.obj = picList;
                    photoUtil.getNotifyChangePhoto().sendMessage( msg3024 );
                    break;
                // The returned Uri is turned into a file path; an empty path shows a toast instead
                // of notifying photoUtil.
                case 3025:
                    Uri uri = data.getData();
                    String path = photoUtil.getPath( uri );
                    if( !TextUtils.isEmpty( path ) ){
                        Message msg3025 = new Message();
                        msg3025.what = 3025;
                        msg3025.obj = path;
                        photoUtil.getNotifyChangePhoto().sendMessage( msg3025 );
                    } else{
                        showShortToast( "未在存储卡中找到这个文件" );
                    }
                    break;
                // Result of the reminder row. isCustom keeps its current value if the extra is
                // absent. A preset choice recomputes alarm from the mission start, with advance
                // falling back to -1 when absent.
                case 42:
                    isCustom = data.getBooleanExtra( "isCustom", isCustom );
                    if( isCustom ){
                        alarm = data.getLongExtra( "remind", alarm );
                    } else{
                        advance = data.getIntExtra( "advance", -1 );
                        alarm = RemindUtil.minuteMillsec( mission.getStart(), advance );
                    }
                    String display = data.getStringExtra( "display" );
                    if( !StringUtil.isEmpty( display ) ){
                        remind.setText( display );
                    }
                    // For an editable mission, the save row appears when the picked alarm differs
                    // from the stored remind. If they match, it is hidden only for non-creators;
                    // for creators its visibility is left unchanged.
                    if( mission.getStatus() == 1 && isMate ){
                        if( mission.getRemind() != alarm ){
                            isRemindChanged = true;
                            doneLayout.setVisibility( View.VISIBLE );
                        } else if( !MissionUtil.isCreator( mission.getCreator() ) ){
                            doneLayout.setVisibility( View.GONE );
                        }
                    }
                    // Restores the scroll position that setOffset recorded when the reminder row
                    // was clicked.
                    scrollHisLoc();
                    break;
                // Result of the file detail screen. The entry at the returned position is swapped
                // in place, removed then re-added at the same index, so list order is kept.
                // Position -1 or a missing adapter leaves the list alone.
                case 44:
                    int position = data.getIntExtra( "extra_position", -1 );
                    FileBean bean = (FileBean) data.getSerializableExtra( "extra_file_bean" );
                    if( bean == null ) return;

                    if( fileAdapter != null && position != -1 ){
                        ArrayList<FileBean> fileList = fileAdapter.getList();
                        fileList.remove( position );
                        fileList.add( position, bean );
                        fileAdapter.notifyDataSetChanged();
                    }
                    break;
                // Result of the estimate list screen; each list is replaced only when its extra is
                // present.
                case 9:
                    ArrayList<Estimate> getList = (ArrayList<Estimate>) data.getSerializableExtra(
                            "estimate" );
                    ArrayList<EstimateDone> getList2 = (ArrayList<EstimateDone>) data
                            .getSerializableExtra( "estimate_done" );
                    if( getList != null ){
                        estList = null;
                        estList = getList;
                    }
                    if( getList2 != null ){
                        estDoneList = null;
                        estDoneList = getList2;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs once per path, after the mission is known on the push path, so every listener can read
     * the mission field.
     */
    private void listener() {
        mateLayout.setOnClickListener( new SelectStaffOnClickListener( true ) );
        ccLayout.setOnClickListener( new SelectStaffOnClickListener( false ) );

        remindLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View arg0 ) {
                // Records the current scroll position before leaving, so onActivityResult can
                // restore it.
                setOffset();
                Intent intent = new Intent();
                // With a mission, the picker gets either the absolute alarm or the preset advance,
                // depending on isCustom, plus the preset list.
                if( mission != null ){
                    intent.putExtra( "isVisible", true );
                    intent.putExtra( "isCustom", isCustom );
                    if( isCustom ){
                        intent.putExtra( "remind", alarm );
                    } else{
                        intent.putExtra( "advance", advance );
                    }
                    intent.putExtra( "map", MissionUtil.getRemindList() );
                    intent.putExtra( "title", "任务提醒时间" );
                    intent.putExtra( "back", "任务详情" );
                }
                intent.setClass( MissionDetailActivity.this, RemindTimeActivity.class );
                startActivityForResult( intent, 42 );
            }
        } );

        important.SetOnChangedListener( new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged( boolean CheckState ) {
                // The new state goes through CAMApp's checksound setter, and the value read back
                // is what gets applied and posted.
                CAMApp.getInstance().setChecksound( CheckState );
                CheckState = CAMApp.getInstance().isChecksound();
                if( mission != null ){
                    mission.setImportant( CheckState );
                }

                // Important on sends subAction 2 and off sends 3; ModifyHandler uses the same
                // number to decide what to mirror locally on success.
                int subAction = CheckState ? 2 : 3;
                MissionHttp.post( MissionDetailActivity.this, new ModifyHandler( subAction ),
                        mission.getId(), subAction );
                bafflePlater.setVisibility( View.VISIBLE );
            }
        } );
        focus.SetOnChangedListener( new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged( boolean CheckState ) {
                CAMApp.getInstance().setChecksound( CheckState );
                CheckState = CAMApp.getInstance().isChecksound();
                if( mission != null ){
                    mission.setFocus( CheckState );
                }

                // Focus on sends subAction 5 and off sends 6, handled the same way as the
                // important toggle.
                int subAction = CheckState ? 5 : 6;
                MissionHttp.post( MissionDetailActivity.this, new ModifyHandler( subAction ),
                        mission.getId(), subAction );
                bafflePlater.setVisibility( View.VISIBLE );
            }
        } );

        // Posts only for status 1 with a changed reminder; otherwise nothing is sent and the
        // overlay is not shown.
        doneBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View arg0 ) {
                if( mission == null ) return;
                JSONObject content = new JSONObject();
                try{
                    boolean hasModify = false;
                    if( mission.getStatus() == 1 ){
                        content.put( "id", mission.getId() );
                        if( isRemindChanged ){
                            // A preset reminder is recomputed from the start time as displayed. If
                            // parsing fails, alarm keeps its previous value.
                            if( !isCustom ){
                                String sDueTimeTemp = start.getText().toString();
                                try{
                                    long lDueTimeTemp = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
                                            .parse( sDueTimeTemp ).getTime();
                                    alarm = RemindUtil.minuteMillsec( lDueTimeTemp, advance );
                                } catch(ParseException e){
                                    e.printStackTrace();
                                }
                            }
                            // A positive alarm at or before server time is rejected; alarm 0 or
                            // below passes. Example: server time 1000 with alarm 900 shows the
                            // toast and returns, while alarm 0 is sent as alarmtime.
                            if( alarm > 0 && alarm <= CAMApp.getServerTimeLong() ){
                                showShortToast( "提醒时间必须晚于当前时间" );
                                return;
                            }
                            content.put( "alarmtime", alarm );
                            hasModify = true;
                        }
                        if( hasModify ){
                            // subAction 7 makes ModifyHandler store and reschedule the reminder,
                            // then leave the screen.
                            MissionHttp.postModify( MissionDetailActivity.this,
                                    new ModifyHandler( 7 ), content );
                        }
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
            }
        } );

        estLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The estimate list opens with request code 9, so its results return to the
                // matching case in onActivityResult.
                if( mission == null ) return;
                Intent intent = new Intent();
                intent.putExtra( "is_creator",
                        MissionUtil.isCreator( mission.getCreator() ) );
                intent.putExtra( "mission_id", mission.getId() );
                intent.putExtra( "navi_back", "任务详情" );
                intent.setClass( MissionDetailActivity.this, MissionEstimateListActivity.class );
                startActivityForResult( intent, 9 );
                MissionDetailActivity.this.overridePendingTransition( R.anim.push_left_in,
                        R.anim.push_left_out );
            }
        } );
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showShortToast( String toast ) {
        if( !StringUtil.isEmpty( toast ) ){
            T.showShort( MissionDetailActivity.this, toast );
        }
    }

    /**
     * Requires initNavigationBar to have run, since it uses lp for sizes and body as the
     * container.
     */
    private void initBody() {
        bodyView = (RelativeLayout) LayoutInflater.from( MissionDetailActivity.this ).inflate(
                R.layout.body_mission_detail_activity, null );
        scrollView = (ScrollView) bodyView.findViewById( R.id.mission_detail_scrollView );
        bottomLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_bottom_layout );
        nameLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_title_layout );
        contentLayout = (RelativeLayout) bodyView.findViewById(
                R.id.mission_detail_content_layout );
        startLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_start_layout );
        endLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_end_layout );
        rendLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_real_end_layout );
        imporLayout = (RelativeLayout) bodyView.findViewById(
                R.id.mission_detail_important_layout );
        remindLayout = (RelativeLayout) bodyView.findViewById(
                R.id.mission_detail_remind_layout );
        focusLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_focus_layout );
        creLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_creator_layout );
        mateLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_mate_layout );
        ccLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_cc_layout );
        estLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_estimate_layout );
        picLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_pic_layout );
        fileLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_file_layout );
        doneLayout = (RelativeLayout) bodyView.findViewById( R.id.mission_detail_done_layout );
        bafflePlater = (RelativeLayout) bodyView.findViewById( R.id.baffle_plater_layout );
        Helper.setProgressFor6( (ProgressBar) bodyView.findViewById( R.id.progressbar ) );

        nameText = (TextView) bodyView.findViewById( R.id.mission_detail_title_text );
        contentText = (TextView) bodyView.findViewById( R.id.mission_detail_content_text );
        startText = (TextView) bodyView.findViewById( R.id.mission_detail_start_text );
        endText = (TextView) bodyView.findViewById( R.id.mission_detail_end_text );
        rendText = (TextView) bodyView.findViewById( R.id.mission_detail_real_end_text );
        imporText = (TextView) bodyView.findViewById( R.id.mission_detail_important_text );
        remindText = (TextView) bodyView.findViewById( R.id.mission_detail_remind_text );
        focusText = (TextView) bodyView.findViewById( R.id.mission_detail_focus_text );
        creText = (TextView) bodyView.findViewById( R.id.mission_detail_creator_text );
        mateText = (TextView) bodyView.findViewById( R.id.mission_detail_mate_text );
        ccText = (TextView) bodyView.findViewById( R.id.mission_detail_cc_text );
        estText = (TextView) bodyView.findViewById( R.id.mission_detail_estimate_text );
        photoGridView = (NoScrollGrid) bodyView.findViewById( R.id.mission_detail_pic_grid );
        fileListView = (ForScrollListView) bodyView.findViewById( R.id.mission_detail_file_list );
        name = (EditText) bodyView.findViewById( R.id.mission_detail_title );
        content = (EditText) bodyView.findViewById( R.id.mission_detail_content );
        start = (TextView) bodyView.findViewById( R.id.mission_detail_start );
        end = (TextView) bodyView.findViewById( R.id.mission_detail_end );
        remind = (TextView) bodyView.findViewById( R.id.mission_detail_remind );
        important = (SlipButton) bodyView.findViewById( R.id.mission_detail_important_slipbtn );
        focus = (SlipButton) bodyView.findViewById( R.id.mission_detail_focus_slipbtn );
        creator = (TextView) bodyView.findViewById( R.id.mission_detail_creator );
        mate = (TextView) bodyView.findViewById( R.id.mission_detail_mate );
        cc = (TextView) bodyView.findViewById( R.id.mission_detail_cc );
        doneBtn = (Button) bodyView.findViewById( R.id.mission_detail_done );

        nameEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_title_enter );
        contentEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_content_enter );
        mateEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_mate_enter );
        ccEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_cc_enter );
        estEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_estimate_enter );
        remindEnter = (ImageView) bodyView.findViewById( R.id.mission_detail_remind_enter );

        body.addView( bodyView );

        // Several short labels end in full-width spaces, which the display keeps.
        nameText.setText( "标题　" );
        contentText.setText( "描述　" );
        startText.setText( "从　　" );
        endText.setText( "到　　" );
        rendText.setText( "完成时间" );
        imporText.setText( "重要　" );
        remindText.setText( "提醒　" );
        focusText.setText( "关注　" );
        creText.setText( "创建者" );
        mateText.setText( "参与者" );
        ccText.setText( "抄送　" );
        estText.setText( "评价　" );
        doneBtn.setText( "保存" );

        // Title and description rows only get a minimum height, so long text can grow them; the
        // other rows get a fixed height. The save row is 1.2 row heights, so a row height of 100
        // gives 120.
        nameLayout.setMinimumHeight( lp.tableRowH );
        contentLayout.setMinimumHeight( lp.tableRowH_Reason );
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
        doneLayout.getLayoutParams().height = (int) ( lp.tableRowH * 1.2 );
        mateEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().height = lp.item_enter;
        estEnter.getLayoutParams().height = lp.item_enter;
        nameEnter.getLayoutParams().height = lp.item_enter;
        contentEnter.getLayoutParams().height = lp.item_enter;
        remindEnter.getLayoutParams().height = lp.item_enter;
        nameEnter.getLayoutParams().width = lp.item_enter;
        contentEnter.getLayoutParams().width = lp.item_enter;
        mateEnter.getLayoutParams().width = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        estEnter.getLayoutParams().width = lp.item_enter;
        remindEnter.getLayoutParams().width = lp.item_enter;

        // An empty listener still makes the overlay clickable, so it consumes taps while visible.
        bafflePlater.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            }
        } );
    }

    /**
     * Hides the right-hand action and sets the default back label; onCreate overwrites that label
     * on the push path.
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById( R.id.layout );
        titleLayout = (RelativeLayout) findViewById( R.id.navigation_title_layout );
        title = (TextView) findViewById( R.id.navigation_title );
        body = (RelativeLayout) findViewById( R.id.navigation_body );
        backLayout = (RelativeLayout) findViewById( R.id.navigation_back_layout );
        backIcon = (ImageView) findViewById( R.id.navigation_back_icon );
        backText = (TextView) findViewById( R.id.navigation_back_text );
        rightLayout = (RelativeLayout) findViewById( R.id.navigation_right_layout );
        rightLayout.setVisibility( View.GONE );

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        title.setText( "任务详情" );
        backText.setText( "任务日志" );

        backLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                whenBack();
            }
        } );
    }

    /**
     * from defaults to -1 when absent; mission may be null if the store has no match.
     */
    private void initMission() {
        Intent intent = getIntent();
        from = intent.getIntExtra( "from", -1 );
        missionId = intent.getStringExtra( "mission_id" );
        mission = MissionUtil.getMission( missionId );
    }

    private void initData() {
        // Registers the file progress receiver; onDestroy unregisters it.
        registerFileBroadcastReceiver();
        // The local path calls this even when MissionUtil.getMission found nothing. A null mission
        // leaves isMate false.
        isMate = mission != null && MissionUtil.isMate( mission.getMate() );
        // Each DB helper is looked up per tenant from CAMApp; setView needs fileHelper and
        // picHelper, so initData must run before it.
        infoHelper = CAMApp.getInstance()
                .getMissionInfoDbHelper( CAMApp.getInstance().getTenant() );
        memHelper = CAMApp.getInstance()
                .getMissionMemberDbHelper( CAMApp.getInstance().getTenant() );
        fileHelper = CAMApp.getInstance()
                .getMissionFileDbHelper( CAMApp.getInstance().getTenant() );
        picHelper = CAMApp.getInstance()
                .getMissionPicDbHelper( CAMApp.getInstance().getTenant() );
        photoUtil = new MissionShowPhotoUtil( this, photoGridView, CAMApp.getInstance() );
        // Photo interactions save the scroll position on click and restore it when photoUtil asks.
        photoUtil.setMiPhotoCallback( new MissionShowPhotoUtil.MiPhotoCallback() {
            @Override
            public void onListenScroll() {
                scrollHisLoc();
            }

            @Override
            public void onListenClick() {
                setOffset();
            }
        } );
    }

    /**
     * Does nothing without a mission. Title and description are shown but disabled; a missing
     * value shows a single space.
     */
    private void setView() {
        if( mission == null ) return;
        if( !StringUtil.isEmpty( mission.getTitle() ) ){
            name.setText( mission.getTitle() );
        } else{
            name.setText( " " );
        }
        name.setEnabled( false );

        if( !StringUtil.isEmpty( mission.getContent() ) ){
            String contentTemp = mission.getContent();
            content.setText( contentTemp );
        } else{
            content.setText( " " );
        }
        content.setEnabled( false );
        start.setText( MissionUtil.transferLongToDate( mission.getStart() ) );
        end.setText( MissionUtil.transferLongToDate( mission.getEnd() ) );

        // Status 2 hides both the important and focus rows; any other status shows them with the
        // mission's flags.
        if( mission.getStatus() != 2 ){
            imporLayout.setVisibility( View.VISIBLE );
            important.setStatus( mission.isImportant() );
        } else{
            imporLayout.setVisibility( View.GONE );
        }

        if( mission.getStatus() != 2 ){
            focus.setStatus( mission.isFocus() );
            focusLayout.setVisibility( View.VISIBLE );
        } else{
            focusLayout.setVisibility( View.GONE );
        }

        // The reminder row shows only for status 1, a mate, and a start still in the future. Its
        // text is filled only when the stored remind is also in the future. In every other case
        // any scheduled reminder event for the mission is deleted.
        if( mission.getStatus() == 1 && isMate ){
            if( mission.getStart() > CAMApp.getServerTimeLong() ){
                remindLayout.setVisibility( View.VISIBLE );
                String displayStr = "";
                if( mission.getRemind() > CAMApp.getServerTimeLong() ){
                    alarm = mission.getRemind();
                    // advance and isCustom are derived back from the stored remind, so reopening
                    // the picker preselects the same choice.
                    advance = RemindUtil.getAdvance( mission.getStart(), mission.getRemind() );
                    isCustom = RemindUtil.isCustom( advance, MissionUtil.getRemindList() );
                    if( isCustom ){
                        displayStr = RemindUtil.displayStr( mission.getRemind() );
                    } else{
                        displayStr = RemindUtil.displayStr( advance, MissionUtil.getRemindList() );
                    }
                }
                if( !StringUtil.isEmpty( displayStr ) ){
                    remind.setText( displayStr );
                }
            } else{
                remindLayout.setVisibility( View.GONE );
                MissionUtil.delRemindEvent( this, mission.getId() );
            }
        } else{
            remindLayout.setVisibility( View.GONE );
            MissionUtil.delRemindEvent( this, mission.getId() );
        }

        creator.setText( MissionUtil.getCreatorName( mission.getCreator() ) );
        // A null or empty mate or cc list is replaced with an empty list, so later getMate and
        // getCc calls return non-null.
        if( mission.getMate() != null && mission.getMate().size() > 0 ){
            String mateStr = MissionUtil.to2MateString( mission.getMate() );
            mate.setText( mateStr );
        } else{
            mate.setText( " " );
            mission.setMate( new ArrayList<String>() );
        }
        if( mission.getCc() != null && mission.getCc().size() > 0 ){
            String ccStr = MissionUtil.to2MateString( mission.getCc() );
            cc.setText( ccStr );
        } else{
            cc.setText( " " );
            mission.setCc( new ArrayList<String>() );
        }

        // 设置评价布局的显示与否
        if( MissionUtil.couldEstimate( mission ) ){
            estLayout.setVisibility( View.VISIBLE );
        } else{
            estLayout.setVisibility( View.GONE );
        }

        // Same condition as the visible reminder row, so the save row shows exactly when a
        // reminder can be edited.
        if( mission.getStatus() == 1 && isMate
                && mission.getStart() > CAMApp.getServerTimeLong() ){
            doneLayout.setVisibility( View.VISIBLE );
        } else{
            doneLayout.setVisibility( View.GONE );
        }

        // 文件更新
        ArrayList<FileBean> fileList = fileHelper.getFilesByRecordId( mission.getId() );
        CAMLog.e( "missiontag", "setview file=" + fileList.size() );
        // Files come from the local DB. The adapter is created only for a non-empty list, so
        // fileAdapter can stay null, and both the receiver and request code 44 then ignore
        // updates.
        mission.setFile( fileList );
        if( mission.getFile() != null && mission.getFile().size() > 0 ){
            initFileAdapter( mission.getFile() );
        }

        // 图片更新
        ArrayList<PicInfo> listTemp = picHelper.getPicsByRecordId( mission.getId() );
        mission.setPic( listTemp );
        CAMLog.e( "missiontag", "setview pic=" + mission.getPic().size() );
        if( mission.getPic() != null && mission.getPic().size() > 0 ){
            picLayout.setVisibility( View.VISIBLE );
            // A separate MissionShowPhotoUtil instance displays the pictures; the photoUtil field
            // is the one that receives activity results.
            new MissionShowPhotoUtil( this, photoGridView, CAMApp.getInstance() )
                    .setPic( mission );
        } else{
            picLayout.setVisibility( View.GONE );
        }
    }

    /**
     * A null list becomes an empty one. Upload and delete callbacks do nothing here; detail opens
     * with request code 44 and download starts the service.
     */
    private void initFileAdapter( ArrayList<FileBean> list ) {
        if( list == null ){
            list = new ArrayList<FileBean>();
        }
        fileAdapter = new MissionFileListAdapter( MissionDetailActivity.this, list, false );
        fileListView.setAdapter( fileAdapter );
        fileAdapter.setMiFileCallback( new MissionFileListAdapter.MiFileCallback() {

            @Override
            public void onListenUpload( FileBean bean ) {
            }

            @Override
            public void onListenFileDetail( FileBean bean, int position ) {
                if( bean == null ) return;
                Intent intent = new Intent( MissionDetailActivity.this,
                        MissionFileDetailActivity.class );
                intent.putExtra( "extra_iscreator", false );
                intent.putExtra( "extra_position", position );
                intent.putExtra( "extra_file_bean", bean );
                intent.putExtra( "extra_isadd", false );
                intent.putExtra( "extra_old_fileid", bean.getId() );
                intent.putExtra( "backStr", "任务详情" );
                startActivityForResult( intent, 44 );
                overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
            }

            @Override
            public void onListenFileDel( String oldfileid ) {
            }

            @Override
            public void onListenDownload( FileBean bean ) {
                // start service
                Intent intent = new Intent( MissionDetailActivity.this,
                        MissionFileDownloadService.class );
                ArrayList<FileBean> fileList = new ArrayList<FileBean>();
                fileList.add( bean );
                intent.putExtra( "waitDownloadFile", fileList );
                startService( intent );
            }
        } );
    }

    /**
     * The screen y of bottomLayout, minus the status bar and title heights, gives its y inside the
     * visible body; subtracting that from its getTop() gives the scroll distance. Example: top
     * 1500, screen y 900, status 50, title 150 gives 1500 - 700 = 800. Negative results are
     * clamped to 0.
     */
    private void setOffset() {
        int[] location = new int[2];
        bottomLayout.getLocationOnScreen( location );
        offset = bottomLayout.getTop() - ( location[1]
                - CAMApp.getInstance().getProportion().statusH
                - titleLayout.getMeasuredHeight() );
        if( offset < 0 ){
            offset = 0;
        }
        CAMLog.e( "missiontag", "setOffset bottomLayout.getTop()=" + bottomLayout.getTop() );
        CAMLog.e( "missiontag", "setOffset offset=" + offset + "  location[1]=" + location[1]
                + "  scrollView.getMeasuredHeight()=" + scrollView.getMeasuredHeight() );
    }

    /**
     * Scrolls back to offset 800 ms after being called, through a Handler bound to the calling
     * thread's looper.
     */
    private void scrollHisLoc() {
        new Handler().postDelayed( new Runnable() {
            public void run() {
                scrollView.smoothScrollTo( 0, offset );
                CAMLog.e( "missiontag", "scrollHisLoc offset=" + offset );
            }
        }, 800 );
    }

    /**
     * Listens for the "file_progress_intent_filter" action sent for file transfers.
     */
    private void registerFileBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "file_progress_intent_filter" );
        fileBroadcastReceiver = getUploadFileReceiver();
        registerReceiver( fileBroadcastReceiver, intentFilter );
    }

    private void unRegisterFileBroadcastReceiver() {
        if( fileBroadcastReceiver != null ){
            unregisterReceiver( fileBroadcastReceiver );
        }
    }

    /**
     * Creates the receiver only once and returns the same instance afterwards.
     */
    private FileBroadcastReceiver getUploadFileReceiver() {
        if( fileBroadcastReceiver == null ){
            fileBroadcastReceiver = new FileBroadcastReceiver();
        }
        return fileBroadcastReceiver;
    }

    /**
     * Only direction 1 is handled. The bean is stored in the adapter's download map by file id,
     * creating the map if needed, and the list is redrawn. Broadcasts without a bean or adapter
     * are ignored.
     */
    private class FileBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context arg0, Intent arg1 ) {
            CAMLog.v( "missiontag", "FileBroadcastReceiver" );
            FileBean bean = (FileBean) arg1.getSerializableExtra( "extra_file_bean" );
            String fileid = (String) arg1.getSerializableExtra( "fileid" );
            int mydirection = arg1.getIntExtra( "broadcast_direction", 0 );
            if( bean == null || fileAdapter == null ) return;
            switch( mydirection ){
                case 1:
                    if( fileAdapter.getDownloadMap() == null ){
                        fileAdapter.setDownloadMap( new HashMap<String, FileBean>() );
                    }
                    fileAdapter.getDownloadMap().put( bean.getId(), bean );
                    fileAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the mission id with RESULT_OK and closes with a slide-right animation.
     */
    private void whenBack() {
        Intent intent = new Intent();
        intent.putExtra( "mission_id", missionId );
        setResult( RESULT_OK, intent );
        finish();
        overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // whenBack finishes the activity, and the key is still passed on to super afterwards.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            whenBack();
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * true selects the mate list and false the cc list.
     */
    private class SelectStaffOnClickListener implements View.OnClickListener {
        private boolean isMate;

        public SelectStaffOnClickListener( boolean mate ) {
            this.isMate = mate;
        }

        @Override
        public void onClick( View v ) {
            whenClick( isMate );
        }

        private void whenClick( boolean mate ) {
            if( mission != null ){
                setOffset();
                Intent intent = new Intent();
                ArrayList<String> peopleList = mate ? mission.getMate() : mission.getCc();
                // The member screen opens only for a non-empty list, otherwise a toast appears;
                // the slide transition is applied in both branches.
                if( peopleList != null && peopleList.size() > 0 ){
                    intent.putExtra( "peoplelist", peopleList );
                    intent.putExtra( "from", mate );
                    intent.putExtra( "id", mission.getId() );
                    intent.setClass( MissionDetailActivity.this, MissionMemActivity.class );
                    startActivity( intent );
                } else{
                    T.showShort( MissionDetailActivity.this, "没有抄送人" );
                }
                MissionDetailActivity.this.overridePendingTransition( R.anim.push_left_in,
                        R.anim.push_left_out );
            }
        }
    }

    /**
     * The subAction given at construction decides what a successful reply updates. Every reply
     * hides the overlay first; a reply with a null obj does nothing more.
     */
    private class ModifyHandler extends Handler {
        private int subAction;

        public ModifyHandler( int subAction ) {
            this.subAction = subAction;
        }

        @Override
        public void handleMessage( Message msg ) {
            bafflePlater.setVisibility( View.GONE );
            if( msg != null && msg.obj != null ){
                JSONObject result = (JSONObject) msg.obj;
                boolean state = Helper.check( result );
                if( state ){
                    if( mission != null ){
                        // subActions 5 and 6 set focus, and 2 and 3 set important, on the
                        // in-memory mission and in the local DB when the id is non-empty.
                        switch( subAction ){
                            case 5:
                                mission.setFocus( true );
                                if( infoHelper != null && mission != null
                                        && !StringUtil.isEmpty( mission.getId() ) ){
                                    infoHelper.updateIsFocus( mission.getId(), true );
                                }
                                break;
                            case 6:
                                mission.setFocus( false );
                                if( infoHelper != null && mission != null
                                        && !StringUtil.isEmpty( mission.getId() ) ){
                                    infoHelper.updateIsFocus( mission.getId(), false );
                                }
                                break;
                            case 2:
                                mission.setImportant( true );
                                if( infoHelper != null && mission != null
                                        && !StringUtil.isEmpty( mission.getId() ) ){
                                    infoHelper.updateIsImportant( mission.getId(), true );
                                }
                                break;
                            case 3:
                                if( mission != null ){
                                    mission.setImportant( false );
                                    if( infoHelper != null
                                            && !StringUtil.isEmpty( mission.getId() ) ){
                                        infoHelper.updateIsImportant( mission.getId(), false );
                                    }
                                }
                                break;
                            case 7:
                                T.showLong( MissionDetailActivity.this, "修改成功" );
                                // The old reminder event is always deleted, and a new one is
                                // scheduled only for a future remind. The mission row is then
                                // replaced locally and the screen closes.
                                if( isRemindChanged ){
                                    mission.setRemind( alarm );
                                    isRemindChanged = false;
                                    MissionUtil.delRemindEvent( MissionDetailActivity.this,
                                            mission.getId() );
                                    if( mission.getRemind() > CAMApp.getServerTimeLong() ){
                                        MissionUtil.setRemindEvent( MissionDetailActivity.this,
                                                mission );
                                    }
                                }
                                if( infoHelper != null ){
                                    infoHelper.replaceMission( mission );
                                }
                                whenBack();
                                break;
                            default:
                                break;
                        }
                    }
                } else{
                    // A failed reply shows the server's explanation when present, otherwise a
                    // generic failure toast.
                    String errMsg = result.optString( "explanation" );
                    if( !StringUtil.isEmpty( errMsg ) ){
                        T.showLong( MissionDetailActivity.this, errMsg );
                    } else{
                        T.showLong( MissionDetailActivity.this, "修改失败" );
                    }
                }
            }
        }
    }

    /**
     * Created at construction, so it handles messages on that thread's looper. what 0 must carry a
     * Mission; anything else returns early after hiding the overlay.
     */
    private Handler pushMissionHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            if( bafflePlater != null ){
                bafflePlater.setVisibility( View.GONE );
            }

            switch( msg.what ){
                case 0:
                    if( msg.obj == null || !( msg.obj instanceof Mission ) ){
                        return;
                    }
                    mission = (Mission) msg.obj;
                    if( MissionDetailActivity.this != null ){
                        // 设置返回时页面的from
                        if( mission.isFocus() ){
                            from = 1;
                        } else if( mission.isCc() ){
                            from = 5;
                        } else{
                            switch( mission.getStatus() ){
                                case 2:
                                    from = 4;
                                    break;
                                case 1:
                                    from = 0;
                                    break;
                                case 0:
                                    from = 3;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Creators are handed to MissionFormActivity with the mission, push id and
                        // from, and this screen finishes. Others run the local display chain on
                        // the fetched mission.
                        if( MissionUtil.isCreator( mission.getCreator() ) ){
                            Intent intent = new Intent();
                            intent.putExtra( "back", "首页" );
                            intent.putExtra( "mission", mission );
                            intent.putExtra( "extra_mission_pushid", pushMissionId );
                            intent.putExtra( "from", from );
                            intent.setClass( MissionDetailActivity.this, MissionFormActivity.class );
                            startActivity( intent );
                            finish();
                        } else{
                            initData();
                            setView();
                            listener();
                        }
                    }
                    break;
                // what 101 only shows a toast; the empty screen stays open.
                case 101:
                    T.showLong( MissionDetailActivity.this, "获取任务信息失败" );
                    break;
                default:
                    break;
            }
            super.handleMessage( msg );
        }
    };

    /**
     * Any message hides the overlay and leaves through whenBack.
     */
    Handler memHandler = new Handler() {
        public void handleMessage( Message msg ) {
            bafflePlater.setVisibility( View.GONE );
            whenBack();
        }
    };
}
