/*
 * Form view for creating or editing one work log entry, hosted by WorkLogMainActivity. Taps on the
 * date and type rows and the submit button become Handler messages to the constructor's handler:
 * what 0, 1 and 3, the last carrying a map of field texts. Editing starts with initWorklog, then
 * AlterOnclick builds a JSON body and runs AlterWorkLogTask. Photos come back through the activity
 * into notifyChangePhoto, are compressed by CompressPhoto and inserted into the grid by
 * compressFinishHandler, with camIndex and isMax tracking the add-photo placeholder slot. Location
 * comes from the app's shared Baidu LocationClient, whose fixes RefreshLocation writes into the
 * location row and the activity.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringArrayUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.AlterWorkLogTask;
import com.cyvonia.cam.android.newlog.task.CompressPhoto;
import com.cyvonia.cam.android.phone.worklog.util.AdressListener;
import com.cyvonia.cam.android.phone.worklog.util.FileTools;
import com.cyvonia.cam.android.phone.worklog.util.Utils;
import com.cyvonia.cam.android.phone.worklog.util.adapter.PictureListAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The constructor casts its Context to WorkLogMainActivity, so this view can only be created with
 * that activity as context.
 */
public class AddWorkLogView extends RelativeLayout{
	private LayoutInflater layoutInflater;
	private RelativeLayout addWorkLogBody;
	private RelativeLayout bodyOfAddWorkLog;
	private RelativeLayout workLogTime, workLogType, workLogContent,
			worLogPicture, worLogLocation, locationRow;
	// layout-button-generallog
	private Button alterWorklogbutton, AddWorkLogButton;
	private TextView workligDate, typeName, locationName;
	private ImageView locationIcon;
	public EditText content;
	private Context mContext;
	private String picturePath;
	private Handler worlogHandler;
	private LocationClient position;
	/**
	 * Placeholder texts for the location row; submit and alter compare the row's text against
	 * these to tell a real address from a status message.
	 */
	private final String showAddress = "显示所在位置";
	private final String noneAddress = "无法获取地址";
	private final String gettingAddress = "正在获取位置·····";
	/**
	 * True while the user has switched location lookup on with the location row toggle.
	 */
	private boolean flag = false;
	private AdressListener mListener = null;
	private LayoutProportion proportion;
	private static final int photoGridColumns = 4;
	/**
	 * Caps the photos in the grid; photo slots plus the placeholder never exceed this many entries
	 * once compressFinishHandler trims the overflow.
	 */
	public static int maxPhotoNum = 4;
	private CAMApp app;
	/**
	 * Grid index of the add-photo placeholder, and so the position where the next compressed photo
	 * is inserted; tapping this index opens the source chooser.
	 */
	private int camIndex = 0;
	private File mCurrentPhotoFile;
	private String mFileName;
	private WorkLogMainActivity mActivity;
	/**
	 * True when the grid is full and the placeholder has been removed, which disables the chooser.
	 */
	private boolean isMax = false;
	/**
	 * Set when an edit is submitted or a photo is added in edit mode; exposed through isHasAlter.
	 */
	private boolean hasAlter = false;
	private PhotoShowAdapter imageShowAdapter;
	private PictureListAdapter listAdapter;

	private NoScrollGrid photoGridView;
	/**
	 * Stays null when external storage isn't mounted at construction, because mkdir only creates
	 * it in the mounted case.
	 */
	private File PHOTO_DIR = null;

