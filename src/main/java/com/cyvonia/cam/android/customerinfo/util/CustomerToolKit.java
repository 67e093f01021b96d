package com.cyvonia.cam.android.customerinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * 客户模块的工具：客户/联系人与JSON互转、各选项值的文字、格式校验、定位地址、联系人排序搜索。
 */
public class CustomerToolKit {

	/** 上次查询客户时的身份：客户管理员 / 普通员工 */
	public static final int MANAGER = 1;
	public static final int STAFF = 0;

	private static final String SP_STAFF_STATE = "customer_staff_state";

	// 与AllTypeActivity里的选项同序，下标即值
	private static final String[] STATES = { "初步沟通", "见面拜访", "确定意向", "商务洽谈", "签约成交", "其他" };
	private static final String[] TYPES = { "潜在客户", "现有客户", "流失客户", "其他" };
	private static final String[] SCALES = { "1~10人", "10~50人", "50~100人", "100~500人", "500~1000人",
			"1000~3000人", "3000~10000人", "10000人以上" };
	private static final String[] NATURES = { "国有", "外资", "合资", "民营", "集体", "其他", "合伙", "个体户" };
	private static final String[] INDUSTRIES = { "教育", "医疗卫生", "政府", "化工", "通讯", "建筑", "服装", "电子",
			"金融", "信息技术", "其他" };
	// 客户的操作审批：提交、修改、删除
	private static final String[] APPLY_TYPES = { "新增客户", "修改客户", "删除客户" };

	private static String item(String[] items, int value) {
		return value >= 0 && value < items.length ? items[value] : "";
	}

	public String getStateString(int state) {
		return item(STATES, state);
	}

	public String getTypeString(int type) {
		return item(TYPES, type);
	}

	public String getScaleString(int scale) {
		return item(SCALES, scale);
	}

	public String getNatureString(int nature) {
		return item(NATURES, nature);
	}

	public String getIndustryString(int industry) {
		return item(INDUSTRIES, industry);
	}

	public static String getApplyType(int applyType) {
		return item(APPLY_TYPES, applyType);
	}

