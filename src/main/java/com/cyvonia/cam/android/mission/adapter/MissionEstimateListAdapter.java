/*
 * Lists Estimate entries for one mission. Each row shows the staff member's name and department,
 * plus a line with their progress percentage and how many mission log entries they have for
 * missionId. getView reuses rows through Holder, and setView fills them on every bind. A row tap
 * goes to the CallBack set with setCallBack, together with the entry and its position.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MissionEstimateListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutProportion lp;

	private ArrayList<Estimate> list = null;

	/**
	 * Formats numbers with at most two decimals and a dot as the separator, whatever the device
	 * locale, so Double.valueOf can parse the result back.
	 */
	private DecimalFormat df = null;

	private String missionId = null;

	private CallBack callback = null;

	public MissionEstimateListAdapter(Context mContext,
			ArrayList<Estimate> list, String missionId) {
		this.mContext = mContext;
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<Estimate>();
		}
		lp = CAMApp.getInstance().getProportion();
		df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		this.missionId = missionId;
	}

	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}

	/**
	 * A null list becomes an empty one, and the view is refreshed in both cases.
	 */
	public void setList(ArrayList<Estimate> list) {
		if (list == null) {
			this.list = new ArrayList<Estimate>();
		} else {
			this.list = null;
			this.list = list;
		}
		this.notifyDataSetChanged();
	}

	public ArrayList<Estimate> getList() {
		return list;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {

		Holder holder = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item_estimate_list_undone, null);
			holder = new Holder(v);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		setView(holder, position);

		return v;
	}

	private void setView(Holder holder, final int position) {
		final Estimate data = list.get(position);
		// Both fields are cleared first, so a recycled row keeps no earlier values when the staff
		// member has no name or department.
		holder.name.setText("");
		holder.depart.setText("");
		if (!StringUtil.isEmpty(data.getStaff().getName())) {
			holder.name.setText(data.getStaff().getName());
		}

		// The department name comes from the current tenant's department database, and stays blank
		// when the id, the record or its name is missing.
		if (data.getStaff().getDeptid() != null) {
			Dept dept = CAMApp.getInstance()
					.getDeptInfoDbHelper(CAMApp.getInstance().getTenant())
					.getDept(data.getStaff().getDeptid());
			if (dept != null) {
				if (!StringUtil.isEmpty(dept.getName())) {
					holder.depart.setText(dept.getName());
				}
			}
		}
		// Progress is rounded to two decimals and then scaled to a whole percent: 0.456 formats as
		// "0.46" and becomes 46. The text reads "task progress 46%, task log" followed by the
		// staff member's log count for this mission.
		String progress = "任务进度"
				+ (int) (100 * Double.valueOf(df.format(data.getProgress())))
				+ "%，任务日志"
				+ CAMApp.getInstance()
						.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
						.getMateLogNumber(missionId, data.getStaff().getId());
		holder.miPro.setText(progress);

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is handled only for rows built here, whose parent view carries a Holder
				// tag. With no callback registered, the tap does nothing.
				Object tag = ((View) v.getParent()).getTag();
				if (tag instanceof Holder) {
					if (callback != null) {
						callback.onListenClick(data, position);
					}
				}
			}
		});

	}

	/**
	 * Holds the views of one row, looked up once at inflation and kept as the row's tag.
	 */
	class Holder {
		RelativeLayout layout;
		TextView name;
		TextView depart;
		TextView miPro;

		Holder(View v) {
			layout = (RelativeLayout) v
					.findViewById(R.id.item_estimate_undone_layout);
			name = (TextView) v.findViewById(R.id.item_estimate_undone_name);
			depart = (TextView) v.findViewById(R.id.item_estimate_undone_dep);
			miPro = (TextView) v.findViewById(R.id.item_estimate_undone_pro);
		}
	}

	public interface CallBack {
		void onListenClick(Estimate data, int position);
	}

}