	private WorkLog worklog = new WorkLog();;
	private Handler alterHandler;
	/**
	 * Position of the edited log, handed back through AlterWorkLogTask; set by initWorklog.
	 */
	private int logPosition;
	private HashMap<String, Object> hashMap;
	/**
	 * True for create mode; false for edit mode, where added pictures are also tracked as PicInfo
	 * in currentPicList and the viewer gets that list.
	 */
	private boolean isAdd = true;
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	/**
	 * Upload time and local url for each picture the edited log already had, handed to the app
	 * when an edit is submitted.
	 */
	private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<PicInfo> oldPicList = new ArrayList<PicInfo>();
	/**
	 * Pictures of the edited log plus those added since, in edit mode; deleteImg removes from it
	 * by index.
	 */
	private ArrayList<PicInfo> currentPicList = new ArrayList<PicInfo>();

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Registers notifyChangePhoto with the activity before anything else so photo results can
	 * reach this view, then configures the shared location client: high-accuracy mode, bd09ll
	 * coordinates, a request every 5000 ms, GPS on and address details included.
	 */
	public AddWorkLogView(Context context, LayoutProportion proportion,
			Handler worlogHandler, CAMApp app, boolean isAdd) {
		super(context);
		this.mContext = context;
		this.isAdd = isAdd;
		this.mActivity = (WorkLogMainActivity) context;
		this.app = app;
		mActivity = (WorkLogMainActivity) context;
		mActivity.setNotifyPhotoGridHandler(notifyChangePhoto);
		layoutInflater = LayoutInflater.from(context);
		addWorkLogBody = (RelativeLayout) layoutInflater.inflate(
				R.layout.worklog_add, null);
		this.proportion = proportion;

		mListener = new AdressListener();
		mListener.setRefreshLocationistener(new RefreshLocation());
		// 采用baidu sdk定位
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setTimeOut(20);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		position = CAMApp.getInstance().getLocationClientInstance();
		position.registerLocationListener(mListener);
		position.setLocOption(option);
		// Creates the photo directory before the view exists, so a capture started later has a
		// folder to write into.
		mkdir();
		initView();
		addView(addWorkLogBody);
		// Assigned after the layout is built; only click listeners read it, and none can fire
		// before the constructor returns.
		this.worlogHandler = worlogHandler;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		position.unRegisterLocationListener(mListener);
		position.registerLocationListener(mListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes this view's listener so the shared client stops calling into a detached view.
		position.unRegisterLocationListener(mListener);
		super.onDetachedFromWindow();
	}

	public WorkLog getWorklog() {
		return worklog;
	}

	public void setWorklog(WorkLog worklog) {
		this.worklog = worklog;
	}

	public PictureListAdapter getListAdapter() {

		return listAdapter;
	}

	public void setListAdapter(PictureListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public String getPicturePath() {

		return picturePath;

	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	/**
	 * Starting resumes the 5-second requests; RefreshLocation stops them again after the first
	 * usable fix.
	 */
	public void setMapLoc(boolean isMapLoc) {
		if (isMapLoc) {
			position.start();
		} else {
			position.stop();

		}
	}

	/**
	 * Looks up every row and control, then hands over to setProportion, which also wires all
	 * listeners and default texts.
	 */
	private void initView() {

		bodyOfAddWorkLog = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.bodyofaddworklog);
		workLogTime = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.worklogtime);
		workLogType = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.worklogtype);
		workLogContent = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.worklogcontent);
		worLogPicture = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.worklogpicture);
		worLogLocation = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.workloglocation);
		locationRow = (RelativeLayout) addWorkLogBody
				.findViewById(R.id.location_row);
		alterWorklogbutton = (Button) addWorkLogBody
				.findViewById(R.id.alter_worklog_button);

		workligDate = (TextView) addWorkLogBody.findViewById(R.id.date);
		typeName = (TextView) addWorkLogBody.findViewById(R.id.typename);
		locationName = (TextView) addWorkLogBody
				.findViewById(R.id.locationname);
		locationIcon = (ImageView) addWorkLogBody
				.findViewById(R.id.locationicon);
		content = (EditText) addWorkLogBody.findViewById(R.id.Editcontent);
		AddWorkLogButton = (Button) addWorkLogBody
				.findViewById(R.id.add_worklog_button);
		// 照片显示
		photoGridView = (NoScrollGrid) addWorkLogBody
				.findViewById(R.id.photo_grid);
		setProportion();

	}

	/**
	 * 百分比布局
	 */
	private void setProportion() {
		( workLogTime.getLayoutParams()).height = proportion.tableRowH;
		( workLogTime.getLayoutParams()).width = proportion.bodyLayout_W;
		( workLogType.getLayoutParams()).height = proportion.tableRowH;
		( workLogType.getLayoutParams()).width = proportion.bodyLayout_W;
		( workLogContent.getLayoutParams()).height = proportion.submitlay_h;
		( locationRow.getLayoutParams()).height = proportion.tableRowH;
		( locationRow.getLayoutParams()).width = proportion.bodyLayout_W;
		( workLogContent.getLayoutParams()).width = proportion.bodyLayout_W;
		( worLogPicture.getLayoutParams()).height = proportion.tableRowH_Reason;
		( worLogPicture.getLayoutParams()).width = proportion.bodyLayout_W;
		( worLogLocation.getLayoutParams()).height = proportion.worklogLayoutHeight;
		( worLogLocation.getLayoutParams()).width = proportion.bodyLayout_W;
		( content.getLayoutParams()).width = proportion.leaveTableW;
		( alterWorklogbutton.getLayoutParams()).width = proportion.bodyLayout_W;
		( AddWorkLogButton.getLayoutParams()).width = proportion.bodyLayout_W;
		workLogTime.setOnClickListener(new SelectTime());
		workLogType.setOnClickListener(new SelectType());
		AddWorkLogButton.setOnClickListener(new SubmintOnclick());
		alterWorklogbutton.setOnClickListener(new AlterOnclick());
		// Default date is today in SHORT_DATE_WITH_YEAR, the same format getLastTime parses back.
		String today = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(
				System.currentTimeMillis()));
		workligDate.setText(today);
		typeName.setText(mContext.getResources().getString(R.string.selecttype));
		
		// The grid starts with one entry, the placeholder drawable id as a string; every method
		// recognises the placeholder by comparing against this same string.
		mPhotoList.add(String.valueOf(R.drawable.list_pic_quesheng));

		int itemWidth = getPhotoItemWitdh();
		mActivity.setNotifyPhotoGridHandler(notifyChangePhoto);
		imageShowAdapter = new PhotoShowAdapter(mContext, mPhotoList,
				itemWidth, itemWidth);
		photoGridView.setAdapter(imageShowAdapter);
		photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int i = position;
				// Only the placeholder slot opens the album or camera chooser, and only while the
				// grid is not full. For example, with two photos camIndex is 2: tapping position 2
				// offers the choice, while 0 or 1 opens the viewer at that photo.
				if ((i == camIndex && camIndex <= maxPhotoNum - 1) && !isMax) {
					new AlertDialog.Builder(mContext)
							.setItems(new String[] { "相册", "拍照" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												Intent intent = new Intent(
														Intent.ACTION_GET_CONTENT);
												intent.addCategory(Intent.CATEGORY_OPENABLE);
												intent.setType("image/*");
												// Gallery picks use request code 1026 below API 19
												// and 1027 from 19 upward, so the result can be told
												// apart by code.
												if (Build.VERSION.SDK_INT < 19) {
													mActivity.startActivityForResult(
															intent,
															1026);
												} else {
													mActivity.startActivityForResult(
															intent,
															1027);
												}
												break;
											case 1:
												doPickPhotoAction();
											}
										}

									}).create().show();

				} else {
					Animation animation = AnimationUtils.loadAnimation(
							mContext, R.anim.grid_item_alpha_anim);
					view.startAnimation(animation);
					Intent detailShowIntent = new Intent(mContext,
							PhotoFilterActivity.class);
					detailShowIntent.putExtra("image_index", i);
					detailShowIntent.putExtra("image_max", isMax);
					detailShowIntent.putExtra("is_self_can_del", true);
					detailShowIntent.putExtra("image_max_num", 4);
					// In edit mode the viewer gets the PicInfo list and function 2; in create mode
					// it gets the adapter's plain path strings. The max number passed is the
					// literal 4, not maxPhotoNum.
					if (!isAdd) {
						detailShowIntent.putExtra("function", 2);
						detailShowIntent.putExtra("image_urls",
								currentPicList);
					} else {
						detailShowIntent.putExtra("image_urls",
								imageShowAdapter.getPhotoPaths());
					}

					// The viewer runs under request code 1025; the 1025 case of notifyChangePhoto
					// takes the url array it produces.
					mActivity.startActivityForResult(detailShowIntent, 1025);

				}
			}
		});
		locationName.setText(getResources().getString(R.string.showaddress));
		locationRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching off stops the client and restores the placeholder text and icon.
				// Switching on starts the client only when app.cd reports a connection; otherwise
				// it shows noneAddress without starting.
				if (flag == true) {
					flag = false;
					setMapLoc(false);
					locationName.setText(showAddress);
					locationIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.list_pic_guide));
				} else {
					flag = true;
					mActivity.hideSoftKeyboard(content);
					if (app.cd.isConnected()) {
						setMapLoc(true);
						locationName.setText(gettingAddress);
					} else {
						locationName.setText(noneAddress);
					}

				}

			}
		});
		// 给点击除Edittext以外的布局区域增加点击事件，避免冲突，给予这部分区域点击处理键盘的隐藏事件
		bodyOfAddWorkLog.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mActivity.hideSoftKeyboard(content);
				// Returning false leaves the touch unconsumed, so children of the body still get
				// their own events after the keyboard is hidden.
				return false;
			}

		});
		// 给edittext设置正常事件
		content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Tells the activity the keyboard is wanted; returning false keeps the EditText's
				// normal focus and cursor handling.
				mActivity.setShowSoftKeyboard(true);
				return false;
			}

		});
	}

	/**
	 * 获取照片网格中item的宽度
	 * 
	 * @return
	 */
	public int getPhotoItemWitdh() {
		// Splits the body width into four columns after two side paddings and three gaps, with
		// integer division. Example: width 720 px at density 2 gives padding 20 and gap 10, so
		// (720 - 40 - 30) / 4 = 162.
		int horizenSpace = DensityUtil.dip2px(mContext, 5);
		int leftPadding = DensityUtil.dip2px(mContext, 10);
		return (proportion.bodyLayout_W - leftPadding * 2 - horizenSpace
				* (photoGridColumns - 1))
				/ photoGridColumns;
	}

	/**
	 * The camera is offered only with mounted external storage, since the shot is written under
	 * PHOTO_DIR.
	 */
	private void doPickPhotoAction() {
		String cameraPath = Environment.getExternalStorageState();
		if (cameraPath.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showToast("没有可用的存储卡", mContext);
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// 用于保存调用相机拍照后所生成的文件
			mFileName = new StringBuilder(String.valueOf(System
					.currentTimeMillis())).append(".jpg").toString();
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String model = "";
			try {
				model = Build.MODEL;
			} catch (Throwable e) {
			}

			// An empty model, or one matching the listed patterns, uses the system camera writing
			// straight to mCurrentPhotoFile. Any other model uses CaptureInspectionActivity and
			// gets only the file name. Every branch uses request code 1024.
			if (StringUtil.isEmpty(model)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				mActivity
						.startActivityForResult(
								intent,
								1024);
				return;
			} else if ((model.toLowerCase().contains("mi") && model
					.contains("4"))
					|| model.toLowerCase().contains("hm note")
					|| model.toLowerCase().contains("htc desire s")) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				mActivity
						.startActivityForResult(
								intent,
								1024);
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 0);
				intent.setClass(mActivity,
						CaptureInspectionActivity.class);
				mActivity
						.startActivityForResult(
								intent,
								1024);
			}
		} catch (Exception e) {
			// 异常
			showToast("未找到系统相机程序", mContext);
		}
	}

	private void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns null when the adapter holds one entry or none, which covers a grid holding only the
	 * placeholder. Otherwise a trailing placeholder is dropped: [a, b, placeholder] gives [a, b],
	 * and a full grid [a, b, c, d] is copied as is.
	 */
	public ArrayList<String> getImagePathList() {
		String[] paths = imageShowAdapter.getPhotoPaths();
		ArrayList<String> list = null;
		if (paths.length > 1) {
			if (paths[paths.length - 1]
					.equals(String.valueOf(R.drawable.list_pic_quesheng))) {

				String[] cutPaths = new String[paths.length - 1];
				System.arraycopy(paths, 0, cutPaths, 0, cutPaths.length);
				list = new ArrayList<String>(Arrays.asList(cutPaths));
			} else {
				list = new ArrayList<String>(Arrays.asList(paths));
			}
		}
		return list;
	}

	public void setPushDate(long time) {
		Date currentDate = new Date(time);
		String date;
		// Any instant in 1970, such as time 0, is treated as missing and replaced with today.
		if (currentDate.getYear() + 1900 == 1970)// 未取到时间时默认为今天的时间
		{
			date = DateFormatUtil.SHORT_DATE_WITH_YEAR
					.format(System.currentTimeMillis());
		} else {
			date = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(time));
		}
		workligDate.setText(date);
		workligDate.setTextColor(Color.parseColor("#1c1c1c"));
	}

	/**
	 * Expects year, month and day at fixed offsets after spaces are removed, as in "yyyy-MM-dd
	 * hh:mm". Month "03" parses to 3, so the shown text drops leading zeros.
	 */
	public void setDate(String time) {
		time = time.replace(" ", "");
		String year = time.substring(0, 4);
		int month = Integer.parseInt(time.substring(5, 7));
		int date = Integer.parseInt(time.substring(8, 10));
		String newDate = year + "年" + month + "月" + date + "日";
		workligDate.setText(newDate);
		workligDate.setTextColor(Color.parseColor("#1c1c1c"));
	}

	public void setType(String type) {
		typeName.setText(type);
		typeName.setTextColor(Color.parseColor("#1c1c1c"));
	}

	/**
	 * Creates FileTools.IMAGE_PATH only when external storage is mounted; otherwise PHOTO_DIR is
	 * left null.
	 */
	public void mkdir() {
		String photo_dir = FileTools.IMAGE_PATH;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建目录photo_dir
			PHOTO_DIR = new File(photo_dir);
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
		}

	}

	class SubmintOnclick implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			mActivity.addBafflePlate();
			mActivity.hideSoftKeyboard(content);
			hashMap = new HashMap<String, Object>();
			hashMap.put("logdate", workligDate.getText().toString());
			hashMap.put("category", typeName.getText().toString());
			String address = locationName.getText().toString();
			if (!(address.equals("显示所在位置")) && !(address.equals("无法获取地址"))
					&& !(address.equals("正在获取位置·····"))) {
				hashMap.put("address", locationName.getText());
			}

			setWorklog(worklog);
			String contenString = content.getText().toString();
			hashMap.put("content", contenString);
			Message msg = new Message();
			msg.obj = hashMap;
			msg.what = 3;
			worlogHandler.sendMessage(msg);
		}

	}

	class SelectType implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			mActivity.startLocProgressAnimation();
			Message msg = new Message();
			msg.what = 1;
			worlogHandler.sendMessage(msg);
		}

	}

	class SelectTime implements OnClickListener {
		@Override
		public void onClick(View paramView) {
			Message msg = new Message();
			msg.obj = getLastTime();
			msg.what = 0;
			worlogHandler.sendMessage(msg);

		}
	}

	/**
	 * Reparses the shown date and reformats it as LEAVE_DATE_FORMATE; if the text doesn't match
	 * SHORT_DATE_WITH_YEAR, the trimmed text is returned unchanged.
	 */
	public String getLastTime() {
		String dateString = workligDate.getText().toString().trim();
		SimpleDateFormat dateFormat = DateFormatUtil.SHORT_DATE_WITH_YEAR;
		Date date;
		try {
			date = dateFormat.parse(dateString);
			dateString = DateFormatUtil.LEAVE_DATE_FORMATE.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}

	// 根据定位结果拼接详细地址
	public static String getAddress(BDLocation position) {
		// Returns "" for a null location or a null province. Provinces matching the four listed
		// names give province, district and street; cities containing one of the listed
		// administrative markers give district and street; all others give city, district and
		// street.
		String addressStr = "";
		if (position != null && position.getProvince() != null) {
			String province = position.getProvince();
			String city = position.getCity();
			if (province.contains("北京") || province.contains("上海")
					|| province.contains("天津") || province.contains("重庆")) {
				addressStr = position.getProvince() + position.getDistrict()
						+ position.getStreet();
			} else if (city.contains("直辖") || city.contains("市辖")
					|| city.contains("省辖") || city.contains("区辖")) {
				addressStr = position.getDistrict() + position.getStreet();
			} else {
				addressStr = position.getCity() + position.getDistrict()
						+ position.getStreet();
			}
		}
		return addressStr;
	}

	public class RefreshLocation implements AdressListener.RefreshLocationListener {

		@Override
		public void onRefreshMap(BDLocation location) {
			setLocInfo(location, null);
		}

		/**
		 * A fix with both coordinates zero counts as no fix and shows noneAddress only when the
		 * app is on view index 0 with its default check view configured. A real fix is ignored
		 * under mock location; otherwise it is rounded, pushed to the activity, shown, and the
		 * client is stopped.
		 */
		private void setLocInfo(BDLocation location, String addr) {
			if (null != location) {
				if (Helper.isZero(location.getLatitude())
						&& Helper.isZero(location.getLongitude())) {
					if (app.getCurrentViewIndex() == 0
							&& app.getConfigDefaultCheckView()) {
						locationName.setText(noneAddress);
					}
				} else {
					if (!app.isUserMockLocation()) {
						mActivity
								.setLatitude(getLimitNumber(location
										.getLatitude()));
						mActivity.setLongitude(getLimitNumber(location
								.getLongitude()));
						mActivity.setAddress(getAddress(location));
						locationName.setText(getAddress(location));
						locationName.setTextColor(Color.parseColor("#1c1c1c"));
						locationIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.list_pic_guide_a));
						// 如果定位成功，则停止定位
						position.stop();
					}
				}
			}
		}
	}

	// 保留6位小数
	public double getLimitNumber(double number) {
		// Rounds to six decimals: 39.9087654321 becomes 39908765.4321, which rounds to 39908765
		// and divides back to 39.908765.
		return Math.round(number * 1E06) / 1E06;
	}

	private Handler notifyChangePhoto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds the grid from the viewer's url array, starting with camIndex at its last
			// index. For [a, placeholder] that gives 1, the placeholder's index, and the array is
			// used unchanged.
			case 1025:
				String[] urls = (String[]) msg.obj;
				camIndex = urls.length - 1;
				String[] urlsFinal = null;
				// camIndex :index of urls-1
				if (camIndex < maxPhotoNum - 1 && camIndex >= 0
						&& !urls[urls.length - 1]
								.equals(String.valueOf(R.drawable.list_pic_quesheng))
						&& isMax) {
					isMax = false;
					camIndex = urls.length;
					urlsFinal = new String[urls.length + 1];
					System.arraycopy(urls, 0, urlsFinal, 0, urls.length);
					urlsFinal[urls.length] = String
							.valueOf(R.drawable.list_pic_quesheng);
					urls = null;
				} else if (camIndex < 0) {
					camIndex = 0;
					isMax = false;
					urlsFinal = new String[] { String
							.valueOf(R.drawable.list_pic_quesheng) };
					urls = null;
				}
				if (urls != null) {
					if (urls.length > maxPhotoNum) {
						urls = StringArrayUtil.move(urls, urls.length - 1);
					}
					imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
							.asList(urls)));
				} else {
					imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
							.asList(urlsFinal)));
				}

				imageShowAdapter.notifyDataSetChanged();

				break;
			case 1024:
				// Camera result: compresses the file named in doTakePhoto, whose path must still
				// be set here.
				String path = mCurrentPhotoFile.getPath();

				new CompressPhoto(compressFinishHandler, 0).execute(path);

				break;

			case 1028:
				// Result carrying an image path in msg.obj; compressed the same way, with 1 as
				// CompressPhoto's second argument.
				String imagePath = (String) msg.obj;
				new CompressPhoto(compressFinishHandler, 1).execute(imagePath);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Inserts the compressed photo at the placeholder's index, so the placeholder
				// moves one slot right; the zero fallback keeps the index from going negative.
				imageShowAdapter
						.addItem(camIndex >= 1 ? camIndex : 0, (String) msg.obj);
				// In edit mode the new picture is also recorded as a PicInfo with isAdd 2, its
				// directory, name and the current staff id, and the log counts as altered.
				if (!isAdd) {
					hasAlter = true;
					worklog.getPicList().size();
					PicInfo info = new PicInfo();
					info.setIsAdd(2);
					info.setImgeDirectory(FileTools
							.getImgDirectory((String) msg.obj));
					info.setPicName(FileUtils.getPicName((String) msg.obj));
					info.setStaffID(CAMApp.selfId);
					currentPicList.add(info);
				}

				camIndex++;
				// When the placeholder is pushed past the last allowed slot it is removed. Example
				// with maxPhotoNum 4: three photos plus a placeholder at 3, insert at 3,
				// placeholder moves to 4 and camIndex to 4; 4 > 3 removes index 4, sets isMax and
				// camIndex 3.
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = maxPhotoNum - 1;
					imageShowAdapter.removeItem(maxPhotoNum);
				}
				break;
			case 1:
				// Shows the storage failure toast, only while a context is available.
				if (mContext != null) {
					showToast("图片存储失败，请检查存储空间是否正常", mContext);
				}

				break;
			default:
				break;

			}

			super.handleMessage(msg);
		}
	};

	class AlterOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Content shorter than five characters after trimming stops here with a toast, and
			// nothing is sent.
			String contant = content.getText().toString();
			contant = contant.trim();

			if (contant.length() < 5) {

				Toast.makeText(mContext, "日志内容不能小于5个字", Toast.LENGTH_LONG).show();

			} else {
				mActivity.addBafflePlate();
				mActivity.hideSoftKeyboard(content);
				hasAlter = true;
				// The new and old photo lists are handed to the app before the request, so the
				// task side can reach them.
				app.setNewPhotoList(getImagePathList());
				app.setOldPhotoList(oldPhotoList);
				HttpPost post = new HttpPost(mActivity.getRes().req(
						RequestURL.Path.AlterLog));
				JSONObject object = new JSONObject();

				try {
					Helper.waitingOn(mActivity.bafflePlate);
					worklog.setCategory(typeName.getText().toString());
					worklog.setContent(contant);
					// Status texts in the location row are sent as an empty address, and the log
					// copy gets "" as well.
					String address = locationName.getText().toString();
					if (!(address.equals("显示所在位置"))
							&& !(address.equals("无法获取地址"))
							&& !(address.equals("正在获取位置·····"))) {
						worklog.setAddress(locationName.getText().toString());
						object.put("address", address);
					} else {
						worklog.setAddress("");
						object.put("address", "");
					}
					object.put("logid", worklog.getLogId());
					object.put("category", typeName.getText());
					// The JSON gets the untrimmed text, while the log copy was given the trimmed
					// text.
					object.put("content", content.getText().toString());
					long logDate = Utils.ShowLongTime(workligDate.getText()
							.toString());
					object.put("logdate", logDate);
					worklog.setLogDate(logDate);
					// Coordinates from the activity are used only when nonzero; zero falls back to
					// the values already on the log, so an edit without a new fix keeps the old
					// position.
					if (mActivity.getLatitude() != 0.0) {
						object.put("lat", mActivity.getLatitude());
						worklog.setLat(mActivity.getLatitude());
					} else {
						object.put("lat", getWorklog().getLat());
					}
					if (mActivity.getLongitude() != 0.0) {

						object.put("lng", mActivity.getLongitude());
						worklog.setLng(mActivity.getLongitude());
					} else {
						object.put("lng", getWorklog().getLng());
					}

					StringEntity entity = new StringEntity(object.toString(),
							"utf-8");
					post.setEntity(entity);
					// alterHandler and logPosition come from initWorklog, which must run before an
					// edit is submitted.
					AlterWorkLogTask task = new AlterWorkLogTask(mContext, // 修改工作日志
							alterHandler, worklog, logPosition);
					task.execute(new HttpJson[] { new HttpJson(post) });

				} catch (Exception e) {
					// Failures while building the request are only printed; no task is started.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Clears the three picture lists, then works on a clone of the given log and loads its fields
	 * into the form.
	 */
	public void initWorklog(WorkLog log, Handler worklogHandler, int position) {
		currentPicList.clear();
		oldPhotoList.clear();
		oldPicList.clear();
		this.worklog = log.clone();
		hasAlter = false;
		isMax = false;
		long time = Long.valueOf(worklog.getLogDate());
		String date = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(Long
				.valueOf(time));
		String type = worklog.getCategory();

		String contentText = worklog.getContent();

		String address = worklog.getAddress();

		ArrayList<PicInfo> picList = worklog.getPicList();
		ArrayList<String> urls = new ArrayList<String>();
		int size = picList.size();
		if (picList != null && size > 0) {

			for (int i = 0; i < picList.size(); i++) {

				PicInfo picinfo = picList.get(i);
				picinfo.setLog_id(worklog.getLogId());
				// oldPicList is cleared at the start, like currentPicList and oldPhotoList, so
				// it holds only the pictures of this log.
				oldPicList.add(picinfo);
				currentPicList.add(picinfo);
				// Each existing picture is shown from a local file under IMAGE_PATH named "small_"
				// plus its picture name.
				String url = FileTools.IMAGE_PATH + File.separator + "small"
						+ "_" + picinfo.getPicName();
				urls.add(url);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", picinfo.getUploadTime());
				map.put("url", url);
				oldPhotoList.add(map);
			}
			// A log at or above the photo limit gets no placeholder and isMax is set. Otherwise
			// the placeholder goes last: two pictures give [small_x, small_y, placeholder] with
			// camIndex 2.
			if (size >= maxPhotoNum) {
				isMax = true;
				camIndex = size;
			} else {
				urls.add(String.valueOf(R.drawable.list_pic_quesheng));
				camIndex = size;
			}

		} else {

			urls.add(String.valueOf(R.drawable.list_pic_quesheng));
			camIndex = 0;
		}
		imageShowAdapter.setPhotoPaths(urls);
		imageShowAdapter.notifyDataSetChanged();
		workligDate.setText(date);
		typeName.setText(type);
		// A null or empty address shows showAddress, which submit and alter then treat as no
		// address.
		if (address != null && !address.equals("")) {
			locationName.setText(address);
		} else {
			locationName.setText(showAddress);
		}
		content.setText(contentText);
		typeName.setTextColor(Color.parseColor("#1c1c1c"));
		locationName.setTextColor(Color.parseColor("#1c1c1c"));
		workligDate.setTextColor(Color.parseColor("#1c1c1c"));
		alterHandler = worklogHandler;
		logPosition = position;
		this.worklog = worklog;
	}

	public void alterWorklog() {
		// Runs the same path as tapping the alter button, including the five-character check.
		new AlterOnclick().onClick(alterWorklogbutton);
	}

	public void submitWorklog() {
		// Same as the submit button's listener, but checks the address against the placeholder
		// fields rather than literal strings.
		mActivity.addBafflePlate();
		mActivity.hideSoftKeyboard(content);
		hashMap = new HashMap<String, Object>();
		hashMap.put("logdate", workligDate.getText().toString());
		hashMap.put("category", typeName.getText().toString());
		String address = locationName.getText().toString();
		if (!(address.equals(showAddress)) && !(address.equals(noneAddress))
				&& !(address.equals(gettingAddress))) {
			hashMap.put("address", locationName.getText());
		}

		setWorklog(worklog);
		String contenString = content.getText().toString();
		hashMap.put("content", contenString);
		Message msg = new Message();
		msg.obj = hashMap;
		msg.what = 3;
		worlogHandler.sendMessage(msg);
	}

	public boolean isHasAlter() {
		return hasAlter;
	}

	public void setHasAlter(boolean hasAlter) {
		this.hasAlter = hasAlter;
	}

	public ArrayList<PicInfo> getOldPicList() {
		return oldPicList;
	}

	public void setOldPicList(ArrayList<PicInfo> oldPicList) {
		this.oldPicList = oldPicList;
	}

	public void deleteImg(int index) {
		// The grid itself is not touched here; the index must be valid for currentPicList, or
		// remove throws IndexOutOfBoundsException.
		if (null != currentPicList && currentPicList.size() > 0) {
			isMax = false;
			currentPicList.remove(index);
		}
	}
}
