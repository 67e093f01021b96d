package com.cyvonia.cam.android.needdealt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.needdealt.bean.ActionBean;
import com.cyvonia.cam.android.needdealt.bean.TodoinfoBean;
import com.cyvonia.cam.android.needdealt.bean.ViewBean;
import com.cyvonia.cam.android.needdealt.task.FreeFlowTask;
import com.cyvonia.cam.android.needdealt.task.GetTodoInfoTask;
import com.cyvonia.cam.android.needdealt.view.AutoincrementView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneApprovalDetailActivity extends BaseWatcherActivity {
	private ImageView img_back;
	private TextView tv_back;
	private AutoincrementView aView;
	private TextView tv_title;
	private TodoinfoBean todoInfoBean;
	/**
	 * Filled only by parseDatas, with each staff row's raw JSON string as both key and value;
	 * clickHandler reads it when no top-level field matches the tapped row's name.
	 */
	private HashMap<String, String> tableStaff = new HashMap<String, String>();// 列表内的人员
	private ArrayList<Staff> allStaffList = new ArrayList<Staff>();

	private CAMApp app;
	/**
	 * Tenant staff directory fetched in clickHandler and used to swap parsed Staff entries for
	 * directory entries with the same id.
	 */
	private HashMap<String, Staff> staffMap;

	private String titleText;
	private String backText;
	private String auditid;
	private String typeid;
	private LayoutProportion lp;
	
	private String billname;

	private int from = 0 ; //为1时不显示操作按钮
	private RelativeLayout nodataLayout;
	private RelativeLayout baffleLayout;
	private RelativeLayout titeLayout;

	private LinearLayout btnLayout; 

	/**
	 * Stays null until registReceiver runs; a non-null value prevents a second registration and
	 * tells onDestroy there is something to unregister.
	 */
	private DownReceiver downReceiver;

	/**
	 * Broadcasts on this action are expected to carry a FileBean under "extra_file_bean", which
	 * DownReceiver passes to the detail view.
	 */
	private IntentFilter downFilter = new IntentFilter("file_progress_intent_filter");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_phoneapproval_detail);
		// lp supplies the pixel sizes used for the title bar, the empty-state image and the action
		// buttons.
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// All extras are read before initUI, because initUI shows titleText and backText and needs
		// lp.
		auditid = (String) getIntent().getStringExtra("id");
		typeid = (String) getIntent().getStringExtra("typeid");
		billname = (String) getIntent().getStringExtra("billname");
		titleText = (String) getIntent().getStringExtra("title");
		backText = (String) getIntent().getStringExtra("back");
		from = (int) getIntent().getIntExtra("from",0);

		// initUI must run before requestData, since requestData shows baffleLayout, which initUI
		// looks up.
		initUI();
		requestData(auditid);
		registReceiver();
	}
	
	/**
	 * 获取待办详情
	 * 
	 * @param id
	 */
	private void requestData(String id) {
		// The overlay stays on until mHandler receives the task's reply, and mHandler turns it off
		// for any message.
		Helper.waitingOn(baffleLayout);
		GetTodoInfoTask task = new GetTodoInfoTask(this, mHandler, null);
		task.exe(id, billname, typeid);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Turned off first so the overlay closes even for message codes the switch ignores.
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				todoInfoBean = (TodoinfoBean) msg.obj;
				if (todoInfoBean != null) {
					// The server title replaces the title shown from the Intent only when it is
					// not empty.
					titleText = todoInfoBean.title;
					if (!StringUtil.isEmpty(titleText)) {
						tv_title.setText(titleText);
					}
					aView.initUI(parse2ViewBean(todoInfoBean), lp);
					// With from set to 1 the item is view-only, so no action buttons are built.
					if(from == 1){
						btnLayout.setVisibility(View.GONE);
					}else{
						parseButton(todoInfoBean.getActionBeans());
					}
					aView.setVisibility(View.VISIBLE);
					nodataLayout.setVisibility(View.GONE);
				} else {
					T.showShort(PhoneApprovalDetailActivity.this, "未能获取数据,请稍后再试");
					nodataLayout.setVisibility(View.VISIBLE);
					aView.setVisibility(View.GONE);
				}
				break;
			// Error reply; the message is shown only when it is a String, and the empty layout
			// offers a retry.
			case 2:
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(PhoneApprovalDetailActivity.this, (String) msg.obj);
				}
				aView.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return true;

		}
	});
	
	private Handler submitHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				T.showShort(PhoneApprovalDetailActivity.this, "提交成功");
				// Tells listeners on "upload_todo_list_filter" that this item (function 19, with
				// its typeid and id) was handled, before the screen closes.
				Intent intent_dynamic = new Intent("upload_todo_list_filter");
				intent_dynamic.putExtra("function", 19);
				intent_dynamic.putExtra("typeid", typeid);
				intent_dynamic.putExtra("id", auditid);
				sendBroadcast(intent_dynamic);
				goback();
				break;
			case 2:
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(PhoneApprovalDetailActivity.this, (String) msg.obj);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Request code for PhoneApprovalOperateActivity; onActivityResult does not compare it and
	 * closes on any RESULT_OK.
	 */
	private static final int REQUEST_ACTION = 1001;
	
	/**
	 * 转换参数类型
	 * 
	 * @param bean
	 */
	private ArrayList<ViewBean> parse2ViewBean(TodoinfoBean bean) {
		// Rows are built in order: creator, creation time, the bill's fields with at most one
		// collapsed "更多" row among them, then the audit track. The third ViewBean argument selects
		// the row kind used by the view.
		ArrayList<ViewBean> list = new ArrayList<ViewBean>();
		ViewBean temp;
		if (bean.getCreater() != null) {
			temp = new ViewBean("创建人：", (String) bean.getCreater().get("name"),
					1);
			list.add(temp);
		}
		// A failed format leaves time null, so that row is skipped.
		if (bean.getCreatetime() > 0) {
			String time = null;
			try {
				long longtime = bean.getCreatetime();
				if (longtime > 0) {
					time = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
							.format(new Date(longtime));
				}else {
					time = "";
				}
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(time)) {
				temp = new ViewBean("创建时间：", time, 1);
				list.add(temp);
			}
		}
		// Every entry must carry a numeric "filedtype" string, since Integer.parseInt here is not
		// caught. This first pass copies each field past index shownumber - 1 whose type is not 0
		// into ja as name, filedtype and value objects.
		if (bean.getDatas() != null && bean.getDatas().size() > 0) {// 这个是取"收起"的数据
			JSONArray ja = new JSONArray();
			JSONObject value;
			for (int i = 0; i < bean.getDatas().size(); i++) {
				HashMap<String, String> map = bean.getDatas().get(i);
				int filedtype = Integer.parseInt(map.get("filedtype"));
				if (i > bean.shownumber - 1 && filedtype != 0) {
					value = new JSONObject();
					try {
						value.put("name", map.get("name"));
						value.put("filedtype", map.get("filedtype"));
						value.put("value", map.get("value"));
						ja.put(value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Second pass: hidden fields add a single "更多" row holding ja at the position of the
			// first hidden field and are then skipped; type 0 sub-tables are never hidden.
			// Example: shownumber 2 and types [1,1,1,0,2] give rows for indexes 0 and 1, then "更多"
			// carrying indexes 2 and 4, then the sub-table at index 3. With shownumber 0 every
			// non-sub-table field is collapsed.
			boolean hasMore = false;
			for (int i = 0; i < bean.getDatas().size(); i++) {
				HashMap<String, String> map = bean.getDatas().get(i);
				int filedtype = Integer.parseInt(map.get("filedtype"));
				if (i > bean.shownumber - 1 && filedtype != 0) {
					if (ja.length() > 0 && !hasMore) {
						temp = new ViewBean("更多", ja.toString(),
								5);
						list.add(temp);
						hasMore = true;
					}
					continue;
				}
				switch (filedtype) {

				// Sub-table row: the raw value is passed through unparsed, the label defaults to
				// "子表", and the bean's expand flag is copied.
				case 0:
					String childName =  map.get("name");
					if(TextUtils.isEmpty(childName)){
						childName = "子表";
					}
					temp = new ViewBean(childName, map.get("value"),
							5);
					temp.isexpandSubList = bean.isexpandSubList;
					list.add(temp);
					break;
				case 1:
					temp = new ViewBean(map.get("name") + "：", map.get("value"),
							1);
					list.add(temp);
					break;
				// The value must be epoch milliseconds; zero, a negative number or a non-number
				// produces no row.
				case 2:
					String time = null;
					try {
						long longtime = Long.parseLong(map.get("value"));
						if (longtime > 0) {
							time = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
									.format(new Date(longtime));
						}else {
							time = "";
						}
					} catch (Exception e) {
					}
					if (!TextUtils.isEmpty(time)) {
						temp = new ViewBean(map.get("name") + "：", time,
								1);
						list.add(temp);
					}
					break;
				case 3:
					String staffName =  map.get("name");
					if(TextUtils.isEmpty(staffName)){
						staffName = "员工";
					}
					temp = new ViewBean(staffName, "", 2);
					temp.handler = clickHandler;
					temp.setDataType(3);
					String staff = map.get("value");
					if (!TextUtils.isEmpty(staff)) {
						try {
							JSONArray jsonArray = new JSONArray(staff);
							if (jsonArray.length() > 0) {
								list.add(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				// Non-empty department names are joined with "、", e.g.
				// [{"name":"A"},{"name":""},{"name":"B"}] gives "A、B". The row is added even when
				// the value is empty or does not parse.
				case 4:
				    String departmentName =  map.get("name");
				    if(TextUtils.isEmpty(departmentName)){
				    	departmentName = "部门";
				    }
					String value_department = "";
					try {
						String depts = map.get("value");
						JSONArray departmentArray = new JSONArray(depts);
						if (departmentArray.length() > 0) {
							for (int j = 0; j < departmentArray.length(); j++) {
								JSONObject object = departmentArray
										.getJSONObject(j);
								String d = object
										.optString("name");
								if (!TextUtils.isEmpty(d)) {
									if (!TextUtils.isEmpty(value_department)){
										d = value_department + "、" + d;
									}
									value_department = d;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					temp = new ViewBean(departmentName + "：", value_department,
							1);
					list.add(temp);
					break;
				case 5:
					// Boolean.parseBoolean is true only for "true" in any case, so null or any
					// other text shows "否".
					String cellcvalue = Boolean.parseBoolean(map.get("value")) ? "是" : "否";
					temp = new ViewBean(map.get("name") + "：", cellcvalue,
							1);
					list.add(temp);
					break;
				case 6:
					// Picture and file rows are added only when at least one entry parsed.
					ArrayList<HashMap<String, String>> pics = parsePic(map.get("value"));
					if (pics.size() > 0) {
						temp = new ViewBean(map.get("name") + "：", pics,
								6);
						list.add(temp);
					}
					break;
				case 7:
					ArrayList<HashMap<String, String>> files = parseFile(map.get("value"));
					if (files.size() > 0) {
						temp = new ViewBean(map.get("name") + "：", files,
								7);
						list.add(temp);
					}
					break;
				// Date-only format; unlike type 2, the row is always added, with an empty value
				// for zero, negative or unparseable input.
				case 8:
					String date = "";
					try {
						long longtime = Long.parseLong(map.get("value"));
						if (longtime > 0) {
							date = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(longtime));
						}
					} catch (Exception e) {
						date = "";
					}
					temp = new ViewBean(map.get("name") + "：", date,
							1);
					list.add(temp);
					break;
				default:
					break;
				}
			}
		}
		// The audit history becomes a single row titled trackTitle that carries the audit list and
		// the bean's expanded flag.
		if (bean.getAuditedsList() != null && bean.getAuditedsList().size() > 0) {
			temp = new ViewBean(bean.trackTitle, "", 4);
			temp.setAuditBeans(bean.getAuditedsList());
			temp.isexpand = bean.isexpand;
			list.add(temp);
		}

		return list;
	}

	/**
	 * Turns a JSON array string of field objects into rows with the same type mapping as
	 * parse2ViewBean, but with optX defaults, no type 0 and no collapsing. Staff values are
	 * recorded in tableStaff. A JSON error partway through returns the rows built before it.
	 */
	public ArrayList<ViewBean> parseDatas(String auditArray) {
		ArrayList<ViewBean> beans = new ArrayList<ViewBean>();
		try {
			JSONArray array = new JSONArray(auditArray);

			if ((array != null) && (array.length() > 0)) {

				for (int i = 0; i < array.length(); i++) {
					ViewBean temp = null;
					JSONObject obj = array.getJSONObject(i);
					String value;
					String name = obj.optString("name");
					// optInt gives 0 for a missing or non-numeric type, and 0 has no case, so that
					// field is dropped because temp stays null.
					int fieldType = obj.optInt("filedtype");
					switch (fieldType) {
					case 1:
						temp = new ViewBean(name + "：", obj.optString("value"),
								1);
						break;
					case 2:
						String time = null;
						try {
							// optLong yields 0 for a missing or non-numeric value, so no row is
							// made.
							long longtime = obj.optLong("value");
							if (longtime > 0) {
								time = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
										.format(new Date(longtime));
							}else {
								time = "";
							}
						} catch (Exception e) {
						}
						if (!TextUtils.isEmpty(time)) {
							temp = new ViewBean(name + "：", time,
									1);
						}
						break;
					case 3:
						if(TextUtils.isEmpty(name)){
							name = "员工";
						}
						temp = new ViewBean(name, "", 2);
						temp.handler = clickHandler;
						temp.setDataType(3);
						temp.noshowValue = obj.optString("value");// 为后面取人名做准备
						// Keyed by the same string so clickHandler can find it by the bundle's
						// "value".
						tableStaff.put(temp.noshowValue, temp.noshowValue);
						break;
					case 4:
						if(TextUtils.isEmpty(name)){
							name = "部门";
						}
						JSONArray departmentArray;
						String value_department = "";
						try {
							departmentArray = new JSONArray(obj.optString("value"));
							if (departmentArray.length() > 0) {
								for (int j = 0; j < departmentArray.length(); j++) {
									JSONObject object = departmentArray
											.getJSONObject(j);
									String d = object
											.optString("name");
									if (!TextUtils.isEmpty(d)) {
										if (!TextUtils.isEmpty(value_department)) {
											d = value_department + "、" + d;
										}
										value_department = d;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						temp = new ViewBean(name + "：", value_department,
								1);
						break;
					case 5:
						// Anything other than "true" in any case, including a missing value, shows
						// "否".
						value = Boolean.parseBoolean(obj.optString("value")) ? "是" : "否";
						temp = new ViewBean(name + "：", value, 1);
						break;
					case 6:
						ArrayList<HashMap<String, String>> pics = parsePic(obj.optString("value"));
						if (pics.size() > 0) {
							temp = new ViewBean(name + "：", pics,
									6);
						}
						break;
					case 7:
						ArrayList<HashMap<String, String>> files = parseFile(obj.optString("value"));
						if (files.size() > 0) {
							temp = new ViewBean(name + "：", files,
									7);
						}
						break;
					case 8:
						value = "";
						try {
							// As in type 8 above, the row is kept with an empty value when the
							// date is missing or not positive.
							long longtime = obj.optLong("value");
							if (longtime > 0) {
								value = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(longtime));
							}
						} catch (Exception e) {
							value = "";
						}
						temp = new ViewBean(name + "：", value, 1);
						break;
					}
					if (temp != null) {
						beans.add(temp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return beans;
	}
	
	/**
	 * Adds one Button per action, in list order, to btnLayout, each lp.submitW by lp.submitH with
	 * a 15dp top margin; a null or empty list hides the layout.
	 */
	private void parseButton(ArrayList<ActionBean> actionBeans) {
		if(actionBeans != null && actionBeans.size() > 0){
			for(int i = 0;i< actionBeans.size(); i++){
				final ActionBean bean = actionBeans.get(i);
				Button button = new Button(this);
				// A color of 0 means no color was given, so the default blue drawable and white
				// text are used; otherwise only the background color is set.
				if(bean.getColor() != 0 ){
					button.setBackgroundColor(bean.getColor());
				}else{
					button.setBackgroundResource(R.drawable.btn_blue_bg_x);
					button.setTextColor(Color.parseColor("#ffffff"));
				}
				button.setTextSize(18);
				button.setText(bean.title);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lp.submitW, lp.submitH);
				params.setMargins(0, DensityUtil.dip2px(this, 15), 0, 0);
				button.setOnClickListener(new ActionListener(bean));
				btnLayout.addView(button,params);
			}
		}else{
			btnLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds one ActionBean to its button so the click knows which action, title and opinion limits
	 * to use.
	 */
	private class ActionListener implements View.OnClickListener {
		private ActionBean bean;

		public ActionListener(ActionBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// Action 5 submits at once with no opinion data and shows the overlay until
			// submitHandler gets the result. Every other action opens the operate screen, and a
			// RESULT_OK from it closes this one.
			if (bean.action == 5) {//流转到
				Helper.waitingOn(baffleLayout);
				FreeFlowTask task = new FreeFlowTask(PhoneApprovalDetailActivity.this,submitHandler,null);
				task.submit(auditid, bean.action, null, null, null, null);
			} else {
				Intent intent = new Intent(PhoneApprovalDetailActivity.this,PhoneApprovalOperateActivity.class);
				intent.putExtra("id", auditid);
				intent.putExtra("typeid", typeid);
				intent.putExtra("title", bean.title);
				intent.putExtra("opinioncount", bean.opinionCount);
				intent.putExtra("ableaduitopinion", bean.ableAduitopinion);
				intent.putExtra("extra_operate", bean.action);
				// A responselength of 0 means no limit was given, so the opinion length defaults
				// to 50.
				if (bean.responselength == 0) {
					intent.putExtra("extra_contentlength", 50);
				} else {
					intent.putExtra("extra_contentlength", bean.responselength);
				}
				startActivityForResult(intent, REQUEST_ACTION);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Handles taps on staff rows (what 3) by collecting the people for that row and opening
	 * MeetMemberActivity with them.
	 */
	private Handler clickHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Intent staffIntent = new Intent(PhoneApprovalDetailActivity.this,
						MeetMemberActivity.class);
				staffIntent.putExtra("back_text", "返回");
				staffIntent.putExtra("type", 4);
				// Nothing happens unless details were loaded with at least one field; the bundle
				// must carry "name", since equals is called on it.
				if(todoInfoBean!=null && todoInfoBean.getDatas()!=null && todoInfoBean.getDatas().size()>0){
					Bundle bundle = msg.getData();
					String titleValue = bundle.getString("name");
					String bentityRecId = bundle.getString("value");
					staffIntent.putExtra("intent_title", titleValue);
					
					ArrayList<Staff> members = new ArrayList<Staff>();
					for(int i=0;i<todoInfoBean.getDatas().size();i++){
						HashMap<String, String> map = todoInfoBean.getDatas().get(i);
						String mapString = map.get("name");
						// Only the first field whose name equals the tapped row's label is parsed,
						// and the loop stops there.
						if (!titleValue.equals(mapString)) {
							continue;
						}
						try {
							JSONArray array = new JSONArray(map.get("value"));
							if (array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									// Each parsed person becomes an external Staff with a type-2
									// avatar named after them, so the list has something to show
									// without a directory match.
									Staff staff = new Staff();
									staff.setId(obj.optString("id"));
									staff.setName(obj.optString("name"));
									staff.setExternalStaff(true);
									AvatarImage image = new AvatarImage();
									image.setName(staff.getName());
									image.setType(2);
									staff.setIconCustom(image);
									members.add(staff);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					// Parsed entries whose id is found in the tenant directory are swapped for the
					// directory's Staff.
					if(members.size()>0){
						staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
						if (staffMap != null) {
							for (int i = 0; i < members.size(); i++) {
								Staff sm = staffMap.get(members.get(i).getId());
								if (sm != null) {
									members.set(i, sm);
								}
							}
						}
						staffIntent.putExtra("members", members);
						startActivity(staffIntent);
					}else{
						try {
							JSONArray array = new JSONArray(tableStaff.get(bentityRecId));
							if (array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									Staff staff = new Staff();
									staff.setId(obj.optString("id"));
									staff.setName(obj.optString("name"));
									staff.setExternalStaff(true);
									AvatarImage image = new AvatarImage();
									image.setName(staff.getName());
									image.setType(2);
									staff.setIconCustom(image);
									members.add(staff);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If neither source yields anyone, no screen is opened.
						if(members.size()>0){
							HashMap<String, Staff> staffMap = app.getStaffMap(
									CAMApp.getInstance().getTenant(), false);
							if (staffMap != null) {
								for (int i = 0; i < members.size(); i++) {
									Staff sm = staffMap.get(members.get(i).getId());
									if (sm != null) {
										members.set(i, sm);
									}
								}
							}
							staffIntent.putExtra("members", members);
							startActivity(staffIntent);
						}
					}
					
				}
				break;
			}
			return true;
		}
	});
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result from a started activity means the item was handled, so this screen
		// closes.
		if(resultCode == RESULT_OK){
			goback();
		}
	}
	
	/**
	 * Expects a JSON array of URL strings and wraps each in a map under "url"; on a JSON error it
	 * returns the entries parsed before it.
	 */
	private ArrayList<HashMap<String, String>> parsePic(String jsonString) {
		ArrayList<HashMap<String,String>> pics = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray picArray = new JSONArray(jsonString);
			if(picArray.length() > 0){
				for(int i=0;i<picArray.length();i++){
					String url = picArray.getString(i);
					HashMap<String, String> picMap = new HashMap<String, String>();
					picMap.put("url", url);
					pics.add(picMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pics;
	}
	
	/**
	 * Expects a JSON array of objects; missing url, name or size keys become empty strings through
	 * optString.
	 */
	private ArrayList<HashMap<String, String>> parseFile(String jsonString) {
		ArrayList<HashMap<String,String>> files = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray fileArray = new JSONArray(jsonString);
			if(fileArray.length() > 0){
				for(int i=0;i<fileArray.length();i++){
					JSONObject obj = fileArray.getJSONObject(i);
					HashMap<String, String> fileMap = new HashMap<String, String>();
					fileMap.put("url", obj.optString("url"));
					fileMap.put("name", obj.optString("name"));
					fileMap.put("size", obj.optString("size"));
					files.add(fileMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return files;
	}
	
	private class DownReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts without a FileBean and any that arrive before the detail view
			// exists.
			FileBean bean = (FileBean) intent.getSerializableExtra("extra_file_bean");
			if(bean != null && aView != null){
				aView.updateFileView(bean);
			}
		}
		
	}

	private void registReceiver() {
		// Registers once; onDestroy unregisters only when this has run.
		if (downReceiver == null) {
			downReceiver = new DownReceiver();
			registerReceiver(downReceiver, downFilter);
		}
	}
	
	private void initUI() {
		// The progress view is placed into baffleLayout and hidden at once; Helper.waitingOn shows
		// it during requests.
		View rootview = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		ProgressBar loadPic = (ProgressBar) rootview
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(loadPic);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(rootview);
		Helper.waitingOff(baffleLayout);
		
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		img_back = (ImageView) findViewById(R.id.img_backicon);
		tv_back = (TextView) findViewById(R.id.tv_back);
		aView = (AutoincrementView) findViewById(R.id.autoincrementview);
		tv_title = (TextView) findViewById(R.id.tv_title);

		nodataLayout = (RelativeLayout) findViewById(R.id.need_dealt_none_layout);
		// Tapping the empty-state layout retries the same request.
		nodataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(auditid);
			}
		});
		ImageView none_img = (ImageView) findViewById(R.id.none_img);
		// The empty-state image is square at 2.5 title heights with integer division, e.g. titleH
		// 99 gives 247 pixels.
		Helper.setHeightAndWidth(none_img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		
		if(!TextUtils.isEmpty(titleText)){
			tv_title.setText(titleText);
		}
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}

		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registReceiver; unregistering a receiver that was never registered would throw.
		if(downReceiver!=null){
			unregisterReceiver(downReceiver);
		}
	}
	
	/**
	 * Every exit path (back key, back layout, successful submit or operate result) closes through
	 * here so the right-slide animation is used.
	 */
	private void goback(){
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the custom exit animation replaces the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
