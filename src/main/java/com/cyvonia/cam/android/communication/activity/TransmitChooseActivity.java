/*
 * Lets the user pick one or more chats, colleagues or groups to forward the passed-in messages to,
 * then confirms in a dialog and posts the forward. Staff come from the app's cached map and are
 * indexed at once; groups are loaded on a background thread from the cache or, if none are cached,
 * from the server. The list shows recent chats until a search keyword is typed, then staff and
 * group hits built by getDataByKeyword. Every selection path (adapter taps, sub-screens, grid
 * removals) edits selectMemberList, and updateBottom or showTransmitDialog then reads that same
 * list.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.AddChatGridViewAdapter;
import com.cyvonia.cam.android.communication.adapter.TransmitChooseAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.utils.CreGroupIndex;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.organization.utils.SearchGroupsByIndex;
import com.cyvonia.cam.android.communication.task.GetRecentMsgTask;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.MultipleTransmitDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择转发到，个人，群
public class TransmitChooseActivity extends BaseWatcherActivity{
	private TransmitChooseAdapter adapter;
	/**
	 * Filled in onCreate from the values of the passed map, so its order is not defined until
	 * sort() puts it in send-time order just before posting.
	 */
	private ArrayList<ChatMessage> transmitDatas = new ArrayList<ChatMessage>();// 转发的消息数据
	public static final String TRANSMIT_TYPE = "transmit_type";// 转发的消息类型(单/多条)
	public static final String TRANSMIT_DATA = "transmit_data";// 转发的消息内容数据
	/**
	 * Static staff and group data and indexes are rebuilt on each onCreate; QueryGroup also reads
	 * staffMap to resolve member ids.
	 */
	public static HashMap<String, Staff> staffMap;
	public static ArrayList<Staff> staffList;// 同事列表
	public static ArrayList<Group> groups;
	/**
	 * Passed to the forward request as a boolean, transmitType == 1, and to the dialog as is; read
	 * from TRANSMIT_TYPE with 0 as the default.
	 */
	private int transmitType; // 0单 1多
	private CAMApp app;
	private Utils utils;
	private String backText; // 返回按钮名称
	private RelativeLayout baffleLayout;
	private LayoutProportion lp;
	private ListView listview;
	private TextView recentChatTv;
	private TextView rightTv;
	private String keywordStr = "";
	/**
	 * Whatever the adapter currently shows: either mRecentDatas itself or a fresh search result
	 * list.
	 */
	private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
	public static Index4phonetic indexPhonetic4Staff;
	public static Index4Str indexName4Staff; // 姓名
	public static Index4phonetic indexPhonetic4Group;
	public static Index4Str indexName4Group;
	private ArrayList<ChatMessage> mRecentDatas = new ArrayList<ChatMessage>();
	/**
	 * Full staff hits of the last search; only the first three reach dataList until the more row
	 * is expanded.
	 */
	private ArrayList<ChatMessage> findContacts = new ArrayList<ChatMessage>();
	private ArrayList<ChatMessage> findGroups = new ArrayList<ChatMessage>();
	private EditText edt_search;
	private ImageView img_delete;
	private EdtTextWatcher edtTextWatcher;
	private RelativeLayout chooseStaffLay;
	private RelativeLayout chooseGroupLay;
	private RelativeLayout bottomLay;
	/**
	 * Drives both the adapter mode and whether bottomLay with the selection grid is shown; rightTv
	 * toggles it.
	 */
	private boolean isSingleSelect = true;// 默认单选
	private GridView addMemberGridview;
	private AddChatGridViewAdapter gridviewAdapter;
	private RelativeLayout addFinishLay;
	private TextView addFinishText;
	private HorizontalScrollView hScrollview;
	/**
	 * Shared with both adapters. In multi-select mode onActivityResult can replace it with the
	 * list returned by the group picker.
	 */
	private ArrayList<ChatMessage> selectMemberList = new ArrayList<ChatMessage>();// 选择的转发对象
	/**
	 * A value of zero or less turns the limit check in adapterHandler off.
	 */
	public int maxChooseMember = 9; // 可选成员数量
	public static final int FORRESULT_CHOOSEGROUP = 1001;// 选择群
	public static final int FORRESULT_CHOOSESTAFF = 1002;// 选择联系人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the system bar is set up before the window content
		// exists.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmitchoose);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		transmitType = getIntent().getIntExtra(TRANSMIT_TYPE, 0);
		HashMap<String, ChatMessage> temp = (HashMap<String, ChatMessage>) getIntent()
				.getSerializableExtra(TRANSMIT_DATA);
		// Assumes TRANSMIT_DATA was supplied; the keys are dropped and only the messages are kept.
		for (Map.Entry<String, ChatMessage> entry : temp.entrySet()) {
			transmitDatas.add(entry.getValue());
		}
		// initView must run first because initData uses baffleLayout, listview, edt_search and the
		// grid views it looks up.
		initView();
		initData();
	}

	/**
	 * Builds the staff index on the calling thread, then starts the group load in the background,
	 * which turns the waiting overlay off when it ends. It wires the list adapter and the
	 * selection grid, and asks GetRecentMsgTask for recent chats, whose reply arrives in
	 * getRecentMsgListHandler.
	 */
	private void initData() {
		utils = new Utils();
		// 员工
		staffList = new ArrayList<Staff>();
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		staffList.addAll(utils.getStaffList(staffMap));
		if (staffList.size() > 0) {
			StaffSet.sort(staffList);
		}
		indexPhonetic4Staff = new Index4phonetic();
		indexName4Staff = new Index4Str();
		new CreIndex(staffList, indexPhonetic4Staff, indexName4Staff);
		// 群
		Helper.waitingOn(baffleLayout);
		new Thread(new Runnable() {
			public void run() {
				initGroupList();
			}
		}).start();

		adapter = new TransmitChooseAdapter(TransmitChooseActivity.this, dataList, false, isSingleSelect,
				adapterHandler);
		adapter.moreClickListener = new AdapterMoreClickListener();
		// keywordStr starts empty, so this only runs if a keyword is already set. The watcher is
		// detached while the text is restored so setText does not start a second search.
		if (!TextUtils.isEmpty(keywordStr)) {
			adapter.setList(dataList, keywordStr);
			edt_search.removeTextChangedListener(edtTextWatcher);
			edt_search.setText(keywordStr);
			edt_search.setSelection(keywordStr.length());
			edt_search.addTextChangedListener(edtTextWatcher);
			img_delete.setVisibility(View.VISIBLE);
		}
		listview.setAdapter(adapter);
		new GetRecentMsgTask(getRecentMsgListHandler).executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), 0);
		gridviewAdapter = new AddChatGridViewAdapter(this, selectMemberList, lp, 0);
		gridviewAdapter.setHeadClickListener(new AddChatGridViewAdapter.HeadOnClickAlterMember() {

			@Override
			public void alterMember(ChatMessage item) {
				// Removes the first selected entry whose id ends with the tapped item's id, then
				// refreshes the adapter checks and the grid.
				for (int i = 0; i < selectMemberList.size(); i++) {
					if (item.getUserId().endsWith(selectMemberList.get(i).getUserId())) {
						selectMemberList.remove(i);
						break;
					}
				}
				updateBottom();
			}
		});
		addMemberGridview.setAdapter(gridviewAdapter);
	}

	/**
	 * Receives a ChatMessage from the adapter when a row is tapped. In multi-select mode a tap
	 * removes the entry if it is already chosen, then adds it back only when the message's
	 * isSelect is false. The add is refused with a toast when the list already holds more than
	 * maxChooseMember. In single-select mode the tapped entry becomes the only choice and the
	 * confirm dialog opens at once.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			ChatMessage message = (ChatMessage) msg.obj;
			if (!isSingleSelect) {
				for (int i = 0; i < selectMemberList.size(); i++) {
					if (message.getUserId().equals(selectMemberList.get(i).getUserId())) {
						selectMemberList.remove(i);
						break;
					}
				}
				if (!message.isSelect) {
					if (maxChooseMember > 0 && selectMemberList.size() > maxChooseMember) {
						T.showShort(TransmitChooseActivity.this, "最多可选" + maxChooseMember + "个");
						return true;
					} else {
						selectMemberList.add(message);
					}
				}
				updateBottom();
			} else {
				selectMemberList.clear();
				selectMemberList.add(message);
				showTransmitDialog();
			}
			return true;
		}
	});

	/**
	 * what 0 carries the recent chat list. For any other what the old mRecentDatas is shown again.
	 * The adapter is always pointed at mRecentDatas here, using the current keyword for
	 * highlighting.
	 */
	private Handler getRecentMsgListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (0 == msg.what) {
				mRecentDatas.clear();
				ArrayList<ChatMessage> dataList = (ArrayList<ChatMessage>) msg.obj;
				mRecentDatas.addAll(dataList);
				// Only the first entry with this fixed id is renamed; the same id marks the 我的电脑
				// row added by getDataByKeyword.
				for (int i = 0; i < mRecentDatas.size(); i++) {
					if (mRecentDatas.get(i).getUserId().equals("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")) {
						mRecentDatas.get(i).setUserName("我的电脑");
						break;
					}
				}
			}
			dataList = mRecentDatas;
			adapter.setList(dataList, keywordStr);
			return true;
		}
	});

	/**
	 * Called from MultipleTransmitDialog on confirm; obj, if present, is extra text sent along
	 * with the forward. The overlay stays on until taskHandler gets the result.
	 */
	private Handler dialogHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOn(baffleLayout);
			String message = null;
			if (null != msg.obj) {
				message = msg.obj.toString();
			}
			sort(transmitDatas);
			RequestChat.post4Transmit(TransmitChooseActivity.this, selectMemberList, taskHandler, transmitDatas,
					transmitType == 1, message);
			return true;
		}
	});

	/**
	 * what 0 means the forward succeeded: the caller gets RESULT_OK and the screen closes. Any
	 * other what shows obj as a toast and leaves the selection in place.
	 */
	private Handler taskHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (0 == msg.what) {
				setResult(RESULT_OK);
				TransmitChooseActivity.this.finish();
				TransmitChooseActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else
				T.showShort(TransmitChooseActivity.this, msg.obj.toString());
			return true;
		}
	});

	/**
	 * Runs on a worker thread. Each cached group gets its members resolved through the staff map,
	 * with the staff database as fallback; ids found in neither are skipped. The groups are then
	 * sorted and indexed for search. An empty cache falls through to a server query instead.
	 */
	private void initGroupList() {
		groups = new ArrayList<Group>();
		groups.addAll(utils.getGroupList(app.getGroupMap(CAMApp.getInstance().getTenant(), false)));
		if (groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List<GroupMember> groupMember = app.getGroupMemberDbHelper(CAMApp.getInstance().getTenant())
						.getGroupMembers(groups.get(i).getId());
				ArrayList<Staff> single = new ArrayList<Staff>();
				for (int j = 0; j < groupMember.size(); j++) {
					Staff staff = app.getStaffMap(CAMApp.getInstance().getTenant(), false)
							.get(groupMember.get(j).getStaffId());
					if (staff != null) {
						single.add(staff);
					} else {
						Staff s1 = app.getStaffInfoDbHelper(CAMApp.getInstance().getTenant())
								.selectStaff(groupMember.get(j).getStaffId());
						if (s1 != null) {
							single.add(s1);
						}
					}
				}
				groups.get(i).setSubStaff(single);
			}

			utils.GroupSort(groups);

			indexPhonetic4Group = new Index4phonetic();
			indexName4Group = new Index4Str();
			new CreGroupIndex(groups, indexPhonetic4Group, indexName4Group);
			// Message 1 makes baffHandler turn the overlay off on the main thread.
			baffHandler.sendEmptyMessage(1);
		} else {
			getGroupList();
		}
	}

	/**
	 * Posts {"message":{"kind":2,"type":1}} as a UTF-8 JSON body to the chat query URL; QueryGroup
	 * handles the reply. Any error while building the request is only printed, so the overlay
	 * would then stay on.
	 */
	private void getGroupList() {
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(RequestURL.Path.ChatQuery));
		QueryGroup queryGroup = new QueryGroup(TransmitChooseActivity.this, null, null);
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("kind", 2);
			jsonObject2.put("type", 1);
			jsonObject.put("message", jsonObject2);
			StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
			httpPost.setEntity(se);
			queryGroup.execute(new HttpJson(httpPost));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.titleLayout);
		android.view.ViewGroup.LayoutParams titleLp = title.getLayoutParams();
		titleLp.height = lp.titleH;

		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		TextView backTv = (TextView) findViewById(R.id.tv_back);
		chooseStaffLay = (RelativeLayout) findViewById(R.id.chooseStaffLay);
		chooseGroupLay = (RelativeLayout) findViewById(R.id.chooseGroupLay);
		recentChatTv = (TextView) findViewById(R.id.recentChatTv);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		rightTv = (TextView) findViewById(R.id.rightTv);
		// The baffle_plate view with its progress bar is added once; Helper.waitingOn/Off show and
		// hide it through baffleLayout.
		View baffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffle.findViewById(R.id.progressBar1));
		baffleLayout.addView(baffle);

		android.view.ViewGroup.LayoutParams backImgLp = backImg.getLayoutParams();
		backImgLp.height = lp.title_backH;
		backImgLp.width = lp.title_backW;
		if (!TextUtils.isEmpty(backText))
			backTv.setText(backText);

		findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setVisibility(View.VISIBLE);
		listview.setDividerHeight(0);
		edt_search = (EditText) findViewById(R.id.searcHEdt);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		edtTextWatcher = new EdtTextWatcher();
		edt_search.addTextChangedListener(edtTextWatcher);
		findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.setText("");
			}
		});

		chooseGroupLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransmitChooseActivity.this, SelectGroupActivity.class);
				// Sends the current mode and selection so the group picker can show them; the
				// result comes back in onActivityResult under FORRESULT_CHOOSEGROUP.
				intent.putExtra("extra_issingle", isSingleSelect);
				intent.putExtra("select_data", selectMemberList);
				startActivityForResult(intent, FORRESULT_CHOOSEGROUP);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		chooseStaffLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransmitChooseActivity.this, SelectStaff4TransmitActivity.class);
				// Type 1 asks the staff picker for a single choice and type 0 for several.
				if (isSingleSelect) {
					intent.putExtra("type", 1);
				} else
					intent.putExtra("type", 0);
				// Current choices are sent as bare Staff objects holding only an id; receive type
				// 2 marks a group, so the picker can keep groups apart from people.
				ArrayList<Staff> staffList = new ArrayList<Staff>();
				for (int i = 0; i < selectMemberList.size(); i++) {
					Staff staff = new Staff();
					staff.setId(selectMemberList.get(i).getUserId());
					if (2 == selectMemberList.get(i).getReceiveType()) {
						staff.isGroup = true;
					}
					staffList.add(staff);
				}
				intent.putExtra("newList", staffList);
				startActivityForResult(intent, FORRESULT_CHOOSESTAFF);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching mode always drops the whole selection. The label names the mode the
				// next tap switches to.
				isSingleSelect = !isSingleSelect;
				selectMemberList.clear();
				adapter.isSingleSelect = isSingleSelect;
				adapter.setSelectList(selectMemberList);
				if (isSingleSelect) {
					rightTv.setText("多选");
					bottomLay.setVisibility(View.GONE);
					// 选择单选时每次都清除
					updateBottom();
				} else {
					bottomLay.setVisibility(View.VISIBLE);
					rightTv.setText("单选");
				}
			}
		});

		bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		// isSingleSelect is true on a fresh create, so the grid starts hidden.
		if (isSingleSelect) {
			bottomLay.setVisibility(View.GONE);
		} else {
			bottomLay.setVisibility(View.VISIBLE);
		}

		addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
		addMemberGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
		hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		addFinishText = (TextView) findViewById(R.id.add_finish_text);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_CHOOSEGROUP:
				// In single-select mode only the first returned group is used and the dialog
				// opens. In multi-select mode the returned list replaces selectMemberList
				// outright, and updateBottom then hands the new list to both adapters.
				ArrayList<ChatMessage> singleList = (ArrayList<ChatMessage>) data.getSerializableExtra("newList");// 所选的群
				if (isSingleSelect) {
					// 单选情况清空上次的选择
					selectMemberList.clear();
					selectMemberList.add(singleList.get(0));
					showTransmitDialog();
				} else {
					selectMemberList = singleList;
					updateBottom();
				}
				break;
			case FORRESULT_CHOOSESTAFF:
				if (isSingleSelect) {
					// A single pick arrives as one Staff under "staff" and is wrapped as a receive
					// type 1 target. A multi pick arrives as a list under "newList", where isGroup
					// gives receive type 2 and anything else gives 1. A null or empty list just
					// clears the selection.
					Staff staff = (Staff) data.getSerializableExtra("staff");
					selectMemberList.clear();
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setUserId(staff.getId());
					chatMessage.setUserName(staff.getName());
					chatMessage.setReceiveType(1);
					selectMemberList.add(chatMessage);
					showTransmitDialog();
				} else {
					ArrayList<Staff> staffList = (ArrayList<Staff>) data.getSerializableExtra("newList");
					selectMemberList.clear();
					if (staffList != null && staffList.size() > 0) {
						for (int i = 0; i < staffList.size(); i++) {
							ChatMessage chatMessage = new ChatMessage();
							chatMessage.setUserId(staffList.get(i).getId());
							chatMessage.setUserName(staffList.get(i).getName());
							if (staffList.get(i).isGroup) {
								chatMessage.setReceiveType(2);
							} else
								chatMessage.setReceiveType(1);
							selectMemberList.add(chatMessage);
						}
					}
					updateBottom();
				}
				break;
			default:
				break;
			}
		}
	}

	private void goback() {
		// The keyboard is hidden before finishing so it does not stay open over the previous
		// screen.
		Helper.hideInputMethod(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Handles the server group list from getGroupList. On success a worker thread rebuilds the
	 * groups; on failure the server's explanation, or else its message, is shown.
	 */
	class QueryGroup extends BaseAsyncTask {

		public QueryGroup(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);
			// The overlay goes off before the cancel check, so a cancelled query does not leave it
			// on.
			Helper.waitingOff(baffleLayout);
			if (isCancelled())
				return;
			if (Helper.check(result)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject resultObj = result.optJSONObject("result");
							JSONArray changed_groups = resultObj.optJSONArray("changed_groups");
							JSONArray delete_groups = resultObj.optJSONArray("deleted_groups");
							// A non-null changed_groups is treated as the full group list. The
							// in-memory maps and both group tables are wiped before each group is
							// rebuilt from the JSON.
							if (changed_groups != null) {
								groups.clear();
								app.clearGroupInfoMap();
								app.clearGroupMemberMap();
								app.getGroupMemberDbHelper(CAMApp.getInstance().getTenant()).delete();
								app.getGroupInfoDbHelper(CAMApp.getInstance().getTenant()).delete();
								try {
									for (int i = 0; i < changed_groups.length(); i++) {
										JSONObject groupObj = changed_groups.getJSONObject(i);
										Group group = new Group();
										group.setId(groupObj.optString("group_id"));
										group.setCreatTime(groupObj.optLong("createtime"));
										group.setDescription(groupObj.optString("description"));
										group.setName(groupObj.optString("name"));
										group.setCreatorId(groupObj.optString("owner"));
										group.setReadOnly(groupObj.optBoolean("readonly"));
										JSONArray changed_members = groupObj.optJSONArray("changed_members");
										JSONArray delete_members = groupObj.optJSONArray("deleted_members");
										ArrayList<Staff> subList = new ArrayList<Staff>();
										ArrayList<String> ids = new ArrayList<String>();
										// Members are added from changed_members and then removed
										// by deleted_members. Only ids found in staffMap count; an
										// id in both arrays ends up absent.
										if (changed_members != null) {
											for (int j = 0; j < changed_members.length(); j++) {
												Staff staff = staffMap.get(changed_members.get(j).toString());
												if (staff != null) {
													subList.add(staff);
													ids.add(staff.getId());
												}
											}
										}
										if (delete_members != null) {
											for (int j = 0; j < delete_members.length(); j++) {
												Staff staff = staffMap.get(delete_members.get(j).toString());
												if (staff != null) {
													subList.remove(staff);
													ids.remove(staff.getId());
												}
											}
										}
										group.setSubStaff(subList);
										groups.add(group);
										// Each group's stored member rows are dropped before the
										// new id list is saved, so stale members do not remain.
										app.getGroupMemberDbHelper(app.getTenant()).delGroup(group.getId());
										app.setMemberList(CAMApp.getInstance().getTenant(), group.getId(), ids);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							if (delete_groups != null) {

								ArrayList<String> deleteList = new ArrayList<String>();
								// Each deleted id is removed from groups through Group.equals
								// against a Group holding only that id, and from the app map in
								// one call after the loop.
								for (int i = 0; i < delete_groups.length(); i++) {
									deleteList.add(delete_groups.optString(i));
									Group group = new Group();
									group.setId(delete_groups.optString(i));
									groups.remove(group);
								}
								app.delGroupMap(CAMApp.getInstance().getTenant(), deleteList);
							}

							utils.GroupSort(groups);
							indexPhonetic4Group = new Index4phonetic();
							indexName4Group = new Index4Str();
							new CreGroupIndex(groups, indexPhonetic4Group, indexName4Group);
							app.setGroupMap(CAMApp.getInstance().getTenant(), groups);
							// The reply's version, defaulting to 0, is saved so later group
							// queries can compare against it. Any Throwable in this block is
							// swallowed.
							long ver = resultObj.optLong("version", 0);
							app.getVersionDbHelper(CAMApp.getInstance().getTenant()).replaceGroupVersion(ver);
						} catch (Throwable e) {
						}
					}
				}).start();
			} else {
				String explanation = result.optString("explanation", "");
				if (explanation.equals("")) {
					explanation = result.optString("message", "");
				}
				T.showShort(TransmitChooseActivity.this, explanation);
			}

		}
	}

	/**
	 * what 0 turns the overlay on and any other value turns it off. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.waitingOn(baffleLayout);
			} else {
				Helper.waitingOff(baffleLayout);
			}
			return false;
		}
	});

	/**
	 * Searches staff and groups for keywordStr and returns rows in display order. First come at
	 * most three contact rows, with a 我的电脑 row placed first when it matches. Then come groups
	 * found by name or pinyin, followed by groups that only match through a member. judgeType
	 * picks the search: 2 searches staff by mobile, 1 by pinyin, and anything else by name.
	 */
	private ArrayList<ChatMessage> getDataByKeyword() {
		ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		// 判断关键字类型
		int type = new JudgeSearchType().judgeType(keywordStr);
		ArrayList<Staff> staffResult = null;
		ArrayList<Group> groupResult = null;
		// 搜索
		SearchByType searchByType = new SearchByType(staffList);
		int lightStart = 0;
		int lightEnd = 0;
		boolean hasComputer = false;
		switch (type) {
		case 2:
			staffResult = searchByType.getByMobile(keywordStr);
			groupResult = SearchGroupsByIndex.getByName(keywordStr, indexName4Group, groups);
			break;
		case 1:
			staffResult = searchByType.getByPhonetic(PinYin.transform(keywordStr), indexPhonetic4Staff);
			groupResult = SearchGroupsByIndex.getByPhonetic(PinYin.transform(keywordStr), indexPhonetic4Group, groups);
			// For pinyin input this decides whether the 我的电脑 row matches and which of its four
			// characters to highlight. If the key is part of the initials "wddn", the highlight
			// follows the index directly. For example, "dd" gives start 1 and end 3.
			String key = keywordStr.toLowerCase();
			if ("wddn".contains(key)) {
				hasComputer = true;
				lightStart = "wddn".indexOf(key);
				lightEnd = lightStart + key.length();
			} else {
				// Otherwise the key must start with one of the initials and lie inside the full
				// pinyin "wodediannao". The loop then walks syllables from that initial to find
				// the highlight end.
				String strHead = key.substring(0, 1);
				if ("wddn".contains(strHead) && "wodediannao".contains(key)) {
					hasComputer = true;
					int i = "wddn".indexOf(strHead);
					int pos = i;
					// An initial at index 3 is the last character; it skips the walk and
					// highlights only that character, giving start 3 and end 4.
					if (i < 3) {
						String[] computer = { "de", "dian", "nao" };
						String s = computer[i];
						// Trace for "wod": i is 0 and s is "de". The letters "w" and "o" are not
						// in s, but "d" is, so pos becomes 1. That gives start 0 and end 2, which
						// highlights the first two characters.
						for (int j = pos; j < key.length(); j++) {
							String keyS = key.substring(j, j + 1);
							if (s.contains(keyS)) {
								// On the last syllable, pos only moves on for "a" or "n" after an
								// "n".
								if (pos == 2) {
									// 当pos=2的时候再补充个a或n
									String keyL = key.substring(j - 1, j);
									if ("a".equals(keyS) && "n".equals(keyL)) {
										pos++;
									} else if ("n".equals(keyS) && "n".equals(keyL)) {
										pos++;
									}
								} else {
									// 当pos!=2的时候if保证了keyS的合法性
									pos++;
								}
								if (pos > 2) {
									break;
								} else {
									s = computer[pos];
								}
							}
						}
					}
					lightStart = i;
					lightEnd = pos + 1;// 有匹配到电脑
				}
			}
			break;
		default:
			staffResult = searchByType.getByName(keywordStr, indexName4Staff);
			groupResult = SearchGroupsByIndex.getByName(keywordStr, indexName4Group, groups);
			break;
		}

		findContacts.clear();
		if (null != staffResult) {
			for (int i = 0; i < staffResult.size(); i++) {
				Staff staff = staffResult.get(i);
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setUserName(staff.getName());
				chatMessage.setUserId(staff.getId());
				chatMessage.lightStart = staff.lightStart;
				chatMessage.lightEnd = staff.lightEnd;
				// A highlight end below its start is widened to one character, for example start 2
				// and end 0 become end 3. The same rule is applied to groups and group members
				// below.
				if (staff.lightEnd < staff.lightStart) {
					chatMessage.lightEnd = staff.lightStart + 1;
				}
				if (type == 2) {
					chatMessage.setContent(staff.getDefaultMobile());
				}
				findContacts.add(chatMessage);
			}
		}
		// 搜索电脑
		if ("我的电脑".contains(keywordStr) || hasComputer) {
			ChatMessage message = new ChatMessage();
			message.setUserName("我的电脑");
			message.setUserId("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
			message.setReceiveType(1);
			message.lightStart = lightStart;
			message.lightEnd = lightEnd;
			findContacts.add(0, message);
		}

		// 超过3个只显示前面3个
		if (findContacts.size() > 3) {
			chatMessages.addAll(findContacts.subList(0, 3));
			chatMessages.get(chatMessages.size() - 1).hasMoreSearch = true;
		} else {
			chatMessages.addAll(findContacts);
		}

		findGroups.clear();
		if (null != groupResult) {
			for (int i = 0; i < groupResult.size(); i++) {
				Group group = groupResult.get(i);
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setUserName(group.getName());
				chatMessage.setUserId(group.getId());
				chatMessage.setGroupId(group.getId());
				chatMessage.setReceiveType(2);
				chatMessage.lightStart = group.lightStart;
				chatMessage.lightEnd = group.lightEnd;
				if (group.lightEnd < group.lightStart) {
					chatMessage.lightEnd = group.lightStart + 1;
				}
				findGroups.add(chatMessage);
			}
		}
		// Groups matched through a member. In non-pinyin mode the first member whose name contains
		// the keyword is shown. In pinyin mode the first staff hit that belongs to the group is
		// shown, with that hit's highlight range.
		ArrayList<ChatMessage> tempGroup = new ArrayList<ChatMessage>();
		// 群成员也作为群显示
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setUserName(group.getName());
			chatMessage.setUserId(group.getId());
			chatMessage.setGroupId(group.getId());
			chatMessage.setReceiveType(2);
			if (type != 1) {
				// 中文或数字
				for (int j = 0; j < group.getSubStaff().size(); j++) {
					if (group.getSubStaff().get(j).getName().contains(keywordStr)) {
						chatMessage.isLightSubStaffName = true; // 群成员搜索
						chatMessage.showContent4Search = group.getSubStaff().get(j).getName();// 群中搜索出的联系人
						tempGroup.add(chatMessage);
						break;
					}
				}
			} else {
				// 拼音
				if (null != staffResult && staffResult.size() > 0) {
					searchMembers:
					for (int j = 0; j < staffResult.size(); j++) {
						for (int k = 0; k < group.getSubStaff().size(); k++) {
							if (group.getSubStaff().get(k).getId().equals(staffResult.get(j).getId())) {
								chatMessage.isLightSubStaffName = true; // 群成员搜索
								chatMessage.showContent4Search = group.getSubStaff().get(k).getName();// 群中搜索出的联系人
								chatMessage.lightStart = staffResult.get(j).lightStart;
								chatMessage.lightEnd = staffResult.get(j).lightEnd;
								if (staffResult.get(j).lightEnd < staffResult.get(j).lightStart) {
									chatMessage.lightEnd = staffResult.get(j).lightStart + 1;
								}
								tempGroup.add(chatMessage);
								break searchMembers;
							}
						}
					}
				}
			}
		}
		// Walking backwards lets entries be removed by index without skipping any. Groups already
		// found by their own name are dropped, so each group appears only once.
		for (int i = tempGroup.size() - 1; i >= 0; i--) {
			for (int j = 0; j < findGroups.size(); j++) {
				if (tempGroup.get(i).getUserId().equals(findGroups.get(j).getUserId())) {
					tempGroup.remove(i);
					break;
				}
			}
		}
		findGroups.addAll(tempGroup);
		chatMessages.addAll(findGroups);
		return chatMessages;
	}

	/**
	 * Each edit reruns the search synchronously on the main thread. A blank or whitespace-only
	 * text restores the recent list and the choose-staff, choose-group and recent-chat rows.
	 */
	private class EdtTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString().trim();
			if (TextUtils.isEmpty(str)) {
				img_delete.setVisibility(View.GONE);
				keywordStr = "";
				chooseStaffLay.setVisibility(View.VISIBLE);
				chooseGroupLay.setVisibility(View.VISIBLE);
				recentChatTv.setVisibility(View.VISIBLE);
				dataList = mRecentDatas;
				adapter.isShowGroup = false;
			} else {
				img_delete.setVisibility(View.VISIBLE);
				chooseStaffLay.setVisibility(View.GONE);
				chooseGroupLay.setVisibility(View.GONE);
				recentChatTv.setVisibility(View.GONE);
				keywordStr = str;
				dataList = getDataByKeyword();
				adapter.isShowGroup = true;
			}
			adapter.setList(dataList, keywordStr);
			// Re-applied after each list swap so rows already chosen stay checked in the new data.
			adapter.setSelectList(selectMemberList);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	class FinishOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showTransmitDialog();
		}
	}

	/**
	 * Syncs the list checks and the bottom grid with selectMemberList. The finish button shows the
	 * count and opens the confirm dialog only when something is selected; with nothing selected it
	 * is dimmed and its click listener removed.
	 */
	public void updateBottom() {
		adapter.setSelectList(selectMemberList);
		gridviewAdapter.setMemberList(selectMemberList);
		alterGridViewWidth();
		moveHorizontalScrollView();
		if (selectMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText("完成(" + selectMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setOnClickListener(new FinishOnclick());
		} else {
			addFinishText.setText("完成");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
	}

	private void showTransmitDialog() {
		Helper.hideInputMethod(this, edt_search);
		// The dialog gets the messages and targets to show, and reports confirmation through
		// dialogHandler.
		MultipleTransmitDialog transmitDialog = new MultipleTransmitDialog(TransmitChooseActivity.this, dialogHandler);
		transmitDialog.showDialog(transmitType, transmitDatas, selectMemberList);
	}

	/**
	 * Last computed grid width, also used as the scroll target so the newest head is in view.
	 */
	public int width;

	public void alterGridViewWidth() {
		// Each head is staff_headH wide, with a tenth of that as spacing on both sides of every
		// head. For 3 heads at 100 px: 3*100 + 4*100/10 = 340.
		width = selectMemberList.size() * lp.staff_headH * 1 + (selectMemberList.size() + 1) * lp.staff_headH * 1 / 10;
		LinearLayout.LayoutParams j = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		addMemberGridview.setLayoutParams(j);
		addMemberGridview.setHorizontalSpacing(lp.staff_headH * 1 / 10);
		addMemberGridview.setColumnWidth(lp.staff_headH * 1);
		addMemberGridview.setStretchMode(GridView.NO_STRETCH);
		// One column per member keeps the grid a single row inside the horizontal scroll view.
		addMemberGridview.setNumColumns(selectMemberList.size());
	}

	public void moveHorizontalScrollView() {
		// The 200 ms delay gives the grid a chance to lay out at its new width before the view
		// scrolls to its end.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hScrollview.scrollTo(width, 0); // 改变滚动条的位置
			}
		}, 200);
	}

	/**
	 * Toggles the contact part of the search results between the first three and the full list,
	 * then appends the group hits again. It relies on findContacts holding more than three
	 * entries, which holds whenever the more row exists.
	 */
	private class AdapterMoreClickListener implements TransmitChooseAdapter.MoreClickListener {

		@Override
		public void onClick(boolean isMore) {
			// A fresh list is built so the adapter never shares one with findContacts; the subList
			// copy is taken through addAll.
			dataList = new ArrayList<ChatMessage>();
			if (isMore) {
				dataList.addAll(findContacts.subList(0, 3));
				dataList.get(dataList.size() - 1).hasMoreSearch = true;
				dataList.get(dataList.size() - 1).isMoreExpand = false;
			} else {
				dataList.addAll(findContacts);
				// When expanded, the third row loses its expanded flag and the last row carries
				// the more row, marked expanded, so the adapter can offer collapsing.
				dataList.get(2).isMoreExpand = false;
				dataList.get(dataList.size() - 1).isMoreExpand = true;
				dataList.get(dataList.size() - 1).hasMoreSearch = true;
			}
			dataList.addAll(findGroups);
			adapter.setList(dataList, keywordStr);
		}

	}

	/**
	 * 排序 根据时间由小到大
	 * 
	 * @param chatMessages
	 */
	private void sort(ArrayList<ChatMessage> chatMessages) {
		// The comparator puts earlier send times first. For c1 = 200 and c2 = 100,
		// l2.compareTo(l1) is negative, so 1 is returned and c1 goes after c2. Null messages or
		// send times that do not parse as a long compare as equal.
		Collections.sort(chatMessages, new Comparator<ChatMessage>() {

			@Override
			public int compare(ChatMessage c1, ChatMessage c2) {
				if (c1 == null || c2 == null) {
					return 0;
				}
				int compare = 0;
				try {
					Long l1 = Long.valueOf(c1.getSendTime());
					Long l2 = Long.valueOf(c2.getSendTime());
					compare = l2.compareTo(l1);
				} catch (Exception e) {
					return 0;
				}
				if (compare < 0) {
					return 1;
				} else if (compare > 0) {
					return -1;
				} else
					return 0;
			}
		});
	}

}
