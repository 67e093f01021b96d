package com.cyvonia.cam.android.customerinfo.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;
import com.cyvonia.cam.android.customeraudit.bean.CAPhoneBean;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户：客户信息、审批和拜访里读写的客户资料。各*status是审批时该项的修改状态。
 */
public class CustomerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerid;
	private String name;
	private String phonetic;
	private String simpleSpell;
	private String wholeSpell;
	private int type;
	private int state;
	private String phone;
	private ArrayList<String> phoneList;
	private Tel fax;
	private String email;
	private String website;
	private String zipcode;
	private String address;
	private ChatLocation location;
	private int scale;
	private int nature;
	private int industry;
	private ArrayList<StaffBaseInfo> allocations;
	private ArrayList<CustomerContact> contacts;
	private ArrayList<CAPhoneBean> caPhoneList;
	private String remark;
	private String memo;
	private int attention;
	private long createTime;
	private long version;
	private String staffid;
	private String staffName;
	private String auditId;
	private int auditState;
	private int applyType;
	private String reason;
	private int namestatus;
	private int typestatus;
	private int statestatus;
	private int faxstatus;
	private int emailstatus;
	private int websitestatus;
	private int zipcodestatus;
	private int addressstatus;
	private int locstatus;
	private int scalestatus;
	private int naturestatus;
	private int industrystatus;
	private int remarkstatus;
	private boolean firstLetterVisible;
	private boolean judge;
	// 图片：文件id的JSON数组和图片信息
	public String picids;
	// 客户编号（拜访查询的客户列表带回）
	public String code;
	public ArrayList<PicInfo> pics;
	// 修改审批：新加的图片、留下的图片id、删掉的张数
	public ArrayList<PicInfo> addPicList;
	public ArrayList<String> unchangedPicids;
	public int delpicnumber;

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getName() {
		return name;
	}

	/** 设名字并算出拼音（与 setName(name, true) 相同） */
	public void setName(String name) {
		setName(name, true);
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<String> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ArrayList<String> phoneList) {
		this.phoneList = phoneList;
	}

	public Tel getFax() {
		return fax;
	}

	public void setFax(Tel fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getNature() {
		return nature;
	}

	public void setNature(int nature) {
		this.nature = nature;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public ArrayList<StaffBaseInfo> getAllocations() {
		return allocations;
	}

	public void setAllocations(ArrayList<StaffBaseInfo> allocations) {
		this.allocations = allocations;
	}

	public ArrayList<CustomerContact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<CustomerContact> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<CAPhoneBean> getCaPhoneList() {
		return caPhoneList;
	}

	public void setCaPhoneList(ArrayList<CAPhoneBean> caPhoneList) {
		this.caPhoneList = caPhoneList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getNamestatus() {
		return namestatus;
	}

	public void setNamestatus(int namestatus) {
		this.namestatus = namestatus;
	}

	public int getTypestatus() {
		return typestatus;
	}

	public void setTypestatus(int typestatus) {
		this.typestatus = typestatus;
	}

	public int getStatestatus() {
		return statestatus;
	}

	public void setStatestatus(int statestatus) {
		this.statestatus = statestatus;
	}

	public int getFaxstatus() {
		return faxstatus;
	}

	public void setFaxstatus(int faxstatus) {
		this.faxstatus = faxstatus;
	}

	public int getEmailstatus() {
		return emailstatus;
	}

	public void setEmailstatus(int emailstatus) {
		this.emailstatus = emailstatus;
	}

	public int getWebsitestatus() {
		return websitestatus;
	}

	public void setWebsitestatus(int websitestatus) {
		this.websitestatus = websitestatus;
	}

	public int getZipcodestatus() {
		return zipcodestatus;
	}

	public void setZipcodestatus(int zipcodestatus) {
		this.zipcodestatus = zipcodestatus;
	}

	public int getAddressstatus() {
		return addressstatus;
	}

	public void setAddressstatus(int addressstatus) {
		this.addressstatus = addressstatus;
	}

	public int getLocstatus() {
		return locstatus;
	}

	public void setLocstatus(int locstatus) {
		this.locstatus = locstatus;
	}

	public int getScalestatus() {
		return scalestatus;
	}

	public void setScalestatus(int scalestatus) {
		this.scalestatus = scalestatus;
	}

	public int getNaturestatus() {
		return naturestatus;
	}

	public void setNaturestatus(int naturestatus) {
		this.naturestatus = naturestatus;
	}

	public int getIndustrystatus() {
		return industrystatus;
	}

	public void setIndustrystatus(int industrystatus) {
		this.industrystatus = industrystatus;
	}

	public int getRemarkstatus() {
		return remarkstatus;
	}

	public void setRemarkstatus(int remarkstatus) {
		this.remarkstatus = remarkstatus;
	}

	public boolean isFirstLetterVisible() {
		return firstLetterVisible;
	}

	public void setFirstLetterVisible(boolean firstLetterVisible) {
		this.firstLetterVisible = firstLetterVisible;
	}

	public boolean isJudge() {
		return judge;
	}

	public void setJudge(boolean judge) {
		this.judge = judge;
	}

	/**
	 * 只设名字，spell为true时同时算出拼音和全拼、简拼（供搜索）。
	 */
	public void setName(String name, boolean spell) {
		this.name = name;
		if (spell && name != null) {
			this.phonetic = PinYin.transform(name.toLowerCase());
			this.wholeSpell = SearchUtil.getWholeSpell(this.phonetic);
			this.simpleSpell = SearchUtil.getSimpleSpell(this.phonetic);
		}
	}

	/**
	 * 负责人列表存库用的JSON串，ParseUtil.getAllocationList读回。
	 */
	public String getAllocationsString() {
		JSONArray array = new JSONArray();
		if (allocations != null) {
			for (StaffBaseInfo info : allocations) {
				JSONObject item = new JSONObject();
				try {
					item.put("id", info.getId());
					item.put("name", info.getName());
					item.put("director", info.isDirector());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(item);
			}
		}
		return array.toString();
	}
}
