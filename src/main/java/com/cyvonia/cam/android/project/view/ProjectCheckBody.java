/*
 * Builds the body of the project check-in and check-out screen as a RelativeLayout that inflates a
 * scrolling form and fills it from the app object and the hosting ProjectCheckActivity, which must
 * be the context. For check-in it offers frequently used projects loaded in an AsyncTask and, when
 * content selection is on, a project's contents taken from a cache or a server query. For
 * check-out it loads project works from the server into a list whose rows open an edit screen.
 * Memo history from the properties config becomes tappable checkboxes kept in sync with the remark
 * box. The submit button runs judge, then either hands forced photos to UploadCheckPicsService or
 * calls projectCheck, which returns the data through the activity result and a broadcast.
 */
package com.cyvonia.cam.android.project.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckActivity;
import com.cyvonia.cam.android.project.activity.SelectContentActivity;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.project.adapter.ProjectWorkAdapter;
import com.cyvonia.cam.android.project.bean.MemoBean;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.task.QueryContentTask;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;
import com.cyvonia.cam.android.project.utils.ProjectPhotoUtil;
import com.cyvonia.cam.android.project.utils.ProjectUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The selected project and content are held on the activity rather than here, so every selection
 * path writes through mActivity.setProject and setProjContent and reads back with the getters.
 */
@SuppressLint("ResourceAsColor")
public class ProjectCheckBody extends RelativeLayout{
	private Context mContext;
	private LayoutProportion proportion;
	private RequestURL res;
	private ScrollView bodyLay;
	private ProjectUtils utils;
	private ProjectDBHelper dbhelper;

	private TextView checkedMsgTv, explainTv;
	private NoScrollGrid photoGrid;
	private LinearLayout explainLay, projectLay,usualuseContentLay,contentItemLay;
	private RelativeLayout remarkLay;
	private ProjectPhotoUtil photoUtil;
	private EditText remarkEdit;
	private ArrayAdapter<String> remarkAdapter;
	private RelativeLayout btnLay,memoLay,delProjectLay,delContentLay,selectProjectLay,selectContentLay;
	private Button checkBtn;
	private ImageView delContentImg,delProjectImag;
	private View listTopline;
	private ForScrollListView workListView;
	private ArrayList<ProjectWork> workList;

	private ProjectWorkAdapter adapter;

	/**选择已有项目列表*/
	private LinearLayout projectItemLay;
	/**
	 * One checkbox per entry of projectList, in the same order, so a listener's index addresses
	 * both lists.
	 */
	private ArrayList<CheckBox> projectcheckBoxs = new ArrayList<CheckBox>();
	private TextView projectNameTv,contentTv;
	private TextView selectTv,contentTitle;
	private ImageView enterImg,contentEnterImg;
	private CAMApp app;

	private ArrayList<Project> projectList = new ArrayList<Project>();
	/**
	 * Parallel to contentList: rebuilt together by setContent, and cleared together before each
	 * rebuild.
	 */
	private ArrayList<CheckBox> contentBoxs = new ArrayList<CheckBox>();
	private ArrayList<ProjContent> contentList = new ArrayList<ProjContent>();
	private InnerScrollView memoScroll;
	/**
	 * Row of workList last opened for editing; alterWork writes the edited values back into this
	 * row.
	 */
	private int alterPosition=-1;
	private ProjectCheckActivity mActivity;
	/**
	 * checkIn selects the check-in layout (project and content pickers) versus check-out (project
	 * work list); alarmCheck only adds an extra to the upload service intent.
	 */
	private boolean checkIn,alarmCheck;
	/**
	 * Check result code from the caller; 0 hides the explanation and memo sections and turns off
	 * all validation in judge.
	 */
	private int resultcode;
	private String description;
	private LinearLayout memoItemLay;
	/**
	 * Set from outside once photos are uploaded, so the submit button skips the upload service and
	 * goes straight to projectCheck.
	 */
	private boolean isUploadPhotoSuccess;
	private ArrayList<String> picsId;
	private ArrayList<String> imagePaths;
	public static final String ISPROJECTCHECK = "is_project_check";
	/**
	 * Memo history checkboxes, newest entry first; CheckBoxOnClickListener maps its index back to
	 * a position in this list.
	 */
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private ArrayList<MemoBean> memoList;

