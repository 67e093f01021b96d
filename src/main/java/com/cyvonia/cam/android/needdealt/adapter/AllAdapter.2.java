package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AllAdapter extends BaseAdapter
{
	private Context mContext;
	private boolean isBatch;
	private HashMap<String, Staff> staffMap = CAMApp.getInstance()
	        .getStaffMap(CAMApp.getInstance().getTenant(), false);
	private LayoutProportion lp;
	private ImageWorker mImageWorker = null;
	
	private void setCheckView(Holder holder, final DataAttend4Aud item,
	        final int position)
	{
		// Check rows always show their own layout and face view. The visibility of the other
		// layouts is not changed here.
		holder.checkLay.setVisibility(View.VISIBLE);
		holder.detail_face.setVisibility(View.VISIBLE);
		holder.checkTitle.setText(item.getName() + " " + item.getAudresult());
		holder.subleft.setText(item.getDateStr() + item.getCheck());
		holder.checkStateTv.setText(item.getAuditStr());
		setPics(holder, item.getFacepicid(), position);
		
		if (item.isCanaudit())
		{
			holder.selectIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selectIcon.setVisibility(View.GONE);
		}
		if (item.isSelect())
		{
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}
		else
		{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(item, 1));
		// In batch mode, tapping the whole row toggles selection instead of opening the detail
		// view. The dedicated select area toggles selection in both modes.
		if (isBatch)
		{
			holder.checkLay.setOnClickListener(new SelectOnclick(item, 1));
		}
		else
		{
			holder.checkLay.setOnClickListener(new itemOnclick(item, 1));
		}
		
		// A location of "无" is treated the same as an empty one, and the location line is hidden.
		if (StringUtil.isEmpty(item.getLocation())
		        || item.getLocation().equals("无"))
		{
			holder.checkTv0.setVisibility(View.GONE);
		}
		else
		{
			holder.checkTv0.setVisibility(View.VISIBLE);
			holder.checkTv0.setText("位置:" + item.getLocation());
		}
		// A staff memo of "无" is treated as absent, in the same way as the location.
		if (TextUtils.isEmpty(item.getStaffMemo())
		        || "无".equals(item.getStaffMemo()))
		{
			holder.checkTv1.setVisibility(View.GONE);
		}
		else
		{
			holder.checkTv1.setVisibility(View.VISIBLE);
			holder.checkTv1.setText("原因说明:" + item.getStaffMemo());
		}
		
		// 获取头像信息
		final Staff staff = staffMap.get(item.getStaffId());
		if (null != staff)
		{
			String name = "";
			if (staff.getName().length() > 2)
			{
				// Only the last two characters of a longer name are kept as the avatar text. For
				// example, a four-character name shows just its final two characters, while names
				// of two characters or fewer are used whole.
				name = staff.getName().substring(staff.getName().length() - 2,
				        staff.getName().length());
			}
			else
			{
				name = staff.getName();
			}
			if (!StringUtil.isEmpty(name))
			{
				AvatarImage icon = staff.getIconCustom();
				if (icon != null)
				{
					switch (icon.getType())
					{
						case 0:
							holder.detail_face
							        .setImageResource(R.drawable.chat_default_head);
							break;
						case 1:
							holder.detail_face.setText(name);
							holder.detail_face
							        .setFillColorResource(CAMApp.osFaceImg[Integer
							                .valueOf(icon.getName()) - 1]);
							// The drawable is cleared so that a recycled row's earlier photo or
							// default head does not cover the coloured text avatar.
							holder.detail_face.setImageDrawable(null);
							holder.detail_face.setTextColor(Color.WHITE);
							
							break;
						case 2:
							// The text is reset before the image is loaded so that initials left
							// on a recycled view do not show over the photo.
							holder.detail_face.setText("");
							setHeadImage(holder.detail_face, icon, position,
							        staff);
							break;
					}
				}
				else
				{
					holder.detail_face
					        .setImageResource(R.drawable.chat_default_head);
				}
			}
			holder.detail_face.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Animation anim = AnimationUtils.loadAnimation(mContext,
					        R.anim.grid_item_alpha_anim);
					v.startAnimation(anim);
					Intent intent = new Intent(mContext,
					        ProfileEditingActivity.class);
					// The staff captured here is the one that was current when the row was bound,
					// so the click opens that profile even after the row is rebound.
					intent.putExtra("extra_staff_id", staff.getId());
					mContext.startActivity(intent);
					// The slide transition can only be overridden from an Activity context. Other
					// contexts start the profile without it.
					if (mContext instanceof Activity)
					{
						((Activity) mContext).overridePendingTransition(
						        R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}
	}
	
	private void setLevalView(final Holder holder, final int position,
	        final Map<String, Object> item)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		// The map must hold "audit_state" and "canaudit" as non-null Integer and Boolean values.
		// Unboxing a missing entry throws NullPointerException.
		int state = (Integer) item.get("audit_state");
		final boolean isCanAudit = (Boolean) item.get("canaudit");
		final Object object = item.get("nextauditors");
		if (object == null)
		{
			holder.nextAuditors.setVisibility(View.GONE);
		}
		else
		{
			// "nextauditors" is expected to hold an ArrayList of staff ids. Both a missing entry
			// and an empty list hide the next-auditor line.
			ArrayList<String> nextAuditors = (ArrayList<String>) object;
			if (nextAuditors.size() > 0)
			{
				holder.nextAuditors.setVisibility(View.VISIBLE);
				holder.nextAuditors.setText(
				        "下一审批人:" + GetAttdsCCsUtil.getNameStringByIdList(
				                nextAuditors));
			}
			else
			{
				holder.nextAuditors.setVisibility(View.GONE);
			}
		}
		
		holder.tv0.setText((String) item.get("title"));
		holder.tv1.setText((String) item.get("info"));
		String dept = (String) item.get("seconddept");
		if (!StringUtil.isEmpty(dept))
		{
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(dept);
			LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.tv2.setLayoutParams(paramsl);
			// The second department is indented by 20dp on the left, with 1px of top padding.
			holder.tv2.setPadding(DensityUtil.dip2px(mContext, 20), 1, 0, 0);
		}
		else
		{
			holder.tv2.setVisibility(View.GONE);
			// The text is cleared as well as hidden, so stale department text cannot reappear
			// later.
			holder.tv2.setText("");
		}
		// The reason text arrives with its label already prefixed. A value equal to the bare label
		// alone means no reason was given, so the row is hidden.
		if ("请假事由：".equals(item.get("reason")))
		{
			holder.tv3.setVisibility(View.GONE);
		}
		else
		{
			holder.tv3.setVisibility(View.VISIBLE);
			holder.tv3.setText((String) item.get("reason"));
		}
		
		String exception = (String) item.get("timeexception");
		// A time exception made up only of whitespace counts as none, and the red hint row is
		// hidden.
		if (exception != null && exception.trim().length() != 0)
		{
			holder.tv4.setVisibility(View.VISIBLE);
			holder.tv4.setTextColor(Color.parseColor("#ff0000"));
			holder.tv4.setText("提示：" + exception);
		}
		else
		{
			holder.tv4.setVisibility(View.GONE);
		}
		
		// The audit buttons are sized on every bind from the layout proportions, so each recycled
		// row receives the same dimensions.
		Helper.setHeightAndWidth(holder.agreeBtn,
		        lp.auditItemButtonH, lp.auditItemButtonW);
		Helper.setHeightAndWidth(holder.rejcetBtn,
		        lp.auditItemButtonH, lp.auditItemButtonW);
		
		holder.stateTv.setText((String) item.get("state"));
		final ArrayList<PicInfo> picInfos = (ArrayList<PicInfo>) item.get(
		        "picinfos");
		if (picInfos != null && picInfos.size() > 0)
		{
			holder.grid.setVisibility(View.VISIBLE);
			holder.grid.setAdapter(new CheckItemGridAdapter(position, picInfos,
			        mContext, mImageWorker, 3));
			holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				        int pos, long id)
				{
					// 101 marks a picture whose upload failed
					if (picInfos.get(pos)
					        .getUpload_progress() != 101)
					{
						Animation anim = AnimationUtils.loadAnimation(mContext,
						        R.anim.grid_item_alpha_anim);
						view.startAnimation(anim);
						imageBrower(pos, picInfos);
					}
				}
			});
		}
		else
		{
			holder.grid.setVisibility(View.GONE);
		}
		holder.formLay.setOnClickListener(new itemOnclick(item, 2));
		
		ArrayList<ActionBean> actionList = (ArrayList<ActionBean>) item
		        .get("actionlist");
		if (actionList != null && actionList.size() > 0)
		{
			// Button views from an earlier binding are removed first, because recycled rows would
			// otherwise accumulate duplicate action buttons.
			holder.buttonsLayout.removeAllViews();
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			for (int i = 0; i < actionList.size(); i++)
			{
				ActionBean bean = actionList.get(i);
				// Null entries in the action list are skipped, so the number of buttons can be
				// smaller than the list size.
				if (bean != null)
				{
					View view = LayoutInflater.from(mContext).inflate(
					        R.layout.external_btns_item, null);
					Button button = (Button) view.findViewById(R.id.btn);
					button.setText(bean.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					int b = DensityUtil.dip2px(mContext, 10);
					params.setMargins(b, 0, b, 0);
					int left = DensityUtil.dip2px(mContext, 8);
					int right = DensityUtil.dip2px(mContext, 4);
					// Horizontal padding uses 8dp and vertical padding uses 4dp, despite the local
					// variable names.
					button.setPadding(left, right, left, right);
					button.setLayoutParams(params);
					button.setOnClickListener(
					        new LeavelClickListener(bean, item));
					holder.buttonsLayout.addView(view);
				}
			}
		}
		else
		{
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		
	}
	
	private void setOvertimeView(final Holder holder, final OverTimeBean bean)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		String title = "";
		StringBuilder info = new StringBuilder();
		ArrayList<String> auditors = bean.getStaffs();
		if (!StringUtil.isEmpty(bean.getApplyName()))
		{
			// Applicant names longer than five characters are cut to five, followed by "...". For
			// example, a seven-character name shows as its first five characters plus "...".
			if (bean.getApplyName().length() > 5)
			{
				title += bean.getApplyName().substring(0, 5);
				title += "...";
			}
			else
			{
				title += bean.getApplyName();
			}
		}
		int type = bean.getType();
		// A separating space is added only when a name was written, so the title never starts with
		// a space.
		String blank = StringUtil.isEmpty(title) ? "" : " ";
		// Type values outside 0–4 add no label, and the title then carries only the name and
		// hours.
		if (type == 0)
		{
			title += blank + "其他加班";
		}
		else if (type == 1)
		{
			title += blank + "工作日加班";
		}
		else if (type == 2)
		{
			title += blank + "双休日加班";
		}
		else if (type == 3)
		{
			title += blank + "法定节假日加班";
		}
		else if (type == 4)
		{
			title += blank + "值班";
		}
		
		// Whole hours are printed without a fraction. For example, 3.0 prints as "3小时" and 2.5
		// prints as "2.5小时".
		int hours = (int) bean.getHours();
		// Comparing the truncated int back against the double tells whether the value has a
		// fractional part.
		if (hours == bean.getHours())
		{
			title += " " + hours + "小时";
		}
		else
		{
			title += " " + bean.getHours() + "小时";
		}
		
		holder.tv0.setText(title);
		
		info.append(Helper.getPeriodString(new Date(bean.getStartTime()),
		        new Date(bean.getEndTime())));
		
		holder.tv1.setText(info);
		
		int state = bean.getState();
		holder.stateTv.setText(ApplyUtil.getOvertimeState(state));
		// Overtime rows never show the fixed repeal, agree and reject buttons. Their actions come
		// only from actionBeans.
		holder.repealBtn.setVisibility(View.GONE);
		holder.agreeBtn.setVisibility(View.GONE);
		holder.rejcetBtn.setVisibility(View.GONE);
		
		if (bean.actionBeans != null && bean.actionBeans.size() > 0)
		{
			// Old action buttons are cleared before the current bean's buttons are added, so a
			// reused row does not show another item's actions.
			holder.buttonsLayout.removeAllViews();
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			for (int i = 0; i < bean.actionBeans.size(); i++)
			{
				ActionBean bean1 = bean.actionBeans.get(i);
				if (bean1 != null)
				{
					View view = LayoutInflater.from(mContext).inflate(
					        R.layout.external_btns_item, null);
					Button button = (Button) view.findViewById(R.id.btn);
					button.setText(bean1.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.WRAP_CONTENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					int a = DensityUtil.dip2px(mContext, 10);
					params.setMargins(a, 0, a, 0);
					int left = DensityUtil.dip2px(mContext, 8);
					int right = DensityUtil.dip2px(mContext, 4);
					button.setPadding(left, right, left, right);
					button.setLayoutParams(params);
					button.setOnClickListener(
					        new OverTimeClickListener(bean1, bean));
					holder.buttonsLayout.addView(view);
				}
			}
		}
		else
		{
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(bean.getReason()))
		{
			holder.tv2.setVisibility(View.GONE);
		}
		else
		{
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv2.setText(bean.getReason());
		}
		String nextAuditors = GetAttdsCCsUtil
		        .getNameStringByIdList(auditors);
		if (StringUtil.isEmpty(nextAuditors))
		{
			holder.memberTv.setVisibility(View.GONE);
		}
		else
		{
			holder.memberTv.setVisibility(View.VISIBLE);
			holder.memberTv.setText(nextAuditors);
		}
		holder.formLay.setOnClickListener(new itemOnclick(bean, 3));
	}
	
	private void setBussinessView(final Holder holder, final Business business)
	{
		holder.formLay.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		if (business != null)
		{
			StringBuffer title = new StringBuffer();
			if (!StringUtil.isEmpty(business.getApplicantName()))
			{
				// Applicant names longer than five characters are shortened to five plus "...",
				// the same as in the overtime title.
				if (business.getApplicantName().length() > 5)
				{
					title.append(business.getApplicantName()
					        .substring(0, 5));
					title.append("...");
				}
				else
				{
					title.append(business.getApplicantName());
				}
			}
			// Without a city, the title holds only the applicant name, and trim removes any edge
			// spaces.
			if (!StringUtil.isEmpty(business.getCity()))
			{
				title.append(" 出差" + business.getCity()
				        + BusinessUtil.getTimeStr(business.getDays(),
				                business.getHours()));
			}
			holder.tv0.setText(title.toString()
			        .trim());
			StringBuffer business_time = new StringBuffer();
			if (business.getPlaceTimeBeans() != null
			        && business.getPlaceTimeBeans()
			                .size() > 0)
			{
				ArrayList<PlaceTimeBean> pbs = business.getPlaceTimeBeans();
				PlaceTimeBean ptb = null;
				for (int i = 0; i < pbs.size(); i++)
				{
					ptb = pbs.get(i);
					// isHideHour chooses a date-only period string instead of one that includes
					// times, for each place segment.
					if (business.isHideHour())
					{
						business_time.append(ptb.getPlace() + " ");
						business_time
						        .append(Helper
						                .getPeriodDayString(
						                        new Date(ptb
						                                .getStartDate()),
						                        new Date(ptb.getEndDate())));
						business_time.append("\n");
					}
					else
					{
						business_time.append(ptb.getPlace() + " ");
						business_time
						        .append(Helper
						                .getPeriodString(
						                        new Date(ptb
						                                .getStartDate()),
						                        new Date(ptb.getEndDate())));
						business_time.append("\n");
					}
				}
			}
			else
			{
				// When there are no place segments, the single city and the overall start and end
				// times are used instead.
				business_time.append(business.getCity() + " ");
				if (business.isHideHour())
				{
					business_time
					        .append(Helper
					                .getPeriodDayString(
					                        new Date(business.getStart()),
					                        new Date(business.getEnd())));
				}
				else
				{
					business_time
					        .append(Helper
					                .getPeriodString(
					                        new Date(business.getStart()),
					                        new Date(business.getEnd())));
				}
			}
			String time = business_time.toString();
			// Trimming removes the trailing newline that follows the last place segment.
			holder.tv1.setText(time.trim());
			
			int approvedSize = 0;
			if (business.nextAuditors != null)
			{
				approvedSize = business.nextAuditors.size();
			}
			holder.stateTv.setText(
			        BusinessUtil.getStateDescription(true, business.applystate,
			                business.getState(), business.nextAuditors,
			                business.approveds));
			holder.tv2.setText(business.getReason());
			String attends = GetAttdsCCsUtil
			        .getNameStringByIdList(business.getMates());
			if (StringUtil.isEmpty(attends))
			{
				holder.memberTv.setVisibility(View.GONE);
			}
			else
			{
				holder.memberTv.setVisibility(View.VISIBLE);
				holder.memberTv.setText(attends);
			}
			
			// The agree and reject listeners are attached but the buttons are hidden just below.
			// Only the action buttons are visible for business rows.
			holder.agreeBtn.setOnClickListener(new AgreeListener(business, 4));
			holder.rejcetBtn.setOnClickListener(
			        new RejectListener(business, 4));
			holder.formLay.setOnClickListener(new itemOnclick(business, 4));
			// These buttons stay hidden even when the business has no actions.
			holder.agreeBtn.setVisibility(View.GONE);
			holder.rejcetBtn.setVisibility(View.GONE);
			if (business.actionBeans != null
			        && business.actionBeans.size() > 0)
			{
				// Previous action buttons are removed before adding this business's actions, for
				// the same recycled-row reason.
				holder.buttonsLayout.removeAllViews();
				holder.externalBtnParent.setVisibility(View.VISIBLE);
				for (int i = 0; i < business.actionBeans.size(); i++)
				{
					ActionBean bean = business.actionBeans.get(i);
					if (bean != null)
					{
						View view = LayoutInflater.from(mContext).inflate(
						        R.layout.external_btns_item, null);
						Button button = (Button) view.findViewById(R.id.btn);
						button.setText(bean.name);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						        LinearLayout.LayoutParams.WRAP_CONTENT,
						        LinearLayout.LayoutParams.WRAP_CONTENT);
						int a = DensityUtil.dip2px(mContext, 10);
						params.setMargins(a, 0, a, 0);
						int left = DensityUtil.dip2px(mContext, 8);
						int right = DensityUtil.dip2px(mContext, 4);
						button.setPadding(left, right, left, right);
						button.setLayoutParams(params);
						button.setOnClickListener(
						        new BussActionListener(bean, business));
						holder.buttonsLayout.addView(view);
					}
				}
			}
			else
			{
				holder.externalBtnParent.setVisibility(View.GONE);
			}
		}
		
	}
	
	private void setPatcheckView(final Holder holder, final Patcheck patcheck,
	        final int position)
	{
		holder.checkAuditLayout.setVisibility(View.VISIBLE);
		StringBuffer who = new StringBuffer();
		if (!StringUtil.isEmpty(patcheck.getApplicant()))
		{
			if (patcheck.getApplicant().length() > 5)
			{
				who.append(patcheck.getApplicant().substring(0, 5));
				who.append("...");
			}
			else
			{
				who.append(patcheck.getApplicant());
			}
		}
		// The applicant line is set only when a name exists. If it is empty, a recycled view keeps
		// its previous text.
		if (!StringUtil.isEmpty(who.toString()))
		{
			holder.checkAuditWhoTv.setText(who.toString());
		}
		// The apply text is likewise left unchanged when it is empty.
		if (!StringUtil.isEmpty(patcheck.getApply()))
		{
			holder.checkAuditApplyTv
			        .setText(" 申请 " + patcheck.getApply());
		}
		holder.checkAuditSubleftTv.setText(
		        PatcheckUtil.getExcStr(patcheck.getDate(), patcheck.getExc()));
		final ArrayList<PicInfo> picInfos = patcheck.getPicList();
		if (picInfos != null && picInfos.size() > 0)
		{
			holder.checkAuditPicGrid.setVisibility(View.VISIBLE);
			holder.checkAuditPicGrid.setNumColumns(3);
			holder.checkAuditPicGrid
			        .setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.checkAuditPicGrid
			        .setAdapter(new ListPicGridAdapter(position, picInfos,
			                mContext, mImageWorker, 24));
			holder.checkAuditPicGrid.setOnItemClickListener(
			        new AdapterView.OnItemClickListener()
			        {
				        
				        @Override
				        public void onItemClick(AdapterView<?> parent,
				                View view, int pos, long id)
				        {
					        // Unlike the leave grid, which skips only progress 101, this grid
					        // opens a picture only when its progress is exactly 100. Pictures
					        // still uploading are ignored here too.
					        if (picInfos.get(pos)
					                .getUpload_progress() == 100)
					        {
						        Animation anim = AnimationUtils.loadAnimation(
						                mContext, R.anim.grid_item_alpha_anim);
						        view.startAnimation(anim);
						        imageBrower(pos, picInfos);
					        }
				        }
			        });
		}
		else
		{
			holder.checkAuditPicGrid.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(patcheck.getWhy()))
		{
			holder.checkAuditReasonTv.setVisibility(View.GONE);
		}
		else
		{
			holder.checkAuditReasonTv.setVisibility(View.VISIBLE);
			holder.checkAuditReasonTv.setText(patcheck.getWhy());
		}
		holder.checkAuditTitlerightTv
		        .setText(PatcheckUtil.getStateStr(patcheck.getState()));
		
		if (patcheck.isSelect)
		{
			holder.checkAuditSelectImg
			        .setImageResource(R.drawable.item_selected);
		}
		else
		{
			holder.checkAuditSelectImg
			        .setImageResource(R.drawable.item_unselect);
		}
		holder.checkAuditSelectImg.setOnClickListener(
		        new SelectOnclick(patcheck, 5));
		// The patch-check rows follow the same batch rule as the check rows: in batch mode the row
		// tap selects, and otherwise it opens the item.
		if (isBatch)
		{
			holder.checkAuditLayout.setOnClickListener(
			        new SelectOnclick(patcheck, 5));
		}
		else
		{
			holder.checkAuditLayout.setOnClickListener(
			        new itemOnclick(patcheck, 5));
		}
	}
}
