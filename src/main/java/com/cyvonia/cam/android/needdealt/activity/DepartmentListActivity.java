/*
 * Shows a read-only list of department names passed in the "datas" extra, with an optional title
 * and back label from the intent. An empty or missing list reveals the no-data layout instead of
 * the list. Both the back button and the back key finish the screen with a slide animation and set
 * no result.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class DepartmentListActivity extends BaseWatcherActivity {

    private RelativeLayout baffleLayout;
    private ListView listView;
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLayout;
    private ImageView img_back;
    private TextView tv_back;
    private String backText, titleStr;

    /**
     * Departments to display, read once in onCreate; null is treated like an empty list.
     */
    private ArrayList<Dept> deptList;

    /**
     * Intent key under which callers pass the title text; with no title the layout's own title
     * text is kept.
     */
    public static final String INTENT_TITLE = "intent_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_extermallist);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        titleStr = getIntent().getStringExtra(INTENT_TITLE);
        deptList = (ArrayList<Dept>) intent.getSerializableExtra("datas");
        initUI();
    }

    /**
     * The progress baffle is added and hidden straight away, and nothing in this screen shows it
     * again.
     */
    private void initUI() {
        View lyt_progress = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) lyt_progress.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);

        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(lyt_progress);
        Helper.waitingOff(baffleLayout);

        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.img_backicon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // The adapter is attached only for a non-empty list; otherwise the no-data layout appears
        // and the list keeps its layout visibility.
        if (deptList != null && deptList.size() > 0) {
            listView.setAdapter(new DeptAdapter(deptList, this));
            listView.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout nodataLayout = (RelativeLayout)findViewById(R.id.need_dealt_none_layout);
            nodataLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText(titleStr);
        }

        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        // The count label from the shared layout is hidden because this screen shows no total.
        TextView tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_sum.setVisibility(View.GONE);

    }

    /**
     * Finishes without calling setResult, so callers always receive the default result.
     */
    private void goback() {
        finish();
        DepartmentListActivity.this.overridePendingTransition(
                R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds each Dept to one row showing only its name. getItem returns null and getItemId returns
     * 0 for every position, so rows cannot be mapped back to a Dept through the adapter.
     */
    private class DeptAdapter extends BaseAdapter {
        private ArrayList<Dept> depts;
        private LayoutInflater mInflater;

        public DeptAdapter(ArrayList<Dept> reminds, Context context) {
            depts = reminds;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return depts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView and its ViewHolder tag when one is given, otherwise inflates a new
         * row. The size label is hidden on every bind, so recycled rows never show it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_autoincreview_listviewitem, null);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            Dept dept = depts.get(position);
            holder.tv_title.setText(dept.getName());
            holder.tv_size.setVisibility(View.GONE);
            return view;
        }

        private class ViewHolder {
            private TextView tv_title,tv_size;
        }
    }

}
