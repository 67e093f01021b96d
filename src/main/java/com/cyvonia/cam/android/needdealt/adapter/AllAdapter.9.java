package com.cyvonia.cam.android.needdealt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import org.json.JSONObject;

public class AllAdapter extends BaseAdapter {

	private Context mContext;

	private CallBack callback = null;

	private Handler baffleHandler;
	/**
	 * 直接同意handler
	 * 
	 */
	private class AgreeHandler extends Handler {
		int function;
		Object bean;

		public AgreeHandler(Object bean, int function) {
			this.function = function;
			this.bean = bean;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (function == 1 || function == 2 || function == 6
					|| function == 8 || function == 9 || function == 10) {
				return;
			}

			Intent intent = null;
			switch (function) {
			case 4:
				if (msg != null && msg.obj != null) {
					// 先关闭挡板
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(1);
					}
					JSONObject obj = (JSONObject) msg.obj;
					if (obj != null) {
						if (Helper.check(obj)) {
							T.showShort(CAMApp.getInstance(),
									"审批成功");
							Business bean = (Business) this.bean;
							intent = new Intent("upload_todo_list_filter");
							intent.putExtra("function", function);
							intent.putExtra("id", bean.getId());
							mContext.sendBroadcast(intent);
						} else {
							String s = obj.optString("explanation");
							T.showShort(CAMApp.getInstance(), s);
						}
					}
				}
				break;
			case 5:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					if (Helper.check(obj)) {
						T.showShort(mContext, "已同意");
						Patcheck b = (Patcheck) this.bean;
						CAMApp.getInstance().minusPatchcheckApproval(1);
						intent = new Intent("upload_todo_list_filter");
						intent.putExtra("id", b.getId());
						intent.putExtra("function", 5);
						mContext.sendBroadcast(intent);
					} else {
						String s = obj.optString("explanation");
						if (!StringUtil.isEmpty(s)) {
							T.showShort(mContext, s);
						} else {
							T.showShort(mContext, "审批失败，请稍候再试");
						}
					}
				}
				break;
			case 7:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				if (msg.what == 0) {
					AuditListbean bean = (AuditListbean) this.bean;
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", bean.getId());
					mContext.sendBroadcast(intent);
					T.showShort(mContext, "审批成功");
				} else {
					T.showShort(mContext, (String) msg.obj);
				}

				break;
			case 11:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					MeetingBean bean = (MeetingBean) this.bean;
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", bean.getId());
					mContext.sendBroadcast(intent);
					break;
				case 101:
					T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
					break;
				default:
					break;
				}

				break;
			case 17:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject d = (JSONObject) msg.obj;
				if (d != null) {
					if (Helper.check(d)) {
						T.showShort(mContext, "已同意");
						PatchClock b = (PatchClock) this.bean;
						CAMApp.getInstance().minusPatchcheckApproval(1);
						intent = new Intent("upload_todo_list_filter");
						intent.putExtra("id", b.getId());
						intent.putExtra("function", 17);
						mContext.sendBroadcast(intent);
					} else {
						String s = d.optString("explanation");
						if (!StringUtil.isEmpty(s)) {
							T.showShort(mContext, s);
						} else {
							T.showShort(mContext, "审批失败，请稍候再试");
						}
					}
				}
				break;
			case 18:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 18);
					intent.putExtra("id", ((ChangeShift) bean).getId());
					intent.putExtra("state", 2);
					mContext.sendBroadcast(intent);
					if (((ChangeShift) bean).getState() == 1) {
						if (((ChangeShift) bean).getType() == 1) {
							T.showShort(CAMApp.getInstance(),
									"已同意换班");
						} else {
							T.showShort(CAMApp.getInstance(),
									"已同意替班");
						}
					} else {
						T.showShort(CAMApp.getInstance(),
								"审批成功");
					}
					break;
				case 1:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(),
								(String) msg.obj);
					break;
				default:
					break;
				}

				break;
			case 24:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject json = (JSONObject) msg.obj;
				String msgString = Helper.getErrReason(json);
				if (Helper.check(json)) {
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 24);
					intent.putExtra("id", ((BaoXiaoBean) bean).id);
					mContext.sendBroadcast(intent);
					T.showShort(CAMApp.getInstance(), msgString);
				} else {
					T.showShort(mContext, msgString);
				}
				break;
			case 3:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					T.showShort(CAMApp.getInstance(),
							"审批成功");

					String id = msg.getData().getString("id");
					Intent inte = new Intent("upload_todo_list_filter");
					inte.putExtra("function", function);
					inte.putExtra("id", id);
					inte.putExtra("action", msg.arg1);
					mContext.sendBroadcast(inte);
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(),
								(String) msg.obj);
					break;
				case 4:
					T.showShort(CAMApp.getInstance(),
							"取消操作");
					break;
				default:
					break;
				}
				break;
			case 9797:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				switch (msg.what) {
				case 0:
					ExternalDealtBean bea = (ExternalDealtBean) this.bean;
					Intent intent2 = new Intent("upload_todo_list_filter");
					intent2.putExtra("function", function);
					intent2.putExtra("typeid", bea.typeid);
					intent2.putExtra("id", bea.id);
					intent2.putExtra("action", msg.arg1);
					mContext.sendBroadcast(intent2);
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof String)
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					break;
				case 4:
					T.showShort(CAMApp.getInstance(), "操作取消");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		};
	}

	/**
	 * 换班审批
	 * 
	 * 
	 */
	private class ShiftRejectHandler extends Handler {
		Object bean;

		public ShiftRejectHandler(Object bean) {
			this.bean = bean;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 先关闭挡板
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 18);
				intent.putExtra("id", ((ChangeShift) bean).getId());
				intent.putExtra("state", 2);
				mContext.sendBroadcast(intent);
				if (((ChangeShift) bean).getState() == 1) {

					T.showShort(CAMApp.getInstance(), "已拒绝换班");
				} else {
					T.showShort(CAMApp.getInstance(), "审批成功");
				}
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof String)
					T.showShort(CAMApp.getInstance(), (String) msg.obj);
				break;
			default:
				break;

			}
		}
	}

	private class SelectOnclick implements View.OnClickListener {
		int function;
		Object bean;

		public SelectOnclick(Object bean, int function) {
			this.bean = bean;
			this.function = function;
		}

		@Override
		public void onClick(View v) {
			switch (function) {
			case 6:
				callback.onListenseleFile(((CollectFace) bean).getFaceId(), function);
				break;
			case 5:
				callback.onListenseleFile(((Patcheck) bean).getId(), function);
				break;
			case 1:
				DataAttend4Aud att = (DataAttend4Aud) bean;
				if (noLeaveUnaudit(att, false)) {
					callback.onListenseleFile(att.getId(), function);
				}
				break;
			case 16:
				callback.onListenseleFile(((ProjectCheckbean) bean).getId(), function);
				break;
			case 21:
				callback.onListenseleFile(((OvertimeCheckBean) bean).getId(), function);
				break;
			case 15:
				callback.onListenseleFile(((ProjectFillCheckBean) bean).getId(), function);
				break;
			case 8:
				callback.onListenseleFile(((PhoneNO) bean).getId(), function);
				break;
			case 9:
				callback.onListenseleFile(((ProjectWork) bean).getId(), function);
				break;
			case 9797:
				callback.onListenseleFile(((ExternalDealtBean) bean).id, function);
				break;
			default:
				break;
			}
		};
	}
}
