package com.cyvonia.cam.android.needdealt.fragment;

import android.view.View;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import java.util.ArrayList;

// Selection handling of the list fragment: toggles the selected state of
// individual items in each function group, updates the selection count and
// batch mode, and collects the external actions chosen by the user. It also
// provides a helper that returns the meeting data.
public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {
	/**
	 * Adapter whose batch mode and redraws follow selectCount; it is only ever null-checked in
	 * setSelect and cleanOtherSelect, so the per-item toggles assume it has been set.
	 */
	private AllAdapter allAdapter;
	private NeedDealtActivity maActivity;
	
	/**
	 * Flips the selection of one Patcheck in the first group whose function matches, then updates
	 * selectCount and batch mode. The cast assumes that group holds only Patcheck items, and an id
	 * that is not found leaves everything unchanged, with no redraw.
	 */
	public void setSelectCheckAudit(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<Patcheck> array = (ArrayList<Patcheck>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					Patcheck patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect) {
							patcheck.isSelect = false;
							selectCount--;
						} else {
							patcheck.isSelect = true;
							selectCount++;
						}
						// Hiding the bottom bar and leaving batch mode happen only when the count
						// falls to zero or below. The bar is never shown here, so showing it is
						// left to the caller.
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				// Only the first group with this function is searched, even if the id was not in
				// it.
				break;
			}
		}
	}
	
	/**
	 * Same toggle as setSelectCheckAudit, but the group is cast to OvertimeCheckBean.
	 */
	public void setSelectOvertimeFillCheck(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<OvertimeCheckBean> array = (ArrayList<OvertimeCheckBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					OvertimeCheckBean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 填报检查
	 * */
	public void setSelectProjFillCheck(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectFillCheckBean> array = (ArrayList<ProjectFillCheckBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectFillCheckBean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 检查
	 * */
	public void setSelectProjCheck(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectCheckbean> array = (ArrayList<ProjectCheckbean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectCheckbean patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 项目进展
	 */
	public void setSelectProject(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ProjectWork> array = (ArrayList<ProjectWork>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ProjectWork patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelected()) {
							patcheck.setSelected(false);
							selectCount--;
						} else {
							patcheck.setSelected(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Same toggle as setSelectCheckAudit, but the group is cast to PhoneNO.
	 */
	public void setSelectPhone(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<PhoneNO> array = (ArrayList<PhoneNO>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					PhoneNO patcheck = array.get(j);
					if (id.equals(patcheck.getId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 人脸采集
	 * */
	public void setSelectFace(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<CollectFace> array = (ArrayList<CollectFace>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					CollectFace patcheck = array.get(j);
					// id.equals makes a null id throw, whereas a null face id simply does not
					// match.
					if (id.equals(patcheck.getFaceId())) {
						if (patcheck.isSelect()) {
							patcheck.setSelect(false);
							selectCount--;
						} else {
							patcheck.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 考勤审批
	 */
	public void setSelectCheck(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<DataAttend4Aud> array = (ArrayList<DataAttend4Aud>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					DataAttend4Aud attend = array.get(j);
					if (id.equals(attend.getId())) {
						if (attend.isSelect()) {
							attend.setSelect(false);
							selectCount--;
						} else {
							attend.setSelect(true);
							selectCount++;
						}
						if (selectCount <= 0) {
							maActivity.bottomLay.setVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Toggles one ExternalDealtBean. For function 9797 every matching group is searched, so an id
	 * that appears in two groups is toggled once in each and counted twice.
	 */
	public void setSelectExternal(String id, int function){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList.get(i)
						.getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean attend = array.get(j);
					if (id.equals(attend.id)) {
						if (attend.isSelect) {
							attend.isSelect = false;
							selectCount--;
						} else {
							attend.isSelect = true;
							selectCount++;
						}
						if (selectCount <= 0) {
							// External items hide their bar through the activity rather than
							// through bottomLay.
							maActivity.setEBLayoutVisibility(View.GONE);
							allAdapter.setBatch(false);
						}else{
							allAdapter.setBatch(true);
						}
						allAdapter.notifyDataSetChanged();
						break;
					}
				}
				// external groups may be split over several entries
				if (function != 9797) {
					break;
				}
			}
		}
	}
	
	/**
	 * Collects the distinct action names of the selected items in all 9797 groups, in first-seen
	 * order. Duplicates are found by substring search on a comma-joined string, so a name such as
	 * "A" is skipped once "AB" has been added.
	 */
	public ArrayList<String> getSelectExternalActions(){
		String names = "";
		ArrayList<String> actions = new ArrayList<>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFunction() == 9797) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList
						.get(i).getFunctionList();
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					if (ext.isSelect && ext.actionList != null
							&& ext.actionList.size() > 0) {
						for (int k = 0; k < ext.actionList.size(); k++) {
							CustAction type = ext.actionList.get(k);
							if (!names.contains(type.name)) {
								actions.add(type.name);
								names += type.name + ",";
							}
						}
					}
				}
			}
		}
		return actions;
	}
	
	/**
	 * Collects the distinct actions of the selected external items, deduplicated by id, with the
	 * same substring caveat as getSelectExternalActions.
	 */
	public ArrayList<CustAction> getNewSelectExternalActions(){
		String names = "";
		ArrayList<CustAction> actions = new ArrayList<>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFunction() == 9797) {
				ArrayList<ExternalDealtBean> array = (ArrayList<ExternalDealtBean>) mList
						.get(i).getFunctionList();
				// typeid and isAll are reset for each group, so mixed types are judged per group,
				// not across all groups.
				String typeid = "";
				boolean isAll = false;
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					// The first item sets the reference typeid; any later item with a different
					// typeid marks the group as mixed. A null typeid on a later item makes equals
					// return false, and on the first item equals throws.
					if (j == 0) {
						typeid = ext.typeid;
					}else{
						if (!typeid.equals(ext.typeid)) {
							isAll = true;
						}
					}
				}
				for (int j = 0; j < array.size(); j++) {
					ExternalDealtBean ext = array.get(j);
					if (ext.isSelect && ext.actionList != null
							&& ext.actionList.size() > 0) {
						for (int k = 0; k < ext.actionList.size(); k++) {
							CustAction type = ext.actionList.get(k);
							if (!names.contains(type.id)) {
								boolean istar = true;
								if (isAll) {
									// with mixed item types, actions of type 3 or 4 are left out
									if (type.types != null && type.types.size() > 0) {
										for (int l = 0; l < type.types.size(); l++) {
											CustActionType custActionType = type.types.get(l);
											if (custActionType.type == 3
													|| custActionType.type == 4) {
												istar = false;
												break;
											}
										}
										if (istar) {
											actions.add(type);
										}
									}else{
										actions.add(type);
									}
								}else{
									actions.add(type);
								}
							}
							// The id is recorded even when the action was filtered out, so a later
							// item cannot add that action back.
							names += type.id + ",";
						}
					}
				}
			}
		}
		return actions;
	}
	
	/**
	 * Sets every item in the matching group or groups to the given selection state. With
	 * isAddCount, the whole group size is added to selectCount regardless of how many items were
	 * already selected; for example, a group of 4 with 1 already selected adds 4, not 3.
	 */
	public void setSelect(int function, boolean select, boolean isAddCount){
		for (int i = 0; i < mList.size(); i++) {
			if (function == mList.get(i).getFunction()) {
				ArrayList<?> array = mList.get(i)
						.getFunctionList();
				if (array != null && array.size() > 0) {
					if (isAddCount) {
						selectCount += array.size();
					}
					for (int j = 0; j < array.size(); j++) {
						// The case numbers must match the item class of each group, or the cast
						// throws ClassCastException. Functions not listed are counted but
						// otherwise left untouched.
						switch (function) {
						case 5:
							((Patcheck) array.get(j)).isSelect = select;
							break;
						case 8:
							((PhoneNO) array.get(j)).setSelect(select);
							break;
						case 1:
							((DataAttend4Aud) array.get(j)).setSelect(select);
							break;
						case 15:
							((ProjectFillCheckBean) array.get(j)).setSelect(select);
							break;
						case 16:
							((ProjectCheckbean) array.get(j)).setSelect(select);
							break;
						case 6:
							((CollectFace) array.get(j)).setSelect(select);
							break;
						case 21:
							((OvertimeCheckBean) array.get(j)).setSelect(select);
							break;
						case 9797:
							((ExternalDealtBean) array.get(j)).isSelect = select;
							break;
						case 9:
							((ProjectWork) array.get(j)).setSelected(select);
							break;
						default:
							break;
						}
					}
				}
				// Only function 9797 continues past its first group, because its items can be
				// spread over several entries.
				if (function != 9797) {
					break;
				}
			}
		}
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears selection in every group whose function differs from the given one, or in all groups
	 * when isAll is set. selectCount is not changed here.
	 */
	public void cleanOtherSelect(int function, boolean isAll){
		for (int i = 0; i < mList.size(); i++) {
			int fakeFun = mList.get(i).getFunction();
			if (isAll || fakeFun != function) {
				ArrayList<?> array = mList.get(i)
						.getFunctionList();
				if (array != null && array.size() > 0) {
					for (int j = 0; j < array.size(); j++) {
						switch (fakeFun) {
						case 5:
							((Patcheck) array.get(j)).isSelect = false;
							break;
						case 8:
							((PhoneNO) array.get(j)).setSelect(false);
							break;
						case 1:
							((DataAttend4Aud) array.get(j)).setSelect(false);
							break;
						case 15:
							((ProjectFillCheckBean) array.get(j)).setSelect(false);
							break;
						case 16:
							((ProjectCheckbean) array.get(j)).setSelect(false);
							break;
						case 6:
							((CollectFace) array.get(j)).setSelect(false);
							break;
						case 21:
							((OvertimeCheckBean) array.get(j)).setSelect(false);
							break;
						case 9797:
							((ExternalDealtBean) array.get(j)).isSelect = false;
							break;
						case 9:
							((ProjectWork) array.get(j)).setSelected(false);
							break;
						default:
							break;
						}
					}
				}
				// The loop stops after the first group it clears unless that group is 9797, so
				// later non-matching groups keep their selections. For example, with groups [1, 5]
				// and function 9, only group 1 is cleared.
				if (fakeFun != 9797) {
					break;
				}
			}
		}
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
	}
	
	// 未开会议获取
	private ArrayList<MeetingBean> getMeetData() {
		// Reads unstarted meetings from the database of the current tenant.
		return CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetingsNoStart();
	}
	
	/**
	 * selectCount is the running number of selected items across all groups. It can drift from the
	 * true count because setSelect adds whole group sizes and cleanOtherSelect never lowers it.
	 */
	private int type, selectCount;
}
