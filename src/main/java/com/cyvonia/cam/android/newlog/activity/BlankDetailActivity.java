/*
 * Shows a read-only detail screen holding a single string that the launching Intent passes under
 * the key "blankname". Views are sized from the LayoutProportion held by the application object,
 * and the back control simply finishes the activity.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class BlankDetailActivity extends BaseWatcherActivity {
    private RelativeLayout title;
    private ImageView backImg;
    private ScrollView blankDetailLay;
    private TextView blankNames;
    private RelativeLayout backBn;
    private LayoutProportion proportion;
    private CAMApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_blanks_detail);
        app=(CAMApp) getApplication();
        // proportion must be set before initView, which reads its sizes for every view it resizes.
        proportion=app.getProportion();
        initView();
    }

    public void initView() {
        title = (RelativeLayout) findViewById(R.id.blank_staff_title);
        backImg = (ImageView)findViewById(R.id.out_blankview_img);
        blankDetailLay = (ScrollView)findViewById(R.id.blank_staff_text_Lay);
        blankNames = (TextView) findViewById(R.id.blank_staff_name);
        backBn = (RelativeLayout)findViewById(R.id.out_blankview);
        title.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(backImg, proportion.title_backH,
                proportion.title_backW);
        // The scroll area takes 90% of the screen width and at least half its height; on a
        // 1080x1920 screen that is 972 px wide and at least 960 px tall.
        blankDetailLay.getLayoutParams().width=(int) (proportion.screenW*0.9);
        blankDetailLay.setMinimumHeight((int)(proportion.screenH * 0.5));
        Intent intent=getIntent();
        // The text comes only from the launching Intent; nothing here loads or formats it.
        blankNames.setText(intent.getStringExtra("blankname"));
        backBn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
}
