/*
 * Binds a list of WorkModul entries belonging to one TrackBean into rows of work_list_item, and
 * picks which text views to show and what goes in them from each entry's numeric type. getView
 * recycles row views through a Holder kept as the view tag and hands each row to setView. setView
 * first hides and resets every view, then fills the row according to the type. Taps on the title
 * view go through ItemOnclick, which opens a detail screen chosen by the same type and passes the
 * entry's id; taps on an address go through AddressOnclick to a location screen. The track and its
 * check list, captured in the constructor, decide whether timestamps appear.
 */
package com.cyvonia.cam.android.worktrack.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.TrackBean;
import com.cyvonia.cam.android.worktrack.bean.WorkModul;

import java.util.ArrayList;
import java.util.Date;

public class WorkListAdapter extends BaseAdapter {

	/**
	 * Entries shown, one per row, held by reference; its current size is read on every bind and
	 * helps decide whether timestamps are shown.
	 */
	private ArrayList<WorkModul> mList;
	private Context mContext;
	/**
	 * Supplies the start and end times tested for check-in and check-out rows (types 100 and 101),
	 * and the check list read again for type 101.
	 */
	private TrackBean track;
	/**
	 * Taken from the track once, in the constructor, and stays null when no track is given; a size
	 * above 2 turns on timestamps for every row type except 101, which reads its own copy.
	 */
	private ArrayList<CheckModul> checkList;

	/**
	 * A null track is accepted here and only leaves checkList null; the track is used again later,
	 * when type 100 and 101 rows are bound.
	 */
	public WorkListAdapter(Context context, ArrayList<WorkModul> mList,TrackBean track) {
		if (track != null) {
			checkList = track.getCheckList();
		}
		this.mContext = context;
		this.mList = mList;
		this.track=track;

	}

	/**
	 * A null or empty list both count as zero rows.
	 */
	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	/**
	 * Returns null for a null or empty list; otherwise it indexes the ArrayList directly, so a
	 * position out of range throws IndexOutOfBoundsException.
	 */
	@Override
	public Object getItem(int position) {
		if (mList != null && mList.size() > 0) {
			return mList.get(position);
		}
		return null;
	}

	/**
	 * The id is the position itself, so ids follow list order and do not stay with an entry when
	 * the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// Inflates only when no recycled row is offered; the Holder stored as the tag lets
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.work_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position);

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row; blueTv is the title and click target,
	 * otherTv holds the address or content, and themeTv holds content for types 2 and 3.
	 */
	private class Holder {
		TextView statyTv, abnormalTv, themeTv, otherTv, blueTv, timeTv0;
		LinearLayout contentLay;

		public Holder(View view) {
			statyTv = (TextView) view.findViewById(R.id.work_staty_tv);
			abnormalTv = (TextView) view.findViewById(R.id.work_abnormal_tv);
			timeTv0 = (TextView) view.findViewById(R.id.work_time_tv0);
			blueTv = (TextView) view.findViewById(R.id.work_content_tv1);
			themeTv = (TextView) view.findViewById(R.id.work_theme_tv);
			otherTv = (TextView) view.findViewById(R.id.work_other_tv);
			contentLay = (LinearLayout) view.findViewById(R.id.work_content_lay);
		}
	}

