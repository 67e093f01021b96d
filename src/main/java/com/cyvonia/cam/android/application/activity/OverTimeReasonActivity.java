/*
 * Lets the user pick an overtime reason from a list the server supplies and returns the chosen
 * text to the calling activity. onCreate adds a ListView to the base activity's body, wires the
 * back and item listeners, shows the overlay and starts QueryOvertimerReasonTask. The task answers
 * through queryHandler, which binds each map's "title" entry to a row or shows the no-data text.
 * Tapping a row puts that title under EXTRA_REASON with RESULT_OK and closes the screen.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyvonia.cam.android.application.task.QueryOvertimerReasonTask;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.T;

import java.util.List;
import java.util.Map;

/**
 * 加班事由选择
 */
public class OverTimeReasonActivity extends NavigationBaseActivity {

    /**
     * Extra key under which the chosen reason text is returned to the caller.
     */
    public final static String EXTRA_REASON = "extra_reason";
    /**
     * Map key used both to bind each row's text and to read the value that is returned.
     */
    public final static String TITLE = "title";
    /**
     * Filled by the handler; since the adapter wraps this same list, a row's position indexes it
     * directly.
     */
    private List<Map<String, Object>> reasonList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        query();
    }

    private void query() {
        // The handler hides the overlay after any reply, success or failure.
        baffleLayer.setVisibility(View.VISIBLE);
        QueryOvertimerReasonTask reasonTask = new QueryOvertimerReasonTask(this, queryHandler, null);
        reasonTask.query();
    }

    private void initEvent() {
        backLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Back and a pick both finish with the same slide-right animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long ys) {
                String title = (String) reasonList.get(position).get(TITLE);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REASON, title);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void initView() {

        backText.setText("返回");
        title.setText("加班事由");
        nodatatext.setText("未配置加班事由，请联系管理员配置事由");
        listView = new ListView(this);
        body.addView(listView);

    }

    private Handler queryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    reasonList = (List<Map<String, Object>>) msg.obj;
                    // A null or empty list shows the no-data message, which tells the user no
                    // reasons are configured.
                    if (reasonList != null && reasonList.size() > 0) {
                        SimpleAdapter adapter = new SimpleAdapter(OverTimeReasonActivity.this,
                                reasonList, R.layout.overtime_reason_item, new String[] {
                                    TITLE
                                }, new int[] {
                                    R.id.item_overtime_title
                                });
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        nodataLay.setVisibility(View.VISIBLE);
                    }
                    break;
                // Code 1 reports a failure: its message is toasted and the no-data view is shown.
                case 1:
                    T.showShort(OverTimeReasonActivity.this, (String)msg.obj);
                    nodataLay.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs for every code, including ones not handled above, so the overlay never stays
            // up.
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        }

    };

}
