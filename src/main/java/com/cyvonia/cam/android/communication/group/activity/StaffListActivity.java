/*
 * Lets the user pick staff from a department tree, either to create a new discussion group (type
 * 1) or to add members to an existing group (type 2). Department and staff lists come from the
 * app's cache. When either list is empty, the server is asked for departments and then staff in
 * that order, and the replies arrive through the shared handler. Once both lists exist, the code
 * builds the tree, name and phonetic indexes and a DeptAdapter. Picked staff accumulate in
 * addMemberList, shown in a bottom grid, until the finish button sends a create or alter request
 * whose handler reply returns the result to the caller.
 */
package com.cyvonia.cam.android.communication.group.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.adapter.DeptAdapter;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.AddMemberGridViewAdapter;
import com.cyvonia.cam.android.communication.group.task.AlterGroup;
import com.cyvonia.cam.android.communication.group.task.CreateGroup;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.DeptSet;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.task.QueryDeptTask;
import com.cyvonia.cam.android.communication.task.QueryStaffTask;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人列表
 */

public class StaffListActivity extends BaseWatcherActivity {
	/**
	 * Intent extra key for the mode. Value 1 wires the finish button to group creation, value 2 to
	 * adding members, and other values leave it without a listener.
	 */
	public static final String TYPE = "type";
	private ArrayList<Dept> deptList;
	private HashMap<String, String> deptMap = null;
	private XListView staffListView;
	private ArrayList<Staff> staffList = null;
	private DeptAdapter deptAdapter;
	/**
	 * Mode read from the TYPE extra; 1 also hides groupLay.
	 */
	private int type;
	private DeptTree tree;
	private EditText searchBox;
	private TextView cancel, gobackText;
	private CAMApp app;
	private RequestURL res;
	private Utils utils;
	private CodeName cn;
	private HorizontalScrollView scrollView;
	private ImageView deleteImg;
	private Index4phonetic index4phonetic;
	private Index4Str index4name;
	private LinearLayout selDepts;
	private RelativeLayout listBody;
	private LayoutProportion proportion;
	private RelativeLayout addFinishLay, groupLay, gobackLay, searchLay;
	private TextView addFinishText;
	private GridView addMemberGridview;
	/**
	 * Picked staff followed by one placeholder entry from getAddImag. addMember inserts before the
	 * last slot, and handler cases 2 and 3 drop the last element, so the placeholder must stay
	 * last.
	 */
	private ArrayList<Staff> addMemberList;
	private AddMemberGridViewAdapter gridviewAdapter;
	private Staff oldStaff;
	private Group newGroup;
	private String newName;
	private RelativeLayout baffleLayout;
	private HorizontalScrollView hScrollview;
	/**
	 * Pixel width of the bottom grid, computed in alterGridViewWidth and used as the scroll target
	 * in moveHorizontalScrollView.
	 */
	public int width;
	private ImageView goback;

