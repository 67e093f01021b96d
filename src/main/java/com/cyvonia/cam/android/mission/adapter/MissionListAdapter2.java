/*
 * Fills a list row for each Mission in a shared list. getView reuses or inflates a row and its
 * Holder, then setView shows or hides the row's parts by the mission's status code, read flag,
 * participants, logs, pictures and estimates. Pictures go to a MissionListGridAdapter, and a tap
 * on a grid cell either opens PhotoFilterActivity or restarts the upload of pictures not yet sent.
 * Row taps, long presses and estimate taps go to the CallBack set through setCallBack, which may
 * be null; a row tap also marks the mission read and sends a broadcast. setList swaps the data and
 * redraws the list.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 主页中任务列表adapter
 */
public class MissionListAdapter2 extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing data, read by index on every bind and again inside click handlers; setList never
     * leaves it null.
     */
    private ArrayList<Mission> list = null;
    private Context mContext = null;
    private LayoutProportion lp = null;
    private ImageWorker mImageWorker = null;
    /**
     * Formats progress to at most two decimals; it is built once in the constructor and reused on
     * every bind.
     */
    private DecimalFormat df = null;
    /**
     * Receives row events; it stays null until setCallBack is called, and every handler checks it
     * before use.
     */
    private CallBack callback = null;
    private final String EXCEED = "已超期";

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show once
     * notifyDataSetChanged runs.
     */
    public MissionListAdapter2(Context context, ArrayList<Mission> list) {
        this.mContext = context;
        this.list = list;
        lp = CAMApp.getInstance().getProportion();
        // Locale.US fixes the decimal separator as '.', which Double.valueOf in setView needs in
        // order to parse the formatted text back.
        df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        mInflater = LayoutInflater.from(context);
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        // Reuses the app-wide ImageWorker when there is one, resetting it with restore, and
        // otherwise takes the instance for this context. Either way the thumbnail and placeholder
        // settings below are applied to a worker that other code may also hold.
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
    }

    public void setCallBack(CallBack callback) {
        this.callback = callback;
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

    /**
     * Inflates item_missionlist2 only when no recycled row is offered, and keeps its Holder as the
     * row's tag. A recycled row keeps its old view states, so setView sets the visibility of most
     * parts again on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_missionlist2, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    /**
     * The final position and mi are captured by the click listeners set at the end. Those
     * listeners are replaced on every bind, so a recycled row reports the mission it currently
     * shows.
     */
    private void setView(final int position, Holder holder) {
        final Mission mi = list.get(position);
        // Result of MissionUtil.isMate for the participant list; it is read only when choosing the
        // blue remind icon below.
        boolean mate = MissionUtil.isMate(mi.getMate());

        int status = mi.getStatus();
        // The unread dot shows until isRead is true. The row-tap handler sets that flag, but the
        // dot only changes when the row is bound again.
        if (mi.isRead()) {
            holder.dot.setVisibility(View.GONE);
        } else {
            holder.dot.setVisibility(View.VISIBLE);
        }

        holder.title.setText(mi.getTitle());
        String creatorName = MissionUtil.getStaffNameById(mi.getCreator());
        // The creator line is hidden when no staff name is found for the creator id.
        if (!StringUtil.isEmpty(creatorName)) {
            holder.creator.setVisibility(View.VISIBLE);
            holder.creator.setText("创建者：" + creatorName);
        } else {
            holder.creator.setVisibility(View.GONE);
        }

        // Sets the important flag for in-progress missions first; the status switch below sets it
        // again for each status it handles.
        if (status == 1 && mi.isImportant()) {
            holder.important.setVisibility(View.VISIBLE);
        } else {
            holder.important.setVisibility(View.GONE);
        }

        switch (mi.getStatus()) {
            case 0:// 完成
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setText("已完成");

                holder.important.setVisibility(View.GONE);
                holder.focus.setVisibility(View.GONE);
                holder.remind.setVisibility(View.GONE);
                holder.perLay.setVisibility(View.GONE);
                holder.iconLayout.setVisibility(View.GONE);

                // The finish time is shown only when it is set, that is, above zero.
                if (mi.getFinish() > 0) {
                    holder.finishLayout.setVisibility(View.VISIBLE);
                    holder.finish.setText(TimeUtil.getFriendlyChatTime(mi.getFinish(), true));
                }
                break;
            case 1:// 进行中
                if (mi.isImportant()) {
                    holder.important.setVisibility(View.VISIBLE);
                    // Sizes the space beside the important flag to 61.8% of the screen width minus
                    // 30dp. For example, on a 1080-pixel screen where 30dp converts to 90 pixels,
                    // 667.44 - 90 gives 577.
                    ViewGroup.LayoutParams layPam = holder.impLayout.getLayoutParams();
                    layPam.width = (int) (CAMApp.getInstance().getProportion().screenW * 0.618 - DensityUtil.dip2px(
                            mContext, 30));
                } else {
                    holder.important.setVisibility(View.GONE);
                }

                holder.progress.setVisibility(View.VISIBLE);
                holder.iconLayout.setVisibility(View.VISIBLE);
                // Rounds the progress fraction to two decimals and turns it into a whole percent.
                // For example, 0.25 formats as "0.25", parses back to 0.25 and shows "25%".
                double re = Double.valueOf(df.format(mi.getProgress()));
                int progress = (int) (re * 100);
                holder.progress.setText(String.valueOf(progress) + "%");

                // The focus icon is always shown for in-progress missions; only its colour tells
                // whether the mission is followed.
                if (mi.isFocus()) {
                    holder.focus.setBackgroundResource(R.drawable.attent_2x_blue);
                    holder.focus.setVisibility(View.VISIBLE);
                } else {
                    holder.focus.setBackgroundResource(R.drawable.attent_2x_gray);
                    holder.focus.setVisibility(View.VISIBLE);
                }

                // The remind icon is blue only when the remind time is still ahead of the server
                // clock and the participant check passed; otherwise it stays visible but grey.
                if (mi.getRemind() > CAMApp.getServerTimeLong() && mate) {
                    holder.remind.setVisibility(View.VISIBLE);
                    holder.remind.setBackgroundResource(R.drawable.remind_2x_blue);
                } else {
                    holder.remind.setVisibility(View.VISIBLE);
                    holder.remind.setBackgroundResource(R.drawable.remind_2x_gray);
                }

                holder.perLay.setVisibility(View.VISIBLE);
                holder.period.setText(TimeUtil.getFriendlyChatTime(mi.getStart(), true) + "到"
                        + TimeUtil.getFriendlyChatTime(mi.getEnd(), true));
                // Once the end time has passed on the server clock, the row reads overdue.
                // Otherwise MissionUtil supplies the remaining time, and an empty result leaves
                // the view's previous text in place.
                if (mi.getEnd() < CAMApp.getServerTimeLong()) {
                    holder.remain.setText("已超期");
                } else {
                    String remainDay = MissionUtil.getMissionRemainTimeString(mi.getEnd());
                    if (!StringUtil.isEmpty(remainDay)) {
                        holder.remain.setText(remainDay);
                    }
                }

                // Hides the finish section that a recycled completed or cancelled row may have
                // shown.
                holder.finishLayout.setVisibility(View.GONE);
                break;
            case 2:// 取消
                // Cancelled rows reuse the progress view for their label and hide the same
                // sections that completed rows hide.
                holder.important.setVisibility(View.GONE);
                holder.progress.setText("已取消");

                holder.focus.setVisibility(View.GONE);
                holder.remind.setVisibility(View.GONE);
                holder.perLay.setVisibility(View.GONE);
                holder.iconLayout.setVisibility(View.GONE);
                if (mi.getFinish() > 0) {
                    holder.finishLayout.setVisibility(View.VISIBLE);
                    holder.finish.setText(TimeUtil.getFriendlyChatTime(mi.getFinish(), true));
                }
                break;
        }
        // Null and empty participant lists both give the no-participants text.
        if (mi.getMate() != null && mi.getMate().size() > 0) {
            holder.mate.setText("参与者：" + MissionUtil.to2MateString(mi.getMate()));
        } else {
            holder.mate.setText("没有任务参与者");
        }

        // Each log line is hidden when empty, so the row closes up around it.
        if (StringUtil.isEmpty(mi.getLog1())) {
            holder.log1.setVisibility(View.GONE);
        } else {
            holder.log1.setVisibility(View.VISIBLE);
            holder.log1.setText(mi.getLog1());
        }
        if (StringUtil.isEmpty(mi.getLog2())) {
            holder.log2.setVisibility(View.GONE);
        } else {
            holder.log2.setVisibility(View.VISIBLE);
            holder.log2.setText(mi.getLog2());
        }
        if (mi.getPic() != null && mi.getPic().size() > 0) {
            holder.picture_gridview.setVisibility(View.VISIBLE);
            setPics(holder, mi, position);
        } else {
            holder.picture_gridview.setVisibility(View.GONE);
        }
        // Estimate parts appear only when couldEstimate allows them. The estimate entry then
        // depends on isEstIconVisible, and the done-estimates list gets a new
        // MissionEstimateListDoneAdapter2 on each bind.
        if (MissionUtil.couldEstimate(mi)) {
            if (MissionUtil.isEstIconVisible(mi)) {
                holder.estimateLine.setVisibility(View.VISIBLE);
                holder.estimateLayout.setVisibility(View.VISIBLE);
            } else {
                holder.estimateLine.setVisibility(View.GONE);
                holder.estimateLayout.setVisibility(View.GONE);
            }
            if (mi.getEstDone() != null && mi.getEstDone().size() > 0) {
                holder.estimateListLay.setVisibility(View.VISIBLE);
                MissionEstimateListDoneAdapter2 adapter = new MissionEstimateListDoneAdapter2(mContext,
                        mi.getEstDone());
                holder.estimateListview.setAdapter(adapter);
            } else {
                holder.estimateListLay.setVisibility(View.GONE);
            }
        } else {
            holder.estimateLine.setVisibility(View.GONE);
            holder.estimateLayout.setVisibility(View.GONE);
            holder.estimateListLay.setVisibility(View.GONE);
        }
        // Reports the mission captured at bind time, but only when the view two levels above the
        // clicked one carries a Holder tag.
        holder.estimateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = (View) v.getParent().getParent();
                if (view.getTag() instanceof Holder) {
                    Mission mission = list.get(position);
                    if (callback != null) {
                        callback.onListenEstimate(mi);
                    }
                }
            }
        });
        // Marks the mission read in memory and broadcasts the change, then passes the mission read
        // from the list at this position to onListenSele. The handler runs only when the clicked
        // layout's parent carries the Holder tag.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = (View) v.getParent();
                if (view.getTag() instanceof Holder) {
                    Mission mission = list.get(position);
                    mi.setRead(true);
                    sendMissionUpdateBroad(mi.getId());
                    if (callback != null) {
                        callback.onListenSele(mission);
                    }
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                View view = (View) v.getParent();
                if (view.getTag() instanceof Holder) {
                    if (callback != null) {
                        // Passes the mission at this position, looked up again at click time,
                        // together with the position itself.
                        callback.onListenLongClick(list.get(position), position);
                    }
                }
                // Returns true, so the long click is consumed and no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Sends the mission-update broadcast on the upload_todo_list_filter action, with function code
     * 12, the mission id and update_mission set to 1.
     */
    private void sendMissionUpdateBroad(String id) {
        Intent intent = new Intent("upload_todo_list_filter");
        intent.putExtra("function", 12);
        intent.putExtra("id", id);
        intent.putExtra("update_mission", 1);
        mContext.sendBroadcast(intent);
    }

    /**
     * Gives the grid a new MissionListGridAdapter on each bind, passing the row position and
     * function code 17 on for image loading.
     */
    private void setPics(Holder holder, final Mission data, final int position) {
        long start = System.currentTimeMillis();
        final ArrayList<PicInfo> picInfos = data.getPic();
        MissionListGridAdapter gridadapter;
        if (picInfos != null && picInfos.size() > 0) {
            holder.picture_gridview.setVisibility(View.VISIBLE);
            // A transparent selector removes the grid's default press highlight.
            holder.picture_gridview.setSelector(new ColorDrawable(0));
            gridadapter = new MissionListGridAdapter(position, picInfos, mContext, mImageWorker, 17);
            holder.picture_gridview.setAdapter(gridadapter);
            holder.picture_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
                    // picInfos is the list captured at bind time, so po indexes the same pictures
                    // the grid shows.
                    PicInfo info = picInfos.get(po);
                    //自己发布的任务 
                    if (MissionUtil.isCreator(data.getCreator())) {
                        //如果图片上传成功，则需要可以查看图片
                        if (info.getUpload_progress() == 100) {
                            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                            imageBrower(po, picInfos);
                        } else {
                            //上传服务运行中则提示：努力上传中，请稍候；否则重新上传待上传的图片
                            if (ServiceUtil.isServiceRunning(mContext,
                                    "com.cyvonia.cam.android.mission.service.MissionPicUploadService")) {
                                T.showShort(mContext, "努力上传中，请稍候...");
                            } else {
                                // With no upload service running, gathers every picture whose
                                // progress is still 0 and restarts the upload for just those,
                                // under this mission's id. For example, progresses 100, 0, 40 and
                                // 0 send two pictures; the one at 40 is not resent. If no picture
                                // is found, nothing is sent.
                                ArrayList<PicInfo> failList = new ArrayList<PicInfo>();
                                for (int i = 0; i < picInfos.size(); i++) {
                                    PicInfo picInfo = picInfos.get(i);
                                    if (picInfo != null && picInfo.getUpload_progress() == 0) {
                                        failList.add(picInfo);
                                    }
                                }
                                if (failList.size() > 0) {
                                    CAMLog.e("missiontag", "failList=" + failList.size());
                                    PhotoTransfer transfer = new PhotoTransfer(CAMApp.getInstance(),
                                            CAMApp.getInstance());
                                    transfer.startUploadMissionPicService(failList, data.getId());
                                }
                            }
                        }
                    } else {
                        //不是自己发布的任务，则判断图片是否上传成功，如果成功则可以进行图片查看
                        if (info.getUpload_progress() == 100) {
                            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                            imageBrower(po, picInfos);
                        }
                    }
                }
            });
        } else {
            holder.picture_gridview.setVisibility(View.GONE);
        }
    }

    /**
     * 查看原图  
     * @param i 点击的图片位置
     * @param urls 可供查看的图片，包括 一张(查看原图)、一组(查看原图)
     */
    private void imageBrower(int i, ArrayList<PicInfo> urls) {
        // Opens the viewer on the whole picture list at the tapped index, with deleting turned off
        // and function code 15.
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", i);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 15);
        mContext.startActivity(intent);
    }

    /**
     * Views are looked up once per inflated row and kept as the row's tag, so a bind does not
     * repeat findViewById.
     */
    class Holder {

        ImageView dot;
        TextView title;
        TextView creator;
        ImageView important;
        RelativeLayout impLayout;
        TextView progress;
        RelativeLayout iconLayout;
        ImageView remind;
        ImageView remIcon;
        TextView remain;
        TextView mate;
        ImageView perIcon;
        TextView period;
        RelativeLayout perLay;
        TextView finish;
        RelativeLayout finishLayout;
        TextView log1;
        TextView log2;
        View estimateLine;
        RelativeLayout estimateLayout;
        ForScrollListView estimateListview;
        RelativeLayout estimateListLay;
        RelativeLayout layout;
        ImageView focus;
        NoScrollGrid picture_gridview;

        Holder(View convertView) {
            dot = (ImageView) convertView.findViewById(R.id.item_mission_dot);
            title = (TextView) convertView.findViewById(R.id.item_mission_title);
            important = (ImageView) convertView.findViewById(R.id.item_mission_important);
            impLayout = (RelativeLayout) convertView.findViewById(R.id.item_mission_important_space);
            progress = (TextView) convertView.findViewById(R.id.item_mission_status);
            creator = (TextView) convertView.findViewById(R.id.item_mission_creator);
            iconLayout = (RelativeLayout) convertView.findViewById(R.id.item_mission_icon_layout);
            focus = (ImageView) convertView.findViewById(R.id.item_mission_focus);
            remind = (ImageView) convertView.findViewById(R.id.item_mission_remind);
            remIcon = (ImageView) convertView.findViewById(R.id.item_mission_remain_icon);
            remain = (TextView) convertView.findViewById(R.id.item_mission_remain);
            mate = (TextView) convertView.findViewById(R.id.item_mission_mate);
            perIcon = (ImageView) convertView.findViewById(R.id.item_mission_period_icon);
            period = (TextView) convertView.findViewById(R.id.item_mission_period);
            perLay = (RelativeLayout) convertView.findViewById(R.id.item_mission_period_lay);
            finish = (TextView) convertView.findViewById(R.id.item_mission_finish);
            finishLayout = (RelativeLayout) convertView.findViewById(R.id.item_mission_finish_layout);
            log1 = (TextView) convertView.findViewById(R.id.item_mission_log_last);
            log2 = (TextView) convertView.findViewById(R.id.item_mission_log);
            estimateLine = convertView.findViewById(R.id.item_mission_estimate_line);
            estimateLayout = (RelativeLayout) convertView.findViewById(R.id.item_mission_estimate_layout);
            estimateListview = (ForScrollListView) convertView.findViewById(R.id.item_mission_estimate_list);
            estimateListLay = (RelativeLayout) convertView.findViewById(R.id.estimate_list_lay);
            layout = (RelativeLayout) convertView.findViewById(R.id.item_mission_layout);
            picture_gridview = (NoScrollGrid) convertView.findViewById(R.id.item_mission_gridview);
        }
    }

    /**
     * Receives row events: onListenSele on a tap, onListenLongClick on a long press, and
     * onListenEstimate on the estimate entry.
     */
    public interface CallBack {

        public void onListenSele(Mission mi);

        public void onListenLongClick(Mission mi, int position);

        public void onListenEstimate(Mission mi);
    }

    /**
     * Null becomes an empty list so that getCount cannot fail. Any other list is kept without
     * copying, and notifyDataSetChanged makes the list view bind its rows again.
     */
    public void setList(ArrayList<Mission> list) {

        if (null == list) {
            this.list = new ArrayList<Mission>();
        } else {
            this.list = null;
            this.list = list;
        }
        notifyDataSetChanged();
    }
}