	/**
	 * 传真显示为 国家码-区号-号码-分机，空的段不显示
	 */
	public String getFaxString(Tel fax) {
		if (fax == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = { fax.getCountryCode(), fax.getAreaCode(), fax.getNumber(), fax.getExtension() };
		for (String part : parts) {
			if (!StringUtil.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append("-");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * 身份（管理员/员工）与上次查询时不同，本地客户数据需清掉重取
	 */
	public boolean getDelState(Context context, String staffId, boolean isManager) {
		SharedPreferences sp = context.getSharedPreferences(SP_STAFF_STATE, Context.MODE_PRIVATE);
		int last = sp.getInt(staffId, -1);
		return last != -1 && last != (isManager ? MANAGER : STAFF);
	}

	public void saveStaffState(Context context, String staffId, int state) {
		context.getSharedPreferences(SP_STAFF_STATE, Context.MODE_PRIVATE).edit().putInt(staffId, state).commit();
	}

	public boolean RepeatName(ArrayList<CustomerBean> list, String name) {
		if (list == null || name == null) {
			return false;
		}
		for (CustomerBean bean : list) {
			if (name.trim().equals(bean.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 服务器（或提交时）的客户JSON转为CustomerBean
	 */
	public CustomerBean ChangeCustomerJSONA(JSONObject jo) {
		CustomerBean customer = new CustomerBean();
		customer.setCustomerid(jo.optString("id", ""));
		// 名字连同拼音、全拼、简拼（供搜索）
		customer.setName(jo.optString("name", ""), true);
		customer.setState(jo.optInt("state", 0));
		customer.setType(jo.optInt("type", 0));
		customer.setPhone(jo.optString("phone", ""));
		JSONArray phones = jo.optJSONArray("phonelist");
		if (phones != null && phones.length() > 0) {
			ArrayList<String> phoneList = new ArrayList<String>();
			for (int i = 0; i < phones.length(); i++) {
				phoneList.add(phones.optString(i));
			}
			customer.setPhoneList(phoneList);
		}
		String fax = jo.optString("fax", "");
		if (!StringUtil.isEmpty(fax)) {
			try {
				JSONObject faxObj = new JSONObject(fax);
				Tel tel = new Tel();
				tel.setCountryCode(faxObj.optString("c_code"));
				tel.setAreaCode(faxObj.optString("a_code"));
				tel.setNumber(faxObj.optString("number"));
				tel.setExtension(faxObj.optString("extension"));
				customer.setFax(tel);
			} catch (JSONException e) {
				customer.setFax(null);
			}
		}
		customer.setZipcode(jo.optString("zipcode", ""));
		customer.setEmail(jo.optString("email", ""));
		customer.setWebsite(jo.optString("website", ""));
		JSONObject loc = jo.optJSONObject("location");
		if (loc != null) {
			customer.setLocation(new ChatLocation(loc.optDouble("lat", 0.0d), loc.optDouble("lng", 0.0d), 0.0f,
					loc.optString("address", "")));
		}
		customer.setAddress(jo.optString("address", ""));
		customer.setScale(jo.optInt("scale", -1));
		customer.setNature(jo.optInt("nature", -1));
		customer.setIndustry(jo.optInt("industry", -1));
		customer.setAllocations(ParseUtil.getAllocationListByArray(jo.optJSONArray("allocations")));
		JSONArray contacts = jo.optJSONArray("contacts");
		if (contacts != null) {
			ArrayList<CustomerContact> contactList = new ArrayList<CustomerContact>();
			for (int i = 0; i < contacts.length(); i++) {
				JSONObject c = contacts.optJSONObject(i);
				if (c != null) {
					contactList.add(changContactJson(c));
				}
			}
			customer.setContacts(contactList);
		}
		customer.setRemark(jo.optString("remark", ""));
		customer.setAttention(jo.optBoolean("attention", false) ? 1 : 0);
		customer.setCreateTime(jo.optLong("createtime", 0));
		customer.setStaffid(jo.optString("staffid", ""));
		JSONArray picids = jo.optJSONArray("picids");
		if (picids != null && picids.length() > 0) {
			customer.picids = picids.toString();
		}
		return customer;
	}

	/**
	 * 联系人JSON转为CustomerContact
	 */
	public CustomerContact changContactJson(JSONObject jo) {
		CustomerContact contact = new CustomerContact();
		contact.setId(jo.optString("id", ""));
		contact.setCustomerid(jo.optString("customerid", ""));
		contact.setName(jo.optString("name", ""));
		contact.setPhonetic(PinYin.transform(contact.getName()));
		contact.setGender(jo.optInt("gender", 0));
		contact.setBirthday(jo.optLong("birthday", 0));
		contact.setDept(jo.optString("dept", ""));
		contact.setDuty(jo.optString("duty", ""));
		contact.setPhone(jo.optString("phone", ""));
		contact.setTelephone(jo.optString("telephone", ""));
		contact.setEmail(jo.optString("email", ""));
		contact.setQQ(jo.optString("qq", ""));
		contact.setHobby(jo.optString("hobby", ""));
		contact.setRemark(jo.optString("remark", ""));
		return contact;
	}

	/**
	 * CustomerContact转为提交的JSON（与changContactJson同键）
	 */
	public JSONObject changeCantactToJson(CustomerContact contact) {
		JSONObject jo = new JSONObject();
		try {
			if (!StringUtil.isEmpty(contact.getId())) {
				jo.put("id", contact.getId());
			}
			if (!StringUtil.isEmpty(contact.getCustomerid())) {
				jo.put("customerid", contact.getCustomerid());
			}
			jo.put("name", contact.getName());
			jo.put("gender", contact.getGender());
			jo.put("birthday", contact.getBirthday());
			jo.put("dept", contact.getDept());
			jo.put("duty", contact.getDuty());
			jo.put("phone", contact.getPhone());
			jo.put("telephone", contact.getTelephone());
			jo.put("email", contact.getEmail());
			jo.put("qq", contact.getQQ());
			jo.put("hobby", contact.getHobby());
			jo.put("remark", contact.getRemark());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static boolean checkWeb(String web) {
		return web != null && Pattern.compile(
				"^((https?|ftp)://)?([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w\\-./?%&=#]*)?$",
				Pattern.CASE_INSENSITIVE).matcher(web.trim()).matches();
	}

	public static boolean checkPost(String post) {
		return post != null && post.matches("^[0-9]{6}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 去掉字符串中的全部空白（分段输入的电话号码）
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s", "");
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 定位的位置描述：地址加上位置语义描述
	 */
	public static String getLocAddress(BDLocation location) {
		if (location == null) {
			return "";
		}
		String addr = location.getAddrStr() == null ? "" : location.getAddrStr();
		String describe = location.getLocationDescribe();
		if (!StringUtil.isEmpty(describe) && !addr.contains(describe)) {
			addr = addr + describe;
		}
		return addr;
	}

	/**
	 * 定位的地址描述（回传服务器的地址字段）
	 */
	public static String getAddress(BDLocation location) {
		if (location == null || location.getAddrStr() == null) {
			return "";
		}
		return location.getAddrStr();
	}

	private static String phoneticOf(CustomerContact contact) {
		if (StringUtil.isEmpty(contact.getPhonetic())) {
			contact.setPhonetic(PinYin.transform(contact.getName()));
		}
		return contact.getPhonetic();
	}

	/**
	 * 联系人按拼音排序
	 */
	public static void sort(ArrayList<CustomerContact> list) {
		if (list == null) {
			return;
		}
		Collections.sort(list, new Comparator<CustomerContact>() {
			@Override
			public int compare(CustomerContact lhs, CustomerContact rhs) {
				return phoneticOf(lhs).compareTo(phoneticOf(rhs));
			}
		});
	}

	/**
	 * 列表的首字母分组头取自拼音的首字母：给还没有拼音的联系人补上
	 */
	public static void isFirstLetterVisible(ArrayList<CustomerContact> list) {
		if (list == null) {
			return;
		}
		for (CustomerContact contact : list) {
			phoneticOf(contact);
		}
	}

	/**
	 * 按名字、拼音（全拼或首字母）、电话搜索联系人，str已转小写
	 */
	public static ArrayList<CustomerContact> search(ArrayList<CustomerContact> list, String str) {
		ArrayList<CustomerContact> result = new ArrayList<CustomerContact>();
		if (list == null || str == null) {
			return result;
		}
		for (CustomerContact contact : list) {
			String name = contact.getName() == null ? "" : contact.getName().toLowerCase();
			String phonetic = phoneticOf(contact);
			StringBuilder initials = new StringBuilder();
			for (String py : phonetic.split(";")) {
				if (py.length() > 0) {
					initials.append(py.charAt(0));
				}
			}
			if (name.contains(str) || phonetic.replace(";", "").contains(str) || initials.toString().contains(str)
					|| (contact.getPhone() != null && contact.getPhone().contains(str))
					|| (contact.getTelephone() != null && contact.getTelephone().contains(str))) {
				result.add(contact);
			}
		}
		return result;
	}
}
