/*
 * Lists EstimateDone entries. Each row shows the staff member's name and department, a score image
 * drawn from comScore, and a remark line that appears only when there is a remark. The pattern
 * matches MissionEstimateListAdapter: Holder caches the views at inflation, and setView refills
 * them on every bind. A row tap hands the entry, without its position, to the CallBackDone set
 * through setCallBack.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.util.RatingBarUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class MissionEstimateListDoneAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutProportion lp;

	private ArrayList<EstimateDone> list = null;

	private CallBackDone callback = null;

	public MissionEstimateListDoneAdapter(Context mContext,
			ArrayList<EstimateDone> list) {
		this.mContext = mContext;
		this.list = list;
		if (list == null) {
			this.list = new ArrayList<EstimateDone>();
		}
		lp = CAMApp.getInstance().getProportion();
	}

	public void setCallBack(CallBackDone callback) {
		this.callback = callback;
	}

	/**
	 * A null list becomes an empty one, and the view is refreshed in both cases.
	 */
	public void setList(ArrayList<EstimateDone> list) {
		if (list == null) {
			this.list = new ArrayList<EstimateDone>();
		} else {
			this.list = null;
			this.list = list;
		}
		this.notifyDataSetChanged();
	}

	public ArrayList<EstimateDone> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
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
					R.layout.item_estimate_list_done, null);
			holder = new Holder(v);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		setView(holder, position);

		return v;
	}

	private void setView(Holder holder, int position) {
		final EstimateDone data = list.get(position);
		// The name is cleared before each bind so a recycled row shows nothing from its previous
		// entry when this staff member has no name.
		holder.name.setText("");
		if (!StringUtil.isEmpty(data.getStaff().getName())) {
			holder.name.setText(data.getStaff().getName());
		}

		// The department is cleared for the same reason. It is then filled from the current
		// tenant's department database only when the department id, the record and its name are
		// all present.
		holder.depart.setText("");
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
		// The remark view is set to GONE, not just emptied, when there is no remark, so it takes
		// no space in the row.
		if (!StringUtil.isEmpty(data.getRemark())) {
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(data.getRemark());
		} else {
			holder.remark.setVisibility(View.GONE);
		}

		// RatingBarUtil draws the entry's comScore into the score image on every bind.
		RatingBarUtil.setRatingbarValue(mContext, holder.score,
				data.getComScore());

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is handled only for rows built by this adapter, whose parent carries a
				// Holder tag, and only once a callback is set.
				Object tag = ((View) v.getParent()).getTag();
				if (tag instanceof Holder) {
					if (callback != null) {
						callback.onListenClick(data);
					}
				}
			}
		});

	}

	/**
	 * Holds the views of one row, looked up once when the row is inflated and kept as its tag.
	 */
	class Holder {
		RelativeLayout layout;
		TextView name;
		TextView depart;
		RelativeLayout scoreLay;
		ImageView score;
		TextView remark;
		View divider;

		Holder(View v) {
			layout = (RelativeLayout) v
					.findViewById(R.id.item_estimate_done_layout);
			name = (TextView) v.findViewById(R.id.item_estimate_done_name);
			depart = (TextView) v.findViewById(R.id.item_estimate_done_dep);
			scoreLay = (RelativeLayout) v
					.findViewById(R.id.item_estimate_done_score_lay);
			score = (ImageView) v.findViewById(R.id.item_estimate_done_score);
			remark = (TextView) v.findViewById(R.id.item_estimate_done_remark);
			divider = (View) v.findViewById(R.id.item_estimate_done_divider);
		}
	}

	public interface CallBackDone {
		void onListenClick(EstimateDone data);
	}
}
