/*
 * Shows the work-approval screen in two ways at once: a paged list of approval items fetched 20 at
 * a time from the server, and a tab pager of ApplyAuditListFragment pages whose tabs are fetched
 * when the screen opens. onCreate starts GetFormTabTask, and its reply reaches handler, which
 * builds one fragment per tab and then asks QueryRedCountTask for badge counts that
 * showbadgeHandler writes onto the tabs. queryList posts the state, limit and offset to the
 * server, and QueryTask either replaces or extends list, depending on the refresh and loadmore
 * flags that the pull gestures and combobox buttons set. Results coming back from detail screens
 * and upload broadcasts reach the fragments through tabList indices, so tabList and fragments must
 * stay aligned.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.fragment.ApplyAuditListFragment;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.TransBaffleView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerAuditorList extends BaseWatcherFragmentActivity {

	// 数据
	private ArrayList<AuditListbean> list;
	/**
	 * Page titles for the pager, filled in tabList order so that getPageTitle(i) matches
	 * fragments.get(i).
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	// 列表
	private XListView listView;
	private ListAdapter adapter;

	// 弹窗
	private RelativeLayout tab4Combobox = null;
	private Button boxButton1 = null, boxButton2 = null, boxButton3 = null;
	private TransBaffleView transBaffleView;

	private RequestURL res;
	private ApplyUtil util;

	/**
	 * Filter sent as "state" in each query, and also the case used to pick the row icon in
	 * setView; it starts from the "state" intent extra and the combobox buttons set it to 0, 1 or
	 * 2.
	 */
	private int state = 0;
	private int type = 0;
	/**
	 * Page size sent to the server; together with offset it marks the window, e.g. offset 40 and
	 * limit 20 asks for items 40 to 59.
	 */
	private int limit = 20;
	private int offset = 0;
	private boolean hasmore = false;
	/**
	 * refresh makes the next successful reply clear list before filling it, and loadmore makes it
	 * stop the load-more footer; both flags are reset once a reply has been handled.
	 */
	private boolean refresh = true;
	private boolean loadmore = false;

	// push
	private int pushType = 0;
	private String pushId;
	private boolean isPush = false;
	/**
	 * Set by either pull gesture so that queryList does not cover the list with the waiting layer
	 * while XListView shows its own indicator.
	 */
	private boolean pullAndDown = false;
	private ProgressBar progressBar;

	// 界面
	private RelativeLayout titleLay;// 头部
	private RelativeLayout titleCneter;// 头部中间
	private RelativeLayout gobacklay;// 头部左
	private TextView title;// 头部标题文字
	private ImageView titleImage;
	private TextView backText;// 头部左下
	private ImageView gobackImg;// 头部左图标
	private RelativeLayout baffleLay;// 等待层
	private RelativeLayout listBody;// 列表所在父容器
	private RelativeLayout noDataLay;// 为空时
	private ImageView noDataImg;
	private TextView noneText;
	private RelativeLayout bodyLay;// 指示器所在的布局

	// 按比例适配屏幕
	private LayoutProportion proportion;
	private CAMApp app;

	private String backStr;

	/**
	 * One fragment per entry of tabList, at the same index; UploadListReceiver and
	 * onActivityResult find the fragment for a tab by that shared index.
	 */
	private List<ApplyAuditListFragment> fragments = new ArrayList<ApplyAuditListFragment>();
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();
	private FragmentPagerAdapter fragmentPagerAdapter;
	private HashMap<String, Staff> staffHashMap;

	/**
	 * Receives the tab list from GetFormTabTask. The waiting layer is hidden whatever the message
	 * says, so a failed or empty reply does not leave the screen blocked.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			if (msg.what == 0) {
				tabList = (ArrayList<FormTabBean>) msg.obj;
				if (tabList != null && tabList.size() > 0) {
					fragments.clear();
					for (int i = 0; i < tabList.size(); i++) {
						titleList.add(tabList.get(i).name);
						ApplyAuditListFragment fragment = new ApplyAuditListFragment();
						Bundle bundle = new Bundle();
						// Only the first page is asked to request badges itself; the other pages
						// get their counts through requestBadge below.
						if (i == 0) {
							bundle.putBoolean("is_request_badge", true);
						}
						bundle.putInt("type", tabList.get(i).filter);
						fragment.setArguments(bundle);
						fragments.add(fragment);
					}
					// The pager layout is inflated only now, so pager and indicator stay null
					// until a non-empty tab list has arrived, and code that uses them depends on
					// this step having run.
					RelativeLayout adpLayout = (RelativeLayout) LayoutInflater
							.from(ManagerAuditorList.this).inflate(
									R.layout.tab_and_pager, null);
					bodyLay.addView(adpLayout);
					pager = (ViewPager) adpLayout
							.findViewById(R.id.need_dealt_pager);
					indicator = (TabPageIndicator) adpLayout
							.findViewById(R.id.need_dealt_indicator);
					// fragments was rebuilt above, so the adapter is notified before it is
					// attached and it reports the new count.
					fragmentPagerAdapter.notifyDataSetChanged();
					pager.setAdapter(fragmentPagerAdapter);
					indicator.setHasSubTitle(true);
					indicator.setViewPager(pager);
					requestBadge();
				}
			}
			return true;
		}
	});

	/**
	 * Writes a to-do count onto each tab. The reply Bundle is keyed by the tab's filter turned
	 * into a string, e.g. filter 1 reads key "1", and a missing key counts as 0.
	 */
	private Handler showbadgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int n;
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				if (tabList != null && tabList.size() > 0) {
					for (int i = 0; i < tabList.size(); i++) {
						// Only runs for a non-empty tabList, which the tab handler sets just
						// before it creates indicator, so indicator is in place by the time badge
						// counts can arrive.
						n = bundle.getInt(tabList.get(i).filter + "", 0);
						indicator.setItemTodoCount(i, n);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_manegerlist);

		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		util = new ApplyUtil();
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		isPush = getIntent().getBooleanExtra("isPush", false);
		state = getIntent().getIntExtra("state", 0);
		backStr = getIntent().getStringExtra("back");
		initView();
		baffleLay.setVisibility(View.VISIBLE);

		// Starts the tab request whose reply reaches handler; the list query starts separately in
		// initListView, so both requests run at the same time.
		new GetFormTabTask(this, handler, null).exe(false, 11);
		initListView();
		initCombobox();
		registerUploadBroad();
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	private void initCombobox() {
		tab4Combobox = (RelativeLayout) LayoutInflater.from(
				ManagerAuditorList.this).inflate(R.layout.tab4_combobox, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				proportion.comboboxW, proportion.comboboxH3);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		transBaffleView = new TransBaffleView(ManagerAuditorList.this);
		transBaffleView.setVisibility(View.GONE);
		final Button baffleBtn = (Button) transBaffleView
				.findViewById(R.id.trans_baffle_button);
		baffleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transBaffleView.setVisibility(View.GONE);
				tab4Combobox.setVisibility(View.GONE);
				titleImage.setImageResource(R.drawable.top_arrowd_a);
			}
		});
		RelativeLayout layout1 = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_unaudit_r);
		RelativeLayout layout2 = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_audited_r);
		RelativeLayout layout3 = (RelativeLayout) tab4Combobox
				.findViewById(R.id.tab4_total_r);
		// The combobox height is split evenly over its three rows, e.g. a comboboxH3 of 300 gives
		// each row 100 pixels (integer division drops any remainder).
		layout1.getLayoutParams().height = proportion.comboboxH3 / 3;
		layout2.getLayoutParams().height = proportion.comboboxH3 / 3;
		layout3.getLayoutParams().height = proportion.comboboxH3 / 3;
		boxButton1 = (Button) tab4Combobox.findViewById(R.id.tab4_unaudit);
		boxButton2 = (Button) tab4Combobox.findViewById(R.id.tab4_audited);
		boxButton3 = (Button) tab4Combobox.findViewById(R.id.tab4_total);
		boxButton1.setOnClickListener(new BoxButtonOnClick(0));
		boxButton2.setOnClickListener(new BoxButtonOnClick(1));
		boxButton3.setOnClickListener(new BoxButtonOnClick(2));

		if (CAMApp.isWorkAuditOpen) {
			titleCneter.setOnClickListener(null);
		} else {
			titleCneter.setOnClickListener(null);
		}

	}

	/**
	 * Click handler for one combobox row; index 0, 1 or 2 is both the new state filter and the
	 * position of the title text in txt.
	 */
	class BoxButtonOnClick implements View.OnClickListener {
		int index;
		String[] txt = new String[] { "待审批", "已审批", "全部" };

		BoxButtonOnClick(int i) {
			index = i;
		}

		@SuppressWarnings("deprecation")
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
			default:
				break;
			}
			// A new filter starts again from the first page, and refresh makes the reply replace
			// the old rows instead of being appended to them.
			offset = 0;
			refresh = true;
			transBaffleView.setVisibility(View.GONE);
			tab4Combobox.setVisibility(View.GONE);
			titleImage.setImageResource(R.drawable.top_arrowd_a);
			queryList(offset);
			title.setText(txt[index]);
		}
	}

	private void initListView() {
		list = new ArrayList<AuditListbean>();
		adapter = new ListAdapter();
		listView = new XListView(ManagerAuditorList.this);
		listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		// Load-more stays off until a reply reports hasmore, so the footer cannot ask for a page
		// the server has not offered.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down always restarts from offset 0 and cancels any pending load-more
				// state, so the reply is treated as a full replacement.
				offset = 0;
				refresh = true;
				loadmore = false;
				pullAndDown = true;
				if (CAMApp.isWorkAuditOpen) {
					queryList(offset);
				} else {
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				loadmore = true;
				pullAndDown = true;
				refresh = false;
				// The next page starts after the rows already held, e.g. after two pages of 20 the
				// offset becomes 40.
				offset = list.size();
				queryList(offset);
			}
		});
		// When the audit feature is off, no query is sent; the empty view explains this and the
		// waiting layer shown in onCreate is hidden here instead.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// 请求列表
		if (CAMApp.isWorkAuditOpen) {
			queryList(offset);
		} else {
			noDataLay.setVisibility(View.VISIBLE);
			noneText.setText("此项功能尚未开启");
			baffleLay.setVisibility(View.GONE);
		}
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.mangerlist_top);
		titleCneter = (RelativeLayout) findViewById(R.id.mangerlist_title_center);
		title = (TextView) this.findViewById(R.id.mangerlist_title_text);
		title.setText("工作审批");
		titleImage = (ImageView) this.findViewById(R.id.mangerlist_title_image);
		titleImage.setVisibility(View.GONE);
		baffleLay = (RelativeLayout) findViewById(R.id.mangerlist_baffle_layer);
		gobacklay = (RelativeLayout) findViewById(R.id.mangerlist_goback);
		gobackImg = (ImageView) findViewById(R.id.mangerlist_goback_icon);
		backText = (TextView) findViewById(R.id.mangerlist_goback_text);
		listBody = (RelativeLayout) findViewById(R.id.mangerlist_body);
		noDataLay = (RelativeLayout) findViewById(R.id.apply_list_none_layout);
		noDataImg = (ImageView) findViewById(R.id.apply_list_none_img);
		noneText = (TextView) findViewById(R.id.apply_list_none_text);
		progressBar = (ProgressBar)findViewById(R.id.mangerlist_baffle_progress);
		Helper.setProgressFor6(progressBar);
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		Helper.setHeightAndWidth(noDataImg, proportion.titleH * 3 / 2,
				proportion.titleH * 3 / 2);
		Helper.setHeightAndWidth(titleImage, proportion.titleH * 4 / 11,
				proportion.titleH * 4 / 11);
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManagerAuditorList.this.finish();
				ManagerAuditorList.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		bodyLay = (RelativeLayout) findViewById(R.id.bodyLayout);

		// Serves the pages from fragments, so getCount is 0 until the tab handler has filled that
		// list.
		fragmentPagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int i) {
				return fragments.get(i);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The FragmentManager may hand back a fragment it already holds instead of the one
				// built in the handler; storing it at the same position keeps fragments pointing
				// at the instance that is on screen.
				ApplyAuditListFragment fragment = (ApplyAuditListFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};
	}

	/**
	 * 根据offset 请求数据
	 * 
	 */
	private void queryList(int offset) {
		// The blocking waiting layer is shown only for requests that did not come from a pull
		// gesture.
		if (!pullAndDown) {
			baffleLay.setVisibility(View.VISIBLE);
			pullAndDown = false;
		}
		QueryTask queryTask = new QueryTask(ManagerAuditorList.this, null, null);
		// The body is a JSON object with state, limit, offset and isAudit=true, sent as UTF-8; a
		// failure while building it is only printed, so no request goes out and the waiting layer
		// stays as it is.
		HttpPost post = new HttpPost(res.req(RequestURL.Path.applyQuery));
		JSONObject object = new JSONObject();
		try {
			object.put("state", state);
			object.put("limit", limit);
			object.put("offset", offset);
			object.put("isAudit", true);
			post.setEntity(new StringEntity(object.toString(), "utf-8"));
			queryTask.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the list reply on the UI thread. The activity's refresh and loadmore flags decide
	 * whether list is replaced or extended, and the list footer follows hasmore.
	 */
	class QueryTask extends BaseAsyncTask {

		public QueryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			// A cancelled task still hides the waiting layer, but it leaves the list and the
			// refresh or load-more indicators untouched.
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(object)) {
				hasmore = object.optBoolean("hasmore", false);
				listView.setPullLoadEnable(hasmore);
				JSONArray jsonApplylist = object.optJSONArray("auditlist");
				// On a refresh the old rows are dropped before the new array is read in, and the
				// empty view is shown when the array is missing or has no items.
				if (refresh) {
					list.clear();
					listView.stopRefresh();
					adapter.notifyDataSetChanged();
					refresh = false;
					if (jsonApplylist == null || jsonApplylist.length() <= 0) {
						noDataLay.setVisibility(View.VISIBLE);
					} else {
						noDataLay.setVisibility(View.GONE);
					}
				}
				if (loadmore) {
					listView.stopLoadMore();
					loadmore = false;
				}
				// changeAuditorList receives list right after a refresh has cleared it, or still
				// holding earlier pages after a load-more, so the order of these steps decides
				// between replacing and appending.
				util.changeAuditorList(jsonApplylist, list);
				adapter.notifyDataSetChanged();
			} else {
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
		}
	}

	/**
	 * Reacts to the upload broadcast that carries an item "id". Tabs with filter 0 drop that item
	 * at once; any other tab reloads now if it is the page on screen, or is flagged to reload
	 * later.
	 */
	class UploadListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			for (int i = 0; i < tabList.size(); i++) {
				if (tabList.get(i).filter == 0) {
					fragments.get(i).removeById(id);
				} else {
					// Uses pager, which exists only once the tab handler has run; because tabList
					// starts empty, the loop body cannot run before that.
					if (i == pager.getCurrentItem()) {
						fragments.get(i).refresh();
					} else {
						fragments.get(i).isNeedRefreshList = true;
					}
				}
			}
		}
	}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new row view gets a Holder stored as its tag, and a reused row
			// takes its Holder back from the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(ManagerAuditorList.this)
						.inflate(R.layout.application_list_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			setView(holder, position);
			return convertView;
		}

		private void setView(Holder holder, int position) {
			AuditListbean bean = list.get(position);
			ApplyBean applyBean = bean.getApplyBean();

			// The item type chooses which fields fill the title and content: 0 pay type and
			// purpose, 1 goods and a time period, 2 goods and a formatted total, 3 theme and
			// detail.
			type = bean.getType();
			switch (type) {
			case 0:
				holder.title.setText(applyBean.getPaytype());
				holder.content.setText(applyBean.getPurpose());
				break;
			case 1:
				holder.title.setText(applyBean.getGoods());
				String timeText = Helper.getPeriodString(new Date(applyBean.getStarttime()), new Date(applyBean.getEndtime()));
				holder.content.setText(timeText);
				break;
			case 2:
				holder.title.setText(applyBean.getGoods());
				// The total line is written only when the sum is non-empty, e.g. a sum of "1200"
				// shows "总额：" followed by its fmtMicrometer form.
				if (applyBean.getSum() != null
						&& !applyBean.getSum().equals("")) {
					holder.content.setText("总额：" + util.fmtMicrometer(applyBean.getSum() + ""));
				}
				break;
			case 3:
				holder.title.setText(applyBean.getTheme());
				// General items without a detail show this fixed placeholder text instead.
				String content = "未填写内容";
				if (applyBean.getDetail() != null
						&& !applyBean.getDetail().equals("")) {
					content = applyBean.getDetail();
				}
				holder.content.setText(content);
				break;
			default:
				break;
			}
			if (bean.isRead()) {
				holder.remind.setVisibility(View.GONE);
			} else {
				holder.remind.setVisibility(View.VISIBLE);
			}

			// The state text comes from the item's own approval fields combined with the screen's
			// current filter, so the same item can read differently under each filter.
			String sString = BusinessUtil.getStateDescription(true,
					bean.applystate, state, bean.nextAuditors, bean.approveds);
			holder.state.setText(sString);

			// The icon follows the screen's filter, not the item: filters 0 and 1 use one icon,
			// filter 3 the other, and filter 2 uses the pending icon when the present auditor is
			// blank or is the current user.
			switch (state) {
			case 0:
				holder.icom
						.setBackgroundResource(R.drawable.list_left_jbtongguo);
				break;
			case 1:
				holder.icom
						.setBackgroundResource(R.drawable.list_left_jbtongguo);
				break;
			case 2:
				if (bean.getPresentauditor() != null
						&& !bean.getPresentauditor().equals("")) {
					if (bean.getPresentauditor().equals(
							app.getSelfId())) {
						holder.icom
								.setBackgroundResource(R.drawable.list_left_djbaishenpi);
					} else {
						holder.icom
								.setBackgroundResource(R.drawable.list_left_jbtongguo);
					}
				} else {
					holder.icom
							.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				}
				break;
			case 3:
				holder.icom
						.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				break;
			}
			holder.item.setOnClickListener(new itemOnclick(bean));
		}

		class itemOnclick implements android.view.View.OnClickListener {

			private AuditListbean bean;

			public itemOnclick(AuditListbean bean) {
				this.bean = bean;
			}

			@Override
			public void onClick(View v) {
				gotoBill(bean);
			}

		}

		class Holder {
			LinearLayout item;
			RelativeLayout item_body;
			TextView title;
			TextView time;
			TextView state;
			TextView content;
			ImageView icom;
			ImageView remind;
			ImageView block;

			/**
			 * Looks up the row's child views once and scales them to the screen, e.g. an
			 * item_enter of 100 gives 80-pixel square icons.
			 */
			Holder(View view) {
				item = (LinearLayout) view.findViewById(R.id.apply_list_item);
				item_body = (RelativeLayout) view
						.findViewById(R.id.apply_item_body);
				title = (TextView) view.findViewById(R.id.apply_staffname);
				time = (TextView) view.findViewById(R.id.apply_time);
				state = (TextView) view.findViewById(R.id.state_text);
				content = (TextView) view.findViewById(R.id.apply_content);
				icom = (ImageView) view.findViewById(R.id.item_icon);
				remind = (ImageView) view.findViewById(R.id.apply_dot);
				block = (ImageView) view.findViewById(R.id.item_block_icon);
				item_body.getLayoutParams().height = (int) (proportion.more_item_otherH * 0.9);
				icom.getLayoutParams().height = (int) (proportion.item_enter * 0.8);
				icom.getLayoutParams().width = (int) (proportion.item_enter * 0.8);
				block.getLayoutParams().height = (int) (proportion.item_enter * 0.8);
				block.getLayoutParams().width = (int) (proportion.item_enter * 0.8);
			}
		}
	}

	public static final String UPLOAD_LIST_FILTER = "upload_list_filter";
	private UploadListReceiver uploadReceiver;

	@Override
	protected void onDestroy() {
		// Unregistering is guarded and any Throwable is dropped, so closing the screen does not
		// fail if the receiver is not registered.
		if (uploadReceiver != null) {
			try {
				unregisterReceiver(uploadReceiver);
			} catch (Throwable e) {
			}
		}
		super.onDestroy();
	}

	private void registerUploadBroad() {
		IntentFilter uploadIntentFilter = new IntentFilter(UPLOAD_LIST_FILTER);
		uploadReceiver = new UploadListReceiver();
		registerReceiver(uploadReceiver, uploadIntentFilter);
	}

	/**
	 * Opens the detail screen for the item's type: 0 pay, 1 sales, 2 buy, 3 general. Any other
	 * type shows a notice and opens nothing.
	 */
	public void gotoBill(AuditListbean bean) {
		Intent intent = new Intent();
		// The detail screen gets the whole bean under "object" and flags that open it for an
		// auditor on a waiting item, not for a new application.
		intent.putExtra("object", bean);
		intent.putExtra("isAdd", false);
		intent.putExtra("isAuditor", true);
		intent.putExtra("iswaitAudit", true);
		switch (bean.getType()) {
		case 0:
			intent.setClass(ManagerAuditorList.this, PayApplyActivity.class);
			break;
		case 1:
			intent.setClass(ManagerAuditorList.this, SalesApplyActivity.class);
			break;
		case 2:
			intent.setClass(ManagerAuditorList.this, BuyApplyActivity.class);
			break;
		case 3:
			intent.setClass(ManagerAuditorList.this, GeneralApplyActivity.class);
			break;
		default:
			T.showLong(this, "当前版本暂不支持查看该信息，请下载新版本");
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; the extras describe the decision made on the detail screen for
		// the item "id".
		if (resultCode == -1) {
			String id = data.getStringExtra("id");
			int state = data.getIntExtra("state", 0);
			int action = data.getIntExtra("action", 0);
			String option = data.getStringExtra("option");
			String approve = data.getStringExtra("approve");
			@SuppressWarnings("unchecked")
			ArrayList ccids = (ArrayList) data
					.getSerializableExtra("ccs");
			// One fewer item waits for approval, so the app-wide count is lowered and the tab
			// badges are fetched again.
			CAMApp.getInstance().minusWorkAudit();
			requestBadge();
			// Each tab is updated by its filter: filter 0 drops the handled item, filter 1 is
			// flagged to reload, filter 2 updates that item's state, opinion, approver, action and
			// cc list in place.
			for (int i = 0; i < tabList.size(); i++) {
				if (tabList.get(i).filter == 0) {
					fragments.get(i).removeById(id);
				}
				if (tabList.get(i).filter == 1) {
					fragments.get(i).isNeedRefreshList = true;
				}
				if (tabList.get(i).filter == 2) {
					fragments.get(i).updateAuditState(id, state, option,
							approve, action, ccids);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-right animation as the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManagerAuditorList.this.finish();
			ManagerAuditorList.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
		// false is returned for every key, so keys other than back keep their default handling.
		return false;
	}

	/**
	 * Badge counts arrive through showbadgeHandler, which writes them onto the tabs of the current
	 * indicator.
	 */
	private void requestBadge() {
		QueryRedCountTask task = new QueryRedCountTask(
				ManagerAuditorList.this, showbadgeHandler, null);
		task.query(false, 11);
	}

}
