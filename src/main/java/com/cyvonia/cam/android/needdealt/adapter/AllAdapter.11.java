package com.cyvonia.cam.android.needdealt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.expensemanage.task.ExpenseAuditTask;
import com.cyvonia.cam.android.needdealt.activity.AddSignActivity;
import com.cyvonia.cam.android.needdealt.activity.HandlerByCSActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.fragment.AllListFragment;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

// List adapter for pending-work items: click and result handling for the item action buttons
// (form audits, responses, mission views, shift changes and expense audits).
public class AllAdapter extends BaseAdapter {

	private ArrayList<NeedDealtBean> mList;
	private NeedDealtActivity mActivity;
	private Handler baffleHandler;

	private Context mContext;

	public AllListFragment allListFragment;

	private ExternalDealtBean addSignBean;

	private CallBack callback = null;

	private class ExternalDealtActionListener implements
			android.view.View.OnClickListener {
		private CustAction actionBean;
		private ExternalDealtBean externalDealtBean;
		private BlueDialog formDialog;
		private int function;

		public ExternalDealtActionListener(ExternalDealtBean externalDealtBean,
				CustAction actionBean,int function) {
			this.actionBean = actionBean;
			this.externalDealtBean = externalDealtBean;
			this.function = function;
		}

		@SuppressLint("HandlerLeak")
		private Handler postHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Every reply, success or failure, first tells the baffle handler to hide the
				// blocking overlay that was shown before the staff request started.
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:
					// A non-empty staff list routes the user to pick the next handler; an empty or
					// null list falls through to the direct handling path in handler().
					ArrayList datas = (ArrayList) msg.obj;
					if (datas != null && datas.size() > 0) {
						Intent intent = new Intent(mContext,
								HandlerByCSActivity.class);// 单条处理选择活动人
						intent.putExtra("extra_max_content_num",
								actionBean.responselength);
						intent.putExtra("typeid", externalDealtBean.typeid);
						intent.putExtra("id", externalDealtBean.id);
						intent.putExtra("action", actionBean.action);
						intent.putExtra("title", actionBean.name);
						intent.putExtra("requireresponse",
								actionBean.requireresponse);
						intent.putExtra("datas", datas);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						handler();
					}
					break;
				default:
					String str = (String) msg.obj;
					T.showShort(mContext, str);
					break;
				}

