/*
 * Keeps, for each user and upload category, a record of files whose upload failed, as JSON text
 * stored through PropertiesConfig under a key built by getConfigName. Each stored value is a JSON
 * object whose names are record ids and whose values are arrays of entries. An entry is either a
 * plain picture name, optionally followed by ";" and a time, or an object holding picName plus
 * applyType or idlist. The save methods read the stored text, append an entry and write the whole
 * object back; the remove methods filter entries out; getFailUploadInfo parses the text, and the
 * map and list methods turn that object into lookups or PicInfo lists. Save, remove and read calls
 * for one category must use the same uid and flag, and the helpers matching its entry style.
 */
package com.cyvonia.cam.android.phone.util.fileupload;

import android.content.Context;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailUploadConfig {
    /**
     * Tag used when each save method logs the JSON it has just written.
     */
    private static final String TAG = "responefail_upload_photoinfo";
    
    /**
     * Flag values only choose the storage key in getConfigName; several flags share one key, and
     * every flag without a case there (for example MODIFY_LOG_FLAG or SHOW_PIC) gets the empty
     * key.
     */
    public static final int CHECK_FLAG = 0;
	/**日志拍照*/
    public static final int LOG_FLAG = 1;
    /**日志的拍照修改*/
    public static final int MODIFY_LOG_FLAG = 2;
    /**请假*/
    public static final int LEAVE_FLAG = 3;
    /**聊天*/
    public static final int CHAT_FLAG = 4;
    /**头像*/
    public static final int AVATAR_FLAG = 5;
    /**聊天语音*/
    public static final int VOICE_FLAG = 6;
    /**审批*/
    public static final int APPLY_FLAG = 8;
    /**外出*/
    public static final int VISIT_FLAG = 9;
    /**
     * GH_WORKLOG maps to the same key as LOG_FLAG, so both categories read and write one shared
     * set of failures.
     */
    public static final int GH_WORKLOG = 22;
    public static final int LOG_VOICE_FLAG = 18;
    /**会议室*/
    public static final int MEETINGROOM_FALG = 23;
    /**图片呈现*/
    public static final int SHOW_PIC = 100;
    
    public static final int OCR_FLAG = 27;
    public static final int CUSTOMERINFO_FALG = 28;
    /**最新动态*/
    public static final int NEWS_FALG = 29;
    public static final int RULE_CHANGE_FALG = 31;
    public static final int DEVICE_FACE_COLLECT = 32;
    public static final int DEVICE_FACE_REC = 33;
    
    /**外部待办挂载文件*/
    public static final int EXTERNAL_TODO_FLAG = 1100;
    
    public static final int FACE_FLAG = 11;
    public static final int FACE_COLLECT_FLAG = 14;
    public static final int PATCHECK = 24;
    
    /**任务模块*/
    public static final int MISSION_FLAG = 15;
    /**
     * MISSION_FLAG, MISSION_FILE_FLAG and MISSION_PIC_FLAG all resolve to one mission key.
     */
    public static final int MISSION_FILE_FLAG = 16;
    public static final int MISSION_PIC_FLAG = 17;
    public static final int MEET_PIC_FLAG = 20;
    public static final int AVMEET_FLAG = 26;
    
    /**********日志模块******************/
    public static final String PIC_NAME = "picName";
    
    /**********日志模块******************/
    
    /**********任务模块******************/
    public static final String MISSION_ID = "missionid";
    /**********任务模块******************/
    
    /**********请假模块******************/
    public static final String ID_LIST = "idlist";
    /**********请假模块******************/
    
    /**********订单审批模块******************/
    public static final String APPLY_TYPE = "applyType";
    /**********订单审批模块******************/
    
    private static final String CONFIG_CONST = "fail_upload_photoinfo";
    /**
     * Key suffixes appended to the uid; for example uid "u1" with LEAVE_FLAG gives the key
     * "u1fail_upload_leavephotoinfo".
     */
    private static final String CONFIG_LOG_CONST = "fail_upload_logphotoinfo";
    private static final String CONFIG_LEAVE_CONST = "fail_upload_leavephotoinfo";
    private static final String CONFIG_AVATAR_CONST = "fail_upload_avatarphotoinfo";
    private static final String CONFIG_CHAT_CONST = "fail_upload_chatphotoinfo";
    private static final String CONFIG_VOICE_CONST = "fail_upload_chatvoiceinfo";
    private static final String CONFIG_FACE_CONST = "fail_upload_facepicinfo";
    private static final String CONFIG_APPLY_CONST = "fail_upload_applypicinfo";
    private static final String CONFIG_VISIT_CONST = "fail_upload_visitpicinfo";
    private static final String CONFIG_MISSION_CONST = "fail_upload_missionpicinfo";
    private static final String CONFIG_LOGVOICE_CONST = "fail_upload_logvoice";
    private static final String CONFIG_MEET_CONST = "fail_upload_meetpicinfo";
    private static final String CONFIG_PATCHECK_CONST = "fail_upload_patcheckpicinfo";
    private static final String CONFIG_OCR_CONST = "fail_upload_corpicinfo";
    private static final String CONFIG_RULECHANGE_CONST = "fail_upload_rulechangepicinfo";
    
    /**
     * Records picName as failed under recordId using plain-string entries, which removeFailInfo,
     * getFailInfoMap and getFailPicInfoList read back.
     */
    public static void failUpInfoSave(Context context, String uid, String recordId, String picName, int flag) {
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config
                .loadConfig(context.getApplicationContext()).getProperty(key);
        JSONObject photoinfo = new JSONObject();
        JSONArray picarray = new JSONArray();
        // Nothing stored under this key yet, so the new object holds only this record.
        if(photoinfoStr == null) {
        	picarray.put(picName);
			try {
				photoinfo.put(recordId, picarray);
				config.saveProperty(context, key,
						photoinfo.toString());
				CAMLog.v(TAG, photoinfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
			try {
				JSONObject tempJson = new JSONObject(photoinfoStr);
				// optString gives an empty string when recordId is absent, which sends control to
				// the else branch and starts a new array for it.
				String z = tempJson.optString(recordId);
				if (z.trim().length() != 0) {
					// If the stored value is not array text, this constructor throws and the catch
					// below leaves storage unchanged.
					JSONArray tempArray = new JSONArray(z);
					// The duplicate test is a substring match: an existing "img12.jpg" keeps
					// "img1" from being added.
					if (isCanPutInArray(tempArray, picName)) {
						tempArray.put(picName);
					}
					// The object is written back even when nothing was appended, so a duplicate
					// call still rewrites the same text.
					tempJson.put(recordId, tempArray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				} else {
					picarray.put(picName);
					tempJson.put(recordId, picarray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Records an approval failure as an object holding picName and applyType; the matching readers
     * are getApplyFailInfoMap and getApplyFailPicInfoList.
     */
    public static void applyFailUpInfoSave(Context context, String uid, String recordId, String picName, int type, int flag) {
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config
                .loadConfig(context.getApplicationContext()).getProperty(key);
        JSONObject photoinfo = new JSONObject();
        JSONArray picarray = new JSONArray();
        if(photoinfoStr == null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("picName", picName);
				obj.put("applyType", type);
				// Here the entry is stored as the object's JSON text, while the other branches
				// store the object itself; the readers parse each entry's toString, so both forms
				// are accepted.
				picarray.put(obj.toString());
				photoinfo.put(recordId, picarray);
				config.saveProperty(context, key,
						photoinfo.toString());
				CAMLog.v(TAG, photoinfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
			try {
				JSONObject tempJson = new JSONObject(photoinfoStr);
				String z = tempJson.optString(recordId);
				if (z.trim().length() != 0) {
					JSONArray tempArray = new JSONArray(z);
					if(tempArray.length()>0){
						// isCanPutInApplyArray reads entries with optJSONObject, which returns
						// null for text entries, so only entries held as objects are compared.
						if (isCanPutInApplyArray(tempArray, picName)) {
							JSONObject obj = new JSONObject();
							obj.put("picName", picName);
							obj.put("applyType", type);
							tempArray.put(obj.toString());
						}
						tempJson.put(recordId, tempArray);
						config.saveProperty(context, key, tempJson.toString());
						CAMLog.v(TAG, tempJson.toString());
					}else{
						// The record exists but its array is empty, so the entry is appended
						// without a duplicate check.
						JSONObject obj = new JSONObject();
						obj.put("picName", picName);
						obj.put("applyType", type);
						tempArray.put(obj);
						tempJson.put(recordId, tempArray);
						config.saveProperty(context, key, tempJson.toString());
						CAMLog.v(TAG, tempJson.toString());
					}
				} else {
					JSONObject obj = new JSONObject();
					obj.put("picName", picName);
					obj.put("applyType", type);
					picarray.put(obj);
					tempJson.put(recordId, picarray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**图片名 + 拍摄时间*/
    public static void failUpInfoSave(Context context, String uid, String recordId, String picName, long time, int flag) {
        // Same flow as the plain overload, except a non-zero time is appended to the stored name
        // after a semicolon.
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config.loadConfig(context.getApplicationContext()).getProperty(key);
        JSONObject photoinfo = new JSONObject();
        JSONArray picarray = new JSONArray();
        if(photoinfoStr == null) {
        	// A time of 0 adds nothing; picName "a.jpg" with time 12345 is stored as
        	// "a.jpg;12345".
        	String str = time != 0 ? ";"+time : "";
        	picarray.put(picName + str);
			try {
				photoinfo.put(recordId, picarray);
				config.saveProperty(context, key, photoinfo.toString());
				CAMLog.v(TAG, photoinfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
			try {
				JSONObject tempJson = new JSONObject(photoinfoStr);
				String z = tempJson.optString(recordId);
				CAMLog.v("respone", "checidpic="+z);
				if (z.trim().length() != 0) {
					JSONArray tempArray = new JSONArray(z);
					// The check uses the bare name, so an existing "a.jpg;12345" blocks another
					// "a.jpg" whatever its time.
					if (isCanPutInArray(tempArray, picName)) {
						String str = time != 0 ? ";"+time : "";
						tempArray.put(picName + str);
					}
					tempJson.put(recordId, tempArray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				} else {
					String str = time != 0 ? ";"+time : "";
					picarray.put(picName + str);
					tempJson.put(recordId, picarray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Records a leave failure as an object holding picName and the idlist ids; idlist must not be
     * null, because idlist.size() is called outside any null check.
     */
    public static void leaveFailUpInfoSave(Context context, String uid, String recordId, String picName, ArrayList<String> idlist, int flag) {
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config.loadConfig(context.getApplicationContext()).getProperty(key);
        JSONObject photoinfo = new JSONObject();
        JSONArray picarray = new JSONArray();
        if(photoinfoStr == null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("picName", picName);
				JSONArray array = new JSONArray();
				for (int i = 0; i < idlist.size(); i++) {
					array.put(idlist.get(i));
				}
                obj.put(ID_LIST, array);
				// As in the approval save, the first entry is stored as text and later branches
				// store the object.
				picarray.put(obj.toString());
				photoinfo.put(recordId, picarray);
				config.saveProperty(context, key,
						photoinfo.toString());
				CAMLog.v(TAG, photoinfo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
			try {
				JSONObject tempJson = new JSONObject(photoinfoStr);
				String z = tempJson.optString(recordId);
				if (z.trim().length() != 0) {
					JSONArray tempArray = new JSONArray(z);
					if(tempArray.length()>0){
						// This duplicate test, like the approval one, only compares entries that
						// are held as objects.
						if (isCanPutInApplyArray(tempArray, picName)) {
							JSONObject obj = new JSONObject();
							obj.put("picName", picName);
							JSONArray array = new JSONArray();
							for (int i = 0; i < idlist.size(); i++) {
								array.put(idlist.get(i));
							}
	                        obj.put(ID_LIST, array);
							tempArray.put(obj.toString());
						}
						tempJson.put(recordId, tempArray);
						config.saveProperty(context, key, tempJson.toString());
						CAMLog.v(TAG, tempJson.toString());
					}else{
						JSONObject obj = new JSONObject();
						obj.put("picName", picName);
						JSONArray array = new JSONArray();
						for (int i = 0; i < idlist.size(); i++) {
							array.put(idlist.get(i));
						}
                        obj.put(ID_LIST, array);
						tempArray.put(obj);
						tempJson.put(recordId, tempArray);
						config.saveProperty(context, key, tempJson.toString());
						CAMLog.v(TAG, tempJson.toString());
					}
				} else {
					JSONObject obj = new JSONObject();
					obj.put("picName", picName);
					JSONArray array = new JSONArray();
					for (int i = 0; i < idlist.size(); i++) {
						array.put(idlist.get(i));
					}
                    obj.put(ID_LIST, array);
					picarray.put(obj);
					tempJson.put(recordId, picarray);
					config.saveProperty(context, key, tempJson.toString());
					CAMLog.v(TAG, tempJson.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Builds the storage key as the uid followed by a category suffix; the uid is not part of the
     * empty key from the default case.
     */
    private static String getConfigName(String uid,int flag){
        switch(flag){
            case CHECK_FLAG:
                return uid+CONFIG_CONST;
            case AVATAR_FLAG:
                return uid+CONFIG_AVATAR_CONST;
            case LOG_FLAG:
            case GH_WORKLOG:
                return uid+CONFIG_LOG_CONST;
            case CHAT_FLAG:
                return uid+CONFIG_CHAT_CONST;
            case VOICE_FLAG:
                return uid+CONFIG_VOICE_CONST;
            case LEAVE_FLAG:
                return uid+CONFIG_LEAVE_CONST;
            case FACE_FLAG:
                return uid+CONFIG_FACE_CONST;
            case APPLY_FLAG:
                return uid+CONFIG_APPLY_CONST;
            case VISIT_FLAG:
                return uid+CONFIG_VISIT_CONST;
            case LOG_VOICE_FLAG:
                return uid+CONFIG_LOGVOICE_CONST;
            case MISSION_FLAG:
            case MISSION_FILE_FLAG:
            case MISSION_PIC_FLAG:
                return uid+CONFIG_MISSION_CONST;
            case MEET_PIC_FLAG:
                return uid+CONFIG_MEET_CONST;
            case PATCHECK:
                return uid+CONFIG_PATCHECK_CONST;
            case OCR_FLAG:
                return uid+CONFIG_OCR_CONST;
            case RULE_CHANGE_FALG:
                return uid+CONFIG_RULECHANGE_CONST;
            default:
                // Unmapped flags return the empty key without the uid, so all of them, for every
                // user, share one stored value.
                return "";
        }
        
        
    }
    
    /**
     * 判断照片是否需要保存
     * @param r
     * @param picName
     * @return
     */
    private static boolean isCanPutInArray(JSONArray r,String picName){
    	// A null array counts as having no duplicates; otherwise any entry containing picName as a
    	// substring, such as "a.jpg;12345" for "a.jpg", returns false.
    	if(r!=null){
			for(int i=0;i<r.length();i++){
				String z=r.optString(i);
				if(z.contains(picName)){
					return false;
				}
			}
    	}
    	return true;
    }
    
    
    /**
     * 判断照片是否需要保存
     * @param r
     * @param picName
     * @return
     */
    private static boolean isCanPutInApplyArray(JSONArray r,String picName){
    	// optJSONObject gives null for entries stored as text, so those are skipped; name matching
    	// is by substring, as in isCanPutInArray.
    	if(r!=null){
			for(int i=0;i<r.length();i++){
				JSONObject z=r.optJSONObject(i);
				if(z!=null){
					String name=z.optString(PIC_NAME);
					if(name.contains(picName)){
						return false;
					}
				}
			}
    	}
    	return true;
    }
    
    /**
     * 移除上传失败信息
     * @param context
     * @param uid
     * @param recordId
     * @param picName
     * @param flag
     */
    public static boolean removeFailInfo(Context context, String uid, String recordId, String picName,int flag) {
        // Returns false when nothing is stored, the text fails to parse, or recordId has no array;
        // otherwise it saves the filtered result and returns true.
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config.loadConfig(context.getApplicationContext()).getProperty(key);
        if(photoinfoStr != null){
            JSONObject removeJson;
			try {
				removeJson = new JSONObject(photoinfoStr);
				// optJSONArray returns null both when recordId is missing and when its value is
				// not an array.
				JSONArray tempArray = removeJson.optJSONArray(recordId);
				if(tempArray != null){
					JSONArray array = removeElementFromArray(tempArray, picName);
					// Dropping an emptied record keeps it out of later reads, since the readers
					// skip only empty arrays and would otherwise keep the key.
					if(array.length() == 0){
						removeJson.remove(recordId);
					} else {
						removeJson.put(recordId, array);
					}
					config.saveProperty(context, key, removeJson.toString());
					// true means the record was rewritten, not that an entry matched picName.
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    
    /**
     * 移除上传失败信息
     * @param context
     * @param uid
     * @param recordId
     * @param picName
     * @param flag
     */
    public static boolean removeApplyFailInfo(Context context, String uid, String recordId, String picName,int flag) {
        // Counterpart of removeFailInfo for entries written by applyFailUpInfoSave or
        // leaveFailUpInfoSave, matching on each entry's picName field.
        PropertiesConfig config = new PropertiesConfig();
        String key = getConfigName(uid, flag);
        String photoinfoStr = config.loadConfig(context.getApplicationContext()).getProperty(key);
        if(photoinfoStr != null){
            JSONObject removeJson;
			try {
				removeJson = new JSONObject(photoinfoStr);
				JSONArray tempArray = removeJson.optJSONArray(recordId);
				if(tempArray != null){
					JSONArray array = removeApplyPicFromArray(tempArray, picName);
					if(array.length() == 0){
						removeJson.remove(recordId);
					} else {
						removeJson.put(recordId, array);
					}
					config.saveProperty(context, key, removeJson.toString());
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    

    /**
     * 移除元素
     * @param array
     * @param element
     * @return
     */
    private static JSONArray removeElementFromArray(JSONArray array, String element) {
        // Copies every entry whose text does not contain element; removing "a.jpg" from
        // ["a.jpg;12345", "b.jpg"] leaves ["b.jpg"].
        JSONArray trackerArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                if(!(array.optString(i).contains(element))){
                    trackerArray.put(array.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackerArray;
    }
    
    /**
     * 移除元素
     * @param array
     * @param element
     * @return
     */
    private static JSONArray removeApplyPicFromArray(JSONArray array, String element) {
        JSONArray trackerArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            try {
            	// Parsing toString accepts both text and object entries; an entry that is not
            	// object text throws, and the catch leaves it out of the result, so it is dropped.
            	JSONObject temp = new JSONObject(array.get(i).toString());
				if(!(temp.optString(PIC_NAME).contains(element))){
					trackerArray.put(array.get(i));
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackerArray;
    }
    
    /**
     * Returns null when nothing is stored under the key or when the stored text is not a JSON
     * object.
     */
    public static JSONObject getFailUploadInfo(Context context,String uid,int flag){
        PropertiesConfig config = new PropertiesConfig();
        String photoinfo = config.loadConfig(context.getApplicationContext()).getProperty(getConfigName(uid,flag));
        JSONObject j=null;
        if(photoinfo!=null){
            try {
                j=new JSONObject(photoinfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return j;
    }
    
    /**
     * Builds recordId to a set of picture names, each mapped to 0; a null object gives an empty
     * map, empty arrays are skipped, and a failure on one key does not stop the loop.
     */
    public static HashMap<String, HashMap<String, Integer>> getFailInfoMap(JSONObject obj){
    	HashMap<String, HashMap<String, Integer>> map = new HashMap<String, HashMap<String,Integer>>();
    	if(obj == null){
    		return map;
    	}
    	String key = "";
    	Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            key =iterator.next();
        	try {
				Object j = obj.get(key);
				if(j instanceof JSONArray) {
					JSONArray array = (JSONArray) j;
					if(array.length()>0){
		        		HashMap<String, Integer> tempMap = new HashMap<String,Integer>();
						for(int i=0;i<array.length();i++){
	    					String picName = array.optString(i);
	    					// The time suffix is stripped, so "a.jpg;12345" becomes "a.jpg" and
	    					// repeated names collapse into one map key.
	    					int index = picName.indexOf(";");
	    					if(index!=-1){
	    						picName = picName.substring(0, index);
	    					}
	    					tempMap.put(picName, 0);
		    			}
		    			map.put(key, tempMap);
		        	}
				} else {
					CAMLog.v("responefail_upload_photoinfo结构化失败", j.toString());
				}
			} catch (JSONException e) {
				CAMLog.v("responefail_upload_photoinfo结构化失败", e.toString());
				e.printStackTrace();
			}
        }
    	return map;
    }
    
    /**
     * Same shape as getFailInfoMap, but names come from each entry's picName field.
     */
    public static HashMap<String, HashMap<String, Integer>> getApplyFailInfoMap(JSONObject obj){
    	HashMap<String, HashMap<String, Integer>> map = new HashMap<String, HashMap<String,Integer>>();
    	if(obj == null){
    		return map;
    	}
    	String key = "";
    	Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            key =iterator.next();
        	try {
				Object j = obj.get(key);
				if(j instanceof JSONArray) {
					JSONArray array = (JSONArray) j;
					if(array.length()>0){
		        		HashMap<String, Integer> tempMap = new HashMap<String,Integer>();
						// One entry that is not object text throws inside this loop; the catch
						// then skips the whole record, because map.put is never reached.
						for(int i=0;i<array.length();i++){
	    					// entries may be stored as objects or as JSON strings
	    					JSONObject temp = new JSONObject(array.get(i).toString());
	    					String picName = temp.optString(PIC_NAME);
	    					tempMap.put(picName, 0);
		    			}
		    			map.put(key, tempMap);
		        	}
				} else {
					CAMLog.v("responefail_upload_photoinfo结构化失败", j.toString());
				}
			} catch (JSONException e) {
				CAMLog.v("responefail_upload_photoinfo结构化失败", e.toString());
				e.printStackTrace();
			}
        }
    	return map;
    }
    
    /**
     * Turns every entry of every record into a PicInfo with progress 0, splitting a stored time
     * off the name.
     */
    public static ArrayList<PicInfo> getFailPicInfoList(JSONObject obj){
    	ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    	if(obj == null){
    		return picList;
    	}
    	String recordId = "";
    	Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            recordId =iterator.next();
        	try {
				Object j = obj.get(recordId);
				if(j instanceof JSONArray) {
					JSONArray array = (JSONArray) j;
					if(array.length()>0){
						for(int i=0;i<array.length();i++){
							PicInfo picInfo = new PicInfo();
	    					String picName = array.optString(i);
	    					int index = picName.indexOf(";");
	    					if(index!=-1){
	    						picName = picName.substring(0, index);
	    						// Text after the semicolon must be a decimal long: "a.jpg;12345"
	    						// gives name "a.jpg" and submit time 12345. Long.valueOf throws
	    						// NumberFormatException, which the JSONException catch does not
	    						// handle.
	    						long uploadTime = Long.valueOf(array.optString(i).substring(index+1));
	    						picInfo.setSubmitTime(uploadTime);
	    					}
	    					picInfo.setPicName(picName);
	    					picInfo.setRecordId(recordId);
	    					picInfo.setUpload_progress(0);
	    					picList.add(picInfo);
		    			}
		        	}
				} else {
					CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", j.toString());
				}
			} catch (JSONException e) {
				CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", e.toString());
				e.printStackTrace();
			}
        }
    	return picList;
    }
    
    /**
     * Builds one PicInfo per object entry, carrying its picName and applyType.
     */
    public static ArrayList<PicInfo> getApplyFailPicInfoList(JSONObject obj){
    	ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    	if(obj == null){
    		return picList;
    	}
    	String recordId = "";
    	Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            recordId =iterator.next();
        	try {
				Object j = obj.get(recordId);
				if(j instanceof JSONArray) {
					JSONArray array = (JSONArray) j;
					if(array.length()>0){
						for(int i=0;i<array.length();i++){
							PicInfo picInfo = new PicInfo();
	    					JSONObject jo = new JSONObject(array.get(i).toString());
	    					// optString returns an empty string rather than null for a missing
	    					// key, so every parsed entry is added, with an empty name when picName
	    					// is absent.
	    					if(jo.optString(PIC_NAME)!=null){
	    						String picName = jo.optString(PIC_NAME);
	    						picInfo.setPicName(picName);
		    					picInfo.setApplyType(jo.optInt(APPLY_TYPE));
		    					picInfo.setRecordId(recordId);
		    					picInfo.setUpload_progress(0);
		    					picList.add(picInfo);
	    					}
		    			}
		        	}
				} else {
					CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", j.toString());
				}
			} catch (JSONException e) {
				CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", e.toString());
				e.printStackTrace();
			}
        }
    	return picList;
    }
    
    /**
     * Like the list over all records, but for one recordId only.
     */
    public static ArrayList<PicInfo> getFailPicInfoList(JSONObject obj, final String recordId){
    	ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    	if(obj == null){
    		return picList;
    	}
    	try {
			// A missing recordId makes get throw, and the catch returns an empty list.
			Object j = obj.get(recordId);
			if(j instanceof JSONArray) {
				JSONArray array = (JSONArray) j;
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						PicInfo picInfo = new PicInfo();
    					String picName = array.optString(i);
    					int index = picName.indexOf(";");
    					if(index!=-1){
    						picName = picName.substring(0, index);
    						long uploadTime = Long.valueOf(array.optString(i).substring(index+1));
    						picInfo.setSubmitTime(uploadTime);
    					}
    					picInfo.setPicName(picName);
    					picInfo.setRecordId(recordId);
    					picInfo.setUpload_progress(0);
    					picList.add(picInfo);
	    			}
	        	}
			} else {
				CAMLog.v("responefail_upload_photoinfo根据id结构化picinfo list失败", j.toString());
			}
		} catch (JSONException e) {
			CAMLog.v("responefail_upload_photoinfo根据id结构化picinfo list失败", e.toString());
			e.printStackTrace();
		}
    	return picList;
    }
    
    /**
     * Builds PicInfo items for leave entries and copies each idlist into recordIds.
     */
    public static ArrayList<PicInfo> getLeaveFailPicInfoList(JSONObject obj){
    	ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    	if(obj == null){
    		return picList;
    	}
    	String recordId = "";
    	Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            recordId =iterator.next();
        	try {
				Object j = obj.get(recordId);
				if(j instanceof JSONArray) {
					JSONArray array = (JSONArray) j;
					if(array.length()>0){
						for(int i=0;i<array.length();i++){
							PicInfo picInfo = new PicInfo();
	    					JSONObject jo = new JSONObject(array.get(i).toString());
	    					if(jo.optString(PIC_NAME)!=null){
	    						String picName = jo.optString(PIC_NAME);
	    						picInfo.setPicName(picName);
	    						JSONArray idArray = jo.optJSONArray(ID_LIST);
	    						if(idArray!=null&&idArray.length()>0){
	    							ArrayList<String> idlist = new ArrayList<String>();
	    							for(int idx=0;idx<idArray.length();idx++){
	    								idlist.add(idArray.optString(idx));
	    							}
	    							// recordIds is set only when the stored idlist is present and
	    							// not empty; otherwise the PicInfo keeps whatever its field
	    							// already held.
	    							picInfo.recordIds = idlist;
	    						}
		    					picInfo.setRecordId(recordId);
		    					picInfo.setUpload_progress(0);
		    					picList.add(picInfo);
	    					}
		    			}
		        	}
				} else {
					CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", j.toString());
				}
			} catch (JSONException e) {
				CAMLog.v("responefail_upload_photoinfo结构化picinfo list失败", e.toString());
				e.printStackTrace();
			}
        }
    	return picList;
    }
    
}
