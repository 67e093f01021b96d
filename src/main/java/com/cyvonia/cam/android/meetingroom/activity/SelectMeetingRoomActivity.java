package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 选择会议室：列出全部会议室，选中后以 "meetingroom" 带回
 */
public class SelectMeetingRoomActivity extends BaseWatcherActivity {
	private LayoutProportion lp;
	private RelativeLayout titeLayout, baffleLayout, noDataLayout;
	private XListView listView;
	private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
	private MRBookBean selected;
	private RoomAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);
		lp = CAMApp.getInstance().getProportion();
		selected = (MRBookBean) getIntent().getSerializableExtra("meetingroom");
		initUI();
		baffleLayout.setVisibility(View.VISIBLE);
		new MRBookTask(this, listHandler, null).getAllRooms();
	}

	private void initUI() {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) v.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);
		findViewById(R.id.searchLayout).setVisibility(View.GONE);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("选择会议室");
		ImageView img_back = (ImageView) findViewById(R.id.back_list_img);
		String backText = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backText)) {
			((TextView) findViewById(R.id.tv_back)).setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				new MRBookTask(SelectMeetingRoomActivity.this, listHandler, null).getAllRooms();
			}

			public void onLoadMore() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView 的下拉头占第0行
				if (position < 1 || position > list.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("meetingroom", list.get(position - 1));
				setResult(RESULT_OK, intent);
				goback();
			}
		});
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		((LinearLayout) findViewById(R.id.addLayout)).setVisibility(View.GONE);
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler listHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			switch (msg.what) {
			case 0:
				list.clear();
				if (msg.obj instanceof ArrayList) {
					for (Object o : (ArrayList<?>) msg.obj) {
						if (o instanceof MRBookBean) {
							list.add((MRBookBean) o);
						}
					}
				}
				if (adapter == null) {
					adapter = new RoomAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				noDataLayout.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				listView.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
				break;
			case 2:
				String err = (String) msg.obj;
				if (!TextUtils.isEmpty(err)) {
					T.showShort(SelectMeetingRoomActivity.this, err);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	private class RoomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectMeetingRoomActivity.this).inflate(R.layout.item_mrgroup,
						parent, false);
			}
			MRBookBean room = list.get(position);
			String name = room.getRoomName();
			if (selected != null && room.getRoomid() != null && room.getRoomid().equals(selected.getRoomid())) {
				name = name + " ✓";
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
			TextView loc = (TextView) convertView.findViewById(R.id.tv_loc);
			loc.setText(room.getLocation());
			loc.setVisibility(TextUtils.isEmpty(room.getLocation()) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
