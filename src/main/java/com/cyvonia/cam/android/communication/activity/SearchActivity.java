/*
 * Drives a combined search screen: as the user types, a worker thread matches the keyword against
 * staff, groups and stored chat messages, and the main thread shows up to three hits per section.
 * onCreate builds the staff indexes at once. It then starts a thread that loads groups from the
 * local cache or, when none are cached, from the server through QueryGroup, while a mask covers
 * the screen. The static lists and indexes are guarded by dataLock, which the group loader, the
 * QueryGroup parser, each search thread and onDestroy all take. BaffHandler, bound to the main
 * looper, carries mask on/off and search results back from worker threads. Tapping a row or a
 * section's more link opens chat, contact, group or history screens with the matched data.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.FindContactsAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.DbConst;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.group.utils.CreGroupIndex;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.organization.utils.SearchGroupsByIndex;
import com.cyvonia.cam.android.communication.util.ChatMessageSet;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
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

/*
 * 搜索首页
 * */
public class SearchActivity extends BaseWatcherActivity {
	/*
	 * 搜索聊天记录时查询的消息类型，11: 聊天记录
	 */
	public static final int[] MsgTypes = { 1, 11 };
	
	public static final String EXTRA_KEYWORD = "extra_keyword";//关键字
	public static final String EXTRA_DATALIST = "extra_datalist";//查询结果列表
	public static final int TYPE_CONTACT = 0;//联系人类型
	public static final int TYPE_GROUP = 1;//群类型
	public static final int TYPE_RECORDS = 2;//聊天记录类型
	
	//全列表字段
	public static ArrayList<Staff> staffList;//全员列表
	public static ArrayList<Group> groups;//群列表
	public static Index4Str indexName4Staff;//员工名称索引
	public static Index4Str indexName4Group;//群名称索引
	public static HashMap<String, Staff> staffMap;//员工id，员工信息
	public static Index4phonetic indexPhonetic4Staff;//员工拼音索引
	public static Index4phonetic indexPhonetic4Group;//群拼音索引
	
