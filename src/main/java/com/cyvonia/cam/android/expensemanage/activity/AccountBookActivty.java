/*
 * Hosts a Weex page for expense account records and connects it to native Android screens through
 * global events on mInstance. onCreate loads the page URL from the intent, then after a 900 ms
 * delay sends request-URL info, an optional back-button label and startup data chosen by the
 * "page" extra. Results from native screens (city choice, staff phone, invoice scan, photos,
 * refresh requests) come back through onActivityResult and are forwarded to the page or to
 * AccountBookPicUtil's handler. A layout listener on mContainer sends a scaled view height as
 * "screenFit", and the back key either closes a selection view in the page or finishes the
 * activity.
 */
package com.cyvonia.cam.android.expensemanage.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.expensemanage.bean.Invoice;
import com.cyvonia.cam.android.expensemanage.db.CityDBHelper;
import com.cyvonia.cam.android.expensemanage.task.QueryAccountDetailTask;
import com.cyvonia.cam.android.expensemanage.utils.AccountBookPicUtil;
import com.cyvonia.cam.android.expensemanage.utils.ExpenseUtils;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountBookActivty extends AbsWeexActivity implements ViewTreeObserver.OnGlobalLayoutListener{
	
	/**
	 * Intent extra key for a boolean that onCreate reads into formApply, defaulting to false.
	 */
	public static final String FROM_APPLY = "from_apply";
	/**
	 * Request codes matched in onActivityResult: 0x0c8 is 200 and 0x65 is 101.
	 */
	public static final int INTENT_SELECT_CITY = 0x0c8;// 跳转城市选择界面
	public static final int REFRESH_LIST = 0x65;//只刷新列表
	public static final int ALTER_ACCOUNT = 0x6e;
	
	private boolean formApply;
	private CAMApp app;
	private int page;
	private LayoutProportion lp;
	
	private RelativeLayout baffLay;
	private AccountBookPicUtil picUtil;
	/**
	 * Read from the "bxdetail" extra; initBX adds a "hasSeleteAccountArray" entry to this same map
	 * object.
	 */
	private Map map;//用于报销申请复制过来的数据
	private int state;
	private String backStr;//weex界面可以通过传入的back字段来设置标题左面的按钮
	private int type;
	private final int FORRESULT_ADDRESSBOOK = 100;
	private final int REQ_BAOXIAO = 102;
	private static final String[] PHONES_PROJECTION = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME,
            Phone.CONTACT_ID, Phone._ID };
	private static final int PHONES_NUMBER_INDEX = 0;
	
	//城市列表搜索使用
	private CityDBHelper dbHelper;
	/**
	 * Set from outside through setSelectView; dispatchKeyEvent reads it and clears it after one
	 * back press.
	 */
	private boolean isSelectView; 
	  
	public void setSelectView(boolean isSelectView) {
		this.isSelectView = isSelectView;
	}
	//一下用于适配所有界面
	private boolean mLayoutComplete = false;
	/**
	 * The layout listener is registered before the Weex CPU check, so onDestroy's removal always
	 * matches a registration even when onCreate returns early.
	 */
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense);
 
		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		app = CAMApp.getInstance();
		lp = app.getProportion();
		picUtil =new AccountBookPicUtil(this, app, mInstance);
		
		
		final Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		formApply = intent.getBooleanExtra(FROM_APPLY, false);
		backStr = intent.getStringExtra("back");
		//不支持weex的手机做限制
		if(!WXSoInstallMgrSdk.isCPUSupport()) {
			// Returning here skips the bxdetail read, the delayed init, initView and loadUrl, so
			// no page is loaded.
			return;
		}
		
		map =(Map)intent.getSerializableExtra("bxdetail");
		
		// Posted on the main looper, so the runnable runs after initView and loadUrl below have
		// already run.
		new Handler().postDelayed(new Runnable()
		{
			public void run() {
				setUrl();
				initTitle();
				init(intent);
			}
		}, 900);
		initView();
		loadUrl(url);
	}
	
	public void setUrl() {
		HashMap<String, Object> params = new HashMap<String, Object>();  
		app.getRequestUrl();
		params.put("rooturl", RequestURL.homeUrl);
		params.put("constructurl", app.getRequestUrl().getParameter());
		params.put("inst", ExpenseUtils.getinst());
        mInstance.fireGlobalEventCallback("getRequestUrlInfo", params);
	}
	
	
	/**
	 * Copies the "hasSelectDetail" list under the key "hasSeleteAccountArray" in the same map, and
	 * fires "fromBXApply" only when that list exists; a null map does nothing.
	 */
	public void initBX(Map map) {
		if(map != null) {  
		     ArrayList<HashMap<String, Object>> list =(ArrayList<HashMap<String, Object>>)map.get("hasSelectDetail");
		     map.put("hasSeleteAccountArray", list);
		     if (list!=null) { 
		    	 mInstance.fireGlobalEventCallback("fromBXApply", map);
				          }
		    }
	}
	
	private void initView() {
		baffLay = (RelativeLayout) findViewById(R.id.bafferLay);
		View bafflePlate = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar1 =(ProgressBar) bafflePlate.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		baffLay.addView(bafflePlate);
		// Example: screenH 1920 and titleH 130 give an overlay height of 1920 - 130 - 50 = 1740.
		baffLay.getLayoutParams().height = lp.screenH - lp.titleH - 50;
	}
	
	
	private void initTitle() {
		if(!StringUtil.isEmpty(backStr)) {
			 HashMap<String, Object> params = new HashMap<String, Object>();
			 params.put("leftBtnText", backStr);
			 mInstance.fireGlobalEventCallback("replaceNavLeftBtnText", params);
		 }
	}
	
	public void showBafferLay(boolean isShow) {
		if(isShow)
			baffLay.setVisibility(View.VISIBLE);
		else 
			baffLay.setVisibility(View.GONE);
	}
	
	private void init(final Intent intent) {
		// A missing "page" extra gives 0, which only asks the page to refresh its list.
		page = intent.getIntExtra("page", 0);
		switch (page) {
		case 0:
			mInstance.fireGlobalEventCallback("refreshingListener", null);
			break;
		// The page first gets fromBXApply and BXState (default -1); when an id is given, the
		// overlay is shown and QueryAccountDetailTask queries that account.
		case 2://报销方法的字段返回给后台
			String accountID = intent.getStringExtra("id");
			boolean  fromBXApply = intent.getBooleanExtra("fromBXApply", false);
			int  state = intent.getIntExtra("BXState", -1);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("fromBXApply", fromBXApply);
			params.put("BXState", state);
			mInstance.fireGlobalEventCallback("accountRequestDetail", params);
			if(!StringUtil.isEmpty(accountID)) {
				baffLay.setVisibility(View.VISIBLE);
				new QueryAccountDetailTask(this, null,null,mInstance).
				query(accountID);
			}
			type = intent.getIntExtra("type", -1);
			break;
		case 3://报销申请复制
			initBX(map);
			break;
		// Sends app.citys, the same list getCitys returns, under "cityDataArray".
		case 4://出差申请
			HashMap<String, Object> params4 = new HashMap<String, Object>();
	        params4.put("cityDataArray", app.citys);
	        mInstance.fireGlobalEventCallback("CityDataListener", params4);
	   		break;
		default:
			break;
		}		
	}
	
	
   public ArrayList<HashMap<String, Object>> getCitys() {
	
	return app.citys;
}
	
	public void showPicDialog(int type  ) {
		
		picUtil.showAvatarDialog(type );
	}
	/**
	 * A null or empty array does nothing. Each entry has every '$' removed, which undoes the '$'
	 * prefix that the 1025 result case adds. Its directory and file name are then split out, and
	 * it is marked as fully uploaded by the current user before opening at nowPos.
	 */
	public void goToPicFileter(JSONArray array  , int nowPos , boolean isNeedCut) {
		if (array!=null&& array.size()>0) {
			ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();  
			for (int i = 0; i < array.size(); i++) {
				String pic = array.getString(i);
				pic = pic.replace("$", "");
				PicInfo picInfo= new PicInfo();
				picInfo.setImgeDirectory(FileTools.getImgDirectory(pic));
				picInfo.setUpload_progress(100);
				picInfo.setPicName(FileUtils.getPicName(pic));
				picInfo.setStaffID(app.getSelfId());
				picInfos.add(picInfo);
			}
			picUtil.gotoPic(picInfos,nowPos,isNeedCut); 
		}
	}
	
	public void gotoAddreeBook() {
		Intent intent = new Intent();
		intent.setClass(this, SelectStaffActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("can_del_self", true);
        // The result returns to the FORRESULT_ADDRESSBOOK case of onActivityResult.
        startActivityForResult(intent, FORRESULT_ADDRESSBOOK);
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy(); 
		removeOnGlobal();
	}
	
	/**
	 * removeOnGlobalLayoutListener exists only from API 16, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi")
	private void removeOnGlobal() {
		mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
	
	public void goback() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Weex modules get every result, including cancelled ones, before the resultCode check;
		// super only sees RESULT_OK results.
		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case REFRESH_LIST:
			// Refreshes the page list after a 1000 ms delay, with an empty parameter map instead
			// of the null that init passes for page 0.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					mInstance.fireGlobalEventCallback("refreshingListener", params);
				}
				
			}, 1000);
			break;
		case INTENT_SELECT_CITY:
			HashMap<String, Object> paramsCIty = new HashMap<String, Object>();
			String citys = 	data.getStringExtra("name");
			paramsCIty.put("name", citys);
			mInstance.fireGlobalEventCallback("theCityOfSelect", paramsCIty);
			break;
			
		case FORRESULT_ADDRESSBOOK:
			// Only the staff member's default mobile number goes back to the page, under
			// "thePhoneOfSelect".
			Staff staff =(Staff) data.getSerializableExtra("staff");
			HashMap<String, Object> paramsPhone = new HashMap<String, Object>();
			paramsPhone.put("phone", staff.getDefaultMobile());
			mInstance.fireGlobalEventCallback("thePhoneOfSelect", paramsPhone);
			break; 
		case 1005://重新提交之后刷新
			mInstance.fireGlobalEventCallback("BXDetailSubmitSuccess", null);
			break;	
		case 1025://图片过滤之后
			int pos = 0;
			ArrayList<PicInfo> piclist = (ArrayList<PicInfo>) data.getSerializableExtra("piclist");
			ArrayList<String> imageArray = new ArrayList<String>();
			if(piclist != null && piclist.size()>0) {
				while (pos < piclist.size()) {
					PicInfo pic = (PicInfo)piclist.get(pos);
					// Example: directory "/a/" and name "b.jpg" give "$/a/b.jpg".
					imageArray.add("$" + pic.getImgeDirectory() + pic.getPicName());//返回格式以$开头
					pos ++;
				}
			}
			HashMap<String, Object> paramsImagePath = new HashMap<String, Object>();
			paramsImagePath.put("imagePathArray", imageArray);
			mInstance.fireGlobalEventCallback("accountRequestDetail", paramsImagePath);
			break;
		case 1003://发票扫描返回
			// When the result has no extras, neither event fires.
			Bundle extras = data.getExtras();
			if(extras!= null){
				HashMap<String, Object> params1 = new HashMap<String, Object>();
				String path = extras.getString("picname"); 
				Invoice invoiceItem = (Invoice)extras.getSerializable("invoice");
				// imagePath is added to params1 before the event fires.
				params1.put("imagePath", "$" + path); 
				mInstance.fireGlobalEventCallback("imagePathOfAddInvoicePicture", params1);
				// Sends the invoice fields as a second event, using the same
				// "accountRequestDetail" name as the detail start-up and the 1025 case.
				HashMap<String, Object> params = new HashMap<String, Object>();
	            params.put("taxrate", invoiceItem.taxRate);
				params.put("taxsum", invoiceItem.taxSum);
				params.put("sum", invoiceItem.sum);
				params.put("invoice", invoiceItem.number);
				params.put("startposition", invoiceItem.startPosition);
				params.put("finalposition", invoiceItem.endPosition);
				params.put("seat", invoiceItem.seat);
				mInstance.fireGlobalEventCallback("accountRequestDetail",params );  
			}
			break;
			
		case 1026://从相册选取的图片
			if(data != null){
				Uri image = data.getData();
				String[] pojo = { MediaStore.Images.Media.DATA };
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column of the first row.
				Cursor cursor = getContentResolver().query(image, pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String sourcePath = cursor.getString(columnIndex);
					Message msg = new Message();
					// The 1028 message carries a single path String here but a list of paths in
					// the 1027 case, so the handler receives either type in msg.obj.
					msg.what = 1028;
					msg.obj = sourcePath;
					picUtil.getNotifyChangePhoto().sendMessage(msg);
				} else {
					Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
				}
			} else{
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 1027:
			if(data != null){
				// Paths come from the PhotoActivity.PATHS list extra.
				ArrayList<String> paths = data.getStringArrayListExtra(PhotoActivity.PATHS);
				Message msg = new Message();
				msg.what = 1028;
				msg.obj = paths;
				picUtil.getNotifyChangePhoto().sendMessage(msg);
			} else{
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 1024:
			if(data != null){
				Bundle photoExtras = data.getExtras();
				if(photoExtras != null){
					String pathstring = photoExtras.getString("picname");
					// A non-empty picname is sent as a message object; a null or empty one falls
					// through to the empty 1024 message.
					if(pathstring != null && !pathstring.equals("")){
						Message invoiceMsg = new Message();
						invoiceMsg.obj = pathstring;
						invoiceMsg.what = 1024;
						picUtil.getNotifyChangePhoto().sendMessage(invoiceMsg);
					} else{
						picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
					}
				} else{
					picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
				}
			} else{
				picUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Only the first key-down of a back press is handled; repeats and key-up events go straight to
	 * super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// While a selection view is open, a back press asks the page to close it and is
			// consumed, so the activity stays open.
			if(isSelectView) {
				HashMap<String, Object> params = new HashMap<String, Object>();
			    mInstance.fireGlobalEventCallback("gobackSelect", params);
			    isSelectView =false;
			    return true;
			}
			// The event is still passed to super after finish is called.
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	//暂未使用
	private String queryContacts(long contactId) {
		//得到ContentResolver对象  
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(Phone.CONTENT_URI,  
				PHONES_PROJECTION, Phone._ID + "=" + contactId, null, null);
		if (cursor != null) {
			String phone = null;
			while (cursor.moveToNext()) {
				// 取得电话号码
				phone = cursor.getString(PHONES_NUMBER_INDEX);
				if (null != phone) { //去掉空格、回车、换行
					Pattern p = Pattern.compile("\\s*|\t|\r|\n");
					Matcher m = p.matcher(phone);
					phone = m.replaceAll("");
				}
			}
			cursor.close();
			return phone;
		}
		return null;
	}
	
	/**
	 * Converts the container height into units of a 1334-high design. If the real screen height
	 * divided by lp.layoutW is at most 1.86, the height is scaled by the real screen height.
	 * Example: container 1600 on a 1920 screen gives 1334*1600/1920 = 1111.67. Otherwise it is
	 * scaled by width with a 1.78 ratio. Example: container 2000 and layoutW 1080 give
	 * 1334*(2000/1080)/1.78 = 1387.85.
	 */
	@Override
	public void onGlobalLayout() {

		//实现WEEX高度适配
		if (mContainer != null) {
			double  height = mContainer.getHeight();
			double webHeight = 0;
			// A zero height, for example before the first layout pass, sends no event.
			if(height != 0){
				int std_height = 1334;

				if(getDpi()/lp.layoutW <= 1.86){//高宽比16/9=1.78
					webHeight = std_height * height / getDpi();
				}else{
					webHeight = std_height * (height / lp.layoutW) / 1.78;
				}
				
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("wxViewHeight",webHeight);
				mInstance.fireGlobalEventCallback("screenFit",params);
			}
		}
	}
	
	/**
	 * Returns the real display height in pixels, including system bar areas, by calling
	 * Display.getRealMetrics through reflection; it returns 0 if any step throws.
	 */
	private int getDpi(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		int dpi = 0;

		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
}