	@SuppressLint("HandlerLeak")
	Handler queryWorkHandler = new Handler(){
		// Result of QueryProjectWorkTask: what 0 carries a map whose "projectworks" entry holds
		// the works, what 1 carries an error text shown as a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HashMap<String, List<ProjectWork>> temp = (HashMap<String, List<ProjectWork>>) msg.obj;
				ArrayList<ProjectWork> list = (ArrayList<ProjectWork>) temp.get("projectworks");
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						// Fetched works start selected, the same as works added through addWork.
						list.get(i).setSelected(true);
					}
				}
				workList.addAll(list);

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if(workList.size() > 0){
					listTopline.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				String failMsg = (String) msg.obj;
				Toast.makeText(mContext, failMsg, Toast.LENGTH_LONG).show();
				break;
			}
			((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Fields used by initView (resultcode, checkIn, proportion, mActivity) are set first, and the
	 * views must exist before initProportion, initValue, initMemo and initList touch them. Casting
	 * the context to ProjectCheckActivity means this view can only live inside that activity.
	 */
	public ProjectCheckBody(Context context, CAMApp app, boolean isCheckIn, int resultcode, String description, boolean alarmCheck) {
		super(context);
		this.app = app;
		this.alarmCheck = alarmCheck;
		checkIn = isCheckIn;
		this.resultcode = resultcode;
		this.description = description;
		workList = new ArrayList<ProjectWork>();
		proportion = app.getProportion();
		res  = app.getRequestUrl( );
		mContext = context;
		mActivity = (ProjectCheckActivity) mContext;
		utils = new ProjectUtils();
		dbhelper = app.getProjectDbHelper(app.getTenant());
		initView();
		initProportion();
		initValue();
		initMemo();
		initList();
		if(isCheckIn){
			// From Honeycomb on, AsyncTask.execute runs serially, so the thread pool executor lets
			// this load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ProjectCheckBody.initUsualuseProjTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ProjectCheckBody.initUsualuseProjTask().execute("");
			}
		}else{
			queryWork();
		}

	}

	public void setPicsId(ArrayList<String> picsId){
		this.picsId = picsId;
	}

	public void setUploadPhotoSuccess(boolean result){
		this.isUploadPhotoSuccess = result;
	}

	private void initList(){
		// The adapter holds the workList instance created in the constructor, so later additions
		// show up once notifyDataSetChanged is called.
		adapter = new ProjectWorkAdapter(mContext, workList, app);
		workListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {//修改项目工作
				// Remembered so that alterWork, called when request 101 returns, knows which row
				// to update.
				alterPosition = position;
				Intent intent = new Intent();
				intent.setClass(mContext, AddWorkActivity.class);
				intent.putExtra("projectWork", (Serializable) workList.get(position));
				intent.putExtra("from", 1);
				intent.putExtra("title", "修改项目工作");
				intent.putExtra("back", "签退");
				mActivity.startActivityForResult(intent, 101);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Shows the blocking overlay, then posts {"filter":4} as a UTF-8 JSON body to the
	 * queryProjectWork URL; queryWorkHandler takes the result and hides the overlay again.
	 */
	private void queryWork(){
		((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
		QueryProjectWorkTask task = new QueryProjectWorkTask(mContext, queryWorkHandler, null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.queryProjectWork));
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("filter", 4);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			post.setEntity(entity);
			HttpJson json = new HttpJson(post);
			task.execute(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unchecks only the first checked box it finds and stops there, relying on the click listeners
	 * to keep at most one project box checked.
	 */
	private void resetProjectBoxs(){
		int projectSize = projectcheckBoxs.size();
		if(projectSize > 0){
			for(int i = 0; i < projectSize; i++){
				CheckBox cBox = projectcheckBoxs.get(i);
				if(cBox.isChecked()){
					cBox.setChecked(false);
					return;
				}
			}
		}
	}

	/**
	 * Finds the usual-project box whose text matches the project the way initUsualuseProjTask
	 * labels it: the code alone for confidential projects, or name, full-width space and code
	 * otherwise. Only the first match is checked.
	 */
	public void setBoxsCheck(Project project){
		resetProjectBoxs();
		int projectSize = projectcheckBoxs.size();
		if(projectSize > 0){
			for(int i = 0; i < projectSize; i++){
				CheckBox cBox = projectcheckBoxs.get(i);
				if(project.isConfidential){
					if(cBox.getText().toString().trim().equals(project.getCode())){
						cBox.setChecked(true);
						break;
					}
				}else{
					if(cBox.getText().toString().trim().equals(project.getName() + "　" + project.getCode())){
						cBox.setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Same single-uncheck rule as resetProjectBoxs, applied to the content boxes.
	 */
	private void resetContentBoxs(){
		int contentSize = contentBoxs.size();
		if(contentSize > 0){
			for(int i = 0; i < contentSize; i++){
				CheckBox cBox = contentBoxs.get(i);
				if(cBox.isChecked()){
					cBox.setChecked(false);
					return;
				}
			}
		}
	}

	/**
	 * Clears the current content choice on both view and activity, then rebuilds the content boxes
	 * for the project. Contents cached in app.getContentMap under the project id are used at once;
	 * without a cache entry, queryContentById fetches them and contentHandler rebuilds the boxes.
	 * A null project just empties and hides the section.
	 */
	public void hasContent(Project project){
		contentList.clear();
		contentTv.setText("");
		mActivity.setProjContent(null);
		delContentLay.setVisibility(View.GONE);
		if(project!=null){
			//根据项目id,读取内容列表信息
			ArrayList<ProjContent> contents = (ArrayList<ProjContent>) app.getContentMap().get(project.getId());
			if(contents != null){
				// Only the subset returned by getFiveContent is shown, not the whole cached list.
				contentList.addAll(utils.getFiveContent(contents));
				contentBoxs.clear();
				contentItemLay.removeAllViews();
				setContent();
			}else{
				queryContentById(project);
			}

		}else{
			contentBoxs.clear();
			contentItemLay.removeAllViews();
			usualuseContentLay.setVisibility(View.GONE);
		}
	}
	/**
	 * Appends boxes without clearing, so callers must empty contentBoxs and contentItemLay first,
	 * as every caller here does. Each listener receives its position i, which matches the box's
	 * index in contentBoxs.
	 */
	private void setContent(){
		if(contentList.size()>0){
			usualuseContentLay.setVisibility(View.VISIBLE);
			for(int i=0;i<contentList.size();i++){
				final ProjContent content = contentList.get(i);
				CheckBox checkBox=new CheckBox(mContext);
				checkBox.setButtonDrawable(R.drawable.dialog_checkbox_x);
				checkBox.setOnClickListener(new ContentItemClickListener(i, content));
				checkBox.setText(" "+contentList.get(i).getContent());
				checkBox.setTextColor(getResources().getColor(R.color.dialog_text_color));
				checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// Row height scales with screen height: a 1920 px screen gives 1920*45/960 = 90
				// px.
				checkBox.setHeight(proportion.screenH*45/960);
				checkBox.setBackgroundColor(Color.WHITE);
				checkBox.setMaxLines(1);
				checkBox.setEllipsize(TextUtils.TruncateAt.END);
				contentBoxs.add(checkBox);
				contentItemLay.addView(checkBox);
			}
		}else{
			usualuseContentLay.setVisibility(View.GONE);
		}
	}

	public void setImagePaths(ArrayList<String> paths){
		this.imagePaths = paths;
	}

	private void initProportion() {
		enterImg.getLayoutParams().height = proportion.item_enter;
		enterImg.getLayoutParams().width = proportion.item_enter;
		contentEnterImg.getLayoutParams().height = proportion.item_enter;
		contentEnterImg.getLayoutParams().width = proportion.item_enter;
		selectProjectLay.setMinimumHeight(proportion.tableRowH);
		selectContentLay.setMinimumHeight(proportion.tableRowH);
		checkBtn.getLayoutParams().width = proportion.submitW;
		checkBtn.getLayoutParams().height = proportion.submitH;
		btnLay.getLayoutParams().height = proportion.submitH * 3;
		// Centres the text vertically in a row of tableRowH, taking the line height as about
		// 1.4166 times the text size. For example, tableRowH 90 and text size 30 give (90 -
		// 42.498)/2 = 23.751, truncated to 23 px above and below.
		int padding = (int)((proportion.tableRowH - contentTitle.getTextSize()* 1.4166f)/2);
		contentTv.setPadding(0, padding, 0, padding);
		contentTitle.setPadding(0, padding, 0, padding);
	}

	/**
	 * Fills texts and visibility from checkIn, the activity's preselected project and resultcode.
	 * The resultcode switch is repeated in updateView, so the two must be changed together.
	 */
	private void initValue(){//初始值
		initExplain();
		selectTv.setText("工作项目");
		if(checkIn){
			if (mActivity.getProject() != null) {
				Project prjectBean = mActivity.getProject();
				// True when a code exists, despite the variable's name; it decides whether the
				// code is shown.
				boolean isCodeNull = !StringUtil.isEmpty(prjectBean.getCode());
				if(prjectBean.isConfidential){//保密项目
					String name = isCodeNull ? prjectBean.getCode() : "暂未设置项目编号";
					projectNameTv.setText(name);
				}else{
					if(isCodeNull){
						String name = prjectBean.getName() + "　" +prjectBean.getCode();
						// Start index of the code after the one-character full-width separator.
						// For name length 5 and code length 3, the text is 9 chars and the gray
						// span covers 6 to 9, exactly the code.
						int start = prjectBean.getName().length()+1;
						int end = name.length();
						SpannableString spanStr = new SpannableString(name);
						ForegroundColorSpan graySpan = new ForegroundColorSpan(0xff999999);
						spanStr.setSpan(graySpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						projectNameTv.setText(spanStr);
					}else{
						projectNameTv.setText(prjectBean.getName());
					}
				}

				delProjectLay.setVisibility(View.VISIBLE);
			}else{
				delProjectLay.setVisibility(View.GONE);
			}
		}else{
			selectTv.setText("填写项目工作");
			projectNameTv.setVisibility(View.GONE);
			checkBtn.setText("签退");
			delProjectLay.setVisibility(View.GONE);
		}
		// Each listed code sets whether a memo is required (read by judge) and picks the hint. 321
		// also replaces the explanation text with description. Any other code keeps the app's
		// previous needMemo value.
		switch (resultcode) {
		case 321:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：地点异常的原因");
			if (!TextUtils.isEmpty(description)) {
				checkedMsgTv.setText(description);
			}
			break;
		case 322:
			app.setNeedMemo(true);
			remarkEdit.setHint("如：客户及工作内容");
			break;
		case 323:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：时间异常的原因");
			break;
		case 325:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：客户及工作内容");
			break;
		default:
			remarkEdit.setHint("如：客户及工作内容");
			break;
		}

	}

	/**
	 * Composes the explanation line from the server time formatted with LEAVE_TIME_FORMATE, the
	 * app address when it is non-empty, and a check-in or check-out suffix.
	 */
	public void initExplain(){
		SimpleDateFormat sdf = DateFormatUtil.LEAVE_TIME_FORMATE;
		String date = "您于"+sdf.format(CAMApp.getServerTime());
		if(app.getAddress() != null
				&& !app.getAddress().equals("")){
			date = date + "在" + app.getAddress();
		}
		if(checkIn){
			date = date + "签到";
			explainTv.setText("请输入签到说明:");
		}else{
			date = date + "签退";
			explainTv.setText("请输入签退说明:");
		}
		checkedMsgTv.setText(date);

	}

	/**
	 * History is stored as one "/"-separated property, and text without a "/" hides the section,
	 * so a single saved memo with no separator is never shown. Only the last getTipNumber entries
	 * are shown, newest first. For "a/b/c/d" with a tip number of 2, size is 4 and start is 2,
	 * giving boxes for d then c.
	 */
	private void initMemo() {
		String memo = new PropertiesConfig().loadConfig(mContext.getApplicationContext()).getProperty("history_memo");
		if (memo == null || !memo.contains("/") ) {
			memoLay.setVisibility(GONE);
			return;
		}
		String[] baeMemos = memo.split("/");
		int size = baeMemos.length;
		int start = 0;
		if(baeMemos.length > CAMApp.getInstance().getTipNumber()){
			start = baeMemos.length - CAMApp.getInstance().getTipNumber();
		}
		int imageHeight = proportion.screenH*45/960 ;
		if(size>3){
			// Caps the visible history at three rows plus 5 dp once more than three entries are
			// stored; memoScroll scrolls the rest inside the outer ScrollView.
			memoLay.getLayoutParams().height = imageHeight*3+DensityUtil.dip2px(mContext, 5);
		}
		// Reached only when start equals size, that is when getTipNumber is zero, leaving nothing
		// to show.
		if(size-1<start){
			memoLay.setVisibility(RelativeLayout.GONE);
		}
		for(int i=size-1 ; i >= start; i--){
			CheckBox checkBox=new CheckBox(mContext);
			checkBox.setButtonDrawable(R.drawable.dialog_checkbox_x);
			// Passes i-start. With the newest-first order, the box for d in the "a/b/c/d" example
			// gets 1 and sits at position 0, which CheckBoxOnClickListener recovers as 2-1-1.
			checkBox.setOnClickListener(new CheckBoxOnClickListener(i-start));
			checkBox.setText(" "+baeMemos[i]);
			checkBox.setTextColor(getResources().getColor(R.color.dialog_text_color));
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			checkBox.setHeight(proportion.screenH*45/960);
			checkBox.setBackgroundColor(Color.WHITE);
			checkBox.setMaxLines(1);
			checkBox.setEllipsize(TextUtils.TruncateAt.END);
			CAMLog.v("respone","checkboxLay高度="+proportion.screenH*45/960);
			checkBoxs.add(checkBox);
			memoItemLay.addView(checkBox);
		}
	}

	/**
	 * Inflates the layout, looks up every view used elsewhere, and sets visibility from the
	 * activity's photo flags, resultcode and content selection. It then creates photoUtil on the
	 * photo grid and wires listeners last.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		bodyLay = (ScrollView) inflater.inflate(R.layout.project_check_body, null);
		addView(bodyLay);
		setBackgroundColor(Color.parseColor("#ffffff"));
		checkedMsgTv = (TextView) bodyLay.findViewById(R.id.checked_msg_tv);
		photoGrid = (NoScrollGrid)bodyLay.findViewById(R.id.project_photo_grid);
		explainLay = (LinearLayout) bodyLay.findViewById(R.id.check_explain_lay);
		remarkLay = (RelativeLayout) bodyLay.findViewById(R.id.remark_lay);
		explainTv = (TextView) bodyLay.findViewById(R.id.check_explain_tv);
		remarkEdit = (EditText) bodyLay.findViewById(R.id.remark_edit);
		listTopline = (View) bodyLay.findViewById(R.id.list_top_line);
		workListView = (ForScrollListView) bodyLay.findViewById(R.id.work_list);
		memoItemLay = (LinearLayout)bodyLay.findViewById(R.id.project_memo_items_layout);
		projectLay = (LinearLayout) bodyLay.findViewById(R.id.project_usualuse_lay);
		usualuseContentLay = (LinearLayout) bodyLay.findViewById(R.id.content_usualuse_lay);
		projectItemLay = (LinearLayout)bodyLay.findViewById(R.id.project_usualuse_items_layout);
		contentItemLay = (LinearLayout)bodyLay.findViewById(R.id.content_usualuse_items_layout);
		memoScroll = (InnerScrollView)bodyLay.findViewById(R.id.project_memo_scrollView);
		// Gives the inner memo scroll view its outer ScrollView so the two can share touch
		// scrolling.
		memoScroll.parentScrollView = bodyLay;
		memoLay = (RelativeLayout)bodyLay.findViewById(R.id.memo_lay);
		delProjectLay = (RelativeLayout)bodyLay.findViewById(R.id.project_delete_lay);
		delContentLay = (RelativeLayout) bodyLay.findViewById(R.id.content_delete_lay);
		selectProjectLay = (RelativeLayout)bodyLay.findViewById(R.id.select_project_lay);
		selectContentLay = (RelativeLayout) bodyLay.findViewById(R.id.select_content_lay);
		selectTv = (TextView)bodyLay.findViewById(R.id.select_tv);
		projectNameTv = (TextView) bodyLay.findViewById(R.id.show_project_tv);
		contentTv = (TextView) bodyLay.findViewById(R.id.show_content_tv);
		contentTitle = (TextView) bodyLay.findViewById(R.id.content_tv);
		enterImg = (ImageView) bodyLay.findViewById(R.id.enter_icon);
		contentEnterImg = (ImageView) bodyLay.findViewById(R.id.content_enter_icon);
		delContentImg = (ImageView) bodyLay.findViewById(R.id.content_delete);
		delProjectImag = (ImageView) bodyLay.findViewById(R.id.project_delete);
		btnLay = (RelativeLayout) bodyLay.findViewById(R.id.btn_lay);
		checkBtn = (Button) bodyLay.findViewById(R.id.check_btn);

		workListView.setDivider(new ColorDrawable(0xffd1d1d1));
		workListView.setDividerHeight(1);
		// The photo grid is shown when photos are allowed or forced; judge later insists on at
		// least one photo only when forced.
		if(mActivity.isCheckpic()||mActivity.isForcedPic()){//显示拍照
			photoGrid.setVisibility(View.VISIBLE);
		}else{
			photoGrid.setVisibility(View.GONE);
		}
		if(resultcode == 0){
			explainLay.setVisibility(View.GONE);
			memoLay.setVisibility(View.GONE);
		}

		//内容
		if(checkIn && CAMApp.isSelectContent){
			selectContentLay.setVisibility(View.VISIBLE);
		}else{
			selectContentLay.setVisibility(View.GONE);
			usualuseContentLay.setVisibility(View.GONE);
		}

		photoUtil = new ProjectPhotoUtil(mContext, photoGrid, app);

		delProjectImag.getLayoutParams().height = proportion.phonebookSearchBtnH;
		delProjectImag.getLayoutParams().width = proportion.phonebookSearchBtnH;
		delContentImg.getLayoutParams().height = proportion.phonebookSearchBtnH;
		delContentImg.getLayoutParams().width = proportion.phonebookSearchBtnH;
		initEvent();
	}
	//重新打卡后更新必要信息
	public void updateView(int result, String description, String remarkTip){
		// Unlike initValue, both sections are also made visible again for a non-zero code, since
		// an earlier code of 0 may have hidden them.
		resultcode = result;
		this.description = description;
		switch (resultcode) {
		case 321:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：地点异常的原因");
			if (!TextUtils.isEmpty(description)) {
				checkedMsgTv.setText(description);
			}
			break;
		case 322:
			app.setNeedMemo(true);
			remarkEdit.setHint("如：客户及工作内容");
			break;
		case 323:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：时间异常的原因");
			break;
		case 325:
			app.setNeedMemo(false);
			remarkEdit.setHint("如：客户及工作内容");
			break;
		default:
			remarkEdit.setHint("如：客户及工作内容");
			break;
		}
		if(resultcode == 0){
			explainLay.setVisibility(View.GONE);
			memoLay.setVisibility(View.GONE);
		}else{
			explainLay.setVisibility(View.VISIBLE);
			memoLay.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(remarkTip)){
			// The server's tip is shown as a long toast only when it is non-empty.
			T.showLong(mContext, remarkTip);
		}
	}
	private void initEvent() {
		selectProjectLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check-in opens project selection (request 102). Check-out opens a blank add-work
				// screen (request 100); the returned work is expected to come back through
				// addWork.
				if(checkIn){
					Intent intent = new Intent();
					intent.setClass(mContext, SelectProjectActivity.class);
					intent.putExtra("back", "签到");
					mActivity.startActivityForResult(intent, 102);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, AddWorkActivity.class);
					intent.putExtra("from", 1);
					intent.putExtra("back", "签退");
					intent.putExtra("title", "新增项目工作");

					mActivity.startActivityForResult(intent, 100);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});

		selectContentLay.setOnClickListener(new OnClickListener() {//选择内容
			@Override
			public void onClick(View v) {
				// Content can only be picked after a project is chosen, since the project id is
				// passed as "projectid" (request 103).
				if(mActivity.getProject() != null){
					Intent intent = new Intent();
					intent.setClass(mContext, SelectContentActivity.class);
					intent.putExtra("projectid",mActivity.getProject().getId());
					if(checkIn){
						intent.putExtra("back", "签到");
					}else{
						intent.putExtra("back", "签退");
					}
					intent.putExtra("from_check",true);
					mActivity.startActivityForResult(intent, 103);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else{
					T.show(mActivity, "请选择项目");
				}
			}
		});

		checkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// judge returns true when it has already shown a toast and the submit must stop.
				if(judge()){
					return;
				}
				// When photos are forced, taken and not yet uploaded, the service uploads them and
				// the check is finished elsewhere. Otherwise the check is sent right away.
				if(mActivity.isForcedPic() && !isUploadPhotoSuccess && photoUtil.getImagePathList().size() > 0){//上传图片
					ArrayList<PicInfo> list = new ArrayList<PicInfo>();
					//原图
					for(int i = 0;i < photoUtil.getImagePathList().size();i ++){
						String path = photoUtil.getImagePathList().get(i);
						PicInfo p = new PicInfo();
						p.setPath(path);
						// Each taken photo path is sent as a PicInfo with upload type 0.
						p.setUploadType(0);
						list.add(p);
					}

					Intent intent = new Intent();
					intent.setClass(mContext, UploadCheckPicsService.class);
					intent.putExtra("memo", remarkEdit.getText().toString());
					if(checkIn){
						if(mActivity.getProject()!=null){
							intent.putExtra("projectid", mActivity.getProject().getId());
						}
						if(mActivity.getProjContent()!=null){
							intent.putExtra("contentid", mActivity.getProjContent().getId());
						}
					}else{
						// Check-out sends the whole work list, including works the user deselected
						// in the adapter.
						intent.putExtra("projectworks", workList);
					}
					intent.putStringArrayListExtra("image_path", photoUtil.getImagePathList());
					intent.putExtra(ISPROJECTCHECK, true);
					if(alarmCheck){
						intent.putExtra("check_by_alarm", "alarm_check");
					}
					intent.putExtra("checktype", checkIn);
					intent.putExtra("upload_photos", list);
					mContext.startService(intent);
					((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
				}else{
					projectCheck(false);
				}
			}
		});
		delProjectLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				projectNameTv.setText("");
				mActivity.setProject(null);
				delProjectLay.setVisibility(View.GONE);
				// Dropping the project also drops its content choice and content boxes, and
				// unchecks the project box that was checked.
				if(CAMApp.isSelectContent){
					contentList.clear();
					contentBoxs.clear();
					contentItemLay.removeAllViews();
					resetProjectBoxs();
					usualuseContentLay.setVisibility(View.GONE);
					contentTv.setText("");
					mActivity.setProjContent(null);
					delContentLay.setVisibility(View.GONE);
				}
			}
		});

		delContentLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentTv.setText("");
				mActivity.setProjContent(null);
				delContentLay.setVisibility(View.GONE);
				resetContentBoxs();
			}
		});
		remarkEdit.addTextChangedListener(new MemoInputListener());
	}

	/**
	 * Returns true to block submission. A resultcode of 0 always passes. Otherwise, when
	 * app.isNeedMemo holds, a blank trimmed remark blocks, and when the activity forces photos, an
	 * empty photo list blocks; the memo is checked before the photos.
	 */
	protected boolean judge() {//判定
		String memo = remarkEdit.getText().toString().trim();
		if(resultcode == 0){
			return false;
		}else{
			if(app.isNeedMemo()){
				if(memo == null || memo.equals("")){
					Toast.makeText(mContext, "必须填写备注", Toast.LENGTH_LONG).show();
					return true;
				}

				if(mActivity.isForcedPic()){
					if(photoUtil.getImagePathList() == null || photoUtil.getImagePathList().size() < 1){
						Toast.makeText(mContext, "必须拍照", Toast.LENGTH_LONG).show();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				if(mActivity.isForcedPic()){
					if(photoUtil.getImagePathList() == null || photoUtil.getImagePathList().size() < 1){
						Toast.makeText(mContext, "必须拍照", Toast.LENGTH_LONG).show();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		}
	}
	/**
	 * 当编辑框里有手动输入内容时，先去除办签到常用短语里面的勾
	 */
	private void clearSelectCheckStatus(String content){
		// Checks only boxes whose text equals the whole remark and unchecks the rest, so any
		// manual edit clears the history choice.
		for (int i = 0 ; i < checkBoxs.size(); i ++) {
			if(!StringUtil.isEmpty(content) && checkBoxs.get(i).getText().equals(content)){
				checkBoxs.get(i).setChecked(true);
			}else{
				checkBoxs.get(i).setChecked(false);
			}
		}
	}
	public ArrayList<ProjectWork> getWorkList(){
		return workList;
	}
	public void setWorkList(ArrayList<ProjectWork> works){
		workList = works;
	}
	public ProjectPhotoUtil getPhotoUtil(){
		return photoUtil;
	}
	//添加项目工作
	public void addWork(ProjectWork work){
		work.setSelected(true);
		workList.add(work);
		listTopline.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Labels the project as initUsualuseProjTask does: code only for confidential projects, with a
	 * placeholder when the code is empty; otherwise the name, plus the code in gray when present.
	 * It only updates the view; callers set the activity's project themselves.
	 */
	public void setProjectName(Project project){//选择项目出来的界面显示
		delProjectLay.setVisibility(View.VISIBLE);
		boolean isCodeNull = !StringUtil.isEmpty(project.getCode());
		if(project.isConfidential){//保密项目
			String name = isCodeNull ? project.getCode() : "暂未设置项目编号";
			projectNameTv.setText(name);
		}else{
			if(isCodeNull){
				String name = project.getName() + "　" +project.getCode();
				int start = project.getName().length()+1;
				int end = name.length();
				SpannableString spanStr = new SpannableString(name);
				ForegroundColorSpan graySpan = new ForegroundColorSpan(0xff999999);
				spanStr.setSpan(graySpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				projectNameTv.setText(spanStr);
			}else{
				projectNameTv.setText(project.getName());
			}
		}
	}

	/**
	 * Shows only the text and the delete button; the activity's content is set by the caller.
	 */
	public void setContnt(ProjContent content){//选择内容出来的界面显示
		delContentLay.setVisibility(View.VISIBLE);
		contentTv.setText(content.getContent());
	}

	/**
	 * Copies the returned values into the existing row object so the adapter's list stays the same
	 * instance. Relies on alterPosition having been set by a row click; at its initial -1 the get
	 * call would throw.
	 */
	public void alterWork(ProjectWork work){
		ProjectWork w = workList.get(alterPosition);
		if(w != null){
			w.setHours(work.getHours());
			w.setRealHours(work.getRealHours());
			w.setRemark(work.getRemark());
			w.setContentId(work.getContentId());
			w.setContent(work.getContent());
			w.setProject(work.getProject());
			w.setContentId(work.getContentId());
			adapter.notifyDataSetChanged();
		}
	}

	private class MemoInputListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Blank input clears the hint instead of syncing boxes; non-blank input re-runs the
			// box sync, including the change made when a history box writes its own text into the
			// box.
			if (remarkEdit.getText().toString().trim().length() != 0) {
				clearSelectCheckStatus(s.toString());
			} else {
				remarkEdit.setHint("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Listener for one usual-project box; index is its position in projectcheckBoxs and
	 * projectList.
	 */
	private class ProjectItemClickListener implements OnClickListener{
		int index;
		Project project;
		public ProjectItemClickListener(int position,Project project){
			this.index = position;
			this.project = project;
		}
		@Override
		public void onClick(View v) {
			Helper.hideInputMethod(getContext(),remarkEdit);
			CheckBox curCheckBox = projectcheckBoxs.get(index);
			// A CheckBox toggles before its click listener runs, so isChecked here is the state
			// after this tap; unchecked means the user deselected the project.
			if(!curCheckBox.isChecked()){
				projectNameTv.setText("");
				mActivity.setProject(null);
				delProjectLay.setVisibility(View.GONE);
			}else{
				setProjectName(project);
				mActivity.setProject(project);
			}
			if(CAMApp.isSelectContent){
				// When the project is being unselected, hasContent gets null and clears
				// the content and its list.
				hasContent(curCheckBox.isChecked() ? project : null);
			}

			// Unchecks every other project box so only the tapped one can stay checked, which
			// resetProjectBoxs and setBoxsCheck depend on.
			for(int i=0;i<projectcheckBoxs.size();i++){
				if(i!=index){
					CheckBox checkBox = projectcheckBoxs.get(i);
					checkBox.setChecked(false);
				}else{
					CheckBox curCheck = projectcheckBoxs.get(i);
					curCheck.isChecked();
				}
			}
		}

	}

	/**
	 * Listener for one content box; index matches its position in contentBoxs.
	 */
	private class ContentItemClickListener implements OnClickListener{
		int index;
		ProjContent content;
		public ContentItemClickListener(int position,ProjContent content){
			this.index = position;
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			Helper.hideInputMethod(getContext(),remarkEdit);
			// The content becomes the selection even if this tap unchecked the box.
			setContnt(content);
			mActivity.setProjContent(content);
			// Keeps at most one content box checked, the rule resetContentBoxs relies on.
			for(int i=0;i<contentBoxs.size();i++){
				if(i!=index){
					CheckBox checkBox = contentBoxs.get(i);
					checkBox.setChecked(false);
				}else{
					CheckBox curCheck = contentBoxs.get(i);
					curCheck.isChecked();
				}
			}
		}

	}

	/**
	 * Listener for one memo history box; index is its source position minus start, counted from
	 * the oldest shown entry.
	 */
	private class CheckBoxOnClickListener implements OnClickListener {

		private int index;

		public CheckBoxOnClickListener(int index) {
			super();

			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Helper.hideInputMethod(getContext(),remarkEdit);
			for (int i = 0 ; i < checkBoxs.size(); i ++) {//遍历checkbox的数量。
				// Boxes were added newest first, so the box whose index is index sits at
				// checkBoxs.size() - index - 1 in the list.
				if (i != checkBoxs.size() - index - 1) {//原来的顺序 。选择目标的时候，都必须反的。
					checkBoxs.get(i).setChecked(false);
				} else {
					if( checkBoxs.get(i).isChecked()){
						// Checking a box copies its text, including the leading space, into the
						// remark; unchecking it clears the remark.
						remarkEdit.setText("");
						remarkEdit.setText(checkBoxs.get(i).getText().toString());
					}else {
						remarkEdit.setText("");
					}
				}
			}
		}
	}

	/**
	 * 获取常用项目
	 *
	 */
	private class initUsualuseProjTask extends AsyncTask<String, Intent, String> {

		@Override
		protected String doInBackground(String... params) {
			//常用项目查询
			projectList.addAll(utils.getFiveProject(app.getProList()));
			projectList.addAll(utils.getAlwayShowProject(app.getProList(),app.getAlwayShowProjIds()));
			//去除重复的
			utils.removeDuplicateWithOrder(projectList);
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			if(projectList.size()>0){
				projectLay.setVisibility(View.VISIBLE);
				int padding = DensityUtil.dip2px(mContext,5);
				for(int i=0;i<projectList.size();i++){
					final Project project = projectList.get(i);
					CheckBox checkBox=new CheckBox(mContext);//用于动态创建多个checkbox
					checkBox.setButtonDrawable(R.drawable.dialog_checkbox_x);
					// Each listener gets its loop position, which equals the box's index in
					// projectcheckBoxs because the boxes are added in the same order.
					checkBox.setOnClickListener(new ProjectItemClickListener(i,project));
					checkBox.setTextColor(getResources().getColor(R.color.dialog_text_color));//项目列表中名称的颜色
					checkBox.setPadding(padding, 0, 0, 0);

					boolean isCodeNull = !StringUtil.isEmpty(project.getCode());
					if(project.isConfidential){//保密项目
						String name = isCodeNull ? project.getCode() : "暂未设置项目编号";
						checkBox.setText(name);
					}else{
						if(isCodeNull){
							String name = project.getName() + "　" +project.getCode();
							int start = project.getName().length()+1;
							int end = name.length();
							SpannableString spanStr = new SpannableString(name);
							ForegroundColorSpan graySpan = new ForegroundColorSpan(0xff999999);
							spanStr.setSpan(graySpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							checkBox.setText(spanStr);
						}else{
							checkBox.setText(project.getName());
						}
					}
					checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//项目名称所使用的字体大小
					checkBox.setMinHeight(proportion.screenH*45/960);
					checkBox.setBackgroundColor(Color.WHITE);
					projectcheckBoxs.add(checkBox);
					projectItemLay.addView(checkBox);
				}
			}else{
				projectLay.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 根据项目id查询内容
	 * @param project
	 */
	public void queryContentById(Project project){
		if(project!=null){
			((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.GONE);
			QueryContentTask task = new QueryContentTask(mContext, contentHandler,null);
			task.query(project.getId());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler contentHandler = new Handler(){
		public void handleMessage(Message msg) {
			// On success, replaces contentList with the subset from getFiveContent, or leaves it
			// empty when nothing came back, then rebuilds the boxes; setContent hides the section
			// when the list is empty.
			if(msg.what == 0){
				contentList.clear();
				ArrayList<ProjContent> contents = (ArrayList<ProjContent>) msg.obj;
				if(contents!=null&&contents.size()>0){
					contentList.addAll(utils.getFiveContent(contents));
				}
				contentBoxs.clear();
				contentItemLay.removeAllViews();;
				setContent();
			}

			((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};

	/**
	 * Packs the check data into an intent with action "project_check_filter". It is used both as
	 * the activity result and as a broadcast, so whichever side receives it gets the same extras.
	 * iscontinuecheck is added only when true, so receivers must treat a missing extra as false.
	 */
	private void projectCheck(boolean iscontinuecheck){
		((ProjectCheckActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
		Intent intent = new Intent("project_check_filter");
		intent.putExtra("memo", remarkEdit.getText().toString());
		if(picsId != null && picsId.size() > 0){
			intent.putExtra("picids", picsId);
		}
		// Photos held by photoUtil take priority; paths set through setImagePaths are used only
		// when photoUtil has none.
		if(photoUtil.getImagePathList() != null && photoUtil.getImagePathList().size() > 0){
			intent.putStringArrayListExtra("image_path", photoUtil.getImagePathList());
		}else if(imagePaths != null && imagePaths.size() > 0){
			intent.putStringArrayListExtra("image_path", imagePaths);
		}
		if(checkIn){
			if(mActivity.getProject() != null){
				intent.putExtra("projectid", mActivity.getProject().getId());
			}
			if(mActivity.getProjContent() != null){
				intent.putExtra("contentid", mActivity.getProjContent().getId());
			}
		}else{
			intent.putExtra("projectworks", workList);
		}
		if(iscontinuecheck){
			intent.putExtra("iscontinuecheck", iscontinuecheck);
		}
		app.setBeforeRenamePhotoList(photoUtil.getImagePathList());
		intent.putExtra("checktype", checkIn);

		mActivity.setResult(mActivity.RESULT_OK,intent);

		String memo = remarkEdit.getText().toString().trim();
		//常用备忘保存
		ProjectUtils.setConfigHistoryItems(mContext,memo);

		app.setmContext(mContext);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Shows the server's "tip" text. When "iscontinuecheck" is true, a continue button resubmits
	 * through projectCheck(true) and the positive button becomes cancel; otherwise only an
	 * acknowledge button is offered. Either button dismisses the dialog.
	 */
	public void showCheckWarnDialog(final JSONObject jresponse){
		final BlueDialog mDialog = new BlueDialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setCancelable(false);
		mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		mDialog.setMessage(jresponse.optString("tip"));
		boolean iscontinuecheck = jresponse.optBoolean("iscontinuecheck", false);
		String positiveStr = "取消";
		if(iscontinuecheck){
			mDialog.setNegativeButton("继续打卡", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					projectCheck(true);
				}
			});
		}else{
			positiveStr = "已知晓";
		}

		mDialog.setPositiveButton(positiveStr, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.showDialog();
	}

	public void auditProject(String projectId,boolean isrole){

	}

}
