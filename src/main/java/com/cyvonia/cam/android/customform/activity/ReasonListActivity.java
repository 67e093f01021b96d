/*
 * Shows the list of common opinions passed in by the caller. The user can add or edit an opinion
 * through a dialog, refresh the list, or pick an opinion to return. Add, edit and refresh each
 * start a task with a handler; the handler updates listDatas and hides the bafferlaty overlay,
 * which was made visible before the task started. listDatas is the one list shared by the adapter,
 * the handlers and every result intent, so changes made here reach the caller whether the screen
 * closes by a pick, the back button or the back key.
 */
package com.cyvonia.cam.android.customform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.adapter.ReasonListAdapter;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.QueryReasonTask;
import com.cyvonia.cam.android.customform.task.ReasonOpinionTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 常用意见列表界面
 */
public class ReasonListActivity extends Activity {
	private CAMApp app;
	private RelativeLayout rl_title, rl_back, dialogView, rl_add;
	private ImageView img_back;
	private TextView tv_title;
	private ReasonListAdapter adapter;
	private BlueDialog pop;
	private XListView listView;
	private RelativeLayout noDataLay;
	private ImageView noDataImg, img_add;
	public RelativeLayout bafferlaty;
	/**
	 * Operation codes passed to ReasonOpinionTask.exe: the add path sends TYPE_ADD with a null id,
	 * and the edit path sends TYPE_EDIT with the bean's id.
	 */
	private final int TYPE_ADD = 0, TYPE_EDIT = 1;
	public final int TYPE_DEL = 2;
	private String itemId,reasonStr;
	private LayoutProportion proportion;

