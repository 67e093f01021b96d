/*
 * Shows a grid of collected faces for one review status (waiting, passed or rejected) and lets the
 * user approve or reject selected faces in a batch. onCreate reads the status, faceId and
 * back-label extras, builds the navigation bar, then the body, wires the listeners and calls
 * post() to request the list; ListHandler parses the reply into CollectFace objects and switchPage
 * chooses between the grid and the empty page. The adapter's audit map holds the selection: its
 * keys become the face-id array for a pass or reject request, and AuditHandler removes those
 * faces, broadcasts the result and clears the map. The title drop-down changes the status and
 * reloads the list.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.face.adapter.FaceAuditListAdapter;
import com.cyvonia.cam.android.phone.face.adapter.FaceAuditListAdapter.CallBack;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸列表
 */
public class FaceAuditListActivity extends BaseWatcherActivity {
	/**
	 * @Fields status :0已通过，1已驳回,2待审批
	 */
	private int status;

	/**
	 * Root layout of navigation_bar; the progress overlay is added to it as its last child.
	 */
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout titlePullLayout = null;
	private ImageView titlePull = null;
	private RelativeLayout body = null;

	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	/**
	 * Label from the "back" extra; when it is empty, initNavigationBar shows "返回" but whenCancel
	 * shows "工作".
	 */
	private String backStr;

	private RelativeLayout rightLayout = null;
	private TextView rightText = null;
	private final String CANCEL = "取消";
	private final String ONE_KEY = "全选";
	/**
	 * WAIT, PASS and REJECT become the title text when the matching drop-down option is picked.
	 */
	private final String WAIT = "待审批";
	private final String PASS = "已通过";
	private final String REJECT = "已驳回";
	/**
	 * onActivityResult only takes the returned face list when the result is RESULT_OK and carries
	 * this request code.
	 */
	private final int REQUEST_CODE_AUDIT = 33;

	/**
	 * Screen proportions, assigned in initNavigationBar; initBody and showReasonDialog size their
	 * views from it, so it must be set before either runs.
	 */
	private LayoutProportion lp = null;

	private View bodyView = null;
	private GridView mListView = null;
	private RelativeLayout pullListLayout = null;
	private RelativeLayout emptyPageLayout = null;

	private TextView selectAll;
	private TextView cancelAll;

	private TextView passBtn;
	private TextView rejeBtn;

	private LinearLayout auditLayout;

	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;

	private View empPage = null;
	private View pullDownView = null;
	private RelativeLayout pullLayout = null;
	private RelativeLayout pullWaitLayout = null;
	private RelativeLayout pullPassLayout = null;
	private RelativeLayout pullRejectLayout = null;

