/*
 * Builds a row of bottom tabs whose number and content depend on the app-wide chat and schedule
 * flags in CAMApp. Each tab is inflated from a layout and given an icon, a label and a Bundle
 * carrying "switch" and "type". A click sends a Message with that Bundle as obj to the Handler
 * passed to the constructor.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

public class ProfileBottomTabs extends LinearLayout {

	/**
	 * 切换标签个数
	 */
	private int tabSize = 1;

	/**
	 * 切换的标签
	 */
	private RelativeLayout[] tabs = new RelativeLayout[tabSize];
	// 创建LayoutInflater对象
	private LayoutInflater inflater = null;

	public static final int CALL_PHONE = 2;

	public static final int CALL_MSG = 3;

	public static final int CALL_CHAT = 4;

	public static final int CALL_SCHEDULE = 5;

	/**
	 * 发送点击消息的Handler
	 */
	private Handler mHandler;

	public final int ADD_MEMEBER_TO_GROUP = 0;

	public final int DELETE_MEMEBER_FROM_GROUP = 1;

	/**
	 * Label resource IDs indexed by the constants; slots 0–4 are filled in the constructor.
	 */
	private final int[] strings = new int[5];;

	public ProfileBottomTabs(Context context, Handler handler) {
		super(context);
		inflater = LayoutInflater.from(context);
		mHandler = handler;
		strings[ADD_MEMEBER_TO_GROUP] = R.string.phonebook_addgroup;
		strings[DELETE_MEMEBER_FROM_GROUP] = R.string.phonebook_delete_member;
		strings[2] = R.string.take_phone;
		strings[3] = R.string.take_msg;
		strings[4] = R.string.take_chat;

	}

	/**
	 * 根据聊天和日程的开关创建切换的标签（参数未使用）
	 */
	public void initTabs(int tabCount, float weight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every tab lets them share the row's width equally.
		params.weight = 1;
		// Neither flag set gives no tabs; chat on with isMySchedule gives two (chat, then
		// schedule). Any other case keeps the current size, one at first, showing chat if it is
		// open and schedule otherwise.
		if (!CAMApp.isChatOpen && !CAMApp.isScheduleOpen) {
			tabSize = 0;
		} else if (CAMApp.isChatOpen && CAMApp.isMySchedule) {
			tabSize = 2;
			tabs = new RelativeLayout[tabSize];
		}
		for (int i = 0; i < tabSize; i++) {
			tabs[i] = (RelativeLayout) inflater.inflate(
					R.layout.profile_bottom_widget, null);
			ImageView iv = (ImageView) tabs[i]
					.findViewById(R.id.profile_bottom_widget_image);
			TextView tv = (TextView) tabs[i]
					.findViewById(R.id.profile_bottom_widget_text);
			tv.setTextColor(getResources().getColor(R.color.commu_skin));
			Bundle bundle = new Bundle();
			switch (i) {
			case 0:
				if (CAMApp.isChatOpen) {
					iv.setBackgroundResource(R.drawable.prof_chat_icon);
					tv.setText(strings[4]);
					bundle.putInt("switch", 0);
					bundle.putInt("type", CALL_CHAT);
				} else {
					iv.setBackgroundResource(R.drawable.prof_schedule_icon);
					tv.setText("日程");
					bundle.putInt("switch", 1);
					bundle.putInt("type", CALL_SCHEDULE);
				}
				break;
			case 1:
				iv.setBackgroundResource(R.drawable.prof_schedule_icon);
				tv.setText("日程");
				bundle.putInt("switch", 1);
				bundle.putInt("type", CALL_SCHEDULE);
				break;
			}
			tabs[i].setLayoutParams(params);
			tabs[i].setBackgroundResource(R.drawable.profile_bottom_tab_x);
			// Each listener keeps its own Bundle, so every tab sends its own type.
			tabs[i].setOnClickListener(new TabOnClickListener(bundle));
			addView(tabs[i]);
		}
	}

	class TabOnClickListener implements OnClickListener {
		Bundle mbuBundle;

		public TabOnClickListener(Bundle bu) {
			this.mbuBundle = bu;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			int type = mbuBundle.getInt("type");
			// The receiver gets the type from the Bundle in obj; msg.what keeps its default of 0.
			msg.obj = mbuBundle;
			mHandler.sendMessage(msg);
		}
	}

}
