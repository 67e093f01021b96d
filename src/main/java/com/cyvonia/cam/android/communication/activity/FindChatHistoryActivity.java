/*
 * Searches the locally stored chat records for the keyword typed into the search box and lists the
 * matches, and tapping a match opens ChatActivity at that message. The intent picks one of two
 * modes. With no conversation given, every message table is scanned and each conversation with
 * hits shows as one row with its hit count. With a conversation passed as EXTRA_DATA, each
 * matching message of that conversation alone is listed. A row with more than one hit opens
 * another instance of this activity in the second mode and hands over the hits already found
 * through recordsMap. Each text change starts a background search whose result replaces dataList
 * and is pushed to the adapter by baffHandler on the main thread, with a waiting overlay shown
 * meanwhile.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.FindContactsAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.DbConst;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.util.ChatMessageSet;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的搜索界面 编辑文字时有相应结果，点击跳到具体的聊天界面，用于查找消息记录
 */
public class FindChatHistoryActivity extends BaseWatcherActivity {
	public static final String EXTRA_DATA = "extra_data";// 在某个记录里查找所需
	public static final String EXTRA_MAP = "extra_map";// 在某个记录里查找所需
	private ImageView img_delete;// 删除
	private EditText edt_search;// 搜索内容输入框

	private ListView listview;
	private FindContactsAdapter adapter;

	private LayoutProportion lp;
	private MsgRecordDbHelper recordDbHelper;
	private TextView nameTv;
	/**
	 * Current search keyword; the text watcher writes it on the main thread and getDataByKeyword
	 * reads it on the search thread.
	 */
	private String keywordStr = "";

