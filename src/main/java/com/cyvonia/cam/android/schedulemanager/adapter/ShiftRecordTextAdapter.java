/*
 * Renders up to three shift entries of one ChangeShift request as single text lines in a list. The
 * constructor and updateList supply the NewShift list. getView recycles rows through Holder, and
 * setView builds each line from four parts: the request's applicant, the entry's date and name,
 * and the paired replacement shift, chosen by the request type. Staff ids equal to the signed-in
 * user's id get a fixed first-person word instead of a looked-up staff name.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;

import java.util.ArrayList;

public class ShiftRecordTextAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor overwrites this empty list with the caller's list, which is kept by
	 * reference, so later changes to it show on the next redraw.
	 */
	private ArrayList<NewShift> dataList = new ArrayList<NewShift>();
	private ChangeShift shift;
	private CAMApp app;
	
	public ShiftRecordTextAdapter(Context context,
	        ArrayList<NewShift> list , ChangeShift shift){
		mContext = context;
		dataList = list;
		this.shift = shift;
		app = CAMApp.getInstance();
	}
	
	/**
	 * Swaps in a new backing list and asks the list view to redraw. The caller keeps ownership of
	 * the list.
	 */
	public void updateList(ArrayList<NewShift> list){
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
		// Caps the rows at three. With 5 entries only positions 0 to 2 are drawn; with 2 entries
		// both are drawn.
		if(dataList.size()>3){
			return 3;
		}
		return dataList.size();
    }

	@Override
    public Object getItem(int position) {
	    return dataList.get(position);
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means a fresh row, so the layout is inflated and its Holder stored in
		// the tag. A recycled row reads the Holder back from the tag instead of calling
		// findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
			        R.layout.shift_record_text_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setView(position,holder);
	    return convertView;
    }
	
	private void setView(int pos,Holder holder){
		NewShift data = (NewShift) dataList.get(pos);
		holder.text.setVisibility(View.VISIBLE);
		String txt = "";
		// The applicant label depends only on the request, so every row starts with the same
		// applicant text.
		if(CAMApp.getInstance().getSelfId().equals(shift.applyStaff)){
			txt = "我的";
		}else{
			txt = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
			        shift.applyStaff);
		}
		txt += " " + ScheduleUtil.getDateString(data.date) + " ";
		txt += data.name;
		// The request type picks the trailing clause. Any type other than 0, 1 or 2 leaves the
		// line as applicant, date and shift name.
		switch (shift.getType()) {
            case 0:
            	if(app.getSelfId().equals(data.replaceShit.staffId)){
            		txt += " 由 我";
            	}else{
            		txt += " 由 " + GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
				        data.replaceShit.staffId);
            	}
            	// A positive date means the replacement shift is dated, so its date and name are
            	// shown. Otherwise the name is shown if present, and if there is no name only the
            	// bare suffix is added.
            	if(data.replaceShit.date>0){
            		txt +=  " "+ScheduleUtil.getDateString(data.replaceShit.date) + " ";
            		txt += data.replaceShit.name;
            		txt += " 替班";
            	}else {
            		if(!StringUtil.isEmpty(data.replaceShit.name)){
            			txt +=  " "+ data.replaceShit.name +" 替班";
            		}else{
            			txt +=  " 替班";
            		}
            	}
	            break;
            case 1:
            	if(app.getSelfId().equals(data.replaceShit.staffId)){
            		txt += " 换 我";
            	}else{
            		txt += " 换 "
            				+ GetUserUtil.getStaffName(CAMApp.getInstance()
            						.getTenant(), data.replaceShit.staffId);
            	}
	            // Unlike case 0, this case always formats the replacement date without checking
	            // that it is positive.
	            txt += " "+ScheduleUtil.getDateString(data.replaceShit.date) + " ";
	            txt += data.replaceShit.name;
	            break;
            case 2:
	            // This case shows no staff name, only the target date and shift name.
	            txt += "调休 换到 "+ScheduleUtil.getDateString(data.replaceShit.date) + " ";
	            txt += data.replaceShit.name;
	            break;
		}
		holder.text.setText(txt);
	}
	
	class Holder {
		TextView text;

		public Holder(View convertView) {
			text = (TextView) convertView.findViewById(R.id.shift_record_item_text);
        }
	}
}