	/**
	 * Fills one row from mList at the given position; the adapter's own list is indexed, not
	 * getItem, so the same list must back getCount.
	 */
	private void setView(Holder holder, final int position) {
		final WorkModul modul = mList.get(position);
		// Stays empty when the time is zero or negative, so a timestamped label then starts with
		// the separating space alone.
		String dateStr = "";
		if (modul.getTime() > 0) {
			dateStr = DateFormatUtil.SHORT_TIME.format(new Date(modul.getTime()));
		}
		// Rows are recycled, so every view is hidden and the text color and click listeners are
		// put back to their defaults before filling; without this, an earlier entry's address,
		// color or tap target would show on the new row.
		holder.statyTv.setVisibility(View.GONE);
		holder.abnormalTv.setVisibility(View.GONE);
		holder.contentLay.setVisibility(View.GONE);
		holder.themeTv.setVisibility(View.GONE);
		holder.otherTv.setVisibility(View.GONE);
		holder.timeTv0.setVisibility(View.GONE);
		holder.blueTv.setVisibility(View.GONE);
		holder.otherTv.setTextColor(Color.parseColor("#949495"));
		holder.otherTv.setOnClickListener(null);
		holder.blueTv.setOnClickListener(null);
		int type=modul.getType();
		
		switch (type) {
		case 100:
			// By Java precedence this is (end > 0 and end != start) or more than one entry or more
			// than two checks. For example, end 0, one entry and a check list of 3 shows the time;
			// end equal to start, one entry and 2 checks shows the label alone.
			if (track.getEndTime() > 0
					&& track.getEndTime() != track.getStartTime()|| mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.statyTv.setText(dateStr + " 签到");
			}else {
				holder.statyTv.setText("签到");
			}
			holder.statyTv.setVisibility(View.VISIBLE);

			if (!StringUtil.isEmpty(modul.getMark())) {
				holder.abnormalTv.setText(modul.getMark());
				holder.abnormalTv.setVisibility(View.GONE);
			}
			// An address is drawn in a second color and made clickable, opening the location
			// screen for this entry's coordinates.
			if (!StringUtil.isEmpty(modul.getAddress())) {
				holder.otherTv.setText(modul.getAddress());
				holder.otherTv.setVisibility(View.VISIBLE);
				holder.otherTv.setTextColor(Color.parseColor("#43B4D7"));
				holder.otherTv.setOnClickListener(new AddressOnclick(modul));
			}
			break;
		case 101: {
			// This local copy is fetched from the track on each bind and hides the field for this
			// case only.
			ArrayList<CheckModul> checkList = track.getCheckList();
			if (track.getEndTime() > 0
					&& track.getEndTime() != track.getStartTime()|| mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.statyTv.setText(dateStr + " 签退");
			}else {
				holder.statyTv.setText("签退");
			}
			holder.statyTv.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(modul.getMark())) {
				holder.abnormalTv.setText(modul.getMark());
				holder.abnormalTv.setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(modul.getAddress())) {
				holder.otherTv.setText(modul.getAddress());
				holder.otherTv.setVisibility(View.VISIBLE);
				holder.otherTv.setTextColor(Color.parseColor("#43B4D7"));
				holder.otherTv.setOnClickListener(new AddressOnclick(modul));
			}
			break;
		}
		case 0:

			// Non-check rows test only the list size and check count, not the track times; one
			// entry with a check list of 2 shows no time.
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() >1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {

				// A time still in the future gets a fixed prefix before the title; a past or
				// current time shows the title alone.
				if (System.currentTimeMillis() < modul.getTime()) {
					holder.blueTv.setText("需要" + modul.getTitle());
				} else {
					holder.blueTv.setText(modul.getTitle());
				}
				holder.blueTv.setVisibility(View.VISIBLE);
				holder.blueTv.setOnClickListener(new ItemOnclick(modul));
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			// No click listener is set for this type here; the block after the switch may still
			// add one.
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				if (System.currentTimeMillis() < modul.getTime()) {
					holder.blueTv.setText("即将" + modul.getTitle());
				} else {
					holder.blueTv.setText(modul.getTitle());
				}
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		// Content goes to themeTv instead of otherTv, so this row can show title, content and a
		// clickable address together.
		case 2:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText(modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
				holder.blueTv.setOnClickListener(new ItemOnclick(modul));
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.themeTv.setText(modul.getContent());
				holder.themeTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getAddress())) {
				holder.otherTv.setText(modul.getAddress());
				holder.otherTv.setVisibility(View.VISIBLE);
				holder.otherTv.setTextColor(Color.parseColor("#43B4D7"));
				holder.otherTv.setOnClickListener(new AddressOnclick(modul));
			}
			break;
		// The title always gets a prefix, and a different one once the time has passed; the
		// address is shown but stays in the reset color and is not clickable.
		case 3:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				
				
				if (System.currentTimeMillis() < modul.getTime()) {
					holder.blueTv.setText("需要参与" + modul.getTitle());
				} else {
					holder.blueTv.setText("参与" + modul.getTitle());
				}
				holder.blueTv.setVisibility(View.VISIBLE);
				holder.blueTv.setOnClickListener(new ItemOnclick(modul));

			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.themeTv.setText(modul.getContent());
				holder.themeTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getAddress())) {
				holder.otherTv.setText(modul.getAddress());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;

		case 4:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText(modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
				holder.blueTv.setOnClickListener(new ItemOnclick(modul));
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		// Types 5 to 9 add a fixed prefix whatever the time, and set no click listener here.
		case 5:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText("填写"+modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText("提交"+modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		case 7:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText("提交"+modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText("提交"+modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		case 9:
			holder.contentLay.setVisibility(View.VISIBLE);
			if (mList.size() > 1 || (checkList != null&&checkList.size() > 2)) {
				holder.timeTv0.setText(dateStr + " ");
				holder.timeTv0.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getTitle())) {
				holder.blueTv.setText("提交"+modul.getTitle());
				holder.blueTv.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(modul.getContent())) {
				holder.otherTv.setText(modul.getContent());
				holder.otherTv.setVisibility(View.VISIBLE);
			}
			break;
		// Any other type leaves every child hidden, so the row is blank.
		default:
			break;
		}
		// Runs after the switch and overrides its title listeners, but only when the host is a
		// WorkTrackActivity. If the selected staff id equals the user's own id, every row's title
		// gets an ItemOnclick, including types 1, 5 to 9 and the check rows; otherwise all title
		// taps are removed, even those set above. With any other host, the switch's listeners stay
		// as set.
		if (mContext instanceof WorkTrackActivity) {
			if (((WorkTrackActivity)mContext).getSelectStaff().getId().equals(CAMApp.getInstance().getSelfId())) {
				// 查看自己的
				holder.blueTv.setOnClickListener(new ItemOnclick(modul));
				holder.blueTv.setTextColor(Color.parseColor("#77C5DE"));
			} else {
				holder.blueTv.setOnClickListener(null);
				holder.blueTv.setTextColor(Color.parseColor("#7F7F7F"));
			}
		}
	}

	/**
	 * Opens the detail screen for the entry's type and passes its id under the key that screen is
	 * given here; types with no case below, including 100 and 101, do nothing when tapped.
	 */
	private class ItemOnclick implements View.OnClickListener {
		WorkModul work;

		public ItemOnclick(WorkModul work) {
			this.work = work;
		}

		@Override
		public void onClick(View v) {

			switch (work.getType()) {
			case 0:
				// Opens the screen with isAdd and isAuditor false and isPush true, using the same
				// pushType value as the types 6 to 9 below.
				Intent overIntent = new Intent();
				overIntent.setClass(mContext, OvertimeActivity.class);
				overIntent.putExtra("pushType", 100);
				overIntent.putExtra("id", work.getId());
				overIntent.putExtra("back", "返回");
				overIntent.putExtra("isAdd", false);
				overIntent.putExtra("isAuditor", false);
				overIntent.putExtra("isPush", true);
				mContext.startActivity(overIntent);
				break;
			case 1:
				Intent travelIntent = new Intent();
				travelIntent.setClass(mContext, BusinessFormActivity.class);
				travelIntent.putExtra("back", "返回");
				travelIntent.putExtra("from", 10);
				travelIntent.putExtra("busitravelid", work.getId());
				mContext.startActivity(travelIntent);
				break;
			case 2:
				Intent visitIntent = new Intent();
				visitIntent.setClass(mContext, CustomerVisitActivity.class);
				visitIntent.putExtra("visitid", work.getId());
				visitIntent.putExtra("back", "返回");
				mContext.startActivity(visitIntent);
				break;
			case 3:
				Intent meetIntent = new Intent(mContext,
						MeetingDetailActivity.class);
				meetIntent.putExtra("extra_push_meetid", work.getId());
				meetIntent.putExtra("back", "返回");
				mContext.startActivity(meetIntent);
				break;
			case 4:
				Intent schIntent = new Intent();
				schIntent.putExtra("mission_id", work.getId());
				schIntent.putExtra("back", "返回");
				schIntent.setClass(mContext, MissionLogCardActivity.class);
				mContext.startActivity(schIntent);
				break;
			case 5:
				Intent noteIntent = new Intent();
				noteIntent.setClass(mContext, AddWorkLogActivity.class);
				noteIntent.putExtra("logId", work.getId());
				noteIntent.putExtra("back", "返回");
				mContext.startActivity(noteIntent);
				break;
			case 6:
				Intent genIntent = new Intent();
				genIntent.setClass(mContext, GeneralApplyActivity.class);
				genIntent.putExtra("back", "返回");
				genIntent.putExtra("id", work.getId());
				genIntent.putExtra("isAdd", false);
				genIntent.putExtra("isPush", true);
				genIntent.putExtra("pushType", 100);
				// The global CAMApp.APPLY_TYPE is written on each of these four taps (3, 1, 2 and
				// 0 for types 6 to 9) before the screen starts, so it holds whatever the most
				// recent tap set.
				CAMApp.APPLY_TYPE = 3;
				mContext.startActivity(genIntent);
				break;
			case 7:
				Intent saleIntent = new Intent();
				saleIntent.setClass(mContext, SalesApplyActivity.class);
				saleIntent.putExtra("back", "返回");
				saleIntent.putExtra("id", work.getId());
				saleIntent.putExtra("isAdd", false);
				saleIntent.putExtra("isPush", true);
				saleIntent.putExtra("pushType", 100);
				CAMApp.APPLY_TYPE = 1;
				mContext.startActivity(saleIntent);
				break;
			case 8:
				Intent buyIntent = new Intent();
				buyIntent.setClass(mContext, BuyApplyActivity.class);
				buyIntent.putExtra("back", "返回");
				buyIntent.putExtra("id", work.getId());
				buyIntent.putExtra("isAdd", false);
				buyIntent.putExtra("isPush", true);
				buyIntent.putExtra("pushType", 100);
				CAMApp.APPLY_TYPE = 2;
				mContext.startActivity(buyIntent);
				break;
			case 9:
				Intent payIntent = new Intent();
				payIntent.setClass(mContext, PayApplyActivity.class);
				payIntent.putExtra("back", "返回");
				payIntent.putExtra("id", work.getId());
				payIntent.putExtra("isAdd", false);
				payIntent.putExtra("isPush", true);
				payIntent.putExtra("pushType", 100);
				CAMApp.APPLY_TYPE = 0;
				mContext.startActivity(payIntent);
				break;
			}
		}
	}
	/**
	 * Opens the location screen for an entry's latitude, longitude and address, with radius 0 and
	 * source type 5; it starts through a cast of the context to WorkTrackActivity, so the
	 * adapter's host must be one when an address is tapped.
	 */
	private class AddressOnclick implements View.OnClickListener{
		WorkModul work;
		public AddressOnclick(WorkModul work) {
			this.work=work;
		}
		@Override
		public void onClick(View v) {
			LocationViewActivityIntent intent = new LocationViewActivityIntent();
			intent.setLat(work.getLat());
			intent.setLng(work.getLng());
			intent.setRadius(0);
			intent.setAddr(work.getAddress());
			intent.setFromPush(false);
			intent.setFromType(5);
			intent.startActivityWithAnimation((WorkTrackActivity)mContext);
		}
	}

}
