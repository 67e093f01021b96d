/*
 * Lists the file messages of one conversation and filters them by sender name or file name as the
 * user types. onCreate loads the conversation message and the staff map, initView wires up the
 * search box, and initData loads, sorts and labels the records, which stay the unfiltered source.
 * Each non-empty keyword is filtered on a new thread by getDataByKeyword, and the result comes
 * back through baffHandler tagged with searchSeq. A result replaces dataList and the adapter's
 * list only if its tag still equals the counter. An empty keyword restores all records at once.
 */
package com.cyvonia.cam.android.communication.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.ChatHisFileAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.util.ChatMessageSet;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatHisFileActivity extends BaseWatcherActivity {
	private ChatHisFileAdapter adapter;
	private ArrayList<ChatMessage> records;
	private EditText edt_search;
	private ImageView img_delete;
	private ListView listview;
	private MsgRecordDbHelper recordDbHelper;
	private RelativeLayout baffleLayout,nodataLay;
	public static final String  EXTRA_DATA = "extra_data";
	private ChatMessage assignChatMessage;
	private String keywordStr = "";
	/**
	 * This counter goes up on every text change, including a cleared box, so a filter still
	 * running from an earlier keystroke is discarded when it reports.
	 */
	private int searchSeq;
	/**
	 * The list on screen; it starts as a copy of records and is later replaced by filter results.
	 */
	private ArrayList<ChatMessage> dataList = new ArrayList<ChatMessage>();
	private CAMApp app;
	/**
	 * Staff keyed by sender id, used to put a display name on each record.
	 */
	private HashMap<String, Staff> staffMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchchathis);
		app = CAMApp.getInstance();
		recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(
				CAMApp.getInstance().getTenant());
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra(EXTRA_DATA);
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		initView();
		initData();
	}

	private void initData() {
		records = recordDbHelper.getFileMsgAll(assignChatMessage.getUserId(), assignChatMessage.getReceiveType());
		ChatMessageSet.sortBySendTime(records);
		for(int i = 0; i < records.size(); i++) {
			// When the JSON body yields a file name, that name becomes the text shown for the
			// record.
			FileBean fileBean = JSONParseHelper.parseFileBody(records.get(i).getContent());
			if(fileBean != null && !TextUtils.isEmpty(fileBean.getName())) {
				records.get(i).showContent4Search = fileBean.getName();
			}
			// A record with a sender id takes that staff member's name if one is found; a record
			// with no sender id gets CAMApp.uname.
			if(!TextUtils.isEmpty(records.get(i).getSenderId())) {
				Staff staff = staffMap.get(records.get(i).getSenderId());
				if(staff != null) {
					records.get(i).setUserName(staff.getName());
				}
			} else {
				records.get(i).setUserName(CAMApp.uname);
			}
		}
		dataList.addAll(records);
		adapter = new ChatHisFileAdapter(ChatHisFileActivity.this, dataList);
		listview.setAdapter(adapter);
		// An empty conversation shows the no-data view in place of the list.
		if (dataList.size() > 0) {
			nodataLay.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			nodataLay.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 根据关键字查询
	 */
	private ArrayList<ChatMessage> getDataByKeyword() {
		ArrayList<ChatMessage> tempList = new ArrayList<ChatMessage>();
		if(records != null && records.size() > 0) {
			for(int i=0;i< records.size();i++)  {
				ChatMessage msg = records.get(i);
				// The sender name is checked first, and a name match adds the message without
				// parsing its body. contains is case-sensitive, and the keyword is never empty
				// here because afterTextChanged handles that case itself.
				if(msg.getUserName().contains(keywordStr)) {
					tempList.add(msg);
					continue;
				}
				// Only messages whose sender name did not match reach this point, and they are
				// kept if the parsed file name contains the keyword.
				FileBean fileBean = JSONParseHelper.parseFileBody(msg.getContent());
				if(fileBean != null && !TextUtils.isEmpty(fileBean.getName())) {
					if(fileBean.getName().contains(keywordStr)) {
						msg.showContent4Search = fileBean.getName();
						tempList.add(msg);
					}
				}
			}
		}
		// The filtered list is sorted by send time again before it is returned.
		if(tempList.size() > 0) {
			ChatMessageSet.sortBySendTime(tempList);
		}
		return tempList;
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		LayoutProportion p = CAMApp.getInstance().getProportion();
		titleLayout.getLayoutParams().height = p.titleH;
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		TextView backTv = (TextView) findViewById(R.id.tv_back);
		backImg.getLayoutParams().height = p.title_backH;
		backImg.getLayoutParams().width = p.title_backW;
		RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		findViewById(R.id.searcFileTv).setVisibility(View.VISIBLE);
		findViewById(R.id.topLay).setVisibility(View.GONE);
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		String backName = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backName))
			backTv.setText(backName);
	
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("文件");
	
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		
		edt_search = (EditText) findViewById(R.id.searcHEdt);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		edt_search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				final String searchKey = s.toString().trim();
				// Example: typing "a" then "ab" gives seq 1 and then 2. If the thread for "a"
				// finishes last, its message carries 1, which does not match searchSeq 2, so it is
				// dropped.
				final int seq = ++searchSeq;
				// An empty key restores the full list on this thread, with no worker thread
				// involved.
				if(TextUtils.isEmpty(searchKey)) {
					img_delete.setVisibility(View.GONE);
					keywordStr = "";
					dataList.clear();
					dataList.addAll(records);
					adapter.setList(dataList, keywordStr);
					if (dataList.size() > 0) {
						nodataLay.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.GONE);
						nodataLay.setVisibility(View.VISIBLE);
					}
				} else {
					img_delete.setVisibility(View.VISIBLE);
					keywordStr = searchKey;
					// Each keystroke with text starts a new filter thread; only the list for the
					// latest keystroke is shown.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ArrayList<ChatMessage> result = getDataByKeyword();
							baffHandler.obtainMessage(1, seq, 0, result).sendToTarget();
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
		});
		findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged with an empty key, so the delete
				// icon reuses the restore path.
				edt_search.setText("");
			}
		});
		
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View progressView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressbar = (ProgressBar) progressView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);
		baffleLayout.addView(progressView);
		nodataLay = (RelativeLayout) findViewById(R.id.nodataLay);
		ImageView nodataImg = (ImageView) findViewById(R.id.nodataImg);
		// The no-data image is a square 2.5 title heights wide, using integer division: titleH 96
		// gives 240 pixels, and titleH 97 gives 485 / 2 = 242.
		Helper.setHeightAndWidth(nodataImg, p.titleH*5/2, p.titleH*5/2);
	}

	/**
	 * The handler is created along with the activity on its thread, so results posted from filter
	 * threads are applied there. A what of 0 turns the overlay on; any other value is a filter
	 * result, with seq in arg1 and the list in obj.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Helper.waitingOn(baffleLayout);
			} else {
				if (msg.arg1 != searchSeq) {
					return true;
				}
				// The filter result replaces dataList outright, so records stays the only full
				// copy.
				dataList = (ArrayList<ChatMessage>) msg.obj;
				adapter.setList(dataList, keywordStr);
				if (dataList.size() > 0) {
					nodataLay.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				} else {
					listview.setVisibility(View.GONE);
					nodataLay.setVisibility(View.VISIBLE);
				}
				// The overlay is turned off after each result that is applied.
				Helper.waitingOff(baffleLayout);
			}
			return true;
		}
	});

	private void goback() {
		// The keyboard is hidden before the activity finishes, using the search box as the anchor
		// view.
		Helper.hideInputMethod(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
