/*
 * Builds one editable row of a post form: the post name, its work time, an hours field and a grid
 * of assigned staff, all backed by a Postbean that the row changes in place. The constructor
 * inflates and sizes the views, fills values and builds the grid before it wires events, because
 * the listeners use those views and the adapter. In edit mode the grid ends with a blank Staff
 * that acts as the add-member cell, and setMerber rebuilds the list together with that cell. In
 * audit mode the delete icon and grid are hidden, the hours field is disabled and the member names
 * are shown as text.
 */
package com.cyvonia.cam.android.project.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.project.activity.AddProjFillCheckActivity;
import com.cyvonia.cam.android.project.adapter.PostMemberAdapter;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PostView extends RelativeLayout {
	
	private LayoutProportion proportion;
	private LinearLayout body;
	private RelativeLayout postLay;
	private RelativeLayout timeLengthLay;
	private NoScrollGrid gridView;
	private TextView postTv;
	private TextView workTimeTv;
	private EditText hourEdit;
	private ImageView delImg;
	private Context mContext;
	private RemoveListener mRemoveListener;
	private AddDateChangeListener dateChangeListener;
	private ArrayList<Staff> memberList;
	private PostMemberAdapter adapter;
	private CAMApp app;
	private Postbean bean;
	private HashMap<String, Staff> staffMap;
	private boolean isAudit;
	private TextView memberDetailTv;

	private boolean isSelect;

	/**
	 * Holds the text this watcher last wrote back, so the nested onTextChanged that setText
	 * triggers returns early instead of recursing.
	 */
	private String lastText = "";

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public PostView(Context context, RemoveListener listener,
			AddDateChangeListener listener2, Postbean bean, boolean isAudit) {
		super(context);
		mContext = context;
		memberList = new ArrayList<Staff>();
		app = CAMApp.getInstance();
		proportion = app.getProportion();
		mRemoveListener = listener;
		dateChangeListener = listener2;

		this.isAudit = isAudit;
		this.bean = bean;
		// Maps staff id to Staff; it must be loaded before initGridView and InitMember look up the
		// bean's ids.
		staffMap = app.getStaffMap(app.getTenant(), false);
		initView();
		initParam();
		initValue();
		initGridView();
		initEvent();
	}

	private void initEvent() {
		if (!isAudit) {
			delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRemoveListener.onRemove(PostView.this, bean);
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the last grid item is the "add member" placeholder
					if (position != memberList.size() - 1) {
						// Removing a real member also drops its id from the bean, so the grid and
						// the saved staff ids stay in step.
						Staff staff = memberList.get(position);
						memberList.remove(position);
						adapter.notifyDataSetChanged();
						bean.getStaffs().remove(staff.getId());
					} else {
						dateChangeListener.onListenModifyMember(PostView.this);
						// The copy leaves out the trailing placeholder, so the picker receives
						// only real members.
						ArrayList<Staff> list = new ArrayList<Staff>();
						list.addAll(memberList);
						list.remove(memberList.size() - 1);
						Intent intent = new Intent();
						intent.putExtra("type", 0);
						intent.putExtra("newList", list);
						intent.putExtra("hasSelf", true);
						intent.setClass(mContext,
								SelectStaffActivity.class);
						// The picker opens with request code 100 only when the host is
						// AddProjFillCheckActivity; other hosts get just the onListenModifyMember
						// callback.
						if (mContext instanceof AddProjFillCheckActivity) {
							((AddProjFillCheckActivity) mContext)
									.startActivityForResult(intent, 100);
							((AddProjFillCheckActivity) mContext)
									.overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
						}

					}
				}
			});
			hourEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (lastText.equals(s.toString())) {
						return;
					}
					// limit to one decimal place, or two integer digits without a dot
					if (s.toString().contains(".")) {
						// For example, "1.25" has length 4 and its dot at index 1, so 4-1-1=2
						// digits follow the dot and the text is cut to "1.2".
						if (s.length() - 1
								- s.toString().indexOf(".") > 1) {
							s = s.toString()
									.subSequence(
											0,
											s.toString().indexOf(
													".") + 2);
						}
					} else {
						// For example, "123" becomes "12", while "003" becomes "0" because its
						// first two characters are "00".
						if (s.length() > 2) {
							String str=s.toString().substring(0, 2);
							if(str.equals("00")){
								str=s.toString().substring(0, 1);
							}
							s = str;
						}
					}
					lastText = s.toString();
					// setText runs this watcher again, which stops at the lastText check; the
					// selection call moves the cursor back to the end.
					hourEdit.setText(s.toString());
					hourEdit.setSelection(hourEdit.length());
					String hour = s.toString();
					// An empty field stores -1.0 as the hours, so callers must treat negative
					// hours as unset. A lone "." counts as empty.
					if(null!=hour&&!hour.equals("")&&!hour.equals(".")){
						Double add=Double.parseDouble(hour);
						bean.setHours(add);
					}else{
						bean.setHours(-1.0);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	private void initValue() {
		// Pads with full-width spaces, one for each missing character, so names of one to three
		// characters fill the width of four.
		int strLen = this.bean.getName().length();
		if(strLen == 1){
			postTv.setText(bean.getName() + "　　　");
		} else if(strLen ==2){
			postTv.setText(bean.getName() + "　　");
		} else if(strLen == 3){
			postTv.setText(bean.getName() + "　");
		} else {
			postTv.setText(bean.getName());
		}
		workTimeTv.setText(bean.getWorkTime());
		// getValue shows whole hours without ".0".
		hourEdit.setText(getValue(bean.getHours()));
		if (isAudit) {
			new InitMember().execute("");
			gridView.setVisibility(View.GONE);
			hourEdit.setEnabled(false);
			memberDetailTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the grid contents with the given list plus a new placeholder, and sets the bean's
	 * ids from the given list only. It needs the adapter that initGridView creates.
	 */
	public void setMerber(ArrayList<Staff> list) {
		memberList.clear();
		memberList.addAll(list);
		Staff s = new Staff();
		memberList.add(s);
		adapter.notifyDataSetChanged();

		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.get(i).getId());
		}
		bean.setStaffs(ids);

	}

	/**
	 * Ids missing from staffMap are skipped in the grid but stay in the bean. The placeholder is
	 * added only in edit mode, and the click handler's last-position check depends on it.
	 */
	public void initGridView() {

		if (bean.getStaffs() != null) {
			for (int i = 0; i < bean.getStaffs().size(); i++) {
				Staff staff = staffMap.get(bean.getStaffs().get(i));
				if (staff != null) {
					memberList.add(staff);
				}
			}
		}
		if (!isAudit) {
			Staff s = new Staff();
			memberList.add(s);
		}
		adapter = new PostMemberAdapter(mContext, memberList);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initParam() {
		// Sizes come from the shared row height; with tableRowH 100 the delete icon is 30 by 30.
		postLay.getLayoutParams().height = proportion.tableRowH;
		timeLengthLay.getLayoutParams().height = proportion.tableRowH;
		delImg.getLayoutParams().height = (int) (proportion.tableRowH * 0.3);
		delImg.getLayoutParams().width = (int) (proportion.tableRowH * 0.3);
		postTv.setMaxWidth((int) (proportion.layoutW * 0.5));
		memberDetailTv.setMinHeight(proportion.tableRowH);

	}

	private void initView() {
		// Inflated with no parent, then attached to this layout by addView.
		body = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.post_view, null);
		postLay = (RelativeLayout) body.findViewById(R.id.post_name_lay);
		timeLengthLay = (RelativeLayout) body.findViewById(R.id.time_length_lay);
		gridView = (NoScrollGrid) body.findViewById(R.id.project_member_gridview);
		postTv = (TextView) body.findViewById(R.id.post_name_tv);
		workTimeTv = (TextView) body.findViewById(R.id.work_time_tv);
		hourEdit = (EditText) body.findViewById(R.id.post_hours_edt);
		memberDetailTv = (TextView) body.findViewById(R.id.member_detail_tv);
		delImg = (ImageView) body.findViewById(R.id.del_post_img);
		if (isAudit) {
			delImg.setVisibility(View.GONE);
		}
		addView(body);
	}

	/**
	 * Called with the row and its bean when the delete icon is tapped; the listener carries out
	 * the removal.
	 */
	public interface RemoveListener {
		void onRemove(PostView view, Postbean bean);
	}

	/**
	 * Within this row, onListenModifyMember is called just before the staff picker opens.
	 */
	public interface AddDateChangeListener {
		void onStartChange(PostView view, long date, long endDate);

		void onEndChange(PostView view, long date, long startDate);

		void onListenModifyTime(PostView view);

		void onListenModifyMember(PostView view);
	}

	/**
	 * Drops the fraction when it is zero: 2.0 gives "2", 2.5 gives "2.5", and the unset value -1.0
	 * gives "-1".
	 */
	public String getValue(double v) {
		int iv = (int) v;
		if (iv != v) {
			return v + "";
		} else {
			return iv + "";
		}
	}

	/**
	 * doInBackground joins the names of the bean's known staff, each followed by a full-width
	 * space, and skips unknown ids. onPostExecute writes the result into the detail text, which is
	 * empty when there are no staff.
	 */
	class InitMember extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... str) {
			String s = "";
			if (bean.getStaffs() != null && bean.getStaffs().size()>0) {
				for (int i = 0; i < bean.getStaffs().size(); i++) {
					Staff member = staffMap.get(bean.getStaffs().get(i));
					if (member != null) {
						s = s + member.getName() + "　";
					}
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			memberDetailTv.setText(s);
			super.onPostExecute(s);
		}
	}

}
