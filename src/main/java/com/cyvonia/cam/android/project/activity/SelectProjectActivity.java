/*
 * Android screen for picking a project from a list, searching it and rebuilding the local project
 * store. onCreate sets up the views and reads the stored project version, then builds the list
 * from the app's cached projects if they are loaded, and in both cases posts a ProjectList request
 * through QueryProjectTask. A broadcast on "project_filter", received only while the activity is
 * resumed, rebuilds the lists from the app's project list. Typed text is searched on a worker
 * thread, and the results are posted back to the main looper. Three members are shared across
 * these paths: AllList holds the full set, projectList holds the shown subset, and adapter decides
 * what a row tap returns.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.project.adapter.ProjectListAdapter;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.task.QueryProjectTask;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.project.utils.ProjectVersionUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/** 选择项目、查询项目 */
public class SelectProjectActivity extends BaseWatcherActivity {
    public static final String PROJECT_FILTER = "project_filter";
    /**
     * Action matched by UpProjectReceiver. The receiver is registered only between onResume and
     * onPause, so a broadcast sent while the screen is paused does not refresh the list.
     */
    public static final IntentFilter PROJECT_Filter = new IntentFilter(
            PROJECT_FILTER);
    private RelativeLayout searchBody;
    private LinearLayout bottomLay;
    private ListView listView;
    private ProjectListAdapter adapter;
    private ArrayList<Project> projectList;
    public EditText searchBox;
    public View searchLine;
    public RelativeLayout searchLay = null;
    public RelativeLayout baffleLayer = null;
    public RelativeLayout nodataLay = null;
    public RelativeLayout body = null;
    public ImageView deleteImg = null;
    private ImageView noDataImg = null;
    private String backStr;
    private TextView backBtn;
    /**
     * Message codes used by SearchHandler only. queryHandler switches on its own literal 0 and 1.
     */
    private final int START_SEARCH = 0;
    private final int FINISH_SEARCH = 1;
    private LayoutProportion proportion;
    private CAMApp app;
    private ProjectDBHelper dbhelper;
    /**
     * Version last stored by ProjectVersionUtil under the app's version key. query sends it in the
     * request body, while resetProject stores and sends 0 instead.
     */
    private long version = 0;
    private RequestURL res;
    private UpProjectReceiver receiver;
    private ProjectUtils utils;
    /**
     * Full project set and the source for every search. projectList is built from it as the usual
     * projects followed by the always-show projects.
     */
    private ArrayList<Project> AllList;        
    private ProjectVersionUtil versionUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_project);
        app = (CAMApp) getApplication();
        proportion = CAMApp.getInstance().getProportion();
        res = app.getRequestUrl();
        backStr = getIntent().getStringExtra("back");
        AllList = new ArrayList<Project>();
        // Database helper chosen by the current tenant. queryHandler reads projects from it.
        dbhelper = app.getProjectDbHelper(app.getTenant());
        versionUtil = new ProjectVersionUtil(this,app.getProjVersionKey());
        version = versionUtil.getVersion();
        utils = new ProjectUtils();
        // initView must run before initTitle, initListView and initEvent, because they use the
        // view fields it assigns.
        initView();
        initTitle();
        // The loading overlay is shown before initListView runs. That method hides it at once only
        // when the app has already finished loading projects; otherwise it stays up until a
        // broadcast or a handler message arrives.
        baffleLayer.setVisibility(View.VISIBLE);
        initListView();
        initEvent();
    }

    protected void onResume() {
        if (receiver == null) {
            receiver = new UpProjectReceiver();
        }
        // The same receiver object is reused, and it is registered again on every resume to match
        // the unregister in onPause.
        registerReceiver(receiver, PROJECT_Filter);
        super.onResume();
    };

    protected void onPause() {
        if (receiver != null) {
            try {
                // Any exception from unregistering is swallowed, so a receiver that is not
                // currently registered does not crash onPause.
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        super.onPause();
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /** 初始化标题 */
    private void initTitle() {
        searchLay.setVisibility(View.VISIBLE);
        searchLine.setVisibility(View.VISIBLE);
        searchBox.setHint("搜索您参与的项目名称或项目编号");
        searchBox.addTextChangedListener(new TextChangListener());
        deleteImg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which hides this
                // icon and puts the unfiltered projectList back in the adapter.
                searchBox.setText("");
            }
        });
    }

    /** 初始化listview */
    private void initListView() {
        projectList = new ArrayList<Project>();        
        // When the cache is loaded, the list is filled straight from app.getProList(). The
        // combined list can hold the same project twice if it is in both the usual and the
        // always-show group, and removeDuplicateWithOrder is applied to it.
        if (app.isLoadProFinish()) {
            AllList.addAll(app.getProList());
            projectList.addAll(utils.getUsualProject(AllList));
            projectList.addAll(utils.getAlwayShowProject(AllList,
                    app.getAlwayShowProjIds()));
            utils.removeDuplicateWithOrder(projectList);      
            adapter = new ProjectListAdapter(this, app, projectList);
            listView.setAdapter(adapter);
            baffleLayer.setVisibility(View.GONE);
            // The query runs even when cached data was shown, so the server is still asked for
            // changes since the stored version.
            query();
        } else {
            // Nothing loaded the projects yet: the query's broadcast fills the list.
            query();
        }
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Helper.hideInputMethod(SelectProjectActivity.this, searchBox);
                Intent intent = new Intent();
                // The item is read from adapter.getList(), not projectList, because during a
                // search the adapter holds the search results and the position indexes those rows.
                intent.putExtra("project", (Serializable) adapter.getList().get(position));
                app.setCheckProject((Project) adapter.getList().get(position));
                // The result is set before finish so the calling activity receives the chosen
                // project under the "project" extra.
                setResult(RESULT_OK, intent);                  
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    /** 初始化一些监听事件 */
    private void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The search action only hides the keyboard. Filtering is driven by the
                // TextWatcher, and returning false lets the default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Helper.hideInputMethod(SelectProjectActivity.this,
                            searchBox);
                }
                return false;
            }
        });

        bottomLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown first and stays up until the reload triggered in
                // resetProject brings new data.
                baffleLayer.setVisibility(View.VISIBLE);
                resetProject();
            }
        });
    }

    /** 重置项目 */
    public void resetProject() {
        // Resetting clears the app's projects and the shown list, then deletes each file in the
        // app's databases directory whose name ends with "project.db". It stores version 0 and
        // requests ProjectList with version 0, so the request asks for the list from the start
        // rather than since the stored version.
        app.clearProject();
        projectList.clear();        
        adapter.notifyDataSetChanged();
        String path=Environment.getDataDirectory()+"/data/"+CAMApp.getInstance().getPackageName()+"/databases/";
        File file=new File(path);
        if(file.exists()&&file.isDirectory()){
            File files[]=file.listFiles();
            for(File f:files){
                if(f!=null&&!StringUtil.isEmpty(f.getName())){
                    if(f.getName().endsWith("project.db")){
                        f.delete();
                    }
                }
            }
        }
        ProjectVersionUtil versionUtil = new ProjectVersionUtil(this,
                CAMApp.getInstance().getProjVersionKey());
        versionUtil.setVersion(0);
        QueryProjectTask task = new QueryProjectTask(this, null, null);
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(Path.ProjectList));
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", 0);
            // TIMEOUT is a static field, so this 120000 ms (two minute) value applies to every
            // HttpJson use after this point, not only to this request.
            HttpJson.TIMEOUT = 120000;
            post.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
            task.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the given id, the first matching project in the app's list and in AllList has its recent
     * time set to 0. The first match in projectList is removed and the adapter is refreshed. The
     * loops stop at the first match, so later duplicates with the same id are left alone.
     */
    public void removerProject(String id) {
        for (int i = 0; i < app.getProList().size(); i++) {
            Project pro = app.getProList().get(i);
            if (pro.getId().equals(id)) {
                pro.setRecentTime(0);
                break;
            }
        }
        for (int i = 0; i < AllList.size(); i++) {
            Project pro = AllList.get(i);
            if (pro.getId().equals(id)) {
                pro.setRecentTime(0);
                break;
            }
        }
        for (int i = 0; i < projectList.size(); i++) {
            Project pro = projectList.get(i);
            if (pro.getId().equals(id)) {
                projectList.remove(pro);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
    /** 查询数据 */
    private void query() {
        // The overlay stays visible until a broadcast or a queryHandler message hides it.
        baffleLayer.setVisibility(View.VISIBLE);
        QueryProjectTask task = new QueryProjectTask(this, null, null);
        HttpPost post = new HttpPost(res.req(Path.ProjectList));

        JSONObject obj = new JSONObject();
        try {
            // The body is a JSON object holding only the stored version, for example {"version":0}
            // after a reset.
            obj.put("version", version);
            HttpJson.TIMEOUT = 120000;
            post.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
            task.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    private void initView() {
        searchBody = (RelativeLayout) findViewById(R.id.project_search_title);
        bottomLay = (LinearLayout) findViewById(R.id.project_bottom_lay);
        listView = (ListView) findViewById(R.id.project_listview);
        searchLay = (RelativeLayout) findViewById(R.id.project_search_lay);
        body = (RelativeLayout) findViewById(R.id.project_search_body);
        baffleLayer = (RelativeLayout) findViewById(R.id.project_baffle_layer);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.project_baffle_progress);
        Helper.setProgressFor6(progressBar);
        nodataLay = (RelativeLayout) findViewById(R.id.project_list_none_layout);
        noDataImg = (ImageView) findViewById(R.id.project_list_none_img);
        deleteImg = (ImageView) findViewById(R.id.project_search_delete);
        searchBox = (EditText) findViewById(R.id.project_search_box);        
        backBtn = (TextView)findViewById(R.id.project_back_text);
        searchLine = (View) findViewById(R.id.proiect_search_line);
        // Sizing needs the views found above, so it must run last.
        initproportion();
    }

    /** 初始化比例 */
    private void initproportion() {
        // Heights are derived from the title height. For example, titleH 100 gives the search bar
        // 80 and a 150 by 150 no-data image.
        searchBody.getLayoutParams().height = proportion.titleH;
        searchLay.getLayoutParams().height = (int) (proportion.titleH * .8);
        Helper.setHeightAndWidth(noDataImg, proportion.titleH * 3 / 2,
                proportion.titleH * 3 / 2);        
    }

    /**
     * The handler is bound to the activity's main looper, so handleMessage runs on the UI thread
     * even though it is created on the search worker thread.
     */
    private class SearchHandler extends Handler {
        public SearchHandler() {
            super(SelectProjectActivity.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case START_SEARCH:
                if (baffleLayer != null) {
                    baffleLayer.setVisibility(View.VISIBLE);
                }
                break;
            case FINISH_SEARCH:
                if (baffleLayer != null) {
                    baffleLayer.setVisibility(View.GONE);
                }
                // The box is checked again when results arrive. If the user has cleared it in the
                // meantime, the results are dropped and projectList is shown with deletion
                // enabled. Otherwise the results are shown with deletion disabled.
                if (searchBox != null
                        && StringUtil.isEmpty(searchBox.getText().toString())) {
                    if (adapter != null) {
                        adapter.setList(projectList);
                        adapter.setCanDel(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (adapter != null) {
                        ArrayList<Project> list = (ArrayList<Project>) msg.obj;
                        adapter.setCanDel(false);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }
    /**
     * Rebuilds both lists from the app's current project list each time the filter's broadcast
     * arrives. Any Throwable is swallowed, which leaves the previous list in place.
     */
    private class UpProjectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Both lists are cleared before refilling, so repeated broadcasts replace the
                // contents instead of appending to them.
                AllList.clear();
                projectList.clear();                
                AllList.addAll(app.getProList());
                projectList.addAll(utils.getUsualProject(AllList));
                projectList.addAll(utils.getAlwayShowProject(AllList,
                        app.getAlwayShowProjIds()));
                utils.removeDuplicateWithOrder(projectList);      
                // The adapter reference itself is replaced, so row taps, searches and
                // removerProject all use the new list afterwards.
                adapter = new ProjectListAdapter(SelectProjectActivity.this,
                        app, projectList);
                listView.setAdapter(adapter);
                baffleLayer.setVisibility(View.GONE);
            } catch (Throwable e) {
                
            }

        }
    }

    
    class TextChangListener implements TextWatcher {
        public void afterTextChanged(Editable s) {
            // The query is lowercased before it is passed to utils.search.
            final String text = s.toString().toLowerCase();
            if (text == null || text.length() == 0) {
                deleteImg.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setList(projectList);
                    adapter.setCanDel(true);
                    adapter.notifyDataSetChanged();
                }
            } else {
                deleteImg.setVisibility(View.VISIBLE);
                // The copy is taken on the UI thread, so the worker does not iterate AllList while
                // the receiver may be clearing and refilling it.
                final ArrayList<Project> allCopy = new ArrayList<Project>(AllList);
                new Thread(new Runnable() {
                    public void run() {
                        // A looper is prepared for the worker thread, and the handler created next
                        // still targets the main looper.
                        Looper.prepare();
                        SearchHandler handler = new SearchHandler();
                        // START_SEARCH shows the overlay, and FINISH_SEARCH hides it and swaps in
                        // the results.
                        handler.sendEmptyMessage(START_SEARCH);
                        // The search runs over a copy of AllList, the full project set, not the reduced
                        // projectList shown when the box is empty, so matches can include projects
                        // outside the usual and always-show groups.
                        ArrayList<Project> list = utils.search(
                                allCopy, text);

                        // The result list travels in msg.obj, and SearchHandler casts it back to
                        // ArrayList<Project>.
                        Message message = new Message();
                        message.what = FINISH_SEARCH;
                        message.obj = list;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }
    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the looper of the thread that creates the activity. Code 0 refreshes the adapter,
     * and code 1 shows msg.obj as a long toast.
     */
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                adapter.notifyDataSetChanged();
                break;
            case 1:
                String result = (String) msg.obj;
                Toast.makeText(SelectProjectActivity.this, result,
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
            // For every message, whatever its code, the projects from dbhelper are appended to
            // AllList. projectList is then extended with the usual and always-show projects,
            // without either list being cleared first.
            AllList.addAll(dbhelper.getProjects());        
            projectList.addAll(utils.getUsualProject(AllList));
            projectList.addAll(utils.getAlwayShowProject(AllList,
                    app.getAlwayShowProjIds()));
            utils.removeDuplicateWithOrder(projectList);
            if (projectList.size() < 0) {
                nodataLay.setVisibility(View.VISIBLE);
            }
            // The overlay is hidden after each message, once the lists have been extended.
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

}
