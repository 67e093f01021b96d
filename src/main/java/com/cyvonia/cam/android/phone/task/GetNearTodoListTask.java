package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.todo.TodoUtils;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearTodoListTask extends BaseAsyncTask {

	public GetNearTodoListTask(Context c, Handler handlerObj,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(c, handlerObj, mapRef);

	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task posts nothing, so the Handler gets neither a success nor a failure
		// message.
		if (isCancelled()) {
			return;
		}

		if (Helper.check(json)) {

			JSONArray typetArr = json.optJSONArray("todos");
			ArrayList<Todobean> todolist = new ArrayList<Todobean>();
			if (typetArr != null) {
				for (int i = 0; i < typetArr.length(); i++) {
					JSONObject todoObj;
					try {
						// A JSONException while reading this entry is caught below, so only this
						// entry is skipped and the loop goes on with the next one.
						todoObj = (JSONObject) typetArr.get(i);
						int function = todoObj.optInt("function", 9797);
						String title = todoObj.optString("title");
						JSONObject contentObj = todoObj.optJSONObject("contents");
						// Entries without a "contents" object are dropped entirely rather than
						// added with an empty object.
						if (null != contentObj) {
							Todobean todo = new Todobean();
							todo.setFunction(function);
							todo.setTitle(title);
							switch (function) {
							case 1:
								DataAttend4Aud attendontent = TodoUtils
										.getCheckin(contentObj);
								todo.setObject(attendontent);
								todo.setId(attendontent.getId());
								todo.setAuditTypeList(JSONUtils
										.getAuditType(json));
								break;
							case 2:
								Map<String, Object> leavecontent = TodoUtils
										.getLeave(contentObj);
								todo.setObject(leavecontent);
								// The leave parser returns a map, so the id is read from its "id"
								// key and cast to String; the location case does the same with
								// "locationid".
								todo.setId((String) leavecontent.get("id"));
								break;
							case 3:
								OverTimeBean overcontent = TodoUtils
										.getOverTime(contentObj);
								todo.setObject(overcontent);
								todo.setId(overcontent.getId());
								break;
							case 4:
								Business bcontent = TodoUtils
										.getBusiness(contentObj);
								todo.setObject(bcontent);
								todo.setId(bcontent.getId());
								break;
							case 5:
								Patcheck patcheck = TodoUtils
										.getPatcheck(contentObj);
								todo.setObject(patcheck);
								todo.setId(patcheck.getId());
								break;
							case 6:
								CollectFace face = TodoUtils
										.getFace(contentObj);
								todo.setObject(face);
								todo.setId(face.getFaceId());
								break;
							case 7:
								AuditListbean bcontentbean = TodoUtils
										.getApply(contentObj);
								todo.setObject(bcontentbean);
								todo.setId(bcontentbean.getId());
								break;
							case 8:
								PhoneNO phoneNOAudit = TodoUtils
										.getPhoneAudit(contentObj);
								todo.setObject(phoneNOAudit);
								todo.setId(phoneNOAudit.getId());

								break;
							case 9:
								ProjectWork projectWork = TodoUtils
										.getProject(contentObj);
								todo.setObject(projectWork);
								todo.setId(projectWork.getId());
								break;
							case 10:
								Map<String, Object> location = TodoUtils
										.getLocation(contentObj);
								todo.setObject(location);
								todo.setId((String) location.get("locationid"));
								break;
							case 15:
								ProjectFillCheckBean projectfillcheck = TodoUtils
										.getProjectFillCheck(contentObj);
								todo.setObject(projectfillcheck);
								todo.setId(projectfillcheck.getId());
								break;
							case 16:
								ProjectCheckbean projectcheckbean = TodoUtils
										.getProjectCheck(contentObj);
								todo.setObject(projectcheckbean);
								todo.setId(projectcheckbean.getId());
								break;
							case 17:
								PatchClock patchClock = TodoUtils.getPatchClock(contentObj);
								todo.setObject(patchClock);
								todo.setId(patchClock.getId());
								break;
							case 18:
								ChangeShift changeShift = TodoUtils.getChangeShift(contentObj);
								todo.setObject(changeShift);
								todo.setId(changeShift.getId());
								break;
							// a todo without a function is handled as an external todo
							case 9797:
							case 19:
                                todo.setId(todoObj.optString("id"));
                                if (CAMApp.isNewEip) {
                                    String typeid = todoObj.optString("typeid");
                                    String typename = todoObj.optString("typename");
                                    JSONArray array = new JSONArray();
                                    array.put(contentObj);
                                    ArrayList<ExternalDealtBean> externalList = JSONUtils.getExternalDealtBeanList(array,
                                            typeid, typename);
                                    if (null != externalList && externalList.size() > 0) {
                                        todo.setObject(externalList.get(0));
                                    }
                                } else {
                                    // In this branch only typename and typeid are copied, and the
                                    // contents object is not read.
                                    ExternalDealtBean meetroom = new ExternalDealtBean();
                                    meetroom.typename = todoObj.optString("typename");
                                    meetroom.typeid = todoObj.optString("typeid");
                                    todo.setObject(meetroom);
                                }

								break;
							case 20:
								MRAuditBean mrAuditBean = TodoUtils.getMrAuditBean(contentObj);
								todo.setObject(mrAuditBean);
								todo.setId(mrAuditBean.getAuditid());
								break;
							case 21:
								OvertimeCheckBean otCheckBean = TodoUtils.getOvertimeCheck(contentObj);
								todo.setObject(otCheckBean);
								todo.setId(otCheckBean.getId());
								break;
							case 22:
								CustomerBean customerBean = TodoUtils.getCustomerAudit(contentObj);
								todo.setObject(customerBean);
								todo.setId(customerBean.getAuditId());
								break;
							case 24:
								BaoXiaoBean baoxiaoBean = TodoUtils.getBaoXiao(contentObj);
								todo.setObject(baoxiaoBean);
								todo.setId(baoxiaoBean.id);
								break;
							case 25:
								RuleChange ruleChange = TodoUtils.getRuleChange(contentObj);
								todo.setObject(ruleChange);
								todo.setId(ruleChange.id);
								break;
							case 26:
								NvwaTodo NvwaBean = TodoUtils.getNvwaTodo(contentObj);
								todo.setObject(NvwaBean);
								todo.setId(NvwaBean.id);
								break;
							case 27:
								AttendanceChatBean attChatBeabList = TodoUtils.getAttChatBeabList(contentObj);
								todo.setObject(attChatBeabList);
								todo.setId(attChatBeabList.id);
								break;
							default:
								break;
							}
							todolist.add(todo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = todolist;
				mHandler.sendMessage(msg);
			}

		} else {
			// The text sent is "explanation" if non-empty, else "message", else an empty string;
			// for example {"message":"x"} sends "x".
			String explanation = json.optString("explanation", "");
			if (explanation.equals("")) {
				explanation = json.optString("message","");
			}
			
			Message msg = new Message();
			msg.obj = explanation;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
}
