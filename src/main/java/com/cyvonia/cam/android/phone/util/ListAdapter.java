/*
 * Binds a list of leave-audit records, each a string-keyed map, to rows of a ListView, and turns
 * row taps and row buttons into detail screens or audit requests. getView fills a recycled Holder
 * from the map at a position, adds a take-back button and one button per ActionBean, and gives
 * each tap to a listener that either starts an activity for result or sends a request through
 * AuditSubmit or RepealLeave. Those async results post to the baffle handler, remove or rewrite
 * the matching map in mList, and notify the hosting AuditActivity, a broadcast receiver and the
 * empty-list callback. The list is held by reference, so removals here also change the caller's
 * list. Scrolling locks the image worker, and going idle limits its loading to the visible rows.
 */
package com.cyvonia.cam.android.phone.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.leave.AbolishLeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.RejectLeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.audit.PageList4LeaveFragment.OnEmptyList;
import com.cyvonia.cam.android.phone.leave.audit.PageList4LeaveFragment.OnRemoveListItem;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.http.RepealLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {

	/**
	 * Action codes sent as "action" by doSubmitAuditdata; AgreeListener submits AGREE, and
	 * updateItemState treats a code of 1 as approved and any other code as rejected.
	 */
	int AGREE = 1;
	int DISAGREE = 2;
	private Context mContext;
	/**
	 * Position of the row whose detail screen was opened last; it is set just before
	 * goAuditBillDetail runs and sent as the "audit_position" extra.
	 */
	private int mLastPosition;
	private List<Map<String, Object>> mList;
	private RequestURL requestUrl = null;
	private View hv;
	private LayoutProportion proprotion = null;
	/**
	 * Chooses how an audit result changes the list: true rewrites the row's state in place, false
	 * removes the row.
	 */
	public boolean isOnTotalAuditList = true;
	/**
	 * combobox gets message 0 on a row tap, on a pushed row being drawn and before some submits;
	 * baffle gets 0 before a request starts and 1 when its result arrives.
	 */
	private Handler combobox;
	private Handler baffle;
	private OnEmptyList onEmptyListListener;
	private OnRemoveListItem onRemoveListItem;
	/**
	 * Leave id set by setPushLeaveId; while it is set, getView sends combobox 0 each time it draws
	 * the row whose "leaveid" matches.
	 */
	private String pushLeaveId = null;
	private String pushLeavePosition = null;
	private ImageWorker mImageWorker = null;
	private ListView mListView = null;
	private AuditActivity camActivity;
	private CAMApp app;

	/**
	 * The context's application must be a CAMApp, since the cast on the application context throws
	 * otherwise, and every launch below casts the context to Activity.
	 */
	public ListAdapter(Context context, List<Map<String, Object>> list,
			RequestURL requestUrl, LayoutProportion proprotion,
			Handler combobox, Handler baffle, OnEmptyList onEmptyListListener,
			OnRemoveListItem onRemoveListItem, ListView mListView) {
		this.mContext = context;
		this.mList = list;
		this.requestUrl = requestUrl;
		this.proprotion = proprotion;
		this.combobox = combobox;
		this.baffle = baffle;
		this.onEmptyListListener = onEmptyListListener;
		this.onRemoveListItem = onRemoveListItem;
		if(context instanceof AuditActivity){
			this.camActivity = (AuditActivity) context;
		}
		this.app = (CAMApp) mContext.getApplicationContext();
		
		// 图片加载
		mImageWorker = ((CAMApp) context.getApplicationContext())
				.getImageWorkerObj();
		// The shared image worker is set up for thumbnails with a placeholder image while its
		// pictures load.
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);

		// The scroll listener, and with it the visible-range image loading, is attached only when
		// a ListView is given.
		if (mListView != null) {
			this.mListView = mListView;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Removes only the first row whose "leaveid" equals the id, skipping null rows; an empty or
	 * null id, or no match, changes nothing and sends no notification. The loop breaks right after
	 * the removal, so shifting indexes never skip a row.
	 */
	public void delItemByAbolish(String leaveId) {
		if (!StringUtil.isEmpty(leaveId)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null) {
					String id = (String) mList.get(i).get("leaveid");
					if (leaveId.equals(id)) {
						mList.remove(i);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Works by position, which must be a valid index. On a partial list the row is removed; on the
	 * total list any non-empty ccs are stored and "state" is set to one label for requestCode 1
	 * and another for every other code. The success toast shows in both cases.
	 */
	public void updateItemStatus(int position, int requestCode,
			ArrayList<String> ccs) {
		if (!isOnTotalAuditList) {
			mList.remove(position);
		} else {
			if (ccs != null && ccs.size() > 0) {
				mList.get(position).put("ccs", ccs);
			}
			mList.get(position).put("state",
					requestCode == 1 ? "\u901a\u8fc7" : "\u9a73\u56de");
		}
		notifyDataSetChanged();
		// When the last row is gone and the host is an AuditActivity, its no-data view is shown.
		if (mList != null && mList.size() == 0
				&& mContext instanceof AuditActivity) {
			Helper.showNoData(((AuditActivity) mContext).noData);
		}
		Toast.makeText(mContext, "\u5ba1\u6279\u6210\u529f", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Finds the row by its "id". On the total list, requestCode 1 sets "audit_state" to 2 and any
	 * other code sets 3; for example, code 1 gives state 2, which makes getView show the abolish
	 * button on the next bind. On a partial list the row is removed and onRemove is called.
	 */
	public void updateItemState(String auditId, int requestCode,
			ArrayList<String> ccs) {
		if (isOnTotalAuditList) {

			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null) {
					String id = (String) mList.get(i).get("id");
					// In this branch auditId must not be null, since equals is called on it for
					// the first non-null row; only the other branch checks for an empty id.
					if (auditId.equals(id)) {
						if (ccs != null && ccs.size() > 0) {
							mList.get(i).put("ccs", ccs);
						}

						mList.get(i).put("state",
								requestCode == 1 ? "\u901a\u8fc7" : "\u9a73\u56de");
						mList.get(i).put("audit_state",
								requestCode == 1 ? 2 : 3);

						break;
					}
				}
			}
		} else if (!StringUtil.isEmpty(auditId)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null) {
					String id = (String) mList.get(i).get("id");
					if (auditId.equals(id)) {
						mList.remove(i);

						if (onRemoveListItem != null) {
							onRemoveListItem.onRemove();
						}
						break;
					}
				}
			}
		}
		// Notifies in every case, including when no row matched.
		notifyDataSetChanged();
	}

	/**
	 * Replaces the reference without copying, so later removals change the list passed here.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Each map must hold boxed values under "audit_state" (Integer), "canaudit" and "iscanback"
	 * (Boolean), and "routedays" and "routehours" (Double), because they are unboxed with no null
	 * check and a missing key throws.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		Holder hd;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// A new row is inflated only when there is no view to recycle; its views are looked up
			// once and kept in a Holder stored as the view's tag.
			view = inflater.inflate(R.layout.approval_list_item, null);
			hd = new Holder();
			hd.backgroud = (RelativeLayout) view.findViewById(R.id.audit_item);

			hd.title = (TextView) view.findViewById(R.id.itemtitle);

			hd.sub = (TextView) view.findViewById(R.id.itemsub);
			// Both sub lines take a fixed width from the layout proportions and do not wrap to
			// their content.
			hd.sub.getLayoutParams().width = proprotion.aduitSubW;

			hd.sub1 = (TextView) view.findViewById(R.id.itemsub1);
			hd.sub1.getLayoutParams().width = proprotion.aduitSubW;

			hd.substate = (TextView) view.findViewById(R.id.substate);

			hd.routeTv = (TextView) view.findViewById(R.id.routeTv);

			RelativeLayout mTriangle = (RelativeLayout) view
					.findViewById(R.id.triangle_and_title);
			hd.triangle = (Button) mTriangle.findViewById(R.id.triangle);

			hd.btnLayout = (RelativeLayout) view.findViewById(R.id.btnLayout);
			hd.addBtnLayout = (LinearLayout) view
					.findViewById(R.id.addBtnLayout);
			hd.btnsLayout = (LinearLayout) view.findViewById(R.id.itembuttons);
			hd.abolish = (Button) view.findViewById(R.id.itemabolishbutton);
			hd.mLayout = (RelativeLayout) view
					.findViewById(R.id.itembuttons_layout);

			hd.reason = (TextView) view.findViewById(R.id.itemreason);

			hd.nextAuditors = (TextView) view.findViewById(R.id.item_next_apprvs);
			hd.exception = (TextView) view.findViewById(R.id.item_exception);
			hd.photoGrid = (NoScrollGrid) view.findViewById(R.id.audit_list_item_grid);
			// Gridview 颜色处理
			hd.photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			hd.replaceManTv = (TextView) view.findViewById(R.id.replaceManTv);
			view.setTag(hd);
		} else {
			view = convertView;
			hd = (Holder) view.getTag();
		}

		// The background is reset on each bind, so a recycled row never keeps a background from
		// its earlier use.
		view.setBackgroundResource(R.drawable.list_item_x);

		// abolish shows only for state 2, so a recycled row of another state hides it.
		final int auditState = (Integer) mList.get(position).get("audit_state");
		final boolean canAudit = (Boolean) mList.get(position).get("canaudit");
		hd.abolish.setVisibility(View.GONE);
		if (auditState == 1) {
			if (canAudit) {
				hd.abolish.setVisibility(View.GONE);
			}
		} else if (auditState == 2) {
			hd.abolish.setVisibility(View.VISIBLE);
			// The listener is built from this row's "leaveid", so a recycled button never keeps
			// another row's id.
			hd.abolish
					.setOnClickListener(new AbolishListener((String) mList.get(
							position).get("leaveid")));
		}
		// The item buttons container stays hidden; the row's buttons are placed in addBtnLayout
		// instead.
		hd.btnsLayout.setVisibility(View.GONE);

		// 所有审批列表都添加下一审批人
		Object obj = mList.get(position).get("nextauditors");
		// The next-auditor line shows only for a non-empty list, with its ids turned into names by
		// GetAttdsCCsUtil.
		if (obj == null) {
			hd.nextAuditors.setVisibility(View.GONE);
		} else {
			@SuppressWarnings("unchecked")
			ArrayList<String> nextAuditors = (ArrayList<String>) obj;
			if (nextAuditors.size() > 0) {
				hd.nextAuditors.setVisibility(View.VISIBLE);
				hd.nextAuditors.setText("下一审批人:"
						+ GetAttdsCCsUtil.getNameStringByIdList(nextAuditors));
			} else {
				hd.nextAuditors.setVisibility(View.GONE);
			}

		}
		double routeDays = (Double)mList.get(position).get("routedays");
		double routeHours = (Double)mList.get(position).get("routehours");
		if (routeDays > 0 || routeHours > 0) {
			hd.routeTv.setVisibility(View.VISIBLE);

			String routeStr = "路程：";
			// Trailing zeros are trimmed and then a bare dot: 2.0 becomes "2" and 1.50 becomes
			// "1.5". A zero part is left out, so 0 days and 3 hours gives only the hour text.
			if (!Helper.isZero(routeDays)) {
				String st = String.valueOf(routeDays);
				if (st.indexOf(".") > 0) {
					st = st.replaceAll("0+?$", "");// 去掉多余的0
					st = st.replaceAll("[.]$", "");// 如最后一位是.则去掉
				}
				routeStr += st + "天";
			}
			if (!Helper.isZero(routeHours)) {
				routeStr += ConvertJsonUtil.getHourString((float) routeHours)
						+ "小时";
			}
			hd.routeTv.setText(routeStr);
		} else {
			hd.routeTv.setVisibility(View.GONE);
		}
		// The map is read at click time, not bind time, so a tap shows the row's current data.
		// Entries must be HashMaps because of the cast. The old_* values fall back to -1, 0 or ""
		// when missing, while the Boolean and Long keys read below throw if missing.
		hd.backgroud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View obj) {
				combobox.sendEmptyMessage(0);
				mLastPosition = position;
				HashMap<String, Object> data = (HashMap<String, Object>) mList
						.get(position);

				long old_finishtime = -1;

				if (data.get("old_finishtime") != null) {
					old_finishtime = (Long) data.get("old_finishtime");
				}

				double old_total_day = 0;
				if (data.get("old_total_day") != null) {
					old_total_day = (Double) data.get("old_total_day");
				}

				Double old_total_hour = 0.0;
				if (data.get("old_total_hour") != null) {
					old_total_hour = (Double) data.get("old_total_hour");
				}

				String old_reason = "";
				if (data.get("old_reason") != null) {
					old_reason = (String) data.get("old_reason");
				}

				Object nextauditorsObj = data.get("nextauditors");
				Object approvedObj = data.get("approved");
				ArrayList<String> nextauditors = null;
				ArrayList<LeaveApproved> approved = null;
				if (nextauditorsObj != null)
					nextauditors = (ArrayList<String>) nextauditorsObj;

				if (approvedObj != null)
					approved = (ArrayList<LeaveApproved>) approvedObj;

				boolean isOnSpreadtrack = (Boolean) data.get("isspreadtrack");
				boolean isAddCcs = (Boolean) data.get("isaddccs");

				ArrayList<ActionBean> actionlist = (ArrayList<ActionBean>) data
						.get("actionlist");
				boolean isCanBack = (Boolean) data.get("iscanback");
				boolean houreditenable = (Boolean) data.get("houreditenable");
				double old_routedays =0.0;
				try{
					// A missing old_routedays or old_routehours fails on unboxing inside the try,
					// so the value stays 0.0.
					old_routedays = (Double) data.get("old_routedays");
				}catch(Exception e){
				}
				
				double old_routehours = 0.0;
				try{
					old_routehours = (Double) data.get("old_routehours");
				}catch(Exception e){
				}
				double routedays = 0;
				if (data.get("routedays") != null) {
					routedays = (Double)data.get("routedays");
				}
				double routehours = 0;
				if (data.get("routehours") != null) {
					routehours = (Double)data.get("routehours");
				}
				String replaceman = (String) data.get("replaceman");

				long birthdate = (Long) data.get("birthdate");
				ArrayList<LeaveExtraInfo> extralist = (ArrayList<LeaveExtraInfo>) data.get("extralist");
				String policy = (String)data.get("policy");
				long actualStartTime = (Long)data.get("actualstarttime");
				String personStatus = (String)data.get("personStatus");
				String subtype = (String)data.get("subtype");
				boolean hasResumeWork = (Boolean)data.get("hasResumeWork");
				
				// typeTip is looked up by using the row's leavetype string as a key: a row whose
				// "leavetype" is T passes data.get(T).
				goAuditBillDetail((Boolean) data.get("is_resume_work"),
						(String) data.get("timeexception"),
						(String) data.get("leaveid"), (String) data.get("id"),
						(String) data.get("state"),
						(Integer) data.get("audit_state"),
						(String) data.get("staff"),
						(String) data.get("seconddept"),
						(String) data.get("leavetype"),
						(String) data.get("reason"),
						(String) data.get("reject"),
						(String) data.get("auditor"),
						(ArrayList<PicInfo>) data.get("picinfos"),
						(Long) data.get("starttime"),
						(Long) data.get("finishtime"),
						(Double) data.get("days"),
						(Float) data.get("hours_f"),
						(ArrayList<String>) data.get("ccs"), old_finishtime,
						old_total_day, old_total_hour, old_reason,
						nextauditors, (String)data.get("staffid"),(String)data.get("outavailabledaysexception"), approved,
						(String)data.get((String) data.get("leavetype")),
						(Boolean)data.get("canaudit"),
						(Long)data.get("createtime"), (String)data.get("applicant"),
						(String)data.get("applicantname"),
						isOnSpreadtrack, isAddCcs,actionlist,isCanBack,
						houreditenable,routedays,routehours,old_routedays,old_routehours,
						replaceman,actualStartTime,policy,extralist, birthdate,personStatus,
						subtype, hasResumeWork);

			}
		});

		// The audit id is kept in the holder so AgreeListener can read it back from the row view's
		// tag.
		hd.leaveAuditId = (String) mList.get(position).get("id");

		if (pushLeaveId != null
				&& pushLeaveId.equals((String) mList.get(position)
						.get("leaveid"))) {

			// Drawing the pushed row clears the app's from-notice flag before the combobox message
			// is sent.
			if (mContext instanceof AuditActivity) {
				CAMApp app = (CAMApp) ((AuditActivity) mContext)
						.getApplication();
				app.setIsFromNotice(false);
			}
			combobox.sendEmptyMessage(0);

		}

		hd.title.setText((String) mList.get(position).get("title"));
		hd.sub.setText((String) mList.get(position).get("info"));
		String secondDept = (String) mList.get(position).get("seconddept");
		// An empty second department hides the line and clears its text, so a recycled row shows
		// no stale department.
		if (!StringUtil.isEmpty(secondDept)) {
			hd.sub1.setVisibility(View.VISIBLE);
			hd.sub1.setText(secondDept);
		} else {
			hd.sub1.setVisibility(View.GONE);
			hd.sub1.setText("");
		}

		// The reason is hidden only when it equals the bare label with no text after it. It is
		// made visible again for any other reason, so a recycled row shows it.
		if ("请假事由：".equals((String) mList.get(position).get("reason"))) {
			hd.reason.setVisibility(View.GONE);
		} else {
			hd.reason.setVisibility(View.VISIBLE);
			hd.reason.setText((String) mList.get(position).get("reason"));
		}

		// 时间不足提示
		hd.timeexception = (String) mList.get(position).get("timeexception");// 时间异常

		if (hd.timeexception != null
				&& hd.timeexception.trim().length() != 0) {

			hd.exception.setVisibility(View.VISIBLE);
			hd.exception.setText("提示：" + hd.timeexception);
		} else {

			hd.exception.setVisibility(View.GONE);
		}

		hd.substate.setText((String) mList.get(position).get("state"));
		Helper.setHeightAndWidth(hd.abolish, proprotion.auditItemButtonH,
				proprotion.auditItemButtonW);

		final boolean isCanBack = (Boolean) mList.get(position).get("iscanback");
		final ArrayList<ActionBean> actionlist = (ArrayList<ActionBean>) mList.get(position).get("actionlist");
		
		// Recycled rows still hold the buttons of their earlier bind, so they are cleared first;
		// without this, buttons would pile up on each rebind.
		hd.addBtnLayout.removeAllViews();
		if (isCanBack) {
			hd.btnLayout.setVisibility(View.VISIBLE);
			View view1 = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
			Button btn = (Button) view1.findViewById(R.id.btn);
			btn.setText("取回");
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int margins = DensityUtil.dip2px(mContext, 10);
			llp.setMargins(margins, 0, margins, 0);
			int space = DensityUtil.dip2px(mContext, 16);
			TextView htv = new TextView(mContext);
			htv.setTextSize(17);
			Paint paint1 = htv.getPaint();
			// The TextView is never shown and is used only to measure text at size 17. Button
			// width is the measured text width plus the 16 dp padding on each side: a label of 70
			// px with 16 dp as 32 px gives 70 + 2 * 32 = 134.
			float width1 = paint1.measureText("取回");
			btn.getLayoutParams().width = (int)width1+space*2;
			// The take-back listener gets the row's "id" value, which RepealHandler later matches
			// against "id" to remove the row.
			btn.setOnClickListener(new CancelClickListener((String) mList.get(position).get("id")));
			hd.addBtnLayout.addView(view1);
		}else {
			hd.btnLayout.setVisibility(View.GONE);
		}
		
		// One button is added for each non-null ActionBean, named and sized from actionBean.name
		// like the take-back button; null entries add nothing.
		if (actionlist != null && actionlist.size() > 0) {
			hd.btnLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < actionlist.size(); i++) {
				final ActionBean actionBean = actionlist.get(i);
				if (actionBean != null) {
					View btnView = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
					Button btn = (Button) btnView.findViewById(R.id.btn);
					btn.setText(actionBean.name);
					//获取LinearLayout布局参数
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					int leftAndRight = DensityUtil.dip2px(mContext, 10);
					lp.setMargins(leftAndRight, 0, leftAndRight, 0);
					
					//获取外部按钮文本，计算按钮长度
					int pad = DensityUtil.dip2px(mContext, 16);
					TextView tv = new TextView(mContext);
					tv.setTextSize(17);
					Paint paint = tv.getPaint();
					float width = paint.measureText(actionBean.name);
					btn.getLayoutParams().width = (int)width+pad*2;
					// Each button carries the row's audit id, its bean and the row's time
					// exception, which decides whether a confirmation dialog appears first.
					btn.setOnClickListener(new ActionClickListener((String) mList.get(position).get("id"), actionBean, hd.timeexception));
					hd.addBtnLayout.addView(btnView);
				}
			}
		} else if (isCanBack) {
			hd.btnLayout.setVisibility(View.GONE);
		}
		
		
		final ArrayList<PicInfo> picInfos = (ArrayList<PicInfo>) mList.get(position).get("picinfos");
		if (picInfos != null && picInfos.size() > 0) {
			hd.photoGrid.setVisibility(View.VISIBLE);
			// A new grid adapter is built on every bind from this row's pictures, so a recycled
			// grid never shows another row's photos.
			CheckItemGridAdapter adapter = new CheckItemGridAdapter(position, picInfos, mContext, mImageWorker, 3);
			hd.photoGrid.setAdapter(adapter);
			hd.photoGrid.setOnItemClickListener(new OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> gridView, View itemView, int index, long itemId) {
					// A tap on a picture whose upload progress equals 101 is ignored; any other
					// tap plays the fade animation and opens the browser at that index.
					if(picInfos.get(index).getUpload_progress() != 101){
						itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
						imageBrower(index, picInfos);
					}
				}
			});
		}else {
			hd.photoGrid.setVisibility(View.GONE);
		}

		String replaceMan = (String) mList.get(position).get("replaceman");
		if (TextUtils.isEmpty(replaceMan)) {
			hd.replaceManTv.setVisibility(View.GONE);
		}else {
			hd.replaceManTv.setVisibility(View.VISIBLE);
			hd.replaceManTv.setText("替岗人：" + replaceMan);
		}

		return view;
	}

	@Override
	public int getCount() {
		// The count follows the live list, so a removal shows up once notifyDataSetChanged or a
		// refresh runs.
		return mList.size();
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById. timeexception and leaveAuditId carry
	 * row data that listeners read back through the view's tag.
	 */
	class Holder {

		TextView title;
		TextView sub;
		TextView sub1;
		TextView substate;
		Button triangle;
		Button abolish;
		TextView reason;
		String timeexception;
		RelativeLayout backgroud;
		RelativeLayout mLayout;
		RelativeLayout btnLayout;
		LinearLayout addBtnLayout;
		LinearLayout btnsLayout;
		String leaveAuditId;
		TextView exception;
		NoScrollGrid photoGrid;
		TextView nextAuditors;
		TextView routeTv;
		TextView replaceManTv;
	}

	/**
	 * With a non-empty time exception, a confirm dialog asks first; cancelling clears the
	 * activity's check flag. When CAMApp.isLeaveAgreeNeedReason is set, the reason screen opens
	 * with action 1; otherwise AGREE is submitted directly.
	 */
	private class AgreeListener implements OnClickListener {

		private String auditid;

		public AgreeListener(String auditid) {
			this.auditid = auditid;
		}

		@Override
		public void onClick(View v) {
			if(camActivity != null){
				camActivity.setCheck(true);
			}
			// Climbs three parents from the button to reach the row view that holds the Holder
			// tag, so this depends on the button sitting exactly that deep in the row layout. The
			// row is stored in the adapter field hv, and the dialog's positive button reads the
			// holder from it again when pressed.
			hv = (View) v.getParent().getParent().getParent();
			final Holder mhd = (Holder) hv.getTag();
			if (mhd.timeexception != null && !mhd.timeexception.equals("")) {
				final CustomDialog mDialog = new CustomDialog(mContext);
				StringBuffer sb = new StringBuffer().append("是否继续审批?");
				mDialog.setTitle("提示");
				mDialog.setMessage(sb.toString());
				mDialog.setCancelable(false);
				mDialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CAMApp.isLeaveAgreeNeedReason) {
							Intent intent = new Intent(mContext,
									RejectLeaveActivity.class);
							intent.putExtra("auditid", auditid);
							intent.putExtra("action", 1);
							intent.putExtra("function", 2);
							((Activity) mContext).startActivityForResult(intent, 9700);

							((Activity) mContext).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							combobox.sendEmptyMessage(0);
							Holder holder = (Holder) hv.getTag();
							doSubmitAuditdata(holder.leaveAuditId, AGREE, null);
							if(camActivity != null){
								camActivity.setCheck(false);
							}
						}
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(camActivity != null){
							camActivity.setCheck(false);
						}
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			} else {
				combobox.sendEmptyMessage(0);
				if (CAMApp.isLeaveAgreeNeedReason) {
					Intent intent = new Intent(mContext,
							RejectLeaveActivity.class);
					intent.putExtra("auditid", auditid);
					intent.putExtra("action", 1);
					intent.putExtra("function", 2);
					((Activity) mContext).startActivityForResult(intent, 9700);

					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					doSubmitAuditdata(mhd.leaveAuditId, AGREE, null);
				}
			}
		}

	}

	/**
	 * A non-empty audit id opens the reason screen with action 2 and function 2; an empty one only
	 * shows a short message.
	 */
	private class DisgreeListener implements OnClickListener {

		private String auditid;

		public DisgreeListener(String auditid) {
			this.auditid = auditid;
		}

		/**
		 * 跳到输入不同意理由页面
		 */
		@Override
		public void onClick(View v) {
			if (!StringUtil.isEmpty(auditid)) {
				Intent intent = new Intent(mContext, RejectLeaveActivity.class);
				intent.putExtra("auditid", auditid);
				intent.putExtra("action", 2);
				intent.putExtra("function", 2);
				((Activity) mContext).startActivityForResult(intent, 9700);

				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				T.showShort(mContext, "auditid为空");
			}
		}
	}

	/**
	 * Opens the abolish screen for the row's leave id with the same request code and slide
	 * animation as the other screens; an empty id only shows a short message.
	 */
	private class AbolishListener implements OnClickListener {

		private String leaveid;

		public AbolishListener(String leaveid) {
			this.leaveid = leaveid;
		}

		@Override
		public void onClick(View v) {
			if (!StringUtil.isEmpty(leaveid)) {
				Intent intent = new Intent();
				intent.setClass(mContext, AbolishLeaveActivity.class);
				intent.putExtra("leaveid", leaveid);
				((Activity) mContext).startActivityForResult(intent, 9700);

				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			} else {
				T.showShort(mContext, "leaveid为空");
			}
		}
	}

	/**
	 * 取回按钮监听
	 *
	 */
	private class CancelClickListener implements OnClickListener {
		
		public String leaveid;
		
		public CancelClickListener(String leaveid) {
			this.leaveid = leaveid;
		}
		
		@Override
		public void onClick(View v) {
			// baffle gets 0 before the request, and RepealHandler sends 1 when the result comes
			// back. The id given to this listener is sent under the key "leaveid".
			baffle.sendEmptyMessage(0);
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("leaveid", leaveid);
				HttpJson httpJson = HttpJson.create(bodyJson, CAMApp.getInstance().getRequestUrl().req(Path.RepealLeave));
				RepealLeave repealLeave = new RepealLeave(mContext, new RepealHandler(leaveid), null);
				repealLeave.execute(httpJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 外部按钮点击监听
	 *
	 */
	private class ActionClickListener implements OnClickListener {
		
		private String auditid;
		private ActionBean actionBean;
		private String timeexception;
		
		public ActionClickListener(String auditid, ActionBean actionBean, String timeexception) {
			this.auditid = auditid;
			this.actionBean = actionBean;
			this.timeexception = timeexception;
		}
		
		/**
		 * The activity's check flag is set before any branch. For an action code of 1 with a
		 * non-empty time exception, the dialog shows that text above the question and submits only
		 * on confirm; every other case submits at once.
		 */
		@Override
		public void onClick(View v) {
			if (camActivity != null) {
				camActivity.setCheck(true);
			}
			
			if (!StringUtil.isEmpty(timeexception) && actionBean.action == 1) {
				// 判断是否是同意，如果同意提示
				combobox.sendEmptyMessage(0);
				final CustomDialog mDialog = new CustomDialog(mContext);
				StringBuffer sb = new StringBuffer().append(timeexception + "\n").append("是否继续审批?");
				mDialog.setTitle("提示");
				mDialog.setMessage(sb.toString());
				mDialog.setCancelable(false);
				mDialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						submitAction(actionBean, auditid);
						mDialog.dismiss();
					}
				});
				
				mDialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}else {
				submitAction(actionBean, auditid);
			}
		}
	}

	/**
	 * 提交外部按钮
	 */
	private void submitAction(ActionBean actionBean, String auditid) {
		if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
			Intent intent = new Intent(mContext, AuditActionActivity.class);
			intent.putExtra("action", actionBean);
			intent.putExtra("function", 2);
			intent.putExtra("type", 1);
			intent.putExtra("auditid", auditid);
			((Activity)mContext).startActivityForResult(intent, 9700);
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else {
			doSubmitAuditdata(auditid, actionBean.action, null);
		}
	}

	/**
	 * Opens the photo viewer on the given picture list at the tapped index, with deletion turned
	 * off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 3);
        mContext.startActivity(intent);
	}
	
	/**
	 * 取回结果回调
	 *
	 */
	@SuppressLint("HandlerLeak")
	private class RepealHandler extends Handler {

		private String auditid;

		public RepealHandler(String auditId) {
			this.auditid = auditId;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baffle.sendEmptyMessage(1);
			if (mContext != null) {
				CAMApp.getInstance().minusLeaveApproval();
				if (mContext instanceof AuditActivity) {
					// 通知父Tab显示气泡
					((AuditActivity) mContext).setTabBadge();
				}
			}
			if (msg.what == 0) {
				// Removes only the first row whose "id" matches and then calls onRemove; this
				// handler does not call notifyDataSetChanged itself.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i) != null) {
						String id = (String) mList.get(i).get("id");
						if (auditid.equals(id)) {
							mList.remove(i);

							if (onRemoveListItem != null) {
								onRemoveListItem.onRemove();
							}
							break;
						}
					}
				}
				
				if (mContext != null && mContext instanceof AuditActivity) {
					((AuditActivity) mContext).refreshListFragment();
				}

				// The broadcast carries function 2 and the audit id, so other screens can drop the
				// same item from their lists.
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 2);
				intent.putExtra("id", auditid);
				mContext.sendBroadcast(intent);

				if (onEmptyListListener != null && mList != null
						&& mList.size() == 0) {
					onEmptyListListener.onEmptyList();
				}
				T.showShort(CAMApp.getInstance(), "取回成功");
			} else {
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			}

		}
	}
	
	/**
	 * Sends one audit decision: doInBackground runs the request off the main thread, or returns
	 * the no-connection error object when the device is offline, and onPostExecute applies the
	 * result on the main thread.
	 */
	class AuditSubmit extends AsyncTask<HttpJson, Integer, JSONObject> {

		private int action;
		private String auditid;

		AuditSubmit(int action, String auditid) {
			this.action = action;
			this.auditid = auditid;
		}

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			if (cd.isConnected()) {
				return params[0].con();
			} else {
				return HttpJson.err_noConnect;
			}
		}

		@Override
		protected void onPostExecute(JSONObject object) {

			// As in RepealHandler, baffle is released and the approval count and badge are lowered
			// whether or not the request succeeded.
			baffle.sendEmptyMessage(1);
			if (mContext != null) {
				CAMApp.getInstance().minusLeaveApproval();
				if (mContext instanceof AuditActivity) {
					// 通知父Tab显示气泡
					((AuditActivity) mContext).setTabBadge();
				}
			}

			if (Helper.check(object)) {
				// The submitted action is used as the requestCode, so action 1 marks the row
				// approved with audit_state 2 and any other action sets 3, or removes the row on a
				// partial list.
				updateItemState(auditid, action, null);
				if (mContext != null
						&& mContext instanceof AuditActivity) {
					((AuditActivity) mContext).refreshListFragment(
							auditid, action);
				}
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 2);
				intent.putExtra("id", auditid);
				mContext.sendBroadcast(intent);

				if (onEmptyListListener != null && mList != null
						&& mList.size() == 0) {
					onEmptyListListener.onEmptyList();
				}
				T.showShort(CAMApp.getInstance(), "审批成功");
			} else {
				T.showShort(CAMApp.getInstance(), "审批失败");
			}

			super.onPostExecute(object);
		}

	}

	/**
	 * 进入详情页面
	 */
	private void goAuditBillDetail(boolean isReturnList, String errString,
			String leaveId, String auditid, String state, int auditState,
			String staff, String department, String description, String reason,
			String judgment, String judger, ArrayList<PicInfo> picList,
			long starttime, long finishtime, Double beforehand,
			float isOfficial, ArrayList<String> ccs, long advance_finishtime,
			Double advance_total_day, Double advance_total_hour,
			String advance_reason, ArrayList<String> nextauditors,
			String staffid, String outavailabledaysexception, ArrayList<LeaveApproved> approved,
			String typeTip, boolean canAudit,long createTime, String applicant,
			String applicantName, boolean isOnSpreadTrack, boolean isAddCcs,
			ArrayList<ActionBean> actionlist, boolean isCanBack,
			boolean houreditenable,double routedays,double routehours,
			double old_routedays,double old_routehours,String replaceman, 
			long actualStartTime, String policy,ArrayList<LeaveExtraInfo> extralist, 
			long birthdate,String personStatus,String subtype,boolean hasResumeWork) {
		
		Intent intent = new Intent();
		if (isReturnList) {
			intent.setClass(mContext, ResumeWorkDetailActivity.class);
			intent.putExtra("extra_is_self_list", false);
			intent.putExtra("starttime", starttime);
			intent.putExtra("finishtime", advance_finishtime);
			intent.putExtra("days", advance_total_day);
			// advance_total_hour is never null here, because both callers default it to 0.0 before
			// calling.
			intent.putExtra("hours_f", advance_total_hour.floatValue());
			intent.putExtra("reason", advance_reason);
			// 提前销假单对应的请假消息
			intent.putExtra("extra_resume_start", actualStartTime);
			intent.putExtra("extra_resume_end", finishtime);
			intent.putExtra("extra_resume_total_day", beforehand);
			intent.putExtra("extra_resume_total_hour", isOfficial);
			intent.putExtra("extra_resume_reason", reason);
			intent.putExtra("typetip", typeTip);
		} else {
			intent.setClass(mContext, AuditDetailActivity.class);
			intent.putExtra("starttime", starttime);
			intent.putExtra("finishtime", finishtime);
			intent.putExtra("days", beforehand);
			intent.putExtra("hours_f", isOfficial);
			intent.putExtra("reason", reason);
			intent.putExtra("reject", judgment);
			intent.putExtra("auditor", judger);
			intent.putExtra("outavailabledaysexception", outavailabledaysexception);
			intent.putExtra("typetip", typeTip);
		}
		// The back label is the AuditActivity's title, the plain back string inside
		// NeedDealtActivity, or else text chosen by ConvertJsonUtil from the audit state.
		if (mContext != null && mContext instanceof AuditActivity) {
			intent.putExtra("back_text",
					((AuditActivity) mContext).getTitleText());
		} else if (mContext != null && mContext instanceof NeedDealtActivity) {
			intent.putExtra("back_text",
					mContext.getResources().getString(R.string.back));
		} else {
			String back = ConvertJsonUtil.getBackTextAudit(auditState);
			intent.putExtra("back_text", back);
		}
		intent.putExtra("function", 2);
		intent.putExtra("approved", approved);
		intent.putExtra("nextauditors", nextauditors);
		intent.putExtra("timeexception", errString);
		intent.putExtra("leaveid", leaveId);
		intent.putExtra("auditid", auditid);
		intent.putExtra("state", auditState);
		intent.putExtra("state_string", state);
		intent.putExtra("extra_staff_name", staff);
		intent.putExtra("leavetype", description);
		intent.putExtra("createtime", createTime);
		intent.putExtra("extra_resume_pic_list", picList);
		intent.putExtra("extra_resume_ccs", ccs);
		intent.putExtra("audit_position", mLastPosition);
		intent.putExtra("staffid", staffid);
		intent.putExtra("seconddept", department);
		intent.putExtra("canaudit", canAudit);
		intent.putExtra("isspreadtrack", isOnSpreadTrack);
		intent.putExtra("isaddccs", isAddCcs);
		intent.putExtra("iscanback", isCanBack);
		intent.putExtra("actionlist", actionlist);
		intent.putExtra("applicant", applicant);
		intent.putExtra("applicantname", applicantName);
		intent.putExtra("houreditenable", houreditenable);
		intent.putExtra("routedays", routedays);
		intent.putExtra("routehours", routehours);
		intent.putExtra("old_routedays", old_routedays);
		intent.putExtra("old_routehours", old_routehours);
		intent.putExtra("replaceman", replaceman);
		intent.putExtra("birthdate", birthdate);
		intent.putExtra("policy", policy);
		intent.putExtra("extralist", extralist);
		intent.putExtra("personStatus", personStatus);
		intent.putExtra("subtype", subtype);
		intent.putExtra("hasResumeWork", hasResumeWork);
		((Activity) mContext).startActivityForResult(intent, 9700);
	}

	/**
	 * Builds the POST body as JSON with auditid, action and, only when given, reason, encoded as
	 * UTF-8, then hands it to AuditSubmit. baffle gets 0 first, and AuditSubmit sends 1 when the
	 * result arrives.
	 */
	private void doSubmitAuditdata(String auditid, int action, String reason) {
		baffle.sendEmptyMessage(0);
		HttpPost httpRequest = new HttpPost(requestUrl.req(Path.LAud));
		JSONObject jsObject = new JSONObject();

		try {
			jsObject.put("auditid", auditid);
			jsObject.put("action", action);
			if (reason != null) {
				jsObject.put("reason", reason);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		StringEntity se1 = null;
		try {
			se1 = new StringEntity(jsObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpRequest.setEntity(se1);
		new AuditSubmit(action, auditid).execute(new HttpJson(httpRequest));
	}

	/**
	 * Stores the id and opens the detail screen for the first row whose "leaveid" matches, using
	 * the same defaults as a row tap but without the combobox message. A null id or an empty list
	 * opens nothing and leaves the id cleared.
	 */
	public void setPushLeaveId(String leaveId) {
		pushLeaveId = leaveId;
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				if (pushLeaveId != null
						&& pushLeaveId.equals((String) mList.get(i).get(
								"leaveid"))) {
					mLastPosition = i;
					HashMap<String, Object> data = (HashMap<String, Object>) mList
							.get(i);
					long old_finishtime = -1;
					if (data.get("old_finishtime") != null) {
						old_finishtime = (Long) data.get("old_finishtime");
					}
					double old_total_day = 0;
					if (data.get("old_total_day") != null) {
						old_total_day = (Double) data.get("old_total_day");
					}
					Double old_total_hour = 0.0;
					if (data.get("old_total_hour") != null) {
						old_total_hour = (Double) data.get("old_total_hour");
					}
					String old_reason = "";
					if (data.get("old_reason") != null) {
						old_reason = (String) data.get("old_reason");
					}

					Object nextauditorsObj = data.get("nextauditors");
					Object approvedObj = data.get("approved");
					ArrayList<String> nextauditors = null;
					ArrayList<LeaveApproved> approved = null;
					if (nextauditorsObj != null)
						nextauditors = (ArrayList<String>) nextauditorsObj;

					if (approvedObj != null)
						approved = (ArrayList<LeaveApproved>) approvedObj;

					boolean isOnSpreadtrack = (Boolean) data
							.get("isspreadtrack");
					boolean isAddCcs = (Boolean) data.get("isaddccs");
					boolean isCanBack = (Boolean)data.get("iscanback");
					boolean houreditenable = (Boolean) data.get("houreditenable");
					ArrayList<ActionBean> actionlist = (ArrayList<ActionBean>) data
							.get("actionlist");
					
					double old_routedays = 0;
					try{
						old_routedays = (Double) data.get("old_routedays");
					}catch(Exception e){}
					
					double old_routehours = 0;
					try{
						old_routehours = (Double) data.get("old_routehours");
					}catch(Exception e){ }
					double routedays = 0;
					if (data.get("routedays") != null) {
						routedays = (Double)data.get("routedays");
					}
					double routehours = 0;
					if (data.get("routehours") != null) {
						routehours = (Double)data.get("routehours");
					}
					String replaceman = (String) data.get("replaceman");
					
					long birthdate = (Long) data.get("birthdate");
					String policy = (String) data.get("policy");
					long actualStartTime = (Long) data.get("actualstarttime");
					ArrayList<LeaveExtraInfo> extralist = (ArrayList<LeaveExtraInfo>) data.get("extralist");
					String personStatus = (String)data.get("personStatus");
					String subtype = (String)data.get("subtype");
					boolean hasResumeWork = (Boolean)data.get("hasResumeWork");
					goAuditBillDetail((Boolean) data.get("is_resume_work"),
							(String) data.get("timeexception"),
							(String) data.get("leaveid"),
							(String) data.get("id"),
							(String) data.get("state"),
							(Integer) data.get("audit_state"),
							(String) data.get("staff"),
							(String) data.get("seconddept"),
							(String) data.get("leavetype"),
							(String) data.get("reason"),
							(String) data.get("reject"),
							(String) data.get("auditor"),
							(ArrayList<PicInfo>) data.get("picinfos"),
							(Long) data.get("starttime"),
							(Long) data.get("finishtime"),
							(Double) data.get("days"),
							(Float) data.get("hours_f"),
							(ArrayList<String>) data.get("ccs"),
							old_finishtime, 
							old_total_day, 
							old_total_hour,
							old_reason, 
							nextauditors, 
							(String)data.get("staffid"),
							(String)data.get("outavailabledaysexception"),
							approved, 
							(String)data.get((String) data.get("leavetype")),
							(Boolean)data.get("canaudit"),
							(Long)data.get("createtime"),
							(String)data.get("applicant"), 
							(String)data.get("applicantname"),
							isOnSpreadtrack, 
							isAddCcs,
							actionlist, 
							isCanBack,
							houreditenable, routedays,routehours,
							old_routedays,old_routehours,
							replaceman, actualStartTime,policy,extralist,
							birthdate,personStatus,subtype,hasResumeWork);

					break;
				}
			}

		}
	}


	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so ids shift when rows are removed.
		return position;
	}

	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading is locked while the user drags or flings, and at idle it is unlocked
			// for the visible range only, so rows that scroll past quickly never load.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		
		// 加载可视区域的图片
		public void loadImage() {
			// The last index is capped at getCount() - 1: with 20 rows and a reported last
			// position of 21, loadMax becomes 19.
			int loadIndex = mListView.getFirstVisiblePosition();
			int loadMax = mListView.getLastVisiblePosition();
			if (loadMax >= getCount()) {
				loadMax = getCount() - 1;
			}
			mImageWorker.setLoadLimit(loadIndex, loadMax);
			mImageWorker.unlock();
		}
	};
}
