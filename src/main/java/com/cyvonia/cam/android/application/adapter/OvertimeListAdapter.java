/*
 * Shows overtime requests as list rows and sends audit or withdraw requests for them to the
 * server. getView reuses rows through Holder, and setView fills each row with a title, time span,
 * status, optional lines and buttons built at run time. Action and withdraw buttons build JSON
 * POST bodies and run AuditOvertimeTask or RepealOvertimeTask. Results arrive on ActionHandler or
 * repealHandler, which send message 1 to baffleHandler, update the list through updateItemState
 * and call onEmptyList once the list is empty. Every launch casts mContext to Activity, so the
 * adapter needs an Activity context.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.task.AuditOvertimeTask;
import com.cyvonia.cam.android.application.task.RepealOvertimeTask;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请加班列表适配器
 */
public class OvertimeListAdapter extends BaseAdapter {
	/**
	 * Must be an Activity for the click handlers. ActionHandler also checks whether it is an
	 * OverTimeAuditList so it can refresh that screen's badge and fragment.
	 */
	private Context mContext;
	/**
	 * Held by reference, so updateItemState edits and removals change the caller's list as well.
	 * It must not be null, because getCount reads its size directly.
	 */
	private ArrayList<OverTimeBean> list;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	/**
	 * Gets message 0 before a withdraw request and message 1 whenever a request result or a
	 * request-building error arrives. It may be null, and the handlers check for that.
	 */
	private Handler baffleHandler;// 阻断操作按钮handler
	private LayoutProportion proportion;
	private boolean isAudit;
	/**
	 * Public and set by callers. When true, updateItemState updates the matching item in place
	 * instead of removing it from the list.
	 */
	public boolean isOnTotalModel;// 是否是统计界面,使用这个可以区分我的已审核列表的处理
	private RemindGuidamceUtil dotUtil = null;
	/**
	 * Changes only the third argument that a row tap passes to dotUtil.setRead.
	 */
	private boolean isCC2Me;
	
	/**
	 * isAudit selects the auditor's behaviour in row taps and is passed on to the state
	 * description.
	 */
	public OvertimeListAdapter(Context context, ArrayList<OverTimeBean> list,
			BasePageListFragment.OnEmptyList l, Handler baffleHandler, boolean isAudit) {
		this.mContext = context;
		this.list = list;
		this.onEmptyListListener = l;
		this.baffleHandler = baffleHandler;
		this.isAudit = isAudit;
		proportion = CAMApp.getInstance().getProportion();
		dotUtil = new RemindGuidamceUtil();
	}
	
	public void setCC2Me(boolean isCC2Me){
		this.isCC2Me = isCC2Me;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when updateItemState removes an entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A row is inflated only when no recycled view is given. Recycled rows keep their Holder
		// in the tag, so setView must reset every field it sets conditionally.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.application_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		setView(holder, position);
		return convertView;
	}

	/**
	 * Caches the child views of one row so that findViewById runs once per inflated row.
	 */
	class Holder {
		LinearLayout item;
		RelativeLayout item_body;
		TextView staffname;
		TextView time;
		TextView state;
		TextView content;
		TextView explain;
		TextView reason;
		TextView staffs;
		ImageView icom;
		ImageView block;
		ImageView remind;

		RelativeLayout btnLayout;
		LinearLayout addBtnLayout;

		Holder(View view) {
			item = (LinearLayout) view.findViewById(R.id.apply_list_item);
			item_body = (RelativeLayout)view.findViewById(R.id.apply_item_body);
			staffname = (TextView) view.findViewById(R.id.apply_staffname);
			time = (TextView) view.findViewById(R.id.apply_time);
			state = (TextView) view.findViewById(R.id.state_text);
			content = (TextView) view.findViewById(R.id.apply_content);
			reason = (TextView) view.findViewById(R.id.apply_content_sub);
			explain = (TextView) view
					.findViewById(R.id.apply_content_sub_sub_one);
			staffs = (TextView) view.findViewById(R.id.apply_content_sub_sub);
			icom = (ImageView) view.findViewById(R.id.item_icon);
			block = (ImageView) view.findViewById(R.id.item_block_icon);

			remind = (ImageView) view.findViewById(R.id.apply_dot);
			btnLayout = (RelativeLayout) view.findViewById(R.id.btnLayout);
			addBtnLayout = (LinearLayout) view.findViewById(R.id.addBtnLayout);

			// Both icons become squares at 80% of item_enter. For example, an item_enter of 100 px
			// gives 80 x 80 px.
			icom.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
			icom.getLayoutParams().width = (int) (0.8 * proportion.item_enter);
			
			block.getLayoutParams().height = (int) (0.8 * proportion.item_enter);
			block.getLayoutParams().width = (int) (0.8 * proportion.item_enter);

		}
	}