	private EdtTextWatcher edtTextWatcher;
	private RelativeLayout baffleLayout;
	/**
	 * Rows currently listed; a finished background search replaces the whole list rather than
	 * filling it.
	 */
	private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
	// 每条记录的命中数（判断是否还可点击进第三级）
	private HashMap<String, ArrayList<ChatMessage>> recordsMap;
	private ChatMessage assignChatMessage;// 指定在某个记录里搜索的实体
	private CAMApp app;
	/**
	 * Label for the back button, taken from the "back" extra; a drill-down instance gets "搜索".
	 */
	private String backText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chatsearch);

		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(
				CAMApp.getInstance().getTenant());
		keywordStr = getIntent().getStringExtra("extra_keyword");
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra(
				EXTRA_DATA);
		// Hits of the chosen conversation handed over by the parent search; present only in the
		// second mode, and null otherwise.
		dataList = (ArrayList<ChatMessage>) getIntent().getSerializableExtra(
				"extra_datalist");
		recordsMap = (HashMap<String, ArrayList<ChatMessage>>) getIntent()
				.getSerializableExtra(EXTRA_MAP);
		// A missing map becomes empty so that getDataByKeyword can clear and refill it without a
		// null check.
		if (recordsMap == null) {
			recordsMap = new HashMap<String, ArrayList<ChatMessage>>();
		}
		// initView must run first because initData writes to nameTv, edt_search and listview,
		// which only initView looks up.
		initView();
		initData();
	}

	private void initData() {
		if (dataList == null) {
			dataList = new ArrayList<ChatMessage>();
		}
		if (keywordStr == null) {
			keywordStr = "";
		}
		// In conversation mode the handed-over hits get the same fields that getDataByKeyword
		// sets, so a row with no sender id is treated as one's own message and gets the local
		// user's name and id.
		if (assignChatMessage != null) {
			nameTv.setText("“" + assignChatMessage.getUserName() + "”的记录");
			nameTv.setVisibility(View.VISIBLE);
			if (dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {
					if (TextUtils.isEmpty(dataList.get(i).getSenderId())) {
						dataList.get(i).setUserName(CAMApp.uname);
						dataList.get(i).setUserId(app.getSelfId());
					} else {
						dataList.get(i).setUserId(dataList.get(i).getSenderId());
					}
					dataList.get(i).findCount4Search = 1;
					dataList.get(i).setReceiveType(1);
				}
			}
		}

		adapter = new FindContactsAdapter(this, dataList, false);

		// The watcher is removed around setText so that prefilling the keyword does not start a
		// second search; the handed-over list is shown as it is.
		if (!TextUtils.isEmpty(keywordStr)) {
			adapter.setList(dataList, keywordStr);
			edt_search.removeTextChangedListener(edtTextWatcher);
			edt_search.setText(keywordStr);
			edt_search.setSelection(keywordStr.length());
			edt_search.addTextChangedListener(edtTextWatcher);
			img_delete.setVisibility(View.VISIBLE);
		}
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChatMessage chatMessage = dataList.get(position);
				// In conversation mode every row belongs to the assigned conversation, so that
				// chat opens and jumps to the tapped message's recordLoc.
				if (assignChatMessage != null) {
					// 具体跳转人的消息记录
					goChat(assignChatMessage, chatMessage.recordLoc);
				} else if (chatMessage.findCount4Search > 1) {
					// More than one hit: drill down into a new instance of this activity scoped to
					// this conversation, reusing the hits stored under its user id instead of
					// querying again.
					Intent intent = new Intent();
					intent.setClass(FindChatHistoryActivity.this,
							FindChatHistoryActivity.class);
					intent.putExtra("extra_keyword", keywordStr);
					intent.putExtra("extra_data", chatMessage);
					intent.putExtra(EXTRA_MAP, recordsMap);
					ArrayList<ChatMessage> list = recordsMap
							.get(chatMessage.getUserId());
					if (list != null) {
						intent.putExtra("extra_datalist", list);
					}
					intent.putExtra("back", "搜索");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {// 具体跳转人的消息记录
					goChat(chatMessage, chatMessage.recordLoc);
				}
			}
		});

	}

	/**
	 * 跳转聊天记录
	 * 
	 * @param chatMessage
	 * @param locID
	 *            ：记录定位id
	 */
	private void goChat(ChatMessage chatMessage, int locID) {

		int receiveType = chatMessage.getReceiveType();
		String userId = chatMessage.getUserId();
		// The global unread counter is reduced before the message's own count is zeroed; in the
		// other order nothing would be subtracted.
		CAMActivity.commu_noread -= chatMessage.getNoReadCount();
		CAMActivity.changeShowRedDot(2);
		chatMessage.setNoReadCount(0);
		MsgRecordDbHelper helper = CAMApp.getInstance().getMsgRecordDbHelper(
				CAMApp.getInstance().getTenant());
		helper.clearNoReadCount(userId, receiveType);// 将消息记录表里的未读消息设置为已读消息

		Intent intent = new Intent(FindChatHistoryActivity.this,
				ChatActivity.class);
		intent.putExtra("back_type", 1);
		intent.putExtra("user", userId);
		intent.putExtra("receive_type", receiveType);
		intent.putExtra("extra_recordloc", locID);
		if (receiveType == 1) {// 点对点聊天
			// Two fixed ids get fixed display names instead of a staff lookup.
			if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(userId)) {
				intent.putExtra("user_name", "我的电脑");
			} else if ("00000000000000000000000000000000".equals(userId)) {
				intent.putExtra("user_name", "系统管理员");
			} else {
				intent.putExtra(
						"user_name",
						GetUserUtil.getStaffName(CAMApp.getInstance()
								.getTenant(), userId));
			}
		} else {
			// Any receive type other than 1 is named through the group lookup.
			intent.putExtra("user_name", GetUserUtil.getGroupName(CAMApp
					.getInstance().getTenant(), userId));
		}

		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Runs on the search thread, returns the rows to list for keywordStr, and rebuilds recordsMap
	 * as a side effect.
	 */
	private ArrayList<ChatMessage> getDataByKeyword() {
		ArrayList<ChatMessage> result = new ArrayList<ChatMessage>();
		// Only the all-conversations branch refills the map, so in conversation mode it is left
		// empty.
		recordsMap.clear();
		if (assignChatMessage != null) {
			// 如果只是搜索指定某个会话记录
			ArrayList<ChatMessage> list = recordDbHelper.getTxtMsgAll(
					assignChatMessage.getUserId(),
					assignChatMessage.getReceiveType(), SearchActivity.MsgTypes);
			if (list != null && list.size() > 0) {
				ArrayList<ChatMessage> chatlist = new ArrayList<ChatMessage>();
				for (int i = 0; i < list.size(); i++) {
					ChatMessage cm = list.get(i);
					if (cm.isRecall) {// 过滤撤回
						continue;
					}
					boolean isfind = false;
					String findtxt = "";
					// Merged-forward messages keep their text as strings in the chathistory.list
					// array of a JSON body. The first string containing the keyword becomes the
					// snippet source. A body without a chathistory object is skipped, and one that
					// fails to parse stays unmatched.
					if (cm.getMsgType() == 11) {// 合并转发
						try {
							JSONObject contentObj = new JSONObject(
									cm.getContent());
							JSONObject chatInfoObj = contentObj
									.optJSONObject("chathistory");
							if (null == chatInfoObj) {
								continue;
							}
							JSONArray listobj = chatInfoObj.optJSONArray("list");
							if (null != listobj) {
								if (listobj.length() > 0) {
									for (int j = 0; j < listobj.length(); j++) {
										String txt = listobj.getString(j);
										if (txt.contains(keywordStr)) {
											isfind = true;
											findtxt = txt;
											break;// 只取一次
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Plain case-sensitive substring match on the stored content.
						if (cm.getContent().contains(keywordStr)) {
							isfind = true;
						}
					}
					if (isfind) {
						if (!TextUtils.isEmpty(cm.getSenderId())) { // 对方发的
							// If the sender is absent from SearchActivity.staffMap, the name
							// already on the message stays.
							Staff staff = SearchActivity.staffMap.get(cm
									.getSenderId());
							if (null != staff) {
								cm.setUserName(staff.getName());
							}
							cm.setUserId(cm.getSenderId());
						} else {// 自己发的
							cm.setUserName(CAMApp.uname);
							cm.setUserId(app.getSelfId());
						}
						cm.findCount4Search = 1;
						if (cm.getMsgType() == 11) {// 批量转发
							cm.showContent4Search = "[聊天记录]"
									+ Utils.getShortContent(this, findtxt,
											keywordStr, "[聊天记录]");
						} else {
							cm.showContent4Search = Utils.getShortContent(this,
									cm.getContent(), keywordStr, null);
						}

						cm.setReceiveType(1);
						chatlist.add(cm);
					}
				}
				if (chatlist.size() > 0) {
					// Hits within the conversation are ordered by send time.
					ChatMessageSet.sortBySendTime(chatlist);
					result.addAll(chatlist);
				}
			}
		} else {// 从消息记录表里搜索
			ArrayList<String> tableNames = recordDbHelper.getAllTableName();
			for (int i = 0; i < tableNames.size(); i++) {
				CAMLog.d("MyDebug", "表名(" + i + "):" + tableNames.get(i));
				// Both the receive type and the conversation id come from the table name. The id
				// is what remains after removing "message_", the text DbConst gives back for that
				// receive type, and an underscore.
				if (tableNames.get(i).startsWith("message")) {// 如果是聊天记录表
					String tableName = tableNames.get(i);
					int receiveType = DbConst.getMsgRecType(tableName);
					String id = tableName.replace("message_"
							+ DbConst.getMsgRecType(receiveType) + "_", "");
					CAMLog.d("MyDebug", "表名(" + i + ") receiveType :"
							+ receiveType + "  id:" + id);
					ArrayList<ChatMessage> list = recordDbHelper.getTxtMsgAll(
							id, receiveType, SearchActivity.MsgTypes);
					if (list != null && list.size() > 0) {
						ArrayList<ChatMessage> chatlist = new ArrayList<ChatMessage>();
						for (int j = 0; j < list.size(); j++) {
							ChatMessage cm = list.get(j);
							if (cm.isRecall) {// 过滤撤回
								continue;
							}
							boolean isfind = false;
							String findtxt = "";
							if (cm.getMsgType() == 11) {// 合并转发

								try {
									JSONObject contentObj = new JSONObject(
											cm.getContent());
									JSONObject chatInfoObj = contentObj
											.optJSONObject("chathistory");
									if (null == chatInfoObj) {
										continue;
									}
									JSONArray listobj = chatInfoObj
											.optJSONArray("list");
									if (null != listobj) {
										if (listobj.length() > 0) {
											for (int k = 0; k < listobj
													.length(); k++) {
												String txt = listobj
														.getString(k);
												if (txt.contains(keywordStr)) {
													isfind = true;
													findtxt = txt;
													break;// 只取一次
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								if (cm.getContent().contains(keywordStr)) {
									isfind = true;
								}
							}
							if (isfind) {

								if (cm.getMsgType() == 11) {// 批量转发
									cm.showContent4Search = "[聊天记录]"
											+ Utils.getShortContent(this,
													findtxt, keywordStr,
													"[聊天记录]");
								} else {
									cm.showContent4Search = Utils
											.getShortContent(this,
													cm.getContent(), keywordStr,
													null);
								}
								cm.findCount4Search = 1;
								chatlist.add(cm);
							}
						}
						if (chatlist.size() > 0) {
							ChatMessageSet.sortBySendTime(chatlist);
							// The last element of the sorted hits stands for the whole
							// conversation. For example, three hits give it findCount4Search 3, so
							// a tap drills down instead of opening the chat.
							ChatMessage cm = chatlist.get((chatlist.size() - 1));
							if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(id)) {
								cm.setUserName("我的电脑");
							} else if (receiveType == 2) {
								for (int j = 0; j < SearchActivity.groups
										.size(); j++) {
									if (id.equals(SearchActivity.groups.get(j)
											.getId())) {
										cm.setUserName(SearchActivity.groups
												.get(j).getName());
										break;
									}
								}
							} else {
								Staff staff = SearchActivity.staffMap.get(id);
								if (null != staff) {
									cm.setUserName(staff.getName());
								}
							}
							cm.findCount4Search = chatlist.size();
							// Merged-forward rows keep the [聊天记录] snippet built above.
							if (cm.getMsgType() != 11) {
								cm.showContent4Search = Utils.getShortContent(this,
										cm.getContent(), keywordStr, null);
							}
							// The key is the representative message's user id, which the click
							// handler later uses to fetch these hits. This branch sets no user id
							// itself, so the key is whatever the record table returned.
							recordsMap.put(cm.getUserId(), chatlist);
							result.add(cm);
						}
					}

				}
			}
		}

		if (result.size() > 0) {
			// Conversation rows are ordered by the send time of their representative message.
			ChatMessageSet.sortBySendTime(result);
		}
		return result;
	}

	private void initView() {
		findViewById(R.id.categoryLay).setVisibility(View.GONE);
		RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.titleLayout);
		// Title bar and back icon sizes come from the app's LayoutProportion.
		titleLay.getLayoutParams().height = lp.titleH;
		ImageView back = (ImageView) findViewById(R.id.back_list_img);
		TextView backTv = (TextView) findViewById(R.id.tv_back);
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;
		if (!TextUtils.isEmpty(backText)) {
			backTv.setText(backText);
		}

		listview = (ListView) findViewById(R.id.listview);
		listview.setVisibility(View.VISIBLE);
		listview.setDividerHeight(0);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("查找聊天记录");

		findViewById(R.id.back_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goback();
					}
				});

		this.edt_search = (EditText) findViewById(R.id.searcHEdt);
		this.img_delete = (ImageView) findViewById(R.id.img_delete);
		// -------------搜索-------------------------
		edtTextWatcher = new EdtTextWatcher();
		edt_search.addTextChangedListener(edtTextWatcher);

		this.findViewById(R.id.img_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the text fires the watcher's empty branch, which hides this
						// button and empties the list.
						edt_search.setText("");
					}
				});

		// Overlay with a progress bar that baffHandler shows while a search runs and hides when it
		// ends.
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffleView
				.findViewById(R.id.progressBar1));
		baffleLayout.addView(baffleView);
		nameTv = (TextView) this.findViewById(R.id.nameTv);
	}

	private class EdtTextWatcher implements TextWatcher {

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
			// The text is trimmed, so input of only spaces counts as empty and stops searching.
			final String content = s.toString().trim();
			if (TextUtils.isEmpty(content)) {
				img_delete.setVisibility(View.GONE);
				keywordStr = "";
				dataList.clear();
				adapter.setList(dataList, keywordStr);
			} else {
				img_delete.setVisibility(View.VISIBLE);
				keywordStr = content;
				// 加入放防线
				baffHandler.sendEmptyMessage(0);
				// 放到线程里查询，避免阻塞界面
				Thread sendThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Searches run one at a time by locking on the activity, and a result is
						// kept only if the keyword still equals the text this thread was started
						// for. For example, if "a" is followed quickly by "ab", the "a" thread
						// ends with keywordStr "ab" and its result is dropped.
						synchronized (FindChatHistoryActivity.this) {
							ArrayList<ChatMessage> found = getDataByKeyword();
							if (content.equals(keywordStr)) {
								dataList = found;
							}
						}
						// Sent even when the result was dropped, so the overlay is always removed
						// and the adapter gets whatever dataList now holds.
						baffHandler.sendEmptyMessage(1);
					}
				});
				sendThread.start();
			}
		}
	}

	/**
	 * Created as a field while the activity is being constructed, so its callbacks run on the main
	 * thread, where views may be touched.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {// addbaffle
				Helper.waitingOn(baffleLayout);
			} else {// removebaffle
				// The adapter is updated before the overlay is removed, so the new rows are in
				// place when it disappears.
				adapter.setList(dataList, keywordStr);
				Helper.waitingOff(baffleLayout);
			}
			return true;
		}
	});

	private void goback() {
		Helper.hideInputMethod(this, edt_search);
		finish();
		// The right-push animation reverses the left-push used when this screen opens ChatActivity
		// or a drill-down.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
