/*
 * Binds a list of projects to swipe-capable project rows, with swiping turned off on every row.
 * The constructor takes the tenant's project database helper and staff map from the application,
 * and it casts the context to MissionProjectListActivity, so the adapter must be created from that
 * activity. fillValues hands each row to setValue. For a confidential project, setValue shows only
 * the project code or a placeholder. For other projects it shows the name followed by the code in
 * grey, and the manager's name is looked up in the staff map.
 */
package com.cyvonia.cam.android.newmission.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.newmission.activity.MissionProjectListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.ProjectSwipeAdapter;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionProjectListAdapter extends ProjectSwipeAdapter{

	private ArrayList<Project> list;
	private Context mContext;
	private MissionProjectListActivity mActivity;
	private LayoutProportion proportion;
	private HashMap<String, Staff> staffHashMap;
	private boolean canDel = true;
	private CAMApp app;
	private RequestURL res;
	private ProjectDBHelper dbHelper;

	public MissionProjectListAdapter(Context context, CAMApp myApp,
			ArrayList<Project> list) {
		mContext = context;
		app = myApp;
		res = app.getRequestUrl();
		this.list = list;
		// This cast throws if the adapter is given any other kind of context.
		mActivity = (MissionProjectListActivity) context;
		proportion = app.getProportion();
		dbHelper = CAMApp.getInstance().getProjectDbHelper(app.getTenant());
		staffHashMap = app.getStaffMap(app.getTenant(), false);
	}

	public int getCount() {
		int count = 0;
		// A null list counts as an empty adapter instead of failing.
		if (null != list) {
			count = list.size();
		}
		return count;
	}

	public Object getItem(int p) {
		if (null != list) {
			return list.get(p);
		}
		return null;
	}

	public long getItemId(int p) {
		// The row position doubles as the item id.
		return p;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.project_item_swipe;
	}

	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(R.layout.project_list_item,
				null);
	}

	public void fillValues(int position, Holder holder) {
		setValue(position, holder);
	}

	private void setValue(int p, Holder holder) {
		Project pro = list.get(p);
		// An empty or null code switches both branches below to their no-code form.
		boolean hasCode = !StringUtil.isEmpty(pro.getCode());
		if (pro.isConfidential) {// 保密
			if (hasCode) {
				holder.name.setText(pro.getCode());
			} else {
				holder.name.setText("暂未设置项目编号");
			}
		} else {
			holder.name.setVisibility(View.VISIBLE);
			String name = hasCode ? pro.getName() + "　" + pro.getCode() : pro
					.getName();
			if (hasCode) {
				int nameLen = pro.getName().length() + 1;
				SpannableString spanText = new SpannableString(name);
				spanText.setSpan((new ForegroundColorSpan(0xff999999)),
						nameLen, spanText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(spanText);
			} else {
				holder.name.setText(pro.getName());
			}
		}
		// The manager field holds a staff key. When it is missing, or no staff in the map matches
		// it, the placeholder text is shown.
		if (!StringUtil.isEmpty(pro.manager)) {
			Staff manager = staffHashMap.get(pro.manager);

			if (manager != null) {
				holder.manageTv.setText(manager.getName());
			} else {
				holder.manageTv.setText("暂未设置项目经理");
			}
		} else {
			holder.manageTv.setText("暂未设置项目经理");
		}
		// Swiping and the top section are reset on every bind, so no row in this list can swipe,
		// including recycled ones.
		holder.swipeLayout.setSwipeEnabled(false);
		holder.topLay.setVisibility(View.GONE);
	}

	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean b) {
		canDel = b;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller must refresh the view
	 * itself.
	 */
	public void setList(ArrayList<Project> arr) {
		list = arr;
	}
	
	public ArrayList<Project> getList() {
		return list;
	}
}
