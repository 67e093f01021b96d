/*
 * Shows one salary record, passed as the "details" extra, as label/value rows, or shows a no-data
 * layout when the extra is missing. onCreate must call initUI before initData, because initData
 * uses the views that initUI looks up. The first row is the period built from year and month. It
 * is followed by one row per entry of the record's data map, with values formatted by
 * ApplyUtil.fmtMicrometer where that succeeds.
 */
package com.cyvonia.cam.android.application.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.bean.SalaryBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.needdealt.bean.ViewBean;
import com.cyvonia.cam.android.needdealt.view.AutoincrementView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SalaryDetailActivity extends BaseActivity {

    private CAMApp app;
    private AutoincrementView aView;
    private RelativeLayout noDataLayout;
    /** 标题返回按钮文字 */
    private String backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_salarydetail);
        app = (CAMApp) getApplicationContext();
        // Optional back label; it replaces the layout's text only when it is non-empty.
        backText = getIntent().getStringExtra("back");
        SalaryBean sb = (SalaryBean) getIntent().getSerializableExtra("details");
        initUI();
        initData(sb);
    }

    private void initData(SalaryBean sb) {
        if (null == sb) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            ArrayList<ViewBean> data = new ArrayList<ViewBean>();
            data.add(new ViewBean("期间", sb.getYear() + "年" + sb.getMonth()+"月", 1));
            if (sb.getData() != null) {
                // Keys and values are cast to String. If formatting throws, the raw value is shown
                // instead.
                for (Object key : sb.getData().keySet()) {
                    Object object = sb.getData().get(key);
                    try {
                        data.add(new ViewBean((String) key, ApplyUtil.fmtMicrometer((String) object), 1));
                    } catch (Exception e) {
                        data.add(new ViewBean((String) key, (String) object, 1));
                    }
                }
            }
            aView.setVisibility(View.VISIBLE);
            aView.initUI(data, app.getProportion());
        }
    }

    private void initUI() {
        LayoutProportion proportion = app.getProportion();
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ImageView img_backicon = (ImageView) findViewById(R.id.img_backicon);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        aView = (AutoincrementView) findViewById(R.id.autoincrementview);
        noDataLayout = (RelativeLayout) findViewById(R.id.need_dealt_none_layout);
        ImageView noDataImageView = (ImageView) findViewById(R.id.none_img);
        // The no-data image is a square of 2.5 title heights: a 120 px title gives 300 x 300 px.
        Helper.setHeightAndWidth(noDataImageView, proportion.titleH * 5
                / 2, proportion.titleH * 5 / 2);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        titleLayout.getLayoutParams().height = proportion.titleH;
        img_backicon.getLayoutParams().height = proportion.title_backH;
        img_backicon.getLayoutParams().width = proportion.title_backW;
    }
}
