/*
 * Backs a list of meeting bookings, one MRBookBean per row. Each row shows the topic, the time
 * span, the convener's name, the audit-state text and the location, and the row's button strip is
 * hidden. setList swaps in a new list and triggers a redraw. Tapping a row opens
 * LaunchMeetingDetailActivity with that booking attached, so the context passed in must be an
 * Activity, because the click handler casts it to set the slide transition.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NoMRMeetBookMoreAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * May be null; getCount reports a null or empty list as zero rows.
     */
    private ArrayList<MRBookBean> list = null;
    private CAMApp app;

    public NoMRMeetBookMoreAdapter(Context context, ArrayList<MRBookBean> list) {
        this.mContext = context;
        this.list = list;
        app = CAMApp.getInstance();
    }

    public int getCount() {
        if (list == null || list.size() <= 0) {
            return 0;
        }

        return list.size();
    }

    /**
     * Always returns null, so callers must read bookings from the list by position instead.
     */
    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row once and caches its child views in a Holder set as the tag, so recycled rows
     * skip the findViewById lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_mymeetlist, null);
            holder = new Holder();
            holder.bg = (LinearLayout) convertView
                    .findViewById(R.id.meet_list_item_backgroud);
            holder.theme = (TextView) convertView
                    .findViewById(R.id.meet_list_item_theme);
            holder.titleright = (TextView) convertView
                    .findViewById(R.id.meet_list_item_covener);
            holder.time = (TextView) convertView
                    .findViewById(R.id.meet_list_item_time);
            holder.place = (TextView) convertView
                    .findViewById(R.id.meet_list_item_place);
            holder.covener = (TextView) convertView
                    .findViewById(R.id.meet_list_item_covene);

            holder.addBtnLayout = (LinearLayout) convertView
                    .findViewById(R.id.addBtnLayout);
            holder.meet_btns = (LinearLayout) convertView
                    .findViewById(R.id.meet_btns);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        // Declared final so the click listener below captures this row's booking; the listener is
        // replaced on every bind, so a recycled row never opens its previous booking.
        final MRBookBean data = list.get(position);
        holder.theme.setText(data.getTopic());
        // Start and end are long timestamps wrapped in Date before Helper formats the span.
        String period = Helper.getPeriodString(new Date(data.getStartTime()), new Date(data.getEndTime()));
        holder.time.setText(period);

        // A presenter's name wins; otherwise the convener is looked up in the tenant staff map,
        // and the field is hidden when neither gives a name.
        if (data.presenter != null) {
            // Visibility is reset in every branch because a recycled row keeps whatever the last
            // binding set.
            holder.covener.setVisibility(View.VISIBLE);
            holder.covener.setText(data.presenter.getName());
        }
        else {
            HashMap<String, Staff> staffMap = app.getStaffMap(app.getTenant(), false);
            Staff staff = staffMap.get(data.convener);
            if (staff != null) {
                holder.covener.setVisibility(View.VISIBLE);
                holder.covener.setText(staff.getName());
            } else {
                holder.covener.setVisibility(View.GONE);
            }
        }

        // The view bound from meet_list_item_covener shows the audit-state text from
        // GetAttdsCCsUtil, not a name.
        holder.titleright.setText(GetAttdsCCsUtil.getAuditStateStr(data
                .getAuditstate()));

        // An empty location hides the place view instead of showing a blank line.
        if (!StringUtil.isEmpty(data.getLocation())) {
            holder.place.setVisibility(View.VISIBLE);
            holder.place.setText(data.getLocation());
        }
        else {
            holder.place.setVisibility(View.GONE);
        }

        // The button strip is hidden for every row in this list.
        holder.meet_btns.setVisibility(View.GONE);

        holder.bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        LaunchMeetingDetailActivity.class);
                // The detail screen receives the localized "back" label along with the booking.
                intent.putExtra("back", mContext.getResources().getString(
                        R.string.back));
                intent.putExtra("extra_bean", data);
                mContext.startActivity(intent);

                // Throws ClassCastException if the adapter was built with a context that is not an
                // Activity.
                Activity act = (Activity) mContext;
                act.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list by reference, then redraws; later edits to that list appear after
     * the next notifyDataSetChanged.
     */
    public void setList(ArrayList<MRBookBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class Holder {
        TextView theme, time, place, covener, titleright;

        LinearLayout bg, addBtnLayout, meet_btns;

    }
}
