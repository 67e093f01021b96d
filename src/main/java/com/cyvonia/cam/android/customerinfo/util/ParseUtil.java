/*
 * Converts between JSON and the app's bean objects for staff allocations, praises, pictures, visit
 * records, comments, customers and locations. The readers take a JSON string or an already parsed
 * org.json array or object and fill each bean field from a fixed key. A missing key gets a default
 * value, and a malformed string is logged and gives an empty result. Visit parsing reuses the
 * private helpers for pictures, praises, locations and comments, so nested arrays follow the same
 * rules as top-level ones. The writers serialize praises, picture info and locations with the keys
 * the readers expect. The two merge methods combine uploaded pictures with pictures that have no
 * file id.
 */
package com.cyvonia.cam.android.customerinfo.util;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one constant, so callers never create an instance and the methods
 * share no mutable state between calls.
 */
public class ParseUtil {
    /**
     * Log tag passed to CAMLog.e by the methods here that report JSON parse errors.
     */
    public static final String TAG = "respone ParseUtil";

    /**
     * Parses a JSON array string of staff entries into StaffBaseInfo objects and reads each staff
     * id from "id", unlike getAllocationListByArray, which reads "staffid". Null or empty input
     * gives an empty list. So does a string the JSONArray constructor rejects, because the
     * exception is thrown before the loop adds anything.
     */
    public static ArrayList<StaffBaseInfo> getAllocationList(String json) {
        ArrayList<StaffBaseInfo> arrayList = new ArrayList();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object comes back null from optJSONObject and is
                    // skipped, so it does not fail the whole parse.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        String sllocationId = item.optString("id", "");
                        // An entry with a missing or empty id is dropped. Name defaults to "" and
                        // director to false, so {"id":"7"} becomes ("7", "", false).
                        if (!StringUtil.isEmpty(sllocationId)) {
                            arrayList.add(new StaffBaseInfo(sllocationId, item.optString("name", ""), item.optBoolean("director", false)));
                        }
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                CAMLog.e(TAG, "allocation staffbase" + e2.toString());
            }
        }
        return arrayList;
    }

    /**
     * Returns null for a null or empty string without calling the helper, so callers must handle a
     * null location.
     */
    public static ChatLocation getChatLocation(String json) {
        ChatLocation location = null;
        if (!StringUtil.isEmpty(json)) {
            location = JSONParseHelper.parseChatLocation(json);
        }
        return location;
    }

    /**
     * Serializes the praise strings as a JSON array, for example ["a","b"] from a two-element
     * list, which getPraisesList reads back. A null or empty list gives the empty string rather
     * than "[]".
     */
    public static String getPraiseString(ArrayList<String> praises) {
        String result = "";
        if (praises != null && praises.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < praises.size(); i++) {
                array.put(praises.get(i));
            }
            result = array.toString();
        }
        return result;
    }

    /**
     * Reverses getPraiseString. Every element is kept, even an empty string, so the list size
     * always equals the array length; getPraisesByArray drops empty entries instead.
     */
    public static ArrayList<String> getPraisesList(String json) {
        ArrayList<String> arrayList = new ArrayList();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray jsparray = new JSONArray(json);
                for (int i = 0; i < jsparray.length(); i++) {
                    arrayList.add(jsparray.optString(i, ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CAMLog.e(TAG, "praise" + e.toString());
            }
        }
        return arrayList;
    }

    /**
     * Writes each PicInfo as an object with picname, fileid and recordid, each only when
     * non-empty, and progress always; getPicInfoList reads the same keys. A picture named "p.jpg"
     * with no file id and progress 40 becomes {"picname":"p.jpg","progress":40} and reads back
     * with fileid "". Null or empty input returns "" rather than "[]".
     */
    public static String getPicInfoString(ArrayList<PicInfo> picinfos) {
        String result = "";
        if (picinfos != null && picinfos.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < picinfos.size(); i++) {
                JSONObject jo = new JSONObject();
                PicInfo picInfo = picinfos.get(i);
                // array.put(jo) sits inside the try after the field puts, so a JSONException on
                // one picture leaves that picture out while the loop goes on with the rest.
                try {
                    if (!StringUtil.isEmpty(picInfo.getPicName())) {
                        jo.put("picname", picInfo.getPicName());
                    }
                    if (!StringUtil.isEmpty(picInfo.getFileId())) {
                        jo.put("fileid", picInfo.getFileId());
                    }
                    if (!StringUtil.isEmpty(picInfo.getRecordId())) {
                        jo.put("recordid", picInfo.getRecordId());
                    }
                    jo.put("progress", picInfo.getUpload_progress());
                    array.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = array.toString();
        }
        return result;
    }

    /**
     * Same output format as getPicInfoString, but only finished uploads are written.
     */
    public static String getPicInfoStringWithoutFail(ArrayList<PicInfo> picinfos) {
        String result = "";
        if (picinfos != null && picinfos.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < picinfos.size(); i++) {
                PicInfo picInfo = picinfos.get(i);
                JSONObject jo = new JSONObject();
                try {
                    // Only a progress of exactly 100 is written. For pictures at 100 and 40 the
                    // result holds one object. If none is at 100 the result is "[]", not the ""
                    // returned for a null or empty list.
                    if (picInfo.getUpload_progress() == 100) {
                        if (!StringUtil.isEmpty(picInfo.getPicName())) {
                            jo.put("picname", picInfo.getPicName());
                        }
                        if (!StringUtil.isEmpty(picInfo.getFileId())) {
                            jo.put("fileid", picInfo.getFileId());
                        }
                        if (!StringUtil.isEmpty(picInfo.getRecordId())) {
                            jo.put("recordid", picInfo.getRecordId());
                        }
                        jo.put("progress", picInfo.getUpload_progress());
                        array.put(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = array.toString();
        }
        return result;
    }

    /**
     * Parses the string written by getPicInfoString and stamps every PicInfo with the given
     * mission id; the one-argument overload is the same but leaves the mission id unset.
     */
    public static ArrayList<PicInfo> getPicInfoList(String json, String missonid) {
        ArrayList<PicInfo> arrayList = new ArrayList();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray jsparray = new JSONArray(json);
                for (int i = 0; i < jsparray.length(); i++) {
                    JSONObject jo = jsparray.optJSONObject(i);
                    if (jo != null) {
                        PicInfo picinfo = new PicInfo();
                        picinfo.setRecordId(jo.optString("recordid", ""));
                        picinfo.setFileId(jo.optString("fileid", ""));
                        picinfo.setPicName(jo.optString("picname", ""));
                        // A missing progress becomes 101, which is not 100, so such a picture is
                        // dropped if the list is later passed to getPicInfoStringWithoutFail.
                        picinfo.setUpload_progress(jo.optInt("progress", 101));
                        picinfo.setMissionid(missonid);
                        arrayList.add(picinfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CAMLog.e(TAG, "picinfo" + e.toString());
            }
        }
        return arrayList;
    }

    /**
     * Variant without the mission id; the key names and defaults match the overload above.
     */
    public static ArrayList<PicInfo> getPicInfoList(String json) {
        ArrayList<PicInfo> arrayList = new ArrayList();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray jsparray = new JSONArray(json);
                for (int i = 0; i < jsparray.length(); i++) {
                    JSONObject jo = jsparray.optJSONObject(i);
                    if (jo != null) {
                        PicInfo picinfo = new PicInfo();
                        picinfo.setRecordId(jo.optString("recordid", ""));
                        picinfo.setFileId(jo.optString("fileid", ""));
                        picinfo.setPicName(jo.optString("picname", ""));
                        picinfo.setUpload_progress(jo.optInt("progress", 101));
                        arrayList.add(picinfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CAMLog.e(TAG, "picinfo" + e.toString());
            }
        }
        return arrayList;
    }

    /**
     * Builds the comments of one visit and gives every comment the caller's visitid instead of
     * reading one from the item. Missing text fields become "" and a missing createtime becomes 0.
     * A null or empty array gives an empty list.
     */
    public static ArrayList<VisitComment> getChangCommentsByArray(String visitid, JSONArray comments) {
        ArrayList<VisitComment> fbcomments = new ArrayList();
        if (comments != null && comments.length() > 0) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject item = comments.optJSONObject(i);
                if (item != null) {
                    VisitComment picinfo = new VisitComment();
                    picinfo.setVisitid(visitid);
                    picinfo.setId(item.optString("id", ""));
                    picinfo.setContent(item.optString("content", ""));
                    picinfo.setSender(item.optString("staff", ""));
                    picinfo.setCommenttime(item.optLong("createtime", 0));
                    picinfo.setTo(item.optString("to", ""));
                    fbcomments.add(picinfo);
                }
            }
        }
        return fbcomments;
    }

    /**
     * Reads visitid from each item, for comment arrays that are not nested inside a visit;
     * otherwise it maps the same fields as the other overload.
     */
    public static ArrayList<VisitComment> getChangCommentsByArray(JSONArray comments) {
        ArrayList<VisitComment> fbcomments = new ArrayList();
        if (comments != null && comments.length() > 0) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject item = comments.optJSONObject(i);
                if (item != null) {
                    VisitComment comment = new VisitComment();
                    comment.setVisitid(item.optString("visitid", ""));
                    comment.setId(item.optString("id", ""));
                    comment.setContent(item.optString("content", ""));
                    comment.setSender(item.optString("staff", ""));
                    comment.setTo(item.optString("to", ""));
                    comment.setCommenttime(item.optLong("createtime", 0));
                    fbcomments.add(comment);
                }
            }
        }
        return fbcomments;
    }

    /**
     * Converts visit objects into VisitRecordBean. Pictures, praises and location go through the
     * private helpers, and comments are tagged with this visit's id. Markets, visit types,
     * project, conclusion and next plan are packed into a memo JSON string, whereas
     * parseVisitsByJSONObj parses them into typed fields.
     */
    public static ArrayList<VisitRecordBean> getChangVisitsByArray(JSONArray visits) {
        ArrayList<VisitRecordBean> arrayList = new ArrayList();
        if (visits != null && visits.length() > 0) {
            for (int i = 0; i < visits.length(); i++) {
                JSONObject jo = visits.optJSONObject(i);
                if (jo != null) {
                    VisitRecordBean visitRecord = new VisitRecordBean();
                    String id = jo.optString("id", "");
                    visitRecord.setRecordId(id);
                    visitRecord.setCustomerId(jo.optString("customerid", ""));
                    visitRecord.setCustomerName(jo.optString("customername", ""));
                    String contactName = jo.optString("contacter", "");
                    visitRecord.setContactName(contactName);
                    visitRecord.setContent(jo.optString("content", ""));
                    jo.optJSONArray("pics");
                    // Picture ids become PicInfo objects already marked at progress 100; empty ids
                    // are dropped.
                    visitRecord.setPics(getPicinfoListByArray(jo.optJSONArray("pics")));
                    visitRecord.setLocation(getChatLocationByJO(jo.optJSONObject("location")));
                    visitRecord.setCommentCount(jo.optInt("commentcount", 0));
                    visitRecord.setPraises(getPraisesByArray(jo.optJSONArray("praises")));
                    visitRecord.setSender(jo.optString("staff", ""));
                    visitRecord.setVisittime(jo.optLong("createtime", 0));
                    visitRecord.setComments(getChangCommentsByArray(id, jo.optJSONArray("comments")));
                    // optBoolean without a fallback gives false when the key is absent.
                    visitRecord.setOutTime(jo.optBoolean("isouttime"));
                    visitRecord.setOutLocation(jo.optBoolean("isoutlocate"));
                    // The memo always has contactname, conclusion and nextPlan. It adds marketIds
                    // and typeList only when they are non-empty, and project only when present.
                    // For a visit whose only field is contacter "A", the memo is
                    // {"contactname":"A","conclusion":"","nextPlan":""}.
                    JSONObject memoObj = new JSONObject();
                    try {
                        JSONArray cusMarketsArray = jo.optJSONArray("marketIds");
                        if (cusMarketsArray != null) {
                            if (cusMarketsArray.length() > 0) {
                                memoObj.put("marketIds", cusMarketsArray);
                            }
                        }
                        memoObj.put("contactname", contactName);
                        JSONArray visittypes = jo.optJSONArray("typeList");
                        if (visittypes != null && visittypes.length() > 0) {
                            memoObj.put("typeList", visittypes);
                        }
                        JSONObject relatedProject = jo.optJSONObject("project");
                        if (relatedProject != null) {
                            memoObj.put("project", relatedProject);
                        }
                        memoObj.put("conclusion", jo.optString("conclusion", ""));
                        memoObj.put("nextPlan", jo.optString("nextPlan", ""));
                        visitRecord.setMemo(memoObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    arrayList.add(visitRecord);
                }
            }
        }
        return arrayList;
    }

    /**
     * Produces one entry per array slot. A slot that is not an object reaches parseVisitsByJSONObj
     * as null and yields a blank VisitRecordBean, so the list length always equals the array
     * length.
     */
    public static ListData<VisitRecordBean> parseVisitsByArray(JSONArray visits) {
        ListData<VisitRecordBean> listData = new ListData();
        if (visits != null && visits.length() > 0) {
            for (int i = 0; i < visits.length(); i++) {
                listData.add(parseVisitsByJSONObj(visits.optJSONObject(i)));
            }
        }
        return listData;
    }

    /**
     * Typed form of visit parsing. Visit types and the related project become CommonBean objects,
     * and conclusion, nextPlan, projectInitiation and market ids are set directly on the bean
     * instead of being packed into a memo. A null argument returns a bean with no fields set.
     */
    public static VisitRecordBean parseVisitsByJSONObj(JSONObject jo) {
        VisitRecordBean visitRecord = new VisitRecordBean();
        if (jo != null) {
            String id = jo.optString("id", "");
            visitRecord.setRecordId(id);
            visitRecord.setCustomerId(jo.optString("customerid", ""));
            visitRecord.setCustomerName(jo.optString("customername", ""));
            visitRecord.setContactName(jo.optString("contacter", ""));
            visitRecord.setContent(jo.optString("content", ""));
            visitRecord.setPics(getPicinfoListByArray(jo.optJSONArray("pics")));
            visitRecord.setLocation(getChatLocationByJO(jo.optJSONObject("location")));
            visitRecord.setCommentCount(jo.optInt("commentcount", 0));
            visitRecord.setPraises(getPraisesByArray(jo.optJSONArray("praises")));
            visitRecord.setSender(jo.optString("staff", ""));
            visitRecord.setVisittime(jo.optLong("createtime", 0));
            visitRecord.setComments(getChangCommentsByArray(id, jo.optJSONArray("comments")));
            visitRecord.setOutTime(jo.optBoolean("isouttime"));
            visitRecord.setOutLocation(jo.optBoolean("isoutlocate"));
            JSONArray visittypes = jo.optJSONArray("typeList");
            // typeList is assigned only when the array has entries, and elements that are not
            // objects are skipped.
            if (visittypes != null && visittypes.length() > 0) {
                ArrayList<CommonBean> typeList = new ArrayList();
                for (int i = 0; i < visittypes.length(); i++) {
                    JSONObject item = visittypes.optJSONObject(i);
                    if (item != null) {
                        CommonBean visittype = new CommonBean();
                        // optString without a fallback gives "" for a missing code or title.
                        visittype.code = item.optString("code");
                        visittype.title = item.optString("title");
                        typeList.add(visittype);
                    }
                }
                visitRecord.typeList = typeList;
            }
            JSONObject relatedProject = jo.optJSONObject("project");
            if (relatedProject != null) {
                CommonBean project = new CommonBean();
                project.name = relatedProject.optString("name");
                project.id = relatedProject.optString("id");
                visitRecord.relatedProject = project;
            }
            visitRecord.conclusion = jo.optString("conclusion", "");
            visitRecord.nextPlan = jo.optString("nextPlan", "");
            visitRecord.projectInitiation = jo.optString("projectInitiation", "");
            visitRecord.setCusMarkets(jo.optJSONArray("marketIds"));
            JSONArray comments = jo.optJSONArray("comments");
            visitRecord.setComments(getChangCommentsByArray(visitRecord.getRecordId(), comments));
        }
        return visitRecord;
    }

    /**
     * Single-object form of getChangVisitsByArray, with the same field mapping and memo layout.
     * The argument must not be null, because it is read without a check.
     */
    public static VisitRecordBean getChangVisit(JSONObject jo) {
        VisitRecordBean visitRecord = new VisitRecordBean();
        visitRecord.setRecordId(jo.optString("id", ""));
        visitRecord.setCustomerId(jo.optString("customerid", ""));
        visitRecord.setCustomerName(jo.optString("customername", ""));
        String contactName = jo.optString("contacter", "");
        visitRecord.setContactName(contactName);
        visitRecord.setContent(jo.optString("content", ""));
        jo.optJSONArray("pics");
        visitRecord.setPics(getPicinfoListByArray(jo.optJSONArray("pics")));
        visitRecord.setLocation(getChatLocationByJO(jo.optJSONObject("location")));
        visitRecord.setCommentCount(jo.optInt("commentcount", 0));
        visitRecord.setPraises(getPraisesByArray(jo.optJSONArray("praises")));
        visitRecord.setSender(jo.optString("staff", ""));
        visitRecord.setVisittime(jo.optLong("createtime", 0));
        visitRecord.setOutTime(jo.optBoolean("isouttime"));
        visitRecord.setOutLocation(jo.optBoolean("isoutlocate"));
        visitRecord.setComments(getChangCommentsByArray(visitRecord.getRecordId(), jo.optJSONArray("comments")));
        JSONObject memoObj = new JSONObject();
        try {
            JSONArray cusMarketsArray = jo.optJSONArray("marketIds");
            if (cusMarketsArray != null) {
                if (cusMarketsArray.length() > 0) {
                    memoObj.put("marketIds", cusMarketsArray);
                }
            }
            memoObj.put("contactname", contactName);
            JSONArray visittypes = jo.optJSONArray("typeList");
            if (visittypes != null && visittypes.length() > 0) {
                memoObj.put("typeList", visittypes);
            }
            JSONObject relatedProject = jo.optJSONObject("project");
            if (relatedProject != null) {
                memoObj.put("project", relatedProject);
            }
            memoObj.put("conclusion", jo.optString("conclusion", ""));
            memoObj.put("nextPlan", jo.optString("nextPlan", ""));
            visitRecord.setMemo(memoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visitRecord;
    }

    /**
     * Converts customer objects into CustomerBean. Missing state and type default to 0, while
     * scale, nature and industry default to -1; the attention flag is stored as 1 or 0.
     */
    public static ArrayList<CustomerBean> getChangCustomersByArray(JSONArray customers) {
        ArrayList<CustomerBean> arrayList = new ArrayList();
        if (customers != null && customers.length() > 0) {
            for (int i = 0; i < customers.length(); i++) {
                JSONObject jo = customers.optJSONObject(i);
                if (jo != null) {
                    CustomerBean customer = new CustomerBean();
                    String id = jo.optString("id", "");
                    customer.setCustomerid(id);
                    customer.setName(jo.optString("name", ""));
                    customer.setState(jo.optInt("state", 0));
                    customer.setType(jo.optInt("type", 0));
                    customer.setPhone(jo.optString("phone", ""));
                    // fax arrives as a string that itself holds a JSON object with c_code, a_code,
                    // number and extension keys. A missing key gives "" in the Tel, and a string
                    // that is not valid JSON sets the fax to null.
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
                        } catch (Exception e) {
                            customer.setFax(null);
                        }
                    }
                    customer.setZipcode(jo.optString("zipcode", ""));
                    customer.setEmail(jo.optString("email", ""));
                    customer.setWebsite(jo.optString("website", ""));
                    customer.setLocation(getChatLocationByJO(jo.optJSONObject("location")));
                    customer.setAddress(jo.optString("address", ""));
                    customer.setScale(jo.optInt("scale", -1));
                    customer.setNature(jo.optInt("nature", -1));
                    customer.setIndustry(jo.optInt("industry", -1));
                    customer.setAllocations(getAllocationListByArray(jo.optJSONArray("allocations")));
                    customer.setRemark(jo.optString("remark", ""));
                    customer.setAttention(jo.optBoolean("attention", false) ? 1 : 0);
                    // The version does not come from the JSON. It is looked up by customer id in
                    // the local customer database for the current tenant, so this runs one lookup
                    // per customer.
                    customer.setVersion(CAMApp.getInstance().getCustomerDbHelper(CAMApp.getInstance().getTenant()).getCustomerContactVersion(id));
                    // When picids has entries, the raw array text is stored in picids. Each id
                    // also becomes a PicInfo tied to this customer through its record id and
                    // marked at progress 100. A missing or empty array leaves both fields
                    // untouched.
                    JSONArray picidsarray = jo.optJSONArray("picids");
                    if (picidsarray != null && picidsarray.length() > 0) {
                        ArrayList<PicInfo> picinfos = new ArrayList();
                        customer.picids = picidsarray.toString();
                        for (int m = 0; m < picidsarray.length(); m++) {
                            PicInfo picInfo = new PicInfo();
                            picInfo.setFileId(picidsarray.optString(m));
                            picInfo.setRecordId(id);
                            picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(picidsarray.optString(m)));
                            picInfo.setUpload_progress(100);
                            picinfos.add(picInfo);
                        }
                        customer.pics = picinfos;
                    }
                    arrayList.add(customer);
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects the non-empty strings of the array in order; a null or empty array gives an empty
     * list.
     */
    public static ArrayList<String> getDelsByArray(JSONArray dels) {
        ArrayList<String> arrayList = new ArrayList();
        if (dels != null && dels.length() > 0) {
            for (int i = 0; i < dels.length(); i++) {
                String picdel = dels.optString(i, "");
                if (!StringUtil.isEmpty(picdel)) {
                    arrayList.add(picdel);
                }
            }
        }
        return arrayList;
    }

    /**
     * Writes a location with the lng, lat and address keys that getChatLocationByJO reads, so the
     * two round-trip. Returns null for a null location. It also returns null, not a partly filled
     * object, if any put throws.
     */
    public static JSONObject getLocationJO(ChatLocation location) {
        JSONObject jo = null;
        if (location != null) {
            try {
                jo = new JSONObject();
                jo.put("lng", location.getLongitude());
                jo.put("lat", location.getLatitude());
                jo.put("address", location.getAddress());
            } catch (JSONException e) {
                e.printStackTrace();
                CAMLog.e(TAG, e.toString());
                return null;
            }
        }
        return jo;
    }

    /**
     * Each non-empty id becomes a PicInfo whose name PhotoTransfer.getCamSuffixPicName derives
     * from that id and whose progress is 100. Its record id is left unset, unlike the customer
     * pictures built in getChangCustomersByArray.
     */
    private static ArrayList<PicInfo> getPicinfoListByArray(JSONArray picids) {
        ArrayList<PicInfo> arrayList = new ArrayList();
        if (picids != null && picids.length() > 0) {
            for (int i = 0; i < picids.length(); i++) {
                String picid = picids.optString(i, "");
                if (!StringUtil.isEmpty(picid)) {
                    PicInfo picInfo = new PicInfo();
                    picInfo.setFileId(picid);
                    picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(picid));
                    picInfo.setUpload_progress(100);
                    arrayList.add(picInfo);
                }
            }
        }
        return arrayList;
    }

    /**
     * Drops empty entries, so ["a","","b"] gives [a, b]; getPraisesList keeps them instead.
     */
    private static ArrayList<String> getPraisesByArray(JSONArray praises) {
        ArrayList<String> arrayList = new ArrayList();
        if (praises != null && praises.length() > 0) {
            for (int i = 0; i < praises.length(); i++) {
                String praise = praises.optString(i, "");
                if (!StringUtil.isEmpty(praise)) {
                    arrayList.add(praise);
                }
            }
        }
        return arrayList;
    }

    /**
     * Same shape as getAllocationList, but it takes an already parsed array and reads the staff id
     * from "staffid". A null array gives an empty list.
     */
    public static ArrayList<StaffBaseInfo> getAllocationListByArray(JSONArray allocations) {
        ArrayList<StaffBaseInfo> arrayList = new ArrayList();
        if (allocations != null) {
            for (int i = 0; i < allocations.length(); i++) {
                JSONObject item = allocations.optJSONObject(i);
                if (item != null) {
                    String sllocationId = item.optString("staffid", "");
                    if (!StringUtil.isEmpty(sllocationId)) {
                        arrayList.add(new StaffBaseInfo(sllocationId, item.optString("name", ""), item.optBoolean("director", false)));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns sucpics with every picture from picInfos that has no file id appended. A non-empty
     * sucpics is changed in place. When sucpics is null or empty, a new list holding only the
     * failed pictures is returned. When nothing failed, sucpics is returned as is, possibly null.
     */
    public static ArrayList<PicInfo> mergeSucAndFailPics(ArrayList<PicInfo> sucpics, ArrayList<PicInfo> picInfos) {
        ArrayList<PicInfo> failpic = new ArrayList();
        if (picInfos != null && picInfos.size() > 0) {
            for (int i = 0; i < picInfos.size(); i++) {
                PicInfo item = picInfos.get(i);
                // pictures without a file id failed to upload
                if (item != null && StringUtil.isEmpty(item.getFileId())) {
                    failpic.add(item);
                }
            }
        }
        if (failpic.size() <= 0) {
            return sucpics;
        }
        if (sucpics != null && sucpics.size() > 0) {
            sucpics.addAll(failpic);
            return sucpics;
        }
        return failpic;
    }

    /**
     * Like mergeSucAndFailPics, but a failed picture is skipped when sucpics already holds an
     * entry with the same picture name. With sucpics [a.jpg] and picInfos [a.jpg and b.jpg without
     * file ids, c.jpg with one], only b.jpg is appended, giving [a.jpg, b.jpg].
     */
    public static ArrayList<PicInfo> newMergeSucAndFailPics(ArrayList<PicInfo> sucpics, ArrayList<PicInfo> picInfos) {
        ArrayList<PicInfo> failpic = new ArrayList();
        if (picInfos != null && picInfos.size() > 0) {
            for (int i = 0; i < picInfos.size(); i++) {
                PicInfo item = picInfos.get(i);
                if (item != null && StringUtil.isEmpty(item.getFileId())) {
                    boolean isequasitem = false;
                    // The inner loop keeps scanning after a match, but it only sets the flag, so
                    // the outcome is the same as stopping at the first match.
                    for (int j = 0; sucpics != null && j < sucpics.size(); j++) {
                        PicInfo oritem = sucpics.get(j);
                        if (oritem.getPicName().equals(item.getPicName())) {
                            isequasitem = true;
                        }
                    }
                    if (!isequasitem) {
                        failpic.add(item);
                    }
                }
            }
        }
        if (failpic.size() <= 0) {
            return sucpics;
        }
        if (sucpics != null && sucpics.size() > 0) {
            sucpics.addAll(failpic);
            return sucpics;
        }
        return failpic;
    }

    /**
     * Missing lat or lng default to 0.0 and a missing address to "". A null object returns null,
     * so the bean's location stays null.
     */
    private static ChatLocation getChatLocationByJO(JSONObject locationJo) {
        if (locationJo != null) {
            return new ChatLocation(locationJo.optDouble("lat", 0.0d), locationJo.optDouble("lng", 0.0d), 0.0f, locationJo.optString("address", ""));
        }
        return null;
    }
}
