/*
 * Binds the inner rows of an all-day schedule group. Each ScheduleBean becomes one
 * schedule_list_item row that shows only its icon area and title, and a tap opens a detail screen
 * chosen by the bean's linkType. ScheduleListAdapter creates one of these adapters for a bean's
 * fullList and passes on its own Context and enable flag. The click handler casts that Context to
 * MyScheduleActivity or ScheduleListActivity to read staffId, isManager or selectTime and to start
 * the next screen, so it acts only when one of them is the host.
 */
package com.cyvonia.cam.android.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.ScheduleListActivity;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScheduleFullDateListAdapter extends BaseAdapter {

    private ArrayList<ScheduleBean> mList;
    private Context mContext;
    /**
     * Not used for display; it is only forwarded as the "enable" extra when a linkType 85 row
     * opens AddScheduleActivity.
     */
    private boolean isEnable;

    public ScheduleFullDateListAdapter(Context mContext,
            ArrayList<ScheduleBean> mList, boolean isEnable) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.isEnable = isEnable;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then calls notifyDataSetChanged so the
     * list view asks getCount and getView again; passing null shows zero rows.
     */
    public void update(ArrayList<ScheduleBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position goes straight to
        // mList.get.
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A row view is inflated, with its Holder stored as the tag, only when no recycled view is
        // offered; a reused view brings back its Holder, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.schedule_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        seView(position, holder);
        return convertView;
    }

    private void seView(int position, Holder holder) {

        // mList is not null-checked here because getView is only asked for positions below
        // getCount, which is 0 for a null list.
        ScheduleBean bean = mList.get(position);
        // The Holder constructor hides the icon area, so it is shown again on every bind; the
        // other views it hides stay hidden for all rows.
        holder.imgLay.setVisibility(View.VISIBLE);
        // An empty title gets a fixed placeholder text, and the click handler returns early for
        // the same condition, so such rows show text but open nothing.
        if (StringUtil.isEmpty(bean.title)) {
            holder.titleTv.setText("不公开");
        } else {
            holder.titleTv.setText(bean.title);
        }
        // A new listener is made on each bind so it holds the bean at this position, since a
        // recycled row view may have shown another bean before.
        holder.body.setOnClickListener(new ItemOnclick(bean));

    }

    private class Holder {
        RelativeLayout imgLay;
        LinearLayout body;
        ForScrollListView listView;

        ImageView icon;
        TextView titleTv;
        TextView subTv;
        TextView timeTv;
        View bottomLine;

        /**
         * Looks up the row's views once and hides the nested list, subtitle, time, icon area and
         * bottom line; of these, seView shows only the icon area again.
         */
        public Holder(View view) {
            imgLay = (RelativeLayout) view
                    .findViewById(R.id.schedule_list_item_img_lay);
            body = (LinearLayout) view
                    .findViewById(R.id.schedule_list_item_content_lay);
            listView = (ForScrollListView) view
                    .findViewById(R.id.schedule_list_item_all_list);

            icon = (ImageView) view.findViewById(R.id.schedule_list_item_img);
            titleTv = (TextView) view
                    .findViewById(R.id.schedule_list_item_title_tv);
            subTv = (TextView) view.findViewById(R.id.schedule_list_item_sub_tv);
            timeTv = (TextView) view
                    .findViewById(R.id.schedule_list_item_time_tv);
            bottomLine = view
                    .findViewById(R.id.schedule_list_item_bottom_liine);
            listView.setVisibility(View.GONE);
            subTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.GONE);
            imgLay.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a tap by linkType: 85 opens AddScheduleActivity with the bean, 13 a meeting detail
     * screen, 14 NewMissionActivity, and any other value does nothing.
     */
    class ItemOnclick implements View.OnClickListener {
        ScheduleBean bean;

        public ItemOnclick(ScheduleBean bean) {
            super();
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
			if (StringUtil.isEmpty(bean.title)) {
				return;
			}
            switch (bean.linkType) {
                case 85:

                    Intent intent = new Intent();
                    intent.setClass(mContext, AddScheduleActivity.class);
                    intent.putExtra("schedule", bean);
                    intent.putExtra("enable", isEnable);
                    // Request code 2 sends the result back to the host activity's
                    // onActivityResult. The staffid extra is added only for a non-empty staffId,
                    // only the ScheduleListActivity host adds "from" = 1, and any other host
                    // starts nothing.
                    if (mContext instanceof MyScheduleActivity) {
                        String staffId = ((MyScheduleActivity) mContext).staffId;
                        if (!StringUtil.isEmpty(staffId)) {
                            intent.putExtra("staffid", staffId);
                        }
                        ((MyScheduleActivity) mContext).startActivityForResult(
                                intent, 2);
                    } else if (mContext instanceof ScheduleListActivity) {
                        String staffId = ((ScheduleListActivity) mContext).staffId;
                        if (!StringUtil.isEmpty(staffId)) {
                            intent.putExtra("staffid", staffId);
                        }
                        intent.putExtra("from", 1);
                        ((ScheduleListActivity) mContext).startActivityForResult(
                                intent, 2);
                    }
                    break;
                case 13:
                    // 会议查看详情
                    Intent i = new Intent();

                    // Only a MyScheduleActivity host is handled here, and it uses startActivity,
                    // so no result comes back. A manager, or a host with a non-empty staffId, gets
                    // LaunchMeetingDetailActivity keyed by bean.id. Otherwise the intent is
                    // replaced by one for NewMeetingDetailActivity that carries bean.id,
                    // bean.linkId and the host's selectTime.
                    if (mContext instanceof MyScheduleActivity) {
                        if (((MyScheduleActivity) mContext).isManager) {
                            i.setClass(mContext,
                                    LaunchMeetingDetailActivity.class);
                            i.putExtra("extra_push_meetid", bean.id);
                        } else {
                            if (!StringUtil.isEmpty(((MyScheduleActivity) mContext).staffId)) {
                                i.setClass(mContext,
                                        LaunchMeetingDetailActivity.class);
                                i.putExtra("extra_push_meetid", bean.id);
                            } else {
                                i = new Intent(mContext,
                                        NewMeetingDetailActivity.class);
                                i.putExtra("extra_schedule_meetid",
                                        bean.id);
                                i.putExtra("extra_push_meetid",
                                        bean.linkId);

                                i.putExtra("extra_schedule_day",
                                        ((MyScheduleActivity) mContext).selectTime);
                            }
                        }
                        mContext.startActivity(i);
                    }
                    break;
                case 14:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", bean.linkId);
                    // The intent variable declared under case 85 is in scope for the whole switch
                    // but unassigned when control jumps here, so it must be assigned before use.
                    intent = new Intent();
                    intent.setClass(mContext, NewMissionActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    intent.putExtra("page", 14);
                    intent.putExtra("missionid", bean.linkId);
                    intent.putExtra("map", (Serializable) map);
                    intent.putExtra("url",
                            "file://assest/mission/AddCompleteMissionView.js");
                    // The second putExtra with the "url" key replaces the first, so missionMode 1
                    // selects the project detail script and every other mode keeps the default
                    // one.
                    if (CAMApp.missionMode == 1) {
                        intent.putExtra("url",
                                "file://assest/mission/ProjectMissionViewDetail.js");
                    }
                    // Only a MyScheduleActivity host starts the mission screen; under any other
                    // host this tap does nothing.
                    if (mContext instanceof MyScheduleActivity) {
                        ((MyScheduleActivity) mContext).startActivityForResult(
                                intent, 2);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
