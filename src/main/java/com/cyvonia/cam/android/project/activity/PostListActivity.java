/*
 * Lets the user pick a post (岗位) of a project and returns the post's name to the caller. onCreate
 * reads the project id, wires the views and at once sends a Postlist request through
 * QueryPostTask, showing a blocking overlay meanwhile. The task reports back through the handler:
 * message 0 carries the post list, which becomes the list's adapter, and message 101 carries an
 * error text shown as a toast. Choosing a row finishes with RESULT_OK and the post's name in the
 * "type" extra.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.SelectPostAdapter;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.task.QueryPostTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 岗位 列表
 * 
 */
public class PostListActivity extends BaseWatcherActivity {

    private CAMApp app;
    private RequestURL res;
    private LayoutProportion proportion;

    /**
     * Filled only when the handler receives message 0; row clicks read names from it.
     */
    private ArrayList<Postbean> postList;

    private RelativeLayout titleLay, gobacklay;
    /**
     * Overlay with a progress bar, visible while the request runs.
     */
    private RelativeLayout baffleLay;
    private ImageView gobackImg;
    private TextView title, goBackText;
    private ListView listView;

    // 项目的ID
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        // The content view, the views and the query are all set up before super.onCreate, which is
        // called last.
        setContentView(R.layout.activity_typelist);

        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();

        // Project id from the caller, sent as projid in the request.
        projectId = getIntent().getStringExtra("projectid");

        initView();
        queryType(); // 获取数据
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.typelist_top);
        gobacklay = (RelativeLayout) findViewById(R.id.typelist_goback);
        gobackImg = (ImageView) findViewById(R.id.typelist_goback_icon);
        title = (TextView) findViewById(R.id.typelist_title);
        goBackText = (TextView) findViewById(R.id.typelist_goback_text);

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);

        listView = (ListView) findViewById(R.id.typelist);
        baffleLay = (RelativeLayout) findViewById(R.id.typelist_baffle_layer);
        ProgressBar progress = (ProgressBar) findViewById(R.id.typelist_baffle_progress);
        Helper.setProgressFor6(progress);

        title.setText("岗位");
        goBackText.setText("返回");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {

                Intent intent = new Intent();
                // The chosen post's name goes back under "type" with RESULT_OK.
                intent.putExtra("type", postList.get(position).getName());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        gobacklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });
    }

    private void queryType() {
        // The overlay is shown first and hidden by the handler when the task reports back.
        baffleLay.setVisibility(View.VISIBLE);
        CAMApp app = CAMApp.getInstance();
        HttpPost request = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Postlist));
        QueryPostTask ptask = new QueryPostTask(this, handler, null);

        // The body is JSON holding the project id with isall set to true, sent as UTF-8. If
        // building it throws, the task never starts and the overlay stays visible.
        JSONObject json = new JSONObject();
        try {
            json.put("projid", projectId);
            json.put("isall", true);

            StringEntity param = new StringEntity(json.toString(), "utf-8");
            request.setEntity(param);
            ptask.execute(new HttpJson(request));
        } catch (Exception e) {

        }
    }

    Handler handler = new Handler() {
        // Created on the activity's thread, so it can touch the views. The overlay is hidden for
        // any message code, including ones not handled below.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            baffleLay.setVisibility(View.GONE);
            switch (msg.what) {
                // Code 101 carries an error text in msg.obj.
                case 101:
                    Toast.makeText(PostListActivity.this, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    // Code 0 carries the post list; a null list leaves the list view without an
                    // adapter.
                    postList = (ArrayList<Postbean>) msg.obj;
                    if (postList != null) {
                        SelectPostAdapter adapter = new SelectPostAdapter(
                                PostListActivity.this, postList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a right-slide transition; false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PostListActivity.this.finish();
            PostListActivity.this.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }
}
