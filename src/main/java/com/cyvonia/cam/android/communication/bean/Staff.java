package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.util.Map;

/**
 * 通讯录中的人员。由基础数据下载（QueryStaffTask）和人员库（StaffInfoDbHelper）填写，
 * 选人界面和通讯录读取。
 */
public class Staff extends BaseBean {

	private static final long serialVersionUID = -4791258342316522301L;

	// 排序号，为空时排在最后
	public Long ordinal;
	// 实习期开始、结束时间，-1 表示没有
	public long internshipStartTime = -1;
	public long internshipEndTime = -1;
	// 是否实习生
	public boolean isTrainee;
	// 是否为讨论组条目（转发选择列表中人员和讨论组混排）
	public boolean isGroup;
	// 搜索时是否按手机号匹配上，匹配上时显示手机号
	public boolean isShowPhone4Search;
	// 搜索结果中高亮的起止位置
	public int lightStart;
	public int lightEnd;
	// 列表中显示的岗位
	public String postShow;
	// 视频会议中的昵称和用户 id
	public String meetnickname;
	public long meetuserid;
	private String address;
	private long birthday;
	private long checkTime;
	private int checkType;
	private String code;
	private String defaultMobile;
	private String deptid;
	private String description;
	private String email;
	private String extend;
	private Tel fax;
	private int gender;
	private String groupName;
	private AvatarImage iconCustom;
	private String iconId;
	private int listType;
	private Location location;
	private long meetCheckTime;
	private String memo;
	private String mobile;
	private String nickName;
	private Tel officeTel;
	private String post;
	private String simpleSpell;
	private int state;
	private String title;
	private String wholeSpell;
	private String zipcode;
	private boolean acceptPush = true;
	private boolean checked = false;
	private boolean delete = false;
	private boolean externalStaff = false;
	private boolean firstLetterVisible = false;
	private boolean hide = false;
	private boolean judge = false;
	private boolean selected = false;
	private boolean showAge = true;
	private boolean showTelephone = true;
	private boolean enableClick = true;

	public Staff() {
	}

	/**
	 * Sets the name and derives the phonetic spelling and the whole and simple spells from it.
	 */
	@Override
	public void setName(String name) {
		setName(name, true);
	}

	/**
	 * With spell false only the name is set (the phonetic is already known, e.g. read from the
	 * staff table).
	 */
	public void setName(String name, boolean spell) {
		super.setName(name);
		if (spell && name != null) {
			this.phonetic = PinYin.transform(name.toLowerCase());
			this.wholeSpell = SearchUtil.getWholeSpell(this.phonetic);
			this.simpleSpell = SearchUtil.getSimpleSpell(this.phonetic);
		}
	}

	/**
	 * The staff member's department, looked up by deptid in the organization of the current
	 * tenant.
	 */
	public Dept getDept() {
		CAMApp app = CAMApp.getInstance();
		Map<?, ?> deptMap = app.getDeptMap(app.getTenant(), false);
		if (deptMap == null || deptid == null) {
			return null;
		}
		return (Dept) deptMap.get(deptid);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefaultMobile() {
		return defaultMobile;
	}

	public void setDefaultMobile(String defaultMobile) {
		this.defaultMobile = defaultMobile;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public Tel getFax() {
		return fax;
	}

	public void setFax(Tel fax) {
		this.fax = fax;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public AvatarImage getIconCustom() {
		return iconCustom;
	}

	public void setIconCustom(AvatarImage iconCustom) {
		this.iconCustom = iconCustom;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public long getMeetCheckTime() {
		return meetCheckTime;
	}

	public void setMeetCheckTime(long meetCheckTime) {
		this.meetCheckTime = meetCheckTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Tel getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(Tel officeTel) {
		this.officeTel = officeTel;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public boolean isAcceptPush() {
		return acceptPush;
	}

	public void setAcceptPush(boolean acceptPush) {
		this.acceptPush = acceptPush;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isExternalStaff() {
		return externalStaff;
	}

	public void setExternalStaff(boolean externalStaff) {
		this.externalStaff = externalStaff;
	}

	public boolean isFirstLetterVisible() {
		return firstLetterVisible;
	}

	public void setFirstLetterVisible(boolean firstLetterVisible) {
		this.firstLetterVisible = firstLetterVisible;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isJudge() {
		return judge;
	}

	public void setJudge(boolean judge) {
		this.judge = judge;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isShowAge() {
		return showAge;
	}

	public void setShowAge(boolean showAge) {
		this.showAge = showAge;
	}

	public boolean isShowTelephone() {
		return showTelephone;
	}

	public void setShowTelephone(boolean showTelephone) {
		this.showTelephone = showTelephone;
	}

	public void setEnableClick(boolean enableClick) {
		this.enableClick = enableClick;
	}
}
