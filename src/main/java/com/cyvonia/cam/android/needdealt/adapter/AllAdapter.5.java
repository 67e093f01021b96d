package com.cyvonia.cam.android.needdealt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the to-do screen; each item type has its own set...View method that shows its
 * section of a shared Holder and fills it, so a recycled row keeps whatever an earlier item left
 * visible unless the method resets it.
 */
public class AllAdapter extends BaseAdapter {

	/**
	 * Shows a meeting-room audit; state 0 (pending) builds approve and reject buttons, 1 is
	 * passed, 2 is rejected and shows the reason only when one exists.
	 */
	private void setMRauditView(final Holder holder,
			final MRAuditBean data) {

		holder.mrAuditLayout.setVisibility(View.VISIBLE);
		holder.mr_theme.setText(data.getName());
		holder.mr_time.setText(data.getGroup());
		holder.mr_place.setText(data.getTitle());
		holder.mr_covener.setText(Helper.getPeriodString(
				new Date(data.getStartTime()), new Date(data.getEndTime())));
		holder.mr_applyTv.setText(data.applyName);
		holder.mr_applyTv.setVisibility(View.VISIBLE);
		holder.mr_reasonTv.setVisibility(View.GONE);
		// States other than 0, 1 and 2 leave the status text empty and no buttons shown.
		String stateStr = "";
		// The button row is hidden and emptied first so a recycled row never keeps buttons from a
		// previous item.
		holder.mr_meet_btns.setVisibility(View.GONE);
		holder.mr_addBtnLayout.removeAllViews();
		switch (data.getState()) {
		case 0: {
			stateStr = "待审批";
			holder.mr_meet_btns.setVisibility(View.VISIBLE);
			View btn0 = LayoutInflater.from(mContext).inflate(
					R.layout.btn_mymeets_item, null);
			Button btn = (Button) btn0.findViewById(R.id.btn);
			btn.setText("同意");
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margin params built here are never attached to the button; only the measured
			// width below takes effect.
			int p = DensityUtil.dip2px(mContext, 10);
			param.setMargins(p, 0, p, 0);
			int p2 = DensityUtil.dip2px(mContext, 16);
			// An unattached 14sp TextView is used only to measure the label, so the button width
			// fits the text plus 16dp on each side.
			TextView fakeTv = new TextView(mContext);
			fakeTv.setTextSize(14);
			int textW = (int) fakeTv.getPaint().measureText("同意");
			btn.getLayoutParams().width = textW + 2 * p2;
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Raises the blocking overlay (message 0); PostHandler lowers it with message
					// 1 when the audit finishes.
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(0);
					}
					DoAuditMRTask task = new DoAuditMRTask(mContext,
							new PostHandler(data.getAuditid()), null);
					String code = data.getAuditid();
					// Passes 0 as the approve action; rejecting is done in RejectMRActivity rather
					// than through this task.
					task.exe(code, null, 0);
				}
			});
			holder.mr_addBtnLayout.addView(btn0);

			View btn1 = LayoutInflater.from(mContext).inflate(
					R.layout.btn_mymeets_item, null);
			btn = (Button) btn1.findViewById(R.id.btn);
			btn.setText("驳回");
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p = DensityUtil.dip2px(mContext, 10);
			param.setMargins(p, 0, p, 0);
			p2 = DensityUtil.dip2px(mContext, 16);
			fakeTv = new TextView(mContext);
			fakeTv.setTextSize(14);
			textW = (int) fakeTv.getPaint().measureText("驳回");
			btn.getLayoutParams().width = textW + 2 * p2;
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RejectMRActivity.class);
					intent.putExtra("auditid", data.getAuditid());
					mContext.startActivity(intent);

				}
			});
			holder.mr_addBtnLayout.addView(btn1);

		}
			break;
		case 1:
			stateStr = "已通过";
			break;
		case 2:
			stateStr = "已驳回";
			if (!TextUtils.isEmpty(data.getReason())) {
				holder.mr_reasonTv.setVisibility(View.VISIBLE);
				holder.mr_reasonTv.setText(data.getReason());
			}
			break;
		}
		// Set after the switch so every state, including unknown ones, overwrites the status left
		// by a recycled row.
		holder.mr_titleright.setText(stateStr);
		holder.mrAuditLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AuditMeetingDetailActivity.class);
				intent.putExtra("back", "待办");
				// The whole bean goes in the intent, so MRAuditBean must stay putExtra-compatible.
				intent.putExtra("extra_bean", data);
				mContext.startActivity(intent);

			}
		});
	}

	/**
	 * Shows a meeting the current user takes part in; only the convener gets a cancel button.
	 */
	private void setMeetingView(Holder holder, MeetingBean bean) {

		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		// 会议标题
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv0.setText(bean.getTheme());

		String time = "";
		String address = "";

		address = StringUtil.isEmpty(bean.getPlace()) ? "" : bean.getPlace();// 会议地点
		time = Helper.getPeriodString(new Date(bean.getStarttime()), new Date(
				bean.getFinishtime()));// 会议时间
		holder.tv1.setText(time);
		String manager = bean.getConvener();// 会议主持人

		if (StringUtil.isEmpty(address))
			holder.tv2.setVisibility(View.GONE);
		else {
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(address);
		}

		if (StringUtil.isEmpty(manager))
			holder.tv3.setVisibility(View.GONE);
		else {

			holder.tv3.setVisibility(View.VISIBLE);

			String managerName = GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), manager);
			holder.tv3.setText(managerName);

		}

		// 会议当前状态
		holder.stateTv.setText("未开始");
		// Replaces all paint flags with anti-aliasing alone, which clears any strike-through or
		// underline set on tv0 for another row.
		holder.tv0.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

		// 设置按钮高度
		Helper.setHeightAndWidth(holder.agreeBtn, lp.auditItemButtonH,
				lp.auditItemButtonW);

		// 显示红点

		if (bean.getIsread() == 1) {

			holder.formDot.setVisibility(View.GONE);

		} else {
			holder.formDot.setVisibility(View.VISIBLE);
		}

		// With an empty convener the button row's visibility is left as the recycled row had it.
		if (!StringUtil.isEmpty(bean.getConvener())) {

			if (bean.getConvener().equals(CAMApp.getInstance().getSelfId())) {
				holder.btnLay.setVisibility(View.VISIBLE);
				holder.rejcetBtn.setVisibility(View.GONE);
				holder.agreeBtn.setText("取消");
				// The agree button is relabelled as cancel; code 11 identifies meetings in the
				// listeners and in the refresh broadcast.
				holder.agreeBtn.setOnClickListener(new RejectListener(bean, 11));
			} else {
				holder.btnLay.setVisibility(View.GONE);
			}
		}

		holder.formLay.setOnClickListener(new itemOnclick(bean, 11));

	}

	/**
	 * Shows a task; the parent-task label opens the parent (true) while the row opens the task
	 * itself (false).
	 */
	private void setMissionView(Holder holder, NewMission mission,
			final int position) {
		holder.missionLay.setVisibility(View.VISIBLE);
		holder.titleTv.setText(mission.title);
		holder.subTv.setText(mission.timestr);
		holder.leaderTv.setText(mission.leader);
		holder.progressTv.setText(mission.progress + "%");
		if (!StringUtil.isEmpty(mission.parenttaskName)) {
			holder.parentTv.setText(mission.parenttaskName);
			holder.parentTv.setVisibility(View.VISIBLE);
		} else {
			holder.parentTv.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(mission.urgeorMsg)) {
			holder.urgeorTv.setText(mission.urgeorMsg);
			holder.urgeorTv.setVisibility(View.VISIBLE);
		} else {
			holder.urgeorTv.setVisibility(View.GONE);
		}
		holder.missionLay.setOnClickListener(new MissionItemOnclick(mission,
				false));
		holder.parentTv.setOnClickListener(new MissionItemOnclick(mission, true));

	}

	/**
	 * Shows an external to-do with a selection box; 9797 is the code this type passes to the
	 * listeners.
	 */
	private void setExternalView(Holder holder, ExternalDealtBean bean,
			final int position) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.externalSelect_lay.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		holder.stateTv.setText("");
		holder.tv0.setText(bean.title);
		String content = bean.description;
		if (!StringUtil.isEmpty(content)) {
			holder.tv1.setVisibility(View.VISIBLE);
			holder.tv1.setText(content);
		} else
			holder.tv1.setVisibility(View.GONE);

		if (bean.isSelect)
			holder.img_externalSelect
					.setBackgroundResource(R.drawable.item_selected);
		else
			holder.img_externalSelect
					.setBackgroundResource(R.drawable.item_unselect);
		holder.externalSelect_lay.setOnClickListener(new SelectOnclick(bean,
				9797));
		// In batch mode a tap on the row toggles selection instead of opening the item.
		if (isBatch)
			holder.formLay.setOnClickListener(new SelectOnclick(bean, 9797));
		else {
			holder.formLay.setOnClickListener(new itemOnclick(bean, 9797));

		}
		// 每个任务指定一个FormLayout,分别控制
		ArrayList<CustAction> trustInfos = bean.actionList;

		if (trustInfos != null && trustInfos.size() > 0) {
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			// Cleared before adding so rebinding a recycled row does not duplicate buttons.
			holder.buttonsLayout.removeAllViews();
			for (int i = 0; i < trustInfos.size(); i++) {
				CustAction beanTmp = trustInfos.get(i);
				// Null entries are skipped, so fewer buttons than list entries may appear.
				if (beanTmp != null) {
					View btn0 = LayoutInflater.from(mContext).inflate(
							R.layout.external_btns_item, null);
					Button btn = (Button) btn0.findViewById(R.id.btn);
					btn.setText(beanTmp.name);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					int p = DensityUtil.dip2px(mContext, 10);
					param.setMargins(p, 0, p, 0);
					int p2 = DensityUtil.dip2px(mContext, 8);
					int p3 = DensityUtil.dip2px(mContext, 4);
					btn.setPadding(p2, p3, p2, p3);
					btn.setLayoutParams(param);
					// Each button carries both the item and its own action, plus the row position.
					btn.setOnClickListener(new ExternalDealtActionListener(bean,
							beanTmp, position));
					holder.buttonsLayout.addView(btn0);
				}
			}
		} else {
			holder.externalBtnParent.setVisibility(View.GONE);
		}
	}

	// 自定义审批
	private void setPhoneApprovalView(Holder holder, ExternalDealtBean bean,
			final int position) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.tv_phoneApprovalTitle.setVisibility(View.VISIBLE);
		holder.stateTv.setText(bean.state);
		holder.tv_phoneApprovalTitle.setText(bean.title);
		String content = bean.description;
		if (!StringUtil.isEmpty(content)) {
			holder.tv_phoneApprovalContent.setVisibility(View.VISIBLE);
			holder.tv_phoneApprovalContent.setText(content);
		} else
			holder.tv_phoneApprovalContent.setVisibility(View.GONE);
		holder.formLay.setOnClickListener(new itemOnclick(bean, 19));
		holder.externalBtnParent.setVisibility(View.GONE);
	}

	// 规则变更
	private void setRuleChageView(Holder holder, RuleChange myapply) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.checkLay.setVisibility(View.GONE);
		holder.baoXiaoLay.setVisibility(View.GONE);

		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		holder.tv3.setVisibility(View.VISIBLE);
		holder.tv4.setVisibility(View.VISIBLE);
		holder.stateTv.setVisibility(View.VISIBLE);

		holder.tv0.setText(myapply.type);// 设置单据type

		holder.tv1.setText("申请人：" + myapply.staff);

		holder.stateTv.setText(myapply.status);// 设置当前状态

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		holder.tv2.setLayoutParams(params);
		holder.tv3.setLayoutParams(params);
		holder.tv4.setLayoutParams(params);
		// Despite its name p10 is 20dp; the top padding is one raw pixel, not dp.
		int p10 = DensityUtil.dip2px(mContext, 20);
		int p1 = 1;
		int p_9 = DensityUtil.dip2px(mContext, 10);
		holder.tv2.setPadding(p10, p1, 0, p_9);
		holder.tv3.setPadding(p10, p1, 0, p_9);
		holder.tv4.setPadding(p10, p1, 0, p_9);

		// Calls equals on type directly, so a null type throws here.
		if (myapply.type.equals("项目原因")) {

			// The project line shows explain, the same field as the explanation line below.
			holder.tv2.setText("项目："
					+ (StringUtil.isEmpty(myapply.explain) ? "无"
							: myapply.explain));
			holder.tv3.setText("考勤规则："
					+ (StringUtil.isEmpty(myapply.rule) ? "无" : myapply.rule));
			holder.tv4.setText("说明："
					+ (StringUtil.isEmpty(myapply.explain) ? "无"
							: myapply.explain));

		} else {

			holder.tv2
					.setText("考勤规则："
							+ (StringUtil.isEmpty(myapply.rule) ? "无"
									: myapply.rule));

			if (StringUtil.isEmpty(myapply.explain)) {
				holder.tv3.setVisibility(View.GONE);
			} else {
				holder.tv3.setVisibility(View.VISIBLE);
				holder.tv3
						.setText("说明："
								+ (StringUtil.isEmpty(myapply.explain) ? "无"
										: myapply.explain));
			}

			holder.tv4.setVisibility(View.GONE);

		}

		holder.buttonsLayout.setVisibility(View.GONE);

		holder.formLay.setOnClickListener(new itemOnclick(myapply, 25));
	}

	/**
	 * Receives the meeting-room approve result; what 0 means success and broadcasts a list refresh
	 * for the audit id, any other value shows msg.obj as the error text.
	 */
	private class PostHandler extends Handler {
		String id;

		public PostHandler(String id2) {
			super();
			this.id = id2;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Always lowers the overlay first, so it is cleared on failure too.
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			if (msg.what == 0) {

				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 20);
				intent.putExtra("id", id);
				mContext.sendBroadcast(intent);
			} else {
				// Assumes msg.obj is a String on failure; any other type throws
				// ClassCastException.
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			}
			super.handleMessage(msg);
		};

	};

	private LayoutProportion lp;

	private Context mContext;

	private Handler baffleHandler;

	private boolean isBatch;

	/**
	 * Shows a nvwa to-do with up to four labels in two rows and a list of name/value lines.
	 */
	private void setNvwaView(Holder holder, final NvwaTodo nvwaTodo) {
		holder.nvwaLayout.setVisibility(View.VISIBLE);
		// 2个lable
		if (nvwaTodo.isShowLabelOne) {
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setText(nvwaTodo.labelOne);
		}
		if (nvwaTodo.isShowLabelTwo) {
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setText(nvwaTodo.labelTwo);
		}
		// 2个lable
		if (nvwaTodo.isShowLabelThree) {
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setText(nvwaTodo.labelThree);
		}
		if (nvwaTodo.isShowLabelFour) {
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setText(nvwaTodo.labelFour);
		}

		// info
		if (nvwaTodo.infos != null && nvwaTodo.infos.size() > 0) {
			holder.nvwaInfoLay.setVisibility(View.VISIBLE);
			// Cleared before adding so info lines do not pile up on rebinding; with no infos the
			// old lines are left as they were.
			holder.nvwaInfoLay.removeAllViews();
			for (int i = 0; i < nvwaTodo.infos.size(); i++) {
				HashMap map = nvwaTodo.infos.get(i);
				// A missing name or value prints as "null" because string concatenation converts
				// null.
				String info = (String) map.get("name") + "：" + (String) map.get("value");
				TextView label = new TextView(mContext);
				label.setSingleLine(true);
				label.setEllipsize(TruncateAt.END);
				label.setText(info);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				label.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
				label.setLayoutParams(param);
				holder.nvwaInfoLay.addView(label);
			}
		}
		// 单击
		holder.nvwaLayout.setOnClickListener(new itemOnclick(nvwaTodo, 26));
	}

	/**
	 * Sends a location check-in for map's locationid, using 'from' as the positioning method.
	 */
	private void doSubmitLocationPick(Map<String, Object> map, int from) {
		String locationid = (String) map.get("locationid");
		BDLocation location = NeedDealtActivity.getLocation();
		// Zero longitude or latitude is treated as no fix, and the user is told the position
		// cannot be found.
		if (location != null && !Helper.isZero(location.getLongitude())
				&& !Helper.isZero(location.getLatitude())) {

			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.LocPick));
			JSONObject jo = new JSONObject();
			try {
				jo.put("locationid", locationid);
				// The key is spelled postion_method and must be sent exactly like this.
				jo.put("postion_method", from);
				jo.put("lng", location.getLongitude());
				jo.put("lat", location.getLatitude());
				// The radius reported by the location is sent as the accuracy.
				jo.put("accuracy", location.getRadius());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity s = null;
			try {
				s = new StringEntity(jo.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If encoding failed, s is still null and the request is sent with no body.
			httpPost.setEntity(s);
			LocationPickSubmit submit = new LocationPickSubmit(mContext, null,
					null, map);

			submit.execute(new HttpJson[] { new HttpJson(httpPost) });
		} else

			T.showShort(CAMApp.getInstance(), "无法获取当前位置");
	}

	// 进入图片浏览页
	private void imageBrower(int index, ArrayList<PicInfo> infos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", infos);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		mContext.startActivity(intent);

	}

	// 进入图片浏览页
	private void imageBrower4Apply(int index, ArrayList<PicInfo> infos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", infos);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 8);
		mContext.startActivity(intent);
	}

	// 会议取消理由弹窗
	public void showMeetDialog(final MeetingBean data) {

		final CustomDialog mDialog = new CustomDialog(mContext);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) view
				.findViewById(R.id.face_audit_reason);
		reason.getLayoutParams().height = lp.tableRowH;
		mDialog.setTitle("取消原因");
		mDialog.setView(view);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = reason.getText().toString().trim();
				// An empty or blank reason keeps the dialog open and shows a toast instead of
				// sending.
				if (!StringUtil.isEmpty(msg)) {
					// Dismissed before the request starts so the overlay raised next is not hidden
					// behind the dialog.
					mDialog.dismiss();
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(0);
					}
					RequestCancelMeet.post(mContext, data.getId(), msg,
							new AgreeHandler(data, 11));

				} else {
					Toast.makeText(CAMApp.getInstance(), "必须填写取消原因",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		mDialog.setNegativeButton("放弃", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDialog.dismiss();

			}
		});

		mDialog.showDialog();

	}

	// 取消后广播更新view
	private void sendMeetReadBroad(String id) {

		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 11);
		intent.putExtra("id", id);
		intent.putExtra("update_mission", 1);
		// Skipped silently when there is no context.
		if (mContext != null) {
			mContext.sendBroadcast(intent);
		}
	}
}
