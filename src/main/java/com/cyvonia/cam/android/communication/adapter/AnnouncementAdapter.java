/*
 * Binds announcements from a ListData, supplied through update, into swipeable rows. fillValues
 * decides per row whether swiping is allowed (only the user's own announcements when
 * CAMApp.isNoticeSendOpen is on, and not in states 1 or 6), picks the icon through
 * decideMsgOrNotifyIv, trims leading spaces from the text and shows progress for states 1 and 6.
 * Edit and delete taps go to AnnounceActivity when the context is one. The resend tap in state 3
 * first asks for confirmation in a BlueDialog. addFirst, isExist and delAnnounce all treat
 * createTime as the identity of an announcement.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;

import java.util.ArrayList;

/**
 * 通告适配器
 */
public class AnnouncementAdapter extends BaseAnnounceSwipeAdapter {
    public static final int HANDLER_MESSAGE_SET_HASREAD = 0;
    public static final int HANDLER_MESSAGE_ONLY_2_DETAIL = 1;
    private Context mContext;
    private ListData<Announcement> mList;
    private Handler clickHandler;
    private LayoutProportion lp;
    /**
     * bigType values for decideMsgOrNotifyIv. ALL has no case of its own and falls to the default
     * icons.
     */
    public static final int ALL = 0;
    public static final int MESSAGE = 1;
    public static final int NOTIFY = 2;

    public AnnouncementAdapter(Context context, Handler clickHandler) {
        this.mContext = context;
        this.clickHandler = clickHandler;
        lp = CAMApp.getInstance().getProportion();
    }

    public ListData<Announcement> getList() {
        return mList;
    }