	/**
	 * Guards the static lists and indexes so a search never runs while groups or their indexes are
	 * being rebuilt or cleared by another thread.
	 */
	private static final Object dataLock = new Object();
	/**
	 * Volatile because worker threads and the handler compare it with their own captured keyword
	 * to spot a stale search. It holds the trimmed text and is empty when the box is blank.
	 */
	private volatile String keywordStr = "";//搜索关键字
	private RelativeLayout baffleLayout;//蒙板
	private FindContactsAdapter adapter;//结果列表适配器
	private ListView listview;//结果列表
	private EditText edt_search;//关键字输入框
	private ImageView img_delete;//输入框删除按钮
	/**
	 * BaffHandler replaces this reference with a freshly built result list, so the adapter is
	 * always handed the current one through setList.
	 */
	private ArrayList<ChatMessage> dataList = new ArrayList<>();//搜索结果组合列表
	private ArrayList<ChatMessage> findContacts = new ArrayList<>();//找到的联系人列表
	private ArrayList<ChatMessage> findGroups = new ArrayList<>();//找到的群列表
	private ArrayList<ChatMessage> findRecords = new ArrayList<>();//找到的聊天记录
	/**
	 * Rebuilt on every search. Keyed by the summary message's user id, and the item click uses
	 * that key to fetch one conversation's hits.
	 */
	private HashMap<String, ArrayList<ChatMessage>> recordsMap = new HashMap<>();//所有关键字搜索到的聊天记录，在顶层查询好，传递给下级
	private MsgRecordDbHelper recordDbHelper;//聊天记录db
	private CAMApp app;
	private Utils utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatsearch);
		app = CAMApp.getInstance();
		// Chat-record store for the current tenant. getDataByKeyword scans every message table
		// through it.
		recordDbHelper = app.getMsgRecordDbHelper(app.getTenant());
		// initView must run before initData, which sets the adapter on listview and adds listeners
		// to views that initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		utils = new Utils();
		staffList = new ArrayList<Staff>();
		staffMap = app.getStaffMap(app.getTenant(), false);
		// staffList is rebuilt from the tenant's staff map and sorted only when it has entries.
		staffList.addAll(utils.getStaffList(staffMap));
		if (staffList.size() > 0) {
			StaffSet.sort(staffList);
		}
		indexPhonetic4Staff = new Index4phonetic();//拼音索引
		indexName4Staff = new Index4Str();//名称索引
		// The constructor is called only for its effect of filling both staff indexes; the object
		// itself is not kept.
		new CreIndex(staffList, indexPhonetic4Staff, indexName4Staff);
		adapter = new FindContactsAdapter(this, dataList, true);
		adapter.moreClickListener = new AdapterMoreClickListener();
		listview.setAdapter(adapter);
		
		// Group loading may hit the database or the network, so it runs off the main thread and
		// holds dataLock while it runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (dataLock) {
					initGroupList();
				}
			}
		}).start();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// dataList is the list the adapter shows, so the clicked position maps straight to
				// a result row.
				ChatMessage msg = dataList.get(position);
				Intent intent;
				// A findCount4Search above 1 marks a chat-record summary with several hits, which
				// opens the history list with that conversation's messages from recordsMap. Every
				// other row opens the chat itself.
				if (msg.findCount4Search > 1) {
					intent = new Intent();
					intent.setClass(SearchActivity.this, FindChatHistoryActivity.class);
					intent.putExtra(SearchActivity.EXTRA_KEYWORD, keywordStr);
					intent.putExtra("extra_data", msg);
					intent.putExtra("extra_map", recordsMap);
					ArrayList<ChatMessage> tempList = recordsMap.get(msg.getUserId());
					if (tempList != null) {
						intent.putExtra(SearchActivity.EXTRA_DATALIST, tempList);
					}
					intent.putExtra("back", "搜索");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					int recType = msg.getReceiveType();
					String uid = msg.getUserId();
					// Opening a conversation counts its unread messages as read. The global unread
					// counter drops by this row's count, the red dot is refreshed, and the count
					// is cleared both on the row and in the database.
					CAMActivity.commu_noread -= msg.getNoReadCount();
					CAMActivity.changeShowRedDot(2);
					msg.setNoReadCount(0);
					CAMApp.getInstance()
							.getMsgRecordDbHelper(app.getTenant())
							.clearNoReadCount(uid, recType);
					intent = new Intent(SearchActivity.this, ChatActivity.class);
					intent.putExtra("back_type", 1);
					intent.putExtra("user", uid);
					intent.putExtra("extra_recordloc", msg.recordLoc);
					intent.putExtra("receive_type", recType);
					// Type 1 rows take a person-style name: two fixed ids get set labels, and
					// others get the staff name. Every other type is looked up as a group.
					if (recType == 1) {
						if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(uid)) {
							intent.putExtra("user_name", "我的电脑");
						} else {
							if ("00000000000000000000000000000000".equals(uid)) {
								intent.putExtra("user_name",
										"系统管理员");
							} else {
								intent.putExtra("user_name",
										GetUserUtil.getStaffName(
												app.getTenant(), uid));
							}
						}
					} else {
						intent.putExtra("user_name",
								GetUserUtil.getGroupName(app.getTenant(), uid));
					}
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling happens under the lock, so a search or group-load thread still running finishes
		// first. Later searches see groups as null and skip the search.
		synchronized (dataLock) {
			staffList = null;
			staffMap = null;
			groups = null;
			indexPhonetic4Staff = null;
			indexName4Staff = null;
			indexPhonetic4Group = null;
			indexName4Group = null;
		}
	}
	
	/**
	 * Builds the rows for keywordStr in three sections: contacts, then groups, then chat records.
	 * Each section is cut to three rows, and the last kept row is flagged hasMoreSearch. The full
	 * lists stay in findContacts, findGroups and findRecords for the more links. Runs on a search
	 * thread under dataLock, and groups must be non-null.
	 */
	private ArrayList<ChatMessage> getDataByKeyword() {
		ArrayList<ChatMessage> cmlist = new ArrayList<>();
		JudgeSearchType judge = new JudgeSearchType();
		// judgeType picks the strategy: 1 matches by pinyin, 2 by phone number, and anything else
		// by name.
		int type = judge.judgeType(keywordStr);
		SearchByType searchType = new SearchByType(staffList);
		ArrayList<Staff> stafflist = null;
		ArrayList<Group> grouplist = null;
		// strComputer together with startPos and endPos give the highlight span on the name 我的电脑
		// when the keyword is its pinyin. They stay 0 otherwise.
		String strComputer = "wddn";
		int startPos = 0;
		int endPos = 0;
		boolean isStrContainsComputer = false;
		switch (type) {
		case 1://拼音
			stafflist = searchType.getByPhonetic(
					PinYin.transform(keywordStr), indexPhonetic4Staff);
			grouplist = SearchGroupsByIndex.getByPhonetic(PinYin
					.transform(keywordStr), indexPhonetic4Group, groups);
			String keyword = keywordStr.toLowerCase();
			//wddn 我的电脑拼音
			if (strComputer.contains(keyword)) {
				isStrContainsComputer = true;
				startPos = strComputer.indexOf(keyword);
				endPos = startPos + keyword.length();
			} else {
				//multi-word,such as <wo de dian nao>
				String firstChar = keyword.substring(0, 1);
				if (strComputer.contains(firstChar)
						&& "wodediannao".contains(keyword)) {
					isStrContainsComputer = true;
					int column = 0;
					startPos = strComputer.indexOf(firstChar);
					column = startPos;
					if (column < 3) {
						String[] strSplits = new String[] { "de", "dian", "nao" };
						String currentWord = strSplits[column];
						for (int i = column; i < keyword.length(); i++) {
							String getWord = keyword.substring(i, i + 1);
							if (currentWord.contains(getWord)) {
								if (column == 2) {
									String tempWord = keyword.substring(i - 1,
											i);
									if (("a".equals(getWord) && "n"
											.equals(tempWord))
											|| ("n".equals(getWord) && "n"
													.equals(tempWord))) {
										column++;
									}
								} else {
									column++;
								}
								if (column > 2) {
									break;
								}
								currentWord = strSplits[column];
							}
						}
					}
					endPos = column + 1;
				}
			}
			break;
		case 2://手机号
			// Staff are matched by phone number, while groups are still matched by the keyword
			// against their names.
			stafflist = searchType.getByMobile(keywordStr);
			grouplist = SearchGroupsByIndex.getByName(keywordStr,
					indexName4Group, groups);
			break;
		default://名称
			stafflist = searchType
					.getByName(keywordStr, indexName4Staff);
			grouplist = SearchGroupsByIndex.getByName(keywordStr,
					indexName4Group, groups);
			break;
		}
		findContacts.clear();
		if (stafflist != null) {
			for (int i = 0; i < stafflist.size(); i++) {
				Staff staff = stafflist.get(i);
				ChatMessage cm = new ChatMessage();
				cm.setUserName(staff.getName());
				cm.setUserId(staff.getId());
				cm.lightStart = staff.lightStart;
				cm.lightEnd = staff.lightEnd;
				// Repairs a reversed span. With lightStart 2 and lightEnd 0, the highlight becomes
				// 2 to 3, which is one character.
				if (staff.lightEnd < staff.lightStart) {
					cm.lightEnd = staff.lightStart + 1;
				}
				// For phone matches, the row shows the staff member's default mobile as its
				// content.
				if (type == 2) {
					cm.setContent(staff.getDefaultMobile());
				}
				findContacts.add(cm);
			}
		}
		// The 我的电脑 row goes first when the keyword is a substring of that name or the pinyin
		// branch set the flag. For a Chinese keyword, its span stays 0 to 0.
		if ("我的电脑".contains(keywordStr)
				|| isStrContainsComputer) {
			ChatMessage cm = new ChatMessage();
			cm.setUserName("我的电脑");
			cm.setUserId("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
			cm.setReceiveType(1);
			cm.lightStart = startPos;
			cm.lightEnd = endPos;
			findContacts.add(0, cm);
		}
		// Only three contacts reach the screen. With five matches, rows 0 to 2 are shown and row 2
		// carries hasMoreSearch.
		if (findContacts.size() > 3) {
			cmlist.addAll(findContacts.subList(0, 3));
			cmlist.get(cmlist.size() - 1).hasMoreSearch = true;
		} else {
			cmlist.addAll(findContacts);
		}
		
		findGroups.clear();
		if (grouplist != null) {
			for (int i = 0; i < grouplist.size(); i++) {
				Group group = grouplist.get(i);
				ChatMessage cm = new ChatMessage();
				cm.setUserName(group.getName());
				cm.setUserId(group.getId());
				cm.setGroupId(group.getId());
				cm.setReceiveType(2);
				cm.lightStart = group.lightStart;
				cm.lightEnd = group.lightEnd;
				if (group.lightEnd < group.lightStart) {
					cm.lightEnd = group.lightStart + 1;
				}
				findGroups.add(cm);
			}
		}
		// Groups are also found through their members. For non-pinyin keywords, a member's name
		// must contain the keyword; for pinyin, a member's id must be among the matched staff.
		// Each group adds at most one row, which shows that member's name.
		ArrayList<ChatMessage> substafflist = new ArrayList<>();
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			ChatMessage cm = new ChatMessage();
			cm.setUserName(group.getName());
			cm.setUserId(group.getId());
			cm.setGroupId(group.getId());
			cm.setReceiveType(2);
			if (type != 1) {
				for (int j = 0; j < group.getSubStaff().size(); j++) {
					if (group.getSubStaff().get(j).getName()
							.contains(keywordStr)) {
						cm.isLightSubStaffName = true;
						cm.showContent4Search = group.getSubStaff().get(j)
								.getName();
						substafflist.add(cm);
						break;
					}
				}
			} else if (stafflist != null && stafflist.size() > 0) {
				// 找到第一个匹配的群成员即结束
				searchMember:
				for (int stafflistNum = 0; stafflistNum < stafflist.size(); stafflistNum++) {
					for (int j = 0; j < group.getSubStaff().size(); j++) {
						if (group
								.getSubStaff()
								.get(j)
								.getId()
								.equals(stafflist.get(stafflistNum).getId())) {
							cm.isLightSubStaffName = true;
							cm.showContent4Search = group.getSubStaff().get(j)
									.getName();
							cm.lightStart = stafflist.get(stafflistNum).lightStart;
							cm.lightEnd = stafflist.get(stafflistNum).lightEnd;
							if (stafflist.get(stafflistNum).lightEnd < stafflist
									.get(stafflistNum).lightStart) {
								cm.lightEnd = stafflist.get(stafflistNum).lightStart + 1;
							}
							substafflist.add(cm);
							// Leaves both loops, so the first matched staff member in stafflist
							// order decides the row's highlight span.
							break searchMember;
						}
					}
				}
			}
		}
		
		//去重
		for (int i = substafflist.size() - 1; i >= 0; i--) {
			// Walks backwards so a removal never shifts an entry not yet checked. Groups already
			// found by name lose their member-based duplicate.
			int temp = i;
			for (int j = 0; j < findGroups.size(); j++) {
				if (substafflist.get(temp).getUserId()
						.equals(findGroups.get(j).getUserId())) {
					substafflist.remove(temp);
					break;
				}
			}
		}
		// Member-based rows come after name matches, so name hits fill the first three slots.
		findGroups.addAll(substafflist);
		if (findGroups.size() > 3) {
			cmlist.addAll(findGroups.subList(0, 3));
			cmlist.get(cmlist.size() - 1).hasMoreSearch = true;
		} else {
			cmlist.addAll(findGroups);
		}
		
		recordsMap.clear();
		findRecords.clear();
		
		ArrayList<String> listTable = recordDbHelper.getAllTableName();
		for (int i = 0; i < listTable.size(); i++) {
			// Each table whose name starts with message holds one conversation. The receive type
			// and the peer id are read back from the table name.
			if (listTable.get(i).startsWith("message")) {
				String tableName = listTable.get(i);
				int receiveType = DbConst.getMsgRecType(tableName);
				String uId = tableName.replace("message_"
						+ DbConst.getMsgRecType(receiveType) + "_", "");
				ArrayList<ChatMessage> listCm = recordDbHelper.getTxtMsgAll(
						uId, receiveType, MsgTypes);

				if (listCm != null && listCm.size() > 0) {
					ArrayList<ChatMessage> listMsg = new ArrayList<>();
					for (int t = 0; t < listCm.size(); t++) {
						ChatMessage cm = listCm.get(t);
						// Recalled messages never count as hits.
						if (cm.isRecall) {
							continue;
						}
						
						// Type 11 content is JSON with a chathistory.list array. The message is a
						// hit if any entry contains the keyword, and the first such entry becomes
						// the shown text, prefixed with [聊天记录]. Unparseable JSON makes it a miss.
						if (cm.getMsgType() == 11) {
							boolean hasContent = false;
							String contentResult = "";
							try {
								JSONObject jsonObject = new JSONObject(
										cm.getContent());
								JSONObject subJson = jsonObject
										.optJSONObject("chathistory");
								if (subJson != null) {
									JSONArray ar = subJson.optJSONArray("list");
									if (ar != null && ar.length() > 0) {
										for (int j = 0; j < ar.length(); j++) {
											String str = ar.getString(j);
											if (str.contains(keywordStr)) {
												hasContent = true;
												contentResult = str;
												break;
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (hasContent) {
								cm.findCount4Search = 1;
								cm.showContent4Search = "[聊天记录]" + Utils.getShortContent(this, contentResult, keywordStr, "[聊天记录]");
								// The content is overwritten with the display text, so the later
								// getShortContent call on the summary row works on plain text, not
								// JSON.
								cm.setContent(cm.showContent4Search);
								listMsg.add(cm);
							}
						} else {
							if (cm.getContent().contains(keywordStr)) {
								cm.showContent4Search = Utils.getShortContent(
										this, cm.getContent(), keywordStr, null);
								cm.findCount4Search = 1;
								listMsg.add(cm);
							}
						}
					}

					// 按发送时间排序，取最后一条记录
					if (listMsg.size() > 0) {
						ChatMessageSet.sortBySendTime(listMsg);
						ChatMessage cm = listMsg.get(listMsg.size() - 1);
						// The summary row is named 我的电脑 for that fixed id. Otherwise it takes the
						// group name for type 2, or the staff name for other types when the id is
						// known.
						if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(uId)) {
							cm.setUserName("我的电脑");
						} else {
							if (receiveType == 2) {
								for (int j = 0; j < groups.size(); j++) {
									if (uId.equals(groups.get(j).getId())) {
										cm.setUserName(groups.get(j).getName());
										break;
									}
								}
							} else {
								Staff staff = staffMap.get(uId);
								if (staff != null) {
									cm.setUserName(staff.getName());
								}
							}
						}
						// The summary row carries the number of hits. A value above 1 makes a tap
						// open the history list instead of the chat.
						cm.findCount4Search = listMsg.size();
						cm.showContent4Search = Utils.getShortContent(this,
								cm.getContent(), keywordStr, null);
						recordsMap.put(cm.getUserId(), listMsg);
						findRecords.add(cm);
					}
				}
			}
		}
		
		// Conversations are ordered by their summary message's send time before the three-row cut.
		if (findRecords.size() > 0) {
			ChatMessageSet.sortBySendTime(findRecords);
		}
		
		if (findRecords.size() > 3) {
			cmlist.addAll(findRecords.subList(0, 3));
			cmlist.get(cmlist.size() - 1).hasMoreSearch = true;
		} else {
			cmlist.addAll(findRecords);
		}
		return cmlist;
	}
	
	/**
	 * Runs on the startup thread under dataLock. Each cached group gets its members: ids come from
	 * the member database, and staff come from the staff map, falling back to the staff database.
	 * Ids found in neither are left out. The list is then sorted, both group indexes are rebuilt,
	 * and the mask is hidden.
	 */
	private void initGroupList() {
		// With isOnlyBaffle true, message 1 only hides the mask and leaves the result list alone.
		BaffHandler baffHandler = new BaffHandler(true);
		baffHandler.sendEmptyMessage(0);
		
		groups = new ArrayList<Group>();
		groups.addAll(utils.getGroupList(app.getGroupMap(app.getTenant(),
				false)));
		// With no cached groups, the list is fetched from the server instead. The mask is then
		// hidden when the request completes.
		if (groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List<GroupMember> staffs = app.getGroupMemberDbHelper(
						app.getTenant()).getGroupMembers(
						groups.get(i).getId());
				ArrayList<Staff> subStaffs = new ArrayList<>();
				for (int j = 0; j < staffs.size(); j++) {
					Staff staff = app.getStaffMap(app.getTenant(), false).get(
							staffs.get(j).getStaffId());
					if (staff != null) {
						subStaffs.add(staff);
					} else {
						staff = app.getStaffInfoDbHelper(app.getTenant())
								.selectStaff(staffs.get(j).getStaffId());
						if (staff != null) {
							subStaffs.add(staff);
						}
					}
				}
				groups.get(i).setSubStaff(subStaffs);
			}
			utils.GroupSort(groups);
			indexPhonetic4Group = new Index4phonetic();//拼音索引
			indexName4Group = new Index4Str();//名称索引
			new CreGroupIndex(groups, indexPhonetic4Group, indexName4Group);
			BaffHandler bfHandler = new BaffHandler(true);
			bfHandler.sendEmptyMessage(1);
		} else {
			getGroupList();
		}
	}
	
	/**
	 * Posts {"message":{"kind":2,"type":1}} as UTF-8 to the ChatQuery path, and QueryGroup handles
	 * the reply. Errors while building the request are only printed.
	 */
	private void getGroupList() {
		HttpPost httpPost = new HttpPost(
				app.getRequestUrl().req(RequestURL.Path.ChatQuery));
		QueryGroup query = new QueryGroup(SearchActivity.this, null, null);
		try {
			JSONObject object = new JSONObject();
			JSONObject subObject = new JSONObject();
			subObject.put("kind", 2);
			subObject.put("type", 1);
			object.put("message", subObject);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			httpPost.setEntity(entity);
			query.execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//初始化控件
	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		// Title bar and back icon are sized from the app's layout proportions.
		titleLayout.getLayoutParams().height = proportion.titleH;
		ImageView back_img = (ImageView) findViewById(R.id.back_list_img);
		TextView backtv = (TextView) findViewById(R.id.tv_back);
		back_img.getLayoutParams().height = proportion.title_backH;
		back_img.getLayoutParams().width = proportion.title_backW;
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		// The optional "back" extra sets the back label; an empty value keeps the layout's text.
		String backstr = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backstr)) {
			backtv.setText(backstr);
		}
		// The three section entries open the full search screens with no keyword or list.
		findViewById(R.id.contactTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, FindContactsActivity.class);
				intent.putExtra("back", "搜索");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.groupTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, FindGroupsActivity.class);
				intent.putExtra("back", "搜索");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.recordsTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, FindChatHistoryActivity.class);
				intent.putExtra("back", "搜索");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		edt_search = (EditText) findViewById(R.id.searcHEdt);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		edt_search.addTextChangedListener(new TextWatcher() {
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
				// Every non-blank edit starts its own search thread. Threads queue on dataLock,
				// and each one skips the search if keywordStr has moved on by the time it gets the
				// lock.
				String str = s.toString().trim();
				// Blank input hides the delete button and the list and empties the shown results
				// without starting a thread.
				if (TextUtils.isEmpty(str)) {
					img_delete.setVisibility(View.GONE);
					keywordStr = "";
					dataList.clear();
					adapter.setList(dataList, keywordStr);
					listview.setVisibility(View.GONE);
				} else {
					img_delete.setVisibility(View.VISIBLE);
					keywordStr = str;
					// With isOnlyBaffle false, the reply carrying message 1 also updates the list.
					BaffHandler baffHandler = new BaffHandler(false);
					baffHandler.sendEmptyMessage(0);
					// Captured so the thread and the handler can tell whether their result still
					// matches the box.
					final String searchKey = str;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The result is built on the worker thread. The handler then posts
							// message 1 to the main thread, which takes it as dataList, refreshes the
							// list and hides the mask.
							ArrayList<ChatMessage> result = null;
							synchronized (dataLock) {
								if (groups != null && searchKey.equals(keywordStr)) {
									result = getDataByKeyword();
								}
							}
							BaffHandler bfHandler = new BaffHandler(false);
							bfHandler.obtainMessage(1, Pair.create(searchKey, result)).sendToTarget();
						}
					}).start();
				}
			}
		});
		findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_search.setText("");
			}
		});
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View progressLayout = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) progressLayout.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffleLayout.addView(progressLayout);
		// Focuses the box and raises the keyboard 300 ms after setup.
		edt_search.postDelayed(new Runnable() {
			@Override
			public void run() {
				edt_search.requestFocus();
				InputMethodManager IMM = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (null != IMM) {
					IMM.showSoftInput(edt_search, 0);
				}
			}
		}, 300);
	}
	
	private void goback() {
		// The keyboard is hidden before finish so it does not stay open over the previous screen.
		Helper.hideInputMethod(SearchActivity.this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	class QueryGroup extends BaseAsyncTask {
		public QueryGroup(Context c, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuidMap) {
			super(c, handler, uuidMap);
		}
		
		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);
			// A cancelled query only hides the mask.
			if (isCancelled()) {
				Helper.waitingOff(baffleLayout);
				return;
			}
			// On success, the reply is parsed on a new thread under dataLock, and the mask is
			// hidden afterwards whatever happened inside.
			if (Helper.check(result)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (dataLock) {
						try {

							JSONObject object = result
									.optJSONObject("result");
							JSONArray creArray = object
									.optJSONArray("changed_groups");
							JSONArray delArray = object
									.optJSONArray("deleted_groups");
							// A changed_groups array replaces everything. The in-memory list, the
							// app's group caches and both group tables are cleared before the
							// groups are rebuilt from the array.
							if (creArray != null) {
								groups.clear();
								app.clearGroupInfoMap();
								app.clearGroupMemberMap();
								app.getGroupMemberDbHelper(app
										.getTenant()).delete();
								app.getGroupInfoDbHelper(app.getTenant())
										.delete();
								try {
									for (int i = 0; i < creArray.length(); i++) {
										JSONObject obj = creArray
												.getJSONObject(i);
										Group group = new Group();
										group.setId(obj
												.optString("group_id"));
										group.setCreatTime(obj
												.optLong("createtime"));
										group.setDescription(obj
												.optString("description"));
										group.setName(obj.optString("name"));
										group.setCreatorId(obj
												.optString("owner"));
										group.setReadOnly(obj
												.optBoolean("readonly"));
										JSONArray cre_sub = obj
												.optJSONArray("changed_members");
										JSONArray del_sub = obj
												.optJSONArray("deleted_members");
										ArrayList<Staff> substaff = new ArrayList<>();
										ArrayList<String> userIdList = new ArrayList<>();
										// Members come from changed_members, minus any in
										// deleted_members. Ids not in staffMap are skipped, so
										// userIdList always mirrors substaff.
										if (cre_sub != null) {
											for (int j = 0; j < cre_sub
													.length(); j++) {
												Staff staff = staffMap
														.get(cre_sub
																.get(j)
																.toString());
												if (staff != null) {
													substaff.add(staff);
													userIdList.add(staff
															.getId());
												}
											}
										}
										if (del_sub != null) {
											for (int j = 0; j < del_sub
													.length(); j++) {
												Staff staff = staffMap
														.get(del_sub
																.get(j)
																.toString());
												if (staff != null) {
													substaff.remove(staff);
													userIdList.remove(staff
															.getId());
												}
											}
										}
										
										group.setSubStaff(substaff);
										groups.add(group);
										
										//保存群成员，这些成员是改变的群成员
										app.getGroupMemberDbHelper(
												app.getTenant()).delGroup(
												group.getId());
										// The group's stored member rows were just deleted and are
										// replaced here with userIdList.
										app.setMemberList(app.getTenant(),
												group.getId(), userIdList);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// Each deleted id is removed through List.remove, which matches by
							// Group.equals against a Group holding only that id. The ids are also
							// dropped from the app's group map.
							if (delArray != null) {
								ArrayList<String> cidList = new ArrayList<>();
								for (int k = 0; k < delArray.length(); k++) {
									cidList.add(delArray.optString(k));
									
									Group gp = new Group();
									gp.setId(delArray.optString(k));
									groups.remove(gp);
								}
								app.delGroupMap(app.getTenant(),
										cidList);
							}
							// Sorting and re-indexing run after every change, so later searches
							// see the updated groups.
							utils.GroupSort(groups);
							indexPhonetic4Group = new Index4phonetic();//拼音索引
							indexName4Group = new Index4Str();//名称索引
							new CreGroupIndex(groups, indexPhonetic4Group, indexName4Group);
							app.setGroupMap(app.getTenant(), groups);
							
							// A missing version is stored as 0.
							long version = object.optLong("version", 0);
							//更新版本
							app.getVersionDbHelper(app.getTenant())
									.replaceGroupVersion(version);
						} catch (Throwable e) {
						}
						}
						// Sent after the lock is released, whether or not parsing threw.
						new BaffHandler(true).sendEmptyMessage(1);
					}
				}).start();
			} else {
				// On failure the mask is hidden and the error text is shown, taken from
				// explanation, else message, else empty.
				Helper.waitingOff(baffleLayout);
				String msg = result.optString("explanation", "");
				if (msg.equals("")) {
					msg = result.optString("message", "");
				}
				T.showShort(SearchActivity.this, msg);
			}
		}
	}
	
	/**
	 * Opens the full list for one section. Type is one of TYPE_CONTACT, TYPE_GROUP and
	 * TYPE_RECORDS, and records also receive recordsMap so each conversation's hits can be listed.
	 */
	private class AdapterMoreClickListener implements FindContactsAdapter.MoreClickListener {
		@Override
		public void onClick(ChatMessage cm, int type) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_KEYWORD, keywordStr);
			switch (type) {
			case TYPE_CONTACT:
				intent.setClass(SearchActivity.this, FindContactsActivity.class);
				intent.putExtra(EXTRA_DATALIST, findContacts);
				break;
			case TYPE_GROUP:
				intent.setClass(SearchActivity.this, FindGroupsActivity.class);
				intent.putExtra(EXTRA_DATALIST, findGroups);
				break;
			case TYPE_RECORDS:
				intent.setClass(SearchActivity.this, FindChatHistoryActivity.class);
				intent.putExtra(EXTRA_DATALIST, findRecords);
				intent.putExtra("extra_map", recordsMap);
				break;
			default:
				break;
			}
			intent.putExtra("back", "搜索");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Bound to the main looper, so messages sent from worker threads update the views on the UI
	 * thread.
	 */
	private class BaffHandler extends Handler {
		private boolean isOnlyBaffle = false;
		
		public BaffHandler(boolean onlyShowBaffle) {
			super(Looper.getMainLooper());
			isOnlyBaffle = onlyShowBaffle;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows the mask. Any other value hides it, and refreshes the list unless
			// isOnlyBaffle is set, taking a search's result as dataList while its keyword is current.
			if (msg.what == 0) {
				Helper.waitingOn(baffleLayout);
			} else {
				
				if (!isOnlyBaffle) {
					// Message 1 with isOnlyBaffle false comes from a search thread and carries its
					// keyword and result, which may be null.
					Pair<String, ArrayList<ChatMessage>> found = (Pair<String, ArrayList<ChatMessage>>) msg.obj;
					// A null result from a skipped search, or one for an older keyword, leaves
					// dataList as it is. The list is still refreshed and shown or hidden by its
					// size.
					if (found.second != null && found.first.equals(keywordStr)) {
						dataList = found.second;
					}
					adapter.setList(dataList, keywordStr);
					if (dataList.size() > 0) {
						listview.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.GONE);
					}
				}
				Helper.waitingOff(baffleLayout);
			}
		}
	}
}
