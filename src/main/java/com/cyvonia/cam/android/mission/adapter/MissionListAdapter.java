/*
 * Binds a list of Mission objects to ListView rows, inflating item_missionlist only when no row is
 * recycled and caching its child views in a Holder kept as the row's tag. getView creates or
 * reuses a row, then setView sizes the two badge buttons from the app's layout proportion and
 * fills the row by status: status 1 goes through whenGoing and status 0 through whenDown, while
 * any other status leaves a recycled row's old contents in place. A row click reports the Mission
 * at that position to the registered CallBack, and setList swaps the backing list and refreshes.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class MissionListAdapter extends BaseAdapter {
	/**
	 * Backing list read by getCount and setView; the constructor stores it as given, so callers
	 * must pass a non-null list there.
	 */
	private ArrayList<Mission> list = null;
	private Context mContext = null;
	private LayoutProportion lp = null;
	private CallBack callback = null;
	/**
	 * Marker placed between the joined mate names and the mate count in the mate line.
	 */
	private final String AND = "共";
	
	/**
	 * Receives the Mission of a tapped row; it is optional, since clicks are ignored while no
	 * callback is set.
	 */
	public interface CallBack{
		void onListenSele(Mission mi);
	}

	public MissionListAdapter(Context context, ArrayList<Mission> list) {
		this.mContext = context;
		this.list = list;
		// The proportion is read once here; its layoutW drives the badge sizes in setView.
		lp = CAMApp.getInstance().getProportion();
	}

	public void setCallBack(CallBack listener){
		callback = listener;
	}
	
	@Override
	public int getCount() {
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
		Holder holder = null;
		// A null convertView means no recycled row, so the layout is inflated and its views are
		// looked up once; afterwards the Holder comes back from the tag and findViewById is
		// skipped.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_missionlist, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.item_mission_title);
			holder.warning = (ImageView) convertView.findViewById(R.id.item_mission_warning);
			holder.remind = (ImageView) convertView.findViewById(R.id.item_mission_remind);
			holder.start = (TextView) convertView.findViewById(R.id.item_mission_start);
			holder.important = (Button) convertView.findViewById(R.id.item_mission_important);
			holder.focus = (Button) convertView.findViewById(R.id.item_mission_focus);
			holder.mate = (TextView) convertView.findViewById(R.id.item_mission_mate);
			holder.deadline = (ProgressBar) convertView.findViewById(R.id.item_mission_deadline);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_mission_layout);
			holder.startLayout = (RelativeLayout) convertView.findViewById(R.id.item_mission_time_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position,  Holder holder) {
		// Sizes are reset on every bind: width is 10% of layoutW and height is 70% of that, e.g.
		// layoutW 720 gives 72 wide and (int)50.4 = 50 high.
		holder.important.getLayoutParams().width = (int)(lp.layoutW * 0.1);
		holder.focus.getLayoutParams().width = (int)(lp.layoutW * 0.1);
		
		holder.important.getLayoutParams().height = (int)(lp.layoutW * 0.1 * 0.7);
		holder.focus.getLayoutParams().height = (int)(lp.layoutW * 0.1 * 0.7);
		Mission mi = list.get(position);
		switch(mi.getStatus()){
		case 0:
			whenDown(holder, mi);
			break;
		case 1://进行中
			whenGoing(holder, mi);
			break;
		default:
			break;
		}
		
		// A new listener is set on each bind and captures this position, so a recycled row reports
		// its current item; it forwards only when the tag of the clicked view's parent is a
		// Holder.
		holder.layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Object obj = ((View)v.getParent()).getTag();
				if(obj instanceof Holder){
					Mission m = list.get(position);
					if(callback!=null){
						callback.onListenSele(m);
					}
				}
			}
			
		});
	}

	private void whenGoing(Holder holder, Mission mi){
		holder.title.setText(mi.getTitle());
		if(mi.isLogUnread()){
			holder.warning.setVisibility(View.VISIBLE);
		}else{
			holder.warning.setVisibility(View.GONE);
		}
		holder.startLayout.setVisibility(View.VISIBLE);
		// The remind icon shows only while the remind time is still later than the server time.
		if(mi.getRemind() > CAMApp.getServerTimeLong()){
			holder.remind.setVisibility(View.VISIBLE);
		}else{
			holder.remind.setVisibility(View.GONE);
		}
		holder.start.setText(TimeUtil.getFriendlyChatTime(mi.getStart(),true));
		if(mi.isImportant()){
			holder.important.setVisibility(View.VISIBLE);
		}else{
			holder.important.setVisibility(View.INVISIBLE);
		}
		if(mi.isFocus()){
			holder.focus.setVisibility(View.VISIBLE);
		}else{
			holder.focus.setVisibility(View.INVISIBLE);
		}
		// With a mate list, the line holds the names, AND, the list size and a suffix; without
		// one, the line is hidden.
		if(mi.getMate()!=null){
			String mateStr = MissionUtil.toString(mi.getMate());
			holder.mate.setVisibility(View.VISIBLE);
			holder.mate.setText(mateStr + AND + mi.getMate().size() + "人");
		}else{
			holder.mate.setVisibility(View.GONE);
		}
		holder.deadline.setVisibility(View.VISIBLE);
		// The bar's value comes from MissionUtil.countDown over the start and end times.
		holder.deadline.setProgress(MissionUtil.countDown(mi.getStart(),mi.getEnd()));
	}

	private void whenDown(Holder holder, Mission mi){
		holder.title.setText(mi.getTitle());
		holder.warning.setVisibility(View.GONE);
		// Status 0 rows hide the warning, start time and deadline bar, and the mate line also
		// carries the getRend time.
		holder.startLayout.setVisibility(View.GONE);
		holder.important.setVisibility(mi.isImportant() ? View.VISIBLE : View.INVISIBLE);
		holder.focus.setVisibility(mi.isFocus() ? View.VISIBLE : View.INVISIBLE);
		if(mi.getMate()!=null){
			String mateStr = MissionUtil.toString(mi.getMate());
			holder.mate.setVisibility(View.VISIBLE);
			holder.mate.setText(mateStr + AND + mi.getMate().size() + "人于" +TimeUtil.getFriendlyChatTime(mi.getRend(),true) +"完成任务");
		}else{
			holder.mate.setVisibility(View.GONE);
		}
		holder.deadline.setVisibility(View.GONE);
	}
	
	/**
	 * Null becomes an empty list, so getCount never dereferences null after this call;
	 * notifyDataSetChanged makes the ListView rebind.
	 */
	public void setList(ArrayList<Mission> list){
		if(list==null){
			this.list = new ArrayList<Mission>();
		}else{
			this.list = list;
		}
		notifyDataSetChanged();
	}
	class Holder {
		TextView title;
		ImageView warning;
		RelativeLayout startLayout;
		ImageView remind;
		TextView start;
		Button important;
		Button focus;
		TextView mate;
		ProgressBar deadline;
		RelativeLayout layout;
	}
}
