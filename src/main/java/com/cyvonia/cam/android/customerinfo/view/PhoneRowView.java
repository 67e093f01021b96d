/*
 * Shows one phone number row in two modes. With no customer it is an editable field with a
 * contacts-picker icon; with a customer it is a read-only row. Tapping the icon or the row builds
 * an action list that depends on the hosting activity and shows it in a dialog. The chosen action
 * either reaches the host through ChangeListener or starts an activity on the host. Deleting a
 * number from the customer detail screen posts the numbers to keep to the server through
 * DelPhoneTask. That task then updates the shared CustomerBean, writes it to the local database
 * and broadcasts the updated customer.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.ModifyCActivity;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.AlterCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneRowView extends RelativeLayout {

	private Context mContext;
	private LayoutProportion proportion;
	private CAMApp app;
	public EditText edt_phone;
	private ArrayList<HashMap<String, Object>> callMsgList;
	private ImageView addressbookImg;
	private ImageView enterImg;
	private RelativeLayout phoneLay;
	private RelativeLayout phoneDetailLayout;
	private LinearLayout body;
	public TextView phoneTv;
	private String phone;
	private CustomerBean customer;
	private CustomerInfoDbHelper dbHelper;
	private ChangeListener listener;
	private TextView tv_blank;
	private TextView tv_phoneStr;
	/**
	 * Request code passed to the system permission-settings screen when the user agrees to open
	 * settings after contacts access was denied.
	 */
	public static final int FORRESULT_PERMISSION = 9797;
	/**
	 * Status 0 means no extra styling. Statuses only take effect when the host is
	 * CAuditDetailActivity, and other values fall through the switch unchanged.
	 */
	private int phoneStatus = 0;//电话状态：1 红色显示，2 红色加删除线且不可点击

	/**
	 * phoneStatus stays 0 here. initView must run first because initParam, initEvent and initValue
	 * all use the child views it looks up.
	 */
	public PhoneRowView(Context context, CAMApp app, ChangeListener l,
						String phone, CustomerBean customer) {
		super(context);
		mContext = context;
		proportion = app.getProportion();
		this.app = app;
		listener = l;
		this.customer = customer;
		this.phone = phone;

		dbHelper = app.getCustomerDbHelper(app.getTenant());
		initView();
		initParam();
		initEvent();
		initValue();
	}

	/**
	 * Same as the other constructor, but it also takes the status that initValue and the row click
	 * handler read.
	 */
	public PhoneRowView(Context context, CAMApp app, ChangeListener l,
						String phone, CustomerBean customer,int mPhoneStatus) {
		super(context);
		mContext = context;
		proportion = app.getProportion();
		this.app = app;
		listener = l;
		this.customer = customer;
		this.phone = phone;
		this.phoneStatus = mPhoneStatus;

		dbHelper = app.getCustomerDbHelper(app.getTenant());
		initView();
		initParam();
		initEvent();
		initValue();
	}

	/**
	 * A non-null customer selects the read-only row. Otherwise the edit field is shown, prefilled
	 * only when phone is non-empty.
	 */
	private void initValue() {
		if (customer != null) {

			phoneDetailLayout.setVisibility(View.VISIBLE);
			phoneLay.setVisibility(View.GONE);
			phoneTv.setText(phone);
			if (mContext instanceof CAuditDetailActivity) {
				//设置底部数据
				tv_blank.setText("空空");
				//设置颜色
				switch (phoneStatus){
					case 0:
						break;
					case 1:
						phoneTv.setTextColor(Color.RED);
						tv_phoneStr.setTextColor(Color.RED);
						break;
					case 2:
						phoneTv.setTextColor(Color.RED);
						tv_phoneStr.setTextColor(Color.RED);
						// Status 2 strikes the number through and hides the arrow; the row click
						// handler also ignores taps at this status.
						phoneTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						enterImg.setVisibility(INVISIBLE);
						phoneDetailLayout.setBackgroundResource(R.drawable.item_white_bg);
						break;
				}
			}
		} else {
			if (!TextUtils.isEmpty(phone)) {
				edt_phone.setText(phone);
			}
			phoneDetailLayout.setVisibility(View.GONE);
			phoneLay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The inflated layout becomes this view's only child, and every view field below is looked up
	 * inside it.
	 */
	private void initView() {
		body = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customer_phone_view, null);
		edt_phone = (EditText) body.findViewById(R.id.edt_phone);
		phoneLay = (RelativeLayout) body.findViewById(R.id.phone_layout);
		phoneDetailLayout = (RelativeLayout) body.findViewById(R.id.phone_detail_layout);
		phoneTv = (TextView) body.findViewById(R.id.tv_phone);
		addressbookImg = (ImageView) body.findViewById(R.id.addressbook_img);
		enterImg = (ImageView) body.findViewById(R.id.img_phonearrow);
		tv_blank = (TextView) body.findViewById(R.id.phone_detail_blank);
		tv_phoneStr = (TextView) body.findViewById(R.id.phone_detail_text);

		addView(body);
	}

	/**
	 * Row height comes from proportion.tableRowH, and the contacts icon is a square at 80% of it.
	 * For example, a row height of 100 gives an 80x80 icon.
	 */
	private void initParam() {
		phoneLay.getLayoutParams().height = proportion.tableRowH;
		phoneDetailLayout.getLayoutParams().height = proportion.tableRowH;
		addressbookImg.getLayoutParams().height = (int) (0.8 * proportion.tableRowH);
		addressbookImg.getLayoutParams().width = (int) (0.8 * proportion.tableRowH);
		enterImg.getLayoutParams().height = proportion.item_enter;
		enterImg.getLayoutParams().width = proportion.item_enter;
	}

	/**
	 * The icon offers a pick-or-delete dialog only when the host already holds more than one phone
	 * row. With one row, or a host other than the add or modify screen (pLength stays 0), it goes
	 * straight to the contacts picker. This means the last remaining row can't be removed from
	 * here.
	 */
	private void initEvent() {
		addressbookImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initCallMsgDialogList();
				int pLength = 0;
				if(mContext instanceof AddCustomerActivity){
					pLength = ((AddCustomerActivity)mContext).phoneContentLayout.getChildCount();
				}
				if(mContext instanceof  ModifyCActivity){
					pLength = ((ModifyCActivity)mContext).phoneContentLayout.getChildCount();
				}

				if(pLength>1){
					showCallAndMsgDialog();
				}else{
					getPermission(true,null);
				}
			}
		});
		phoneDetailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Struck-through numbers (status 2) open no action dialog.
				if (phoneStatus == 2) {
					return;
				}
				initCallMsgDialogList();
				showDialog();
			}
		});
	}


	/**
	 * On grant, the contacts phone picker is started with request code 101, but only on the add or
	 * modify screen. listener.change still receives this row for every host, and any dialog passed
	 * in is then closed. On denial, isShowDialog chooses between a dialog offering the settings
	 * screen and a short toast; both callers here pass true.
	 */
	private void getPermission(final boolean isShowDialog, final BlueDialog callMsgDialog){
		String []permission = new String[]{Manifest.permission.READ_CONTACTS};
		Helper.getPermission(mContext, permission, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				if(mContext instanceof AddCustomerActivity || mContext instanceof ModifyCActivity){
					((Activity)mContext).startActivityForResult(intent, 101);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				listener.change(PhoneRowView.this);
				if(callMsgDialog!=null){
					callMsgDialog.dismiss();
				}
			}
			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
				super.onPermissionDenied(noPermissions);
				if(isShowDialog){

					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if(mContext instanceof AddCustomerActivity){
										MobileSettingUtil.gotoPermissionSettings((AddCustomerActivity)mContext, FORRESULT_PERMISSION);
									}else if(mContext instanceof  ModifyCActivity){
										MobileSettingUtil.gotoPermissionSettings((ModifyCActivity)mContext, FORRESULT_PERMISSION);
									}
									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton(R.string.dialog_no,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				}else{
					T.showShort(mContext,"无通讯录权限");
				}
			}
		});
	}

	/**
	 * Rebuilt on every tap. The list order must match the position switches in
	 * showCallAndMsgDialog and showDialog: on the add or modify screen 0 is contacts and 1 is
	 * delete, and on the customer detail screen 0 is call, 1 is SMS, 2 is modify and 3 is delete.
	 * Hosts not listed get an empty list.
	 */
	private void initCallMsgDialogList() {
		callMsgList = new ArrayList<HashMap<String, Object>>();

		if(mContext instanceof AddCustomerActivity || mContext instanceof  ModifyCActivity){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", R.drawable.commu_call);
			map.put("title", "通讯录");
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("pic", R.drawable.commu_msg);
			map1.put("title", "删除");
			callMsgList.add(map);
			callMsgList.add(map1);
		}else  if (mContext instanceof CustomerDetailActivity) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", R.drawable.commu_call);
			map.put("title", "打电话");

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("pic", R.drawable.commu_msg);
			map1.put("title", "发短信");

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("pic", R.drawable.commu_save);
			map2.put("title", "修改电话");

			HashMap<String, Object> map3 = new HashMap<String, Object>();
			map3.put("pic", R.drawable.commu_del);
			map3.put("title", "删除");

			callMsgList.add(map);
			callMsgList.add(map1);
			callMsgList.add(map2);
			// Delete is offered only when the customer has extra numbers, so a customer with only
			// a main number never sees position 3.
			if(customer.getPhoneList()!=null&&customer.getPhoneList().size()>0){
				callMsgList.add(map3);
			}

		}else if(mContext instanceof CAuditDetailActivity){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", R.drawable.commu_call);
			map.put("title", "打电话");

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("pic", R.drawable.commu_msg);
			map1.put("title", "发短信");

			callMsgList.add(map);
			callMsgList.add(map1);
		} else if (mContext instanceof CACustomerDetailActivity) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", R.drawable.commu_call);
			map.put("title", "打电话");

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("pic", R.drawable.commu_msg);
			map1.put("title", "发短信");

			callMsgList.add(map);
			callMsgList.add(map1);
		}

	}




	/**
	 * Positions follow the add/modify entries from initCallMsgDialogList: 0 opens the contacts
	 * picker and closes this dialog once permission is granted, and 1 asks the host to remove this
	 * row.
	 */
	private void showCallAndMsgDialog() {
		final BlueDialog callMsgDialog = new BlueDialog(mContext);
		callMsgDialog.setCanceledOnTouchOutside(true);
		callMsgDialog.setTitle("选择");
		callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				switch (position) {
					case 0:
						getPermission(true,callMsgDialog);
						break;
					case 1:
						listener.onRemove(PhoneRowView.this);
						callMsgDialog.dismiss();
						break;
				}
			}
		});
		callMsgDialog.showDialog();
	}

	/**
	 * Handles the server reply to the number-delete request built in showDialog, and keeps the
	 * local customer in step with what was sent.
	 */
	class DelPhoneTask extends BaseAsyncTask {

		public DelPhoneTask(Context context, Handler notiHandler,
							HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestMap) {
			super(context, notiHandler, requestMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task only clears the detail screen's blocking layer and leaves the
			// customer untouched.
			if (isCancelled()) {
				if (mContext instanceof CustomerDetailActivity) {
					((CustomerDetailActivity) mContext).baffleLay
							.setVisibility(View.GONE);
				}
				return;
			}

			// On success the row is removed first, and then the same deletion is applied to the
			// local customer. If the deleted number was the main one, the first extra number is
			// promoted: main A with extras [B, C] becomes main B with extras [C]. If there are no
			// extras, the customer is left as is. Otherwise every extra equal to the selected
			// number is dropped.
			if (Helper.check(result)) {
				listener.onRemove(PhoneRowView.this);
				String selectPhone = phoneTv.getText().toString();
				//判断手机号是否是主要号码
				if (customer.getPhone().equals(selectPhone)) {
					ArrayList<String> tmpArr = customer.getPhoneList();
					ArrayList<String> refreshArr = new ArrayList<String>();
					if (tmpArr != null && tmpArr.size() > 0) {  //当被删除手机号为主要手机号，分表内容仍有内容
						for (int i = 0; i < tmpArr.size(); i++) {
							if (i == 0) {
								customer.setPhone(tmpArr.get(i)); //新主要手机号为分表第一个
							} else {
								refreshArr.add(tmpArr.get(i));
							}
						}
						customer.setPhoneList(refreshArr);
					}
				}else{
					ArrayList<String> tmpArr = customer.getPhoneList();
					ArrayList<String> refreshArr = new ArrayList<String>();
					if (tmpArr != null && tmpArr.size() > 0) {
						for (int i = 0; i < tmpArr.size(); i++) {
							String tempPhone = tmpArr.get(i);
							if(true==tempPhone.equals(selectPhone)){
								continue;
							}
							refreshArr.add(tempPhone);
						}
						customer.setPhoneList(refreshArr);
					}

				}
				// The updated customer is saved locally and broadcast so listeners on
				// "upload_list_filter" receive the new phone data.
				dbHelper.replaceCustomer(customer);

				Intent intent = new Intent("upload_list_filter");
				intent.putExtra("customer", customer);
				mContext.sendBroadcast(intent);
			} else {
				Message msg = Message.obtain();
				// The error text prefers "explanation" and falls back to "message". If both are
				// absent, the toast is empty.
				String tempStr = result.optString("explanation", "");
				if (tempStr.equals("")) {
					tempStr = result.optString("message", "");
				}
				Toast.makeText(mContext, tempStr, Toast.LENGTH_LONG).show();
			}

			// The blocking layer is cleared after both success and failure.
			if (mContext instanceof CustomerDetailActivity) {
				((CustomerDetailActivity) mContext).baffleLay
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A non-empty phone opens the action dialog. An empty phone skips it and opens the modify
	 * screen with alter 3 but without "phone_mum". Either way, request code 1005 is used only when
	 * the host is CustomerDetailActivity.
	 */
	private void showDialog() {
		if (!StringUtil.isEmpty(phone)) {
			final BlueDialog callMsgDialog = new BlueDialog(mContext);
			callMsgDialog.setCanceledOnTouchOutside(true);
			callMsgDialog.setTitle("选择");
			callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// Positions follow initCallMsgDialogList. On the audit screens the list has
					// only call and SMS, so cases 2 and 3 can't be reached there.
					switch (position) {
						case 0:
							callMsgDialog.dismiss();
							CellPhoneApplication.takeCall(mContext,phone);
							break;

						case 1:
							callMsgDialog.dismiss();
							CellPhoneApplication.takeMessage(mContext,phone);
							break;
						case 2: {
							Intent payintent = new Intent();
							payintent.setClass(mContext,
									AlterCustomerActivity.class);
							payintent.putExtra("alter", 3);
							payintent.putExtra("phone_mum", phone);
							payintent.putExtra("customer", customer);
							if (mContext instanceof CustomerDetailActivity) {
								((CustomerDetailActivity) mContext)
										.startActivityForResult(payintent, 1005);
								((CustomerDetailActivity) mContext)
										.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
							}
							callMsgDialog.dismiss();
							break;
						}
						case 3: {
							callMsgDialog.dismiss();
							if (mContext instanceof CustomerDetailActivity) {
								((CustomerDetailActivity) mContext).baffleLay
										.setVisibility(View.GONE);
							}
							// The request carries the full list of numbers to keep. Deleting the
							// main number sends only the extras, and deleting an extra sends the
							// main number plus the other extras. For example, main A with extras
							// [B, C] and C selected sends [A, B].
							DelPhoneTask task = new DelPhoneTask(mContext, null,null);
							try {
								String selectPhone = phoneTv.getText().toString();
								JSONObject json = new JSONObject();
								JSONArray phoneArr = new JSONArray();
								ArrayList<String> tmpArr = customer.getPhoneList();
								//判断手机号是否是主要号码
								if (selectPhone.equals(customer.getPhone())) {
									if(tmpArr!=null&&tmpArr.size()>0){
										for (int i = 0; i < tmpArr.size(); i++) { //选中主要手机号码，分表内容全部直接上传
											phoneArr.put(tmpArr.get(i));
										}
									}
								}else{  //选中的是分表内容，移除后上传
									phoneArr.put(customer.getPhone());
									if(tmpArr!=null&&tmpArr.size()>0){
										for (int i = 0; i < tmpArr.size(); i++) {
											if(selectPhone.equals(tmpArr.get(i))){
												continue;
											}
											phoneArr.put(tmpArr.get(i));
										}
									}
								}
								json.put("id", customer.getCustomerid());
								json.put("phonelist", phoneArr);
								HttpPost httpPost = new HttpPost(app.getRequestUrl()
										.req(RequestURL.Path.ModifyCustomer));
								StringEntity se = new StringEntity(
										json.toString(), "utf-8");
								httpPost.setEntity(se);
								// If building the JSON or the request body throws, the error is
								// printed and no request is sent, so the row stays.
								task.execute(new HttpJson(httpPost));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							break;
						}
					}
				}
			});
			callMsgDialog.showDialog();

		} else {
			Intent payintent = new Intent();
			payintent.setClass(mContext, AlterCustomerActivity.class);
			payintent.putExtra("alter", 3);
			payintent.putExtra("customer", customer);
			if (mContext instanceof CustomerDetailActivity) {
				((CustomerDetailActivity) mContext).startActivityForResult(
						payintent, 1005);
				((CustomerDetailActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * change is called once contacts permission is granted. onRemove is called from the
	 * pick-or-delete dialog and again after the server confirms a deletion.
	 */
	public interface ChangeListener {
		public void change(PhoneRowView row);

		public void onRemove(PhoneRowView row);
	}
}