	/**
	 * staffListView must exist before initView, which adds it to listBody and finds the grid used
	 * below. When the cached department list is empty, query(0) starts the department-then-staff
	 * chain. When only staff are missing, query(1) fetches staff alone. Otherwise everything is
	 * built here from cache.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_list_view);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		Intent intent = getIntent();

		type = intent.getIntExtra(TYPE, 0);
		oldGroup = (Group) intent.getSerializableExtra("group");
		oldStaff = (Staff) intent.getSerializableExtra("staff");
		staffList = new ArrayList<Staff>();
		groupLay = (RelativeLayout) findViewById(R.id.group_lay);
		deptList = new ArrayList<Dept>();
		addMemberList = new ArrayList<Staff>();
		if (type == 1) {
			groupLay.setVisibility(View.GONE);
		}

		utils = new Utils();
		staffListView = new XListView(StaffListActivity.this);
		staffListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// On each stop, saves the first visible position and its top offset (0 when no
				// child is attached) into the adapter.
				if (arg1 == OnScrollListener.SCROLL_STATE_IDLE) {
					{
						View v = staffListView.getChildAt(0);
						if (deptAdapter != null) {
							deptAdapter.setStop_position(staffListView
									.getFirstVisiblePosition());
							deptAdapter.setStop_top(v == null ? 0 : v.getTop());
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Cached lists for the current tenant; their sizes decide below whether a server query is
		// needed.
		deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance()
				.getTenant(), false)));
		staffList.addAll(utils.getStaffList(app.getStaffMap(CAMApp
				.getInstance().getTenant(), false)));
		tree = new DeptTree();
		initView();
		int backType = intent.getIntExtra("back_type", 0);
		decideBackText(backType);

		if (deptList.size() > 0) {
			if (staffList.size() > 0) {
				if (oldGroup != null) {
					// Existing group members, and the staff passed in, are handed to utils.setTag
					// before the tree and adapter are built from staffList.
					utils.setTag(staffList, oldGroup.getSubStaff());
				}
				if (oldStaff != null) {
					utils.setTag(staffList, oldStaff);
				}
				// hasTwoBas decides which of the two DeptTree builders links depts and staff; both
				// get the same lists.
				if (tree.hasTwoBas(deptList)) {
					tree.setDeptTree(deptList, staffList);
				} else {
					tree.getDeptTree(deptList, staffList);
				}
				cn = new CodeName();
				deptMap = cn.getDeptName(deptList);
				StaffSet.sort(staffList);
				index4phonetic = new Index4phonetic();
				index4name = new Index4Str();
				// The indexes filled here are what the search box queries through SearchByType, so
				// they must be built before any text is typed.
				new CreIndex(staffList, index4phonetic, index4name);
				deptAdapter = new DeptAdapter(this, staffList, deptList,
						proportion, deptMap, staffListView, null, handler);
				deptAdapter.setContextType(1);
				staffListView.setAdapter(deptAdapter);
				deptAdapter.notifyDataSetChanged();

				// Adds the placeholder so the width computed next already counts its cell.
				addImag(addMemberList);
				alterGridViewWidth();

				gridviewAdapter = new AddMemberGridViewAdapter(
						StaffListActivity.this, addMemberList, proportion);
				// Tapping a head in the bottom grid removes that staff from addMemberList and also
				// tells the adapter, so both views drop the pick.
				gridviewAdapter
						.setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
							public void alterMember(Staff staff) {
								removeMember(staff);
								if (deptAdapter != null) {
									deptAdapter.removeMemberByBottomGrid(staff);
								}
							}
						});
				addMemberGridview.setAdapter(gridviewAdapter);
				gridviewAdapter.notifyDataSetChanged();
			} else {
				query(1);
			}
		} else {
			query(0);
		}

		staffListView.setDividerHeight(0);
		// Pull-to-refresh and load-more are disabled below; onRefresh only ends a refresh if one
		// is started.
		staffListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				staffListView.stopRefresh();

			}

			@Override
			public void onLoadMore() {

			}

		});
		staffListView.setPullRefreshEnable(false);
		staffListView.setPullLoadEnable(false);
	}

	/**
	 * Shared buffer that smallTree fills; each search clears it before refilling.
	 */
	ArrayList<Dept> subtree = new ArrayList<Dept>();
	public final String finish="完成";

