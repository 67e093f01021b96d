/*
 * Lists abnormal attendance records and returns the one the user picks. The rows come from the
 * static PatchClockFormActivity.dataList, which must be filled before this activity starts; a null
 * or empty list shows the no-data layout instead. AbnormalListAdapter receives adapterHandler. A
 * Message whose obj is a CheckLoc, sent to that handler, returns the record as EXTRA_DATA with
 * RESULT_OK and closes the screen. Going back via the title area or the hardware key closes it
 * with no result.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchclock.adapter.AbnormalListAdapter;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class ExceptionCheckListActivity extends BaseWatcherActivity {
    /**
     * Result key for the chosen CheckLoc.
     */
    public static final String EXTRA_DATA = "extra_data";
    private RelativeLayout baffleLayout;
    private RelativeLayout titeLayout;
    private RelativeLayout noDataLayout;
    private ImageView img_back;
    private TextView tv_back;
    private ListView listView;
    private CAMApp app;
    private LayoutProportion lp;
    /**
     * Optional back label from the "back" extra; a null or empty value keeps the layout's text.
     */
    private String backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        // initUI must run first because it assigns listView and noDataLayout, which are used just
        // below.
        initUI();
        if (PatchClockFormActivity.dataList != null && PatchClockFormActivity.dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            AbnormalListAdapter adap = new AbnormalListAdapter(this, adapterHandler, PatchClockFormActivity.dataList);
            listView.setAdapter(adap);
        } else {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // The baffle view with its progress bar is added to baffleLayout. This class never changes
        // the baffle's visibility.
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(baffleView);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("异常考勤记录");
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        listView = (ListView) findViewById(R.id.listview);
        // A zero divider height removes the lines between rows.
        listView.setDividerHeight(0);
        View bottomLay = findViewById(R.id.group_bottom_lay);
        // The bottom group from the activity_list layout is not used here.
        bottomLay.setVisibility(View.GONE);
    }

    private void goback() {
        this.finish();
        // Applies the slide-right transition right after finish.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            // Returning true consumes the back key, so the default handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Built with a Callback when the activity is constructed, so its messages run on the main
     * thread's looper.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message reaching here is treated as a choice: obj must be a CheckLoc, and what
            // is not read.
            CheckLoc checkLoc = (CheckLoc) msg.obj;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA, checkLoc);
            setResult(RESULT_OK, intent);
            goback();
            return true;
        }
    });

}
