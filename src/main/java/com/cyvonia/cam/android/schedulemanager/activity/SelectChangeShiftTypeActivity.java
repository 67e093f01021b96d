/*
 * Lets the user pick one of three rows and hands the choice back to the calling activity as an int
 * "type" extra with RESULT_OK, then closes. onCreate reads the back-label extra and the app's
 * LayoutProportion, then initView binds the views, sizes the back arrow, labels the back button
 * and attaches click listeners. Each row listener sets the result before calling finish, so the
 * caller sees the choice in its result callback. The back button sets no result, so the caller
 * gets the default RESULT_CANCELED with no data.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class SelectChangeShiftTypeActivity extends BaseWatcherActivity {
    public static final int SELECTTYPE_SUCCESS = 1;

    /** 标题界面 */
    private RelativeLayout title_layout;
    /** 返回键 */
    private RelativeLayout goback_layout;
    /** 进度条 */
    private RelativeLayout baffle_layout;
    /** 系统功能列表界面 */
    private LinearLayout body_layout;
    /** 列表界面 调班 */
    private LinearLayout body_changeshift_layout;
    /** 列表界面 接班 */
    private LinearLayout body_relay_layout;
    /** 列表界面 调休 */
    private LinearLayout body_workingof_layout;
    /** 返回箭头 */
    private ImageView goback_icon;
    /** 返回文字 */
    private TextView goback_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // System bar setup runs before super.onCreate and setContentView, so it takes effect
        // before any layout is attached.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectchangeshifttype);
        // The "back" extra becomes the back button's text; if the caller omits it, backStr stays
        // null and TextView shows empty text.
        backStr = getIntent().getStringExtra("back");
        app = CAMApp.getInstance();
        // proportion must be set before initView, because initProportion reads its title_backH and
        // title_backW.
        proportion = app.getProportion();
        initView();
    }

    private CAMApp app;
    /** 比例协调者 */
    private LayoutProportion proportion;

    private void initView() {
        View baffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        Helper.setProgressFor6((ProgressBar) baffle
                .findViewById(R.id.progressBar1));
        title_layout = (RelativeLayout) findViewById(R.id.selectcshifttype_title_layout);
        goback_layout = (RelativeLayout) findViewById(R.id.selectcshifttype_goback_layout);
        baffle_layout = (RelativeLayout) findViewById(R.id.selectcshifttype_baffle);
        body_layout = (LinearLayout) findViewById(R.id.selectcshifttype_body_layout);
        body_changeshift_layout = (LinearLayout) findViewById(R.id.selectcshifttype_body_changeshift_layout);
        body_relay_layout = (LinearLayout) findViewById(R.id.selectcshifttype_body_relay_layout);
        body_workingof_layout = (LinearLayout) findViewById(R.id.selectcshifttype_body_workingof_layout);
        goback_icon = (ImageView) findViewById(R.id.selectcshifttype_goback_icon);
        goback_text = (TextView) findViewById(R.id.selectcshifttype_goback_text);

        // initProportion dereferences goback_icon, so it must run after the findViewById calls
        // above.
        initProportion();

        goback_text.setText(backStr);

        goback_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectChangeShiftTypeActivity.this.onBackPressed();
                SelectChangeShiftTypeActivity.this.finish();
            }
        });

        // The three row listeners share one contract: body_changeshift_layout returns type 1,
        // body_relay_layout returns type 0 and body_workingof_layout returns type 2, so the caller
        // must tell the choices apart by these values.
        body_changeshift_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);// 调班
                // setResult must come before finish; once the activity has finished, the caller
                // has already received its result.
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        body_relay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);// 接班
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        body_workingof_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 2);// 调休
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * 设置比例
     */
    private void initProportion() {
        // 标题条返回按钮
        Helper.setHeightAndWidth(goback_icon, proportion.title_backH,
                proportion.title_backW);
    }

    /** 返回界面名称 */
    private String backStr = null;
}
