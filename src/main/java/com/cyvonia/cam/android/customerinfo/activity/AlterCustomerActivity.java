/*
 * Edits one field of a customer record on a single screen and sends the change to the server; the
 * integer in the alter extra picks the field. onCreate reads the customer, edit mode and old phone
 * number from the intent. setVisible then shows and prefills the matching editor, and the submit
 * button calls submitCustomer, which gets a request body from setJson and posts it through
 * AlterTask. On success AlterTask copies the edited value into the shared customer object,
 * replaces it in the local customer database and returns it to the caller as an OK result; a
 * retcode of 500 instead offers to resubmit with an again flag. For phone fields a contact can be
 * picked from the address book once the contacts permission is granted, and the chosen number is
 * written into the phone editor.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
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

/**
 * Fields are filled by onCreate and initView before any handler runs; alterType, customer,
 * isAddPhone and oldPhoneNum stay fixed for the life of the screen and steer setVisible, setJson
 * and AlterTask alike.
 */
public class AlterCustomerActivity extends BaseWatcherActivity {
	private RelativeLayout gobacklay;
	/**
	 * Overlay made visible by submitCustomer once a request body passes validation, and hidden
	 * again in AlterTask.onPostExecute, including the cancelled path.
	 */
	private RelativeLayout baffleLay;
	private RelativeLayout alterBtn;
	private RelativeLayout titleLay;
	private ImageView adrBookImg;// 通讯录的图标
	private EditText edt_genaral;
	private EditText edt_phone;
	private EditText edt_remark;
	private EditText edt_acode;
	private EditText edt_number;
	private EditText edt_extension;
	private TextView title;
	private RelativeLayout genaralAlterLay;
	private RelativeLayout faxAlterLay;
	private RelativeLayout choiceAlterLay;
	private ImageView gobackImg;
	private TextView tv_choice, gobackText;
	private ImageView choicearrow;
	/**
	 * Fax value built by setJson for mode 4 and read back by AlterTask on success, so the fax
	 * saved locally is the one that was sent; it is only set after setJson has run in that mode.
	 */
	private Tel tel;
	private RequestURL res;
	/**
	 * Customer being edited, taken from the customer extra; setVisible and setJson dereference it
	 * without a null check, so the caller must supply it.
	 */
	private CustomerBean customer;
	/**
	 * Phone number the caller asked to change, from the phone_mum extra; it is matched by equality
	 * against the main phone first and then against each entry of the phone list.
	 */
	private String oldPhoneNum;
	/**
	 * Toast texts shown by setJson when validation stops a submission.
	 */
	public final String NOT_ALTER = "您未做任何修改";
	public final String IMPORT_NAME = "请输入名称";
	public final String IMPORT_PHONE = "请输入电话";
	public final String IMPORT_FAX = "请输入传真号";
	public final String IMPORT_CODE = "请输入邮编";
	public final String IMPORT_EMAIL = "请输入邮箱";
	public final String IMPORT_WEBSITE = "请输入网址";
	public final String IMPORT_ADDRESS = "请输入地址";
	public final String EXIST_NAME = "客户名称已存在";
	private CAMApp app;
	private LayoutProportion proportion;
	private CustomerInfoDbHelper dbHelper;
	private CustomerToolKit toolkit;
	/**
	 * From the add extra; in phone mode, true appends a new number instead of replacing
	 * oldPhoneNum.
	 */
	private boolean isAddPhone = false;
	/**
	 * Request code passed to the system permission settings screen, so its return can be told
	 * apart from the contact pick (101) in onActivityResult.
	 */
	private final int FORRESULT_PERMISSION = 1024;
	/**
	 * Field selector from the alter extra, default 0: 0 name, 3 phone, 4 fax, 5 zipcode, 6 email,
	 * 7 website, 8 address, 12 remark; for any other value setVisible changes nothing and setJson
	 * sends only the id.
	 */
	private int alterType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_customer_alter);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		// The database is chosen per tenant, so replaceCustomer in AlterTask writes to the current
		// tenant's store.
		dbHelper = app.getCustomerDbHelper(app.getTenant());
		toolkit = new CustomerToolKit();

		// Extras are read before initView and setVisible because setVisible prefills the editors
		// from customer and oldPhoneNum.
		Intent intent = getIntent();
		alterType = intent.getIntExtra("alter", 0);
		customer = (CustomerBean) intent.getSerializableExtra("customer");
		isAddPhone = intent.getBooleanExtra("add", false);
		oldPhoneNum = intent.getStringExtra("phone_mum");
		// initView must run before setVisible and initEvent, which use the views it looks up.
		initView();
		setVisible();
		initEvent();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Submit always starts without the again flag; only the retcode 500 dialog resubmits with it
	 * set.
	 */
	private void initEvent() {
		alterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerToolKit.hideSoftKeyboard(AlterCustomerActivity.this,
						edt_genaral);
				submitCustomer(false);
			}
		});
		adrBookImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address book icon asks with isShowDialog true, so a first denial offers to
				// open the permission settings.
				getPermission(true);
			}
		});

	}

	/**
	 * 申请通讯录权限，获得后打开联系人选择
	 * 
	 * @param isShowDialog
	 *            被拒绝时是否显示dialog
	 */
	private void getPermission(final boolean isShowDialog) {
		Helper.getPermission(this, new String[] { Manifest.permission.READ_CONTACTS }, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				// The pick is limited to phone data rows, so the returned URI names one data row
				// whose id onActivityResult parses.
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(i, 101);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> lstNoPermission) {
				super.onPermissionDenied(lstNoPermission);
				// True only for the icon tap; the recheck from onActivityResult passes false, so
				// coming back from settings still denied gives a toast rather than reopening this
				// dialog.
				if (isShowDialog) {
					final CustomDialog mDialog = new CustomDialog(AlterCustomerActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The settings screen reports back under FORRESULT_PERMISSION, which
							// triggers a recheck in onActivityResult.
							MobileSettingUtil.gotoPermissionSettings(AlterCustomerActivity.this, FORRESULT_PERMISSION);
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				} else {
					T.showShort(AlterCustomerActivity.this, "无通讯录权限");
				}
			}
		});
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.customer_alter_top);
		gobacklay = (RelativeLayout) findViewById(R.id.customer_alter_goback);
		alterBtn = (RelativeLayout) findViewById(R.id.alter_lay);

		gobackImg = (ImageView) findViewById(R.id.customer_alter_goback_icon);
		title = (TextView) findViewById(R.id.customer_alter_title);
		gobackText = (TextView) findViewById(R.id.customer_alter_goback_text);
		gobackText.setText("客户详情");
		genaralAlterLay = (RelativeLayout) findViewById(R.id.genaral_alter_lay);
		faxAlterLay = (RelativeLayout) findViewById(R.id.fax_alter_lay);
		choiceAlterLay = (RelativeLayout) findViewById(R.id.choice_alter_lay);
		baffleLay = (RelativeLayout) findViewById(R.id.alter_baffle_layer);
		edt_genaral = (EditText) findViewById(R.id.edt_alter_genaral);
		edt_phone = (EditText) findViewById(R.id.edt_alter_phone);
		edt_remark = (EditText) findViewById(R.id.edt_alter_remark);
		edt_acode = (EditText) findViewById(R.id.edt_alter_acode);
		edt_number = (EditText) findViewById(R.id.edt_alter_number);
		edt_extension = (EditText) findViewById(R.id.edt_alter_extension);
		tv_choice = (TextView) findViewById(R.id.choice_text);
		choicearrow = (ImageView) findViewById(R.id.img_choicearrow);
		adrBookImg = (ImageView) findViewById(R.id.addressbook_img);

		// Area code and extension share one fixed width while the number keeps its layout width;
		// all row heights come from the app's LayoutProportion, so the screen scales with the
		// device.
		edt_acode.getLayoutParams().width = proportion.office_phone_acodeW;
		edt_extension.getLayoutParams().width = proportion.office_phone_acodeW;

		edt_acode.getLayoutParams().height = proportion.office_phone_centerH;
		edt_extension.getLayoutParams().height = proportion.office_phone_centerH;
		edt_number.getLayoutParams().height = proportion.office_phone_centerH;
		edt_genaral.setMinimumHeight(proportion.office_phone_centerH);
		edt_phone.getLayoutParams().height = proportion.office_phone_centerH;
		choiceAlterLay.getLayoutParams().height = proportion.tableRowH;
		choicearrow.getLayoutParams().height = proportion.item_enter;
		choicearrow.getLayoutParams().width = proportion.item_enter;
		edt_remark.setMinimumHeight(proportion.tableRowH_Reason);
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);

		// 左上角事件
		gobacklay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without calling setResult, so the caller gets the default cancelled
				// result and nothing is saved.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	/**
	 * 设置上传服务器的json，校验不通过时返回null
	 */
	public JSONObject setJson(boolean isAgain) {
		// Each body carries the customer id; the again flag is only added on a resubmit from the
		// retcode 500 dialog, and each case below adds at most one field key.
		JSONObject json = new JSONObject();
		try {
			json.put("id", customer.getCustomerid());
			if (isAgain) {
				json.put("again", isAgain);
			}
			switch (alterType) {
			case 0: // 名称
				// The name is compared trimmed against the stored name, so adding only surrounding
				// spaces counts as no change; the untrimmed text is what gets sent.
				String name = edt_genaral.getText().toString();
				if (name == null) {
					Toast.makeText(this, IMPORT_NAME, Toast.LENGTH_LONG).show();
				} else if (name.trim().equals("")) {
					Toast.makeText(this, IMPORT_NAME, Toast.LENGTH_LONG).show();
				} else if (name.trim().equals(customer.getName())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
				} else {
					json.put("name", name);
					return json;
				}
				break;
			case 3: // 电话
				String phone = edt_phone.getText().toString().trim();
				// Adding sends the whole list, not just the new number: main phone first, then the
				// existing list, then the new entry. Example: phone A, list [B, C], new D gives
				// [A, B, C, D].
				if (isAddPhone) {
					if (phone == null) {
						Toast.makeText(this, IMPORT_PHONE, Toast.LENGTH_LONG).show();
						break;
					} else if (phone.trim().equals("")) {
						Toast.makeText(this, IMPORT_PHONE, Toast.LENGTH_LONG).show();
						break;
					}
					JSONArray array = new JSONArray();
					ArrayList<String> phoneList = customer.getPhoneList();
					array.put(customer.getPhone());
					if (phoneList != null && phoneList.size() > 0) {
						for (int i = 0; i < phoneList.size(); i++) {
							array.put(phoneList.get(i));
						}
					}
					array.put(phone);
					json.put("phonelist", array);
					return json;
				} else {
					if (phone == null) {
						Toast.makeText(this, IMPORT_PHONE, Toast.LENGTH_LONG).show();
						break;
					} else if (phone.trim().equals("")) {
						Toast.makeText(this, IMPORT_PHONE, Toast.LENGTH_LONG).show();
						break;
					} else if (phone.trim().equals(oldPhoneNum)) {
						Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
						break;
					} else {
						JSONArray array = new JSONArray();
						// Editing rebuilds the full list with oldPhoneNum swapped for the new
						// number. Example: phone A, list [B, C]; editing A to D sends [D, B, C],
						// editing B to D sends [A, D, C].
						if (customer.getPhone().equals(oldPhoneNum)) {
							array.put(phone);
							ArrayList<String> phoneList = customer.getPhoneList();
							if (phoneList != null && phoneList.size() > 0) {
								for (int i = 0; i < phoneList.size(); i++) {
									array.put(phoneList.get(i));
								}
							}
						} else {
							// In this branch every list entry equal to oldPhoneNum is replaced, so
							// duplicates of the old number all change; if none matches, the list
							// is sent unchanged.
							array.put(customer.getPhone());
							ArrayList<String> phoneList = customer.getPhoneList();
							if (phoneList != null && phoneList.size() > 0) {
								for (int i = 0; i < phoneList.size(); i++) {
									String s = phoneList.get(i);
									if (s.equals(oldPhoneNum)) {
										array.put(phone);
									} else {
										array.put(s);
									}
								}
							}
						}
						json.put("phonelist", array);
						return json;
					}
				}
			case 4: // 传真
				tel = new Tel();
				String acode = edt_acode.getText().toString();
				String number = edt_number.getText().toString();
				String extension = edt_extension.getText().toString();
				// The number is required; area code and extension may be empty.
				if (number == null || number.equals("")) {
					Toast.makeText(this, IMPORT_FAX, Toast.LENGTH_LONG).show();
					break;
				} else if (customer.getFax() != null
						&& acode.equals(customer.getFax().getAreaCode())
						&& number.equals(customer.getFax().getNumber())
						&& extension.equals(customer.getFax().getExtension())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else if (acode != null && !acode.trim().equals("")
						&& acode.length() < 3) {
					Toast.makeText(this, "区号格式不正确", Toast.LENGTH_LONG).show();
					break;
				} else if (number != null && !number.trim().equals("")
						&& !VerifyPhoneNumUtil.isPhone(number) && number.length() < 7) {
					Toast.makeText(this, "电话格式不正确", Toast.LENGTH_LONG).show();
					break;
				} else {
					// This Tel object is the one AlterTask stores on success, so it must be filled
					// before returning.
					tel.setAreaCode(acode);
					tel.setNumber(number);
					tel.setExtension(extension);
					json.put("fax", tel.toJSON());
					return json;

				}
			case 5: // 邮编
				String code = edt_genaral.getText().toString();
				// Only an exact match with the stored zip code counts as no change; blank input
				// skips the format check and is sent, so the zip code can be cleared.
				if (code.equals(customer.getZipcode())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else if (code != null && !code.trim().equals("") && !CustomerToolKit.checkPost(code) && code.length() != 6) {
					Toast.makeText(this, "邮编格式不正确", Toast.LENGTH_LONG).show();
					break;
				} else {
					json.put("zipcode", code);
					return json;
				}
			case 6: // 邮箱
				String email = edt_genaral.getText().toString();
				// Same pattern for email: unchanged text is refused, blank text is sent as is, and
				// other text must pass CustomerToolKit.isEmail.
				if (email.equals(customer.getEmail())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else if (email != null && !email.trim().equals("")
						&& !CustomerToolKit.isEmail(email)) {
					Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
					break;
				} else {
					json.put("email", email);
					return json;
				}
			case 7: // 网址
				String web = edt_genaral.getText().toString();
				// Website follows the same pattern; it is the one general-text mode with no length
				// filter in setVisible.
				if (web.equals(customer.getWebsite())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else if (web != null && !web.equals("")
						&& !CustomerToolKit.checkWeb(web)) {
					Toast.makeText(this, "网址格式不正确", Toast.LENGTH_LONG).show();
					break;
				} else {
					json.put("website", web);
					return json;
				}
			case 8: // 地址
				String address = edt_genaral.getText().toString();
				// Address and remark have no format check; any text that differs from the stored
				// value, empty text included, is sent.
				if (address.equals(customer.getAddress())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else {
					json.put("address", address);
					return json;
				}
			case 12: // 备注
				String remark = edt_remark.getText().toString();
				if (remark.equals(customer.getRemark())) {
					Toast.makeText(this, NOT_ALTER, Toast.LENGTH_LONG).show();
					break;
				} else {
					json.put("remark", remark);
					return json;
				}
			// Unknown modes send a body holding only the id and any again flag.
			default:
				return json;
			}
			// Reached after any break above, meaning validation failed and a toast was shown; null
			// tells submitCustomer to send nothing.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 设置布局可见性
	 */
	public void setVisible() {
		// Each mode sets the title, hint, prefill and input limits of one editor; modes 3 and 12
		// hide the general editor in favour of their own, and mode 4 swaps the whole general
		// layout for the three-part fax layout.
		switch (alterType) {
		case 0:
			title.setText("修改名称");
			edt_genaral.setHint("名称");
			edt_genaral.setText(customer.getName());
			// Length filters cap input at 50 for name, 6 digits for zipcode, 40 for email, 100 for
			// address and 200 for remark, which bounds what setJson can send.
			edt_genaral
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							50), });
			break;
		case 3:
			if (isAddPhone) {
				title.setText("添加电话");
				edt_genaral.setVisibility(View.GONE);
				edt_phone.setVisibility(View.VISIBLE);
				edt_phone.setHint("电话");
				adrBookImg.setVisibility(View.VISIBLE);
				break;
			} else {
				title.setText("修改电话");
				edt_genaral.setVisibility(View.GONE);
				edt_phone.setVisibility(View.VISIBLE);
				edt_phone.setHint("电话");
				adrBookImg.setVisibility(View.VISIBLE);
				// The phone editor is only prefilled when editing; adding starts empty, and the
				// contact picker can fill it in either case.
				if (oldPhoneNum != null && !oldPhoneNum.equals("")) {
					edt_phone.setText(oldPhoneNum);
				}
				break;
			}

		case 12:
			title.setText("修改备注");
			edt_genaral.setVisibility(View.GONE);
			edt_remark.setVisibility(View.VISIBLE);
			edt_remark.setHint("备注");
			String remark = customer.getRemark();
			if (remark != null && !remark.equals("")) {
				edt_remark.setText(remark);
			}
			edt_remark
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							200), });
			break;
		case 4:
			title.setText("修改传真");
			faxAlterLay.setVisibility(View.VISIBLE);
			genaralAlterLay.setVisibility(View.GONE);
			Tel fax = customer.getFax();
			if (fax != null) {
				edt_acode.setText(fax.getAreaCode());
				edt_number.setText(fax.getNumber());
				edt_extension.setText(fax.getExtension());
			}
			break;
		case 5:
			title.setText("修改邮编");
			edt_genaral.setHint("邮编");
			String zipcode = customer.getZipcode();
			if (zipcode != null && !zipcode.equals("")) {
				edt_genaral.setText(zipcode);
			}
			edt_genaral.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt_genaral
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							6), });
			break;
		case 6:
			title.setText("修改邮箱");
			edt_genaral.setHint("邮箱");
			String mail = customer.getEmail();
			if (mail != null && !mail.equals("")) {
				edt_genaral.setText(mail);
			}
			edt_genaral
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							40), });
			break;
		case 7:
			title.setText("修改网站");
			edt_genaral.setHint("网站");
			String website = customer.getWebsite();
			if (website != null && !website.equals("")) {
				edt_genaral.setText(website);
			}
			break;
		case 8:
			title.setText("修改地址");
			edt_genaral.setHint("地址");
			String addr = customer.getAddress();
			if (addr != null && !addr.equals("")) {
				edt_genaral.setText(addr);
			}
			edt_genaral
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							100), });
			break;
		default:
			break;
		}
	}

	/**
	 * 显示弹窗，提示是否确认再次修改
	 * 
	 * @param str
	 *            要显示的文字
	 */
	private void showDialog(String str) {
		final BlueDialog mDialog = new BlueDialog(AlterCustomerActivity.this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setMessage(str);
		mDialog.setCancelable(false);
		// The positive slot carries the dialog_negative label and only closes; the negative slot
		// carries dialog_positive, closes and resubmits with the again flag.
		mDialog.setPositiveButton(R.string.dialog_negative,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.setNegativeButton(R.string.dialog_positive,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						submitCustomer(true);
					}
				});
		mDialog.showDialog();
	}

	/**
	 * 提交修改
	 * 
	 * @param isAgain
	 *            是否再次提交
	 */
	public void submitCustomer(boolean isAgain) {
		AlterTask task = new AlterTask(AlterCustomerActivity.this, null, null);
		// Validation runs first; on null nothing is shown or sent, so the overlay only appears for
		// a real request.
		JSONObject json = setJson(isAgain);
		if (json != null) {
			baffleLay.setVisibility(View.VISIBLE);
			try {
				// The JSON body is posted as UTF-8 text to the ModifyCustomer path, and AlterTask
				// handles the JSON reply in onPostExecute.
				HttpPost post = new HttpPost(
						res.req(RequestURL.Path.ModifyCustomer));
				StringEntity entity = new StringEntity(json.toString(), "utf-8");
				post.setEntity(entity);
				HttpJson send = new HttpJson(post);
				task.execute(send);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 修改
	class AlterTask extends BaseAsyncTask {
		public AlterTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task only hides the overlay and changes nothing.
			if (this.isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			} else if (Helper.check(result)) {
				Intent back = new Intent();
				switch (alterType) {
				case 0:
					customer.setName(edt_genaral.getText().toString());
					back.putExtra("isAlterName", true);
					break;
				case 3:
					// Mirrors setJson: adding appends to the list, creating it when absent;
					// editing swaps oldPhoneNum in the main phone or in every matching list entry.
					if (isAddPhone) {
						ArrayList<String> phoneList = customer.getPhoneList();
						if (phoneList == null) {
							phoneList = new ArrayList<String>();
						}
						phoneList.add(edt_phone.getText().toString());
						customer.setPhoneList(phoneList);
					} else {
						if (customer.getPhone().equals(oldPhoneNum)) {
							customer.setPhone(edt_phone.getText().toString());
						} else {
							ArrayList<String> phoneList = customer.getPhoneList();
							if (phoneList != null && phoneList.size() > 0) {
								ArrayList<String> newPhoneList = new ArrayList<String>();
								for (int i = 0; i < phoneList.size(); i++) {
									String s = phoneList.get(i);
									if (s.equals(oldPhoneNum)) {
										newPhoneList
												.add(edt_phone.getText().toString());
									} else {
										newPhoneList.add(s);
									}
								}
								customer.setPhoneList(newPhoneList);
							}
						}
					}
					break;
				case 12:
					customer.setRemark(edt_remark.getText().toString());
					break;
				case 4:
					customer.setFax(tel);
					break;
				case 5:
					customer.setZipcode(edt_genaral.getText().toString());
					break;
				case 6:
					customer.setEmail(edt_genaral.getText().toString());
					break;
				case 7:
					customer.setWebsite(edt_genaral.getText().toString());
					break;
				case 8:
					customer.setAddress(edt_genaral.getText().toString());
					break;
				default:
					break;
				}
				// 替换数据库
				dbHelper.replaceCustomer(customer);
				Toast.makeText(AlterCustomerActivity.this, "修改成功",
						Toast.LENGTH_LONG).show();
				// The caller receives the updated customer under the customer extra, plus
				// isAlterName when the name was changed.
				back.putExtra("customer", customer);
				setResult(RESULT_OK, back);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			} else if (result.opt("retcode").equals(500)) {
				String str = result.optString("explanation", "");
				if (str.equals(""))
					str = result.optString("message", "");
				showDialog(str);
			} else {
				// Other failures only show the same reply text and leave the screen open for
				// another try.
				String str = result.optString("explanation", "");
				if (str.equals(""))
					str = result.optString("message", "");
				Toast.makeText(AlterCustomerActivity.this, str,
						Toast.LENGTH_LONG).show();
			}
			// Runs in every non-cancelled case; on success the activity is already finishing.
			baffleLay.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			intent.getStringExtra("title");
			intent.getIntExtra("valure", 0);
			switch (requestCode) {
			case 101:
				if (resultCode != RESULT_OK) {
					return;
				}
				// The picked URI path has the form /data/id; dropping the first six characters,
				// the length of /data/, leaves the data row id, so /data/42 gives 42, which is
				// then used to query that phone row.
				ContentResolver reContentResolverol = getContentResolver();
				long contactId = Long.parseLong(intent.getData().getEncodedPath().toString().substring(6));
				Cursor phones = reContentResolverol.query(Phone.CONTENT_URI, CustomerContant.PHONES_PROJECTION, Phone._ID + "=" + contactId, null, null);
				if (phones != null) {
					// If several rows come back the last one wins, since each overwrites the phone
					// editor; each number is passed through CustomerToolKit.replaceBlank first.
					while (phones.moveToNext()) {
						String tempPhoneNum = CustomerToolKit.replaceBlank(phones.getString(0));
						edt_phone.setText(tempPhoneNum);
					}
					phones.close();
				}
				break;
			// A return from the settings screen rechecks the permission with isShowDialog false,
			// so a repeated denial only shows a toast.
			case FORRESULT_PERMISSION:
				getPermission(false);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the same right-slide animation as the top-left button, and
		// no result is set.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
		}
		return false;
	}
}
