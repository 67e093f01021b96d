package com.cyvonia.cam.android.needdealt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.task.MissionForceFinishTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.AttAuditBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllListFragment extends AllTodoListFragment<NeedDealtBean>{
	
	private NeedDealtActivity maActivity;
	private AllAdapter allAdapter;
	
	private boolean addSignrequireResponse;

	private String batActionStr;
	private int type;
	
	private int opinionCount;//历史意见数量
	private boolean ableAduitopinion;
	
	private int responselength;
	
	private ExternalDealtBean addSignBean;
	private int addSignAction;
	private ArrayList<ExternalDealtBean> addSignBeanList;
	
	private ArrayList<String> succesIds;
	private ArrayList<String> failIds;
	
	private void newHandler(final ArrayList<ExternalDealtBean> mList, final CustAction action)
	{
		// The size of action.types decides the flow. One type switches on its code. More than one
		// type always opens CustomFormAuditActivity. No types submits directly, the same as type
		// 0.
		int size = action.types.size();
		if(size == 1) {
			switch (action.types.get(0).type) {
			case 0:
				baffleHandler.sendEmptyMessage(0);
				// Items are grouped by typeid so that one DealWithFormTask is sent per form type,
				// not one per item.
				HashMap<String, JSONArray> IdMap = getIdMap(mList);
				Set<String> keys = IdMap.keySet();
				for (String typeid : keys) {
					JSONArray ids = IdMap.get(typeid);
					if(ids != null){
						new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
							.query(ids, typeid, action.id, null, null);;
					}
				}
				break;
			case 1:
				showFormDialog(mList, action);
				break;
			case 2:
				Intent intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				// from=3 is set only on the single-type path. The path for more than one type
				// leaves it out.
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				getActivity().startActivityForResult(intent, 201);
				break;
			case 3:
				intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				getActivity().startActivityForResult(intent, 201);
				break;
			case 4:
				intent = new Intent();
				intent.putExtra("list", mList);
				intent.putExtra("action", action);
				intent.putExtra("from", 3);
				intent.putExtra("function", 9797);
				intent.setClass(getActivity(), CustomFormAuditActivity.class);
				getActivity().startActivityForResult(intent, 201);
				break;
			default:
				break;
			}
		}else if(size > 1){
			Intent intent = new Intent();
			intent.putExtra("list", mList);
			intent.putExtra("action", action);
			intent.putExtra("function", 9797);
			intent.setClass(getActivity(), CustomFormAuditActivity.class);
			getActivity().startActivityForResult(intent, 201);
		}else {
			baffleHandler.sendEmptyMessage(0);
			HashMap<String, JSONArray> IdMap = getIdMap(mList);
			Set<String> keys = IdMap.keySet();
			for (String typeid : keys) {
				JSONArray ids = IdMap.get(typeid);
				if(ids != null){
					new DealWithFormTask(getActivity(), new EipAuditHandler(action), null)
						.query(ids, typeid, action.id, null, null);;
				}
			}
			
		}
	}
	/**
	 * Maps each typeid to a JSONArray of item ids, keeping list order inside each type. For
	 * example, items (a,T1), (b,T2), (c,T1) give {T1:[a,c], T2:[b]}. Items with a null typeid
	 * share one null key. An empty list gives an empty map, so no task is sent.
	 */
	private HashMap<String, JSONArray> getIdMap(ArrayList<ExternalDealtBean> mList){
		HashMap<String, JSONArray> maps = new HashMap<String, JSONArray>();
		for (int i = 0; i < mList.size(); i++) {
			ExternalDealtBean dealtBean = mList.get(i);
			String typeId = dealtBean.typeid;
			JSONArray jsonArray = maps.get(typeId);
			if (jsonArray == null) {
				JSONArray array = new JSONArray();
				array.put(dealtBean.id);
				maps.put(typeId, array);
			} else {
				jsonArray.put(dealtBean.id);
			}
		}
		return maps;
	}
	/**
	 * Handles the result of one form-audit task. Because a task is sent for each typeid, this can
	 * run several times for one action.
	 */
	class EipAuditHandler extends Handler {
		CustAction action;

		public EipAuditHandler(CustAction action) {
			this.action = action;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				com.cyvonia.cam.android.phone.util.T.show(maActivity, action.name+"成功");
				// msg.obj is read as the number of items handled. A single item is removed from
				// the list in place, and any other count reloads the whole list.
				final int size = ((Integer)msg.obj).intValue();
				if (size == 1) {
					removeCustomform("");
				}else {
					refresh();
				}
				allAdapter.notifyDataSetChanged();
				break;
			case 101:
				com.cyvonia.cam.android.phone.util.T.show(getActivity(), (String)msg.obj);
				break;
			default:
				break;
			}
			// The baffle is hidden after every message, including errors and unknown codes, so the
			// screen is never left blocked.
			baffleHandler.sendEmptyMessage(1);
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Submits one named action for many external to-do items. The order of checks is carbon copy
	 * (1005), then the opinion screen (1001), then the add-sign staff picker (1003), and only then
	 * direct per-item requests.
	 */
	private void batSubmit(String actionStr,ArrayList<ExternalDealtBean> mList,int requestLimit){
		// Carbon-copy selection comes first and returns early. A list that needs both a carbon
		// copy and an opinion opens the staff picker, not the opinion screen.
		if(hasCC(mList, actionStr))
		{
			batActionStr = actionStr;
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			addSignBeanList = mList;
			startActivityForResult(intent, 1005);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		boolean isAddSign = hasAddSign(mList,actionStr);
		
		
		// An opinion limit above zero opens the opinion screen even when direct add-sign applies.
		// With add-sign, AddSignActivity replaces ResponseActivity and takes the same extras.
		if(requestLimit > 0)//需要填写意见，不受直接加签影响
		{
			Intent intent = new Intent(getActivity(), ResponseActivity.class);
			if(isAddSign) {
				intent = new Intent(getActivity(), AddSignActivity.class);
			}
			intent.putExtra("extra_max_content_num", requestLimit);
			intent.putExtra("datas", mList);
			intent.putExtra("name", actionStr);
			intent.putExtra("back_text", "列表");
			intent.putExtra("opinioncount", opinionCount);
			intent.putExtra("ableaduitopinion", ableAduitopinion);
			maActivity.startActivityForResult(intent, 1001);
			return;
		}
		
		if(isAddSign) {//需要加签
			batActionStr = actionStr;
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			addSignBeanList = mList;
			startActivityForResult(intent, 1003);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		batActionStr = actionStr;
		succesIds.clear();
		failIds.clear();
		// Tracking state is reset before the loop. A batch started while another is still
		// answering would mix its results into these lists and the map.
		CAMApp.batExternalDealtBeanMap.clear();
		baffleHandler.sendEmptyMessage(0);
		for (int i = 0; i < mList.size(); i++) {
			ExternalDealtBean bean = mList.get(i);
			// If no entry in the bean's actionList has a name equal to actionStr, the request goes
			// out with action code 0.
			int action = 0;
			for (int j = 0; j < bean.actionList.size(); j++) {
				if(actionStr.equals(bean.actionList.get(j).name)) {
					action = bean.actionList.get(j).action;
					break;
				}
			}
			CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
			// Each bean gets its own request on the shared submitHandler, so results come back one
			// by one; the ids are recorded in batExternalDealtBeanMap first so each reply can be
			// matched to its bean.
			new HandleExternalTodoTask(getActivity(), submitHandler, null).exe(bean.id, action, null, true);
		}
	}
	private Handler auditHandler;
	private Handler submitHandler;
	private Handler baffleHandler;
	/**
	 * Handles a single item in addSignBean with addSignAction. 6003 goes to the staff picker
	 * first. A response length above zero opens the opinion screen. After that, 6002 opens the
	 * staff picker and any other code is submitted at once.
	 */
	private void handler()
	{
		if(addSignAction == 6003){//询阅
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			startActivityForResult(intent, 1004);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		if(responselength > 0)//需要填写意见，不受直接加签影响
		{
			Intent intent = new Intent(getActivity(), ResponseActivity.class);
			if(addSignAction == 6002){//加签
				intent = new Intent(getActivity(), AddSignActivity.class);
			}
			intent.putExtra("extra_max_content_num", responselength);
			intent.putExtra("typeid", addSignBean.typeid);
			intent.putExtra("id", addSignBean.id);
			intent.putExtra("action", addSignAction);
			intent.putExtra("opinioncount", opinionCount);
			intent.putExtra("ableaduitopinion", ableAduitopinion);
			intent.putExtra("requireresponse", addSignrequireResponse);
			getActivity().startActivityForResult(intent, 1001);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		// The baffle is shown before the 6002 branch, so it stays up while the staff picker is
		// open.
		baffleHandler.sendEmptyMessage(0);
		if(addSignAction == 6002){//加签
			Intent intent = new Intent(getActivity(), SelectStaffActivity.class);
			startActivityForResult(intent, 1002);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else {
			new HandleExternalTodoTask(getActivity(), new AgreeHandler(addSignBean, 9797), null)
					.exe(addSignBean.id, addSignAction, null, false);
		}
	}
	
	/**
	 * 驳回提示框
	 */
	private void showFaceDialog() {
		final CustomDialog mDialog = new CustomDialog(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		RelativeLayout view = (RelativeLayout) factory
				.inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) view
				.findViewById(R.id.face_audit_reason);
		reason.getLayoutParams().height = CAMApp.getInstance().getProportion().tableRowH;
		mDialog.setTitle("驳回原因");
		mDialog.setView(view);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("驳回",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						String reasonStr = reason.getText().toString();
						// Only faces marked as selected in the first function-6 entry are sent. If
						// none are selected, no request is made and the dialog just closes.
						JSONArray jsonArray = getFaceIds();
						if (jsonArray != null && jsonArray.length() > 0) {
							FaceHttp.post(getActivity(), auditHandler, jsonArray, 1, reasonStr);
						}
					}
				});
		mDialog.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.showDialog();
	}

	/**
	 * Only the first list entry with function 6 is read, because the labelled break stops the
	 * search there. Each selected face becomes a {"faceid": ...} object.
	 */
	private JSONArray getFaceIds() {
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 6)
			{
				// The entries of functionList are cast to CollectFace, so every item in a
				// function-6 entry has to be of that type or a ClassCastException is thrown.
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					JSONObject jsonObject = new JSONObject();
					CollectFace collectFace = (CollectFace) functionList.get(j);
					if(collectFace.isSelect()){
						try {
							jsonObject.put("faceid", collectFace.getFaceId());
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}

	/**
	 * Same pattern as getFaceIds, for function 9 and ProjectWork, but plain ids are added instead
	 * of objects.
	 */
	private JSONArray getProjectIds() {
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 9)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					ProjectWork work = (ProjectWork) functionList.get(j);
					if(work.isSelected()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}

	/**
	 * Same pattern, for function 15 and ProjectFillCheckBean.
	 */
	private JSONArray getProjectFillCheckIds() {
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 15)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					ProjectFillCheckBean work = (ProjectFillCheckBean) functionList.get(j);
					if(work.isSelect()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}
	
	/**
	 * Same pattern, for function 8 and PhoneNO.
	 */
	private JSONArray getPhoneIds() {
		JSONArray jsonArray = new JSONArray();
		P_1:for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 8)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					PhoneNO work = (PhoneNO) functionList.get(j);
					if(work.isSelect()){
						jsonArray.put(work.getId());
					}
				}
				break P_1;
			}
		}
		return jsonArray;
	}
	/**
	 * Uses the first function-1 entry. If there is none, the bean holds an empty list and a null
	 * auditTypeList.
	 */
	private AttAuditBean getAttAuditDatas() {
		ArrayList auditTypeList = null;
		ArrayList<DataAttend4Aud> datas = new ArrayList<DataAttend4Aud>();
		P_1: for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getFunction() == 1)
			{
				ArrayList functionList = mList.get(i).getFunctionList();
				for (int j = 0; j < functionList.size(); j++) {
					DataAttend4Aud att = (DataAttend4Aud) functionList.get(j);
					if(att.isSelect()){
						datas.add(att);
					}
				}
				auditTypeList = mList
								.get(i)
								.getAuditTypeList();
				break P_1;
			}
		}
		return new AttAuditBean(datas, auditTypeList);
	}
	
	/**
	 * 进入日志状态
	 * @param mi
	 */
	private void jumpLog(Mission mi){

		// Only type 0 opens the log page. Any other type, or a null mission, does nothing.
		if(type == 0 && mi != null){
			CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).updateRead(mi);
			HashMap map = new HashMap();
			map.put("id",mi.getId());
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page",14);
			intent.putExtra("missionid",mi.getId());
			intent.putExtra("map",map);
			intent.putExtra("url","file://assest/mission/AddCompleteMissionView.js");
			// In missionMode 1 the url extra is replaced with the project detail page.
			if(CAMApp.missionMode == 1){
				intent.putExtra("url","file://assest/mission/ProjectMissionViewDetail.js");
			}
			getActivity().startActivityForResult(intent, 9712);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			if(allAdapter != null){
				allAdapter.notifyDataSetChanged();
			}

			// The read broadcast adds update_mission=1. sendMissionUpdateBroad sends the same
			// broadcast without it.
			sendMissionReadBroad(mi.getId());
		}
	}
	/**
	 * 估时记录
	 * @param mi
	 */
	private void jumpEstList(Mission mi){
		if(mi != null){
		    Intent intent =new Intent();
		    intent.putExtra("mission_id", mi.getId());
		    intent.putExtra("navi_back", "任务");
		    intent.putExtra("is_creator", MissionUtil.isCreator(mi.getCreator()));
		    intent.setClass(getActivity(),MissionEstimateListActivity.class);
		    getActivity().startActivityForResult(intent,9711);
		    getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * 任务强制操作
	 * @param mi
	 */
	private void forceOpe(final Mission mi,final int position){
		// Only the creator gets a menu. Status 1 offers complete, cancel and delete. Status 0 or 2
		// offers delete only. Other statuses do nothing.
		if(MissionUtil.isCreator(mi.getCreator())){
			if(mi.getStatus() == 1){
				String[] str = new String[]{"完成任务","取消任务","删除任务"};
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
	    				// The menu index is mapped to an action code: 0 becomes 1 (complete), 1
	    				// becomes 0 (cancel), 2 becomes 4 (delete).
	    				case 0:
	    					showConfirmDoneMission(1, mi, position);
	    					break;
	    				case 1:
	    					showConfirmDoneMission(0, mi, position);
	    					break;
						case 2:
							showConfirmDoneMission(4, mi, position);
							break;
	    				}
					}
				});
		        AlertDialog dialog=builder.create();
		        dialog.setCanceledOnTouchOutside(true);
		        dialog.show();	
			}else if(mi.getStatus() == 0 || mi.getStatus() == 2){
				String[] str = new String[]{"删除任务"};
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setItems(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							showConfirmDoneMission(4, mi, position);
						}
					}
				});
				AlertDialog dialog=builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}
	
	/**
	 * 完成、取消或删除任务
	 */
	private void showConfirmDoneMission(final int acton,final Mission mi,final int postion){

		String wTitle="",wContent="",missionName="";
		if(mi != null && !StringUtil.isEmpty(mi.getTitle())){
			missionName = mi.getTitle();
		}
		// Any code other than 0, 1 or 4 leaves the title and message empty.
		switch(acton){
		case 0:
			wTitle = "取消任务";
			wContent = "是否确定取消任务“"+missionName+"”，取消后任务不可恢复";
			break;
		case 1:
			wTitle = "完成任务";
			wContent = "是否确定完成任务“"+missionName+"”";
			break;
		case 4:
			wTitle = "删除任务";
			wContent = "是否确定删除任务“"+missionName+"”，删除后任务将移出列表";
			break;
		}	
		final CustomDialog mDialog = new CustomDialog(getActivity());
		mDialog.setTitle(wTitle);
		mDialog.setMessage(wContent);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mDialog.dismiss();
				switch(acton){
				case 0:
				{
					new MissionForceFinishTask(getActivity(), new ModifyHandler(0,mi), null, mi,0).exe(mi.getId(),0);
					baffleHandler.sendEmptyMessage(0);
				}
				break;
				case 1:
				{
					// Only completion passes the list position to ModifyHandler. Cancel and delete
					// do not.
					new MissionForceFinishTask(getActivity(), new ModifyHandler(1,mi,postion), null, mi,1).exe(mi.getId(),1);
					showHideBaffle(true);
					baffleHandler.sendEmptyMessage(0);
				}
					break;
				case 4://删除任务
				{
					new MissionForceFinishTask(getActivity(), new ModifyHandler(4,mi), null, mi,4).exe(mi.getId(),4);
					baffleHandler.sendEmptyMessage(0);
				}
				break;
				}
			}
		});

		mDialog.setNegativeButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.showDialog();
	}
	
	private void sendMissionUpdateBroad(String id){
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 12);
		intent.putExtra("id", id);
		getActivity().sendBroadcast(intent);
	}
	
	private void sendMissionReadBroad(String id){
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 12);
		intent.putExtra("id", id);
		intent.putExtra("update_mission", 1);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Reloads from the first page.
	 */
	public void refresh(){
		startIndex = 0;
		showRefreshView();
		requestData();
	}
}
