/*
 * Renders an approval history as a vertical timeline: the first row gets the blue dot and no top
 * line, the last row gets no bottom line, and rows in state 0 show a waiting layout instead of the
 * finished-audit content. Rows with a phone number dial it when the number is tapped. Tapping a
 * waiting approver's name opens one shared PopupWindow, built in the constructor, with call,
 * message and profile actions. showPop rebinds those three actions to the tapped record each time,
 * and every action closes the popup afterwards.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.bean.AuditRecordBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class AuditRecordAdpter extends BaseAdapter
{
	private Context mContext;
	/**
	 * One popup per adapter, created by initPopWindow and reused for every row.
	 */
	private PopupWindow popupWindow;
	/**
	 * Never null, because the constructor swaps a null argument for an empty list.
	 */
	private ArrayList<AuditRecordBean> auditBeans;

	public AuditRecordAdpter(Context context, ArrayList<AuditRecordBean> list)
	{
		super();
		this.mContext = context;
		if (list == null)
		{
			auditBeans = new ArrayList<AuditRecordBean>();
		}
		else
		{
			auditBeans = list;
		}
		// The popup must exist before any row can call showPop.
		initPopWindow();
	}

	@Override
	public int getCount()
	{
		// No null check is needed, since the constructor guarantees a list.
		return auditBeans.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for an empty list; an out-of-range position on a non-empty list still
		// throws from ArrayList.get.
		if (null != auditBeans && auditBeans.size() > 0)
		{
			return auditBeans.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.item_meetingauditrecord, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		// All binding lives in setView, so fresh and recycled rows get the same visibility resets.
		setView(position, holder);

		return convertView;
	}

	private void setView(final int position, Holder holder)
	{
		final AuditRecordBean aBean = auditBeans.get(position);

		// With three records, row 0 has the blue dot and only a bottom line, row 1 has a gray dot
		// and both lines, and row 2 has a gray dot and only a top line; a single record gets the
		// blue dot with neither line.
		if (position == 0)
		{// 头条：显示蓝小圆点
			holder.dotViewBlue.setVisibility(View.VISIBLE);
			holder.dotViewGray.setVisibility(View.INVISIBLE);
			// INVISIBLE rather than GONE keeps the first row's dot aligned with the rows below.
			holder.topLineView.setVisibility(View.INVISIBLE);
		}
		else
		{// 后续重复的节点：显示灰小圆点
			holder.dotViewBlue.setVisibility(View.GONE);
			holder.dotViewGray.setVisibility(View.VISIBLE);
			holder.topLineView.setVisibility(View.VISIBLE);
		}

		if (position == auditBeans.size() - 1)
		{// 尾条，底部连接线不显示
			holder.bottomLineView.setVisibility(View.GONE);
		}
		else
		{// 底部连接线显示
			holder.bottomLineView.setVisibility(View.VISIBLE);
		}

		// Only state 0 counts as waiting; any other value shows the finished-audit content.
		if (aBean.state == 0)
		{// 等待审核显示
			holder.waitLay.setVisibility(View.VISIBLE);
			holder.contentLay.setVisibility(View.GONE);
		}
		else
		{// 审核过之后显示
			holder.contentLay.setVisibility(View.VISIBLE);
			holder.waitLay.setVisibility(View.GONE);
		}

		// Both name views are filled because either layout may be the visible one.
		holder.tv_waitName.setText(aBean.name);
		holder.tv_name.setText(aBean.name);

		holder.tv_waitName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int x = location[0];
				// dip2px is applied twice, so if it doubles values the inner call gives 30 for
				// 15dp and the outer gives -60, placing the popup 60px above the name's top edge.
				int y = location[1]
						+ DensityUtil.dip2px(mContext, -1 * DensityUtil.dip2px(mContext, 15));
				// Subtracting dip2px of 0 leaves the popup aligned with the name's left edge
				// whenever that call returns 0.
				int positionRight = x - DensityUtil.dip2px(mContext, 0);
				showPop(view, positionRight, y, aBean);
			}
		});

		holder.tv_action.setText("已 [" + aBean.audit + "] 该单据");
		holder.tv_time.setText(aBean.time);
		// The opinion line is hidden when memo is null or empty.
		if (TextUtils.isEmpty(aBean.memo))
		{
			holder.tv_audit.setVisibility(View.GONE);
		}
		else
		{
			holder.tv_audit.setText("审批意见: " + aBean.memo);
			holder.tv_audit.setVisibility(View.VISIBLE);
		}
		
        // Without a phone number both layouts hide their number and icon, and no new listeners are
        // attached; a recycled row keeps its old listeners on these hidden views.
        if (TextUtils.isEmpty(aBean.phone))
        {
            holder.tv_phone.setVisibility(View.GONE);
            holder.tv_waitPhone.setVisibility(View.GONE);
            holder.img_phone.setVisibility(View.GONE);
            holder.img_waitPhone.setVisibility(View.GONE);
        }
        else
        {
            holder.tv_phone.setVisibility(View.VISIBLE);
            holder.tv_waitPhone.setVisibility(View.VISIBLE);
            holder.img_phone.setVisibility(View.VISIBLE);
            holder.img_waitPhone.setVisibility(View.VISIBLE);
            holder.tv_phone.setText(aBean.phone);
            holder.tv_waitPhone.setText(aBean.phone);

            holder.tv_phone.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // Dials the number of the bean captured on this bind.
                    CellPhoneApplication.takeCall(mContext, aBean.phone);
                }
            });

            holder.tv_waitPhone.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    CellPhoneApplication.takeCall(mContext, aBean.phone);
                }
            });
        }
	}

	/**
	 * Resolves every row view once when the row is inflated.
	 */
	private class Holder
	{
		public RelativeLayout waitLay;
		public RelativeLayout contentLay;

		public View topLineView;
		public View dotViewGray;
		public View bottomLineView;
		public View dotViewBlue;

		public TextView tv_time;
		public TextView tv_name;
		public TextView tv_waitName;
		public TextView tv_phoneStr;
		public TextView tv_waitPhone;
		public TextView tv_phone;
		public TextView tv_audit;
		public TextView tv_action;
		
		public ImageView img_waitPhone;
		public ImageView img_phone;

		public Holder(View view)
		{
			waitLay = (RelativeLayout) view.findViewById(R.id.waitLay);
			contentLay = (RelativeLayout) view.findViewById(R.id.contentLay);
			topLineView = view.findViewById(R.id.topLineView);
			dotViewGray = view.findViewById(R.id.dotViewGray);
			bottomLineView = view.findViewById(R.id.bottomLineView);
			dotViewBlue = view.findViewById(R.id.dotViewBlue);

			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_waitName = (TextView) view.findViewById(R.id.tv_waitName);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_waitPhone = (TextView) view.findViewById(R.id.tv_waitPhone);
			tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			tv_audit = (TextView) view.findViewById(R.id.tv_audit);
			tv_action = (TextView) view.findViewById(R.id.tv_action);
			tv_phoneStr = (TextView) view.findViewById(R.id.tv_phoneStr);
			
			img_waitPhone = (ImageView) view.findViewById(R.id.img_waitPhone);
			img_phone = (ImageView) view.findViewById(R.id.img_phone);
		}
	}

	public void showPop(View view, int x, int y, AuditRecordBean bean)
	{
		// Because the popup is shared, its background, focus and outside-touch settings are
		// reapplied on each show, before showAtLocation uses absolute screen coordinates.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// All three actions share the PopItemOnClick type, which branches on the clicked view's
		// id.
		View tvFence = popupWindow.getContentView().findViewById(R.id.img_call);
		tvFence.setOnClickListener(new PopItemOnClick(bean));
		View tvDepart = popupWindow.getContentView().findViewById(R.id.img_msg);
		tvDepart.setOnClickListener(new PopItemOnClick(bean));
		View tvFeedback = popupWindow.getContentView().findViewById(R.id.img_info);
		tvFeedback.setOnClickListener(new PopItemOnClick(bean));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	private void initPopWindow()
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_contact_more, null);
		// Fixed at 120dp wide, with the height wrapping the contact layout.
		popupWindow = new PopupWindow(view, DensityUtil.dip2px(mContext, 120),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private class PopItemOnClick implements View.OnClickListener
	{
		private AuditRecordBean auditBean;

		public PopItemOnClick(AuditRecordBean auditBean)
		{
			this.auditBean = auditBean;
		}

		public void onClick(View v)
		{
			// An id outside the three cases does nothing but still falls through to the dismiss
			// below.
			switch (v.getId())
			{
			case R.id.img_call: // 电话
				if (TextUtils.isEmpty(auditBean.phone))
				{
					T.showShort(mContext, "无该员工手机号");
				}
				else
				{
					CellPhoneApplication.takeCall(mContext, auditBean.phone);
				}
				break;
			case R.id.img_msg: // 短信
				if (TextUtils.isEmpty(auditBean.phone))
				{
					T.showShort(mContext, "无该员工手机号");
				}
				else
				{
					CellPhoneApplication.takeMessage(mContext, auditBean.phone);
				}
				break;
			case R.id.img_info: // 员工资料
				// The profile action needs the staff id, while call and message need only the
				// phone number.
				if (TextUtils.isEmpty(auditBean.id))
				{
					T.showShort(mContext, "无该员工信息");
				}
				else
				{
					v.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
					final Intent it = new Intent(mContext, ProfileEditingActivity.class);
					it.putExtra("extra_staff_id", auditBean.id);
					mContext.startActivity(it);
					// The slide transition is applied only when the context is an Activity.
					if (mContext instanceof Activity)
					{
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
				break;
			}
			// The popup closes after every tap, including the ones that only show a toast.
			if (popupWindow != null)
			{
				popupWindow.dismiss();
			}
		}
	}

}
