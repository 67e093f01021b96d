package com.cyvonia.cam.android.needdealt.fragment;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimeCheckRejectActivity;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AllAdapter;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.patchcheck.activity.BatAgreeActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckRejectActvity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phonenumber.activity.PhoneRejectActvity;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.project.activity.FillCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.ProjectCheckAutitTask;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List fragment that batch-approves or batch-rejects the selected items of one function group at a
 * time; curFunction chooses the group, and the value -1 matches no case, so neither listener does
 * anything until it is set.
 */
public class AllListFragment extends AllTodoListFragment<NeedDealtBean> {


	/**
	 * Approve button handler. Each case collects the selected items of its own function group and
	 * submits them all together.
	 */
	class PassListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The baffle is shown before any request starts. Cases 6 and 8 send nothing when no
			// ids are selected, so the baffle is left to be dismissed elsewhere.
			baffleHandler.sendEmptyMessage(0);
			switch (curFunction) {
				case 15 :
					JSONArray array = getProjectFillCheckIds();
					// For fill checks, approval is sent as action 0, while the project and
					// project-check cases send action 1.
					int operatetype = 0;
					ProjectAutitTask porjectTask = new ProjectAutitTask(
							getActivity(), auditHandler, null);
					HttpPost req = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.FillCheckAudit));
					JSONObject object = new JSONObject();
					try {
						object.put("action", operatetype);
						object.put("ids", array);
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						porjectTask.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 5 :
					// Batch agree for this group opens a separate screen, so message 1 is sent
					// right after message 0 before leaving the list.
					baffleHandler.sendEmptyMessage(1);
					ArrayList<Patcheck> patList = new ArrayList<Patcheck>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 5) {
							ArrayList<Patcheck> functionList = (ArrayList<Patcheck>) mList
									.get(i).getFunctionList();
							for (Patcheck p : functionList) {
								if (p.isSelect) {
									patList.add(p);
								}
							}
							// Only the first group whose function matches is read; any later group
							// with the same function is ignored.
							break;
						}
					}
					Intent baIntent = new Intent();
					// The selected Patcheck objects are placed in the extra as a whole list, so
					// the receiving screen gets the item beans and not just their ids.
					baIntent.putExtra("list", patList);
					baIntent.putExtra(
							"function",
							5);
					baIntent.setClass(getActivity(), BatAgreeActivity.class);
					// Request code 9797 lets the host activity recognise the result of this screen
					// in onActivityResult.
					getActivity().startActivityForResult(baIntent, 9797);
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 6 :
					array = getFaceIds();
					if (array != null && array.length() > 0) {
						FaceHttp.post(getActivity(),
								auditHandler, array, 0, null);
					}
					break;
				case 8 :
					array = getPhoneIds();
					if (array != null && array.length() > 0) {
						PhoneHttp.post(auditHandler, getActivity(), 1,
								null, array);
					}
					break;
				case 9 :
					array = getProjectIds();
					porjectTask = new ProjectAutitTask(getActivity(),
							auditHandler, null);
					req = new HttpPost(CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.ProjectAudit));
					object = new JSONObject();
					try {
						object.put("action", 1);
						object.put("ids", array);
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						porjectTask.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 16 :
					// Each selected project check is sent as its own object holding id, workcount
					// and postname, not as a bare id, because the server needs the work count and
					// post for each entry.
					array = new JSONArray();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getFunction() == 16) {
							ArrayList<ProjectCheckbean> fillList = (ArrayList<ProjectCheckbean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectCheckbean bean = fillList.get(j);
								if (bean.isSelect()) {
									try {
										JSONObject obj = new JSONObject();
										obj.put("id", bean.getId());
										obj.put("workcount", bean.getWorkCount());
										obj.put("postname", bean.getPostName());
										array.put(obj);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
							break;
						}
					}
					ProjectCheckAutitTask task = new ProjectCheckAutitTask(
							getActivity(), auditHandler, null);
					req = new HttpPost(CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.ProjectCheckAudit));
					object = new JSONObject();
					try {
						object.put("action", 1);
						object.put("audits", array);
						// The full request body is logged before it is sent.
						CAMLog.d("ProjectCheckAudit", object.toString());
						StringEntity reqEntity = new StringEntity(
								object.toString(), "utf-8");
						req.setEntity(reqEntity);
						task.execute(new HttpJson(req));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case 21 :
					array = new JSONArray();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 21) {
							ArrayList<OvertimeCheckBean> functionList = (ArrayList<OvertimeCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								OvertimeCheckBean overtimecheck = functionList
										.get(j);
								if (overtimecheck.isSelect()) {
									array.put(overtimecheck.getId());
								}
							}
							break;
						}
					}
					OvertimeCheckRejectTask overtimetask = new OvertimeCheckRejectTask(
							getActivity(), auditHandler, null);
					// Overtime approval goes through the reject task's agree call with an empty
					// opinion string.
					overtimetask.agree("", array);
					break;
			}
		}
	}

	/**
	 * Reject button handler. Most cases open a reject screen that asks for the reason, passing the
	 * selected ids or beans together with the function number.
	 */
	class RejectListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (curFunction) {
				case 15 :
					// The map is keyed by id, so an id that appears twice ends up as a single
					// entry holding the last bean seen.
					HashMap<String, ProjectFillCheckBean> fills = new HashMap<String, ProjectFillCheckBean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 15) {
							ArrayList<ProjectFillCheckBean> fillList = (ArrayList<ProjectFillCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectFillCheckBean bean = fillList.get(j);
								if (bean.isSelect()) {
									fills.put(bean.getId(), bean);
								}
							}
							break;
						}
					}
					Intent fillIntent = new Intent();
					fillIntent.setClass(maActivity,
							FillCheckRejectActivity.class);
					fillIntent.putExtra("function",
							15);
					fillIntent.putExtra("fillchecks", fills);
					maActivity.startActivity(fillIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 5 :
					ArrayList<String> patList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 5) {
							ArrayList<Patcheck> functionList = (ArrayList<Patcheck>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								Patcheck pat = functionList.get(j);
								if (pat.isSelect) {
									patList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent intent = new Intent();
					// from = 3 tells the reject screen that it was opened from this list.
					intent.putExtra("from", 3);
					intent.putExtra("ids", patList);
					intent.putExtra("function",
							5);
					intent.setClass(getActivity(), PatcheckRejectActvity.class);
					// Request code 9797 matches the one used by the batch agree screen.
					getActivity().startActivityForResult(intent, 9797);
					getActivity().overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 6 :
					// 显示拒绝对话框
					showFaceDialog();
					break;
				case 8 :
					ArrayList<String> phoneList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 8) {
							ArrayList<PhoneNO> functionList = (ArrayList<PhoneNO>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								PhoneNO pat = functionList.get(j);
								if (pat.isSelect()) {
									phoneList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent phoneIntent = new Intent();
					phoneIntent.putExtra("function", 8);
					phoneIntent.putExtra("ids", phoneList);
					phoneIntent.setClass(getActivity(),
							PhoneRejectActvity.class);
					maActivity.startActivity(phoneIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 9 :
					ArrayList<String> proList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 9) {
							ArrayList<ProjectWork> functionList = (ArrayList<ProjectWork>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								ProjectWork pat = functionList.get(j);
								if (pat.isSelected()) {
									proList.add(pat.getId());
								}
							}
							break;
						}
					}
					Intent proIntent = new Intent();
					proIntent.putExtra("function",
							9);
					proIntent.putExtra("ids", proList);
					proIntent.setClass(getActivity(),
							ProjectRejectActivity.class);
					maActivity.startActivity(proIntent);
					maActivity.overridePendingTransition(
							R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 16 :
					HashMap<String, ProjectCheckbean> projs = new HashMap<String, ProjectCheckbean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i).getFunction() == 16) {
							ArrayList<ProjectCheckbean> fillList = (ArrayList<ProjectCheckbean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < fillList.size(); j++) {
								ProjectCheckbean bean = fillList.get(j);
								if (bean.isSelect()) {
									projs.put(bean.getId(), bean);
								}
							}
							break;
						}
					}
					Intent profillIntent = new Intent();
					profillIntent.setClass(maActivity, ProjectCheckRejectActivity.class);
					profillIntent.putExtra("function", 16);
					profillIntent.putExtra("projectchecks", projs);
					maActivity.startActivity(profillIntent);
					maActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 21 :

					HashMap<String, OvertimeCheckBean> overtimes = new HashMap<String, OvertimeCheckBean>();
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i)
								.getFunction() == 21) {
							ArrayList<OvertimeCheckBean> functionList = (ArrayList<OvertimeCheckBean>) mList
									.get(i).getFunctionList();
							for (int j = 0; j < functionList.size(); j++) {
								OvertimeCheckBean overtimecheck = functionList
										.get(j);
								if (overtimecheck.isSelect()) {
									overtimes.put(overtimecheck.getId(),
											overtimecheck);
								}
							}
							break;
						}
					}
					Intent overtimeIntent = new Intent();
					overtimeIntent.setClass(maActivity, OvertimeCheckRejectActivity.class);
					overtimeIntent.putExtra("overtimechecks", overtimes);
					overtimeIntent.putExtra("function", 21);
					maActivity.startActivity(overtimeIntent);
					maActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
			}
		}

	}

	/**
	 * Bottom-bar handler for external to-do items, which are grouped under function 9797.
	 * actionStr holds the button label, and action is set only for new-EIP action buttons.
	 */
	private class ExternalBatchListener implements View.OnClickListener {
		private String actionStr;
		private CustAction action;

		public ExternalBatchListener(String s, CustAction action) {
			actionStr = s;
			this.action = action;
		}

		@Override
		public void onClick(View arg0) {
			switch (actionStr) {
			// Select all: every external item is selected and the bottom bar is rebuilt from the
			// actions offered by the selected items.
			case "\u5168\u9009":
				setSelect(9797, true, true);
				allAdapter.setBatch(true);
				ArrayList<String> actionList = getSelectExternalActions();
				ArrayList<CustAction> newActionList = getNewSelectExternalActions();
				maActivity.buttonsLayout.removeAllViews();
				if (CAMApp.isNewEip) {
					ViewGroup.LayoutParams params = null;
					// Buttons take a quarter of the bar width by default. When there are fewer
					// than four buttons in total, the width is split evenly among them; for
					// example, 2 fixed buttons plus 1 action gives layoutW / 3.
					int w = maActivity.lp.layoutW / 4;
					if ((2 + newActionList.size()) < 4
							&& newActionList.size() > 0) {
						w = maActivity.lp.layoutW
								/ (2 + newActionList.size());
					}
					// The two fixed buttons come first: select all, then cancel.
					for (int z = 0; z < 2; z++) {
						String str = z == 0 ? "\u5168\u9009"
								: "\u53d6\u6d88";
						View view = LayoutInflater.from(getActivity()).inflate(
								R.layout.external_bottombtns_item, null);
						TextView tView = (TextView) view.findViewById(R.id.tv);
						tView.setText(str);
						params = tView.getLayoutParams();
						params.width = w;
						tView.setOnClickListener(new ExternalBatchListener(str,
								null));
						maActivity.buttonsLayout.addView(view);
					}
					for (int i = 0; i < newActionList.size(); i++) {
						CustAction ea = newActionList.get(i);
						if (null != ea) {
							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.external_bottombtns_item,
											null);
							TextView tView = (TextView) view
									.findViewById(R.id.tv);
							tView.setText(ea.name);
							params = tView.getLayoutParams();
							params.width = w;
							tView.setOnClickListener(new ExternalBatchListener(
									"", ea));
							maActivity.buttonsLayout.addView(view);
						}

					}
				} else {
					// Each add at index 0 pushes the earlier entry right, so cancel ends up first
					// and select all second.
					actionList.add(0, "\u5168\u9009");
					actionList.add(0, "\u53d6\u6d88");
					int w = maActivity.lp.layoutW / 4;
					// The list already includes the two fixed labels, so the width divisor counts
					// them too.
					if (actionList.size() < 4 && actionList.size() > 0) {
						w = maActivity.lp.layoutW / (actionList.size());
					}
					for (int i = 0; i < actionList.size(); i++) {
						String s = actionList.get(i);
						// Empty labels get no button, but they are still counted in the width
						// above.
						if (!TextUtils.isEmpty(s)) {
							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.external_bottombtns_item,
											null);
							TextView tView = (TextView) view
									.findViewById(R.id.tv);
							tView.setText(s);
							ViewGroup.LayoutParams params = tView
									.getLayoutParams();
							params.width = w;
							tView.setOnClickListener(new ExternalBatchListener(
									s, null));
							maActivity.buttonsLayout.addView(view);
						}

					}
				}
				// Selections in every other function group are cleared, so a batch action only
				// ever covers external items.
				cleanOtherSelect(9797, false);
				break;
			case "\u53d6\u6d88":
				// Cancel resets the selection count, hides the external bottom bar and leaves
				// batch mode.
				selectCount = 0;
				maActivity.setEBLayoutVisibility(View.GONE);
				setSelect(9797, false, false);
				allAdapter.setBatch(false);
				break;
			default:
				// Any other label is an action button. The list is rebuilt on every click, and -1
				// marks that no response length has been found yet.
				submitList = new ArrayList<ExternalDealtBean>();
				responselength = -1;
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i)
							.getFunction() == 9797) {
						ArrayList<ExternalDealtBean> functionList = mList.get(
								i).getFunctionList();
						if (functionList != null && functionList.size() > 0) {
							for (int j = 0; j < functionList.size(); j++) {
								ExternalDealtBean eb = functionList.get(j);
								if (eb.isSelect && eb.actionList != null
										&& eb.actionList.size() > 0) {
									for (int k = 0; k < eb.actionList.size(); k++) {
										// Under new EIP an item's action is matched by id;
										// otherwise it is matched by display name.
										if (CAMApp.isNewEip) {
											if (action.id
													.equals(eb.actionList
															.get(k).id)) {
												submitList.add(eb);
												break;
											}
										} else {
											if (actionStr
													.equals(eb.actionList
															.get(k).name)) {
												submitList.add(eb);
												// Across all matching items, the smallest
												// responselength is kept.
												if (responselength == -1) {
													responselength = eb.actionList
															.get(k).responselength;
												} else {
													if (responselength > eb.actionList
															.get(k).responselength) {
														responselength = eb.actionList
																.get(k).responselength;
													}
												}
												// opinionCount and ableAduitopinion are overwritten
												// on every match, so only the last matched item's
												// values remain.
												opinionCount = eb.actionList
														.get(k).opinionCount;
												ableAduitopinion = eb.actionList
														.get(k).ableAduitOpinion;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				if (CAMApp.isNewEip) {

					// Under new EIP nothing is submitted when no selected item offers this action;
					// the old path calls oldEipClick even when the list is empty.
					if (submitList.size() > 0) {
						newHandler(submitList, action);
					}
				} else {
					oldEipClick(actionStr);
				}
				break;
			}
		}
	}

	/**
	 * Select-all or cancel handler for a single function group; result = false clears the
	 * selection and hides the bottom bar.
	 */
	private class AllselectOnclick implements View.OnClickListener {

		int function;
		boolean result;

		public AllselectOnclick(int function, boolean result) {
			this.function = function;
			this.result = result;
		}

		@Override
		public void onClick(View v) {
			if (!result) {
				selectCount = 0;
				maActivity.bottomLay.setVisibility(View.GONE);
				setSelect(function, result, false);
				allAdapter.setBatch(false);
			} else {
				setSelect(function, result, true);
				allAdapter.setBatch(true);
			}
		}
	}
	private int selectCount;
	private boolean ableAduitopinion;
	private int opinionCount;
	private ArrayList<ExternalDealtBean> submitList;
	private int responselength;
	private int curFunction = -1;
    private NeedDealtActivity maActivity;
    private AllAdapter allAdapter;
    private Handler baffleHandler;
    private Handler auditHandler;
}
