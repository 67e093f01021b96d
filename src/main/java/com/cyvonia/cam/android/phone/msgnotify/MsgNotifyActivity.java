/*
 * Shows a paged list of messages and notifications fetched from the server, or a single item when
 * the screen is opened from a push that carries an item id. Every fetch goes through
 * getMsgNotifyList, which posts a JSON body and hands the reply to the afterGetMsgNotifyList
 * handler. That handler either opens the detail view (push mode) or merges the page into mListData
 * through updateListShow. The flags isInital, isRefresh and isLoadmore are set before a request
 * and tell updateListShow whether to replace or append rows, while offsetCount holds the start of
 * the next page. Combobox picks, row taps from the adapter and back presses all lead back into
 * this same request or detail path.
 */
package com.cyvonia.cam.android.phone.msgnotify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.msgnotify.httptask.DoQueryMsgNotifyList;
import com.cyvonia.cam.android.phone.msgnotify.httptask.DoSetReadStatus;
import com.cyvonia.cam.android.phone.msgnotify.model.MsgOrNotifyEntity;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phone.subview.KeyValue;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.TransBaffleView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNotifyActivity extends BaseWatcherActivity {

	private LayoutProportion proportion;
	private RelativeLayout bafflePlate = null;

	private RelativeLayout switchLayout = null;
	private RelativeLayout bodyLayout = null;
	private RelativeLayout title = null;
	private Button goback = null;
	private Button goback2List = null;
	private TextView nodata = null;
	private ImageView switchTitleImageView = null;
	private TextView titleTextView = null;

	private Combobox combobox;

	private MsgOrNotifyDetailView msgNotifyDetailView = null;
	private TransBaffleView transBaffleView = null;

	public static final int COMBOBOX_ALL = 0;
	public static final int COMBOBOX_MSG = 1;
	public static final int COMBOBOX_NOTIFY = 2;

	private CAMApp app = null;
	private RequestURL requestUrl = null;

	private XListView mListView = null;
	private ListData<MsgOrNotifyEntity> mListData;
	private MsgNotifyListAdapter mListAdapter = null;

	/**
	 * Start offset for the next load-more request. It is reset to 0 on a filter change or refresh,
	 * and set to the number of held rows after each update, e.g. 20 after a first page of 20
	 * items.
	 */
	private int offsetCount = 0;

	private boolean isFromPush = false;
	private String msgNotifyIdFromPush = null;
	/**
	 * Type of the item opened from a push, kept so that back2List can reload the list with that
	 * filter; it is reset to 0 afterwards.
	 */
	private int typeFromPush;

	/**
	 * Copied from showBafflePlate by getMsgNotifyList and cleared in updateListShow; an error
	 * reply while it is set shows the no-data text.
	 */
	private boolean isInital;
	/**
	 * Set by the XListView callbacks before a request and cleared when the reply arrives, so the
	 * matching stop call runs once.
	 */
	private boolean isRefresh;
	private boolean isLoadmore;

	/**
	 * Filter last recorded by setTitleText; refresh and load-more reuse it.
	 */
	private int currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 适配状态栏UI
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notify);

		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		mListData = new ListData<MsgOrNotifyEntity>();

		initViews();

	}

	private void initViews() {
		mListView = (XListView) findViewById(R.id.msg_notify_list);
		// Load-more stays off until a page reply reports more items (see updateListView).
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListviewGestureListener());

		title = (RelativeLayout) findViewById(R.id.msg_notify_title);
		switchTitleImageView = (ImageView) findViewById(R.id.msg_notify_title_triangle);
		titleTextView = (TextView) findViewById(R.id.msg_notify_title_text);
		goback = (Button) findViewById(R.id.msg_notify_title_goback_more);
		goback2List = (Button) findViewById(R.id.msg_notify_title_goback_list);
		bodyLayout = (RelativeLayout) findViewById(R.id.msg_notify_body_layout);
		switchLayout = (RelativeLayout) findViewById(R.id.msg_notify_title_switch_layout);
		// Transparent overlay placed under the combobox in bodyLayout; tapping it closes the
		// dropdown, and it starts hidden.
		transBaffleView = new TransBaffleView(this);
		Button baffleButton = (Button) transBaffleView
				.findViewById(R.id.trans_baffle_button);
		baffleButton.setOnClickListener(new TransBaffleOnClickListener());
		transBaffleView.setVisibility(View.GONE);
		bodyLayout.addView(transBaffleView);

		LayoutInflater inflater = LayoutInflater.from(this);
		bafflePlate = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,
				null);
		ProgressBar progressBar = (ProgressBar) bafflePlate
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		((RelativeLayout) findViewById(R.id.msg_notify_baffle_plate))
				.addView(bafflePlate);

		title.getLayoutParams().height = proportion.titleH;
		requestUrl = app.getRequestUrl();

		nodata = (TextView) findViewById(R.id.msg_notify_list_nodata);

		goback.getLayoutParams().width = proportion.titleButtonW;
		goback.getLayoutParams().height = proportion.titleButtonH;
		goback2List.getLayoutParams().width = proportion.titleButtonW;
		goback2List.getLayoutParams().height = proportion.titleButtonH;

		goback.setOnClickListener(new Back2MoreOnClickListener());
		goback2List.setOnClickListener(new Back2ListOnClickListener());

		// Entry order here (消息, 通知, 全部) fixes the positions that getComboboxSelectIndex returns,
		// and each value is the filter that is later sent to the server.
		ArrayList<KeyValue<String, Integer>> list = new ArrayList<KeyValue<String, Integer>>();
		list.add(new KeyValue("消息", COMBOBOX_MSG));
		list.add(new KeyValue("通知", COMBOBOX_NOTIFY));
		list.add(new KeyValue("全部", COMBOBOX_ALL));

		combobox = new Combobox(this, comboboxHandler, list, proportion);
		// COMBOBOX_NOTIFY is 2, the position of 全部 above and the value getComboboxSelectIndex
		// returns for ALL, which matches the unfiltered first load.
		setComboboxDefaultSelected(COMBOBOX_NOTIFY);
		bodyLayout.addView(combobox);
		showCombobox(false);

		// Row taps come back to this activity through setHasReadStatus.
		mListAdapter = new MsgNotifyListAdapter(this, setHasReadStatus);

		switchLayout.setOnClickListener(new SwitchOnClickListener());

		// Reads the launch intent last, after every view it touches has been created.
		decideGoListOrDetail();
	}

	/**
	 * Push mode needs both the flag and a non-blank id; an id made only of spaces falls back to
	 * the normal list.
	 */
	private boolean isFromPush() {
		return isFromPush && msgNotifyIdFromPush != null
				&& msgNotifyIdFromPush.trim().length() != 0;
	}

	/**
	 * Both branches request filter 0, offset 0 with the waiting plate. With an id the body omits
	 * filter and offset (see buildPostListParam), and the reply opens the detail view instead of
	 * the list.
	 */
	private void decideGoListOrDetail() {
		Intent intent = this.getIntent();
		isFromPush = intent.getBooleanExtra("isfrompush", false);
		msgNotifyIdFromPush = intent
				.getStringExtra("msgnoticeid");

		int type = intent.getIntExtra("msgnoticetype", 0);

		if (isFromPush()) {
			transBaffleView.setVisibility(View.GONE);
			switchTitleImageView.setVisibility(View.GONE);
			// Sets the detail title from the intent's type before the item arrives; type 0, or a
			// missing extra, gives an empty title.
			titleTextView.setText(getDetailTitleText(type));
			getMsgNotifyList(0, 0, msgNotifyIdFromPush, true);
		} else {
			getMsgNotifyList(0, 0, null, true);
		}
	}

	/**
	 * Types other than MESSAGE and NOTIFY, including ALL, give an empty string.
	 */
	private String getDetailTitleText(int type) {
		switch (type) {
		case MsgNotifyListAdapter.MESSAGE:
			return "消息详情";

		case MsgNotifyListAdapter.NOTIFY:
			return "通知详情";
		default:
			return "";
		}
	}

	/**
	 * @param filter
	 *            过滤选项：0表示不过滤 1表示只保留消息 2表示只保留通知
	 * @param offset
	 *            分页起点
	 * @param msgNotifyID
	 * 			  指定消息，msgNotifyID非空，则filter,offset失效
	 * @param showBafflePlate
	 *            是否显示等待挡板（同时标记为初次加载）
	 */
	private void getMsgNotifyList(int filter, int offset, String msgNotifyID,
			boolean showBafflePlate) {
		if (showBafflePlate) {
			Helper.waitingOn(bafflePlate);
		}

		// Because this mirrors showBafflePlate, refresh and load-more, which pass false, never
		// take the replace-and-show-no-data path.
		this.isInital = showBafflePlate;

		StringEntity entity = null;
		try {
			// If building the body throws, entity stays null and the request is still built and
			// sent.
			entity = buildPostListParam(filter, offset, msgNotifyID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost msgPost = new HttpPost(
				requestUrl.req(RequestURL.Path.MsgNotifyList));
		msgPost.setEntity(entity);
		HttpJson http = new HttpJson(msgPost);
		// The task reports back through afterGetMsgNotifyList.
		DoQueryMsgNotifyList l = new DoQueryMsgNotifyList(this,
				afterGetMsgNotifyList, null, 0);
		l.execute(http);
	}

	/**
	 * Sends action 1 for one item without showing the waiting plate.
	 */
	private void setMsgNotifyReadStatus(String msgNotifyID, boolean hasRead) {
		StringEntity entity = null;
		try {
			entity = buildPostHasReadParam(msgNotifyID, hasRead);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost msgPost = new HttpPost(
				requestUrl.req(RequestURL.Path.MsgNotifyList));
		msgPost.setEntity(entity);
		HttpJson http = new HttpJson(msgPost);
		DoSetReadStatus l = new DoSetReadStatus(this,
				afterGetMsgNotifyList, null);
		l.execute(http);
	}

	/**
	 * The list body always has action 0. With an id only msgnoticeid is added; otherwise filter, a
	 * fixed page size of 20 and the offset are added, e.g. {action:0, filter:1, limit:20,
	 * offset:40} for the third full page of messages.
	 */
	private StringEntity buildPostListParam(int filter, int offsetCount,
			String msgNotifyID) throws JSONException,
			UnsupportedEncodingException {
		JSONObject obj = new JSONObject();
		obj.put("action", 0);

		if (msgNotifyID != null) {
			obj.put("msgnoticeid", msgNotifyID);
		} else {
			obj.put("filter", filter);
			obj.put("limit", 20);
			obj.put("offset", offsetCount);
		}

		return new StringEntity(obj.toString(), "utf-8");
	}

	/**
	 * Body for the read-status call: action 1, the id when one is given, and the hasread flag,
	 * encoded as UTF-8 like the list body.
	 */
	private StringEntity buildPostHasReadParam(String msgNotifyID,
			boolean hasRead) throws JSONException,
			UnsupportedEncodingException {
		JSONObject obj = new JSONObject();
		obj.put("action", 1);
		if (msgNotifyID != null) {
			obj.put("msgnoticeid", msgNotifyID);
		}
		obj.put("hasread", hasRead);

		return new StringEntity(obj.toString(), "utf-8");
	}

	/**
	 * Runs when a combobox entry is picked, using msg.what as both the title type and the filter.
	 * Paging restarts at 0 with the waiting plate, which sets isInital so the new page replaces
	 * the old rows.
	 */
	Handler comboboxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switchTitleImageView.setBackgroundResource(R.drawable.arrow_down);
			hideNodata();
			setTitleText(msg.what);

			offsetCount = 0;
			getMsgNotifyList(msg.what, 0, null, true);
		}
	};

	/**
	 * The waiting plate is hidden for every reply code. Code 0 carries a ListData page. Codes 1
	 * and 10 stop any pull animation and show the no-data text only on an initial load, and codes
	 * 10 and 2 also toast msg.obj as text.
	 */
	Handler afterGetMsgNotifyList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Helper.waitingOff(bafflePlate);
			switch (msg.what) {

			case 0:
				@SuppressWarnings("unchecked")
				ListData<MsgOrNotifyEntity> result = (ListData<MsgOrNotifyEntity>) msg.obj;
				// In push mode the first returned item is shown as the detail, its type is saved
				// for the later return to the list, and it is marked read on the server; the list
				// is not filled.
				if (isFromPush() && result.size() > 0) {
					displayMsgNotifyDetail(result.get(0));
					typeFromPush = result.get(0).getType();
					setMsgNotifyReadStatus(msgNotifyIdFromPush, true);
				} else {
					// isAppend() is passed as hasMore, so it decides whether load-more stays
					// enabled.
					updateListShow(result, result.isAppend());
				}

				break;

			case 1:
				endPendingLoad();
				if (isInital) {
					showNodata();
				}

				break;

			case 10:
				endPendingLoad();
				showErrToast((String) msg.obj);
				if (isInital) {
					showNodata();
				}

				break;

			case 2:
				endPendingLoad();
				showErrToast((String) msg.obj);

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only HANDLER_MESSAGE_SET_HASREAD, sent for rows that were unread, triggers a server read
	 * update; every tap closes the combobox and opens the detail view.
	 */
	Handler setHasReadStatus = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MsgOrNotifyEntity entity = (MsgOrNotifyEntity) msg.obj;
			if (msg.what == MsgNotifyListAdapter.HANDLER_MESSAGE_SET_HASREAD) {
				setMsgNotifyReadStatus(entity.getId(), true);
			}

			showCombobox(false);
			displayMsgNotifyDetail(entity);

		}
	};

	/**
	 * When resetState is true, this leaves push mode for good and reloads the list filtered by the
	 * pushed item's type. When it is false, only the view is restored. The title and selection
	 * keep the current filter outside push mode.
	 */
	private void back2List(boolean resetState) {
		// The back handlers test this field being null to tell the list from the detail view.
		bodyLayout.removeView(msgNotifyDetailView);
		msgNotifyDetailView = null;
		// Redraws the rows so that a read state changed by a tap shows.
		mListAdapter.notifyDataSetChanged();

		switchTitleImageView.setVisibility(View.VISIBLE);
		goback2List.setVisibility(View.GONE);
		goback.setVisibility(View.VISIBLE);

		int type = resetState ? typeFromPush : currentType;
		setTitleText(type);
		combobox.setDefaultSelectButton(getComboboxSelectIndex(type));
		
		if (resetState) {
			isFromPush = false;
			msgNotifyIdFromPush = null;

			// Must run before typeFromPush is cleared, because that value is the filter argument;
			// e.g. after a push of type 2 the title becomes 通知 and the list reloads with filter 2.
			getMsgNotifyList(typeFromPush, 0, null, true);
			typeFromPush = 0;
		}

	}

	/**
	 * Converts a filter type into the position of its entry in the list built in initViews (消息 0,
	 * 通知 1, 全部 2): MESSAGE 1 gives 0, NOTIFY 2 gives 1, ALL 0 gives 2. The constants only serve as
	 * those numbers, and other values pass through unchanged.
	 */
	private int getComboboxSelectIndex(int type) {
		switch (type) {
		case MsgNotifyListAdapter.ALL:
			return COMBOBOX_NOTIFY;

		case MsgNotifyListAdapter.MESSAGE:
			return COMBOBOX_ALL;

		case MsgNotifyListAdapter.NOTIFY:
			return COMBOBOX_MSG;

		default:
			return type;
		}
	}

	/**
	 * Adds the detail view on top of the list without removing the list; back2List removes it
	 * again. Hides the filter arrow and swaps the close button for the back-to-list button.
	 */
	private void displayMsgNotifyDetail(MsgOrNotifyEntity entity) {
		msgNotifyDetailView = new MsgOrNotifyDetailView(this,
				entity.getType(), entity);
		bodyLayout.addView(msgNotifyDetailView);

		titleTextView.setText(getDetailTitleText(entity.getType()));

		switchTitleImageView.setVisibility(View.GONE);
		goback.setVisibility(View.GONE);
		goback2List.setVisibility(View.VISIBLE);
	}

	private void showNodata() {
		nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops whichever pull animation is running, for replies that carry no page.
	 */
	private void endPendingLoad() {
		if (isRefresh) {
			isRefresh = false;
			mListView.stopRefresh();
		}
		if (isLoadmore) {
			isLoadmore = false;
			mListView.stopLoadMore();
		}
	}

	private void hideNodata() {
		nodata.setVisibility(View.GONE);
	}

	/**
	 * At most one branch runs, checked in the order initial, refresh, load-more. An initial load
	 * replaces the rows and shows no-data when the page is empty. A refresh replaces rows only
	 * when the page is non-empty and keeps the old rows otherwise. Load-more appends. offsetCount
	 * then equals the rows held, e.g. 20 + 15 = 35 after a short second page.
	 */
	private void updateListShow(ListData<MsgOrNotifyEntity> list, boolean hasMore) {
		if (isInital) {
			isInital = false;

			if (list.size() == 0) {
				showNodata();
			} else {
				hideNodata();
			}

			// mListData is the same object the adapter receives in update, so clearing it here
			// also empties what the adapter shows.
			mListData.clear();
			updateListView(list, hasMore);
			mListView.setAdapter(mListAdapter);
		}

		else if (isRefresh) {
			isRefresh = false;
			mListView.stopRefresh();

			if (list.size() != 0) {
				mListData.clear();
				updateListView(list, hasMore);
				mListView.setAdapter(mListAdapter);
			}
		}

		else if (isLoadmore) {
			isLoadmore = false;
			updateListView(list, hasMore);
		}
		
		offsetCount = mListData.size();
	}

	/**
	 * Appends the page to the shared list, passes that list to the adapter and enables load-more
	 * only when hasMore is true.
	 */
	private void updateListView(ListData<MsgOrNotifyEntity> list, boolean hasMore) {
		mListData.add(list.getArrayList());
		mListAdapter.update(mListData);
		mListView.setPullLoadEnable(hasMore);
	}

	/**
	 * Also records the type in currentType, which refresh and load-more reuse; an unknown type
	 * sets a null title but is still recorded.
	 */
	private void setTitleText(int type) {
		String str = null;

		switch (type) {
		case COMBOBOX_ALL:
			str = "全部";
			break;
		case COMBOBOX_MSG:
			str = "消息";
			break;
		case COMBOBOX_NOTIFY:
			str = "通知";
			break;
		default:
			break;
		}

		currentType = type;
		titleTextView.setText(str);
	}

	private void showCombobox(boolean show) {
		if (show) {
			combobox.setVisibility(View.VISIBLE);
		} else {
			combobox.setVisibility(View.GONE);
		}
	}

	private void setComboboxDefaultSelected(int type) {
		combobox.setDefaultSelectButton(type);
	}

	private void showErrToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * onRefresh restarts at offset 0 without the waiting plate; onLoadMore asks for the page at
	 * offsetCount with the current filter.
	 */
	private class XListviewGestureListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			isRefresh = true;

			offsetCount = 0;
			getMsgNotifyList(currentType, 0, null, false);
		}

		@Override
		public void onLoadMore() {
			isLoadmore = true;

			getMsgNotifyList(currentType, offsetCount, null, false);
		}
	}

	/**
	 * Closes the dropdown the same way a second tap on the title does.
	 */
	private class TransBaffleOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switchTitleImageView.setBackgroundResource(R.drawable.arrow_down);
			showTransBafflePlate(false);
			showCombobox(false);
		}
	}

	public void showTransBafflePlate(boolean show) {
		if (show) {
			transBaffleView.setVisibility(View.VISIBLE);
		} else {
			transBaffleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the combobox, the overlay and the arrow icon together so that they stay in step.
	 */
	private class SwitchOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (combobox.getVisibility() == View.VISIBLE) {
				showCombobox(false);
				showTransBafflePlate(false);
				switchTitleImageView
						.setBackgroundResource(R.drawable.arrow_down);
			} else if (combobox.getVisibility() == View.GONE) {
				showCombobox(true);
				showTransBafflePlate(true);
				switchTitleImageView.setBackgroundResource(R.drawable.arrow_top);

			}
		}
	}

	private class Back2MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MsgNotifyActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Acts only while a detail view is open; push mode decides whether the return resets state.
	 */
	private class Back2ListOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (msgNotifyDetailView != null) {
				back2List(isFromPush());
			}
		}
	}

	/**
	 * Handles only the first back key-down. It leaves the detail view if one is open, otherwise
	 * closes the screen, and consumes the event; repeats and other keys go to the default
	 * handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getRepeatCount() == 0) {
				if (msgNotifyDetailView != null) {
					back2List(isFromPush());
				} else {
					finish();
					overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}

		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
