/*
 * Drives the leave-application screen by stacking a LeaveBill form and a leave-type ListView in
 * one body, and by wiring the title-bar buttons found in the layout passed to the constructor. The
 * form posts to leaveAction, which either queries leave types into leaveTypeSeleted or asks the
 * server to compute a period. result4submit receives both the computed period, which opens the
 * checkLeave confirmation dialog, and the submit reply. A successful submit renames the proof
 * photos through RenameTask, and RenameFinishHandler then uploads them under recordId.
 * needProveIndex, recordId and the two list fields are shared state between these handlers and the
 * list's click listener.
 */
package com.cyvonia.cam.android.phone.leave;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveListActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.DataLeaveCompute;
import com.cyvonia.cam.android.phone.leave.http.DoComputeLeave;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveType;
import com.cyvonia.cam.android.phone.leave.http.DoSubmitLeave;
import com.cyvonia.cam.android.phone.leave.http.LeavePeriodResult;
import com.cyvonia.cam.android.phone.leave.http.RepealLeave;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.view.BodyBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BodyViewLeave extends BodyBase {
	public final int JSON_REPEALSUCCES = 361;
	public final int JSON_LOGIC_ERROR = 2;

	/**
	 * The leave form. It is created in the constructor with leaveAction, so its type-query and
	 * compute requests come back to this class.
	 */
	private LeaveBill vacantBill;
	/**
	 * Stays null until leaveTypeSeleted runs. Each map supplies "title" and "warning" to the list
	 * rows, and the item click reads the same keys.
	 */
	private List<Map<String, Object>> lvTypeList = null;
	/**
	 * Proof rules per leave type, replaced on each successful type query. Entries are read by
	 * "type", "provetip" and "maxcount".
	 */
	private ArrayList<Map<String, Object>> lvProveList = new ArrayList<Map<String, Object>>();

	private RelativeLayout dialogLayout;

	private Context mContext;
	private LayoutProportion proportion;

	private ListView lvTypeView = null;
	private TextView titletext;
	private ImageView gobackListImg;
	private ImageView gotoTab2Img;
	private RelativeLayout gotoTab2;
	private RelativeLayout gotoList;
	private RelativeLayout gobackList;
	// 右上角圆点
	private BadgeView waitPhotoBadge;
	
	// 返回
	private RelativeLayout goBackLeave;
	private ImageView goBackLeaveImg;
	// 下拉列表小三角
	private ImageView titleTriangle = null;
	/**
	 * The constructor casts the context to this type, so the body must be built inside a
	 * LeaveActivity.
	 */
	private LeaveActivity pActivity;
	// 请假单
	public static final int PASS_LIST = 0;
	public static final int UNAUDIT_LIST = 1;
	public static final int REJECT_LIST = 2;
	public static final int ABOLISH_LIST = 3;
	public static final int CC_LIST = 4;
	public static final int HISTORY = 5;
	public static final int REPEAL_LEAVE = 8;
	/**
	 * Set by setLeaveId2Bill. When true, doAsyncTask opens LeaveListActivity with leaveID as its
	 * "leaveId" extra.
	 */
	private boolean isGoLeaveBill = false;
	private String leaveID = null;
	// 标题栏下拉列表
	public static final int COMBOBOX_UNAUDIT = 0;
	public static final int COMBOBOX_APPROVED = 1; // 已审批
	public static final int COMBOBOX_REJECT = 2; // 被驳回
	/**
	 * Last title chosen by setTitle. titleHandler's what-0 branch restores it.
	 */
	private String currentType;
	private CAMApp app;
	// 当前界面
	private int currentView = 0;
	/**
	 * Leave id returned by a successful submit. RenameFinishHandler uploads the renamed photos
	 * under it.
	 */
	private String recordId = null;

	/**
	 * Reply code handled by result4submit. The bill is cleared and the server's text is shown for
	 * a long toast.
	 */
	public static final int LEAVEBILL_NOAUDITOR = 901;

	private RenameFinishHandler renameFinishHandler = new RenameFinishHandler();

	/**
	 * Index into lvProveList of the selected type's proof rule, or -1 when the type needs no
	 * proof. Reset to -1 after each successful submit.
	 */
	private int needProveIndex = -1;

	/**
	 * Case 0 updates the begin fields and case 1 the end fields. Hour and minute below 10 get a
	 * leading zero, so hour 9 and minute 5 display as "09:05".
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b = null;
			switch (msg.what) {
			case 0:
				b = (Bundle) msg.obj;
				updateDateDisplay(
						true,
						new StringBuilder().append(b.getString("monthday")));
				updateTimeDisplay(
						true,
						new StringBuilder().append(
								b.getInt("hour") < 10 ? "0" + b.getInt("hour")
										: b.getInt("hour"))
								.append(":")
								.append(b.getInt("minute") < 10 ? "0"
										+ b.getInt("minute") : b
										.getInt("minute")));
				break;

			case 1:
				b = (Bundle) msg.obj;
				updateDateDisplay(
						false,
						new StringBuilder().append(b.getString("monthday")));
				updateTimeDisplay(
						false,
						new StringBuilder().append(
								b.getInt("hour") < 10 ? "0" + b.getInt("hour")
										: b.getInt("hour"))
								.append(":")
								.append(b.getInt("minute") < 10 ? "0"
										+ b.getInt("minute") : b
										.getInt("minute")));
				break;

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Given to LeaveBill in the constructor. What 1 starts a leave-type query, and what 2 sends a
	 * DataLeaveCompute to the server for computation.
	 */
	Handler leaveAction = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				queryLeaveType();
				break;

			case 2:
				DataLeaveCompute dc = (DataLeaveCompute) msg.obj;
				submitComputeLeave(dc);
				break;
			}
		}

	};

	/**
	 * Serves both the compute task and the submit task. Every branch ends by hiding the waiting
	 * plate, including codes that match no branch.
	 */
	Handler result4submit = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle data = (Bundle) msg.obj;
				ArrayList<String> lvProves = (ArrayList<String>) data
						.getSerializable("picnames");
				String leaveid = data.getString("leaveid");
				if (!TextUtils.isEmpty(leaveid) && lvProves != null
						&& lvProves.size() > 0) {
					// The bill's image paths are saved before renaming so that getNameMapList can
					// pair old and new names by index.
					app.setBeforeRenameProveList(vacantBill.getImagePathList());
					recordId = leaveid;
					new RenameTask(mContext, renameFinishHandler, 3)
							.execute(getNameMapList(lvProves));
				} else {
					// Missing ids or names only warn when the selected type requires proof. The
					// form is still reset below either way.
					if (needProveIndex != -1) {
						if (TextUtils.isEmpty(leaveid)) {
							T.showShort(mContext, "请假单据id为空");
						} else if (lvProves == null || lvProves.size() <= 0) {
							T.showShort(mContext, "照片名字为空");
						}
					}
				}

				vacantBill.finishSubmit();
				vacantBill.clearBill();
				needProveIndex = -1;
				pActivity.setCheck(false);
				Toast.makeText(mContext, "请假单提交成功",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 50) {
				DataLeaveCompute dc = (DataLeaveCompute) msg.obj;
				checkLeave(dc, true);
			} else if (msg.what == LEAVEBILL_NOAUDITOR) {
				vacantBill.finishSubmit();
				vacantBill.clearBill();
				pActivity.setCheck(false);
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				vacantBill.finishSubmit();
				pActivity.setCheck(false);
				String errorInfo = (String) msg.obj;
				Toast.makeText(mContext, "请假单提交失败\n" + errorInfo,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 9702) {
				vacantBill.finishSubmit();
				pActivity.setCheck(false);
			}

			Helper.waitingOff(pActivity.bafflePlate);
		}

	};

	/**
	 * On any code other than 0 the list is emptied, but lvProveList keeps its previous contents.
	 * The adapter is rebuilt on every reply.
	 */
	Handler leaveTypeSeleted = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle b = (Bundle) msg.obj;
				lvTypeList = (ArrayList<Map<String, Object>>) b
						.getSerializable("leavetypelist");
				lvProveList = (ArrayList<Map<String, Object>>) b
						.getSerializable("proves");
			} else {
				lvTypeList = new ArrayList<Map<String, Object>>();
			}
			SimpleAdapter adapter = new SimpleAdapter(mContext, lvTypeList,
					R.layout.item_leave_type, new String[] { "title", "warning" },
					new int[] { R.id.leavtypeitem, R.id.leavtypewarning });
			lvTypeView.setAdapter(adapter);
			Helper.waitingOff(pActivity.bafflePlate);
		}

	};

	/**
	 * The constructor's titleHandler parameter shadows this field, so LeaveBill receives the
	 * caller's handler, not this one. What 1 calls switchView(1, 2), which lands in switchView's
	 * code-4 case.
	 */
	Handler titleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				switchView(1, 2);
			}else if(msg.what == 0){
				
				// isTitleForPush is a one-shot flag. The first what-0 message after opening from a
				// push is swallowed and the flag cleared.
				if(isTitleForPush){
					isTitleForPush = false;
				}else{
					gotoTab2.setVisibility(View.VISIBLE);
					titleTriangle.setVisibility(View.VISIBLE);
					gobackList.setVisibility(View.GONE);
					titletext.setText(currentType);
				}				
			}
		}
	};

	/**
	 * Every message first resets the triangle icon. REPEAL_LEAVE sends a repeal request for the
	 * leave id carried in msg.obj.
	 */
	Handler comboboxHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			 titleTriangle.setImageResource(R.drawable.top_arrowd_a);
			switch (msg.what) {
			case COMBOBOX_UNAUDIT:
				setTitle(UNAUDIT_LIST);
				break;

			case COMBOBOX_APPROVED:
				setTitle(PASS_LIST);
				break;
			case COMBOBOX_REJECT:
				setTitle(REJECT_LIST);
				break;
			case REPEAL_LEAVE:
				JSONObject req = new JSONObject();
				try {
					req.put("leaveid", msg.obj);
					HttpJson js = HttpJson.create(req, pActivity.getReq()
							.req(RequestURL.Path.RepealLeave));

					Helper.waitingOn(pActivity.bafflePlate);
					// RepealHandler(false) means failures are shown to the user in a dialog. If
					// building the request throws, the exception is only printed and the waiting
					// plate is not turned on.
					new RepealLeave(mContext, new RepealHandler(false), map)
					.execute(js);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	private boolean isTitleForPush = false;

	private RequestURL requestUrl;

	/**
	 * f is the layout holding the title-bar buttons. The icons are sized from proportionLv.titleH:
	 * a titleH of 44 gives 28 and 15 for the arrows, and 16 by 16 for the triangle.
	 */
	public BodyViewLeave(final Context mContext, RequestURL url,
			Handler titleHandler, LayoutProportion proportionLv,RelativeLayout f) {
		super(mContext);
		this.requestUrl = url;
		this.mContext = mContext;
		app = (CAMApp) mContext.getApplicationContext();
		this.proportion = proportionLv;

		pActivity = (LeaveActivity) this.mContext;

		vacantBill = new LeaveBill(mContext, true, titleHandler, proportion,
				leaveAction);
		this.addView(vacantBill);

		goBackLeave = (RelativeLayout) f.findViewById(R.id.go_back_leave);
		goBackLeaveImg = (ImageView) f.findViewById(R.id.goback_leave_img);
		gotoTab2Img = (ImageView) f.findViewById(R.id.gotoTab2_img);
		gobackListImg = (ImageView) f.findViewById(R.id.goback_list_img);

		Helper.setHeightAndWidth(gotoTab2Img, proportionLv.titleH * 7 / 11,
				proportionLv.titleH * 15 / 44);
		Helper.setHeightAndWidth(gobackListImg, proportionLv.titleH * 7 / 11,
				proportionLv.titleH * 15 / 44);
		Helper.setHeightAndWidth(goBackLeaveImg, proportionLv.titleH * 7 / 11,
				proportionLv.titleH * 15 / 44);

		titletext = (TextView) f.findViewById(R.id.title_tab2_text);

		gotoTab2 = (RelativeLayout) f.findViewById(R.id.gotoTab2);
		gotoList = (RelativeLayout) f.findViewById(R.id.goto_leave_list);
		gobackList = (RelativeLayout) f.findViewById(R.id.go_back_list);
		// Must run after gotoList is looked up, because the badge is attached to gotoList.
		initWaitPhotoBadge();
		titleTriangle = (ImageView) f.findViewById(R.id.title_leave_triangle);
		
		Helper.setHeightAndWidth(titleTriangle, proportionLv.titleH*4/11,
				proportionLv.titleH*4/11);

		// The type list is added after the bill and fills the body, so while visible it covers the
		// form.
		lvTypeView = (ListView) LayoutInflater.from(this.mContext).inflate(
				R.layout.bodyleavetype, null);
		lvTypeView.setFadingEdgeLength(0);
		lvTypeView.setCacheColorHint(0);

		this.addView(lvTypeView, Helper.fillparent);

		final Animation operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);

		operatingAnim.setInterpolator(new LinearInterpolator());

		lvTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen type is passed to the form with its warning, and the list slides out
				// to reveal the bill.
				final String type = (String) lvTypeList.get(position).get(
						"title");
				String warning = (String) lvTypeList.get(position).get(
						"warning");
				vacantBill.selectLeaveType(type,warning);
				lvTypeView.startAnimation(operatingAnim);
				lvTypeView.setVisibility(View.GONE);
				titletext.setText("请假单");
				gotoTab2.setVisibility(View.GONE);
				goBackLeave.setVisibility(View.VISIBLE);
				vacantBill.setVisibility(View.VISIBLE);
				gotoList.setVisibility(View.VISIBLE);

				// Runs 5 ms later. It looks up the proof rule for the chosen type, pushes its tip
				// and maximum picture count to the form, and shows the proof row only if it is not
				// already visible.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						needProveIndex = isNeedProve(type, lvProveList);
						if (needProveIndex != -1) {
							vacantBill.setProveTip((String) lvProveList.get(
									needProveIndex).get("provetip"));
							vacantBill.setUpPicMaxCount((Integer) lvProveList
									.get(needProveIndex).get("maxcount"));
							if (!vacantBill.getProveVisible()) {
								vacantBill.showProveRow(true);
							}
						} else {
							vacantBill.showProveRow(false);
						}
					}
				}, 5);
				// Called right away, before the delayed runnable has updated needProveIndex.
				pActivity.checkUpProveTip();
			}
		});

		goBackLeave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pActivity.finish();
				pActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// switchView(1, 0) is code 2, which returns to the bill.
		gotoTab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchView(1, 0);
			}
		});

		gotoList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LeaveListActivity.class);
				mContext.startActivity(intent);
			}
		});

		gotoList.setVisibility(View.VISIBLE);
		// switchView(2, 1) is code 5, which sets currentView to 1 and hides this button.
		gobackList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchView(2, 1);
			}
		});
	}

	/**
	 * Touches with two or more pointers are taken by this view, so child views never receive
	 * multi-touch gestures.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int pointerCount = ev.getPointerCount();
		if (pointerCount > 1) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Re-registers the form's grid handler each time it runs. When the body was opened for a
	 * specific leave, it also starts the list screen for that id.
	 */
	@Override
	public void doAsyncTask() {

		if (null != app && TextUtils.isEmpty(CAMApp.selfId)) {
			CAMApp.userId = CAMApp.selfId;
		}
		if (vacantBill != null)
		vacantBill.setNotifyGridHandler();
		if (isGoLeaveBill) {
			Intent intent = new Intent(mContext, LeaveListActivity.class);
			intent.putExtra("leaveId", leaveID);
			mContext.startActivity(intent);
		}
	}

	/**
	 * obj, when non-null, must be a String holding the previously set date-time. The dialog is
	 * docked at the bottom, and its width is set to the display width after show().
	 */
	public void showSelectDateView(int id, Object obj) {
		Dialog dialog = new DateSelect(mContext, R.style.Dialog, dateHandler,
				id);
		if (null != obj) {
			((DateSelect) dialog).setLastSetDateTime(((String) obj));
		}

		Window window = dialog.getWindow();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);

		dialog.show();

		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);
		// Clicks on the activity are re-enabled 500 ms after the picker opens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pActivity.setClick_able(true);
			}
		}, 500);

	}

	/**
	 * Builds the confirmation text as type, start, end and total. With validate true, the total
	 * and any reminders come from the server's LeavePeriodResult; otherwise the days and hours
	 * come from dc itself.
	 */
	private void checkLeave(DataLeaveCompute dc, boolean validate) {
		final CustomDialog mDialog = new CustomDialog(mContext);
		mDialog.setCancelable(false);
		dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_message, null);
		TextView t = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		t.setTextColor(getResources().getColor(R.color.dialog_text_color));
		TextView prompt = (TextView) dialogLayout
				.findViewById(R.id.dialog_prompt);
		StringBuffer content = new StringBuffer();
		content.append(dc.getType()).append("\n");
		content.append("从").append(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(dc.getStarttime()));
		content.append("\n至")
				.append(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
						.format(dc.getFinishtime()));
		content.append("\n共");
		LeavePeriodResult rs = dc.getResult();
		if (validate) {
			// A missing result, or 0 days with zero hours, aborts with an alert and releases the
			// form. No confirmation dialog is shown in that case.
			if (rs == null || (rs.getDays() == 0 && Helper.isZero(rs.getHours()))) {
				new AlertDialog.Builder(mContext)
						.setTitle("请填写请假时长")
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
				vacantBill.finishSubmit();
				return;
			}
			content.append(rs.getDays()).append("天")
					.append(ConvertJsonUtil.getHourString(rs.getHours())).append("小时");
			t.setText(content);

			StringBuffer message = new StringBuffer();
			if (rs.getTimeexception() != null
					&& !rs.getTimeexception().equals("")) {
				message.append("提醒：" + "\n" + rs.getTimeexception());
			}
			if (rs.getProveTip() != null
					&& rs.getProveTip().trim().length() != 0) {
				// When a time exception and a proof tip both exist, the newline at index 3, just
				// after the three-character "提醒：", becomes "\n1.". The result reads
				// "提醒：\n1.<exception>\n2.<tip>".
				if (message.toString().length() > 0) {
					message.replace(3, 4, "\n1.");
					message.append("\n2.");
				}
				message.append(rs.getProveTip());
			}
			if (message.toString().length() > 0) {
				prompt.setVisibility(View.VISIBLE);
				prompt.setText(message.toString());
			}
		} else {
			content.append(dc.getDays()).append("天")
					.append(dc.getHours()).append("小时");
		}

		mDialog.setTitle("请核对请假单").setView(dialogLayout)
				.setNegativeButton(R.string.check_leave_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						vacantBill.finishSubmit();
					}
				});
		// A proof tip suppresses the submit button, leaving only cancel, so a leave that still
		// needs proof cannot be sent from this dialog.
		if (rs.getProveTip() == null || rs.getProveTip().trim().length() == 0) {
			mDialog
					.setPositiveButton(R.string.submit, new LeavePeriodListener(
							dc, validate, mDialog));
		}

		mDialog.showDialog();
	}

	/**
	 * Submit button of the confirmation dialog. validate chooses whether the server's computed
	 * result is included in the JSON sent.
	 */
	class LeavePeriodListener implements OnClickListener {
		DataLeaveCompute data;
		boolean validate;
		CustomDialog mDialog;

		public LeavePeriodListener(DataLeaveCompute dc, boolean validate,
				CustomDialog mDialog) {
			data = dc;
			this.validate = validate;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View view) {

			mDialog.dismiss();
			// The check flag is set before sending. result4submit clears it on the success,
			// no-auditor, failure and 9702 codes.
			pActivity.setCheck(true);
			if(validate){
				submitLeave(data.toJsonWithResult());
			}else{
				submitLeave(data.toJsonWithoutResult());
			}
		
		}

	}

	/**
	 * Sends the form data without a result to the compute endpoint. dc is handed to the task, and
	 * result4submit's what-50 branch expects a DataLeaveCompute back.
	 */
	private void submitComputeLeave(DataLeaveCompute dc) {
		HttpJson n = HttpJson.create(dc.toJsonWithoutResult(), requestUrl.req(RequestURL.Path.LeaveCompute));
		Helper.waitingOn(pActivity.bafflePlate);
		new DoComputeLeave(mContext, result4submit, dc, map).execute(n);
	}

	// 执行提交请假请求
	private void submitLeave(JSONObject j) {
		HttpJson n = HttpJson.create(j, requestUrl.req(RequestURL.Path.LReq));

		Helper.waitingOn(pActivity.bafflePlate);
		new DoSubmitLeave(mContext, result4submit, map).execute(n);
	}

	/**
	 * Only the reject, unaudited and pass flags have labels. Any other flag sets the title and
	 * currentType to null.
	 */
	private void setTitle(int flag) {
		String s = null;

		switch (flag) {
		case REJECT_LIST:
			s = "驳回";
			break;
		case UNAUDIT_LIST:
			s = "待审批";
			break;
		case PASS_LIST:
			s = "通过";
			break;
		}
		currentType = s;
		titletext.setText(s);
	}

	/**
	 * Returns a new list holding the entries whose state equals flag, in their original order. The
	 * input list is unchanged, and the result is empty when nothing matches.
	 */
	private ListData<DataLeave> getAuditList(ListData<DataLeave> l, int flag) {
		ListData<DataLeave> templist = new ListData<DataLeave>();
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).getState() == flag) {
				templist.add(l.get(i));
			}
		}
		return templist;
	}

	/**
	 * Shows the type list and switches the title bar immediately, while the query is still
	 * running. The adapter is filled when leaveTypeSeleted gets the reply.
	 */
	private void queryLeaveType() {
		Helper.waitingOn(pActivity.bafflePlate);
		new DoQueryLeaveType(mContext, leaveTypeSeleted, map)
				.execute(new HttpJson(new HttpPost(requestUrl
						.req(RequestURL.Path.LType))));

		lvTypeView.setVisibility(View.VISIBLE);

		showWaitPhotoBadge(false);

		titletext.setText("假别");
		gotoTab2.setVisibility(View.VISIBLE);
		gotoList.setVisibility(View.GONE);
		goBackLeave.setVisibility(View.GONE);
	}

	public void updateDateDisplay(boolean isBegin, StringBuilder buffer) {
		vacantBill.updateDateDisplay(isBegin, buffer);

	}

	public void updateTimeDisplay(boolean isBegin, StringBuilder buffer) {
		vacantBill.updateTimeDisplay(isBegin, buffer);

	}

	/**
	 * The same flag also arms isTitleForPush, so the next what-0 title message is ignored.
	 */
	public void setLeaveId2Bill(String leaveID2Bill, boolean listgoleavebill) {
		leaveID = leaveID2Bill;
		isGoLeaveBill = listgoleavebill;
		isTitleForPush = listgoleavebill;
	}

	/**
	 * The pair is packed as from*2+to; for example from 2 to 1 gives 5. From 1 to 2 and from 2 to
	 * 0 both give 4. Pairs without a case, such as 0→0, change nothing.
	 */
	private void switchView(int from, int to) {
		switch ((from << 1) + to) {
		case 5:
			currentView = 1;
			isGoLeaveBill = false;
			gobackList.setVisibility(View.GONE);
			break;

		case 2: // to bill
			currentView = 0;
			goBackLeave.setVisibility(View.VISIBLE);
			pActivity.checkUpProveTip();
			
			gotoTab2.setVisibility(View.GONE);
			titletext.setText("请假单");
			lvTypeView.setVisibility(View.GONE);
			titleTriangle.setVisibility(View.GONE);
			vacantBill.setVisibility(View.VISIBLE);
			gotoList.setVisibility(View.VISIBLE);
			titleTriangle.setImageResource(R.drawable.top_arrowd_a);
			break;

		case 4:
			currentView = 2;
			gobackList.setVisibility(View.VISIBLE);
			titleTriangle.setVisibility(View.GONE);
			gotoTab2.setVisibility(View.GONE);
			titletext.setText("请假单");
			titleTriangle.setImageResource(R.drawable.top_arrowd_a);
			break;

		case 1:
			currentView = 1;
			goBackLeave.setVisibility(View.GONE);
			vacantBill.setVisibility(View.GONE);
			vacantBill.hideKeyBoard();
			gotoList.setVisibility(View.GONE);
			gotoTab2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * From the type list (1) it goes back to the bill. From state 2 it goes to the type list. At
	 * the bill (0) it does nothing.
	 */
	public void callKeyBack() {
		switch (currentView) {
		case 1:
			switchView(currentView, 0);
			break;

		case 2:
			switchView(currentView, 1);
			break;
		}
	}

	/**
	 * Returns the first index whose "type" equals type, or -1 for an empty type or no match.
	 */
	private int isNeedProve(String type, ArrayList<Map<String, Object>> typeList) {
		for (int i = 0; i < typeList.size(); i++) {
			if (!TextUtils.isEmpty(type)
					&& type.equals(typeList.get(i).get("type"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pairs the saved pre-rename paths with the new names by position. The saved list must be at
	 * least as long as newNames. Returns null when no paths were saved.
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(
			ArrayList<String> newNames) {
		ArrayList<HashMap<String, String>> nameMaps = new ArrayList<HashMap<String, String>>();
		if (null != app.getBeforeRenameProveList()) {
			CAMLog.v("repsone body", "" + newNames.size());
			for (int i = 0; i < newNames.size(); i++) {
				HashMap<String, String> nameMap = new HashMap<String, String>();
				nameMap.put("oldname", app.getBeforeRenameProveList().get(i));
				nameMap.put("newname", newNames.get(i));
				CAMLog.v("respone", app.getBeforeRenameProveList().get(i)
						+ newNames.get(i));
				nameMaps.add(nameMap);
			}
			return nameMaps;
		} else {
			return null;
		}
	}

	/**
	 * Restarts the proof-photo upload service for failed uploads of category 3. If the service is
	 * already running it only shows a wait toast.
	 */
	private class UploadFailPhotoOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (ServiceUtil
					.isServiceRunning(mContext,
							"com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")) {
				T.showShort(mContext, "努力上传中，请稍候...");
			} else {
				Intent intent = new Intent(mContext,
						UpLoadLeaveProPicService.class);

				intent.putExtra("files", FailUploadConfig
						.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(
								mContext,
								((CAMApp) mContext.getApplicationContext())
										.getTenant(), 3)));
				intent.putExtra("tenantid", CAMApp.tenant);
				intent.putExtra("staffid", CAMApp.selfId);
				mContext.startService(intent);
			}
		}
	}

	/**
	 * What 0 carries the renamed photo paths. They are recorded in the progress map and then
	 * uploaded under recordId. submitTime stays 0 unless setSubmitTime is called.
	 */
	private class RenameFinishHandler extends Handler {

		private long submitTime = 0;

		public void setSubmitTime(long submitTime) {
			this.submitTime = submitTime;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				PhotoTransfer uploadTask = new PhotoTransfer(mContext, app);
				cacheWaitTransPhotoMap((ArrayList<String>) msg.obj, recordId);
				uploadTask.uploadImgList((ArrayList<String>) msg.obj, recordId,
						3, submitTime);
				break;

			case 1:
				CAMLog.v("respone leave prove", "rename failed");
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Records each file name with progress 0 under the leave id. The name is the text after the
	 * last "/": "/sdcard/a/b.jpg" gives "b.jpg", and a path without "/" is kept whole.
	 */
	private void cacheWaitTransPhotoMap(ArrayList<String> photoPathList,
			String id) {
		for (int i = 0; i < photoPathList.size(); i++) {
			String photoPath = photoPathList.get(i);
			String relativePath = photoPath.substring(
					photoPath.lastIndexOf("/") + 1, photoPath.length());

			// 把新的id加入到正在上传的图片信息的map中
			app.updateUploadLeaveProgressMap(id, relativePath, 0);
		}
	}

	/**
	 * The badge sits on gotoList and is forced to 5 by 5 with empty text.
	 */
	private void initWaitPhotoBadge() {
		waitPhotoBadge = new BadgeView(mContext, gotoList);
		waitPhotoBadge.setBackgroundResource(R.drawable.list_warning_small);
		waitPhotoBadge.setBadgePosition(9);
		waitPhotoBadge.setText("");
		waitPhotoBadge.setTextSize(6f); // 设置字体大小
		waitPhotoBadge.getLayoutParams().height = 5;
		waitPhotoBadge.getLayoutParams().width = 5;
	}

	/**
	 * Does nothing until initWaitPhotoBadge has created the badge.
	 */
	public void showWaitPhotoBadge(boolean show) {
		if (null != waitPhotoBadge) {
			if (show) {
				waitPhotoBadge.show();
			} else {
				waitPhotoBadge.hide();
			}
		}
	}

	public void unRegisterLeaveBillPhotoChange() {
		if (null != vacantBill) {
			vacantBill.unregisterNotifyImageAdapter();
		}
	}

	/**
	 * With isTestRepealExist true, repeal errors are not shown to the user. Only the app's
	 * repeal-enabled flag and the waiting plate are updated.
	 */
	public class RepealHandler extends Handler {
		
		private boolean isTestRepealExist = false;
		
		public RepealHandler(boolean testRepealExist){
			this.isTestRepealExist = testRepealExist;
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == BaseAsyncTask.REPEAL_LEAVE_ERROR) {// 撤销失败
				((CAMApp) mContext.getApplicationContext()).setEnableRepealLeave(true);
				Helper.waitingOff(pActivity.bafflePlate);
				if(!isTestRepealExist){
					new AlertDialog.Builder(mContext).setCancelable(false)
					.setTitle((String)msg.obj)
					.setPositiveButton("确定", null).show();
				}
				
			} else if (msg.what == BaseAsyncTask.REPEAL_LEAVE_NOEXIST || msg.what == 9702) {//请假单不存在
				   ((CAMApp)mContext.getApplicationContext()).setEnableRepealLeave(false);
				    Helper.waitingOff(pActivity.bafflePlate);
			} else {
				((CAMApp) mContext.getApplicationContext()).setEnableRepealLeave(true);
				String msg1 = (String)msg.obj;
				
				Helper.waitingOff(pActivity.bafflePlate);
				isGoLeaveBill = false;
				gobackList.setVisibility(View.GONE);
				vacantBill.setVisibility(View.GONE);
				vacantBill.hideKeyBoard();
				gotoTab2.setVisibility(View.VISIBLE);
				setTitle(UNAUDIT_LIST);
				new AlertDialog.Builder(mContext).setCancelable(false)
						.setTitle(msg1)
						.setPositiveButton("确定", null).show();
			}

			super.handleMessage(msg);
		}
	}

}
