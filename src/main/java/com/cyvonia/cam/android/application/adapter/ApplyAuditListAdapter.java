/*
 * Binds a list of approval records to list rows and handles the actions started from each row.
 * getView reuses rows through Holder, and setView fills each row from the record's type, audit
 * state, attachments and available buttons. Tapping a row opens the detail page for its type, and
 * tapping a photo opens a viewer. Row buttons can take an application back through RepealTask and
 * PostHandler, open an action page, or post an audit result through AuditSubmitTask. Each network
 * path sends message 0 to the shared baffleHandler before the request and 1 when its result
 * arrives, then either removes the row here or sends broadcasts.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyAuditListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AuditListbean> list;
	private LayoutProportion proportion;
	/**
	 * Called by PostHandler once a take-back has removed the last remaining row.
	 */
	private BasePageListFragment.OnEmptyList onEmptyList;
	/**
	 * Receives 0 before every request started from a row button, and 1 when that request's result
	 * or cancellation is handled.
	 */
	private Handler baffleHandler;
	/**
	 * Chooses how updateItemState reacts. When true, the matching record is updated in place; when
	 * false, it is removed from the list.
	 */
	public boolean isOnTotalModel;

	public ApplyAuditListAdapter(Context mContext,
								 ArrayList<AuditListbean> list, BasePageListFragment.OnEmptyList onEmptyList,
								 Handler handler) {
		this.list = list;
		this.mContext = mContext;
		// Read once here; Holder uses its item_enter value to size the row icons.
		proportion = CAMApp.getInstance().getProportion();
		this.onEmptyList = onEmptyList;
		baffleHandler = handler;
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
		// Ids are plain positions, so they shift whenever updateItemState or PostHandler removes a
		// row.
		return position;
	}


	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		// Rows are inflated only when there is no view to recycle; a recycled row keeps its Holder
		// in the view tag.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.application_list_item, null);
			holder = new Holder(v);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		// A recycled row still shows the previous record, so setView must set the text, visibility
		// and listeners of every part it uses.
		setView(holder, position);
		return v;
	}

	private void setView(Holder holder, final int position) {
		final AuditListbean bean = list.get(position);
		if (bean.isRead()) {
			holder.dot.setVisibility(View.GONE); // 已读
		} else {
			holder.dot.setVisibility(View.VISIBLE); // 未读
		}
		ApplyBean applyBean = bean.getApplyBean();
		// Each type fills title, content and sub1 to sub4 in its own order. Any sub line whose
		// value is empty is set to GONE so a recycled row does not keep old text.
		switch (bean.getType()) {
			case 0: {// 付款申请
				holder.title.setText(applyBean.getPurpose());
				holder.content.setText(applyBean.getPaytype() + " "
						+ ApplyUtil.fmtMicrometer(applyBean.getSum()) + "元");
				// The pay date is turned into a Date and formatted; sub1 is hidden only if the
				// formatted string is empty.
				String timestr = DateFormatUtil.LEAVE_DATE_FORMATE
						.format(new Date(applyBean.getPayDate()));
				if (!StringUtil.isEmpty(timestr)) {
					holder.sub1.setVisibility(View.VISIBLE);
					holder.sub1.setText(timestr);
				} else {
					holder.sub1.setVisibility(View.GONE);
				}
				// Auditor ids are joined into names. sub2 lists those who have already audited and
				// sub3 lists the next auditors.
				String names_audited = GetAttdsCCsUtil
						.getNameStringByIdList(bean.getAuditorIds());
				if (!StringUtil.isEmpty(names_audited)) {
					holder.sub2.setVisibility(View.VISIBLE);
					holder.sub2.setText("已审批人：" + names_audited);
				} else {
					holder.sub2.setVisibility(View.GONE);
				}
				String names_waitforAudit = GetAttdsCCsUtil
						.getNameStringByIdList(bean.nextAuditors);
				if (!StringUtil.isEmpty(names_waitforAudit)) {
					holder.sub3.setVisibility(View.VISIBLE);
					holder.sub3.setText("下一审批人：" + names_waitforAudit);
				} else {
					holder.sub3.setVisibility(View.GONE);
				}
				// A non-empty business id marks the payment as linked to a business form. The same
				// test near the end of setView adds the button that opens that form.
				if (bean.getBusinessId()!=null&&!bean.getBusinessId().equals("")) {
					holder.sub4.setVisibility(View.VISIBLE);
					holder.sub4.setText("已关联出差单");
				} else {
					holder.sub4.setVisibility(View.GONE);
				}
				break;
			}
			case 1: {// 销售申请
				holder.title.setText(applyBean.getGoods());
				// Content shows the period between the start and end times, as built by
				// Helper.getPeriodString.
				String timestr = Helper.getPeriodString(new Date(applyBean
								.getStarttime()),
						new Date(applyBean.getEndtime()));
				holder.content.setText(timestr);
				String theme = applyBean.getTheme();
				if (!StringUtil.isEmpty(theme)) {
					holder.sub1.setVisibility(View.VISIBLE);
					holder.sub1.setText(theme);
				} else {
					holder.sub1.setVisibility(View.GONE);
				}
				String shop = applyBean.getShop();
				if (!StringUtil.isEmpty(shop)) {
					holder.sub2.setVisibility(View.VISIBLE);
					holder.sub2.setText(shop);
				} else {
					holder.sub2.setVisibility(View.GONE);
				}
				String names_audited = GetAttdsCCsUtil
						.getNameStringByIdList(bean.getAuditorIds());
				if (!StringUtil.isEmpty(names_audited)) {
					holder.sub3.setVisibility(View.VISIBLE);
					holder.sub3.setText("已审批人：" + names_audited);
				} else {
					holder.sub3.setVisibility(View.GONE);
				}
				String names_waitforAudit = GetAttdsCCsUtil
						.getNameStringByIdList(bean.nextAuditors);
				if (!StringUtil.isEmpty(names_waitforAudit)) {
					holder.sub4.setVisibility(View.VISIBLE);
					holder.sub4.setText("下一审批人：" + names_waitforAudit);
				} else {
					holder.sub4.setVisibility(View.GONE);
				}
				break;
			}
			case 2: {// 采购申请
				holder.title.setText(applyBean.getGoods());
				holder.content
						.setText("总额："
								+ ApplyUtil.fmtMicrometer(applyBean.getSum())
								+ "元");
				// Quantity is always shown for purchases; the amount passes through Double.valueOf
				// before ApplyUtil.getSum formats it.
				holder.sub1.setVisibility(View.VISIBLE);
				holder.sub1.setText("数量："
						+ ApplyUtil.getSum(Double.valueOf(applyBean.getAmount())));
				// The unit price line is hidden when the price is empty or exactly the string "0".
				// A value such as "0.00" is still shown.
				if (!StringUtil.isEmpty(applyBean.getUnitprice())
						&& !"0".equals(applyBean.getUnitprice())) {
					holder.sub2.setVisibility(View.VISIBLE);
					holder.sub2.setText("单价："
							+ ApplyUtil.fmtMicrometer(applyBean.getUnitprice())
							+ "元");
				} else
					holder.sub2.setVisibility(View.GONE);
				String names_audited = GetAttdsCCsUtil
						.getNameStringByIdList(bean.getAuditorIds());
				if (!StringUtil.isEmpty(names_audited)) {
					holder.sub3.setVisibility(View.VISIBLE);
					holder.sub3.setText("已审批人：" + names_audited);
				} else {
					holder.sub3.setVisibility(View.GONE);
				}
				String names_waitforAudit = GetAttdsCCsUtil
						.getNameStringByIdList(bean.nextAuditors);
				if (!StringUtil.isEmpty(names_waitforAudit)) {
					holder.sub4.setVisibility(View.VISIBLE);
					holder.sub4.setText("下一审批人：" + names_waitforAudit);
				} else
					holder.sub4.setVisibility(View.GONE);
				break;
			}

			case 3: {// 通用申请
				holder.title.setText(applyBean.getTheme());
				// Used when the detail is null or empty.
				String detail = "未填写内容";
				if(applyBean.getDetail()!=null&&!applyBean.getDetail().equals("")){
					detail = applyBean.getDetail();
				}
				holder.content.setText(detail);
				String names_audited = GetAttdsCCsUtil
						.getNameStringByIdList(bean.getAuditorIds());
				if (!StringUtil.isEmpty(names_audited)) {
					holder.sub1.setVisibility(View.VISIBLE);
					holder.sub1.setText("已审批人：" + names_audited);
				} else {
					holder.sub1.setVisibility(View.GONE);
				}
				String names_waitforAudit = GetAttdsCCsUtil
						.getNameStringByIdList(bean.nextAuditors);
				if (!StringUtil.isEmpty(names_waitforAudit)) {
					holder.sub2.setVisibility(View.VISIBLE);
					holder.sub2.setText("下一审批人：" + names_waitforAudit);
				} else {
					holder.sub2.setVisibility(View.GONE);
				}
				// General applications fill only sub1 and sub2, so the last two lines are hidden
				// explicitly.
				holder.sub3.setVisibility(View.GONE);
				holder.sub4.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}

		/******************* 状态 *******************/
		int state_audit = bean.getState();
		// The state text is built by BusinessUtil from the application state, the audit state, the
		// next auditors and the approveds.
		String stateString = BusinessUtil.getWorkAuditStateDescription(true,bean.applystate, state_audit, bean.nextAuditors, bean.approveds);
		holder.state.setText(stateString);
		// The left icon follows the audit state. Values outside 0 to 3 match no case and set no
		// icon.
		switch (state_audit) {
			case 1: {
				holder.icom.setBackgroundResource(R.drawable.list_left_jbbohui);
				break;
			}
			case 3: {
				holder.icom.setBackgroundResource(R.drawable.daishenpi);
				break;
			}
			case 0: {
				holder.icom.setBackgroundResource(R.drawable.list_left_jbtongguo);
				break;
			}
			case 2: {
				// For state 2, list_left_jbtongguo is shown only when a present auditor is set and
				// is not the current user. Otherwise, including an empty present auditor,
				// list_left_djbaishenpi is shown.
				if (!StringUtil.isEmpty(bean.getPresentauditor())) {
					if (!bean.getPresentauditor().equals(
							CAMApp.getInstance().getSelfId())) {
						holder.icom
								.setBackgroundResource(R.drawable.list_left_jbtongguo);
					} else
						holder.icom
								.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				} else
					holder.icom
							.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				break;
			}
		}

		/****************** 附件 ******************/
		final ArrayList<PicInfo> picInfos = createPicInfo(bean.getPicturids());
		if (picInfos != null && picInfos.size() > 0) {
			holder.photoGrid.setVisibility(View.VISIBLE);
			ApplyItemGridAdapter applyGridAdapter = new ApplyItemGridAdapter(0,
					picInfos, mContext, CAMApp.getInstance()
					.getImageWorkerObj(),
					8);
			holder.photoGrid.setAdapter(applyGridAdapter);
			holder.photoGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// createPicInfo sets every progress to 100, so each tap here passes the
						// check and opens the viewer at the tapped index.
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// 101 marks a picture that is still uploading
							if (picInfos.get(position).getUpload_progress() != 101) {
								view.startAnimation(AnimationUtils
										.loadAnimation(mContext,
												R.anim.grid_item_alpha_anim));
								imageBrower(position, picInfos);
							}
						}
					});
		} else
			holder.photoGrid.setVisibility(View.GONE);

		/***************** item点击事件 *****************/
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation happens only when the clicked view carries a Holder tag.
				if (v.getTag() instanceof Holder) {
					gotoBill(bean);
				}
			}
		});

		// Buttons from the row's previous binding are removed first; otherwise each rebinding
		// would add another set.
		holder.addBtnLayout.removeAllViews();
		// The take-back button is added only when the record allows it, and it always comes before
		// the action buttons.
		if (bean.iscanback) {
			holder.btnLayout.setVisibility(View.VISIBLE);
			LayoutInflater mInflater = LayoutInflater.from(mContext);

			/** 取回按钮 */
			View btnsView = mInflater.inflate(R.layout.external_btns_item, null);
			Button cancelbtn = (Button) btnsView.findViewById(R.id.btn);
			cancelbtn.setText("取回");
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int marginpadding = DensityUtil.dip2px(mContext, 10);
			layoutparams.setMargins(marginpadding, 0, marginpadding, 0);

			// Button width is the text width measured at text size 17 plus 16 dp of padding on
			// each side. For example, if 16 dp converts to 32 px and the text measures 50 px, the
			// width is 32 + 50 + 32 = 114 px.
			int btnWidthPadding = DensityUtil.dip2px(mContext, 16);
			TextView tv = new TextView(mContext);
			tv.setTextSize(17);
			int width = (int) tv.getPaint().measureText("取回");
			ViewGroup.LayoutParams btnLayoutParams = cancelbtn
					.getLayoutParams();
			btnLayoutParams.width = btnWidthPadding + width
					+ btnWidthPadding;
			// Each button gets its own listener holding this record, so a click acts on the record
			// that was bound when the button was created.
			cancelbtn.setOnClickListener(new CancelListener(bean));
			holder.addBtnLayout.addView(btnsView);
		} else {
			holder.btnLayout.setVisibility(View.GONE);
		}

		// One button is added per non-null ActionBean; null entries are skipped. Each button is
		// sized the same way as the take-back button.
		if (bean.actionBeans != null && bean.actionBeans.size() > 0) {
			holder.btnLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < bean.actionBeans.size(); i++) {
				ActionBean actionBean = bean.actionBeans.get(i);
				if (actionBean == null)
					continue;
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				View btnView = mInflater.inflate(R.layout.external_btns_item,
						null);
				Button btn = (Button) btnView.findViewById(R.id.btn);
				btn.setText(actionBean.name);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginpadding = DensityUtil.dip2px(mContext, 10);
				layoutparams.setMargins(marginpadding, 0, marginpadding, 0);

				int btnWidthPadding = DensityUtil.dip2px(mContext, 16);
				TextView tv = new TextView(mContext);
				tv.setTextSize(17);
				int width = (int) tv.getPaint().measureText(actionBean.name);
				ViewGroup.LayoutParams btnLayoutParams = btn.getLayoutParams();
				btnLayoutParams.width = btnWidthPadding + width
						+ btnWidthPadding;

				btn.setOnClickListener(new ActionClickListener(actionBean,
						bean));
				holder.addBtnLayout.addView(btnView);
			}
		} else {
			// The layout is hidden only if no take-back button was added above. This keeps the
			// VISIBLE set for the take-back button in place.
			if (!bean.iscanback)
				holder.btnLayout.setVisibility(View.GONE);
		}
		// Appended after all other buttons; opens BusinessFormActivity with the linked business id
		// and from set to 9.
		if(bean.getBusinessId()!=null&&!bean.getBusinessId().equals("")){
			holder.btnLayout.setVisibility(View.VISIBLE);
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View btnView = mInflater.inflate(R.layout.external_btns_item,
					null);
			Button btn = (Button) btnView.findViewById(R.id.btn);
			btn.setText("查看出差单");
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int marginpadding = DensityUtil.dip2px(mContext, 10);
			layoutparams.setMargins(marginpadding, 0, marginpadding, 0);

			int btnWidthPadding = DensityUtil.dip2px(mContext, 16);
			TextView tv = new TextView(mContext);
			tv.setTextSize(17);
			int width = (int) tv.getPaint().measureText("查看出差单");
			ViewGroup.LayoutParams btnLayoutParams = btn.getLayoutParams();
			btnLayoutParams.width = btnWidthPadding + width
					+ btnWidthPadding;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BusinessFormActivity.class);
					intent.putExtra("back", "工作审批");
					intent.putExtra("businessId", bean.getBusinessId());
					intent.putExtra("from", 9);
					mContext.startActivity(intent);
				}
			});
			holder.addBtnLayout.addView(btnView);
		}
	}

	/**
	 * The type picks the target page; an unknown type shows a notice and opens nothing. The cast
	 * requires mContext to be an Activity.
	 */
	public void gotoBill(AuditListbean item) {
		// These extras are the same for every type; only the target class set in the switch
		// differs.
		Intent intent = new Intent();
		intent.putExtra("object", item);
		intent.putExtra("isAdd", false);
		intent.putExtra("isAuditor", true);
		intent.putExtra("iswaitAudit", true);
		intent.putExtra("function", 7);
		switch (item.getType()) {
			case 0:
				intent.setClass(mContext, PayApplyActivity.class);
				break;
			case 1:
				intent.setClass(mContext, SalesApplyActivity.class);
				break;
			case 2:
				intent.setClass(mContext, BuyApplyActivity.class);
				break;
			case 3:
				intent.setClass(mContext, GeneralApplyActivity.class);
				break;

			default:
				T.showLong(mContext, "当前版本暂不支持查看该信息，请下载新版本");
				return;
		}
		((Activity) mContext).startActivityForResult(intent, 101);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * The adapter keeps the given list object itself. Removals and updates made later by
	 * updateItemState and PostHandler change the same list the caller holds.
	 */
	public void setList(ArrayList<AuditListbean> billList) {
		list = billList;
		notifyDataSetChanged();
	}

	/**
	 * 设置附件
	 * */
	private ArrayList<PicInfo> createPicInfo(ArrayList<String> fileIds) {
		// Returns null rather than an empty list for a null or empty id list; setView checks for
		// both cases.
		if (fileIds == null || fileIds.size() <= 0) {
			return null;
		} else {
			ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
			for (int i = 0; i < fileIds.size(); i++) {
				PicInfo info = new PicInfo();
				// The displayed picture name comes from PhotoTransfer for each file id. Progress
				// 100 marks each picture as complete, so the grid click handler lets it open.
				info.setPicName(PhotoTransfer.getCamSuffixPicName(fileIds.get(i)));
				info.setFileId(fileIds.get(i));
				info.setUpload_progress(100);
				infos.add(info);
			}
			return infos;
		}

	}

	/**
	 * The whole attachment list and the tapped index are passed, so the viewer can page through
	 * all pictures of the record. Deleting is turned off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfos);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 8);
		mContext.startActivity(intent);
	}

	/**
	 * Matches the record by id and stops at the first match. In total mode the state, present
	 * auditor and ccs are updated and an audit record is appended. Otherwise the record is
	 * removed.
	 */
	public void updateItemState(String id, int state, String oppionion,
								String presentaudior, int audit_state, ArrayList<String> ccs) {
		if (isOnTotalModel) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && id.equals(list.get(i).getId())) {
					list.get(i).setState(state);
					// An empty present auditor leaves the stored value unchanged, while ccs is
					// always replaced, even with null.
					if (!StringUtil.isEmpty(presentaudior)) {
						list.get(i).setPresentauditor(presentaudior);
					}
					list.get(i).setCcs(ccs);
					// The appended record uses the current user's id, the given result, the server
					// time and, if present, the opinion.
					Auditor auditor = new Auditor();
					auditor.setAuditorid(CAMApp.getInstance().getSelfId());
					auditor.setResult(audit_state);
					auditor.setAudittime(CAMApp.getServerTimeLong());
					if (!StringUtil.isEmpty(oppionion)) {
						auditor.setOpinion(oppionion);
					}
					// A record with no auditor list gets a new list holding just this entry.
					if (list.get(i).getAuditors() == null) {
						ArrayList<Auditor> auditors = new ArrayList<Auditor>();
						auditors.add(auditor);
						list.get(i).setAuditors(auditors);
					} else {
						list.get(i).getAuditors().add(auditor);
					}
					break;
				}
			}
		} else if (!StringUtil.isEmpty(id)) {
			// Outside total mode an empty id skips the search, and an id with no match removes
			// nothing.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && id.equals(list.get(i).getId())) {
					list.remove(i);
					break;
				}
			}
		}
		// Runs in every case, even when nothing matched.
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views. The constructor also sizes the left icon and the block icon.
	 */
	class Holder {
		LinearLayout item;
		RelativeLayout item_body;
		TextView title;
		TextView time;
		TextView state;
		TextView content;
		TextView sub1, sub2, sub3, sub4;
		RelativeLayout btnLayout;
		LinearLayout addBtnLayout;
		NoScrollGrid photoGrid;
		ImageView icom, dot, block;

		Holder(View view) {
			item = (LinearLayout) view.findViewById(R.id.apply_list_item);
			item_body = (RelativeLayout) view.findViewById(R.id.apply_item_body);
			title = (TextView) view.findViewById(R.id.apply_staffname);
			time = (TextView) view.findViewById(R.id.apply_time);
			state = (TextView) view.findViewById(R.id.state_text);
			content = (TextView) view.findViewById(R.id.apply_content);
			sub1 = (TextView) view.findViewById(R.id.apply_content_sub);
			sub2 = (TextView) view.findViewById(R.id.apply_content_sub_sub);
			sub3 = (TextView) view.findViewById(R.id.apply_content_sub_sub_one);
			sub4 = (TextView) view.findViewById(R.id.apply_content_sub_sub_two);
			photoGrid = (NoScrollGrid) view.findViewById(R.id.apply_list_item_grid);
			// A transparent selector stops the grid from drawing a highlight on pressed cells.
			photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			btnLayout = (RelativeLayout) view.findViewById(R.id.btnLayout);
			addBtnLayout = (LinearLayout) view.findViewById(R.id.addBtnLayout);

			icom = (ImageView) view.findViewById(R.id.item_icon);
			dot = (ImageView) view.findViewById(R.id.apply_dot);

			block = (ImageView) view.findViewById(R.id.item_block_icon);

			// Both icons become square at 0.8 of item_enter, cut to an int. For example, an
			// item_enter of 105 gives 84 px sides.
			ViewGroup.LayoutParams icomParams = icom.getLayoutParams();
			icomParams.height = (int) (proportion.item_enter * 0.8);
			icomParams = icom.getLayoutParams();
			icomParams.width = (int) (proportion.item_enter * 0.8);

			icomParams = block.getLayoutParams();
			icomParams.height = (int) (proportion.item_enter * 0.8);
			icomParams = block.getLayoutParams();
			icomParams.width = (int) (proportion.item_enter * 0.8);
		}
	}

	/**
	 * Receives the take-back result for one record. what 0 means success; any other value carries
	 * a message string in obj.
	 */
	private class PostHandler extends Handler {
		private AuditListbean auditBean;

		public PostHandler(AuditListbean bean) {
			this.auditBean = bean;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The baffle is released before the result is checked, so it happens on both success
			// and failure.
			baffleHandler.sendEmptyMessage(1);
			if (msg.what == 0) {
				// The broadcast carries the record's id and state and is sent before the row is
				// removed.
				Intent brocast = new Intent("upload_list_filter");
				brocast.putExtra("id", auditBean.getId());
				brocast.putExtra("state", auditBean.getState());
				mContext.sendBroadcast(brocast);
				if (!StringUtil.isEmpty(auditBean.getId())) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) != null
								&& auditBean.getId().equals(list.get(i).getId())) {
							list.remove(i);
							notifyDataSetChanged();
							// onEmptyList fires only when this removal leaves the list with no
							// rows.
							if (list != null && list.size() == 0
									&& onEmptyList != null) {
								onEmptyList.onEmptyList();
							}
							break;
						}
					}
				}
			} else {
				// On failure the row stays, and obj is cast to String and shown as a short toast.
				T.showShort(mContext, (String) msg.obj);
			}
		}
	}

	/**
	 * Posts a take-back request for one record; the result goes to a new PostHandler bound to that
	 * record.
	 */
	private class CancelListener implements View.OnClickListener {
		private AuditListbean auditBean;

		public CancelListener(AuditListbean bean) {
			auditBean = bean;
		}

		@Override
		public void onClick(View v) {
			// Message 0 is sent before the request is built. The matching 1 comes from PostHandler
			// when the result arrives.
			baffleHandler.sendEmptyMessage(0);
			RepealTask task = new RepealTask(mContext, new PostHandler(
					auditBean), null);
			JSONObject object = new JSONObject();
			try {
				HttpPost post = new HttpPost(CAMApp.getInstance()
						.getRequestUrl().req(RequestURL.Path.cancel));
				// The request body holds the application id and type as JSON, encoded in UTF-8.
				object.put("applyid", auditBean.getId());
				object.put("applytype", auditBean.getType());
				StringEntity stringEntity = new StringEntity(object.toString(),
						"utf-8");
				post.setEntity(stringEntity);
				HttpJson httpJson = new HttpJson(post);
				task.execute(httpJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts an audit action. Callers set actionBean and auditBean after construction and before
	 * execute, because onPostExecute reads auditBean.
	 */
	class AuditSubmitTask extends BaseAsyncTask {
		public ActionBean actionBean;
		public AuditListbean auditBean;

		public AuditSubmitTask(Context context, Handler handler,
							   HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task only releases the baffle and shows nothing.
			if (isCancelled()) {
				baffleHandler.sendEmptyMessage(1);
				return;
			}
			// On success this adapter does not change its list; it sends the id and state on
			// upload_list_filter and the id with function 7 on upload_todo_list_filter.
			if (Helper.check(result)) {
				Intent brocast = new Intent("upload_list_filter");
				brocast.putExtra("id", auditBean.getId());
				brocast.putExtra("state", auditBean.getState());
				mContext.sendBroadcast(brocast);

				Intent intentTodo = new Intent("upload_todo_list_filter");
				intentTodo.putExtra("id", auditBean.getId());
				intentTodo.putExtra("function", 7);
				mContext.sendBroadcast(intentTodo);
			} else {
				// The error text is explanation, or message if explanation is missing or empty. If
				// both are empty, an empty toast is shown.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Toast.makeText(mContext, message,
						Toast.LENGTH_LONG).show();
			}
			// Reached on both success and failure, so every non-cancelled run releases the baffle
			// exactly once here.
			baffleHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Handles one action button for one record. If the action has rowBeans, a page opens to fill
	 * them in; otherwise the action is posted at once.
	 */
	private class ActionClickListener implements View.OnClickListener {
		private AuditListbean auditBean;
		private ActionBean actionBean;

		public ActionClickListener(ActionBean bean, AuditListbean bean1) {
			actionBean = bean;
			auditBean = bean1;
		}

		@Override
		public void onClick(View v) {
			// Extras carry the action, the application type and id, and 7 as both function and
			// type. The result comes back under request code 101.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(mContext, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				intent.putExtra("function", 7);
				intent.putExtra("extra_applytype", auditBean.getType());
				intent.putExtra("auditid", auditBean.getId());
				intent.putExtra("type", 7);
				((Activity) mContext).startActivityForResult(intent, 101);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				baffleHandler.sendEmptyMessage(0);
				// The task gets no handler or task map; its outcome is reported only through
				// broadcasts, a toast and baffleHandler.
				AuditSubmitTask task = new AuditSubmitTask(mContext, null, null);
				task.actionBean = actionBean;
				task.auditBean = auditBean;
				JSONObject object = new JSONObject();
				try {
					HttpPost post = new HttpPost(CAMApp.getInstance()
							.getRequestUrl().req(RequestURL.Path.audit));
					object.put("applyid", auditBean.getId());
					object.put("applytype", auditBean.getType());
					// The audit result sent is the chosen action's action value.
					object.put("result", actionBean.action);
					JSONArray array = new JSONArray();
					// Carbon copies are added only when the record allows adding them and its list
					// is non-empty. Otherwise the key is left out of the body.
					if (auditBean.isaddccs) {
						if (auditBean.getCcs() != null
								&& auditBean.getCcs().size() > 0) {
							for (int i = 0; i < auditBean.getCcs().size(); i++) {
								array.put(auditBean.getCcs().get(i));
							}
							if (array.length() > 0) {
								object.put("ccs", array);
							}
						}
					}
					StringEntity stringEntity = new StringEntity(
							object.toString(), "utf-8");
					post.setEntity(stringEntity);
					HttpJson httpJson = new HttpJson(post);
					task.execute(httpJson);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
