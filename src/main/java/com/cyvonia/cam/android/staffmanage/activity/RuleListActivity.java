/*
 * Shows the approval rules fetched from the server in a list and filters them locally as the user
 * types in a search box. onCreate starts the download before building the views, and
 * GetRuleListTask parses the JSON reply into Rule objects. The task reports back only through
 * Handler messages: 1 for a loaded list, 101 for no reply, and 102 for the retcode 1004 case.
 * handleMessage then updates ruleList and the adapter. Search results are always recomputed from
 * the full ruleList and handed to the same adapter, so the adapter may show either the full list
 * or a filtered copy.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.staffmanage.adapter.RuleListAdapter;
import com.cyvonia.cam.android.staffmanage.bean.Rule;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleListActivity extends BaseWatcherActivity {
	private RelativeLayout goBack;
	private ListView ruleListView;
	/**
	 * The full list as loaded, which every search filters against. It starts empty and is replaced
	 * as a whole when message 1 arrives.
	 */
	private ArrayList<Rule> ruleList;
	RuleListAdapter ruleListAdapter;
	
	private RelativeLayout searchRule;
	EditText searchContent;
	private ImageView del_search;
	private ImageView search_img;
	private Rule checkedRule;
	private TextView backText;
	/**
	 * Stays -1 only when there is no launching intent. With an intent but no "type" extra,
	 * getIntExtra yields 0, which still selects the plain back label.
	 */
	int type = -1;
	private RelativeLayout noDataLay;

	LayoutProportion proportion;
	@Override
	protected void onCreate(Bundle state) {

		CheckHitUtil.initSystemBar(this);
		super.onCreate(state);
		setContentView(R.layout.activity_rule_list);
		ruleList = new ArrayList<Rule>();
		// The download starts before the adapter exists. This works because the Handler's messages
		// are only dispatched after onCreate returns on the main looper.
		getRuleList();
		Intent intent = getIntent();
		proportion = CAMApp.getInstance().getProportion();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
		}
		ruleListAdapter = new RuleListAdapter(ruleList, this);
		initView();
	}

	private void initView() {
		goBack = (RelativeLayout) findViewById(R.id.goout_select_lay);
		ImageView title_back = (ImageView) findViewById(R.id.goout_select);
		Helper.setHeightAndWidth(title_back,
				proportion.title_backH, proportion.title_backW);
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the keyboard opened for the search box before leaving, using that box's
				// window token.
				InputMethodManager inputMethodManager = (InputMethodManager) (RuleListActivity.this)
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						searchContent.getWindowToken(), 0);
				finish();
			}
		});

		backText = (TextView) findViewById(R.id.select_staff_list_back_text);
		//根据来源设置返回上级部门或人员显示
		if(type==1){
			backText.setText("添加部门");
		}else if(type==2){
			backText.setText("添加员工");
		}else if(type==3){
			backText.setText("部门信息");
		}else if(type==4){
			backText.setText("员工信息");
		}else{
			backText.setText("返回");
		}

		searchRule = (RelativeLayout) findViewById(R.id.rela_rulelist_search);
		searchRule.getLayoutParams().height = proportion.searchH;
		del_search = (ImageView) findViewById(R.id.iv_orga_search_delete);
		del_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which reruns the filter with an
				// empty string.
				searchContent.setText("");
				v.setVisibility(View.GONE);
			}
		});
		searchContent = (EditText) findViewById(R.id.et_orga_search_text);
		searchRule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContent.requestFocus();
				// requestFocus triggers the focused layout below. toggleSoftInput then flips the
				// keyboard, so a second tap while it is open hides it again.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		ruleListView = (ListView) findViewById(R.id.rule_list);
		ruleListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		ruleListView.setDividerHeight(1);
		ruleListView.setAdapter(ruleListAdapter);
		ruleListView.setDividerHeight(1);
		search_img = (ImageView) findViewById(R.id.iv_orga_search_image);
		searchContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				// Each branch builds fresh LayoutParams rather than editing the old ones, because
				// RelativeLayout rules from the other state would otherwise remain. When focused,
				// the icon is pinned 10 px from the left edge and the text sits to its right. When
				// unfocused, the text is centred and the icon hangs just left of it, so the pair
				// appears centred together.
				RelativeLayout.LayoutParams param = null;
				if (focus) {
					param = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.setMargins(10, 0, 0, 0);
					param.addRule(RelativeLayout.CENTER_VERTICAL);
					search_img.setLayoutParams(param);

					param = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.RIGHT_OF, R.id.iv_orga_search_image);
					param.addRule(RelativeLayout.CENTER_VERTICAL);
					searchContent.setLayoutParams(param);
				} else {
					param = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchContent.setLayoutParams(param);
					param = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.LEFT_OF, R.id.et_orga_search_text);
					search_img.setLayoutParams(param);
				}
			}
		});
		searchContent.addTextChangedListener(new TextWatcher() {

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
				String text = s.toString();
				if (text != null && !text.equals("")) {
					del_search.setVisibility(View.VISIBLE);
				} else {
					del_search.setVisibility(View.GONE);
				}
				

				// Filters from ruleList, not from what the adapter currently shows. Typing "ab"
				// after "a" therefore searches the whole list again.
				ArrayList<Rule> ruleFilter = ChooseUtil.getSearchRules(ruleList, text);
				ruleListAdapter.setRules(ruleFilter);
				ruleListAdapter.notifyDataSetChanged();

			}

		});
		noDataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
		noDataLay.setVisibility(View.GONE);
	}
	/**
	 * This Handler is created with the activity, so it is bound to the main looper. All UI changes
	 * from the task therefore run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replaces the full list so that later searches use the new data. Any search text
				// already typed is not reapplied here.
				ruleList = (ArrayList<Rule>) msg.obj;
				ruleListAdapter.setRules(ruleList);
				ruleListAdapter.notifyDataSetChanged();
				break;				
			case 101:
				Toast.makeText(RuleListActivity.this, "获取信息失败",
						Toast.LENGTH_LONG).show();
				break;
			case 102:
				// Swaps the list for the no-data panel. Nothing in this class switches it back.
				ruleListView.setVisibility(View.GONE);
				noDataLay.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	// 获取审批规则列表
	private void getRuleList() {		

		// A null map is passed to the base task, so this task is not registered in any shared task
		// table.
		GetRuleListTask grlt = new GetRuleListTask(this, handler, null);
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.GetRuleList));
		grlt.execute(new HttpJson(request));
	}

	public class GetRuleListTask extends BaseAsyncTask {
		private Handler handler;

		public GetRuleListTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
			this.handler = handler;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				// The return value is discarded, so a cancelled task still goes on to post its
				// messages.
				isCancelled();

				// A null result produces the failure toast via message 101.
				if (result == null) {
					handler.sendEmptyMessage(101);
					return;
				}
				if (Helper.check(result)) {
					JSONObject json = result;

					// getJSONArray throws when "rulelist" is missing. The catch below then only
					// prints the trace, so no message is sent and the list stays empty without a
					// toast.
					JSONArray jsonArray = json.getJSONArray("rulelist");
					List<Rule> aList = new ArrayList<Rule>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Rule rule = new Rule();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// optString returns an empty string for a missing field, so an entry
						// without "detail" still becomes a Rule.
						rule.setId(jsonObject.optString("id"));
						rule.setName(jsonObject.optString("name"));
						rule.setDetail(jsonObject.optString("detail"));
						aList.add(rule);
					}
					
					// The list travels as the message object and becomes the activity's ruleList
					// in case 1.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = aList;
					handler.sendMessage(msg);

				} else {
					// Only retcode 1004 is handled. Any other failed check leaves the screen
					// unchanged and shows no message.
					if (result.optInt("retcode") == 1004) {
						handler.sendEmptyMessage(102);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}


}
