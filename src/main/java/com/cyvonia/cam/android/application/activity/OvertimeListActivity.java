/*
 * Shows a paged list of overtime records fetched from the server, filtered by approval state and,
 * when state is 4, by overtime type. onCreate reads the state from the intent, builds the views
 * and a dropdown, then calls queryList. queryList posts a JSON filter through QueryTask, and
 * QueryTask.onPostExecute fills the shared list that ListAdapter renders. The fields offset,
 * refresh and loadmore are shared by the pull-to-refresh listener, the dropdown clicks and the
 * task callback, so each request sets them before it is sent. A push identifier from the intent
 * makes the first loaded page that contains that record open its detail screen once.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.TransBaffleView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OvertimeListActivity extends BaseWatcherActivity {

	/**
	 * OBJECT carries the chosen OverTimeBean to OvertimeActivity, and STATE is read in onCreate to
	 * pick the initial filter.
	 */
	public static final String OBJECT = "object";
	public static final String ACTION = "action";
	public static final String STATE = "state";
	public static final String PUSH_BACK_STATE = "pushBackState";
	
	/**
	 * These codes double as the "filter" value sent to the server and as the bean states shown in
	 * each row.
	 */
	public final static int WAIT_AUDIT = 0; // 待审批
	/**
	 * Request code used only when the list shows waiting records, so onActivityResult can drop the
	 * record the detail screen returns.
	 */
	public final static int REAPEL = 1001;
	
	public final static int PASS = 1; // 通过
	public final static int REJECT = 2; // 驳回
	
	private RelativeLayout titleLay;
	private ImageView gobackImg;
	private TextView title;
	private RelativeLayout titleCneter;
	private ImageView titleImage;
	private ProgressBar progressBar;
	// 屏幕适配工具类
	private LayoutProportion proportion;

	// 网络交互适配类
	private RequestURL res;
	
	private CAMApp app;
	private ApplyUtil util;

	private XListView listView;
	private ListAdapter adapter;
	private ArrayList<OverTimeBean> list;

	private RelativeLayout gobacklay;
	private TextView gobackText;
	private RelativeLayout baffleLay;
	private RelativeLayout listBody;
	private RelativeLayout noDataLay;
	private ImageView emptyImg;
	
	private RelativeLayout tabCombobox = null;
	private Button boxButton1 = null;
	private Button boxButton2 = null;
	private Button boxButton3 = null;
	private TransBaffleView transBaffleView;

	/**
	 * state is sent as "filter": 0 to 2 are approval states, 3 is titled "抄送给我", and 4 shows
	 * everything and enables the type filter.
	 */
	private int state = 0;
	/**
	 * type is sent only when state is 4; 4 selects all types and 0 to 3 select one type, as the
	 * dropdown buttons map them.
	 */
	private int type = 4;
	private int limit = 20;
	/**
	 * offset is the index of the first record to request; a refresh or a filter change resets it
	 * to 0, and load-more sets it to the current list size.
	 */
	private int offset = 0;
	private boolean hasmore = false;
	/**
	 * refresh starts true, so the first response clears the list and the first request shows no
	 * overlay; loadmore marks a pending page append.
	 */
	private boolean refresh = true;
	private boolean loadmore = false;

	/**
	 * pushType 21 or 22 resolves pushId through the app, and pushId is cleared once a loaded
	 * record matching it has been opened.
	 */
	private int pushType;
	private String pushId = null;

	/**
	 * Maps staff id strings to Staff objects so ListAdapter can show names for the ids each bean
	 * holds.
	 */
	private HashMap<String, Staff> staffHashMap;

	private RemindGuidamceUtil dotUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_list);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		util = new ApplyUtil();
		dotUtil = new RemindGuidamceUtil();
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		proportion = app.getProportion();
		list = new ArrayList<OverTimeBean>();
		adapter = new ListAdapter();

		// The list view is created in code and added to listBody in initView. Pull-to-load stays
		// off until a response reports hasmore.
		listView = new XListView(this);
		listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down refresh restarts from the first record and flags the response to
				// replace the current rows.
				offset = 0;
				refresh = true;
				loadmore = false;
				queryList(offset);
			}

			@Override
			public void onLoadMore() {
				loadmore = true;
				refresh = false;
				// The next page starts right after the rows already loaded; with 20 rows loaded
				// the request asks for offset 20.
				offset = list.size();
				refresh = false;
				queryList(offset);
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	 
		Intent intent = getIntent();
		// initView must run before initCombobox and initTitle because both use listBody,
		// titleCneter and title. initCombobox must come before initTitle, which highlights the
		// boxButton fields for states 1 and 2. setPush runs before queryList so pushId is known
		// when the first response arrives.
		state = intent.getIntExtra(STATE, WAIT_AUDIT);
		initView();
		initCombobox();
		initTitle();
		setPush(intent);
		queryList(offset);
		super.onCreate(savedInstanceState);
	}

	/**
	 * State 4 gets the five-option type dropdown unless the app flag disables type choice, and
	 * then no dropdown or title click handler is installed. Every other state gets the
	 * three-option state dropdown, though initTitle removes the title click handler again for
	 * state 3.
	 */
	private void initCombobox() {
		if(state == 4){
			if (!CAMApp.isOvertimeNonsupportChooseType) {
				initCombobox5();
			}
		}else{
			initCombobox3();
		}
	}

	/**
	 * Re-binding the rows lets read flags set on beans while the detail screen was open hide their
	 * dots.
	 */
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only push types 21 and 22 set pushId. Any other type leaves the existing pushId as it was.
	 */
	public void setPush(Intent intent) {
		pushType = intent.getIntExtra("pushType", 0);
		switch (pushType) {
		case 21:
		case 22:
			pushId = app.getPushid(pushType, true);
			break;
		default:
			break;
		}
	}

	/**
	 * A new intent only updates the push target and does not re-query; the target opens when a
	 * later response, such as a refresh or load-more, contains it.
	 */
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "======OvertimeFilterActivity onNewIntent======");
		pushType = intent.getIntExtra("pushType", 0);
		setPush(intent);
		super.onNewIntent(intent);
	}

	/**
	 * States 1 and 2 move the highlight to boxButton2 or boxButton3, which exist because those
	 * states always build the three-option dropdown. State 3 hides the arrow and detaches the
	 * title tap, so its dropdown cannot be opened.
	 */
	private void initTitle() {
		gobackText.setText("加班"); 
		switch (state) {
		case WAIT_AUDIT:
			title.setText("待审批"); 
			titleImage.setVisibility(View.VISIBLE);
			break;
		case 1:
			title.setText("已通过");
			titleImage.setVisibility(View.VISIBLE);
			this.boxButton1.setBackgroundResource(R.color.transparent);
			this.boxButton2.setBackgroundResource(R.drawable.combobox_light_blue_bg);
			this.boxButton3.setBackgroundResource(R.color.transparent);
			break;
		case 2:
			title.setText("已驳回");
			titleImage.setVisibility(View.VISIBLE);
			this.boxButton1.setBackgroundResource(R.color.transparent);
			this.boxButton2.setBackgroundResource(R.color.transparent);
			this.boxButton3.setBackgroundResource(R.drawable.combobox_light_blue_bg);
			break;
		case 3:
			title.setText("抄送给我");
			titleImage.setVisibility(View.GONE);
			titleCneter.setOnClickListener(null);
			break;
		case 4:// 全部
			title.setText("全部");
			titleImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The five type buttons; they are assigned only in initCombobox5, and MyWorkBoxButtonOnClick
	 * changes their highlight.
	 */
	private Button button0,button1,button2,button3,button4 = null;
	/**
	 * Builds the type dropdown and a transparent baffle beneath it inside listBody. Tapping the
	 * baffle closes both and resets the arrow icon. Each of the five rows is a quarter of
	 * comboboxH4 tall, so 400 gives rows of 100, and the box wraps its content.
	 */
	private void initCombobox5() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tabCombobox = (RelativeLayout) inflater.inflate(R.layout.tab5_combobox,
				null);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(proportion.comboboxW,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		transBaffleView = new TransBaffleView(this);
		transBaffleView.setVisibility(View.GONE);
		((Button) transBaffleView.findViewById(R.id.trans_baffle_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						transBaffleView.setVisibility(View.GONE);
						tabCombobox.setVisibility(View.GONE);
						titleImage.setImageResource(R.drawable.top_arrowd_a);
					}
				});
		// The baffle is added before the dropdown so the dropdown, added later, is drawn above it,
		// and both sit above the list view added in initView.
		listBody.addView(transBaffleView);
		listBody.addView(tabCombobox, boxParams);

		// 初始化combobox
		RelativeLayout combobx0 = (RelativeLayout) tabCombobox
				.findViewById(R.id.combobx0_lay);
		RelativeLayout combobx1 = (RelativeLayout) tabCombobox
				.findViewById(R.id.combobx1_lay);
		RelativeLayout combobx2 = (RelativeLayout) tabCombobox
				.findViewById(R.id.combobx2_lay);
		RelativeLayout combobx3 = (RelativeLayout) tabCombobox
				.findViewById(R.id.combobx3_lay);
		RelativeLayout combobx4 = (RelativeLayout) tabCombobox
				.findViewById(R.id.combobx4_lay);
		combobx0.getLayoutParams().height = proportion.comboboxH4 / 4;
		combobx1.getLayoutParams().height = proportion.comboboxH4 / 4;
		combobx2.getLayoutParams().height = proportion.comboboxH4 / 4;
		combobx3.getLayoutParams().height = proportion.comboboxH4 / 4;
		combobx4.getLayoutParams().height = proportion.comboboxH4 / 4;

		button0 = (Button) tabCombobox.findViewById(R.id.combobx0_btn);
		button1 = (Button) tabCombobox.findViewById(R.id.combobx1_btn);
		button2 = (Button) tabCombobox.findViewById(R.id.combobx2_btn);
		button3 = (Button) tabCombobox.findViewById(R.id.combobx3_btn);
		button4 = (Button) tabCombobox.findViewById(R.id.combobx4_btn);
		button0.setText("全部");
		button1.setText("工作日加班");
		button2.setText("双休日加班");
		button3.setText("法定节假日加班");
		button4.setText("其他");
		// button0 receives the current value of type, which is still 4 here, so it acts as "全部".
		// The "其他" button maps to type 0.
		button0.setOnClickListener(new MyWorkBoxButtonOnClick(type));
		button1.setOnClickListener(new MyWorkBoxButtonOnClick(1));
		button2.setOnClickListener(new MyWorkBoxButtonOnClick(2));
		button3.setOnClickListener(new MyWorkBoxButtonOnClick(3));
		button4.setOnClickListener(new MyWorkBoxButtonOnClick(0));

		// Tapping the title toggles the dropdown and the baffle together and swaps the arrow
		// between its up and down images.
		titleCneter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabCombobox.getVisibility() == View.GONE) {
					tabCombobox.setVisibility(View.VISIBLE);
					transBaffleView.setVisibility(View.VISIBLE);
					titleImage.setImageResource(R.drawable.top_arrowd_up_n);
				} else {
					tabCombobox.setVisibility(View.GONE);
					transBaffleView.setVisibility(View.GONE);
					titleImage.setImageResource(R.drawable.top_arrowd_a);
				}
			}
		});
	}

	/**
	 * index is the overtime type code and also indexes txt, so 0 titles the list "其他" and 4 titles
	 * it "全部". A click highlights one button, stores the type, sets refresh so the response
	 * replaces the rows, closes the dropdown and re-queries. Because refresh is true, no overlay
	 * is shown.
	 */
	class MyWorkBoxButtonOnClick implements View.OnClickListener {
		int index;
		String[] txt = new String[] { "其他", "工作日加班", "双休日加班", "法定节假日加班", "全部" };

		MyWorkBoxButtonOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				button0.setBackgroundResource(R.color.transparent);
				button1.setBackgroundResource(R.color.transparent);
				button2.setBackgroundResource(R.color.transparent);
				button3.setBackgroundResource(R.color.transparent);
				button4.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				type = 0;
				break;
			case 1:
				button0.setBackgroundResource(R.color.transparent);
				button1.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				button2.setBackgroundResource(R.color.transparent);
				button3.setBackgroundResource(R.color.transparent);
				button4.setBackgroundResource(R.color.transparent);
				type = 1;
				break;
			case 2:
				button0.setBackgroundResource(R.color.transparent);
				button1.setBackgroundResource(R.color.transparent);
				button2.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				button3.setBackgroundResource(R.color.transparent);
				button4.setBackgroundResource(R.color.transparent);
				type = 2;
				break;
			case 3:
				button0.setBackgroundResource(R.color.transparent);
				button1.setBackgroundResource(R.color.transparent);
				button2.setBackgroundResource(R.color.transparent);
				button3.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				button4.setBackgroundResource(R.color.transparent);
				type = 3;
				break;
			case 4:
				button0.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				button1.setBackgroundResource(R.color.transparent);
				button2.setBackgroundResource(R.color.transparent);
				button3.setBackgroundResource(R.color.transparent);
				button4.setBackgroundResource(R.color.transparent);
				type = 4;
				break;
			}
			offset = 0;
			refresh = true;
			transBaffleView.setVisibility(View.GONE);
			tabCombobox.setVisibility(View.GONE);
			titleImage.setImageResource(R.drawable.top_arrowd_a);
			queryList(offset);
			// The title changes as soon as the request is issued and does not wait for the
			// response.
			title.setText(txt[index]);
		}
	}

	/**
	 * Builds the state dropdown with a fixed height of comboboxH3 split evenly over three rows;
	 * 300 gives rows of 100. The first button keeps the text from its layout, and the other two
	 * are relabelled as passed and rejected.
	 */
	private void initCombobox3() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tabCombobox = (RelativeLayout) inflater.inflate(R.layout.tab4_combobox,
				null);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(proportion.comboboxW,
				proportion.comboboxH3);
		boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		transBaffleView = new TransBaffleView(this);
		transBaffleView.setVisibility(View.GONE);
		((Button) transBaffleView.findViewById(R.id.trans_baffle_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						transBaffleView.setVisibility(View.GONE);
						tabCombobox.setVisibility(View.GONE);
						titleImage.setImageResource(R.drawable.top_arrowd_a);
					}
				});
		listBody.addView(transBaffleView);
		listBody.addView(tabCombobox, boxParams);

		// 初始化combobox
		RelativeLayout combobx0 = (RelativeLayout) tabCombobox
				.findViewById(R.id.tab4_unaudit_r);
		RelativeLayout combobx1 = (RelativeLayout) tabCombobox
				.findViewById(R.id.tab4_audited_r);
		RelativeLayout combobx2 = (RelativeLayout) tabCombobox
				.findViewById(R.id.tab4_total_r);
		combobx0.getLayoutParams().height = proportion.comboboxH3 / 3;
		combobx1.getLayoutParams().height = proportion.comboboxH3 / 3;
		combobx2.getLayoutParams().height = proportion.comboboxH3 / 3;

		boxButton1 = (Button) tabCombobox.findViewById(R.id.tab4_unaudit);
		boxButton2 = (Button) tabCombobox.findViewById(R.id.tab4_audited);
		boxButton3 = (Button) tabCombobox.findViewById(R.id.tab4_total);
		boxButton2.setText("已通过");
		boxButton3.setText("已驳回");
		boxButton1.setOnClickListener(new BoxButtonOnClick(0));
		boxButton2.setOnClickListener(new BoxButtonOnClick(1));
		boxButton3.setOnClickListener(new BoxButtonOnClick(2));

		titleCneter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabCombobox.getVisibility() == View.GONE) {
					tabCombobox.setVisibility(View.VISIBLE);
					transBaffleView.setVisibility(View.VISIBLE);
					titleImage.setImageResource(R.drawable.top_arrowd_up_n);
				} else {
					tabCombobox.setVisibility(View.GONE);
					transBaffleView.setVisibility(View.GONE);
					titleImage.setImageResource(R.drawable.top_arrowd_a);
				}
			}
		});
	}

	/**
	 * index is both the new state code, 0 to 2, and the position of the title text in txt.
	 */
	class BoxButtonOnClick implements View.OnClickListener {
		int index;
		String[] txt = new String[] { "待审批", "已通过", "已驳回" };

		BoxButtonOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				boxButton1.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				boxButton2.setBackgroundResource(R.color.transparent);
				boxButton3.setBackgroundResource(R.color.transparent);
				state = 0;
				break;
			case 1:
				boxButton1.setBackgroundResource(R.color.transparent);
				boxButton2.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				boxButton3.setBackgroundResource(R.color.transparent);
				state = 1;
				break;
			case 2:
				boxButton1.setBackgroundResource(R.color.transparent);
				boxButton2.setBackgroundResource(R.color.transparent);
				boxButton3.setBackgroundResource(R.drawable.combobox_light_blue_bg);
				state = 2;
				break;
			}
			offset = 0;
			refresh = true;
			transBaffleView.setVisibility(View.GONE);
			tabCombobox.setVisibility(View.GONE);
			titleImage.setImageResource(R.drawable.top_arrowd_a);
			queryList(offset);
			title.setText(txt[index]);
		}
	}

	/**
	 * The overlay is shown only when the request is not a refresh, which in practice means
	 * load-more. With state 4, type 2 and offset 20 the body is
	 * {"filter":4,"limit":20,"type":2,"offset":20}; other states omit "type". If building the body
	 * throws, the trace is printed and the task is never executed.
	 */
	private void queryList(int offset) {
		if (!refresh) {
			baffleLay.setVisibility(View.VISIBLE);
		}
		QueryTask task = new QueryTask(OvertimeListActivity.this, null, null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.overTimequery));
		JSONObject param = new JSONObject();
		try {
			param.put("filter", state);
			param.put("limit", limit);
			if(state == 4){
				param.put("type", type);
			}
			param.put("offset", offset);
			post.setEntity(new StringEntity(param.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the title and list views and sizes them from LayoutProportion. The empty-state image
	 * is square at 1.5 times titleH, so 80 gives 120, and the title arrow is 4/11 of titleH, so
	 * 110 gives 40.
	 */
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.list_top);
		gobacklay = (RelativeLayout) findViewById(R.id.list_goback);
		gobackImg = (ImageView) findViewById(R.id.list_goback_icon);
		title = (TextView) findViewById(R.id.list_title_text);
		titleCneter = (RelativeLayout) findViewById(R.id.overtime_title_center);
		titleImage = (ImageView) findViewById(R.id.overtime_title_image);

		gobackText = (TextView) findViewById(R.id.list_goback_text);
		baffleLay = (RelativeLayout) findViewById(R.id.apply_list_baffle_layer);
		listBody = (RelativeLayout) findViewById(R.id.apply_list_body);
		noDataLay = (RelativeLayout) findViewById(R.id.apply_list_none_layout);
		emptyImg = (ImageView) findViewById(R.id.apply_list_none_img);
		progressBar = (ProgressBar) findViewById(R.id.apply_list_baffle_progress);
		Helper.setProgressFor6(progressBar);
		
		Helper.setHeightAndWidth(emptyImg, (proportion.titleH * 3) / 2,
				(proportion.titleH * 3) / 2);
		
		// The list goes into listBody before either dropdown is added, so the dropdown views are
		// stacked above it.
		listBody.addView(listView, Helper.fillparent);

		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		Helper.setHeightAndWidth(titleImage, (proportion.titleH * 4) / 11,
				(proportion.titleH * 4) / 11);
		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OvertimeListActivity.this.finish();
				OvertimeListActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * For REAPEL, the detail screen returns the "id" of a record. The first row with that id is
	 * removed, and the empty layout appears if no rows remain. A result other than RESULT_OK
	 * returns before super.onActivityResult is called.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REAPEL:
			if (resultCode != RESULT_OK) {
				return;
			}
			String id = data.getStringExtra("id");
			if (id != null && !id.equals("")) {
				for (int i = 0; i < list.size(); i++) {
					OverTimeBean bean = list.get(i);
					if (id.equals(bean.getId())) {
						list.remove(bean);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				if (list.size() <= 0) {
					noDataLay.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The first back press finishes with the slide-right animation, and the event is still passed
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the HttpJson request with no handler or task map and handles the reply on the UI thread
	 * in onPostExecute.
	 */
	class QueryTask extends BaseAsyncTask {

		public QueryTask(Context c, Handler h,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> us) {
			super(c, h, us);
		}

		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			// A cancelled task only hides the overlay and leaves the refresh and loadmore flags as
			// they are.
			if (this.isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(jsonObj)) {
				// The server's hasmore flag switches pull-to-load on or off for the next page.
				hasmore = jsonObj.optBoolean("hasmore", false);
				listView.setPullLoadEnable(hasmore);

				// On a refresh or filter change the rows are cleared before the new array is
				// converted, so the response replaces them. Otherwise the existing rows are kept
				// and passed to ApplyUtil together with the new array.
				if (refresh) {
					list.clear();
					listView.stopRefresh();
					refresh = false;
				}
				if (loadmore) {
					listView.stopLoadMore();
					loadmore = false;
				}
				JSONArray array = jsonObj.optJSONArray("list");
				util.changeOverTimeJSON(array, list);
				adapter.notifyDataSetChanged();

			} else {
				// The error text is taken from "explanation" and, if that is empty, from
				// "message". The flags are still reset so the list view stops its spinners.
				String message = jsonObj.optString("explanation", "");
				if (message.equals("")) {
					message = jsonObj.optString("message", "");
				}
				Toast.makeText(OvertimeListActivity.this, message,
						Toast.LENGTH_LONG).show();
				if (refresh) {
					listView.stopRefresh();
					refresh = false;
				}
				if (loadmore) {
					listView.stopLoadMore();
					loadmore = false;
				}
			}
			baffleLay.setVisibility(View.GONE);
			// The empty layout follows the row count after every completed response, whether it
			// succeeded or failed.
			if (list.size() <= 0) {
				noDataLay.setVisibility(View.VISIBLE);
			}else{
				noDataLay.setVisibility(View.GONE);
			}

			// The first row whose id equals pushId is marked read and its remote dot cleared,
			// using category 4 for push type 22 and the bean's state for type 21. pushId is nulled
			// so the record opens only once. If no row matches, pushId is kept and later pages are
			// checked too.
			if (pushId != null) {
				for (int i = 0; i < list.size(); i++) {
					final OverTimeBean bean = list.get(i);
					if (pushId.equals(bean.getId())) {
						list.get(i).setRead(true);
						if (pushType == 22) {
							dotUtil.setRead(5,
									bean.getId(), 4);
						} else if (pushType == 21) {
							dotUtil.setRead(5,
									bean.getId(), bean.getState());
						}
						pushId = null;
						Intent intent = new Intent();
						intent.putExtra(OBJECT, bean);
						intent.putExtra("isAdd", false);
						intent.setClass(OvertimeListActivity.this,
								OvertimeActivity.class);
						
						// Waiting records open for a result so an id returned under REAPEL can
						// remove the row. Other states open the detail screen without expecting a
						// result.
						if(state==WAIT_AUDIT){
							intent.putExtra("iswaitAudit", true);
							startActivityForResult(intent, REAPEL);
						}else{
							startActivity(intent);
						}

						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						return;
					}
				}
			}
		}

	}

	/**
	 * Renders the activity's list directly, so any change to it must be followed by
	 * notifyDataSetChanged. Item ids are simply positions.
	 */
	class ListAdapter extends BaseAdapter {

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
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled row views carry their Holder as a tag, so the child lookups happen only
			// when a row is first inflated.
			Holder holder = null;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(OvertimeListActivity.this);
				view = inflater.inflate(R.layout.application_list_item, null);
				holder = new Holder(view);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			setView(holder, position);
			return view;
		}

		private void setView(Holder holder, int position) {
			final OverTimeBean bean = list.get(position);
			if (bean.isRead()) {
				holder.dot.setVisibility(View.GONE);
			} else {
				holder.dot.setVisibility(View.VISIBLE);
			}
			
			// At most two staff names are shown, joined with "、", and "... " marks any extra. For
			// three ids named 张三, 李四 and a third, the row reads "张三、李四... ". An id missing from
			// staffHashMap contributes no name.
			String staffname ="";
			ArrayList<String> staffs = (ArrayList<String>) bean.getStaffs();
			if(staffs != null && staffs.size()>0){
				if(staffs.size() == 1){
					Staff staff = staffHashMap.get(staffs.get(0));
					if(staff != null){
						staffname =staff.getName();
					}
				}else if(staffs.size() == 2){
					Staff staff = staffHashMap.get(staffs.get(0));
					if(staff != null){
						staffname =staff.getName();
					}
					Staff staff1 = staffHashMap.get(staffs.get(1));
					if(staff1 != null){
						staffname = staffname +"、"+ staff1.getName();
					}
				}else{
					Staff staff = staffHashMap.get(staffs.get(0));
					if(staff != null){
						staffname =staff.getName();
					}
					Staff staff1 = staffHashMap.get(staffs.get(1));
					if(staff1 != null){
						staffname = staffname +"、"+ staff1.getName();
					}
					staffname = staffname +"... ";
				}
			}
			
			// The type suffix is added only when type choice is supported, and a type outside 0 to
			// 3 adds nothing.
			int type = bean.getType();
			if (!CAMApp.isOvertimeNonsupportChooseType) {
				if(type == 0){
					staffname = staffname+" 其他加班";
				}else if(type == 1){
					staffname = staffname+" 工作日加班";
				}else if(type == 2){
					staffname = staffname+" 双休日加班";
				}else if(type == 3){
					staffname = staffname+" 法定节假日加班";
				}
			}
			holder.staffname.setText(staffname);
			
			// 显示时间
			String calendarStart = Helper.getPeriodString(new Date(bean.getStartTime()), new Date(bean.getEndTime()));
			// 整数小时不显示小数部分
			int hours = (int) bean.getHours();
			// A value of 3.0 is shown as "3小时", while 2.5 fails the comparison and is shown as
			// "2.5小时".
			if (hours == bean.getHours()) {
				holder.content.setText(calendarStart + " " + hours + "小时");
			} else {
				holder.content.setText(calendarStart + " " + bean.getHours() + "小时");
			}
			
			switch (bean.getState()) {
			case 0:// 0 待审批
				holder.state.setText("待审批"); 
				holder.icom.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				break;
			case 1:// 已通过
				holder.state.setText("通过");
				holder.icom.setBackgroundResource(R.drawable.list_left_jbtongguo);
				break;
			case 2:// 2 已驳回
				holder.state.setText("驳回"); 
				holder.icom.setBackgroundResource(R.drawable.list_left_jbbohui);
				break;

			}

			// The handler proceeds only when the clicked view's tag is a Holder. It marks the bean
			// read and clears its remote dot, using category 4 in the copied-to-me list and the
			// bean's state otherwise, then opens the detail screen the same way the push path
			// does.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					if (object instanceof Holder) {
						bean.setRead(true);
						if (state == 3) {
							dotUtil.setRead(5,
									bean.getId(), 4);
						} else {
							dotUtil.setRead(5,
									bean.getId(), bean.getState());
						}
						Intent intent = new Intent();
						intent.putExtra(OBJECT, bean);
						intent.setClass(OvertimeListActivity.this,
								OvertimeActivity.class);
						intent.putExtra("isAdd", false);
						if(state==WAIT_AUDIT){
							intent.putExtra("iswaitAudit", true);
							startActivityForResult(intent, REAPEL);
						}else{
							startActivity(intent);
						}
						
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}

		/**
		 * Caches the row's child views. The constructor sizes the body to 0.9 of more_item_otherH
		 * and the icon and block images to squares 0.8 of item_enter, so 100 gives 80 by 80.
		 */
		class Holder {
			LinearLayout item;
			RelativeLayout item_body;
			TextView staffname;
			TextView time;
			TextView state;
			TextView content;
			ImageView icom;
			ImageView dot;
			ImageView block;

			Holder(View convertView) {
				item = (LinearLayout) convertView
						.findViewById(R.id.apply_list_item);
				item_body = (RelativeLayout) convertView
						.findViewById(R.id.apply_item_body);

				staffname = (TextView) convertView
						.findViewById(R.id.apply_staffname);
				time = (TextView) convertView.findViewById(R.id.apply_time);
				state = (TextView) convertView.findViewById(R.id.state_text);
				content = (TextView) convertView.findViewById(R.id.apply_content);
				icom = (ImageView) convertView.findViewById(R.id.item_icon);
				dot = (ImageView) convertView.findViewById(R.id.apply_dot);
				block = (ImageView) convertView
						.findViewById(R.id.item_block_icon);
				item_body.getLayoutParams().height = (int) (0.9 * proportion.more_item_otherH);
				icom.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
				icom.getLayoutParams().width = (int) (0.8 * proportion.item_enter);
				block.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
				block.getLayoutParams().width = (int) (0.8 * proportion.item_enter);
			}
		}
	}
}
