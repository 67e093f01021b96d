/*
 * Shows the mission log entries of one staff member, taken from the passed estimate, in a
 * pull-to-refresh list. onCreate resolves the mission from the intent's id, builds the navigation
 * bar and list, then starts a ReadMateMissionLogTask with the overlay progress bar shown.
 * ReadLogsHandler receives each read result and either replaces or extends the shared logList,
 * depending on the shared offset. Pull-to-refresh resets offset and posts a log sync, whose
 * handler starts a fresh read. A broadcast receiver forwards photo upload progress to the adapter,
 * and leaving returns the loaded entry count as the result.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.mission.adapter.MissionLogCardAdapter;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.task.ReadMateMissionLogTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MissionMateLogActivity extends BaseWatcherActivity {
    public static final String TAG = "respone MissionLogActivity";

    public static final String EXTRA_IS_FROM_PUSH = "extra_is_from_push";

    private static final int HIDE_BAFFLE = 9800;

    private static final int SHOW_BAFFLE = 9700;

    private RelativeLayout layout = null;

    private RelativeLayout titleLayout = null;

    private TextView title = null;

    private RelativeLayout body = null;

    private RelativeLayout backLayout = null;

    private ImageView backIcon = null;

    private TextView backText = null;

    private LayoutProportion lp = null;

    private View progressbar = null;

    private RelativeLayout pbLayout = null;

    private TextView pbText = null;

    private View bodyView = null;

    /**
     * Tenant and own staff id are cached from the app once in onCreate; the receiver compares
     * against the app's tenant directly.
     */
    private String tenant;

    private String selfid;

    private String selfName;

    private XListView mListView = null;

    private Mission mission = null;

    private Estimate estimate = null;

    private MissionLogCardAdapter adapter = null;

    private CAMApp app = null;

    /**
     * Backing list for the adapter; replaced by a new list when a read starts at offset 0 and
     * extended when offset is above 0.
     */
    private ArrayList<Missionlog> logList = new ArrayList<Missionlog>();

    private Handler delayScrollBottomHandler = new Handler();
    
    /**
     * Start position passed to every read task; load-more raises it by 20 and refresh resets it to
     * 0, which decides whether ReadLogsHandler appends or replaces.
     */
    private int offset = 0;
    
    /**
     * Own last progress for this mission, read from the mission log database at start and again
     * after each successful read.
     */
    private double selfLastPro = 0;
    
    /** 是否需要加载更多 */
	private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);

        Intent intent = getIntent();
        mission = MissionUtil.getMission(intent
                .getStringExtra("mission_id"));
        estimate = (Estimate) intent
        		.getSerializableExtra("estimate");        
        String backStr = intent
                .getStringExtra("navi_back");
        String titleStr = intent
                .getStringExtra("navi_title");
        // Must run before initBody, because it assigns body, which initBody adds the list view to,
        // and before listener, which needs backLayout.
        initNavigationBar(backStr, titleStr);

        app = CAMApp.getInstance();

        tenant = app.getTenant();
        selfid = app.getSelfId();
        selfName = GetUserUtil.getStaffName(tenant, selfid);

        initBody();
        
        // 监听事件
        listener();

		// Without a mission id no read is started and the progress bar stays hidden, so the list
		// remains empty.
		if (mission != null && !StringUtil.isEmpty(mission.getId())) {
			selfLastPro = CAMApp.getInstance()
					.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
					.getStaffLastPro(mission.getId(),
							CAMApp.getInstance().getSelfId());
			new ReadMateMissionLogTask(new ReadLogsHandler(false),
					mission.getId(), offset, estimate.getStaff().getId())
					.execute(0);
			progressbar.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Created and registered at most once across resumes; the null check keeps repeated onResume
     * calls from registering a second receiver.
     */
    private PicProReceiver mPicProReceiver; 

    @Override
    protected void onResume() {
        // Listens for the progress broadcast while the activity lives; it is unregistered only in
        // onDestroy, so updates still arrive while paused.
        if (mPicProReceiver == null) {
            String receiverAction = "update_mission_progress_intent_filter";
            IntentFilter mIntentFilter = new IntentFilter(receiverAction);
            mPicProReceiver = new PicProReceiver();
            registerReceiver(mPicProReceiver, mIntentFilter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mPicProReceiver != null) {
            unregisterReceiver(mPicProReceiver);
        }
        super.onDestroy();
    }
    
    private class PicProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tenant = intent.getStringExtra("tenant");
            // Broadcasts for another tenant, or with no tenant, are ignored.
            if (StringUtil.isEmpty(tenant) || !tenant.equals(app.getTenant())) {
                return;
            }
            String recordid = intent.getStringExtra("recordid");
            String oldname = intent.getStringExtra("oldname");
            String newname = intent.getStringExtra("newname");
            // Updates need both a record id and the old file name; a missing progress extra counts
            // as 0, and nothing happens before the first result has created the adapter.
            int progress = intent.getIntExtra("progress", 0);
            if (!StringUtil.isEmpty(recordid) && !StringUtil.isEmpty(oldname)) {
                if (adapter != null) {
                    adapter.updatePicPro(recordid, oldname, newname, progress);
                }
            }
        }
    }

    /**
     * Returns the loaded entry count under "number", or 0 when no result has arrived yet, then
     * closes with a right-slide animation.
     */
    private void whenBack() {
        Intent intent = new Intent();
        intent.putExtra("number", adapter != null ? adapter.getCount() : 0);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Posts the scroll 50 ms later so the list has laid out the newly notified data before
     * setSelection(0) moves it to the first row.
     */
    private void selectBottom() {
        delayScrollBottomHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mListView != null && adapter != null) {
                    mListView.setSelection(0);
                }
            }
        }, 50);
    }

    private void listener() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whenBack();
            }
        });
    }
    
    /**
     * Receives the result of MissionHttp.postLog. What 0 (synced) and what 101 (failed) both trigger a
     * reread of only the mate's logs; any other value reads nothing.
     */
    private Handler updateLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 101:
				new ReadMateMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset, estimate.getStaff().getId()).execute(0);
				break;
			}
			super.handleMessage(msg);
		}
	};

    private void initBody() {        
        bodyView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.body_mate_missionlog, null);
        mListView = (XListView) bodyView.findViewById(R.id.missionlog_mate_listview);
        mListView.setPullLoadEnable(false);
        // Returning false leaves every touch to the list's own scrolling and pull handling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        // Pull-up loading stays off until a read result reports that more entries can be appended.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
            	// Resetting offset first makes the reread that follows the sync replace the list
            	// instead of appending to it.
            	offset = 0;
                if (mission == null || StringUtil.isEmpty(mission.getId())) {
                    // With no mission the refresh header is stopped at once, since no sync would
                    // ever answer.
                    mListView.stopRefresh();
                    return;
                }
                // Sends the log version stored in the mission info database; updateLogHandler then
                // rereads from offset 0.
                MissionHttp.postLog(
						MissionMateLogActivity.this,
						updateLogHandler,
						mission.getId(),
						CAMApp.getInstance()
								.getMissionInfoDbHelper(tenant)
								.getMissionLogVersion(mission.getId()));
            }
            
            @Override
            public void onLoadMore() {
            	// Each load-more step moves the read window by 20 entries, so the third call reads
            	// from offset 40, limited to the same staff as the initial read.
            	offset += 20;
				new ReadMateMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset, estimate.getStaff().getId()).execute(0);
            }
        });
        body.addView(bodyView);
    }

    private void initNavigationBar(String backStr, String titleStr) {
        lp = CAMApp.getInstance().getProportion();

        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        title.setText(titleStr);
        backText.setText(backStr);
        // Title bar and back icon take their sizes from the app's LayoutProportion rather than the
        // layout file.
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        ProgressBar pb = (ProgressBar) progressbar
                .findViewById(R.id.progressbar);
        Helper.setProgressFor6(pb);
        pbLayout = (RelativeLayout) progressbar
                .findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);
        // The progress overlay is made screen-high and added to the root layout, so while visible
        // it covers the whole screen.
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles read task results; isNeedHideBaffle is true for reads started by refresh or
     * load-more and false for the first read in onCreate.
     */
    private class ReadLogsHandler extends Handler {
    	private boolean isNeedHideBaffle = false;

		public ReadLogsHandler(boolean isNeedHideBaffle) {
			this.isNeedHideBaffle = isNeedHideBaffle;
		}

		@Override
        public void handleMessage(Message msg) {
            // Every message, success or not, hides the progress overlay first.
            progressbar.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
            	 // 处理进度条
				if (mission != null && !StringUtil.isEmpty(mission.getId())) {
					selfLastPro = CAMApp.getInstance()
							.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
							.getStaffLastPro(mission.getId(),
							CAMApp.getInstance().getSelfId());
				}
				
                if (msg.obj != null && msg.obj instanceof Bundle) {
                     Bundle b = (Bundle) msg.obj;

                     ListData listData = (ListData) b.getSerializable("extra_logs");
                     // Example: after two load-more steps offset is 40, so those 20-entry pages
                     // are added after the existing entries; after a refresh offset is 0 and the
                     // result list replaces logList outright.
                     if (offset > 0) {
                         logList.addAll(listData.getArrayList());
                     } else {
                         logList = null;
                         logList = listData.getArrayList();
                     }

                     // 是否可以上拉加载
                     isLoadingMore = listData.isAppend();
                     mListView.setPullLoadEnable(isLoadingMore);

                     // The adapter is built only on the first result; later results pass the
                     // possibly new list through setLogList, because a replace leaves the adapter
                     // holding the old list.
                     if (adapter == null) {
                         adapter = new MissionLogCardAdapter(MissionMateLogActivity.this,
                             logList, app, mListView);
                         mListView.setAdapter(adapter);

                         adapter.setCallBack(new MissionLogCardAdapter.CallBack() {
                            
                            @Override
                            public void onListenLog(Missionlog log) {
                             
                            }
                        });
                     }
                     if (mission != null) {
                         adapter.setMission(mission);
                     }
                     
                     adapter.setLogList(logList);

                     adapter.notifyDataSetChanged();
                     selectBottom();
                 }
                // Ends the pull-to-refresh header whether or not the message carried a Bundle.
                if (mListView != null) {
                    mListView.stopRefresh();
                }
                
                if (isNeedHideBaffle) {
                    if (progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                     }
                }
                break;

            // Code 1 only hides the overlay; the list and offset stay as they were.
            case 1:
                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
}
