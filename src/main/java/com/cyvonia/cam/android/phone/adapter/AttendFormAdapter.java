/*
 * Shows a list of FormBean entries as rows, each with an icon picked by the bean's type and a
 * stack of text lines built from its string list. The first string becomes a black 16sp title and
 * every later string a grey 14sp line. Rows are recycled through a Holder kept in the view tag,
 * and setView rebuilds the row's content on each bind. setView also attaches an ItemClick that
 * carries the bound bean. A click opens a detail screen chosen by type. Types 0 and 1 store the
 * bean id in a map on the app singleton through setPushId, while type 2 sends it as an intent
 * extra.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.FormBean;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendFormAdapter extends BaseAdapter {
    private CAMApp app;
	private Context mContext;
	private LayoutProportion lp = null;
	private ArrayList<FormBean> list = null;
	public AttendFormAdapter(Context context, ArrayList<FormBean> list) {
		this.mContext = context;
		this.list = list;
		// The proportion must be fetched here, before any Holder is built, because the Holder
		// constructor reads lp.screenW to size the icon.
		app=CAMApp.getInstance();
		lp = app.getProportion();
	}
	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here when the list view first asks for its
		// count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (view == null) {
			// Inflating with a null parent means the row root's XML layout width and height are
			// not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.attend_form_item, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(position, holder);
		return view;
	}
	
	private void setView(int position, Holder holder) {
		FormBean formBean = list.get(position);
		// A recycled row still holds the text views of the bean it showed before, so without this
		// clear the lines from earlier beans would pile up.
		holder.contentLay.removeAllViews();
		switch(formBean.getType()){
		case 0:
			holder.icon.setBackgroundResource(R.drawable.attend_leave_icon);
			break;
		case 1:
			holder.icon.setBackgroundResource(R.drawable.attend_overtime_icon);
			break;
		case 2:
			holder.icon.setBackgroundResource(R.drawable.attend_business_icon);
			break;
		case 3:
			holder.icon.setBackgroundResource(R.drawable.attend_duty);
			break;
		// Any type outside 0 to 3 falls back to this icon.
		default:
			holder.icon.setBackgroundResource(R.drawable.checkexplan);
			break;
		}
		// With a null or empty string list the content area stays empty and only the icon shows.
		if (formBean.getStrlist() != null && formBean.getStrlist().size() > 0) {
			for (int i = 0; i < formBean.getStrlist().size(); i++) {
				String str = formBean.getStrlist().get(i);
				if (i == 0) {
					holder.contentLay.addView(getTitle(str));
				} else {
					holder.contentLay.addView(getSub(str));
				}
			}
		}
		// The listener is replaced on every bind, so a recycled row opens the bean it now shows
		// and not the earlier one.
		holder.itemLayout.setOnClickListener(new ItemClick(formBean));
	}
	private TextView getTitle(String name){
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setTextSize(16);
		textView.setText(name);
		textView.setLayoutParams(params);
		return textView;
	}
	private TextView getSub(String name){
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setTextColor(Color.parseColor("#999999"));
		// The 3dp top padding is converted to pixels for the screen density and separates each sub
		// line from the line above it.
		textView.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, 0);
		textView.setTextSize(14);
		textView.setText(name);
		textView.setLayoutParams(params);
		return textView;
	}
	class Holder {
		public RelativeLayout itemLayout = null;
		public LinearLayout contentLay = null;
		public ImageView icon;
		Holder(View view) {
			itemLayout = (RelativeLayout) view.findViewById(R.id.attend_form_item_lay);
			contentLay =  (LinearLayout) view.findViewById(R.id.attend_form_item_content_lay);
			icon= (ImageView) view.findViewById(R.id.attend_form_item_icon);
			// The icon is a square sized from the screen width. For example, screenW 1080 gives
			// 1080 * 0.05598 = 60.46, which truncates to 60 px.
			icon.getLayoutParams().height = (int) (lp.screenW * 0.05598f);
			icon.getLayoutParams().width = (int) (lp.screenW * 0.05598f);
		}
	}
	class ItemClick implements View.OnClickListener {
		FormBean bean;
		public ItemClick(FormBean formBean) {
			this.bean = formBean;
		}

		@Override
		public void onClick(View v) {
			switch(bean.getType()){
			case 0:
				Intent intent = new Intent();
				intent.setClass(mContext, AuditDetailActivity.class);
				intent.putExtra("back_text", "返回");
				intent.putExtra("pushType", 2);// 请假单详情
				intent.putExtra("extra_from_myattend", true);
				// The leave id is not put in the intent; it goes into a map stored on the app
				// singleton before the activity starts.
				HashMap<String, Object> push1 = new HashMap<String, Object>();
				push1.put("leaveid", bean.getId());
				app.setPushId(push1);
				mContext.startActivity(intent);
				break;
			case 1:
				Intent intent1=new Intent();
				intent1.putExtra("pushType", 20);// 加班
				intent1.putExtra("isAuditor", false);
				intent1.putExtra("isPush", true);
				intent1.putExtra("isAdd", false);
				intent1.setClass(mContext, OvertimeActivity.class);
				intent1.putExtra("back", "返回");
				HashMap<String, Object> push2 = new HashMap<String, Object>();
				push2.put("extworkid", bean.getId());
				app.setPushId(push2);
				mContext.startActivity(intent1);
				break;
			// Business trips pass the id directly as the "busitravelid" extra along with from = 8,
			// and no app-wide state is set.
			case 2:
				Intent intent2=new Intent();
				intent2.setClass(mContext, BusinessFormActivity.class);
				intent2.putExtra("from", 8);
				intent2.putExtra("busitravelid", bean.getId());
				mContext.startActivity(intent2);
				break;
			// Type 3 rows, and rows of any unknown type, start nothing on click even though type 3
			// has its own icon.
			default:
				break;
			}
		}
		
	}

}
