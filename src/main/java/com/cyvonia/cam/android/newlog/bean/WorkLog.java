/*
 * Carries one work log: text, location, pictures, voices, reads and comments, plus fields the app
 * sets for its own use such as the three blank-staff lists, summarys and isEmpty. picList and
 * voiceList start as empty lists, while readList, commentList and the other list fields stay null
 * until set. clone copies the object shallowly through Object.clone, so a clone shares every list
 * with the original. getCommentString and getReadString turn the comment and read lists into JSON
 * array strings.
 */
package com.cyvonia.cam.android.newlog.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkLog implements Cloneable, Serializable {
    private static final long serialVersionUID = 3659030716309343687L;
    private String logId;
    private String firstLog;
    private String firstPosition;
    private String firstTime;
    private long logDate;
    private String staffId;
    private long createTime;
    private String logPicture;
    private int pictureCount;
    /**
     * Starts empty so callers can add pictures at once; setPicList can still replace it with null.
     */
    private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    private String content;
    private String address;
    /**
     * Null until set; getReadString returns an empty string in that case.
     */
    private ArrayList<Read> readList;
    private ArrayList<Comment> commentList;
    private int photoamount;
    private String category;// 日志类型
    /**
     * Stored as a double; nothing here checks its range.
     */
    private double version;
    /**
     * The capitalised field name is the one the getter and setter use.
     */
    private String LocationName;
    /**
     * Starts empty like picList; the voice adapter shares this list by reference when it is passed
     * in.
     */
    private ArrayList<WorkLogVoice> voiceList = new ArrayList<WorkLogVoice>();
    private double lat;
    private double lng;
    private String staffName;
    /**
     * Separate from readList; the flag is not derived from the list.
     */
    private boolean readed;
    private String monthFlag;
    private String state;
    private boolean deleted;
    private boolean temporary = false;
    /**
     * Defaults to false; nothing here sets it from logDate.
     */
    private boolean momthLastDay = false;

    public boolean isMomthLastDay() {
        return momthLastDay;
    }

    public void setMomthLastDay(boolean momthLastDay) {
        this.momthLastDay = momthLastDay;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getMonthFlag() {
        return monthFlag;
    }

    public void setMonthFlag(String monthFlag) {
        this.monthFlag = monthFlag;
    }

    public String getFirstLog() {
        return firstLog;
    }

    public void setFirstLog(String firstLog) {
        this.firstLog = firstLog;
    }

    public String getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(String firstPosition) {
        this.firstPosition = firstPosition;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public long getLogDate() {
        return logDate;
    }

    public void setLogDate(long logDate) {
        this.logDate = logDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLogPicture() {
        return logPicture;
    }

    public void setLogPicture(String logPicture) {
        this.logPicture = logPicture;
    }

    public ArrayList<Read> getReadList() {
        return readList;
    }

    public void setReadList(ArrayList<Read> readList) {
        this.readList = readList;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPhotoamount() {
        return photoamount;
    }

    public void setPhotoamount(int photoamount) {
        this.photoamount = photoamount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public ArrayList<WorkLogVoice> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<WorkLogVoice> voiceList) {
        this.voiceList = voiceList;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public ArrayList<PicInfo> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<PicInfo> picList) {
        this.picList = picList;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Object.clone copies fields, not lists, so adding a voice or picture to the clone also adds
     * it to the original. If super.clone threw, the trace is printed and null is returned.
     */
    @Override
    public WorkLog clone() {
        WorkLog mWorkLog = null;
        try {
            mWorkLog = (WorkLog) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWorkLog;
    }

    // 临时日志
    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /*
     * 应用内使用
     */
    private boolean isEmpty;
    /**
     * Filled only by the app, never by the JSON helpers below; each stays null until its setter is
     * called.
     */
    private ArrayList<BlankStaff> blankstaffListPre;
    private ArrayList<BlankStaff> blankstaffListlast;
    private ArrayList<BlankStaff> blankstaffListCenter;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public ArrayList<BlankStaff> getBlankstaffListPre() {
        return blankstaffListPre;
    }

    public void setBlankstaffListPre(ArrayList<BlankStaff> blankstaffListPre) {
        this.blankstaffListPre = blankstaffListPre;
    }

    public ArrayList<BlankStaff> getBlankstaffListlast() {
        return blankstaffListlast;
    }

    public void setBlankstaffListlast(ArrayList<BlankStaff> blankstaffListlast) {
        this.blankstaffListlast = blankstaffListlast;
    }

    public ArrayList<BlankStaff> getBlankstaffListCenter() {
        return blankstaffListCenter;
    }

    public void setBlankstaffListCenter(ArrayList<BlankStaff> blankstaffListCenter) {
        this.blankstaffListCenter = blankstaffListCenter;
    }

    /**
     * Java serialization of a WorkLog writes this map, so every value put in it must itself be
     * Serializable or writing fails.
     */
    private HashMap<String, Object> summarys;

    public HashMap<String, Object> getSummarys() {
        return summarys;
    }

    public void setSummarys(HashMap<String, Object> summarys) {
        this.summarys = summarys;
    }

    /********************** 新版工作日志点评 **************************/
    private ArrayList<NewComment> newCommentList;// 新版工作日志点评

    public ArrayList<NewComment> getNewCommentList() {
        return newCommentList;
    }

    public void setNewCommentList(ArrayList<NewComment> newCommentList) {
        this.newCommentList = newCommentList;
    }

    /**
     * 获取评论json
     */
    public String getCommentString() {
        // Returns an empty string when commentList is null or empty. Otherwise two comments give a
        // string like [{"commentid":..,"content":..,"staffid":..,"staffname":..},{...}].
        String comments = "";
        if (commentList != null && commentList.size() > 0) {
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < commentList.size(); i++) {
                Comment comment = commentList.get(i);
                JSONObject jo = new JSONObject();
                // A null field value makes put drop that key, so such a comment is written without
                // it.
                try {
                    jo.put("commentid", comment.getCommentId());
                    jo.put("content", comment.getContent());
                    jo.put("staffid", comment.getStaffId());
                    jo.put("staffname", comment.getStaffName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Appended even when a put failed, so the array keeps one object per comment with
                // whatever keys were set.
                jarray.put(jo);
            }
            comments = jarray.toString();
        }

        return comments;
    }

    public String getReadString() {
        // Same scheme as getCommentString: empty string for a null or empty readList, else one
        // object per read with readid, staffid and staffname.
        String readStr = "";
        if (readList != null && readList.size() > 0) {
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < readList.size(); i++) {
                Read read = readList.get(i);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("readid", read.getReadid());
                    jo.put("staffid", read.getStaff());
                    jo.put("staffname", read.getStaffName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jarray.put(jo);
            }
            readStr = jarray.toString();
        }
        return readStr;
    }
}