    /**
     * Each new item is inserted at index 0 in turn, so the last one ends up on top: adding [A, B]
     * gives B, A, then the old rows. Items whose createTime is already listed are skipped.
     * Inserted items are marked read. When mList is null, isExist returns -2 rather than -1, so
     * nothing is inserted.
     */
    public void addFirst(ArrayList<Announcement> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (isExist(list.get(i)) == -1) {
                    Announcement a = list.get(i);
                    a.setIsRead(1);
                    mList.add(0, a);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first row with the same createTime, -1 when there is no match, or
     * -2 when the bean or the list is null.
     */
    private int isExist(Announcement bean) {
        if (bean == null || mList == null) {
            return -2;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (bean.getCreateTime() == mList.get(i).getCreateTime()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Needs update to have supplied a list before the adapter is attached.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read mList directly by position, so no item object is exposed.
        return null;
    }

    /**
     * Removes only the first row whose createTime matches and refreshes the list. It does nothing
     * on a null or empty list or when no row matches.
     */
    public void delAnnounce(long createTime) {
        if (mList == null || mList.size() <= 0) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCreateTime() == createTime) {
                mList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's ListData as the backing list, so later changes to it show after the next
     * notify.
     */
    public void update(ListData<Announcement> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Counts the listed space characters from the start and cuts them off. For example "  Hi"
     * becomes "Hi", and an all-space string becomes "". Spaces inside or at the end are kept.
     */
    private String cutStartSpace(String str) {
        int index = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '　' || str.charAt(i) == ' '
                    || str.charAt(i) == ' '
                    || str.charAt(i) == '\u2000') {
                index++;
            } else {
                break;
            }
        }
        return str.substring(index);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.msg_notify_item_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.msg_notify_list_item, null);
        return v;
    }

    /**
     * For NOTIFY, state 3 overrides the read flag, so a failed send shows the send-fail icon
     * whether or not it was read. The other branches choose only by isRead == 1.
     */
    private int decideMsgOrNotifyIv(int bigType, int isRead, int state) {
        switch (bigType) {
        case MESSAGE:
            if (isRead == 1) {
                return R.drawable.msg_hasread_item_image_x;
            } else {
                return R.drawable.msg_noread_item_image_x;
            }
        case NOTIFY:
            if (state == 3) {
                return R.drawable.notify_sendfail_item_image_x;
            } else {
                if (isRead == 1) {
                    return R.drawable.new_notify_hasread_img;
                } else {
                    return R.drawable.new_notify_nomal_img;
                }
            }
        default:
            if (isRead == 1) {
                return R.drawable.notify_hasread_item_image_x;
            } else {
                return R.drawable.notify_noread_item_image_x;
            }
        }
    }

    @Override
    public void fillValues(int position, Holder holder) {
        int isRead = mList.get(position).getIsRead();
        int state = mList.get(position).getState();

        if (CAMApp.isNoticeSendOpen) {
            // Only the sender's own announcements can be swiped, and not while they are in state 1
            // or 6, the states that show a progress bar.
            if (mList.get(position).getSender() != null && mList.get(position).getSender().equals(CAMApp.getInstance().getSelfId())) {
                // 自己的可侧滑
                if (state == 1
                        || state == 6) {
                    holder.swipeLayout.setSwipeEnabled(false);
                } else {
                    holder.swipeLayout.setSwipeEnabled(true);
                }
            } else {
                // 他人的不可侧滑
                holder.swipeLayout.setSwipeEnabled(false);
            }

        } else {
            holder.swipeLayout.setSwipeEnabled(false);
        }

        // Rows always use the NOTIFY icon set, whatever kind of announcement they hold.
        holder.msgOrNotifyIv.setBackgroundResource(decideMsgOrNotifyIv(NOTIFY,
                isRead, state));
        String str = mList.get(position).getTitle();
        // An announcement without a title shows its sender instead.
        if (str == null) {
            str = mList.get(position).getSender();
        }
        holder.titleTv.setText(cutStartSpace(str));
        holder.subTV.setText(cutStartSpace(mList.get(position).getSignature()));
        // A createTime of 0 leaves the time empty instead of formatting it.
        holder.rightTv.setText(mList.get(position).getCreateTime() != 0 ? DatePeriodUtil
                .getFriendlyDate(mList.get(position).getCreateTime(), true)
                : "");
        if (mList.get(position).isFeedBack()) {
            holder.feedbackTv.setVisibility(View.VISIBLE);
        } else {
            holder.feedbackTv.setVisibility(View.GONE);
        }

        // New listeners are made on each bind and capture this row's announcement, so a recycled
        // view always acts on the item it currently shows.
        holder.delLay.setOnClickListener(new deleteOnclick(mList.get(position)));
        holder.editLay.setOnClickListener(new EditOnclick(mList.get(position)));

        // States 0, 2 and 3 hide the bar. States 1 and 6 show it with the announcement's current
        // progress.
        if (state == 2 || state == 3
                || state == 0) {
            holder.pb.setVisibility(View.GONE);
        } else if (state == 1
                || state == 6) {
            // 显示进度
            holder.pb.setVisibility(View.VISIBLE);
            holder.pb.setProgress(mList.get(position).getProgress());
        }

        // The resend listener is set only in state 3 and cleared for every other state, where a
        // tap on the icon goes on to the row.
        if (state == 3) {
            holder.msgOrNotifyIv.setOnClickListener(new Resend(mList
                    .get(position)));
        } else {
            holder.msgOrNotifyIv.setOnClickListener(null);
            holder.msgOrNotifyIv.setClickable(false);
        }

        // The icon is a square 35% of lp.itemH, truncated, for example itemH 120 gives 42.
        holder.msgOrNotifyIv.getLayoutParams().height = (int) (lp.itemH * 0.35);
        holder.msgOrNotifyIv.getLayoutParams().width = (int) (lp.itemH * 0.35);
    }

    class EditOnclick implements View.OnClickListener {

        Announcement announcement;

        public EditOnclick(Announcement announcement) {
            this.announcement = announcement;
        }

        @Override
        public void onClick(View arg0) {
            // Editing works only inside AnnounceActivity. After opening the editor it calls
            // closeAllExcept(null).
            if (mContext instanceof AnnounceActivity) {
                ((AnnounceActivity) mContext)
                        .gotoSendAnnounce(announcement);
                closeAllExcept(null);
            }
        }
    }

    class deleteOnclick implements View.OnClickListener {
        Announcement announcement;

        public deleteOnclick(Announcement announcement) {
            this.announcement = announcement;
        }

        @Override
        public void onClick(View arg0) {
            // Deletion goes to the activity's showDelDialog, not to this adapter's method of the
            // same name.
            if (mContext instanceof AnnounceActivity) {
                ((AnnounceActivity) mContext).showDelDialog(announcement);
                closeAllExcept(null);
            }
        }
    }

    /**
     * 重新发送
     */
    class Resend implements View.OnClickListener {
        Announcement announce;

        public Resend(Announcement bean) {
            announce = bean;
        }

        @Override
        public void onClick(View v) {
            // Calls this adapter's showDelDialog, which asks whether to resend.
            showDelDialog(announce);
        }
    }

    /**
     * The parameter is copied into a final local so that the button listeners can use it.
     */
    public void showDelDialog(Announcement _announcement) {
        final Announcement announcement = _announcement;
        final BlueDialog mDialog = new BlueDialog(mContext);
        mDialog.setCanceledOnTouchOutside(true); // 点击Dialog外消失
        // Both buttons are 7% of layoutH high, truncated, for example 1000 gives 70.
        mDialog.setPositiveButtonHeigth((int) (CAMApp.getInstance()
                .getProportion().layoutH * 0.07));
        mDialog.setNegativeButtonHeigth((int) (CAMApp.getInstance()
                .getProportion().layoutH * 0.07));
        mDialog.setTitle("提示");
        mDialog.setMessage("重新发送该公告？");
        mDialog.setCancelable(false);
        mDialog.setNegativeButton(R.string.dialog_negative,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
        mDialog.setPositiveButton(R.string.dialog_positive,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The resend runs only when the context is AnnounceActivity, and the
                        // dialog is dismissed either way.
                        if (mContext instanceof AnnounceActivity) {
                            ((AnnounceActivity) mContext)
                                    .resend(announcement);
                        }
                        mDialog.dismiss();
                    }
                });
        mDialog.showDialog();
    }
}
