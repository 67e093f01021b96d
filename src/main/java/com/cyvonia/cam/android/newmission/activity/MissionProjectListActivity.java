/*
 * Lets the user pick one of their projects from a searchable, paged list. onCreate binds the views
 * and listeners and then calls query(), which sends the offset, a page size of 20 and an optional
 * search key to the mission-project endpoint through QueryMissionProjectTask. Whoever starts a
 * query first sets the refresh and loadmore flags, and onPostExecute reads them to decide whether
 * to clear the list and which spinner to stop. Tapping a row returns that Project as the activity
 * result and also stores it on the app.
 */
package com.cyvonia.cam.android.newmission.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newmission.adapter.MissionProjectListAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MissionProjectListActivity extends BaseWatcherActivity{
	private TextView backBtn;
	private MissionProjectListAdapter adapter;
	/**
	 * Index of the first row to request: 0 for a new search or refresh, and the current list size
	 * for load-more.
	 */
	private int offset;
	/**
	 * Taken from the last server reply and used to switch pull-to-load on or off.
	 */
	private boolean hasmore;
	/**
	 * Starts true so that the first response clears the list and stops the refresh spinner.
	 */
	private boolean refresh = true;
	private boolean loadmore;
	private ArrayList<Project> AllList;
	private final int START_SEARCH = 0;
	private final int FINISH_SEARCH = 1;
	public RelativeLayout searchLay = null;
	public RelativeLayout baffleLayer = null;
	public RelativeLayout nodataLay = null;
	public RelativeLayout body = null;
	public EditText searchBox;
	public ImageView deleteImg = null;
	public View searchLine;
	private ImageView noDataImg = null;
	private long version = 0l;
	/**
	 * Handed to the adapter at construction; onPostExecute clears and appends to it, then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Project> projectList;
	private LayoutProportion proportion;
	private XListView listView;
	private RequestURL res;
	private String backStr;
	private RelativeLayout searchBody;
	private LinearLayout bottomLay;
	private ProjectDBHelper dbhelper;
	private CAMApp app;
	private ProjectUtils utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_project);
		app = (CAMApp) getApplication();
		proportion = CAMApp.getInstance().getProportion();
		res=app.getRequestUrl();
		backStr=getIntent().getStringExtra("back");
		AllList = new ArrayList<Project>();
		dbhelper = app.getProjectDbHelper(app.getTenant());
		utils = new ProjectUtils();
		
		initView();
		
		initTitle();
		// Shows the loading overlay right away; query() sets it again and onPostExecute hides it.
		baffleLayer.setVisibility(View.VISIBLE);
		initListView();
		initEvent();
		query();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void initTitle(){
		
		searchLay.setVisibility(View.VISIBLE);
		searchLine.setVisibility(View.VISIBLE);
		searchBox.setHint("搜索您参与的项目名称或项目编号");
		searchBox.addTextChangedListener(new TextChangListener());
		
		// The clear button empties the box and reruns an unfiltered query from offset 0.
		deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.setText("");
				offset = 0;
				refresh = true;
				loadmore = false;
				query();
			}
		});
	}
	public static final String PROJECT_FILTER="project_filter";
	private void initListView(){
		projectList= new ArrayList<Project>();
		adapter = new MissionProjectListAdapter(MissionProjectListActivity.this,app,projectList);
		listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		// Load-more stays off until a response reports hasmore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				offset = 0;
				refresh = true;
				loadmore = false;
				query();
			}
			
			@Override
			public void onLoadMore() {
				loadmore = true;
				refresh = false;
				// With 20 rows loaded, offset becomes 20, so the next page starts at the 21st
				// project.
				offset = projectList.size();
				query();
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Helper.hideInputMethod(MissionProjectListActivity.this,searchBox);
				Intent intent = new Intent();
				// position - 1 skips the XListView's header row, so position 1 maps to the first
				// project.
				intent.putExtra("project", adapter.getList().get(position-1));
				app.setCheckProject(adapter.getList().get(position-1));
				setResult(RESULT_OK, intent);
				finish();
	    	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	private void initEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
	    	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a query; returning false lets the IME
				// handle the action as usual.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					Helper.hideInputMethod(MissionProjectListActivity.this,searchBox);
					offset = 0;
					refresh = true;
					loadmore = false;
					query();
				}
				return false;
			}
		});
	}
	
	/**
	 * Each call builds a fresh task, because an AsyncTask can be executed only once, and reads the
	 * search text at call time.
	 */
	private void query(){
		baffleLayer.setVisibility(View.VISIBLE);
		QueryMissionProjectTask task=new QueryMissionProjectTask(MissionProjectListActivity.this,null,null);
		task.query(searchBox.getText().toString(),offset);
	}
	public class QueryMissionProjectTask extends BaseAsyncTask{
		
		public QueryMissionProjectTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}
		
		public void query(String key,int offset){
			CAMApp app=CAMApp.getInstance();
			HttpPost request = new HttpPost(app.getRequestUrl()
					.req(RequestURL.Path.missionProject));
			try {
				JSONObject body = new JSONObject();
				body.put("offset", offset);
				// Pages hold 20 rows; the "search" key is left out when the box is empty, so the
				// request is unfiltered.
				body.put("limit", 20);
				if(!StringUtil.isEmpty(key)){
					body.put("search", key);
				}
				StringEntity entity=new StringEntity(body.toString(), "utf-8");
				request.setEntity(entity);
				// Runs on the thread-pool executor so that several queries can be in flight at
				// once.
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						new HttpJson(request));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			if (Helper.check(json)) {
				JSONArray items = json.optJSONArray("list");
				hasmore = json.optBoolean("hasmore");
				listView.setPullLoadEnable(hasmore);
				
				// A refresh or new search clears the old rows before appending, so its results
				// replace the list rather than extend it.
				if (refresh) {
					listView.stopRefresh();
					projectList.clear();
					refresh = true;
				}
				
				// Load-more resets its flag after stopping the spinner, so later responses do not
				// stop it again.
				if (loadmore) {
					listView.stopLoadMore();
					loadmore = false;
				}
				if (items!= null && items.length()>0) {
					for (int i = 0; i < items.length(); i++) {
						JSONObject object = items.optJSONObject(i);
						Project project = new Project();
						project.setId(object.optString("id"));
						project.setName(object.optString("name"));
						project.setCode(object.optString("code"));
						project.manager=object.optString("managerid");
						// A missing "ispublic" field counts as public.
						project.isPublic=object.optBoolean("ispublic",true);
						projectList.add(project);
					}
				}

				
				adapter.notifyDataSetChanged();
				
			} else {
				// The error toast prefers "explanation" and falls back to "message"; if both are
				// missing, the toast is empty.
				String explanation = json.optString("explanation", "");
				String message = "";
				if (explanation.equals("")) {
					message = json.optString("message", "");
				} else {
					message = explanation;
				}

				T.show(MissionProjectListActivity.this, message);
			}
			
			// The empty-state view is switched by list size after both success and failure, so a
			// failed refresh keeps any rows already shown.
			if(projectList.size()>0) {
				listView.setVisibility(View.VISIBLE);
				nodataLay.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.GONE);
				nodataLay.setVisibility(View.VISIBLE);
			}
			
			baffleLayer.setVisibility(View.GONE);
			
			super.onPostExecute(json);
		}
	}
	
	/**
	 * Only toggles the clear button; typing alone never queries, because searches run from the IME
	 * action or the clear button.
	 */
	class TextChangListener implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString().toLowerCase();
			if (key != null && key.length() != 0) {
				deleteImg.setVisibility(View.VISIBLE);
			} else {
				deleteImg.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Binds the views of activity_search_project and hides the plain list and the bottom bar,
	 * since this screen uses the XListView.
	 */
	private void initView() {
		searchBody = (RelativeLayout) findViewById(R.id.project_search_title);
		bottomLay = (LinearLayout) findViewById(R.id.project_bottom_lay);
		ListView contactList = (ListView) findViewById(R.id.project_listview);
		listView = (XListView) findViewById(R.id.mission_project_listview);
		searchLay = (RelativeLayout) findViewById(R.id.project_search_lay);
		body = (RelativeLayout) findViewById(R.id.project_search_body);
		baffleLayer = (RelativeLayout) findViewById(R.id.project_baffle_layer);
		Helper.setProgressFor6((ProgressBar)findViewById(R.id.project_baffle_progress));
		nodataLay = (RelativeLayout) findViewById(R.id.project_list_none_layout);
		noDataImg = (ImageView) findViewById(R.id.project_list_none_img);
		deleteImg = (ImageView) findViewById(R.id.project_search_delete);
		searchBox = (EditText) findViewById(R.id.project_search_box);
		backBtn = (TextView) findViewById(R.id.project_back_text);
		searchLine = (View) findViewById(R.id.proiect_search_line);
		contactList.setVisibility(View.GONE);
		bottomLay.setVisibility(View.GONE);
		initproportion();
	}
	
	/**
	 * Sizes follow the title height: with titleH 100, the search bar is 80 high and the
	 * empty-state image is 150 by 150.
	 */
	private void initproportion(){
		searchBody.getLayoutParams().height=proportion.titleH;
		ViewGroup.LayoutParams searchLayParams = searchLay.getLayoutParams();
		searchLayParams.height=(int)(proportion.titleH*0.8);
		Helper.setHeightAndWidth(noDataImg,proportion.titleH*3/2,proportion.titleH*3/2);
	}
}
