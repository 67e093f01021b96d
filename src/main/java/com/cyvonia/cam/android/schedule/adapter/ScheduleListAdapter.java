/*
 * Binds the day's schedule rows, where each ScheduleBean is either a timed entry or a group of
 * all-day entries held in its fullList. A timed bean shows its title and a time range formatted by
 * the host activity, and a tap opens a detail screen through ItemOnclick. A group bean instead
 * shows an all-day label and a nested ForScrollListView driven by a ScheduleFullDateListAdapter,
 * whose rows handle their own taps. Both the time formatting and the click routing cast the
 * Context to MyScheduleActivity or ScheduleListActivity, reading staffId, isManager, selectTime
 * and getTimeStr from it.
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

public class ScheduleListAdapter extends BaseAdapter {

    private ArrayList<ScheduleBean> mList;
    private Context mContext;
    /**
     * Passed to every nested ScheduleFullDateListAdapter, and on linkType 85 sent as the "enable"
     * extra to AddScheduleActivity.
     */
    private boolean isEnable;

    public ScheduleListAdapter(Context mContext,
            ArrayList<ScheduleBean> mList, boolean isEnable) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.isEnable = isEnable;
    }

    /**
     * Stores the caller's list reference and redraws; null yields zero rows through getCount.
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
        // Returns null for a null or empty list instead of indexing it.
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
        // Recycled row views carry their Holder as the tag, so the lookups in the Holder
        // constructor happen once per view, not once per bind.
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
        // A non-empty fullList selects the all-day layout; a null or empty fullList falls through
        // to the timed layout, whatever the bean's title.
        ScheduleBean bean = mList.get(position);
        if (bean.fullList != null && bean.fullList.size() > 0) {
            // A fresh nested adapter is built on each bind, so the inner rows always reflect this
            // bean's fullList and share this adapter's context and enable flag.
            ScheduleFullDateListAdapter adapter = new ScheduleFullDateListAdapter(
                    mContext, bean.fullList, isEnable);
            holder.listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Every visibility is set in both branches because a recycled row may come from the
            // other kind of bean; leaving one out would show views left over from the earlier
            // bean. timeTv is set visible and then gone, so it ends hidden here.
            holder.listView.setVisibility(View.VISIBLE);
            holder.titleTv.setVisibility(View.GONE);
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.imgLay.setVisibility(View.GONE);
            holder.allDateTv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.GONE);
            holder.allDateTv.setText("全天");
            holder.body.setOnClickListener(null);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.imgLay.setVisibility(View.VISIBLE);
            holder.allDateTv.setVisibility(View.GONE);
            holder.timeTv.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(bean.title)) {
                holder.titleTv.setText("不公开");
            } else {
                holder.titleTv.setText(bean.title);
            }
            // Starts empty so that a host which is neither activity clears any time text left on a
            // recycled row.
            String timeStr = "";
            if (mContext instanceof MyScheduleActivity) {
                timeStr = ((MyScheduleActivity) mContext).getTimeStr(
                        bean.startTime, bean.endTime);
            } else if (mContext instanceof ScheduleListActivity) {
                timeStr = ((ScheduleListActivity) mContext).getTimeStr(
                        bean.startTime, bean.endTime);
            }
            holder.timeTv.setText(timeStr);

            // Only timed rows get a click listener here; in the all-day case the body listener is
            // cleared.
            holder.body.setOnClickListener(new ItemOnclick(bean));
            // 判断linkType进入不同详情
        }

    }

    private class Holder {
        RelativeLayout imgLay;
        LinearLayout body;
        ForScrollListView listView;

        ImageView icon;
        TextView titleTv;
        TextView subTv;
        TextView timeTv;
        TextView allDateTv;

        /**
         * Finds the row's views once; the nested list gets no divider and zero divider height, so
         * the all-day rows sit flush.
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
            allDateTv = (TextView) view
                    .findViewById(R.id.schedule_list_all_date_tv);
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }

    /**
     * Routes a tap on a timed row by linkType: 85 opens AddScheduleActivity with the bean, 13 a
     * meeting detail screen, 14 NewMissionActivity, and any other value does nothing. Rows with an
     * empty title return at once, matching the placeholder text shown for them.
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
                    // Both hosts start with request code 2 so the result returns to their
                    // onActivityResult. The staffid extra is added only when the host's staffId is
                    // non-empty, and only the ScheduleListActivity host adds "from" = 1.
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

                    // A manager, or a host with a non-empty staffId, opens
                    // LaunchMeetingDetailActivity keyed by the bean's own id. Otherwise the intent
                    // is replaced by one for NewMeetingDetailActivity keyed by linkId, with the
                    // host's selectTime as the day. In this MyScheduleActivity branch bean.id is
                    // not added, while the ScheduleListActivity branch below adds it as
                    // "extra_schedule_meetid".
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
                                i.putExtra("extra_push_meetid",
                                        bean.linkId);

                                i.putExtra("extra_schedule_day",
                                        ((MyScheduleActivity) mContext).selectTime);
                            }
                        }
                        // startActivity is used, not startActivityForResult, so meeting taps
                        // return no result to either host.
                        mContext.startActivity(i);
                    } else if (mContext instanceof ScheduleListActivity) {
                        if (((ScheduleListActivity) mContext).isManager) {
                            i.setClass(mContext,
                                    LaunchMeetingDetailActivity.class);
                            i.putExtra("extra_push_meetid", bean.id);
                        } else {
                            if (!StringUtil.isEmpty(((ScheduleListActivity) mContext).staffId)) {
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
                                        ((ScheduleListActivity) mContext).selectTime);
                            }
                        }
                        mContext.startActivity(i);
                    }

                    break;
                case 14:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", bean.linkId);
                    // The intent variable from case 85 is in scope here but unassigned on this
                    // path, so it is given a new Intent before use.
                    intent = new Intent();
                    intent.setClass(mContext, NewMissionActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    intent.putExtra("page", 14);
                    intent.putExtra("missionid", bean.linkId);
                    // The HashMap is put as a Serializable extra, so the receiver reads it with
                    // getSerializableExtra; the mission id travels both in the map under "id" and
                    // as "missionid".
                    intent.putExtra("map", (Serializable) map);
                    intent.putExtra("url",
                            "file://assest/mission/AddCompleteMissionView.js");
                    // The second "url" extra replaces the first, so missionMode 1 picks the
                    // project detail script and every other value keeps the default.
                    if (CAMApp.missionMode == 1) {
                        intent.putExtra("url",
                                "file://assest/mission/ProjectMissionViewDetail.js");
                    }
                    // Only a MyScheduleActivity host starts the mission screen; from
                    // ScheduleListActivity this tap does nothing.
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
