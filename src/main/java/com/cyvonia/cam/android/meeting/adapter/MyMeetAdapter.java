/*
 * Binds a list of meeting bookings to list-view rows showing topic, period, presenter, place and a
 * status label, and picks which action buttons each row shows from the booking's state code.
 * Cancel and delete clicks go through confirmation dialogs and then start requests. Their result
 * handlers remove the booking from the shared list by id, refresh the view and call the empty-list
 * listener once the list becomes empty. The baffle handler gets empty message 0 before each
 * request and 1 when its result handler runs. Row and summary clicks cast the context to Activity
 * to start screens for a result, so the context passed in must be an Activity.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.activity.FilterActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.fragment.MeetBasePageFragment;
import com.cyvonia.cam.android.meeting.task.GetVideoRoomIdTask;
import com.cyvonia.cam.android.meeting.task.MeetDeleteTask;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.view.RepeatDialog;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MeetAVBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingsummary.activity.ModifyMSActivity;
import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyMeetAdapter extends BaseAdapter
{
    
    /**
     * Called from removeItemById when removing a booking leaves the list empty; may be null, in
     * which case nothing is notified.
     */
    private MeetBasePageFragment.OnEmptyList onEmptyListListener;

    private RemindGuidamceUtil dotUtil;
    
    /**
     * Optional; receives empty message 0 before a cancel, delete or video-room request and 1 from
     * each result handler, so the two always come in pairs; null skips both.
     */
    private Handler baffleHandler;
    
    /**
     * cancelRepeatDialog is replaced each time showCancelRepeatDialog runs, so it holds only the
     * most recent bottom dialog.
     */
    private RepeatDialog cancelRepeatDialog, subRepeatDialog;
    
    /**
     * Summary button labels, read once in the constructor; editSummary is used when a booking has
     * no summaryid, watchSummary otherwise.
     */
    private String watchSummary,editSummary;
    
    private LayoutProportion lp;

    private Context mContext;

    /**
     * Held by reference, not copied: removeItemById removes from the caller's own list, and
     * setList swaps in another one.
     */
    private ArrayList<MRBookBean> list = null;

    public MyMeetAdapter(Context context, ArrayList<MRBookBean> list1, MeetBasePageFragment.OnEmptyList onEmptyListListener, Handler baffleHandler)
    {
        this.mContext = context;
        this.list = list1;
        this.dotUtil = new RemindGuidamceUtil();
        this.lp = CAMApp.getInstance().getProportion();
        this.onEmptyListListener = onEmptyListListener;
        this.baffleHandler = baffleHandler;
        // Resource strings are read here, so the context must already resolve resources when the
        // adapter is built.
        watchSummary = mContext.getResources().getString(R.string.watch_summary);
        editSummary = mContext.getResources().getString(R.string.edit_summary);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount()
    {
        // A null or empty list both report 0 rows, so getView never indexes into a missing list.
        if (null != list && list.size() > 0)
        {
            return list.size();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position)
    {
        // Returns null for every position; getView reads bookings straight from list instead.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids shift when a booking is removed.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemview = convertView;
        Holder holder;
        // Rows are recycled: a row is inflated and its views cached in a Holder tag only when
        // convertView is null, otherwise the cached Holder is reused, so every field and button
        // below is set again on each call.
        if (convertView == null)
        {
            // Inflated with a null parent, so the root's layout params come from the list, not
            // from the layout file.
            itemview = LayoutInflater.from(mContext).inflate(
                    R.layout.item_mymeetlist,
                    null);
            holder = new Holder();
            holder.bg = itemview.findViewById(R.id.meet_list_item_backgroud);
            holder.theme = (TextView) itemview.findViewById(R.id.meet_list_item_theme);
            holder.titleright = (TextView) itemview.findViewById(R.id.meet_list_item_covener);
            holder.time = (TextView) itemview.findViewById(R.id.meet_list_item_time);
            holder.place = (TextView) itemview.findViewById(R.id.meet_list_item_place);
            holder.covener = (TextView) itemview.findViewById(R.id.meet_list_item_covene);
            holder.meet_btns = itemview.findViewById(R.id.meet_btns);
            holder.videomeet_btn = (Button) itemview.findViewById(R.id.video_btn);
            holder.summary_btn = (Button) itemview.findViewById(R.id.summary_btn);
            holder.cancel_btn = (Button) itemview.findViewById(R.id.cancel_btn);
            holder.delete_btn = (Button) itemview.findViewById(R.id.del_btn);
            itemview.setTag(holder);
        }
        else
        {
            holder = (Holder) itemview.getTag();
        }
        final MRBookBean data = list.get(position);
        // A booking counts as repeating when repeattype exists and its mode is non-zero; only then
        // is the literal prefix put before the topic.
        if (data.repeattype != null && data.repeattype.mode != 0)
        {
            holder.theme.setText("【重复】"+data.getTopic());
        }
        else
        {
            holder.theme.setText(data.getTopic());
        }
        // Start and end times are wrapped as Date values (epoch milliseconds) and formatted as one
        // period string by Helper.
        holder.time.setText(Helper.getPeriodString(
                new Date(data.getStartTime()),
                new Date(data.getEndTime()))
        );
        // The text is cleared when there is no presenter so that a recycled row does not keep the
        // previous booking's name.
        if (data.presenter != null)
        {
        	holder.covener.setText(data.presenter.getName());
        }
        else
        {
        	holder.covener.setText("");
        }
        // Place falls back from room name to location; for example an empty room name with
        // location "3F" shows "3F", and if both are empty the place view is hidden.
        String roomName = data.getRoomName();
        if(StringUtil.isEmpty(roomName)){
        	roomName = data.getLocation();
        }
        if (StringUtil.isEmpty(roomName))
        {
            holder.place.setVisibility(View.GONE);
        }
        else
        {
            holder.place.setVisibility(View.VISIBLE);
            holder.place.setText(roomName);
        }
        // The status label comes from GetAttdsCCsUtil for the booking's state code.
        holder.titleright.setText(GetAttdsCCsUtil.getMyMeetStateStr(data.getState()));
        // setFlags replaces the whole flag set with anti-aliasing alone, which clears any other
        // paint flag left on a recycled row.
        holder.theme.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        
        holder.meet_btns.setVisibility(View.VISIBLE);
        // States 0 and 3 show the summary button, 0 also shows cancel to the convener only, 1
        // shows cancel, 2 and 5 show delete, 4 shows summary and delete; the video button is
        // hidden in every case. A state outside these cases leaves the buttons as the previous
        // binding left them.
        switch (data.getState())
        {
            case 0:
                if(CAMApp.isVideoMeetingOpen && data.videomeeting) {
                	holder.videomeet_btn.setVisibility(View.GONE);
                } else {
                	holder.videomeet_btn.setVisibility(View.GONE);
                }
                // An empty or null summaryid selects editSummary, otherwise watchSummary.
                String summaryMsg = (TextUtils.isEmpty(data.summaryid)) ? editSummary
                        : watchSummary;
                holder.summary_btn.setVisibility(View.VISIBLE);
                holder.summary_btn.setText(summaryMsg);
                holder.summary_btn.setOnClickListener(new SummaryListener(data));
                // 仅召集人可取消
                if (!StringUtil.isEmpty(data.convener) && data.convener.equals(CAMApp.getInstance().getSelfId()))
                {
                    holder.cancel_btn.setVisibility(View.VISIBLE);
                    holder.cancel_btn.setOnClickListener(new CancelListener(data));
                }
                else
                {
                    holder.cancel_btn.setVisibility(View.GONE);
                }
                holder.delete_btn.setVisibility(View.GONE);
                break;
            case 1:
                holder.videomeet_btn.setVisibility(View.GONE);
                holder.summary_btn.setVisibility(View.GONE);
                holder.cancel_btn.setVisibility(View.VISIBLE);
                holder.delete_btn.setVisibility(View.GONE);
                // Unlike state 0, state 1 shows cancel without checking who the convener is.
                holder.cancel_btn.setOnClickListener(new CancelListener(data));
                break;
            case 2:
            case 5:
            	holder.videomeet_btn.setVisibility(View.GONE);
                holder.summary_btn.setVisibility(View.GONE);
                holder.cancel_btn.setVisibility(View.GONE);
                holder.delete_btn.setVisibility(View.VISIBLE);
                holder.delete_btn.setOnClickListener(new DeleteListener(data));
                break;
            case 3:
            	if(CAMApp.isVideoMeetingOpen && data.videomeeting) {
                	holder.videomeet_btn.setVisibility(View.GONE);
                } else {
                	holder.videomeet_btn.setVisibility(View.GONE);
                }
                String summaryWaitMsg = (TextUtils.isEmpty(data.summaryid)) ? editSummary
                        : watchSummary;
                holder.summary_btn.setVisibility(View.VISIBLE);
                holder.summary_btn.setText(summaryWaitMsg);
                holder.summary_btn.setOnClickListener(new SummaryListener(data));
                holder.cancel_btn.setVisibility(View.GONE);
                holder.delete_btn.setVisibility(View.GONE);
                break;
            case 4:
                if(CAMApp.isVideoMeetingOpen && data.videomeeting && !StringUtil.isEmpty(data.videonumber)) {
                	holder.videomeet_btn.setVisibility(View.GONE);
                } else {
                	holder.videomeet_btn.setVisibility(View.GONE);
                }
                // State 4 uses literal labels chosen by the same empty-summaryid rule instead of
                // the resource strings.
                String readySummary = (TextUtils.isEmpty(data.summaryid)) ? "填写会议纪要"
                        : "查看会议纪要";
                holder.summary_btn.setVisibility(View.VISIBLE);
                holder.summary_btn.setText(readySummary);
                holder.summary_btn.setOnClickListener(new SummaryListener(data));
                holder.cancel_btn.setVisibility(View.GONE);
                holder.delete_btn.setVisibility(View.VISIBLE);
                holder.delete_btn.setOnClickListener(new DeleteListener(data));
                break;
            default:
                break;
        }

        // A new listener is set on every bind so it captures the booking at this position, not the
        // one a recycled row showed before.
        holder.bg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(mContext,NewMeetingDetailActivity.class);
                // The detail screen gets a back label and the booking itself under "extra_bean",
                // started with request code 0.
                intent.putExtra("back", "我的会议");
                intent.putExtra("extra_bean", data);
                ((Activity) mContext).startActivityForResult(intent, 0);
                
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        return itemview;
    }

    /**
     * 创建音视频会议
     * 
     * @param meetingBean
     * @param type
     * @param userId
     * @param token
     * @param zak
     * @param number
     * @param uuid
     */
    private void startVideoMeet(MRBookBean meetingBean, int type,
            String userId, String token, String zak, String number, String uuid)
    {
        // Below API level 21 only a toast is shown and nothing else runs.
        if (Build.VERSION.SDK_INT < 21)
        {
            T.showLong(CAMApp.getInstance(), "5.0以下系统不支持音视频会议");
            return;
        }
        // This local list hides the field of the same name; it gathers chosen attendees first and
        // then CCs, skipping null or empty groups and keeping duplicates.
        ArrayList<Staff> list = new ArrayList<Staff>();
        
        if (meetingBean.attdsChoiced != null && meetingBean.attdsChoiced.size() > 0)
        {
            list.addAll(meetingBean.attdsChoiced);
        }
        if (meetingBean.ccsChoiced != null && meetingBean.ccsChoiced.size() > 0)
        {
            list.addAll(meetingBean.ccsChoiced);
        }
        VideoMeetUtil.getStaffIDList(list);
        CAMApp.getServerTimeLong();
    }

    /*************** 取消预定 ***************/
    private class CancelListener implements View.OnClickListener
    {
        private MRBookBean meetingBean;

        public CancelListener(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void onClick(View v)
        {
            // Repeating bookings open the bottom repeat dialog unless their state is 1; state-1
            // and non-repeating bookings get a yes/no dialog whose "yes" calls cancel(false, true,
            // ...), which cancels a single booking.
            if (meetingBean.repeattype != null && meetingBean.repeattype.mode != 0 && meetingBean.getState() != 1)
            {
                showCancelRepeatDialog(meetingBean);
            }
            else
            {
                final CustomDialog mDialog = new CustomDialog(mContext);
                mDialog.setTitle("提示");
                mDialog.setCancelable(true);
                mDialog.setMessage("是否取消该会议？");
                mDialog.setNegativeButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.setPositiveButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        cancel(false, true, meetingBean);
                    }
                });
                mDialog.showDialog();
            }
        }

    }

    /**
     * RepeatDialog reports the user's choice through DialogCancelHandler; after show() the window
     * is anchored to the bottom and widened to the full display width.
     */
    private void showCancelRepeatDialog(MRBookBean meetingBean)
    {
        cancelRepeatDialog = new RepeatDialog(
                mContext,
                R.style.Dialog,
                new DialogCancelHandler(meetingBean),
                true);
        Window window = cancelRepeatDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
        cancelRepeatDialog.show();
        
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = cancelRepeatDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;// 设置位置
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        window.setAttributes(p);
    }

    /**
     * repeat picks the bookCancel overload that takes allRepeat; when repeat is false allRepeat is
     * ignored. For example, DialogCancelHandler message 1 runs cancel(true, true, b), which calls
     * bookCancel(id, true).
     */
    private void cancel(boolean repeat, boolean allRepeat,
            MRBookBean mrBookBean)
    {
        if (null != baffleHandler)
        {
            // Message 0 goes out before the request starts; CancelHandler sends the matching 1
            // when the result arrives.
            baffleHandler.sendEmptyMessage(0);
        }
        if(repeat){
            // CancelHandler is keyed by the booking id so that the result removes the right row
            // even if positions have shifted meanwhile.
            new MRBookTask(mContext,new CancelHandler(mrBookBean.getBookid()),null).bookCancel(mrBookBean.getBookid(),allRepeat);
        }else{
            new MRBookTask(mContext,new CancelHandler(mrBookBean.getBookid()),null).bookCancel(mrBookBean.getBookid());
        }

    }

    /** 重复会议取消选择处理 */
    private class DialogCancelHandler extends Handler
    {

        private MRBookBean meetingBean;

        public DialogCancelHandler(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message 0 passes allRepeat false and message 1 passes true; any other value cancels
            // nothing.
            switch (msg.what)
            {
                case 0:
                    cancel(true, false, meetingBean);
                    break;
                case 1:
                    cancel(true, true, meetingBean);
                    break;
                default:
                    break;
            }
        }
    }

    /** 删除 */
    private class DeleteListener implements View.OnClickListener
    {

        private MRBookBean meetingBean;

        public DeleteListener(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void onClick(View v)
        {
            // Deletion always asks for confirmation; "yes" dismisses the dialog, sends message 0
            // and starts MeetDeleteTask with a DelHandler keyed by the booking id.
            final CustomDialog mDialog = new CustomDialog(mContext);
            mDialog.setTitle("提示");
            mDialog.setCancelable(true);
            mDialog.setMessage("是否删除该会议？");
            mDialog.setNegativeButton("否", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setPositiveButton("是", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (null != baffleHandler)
                    {
                        baffleHandler.sendEmptyMessage(0);
                    }
                    new MeetDeleteTask(mContext,new DelHandler(meetingBean.getBookid()),null).exe(meetingBean.getBookid());
                }
            });
            mDialog.showDialog();
        }

    }

    /** 取消处理 */
    private class CancelHandler extends Handler
    {

        /**
         * Id captured when the request was started, used to find the booking again in the list.
         */
        private String id;

        public CancelHandler(String id)
        {
            this.id = id;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Message 1 is sent before the outcome is checked, so it pairs with the 0 sent in
            // cancel whether the cancel succeeded or failed.
            if (null != baffleHandler)
            {
                baffleHandler.sendEmptyMessage(1);
            }

            switch (msg.what)
            {
                // On result 0 the booking is removed, a FilterActivity host is told to refresh its
                // cancelled list, and a broadcast with action "upload_todo_list_filter", function
                // 11 and the id is sent.
                case 0:
                    removeItemById(id);
                    if(mContext != null && mContext instanceof FilterActivity){
                        ((FilterActivity)mContext).updateCancelFragment();
                    }
                    Intent intent = new Intent(
                            "upload_todo_list_filter");
                    intent.putExtra("function", 11);
                    intent.putExtra(
                            "id",
                            id);
                    mContext.sendBroadcast(intent);
                    break;
                // Result 101 shows a failure toast; any other code only ends the pairing with
                // message 1.
                case 101:
                    T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /** 删除处理 */
    private class DelHandler extends Handler
    {

        private String id;

        public DelHandler(String id)
        {
            this.id = id;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (null != baffleHandler)
            {
                baffleHandler.sendEmptyMessage(1);
            }
            // Result 0 removes the booking; any other result shows msg.obj's text, or a default
            // failure message when that text is empty.
            if (msg.what == 0)
            {
                removeItemById(id);
            }
            else
            {
                String obj = msg.obj.toString();
                String m = TextUtils.isEmpty(obj) ? "删除失败，请稍后再试" : obj;
                T.showShort(CAMApp.getInstance(), m);
            }
        }
    }

    /*************** 查看/编辑会议纪要 ***************/
    private class SummaryListener implements View.OnClickListener
    {

        private MRBookBean meetingBean;

        public SummaryListener(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void onClick(View v)
        {
            // The summary screen gets an MSBean built from the booking: summaryid, which may be
            // empty, topic as title, booking id as meetingid, and the formatted period.
            Intent intent = new Intent(mContext, ModifyMSActivity.class);
            MSBean bean = new MSBean();
            bean.id = meetingBean.summaryid;
            bean.title = meetingBean.getTopic();
            bean.meetingid = meetingBean.getBookid();
            bean.time = Helper.getPeriodString(
                    new Date(meetingBean.getStartTime()),
                    new Date(meetingBean.getEndTime())
            );
            intent.putExtra("extra_isadd", false);
            intent.putExtra("extra_data", bean);
            // The presenter flag is true only when the presenter has a non-empty id equal to the
            // current user's id.
            if(meetingBean.presenter != null && !TextUtils.isEmpty(meetingBean.presenter.getId()) && meetingBean.presenter.getId().equals(CAMApp.getInstance().getSelfId())){
                intent.putExtra("extra_ispresenter",true);
            }else{
                intent.putExtra("extra_ispresenter",false);
            }
            // Topic is passed as read-only; the screen starts with request code 9797.
            intent.putExtra("extra_topicreadonly",true);
            intent.putExtra("back", "我的会议");
            ((Activity) mContext).startActivityForResult(intent, 9797);
            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /** 召开音视频会议 */
    private class VideoListener implements View.OnClickListener
    {
        private MRBookBean meetingBean;

        public VideoListener(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void onClick(View v)
        {
            // Message 0 is sent first, then GetVideoRoomIdTask requests the room for this booking
            // and VideoHandler handles the result.
            if (null != baffleHandler)
            {
                baffleHandler.sendEmptyMessage(0);
            }
            new GetVideoRoomIdTask(mContext,new VideoHandler(meetingBean),null).exe(meetingBean.getBookid());
        }

    }

    private class VideoHandler extends Handler
    {

        private MRBookBean meetingBean;

        public VideoHandler(MRBookBean meetingBean)
        {
            this.meetingBean = meetingBean;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (null != baffleHandler)
            {
                baffleHandler.sendEmptyMessage(1);
            }
            // On result 0 the payload is read as MeetAVBean; the call proceeds if any of userid,
            // token or uuid is non-empty and number is non-empty. An empty number shows a toast,
            // and all three empty shows nothing. Other results show msg.obj's text.
            if (msg.what == 0)
            {
                MeetAVBean avBean = (MeetAVBean) msg.obj;
                if (!StringUtil.isEmpty(avBean.userid)
                        || !StringUtil.isEmpty(avBean.token) || !StringUtil.isEmpty(avBean.uuid))
                {
                    if (!StringUtil.isEmpty(avBean.number))
                    {
                        startVideoMeet(meetingBean,
                                avBean.capacity,
                                avBean.userid,
                                avBean.token,
                                avBean.zak,
                                avBean.number,
                                avBean.uuid);
                    }
                    else
                    {
                        T.showShort(CAMApp.getInstance(), "音视频会议号为空");
                    }
                }
            }
            else
            {
                T.showShort(mContext, msg.obj.toString());
            }
        }

    }

    /**
     * Scans by booking id and removes only the first match, breaking right after so the index loop
     * never runs on the shortened list; an empty id does nothing.
     */
    private void removeItemById(String id)
    {
        if (!StringUtil.isEmpty(id))
        {
            for (int i = 0; i < list.size(); i++)
            {
                if (id.equals(list.get(i).getBookid()))
                {
                    list.remove(i);
                    // The empty-list listener fires before notifyDataSetChanged, so it runs while
                    // the list view still shows the old row count.
                    if (null != list && list.size() == 0) {
                        if (null != onEmptyListListener) {
                            onEmptyListListener.onEmptyList();
                        }
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Swaps the backing list and refreshes; a null list makes getCount report 0.
     */
    public void setList(ArrayList<MRBookBean> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    /** 视图持有者 */
    class Holder
    {
        /**
         * Each row's cached views, stored as the row's tag in getView so recycled rows skip
         * findViewById.
         */
        LinearLayout bg;
        TextView theme;
        TextView titleright;
        TextView time;
        TextView place;
        TextView covener;
        LinearLayout meet_btns;
        // 召开音视频会议按钮
        Button videomeet_btn;
        // 填写/查看会议纪要按钮
        Button summary_btn;
        // 取消按钮
        Button cancel_btn;
        // 删除按钮
        Button delete_btn;
    }
}
