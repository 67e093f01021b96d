package com.cyvonia.cam.android.customervisit.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customervisit.task.GetCusMarketsTask;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 拜访记录。
 */
public class VisitRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int commentCount;
	private ArrayList<VisitComment> comments;
	private String contactId;
	private String contactName;
	private String content;
	private String customerId;
	private String customerName;
	private ChatLocation location;
	private String memo;
	private boolean outLocation;
	private boolean outTime;
	private ArrayList<PicInfo> pics;
	private ArrayList<String> praises;
	private String recordId;
	private String sender;
	private long version;
	private long visittime;
	public String conclusion;
	public ArrayList<CusMarketBean> cusMarketList;
	public String nextPlan;
	public String projectInitiation;
	public CommonBean relatedProject;
	public ArrayList<CommonBean> typeList;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public ArrayList<VisitComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<VisitComment> comments) {
		this.comments = comments;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean isOutLocation() {
		return outLocation;
	}

	public void setOutLocation(boolean outLocation) {
		this.outLocation = outLocation;
	}

	public boolean isOutTime() {
		return outTime;
	}

	public void setOutTime(boolean outTime) {
		this.outTime = outTime;
	}

	public ArrayList<PicInfo> getPics() {
		return pics;
	}

	public void setPics(ArrayList<PicInfo> pics) {
		this.pics = pics;
	}

	public ArrayList<String> getPraises() {
		return praises;
	}

	public void setPraises(ArrayList<String> praises) {
		this.praises = praises;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getVisittime() {
		return visittime;
	}

	public void setVisittime(long visittime) {
		this.visittime = visittime;
	}

	/**
	 * 营销产品：memo里存的是产品id，名字从产品列表里取。
	 */
	public void setCusMarkets(JSONArray ids) {
		cusMarketList = new ArrayList<CusMarketBean>();
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.length(); i++) {
			CusMarketBean market = GetCusMarketsTask.getBeanById(ids.optString(i));
			if (market == null) {
				market = new CusMarketBean();
				market.id = ids.optString(i);
			}
			cusMarketList.add(market);
		}
	}

	public String getCusMarketNameStr() {
		StringBuilder names = new StringBuilder();
		if (cusMarketList != null) {
			for (CusMarketBean market : cusMarketList) {
				if (market.name == null) {
					continue;
				}
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(market.name);
			}
		}
		return names.toString();
	}

	/**
	 * 到访类型：memo里的typeList，每项有code和title。
	 */
	public void setTypeListByArray(JSONArray types) {
		typeList = new ArrayList<CommonBean>();
		if (types == null) {
			return;
		}
		for (int i = 0; i < types.length(); i++) {
			JSONObject json = types.optJSONObject(i);
			if (json != null) {
				CommonBean type = new CommonBean();
				type.code = json.optString("code");
				type.title = json.optString("title");
				typeList.add(type);
			}
		}
	}

	/**
	 * 关联项目：memo里的project，有id和name。
	 */
	public void setProjectByJson(JSONObject project) {
		if (project == null) {
			relatedProject = null;
			return;
		}
		relatedProject = new CommonBean();
		relatedProject.id = project.optString("id");
		relatedProject.name = project.optString("name");
	}
}