				return true;
			}
		});

		@Override
		public void onClick(View v) {

			if (externalDealtBean != null) {
				if (!StringUtil.isEmpty(externalDealtBean.id)) {
					// The older flow fetches staff or handles directly, while the newer flow
					// branches on the action's configured types instead.
					if (!CAMApp.isNewEip) {
						if (actionBean.isrequeststaff) {
							baffleHandler.sendEmptyMessage(0);
							new GetTodoStaffTask(mContext, postHandler, null)
									.exe(externalDealtBean.id);
						} else {
							handler();
						}
					} else {
						newHandler(actionBean,function);
					}
				} else {
					// Without a form id no request can be built, so the click ends with a toast
					// only.
					T.showShort(CAMApp.getInstance(), "单据id为空");
				}
			}
		}

		class AuditHandler extends Handler {
			CustAction action;

			public AuditHandler(CustAction action) {
				this.action = action;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					T.show(mContext, action.name + "成功");
					// A state of 1 means the item is finished and is removed from the list
					// locally; a state of 2 asks the owner to reload through the callback; any
					// other state only redraws.
					int state = (Integer) msg.obj;
					if (state == 1) {// 处理完成
						mList.remove(externalDealtBean);
					} else if (state == 2) {
						// The callback field starts as null and nothing shown here sets it, so a
						// state of 2 depends on it having been assigned elsewhere.
						callback.onRefresh();
					}
					notifyDataSetChanged();
					break;
				case 101:
					String str = (String) msg.obj;
					T.show(mContext, str);
					break;
				default:
					break;
				}
				// The overlay is hidden for every message code, including codes that show nothing.
				baffleHandler.sendEmptyMessage(1);
				super.handleMessage(msg);
			}

		}

		private void newHandler(final CustAction action, int function) {
			// Exactly one type selects the behaviour by its code: 0 submits at once, 1 asks for
			// confirmation first, and 2 to 4 open the audit form screen. Any other code does
			// nothing.
			if (action.types.size() == 1) {
				switch (action.types.get(0).type) {
				case 0:
					baffleHandler.sendEmptyMessage(0);
					new DealWithFormTask(mContext, new AuditHandler(action),
							null).query(externalDealtBean.id,
							externalDealtBean.typeid, action.id, null, null);
					break;
				case 1:
					showFormDialog(action);
					break;
				case 2:
					Intent intent1 = new Intent();
					intent1.putExtra("formid", externalDealtBean.id);
					intent1.putExtra("typeid", externalDealtBean.typeid);
					intent1.putExtra("action", action);
					intent1.putExtra("function", function);
					intent1.setClass(mContext, CustomFormAuditActivity.class);
					// Request code 201 is started from the activity, so the activity receives the
					// audit form's result, not this adapter.
					mActivity.startActivityForResult(intent1,
							201);
					break;
				case 3:
					Intent intent2 = new Intent();
					intent2.putExtra("formid", externalDealtBean.id);
					intent2.putExtra("typeid", externalDealtBean.typeid);
					intent2.putExtra("action", action);
					intent2.putExtra("function", function);
					intent2.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent2,
							201);
					break;
				case 4:
					Intent intent = new Intent();
					intent.putExtra("formid", externalDealtBean.id);
					intent.putExtra("typeid", externalDealtBean.typeid);
					intent.putExtra("function", function);
					intent.putExtra("action", action);
					intent.setClass(mContext, CustomFormAuditActivity.class);
					mActivity.startActivityForResult(intent,
							201);
					break;
				default:
					break;

				}
			} else if (action.types.size() > 1) {
				Intent intent = new Intent();
				intent.putExtra("formid", externalDealtBean.id);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("function", function);
				intent.putExtra("action", action);
				intent.setClass(mContext, CustomFormAuditActivity.class);
				mActivity.startActivityForResult(intent, 201);
			} else {
				// An empty type list submits straight away with no confirmation, the same as type
				// 0.
				baffleHandler.sendEmptyMessage(0);
				new DealWithFormTask(mContext, new AuditHandler(action), null)
						.query(externalDealtBean.id, externalDealtBean.typeid,
								action.id, null, null);
			}
		}

		public void showFormDialog(final CustAction action) {
			formDialog = new BlueDialog(mActivity);
			formDialog.setCanceledOnTouchOutside(true);
			formDialog.setTitle("提示");
			formDialog.setCancelable(false);
			String message = "";
			// The dialog text comes from the first type only; with no types the message is an
			// empty string.
			if (action.types != null && action.types.size() > 0) {
				message = action.types.get(0).message;
			}
			formDialog.setMessage(message);
			// The positive slot carries the cancel text and only dismisses, while the negative
			// slot carries the confirm text and submits; the string resources are swapped
			// deliberately to match.
			formDialog.setPositiveButton(R.string.dialog_negative,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							formDialog.dismiss();
						}
					});
			formDialog.setNegativeButton(R.string.dialog_positive,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The overlay is shown before the task starts, and AuditHandler hides
							// it again on any reply.
							baffleHandler.sendEmptyMessage(0);
							new DealWithFormTask(mContext, new AuditHandler(
									action), null).query(externalDealtBean.id,
									externalDealtBean.typeid, action.id, null,
									null);
							formDialog.dismiss();
						}

					});
			formDialog.showDialog();
		}

		private void handler() {
			// For action 6003 the bean is stored in addSignBean before staff selection, because
			// the fragment's result for request 1006 has to know which item it applies to.
			if (actionBean.action == 6003) {
				addSignBean = externalDealtBean;
				Intent intent = new Intent(mContext, SelectStaffActivity.class);
				allListFragment.startActivityForResult(intent,
						1006);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (actionBean.responselength > 0) {
				Intent intent = new Intent(mContext, ResponseActivity.class);// 不要活动人
				if (actionBean.action == 6002) {
					intent = new Intent(mContext, AddSignActivity.class);
				}
				intent.putExtra("extra_max_content_num",
						actionBean.responselength);
				intent.putExtra("typeid", externalDealtBean.typeid);
				intent.putExtra("id", externalDealtBean.id);
				intent.putExtra("action", actionBean.action);
				intent.putExtra("opinioncount", actionBean.opinionCount);
				intent.putExtra("ableaduitopinion", actionBean.ableAduitOpinion);
				intent.putExtra("requireresponse", actionBean.requireresponse);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// Action 6002 without text input still needs staff chosen first, under request
				// code 1001, with the bean stored the same way as for 6003.
				if (actionBean.action == 6002) {
					addSignBean = externalDealtBean;
					Intent intent = new Intent(mContext,
							SelectStaffActivity.class);
					allListFragment.startActivityForResult(intent,
							1001);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					baffleHandler.sendEmptyMessage(0);
					// Any other action is submitted immediately with no response text.
					new HandleExternalTodoTask(mContext, new AgreeHandler(
							externalDealtBean, 9797), null).exe(
							externalDealtBean.id, actionBean.action, null,
							false);
				}

			}
		}

	}

	/**
	 * On success this broadcasts a list filter update with function 20 and the item id, so the
	 * list can drop the handled entry.
	 */
	private class PostHandler extends Handler {
		private String id;

		public PostHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(Message msg) {
			// The null check lets this handler run even when no overlay handler was set.
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function",
						20);
				intent.putExtra("id", id);
				mContext.sendBroadcast(intent);
				break;
			default:
				String str = (String) msg.obj;
				T.showShort(CAMApp.getInstance(), str);
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Same as PostHandler but broadcasts function 22.
	 */
	private class CAPostHandler extends Handler {
		private String id;

		public CAPostHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(Message msg) {
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 22);
				intent.putExtra("id", id);
				mContext.sendBroadcast(intent);
				break;
			default:
				String str = (String) msg.obj;
				T.showShort(CAMApp.getInstance(), str);
				break;
			}
			super.handleMessage(msg);
		}

	}

	class LocationPickSubmit extends BaseAsyncTask {
		Map<String, Object> locMap;

		public LocationPickSubmit(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> maps,
				Map<String, Object> locMap) {
			super(context, handler, maps);
			this.locMap = locMap;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// A cancelled task must not broadcast or toast; the superclass call above still runs
			// first.
			if (isCancelled()) {
				// 如果任务被取消，则直接返回
				return;
			}
			if (Helper.check(jsonObject)) {
				// The broadcast id is taken from the submitted map's "locationid", not from the
				// response.
				String locId = (String) locMap.get("locationid");
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 10);
				intent.putExtra("id", locId);
				mContext.sendBroadcast(intent);
				T.showShort(CAMApp.getInstance(), "采集成功");
			} else {
				T.showShort(CAMApp.getInstance(), "提交失败");
			}
		}
	}

	private class ChangShiftOnclick implements View.OnClickListener {
		ActionBean actionBean;
		ChangeShift data;

		public ChangShiftOnclick(ActionBean actionBean, ChangeShift data) {
			this.actionBean = actionBean;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// When the action has rows to fill in, the audit screen collects them and the result
			// returns to the activity under request 101; otherwise the action is submitted here.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(mContext, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				intent.putExtra("auditid", data.getId());
				intent.putExtra("function", 18);
				intent.putExtra("type", 100);
				((Activity) mContext).startActivityForResult(intent,
						101);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			} else {
				// A non-empty dialog message means the user must confirm before submitting; an
				// empty one submits at once.
				if (!StringUtil.isEmpty(actionBean.dialogMessge)) {
					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCancelable(false);
					mDialog.setTitle("提示");
					mDialog.setMessage(actionBean.dialogMessge);
					mDialog.setPositiveButton("取消",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton("确定",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									baffleHandler.sendEmptyMessage(0);
									new ChangeShiftAuditTask(mContext,
											new ChangShiftHandler(actionBean,
													data), null)
											.changeShiftAudit(data.getId(),
													actionBean.action, null);
								}
							});
					mDialog.showDialog();
				} else {
					baffleHandler.sendEmptyMessage(0);
					new ChangeShiftAuditTask(mContext, new ChangShiftHandler(
							actionBean, data), null).changeShiftAudit(
							data.getId(), actionBean.action, null);
				}
			}

		}
	}

	private class ChangShiftHandler extends Handler {

		ActionBean actionBean;
		ChangeShift data;

		public ChangShiftHandler(ActionBean actionBean, ChangeShift data) {
			this.actionBean = actionBean;
			this.data = data;
		}

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The overlay is hidden only for a non-null message, though in practice the message is
			// never null here.
			if (msg != null) {
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 18);
					intent.putExtra("id", data.getId());
					// The success broadcast uses function 18 with state 2 so the list can mark the
					// shift change as handled.
					intent.putExtra("state", 2);
					mContext.sendBroadcast(intent);
					// A server message, when present, replaces the default "<action name>
					// succeeded" toast.
					if (StringUtil.isEmpty((String) msg.obj)) {
						T.showShort(CAMApp.getInstance(), actionBean.name
								+ "成功");
					} else {
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					}
					break;
				case 1:
					// Failure text is shown only if the payload really is a String.
					if (msg.obj != null && msg.obj instanceof String) {
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					}
					break;
				default:
					break;
				}
			}
		}

	}

	class MissionItemOnclick implements View.OnClickListener {
		NewMission mi;
		boolean isparent;

		public MissionItemOnclick(NewMission mi, boolean isparent) {
			this.mi = mi;
			this.isparent = isparent;
		}

		@Override
		public void onClick(View v) {
			// The map's "id" is overwritten below when isparent is set, so the parent task id is
			// the one that is sent.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", mi.id);
			Intent intent = new Intent();
			intent.setClass(mContext, NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 14);
			if (isparent) {
				map.put("id", mi.parenttaskId);
				intent.putExtra("missionid", mi.parenttaskId);
			} else {
				map.put("id", mi.id);
				intent.putExtra("missionid", mi.id);
			}
			intent.putExtra("map", map);
			// Mission mode 0 opens the completion view script; any other mode opens the project
			// detail script.
			if(CAMApp.missionMode == 0){
				intent.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
			}else{
				intent.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
			}
			mContext.startActivity(intent);
		}
	}

	// 费用审批
	private class BaoXiaoActionListener implements
			android.view.View.OnClickListener {
		private ActionBean actionBean;
		private BaoXiaoBean bean;

		public BaoXiaoActionListener(ActionBean actionBean, BaoXiaoBean bean) {
			this.actionBean = actionBean;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(mContext, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				JSONArray jsonArrayu = BusinessUtil.toJSONArray(bean.ccs);
				// Cc recipients are passed only when the bean allows adding them and the
				// conversion returned an array.
				if (jsonArrayu != null && bean.isaddccs) {
					intent.putExtra("extra_cc", jsonArrayu.toString());
				}
				intent.putExtra("auditid", bean.id);
				intent.putExtra("function", 24);
				intent.putExtra("type", 12);
				((Activity) mContext).startActivityForResult(intent,
						9700);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			} else {
				baffleHandler.sendEmptyMessage(0);
				// The ccs local is never used, so the direct submit sends no cc list.
				if (bean.isaddccs) {
					ArrayList<String> ccs = bean.ccs;
				}
				// The direct submit sends an empty opinion string and no attachments; AgreeHandler
				// is tagged with function 24 to match the audit-screen path.
				new ExpenseAuditTask(mContext, new AgreeHandler(bean,
						24), null)
						.submit(bean.id, actionBean.action, "", null, null,
								null);
			}
		}

	}
}
