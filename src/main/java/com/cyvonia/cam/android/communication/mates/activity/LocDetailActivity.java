/*
 * Shows a searchable list of staff members picked by the id list passed in the starting intent.
 * onCreate resolves the ids against the tenant's staff map, adds pinyin spellings, sorts the
 * staff, starts a privacy request and binds the list. Typing in the search box replaces the
 * adapter with a filtered list, and clearing it restores the full one. When the privacy response
 * arrives, it sets each staff member's age and telephone visibility flags and redraws the list.
 */
package com.cyvonia.cam.android.communication.mates.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.mates.bul.LocDetailAdapter;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;
import com.cyvonia.cam.android.utils.choosemember.util.SearchStaffUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocDetailActivity extends BaseWatcherActivity {

	private RelativeLayout rela_top;
	private RelativeLayout back_layout;
	private ImageView back_img;
	private TextView tv_title;
	private ListView lv;
	private CAMApp app;
	private LocDetailAdapter adapter;
	private LayoutProportion proportion;

	private EditText et_search = null;

	private ImageView iv_search = null;
	private ImageView iv_delete = null;
	private RelativeLayout searchLayout = null;
	private RelativeLayout searchBgLayout = null;

	private ArrayList<Staff> peopleList = null;// 所有成员 
	private ArrayList<String> similarIdList = null;
	/**
	 * The list currently bound to the adapter: either peopleList itself or a search result.
	 */
	private ArrayList<Staff> list = null;

	private ImageView searchImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_detail_business_member);
		app = (CAMApp) getApplication();
		// initView runs first so that lv and proportion exist before initAdapter uses them.
		initView();
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras holding a "peoplelist" of staff id strings.
		similarIdList = (ArrayList<String>) bundle.get("peoplelist");
		peopleList = new ArrayList<Staff>();
		HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
				CAMApp.getInstance().getTenant(), false);
		if (similarIdList != null) {
			for (int i = 0; i < similarIdList.size(); i++) {
				String personId = similarIdList.get(i);
				Staff staff = staffMap.get(personId);
				// Ids missing from the tenant's staff map are skipped; each staff member found
				// gets whole and simple pinyin spellings of the name before sorting and searching.
				if (staff != null) {
					staff.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin
							.transform(staff.getName())));
					staff.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin
							.transform(staff.getName())));
					peopleList.add(staff);
				}
			}
		}
		StaffSet.sort(peopleList);
		// Runs asynchronously; the response updates these same Staff objects after the adapter is
		// already bound.
		getPrivacy(peopleList);
		list = new ArrayList<Staff>();
		// list and peopleList are the same object until a search assigns a filtered result.
		list = peopleList;
		initAdapter();
	}


	private void initAdapter() {
		// A new adapter is built on every call, including each search keystroke.
		adapter = new LocDetailAdapter(this, list, proportion);
		lv.setAdapter(adapter);
	}

	private void getPrivacy(ArrayList<Staff> staffIds) {
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.Privacy));
		// A null handler and a null task map are passed to the base task.
		GetPrivacyTask cardBagTask = new GetPrivacyTask(LocDetailActivity.this,
				null, null, staffIds);
		cardBagTask.execute(new HttpJson(httpPost));
	}

	private void initView() {
		app = CAMApp.getInstance();
		proportion = app.getProportion();
		rela_top = (RelativeLayout) findViewById(R.id.rela_detail_top);
		back_layout = (RelativeLayout) findViewById(R.id.mates_multi_title_left_layout);
		back_img = (ImageView) findViewById(R.id.mates_multi_title_left_image);
		tv_title = (TextView) findViewById(R.id.tv_detail_top_title);
		et_search = (EditText) findViewById(R.id.et_main_search);

		searchLayout = (RelativeLayout) findViewById(R.id.rela_main_search);
		searchLayout.setVisibility(View.VISIBLE);
		searchBgLayout = (RelativeLayout) findViewById(R.id.rela_main_search_bg);
		iv_search = (ImageView) findViewById(R.id.iv_main_search);
		et_search = (EditText) findViewById(R.id.et_main_search);
		iv_delete = (ImageView) findViewById(R.id.iv_main_delete);
		// searchImg and iv_search are looked up by the same id, so both refer to one view.
		searchImg = (ImageView) findViewById(R.id.iv_main_search);

		// 设置搜索橙色区域的高度
		LayoutParams params1 = searchLayout.getLayoutParams();
		// Heights are changed on the existing LayoutParams during onCreate, before the first
		// layout pass, so they take effect when the views are first laid out.
		params1.height = proportion.phonebookSearchRowH;
		// 设置搜索框灰色背景的高度
		LayoutParams params2 = searchBgLayout.getLayoutParams();
		params2.height = proportion.searchH;

		LayoutParams searchParams = iv_search.getLayoutParams();
		searchParams.width = proportion.iv_search;
		searchParams.height = proportion.iv_search;

		// 设置EditText的高度
		LayoutParams params4 = et_search.getLayoutParams();
		params4.height = proportion.et_searchH;

		// Enter hides the keyboard and clears focus, which triggers the unfocused layout below.
		et_search.setOnKeyListener(onEnterKey);
		searchBgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.requestFocus();
				Helper.showInputMethod(LocDetailActivity.this, et_search);
			}
		});
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focused, the icon is pinned to the left edge with a 10 px margin and the
				// text field is placed to its right. The new params use WRAP_CONTENT, replacing
				// the heights set from proportion above.
				if (hasFocus) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(params);

					RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					pp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_main_search);
					pp.addRule(RelativeLayout.CENTER_VERTICAL);
					et_search.setLayoutParams(pp);
				} else {
					// When unfocused, the text field is centred in its parent with the icon just
					// to its left.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.LEFT_OF, R.id.et_main_search);
					param.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(param);

					RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					prams.addRule(RelativeLayout.CENTER_IN_PARENT);
					et_search.setLayoutParams(prams);
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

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
				// Empty text restores the full list; any other text is filtered by SearchStaffUtil
				// against peopleList, which always holds the full set.
				if (StringUtil.isEmpty(s.toString())) {
					iv_delete.setVisibility(View.GONE);
					list = peopleList;
					initAdapter();
				} else {
					iv_delete.setVisibility(View.VISIBLE);
					list = new ArrayList<Staff>();
					list = SearchStaffUtil.search(peopleList, s.toString());
					initAdapter();
				}
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which restores the full list and hides
				// this icon.
				et_search.setText("");
			}
		});

		lv = (ListView) findViewById(R.id.lv_detail_top_list);
		// 0 gives a transparent cache colour hint, and the fading edge is removed.
		lv.setCacheColorHint(0);
		lv.setFadingEdgeLength(0);
		lv.setDivider(getResources().getDrawable(R.drawable.shepi_divider));

		// params1 is reused here for the title bar height.
		params1 = rela_top.getLayoutParams();
		params1.height = proportion.titleH;

		Helper.setHeightAndWidth(back_img, proportion.title_backH,
				proportion.title_backW);
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Initialised with the instance, so it exists before initView attaches it.
	 */
	View.OnKeyListener onEnterKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// There is no action check, so both the key-down and the key-up of Enter are consumed.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						v.getApplicationWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				et_search.clearFocus();

				return true;
			}

			return false;
		}
	};

	/**
	 * Posts a privacy request and applies the result to the Staff objects it was given.
	 */
	class GetPrivacyTask extends BaseAsyncTask {
		private ArrayList<Staff> staffs;

		public GetPrivacyTask(
				Context ctx,
				Handler uiHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskHashMap,
				ArrayList<Staff> staffs) {
			super(ctx, uiHandler, taskHashMap);
			this.staffs = staffs;
		}

		@Override
		protected void onPostExecute(JSONObject serviceResult) {
			super.onPostExecute(serviceResult);

			// Only retcode 0 changes anything; other codes leave the flags and the list untouched.
			int statusCode = serviceResult.optInt("retcode");
			if (statusCode == 0) {
				// privacy 1 limits the settings to staff whose ids appear in the staffs array, 0
				// applies them to everyone, and a missing value defaults to -1 and is only logged.
				int allPrivacy = serviceResult.optInt("privacy", -1);
				if (allPrivacy == 1) {
					// 有隐私保护，针对部分人
					try {
						JSONObject secretNumber = serviceResult
								.optJSONObject("privacyitem");
						// A true flag in privacyitem hides that field; a missing privacyitem shows
						// both.
						boolean age = secretNumber != null && secretNumber.optBoolean("age");
						boolean phone = secretNumber != null && secretNumber.optBoolean("telephone");
						JSONArray jsonArray = serviceResult
								.getJSONArray("staffs");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Every staff member with a matching id is updated; ids not in staffs
							// are ignored.
							String id = jsonArray.getString(i);
							for (int j = 0; j < staffs.size(); j++) {
								if (staffs.get(j).getId().equals(id)) {
									if (age) {
										staffs.get(j).setShowAge(false);
									} else
										staffs.get(j).setShowAge(true);
									if (phone) {
										staffs.get(j).setShowTelephone(false);
									} else
										staffs.get(j).setShowTelephone(true);
								}
							}
						}
					} catch (JSONException e) {
						// A missing staffs array or an unreadable item lands here; changes already
						// made stay.
						e.printStackTrace();
					}
				} else if (allPrivacy == 0) {
					// 隐私设置针对所有人
					JSONObject secretNumber = serviceResult
							.optJSONObject("privacyitem");
					boolean age = secretNumber != null && secretNumber.optBoolean("age");
					boolean phone = secretNumber != null && secretNumber.optBoolean("telephone");
					// Applies the same two flags to every staff member in the list.
					for (int i = 0; i < staffs.size(); i++) {
						if (age) {
							staffs.get(i).setShowAge(false);
						} else
							staffs.get(i).setShowAge(true);
						if (phone) {
							staffs.get(i).setShowTelephone(false);
						} else
							staffs.get(i).setShowTelephone(true);
					}
				} else {
					Log.i("noprivacysetting", "无隐私项设置");
				}
				// Redraws the visible rows so they show the new flags; reached for any privacy
				// value once retcode is 0.
				lv.invalidateViews();
			}

		}
	}
}
