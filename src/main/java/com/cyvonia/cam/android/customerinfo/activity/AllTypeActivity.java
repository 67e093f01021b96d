/*
 * Lets the user pick one value from a fixed list: customer status, customer type, company scale,
 * company nature, company industry or contact gender, chosen by the "valure" intent extra.
 * onCreate reads the extras, fills the list and wires the clicks. When a customer or contact bean
 * was passed in, a click sends a modify request through AlterTask. On success the bean is updated,
 * saved to the local database and returned as the result. With no bean, the picked value and its
 * title go straight back to the caller, and picking the value already stored just closes the page.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 修改客户类型
 * 
 */
public class AllTypeActivity extends BaseWatcherActivity {
	/**
	 * Intent key that picks the click branch; when the extra is absent it reads as FROME_CUSTOMER
	 * (0).
	 */
	public static final String FROM = "from";//来自客户还是联系人
	public static final int FROME_CUSTOMER = 0;
	public static final int FROME_CONTACT = 1;
	private RelativeLayout gobacklay;
	private ListView typeListView;
	private RelativeLayout titleLay, baffleLay;
	private TextView title;
	private CAMApp app;
	private CustomerInfoDbHelper dbHelper;
	private RequestURL res;
	/**
	 * Which list to show: 0 status, 1 type, 2 scale, 3 nature, 4 industry, 5 gender; any other
	 * value leaves the list empty and the title untouched.
	 */
	private int alterType = 0;// 修改的类型
	private List<Map<String, Object>> typeList = null;
	/**
	 * Row maps shared by the init methods; each one fills only as many as its list needs, map0
	 * first.
	 */
	private HashMap<String, Object> map0, map1, map2, map3, map4, map5, map6,
			map7, map8, map9, map10;
	/**
	 * status, type, scale, nature and industry start at -1 and hold the picked value from setJson
	 * until onPostExecute copies it into the customer after a successful request.
	 */
	private int status = -1;// 客户状态
	private int type = -1;// 客户类型
	private int scale = -1;// 公司规模
	private int nature = -1;// 公司性质
	private int industry = -1;// 公司行业
	private ImageView gobackImg;
	private TextView gobackText;
	private LayoutProportion proportion;
	private CustomerBean customer;
	/**
	 * Picked gender, stored in the click handler before the request so onPostExecute can apply it.
	 */
	private int sex = -1;// 联系人性别
	private CustomerContact contact;
	private CustContactDbHelper contactHelper;
	private int from = 0;

