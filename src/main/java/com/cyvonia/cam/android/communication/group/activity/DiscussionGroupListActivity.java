/*
 * Shows the current tenant's discussion groups in a pull-to-refresh list, with local search, group
 * creation and live updates. On create, a worker thread builds the list from the app's cached
 * group map. It attaches each group's member staff, sorts the groups, builds the letter indexes
 * and then sets the adapter on the UI thread. If the cache is empty, it asks the server through
 * QueryGroup, whose callback merges changed and deleted groups and stores the map and version. The
 * groups list, adapter, indexes and refresh flag are shared by that loader, the server callback,
 * child-activity results, the search watcher and the update broadcast receiver.
 */
package com.cyvonia.cam.android.communication.group.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.GroupListAdapter;
import com.cyvonia.cam.android.communication.group.utils.CreGroupIndex;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionGroupListActivity extends BaseWatcherActivity {
	/**
	 * Value of current that means the plain list is on screen; goBackGroup finishes the activity
	 * in that state and otherwise restores the list views.
	 */
	private static final int LIST_VIEW = 0; 
	
	public static final int SUCCESS = 0; 
	
	public static final int FAILURE = 1; 
	
	private CAMApp app;
	private RequestURL res;
	private LayoutProportion proportion;
	private XListView groupListView;
	private RelativeLayout bodyLay;
	private RelativeLayout titleLay;
	private RelativeLayout searchLay;
	private RelativeLayout searchBoxLay;
	private RelativeLayout groupBottomLay;
	private RelativeLayout goBackBtn;
	private TextView title;
	private ImageView searchImg;
	private ImageView gobackImag;
	private EditText searchBox;
	private ImageView deteleBtn;
	
	private ImageView creatorImg;
	
	private LinearLayout addGroup;
	
	private RelativeLayout uploadPlate;
	/**
	 * Inflated overlay with a progress bar that initView adds into uploadPlate; Helper.waitingOn
	 * and waitingOff are called on uploadPlate to show and hide the waiting state.
	 */
	public RelativeLayout bafflePlate;
	
	private RelativeLayout hileGrouplistLayout;
	/**
	 * Posts showRecentRunnable after a delay; every showHideRecentList call cancels the pending
	 * post first.
	 */
	private Handler delayClearHandler = new Handler();

	/**
	 * Master group list; it stays null until initGroupList runs, which the broadcast receiver
	 * checks before touching it.
	 */
	private ArrayList<Group> groups;
	private GroupListAdapter groupLAdap;
	
	/**
	 * Screen state read by goBackGroup; set to LIST_VIEW in onCreate and when the list is
	 * restored.
	 */
	private int current;
	
	private Utils utils;
	/**
	 * Both indexes are filled by CreGroupIndex from the sorted groups and are rebuilt whenever
	 * group order or names change.
	 */
	private Index4phonetic index4phonetic;
	private Index4Str index4name;
	/**
	 * True from a pull-down until its server reply is handled; it makes onPostExecute wipe cached
	 * groups first and stop the refresh header instead of hiding the waiting overlay.
	 */
	private boolean refresh;
	/**
	 * Staff snapshot taken in onCreate and used to resolve member ids in the server reply; ids
	 * missing from it are dropped from the member list.
	 */
	private HashMap<String, Staff> staffMap;
	
	/**
	 * Holds the changed_groups array of the last server reply.
	 */
	private JSONArray array;
	private ExitGroupFinish exitGroupFinish;
	
	/**
	 * Reused holder for search hits; the adapter is bound to it while the search box holds text.
	 */
	private ArrayList<Group> searchList;
	
	/**
	 * The "path" extra of the launching intent, passed into every adapter this activity creates.
	 */
	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the system bar setup is applied before the window content
		// is set.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_group_list);
		filePath = getIntent().getStringExtra("path");
		app = (CAMApp) getApplication();
		// Registered before loading starts; broadcasts that arrive before the list and adapter
		// exist are ignored by the receiver.
		registerExitGroupFinish();
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		res = app.getRequestUrl();
		proportion = app.getProportion();
		searchList = new ArrayList<Group>();
		utils = new Utils();
		// Built in code rather than from the layout; initView adds it into bodyLay, so it must
		// exist before initView runs.
		groupListView = new XListView(this);
		groupListView.setDivider(this.getResources().getDrawable(R.drawable.list_item_bottom));
		initView(); // 初始化组件
		// Waiting overlay stays on until initGroupList binds the adapter or QueryGroup handles the
		// server reply.
		Helper.waitingOn(uploadPlate);
		// Loading reads the group-member and staff databases once per group, so it runs off the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化群组列表
				initGroupList();

			}
		}).start();
		current = LIST_VIEW;
		// Pulling down sets refresh and re-queries the server; load-more does nothing and is
		// switched off below.
		groupListView.setXListViewListener(new XListView.IXListViewListener() { // 列表下拉刷新、上加载更多的监听接口
					@Override
					public void onRefresh() { // 刷新
						refresh = true;
						getGroupList();

					}

					@Override
					public void onLoadMore() { // 加载更多
					}
				});
		groupListView.setPullLoadEnable(false);
	}
	
	@Override
	protected void onResume() {
		// Hides the layout at once on resume, and also cancels any show still pending from
		// onPause.
		showHideRecentList(false);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Shows the layout only after a 350 ms delay; a resume within that time cancels the
		// pending show.
		showHideRecentList(true);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unRegisterExitGroupFinish();
		super.onDestroy();
	}
	
	// 初始化群组列表
	private void initGroupList() {
		// For each cached group, each member is looked up first in the in-memory staff map and
		// then in the staff database; a member found in neither is skipped. Example: members a, b,
		// c with a in the map, b only in the database and c nowhere give the sub-staff list [a,
		// b].
		groups = new ArrayList<Group>();
		// 获取群组列表
		groups.addAll(utils.getGroupList(app.getGroupMap(
				CAMApp.getInstance().getTenant(), false)));
		if (groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List<GroupMember> members = app.getGroupMemberDbHelper(
						CAMApp.getInstance().getTenant()).getGroupMembers(
						groups.get(i).getId());
				ArrayList<Staff> staffList = new ArrayList<Staff>();
				for (int j = 0; j < members.size(); j++) {
					Staff sub = null;
					sub = app.getStaffMap(CAMApp.getInstance().getTenant(),
							false).get(members.get(j).getStaffId());
					if (sub != null) {
						staffList.add(sub);
					} else {
						sub = app.getStaffInfoDbHelper(
								CAMApp.getInstance().getTenant())
								.selectStaff(members.get(j).getStaffId());
						if (sub != null) {
							staffList.add(sub);
						}

					}
				}
				groups.get(i).setSubStaff(staffList);
			}
			// Sorting comes before index building because the indexes are built from the sorted
			// list.
			utils.GroupSort(groups);
			index4phonetic = new Index4phonetic(); // 索引表顺序存放首字母
			index4name = new Index4Str(); // 索引表顺序存放首字
			new CreGroupIndex(groups, index4phonetic, index4name);
			// Adapter creation and binding must happen on the UI thread; any error there is
			// swallowed, which leaves the waiting overlay on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						groupLAdap = new GroupListAdapter(DiscussionGroupListActivity.this, groups,
								proportion,filePath);
						groupListView.setAdapter(groupLAdap);
						groupLAdap.notifyDataSetChanged();
						Helper.waitingOff(uploadPlate);
					} catch (Throwable t) {
					}
				}
			});
		} else {
			// An empty cache falls back to the server query; refresh is still false, so the reply
			// hides the overlay.
			getGroupList();
		}
	}

	/**
	 * Sends the JSON body {"message":{"kind":2,"type":1}} to the ChatQuery URL; QueryGroup gets no
	 * handler or task map, and onPostExecute handles the reply. An error while building the
	 * request is only logged.
	 */
	private void getGroupList() {
		HttpPost post = new HttpPost(res.req(RequestURL.Path.ChatQuery));
		QueryGroup queryGroup = new QueryGroup(this, null, null);
		try {
			JSONObject jsonObj = new JSONObject();
			JSONObject message = new JSONObject();
			message.put("kind", 2);
			message.put("type", 1);
			jsonObj.put("message", message);
			post.setEntity(new StringEntity(jsonObj.toString(), "utf-8"));
			queryGroup.execute(new HttpJson(post));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the views, wires the click, focus and text listeners, and sizes the title bar,
	 * search bar and icons from the app's layout proportions.
	 */
	private void initView() {
		titleLay = (RelativeLayout) this.findViewById(R.id.group_title);
		searchLay = (RelativeLayout) this.findViewById(R.id.group_search_lay);
		searchBoxLay = (RelativeLayout) this
				.findViewById(R.id.group_search_box_lay);
		bodyLay = (RelativeLayout) this.findViewById(R.id.group_list_body);
		groupBottomLay = (RelativeLayout) this.findViewById(R.id.group_bottom_lay);
		addGroup = (LinearLayout) this.findViewById(R.id.add_group);
		goBackBtn = (RelativeLayout) this.findViewById(R.id.goback_org_lay);
		searchImg = (ImageView) this.findViewById(R.id.group_search_tag);
		title = (TextView) this.findViewById(R.id.title_text);
		// Tapping anywhere in the search row focuses the box and opens the keyboard.
		searchBoxLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBox.requestFocus(); // 使搜索框得到焦点
				Helper.showInputMethod(DiscussionGroupListActivity.this, searchBox);
			}
		});
		searchBox = (EditText) this.findViewById(R.id.group_search_box);
		// With focus, the search icon moves to the left edge with a 10 px margin and the box sits
		// to its right. Without focus, the box is centered and the icon sits just left of it.
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) { // 搜索盒焦点监听
				if (hasFocus) {
					// 初始化搜索标
					LayoutParams lp = new LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					lp.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(lp);
					// 初始化输入框
					LayoutParams params = new LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.RIGHT_OF, R.id.group_search_tag);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(params);
				} else {
					// 初始化搜索标
					LayoutParams params = new LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.LEFT_OF, R.id.group_search_box);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(params);
					// 初始化输入框
					LayoutParams lp = new LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(lp);
				}
			}

		});
		uploadPlate = (RelativeLayout) this.findViewById(R.id.updata_animo);
		deteleBtn = (ImageView) this.findViewById(R.id.delete_img);
		gobackImag = (ImageView) this.findViewById(R.id.goback_org);
		creatorImg = (ImageView) this.findViewById(R.id.creator_img);
		gobackImag = (ImageView) this.findViewById(R.id.goback_org);
		creatorImg = (ImageView) this.findViewById(R.id.creator_img);
		// The inflated overlay is put inside uploadPlate, the view passed to Helper.waitingOn and
		// waitingOff.
		bafflePlate = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) bafflePlate
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		uploadPlate.addView(bafflePlate);
		titleLay.getLayoutParams().height = proportion.titleH;
		searchLay.getLayoutParams().height = proportion.phonebookSearchRowH; // 设置搜索栏高度
		searchBoxLay.getLayoutParams().height = proportion.searchH; // 设置搜索框高度
		Helper.setHeightAndWidth(gobackImag, proportion.title_backH, proportion.title_backW);
		// The creator icon is a square of 6/11 of the title height; for example, titleH 110 gives
		// 110*6/11 = 60 px on each side.
		Helper.setHeightAndWidth(creatorImg, proportion.titleH * 6/ 11,proportion.titleH * 6/ 11);
		// The list lives inside bodyLay, so it must exist before this line runs.
		bodyLay.addView(groupListView);
		hileGrouplistLayout = (RelativeLayout) this
				.findViewById(R.id.hide_group_list);
		addGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroup();
			}
		});
		goBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackGroup();
			}
		});
		searchBox.addTextChangedListener(new searchMonitor());

		deteleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which restores
				// the full list and hides this button.
				searchBox.setText("");
			}
		});
	}

	// 添加群组
	public void addGroup() {
		// Opens StaffListActivity with request code 1, passing the user's own Staff when the staff
		// map has it, plus back_type 12 and type 1; onActivityResult case 1 handles the created
		// group.
		Intent intent = new Intent();
		intent.setClass(this, StaffListActivity.class);
		Staff owner = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false)
				.get(CAMApp.getInstance().getSelfId());
		if (owner != null) {
			intent.putExtra("staff", owner);
		}
		intent.putExtra("back_type", 12);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	public void goBackGroup() {
		switch (current) {
		case LIST_VIEW:
			finish();
			break;
		default:
			// Any state other than LIST_VIEW is undone here: the title, list and add button come
			// back, and the bottom bar is hidden.
			title.setText("讨论组");
			groupListView.setVisibility(View.VISIBLE);
			addGroup.setVisibility(View.VISIBLE);
			groupBottomLay.setVisibility(View.GONE);
			current = LIST_VIEW;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns a new group in the "group" extra. It is added, the list is resorted
		// and reindexed, and a new adapter is bound. The unread count drops by one, red dot 2 is
		// updated, and the group's chat opens with receive_type 2.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Group group = (Group) data.getSerializableExtra("group");
				groups.add(group);
				utils.GroupSort(groups);
				new CreGroupIndex(groups, index4phonetic, index4name);
				groupLAdap = new GroupListAdapter(this, groups,
						proportion,filePath);
				groupListView.setAdapter(groupLAdap);
				groupLAdap.notifyDataSetChanged();
				CAMActivity.commu_noread--;
				CAMActivity.changeShowRedDot(2);
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("user", group.getId());
				intent.putExtra("receive_type", 2);
				intent.putExtra("user_name", group.getName());
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// For request 3, the result extra "type" picks the action: 1 removes the group, 3 reloads
		// every group's members, and any other value renames the group when a non-empty name comes
		// back.
		case 3:
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("type", 0);
				if (type == 1) {
					 String id = data.getStringExtra("group_id");
					 // The break right after the removal stops the index loop before it runs on
					 // over the shifted list.
					 for(int i = 0; i < groups.size(); i++){
						 Group group = groups.get(i);
						 if(id.equals(group.getId())){
							 groups.remove(group);
							 groupLAdap.notifyDataSetChanged();
						 	break;
						 }
					 }
					 // Besides the on-screen list, a removed group is also dropped from the app
					 // group map, the group database and the recent-message table.
					 app.getGroupMap(CAMApp.getInstance().getTenant(), false).remove(id);
					 app.getGroupInfoDbHelper(CAMApp.getInstance().getTenant()).delGroup(id);
					 app.getMsgRecentDbHelper(CAMApp.getInstance().getTenant()).delRecent(id);
				} else if (type == 3) {
						// Members are reloaded on a worker thread with the same map-then-database
						// lookup as initGroupList; only the adapter refresh is posted back to the
						// UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									for (int i = 0; i < groups.size(); i++) {
										List<GroupMember> members = app.getGroupMemberDbHelper(
												app.getTenant()).getGroupMembers(groups.get(i).getId());
										ArrayList<Staff> staffList = new ArrayList<Staff>();
										for (int j = 0; j < members.size(); j++) {
											Staff staff = app.getStaffMap(CAMApp.getInstance().getTenant(), false).get( members.get(j).getStaffId());
											if(staff != null){
												staffList.add(staff);
											}else{
												staff = app.getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).selectStaff(
														members.get(j).getStaffId());
												if(staff != null){
													staffList.add(staff);
												}
											}
											
										}
										groups.get(i).setSubStaff(staffList);
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											groupLAdap.notifyDataSetChanged();
										}
									});
								} catch (Throwable t) {
									
								}
							}
						}).start();
				} else {
					String name = data.getStringExtra("name");
					String id = data.getStringExtra("group_id");
					if (name != null && !name.equals("")) {
						for (int i = 0; i < groups.size(); i++) {
						    Group group = groups.get(i);
						    if(id.equals(group.getId())){
						           group.setName(name);
						           groupLAdap.notifyDataSetChanged();
						           break;
						     }
					    }
					}
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the HttpJson request through BaseAsyncTask and merges the reply into groups, the app
	 * caches and the databases.
	 */
	class QueryGroup extends BaseAsyncTask {

		public QueryGroup(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
			super(context, handler, asyncMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) { // 查询群组回调函数
			super.onPostExecute(result);
			// A cancelled task only takes down the waiting overlay and any active refresh header.
			if (this.isCancelled()) {
				Helper.waitingOff(uploadPlate);
				if (refresh) {
					groupListView.stopRefresh();
					refresh = false;
				}
				return;
			}
			if (Helper.check(result)) { // 返回数据无异常
				try {
					JSONObject jRes = result.optJSONObject("result");
					array = jRes.optJSONArray("changed_groups");
					JSONArray array2 = jRes.optJSONArray("deleted_groups");
					if (array != null) {
						// On pull-down refresh, the list, the app group and member maps and both
						// group tables are cleared first, so the reply replaces everything rather
						// than merging.
						if (refresh) { // 下拉刷新后初始化成员数据
							groups.clear();
							app.clearGroupInfoMap();
							app.clearGroupMemberMap();
							app.getGroupMemberDbHelper(
									CAMApp.getInstance().getTenant()).delete();
							app.getGroupInfoDbHelper(
									CAMApp.getInstance().getTenant()).delete();
						}
						try {
							// Each changed group is built from its JSON fields. changed_members
							// found in staffMap are added, then deleted_members are taken out.
							// Example: changed [a, b] and deleted [b] give members [a].
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								Group group = new Group();
								group.setId(json.optString("group_id"));
								group.setCreatTime(json.optLong("createtime"));
								group.setDescription(json
										.optString("description"));
								group.setName(json.optString("name"));
								group.setCreatorId(json.optString("owner"));
								group.setReadOnly(json.optBoolean("readonly"));
								
								JSONArray members = json
										.optJSONArray("changed_members");
								JSONArray deletMembers = json
										.optJSONArray("deleted_members");
								ArrayList<Staff> staffList = new ArrayList<Staff>();
								ArrayList<String> staffIds = new ArrayList<String>();
								if (members != null) {
									for (int j = 0; j < members.length(); j++) {
										Staff sub = staffMap.get(members.get(j)
												.toString());
										if (sub != null) {
											staffList.add(sub);
											staffIds.add(sub.getId());
										}
									}
								}
								if (deletMembers != null) {
									for (int k = 0; k < deletMembers.length(); k++) {
										Staff sub = staffMap.get(deletMembers
												.get(k).toString());
										if (sub != null) {
											staffList.remove(sub);
											staffIds.remove(sub.getId());
										}
									}
								}
								group.setSubStaff(staffList);
								groups.add(group);
								// The group's stored member rows are deleted, then the new id list
								// is handed to the app through setMemberList.
								app.getGroupMemberDbHelper(app.getTenant()).delGroup(group.getId());
								app.setMemberList(
										CAMApp.getInstance().getTenant(),
										group.getId(), staffIds);
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						

					}
					// Each deleted id is removed from the list through a Group that carries only
					// that id, and all these ids are then dropped from the app group map.
					if (array2 != null) {
						ArrayList<String> ids = new ArrayList<String>();
						for (int i = 0; i < array2.length(); i++) {
							ids.add(array2.optString(i));
							Group group = new Group();
							group.setId(array2.optString(i));
							groups.remove(group);
						}
						app.delGroupMap(CAMApp.getInstance().getTenant(), ids);
					}
					// After merging, the groups are resorted and reindexed, stored as the app
					// group map, and the reply's version, or 0 when absent, is saved.
					utils.GroupSort(groups);
					index4phonetic = new Index4phonetic(); // 索引表顺序存放首字母
					index4name = new Index4Str(); // 索引表顺序存放首字
					new CreGroupIndex(groups, index4phonetic, index4name);
					app.setGroupMap(CAMApp.getInstance().getTenant(), groups);
					long version = jRes.optLong("version", 0);
					app.getVersionDbHelper(CAMApp.getInstance().getTenant())
							.replaceGroupVersion(version);
					// Only the indicator that was started is stopped: the refresh header after a
					// pull-down, otherwise the waiting overlay.
					if (refresh) {// 下拉刷新
						groupListView.stopRefresh();
						refresh = false;
					} else {
						Helper.waitingOff(uploadPlate);
					}
					// The existing adapter is reused when present; otherwise one is created and
					// bound here.
					if (groupLAdap != null) {
						groupLAdap.notifyDataSetChanged();
					} else {
						groupLAdap = new GroupListAdapter(
								DiscussionGroupListActivity.this, groups,
								proportion,filePath);
						groupListView.setAdapter(groupLAdap);
					}
				}catch (Throwable t) {
				}
			} else {
				// On a failed check, the toast shows "explanation", falls back to "message", and
				// may show an empty string when neither is present.
				Helper.waitingOff(uploadPlate);
				if (refresh) {
					groupListView.stopRefresh();
	                refresh = false;
                }
				String exception = result.optString("explanation", "");
				if (exception.equals("")) {
					exception = result.optString("message", "");
				}
				Toast.makeText(DiscussionGroupListActivity.this, exception,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/** 本地搜过监听 */
	class searchMonitor implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) { // 当输入框搜索内容变化时，将对应的群组显示在列表中
			// An empty search rebinds the full list and hides the clear button. Otherwise
			// ChooseUtil.searchGroup filters with the lowercased text, a null result counts as no
			// match, and a new adapter is bound over searchList.
			String str = s.toString().toLowerCase();
			if (str == null || str.length() == 0) {
				groupLAdap = new GroupListAdapter(DiscussionGroupListActivity.this,
						groups, proportion,filePath);
				groupListView.setAdapter(groupLAdap);
				groupLAdap.notifyDataSetChanged();
				deteleBtn.setVisibility(View.GONE);
			}else{
				
				ArrayList<Group> sublist = ChooseUtil.searchGroup(groups, str);
				deteleBtn.setVisibility(View.VISIBLE);
				if (sublist != null) {
					searchList.clear();
					if (sublist.size() > 0) {
						searchList.addAll(sublist);
					}
				} else {
					searchList.clear();
				}
				groupLAdap = new GroupListAdapter(DiscussionGroupListActivity.this, searchList,
						proportion,filePath);
				groupListView.setAdapter(groupLAdap);
				groupLAdap.notifyDataSetChanged();
				
			}
			
			
		}
	}
	
	
	/**
	 * Creates the receiver lazily, so repeated calls return the same instance.
	 */
	private ExitGroupFinish getExitGroupFinish(){
		if(exitGroupFinish == null){
			exitGroupFinish = new ExitGroupFinish();
		}
		return exitGroupFinish;
	}
	

	
	/**
	 * Listens for the "intent_filter_update_group_list" broadcast action.
	 */
	private void registerExitGroupFinish() {
		IntentFilter filter = new IntentFilter(
				"intent_filter_update_group_list");
		exitGroupFinish = getExitGroupFinish();
		registerReceiver(exitGroupFinish, filter);
	}

	/**
	 * Unregisters only when a receiver was created.
	 */
	private void unRegisterExitGroupFinish() {
		if (exitGroupFinish != null) {
			unregisterReceiver(exitGroupFinish);
		}
	}
	
	private class ExitGroupFinish extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			// Type 1 removes the group from the adapter, the list and the app group map; type 4
			// renames it from the "name" extra. Both rebuild the indexes, and other types are
			// ignored.
			String group_id = data
					.getStringExtra("group_id");
			int type = data.getIntExtra("type", 0);
			// Broadcasts that arrive before the list adapter has been created, or that carry no
			// group id, are dropped.
			if (StringUtil.isEmpty(group_id) || groups == null || groupLAdap == null) {
				return;
			}
			if (type == 1) {
				groupLAdap.removeGroup(group_id);
				for(int i = 0; i < groups.size(); i++){
					 Group group = groups.get(i);
					 if(group_id.equals(group.getId())){
						 groups.remove(group);
						 ArrayList<String> ids_array = new ArrayList<String>();
						 ids_array.add(group_id);
						 app.delGroupMap(CAMApp.getInstance().getTenant(), ids_array);
						 break;
					 }
				 }
				new CreGroupIndex(groups, index4phonetic, index4name);
			}else if(type == 4){
				String name = data.getStringExtra("name");
				for(int i = 0; i < groups.size(); i++){
					 Group group = groups.get(i);
					 if(group_id.equals(group.getId())){
						 group.setName(name);
						 groupLAdap.notifyDataSetChanged();
						 break;
					 }
				 }
				new CreGroupIndex(groups, index4phonetic, index4name);
			}

		}
	}

	/**
	 * The back key goes through goBackGroup, so it either restores the list state or finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackGroup();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 显示或隐藏最近联系人列表 */
	private void showHideRecentList(boolean show) {
		// Recreates the handler if it is missing before removing or posting the runnable.
		if (delayClearHandler == null)
			delayClearHandler = new Handler();
		// Cancelling the pending show first means that the latest call wins when pause and resume
		// come close together.
		delayClearHandler.removeCallbacks(showRecentRunnable);
		if (show) {
			delayClearHandler.postDelayed(showRecentRunnable, 350);
		} else {
			if (hileGrouplistLayout != null)
				hileGrouplistLayout.setVisibility(View.GONE);
			else {
				try {
					// When the field is still null, the view is looked up by this id and cached; a
					// failure is only logged.
					hileGrouplistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
					hileGrouplistLayout.setVisibility(View.GONE);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes the layout visible, looking it up by id and caching it if the field is still null.
	 */
	private Runnable showRecentRunnable = new Runnable() {
		@Override
		public void run() {
			if (hileGrouplistLayout != null)
				hileGrouplistLayout.setVisibility(View.VISIBLE);
			else {
				try {
					hileGrouplistLayout = (RelativeLayout) findViewById(R.id.hide_recent_list);
					hileGrouplistLayout.setVisibility(View.VISIBLE);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	};
}
