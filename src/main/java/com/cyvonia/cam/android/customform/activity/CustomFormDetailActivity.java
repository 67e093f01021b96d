/*
 * Shows one custom form record so the user can view it, fill it in as a new record, edit a
 * sub-form row or act on it. onCreate reads the launch extras, builds one field view per plugin
 * item through PluginProvider, then query loads the definition, the record or its default values
 * through async tasks. Their results arrive on Handlers, and queryHandler fills the fields through
 * CustfValueUtils, then loads the flow tracks and builds the action buttons. A button click goes
 * through OnClickHandler to disposeBtnEvent, which submits the form JSON, asks for confirmation or
 * opens CustomFormAuditActivity. Picker results and broadcasts are routed by item id through
 * viewMap to the matching field view.
 */
package com.cyvonia.cam.android.customform.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.adapter.CustFormTrackAdapter;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfFlow;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.PositionBean;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.inf.ScrollViewListener;
import com.cyvonia.cam.android.customform.plugin.PluginProvider;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.customform.task.GetDefinitionTask;
import com.cyvonia.cam.android.customform.task.GetFormDefaultValueTask;
import com.cyvonia.cam.android.customform.task.GetFormDetailTask;
import com.cyvonia.cam.android.customform.task.GetFormDriverTask;
import com.cyvonia.cam.android.customform.task.GetFormTrackTask;
import com.cyvonia.cam.android.customform.util.CustfJsonUtil;
import com.cyvonia.cam.android.customform.util.CustfValueUtils;
import com.cyvonia.cam.android.customform.view.FormScrollView;
import com.cyvonia.cam.android.customform.view.widget.FileView;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.customform.view.widget.FormButton;
import com.cyvonia.cam.android.customform.view.widget.FormButtonDialog;
import com.cyvonia.cam.android.customform.view.widget.FormCopyView;
import com.cyvonia.cam.android.customform.view.widget.FormLocationView;
import com.cyvonia.cam.android.customform.view.widget.FormNumView;
import com.cyvonia.cam.android.customform.view.widget.FormPicVideoView;
import com.cyvonia.cam.android.customform.view.widget.FormQuoteView;
import com.cyvonia.cam.android.customform.view.widget.FormSubView;
import com.cyvonia.cam.android.customform.view.widget.FormTextView;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFormDetailActivity extends Activity implements
		ScrollViewListener {
	/**
	 * OnClickHandler switches on these msg.what codes: 0 (BTN_NO_ACTION) goes to disposeBtnEvent,
	 * 1 (BTN_DIALOG) goes to disposeExtendBtnEvent, and any other value is ignored.
	 */
	public static final int BTN_NO_ACTION = 0;
	public static final int BTN_COMMENT = 0;
	public static final int BTN_DIALOG = 1;
	public static final int BTN_EDIT = 2;
	public static final int BTN_SELECT_STAFF = 3;
	public static final int BTN_BASEDATA = 4;

	/**
	 * Request codes that field views pass to startActivityForResult; onActivityResult matches
	 * them, and most results carry an "itemid" extra naming the field view in viewMap.
	 */
	public static final int FORRET_SELECT_BASEDATA_SINGLE = 100;
	public static final int FORRET_SELECT_QUOTED_FORM = 101;
	public static final int FORRET_SELECT_ADDR = 102;
	public static final int FORRET_MEDIA_EDIT = 103;
	public static final int FORRET_TAKE_PHOTO = 104;
	public static final int FORRET_TAKE_VIDEO = 105;
	public static final int FORRET_SELECT_ALBUM = 106;
	public static final int FORRET_SELECT_ATTACHMENT = 107;
	public static final int FORRET_SUBFORM = 108;
	public static final int FORRET_COPY = 109;
	public static final int FORRET_SELECT_BASEDATA_MULTIPLE = 110;
	//选择单个人员
	public static final int FORRET_SELECT_STAFF = 111; 
	//选择部门
	public static final int FORRET_SELECT_DEPT = 1112;  
	//选择人员返回
	public static final int FORRET_SELECT_STAFF_AND_DEPT = 1113; 
	

	/**
	 * Used when an action has closeform set: the audit screen's result then finishes this screen
	 * as well, passing type, function and id up to the caller.
	 */
	public static final int FORRET_COLSE_FORM = 120;


	/**
	 * disposeBtnEvent compares these with action.types.get(0).type, not with msg.what or request
	 * codes, so sharing values with the FORRET_ codes does not make them clash.
	 */
	public static final int BTN_ADD = 100;
	public static final int BTN_DEL = 101;
	public static final int BTN_MORE = 102;

	/**
	 * When the comment screen returns OK, the tracks are queried again with isFirst false, so the
	 * existing list is refreshed in place.
	 */
	public static final int REQUEST_ADD_COMMENT = 1002;
	/**
	 * Also matched as an action type in disposeBtnEvent, where it just finishes the screen.
	 */
	private final int REQUEST_ACTION = 1001;
	private CustfPluginItem pluginItem;
	private CAMApp app;
	private LayoutProportion proportion;
	private ImageView img_back;
	private RelativeLayout rl_title, rl_back, trackExpendLay,
			subTopLay, subCountLay, subBottomLay;
	/**
	 * Overlay with a progress bar that covers the form while a task runs; handlers hide it again
	 * when their result arrives.
	 */
	public RelativeLayout baffleLay;
	private LinearLayout trackLay, llyt_body, btnLay, subLay;
	private TextView trackTitleTv, tv_title, subTitleTv, subCountTv;
	private ImageView trackImg, subAddImg;
	private Button subEnterImg;
	private NestListView trackListView;
	public ProgressBar progressBar;
	// 用于存储每一项对应的view
	private HashMap<String, View> viewMap = new HashMap<String, View>();
	/**
	 * Passed to PluginProvider at construction, so the provider and this screen share one row-data
	 * map.
	 */
	private HashMap<String, CustfFormRowData> dataMap = new HashMap<String, CustfFormRowData>();
	/**
	 * Buttons keyed by action id; a repeated id replaces the earlier entry.
	 */
	private HashMap<String, FormButton> btnMap = new HashMap<String, FormButton>();
	private FormScrollView scrollView;
	/**
	 * An empty id means a new record, so query asks for default values instead of the saved
	 * record; queryHandler adopts the id the server returns.
	 */
	public String typeId, id = null;
	private String parentId, titleStr, itemId;
	/**
	 * Set by the first full load in queryHandler; driver query results do not replace it, so its
	 * tracks, titles and actions stay.
	 */
	public CustfForm formData = null;
	private CustfSubForm custfSubForm;
	private ArrayList<Staff> staffList = new ArrayList<Staff>();
	// 最后对提交校验返回的错误信息
	public String hasError = "";
	/**
	 * Set on every button click; CCHandler and the staff-selection result (request 1006) read it
	 * later.
	 */
	private CustAction currentAction;
	/**
	 * from picks where the field list comes from: 0 the stored definition for typeId, 1 the
	 * related (sub) form of pluginItem, 2 its quoted form.
	 */
	private int function, from;
	public boolean isAdd;
	// 是否关闭界面
	private boolean closeForm = true;
	/**
	 * 0 makes query fetch the form definition first when from is 0; defaults to 1 if the extra is
	 * absent.
	 */
	public int detailType = 1;
	private UpdataFileReceiver fileReceiver;
	private DelFileReceiver delFileReceiver;
	private SubFormUpdateReceiver subFormReceiver;
	private UpdataDriverReceiver driverReceiver;
	private ArrayList<CustAction> actions;
	// 初始化各个控件后 用来生成值面板的表单字段位置
	public ArrayList<CustfPluginItem> pluginItemList;
	/**
	 * Built from pluginItemList in setViewLay and keyed by PluginProvider.
	 */
	public HashMap<String, CustfPluginItem> pluginItemMap;
	// 记录子表所在的位置
	public HashMap<String, PositionBean> possionMap = new HashMap<String, PositionBean>();
	private FormSubView formSubView;
	private CustFormTrackAdapter trackAdapter;
	private CustfValueUtils cfvUtils;
	// 判断子表操作时 是否为从新eip进入
	public boolean isNewEip;
	// 是否为查询驱动数据后回填
	private boolean isQueryDriver = false;
	private BlueDialog formDialog;
	private FormButtonDialog buttonDialog;
	public boolean clickSpan;

	/**
	 * Views must exist before initTitle, initEvent and query use them, and pluginProvider must be
	 * created before query reaches setViewLay; query runs last because it shows the overlay and
	 * starts the first task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_customform_detail);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();

		from = getIntent().getIntExtra("from", 0);
		isAdd = getIntent().getBooleanExtra("isadd", false);
		function = getIntent().getIntExtra("function", 0);
		parentId = getIntent().getStringExtra("parentId");
		custfSubForm = (CustfSubForm) getIntent().getSerializableExtra("value");
		detailType = getIntent().getIntExtra("detailtype", 1);

		titleStr = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		typeId = getIntent().getStringExtra("typeid");
		itemId = getIntent().getStringExtra("itemid");
		pluginItem = (CustfPluginItem) getIntent().getSerializableExtra(
				"pluginItem");

		pluginProvider = new PluginProvider(CustomFormDetailActivity.this,
				null, dataMap);
		// Clears the app-wide pending sub-form maps only when this screen opens without a
		// parentId.
		clear();
		registerReceiver();
		initView();
		initTitle();
		initEvent();
		query();
	}

	/**
	 * A screen opened with no parentId starts with empty add, alter and delete sub-form maps. A
	 * child screen opened with a parentId keeps the maps, so the parent's pending sub-form changes
	 * survive.
	 */
	private void clear() {
		if (StringUtil.isEmpty(parentId)) {
			app.addSubMap.clear();
			app.alterSubMap.clear();
			app.delSubMap.clear();
		}
	}

	/**
	 * detailType 0 fetches the definition first unless from is 1 or 2; those go straight to
	 * formHandler message 0, which runs the same steps as the else branch. For example, detailType
	 * 0 with from 1 skips the server and lays out pluginItem.relatedForm.
	 */
	public void query() {
		if (detailType == 0) {// 自定义表单
			if (from != 1 && from != 2) {
				queryFormDefinition();
			} else {
				formHandler.sendEmptyMessage(0);
			}
		} else {
			// setViewLay must run first: it replaces viewMap and pluginItemList, and
			// CustfValueUtils is given those new instances.
			setViewLay();
			cfvUtils = new CustfValueUtils(viewMap, pluginItemList, id, typeId);
			if (!StringUtil.isEmpty(id)) {
				queryDetail();
			} else {
				// Without a record id, defaults are requested for this type, scoped by the parent
				// id and item id.
				baffleLay.setVisibility(View.VISIBLE);
				new GetFormDefaultValueTask(CustomFormDetailActivity.this,
						queryHandler, null).query(typeId, parentId, itemId);
			}
		}
	}

	// 获取自定义表单布局
	private void queryFormDefinition() {
		baffleLay.setVisibility(View.VISIBLE);
		new GetDefinitionTask(this, formHandler, null).exe(typeId, 0);
	}

	/**
	 * Only from 0 asks the server. from 1 fills the fields from the sub-form row passed in the
	 * intent, and only when it has rows. from 2 just sets the field list and loads no values.
	 */
	private void queryDetail() {
		switch (from) {
		case 0:
			baffleLay.setVisibility(View.VISIBLE);
			new GetFormDetailTask(CustomFormDetailActivity.this, queryHandler,
					null).query(id, typeId, detailType);
			break;
		case 1:
			pluginItemList = pluginItem.relatedForm;
			if (custfSubForm != null && custfSubForm.formList != null
					&& custfSubForm.formList.size() > 0) {
				cfvUtils.setSubFormValue(custfSubForm);
			}
			break;
		case 2:
			pluginItemList = pluginItem.quotedForm;
			break;
		default:
			break;
		}

	}

	private void initTitle() {
		if (!StringUtil.isEmpty(titleStr)) {
			tv_title.setText(titleStr);
		}
	}

	private void initEvent() {
		// Before finishing, the keyboard is hidden and addDelSub records this row for deletion
		// when it is an unsaved new sub-form row.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				addDelSub();
				CustomFormDetailActivity.this.finish();
				CustomFormDetailActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The header and the arrow toggle the track list the same way, swapping the arrow to match
		// the new visibility.
		trackExpendLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (trackListView.getVisibility() == View.VISIBLE) {
					trackListView.setVisibility(View.GONE);
					trackImg.setBackgroundResource(R.drawable.arrow_down_2x);
				} else {
					trackListView.setVisibility(View.VISIBLE);
					trackImg.setBackgroundResource(R.drawable.arrow_up_2x);
				}

			}
		});
		trackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (trackListView.getVisibility() == View.VISIBLE) {
					trackListView.setVisibility(View.GONE);
					trackImg.setBackgroundResource(R.drawable.arrow_down_2x);
				} else {
					trackListView.setVisibility(View.VISIBLE);
					trackImg.setBackgroundResource(R.drawable.arrow_up_2x);
				}

			}
		});

		// Scroll changes are forwarded to the sub-form views through onScrollChanged.
		scrollView.setScrollViewListener(this);

		// The sticky sub-form bar is hidden before the list opens from the count area.
		subCountLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (formSubView != null) {
					subLay.setVisibility(View.GONE);
					formSubView.countLayClick();
				}
			}
		});

		subAddImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (formSubView != null) {
					formSubView.addSubClick();
				}
			}
		});
		subTopLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (formSubView != null) {
					formSubView.gotoSubList();
				}
			}
		});
	}

	/**
	 * Scrolls the form to an absolute y position, keeping x at 0.
	 */
	public void scrollY(int position) {
		scrollView.scrollTo(0, position);
	}

	// 按钮点击事件
	private void disposeBtnEvent(final CustAction action) {
		// hasError is cleared here and read after getSubmitJson builds the submit data; a
		// non-empty value after that blocks the request and is shown as a toast.
		hasError = "";
		if (action.types.size() == 1) {// 只有操作类型
			switch (action.types.get(0).type) {
			// Type 0 submits the form data at once; submitHandler finishes the screen on success.
			case 0:
				baffleLay.setVisibility(View.VISIBLE);
				DealWithFormTask task = new DealWithFormTask(this,
						new submitHandler(action), null);
				JSONArray updateJson = CustfJsonUtil.getSubmitJson(
						viewMap, pluginItemList, detailType);
				if (StringUtil.isEmpty(hasError)) {
					task.query(id, typeId, action.id, updateJson, null);
				} else {
					T.show(CustomFormDetailActivity.this, hasError);
					baffleLay.setVisibility(View.GONE);
				}
				break;
			case 1:
				showFormDialog(action);
				break;
			// Type 2 builds the intent and data first and checks hasError afterwards; on error it
			// shows the message and starts nothing.
			case 2:
				Intent intent = new Intent();
				intent.putExtra("formid", id);
				intent.putExtra("typeid", typeId);
				intent.putExtra("action", action);
				intent.putExtra("function", function);
				updateJson = CustfJsonUtil.getSubmitJson(viewMap,
						pluginItemList, detailType);
				if (updateJson != null && updateJson.length() > 0) {
					intent.putExtra("datas", updateJson.toString());
				}
				if (!StringUtil.isEmpty(hasError)) {
					T.show(CustomFormDetailActivity.this, hasError);
				} else {
					intent.setClass(this, CustomFormAuditActivity.class);
					// With closeform, the audit screen is started for FORRET_COLSE_FORM, so its OK
					// result also closes this screen.
					if (action.closeform) {
						startActivityForResult(intent,
								FORRET_COLSE_FORM);
					} else {
						startActivity(intent);
					}
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			// Types 3 and 4 open the same audit screen as type 2, but check hasError right after
			// building the data and return before attaching it.
			case 3:
				intent = new Intent();
				intent.putExtra("formid", id);
				intent.putExtra("typeid", typeId);
				intent.putExtra("action", action);
				intent.putExtra("function", function);
				updateJson = CustfJsonUtil.getSubmitJson(
						viewMap, pluginItemList, detailType);
				if (!StringUtil.isEmpty(hasError)) {
					T.show(CustomFormDetailActivity.this, hasError);
					return;
				}
				if (updateJson != null && updateJson.length() > 0) {
					intent.putExtra("datas", updateJson.toString());
				}
				intent.setClass(this, CustomFormAuditActivity.class);
				if (action.closeform) {
					startActivityForResult(intent,
							FORRET_COLSE_FORM);
				} else {
					startActivity(intent);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 4:
				intent = new Intent();
				intent.putExtra("formid", id);
				intent.putExtra("typeid", typeId);
				intent.putExtra("action", action);
				intent.putExtra("function", function);
				updateJson = CustfJsonUtil.getSubmitJson(
						viewMap, pluginItemList, detailType);
				if (!StringUtil.isEmpty(hasError)) {
					T.show(CustomFormDetailActivity.this, hasError);
					return;
				}
				if (updateJson != null && updateJson.length() > 0) {
					intent.putExtra("datas", updateJson.toString());
				}
				intent.setClass(this, CustomFormAuditActivity.class);
				if (action.closeform) {
					startActivityForResult(intent,
							FORRET_COLSE_FORM);
				} else {
					startActivity(intent);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// In a sub-form row (from 1) Add sends the row back to the parent as an OK result
			// without any server call; otherwise it submits like type 0.
			case BTN_ADD:
				baffleLay.setVisibility(View.VISIBLE);
				if (from == 1) {// 子表返回数据
					intent = new Intent();
					// The returned row keeps this row's id and takes its values from the current
					// field views.
					CustfSubForm csf = new CustfSubForm();
					csf.id = id;
					csf.formList = CustfJsonUtil.getRowData(viewMap,
							pluginItemList);
					intent.putExtra("datas", csf);
					if (!StringUtil.isEmpty(itemId)) {
						intent.putExtra("itemid", itemId);
					}
					this.setResult(Activity.RESULT_OK, intent);
					this.finish();
					this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					task = new DealWithFormTask(this,
							new submitHandler(action), null);
					updateJson = CustfJsonUtil.getSubmitJson(
							viewMap, pluginItemList, detailType);
					if (StringUtil.isEmpty(hasError)) {
						task.query(id, typeId, action.id, updateJson, null);
					} else {
						T.show(CustomFormDetailActivity.this, hasError);
						baffleLay.setVisibility(View.GONE);
					}
				}
				break;
			// The result carries action 1 and the row id; onActivityResult case 1027 reads action
			// 1 as "delete the row with this id".
			case BTN_DEL:
				intent = new Intent();
				if (!StringUtil.isEmpty(itemId)) {
					intent.putExtra("itemid", itemId);
				}
				intent.putExtra("id", id);
				intent.putExtra("action", 1);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			// buttonDialog exists only when there are more than three actions. It is placed at the
			// bottom right, lifted by proportion.submitH so it sits above the button bar.
			case BTN_MORE:
				if (buttonDialog != null) {
					buttonDialog.setCancelable(true);
					Window window = buttonDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.y = proportion.submitH;
					window.setAttributes(lp);
					buttonDialog.show();
					window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				}
				break;
			// An action type equal to REQUEST_ACTION (1001) just closes the screen.
			case REQUEST_ACTION:
				finish();
				break;
			default:
				// Unknown type codes only show a fixed toast message.
				T.show(CustomFormDetailActivity.this,
						"\u4e0d\u652f\u6301\u7684\u6309\u94ae\u7c7b\u578b\uff0c\u8bf7\u5347\u7ea7\u5ba2\u6237\u7aef\u7248\u672c");
				break;
			}
		} else if (action.types.size() > 1) {// 多个驱动类型
			Intent intent = new Intent();
			intent.putExtra("formid", id);
			intent.putExtra("typeid", typeId);
			intent.putExtra("action", action);

			JSONArray updateJson = CustfJsonUtil.getSubmitJson(viewMap, pluginItemList, detailType);
			if (updateJson != null && updateJson.length() > 0) {
				intent.putExtra("datas", updateJson.toString());
			}
			intent.setClass(this, CustomFormAuditActivity.class);
			if (!StringUtil.isEmpty(hasError)) {
				T.show(CustomFormDetailActivity.this, hasError);
			} else {
				if (action.closeform) {
					startActivityForResult(intent,
							FORRET_COLSE_FORM);
				} else {
					startActivity(intent);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		} else {// 单个驱动
			// No types: direct submit whose auditHandler passes the returned type code back to the
			// caller.
			baffleLay.setVisibility(View.VISIBLE);
			DealWithFormTask task = new DealWithFormTask(this,
					new auditHandler(action), null);
			JSONArray updateJson = CustfJsonUtil.getSubmitJson(viewMap, pluginItemList, detailType);
			if (StringUtil.isEmpty(hasError)) {
				task.query(id, typeId, action.id, updateJson, null);
			} else {
				T.show(CustomFormDetailActivity.this, hasError);
				baffleLay.setVisibility(View.GONE);
			}
		}
	}

	// 按钮拓展 处理点击事件
	private void disposeExtendBtnEvent(CustAction action) {
		switch (action.type) {
		case BTN_NO_ACTION:
			Intent intent = new Intent();
			intent.setClass(CustomFormDetailActivity.this,
					SendCommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("typeid", typeId);
			intent.putExtra("title", action.name);
			startActivityForResult(intent, REQUEST_ADD_COMMENT);
			break;

		default:
			T.show(CustomFormDetailActivity.this,
					"\u4e0d\u652f\u6301\u7684\u6309\u94ae\u7c7b\u578b\uff0c\u8bf7\u5347\u7ea7\u5ba2\u6237\u7aef\u7248\u672c");
			break;
		}

	}

	/**
	 * Handles the submit sent after picking staff for the current action (request 1006). The
	 * overlay is hidden first. 0 closes the screen if currentAction has closeform, 2 shows a
	 * server message string, 4 shows a fixed toast.
	 */
	private class CCHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baffleLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if (currentAction.closeform) {
					CustomFormDetailActivity.this.finish();
					CustomFormDetailActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			case 2:
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(),
							(String) msg.obj);
				}
				break;
			case 4:
				T.showShort(CAMApp.getInstance(),
						"\u64cd\u4f5c\u53d6\u6d88");
				break;
			default:
				break;
			}
		}
	}

	//展示动态弹出框
	public void showFormDialog(final CustAction action) {
		formDialog = new BlueDialog(this);
		formDialog.setCanceledOnTouchOutside(true);
		formDialog.setTitle("\u63d0\u793a");
		formDialog.setCancelable(false);
		String formDialogString = "";
		if (action.types != null && action.types.size() > 0) {
			formDialogString = action.types.get(0).message;
		}
		formDialog.setMessage(formDialogString);
		// The button set through setPositiveButton carries the dialog_negative label and only
		// dismisses. The one set through setNegativeButton carries dialog_positive and runs the
		// submit.
		formDialog.setPositiveButton(R.string.dialog_negative,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						formDialog.dismiss();
					}
				});
		formDialog.setNegativeButton(R.string.dialog_positive,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						baffleLay.setVisibility(View.VISIBLE);
						DealWithFormTask task = new DealWithFormTask(
								CustomFormDetailActivity.this, new submitHandler(
										action), null);
						// The JSON for this submit is built first, so hasError reflects its
						// validation.
						JSONArray updateJson = CustfJsonUtil.getSubmitJson(viewMap,
								pluginItemList, detailType);
						if (StringUtil.isEmpty(hasError)) {
							task.query(id, typeId,
									action.id, updateJson, null);
						} else {
							T.show(CustomFormDetailActivity.this, hasError);
							baffleLay.setVisibility(View.GONE);
						}
						// The dialog is dismissed whether the request was sent or blocked by a
						// validation error.
						formDialog.dismiss();
					}
				});
		formDialog.showDialog();

	}

	/**
	 * Message 0 means the definition is ready, or was not needed; it then lays out the fields and
	 * loads the record or its defaults, as query's else branch does. Message 101 shows the error
	 * and hides the overlay.
	 */
	private Handler formHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			   setViewLay();
			   cfvUtils = new CustfValueUtils(viewMap,
						pluginItemList, id, typeId);
			   if(!StringUtil.isEmpty(id)) {
				  queryDetail(); 
			   } else {
				  baffleLay.setVisibility(View.VISIBLE);
				  new GetFormDefaultValueTask(CustomFormDetailActivity.this,
						queryHandler, null).query(typeId, parentId, itemId);
			   }
				break;
			case 101:
				T.show(CustomFormDetailActivity.this, (String) msg.obj);
				baffleLay.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the results of the detail, default-value and driver queries. All three report on
	 * message 0 with a CustfForm in msg.obj, and errors arrive on 101.
	 */
	private Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				if(bundle != null) {
				  isNewEip = bundle.getBoolean("isneweip");
				}
				CustfForm loaded = (CustfForm) msg.obj;
				// A driver query answers with field values only, so the form loaded first keeps
				// its tracks, titles and actions.
				if (!isQueryDriver || formData == null) {
					formData = loaded;
				}
				// A server-assigned id is adopted so later submits and track queries use it. For
				// example, a new record opened with no id whose default values come back with id
				// "X" is then handled as record X.
				if (!StringUtil.isEmpty(loaded.id)) {
					id = loaded.id;
				}
				// In driver mode the values are set with the driver flag and the tracks and
				// buttons are not built again.
				cfvUtils.setBillValue(loaded, isQueryDriver);
				if (!isQueryDriver) {
					queryTracks(true, true);
					initButton();
				}
				isQueryDriver = false;
				break;
			case 101:
				T.show(CustomFormDetailActivity.this, (String) msg.obj);
				break;
			}
			// The overlay is hidden after any message, success or error.
			baffleLay.setVisibility(View.GONE);
		}
	};

	/**
	 * 查询驱动按钮属性
	 * @param item
	 */
	public void querDrive(CustfPluginItem item) {
		baffleLay.setVisibility(View.VISIBLE);
		// A driver query reports to queryHandler. Its result fills the fields, with isQueryDriver
		// set to true; the tracks and buttons of the first load stay.
		isQueryDriver = true;
		// The request carries the field's itemId, the record, type, item and parent ids, and the
		// whole current form data as built by getSubmitJson.
		new GetFormDriverTask(this, queryHandler,
				null).query(id, typeId, item.itemId, itemId, parentId,
				CustfJsonUtil.getSubmitJson(
				viewMap, pluginItemList, detailType));
	}

	/**
	 * Up to three actions go straight into the button bar. With more than three, the first two go
	 * into the bar, then a More button, and the rest go into buttonDialog. For example, five
	 * actions A–E give A, B and More in the bar, with C, D and E in the dialog.
	 */
	private void initButton() {
		actions = formData.actions;
		if (actions != null && actions.size() > 0) {
			if (actions.size() > 3) {// 显示为>号
				for (int i = 0; i < 2; i++) {
					CustAction action = actions.get(i);
					FormButton btn = new FormButton(this, action, app,
							OnClickHandler);
					btnMap.put(action.id, btn);
					btnLay.addView(btn);
				}
				CustAction custAction = CustfValueUtils.getMoreBtn();
				FormButton button = new FormButton(this, custAction, app,
						OnClickHandler);
				btnMap.put(custAction.id, button);
				btnLay.addView(button);
				buttonDialog = new FormButtonDialog(this);
				for (int i = 2; i < actions.size(); i++) {
					CustAction action = actions.get(i);
					FormButton btn = new FormButton(this, action, app,
							OnClickHandler);
					btnMap.put(action.id, btn);
					buttonDialog.addBtn(btn);
				}
			} else {
				for (int i = 0; i < actions.size(); i++) {
					CustAction action = actions.get(i);
					FormButton btn = new FormButton(this, action, app, OnClickHandler);
					btnMap.put(action.id, btn);
					btnLay.addView(btn);
				}
			}
		}
	}

	/**
	 * Each click records the action as currentAction; closeForm is only ever lowered to false
	 * here. An open More dialog is hidden before the click is routed.
	 */
	private Handler OnClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideInputMethod();
			CustAction action = (CustAction) msg.obj;
			currentAction = action;
			if (!action.closeform) {
				closeForm = action.closeform;
			}
			if (buttonDialog != null) {
				buttonDialog.hide();
			}
			switch (msg.what) {
			case BTN_NO_ACTION:
				disposeBtnEvent(action);
				break;
			case BTN_DIALOG:
				disposeExtendBtnEvent(action);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * Sizes come from the app's LayoutProportion. The track header is 60% of the item height, and
	 * the title may take at most 65% of the layout width.
	 */
	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		baffleLay = (RelativeLayout) findViewById(R.id.custf_baffler);
		llyt_body = (LinearLayout) findViewById(R.id.llyt_body);
		trackLay = (LinearLayout) findViewById(R.id.track_lay);
		btnLay = (LinearLayout) findViewById(R.id.form_btn_lay);
		trackExpendLay = (RelativeLayout) findViewById(R.id.track_expand_lay);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		scrollView = (FormScrollView) findViewById(R.id.form_scrollview);
		trackImg = (ImageView) findViewById(R.id.track_img);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		trackTitleTv = (TextView) findViewById(R.id.track_expand_title);
		subLay = (LinearLayout) findViewById(R.id.sub_form_lay);
		subTopLay = (RelativeLayout) findViewById(R.id.sub_top_lay);
		subBottomLay = (RelativeLayout) findViewById(R.id.sub_bottom_lay);
		subCountLay = (RelativeLayout) findViewById(R.id.subform_list_count_lay);
		subTitleTv = (TextView) findViewById(R.id.sub_title_tv);
		subCountTv = (TextView) findViewById(R.id.subform_count_tv);
		subEnterImg = (Button) findViewById(R.id.sub_enter);
		subAddImg = (ImageView) findViewById(R.id.add_subform_img);

		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);

		baffleLay.addView(view);
		rl_title.getLayoutParams().height = proportion.titleH;
		trackExpendLay.getLayoutParams().height = (int) (proportion.itemH * 0.6);
		Helper.setHeightAndWidth(img_back, proportion.title_backH,
				proportion.title_backW);
		tv_title.setMaxWidth((int) (proportion.layoutW * 0.65));
		subTopLay.getLayoutParams().height = proportion.tableRowH;
		subEnterImg.getLayoutParams().height = proportion.item_enter;
		subEnterImg.getLayoutParams().width = proportion.item_enter;
		Helper.setHeightAndWidth(subAddImg, proportion.titleH * 1 / 2,
				proportion.titleH * 1 / 2);
		// baseH estimates the sub-form title's line height, and spacing centres it in a table row.
		// For example, tableRowH 100 and text size 30 give baseH 42.5, spacing (int)(57.5/2)=28,
		// and a bar height of 100+40+28=168.
		float baseH = subTitleTv.getTextSize() * 1.4166f;
		int spacing = (int) ((proportion.tableRowH - baseH) / 2);
		subBottomLay.setPadding(0, 0, 0, spacing);
		subLay.getLayoutParams().height = proportion.tableRowH
				+ (int) (proportion.tableRowH * 0.4) + spacing;
	}

	/**
	 * 设置布局
	 */
	private void setViewLay() {
		pluginItemList = new ArrayList<CustfPluginItem>();
		switch (from) {
		case 0:
			pluginItemList = DefinitionFileHelper.getCPIList(this, typeId);
			break;
		case 1:
			pluginItemList = pluginItem.relatedForm;
			if (custfSubForm != null) {
				if (custfSubForm.hideBtn == false) {
					if (custfSubForm.state <= 0) {
						actions = CustfValueUtils.getSubmitAndDelBtn();
					} else {
						actions = CustfValueUtils.getSaveBtn();
					}
				}
			} else {
				actions = CustfValueUtils.getSubmitBtn();
			}
			// Same layout rule as initButton: more than three actions puts the first two and a
			// More button in the bar and the rest in the dialog.
			if (actions != null && actions.size() > 0) {
				if (actions.size() > 3) {// 显示为>号
					for (int i = 0; i < 2; i++) {
						CustAction action = actions.get(i);
						FormButton btn = new FormButton(this, action, app,
								OnClickHandler);
						btnMap.put(action.id, btn);
						btnLay.addView(btn);
					}
					CustAction custAction = CustfValueUtils.getMoreBtn();
					FormButton moreBtn = new FormButton(this, custAction, app,
							OnClickHandler);
					btnMap.put(custAction.id, moreBtn);
					btnLay.addView(moreBtn);
					buttonDialog = new FormButtonDialog(this);
					for (int i = 2; i < actions.size(); i++) {
						CustAction action = actions.get(i);
						FormButton btn = new FormButton(this, action, app,
								OnClickHandler);
						btnMap.put(action.id, btn);
						buttonDialog.addBtn(btn);
					}
				} else {
					for (int i = 0; i < actions.size(); i++) {
						CustAction action = actions.get(i);
						FormButton btn = new FormButton(this, action, app,
								OnClickHandler);
						btnMap.put(action.id, btn);
						btnLay.addView(btn);
					}
				}
			}
			break;
		case 2:
			pluginItemList = pluginItem.quotedForm;
			break;
		default:
			break;
		}
		// viewMap is replaced by a new map here, so CustfValueUtils and anything else that reads
		// viewMap must be created after this call.
		pluginItemMap = pluginProvider.makeMapByItemList(pluginItemList);
		viewMap = pluginProvider.getInputViews(pluginItemList, llyt_body);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also processed when the result code equals FORRET_SELECT_STAFF (111), not
		// only for RESULT_OK. Each case then finds the field view by the returned itemid and casts
		// it to the view type it expects.
		if (resultCode == Activity.RESULT_OK
				|| resultCode == FORRET_SELECT_STAFF) {
			switch (requestCode) {
			case REQUEST_ADD_COMMENT:
				queryTracks(false, true);
				break;
			// The picked ChatLocation is copied into a CustfLocation with latitude, longitude and
			// address before it is given to the location field.
			case FORRET_SELECT_ADDR:
				ChatLocation location = (ChatLocation) data
						.getSerializableExtra("location");
				String addrItemId = data.getStringExtra("itemid");
				if (location != null && !TextUtils.isEmpty(addrItemId)
						&& viewMap.containsKey(addrItemId)) {
					FormLocationView locView = (FormLocationView) viewMap
							.get(addrItemId);
					CustfLocation loc = new CustfLocation();
					loc.lat = location.getLatitude();
					loc.lng = location.getLongitude();
					loc.address = location.getAddress();
					locView.setAddress(loc);
				}
				break;
			// A single "staff" extra replaces the list with that one person. Without it, the
			// "newList" extra replaces staffList wholesale.
			case FORRET_SELECT_STAFF:
				String staffItemId = data.getStringExtra("itemid");
				Staff staff = (Staff) data.getSerializableExtra("staff");
				if (staff == null) {
					staffList = (ArrayList<Staff>) data
							.getSerializableExtra("newList");
				} else {
					staffList.clear();
					staffList.add(staff);
				}
				if (!TextUtils.isEmpty(staffItemId)
						&& viewMap.containsKey(staffItemId)) {
					FormBaseDataRowView baseView = (FormBaseDataRowView) viewMap
							.get(staffItemId);
					baseView.setStaffs(staffList, true);
				}
				break;
			// The single base-data pick is applied only if a view is registered under the returned
			// itemid.
			case FORRET_SELECT_BASEDATA_SINGLE:
				String basedataItemId = data.getStringExtra("itemid");
				BaseDataBean basedata = (BaseDataBean) data
						.getSerializableExtra("basedata");
				FormBaseDataRowView baseView = (FormBaseDataRowView) viewMap
						.get(basedataItemId);
				if (baseView != null) {
					baseView.setData(basedata);
				}
				break;
			case FORRET_SELECT_BASEDATA_MULTIPLE:
				String basemItemId = data.getStringExtra("itemid");
				ArrayList<BaseDataBean> list = (ArrayList<BaseDataBean>) data
						.getSerializableExtra("basevalues");
				FormBaseDataRowView baseview = (FormBaseDataRowView) viewMap
						.get(basemItemId);
				baseview.setBaseData(list, true);
				break;
			case FORRET_SELECT_QUOTED_FORM:
				String qItemId = data.getStringExtra("itemid");
				ArrayList<QuotedFormBean> quotedForms = (ArrayList<QuotedFormBean>) data
						.getSerializableExtra("extra_LIST");
				if (!TextUtils.isEmpty(qItemId)
						&& viewMap.containsKey(qItemId)) {
					FormQuoteView quoteView = (FormQuoteView) viewMap
							.get(qItemId);
					quoteView.setList(quotedForms);
				}
				break;
			case FORRET_MEDIA_EDIT:
				ArrayList fileInfos = (ArrayList) data
						.getSerializableExtra("list");
				String picItemId = data.getStringExtra("itemid");
				if (!TextUtils.isEmpty(picItemId)
						&& viewMap.containsKey(picItemId)) {
					FormPicVideoView picVideoView = (FormPicVideoView) viewMap
							.get(picItemId);
					picVideoView.editGridView(fileInfos);
				}
				break;
			// Photo, video and album results each need both a file bean and a known itemid before
			// the picture/video field is updated.
			case FORRET_TAKE_PHOTO:
				FileBean filebean = (FileBean) data
						.getSerializableExtra("filebean");
				String photoItemId = data.getStringExtra("itemid");
				if (filebean != null && !TextUtils.isEmpty(photoItemId)
						&& viewMap.containsKey(photoItemId)) {
					FormPicVideoView picVideoView = (FormPicVideoView) viewMap
							.get(photoItemId);
					picVideoView.takePhotoBack(filebean);
				}
				break;
			case FORRET_TAKE_VIDEO:
				FileBean videobean = (FileBean) data
						.getSerializableExtra("filebean");
				String videoItemId = data.getStringExtra("itemid");
				if (videobean != null && !TextUtils.isEmpty(videoItemId)
						&& viewMap.containsKey(videoItemId)) {
					FormPicVideoView picVideoView = (FormPicVideoView) viewMap
							.get(videoItemId);
					picVideoView.takeVideoBack(videobean);
				}
				break;
			case FORRET_SELECT_ALBUM:
				FileBean albumbean = (FileBean) data
						.getSerializableExtra("filebean");
				String albumItemId = data.getStringExtra("itemid");
				if (albumbean != null && !TextUtils.isEmpty(albumItemId)
						&& viewMap.containsKey(albumItemId)) {
					FormPicVideoView picVideoView = (FormPicVideoView) viewMap
							.get(albumItemId);
					picVideoView.selectAlbumBack(albumbean);
				}
				break;
			// Attachments are added together with the record id.
			case FORRET_SELECT_ATTACHMENT:
				if (data != null) {
					ArrayList fileManagerItemList = (ArrayList) data
							.getSerializableExtra("extra_file_list");
					String attachItemId = data.getStringExtra("itemid");
					if (viewMap.containsKey(attachItemId)) {
						FileView fileView = (FileView) viewMap
								.get(attachItemId);
						fileView.addFile(fileManagerItemList, id);
					}
				}
				break;
			case FORRET_SUBFORM:
				ArrayList<CustfFormRowData> datas = (ArrayList<CustfFormRowData>) data
						.getSerializableExtra("subformlist");
				String formId = data.getStringExtra("itemid");
				if (viewMap.containsKey(formId)) {
					FormSubView subView = (FormSubView) viewMap.get(formId);
				}
				break;
			// The audit screen's "type" defaults to 2 when absent and is passed up with function
			// and id before this screen finishes too.
			case FORRET_COLSE_FORM:
				int type = data.getIntExtra("type", 2);
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("function", function);
				intent.putExtra("id", id);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case FORRET_COPY:
				ArrayList<Staff> copyStaffList = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				String copyId = data.getStringExtra("itemid");
				if (viewMap.containsKey(copyId)) {
					if (copyStaffList != null) {
						FormCopyView view = (FormCopyView) viewMap.get(copyId);
						view.setCopyStaff(copyStaffList);
					}
				}
				break;
			case 1006:// 为当前驱动按钮选择人员后提交
				// The payload is one object: id is the first type's id, type is 1, and value holds
				// the picked staff ids. For example, picks "a" and "b" send
				// [{"id":…,"type":1,"value":["a","b"]}] under currentAction.id, with CCHandler
				// handling the reply.
				ArrayList<Staff> reStaffList = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (reStaffList != null && reStaffList.size() > 0) {
					try {
						JSONArray arr = new JSONArray();
						JSONObject temp = new JSONObject();
						ArrayList<CustActionType> types = currentAction.types;
						temp.put("id", currentAction.types.get(0).id);
						temp.put("type", 1);
						JSONArray valArr = new JSONArray();
						for (int i = 0; i < reStaffList.size(); i++) {
							String staffId = reStaffList.get(i).getId();
							valArr.put(staffId);
						}
						temp.put("value", valArr);
						arr.put(temp);
						new DealWithFormTask(CustomFormDetailActivity.this, new CCHandler(), null)
								.query(id, typeId, currentAction.id, arr, null);
					} catch (Exception e) {
					}
				}
				break;
			case 1024:// 新增子表返回
				// false is passed here, while the sub-form broadcast adds rows with true.
				CustfSubForm addSubForm = (CustfSubForm) data.getSerializableExtra("datas");
				String addSubItemId = data.getStringExtra("itemid");
				if (viewMap.containsKey(addSubItemId)) {
					FormSubView addSubView = (FormSubView) viewMap.get(addSubItemId);
					addSubView.addSubForm(addSubForm, false);
				}
				break;
			case 1027:// 修改或删除子表返回
				// This matches BTN_DEL's result: action 1 deletes the row by id, and any other
				// value replaces it with the returned datas.
				String modSubItemId = data.getStringExtra("itemid");
				if (viewMap.containsKey(modSubItemId)) {
					FormSubView modSubView = (FormSubView) viewMap.get(modSubItemId);
					if (data.getIntExtra("action", 0) == 1) {
						modSubView.delSubForm(data.getStringExtra("id"));
					} else {
						modSubView.modifySubForm((CustfSubForm) data.getSerializableExtra("datas"));
					}
				}
				break;
			case FORRET_SELECT_DEPT:
				// The department field receives the department list, the already chosen staff and
				// a message text.
				String deptItemId = data.getStringExtra("itemid");
				ArrayList<Staff> finishStaffs = (ArrayList<Staff>) data.getSerializableExtra("finish");
				ArrayList<Staff> deptSelectstaffs = (ArrayList<Staff>) data.getSerializableExtra("deptlist");
				String deptMessage = data.getStringExtra("message");
				if (!TextUtils.isEmpty(deptItemId) && viewMap.containsKey(deptItemId)) {
					FormBaseDataRowView deptRowView = (FormBaseDataRowView) viewMap.get(deptItemId);
					deptRowView.setDept(deptSelectstaffs, finishStaffs, deptMessage);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered before the activity is torn down, as registerReceiver added
		// them in onCreate.
		unRegister();
		super.onDestroy();
	}

	/**
	 * Each receiver is created and registered once, guarded by its null field, on four
	 * app-specific actions.
	 */
	private void registerReceiver() {
		if (fileReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"file_progress_intent_filter");
			fileReceiver = new UpdataFileReceiver();
			registerInternalReceiver(fileReceiver, filter);
		}
		if (delFileReceiver == null) {
			IntentFilter deFilter = new IntentFilter(
					"file_del_intent_filter");
			delFileReceiver = new DelFileReceiver();
			registerInternalReceiver(delFileReceiver, deFilter);
		}
		if (subFormReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"sub_form_intent_filter");
			subFormReceiver = new SubFormUpdateReceiver();
			registerInternalReceiver(subFormReceiver, filter);
		}
		if (driverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"upload_master_filter");
			driverReceiver = new UpdataDriverReceiver();
			registerInternalReceiver(driverReceiver, filter);
		}
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps do not reach it; older versions use the plain registration.
	 */
	private void registerInternalReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Only receivers that were created are unregistered.
	 */
	private void unRegister() {
		if (fileReceiver != null) {
			this.unregisterReceiver(fileReceiver);
		}
		if (delFileReceiver != null) {
			this.unregisterReceiver(delFileReceiver);
		}
		if (subFormReceiver != null) {
			this.unregisterReceiver(subFormReceiver);
		}
		if (driverReceiver != null) {
			this.unregisterReceiver(driverReceiver);
		}
	}

	// 删除附件广播接收者
	private class DelFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String eId = intent.getStringExtra("itemid");
			if (!StringUtil.isEmpty(eId) && viewMap.containsKey(eId)) {
				String id = intent.getStringExtra("id");
				FileView fileView = (FileView) viewMap.get(eId);
				fileView.removeById(id);
			}
		}

	}

	// 更新单个附件在列表里的进度条
	private class UpdataFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pItemId = intent.getStringExtra("itemid");
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			if (!StringUtil.isEmpty(pItemId) && viewMap != null
					&& viewMap.containsKey(pItemId)) {
				FileView fileView = (FileView) viewMap.get(pItemId);
				fileView.updataFile(fileBean);
			}
		}
	}

	// 更新子表广播接受者
	private class SubFormUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pItemId = intent.getStringExtra("itemid");
			int action = intent.getIntExtra("action", -1);
			CustfSubForm datas = (CustfSubForm) intent
					.getSerializableExtra("datas");
			if (!StringUtil.isEmpty(pItemId) && viewMap.containsKey(pItemId)) {
				FormSubView view = (FormSubView) viewMap.get(pItemId);
				switch (action) {
				case 0:
					view.addSubForm(datas, true);
					break;
				case 1:
					view.modifySubForm(datas);
					break;
				case 2:
					view.delSubForm(datas.id);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 更新单据广播接受者
	 * 
	 */
	private class UpdataDriverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (app.masterId != null && app.masterId.equals(id)) {
				CustfForm datas = (CustfForm) intent
						.getSerializableExtra("masterdatas");
				if (datas != null) {
					cfvUtils.setBillValue(datas, true);
				}
			}
		}
	}

	// 显示或隐藏顶部的子表栏
	public void showTopSubView(boolean isCanShow, CustfFormRowData cfData,
			CustfPluginItem cib, FormSubView formsubView) {
		formSubView = formsubView;
		if (isCanShow) {
			subLay.setVisibility(View.VISIBLE);
			subCountTv.setText("共" + cfData.count + "条");
			if(!formSubView.isNewEip) {
				subEnterImg.setVisibility(View.GONE);
			}
			if(formSubView.state == 0) {
				subAddImg.setVisibility(View.VISIBLE);
			}else {
				subAddImg.setVisibility(View.GONE);
			}
			subTitleTv.setText(cib.name);
			if (cfData != null) {
				switch (cfData.state) {
				case 0:
					subBottomLay.setVisibility(View.VISIBLE);
					break;
				case 1:
					if (cfData.count > 0) {
						subBottomLay.setVisibility(View.VISIBLE);
					} else {
						subBottomLay.setVisibility(View.GONE);
						subLay.getLayoutParams().height = proportion.tableRowH;
					}
					break;
				case 2:
					subLay.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		} else {
			subLay.setVisibility(View.GONE);
		}

	}

	/**
	 * The bar shows when scrollY lies strictly inside any sub-form's recorded range. For example,
	 * topY 200 and bottomY 800 hide it at 200 and show it at 201.
	 */
	public void checkAllSubPossion(int scrollY) {
		boolean canShow = false;
		Iterator iter = possionMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PositionBean> entry = (Map.Entry<String, PositionBean>) iter
					.next();
			PositionBean bean = entry.getValue();
			if (scrollY > bean.topY && scrollY < bean.bottomY) {
				canShow = true;
				break;
			}
		}
		if (canShow) {
			subLay.setVisibility(View.VISIBLE);
		} else {
			subLay.setVisibility(View.GONE);
		}
	}

	// 隐藏软键盘 textview和numview
	private void hideInputMethod() {
		if (pluginItemList == null) {
			return;
		}
		Iterator<CustfPluginItem> iterator = pluginItemList.iterator();
		while (iterator.hasNext()) {
			CustfPluginItem next = iterator.next();
			if (next.itemType == 1) {
				FormTextView view = (FormTextView) viewMap.get(next.itemId);
				if (view != null) {
					view.hideInputMethod();
				}
				return;
			} else if (next.itemType == 2) {
				FormNumView tempView = (FormNumView) viewMap.get(next.itemId);
				if (tempView != null) {
					tempView.hideInputMethod();
				}
				return;
			}
		}
	}

	/**
	 * Forwards every scroll change to each sub-form (type 10) view, so each can track its own
	 * position.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldX, int oldY) {
		for(CustfPluginItem item: pluginItemList) {
			switch (item.itemType) {
			case 10:// 子表
				FormSubView formSubView = (FormSubView) viewMap.get(item.itemId);
				formSubView.onScrollChanged(x, y, oldX, oldY);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only a new row (isAdd) with an itemId is recorded. Its id goes into the app's delete map for
	 * that itemId, and only if that map already has an entry for it; no new entry is created.
	 */
	public void addDelSub() {
		if (isAdd && !StringUtil.isEmpty(itemId)) {
			HashMap<String, String> value = app.delSubMap.get(itemId);
			if (value != null) {
				value.put(id, id);
			}
		}
	}

	/**
	 * 查询流程记录
	 * 
	 */
	public void queryTracks(boolean isFirst, boolean isShow) {
		if (isShow) {
			baffleLay.setVisibility(View.VISIBLE);
		}
		new GetFormTrackTask(this, new QueryTackHandler(isFirst, isShow),
				null).exe(id, typeId);
	}

	private class QueryTackHandler extends Handler {
		/**
		 * Reply taps from the track list: 103 replies to a flow entry, 102 to a reply. Both open
		 * the comment screen with the form's comment title, and its result refreshes the tracks.
		 */
		private Handler commentHandler = new Handler() {

			public void handleMessage(Message msg) {
				Intent intent;
				switch (msg.what) {
				case 103:
					CustfFlow flow = (CustfFlow) msg.obj;
					intent = new Intent();
					intent.setClass(CustomFormDetailActivity.this,
							SendCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("typeid", typeId);
					intent.putExtra("commentid", flow.commentid);
					intent.putExtra("staffname", flow.name);
					intent.putExtra("replycommentId", flow.commentid);
					intent.putExtra("title", formData.commentTitle);
					startActivityForResult(intent, REQUEST_ADD_COMMENT);
					break;
				case 102:
					ReplyBean reply = (ReplyBean) msg.obj;
					intent = new Intent();
					intent.setClass(CustomFormDetailActivity.this,
							SendCommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("typeid", typeId);
					intent.putExtra("commentid", reply.commentid);
					intent.putExtra("staffname", reply.staffname);
					intent.putExtra("replycommentId", reply.commentid);
					intent.putExtra("title", formData.commentTitle);
					startActivityForResult(intent, REQUEST_ADD_COMMENT);
					break;
				}
				super.handleMessage(msg);
			}
		};
		boolean isFirst = false;
		boolean isShow = false;

		public QueryTackHandler(boolean isFirst, boolean isShow) {
			this.isFirst = isFirst;
			this.isShow = isShow;
		}

		public void handleMessage(Message msg) {
			// An empty or missing track list leaves the track section as it was; the overlay is
			// hidden either way.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<CustfFlow> list = (ArrayList<CustfFlow>) msg.obj;
				if (list != null && list.size() > 0) {
					trackLay.setVisibility(View.VISIBLE);
					trackTitleTv.setText(formData.trackTitle);
					// The first load creates the list view and adapter. Later refreshes, once the
					// list exists, replace the contents of formData.flows and notify the adapter
					// instead of adding a second list.
					if (isFirst || trackListView == null) {
						formData.flows = list;
						trackAdapter = new CustFormTrackAdapter(
								CustomFormDetailActivity.this, formData.flows,
								commentHandler);
						trackListView = new NestListView(
								CustomFormDetailActivity.this);
						trackListView.setFadingEdgeLength(0);
						trackListView.setDividerHeight(0);
						trackListView.setAdapter(trackAdapter);
						trackLay.addView(trackListView);
						// formData.isExpand decides whether the track list starts open or
						// collapsed, and the arrow is set to match.
						if (formData.isExpand) {
							trackListView.setVisibility(View.VISIBLE);
							trackImg.setBackgroundResource(R.drawable.arrow_up_2x);
						} else {
							trackImg.setBackgroundResource(R.drawable.arrow_down_2x);
							trackListView.setVisibility(View.GONE);
						}
					} else {
						formData.flows.clear();
						formData.flows.addAll(list);
						if (trackAdapter != null) {
							trackAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	}
	

	/**
	 * 单据审核
	 */
	private class auditHandler extends Handler {
		CustAction action;

		public auditHandler(CustAction action) {
			this.action = action;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				T.show(CustomFormDetailActivity.this,
						action.name + "成功");
				int type = (Integer) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("function", function);
				intent.putExtra("id", id);
				setResult(Activity.RESULT_OK, intent);
				CustomFormDetailActivity.this.finish();
				CustomFormDetailActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 101:
				T.show(CustomFormDetailActivity.this, (String) msg.obj);
				break;
			}
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	}

	/**
	 * On success it shows a toast built from the action name and returns RESULT_OK with an empty
	 * intent. 101 shows the error and keeps the screen open.
	 */
	private class submitHandler extends Handler {
		CustAction action;
		public submitHandler(CustAction action) {
			this.action = action;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				T.show(CustomFormDetailActivity.this,
						action.name + "成功");
				setResult(Activity.RESULT_OK, new Intent());
				CustomFormDetailActivity.this.finish();
				CustomFormDetailActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 101:
				T.show(CustomFormDetailActivity.this, (String) msg.obj);
				break;
			}
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	}

	/**
	 * Created in onCreate before query, because setViewLay uses it to build the field views.
	 */
	private PluginProvider pluginProvider;

	/**
	 * Only the first back-key press, on ACTION_DOWN with no repeat, records the row for deletion;
	 * the event still goes to super, so the normal back handling follows.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				addDelSub();
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