	/**
	 * Binds the views, overlays the baffle view with its progress bar (hidden or shown later
	 * around network requests), adds the list, and installs the search and back listeners.
	 */
	public void initView() {
		searchLay = (RelativeLayout) findViewById(R.id.staff_search);
		deleteImg = (ImageView) findViewById(R.id.search_delete);
		searchBox = (EditText) findViewById(R.id.search_box);
		scrollView = (HorizontalScrollView) findViewById(R.id.navDept);
		final ImageView search_img = (ImageView) findViewById(R.id.search_image);
		selDepts = (LinearLayout) findViewById(R.id.sel_depts);
		listBody = (RelativeLayout) findViewById(R.id.list_lay);
		addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
		addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
		addMemberGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		addFinishText = (TextView) findViewById(R.id.add_finish_text);
		goback = (ImageView) findViewById(R.id.goout_select);
		gobackText = (TextView) findViewById(R.id.select_staff_list_back_text);

		gobackLay = (RelativeLayout) findViewById(R.id.goout_select_lay);
		cancel = (TextView) findViewById(R.id.select_cancel);
		baffleLayout = (RelativeLayout) findViewById(R.id.choose_staffs_baffle_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout.addView(baffleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		listBody.addView(staffListView);
		Helper.setHeightAndWidth(goback, proportion.title_backH,
				proportion.title_backW);
		searchLay.getLayoutParams().height = proportion.searchH;

		// Runs before any staff is picked, so width is still 0 here and the grid scrolls to its
		// start.
		moveHorizontalScrollView();
		searchLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBox.requestFocus();
				Helper.showInputMethod(StaffListActivity.this, searchBox);

			}
		});
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focused: icon pinned left with a 10px margin and the box to its right.
				// Unfocused: the box is centered with the icon just left of it.
				if (hasFocus) {
					LayoutParams params1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params1.addRule(RelativeLayout.CENTER_VERTICAL);
					params1.setMargins(10, 0, 0, 0);
					search_img.setLayoutParams(params1);
					LayoutParams params2 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(params2);
				} else {
					LayoutParams params1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
					params1.addRule(RelativeLayout.CENTER_VERTICAL);
					search_img.setLayoutParams(params1);
					LayoutParams params2 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(params2);

				}

			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {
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
				String str = s.toString();
				// Cleared text restores the current department's own staff and sub-departments.
				// The jump flag is set only when the adapter's department line holds more than one
				// entry.
				if (str == null || str.length() == 0) {
					deleteImg.setVisibility(View.GONE);
					if (null == deptAdapter) {
						return;
					}
					Dept dept = deptAdapter.getCurrDeptment();
					deptAdapter.setCurrStaffList(dept.getSubStaffs());
					deptAdapter.setCurrDeptList(dept.getSubDept());
					if (deptAdapter.getDeptLine().size() > 1) {
						deptAdapter.setJumpFlag(true);
					} else {
						deptAdapter.setJumpFlag(false);
					}
					deptAdapter.notifyDataSetChanged();
				} else {
					deleteImg.setVisibility(View.VISIBLE);
					if (null == deptAdapter) {
						return;
					}
					// judgeType yields 0 for name search, 1 for phonetic search (input first
					// converted by PinYin), and 2 for mobile search. Any other value leaves
					// tempList null.
					JudgeSearchType typeJudge = new JudgeSearchType();
					int type = typeJudge.judgeType(str);
					SearchByType typeSearch = new SearchByType(staffList);
					ArrayList<Staff> tempList = null;
					switch (type) {
					case 0:
						tempList = typeSearch.getByName(str, index4name);
						break;
					case 1:
						String trans_str = PinYin.transform(str);
						tempList = typeSearch.getByPhonetic(trans_str,
								index4phonetic);
						break;
					case 2:
						tempList = typeSearch.getByMobile(str);
						break;
					default:
						break;
					}
					// No result set, so the list is emptied.
					if (tempList == null) {
						ArrayList<Staff> mylist = new ArrayList<Staff>();
						subtree.clear();
						deptAdapter.setCurrStaffList(mylist);
						deptAdapter.notifyDataSetChanged();
					} else {
						deptAdapter.setCurrDeptList(new ArrayList<Dept>());
						deptAdapter.setJumpFlag(false);
						ArrayList<Staff> mylist = new ArrayList<Staff>();
						subtree.clear();
						// Hits are limited to the current department and its descendants. Example:
						// current A with children B and C; a hit in C is kept, while a hit in an
						// unrelated D is dropped because its deptid matches no entry in subtree.
						// Sub-departments are hidden during a search.
						subtree = smallTree(deptAdapter.getCurrDeptment());
						boolean isChild = false;
						for (int i = 0; i < tempList.size(); i++) {

							Staff staff = tempList.get(i);
							for (int j = 0; j < subtree.size(); j++) {
								Dept head = subtree.get(j);

								if (staff.getDeptid().equals(head.getId())) {
									isChild = true;
								}
							}
							if (isChild) {
								mylist.add(staff);
								isChild = false;
							}
						}
						deptAdapter.setCurrStaffList(mylist);
						deptAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which restores the department view.
				searchBox.setText("");
			}
		});
		// Cancel and back both close without setting a result.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(StaffListActivity.this, searchBox);
				finish();
			}
		});
		gobackLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Helper.hideInputMethod(StaffListActivity.this, searchBox);
				finish();
			}
		});
	}

	/**
	 * Depth-first, pre-order walk that appends d and every descendant to the shared subtree field
	 * and returns that same list. Example: A with children B (child D) and C gives [A, B, D, C].
	 * Callers must clear subtree first or earlier entries remain.
	 */
	public ArrayList<Dept> smallTree(Dept d) {
		subtree.add(d);
		if (d.getSubDept().size() > 0) {
			for (int i = 0; i < d.getSubDept().size(); i++) {
				smallTree(d.getSubDept().get(i));
			}
		}
		return subtree;
	}

	/**
	 * Posts to the chat query path with version 0. a = 0 sends kind 1 through QueryDeptTask, and a
	 * = 1 sends kind 3 through QueryStaffTask. Other values build the post but send nothing. If
	 * building the JSON fails, the trace is printed and no task runs.
	 */
	public void query(int a) {
		app.getVersionDbHelper(CAMApp.getInstance().getTenant());
		HttpPost post = new HttpPost(res.req(RequestURL.Path.ChatQuery));
		switch (a) {
		case 0:
			QueryDeptTask deptTask = new QueryDeptTask(this, handler, null, app);
			try {
				JSONObject param = new JSONObject();
				JSONObject message = new JSONObject();
				message.put("kind", 1);
				message.put("type", 1);
				message.put("version", 0);
				param.put("message", message);
				post.setEntity(new StringEntity(param.toString(), "utf-8"));
				deptTask.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1:
			QueryStaffTask staffTask = new QueryStaffTask(this, handler, null,
					app);
			try {
				JSONObject param = new JSONObject();
				JSONObject message = new JSONObject();
				message.put("kind", 3);
				message.put("type", 1);
				message.put("version", 0);
				param.put("message", message);
				post.setEntity(new StringEntity(param.toString(), "utf-8"));
				staffTask.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Receives task results on the UI thread. 1 and 0 carry department and staff lists, 2 and 3
	 * report create and alter success, 101 carries an error text, 9702 only unblocks, and 257
	 * updates the department breadcrumb.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Departments arrive first; staff are queried only after they are stored, because
				// the tree build in case 0 needs both.
				deptList.addAll((ArrayList<Dept>) msg.obj);
				query(1);
				break;
			case 0:
				// Replaces staffList with the reply, then repeats the onCreate build: tree, name
				// map, indexes, tags, adapter and bottom grid.
				staffList.clear();
				staffList.addAll((ArrayList<Staff>) msg.obj);
				if (tree.hasTwoBas(deptList)) {
					tree.setDeptTree(deptList, staffList);
				} else {
					tree.getDeptTree(deptList, staffList);
				}

				cn = new CodeName();
				deptMap = cn.getDeptName(deptList);
				index4phonetic = new Index4phonetic();
				index4name = new Index4Str();
				new CreIndex(staffList, index4phonetic, index4name);
				if (oldGroup != null) {
					utils.setTag(staffList, oldGroup.getSubStaff());
				}
				if (oldStaff != null) {
					utils.setTag(staffList, oldStaff);
				}

				staffListView.setAdapter(deptAdapter);
				deptAdapter = new DeptAdapter(StaffListActivity.this,
						staffList, deptList, proportion, deptMap, staffListView,
						null, handler);
				deptAdapter.setContextType(1);
				staffListView.setAdapter(deptAdapter);
				deptAdapter.notifyDataSetChanged();

				addImag(addMemberList);
				alterGridViewWidth();

				gridviewAdapter = new AddMemberGridViewAdapter(
						StaffListActivity.this, addMemberList, proportion);
				gridviewAdapter
						.setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
							public void alterMember(Staff staff) {
								removeMember(staff);
								if (deptAdapter != null) {
									deptAdapter.removeMemberByBottomGrid(staff);
								}
							}
						});
				addMemberGridview.setAdapter(gridviewAdapter);
				gridviewAdapter.notifyDataSetChanged();
				break;
			// Group created. The reply map holds the server recid and createtime. The placeholder
			// is removed before the list is checked and saved, then the passed staff and the user
			// are added via addCreator. The member ids are stored under recid, and the group goes
			// back to the caller.
			case 2: {// 创建成功
				if (baffleLayout != null) {
					baffleLayout.setVisibility(View.GONE);
				}
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String recid = (String) map.get("recid");
				long createtime = (Long) map.get("createtime");
				createGroup(recid, newName, createtime);
				int size = addMemberList.size();
				// Example: [A, B, placeholder] has size 3, so index 2 is removed, leaving [A, B].
				addMemberList.remove(size - 1);
				Utils.setChecked(addMemberList);
				app.updateGroup(CAMApp.getInstance().getTenant(), newGroup);

				Staff selfStaff = app.getStaffMap(
						CAMApp.getInstance().getTenant(), false).get(
						app.getSelfId());

				if (oldStaff != null) {
					utils.addCreator(oldStaff, addMemberList);
				}
				utils.addCreator(selfStaff, addMemberList);
				app.setMemberList(CAMApp.getInstance().getTenant(), recid,
						utils.getStaffIdList(addMemberList));
				newGroup.setSubStaff(addMemberList);
				Intent intent = new Intent();
				intent.putExtra("group", newGroup);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			// Members added. Re-enables the finish button, drops the placeholder, and returns the
			// picked staff under "members".
			case 3: {
				addFinishLay.setClickable(true);
				if (baffleLayout != null) {
					baffleLayout.setVisibility(View.GONE);
				}
				Intent intent = new Intent();
				int num = addMemberList.size();
				addMemberList.remove(num - 1);
				Utils.setChecked(addMemberList);
				intent.putExtra("members", addMemberList);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			// Request failed with a message: unblock, re-enable the button, and show the text.
			case 101: {
				addFinishLay.setClickable(true);
				if (baffleLayout != null) {
					baffleLayout.setVisibility(View.GONE);
				}
				String returnMsg = (String) msg.obj;
				Toast.makeText(StaffListActivity.this, returnMsg,
						Toast.LENGTH_LONG).show();
			}
				break;
			case 9702:
				if (addFinishLay != null) {
					addFinishLay.setClickable(true);
				}
				if (baffleLayout != null) {
					baffleLayout.setVisibility(View.GONE);
				}
				break;
			// Breadcrumb update. With arg1 == 1 the parent is pushed first as topD: a virtual Dept
			// named "全部" when superId equals the literal below, or one loaded from the tenant's
			// department DB. No parent is pushed when superId is null or empty.
			case 257:
				Dept dept = (Dept) msg.obj;
				if (msg.arg1 == 1) {
					if (null == dept.getSuperId()|| dept.getSuperId().equals("")
					|| dept.getSuperId().equals("123456")) {
						if (null != dept.getSuperId()&&dept.getSuperId().equals("123456")){
							Dept vir = new Dept("123456", "全部", "");
							dept.setSuperior(vir);
							topD = vir;
							ds.add(topD);
						}
					} else {
						topD = app.getDeptInfoDbHelper(
								app.getTenant()).getDept(dept.getSuperId());
						ds.add(topD);
					}
				}

				if (dept != null) {
					ds.add(dept);
				}
				// The bar shows only with two or more entries. Every entry but the last is
				// clickable, colored and followed by an arrow; the last stays plain and not
				// clickable.
				if (ds.size() > 1) {
					selDepts.removeAllViews();
					scrollView.setVisibility(View.VISIBLE);
					for (int i = 0; i < ds.size(); i++) {
						TextView nav = new TextView(StaffListActivity.this);
						final Dept d = ds.get(i);
						nav.setText(d.getName());
						nav.setGravity(Gravity.CENTER_VERTICAL);
						nav.setTextSize(17);
						nav.setClickable(false);
						nav.setTag(i);
						nav.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the top entry returns the adapter to it, removes the
								// departments after it, clears the path and hides the bar.
								if (d == topD) {
									ArrayList<Dept> remove = getTopDeptList(topD,
											ds);
									ds.clear();
									deptAdapter.goToLevel(d);
									deptAdapter.removeTopDept(remove);
									DeptSet.sort(topD.getSubDept());
									deptAdapter.notifyDataSetChanged();
									selDepts.removeAllViews();
									scrollView.setVisibility(View.GONE);
								} else {
									// Tapping a middle entry drops its descendants from ds, then
									// walks children from the end. Example: [nav0, arrow, nav1,
									// arrow, nav2] with nav1 (tag 1) tapped: at i = 4, nav2 has
									// tag 2 > 1, so it and the arrow at 3 go. The first pass reads
									// getChildAt(count), which is null and skipped.
									removeSubDepts(ds, d);
									int count = selDepts.getChildCount();
									for (int i = count; i > 0; i--) {
										View vv = selDepts.getChildAt(i);
										if (vv instanceof TextView) {
											if ((Integer) vv.getTag() > (Integer) nav
													.getTag()) {
												selDepts.removeView(vv);
												selDepts.removeView(selDepts
														.getChildAt(i - 1));
											}
										}
									}
									nav.setTextColor(Color.BLACK);
									nav.setClickable(false);
									deptAdapter.setCurrDeptment(d);
									deptAdapter.setCurrDeptList(d.getSubDept());
									deptAdapter.notifyDataSetChanged();
								}
							}
						});
						selDepts.addView(nav);
						ImageView arrow = new ImageView(StaffListActivity.this);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								30, 50);
						arrow.setLayoutParams(param);
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_arrownext_a);
						arrow.setImageBitmap(bitmap);
						if (i == ds.size() - 1) {
						} else {
							nav.setClickable(true);
							nav.setTextColor(Color.parseColor("#1BCBFF"));
							selDepts.addView(arrow);
						}
					}
				}
				// Waits 50 ms, then posts back to the UI thread so the bar scrolls fully right and
				// shows the newest entry.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_RIGHT);
							}
						});
					}
				}, 50);
				return;
			default:
				break;
			}
		}

	};

	/**
	 * One column per entry with no stretch, so the grid is one row inside the horizontal scroll
	 * view. Example: staff_headH 100 and 3 entries give 3*100 + 4*100/10 = 340; the integer
	 * division truncates.
	 */
	public void alterGridViewWidth() {
		width = addMemberList.size() * proportion.staff_headH
				+ (addMemberList.size() + 1) * proportion.staff_headH * 1 / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		addMemberGridview.setLayoutParams(params);
		addMemberGridview.setHorizontalSpacing(proportion.staff_headH * 1 / 10);
		addMemberGridview.setColumnWidth(proportion.staff_headH);
		addMemberGridview.setStretchMode(GridView.NO_STRETCH);
		addMemberGridview.setNumColumns(addMemberList.size());
	}

	/**
	 * Delayed 200 ms so the scroll uses the width just applied to the grid, bringing the
	 * placeholder cell into view.
	 */
	public void moveHorizontalScrollView() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				hScrollview.scrollTo(width, 0);
			}
		}, 200);
	}

	/**
	 * Inserts before the placeholder, so the pre-insert size equals the picked count afterwards.
	 * Example: [A, placeholder] plus B gives [A, B, placeholder] and label "完成(2)". A fresh
	 * listener for the mode is set on every add.
	 */
	public void addMember(Staff staff) {
		int size = addMemberList.size();
		addMemberList.add(size - 1, staff);
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		float dimen = addFinishText.getPaint().measureText(
				addFinishText.getText().toString());
		int lay = proportion.appraise_btn_w;
		if (addMemberList.size() > 1) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish+"(" + size + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			switch (type) {
			case 1:
				addFinishLay.setOnClickListener(new FinishOnclick());
				break;
			case 2:
				addFinishLay.setOnClickListener(new AlterGroupFinish());
				break;
			}
		}

	}

	/**
	 * Removes only the first entry whose id matches. The label uses the pre-removal size minus 2.
	 * Example: [A, B, placeholder] without B shows "完成(1)". With only the placeholder left, the
	 * plain label returns and the button loses its listener.
	 */
	public void removeMember(Staff staff) {
		int size = addMemberList.size();
		for (int i = 0; i < size; i++) {
			Staff staff_head = addMemberList.get(i);
			if (staff_head.getId().equals(staff.getId())) {
				addMemberList.remove(staff_head);
				break;
			}
		}
		gridviewAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		addFinishText.setText(finish+"(" + (size - 2) + ")");
		if (addMemberList.size() < 2) {
			addFinishText.setText(finish);
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}

	}

	/**
	 * Adds the picks to oldGroup. The clicked view is made unclickable until handler case 3, 101
	 * or 9702 re-enables it, and the overlay shows meanwhile. Sends kind 2, type 4 with group_id
	 * and add_members on the unlimited executor.
	 */
	class AlterGroupFinish implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			arg0.setClickable(false);
			if (baffleLayout != null) {
				baffleLayout.setVisibility(View.VISIBLE);
			}
			AlterGroup addGroupMember = new AlterGroup(StaffListActivity.this,
					handler, null, app);
			HttpPost post = new HttpPost(res.req(RequestURL.Path.ChatOperation));
			try {
				JSONObject param = new JSONObject();
				JSONObject message = new JSONObject();
				JSONObject body = new JSONObject();
				JSONArray members = new JSONArray();

				utils.setMember(members, addMemberList);

				body.put("group_id", oldGroup.getId());
				body.put("add_members", members);
				message.put("body", body);
				message.put("kind", 2);
				message.put("type", 4);
				param.put("message", message);
				post.setEntity(new StringEntity(param.toString(), "utf-8"));
				addGroupMember.executeOnExecutor(
						ThreadUtilUnlimited.getThreadPoolExecutor(),
						new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
				baffleLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates a group named "讨论组" whose members are the picks, the staff passed in (when its id is
	 * non-empty) and the user, sent as kind 2, type 1. Success arrives as handler case 2.
	 */
	class FinishOnclick implements OnClickListener {
		RelativeLayout view;
		LayoutInflater inflater;
		ColorDrawable dw;
		BlueDialog pop;
		EditText groupName;
		Button submit;
		Button cancel;

		@Override
		public void onClick(View arg0) {
			newName = "讨论组";
			baffleLayout.setVisibility(View.VISIBLE);
			HttpPost post;
			post = new HttpPost(res.req(RequestURL.Path.ChatOperation));
			CreateGroup createGroup = new CreateGroup(StaffListActivity.this, handler,
					null, app);
			String name = newName;
			try {
				JSONObject param = new JSONObject();
				JSONObject message = new JSONObject();
				JSONObject body = new JSONObject();
				JSONObject group = new JSONObject();
				JSONArray members = new JSONArray();
				utils.setMember(members, addMemberList);
				if (oldStaff != null && !StringUtil.isEmpty(oldStaff.getId())) {
					utils.addCreator(members, oldStaff.getId());
				}
				utils.addCreator(members, app.getSelfId());
				group.put("name", name);
				group.put("description", "");
				body.put("group", group);
				body.put("members", members);
				message.put("kind", 2);
				message.put("type", 1);
				message.put("body", body);

				param.put("message", message);
				post.setEntity(new StringEntity(param.toString(), "utf-8"));
				createGroup.executeOnExecutor(
						ThreadUtilUnlimited.getThreadPoolExecutor(),
						new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
				// On a JSON or entity failure nothing is sent, so the overlay is hidden here.
				baffleLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the local Group from the server id and creation time. The name comes from the newName
	 * field set in FinishOnclick, not from the name argument.
	 */
	public void createGroup(String id, String name, long creattime) {
		newGroup = new Group();
		newGroup.setId(id);
		newGroup.setName(newName);
		newGroup.setCreatorId(app.getSelfId());
		newGroup.setCreatTime(creattime);
		newGroup.setDelete(false);
		newGroup.setDescription("");
		newGroup.setMemo("");
		newGroup.setPhonetic("");
		newGroup.setReadOnly(false);

	}

	/**
	 * Returns the entries after startDept, matched by identity. Example: [top, X, Y] with top
	 * gives [X, Y]. If startDept appears twice, the tail after each match is appended.
	 */
	private ArrayList<Dept> getTopDeptList(Dept startDept,
			ArrayList<Dept> ourceDepts) {
		ArrayList<Dept> result = new ArrayList<Dept>();
		for (int i = 0; i < ourceDepts.size(); i++) {
			Dept dept = ourceDepts.get(i);
			if (startDept == dept) {
				for (int j = i + 1; j < ourceDepts.size(); j++) {
					result.add(ourceDepts.get(j));
				}
			}
		}
		return result;
	}

	/**
	 * Removes from ds each child of dept that ds contains, recursing only into children that were
	 * found and removed.
	 */
	private void removeSubDepts(List<Dept> ds, Dept dept) {
		List<Dept> subDept = dept.getSubDept();
		for (int i = 0; i < subDept.size(); i++) {
			Dept d = subDept.get(i);
			if (ds.contains(d)) {
				ds.remove(d);
				if (d.getSubDept() != null) {
					removeSubDepts(ds, d);
				}
			}
		}
	}

	public Group oldGroup;
	/**
	 * First breadcrumb entry; tapping it resets the path.
	 */
	Dept topD;
	/**
	 * Breadcrumb path in display order, built by handler case 257.
	 */
	ArrayList<Dept> ds = new ArrayList<Dept>();

	/**
	 * Builds a local id from the self id with its tail replaced by the current millis. Example: a
	 * 20-character self id and a 13-digit time keep the first 7 characters. The self id must be at
	 * least as long as the time string, or substring throws.
	 */
	public void CreateGroup(String name) {
		newGroup = new Group();
		int a = app.getSelfId().length();
		int b = ("" + System.currentTimeMillis()).length();
		String s = app.getSelfId().substring(0, a - b)
				+ System.currentTimeMillis();
		newGroup.setId(s);
		newGroup.setCreatTime(System.currentTimeMillis());
		newGroup.setCreatorId(app.getSelfId());
		newGroup.setDescription(name);
		newGroup.setName(name);
		newGroup.setReadOnly(false);
	}

	/**
	 * Builds the placeholder entry for the last grid cell, with the fixed name, id and icon name
	 * below.
	 */
	public static Staff getAddImag() {
		Staff staff_last = new Staff();
		AvatarImage icon = new AvatarImage();
		icon.setName("2130838352");
		staff_last.setIconCustom(icon);
		staff_last.setName("添加");
		staff_last.setId("345");
		return staff_last;
	}

	/**
	 * Appends the placeholder when the list is empty, or when the last id differs from the literal
	 * checked below.
	 */
	public static void addImag(ArrayList<Staff> list) {
		int size = list.size();
		if (size > 0) {
			Staff staff = list.get(size - 1);
			if (!staff.getId().equals("123")) {
				list.add(StaffListActivity.getAddImag());
			}
		} else {
			list.add(StaffListActivity.getAddImag());
		}
	}

	/**
	 * Back hides the keyboard and finishes with no result, consuming the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Helper.hideInputMethod(StaffListActivity.this, searchBox);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Values 10 and 12 show the group label and 11 the chat-info label; any other value leaves the
	 * layout's text.
	 */
	private void decideBackText(int back_type) {
		switch (back_type) {
		case 10:
			gobackText.setText(R.string.commu_group);
			break;
		case 11:
			gobackText.setText(R.string.commu_chat_info);
			break;
		case 12:
			gobackText.setText(R.string.commu_group);
			break;
		default:
			break;
		}
	}
}