	/**
	 * onCreate replaces this with the list from the intent, so this empty initial list only
	 * matters before that.
	 */
	private ArrayList<ReasonBean> listDatas = new ArrayList<ReasonBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(ReasonListActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason_list);
		app = (CAMApp) this.getApplication();
		proportion = app.getProportion();
		// May be null if the caller put no "list" extra; the null check in initListView shows the
		// empty-state layout in that case.
		listDatas = (ArrayList<ReasonBean>) getIntent().getSerializableExtra(
				"list");
		// Used here only to be echoed back in selectBack's result intent.
		itemId = getIntent().getStringExtra("itemid");
		initViews();
		initListView();
		initEvent();
	}

	private void initListView() {
		listView.setDividerHeight(0);
		adapter = new ReasonListAdapter(this, app, listDatas);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (listDatas != null && listDatas.size() > 0) {
			noDataLay.setVisibility(View.GONE);
		} else {
			noDataLay.setVisibility(View.VISIBLE);
		}
		// Only refresh is enabled; loading more is turned off, so onLoadMore stays empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The overlay blocks the screen until queryHander hides it; QueryReasonTask
				// reports back through that handler.
				bafferlaty.setVisibility(View.VISIBLE);
				new QueryReasonTask(ReasonListActivity.this, queryHander, null)
						.exe();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.reason_list_title);
		rl_back = (RelativeLayout) findViewById(R.id.reason_back_lay);
		rl_add = (RelativeLayout) findViewById(R.id.reason_add_lay);
		noDataLay = (RelativeLayout) findViewById(R.id.reason_list_none_layout);
		bafferlaty = (RelativeLayout) findViewById(R.id.reason_list_baffer_lay);
		listView = (XListView) findViewById(R.id.reason_list_view);
		img_back = (ImageView) findViewById(R.id.reason_back_img);
		noDataImg = (ImageView) findViewById(R.id.none_img);
		img_add = (ImageView)findViewById(R.id.reason_add_img);
		tv_title = (TextView) findViewById(R.id.reason_title_tv);

		rl_title.getLayoutParams().height = proportion.titleH;
		// Square add icon sized from the screen height: with screenH 1000 each side is (int)
		// 28.387 = 28 px.
		Helper.setHeightAndWidth(img_add, (int)(proportion.screenH * 0.028387096F),
				(int)(proportion.screenH * 0.028387096F));
		Helper.setHeightAndWidth(img_back, proportion.title_backH,
				proportion.title_backW);
		// Integer math: titleH 45 gives 225 / 2 = 112 px.
		Helper.setHeightAndWidth(noDataImg, proportion.titleH * 5 / 2,
				proportion.titleH * 5 / 2);
		tv_title.setMaxWidth((int) (proportion.layoutW * 0.65));

		LayoutInflater inflater = LayoutInflater.from(ReasonListActivity.this);
		// The progress layout is inflated without a parent and added to bafferlaty, which is then
		// shown or hidden as a whole while tasks run.
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		bafferlaty.addView(view);
	}

	private void initEvent() {
		rl_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addOrAlterDialog(null);
			}
		});
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("list", listDatas);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here are one above the data index, so tapping position 1 returns
				// listDatas.get(0).
				selectBack(listDatas.get(position - 1));
			}
		});
	}

	/**
	 * Closes with the chosen reason under "data", plus the current list and the received itemid;
	 * the back paths return only "list".
	 */
	public void selectBack(ReasonBean reason) {
		Intent intent = new Intent();
		intent.putExtra("data", reason);
		intent.putExtra("list", listDatas);
		intent.putExtra("itemid", itemId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds a fresh dialog on each call. A null reason means add; otherwise the existing text is
	 * prefilled with the cursor at its end, and saving edits that bean.
	 */
	public void addOrAlterDialog(final ReasonBean reason) {
		dialogView = (RelativeLayout) LayoutInflater
				.from(ReasonListActivity.this).inflate(R.layout.reason_pop,
						null);
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.reason_edit);
		editText.setText("");
		pop = new BlueDialog(ReasonListActivity.this);
		if (reason != null) {// 数据不为空则为编辑
			editText.setText(reason.text);
			editText.setSelection(reason.text.length());
			pop.setTitle("编辑常用意见");
		} else {
			pop.setTitle("新增常用意见");
		}

		pop.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		pop.setIconInvisible();
		pop.setCanceledOnTouchOutside(true);
		pop.setView(dialogView);
		// The button set as positive is labelled cancel and only clears the text and closes;
		// saving is wired to the negative button.
		pop.setPositiveButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editText.setText("");
				pop.dismiss();
			}
		});
		pop.setNegativeButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Kept in a field because ReasonHandler reads it when the task reports back.
				reasonStr = editText.getText().toString();
				// Empty input keeps the dialog open and shows a prompt instead of starting a task.
				if (!StringUtil.isEmpty(reasonStr)) {
					pop.dismiss();
					bafferlaty.setVisibility(View.VISIBLE);
					// Each save gets its own handler, holding the edited bean or null for an add.
					ReasonOpinionTask task = new ReasonOpinionTask(
							ReasonListActivity.this,
							new ReasonHandler(reason), null);
					if (reason != null) {
						task.exe(reason.id, ReasonListActivity.this.TYPE_EDIT,
								reasonStr);
					} else {
						task.exe(null, ReasonListActivity.this.TYPE_ADD,
								reasonStr);
					}
				} else {
					T.show(ReasonListActivity.this, "请输入意见");
				}
			}
		});

		if (pop != null)
			pop.showDialog();

	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("list", listDatas);
		setResult(RESULT_OK, data);
		finish();
		super.onBackPressed();
	}

	/**
	 * Applies a finished add or edit: code 0 is success and code 101 carries an error message. Any
	 * code hides the overlay.
	 */
	class ReasonHandler extends Handler {
		ReasonBean reason;

		public ReasonHandler(ReasonBean reason) {
			this.reason = reason;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (reason != null) {// 编辑
					// An edit changes the existing bean in place, so listDatas and the adapter see
					// the new text without the item being replaced.
					reason.text = reasonStr;
					adapter.notifyDataSetChanged();
				} else {// 新增
					ReasonBean bean = new ReasonBean();
					// For an add, msg.obj holds the new id, and the bean goes to the top of the
					// list.
					bean.id = (String) msg.obj;
					bean.text = reasonStr;
					listDatas.add(0, bean);
					adapter.notifyDataSetChanged();
				}
				break;
			case 101:
				T.show(ReasonListActivity.this, (String) msg.obj);
				break;
			}
			bafferlaty.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	}

	/**
	 * Handles the refresh result. On code 0 the list contents are replaced in place: cleared, then
	 * filled from msg.obj if that is non-empty. This keeps the same list instance that was given
	 * to the adapter and is returned to the caller.
	 */
	private Handler queryHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listView.stopRefresh();
				listDatas.clear();
				ArrayList<ReasonBean> list = (ArrayList<ReasonBean>) msg.obj;
				if (list != null && list.size() > 0) {
						listDatas.addAll(list);
				}
				adapter.notifyDataSetChanged();
				break;
			case 101:
				T.show(ReasonListActivity.this, (String) msg.obj);
				break;
			}
			bafferlaty.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
}