	/**
	 * Builds the row from the bean at this position. Its visibility choices and button rebuilds
	 * keep recycled rows from showing the previous item's data.
	 */
	private void setView(Holder holder, int position) {
		final OverTimeBean item = list.get(position);
		String name = "";
		ArrayList<String> param = item.getStaffs();
		if (!StringUtil.isEmpty(item.getApplyName())) {
			// Names longer than five characters are cut and marked. For example, "ABCDEFG" becomes
			// "ABCDE...".
			if (item.getApplyName().length() > 5) {
				String s = item.getApplyName().substring(0, 5);
				name += s;
				name += "...";
			} else {
				name += item.getApplyName();
			}
		}
		
		// Type codes 0 to 4 each add a label, and any other code adds nothing. The leading space
		// appears only when a name precedes the label.
		String type = "";
		if (item.getType() == 0) {
			if (StringUtil.isEmpty(name)) {
				type += "其他加班";
			} else {
				type += " 其他加班";
			}
		} else if (item.getType() == 1) {
			if (StringUtil.isEmpty(name)) {
				type += "工作日加班";
			} else {
				type += " 工作日加班";
			}
		} else if (item.getType() == 2) {
			if (StringUtil.isEmpty(name)) {
				type += "双休日加班";
			} else {
				type += " 双休日加班";
			}
		} else if (item.getType() == 3) {
			if (StringUtil.isEmpty(name)) {
				type += "法定节假日加班";
			} else {
				type += " 法定节假日加班";
			}
		} else if (item.getType() == 4) {
			if (StringUtil.isEmpty(name)) {
				type += "值班";
			} else {
				type += " 值班";
			}
		}
		name += type;

		if (item.isRead()) {
			holder.remind.setVisibility(View.GONE);
		} else {
			holder.remind.setVisibility(View.GONE);
		}
		// Whole hours print without a decimal part, so 3.0 shows as "3小时" while 2.5 shows as
		// "2.5小时".
		if ((int)item.getHours() == item.getHours()) {
			holder.staffname.setText(name + " " + (int)item.getHours() + "小时");
		} else {
			holder.staffname.setText(name + " " +  item.getHours() + "小时");
		}
		holder.item.setOnClickListener(new itemOnclick(item));

		// The start and end times are millisecond values turned into Dates for the period text.
		String timeStr = Helper.getPeriodString(
				new Date(item.getStartTime()), new Date(item.getEndTime()));
		holder.content.setText("时间：" + timeStr);

		int status = item.getState();
		// The status text depends on isAudit as well as the item's apply state, state, next
		// auditors and approvals.
		String stateStr = BusinessUtil.getStateDescription(isAudit,
				item.applystate, item.getState(), item.nextAuditors,
				item.approveds);

		holder.state.setText(stateStr);
		// The status icon is set only for states 0, 1 and 2; any other state keeps whatever icon
		// the recycled row had before.
		switch (status) {
		case 0:
			holder.icom.setBackgroundResource(R.drawable.list_left_djbaishenpi);
			break;
		case 1:
			holder.icom.setBackgroundResource(R.drawable.list_left_jbtongguo);
			break;
		case 2:
			holder.icom.setBackgroundResource(R.drawable.list_left_jbbohui);
			break;
		default:
			break;
		}

		// The check remark is shown in red only when present. Otherwise it is hidden, so a
		// recycled row does not keep old text.
		if (!StringUtil.isEmpty(item.getCheckExplain())) {
			holder.explain.setVisibility(View.VISIBLE);
			holder.explain.setText(item.getCheckExplain());
			holder.explain.setTextColor(Color.parseColor("#EE3742"));
		} else {
			holder.explain.setVisibility(View.GONE);
		}

		if (StringUtil.isEmpty(item.getReason())) {
			holder.reason.setVisibility(View.GONE);
		} else {
			holder.reason.setVisibility(View.VISIBLE);
			holder.reason.setText("事由：" + item.getReason());
		}

		// Staff ids are converted to a name string, and the line is hidden when that string is
		// empty.
		String ccString = GetAttdsCCsUtil.getNameStringByIdList(param);
		if (StringUtil.isEmpty(ccString)) {
			holder.staffs.setVisibility(View.GONE);
		} else {
			holder.staffs.setVisibility(View.VISIBLE);
			holder.staffs.setText("加班人员：" + ccString);
		}
		
		// Buttons are cleared first because the row may be recycled. Without this, buttons from
		// earlier items would pile up.
		holder.addBtnLayout.removeAllViews();
		// The withdraw button, when allowed, goes first. Action buttons are appended after it in
		// the same layout.
		if (item.iscanback) {
			holder.btnLayout.setVisibility(View.VISIBLE);
			View cancelView = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
			Button cancelButton = (Button) cancelView.findViewById(R.id.btn);
			cancelButton.setText("取回");
			LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int pad = DensityUtil.dip2px(mContext, 10);
			subParam.setMargins(pad, 0, pad, 0);
			int pad2 = DensityUtil.dip2px(mContext, 16);
			int pad3 = DensityUtil.dip2px(mContext, 8);
			TextView textForMeasure = new TextView(mContext);
			textForMeasure.setTextSize(17);
			int textLength = (int) textForMeasure.getPaint().measureText("取回");
			// Width is the text width measured at size 17 plus 16 dp on each side. For example,
			// text measuring 40 px at density 2 gives 40 + 64 = 104 px.
			cancelButton.getLayoutParams().width = textLength + pad2 * 2;
			cancelButton.setOnClickListener(new RepealListener(item));
			holder.addBtnLayout.addView(cancelView);
		} else {
			holder.btnLayout.setVisibility(View.GONE);
		}
		if (item.actionBeans != null && item.actionBeans.size() > 0) {
			holder.btnLayout.setVisibility(View.VISIBLE);
			// Null entries are skipped, so a list of only nulls still shows the button area.
			for (int i = 0; i < item.actionBeans.size(); i++) {
				final ActionBean actionBean = item.actionBeans.get(i);
				if (actionBean == null) {
					continue;
				}
				View standView = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
				Button standButton = (Button) standView.findViewById(R.id.btn);
				TextView textForMeasure = new TextView(mContext);
				textForMeasure.setTextSize(17);
				int textLength = (int) textForMeasure.getPaint().measureText(actionBean.name);
				standButton.setText(actionBean.name);
				LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int pad = DensityUtil.dip2px(mContext, 10);
				subParam.setMargins(pad, 0, pad, 0);
				int pad2 = DensityUtil.dip2px(mContext, 16);
				standButton.getLayoutParams().width = textLength + pad2 * 2;
				// 绑定事件
				standButton.setOnClickListener(new ActionClickListener(actionBean, item));
				holder.addBtnLayout.addView(standView);
			}
		} else {
			// The area is hidden only when there is no withdraw button either, so rows with only a
			// withdraw button keep it visible.
			if (!item.iscanback) {
				holder.btnLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the list reference, so later edits apply to the new list.
	 */
	public void updateList(ArrayList<OverTimeBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 刷新列表代办状态
	 * 
	 * @param id
	 * @param appState 处理结果
	 * @param explain
	 */
	public void updateItemState(String id, int appState, String explain) {
		// Summary mode: the first matching item gets the new state and the current user as
		// auditor, plus a reject text when explain is non-empty. In this branch id is read
		// directly, so it must not be null.
		if (isOnTotalModel) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && id.equals(list.get(i).getId())) {
					list.get(i).setState(appState);
					list.get(i).setAuditor(CAMApp.uname);
					if (!StringUtil.isEmpty(explain)) {
						list.get(i).setReject(explain);
					}
					break;
				}
			}
		} else {
			// 不是统计，是正常的列表界面，待审，已审，传过来的id如果不为空的话，直接移除相关的条目（即上一个页面已经处理了）
			if (!StringUtil.isEmpty(id)) {
				// Normal lists remove the first item with this id, and an empty id removes
				// nothing. notifyDataSetChanged then runs in both modes.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && id.equals(list.get(i).getId())) {
						list.remove(i);
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Bound to one action so the success toast can name that action.
	 */
	private class ActionHandler extends Handler {
		private ActionBean actionBean;
		private ActionHandler(ActionBean actionBean) {
			this.actionBean = actionBean;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code before dispatch, including codes not handled below.
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			switch (msg.what) {
			// Success. The data bundle carries the item id and its new state.
			case 0: {
				String id = msg.getData().getString("id");
				int state = msg.getData().getInt("state");
				if (null != mContext) {
					// The order is: count update, badge refresh, local update or removal, host
					// fragment refresh, then a "upload_todo_list_filter" broadcast with function 3
					// and the id.
					CAMApp.getInstance().minusOvertimeApproval();
				}
				if (null != mContext
						&& mContext instanceof OverTimeAuditList) {
					((OverTimeAuditList) mContext).setTabBadge();
				}
				updateItemState(id, state, null);
				if (null != mContext
						&& mContext instanceof OverTimeAuditList) {
					((OverTimeAuditList) mContext).refreshListFragment(id,
							state);
				}
				Intent i = new Intent("upload_todo_list_filter");
				i.putExtra("function", 3);
				i.putExtra("id", id);
				mContext.sendBroadcast(i);
				// Checked after updateItemState, because in a normal list the handled row has just
				// been removed.
				if (onEmptyListListener != null && list != null) {
					if (list.size() == 0) {
						onEmptyListListener.onEmptyList();
					}
				}
				T.showShort(CAMApp.getInstance(), actionBean.name + "成功");
				break;
			}
			// 操作失败
			case 2: {
				// A failure text is shown only when the task put a String in obj.
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(),
							(String) msg.obj);
				}
				break;
			}
			// 用户操作控制。
			case 4: {
				// Code 4 only shows a cancel toast. Codes other than 0, 2 and 4 do nothing beyond
				// the baffleHandler message.
				T.showShort(CAMApp.getInstance(), "取消操作");
				break;
			}
			}
		}
	}
	
	private class ActionClickListener implements OnClickListener {
		
		private ActionBean actionBean;
		private OverTimeBean bean;
		
		public ActionClickListener(ActionBean actionBean, OverTimeBean bean) {
			this.actionBean = actionBean;
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			// Actions with row definitions open AuditActionActivity to collect more input, with
			// request code 9701. The result goes to the host activity, not to this adapter.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent i = new Intent(mContext, AuditActionActivity.class);
				i.putExtra("action", actionBean);
				JSONArray ccs = BusinessUtil.toJSONArray(bean.getCcs());
				if (ccs != null) {
					i.putExtra("extra_cc", ccs.toString());
				}
				i.putExtra("auditid", bean.getId());
				i.putExtra("type", 2);
				((Activity) mContext).startActivityForResult(i, 9701);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// Without a dialog message the request is sent at once. Otherwise the same request
				// is sent only after the user confirms.
				if (StringUtil.isEmpty(actionBean.dialogMessge)) {
					JSONObject req = new JSONObject();
					try {
						HttpPost post = new HttpPost(
								CAMApp.getInstance().getRequestUrl()
										.req(RequestURL.Path.overTiemAudit));
						// The body holds the item id, the action code and a staffs array of staff
						// ids. The array is empty when the bean has none.
						req.put("id", bean.getId());
						req.put("action", actionBean.action);
						JSONArray strNames = new JSONArray();
						ArrayList<String> ccUids = bean.getStaffs();
						if (ccUids != null && ccUids.size() > 0) {
							for (int i = 0; i < ccUids.size(); i++) {
								strNames.put(ccUids.get(i));
							}
						}
						req.put("staffs", strNames);
						post.setEntity(new StringEntity(req.toString(),
								"utf-8"));
						AuditOvertimeTask task = new AuditOvertimeTask(
								mContext, new ActionHandler(actionBean),
								null, bean, 1);
						task.execute(new HttpJson(post));
					} catch (Exception e) {
						baffleHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				} else {
					// 弹起询问框
					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCancelable(false);
					mDialog.setTitle("提示");
					mDialog.setMessage(actionBean.dialogMessge);
					// The button set through setPositiveButton carries the cancel label and only
					// dismisses. The request runs from the one set through setNegativeButton.
					mDialog.setPositiveButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the same request as the direct path above, so a change to the
							// body must be made in both places.
							mDialog.dismiss();
							JSONObject req = new JSONObject();
							try {
								HttpPost post = new HttpPost(
										CAMApp.getInstance().getRequestUrl()
												.req(RequestURL.Path.overTiemAudit));
								req.put("id", bean.getId());
								req.put("action", actionBean.action);
								JSONArray strNames = new JSONArray();
								ArrayList<String> ccUids = bean.getStaffs();
								if (ccUids != null && ccUids.size() > 0) {
									for (int i = 0; i < ccUids.size(); i++) {
										strNames.put(ccUids.get(i));
									}
								}
								req.put("staffs", strNames);
								post.setEntity(new StringEntity(req.toString(),
										"utf-8"));
								AuditOvertimeTask task = new AuditOvertimeTask(
										mContext, new ActionHandler(actionBean),
										null, bean, 1);
								task.execute(new HttpJson(post));
							} catch (Exception e) {
								baffleHandler.sendEmptyMessage(1);
								e.printStackTrace();
							}
						}
					});
					mDialog.showDialog();
				}
			}
		}
		
	}

	/**
	 * Withdraws the bean's request by sending only its id. The result is handled by repealHandler.
	 */
	private class RepealListener implements OnClickListener {

		private OverTimeBean bean;

		public RepealListener(OverTimeBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			if (baffleHandler != null) {
				// Message 0 is sent here before the request, and repealHandler sends message 1
				// when the result arrives.
				baffleHandler.sendEmptyMessage(0);
			}

			JSONObject req = new JSONObject();
			// The task is created outside the try block. Only building and starting the request
			// are guarded.
			RepealOvertimeTask repealTask = new RepealOvertimeTask(mContext,
					repealHandler, null, bean);
			try {
				HttpPost post = new HttpPost(CAMApp.getInstance()
						.getRequestUrl().req(RequestURL.Path.overTiemCancel));
				req.put("id", bean.getId());
				post.setEntity(new StringEntity(req.toString(), "utf-8"));
				repealTask.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 撤销操作
	 */
	private Handler repealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			// Every result code first sends message 1 to baffleHandler, just as in ActionHandler.
			switch (msg.what) {
			// 操作成功
			case 0: {
				String id = msg.getData().getString("id");
				// State -1 marks the item as withdrawn in summary mode. In other lists the row is
				// removed instead.
				updateItemState(id, -1, null);
				if (onEmptyListListener != null && list != null) {
					if (list.size() == 0) {
						onEmptyListListener.onEmptyList();
					}
				}
				T.showShort(CAMApp.getInstance(), "取回成功");
				break;
			}
			// 操作失败
			case 2: {
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(),
							(String) msg.obj);
				}
				break;
			}
			// 用户操作控制。
			case 4: {
				T.showShort(CAMApp.getInstance(), "取消操作");
				break;
			}
			}
		}
	};

	/**
	 * Opens the details screen for one bean. Auditors and applicants get different extras and
	 * request codes.
	 */
	private class itemOnclick implements OnClickListener {
		private OverTimeBean bean;

		public itemOnclick(OverTimeBean item) {
			this.bean = item;
		}

		@Override
		public void onClick(View v) {

			// Auditors open OvertimeActivity as auditor with function 3 and request code 9701, and
			// the read state is left as it is.
			if (isAudit) {
				Intent i = new Intent();
				i.putExtra("object", bean);
				i.putExtra("isAdd", false);
				i.putExtra("isAuditor", true);
				i.putExtra("function", 3);
				i.setClass(mContext, OvertimeActivity.class);
				((Activity) mContext).startActivityForResult(i, 9701);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// The read flag is set before the bean goes into the intent. dotUtil also gets the
				// state, or 4 for a copied-to-me list.
				bean.setRead(true);
				if (isCC2Me) {
					dotUtil.setRead(5, bean.getId(), 4);
				} else {
					dotUtil.setRead(5, bean.getId(), bean.getState());
				}
				Intent intent = new Intent();
				intent.putExtra("object", bean);
				intent.setClass(mContext, OvertimeActivity.class);
				intent.putExtra("isAdd", false);
				// Only items in state 0 are opened for a result, with code 1001 and iswaitAudit.
				// Other states use a plain startActivity.
				if (bean.getState() == 0) {
					intent.putExtra("iswaitAudit", true);
					((Activity) mContext).startActivityForResult(intent,
							1001);
				} else {
					((Activity) mContext).startActivity(intent);
				}
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

		}
	}
}
