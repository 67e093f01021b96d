/*
 * Serializable record for one picture or media item in an upload flow. It holds identity fields
 * (name, ids, paths, mission), upload state (progress and completion time), chunking settings
 * (upload type, part count, part size) and public flags for list selection and message sync.
 * Progress defaults to -1 and upload time to 0, meaning not set, and toString includes each
 * optional field only when it differs from its default. Static helpers compute grid cell widths in
 * pixels from the screen width and fall back to the fixed 116 when no screen width is available.
 */
package com.cyvonia.cam.android.phone.util.fileupload;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 表示图片
 * 
 */
public class PicInfo implements Serializable{

    /**
     * 功能：图片大小（小图）
     */
    public static final int PIC_SIZE_SMALL_WIDTH = 116;
    /**
     * 功能：图片大小（小图）
     */
    public static final int PIC_SIZE_SMALL_HEIGHT = 116;
    /**
     * 功能：小图
     */
    public static final String PIC_SIZE_SMALL = "small";
    /**
     * 功能：原图
     */
    public static final String PIC_SIZE_ORIGINAL = "original";
    /**
     * Java treats serialized instances with the same serialVersionUID as compatible, so keeping it
     * at 1 lets older saved objects be read back after field changes.
     */
    private static final long serialVersionUID = 1L;
    private String pic_name;
    private String url;// 含例如file://否则是在sd卡上的
    private String log_id;
    private String staffID;
    /** 图片所在目录 */
    private String ImgeDirectory;
    /** 上传完成记录时间 */
    private long upload_time = 0;
    /** 上传进度 */
    private int upload_progress = -1;
    /** 是否显示红色印章 */
    public boolean showRedSquare = false;

    /**
     * One field behind two setters, setFileid and setFileId, read through getFileId; toString
     * includes it only when it is not empty.
     */
    private String fileid;
    private String ossid;
    private String content_type;
    private String recordId;
    /**
     * Plain stored value with no default; nothing in this class sets or reads it except its
     * accessors.
     */
    private long submitTime;
    private int applyType;
    private boolean isAddImg = false;
    private int function;
    private ArrayList<Heads> headList;
    private String path;
    private String missionid;
    private int isAdd = 1;// 0:不添加新图片,1:添加新图片
    private String thumbnailPath; //缩略图路径
    //上传方式，0：分片上传；4：生僻字上传；2：普通上传；默认为0；
    private int uploadType = 0;
    private int count = 0;//分片数
    private String extend;
    private long partSize = 0;//分片大小
    private long lastModified;
    /**
     * 图片选择时才可用
     */
    public boolean isSelected = false;
    /**
     * 消息同步使用的 发送时间
     */
    public long sendTime;
    /**
     * 在消息同步中使用 recordId列表
     */
    public ArrayList<String> recordIds;
    /**
     * Public with no accessor, read and written directly by callers.
     */
    public int recordLoc;
    
    /**
     * Writes the same field as setFileId, so either setter can be used.
     */
    public void setFileid(String fileid){
    	this.fileid = fileid;
    }
    public String getOssid(){
    	return ossid;
    }
    
    public void setOssid(String ossid){
    	this.ossid = ossid;
    }
    
    public int getFunction(){
    	return function;
    }
    
    public void setFunction(int function){
    	this.function = function;
    }
    
    public String getUrl(){
    	return url;
    }
    
    public void setUrl(String url){
    	this.url = url;
    }
    
    public ArrayList<Heads> getHeadList(){
    	return headList;
    }
    
    public void setHeadList(ArrayList<Heads> headList){
    	this.headList = headList;
    }
    
    public String getPath(){
    	return path;
    }
    
    public void setPath(String path){
    	this.path = path;
    }
    
    public int getUploadType(){
    	return uploadType;
    }
    
    public void setUploadType(int uploadType){
    	this.uploadType = uploadType;
    }

    public int getCount(){
    	return count;
    }
    
    public void setCount(int count){
    	this.count = count;
    }
    
    public long getPartSize(){
    	return partSize;
    }
    
    public void setPartSize(long partSize){
    	this.partSize = partSize;
    }

    public String getExtend(){
    	return extend;
    }
    
    public void setExtend(String extend){
    	this.extend = extend;
    }
    
    public String getFileId(){
    	return fileid;
    }

    public void setFileId(String fileid){
    	this.fileid = fileid;
    }
    
    public String getRecordId() {
		return recordId;
	}
    
    public void setRecordId(String recordId){
    	this.recordId = recordId;
    }
    
    /**
     * 上传进度 0-100
     * 
     * @return
     */
    public int getUpload_progress() {
        return upload_progress;
    }

    /**
     * No range check: values outside 0-100 are stored as given, and -1 makes toString leave
     * progress out.
     */
    public void setUpload_progress(int progress) {
        this.upload_progress = progress;
    }

    public String getPicName() {
        return pic_name;
    }

    public void setPicName(String pic_name) {
        this.pic_name = pic_name;
    }

    /**
     * 完成上传所用时间，非完成时无意义
     * 
     * @return
     */
    public long getUploadTime() {
        return upload_time;
    }

    /**
     * A value of 0 makes toString leave the upload time out.
     */
    public void setUploadTime(long time) {
        this.upload_time = time;
    }

    public String getContentType() {
        return content_type;
    }