	@Override
	protected void onCreate(Bundle paramBundle) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_typelist);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		dbHelper = app.getCustomerDbHelper(app.getTenant());
		contactHelper = app.getCusContactDbHelper(app.getTenant());
		Intent intent = getIntent();
		// The same key "valure" also names each row's value and the value returned to the caller.
		alterType = intent.getIntExtra("valure", 0);
		customer = (CustomerBean) intent.getSerializableExtra("customer");
		contact = (CustomerContact) intent.getSerializableExtra("contact");
		from = intent.getIntExtra(FROM, 0);
		// initUI must run before initList, which sets texts on title and gobackText, and initMap
		// before initList, whose init methods write into the row maps.
		initUI();
		initMap();
		initList();
		initEvent();
		super.onCreate(paramBundle);
	}

	private void initUI() {
		titleLay = (RelativeLayout) findViewById(R.id.typelist_top);
		gobackText = (TextView) findViewById(R.id.typelist_goback_text);
		gobacklay = (RelativeLayout) findViewById(R.id.typelist_goback);
		baffleLay = (RelativeLayout) findViewById(R.id.typelist_baffle_layer);
		ProgressBar progress = (ProgressBar) findViewById(R.id.typelist_baffle_progress);
		Helper.setProgressFor6(progress);
		gobackImg = (ImageView) findViewById(R.id.typelist_goback_icon);
		title = (TextView) findViewById(R.id.typelist_title);
		typeListView = (ListView) findViewById(R.id.typelist);
		// The title bar height comes from the app-wide layout proportions, not from the layout
		// file.
		titleLay.getLayoutParams().height = proportion.titleH;
		Drawable myDivider = getResources().getDrawable(R.drawable.shepi_divider);
		typeListView.setDivider(myDivider);
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
	}

	private void initMap() {
		map0 = new HashMap<String, Object>();
		map1 = new HashMap<String, Object>();
		map2 = new HashMap<String, Object>();
		map3 = new HashMap<String, Object>();
		map4 = new HashMap<String, Object>();
		map5 = new HashMap<String, Object>();
		map6 = new HashMap<String, Object>();
		map7 = new HashMap<String, Object>();
		map8 = new HashMap<String, Object>();
		map9 = new HashMap<String, Object>();
		map10 = new HashMap<String, Object>();
	}

	private void initEvent() {
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View selItem,
					int position, long id) {
				// The position indexes typeList directly. The value is read from the row because
				// it can differ from the position; in the nature list, position 5 holds value 6.
				HashMap<String, Object> map = (HashMap<String, Object>) typeList
						.get(position);
				// Every "valure" entry is an Integer, so this cast unboxes it.
				int value = (int) map.get("valure");
				if(from==FROME_CUSTOMER){
					if (AllTypeActivity.this.customer != null) {// 从客户状态里跳转来的
						// Covers the screen while the request runs; onPostExecute hides it again.
						baffleLay.setVisibility(View.VISIBLE);
						// No handler and no task map are given to the base task.
						AlterTask task = new AlterTask(AllTypeActivity.this, null,
								null);
						// setJson returns null when the value is unchanged and, when it changed,
						// records the pending value in the matching field.
						JSONObject object = setJson(value);
						if (object == null) {// 没有修改则退回上个页面
							finish();
						} else {
							try {
								HttpPost httpPost = new HttpPost(
										res.req(RequestURL.Path.ModifyCustomer));
								httpPost.setEntity(new StringEntity(object
										.toString(), "utf-8"));
								HttpJson hjson = new HttpJson(httpPost);
								task.execute(hjson);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {// 其他界面跳转过来的
						// With no customer to save, the value and its display title go back to the
						// caller, which saves them itself.
						Intent intent = new Intent();
						intent.putExtra("valure", value);
						intent.putExtra("title", (String) map.get("title"));
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}
				else if(from==FROME_CONTACT){
					if(AllTypeActivity.this.contact!=null){
						baffleLay.setVisibility(View.VISIBLE);
						AlterTask task = new AlterTask(AllTypeActivity.this, null,
								null);
						// Gender is compared here directly; setJson is not used for contacts.
						// Picking the current gender sends nothing.
						if (value == contact.getGender()) {// 没有修改则退回上个页面
							finish();
						} else {
							HttpPost httpPost = new HttpPost(
									res.req(RequestURL.Path.ModifyContact));
							// The contact payload repeats id, customerid and name next to the new
							// gender.
							JSONObject object=new JSONObject();
							sex=value;
							try {
								object.put("id", contact.getId());
								object.put("customerid", contact.getCustomerid());
								object.put("name", contact.getName());
								object.put("gender", value);
								httpPost.setEntity(new StringEntity(object.toString(),
										"utf-8"));
								HttpJson hjson = new HttpJson(httpPost);
								task.execute(hjson);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else{
						Intent intent = new Intent();
						intent.putExtra("valure", value);
						intent.putExtra("title", (String) map.get("title"));
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}
				
			}
		});
	}

	/**
	 * 设置修改类型
	 */
	private void initList() {
		typeList = new ArrayList<Map<String, Object>>();
		switch (alterType) {
		case 0:// 客户状态
			title.setText("状态");
			initStatus();
			break;
		case 1:// 客户类型
			title.setText("类型");
			initType();
			break;
		case 2:// 公司规模
			title.setText("规模");
			initScale();
			break;
		case 3:// 公司性质
			title.setText("性质");
			initNature();
			break;
		case 4:// 公司行业
			title.setText("行业");
			initIndustry();
			break;
		case 5:// 联系人性别
			title.setText("性别");
			gobackText.setText("联系人");
			initSex();
			break;
		}
		// Only the "title" key is bound to the row text view; "valure" stays in the map for the
		// click handler.
		SimpleAdapter adapter = new SimpleAdapter(this, typeList,
				R.layout.item_leave_type, new String[] { "title" },
				new int[] { R.id.leavtypeitem });
		typeListView.setAdapter(adapter);
		// Changes the shown list only if it is set up again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置修改json
	 * 
	 * @param value
	 *            传入值
	 * @return json
	 */
	public JSONObject setJson(int value) {
		// The customer payload always carries the customer id under "id" plus the one changed
		// field for alterType.
		JSONObject json = new JSONObject();
		try {
			// Needs a non-null customer; the click handler calls this only in that case.
			json.put("id", customer.getCustomerid());
			switch (alterType) {
			case 0:// 客户状态
				// Example: the stored state is 2 and the user taps "确定意向", whose value is 2, so
				// null is returned and the page closes without a request.
				if (value == customer.getState()) {// 没有修改则退回上个页面
					json = null;
					return json;
				} else {
					json.put("state", value);
					status = value;
				}
				break;
			case 1:// 客户类型
				if (value == customer.getType()) {// 没有修改则退回上个页面
					json = null;
					return json;
				} else {
					json.put("type", value);
					type = value;
				}

				break;
			case 2:// 公司规模
				if (value == customer.getScale()) {// 没有修改则退回上个页面
					json = null;
					return json;
				} else {
					json.put("scale", value);
					scale = value;
				}
				break;
			case 3:// 公司性质
				if (value == customer.getNature()) {// 没有修改则退回上个页面
					json = null;
					return json;
				} else {
					json.put("nature", value);
					nature = value;
				}
				break;
			case 4:// 公司行业
				if (value == customer.getIndustry()) {// 没有修改则退回上个页面
					json = null;
					return json;
				} else {
					json.put("industry", value);
					industry = value;
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// For alterType outside 0 to 4, the object holds only the id and no pending field is set.
		return json;
	}

	/**
	 * 客户状态
	 */
	private void initStatus() {
		map0.put("title", "初步沟通");
		map0.put("valure", 0);
		map1.put("title", "见面拜访");
		map1.put("valure", 1);
		map2.put("title", "确定意向");
		map2.put("valure", 2);
		map3.put("title", "商务洽谈");
		map3.put("valure", 3);
		map4.put("title", "签约成交");
		map4.put("valure", 4);
		map5.put("title", "其他");
		map5.put("valure", 5);
		typeList.add(map0);
		typeList.add(map1);
		typeList.add(map2);
		typeList.add(map3);
		typeList.add(map4);
		typeList.add(map5);
	}

	/**
	 * 客户类型
	 */
	private void initType() {
		map0.put("title", "潜在客户");
		map0.put("valure", 0);
		map1.put("title", "现有客户");
		map1.put("valure", 1);
		map2.put("title", "流失客户");
		map2.put("valure", 2);
		map3.put("title", "其他");
		map3.put("valure", 3);
		typeList.add(map0);
		typeList.add(map1);
		typeList.add(map2);
		typeList.add(map3);
	}

	/**
	 * 公司规模
	 */
	private void initScale() {
		map0.put("title", "1~10人");
		map0.put("valure", 0);
		map1.put("title", "10~50人");
		map1.put("valure", 1);
		map2.put("title", "50~100人");
		map2.put("valure", 2);
		map3.put("title", "100~500人");
		map3.put("valure", 3);
		map4.put("title", "500~1000人");
		map4.put("valure", 4);
		map5.put("title", "1000~3000人");
		map5.put("valure", 5);
		map6.put("title", "3000~10000人");
		map6.put("valure", 6);
		map7.put("title", "10000人以上");
		map7.put("valure", 7);
		typeList.add(map0);
		typeList.add(map1);
		typeList.add(map2);
		typeList.add(map3);
		typeList.add(map4);
		typeList.add(map5);
		typeList.add(map6);
		typeList.add(map7);
	}

	/**
	 * 公司性质
	 */
	private void initNature() {
		// The list order puts "其他" (value 5) last, after "合伙" (6) and "个体户" (7), so from index 5
		// on, positions and values differ.
		map0.put("title", "国有");
		map0.put("valure", 0);
		map1.put("title", "外资");
		map1.put("valure", 1);
		map2.put("title", "合资");
		map2.put("valure", 2);
		map3.put("title", "民营");
		map3.put("valure", 3);
		map4.put("title", "集体");
		map4.put("valure", 4);
		map5.put("title", "其他");
		map5.put("valure", 5);
		map6.put("title", "合伙");
		map6.put("valure", 6);
		map7.put("title", "个体户");
		map7.put("valure", 7);
		typeList.add(map0);
		typeList.add(map1);
		typeList.add(map2);
		typeList.add(map3);
		typeList.add(map4);
		typeList.add(map6);
		typeList.add(map7);
		typeList.add(map5);
	}

	/**
	 * 公司行业
	 */
	private void initIndustry() {
		map0.put("title", "教育");
		map0.put("valure", 0);
		map1.put("title", "医疗卫生");
		map1.put("valure", 1);
		map2.put("title", "政府");
		map2.put("valure", 2);
		map3.put("title", "化工");
		map3.put("valure", 3);
		map4.put("title", "通讯");
		map4.put("valure", 4);
		map5.put("title", "建筑");
		map5.put("valure", 5);
		map6.put("title", "服装");
		map6.put("valure", 6);
		map7.put("title", "电子");
		map7.put("valure", 7);
		map8.put("title", "金融");
		map8.put("valure", 8);
		map9.put("title", "信息技术");
		map9.put("valure", 9);
		map10.put("title", "其他");
		map10.put("valure", 10);
		typeList.add(map0);
		typeList.add(map1);
		typeList.add(map2);
		typeList.add(map3);
		typeList.add(map4);
		typeList.add(map5);
		typeList.add(map6);
		typeList.add(map7);
		typeList.add(map8);
		typeList.add(map9);
		typeList.add(map10);
	}
	/**
	 * 联系人性别
	 */
	private void initSex() {
		// Values 0 and 1 are compared with the contact's stored gender in the click handler.
		map0.put("title", "女");
		map0.put("valure", 0);
		map1.put("title", "男");
		map1.put("valure", 1);
		typeList.add(map0);
		typeList.add(map1);
	}
	

	/**
	 * Handles the server reply for the modify request and passes the change on to the bean, the
	 * database and the caller.
	 */
	class AlterTask extends BaseAsyncTask {

		public AlterTask(Context context, Handler hander,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, hander, map);

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// A cancelled request only removes the cover layer; nothing is saved and the page
			// stays open.
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(json)) {
				Intent it = new Intent();
				// Applies the pending value chosen by alterType. Case 5 writes the gender to the
				// contact, and the other cases write to the customer.
				switch (alterType) {
				case 0:
					customer.setState(status);
					break;
				case 1:
					customer.setType(type);
					break;
				case 2:
					customer.setScale(scale);
					break;
				case 3:
					customer.setNature(nature);
					break;
				case 4:
					customer.setIndustry(industry);
					break;
				case 5:
					contact.setGender(sex);
					break;
				default:
					break;
				}
				// If both beans were passed in, the customer result below is set last, so it
				// replaces this contact result, since only the last setResult before finish
				// reaches the caller.
				if(contact!=null){
					contactHelper.replaceContact(contact);
					Intent contactIt = new Intent();
					contactIt.putExtra("contact", contact);
					setResult(Activity.RESULT_OK, contactIt);
				}
				if(customer!=null){
					dbHelper.replaceCustomer(customer);
					it.putExtra("customer", customer);
					setResult(Activity.RESULT_OK, it);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				// On failure the "explanation" text is shown, or "message" when that is empty. The
				// toast may be blank, and the page stays open so the user can pick again.
				String se = json.optString("explanation", "");
				if (se.equals("")) {
					se = json.optString("message", "");
				}
				Toast.makeText(AllTypeActivity.this, se, Toast.LENGTH_LONG)
						.show();
			}
			// Reached after both success and failure, so the cover never stays over a page that
			// remains open.
			baffleLay.setVisibility(View.GONE);
		}
	}

}