	private FaceAuditListAdapter adapter = null;
	/**
	 * Initial empty list handed to the adapter; every later load replaces the adapter's list
	 * through setList instead of changing this field.
	 */
	private ArrayList<CollectFace> list = null;
	/**
	 * Mirrors whether pullDownView is shown; every tap on the grid, the extra area or a face
	 * checks it and closes the drop-down.
	 */
	private boolean isPullDownViewVisible = false;
	/**
	 * Lets switchPage toggle the empty page only when the state actually changes.
	 */
	private boolean isEmptyPageViewVisible = false;
	private int offset = 0;
	private boolean isLoadingMore = false;
	private boolean isRefresh = false;
	/**
	 * Pushed into the adapter with setEditting; set back to false by whenCancel and after a
	 * successful audit.
	 */
	private boolean isEditting = false;
	/**
	 * Face id from the "faceId" extra; ListHandler matches it once and then sets it to "" so later
	 * reloads do not match it again.
	 */
	private String faceId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// System bar setup runs before super.onCreate and before any content view is set.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Status defaults to 2 (waiting) when the extra is absent.
			status = intent.getIntExtra("status", 2);
		}
		faceId = intent.getStringExtra("faceId");
		backStr = intent.getStringExtra("back");
		offset = 0;
		// navigation_bar supplies the title bar and the body container; initNavigationBar has to
		// run before initBody because it assigns lp and body, which initBody uses.
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		// The list must exist before initBody passes it to the new adapter.
		list = new ArrayList<CollectFace>();
		initBody();
		// Listeners are wired only after initBody, since they use adapter, selectAll, cancelAll
		// and the grid.
		listener();
		// Loads the faces for the starting status and shows the progress overlay.
		post();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_AUDIT) {
			// The returned "faceList" replaces the grid contents, and switchPage then decides
			// between the grid and the empty page.
			ArrayList<CollectFace> list = (ArrayList<CollectFace>) data.getSerializableExtra("faceList");
			if (list != null && adapter != null) {
				adapter.setList(list);
				switchPage();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void listener() {
		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// This color is overwritten right after selectAll succeeds, so it only stays when
				// there is no adapter.
				tv.setTextColor(Color.parseColor("#2DD4FF"));
				if (adapter != null) {
					adapter.selectAll();
					tv.setTextColor(Color.parseColor("#1BCAFE"));
					cancelAll.setTextColor(Color.parseColor("#979797"));
					passBtn.setTextColor(Color.parseColor("#979797"));
					rejeBtn.setTextColor(Color.parseColor("#979797"));
					// The pass/reject bar follows whether the audit map has any entries after
					// everything is selected.
					if (adapter.getAuditMap().size() > 0) {
						auditLayout.setVisibility(View.VISIBLE);
					} else {
						auditLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		cancelAll.setOnClickListener(new CanceEditlListener());
		backLayout.setOnClickListener(new backListener());

		adapter.setCallBack(new CallBack() {

			@Override
			public void onListenClickedFace(CollectFace pf, int position) {
				// Tapping a face also closes the status drop-down.
				if (isPullDownViewVisible) {
					hidePullDownView();
				}
			}

			@Override
			public void onListenPageStatus(boolean isEdit) {
				if (isEdit) {
					RelativeLayout right = rightLayout;
					if (backText != null) {
						ImageView icon = backIcon;
					}
				}
			}

			@Override
			public void onListenAuditMap(HashMap<String, String> map) {
				// A null or empty selection hides the bar and runs whenCancel, which leaves edit
				// mode and clears the map.
				if (map == null || map.size() == 0) {
					if (auditLayout != null) {
						auditLayout.setVisibility(View.GONE);
						whenCancel();
					}
				} else {
					if (auditLayout != null) {
						auditLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Taps on the extra area only close the drop-down.
		RelativeLayout extraR = (RelativeLayout) bodyView.findViewById(R.id.face_audit_list_extra_layout);
		extraR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPullDownViewVisible) {
					hidePullDownView();
				}
			}

		});
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPullDownViewVisible) {
					hidePullDownView();
				}
				// Returning false leaves the touch to the grid, so scrolling and item clicks still
				// work.
				return false;
			}
		});

		passBtn.setOnClickListener(new PassListener());
		rejeBtn.setOnClickListener(new RejectListener());
	}

	class OneKeyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (adapter != null) {
				adapter.oneKey();
			}
		}
	}

	/**
	 * 取消编辑监听
	 */
	class CanceEditlListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// whenCancel clears the selection and edit state; the three action labels are then
			// greyed.
			whenCancel();
			selectAll.setTextColor(Color.parseColor("#979797"));
			passBtn.setTextColor(Color.parseColor("#979797"));
			rejeBtn.setTextColor(Color.parseColor("#979797"));
		}
	}

	/**
	 * 通过
	 */
	class PassListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			tv.setTextColor(Color.parseColor("#1BCAFE"));
			cancelAll.setTextColor(Color.parseColor("#979797"));
			selectAll.setTextColor(Color.parseColor("#979797"));
			rejeBtn.setTextColor(Color.parseColor("#979797"));

			// Keys of the audit map become [{"faceid": ...}]; nothing is sent when no key
			// qualifies.
			JSONArray ids = getFaceIds();
			if (ids != null && ids.length() > 0) {
				// Type 0 means pass, with no reason; the overlay stays until AuditHandler hides
				// it.
				FaceHttp.post(FaceAuditListActivity.this, new AuditHandler(), ids, 0, null);
				proBarVisible();
			}

		}

	}

	/**
	 * 拒绝
	 */
	class RejectListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			tv.setTextColor(Color.parseColor("#1BCAFE"));
			cancelAll.setTextColor(Color.parseColor("#979797"));
			passBtn.setTextColor(Color.parseColor("#979797"));
			selectAll.setTextColor(Color.parseColor("#979797"));

			// A reject request is only sent once the reason dialog is confirmed.
			showReasonDialog();
		}

	}

	/**
	 * 初始化View
	 */
	private void initBody() {
		LayoutInflater inflater = LayoutInflater.from(this);
		bodyView = (RelativeLayout) inflater.inflate(R.layout.body_face_audit_list, null);

		mListView = (GridView) bodyView.findViewById(R.id.face_audit_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		selectAll = (TextView) bodyView.findViewById(R.id.select_all);
		cancelAll = (TextView) bodyView.findViewById(R.id.clear_all);
		pullListLayout = (RelativeLayout) bodyView.findViewById(R.id.face_audit_list_pull);
		emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.face_audit_empty_layout);
		passBtn = (TextView) bodyView.findViewById(R.id.face_audit_list_pass);
		rejeBtn = (TextView) bodyView.findViewById(R.id.face_audit_list_reject);
		auditLayout = (LinearLayout) bodyView.findViewById(R.id.face_audit_list_ope_layout);

		body.addView(bodyView);

		// The adapter starts with the same list instance held in the list field.
		adapter = new FaceAuditListAdapter(FaceAuditListActivity.this, list);
		mListView.setAdapter(adapter);

		empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
		LinearLayout layoutH = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
		ImageView icon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);

		// Spacer height is half of layoutH minus half of (itemH + 2*face); for example layoutH
		// 1000, itemH 100, face 50 gives 500 - 100 = 400.
		layoutH.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + lp.face * 2) / 2;
		layoutH.getLayoutParams().width = lp.face * 2;
		icon.getLayoutParams().height = lp.face * 2;
		icon.getLayoutParams().width = lp.face * 2;

		emptyPageLayout.addView(empPage);

		pullDownView = (RelativeLayout) inflater.inflate(R.layout.title_pull_down_list_face_audit, null);
		pullLayout = (RelativeLayout) pullDownView.findViewById(R.id.face_audit_pull_down_list_layout);
		pullWaitLayout = (RelativeLayout) pullDownView.findViewById(R.id.face_audit_pull_down_list_wait_layout);
		pullPassLayout = (RelativeLayout) pullDownView.findViewById(R.id.face_audit_pull_down_list_pass_layout);
		pullRejectLayout = (RelativeLayout) pullDownView.findViewById(R.id.face_audit_pull_down_list_reject_layout);
		ViewGroup.LayoutParams paramsL = pullLayout.getLayoutParams();
		// Drop-down width is 47% of the layout width, e.g. 1080 gives (int) 507.6 = 507.
		paramsL.width = (int) (lp.layoutW * 0.47);
		ViewGroup.LayoutParams paramsW = pullWaitLayout.getLayoutParams();
		// Each option row is 71.6% of itemH, e.g. itemH 100 gives 71.
		paramsW.height = (int) (lp.itemH * 0.716);
		ViewGroup.LayoutParams paramsP = pullPassLayout.getLayoutParams();
		paramsP.height = (int) (lp.itemH * 0.716);
		ViewGroup.LayoutParams paramsR = pullRejectLayout.getLayoutParams();
		paramsR.height = (int) (lp.itemH * 0.716);
		pullListLayout.addView(pullDownView);
		// Stays hidden until the title arrow is tapped.
		pullDownView.setVisibility(View.GONE);

		//标题下拉区域
		titlePullLayout = (RelativeLayout) findViewById(R.id.navigation_title_pull_layout);
		titlePull = (ImageView) findViewById(R.id.navigation_title_pull);
		titlePull.setVisibility(View.VISIBLE);
		titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
		// Toggles the drop-down; the arrow drawable switches between the down and up images to
		// match.
		titlePullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPullDownViewVisible) {
					hidePullDownView();
				} else {
					isPullDownViewVisible = true;
					pullDownView.setVisibility(View.VISIBLE);
					titlePull.setBackgroundResource(R.drawable.top_arrowd_up_n);
				}
			}
		});
		pullWaitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 待审批
				title.setText(WAIT);
				// Waiting is status 2; unlike the pass and reject options, this one keeps the
				// current edit state and selection.
				status = 2;
				offset = 0;
				post();
				hidePullDownView();
				if (adapter != null) {
					// Emptying the grid keeps the previous status's faces from showing while the
					// new request runs.
					adapter.setList(new ArrayList<CollectFace>());
				}
				titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
				progressbar.setVisibility(View.VISIBLE);
			}
		});
		pullPassLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已通过
				title.setText(PASS);
				// Passed is status 0.
				status = 0;
				offset = 0;
				post();
				hidePullDownView();
				if (adapter != null) {
					adapter.setList(new ArrayList<CollectFace>());
				}
				// Clears any selection made on the previous list and hides the action bar.
				whenCancel();
				titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
				progressbar.setVisibility(View.VISIBLE);
			}
		});
		pullRejectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已驳回
				title.setText(REJECT);
				// Rejected is status 1.
				status = 1;
				offset = 0;
				post();
				hidePullDownView();
				if (adapter != null) {
					adapter.setList(new ArrayList<CollectFace>());
				}
				whenCancel();
				titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
				progressbar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化导航栏
	 */
	private void initNavigationBar() {
		// Proportions come from the application singleton and are used for every size set below.
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		// Container that initBody fills with the face grid.
		body = (RelativeLayout) findViewById(R.id.navigation_body);

		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightText = (TextView) findViewById(R.id.navigation_right_text);
		//标题
		title.setText("人脸审批");

		//返回键+标志
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		if (backIcon != null) {
			backIcon.setVisibility(View.VISIBLE);
		}

		//右键
		rightText.setText(ONE_KEY);

		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

		LayoutInflater inflater = LayoutInflater.from(this);
		// Progress overlay spans the full screen height; it is added last to the root
		// RelativeLayout, so it is drawn above the other children.
		progressbar = (RelativeLayout) inflater.inflate(R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		pbText.setText("请稍等...");
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
	}

	/**
	 * 获取ids的jsonArray
	 * 
	 * @return
	 */
	private JSONArray getFaceIds() {
		JSONArray array = new JSONArray();
		if (adapter != null) {
			HashMap<String, String> auditMap = adapter.getAuditMap();
			if (auditMap != null) {
				Iterator<Entry<String, String>> it = auditMap.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					String key = entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("faceid", key);
							array.put(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return array;
	}

	/**
	 * 点击返回键处理
	 */
	class backListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			whenback();
		}

	}

	/**
	 * 取消编辑，切换右键返回键icon 隐藏操作View
	 */
	private void whenCancel() {
		if (rightLayout != null) {
			rightLayout.setVisibility(View.GONE);
		}
		if (backText != null) {
			if (!StringUtil.isEmpty(backStr)) {
				backText.setText(backStr);
			} else {
				// Default label here is "工作", not the "返回" used when the bar is first built.
				backText.setText("工作");
			}
			if (backIcon != null) {
				backIcon.setVisibility(View.VISIBLE);
			}
			backLayout.setOnClickListener(new backListener());
		}
		isEditting = false;
		if (adapter != null) {
			adapter.setEditting(isEditting);
			adapter.cleanAuditMap();
		}

		if (auditLayout != null) {
			auditLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the map's values, not its keys, and broadcasts them with action
	 * "upload_todo_list_filter" and function 6. For example, {"a1":"v1"} sends ids ["v1"]. A null
	 * or empty map sends nothing, so callers must call it before clearing the audit map.
	 */
	public void sendBoast(HashMap<String, String> map) {
		if (map != null && map.size() > 0) {
			ArrayList<String> ids = new ArrayList<String>();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				ids.add(map.get(key));
			}
			Intent intent = new Intent("upload_todo_list_filter");
			intent.putExtra("ids", ids);
			intent.putExtra("function", 6);
			sendBroadcast(intent);
		}
	}

	/**
	 * 显示空页面
	 */
	private void showEmptyBody() {
		emptyPageLayout.setVisibility(View.VISIBLE);
		isEmptyPageViewVisible = true;
	}

	/**
	 * 隐藏空页面
	 */
	private void hideEmptyBody() {
		// Makes the grid visible again along with hiding the empty layout.
		mListView.setVisibility(View.VISIBLE);
		emptyPageLayout.setVisibility(View.GONE);
		isEmptyPageViewVisible = false;
	}

	/**
	 * 隐藏标题下拉列表
	 */
	private void hidePullDownView() {
		// Resets the flag, hides the list and restores the down arrow; it is safe to call when
		// already hidden.
		isPullDownViewVisible = false;
		pullDownView.setVisibility(View.GONE);
		titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
	}

	/**
	 * post列表数据
	 */
	private void post() {
		// Requests the faces for the current status; the reply arrives in ListHandler, whose
		// Handler is bound to the thread that created it, here the UI thread.
		FaceHttp.post(this, new ListHandler(), status);
		proBarVisible();
	}

	private class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden for every reply, including empty ones.
			proBarGone();
			if (msg == null || msg.obj == null) {
				isLoadingMore = false;
				isRefresh = false;
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				// On success each faceinfo entry becomes a CollectFace tagged with the current
				// status; entries without a faceid are dropped.
				if (Helper.check(json)) {
					JSONArray faceinfo = json.optJSONArray("faceinfo");
					if (faceinfo != null) {
						ArrayList<CollectFace> list = new ArrayList<CollectFace>();
						int coverFaceIndex = -1;
						CollectFace coverFace = null;
						for (int i = 0; i < faceinfo.length(); i++) {
							try {
								JSONObject obj = (JSONObject) faceinfo.get(i);
								if (obj != null) {
									CollectFace face = new CollectFace();
									face.setFaceId(obj.optString("faceid"));
									face.setFileId(obj.optString("fileid"));
									face.setStaName(obj.optString("staffname"));
									face.setDepName(obj.optString("deptname"));
									face.setStatus(status);
									if (!StringUtil.isEmpty(face.getFaceId())) {
										list.add(face);
										//记录传入的faceId对应的人脸，只匹配一次
										if (!StringUtil.isEmpty(faceId) && faceId.equals(face.getFaceId())) {
											coverFaceIndex = list.size() - 1;
											coverFace = face;
											faceId = "";
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (adapter != null) {
							adapter.setList(list);
						}
						switchPage();
						// When the passed face was found, the action bar is shown at once.
						if (coverFace != null && coverFaceIndex >= 0) {
							auditLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// On failure the page state is refreshed and the server's explanation is shown
					// as a toast.
					switchPage();
					String explanation = json.optString("explanation");
					T.showShort(FaceAuditListActivity.this, explanation);
				}
			}
			isLoadingMore = false;
			isRefresh = false;
		}
	}

	/**
	 * 切换空页面还是列表页面
	 */
	private void switchPage() {
		// A null list counts as empty; a visibility change happens only when the empty/non-empty
		// state differs from isEmptyPageViewVisible.
		if (adapter != null) {
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				if (!isEmptyPageViewVisible) {
					showEmptyBody();
				}
			} else {
				if (isEmptyPageViewVisible) {
					hideEmptyBody();
				}
			}
		}
	}

	/**
	 * 进度条隐藏
	 */
	private void proBarGone() {
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * 进度条显示
	 */
	private void proBarVisible() {
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**返回处理*/
	private void whenback() {
		// Both the title back button and the hardware back key end the activity here.
		finish();
	}

	/**
	 * 显示拒绝输入框
	 */
	private void showReasonDialog() {
		// The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
		final CustomDialog mDialog = new CustomDialog(FaceAuditListActivity.this);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) layout.findViewById(R.id.face_audit_reason);
		// Input height follows the table-row height from lp.
		reason.getLayoutParams().height = lp.tableRowH;

		mDialog.setTitle("驳回原因");
		mDialog.setView(layout);
		mDialog.setCancelable(false);

		mDialog.setPositiveButton("驳回", new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The reason is sent as typed, and it may be empty.
				String re = reason.getText().toString();

				JSONArray ids = getFaceIds();
				if (ids != null && ids.length() > 0) {
					// Type 1 means reject, with the reason text.
					FaceHttp.post(FaceAuditListActivity.this, new AuditHandler(), ids, 1, re);
					proBarVisible();
				}
			}
		});
		mDialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	private class AuditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden for every reply; a missing message is ignored.
			proBarGone();
			if (msg == null || msg.obj == null) {
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				// On success edit mode ends and every face whose id is a key in the audit map is
				// removed from the adapter's list.
				if (Helper.check(json)) {
					T.showLong(FaceAuditListActivity.this, "审批成功");
					if (auditLayout != null) {
						auditLayout.setVisibility(View.GONE);
					}
					isEditting = false;
					if (adapter != null) {
						adapter.setEditting(isEditting);
						//从列表中移除已审批的人脸，再刷新adapter
						HashMap<String, String> map = adapter.getAuditMap();
						ArrayList<CollectFace> list = (ArrayList<CollectFace>) adapter.getList();
						if (map != null && list != null) {
							for (int i = 0; i < list.size(); i++) {
								CollectFace face = list.get(i);
								if (face != null && map.get(face.getFaceId()) != null) {
									// Stepping i back after a removal keeps the next face from
									// being skipped. For example, with [A, B, C] and A, B
									// selected: A is removed at 0, i returns to 0, B is removed,
									// and C stays.
									list.remove(i);
									i--;
								}
							}
						}
						// The broadcast reads the audit map, so it has to run before cleanAuditMap
						// below.
						sendBoast(adapter.getAuditMap());
						adapter.setList(list);
						adapter.cleanAuditMap();
						// When no faces remain, the screen leaves edit mode and shows the empty
						// page.
						if (list.size() == 0) {
							whenCancel();
							showEmptyBody();
						}
					}
				} else {
					// On failure the server's explanation is shown, or "审批失败" when it is empty.
					String explanation = json.optString("explanation");
					if (!StringUtil.isEmpty(explanation)) {
						T.showLong(FaceAuditListActivity.this, explanation);
					} else {
						T.showLong(FaceAuditListActivity.this, "审批失败");
					}
				}
			}
		}
	}

	/**
	 * 拦截返回键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and finishes the activity, the same as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static final String EXTRA_FUNCTION = "function";
	public static final String EXTRA_IS_SELF_CAN_DEL = "is_self_can_del";
	public static final String EXTRA_IMAGE_MAX = "image_max";
	public static final String EXTRA_IMAGE_MAXNUM = "image_max_num";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";
}