    public void setContentType(String content_type) {
        this.content_type = content_type;
    }
    public long getSubmitTime(){
    	return submitTime;
    }
    
    public void setSubmitTime(long submitTime){
    	this.submitTime = submitTime;
    }
    
    public int getApplyType(){
    	return applyType;//1:图片，2：语音，3：视频
    }
    
    public void setApplyType(int applyType){
    	this.applyType = applyType;
    }
    
    public boolean isAddImg(){
    	return isAddImg;
    }
    
    public void setAddImg(boolean isAddImg){
    	this.isAddImg = isAddImg;
    }

    /**
     * 根据屏幕宽度，得到每张图片宽度
     * 
     * @param context
     * @return
     */
    public static int getPhotoItemWitdh(Context context, int column) {
        // Width is (screen width - 2 × 15dp - (column - 1) × 2dp) / column in integer pixels. For
        // example, if dip2px gives 45 for 15 and 6 for 2 on a 1080-pixel screen with 4 columns:
        // (1080 - 90 - 18) / 4 = 243. A column of 0 divides by zero and throws
        // ArithmeticException.
        int itemWidth = 0;
        if (getScreenWidth(context) != 0) {
            int item_margin = DensityUtil.dip2px(context, 2);
            int item_size_half = DensityUtil.dip2px(context, 15);
            itemWidth = (getScreenWidth(context) - item_size_half * 2 - (column - 1)
                    * item_margin)
                    / column;
        } else {
            // Screen width is 0 only when the context is null, and then the fixed small size is
            // used.
            itemWidth = PIC_SIZE_SMALL_HEIGHT;
        }
        return itemWidth;
    }
    
    /**
     * 
     * @param context
     * @param column 一行显示多少列
     * @param rlSize 两边space宽度
     * @return
     */
    public static int getPicItemWidth(Context context, int column, int rlSize) {
        int itemWidth = 0;
        if (getScreenWidth(context) != 0) {
            int item_margin = DensityUtil.dip2px(context, 1);
            int item_size_half = DensityUtil.dip2px(context, 15);
            // Unlike getPhotoItemWitdh, this takes off one 15dp margin plus rlSize dp and uses 1dp
            // gaps. For example, with 45 px for 15dp, 30 px for rlSize 10, 3 px per gap and 3
            // columns on 1080 px: (1080 - 45 - 30 - 6) / 3 = 333.
            itemWidth = (getScreenWidth(context) - item_size_half - DensityUtil.dip2px(context, rlSize) - (column - 1) * item_margin) / column;
        } else {
            itemWidth = PIC_SIZE_SMALL_HEIGHT;
        }
        return itemWidth;
    }
    
    /**
     * widthPixels is the width of the current display in pixels, so it changes with orientation; 0
     * for a null context triggers the fallbacks above.
     */
    public static int getScreenWidth(Context context) {
        if (null != context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels;
        } else {
            return 0;
        }
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }
    
    public String getStaffID() {
		return staffID;
	}

	public void setStaffID(String staffID) {
		this.staffID = staffID;
	}
	
	public int getIsAdd() {
		return isAdd;
	}
	
	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

    public String getImgeDirectory() {
        return ImgeDirectory;
    }

    public void setImgeDirectory(String imgeDirectory) {
        ImgeDirectory = imgeDirectory;
    }
    
    public String getMissionid(){
    	return missionid;
    }
    
    public void setMissionid(String missionid){
    	this.missionid = missionid;
    }

    public boolean isSelected(){
    	return isSelected;
    }
    public String getThumbnailPath(){
    	return thumbnailPath;
    }
    public void setSelected(boolean isSelected){
    	this.isSelected = isSelected;
    }
    
    public void setThumbnailPath(String thumbnailPath){
    	this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        // An empty pic_name makes the result an empty string and skips all other fields.
        String resultString = "";
        StringBuffer sbf = new StringBuffer();
        if (!StringUtil.isEmpty(pic_name)) {
            sbf.append('{');
            sbf.append("\"picname\":\"" + pic_name + "\",");
            // Each optional entry ends with a comma, and the last one is cut off below.
            if (upload_time != 0) {
                sbf.append("\"uploadtime\":" + upload_time + ",");
            }
            if (upload_progress != -1) {
                sbf.append("\"progress\":" + upload_progress + ",");
            }
            if (!StringUtil.isEmpty(fileid)) {
                sbf.append("\"fileid\":\"" + fileid + "\",");
            }
            if (!StringUtil.isEmpty(recordId)) {
                sbf.append("\"recordid\":\"" + recordId + "\",");
            }
            // Example: pic_name "a.jpg", progress 50 and every other field at its default gives
            // {"picname":"a.jpg","progress":50}.
            resultString = sbf.toString();
            if (StringUtil.isEmpty(resultString)) {
                return "";
            }
            if (!resultString.endsWith(",")) {
                return resultString;
            }
            // 去掉最后面的，
            resultString = resultString.substring(0,
                    resultString.lastIndexOf(","));
            // The closing brace goes on only after the trailing comma is removed.
            resultString = resultString + "}";
        }
        return resultString;
    }
    
	/**
     * @return the lastModified
     */
    public long getLastModified() {
        return lastModified;
    }
	/**
     * @param lastModified the lastModified to set
     */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

}
