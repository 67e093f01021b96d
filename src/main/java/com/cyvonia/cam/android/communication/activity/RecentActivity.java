package com.cyvonia.cam.android.communication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupListActivity;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.DelGroupRecentMsgTask;
import com.cyvonia.cam.android.communication.task.GetRecentMsgTask;
import com.cyvonia.cam.android.communication.util.ParseMsgContentUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 沟通: 最近聊天列表(主界面第三个tab)
 */
public class RecentActivity extends BaseWatcherActivity implements CommNotifyReceiver.EventHandler,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** 我的电脑 */
	public static final String MY_PC_ID = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	/** 系统管理员 */
	public static final String ADMIN_ID = "00000000000000000000000000000000";

	private ListView recentLv;
	private TextView emptyTv;
	private TextView netTipTv;
	private RecentAdapter adapter;
	private ArrayList<ChatMessage> recentList = new ArrayList<ChatMessage>();
	private RecentReceiver recentReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_activity);
		recentLv = (ListView) findViewById(R.id.recent_list);
		emptyTv = (TextView) findViewById(R.id.recent_empty);
		netTipTv = (TextView) findViewById(R.id.recent_net_tip);
		adapter = new RecentAdapter();
		recentLv.setAdapter(adapter);
		recentLv.setOnItemClickListener(this);
		findViewById(R.id.recent_search).setOnClickListener(this);
		findViewById(R.id.recent_group).setOnClickListener(this);
		findViewById(R.id.recent_orga).setOnClickListener(this);
		CommNotifyReceiver.commuEventHandler.add(this);
		recentReceiver = new RecentReceiver();
		IntentFilter filter = new IntentFilter("intent_filter_chat_receive");
		filter.addAction("remove_read_dot_filter");
		filter.addAction(DelGroupRecentMsgTask.INTENT_FILTER_DEL_GROUPS);
		registerReceiver(recentReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadRecent();
	}

	@Override
	protected void onDestroy() {
		CommNotifyReceiver.commuEventHandler.remove(this);
		try {
			unregisterReceiver(recentReceiver);
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	private void loadRecent() {
		new GetRecentMsgTask(recentHandler).executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), 0);
	}

	private Handler recentHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				recentList = (ArrayList<ChatMessage>) msg.obj;
				int noRead = 0;
				for (ChatMessage cm : recentList) {
					noRead += cm.getNoReadCount();
				}
				CAMActivity.commu_noread = noRead;
				CAMActivity.changeShowRedDot(2);
				emptyTv.setVisibility(recentList.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recent_search) {
			startActivity(new Intent(this, SearchActivity.class));
		} else if (id == R.id.recent_group) {
			startActivity(new Intent(this, DiscussionGroupListActivity.class));
		} else if (id == R.id.recent_orga) {
			startActivity(new Intent(this, OrgaActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatMessage cm = recentList.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(ChatActivity.USER, cm.getUserId());
		intent.putExtra(ChatActivity.RECEIVE_TYPE, cm.getReceiveType());
		intent.putExtra(ChatActivity.USER_NAME, getShowName(cm));
		startActivity(intent);
	}

	private String getShowName(ChatMessage cm) {
		if (MY_PC_ID.equals(cm.getUserId())) {
			return "我的电脑";
		}
		if (ADMIN_ID.equals(cm.getUserId())) {
			return "系统管理员";
		}
		return cm.getUserName();
	}

	@Override
	public void onMessage(ChatMessage msg) {
		loadRecent();
	}

	@Override
	public void onMessages(HashMap<String, ArrayList<ChatMessage>> msgMap) {
		loadRecent();
	}

	@Override
	public void onNetChange(boolean netChange) {
		netTipTv.setVisibility(netChange ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onReadMsg(HashMap<String, ReadMsg> msgMap) {
		loadRecent();
	}

	@Override
	public void onNotify(String paramString1, String paramString2) {
	}

	/** 聊天界面发出的消息、删除的群组: 刷新列表 */
	private class RecentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRecent();
		}
	}

	private class RecentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recentList.size();
		}

		@Override
		public Object getItem(int position) {
			return recentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RecentActivity.this).inflate(R.layout.recent_list_item, parent, false);
			}
			ChatMessage cm = recentList.get(position);
			((TextView) convertView.findViewById(R.id.recent_item_name)).setText(getShowName(cm));
			// 撤回的消息读法同聊天界面；预览（cloneChatMessage4Recent）已带发送人时不再加
			String sender = cm.getSenderName(), content = cm.getContent() == null ? "" : cm.getContent();
			((TextView) convertView.findViewById(R.id.recent_item_content)).setText(!cm.isRecall
					? ParseMsgContentUtil.getMsgContent(cm, content.startsWith(sender + ":") ? null : sender)
					: cm.getIsCome() == 0 || cm.getIsCome() == 2 ? MessageAdapter.RECALL_MSG_SEND
					: "“" + (cm.getReceiveType() == 2 ? sender : cm.getUserName()) + "”" + MessageAdapter.RECALL_MSG_COME);
			((TextView) convertView.findViewById(R.id.recent_item_time))
					.setText(TimeUtil.getFriendlyChatTime(cm.getSendTime(), false));
			TextView countTv = (TextView) convertView.findViewById(R.id.recent_item_count);
			countTv.setVisibility(cm.getNoReadCount() > 0 ? View.VISIBLE : View.GONE);
			countTv.setText(String.valueOf(cm.getNoReadCount()));
			return convertView;
		}
	}
}
