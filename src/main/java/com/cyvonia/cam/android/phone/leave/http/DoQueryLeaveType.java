/*
 * Turns a leave-type response into the data a leave form needs and posts it as a Bundle in msg.obj
 * with what 0. onPostExecute first indexes several optional arrays by leave type: explanations,
 * route types, availability and disable notes, minimum time units, extra-field definitions with
 * subtypes, and policies. It then walks the required typenames array and joins those lookups into
 * both map rows and LeaveTypeBean objects. Any JSONException during the parse discards the partial
 * work and sends JSON_PROTOCOL_ERROR instead. A cancelled task sends 9702 and a rejected result
 * goes through createLogicErrorMsg; buildWarnString composes an availability sentence in which a
 * disable note takes precedence.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.LeaveTypeBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 休假类型列表
 * 
 *
 */
public class DoQueryLeaveType extends BaseAsyncTask {

	public DoQueryLeaveType(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	public final static String JK_LEAVE_TYPE_NAME = "typenames";
	public static final String JK_TYPE_TITLE = "title";
	public final static String JK_LEAVE_PROVE_NAME = "proves";
	public final static String JK_LEAVETYPE_LIST = "leavetypelist";
	/**
	 * This names the key written into the proof rows, not a key read from the response; the title
	 * itself is read from the response's title field.
	 */
	public final static String JK_PROVE_TITLE = "provetip";
	public final static String JK_PROVE_TYPE = "type";
	public static final String JK_PROVE_MAX = "maxcount";
	public static final String JK_TYPE_WARNING = "warning";
	public static final String JK_LEAVE_MINUNIT = "minunit";
	public static final String JK_LEAVE_WARNING = "availabledays";
	public static final String JK_LEAVE_TIME_CELLS = "minunits";
	public static final String JK_LEAVE_TAKEN = "alreadydays";
	public static final String JK_LEAVE_DISABLE = "disableddescription";//不可用说明

	/**
	 * DAYS and CELL are keys of the rows placed in typeList.
	 */
	public static final String DAYS = "days";
	public static final String CELL = "cell";

	public static final String HOURS = "hours";//时
	public static final String NUMBERS = "numbers";//次数
	public static final String WELFARE_VACATION_EXPLAIN = "welfarevacationexplain";//福利说明
	public static final String IS_ONCEUSE = "isonceuse";//是否需一次性休完

	/**
	 * Suffix appended by buildWarnString when isOnceUse is true.
	 */
	public static final String ONE_TIME="，需一次性休完";
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(9702);
			return;
		}
		CAMLog.i("mcell","DoQueryLeaveType result="+result.toString());
		Message msg;
		if (Helper.check(result)) {
			CAMLog.i("mcell","type check right");
			try {
				// typenames is the only required array: getJSONArray throws when it is absent,
				// which ends the parse with JSON_PROTOCOL_ERROR. Every other array is read with
				// opt getters and may be null.
				JSONArray typeNames = result.getJSONArray(JK_LEAVE_TYPE_NAME);

				JSONArray proves = result.optJSONArray(JK_LEAVE_PROVE_NAME);
				JSONArray tips = result.optJSONArray(JK_LEAVE_WARNING);
				JSONArray timeCells = result.optJSONArray(JK_LEAVE_TIME_CELLS);

				JSONArray explains = result.optJSONArray("leaveexplains");

				JSONArray pro = result.optJSONArray("routeleaves");

				JSONArray extraTypes = result.optJSONArray("extrainfos");

				JSONArray policy=result.optJSONArray("policys");

				// The empty default means the Bundle always carries a non-null string.
				String childleavename=result.optString("childleavename","");

				ArrayList<HashMap<String, Object>> typeList = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> proveList = new ArrayList<HashMap<String, Object>>();
				ArrayList<LeaveTypeBean> leaveTypeList = new ArrayList<LeaveTypeBean>();

				HashMap<String, String> explainMap = new HashMap<String, String>();
				HashMap<String, String> routeMap = new HashMap<String, String>();

				HashMap<String, String> tipsMap = new HashMap<String, String>();
				HashMap<String, String> disableMap = new HashMap<String, String>();//不可用说明
				HashMap<String, Integer> daysMap = new HashMap<String, Integer>();
				HashMap<String, Integer> cellsMap = new HashMap<String, Integer>();

				HashMap<String, ArrayList<LeaveExtraInfo>> leaveExtraInfoMap=new HashMap<>();

				HashMap<String, ArrayList<String>> leaveSubTypeInfoMap=new HashMap<>();


				// Like routeMap below, this map stores each string under itself and serves as a
				// set of type names.
				if (explains != null) {

					for (int i = 0; i < explains.length(); i++) {
						String explain = explains.optString(i);
						explainMap.put(explain, explain);
					}

				}

				if (pro != null) {

					for (int i = 0; i < pro.length(); i++) {
						String route = pro.optString(i);
						routeMap.put(route, route);
					}

				}

				// Every availability entry records its disable note, even an empty one, and its
				// day count. The welfare explanation goes into tipsMap only when non-empty, so a
				// type without one gets no warning; a type repeated in the array keeps its last
				// values.
				if (tips != null) {
					for (int i = 0; i < tips.length(); i++) {
						JSONObject obj = (JSONObject) tips.get(i);
						if(obj!=null){
							String type = obj.optString("type");
							int day = obj.optInt("days");
							boolean isOnceuse = obj.optBoolean(IS_ONCEUSE);
							double hours = obj.optDouble(HOURS);
							int numbers = obj.optInt(NUMBERS);
							String used_days = obj.optString(JK_LEAVE_TAKEN);//已休时间

							String disableWarn=obj.optString(JK_LEAVE_DISABLE);//不可用说明
							String welfare= obj.optString(WELFARE_VACATION_EXPLAIN);//福利休假说明


							disableMap.put(type, disableWarn);

							if (!StringUtil.isEmpty(welfare)) {
								tipsMap.put(type, welfare);
							}

							daysMap.put(type, day);
						}
					}
				}

				if (timeCells != null) {
					for (int i = 0; i < timeCells.length(); i++) {
						JSONObject obj = (JSONObject) timeCells.get(i);
						if(obj!=null){
							// A missing minunit is stored as 0, so every type listed here gets a
							// cell value, while an unlisted type gets none.
							int minunit = obj.optInt(JK_LEAVE_MINUNIT,0);
							cellsMap.put(obj.optString("type"), minunit);
						}
					}
				}

				if(extraTypes!=null){
					JSONObject obj=null;
					ArrayList<LeaveExtraInfo> infoList=null;
					JSONArray array=null;
					JSONArray subtypeArray=null;
					for(int i=0;i<extraTypes.length();i++){
						obj= (JSONObject) extraTypes.get(i);
						// A type without a list array gets no map entry, which leaves its bean's
						// extra-info field unset; a present but empty list maps to an empty list.
						array=obj.optJSONArray("list");
						String leavetype=obj.optString("type");
						if(array!=null){
							infoList=new ArrayList<>();
							for(int j=0;j<array.length();j++){
								JSONObject infoObj=array.optJSONObject(j);
								if(infoObj!=null){
									LeaveExtraInfo data=new LeaveExtraInfo();
									data.title=infoObj.optString("title");
									data.length=infoObj.optInt("length");
									data.isrequired=infoObj.optBoolean("isrequired");
									infoList.add(data);
								}
							}

							leaveExtraInfoMap.put(leavetype,infoList);
						}

						//支持枚举类型时，保存该类型辅助信息
						subtypeArray=obj.optJSONArray("subtype");
						if(subtypeArray!=null){
							ArrayList<String> subtypeList=new ArrayList<>();
							for(int m=0;m<subtypeArray.length();m++){
								// Missing or null subtype entries become empty strings rather than
								// being dropped, so their positions are kept.
								subtypeList.add(subtypeArray.optString(m,""));
							}
							leaveSubTypeInfoMap.put(leavetype,subtypeList);
						}
					}



				}

				for (int i = 0; i < typeNames.length(); i++) {
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					// typeNames.get(i) is the key for every lookup, so a name matches only when it
					// equals the type string used in the other arrays.
					map1.put(JK_TYPE_TITLE, typeNames.get(i));
					map1.put(JK_TYPE_WARNING,
							tipsMap.get(typeNames.get(i)));
					map1.put(DAYS, daysMap.get(typeNames.get(i)));
					map1.put(CELL, cellsMap.get(typeNames.get(i)));

					// The row is added before the empty-name check below, so typeList can hold
					// rows that leaveTypeList skips, and the two lists may differ in length.
					typeList.add(map1);

					LeaveTypeBean typeBean= new LeaveTypeBean();

					if(typeNames.get(i)!=null){
						typeBean.setType((String) typeNames.get(i));
					}
					if(tipsMap.get(typeNames.get(i))!=null){
						typeBean.setWarning(tipsMap.get(typeNames.get(i)));
					}
					if (disableMap.get(typeNames.get(i)) != null) {
						typeBean.setDisable(disableMap.get(typeNames.get(i)));
					}
					if(daysMap.get(typeNames.get(i))!=null){
						typeBean.setDays(daysMap.get(typeNames.get(i)));
					}
					if(cellsMap.get(typeNames.get(i))!=null){
						typeBean.setCell(cellsMap.get(typeNames.get(i)));
					}

					if(leaveExtraInfoMap.get(typeNames.get(i))!=null){
						typeBean.extralnfos=leaveExtraInfoMap.get(typeNames.get(i));

					}

					if (leaveSubTypeInfoMap.get(typeNames.get(i))!=null) {
						typeBean.subtypeList = leaveSubTypeInfoMap.get(typeNames.get(i));
					}


					// An empty type name is left out of leaveTypeList; the tip and route flag are
					// worked out only for names that remain.
					if(StringUtil.isEmpty(typeBean.getType())){
						continue;
					}

					// explainMap stores each type under its own name, so the tip equals the type
					// name when leaveexplains lists it and is null otherwise.
					typeBean.setTip(explainMap.get(typeBean.getType()));

					// A bean becomes a route type only when routeleaves lists its exact name; e.g.
					// routeleaves ["X"] sets isRoute on the "X" bean alone.
					if (!TextUtils.isEmpty(routeMap.get(typeBean.getType()))) {
						typeBean.isRoute = true;
					}

					leaveTypeList.add(typeBean);

				}


				if (proves != null) {

					for (int i = 0; i < proves.length(); i++) {
						HashMap<String, Object> map1 = new HashMap<String, Object>();
						JSONObject obj = (JSONObject) proves.get(i);
						// The value of the response's title field is stored under the provetip
						// key, and a missing maxcount becomes 0.
						map1.put(JK_PROVE_TITLE, obj.optString(JK_TYPE_TITLE));
						map1.put(JK_PROVE_TYPE, obj.optString(JK_PROVE_TYPE));
						map1.put(JK_PROVE_MAX, obj.optInt(JK_PROVE_MAX));

						proveList.add(map1);
					}
				}

				HashMap<String, String> policyMap = new HashMap<>();
				if (policy !=null&&policy.length() > 0) {
					for (int i = 0; i < policy.length(); i++) {
						JSONObject obj = policy.optJSONObject(i);
						// Maps each type to its policy text; a repeated type keeps the last
						// policy.
						policyMap.put(obj.optString("type"),obj.optString("policy"));
					}

				}

				// The Bundle goes into msg.obj rather than setData, so receivers must read it from
				// obj. It holds leaveTypeList, the map rows under leavetypelist, proveList under
				// proves, policy and childleavename.
				msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("leaveTypeList", leaveTypeList);
				data.putSerializable(JK_LEAVETYPE_LIST, typeList);
				data.putSerializable(JK_LEAVE_PROVE_NAME, proveList);
				data.putSerializable("policy",policyMap);
				data.putSerializable("childleavename",childleavename);
				msg.what = 0;
				msg.obj = data;
				mHandler.sendMessage(msg);
				CAMLog.i("mcell","msg.what="+msg.what);
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(JSON_PROTOCOL_ERROR);
			}
		} else {
			msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 *
	 * @param isOnceUse 是否一次性休完
	 * @param days 天
	 * @param hours 小时
	 * @param numbers 次
	 * @param used_days 已休多少次、天、小时
	 * @param disableWarn 不可用说明
	 */
	private String buildWarnString(boolean isOnceUse,int days,double hours,int numbers,String used_days,String disableWarn){
		// The amount text depends on days and hours. Both positive give e.g. "可休3天4.0小时", only one
		// positive gives just that part, and neither gives "可休0天"; hours print as a double, so 4
		// shows as 4.0.
		String warn = "可休";
		if(days>0 && hours>0){
			warn = warn + days+"天"+ hours + "小时";
		}else if(days<=0 && hours>0){
			warn = warn + hours + "小时";
		}else if(days >0 && hours<=0){
			warn = warn + days + "天";
		}else{
			warn = warn + "0天";
		}
		warn = warn + (isOnceUse?ONE_TIME:"");

		// The count and total are added only when numbers is positive, and used_days is appended
		// as given. E.g. days 3, hours 0, isOnceUse false, numbers 2, used_days "5天" give
		// "可休3天，已休2次，共5天".
		if(numbers>0){
			warn+="，已休"+numbers+"次";
			if(!StringUtil.isEmpty(used_days)){
				warn+="，共"+used_days;
			}
		}
		// A non-empty disable note replaces the whole built text.
		return StringUtil.isEmpty(disableWarn)?warn:disableWarn;


	}
}
