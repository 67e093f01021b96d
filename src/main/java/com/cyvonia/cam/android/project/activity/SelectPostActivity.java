/*
 * Picks a project, a post or a check type and returns the choice to the calling screen; the
 * "action" extra decides which. Project and post modes fill one shared ListView from a serialized
 * list passed in the intent and answer row taps. Type mode hides the list and shows two inflated
 * rows instead. A choice sets RESULT_OK with the pick in an extra, finishes and slides out; back
 * finishes without setting a result.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.adapter.SelectPostAdapter;
import com.cyvonia.cam.android.project.adapter.SelectProjectAdapter;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectPostActivity extends BaseWatcherActivity {

	/**app*/
	private CAMApp app = null;
	private ArrayList<Postbean> postList;
	private ArrayList<Project> projList;
	private SelectPostAdapter adapter;
	private SelectProjectAdapter projectAdapter;
	private ListView listView;
	/**type*/
	private int type;
	/**
	 * Intent keys: POST_LIST and PROJECT_LIST carry the serialized lists, and FILL_TYPE carries
	 * the type row that starts checked.
	 */
	public static final String POST_LIST = "post_list";
	public static final String PROJECT_LIST = "project_list";
	public static final String FILL_TYPE = "fill_type";
	/**
	 * Values of the "action" extra. Any value other than 0 or 1, not only TYPE_TYPE, opens type
	 * mode.
	 */
	public static final int TYPE_PROJECT = 0;
	public static final int TYPE_POST = 1;
	public static final int TYPE_TYPE = 2;
	/**返回*/
	private RelativeLayout backLay;
	private ImageView backImg;
	private RelativeLayout baffleLay;

	/**布局比例*/
	private LayoutProportion proportion;
	/**顶部布局*/
	private RelativeLayout titleLay;
	private TextView title;
	private RelativeLayout typeContentLay;
	/**类型选中标记*/
	private ImageView inImg, outImg;
	/**
	 * A value of 0 checks the 补签 row at start; any other value checks the 加班 row.
	 */
	private int fill_type;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_post);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		type = getIntent().getIntExtra("action", 0);
		// initView must run first, because initParam and each mode's setup use the views it binds.
		initView();
		initParam();
		if (type == TYPE_PROJECT) {
			title.setText("选择项目");
			// A missing list extra leaves null here; initProjectList and initPostList swap it for
			// an empty list so the screen shows no rows instead of failing.
			projList = (ArrayList<Project>) getIntent().getSerializableExtra(
					PROJECT_LIST);
			initProjectList();
		} else if (type == TYPE_POST) {
			title.setText("选择岗位");
			postList = (ArrayList<Postbean>) getIntent().getSerializableExtra(
					POST_LIST);
			initPostList();
		} else {
			fill_type = getIntent().getIntExtra(FILL_TYPE, 0);
			title.setText("选择类型");
			initTypeList();
		}
		initEvent();
	}

	private void initEvent() {
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// Only project and post modes answer row taps. In type mode the list is hidden, and the
		// two rows have their own listeners.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p,
					long id) {
				// p indexes projList or postList directly because each adapter is built on that
				// same list.
				if (type == TYPE_PROJECT) {
					Project item = projList.get(p);
					Intent intent = new Intent();
					intent.putExtra("project", item);
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else if (type == TYPE_POST) {
					Postbean item = postList.get(p);
					// A post already marked selected is ignored: the tap neither returns a result
					// nor finishes.
					if (!item.isSelect()) {
						Intent intent = new Intent();
						intent.putExtra("post_bean", item);
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}
			}
		});
	}

	private void initProjectList() {
		if (projList == null) {
			projList = new ArrayList<Project>();
		}
		projectAdapter = new SelectProjectAdapter(this, projList);
		listView.setAdapter(projectAdapter);
		projectAdapter.notifyDataSetChanged();
	}

	private void initPostList() {
		if (postList == null) {
			postList = new ArrayList<Postbean>();
		}
		adapter = new SelectPostAdapter(this, postList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initTypeList() {
		typeContentLay.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// The rows are inflated without a parent, added to typeContentLay below, and given heights
		// from proportion.tableRowH.
		RelativeLayout contentLay = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.body_patchclock_choose_checktype, null);
		RelativeLayout inTypeLay = (RelativeLayout) contentLay
				.findViewById(R.id.checkclock_checkin_layout);
		RelativeLayout outTypeLay = (RelativeLayout) contentLay
				.findViewById(R.id.checkclock_checkout_layout);
		TextView inText = (TextView) contentLay
				.findViewById(R.id.checkclock_checkin);
		TextView outText = (TextView) contentLay
				.findViewById(R.id.checkclock_checkout);
		inText.setText("补签");
		outText.setText("加班");
		inImg = (ImageView) contentLay
				.findViewById(R.id.checkclock_checkin_icon);
		outImg = (ImageView) contentLay
				.findViewById(R.id.checkclock_checkout_icon);
		inTypeLay.getLayoutParams().height = proportion.tableRowH;
		outTypeLay.getLayoutParams().height = proportion.tableRowH;
		typeContentLay.addView(contentLay);
		// Shows the check mark on the row chosen by fill_type.
		if (fill_type == 0) {
			inImg.setVisibility(View.VISIBLE);
			outImg.setVisibility(View.GONE);
		} else {
			inImg.setVisibility(View.GONE);
			outImg.setVisibility(View.VISIBLE);
		}
		inTypeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check mark moves before finishing. The caller receives the row's label text
				// under "type", not a number.
				inImg.setVisibility(View.VISIBLE);
				outImg.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("type", "补签");
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});
		outTypeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inImg.setVisibility(View.GONE);
				outImg.setVisibility(View.VISIBLE);
				Intent intent = new Intent();
				intent.putExtra("type", "加班");
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initParam() {
		// The title bar height and back icon size come from the screen proportions object.
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(backImg, proportion.title_backH,
				proportion.title_backW);
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.select_post_top);
		backLay = (RelativeLayout) findViewById(R.id.select_post_goback);
		baffleLay = (RelativeLayout) findViewById(R.id.select_post_baffle_layer);
		backImg = (ImageView) findViewById(R.id.select_post_goback_icon);
		listView = (ListView) findViewById(R.id.select_post_listview);
		typeContentLay = (RelativeLayout) findViewById(R.id.select_type_content);
		title = (TextView) findViewById(R.id.select_post_title);
	}
}
