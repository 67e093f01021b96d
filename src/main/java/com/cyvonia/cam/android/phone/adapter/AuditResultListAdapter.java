/*
 * Shows a list of maps as rows, each with a "title" string and an optional "des" string. Rows are
 * reused through a Holder filled once at inflation and kept in the view tag. getItem returns null
 * and getItemId returns 0 for every position, so callers cannot fetch row data through the
 * adapter.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.Map;

public class AuditResultListAdapter extends BaseAdapter {
	private LayoutInflater mInflater= null;
	private ArrayList<Map<String, Object>> list = null;
	private LayoutProportion lp = null;
	public AuditResultListAdapter(Context context, ArrayList<Map<String, Object>> alist) {
		list = alist;
		lp =  CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_audti_result, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.item_audit_result_title);
			holder.des = (TextView) convertView.findViewById(R.id.item_audit_result_des);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_audit_result_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}
	private void setView(int position, Holder holder) {
		// The minimum row height is 78% of the table row height. For example, tableRowH 100 gives
		// 78 px.
		holder.layout.setMinimumHeight((int)(lp.tableRowH*0.78));
		Map<String, Object> map= list.get(position);
		// The value is cast to String, so a non-String "title" throws ClassCastException; a
		// missing key gives null, which shows as empty text.
		String title = (String) map.get("title");
		Object desObj = map.get("des");
		holder.title.setText(title);
		// The description is shown only when it is non-null and its text is non-empty. The cast on
		// the next line still requires the value to be a String.
		if(desObj!=null&&!desObj.toString().equals("")) {
			holder.des.setVisibility(View.VISIBLE);
			holder.des.setText((String)desObj);
		}else {
			// GONE removes the description's space from the layout. Clearing the text as well
			// stops a recycled row from keeping an earlier description.
			holder.des.setVisibility(View.GONE);
			holder.des.setText("");
		}
	}

	class Holder {
		RelativeLayout layout;
		TextView title;
		TextView des;
	}
}
