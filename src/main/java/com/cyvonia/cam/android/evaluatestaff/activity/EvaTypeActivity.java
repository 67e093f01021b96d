package com.cyvonia.cam.android.evaluatestaff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.task.EvaTypeTask;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 选择评价类型：点击一项后返回发表评价页
 */
public class EvaTypeActivity extends BaseWatcherActivity {

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_DATA = "extra_data";

    private ListView listView;
    private ArrayList<Eva> evaList;
    private String checkedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evatype);
        checkedId = getIntent().getStringExtra(EXTRA_ID);
        evaList = (ArrayList<Eva>) getIntent().getSerializableExtra(EXTRA_DATA);
        RelativeLayout navLay = (RelativeLayout) findViewById(R.id.navi_lay);
        navLay.addView(new NavigationViewCommon(this, naviHandler, getIntent().getStringExtra("back"), "评价类型"));
        listView = (ListView) findViewById(R.id.list_evatype);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(EvaAddActivity.EXTRA_EVA, evaList.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        if (evaList == null) {
            new EvaTypeTask(this, typeHandler, null).exe();
        } else {
            show();
        }
    }

    private void show() {
        ArrayList<String> names = new ArrayList<String>();
        for (Eva eva : evaList) {
            names.add(eva.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < evaList.size(); i++) {
            if (evaList.get(i).getId().equals(checkedId)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NavigationViewCommon.MESSAGE_GOBACK) {
                finish();
            }
        }
    };

    private Handler typeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                evaList = (ArrayList<Eva>) msg.obj;
                show();
            } else if (msg.obj != null) {
                T.showShort(EvaTypeActivity.this, String.valueOf(msg.obj));
            }
        }
    };
}
