/*
 * Binds leave bills from mList to rows of a ListView, adds the server-supplied action buttons to
 * each row, and opens the matching detail screen when a row is tapped. getView reuses a Holder for
 * each row and calls setView, which formats the title, route, time, reason, auditor and picture
 * lines; it then calls addButton, and after that initState, which can change the state text or
 * show the two resume-work buttons. The scroll listener locks the shared ImageWorker while the
 * list moves and unlocks it for the visible rows once scrolling stops. Audit and repeal replies
 * arrive through AuditSubmit and RepealHandler, which remove the bill from mList and call
 * onEmptyList when the list becomes empty. Both send 0 to baffleHandler before a request and 1
 * after it, so setBaffleHandler must be called before any action button is used.
 */
package com.cyvonia.cam.android.phone.leave.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkApplyActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.HistoryLeaveBill;
import com.cyvonia.cam.android.phone.leave.LeaveList;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.http.RepealLeave;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 请假适配器
 */
public class LeaveListAdapter extends BaseAdapter {
	/**
	 * When non-null, row taps are passed to leaveList.gotoBill; otherwise the adapter's own
	 * gotoBill runs.
	 */
	LeaveList leaveList;
	/**
	 * Called by removeById and RepealHandler when removing a bill leaves mList with no items.
	 */
	private BasePageListFragment.OnEmptyList onEmptyList;
	private Context mContext;
	/**
	 * setList stores the caller's list itself, so later changes the caller makes to that list show
	 * up here without a copy.
	 */
	ArrayList<DataLeave> mList = new ArrayList<DataLeave>();
	/**
	 * Taken from the application when it has one; restore() is called on it before reuse,
	 * otherwise ImageWorker.getInstance supplies one.
	 */
	private ImageWorker mImageWorker = null;
	/**
	 * Set only when the constructor receives a list view, which is also the only case where the
	 * scroll listener that reads it gets registered.
	 */
	private ListView mListView = null;
	private LayoutProportion proportion;
	private RemindGuidamceUtil dotUtil;
	/**
	 * When it is 5, buttons are hidden and taps open AuditDetailActivity. When it is 2, the
	 * history screen gets a from_pass extra.
	 */
	private int pageType;
	private CAMApp app;
	/**
	 * Receives message 0 when a request starts and 1 when its reply has been handled.
	 */
	private Handler baffleHandler;

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * The image worker is switched to thumbnails with empty_photo as the placeholder before any
	 * row is bound.
	 */
	public LeaveListAdapter(LeaveList leaveList, Context context,
                            ListView lv) {
		this.leaveList = leaveList;
		mContext = context;
		app = (CAMApp) mContext.getApplicationContext();
		proportion = CAMApp.getInstance().getProportion();
		dotUtil = new RemindGuidamceUtil();
		mImageWorker = ((CAMApp) context.getApplicationContext())
				.getImageWorkerObj();
		if (mImageWorker == null)
			mImageWorker = ImageWorker.getInstance(mContext);
		else
			mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		// With a null list view there is no scroll listener, so images are never locked or limited
		// by scrolling.
		if (lv != null) {
			mListView = lv;
			mListView.setOnScrollListener(onScrollListener);
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Flinging and touch scrolling both lock the worker, so no images load while the list
			// moves. Going idle loads only the visible range.
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageWorker.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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

		// Clamps the last visible position to the last data index. For example, with 10 items and
		// a last visible position of 10, the range becomes 0..9.
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			// The load limit is set before unlock, so loading resumes within the new range and not
			// the old one.
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};

	public void setOnEmptyList(BasePageListFragment.OnEmptyList onEmptyList) {
		this.onEmptyList = onEmptyList;
	}

	public void setBaffleHandler(Handler handler) {
		this.baffleHandler = handler;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when items are removed.
		return position;
	}

	/**
	 * Reuses the Holder stored as the view's tag when a row is recycled. Only a new row is
	 * inflated and has its views looked up.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.leave_list_item, null);
			holder = new Holder();
			holder.bg = (LinearLayout) convertView
					.findViewById(R.id.leave_list_backgroud);
			holder.dot = (ImageView) convertView
					.findViewById(R.id.leave_list_dot);
			holder.title = (TextView) convertView
					.findViewById(R.id.leave_list_title);
			holder.titleright = (TextView) convertView
					.findViewById(R.id.leave_list_state);

			holder.subleft = (TextView) convertView
					.findViewById(R.id.leave_list_subleft);

			holder.reason = (TextView) convertView
					.findViewById(R.id.leave_list_reason);
			holder.nextAuditors = (TextView) convertView
					.findViewById(R.id.leave_list_nextauditors);
			holder.btnsLayout = (LinearLayout) convertView
					.findViewById(R.id.leave_list_btns);
			holder.btn = (Button) convertView
					.findViewById(R.id.leave_list_button);
			holder.resumeBtn = (Button) convertView
					.findViewById(R.id.leave_resume_button);
			holder.photoGrid = (NoScrollGrid) convertView
					.findViewById(R.id.leave_list_item_grid);
			holder.routeTv = (TextView) convertView.findViewById(R.id.routeTv);

			// A transparent selector gives the picture cells no press highlight.
			holder.photoGrid.setSelector(new ColorDrawable(0));
			holder.replaceManTv = (TextView) convertView
					.findViewById(R.id.replaceManTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled view still shows the previous
		// bill's state.
		setView(holder, position);
		return convertView;
	}

	private void setView(Holder holder, int pos) {
		// setView derives each line of the row from the DataLeave at pos. Views with nothing to
		// show are set to GONE instead of being left with old text.
		final DataLeave data = mList.get(pos);

		if (!data.isRead()) {
			holder.dot.setVisibility(View.GONE);
		} else {
			holder.dot.setVisibility(View.GONE);
		}

		// The route line shows when either the day or hour value is positive; a part that is zero
		// is left out.
		if (data.routedays > 0 || data.routehours > 0) {
			holder.routeTv.setVisibility(View.VISIBLE);
			String routeStr = "路程：";
			if (!Helper.isZero(data.routedays)) {
				String routedays = String.valueOf(data.routedays);
				// Trailing zeros and then a bare dot are removed, but only when the text contains
				// a dot. For example, 2.0 gives "2" and 1.5 stays "1.5", while an integer text
				// such as "10" keeps its zero.
				routeStr += routedays.indexOf(".") > 0 ? routedays.replaceAll("0+?$", "").replaceAll("[.]$", "")
						: routedays;
				routeStr += "天";

			}
			if (!Helper.isZero(data.routehours)) {
				routeStr += ConvertJsonUtil.getHourString((float) data.routehours) + "小时";
			}
			holder.routeTv.setText(routeStr);
		} else {
			holder.routeTv.setVisibility(View.GONE);
		}

		// Days are trimmed in the same way as the route days. If days or hours is zero, that part
		// becomes an empty string.
		String days = "";
		if (!Helper.isZero(data.getDays())) {
			String daysObject = String.valueOf(data.getDays());
			daysObject = daysObject.indexOf(".") > 0 ? daysObject.replaceAll("0+?$", "").replaceAll("[.]$", "")
					: daysObject;
			days += daysObject + "天";
		}

		String hours = "";
		if (!Helper.isZero(data.getHours())) {
			hours += data.getHoursString() + "小时";

		}

		String resumeWork = "";
		if (data.isResumeWork())
			resumeWork = "(销假)";

		String staffid = data.getStaffid();
		String leaveType = data.getLeaveType();
		// A subtype is added only when it is non-empty and differs from the type; for example,
		// type A with subtype B shows "A-B".
		if (!TextUtils.isEmpty(data.leaveSubType) && !data.leaveSubType.equals(leaveType)) {
			leaveType += "-" + data.leaveSubType;
		}
		// Bills of another staff member are prefixed with that person's name. Bills whose staffid
		// is empty or equal to the current user's id show no name.
		if (!StringUtil.isEmpty(staffid)
				&& !staffid.equals(CAMApp.getInstance().getSelfId())) {
			String name = data.getStaffname();
			name += " ";
			if (StringUtil.isEmpty(name)) {
				name = "";
			}
			holder.title.setText(name + leaveType + resumeWork
					+ " " + days + hours);
		} else {
			// 自己的 名字不显示
			holder.title.setText(leaveType + resumeWork
					+ " " + days + hours);
		}
		// Start and finish are millisecond timestamps turned into Dates for the period text.
		String leaveTime = Helper.getPeriodString(new Date(data.getStartTime()),
				new Date(data.getFinishTime()));
		holder.subleft.setText(leaveTime);

		if (StringUtil.isEmpty(data.getReason())) {
			holder.reason.setVisibility(View.GONE);
		} else {
			holder.reason.setVisibility(View.VISIBLE);
			holder.reason.setText(data.getReason());
		}
		// Next-auditor ids are turned into display names. The line is hidden when no name results.
		String nextAuditors = GetAttdsCCsUtil.getNameStringByIdList(data
				.getNextAuditors());
		if (StringUtil.isEmpty(nextAuditors)) {
			holder.nextAuditors.setVisibility(View.GONE);
		} else {
			holder.nextAuditors.setVisibility(View.VISIBLE);
			holder.nextAuditors.setText("下一审批人：" + nextAuditors);
		}

		// Sets the default button size. initState makes it 20% wider for bills in state 2.
		Helper.setHeightAndWidth(holder.btn, proportion.auditItemButtonH,
				proportion.auditItemButtonW);
		holder.titleright.setText(data.getStateText());

		// Hidden first because a recycled row may still show it from a state-2 bill. initState
		// shows it again where needed.
		holder.resumeBtn.setVisibility(View.GONE);

		// addButton runs first, so the later pageType and initState checks can override the
		// visibility it gives the button area.
		addButton(holder, data);

		if (pageType == 5) {
			holder.btnsLayout.setVisibility(View.GONE);
		} else {
			initState(data, holder);
		}

		holder.data = data;
		// Marks the bill read before opening it, so a rebind after returning sees the new flag.
		holder.bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Holder holderTemp = (Holder) v.getTag();
				data.setRead(true);
				if (leaveList != null) {
					leaveList.gotoBill(holderTemp.data, false);
				} else {
					gotoBill(holderTemp.data);
				}
			}
		});

		// Joins the bill's own pictures with those still waiting to upload, which are read from
		// the app's progress map by leave id.
		final ArrayList<PicInfo> picInfos = getAllPicInfos(mList.get(pos)
				.getPicInfos(), getWaitUploadPicInfos(mList.get(pos)
				.getLeaveid()));
		if (null != picInfos && picInfos.size() > 0) {
			holder.photoGrid.setVisibility(View.VISIBLE);
			holder.photoGrid.setAdapter(new CheckItemGridAdapter(pos, picInfos,
					mContext, mImageWorker, 3));
			holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Taps on a picture whose upload_progress is 101 are ignored. Any other tap
					// plays the fade animation and opens the picture viewer at that index.
					if (picInfos.get(position).getUpload_progress() != 101) {
						view.startAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.grid_item_alpha_anim));
						imageBrower(position, picInfos);
					}
				}
			});
		} else {
			holder.photoGrid.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(data.replaceMan)) {
			holder.replaceManTv.setVisibility(View.GONE);
		} else {
			holder.replaceManTv.setVisibility(View.VISIBLE);
			holder.replaceManTv.setText("替岗人：" + data.replaceMan);
		}
	}

	/**
	 * For an unaudited bill with repeal enabled and at least one approval, only the state text
	 * changes, based on isCanAudit. For state 2 with resume-work open, both buttons are widened by
	 * (int)(W*0.2); for example, W=100 gives 120. For any other state, nothing changes here.
	 */
	private void initState(DataLeave data, Holder holder) {
		if (data.getState() == DataLeave.LeaveStateInfo.Unaudit.code
				&& CAMApp.getInstance().isEnableRepealLeave()) {
			if (data.getApproveds() != null && data.getApproveds().size() > 0) {
				// 已通过审批 && 可以审了
				if (data.isCanAudit()) {
					holder.titleright
							.setText("等待下一步审批");
				} else {
					// 已通过审批 && 审不了
					holder.titleright
							.setText("等待下一步审批(过期)");
				}
			}

		} else if (data.getState() == 2) {
			if (CAMApp.isResumeLeaveOpen) {
				// 允许销假
				Helper.setHeightAndWidth(holder.btn, proportion.auditItemButtonH, proportion.auditItemButtonW + (int) (proportion.auditItemButtonW * 0.2));
				Helper.setHeightAndWidth(holder.resumeBtn, proportion.auditItemButtonH, proportion.auditItemButtonW + (int) (proportion.auditItemButtonW * 0.2));
				holder.btn.setVisibility(View.VISIBLE);
				holder.resumeBtn.setVisibility(View.VISIBLE);
				holder.btnsLayout.setVisibility(View.VISIBLE);
				holder.btn.setText("部分销假");
				holder.resumeBtn.setText("全部销假");
				holder.btn.setOnClickListener(new ResumeWorkListener(data));
				holder.resumeBtn.setOnClickListener(new ResumeWorkAllListener(data));
			} else {
				holder.btnsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds one button for each non-null ActionBean, sized W×H with 10dp side margins and 8dp by
	 * 4dp padding. Each click goes to ActionOnclick for that bean and bill.
	 */
	private void addButton(Holder holder, DataLeave data) {
		ArrayList<ActionBean> mlist = data.actionBeans;

		if (null != mlist && mlist.size() > 0) {
			holder.btnsLayout.setVisibility(View.VISIBLE);
			// Clears buttons left from the bill this recycled row showed earlier, so they do not
			// pile up.
			holder.btnsLayout.removeAllViews();
			for (int i = 0; i < mlist.size(); i++) {
				ActionBean mBean = mlist.get(i);
				if (mBean != null) {
					View v = LayoutInflater.from(mContext).inflate(
							R.layout.external_btns_item, null);
					Button btn = (Button) v.findViewById(R.id.btn);
					btn.setText(mBean.name);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							proportion.auditItemButtonW,
							proportion.auditItemButtonH);
					int leftandright = DensityUtil.dip2px(mContext, 10);
					lp.setMargins(leftandright, 0, leftandright, 0);
					int h2w = DensityUtil.dip2px(mContext, 8);
					int h2h = DensityUtil.dip2px(mContext, 4);
					btn.setPadding(h2w, h2h, h2w, h2h);
					btn.setLayoutParams(lp);
					btn.setOnClickListener(new ActionOnclick(mBean, data));
					holder.btnsLayout.addView(v);
				}
			}
		} else {
			holder.btnsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's views, plus the DataLeave it currently shows, to avoid repeated findViewById
	 * calls.
	 */
	class Holder {
		LinearLayout bg;
		TextView title, titleright, subleft, reason, nextAuditors, replaceManTv;
		Button btn, resumeBtn;
		DataLeave data;
		ImageView dot;
		NoScrollGrid photoGrid;
		LinearLayout btnsLayout;
		TextView routeTv;
	}

	/**
	 * Removes only the first bill whose id equals leaveid, then refreshes. leaveid must be
	 * non-null because equals is called on it.
	 */
	private void removeById(String leaveid) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null) {
				if (leaveid.equals(mList.get(i).getLeaveid())) {
					mList.remove(i);
					notifyDataSetChanged();

					if (null != onEmptyList)
						if (mList.size() == 0)
							onEmptyList.onEmptyList();

					break;
				}
			}
		}
	}

	/**
	 * Empties the list without notifying the view; the caller must call notifyDataSetChanged.
	 */
	public void clean() {
		mList.clear();
	}

	public void update(ListData<DataLeave> list) {
		mList = list.getArrayList();
		notifyDataSetChanged();
	}

	/**
	 * Adds the page to the end without notifying the view, unlike update and setList.
	 */
	public void append(ListData<DataLeave> list) {
		mList.addAll(list.getArrayList());
	}

	public void setList(ArrayList<DataLeave> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Posts one audit action in the background. On success it removes the bill with id auditid
	 * from the list.
	 */
	class AuditSubmit extends AsyncTask<HttpJson, Integer, JSONObject> {
		private ActionBean action;
		private String auditid;

		AuditSubmit(ActionBean action, String auditid) {
			this.action = action;
			this.auditid = auditid;
		}

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			// With no connection it returns HttpJson.err_noConnect, so onPostExecute shows that
			// error without sending a request.
			ConnectionDetector conDet = new ConnectionDetector(mContext);
			if (conDet.isConnected()) {
				return params[0].con();
			} else {
				return HttpJson.err_noConnect;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Releases the blocking message first, so it is sent for success and failure alike.
			baffleHandler.sendEmptyMessage(1);
			if (Helper.check(result)) {
				removeById(auditid);
				T.showShort(CAMApp.getInstance(), action.name + "成功");
			} else {
				// The error text comes from "explanation" and falls back to "message" when that is
				// empty or missing.
				String err = result.optString("explanation", "");
				if (err.equals("")) {
					err = result.optString("message", "");
				}
				T.showShort(CAMApp.getInstance(), err);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the bean's action for the bill. When dialogMessge is set, a confirmation dialog is
	 * shown first.
	 */
	private class ActionOnclick implements View.OnClickListener {
		ActionBean actionBean;
		DataLeave data;

		public ActionOnclick(ActionBean actionBean, DataLeave data) {
			this.actionBean = actionBean;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			if (!StringUtil.isEmpty(actionBean.dialogMessge)) {
				final CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setCancelable(false);
				mDialog.setTitle("提示");
				mDialog.setMessage(actionBean.dialogMessge);
				// The button labelled 取消 is set through setPositiveButton and only closes the
				// dialog. The one labelled 确定, set through setNegativeButton, sends the request.
				mDialog.setPositiveButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();

					}
				});
				mDialog.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						baffleHandler.sendEmptyMessage(0);

						// The body is {"auditid": leave id, "action": bean action} as UTF-8 JSON,
						// posted to the LAud path.
						HttpPost auditPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LAud));
						JSONObject jo = new JSONObject();
						try {
							jo.put("auditid", data.getLeaveid());
							jo.put("action", actionBean.action);
						} catch (Exception e) {
							e.printStackTrace();
						}
						StringEntity se = null;
						try {
							se = new StringEntity(jo.toString(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						auditPost.setEntity(se);
						(new AuditSubmit(actionBean, data.getLeaveid())).execute(new HttpJson(auditPost));
					}
				});
				mDialog.showDialog();
			} else {
				// With no dialog message, the same request is sent at once.
				baffleHandler.sendEmptyMessage(0);
				HttpPost auditPost = new HttpPost(CAMApp
						.getInstance().getRequestUrl().req(RequestURL.Path.LAud));
				JSONObject jo = new JSONObject();
				try {
					jo.put("auditid", data.getLeaveid());
					jo.put("action", actionBean.action);
				} catch (Exception e) {
					e.printStackTrace();
				}
				StringEntity se = null;
				try {
					se = new StringEntity(jo.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				auditPost.setEntity(se);
				new AuditSubmit(actionBean, data.getLeaveid())
						.execute(new HttpJson(auditPost));
			}
		}

	}

	/**
	 * Asks whether to take the leave back. On confirm, it posts the leave id to the RepealLeave
	 * path and lets RepealHandler process the result.
	 */
	private class RepealOnclick implements View.OnClickListener {
		private DataLeave data;

		public RepealOnclick(DataLeave data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setTitle("确定要取回请假吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONObject obj = new JSONObject();
							try {
								// Unlike the audit path, this one checks baffleHandler for null
								// before sending.
								if (baffleHandler != null) {
									baffleHandler
											.sendEmptyMessage(0);
								}
								obj.put("leaveid", data.getLeaveid());
								HttpJson httpJson = HttpJson.create(
										obj, CAMApp
												.getInstance()
												.getRequestUrl()
												.req(RequestURL.Path.RepealLeave));
								RepealLeave repealLeave = new RepealLeave(
										mContext, new RepealHandler(data),
										null);
								repealLeave.execute(httpJson);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	/**
	 * Handles the repeal reply. Every branch releases the blocking message and sets repeal back to
	 * enabled.
	 */
	private class RepealHandler extends Handler {

		private DataLeave data;

		public RepealHandler(DataLeave data) {
			this.data = data;
		}

		@Override
		public void handleMessage(Message msg) {
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			// An error shows msg.obj as text. A not-exist reply or 9702 only re-enables repeal.
			// Any other reply removes the matching bill and shows 取回成功.
			if (msg.what == BaseAsyncTask.REPEAL_LEAVE_ERROR) {
				CAMApp.getInstance().setEnableRepealLeave(true);
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			} else if (msg.what == BaseAsyncTask.REPEAL_LEAVE_NOEXIST || msg.what == 9702) {
				CAMApp.getInstance().setEnableRepealLeave(true);
			} else {
				CAMApp.getInstance().setEnableRepealLeave(true);
				if (!StringUtil.isEmpty(data.getLeaveid())) {
					for (int i = 0; i < mList.size(); i++) {
						if (mList.get(i) != null) {
							String leaveid = mList.get(i).getLeaveid();
							if (data.getLeaveid().equals(leaveid)) {
								mList.remove(i);
								notifyDataSetChanged();
								if (onEmptyList != null) {
									if (mList.size() == 0) {
										onEmptyList.onEmptyList();
									}
								}
								T.showShort(CAMApp.getInstance(),
										"取回成功");
								break;
							}

						}
					}
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Appends new_picInfos to a copy of old_picInfos, so the bill's own list never keeps the
	 * pending entries; a null or empty one is swapped for a fresh list. Duplicates by picture name
	 * are then removed, keeping the first one.
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> old_picInfos,
			ArrayList<PicInfo> new_picInfos) {
		// For example, own pictures [a, b] and pending [b, c] become [a, b, b, c] and then [a, b,
		// c], with the first b kept. new_picInfos must be non-null, which getWaitUploadPicInfos
		// ensures.
		if (null == old_picInfos || old_picInfos.size() == 0)
			old_picInfos = new ArrayList<PicInfo>();
		else
			old_picInfos = new ArrayList<PicInfo>(old_picInfos);
		old_picInfos.addAll(new_picInfos);

		removeDuplicateWithOrder(old_picInfos);

		return old_picInfos;
	}

	/**
	 * Makes one PicInfo per pending upload of the bill, with the picture name as key and the
	 * progress as value. A null id or a bill with no entry gives an empty list. The order follows
	 * HashMap iteration, so it is not defined.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String id) {
		ArrayList<PicInfo> waitUploadList = new ArrayList<PicInfo>();
		if (null == id)
			return waitUploadList;
		HashMap<String, Integer> progressMap;
		// The app's map must hold a HashMap<String, Integer> for each bill id, or the cast fails.
		if ((progressMap = (HashMap<String, Integer>) app.getUploadLeaveProgressMap().get(id)) != null) {
			Iterator<Map.Entry<String, Integer>> iter = progressMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				int val = entry.getValue().intValue();

				PicInfo p = new PicInfo();
				p.setPicName(key);
				p.setUpload_progress(val);
				waitUploadList.add(p);
			}
		}
		return waitUploadList;
	}

	/**
	 * Keeps the first PicInfo for each picture name, using HashSet.add returning false for names
	 * already seen. The list is rewritten in place, so the caller's reference sees the result.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (int i = 0; i < list.size(); i++) {
			PicInfo p = list.get(i);
			if (set.add(p.getPicName())) {
				newList.add(p);
			}
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Opens the picture viewer at the tapped index with deleting turned off and function set to 3.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfos);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		mContext.startActivity(intent);
	}

	/**
	 * Resume-work bills open ResumeWorkDetailActivity. Other bills open AuditDetailActivity when
	 * pageType is 5, or HistoryLeaveBill otherwise. Each path marks the bill read in dotUtil
	 * first.
	 */
	private void gotoBill(DataLeave data) {
		if (data.isResumeWork()) {
			Intent intent = new Intent(mContext,
					ResumeWorkDetailActivity.class);
			intent.putExtra("extra_is_self_list", true);
			// Here starttime is the leave start, while finishtime, days, hours_f and reason carry
			// the old values. The extra_resume_* keys hold the resume request's start, end, totals
			// and reason.
			intent.putExtra("starttime", data.getStartTime());
			intent.putExtra("finishtime", data.getOldFinishTime());
			intent.putExtra("days", data.getOldTotaldays());
			intent.putExtra("hours_f", data.getOldTotalHours());
			intent.putExtra("reason", data.getOldReason());
			intent.putExtra("extra_resume_start", data.actualStartTime);
			intent.putExtra("extra_resume_end", data.getFinishTime());
			intent.putExtra("extra_resume_total_day", data.getDays());
			intent.putExtra("extra_resume_total_hour", data.getHours());
			intent.putExtra("extra_resume_reason", data.getReason());
			intent.putExtra("leaveid", data.getLeaveid());
			intent.putExtra("state", data.getState());
			intent.putExtra("staffid", data.getStaffid());
			intent.putExtra("extra_staff_name", data.getStaffname());
			intent.putExtra("state_string", data.getStateText());
			intent.putExtra("leavetype", data.getLeaveType());
			intent.putExtra("extra_resume_pic_list", data.getPicInfos());
			intent.putExtra("extra_resume_ccs", data.getCcList());
			intent.putExtra("approved", data.getApproveds());
			intent.putExtra("nextauditors", data.getNextAuditors());
			intent.putExtra("typetip", data.getTypeTip());
			intent.putExtra("createtime", data.getCreateTime());
			intent.putExtra("isspreadtrack", data.isspreadtrack);
			intent.putExtra("iscanback", data.iscanback);
			intent.putExtra("applicant", data.getApplyStaffid());
			intent.putExtra("applicantname", data.getApplyStaffName());
			intent.putExtra("houreditenable", data.houreditenable);
			intent.putExtra("routedays", data.routedays);
			intent.putExtra("routehours", data.routehours);
			intent.putExtra("old_routedays", data.routeOldDays);
			intent.putExtra("old_routehours", data.routeOldHours);
			intent.putExtra("replaceman", data.replaceMan);
			intent.putExtra("birthdate", data.birthdate);
			intent.putExtra("policy", data.policy);

			intent.putExtra("extralist", data.leaveExtraInfos);
			intent.putExtra("actionlist", data.actionBeans);
			intent.putExtra("auditid", data.getLeaveid());
			intent.putExtra("subtype", data.leaveSubType);
			intent.putExtra("hasResumeWork", data.hasResume);
			// The read mark is stored under category 6, with a state code derived from the bill's
			// state.
			dotUtil.setRead(6,
					data.getLeaveid(),
					RemindGuidamceUtil.getLeaveState(data.getState()));
			// The screen opens only when mContext is an Activity; it uses request code 3026 and
			// the left-push animation.
			if (mContext instanceof Activity) {
				((Activity) mContext).startActivityForResult(intent,
						3026);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} else {
			CAMLog.i("mcell", "-----not resumework-----");
			data.getStaffid();
			if (pageType == 5) {
				// Bills on page type 5 are marked read with state code 4, whatever their actual
				// state.
				dotUtil.setRead(6,
						data.getLeaveid(),
						4);
				goCCBillDetail(data.getLeaveid(), data.getStateText(),
						data.getState(), data.getStaffname(),
						data.getLeaveType(), data.getReason(),
						data.getPicInfos(), data.getStartTime(),
						data.getFinishTime(), data.getDays(), data.getHours(),
						data.getCcList(), data, data.isspreadtrack,
						data.houreditenable, data.routedays, data.routehours);
			} else {
				dotUtil.setRead(6,
						data.getLeaveid(),
						RemindGuidamceUtil.getLeaveState(data.getState()));
				Intent intent = new Intent(mContext, HistoryLeaveBill.class);
				// Only page type 2 adds from_pass. The whole DataLeave and its minimum unit are
				// passed on.
				if (pageType == 2) {
					intent.putExtra("from_pass", true);
				}
				intent.putExtra("dataleave_intent", data);
				intent.putExtra("minunit", data.getCell());
				CAMLog.i("mcell", "gotobill cell=" + data.getCell());
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent,
							3026);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}

	/**
	 * True when staffid is non-empty and is not the current user's id.
	 */
	private boolean isCC2Me(String staffid) {
		return !StringUtil.isEmpty(staffid)
				&& !staffid.equals(CAMApp.getInstance().getSelfId()) ? true
				: false;
	}

	/**
	 * Opens AuditDetailActivity with the bill's fields. mContext is cast to Activity without a
	 * check, so it must be one. It starts with startActivity, so no result comes back.
	 */
	private void goCCBillDetail(String leaveid, String stateString, int state,
			String staffname, String leavetype, String reason,
			ArrayList<PicInfo> picInfos, long start, long finish,
			double totaldays, float totalhours, ArrayList<String> ccs,
			DataLeave data, final boolean isSpreadTrack,
			final boolean canEditHours, final double routeDays,
			final double routeHours) {
		Intent i = new Intent();
		i.setClass(mContext, AuditDetailActivity.class);
		i.putExtra("back_text", "请假");
		i.putExtra("extra_is_self_list", true);
		i.putExtra("starttime", start);
		i.putExtra("finishtime", finish);
		i.putExtra("days", totaldays);
		i.putExtra("hours_f", totalhours);
		i.putExtra("reason", reason);
		i.putExtra("leaveid", leaveid);
		i.putExtra("state", state);
		i.putExtra("state_string", stateString);
		i.putExtra("staffid", data.getStaffid());
		i.putExtra("extra_staff_name", staffname);
		i.putExtra("leavetype", leavetype);
		i.putExtra("typetip", data.getTypeTip());
		CAMLog.i("mtip", "goCCBillDetail tip=" + data.getTypeTip());
		i.putExtra("extra_resume_pic_list", picInfos);
		i.putExtra("extra_resume_ccs", ccs);
		i.putExtra("applicant", data.getApplyStaffid());
		i.putExtra("applicantname", data.getApplyStaffName());
		i.putExtra("approved", data.getApproveds());
		i.putExtra("nextauditors", data.getNextAuditors());
		i.putExtra("createtime", data.getCreateTime());
		i.putExtra("isspreadtrack", isSpreadTrack);
		i.putExtra("houreditenable", canEditHours);
		i.putExtra("routedays", routeDays);

		i.putExtra("routehours", routeHours);
		i.putExtra("replaceman", data.replaceMan);
		i.putExtra("birthdate", data.birthdate);
		i.putExtra("extralist", data.leaveExtraInfos);
		i.putExtra("policy", data.policy);
		i.putExtra("subtype", data.leaveSubType);
		i.putExtra("hasResumeWork", data.hasResume);

		((Activity) mContext).startActivity(i);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

	}

	/**
	 * Partial resume-work: after confirmation it opens ResumeWorkApplyActivity with the bill's
	 * times, totals and extras, using request code 9700.
	 */
	private class ResumeWorkListener implements View.OnClickListener {
		private DataLeave data;

		public ResumeWorkListener(DataLeave data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.setTitle("提示");
			mDialog.setMessage("是否因提前返岗或取消请假需要销假？");
			mDialog.setNegativeButton("暂不销假", button -> mDialog.dismiss());
			mDialog.setPositiveButton("继续销假", button -> {
				Intent intent = new Intent(mContext, ResumeWorkApplyActivity.class);
				intent.putExtra("staffid", data.getStaffid());
				intent.putExtra("staffname", data.getStaffname());
				intent.putExtra("leaveid", data.getLeaveid());
				intent.putExtra("starttime", data.getStartTime());
				intent.putExtra("finishtime", data.getFinishTime());
				intent.putExtra("days", data.getDays());
				intent.putExtra("hours_f", data.getHours());
				intent.putExtra("ccs", data.getCcList());
				intent.putExtra("leavetype", data.getLeaveType());
				intent.putExtra("minunit", data.getCell());
				intent.putExtra("createtime", data.getCreateTime());
				intent.putExtra("routedays", data.routedays);
				intent.putExtra("routehours", data.routehours);
				intent.putExtra("replaceman", data.replaceMan);
				intent.putExtra("birthdate", data.birthdate);
				intent.putExtra("extralist", data.leaveExtraInfos);
				intent.putExtra("subtype", data.leaveSubType);
				intent.putExtra("hasResumeWork", data.hasResume);
				((Activity) mContext).startActivityForResult(intent,
						9700);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				// The dialog is closed only after the activity has been started.
				mDialog.dismiss();
			});
			mDialog.showDialog();

		}
	}

	/**
	 * Full resume-work: after confirmation it calls LeaveFilterActivity.shwoDialog with the bill,
	 * but only when mContext is that activity; otherwise it just closes the dialog.
	 */
	private class ResumeWorkAllListener implements View.OnClickListener {
		private DataLeave data;

		public ResumeWorkAllListener(DataLeave data) {
			this.data = data;
		}

		@Override
		public void onClick(View view) {
			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.setTitle("提示");
			mDialog.setMessage("是否因提前返岗或取消请假需要销假？");
			mDialog.setNegativeButton("暂不销假", button -> mDialog.dismiss());
			mDialog.setPositiveButton("继续销假", button -> {
				if (mContext instanceof LeaveFilterActivity) {
					((LeaveFilterActivity) mContext).shwoDialog(data);
				}
				mDialog.dismiss();
			});
			mDialog.showDialog();
		}
	}

	/**
	 * Hides btn for bills within the limit for the given code: with zero days, code 1 allows up to
	 * 1 hour, code 2 up to 2 and code 3 up to 4; code 4 allows up to 1 day. For example, code 2
	 * with 0 days and 1.5 hours hides the button, while 3 hours keeps it. Other codes change
	 * nothing.
	 */
	private void isRepealBtnVisible(DataLeave data, int days, Holder holder) {
		switch (days) {
			case 1:
				if (data.getDays() <= 0
						&& data.getHours() <= 1.0F) {
					holder.btn.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (data.getDays() <= 0
						&& data.getHours() <= 2.0F) {
					holder.btn.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (data.getDays() <= 0
						&& data.getHours() <= 4.0F) {
					holder.btn.setVisibility(View.GONE);
				}
				break;
			case 4:
				if (data.getDays() <= 1.0) {
					holder.btn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
}
