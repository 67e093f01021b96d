/*
 * Shows the functions loaded by DelegationFuncsTask and lets the user pick some, pre-marking those
 * whose code matches the "list" extra passed in. onCreate reads the "back" label and that earlier
 * selection, binds the views, then shows the loading layer and starts the query. The handler hides
 * the layer, then either marks matches and installs a new adapter, or shows the error text.
 * Submitting returns the adapter's selection under the same "list" extra with RESULT_OK. The back
 * button, the back key, and submitting before any data has loaded all finish without setting a
 * result.
 */
package com.cyvonia.cam.android.flowcenter.activity;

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

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.flowcenter.adapter.WorkEntrustFuncAdapter;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.flowcenter.task.DelegationFuncsTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectWorkEntrustFuncActivity extends BaseWatcherActivity {
    private WorkEntrustFuncAdapter adapter;
    /**
     * Earlier selection from the caller; it is used only to pre-mark loaded items with a matching
     * code.
     */
    private ArrayList<WorkEntrustSubBean> selectList;
    private ListView listView;
    private RelativeLayout baffleLayout;
    private String backText;
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Hidden first, so the loading layer goes away on success and on failure alike.
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                ArrayList<WorkEntrustSubBean> result = (ArrayList<WorkEntrustSubBean>) msg.obj;
                // Matching is by code: earlier codes A and C against loaded codes A, B, C mark the
                // first and third items, and the inner break stops at the first match. With no
                // earlier selection, nothing is pre-marked.
                if (null != selectList && selectList.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        for (int j = 0; j < selectList.size(); j++) {
                            if (result.get(i).code.equals(selectList.get(j).code)) {
                                result.get(i).isSelected = true;
                                break;
                            }
                        }
                    }
                }
                // A new adapter is built for each successful load, so adapter stays null until the
                // first success; the submit handler depends on this.
                adapter = new WorkEntrustFuncAdapter(result, SelectWorkEntrustFuncActivity.this);
                listView.setAdapter(adapter);
            } else {
                T.showLong(SelectWorkEntrustFuncActivity.this, msg.obj.toString());
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workentrust_funclist);

        Intent intent = this.getIntent();
        backText = intent.getStringExtra("back");
        selectList = (ArrayList<WorkEntrustSubBean>) intent.getSerializableExtra("list");

        initView();
        query();
    }

    private void query() {
        // Shown before the task starts; the handler hides it again when a result arrives.
        baffleLayout.setVisibility(View.VISIBLE);
        new DelegationFuncsTask(this, handler, null).exe();
    }

    private void initView() {
        LayoutProportion lp = CAMApp.getInstance().getProportion();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The progress layout is inflated on its own and then added into baffleLayout from the
        // activity layout.
        View temp = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) temp.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(temp);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback(RESULT_CANCELED, null);
            }
        });
        ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
        TextView backTextView = (TextView) findViewById(R.id.tv_back);
        // Without a "back" extra, the label from the layout is kept.
        if (!TextUtils.isEmpty(backText)) {
            backTextView.setText(backText);
        }

        titleLayout.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;

        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);

        findViewById(R.id.submitTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null until a successful load, so submitting early or after a failed
                // load cancels instead.
                if (null != adapter) {
                    ArrayList<WorkEntrustSubBean> selectedList = adapter.getSelectList();
                    Intent intent = new Intent();
                    intent.putExtra("list", selectedList);
                    goback(RESULT_OK, intent);
                } else {
                    goback(RESULT_CANCELED, null);
                }
            }
        });
    }

    /**
     * Only a RESULT_OK value calls setResult; any other value finishes without one, so the caller
     * gets the default canceled result. Every exit uses the same slide-out animation.
     */
    private void goback(int requestCode, Intent data) {
        if (RESULT_OK == requestCode) {
            setResult(RESULT_OK, data);
        }

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit path as the back button and is consumed by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback(RESULT_CANCELED, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
