/*
 * Shows meeting attendees in one list, split into up to four consecutive groups whose sizes the
 * caller passes in counts. initPosition turns those sizes into the list index where each group's
 * header row appears, so list must already be ordered group by group. getView recycles rows
 * through a StaffView holder, and initView fills each row: optional group header, name, check
 * time, department and an avatar. Taps open a profile or chat screen, and long presses on other
 * staff open a call and message dialog. Avatar downloads go through a shared ImageWorker, which is
 * locked while the list scrolls and unlocked for the visible range once scrolling stops.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MeetAttdsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Staff> list = null;
    /**
     * Group sizes in list order, read by index when headers are drawn; the constructor replaces
     * this default with the caller's array.
     */
    private int[] counts = new int[3];
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    /**
     * Each of these four positions is either a list index or -1, and -1 never equals a real
     * position, so an empty group gets no header.
     */
    private int attdPosition = -1;
    private int noAttdPosition = -1;
    private int noReplyPosition = -1;
    private int checkPosition = -1;
    private LayoutProportion proportion;
    private Resources resources;
    /**
     * Maps a staff department id to the text shown under the name; it is looked up again each time
     * a row is bound.
     */
    private HashMap<String, String> deptMap;
    private CallMsgDlgUtil dialogUtil;
    /**
     * Read by the scroll listener's loadImage to find which rows are on screen.
     */
    private XListView mListView;

    public MeetAttdsAdapter(Context context, ArrayList<Staff> meetAttds,
                            int[] counts, XListView listView, HashMap<String, String> departMap) {
        mContext = context;
        list = meetAttds;
        this.counts = counts;
        mListView = listView;

        this.deptMap = departMap;
        // Must run before any row is drawn, because initView compares each position against the
        // header positions computed here.
        initPosition(counts);

        dialogUtil = new CallMsgDlgUtil(context);
        resources = mContext.getResources();
        proportion = CAMApp.getInstance().getProportion();

        // The avatar worker is taken from the application object and set up for thumbnails without
        // fade-in, with face18 shown while an image loads.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        // Without a list view no scroll listener is attached, and the worker is never locked or
        // unlocked by this adapter.
        if (listView != null) {
            mListView = listView;
            mListView.setOnScrollListener(onScrollListener);
        }
    }

    // Each non-empty group gets a header at the index where it starts
    private void initPosition(int[] counts) {
        // Worked example: counts {2,3,0,4} gives checkPosition 0, attdPosition 2, noAttdPosition
        // -1 and noReplyPosition 2+3+0 = 5; a null array leaves every position at its initial -1.
        if (counts != null) {
            if (counts[0] == 0) {
                checkPosition = -1;
            } else {
                checkPosition = 0;
            }
            if (counts[1] == 0) {
                attdPosition = -1;
            } else {
                attdPosition = counts[0];
            }
            if (counts[2] == 0) {
                noAttdPosition = -1;
            } else {
                noAttdPosition = counts[0] + counts[1];
            }
            if (counts[3] == 0) {
                noReplyPosition = -1;
            } else {
                noReplyPosition = counts[0] + counts[1] + counts[2];
            }
        }
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so getView is never asked for a row in that case.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a row is inflated and its child views looked up once, then
     * reused through the tag on later calls.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StaffView staffView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                R.layout.listview_meet_attds, null);
            staffView = new StaffView();
            staffView.iv_face = (CircleTextImageView) convertView
                .findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) convertView
                .findViewById(R.id.tv_staff_name);
            staffView.tv_checktime = (TextView) convertView
                    .findViewById(R.id.tv_staff_check_time);
            staffView.tv_department = (TextView) convertView
                .findViewById(R.id.tv_staff_department);
            staffView.tv_letter = (TextView) convertView
                .findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = (RelativeLayout) convertView
                .findViewById(R.id.rela_staff_letter);
            staffView.rela_item = (RelativeLayout) convertView
                .findViewById(R.id.rela_staff_item);
            staffView.groupAndNavigation = (RelativeLayout) convertView
                .findViewById(R.id.group_and_navigation);
            // The face size is fixed at inflation time from the screen proportions; recycled rows
            // keep it, so it is not set again in initView.
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every visibility, text and height set in
        // initView has to be set on each branch or a recycled row keeps the previous staff
        // member's state.
        initView(position, staffView);
        return convertView;
    }

    public void initView(final int position, final StaffView holder) {
        final Staff staff = list.get(position);
        // 判断是否显示字母
        if (counts != null) {
            if (position == checkPosition) {
                holder.rela_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText((CharSequence) (resources
                                                             .getString(R.string.checked_meet) + "("
                                                         + counts[0] + ")"));

            } else if (position == attdPosition) {
                holder.rela_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText((CharSequence) (resources
                                                             .getString(R.string.attd_meet) + "("
                                                         + counts[1] + ")"));

            } else if (position == noAttdPosition) {
                holder.rela_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText((CharSequence) (resources
                                                             .getString(R.string.noattd_meet) + "("
                                                         + counts[2] + ")"));

            } else if (position == noReplyPosition) {
                holder.rela_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText((CharSequence) (resources
                                                             .getString(R.string.noreply_meet) + "("
                                                         + counts[3] + ")"));

            } else {
                holder.rela_letter.setVisibility(View.GONE);
            }
        }
        holder.iv_face.setTag(position);
        holder.groupAndNavigation.setVisibility(View.GONE);
        holder.tv_name.setText(staff.getName());
        // A positive check time shows the formatted time and makes the row 1.2 times the normal
        // height, e.g. itemH 100 gives 120; otherwise the time is hidden and the height reset to
        // itemH for recycled rows.
        if (staff.getMeetCheckTime() > 0) {
            long checkTime = staff.getMeetCheckTime();
            String shour_minute = TimeUtil.getFriendlyChatTime(
                checkTime, true);
            holder.tv_checktime.setText(shour_minute);
            holder.tv_checktime.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams param = holder.rela_item.getLayoutParams();
            param.height = (int) (proportion.itemH * 1.2);

        } else {
            holder.tv_checktime.setVisibility(View.GONE);
            holder.rela_item.getLayoutParams().height = proportion.itemH;
        }

        holder.tv_department.setText(deptMap.get(staff.getDeptid()));

        // The text badge uses only the last two characters of the name, e.g. a five-character name
        // shows its fourth and fifth characters; names of two characters or fewer are shown whole.
        String name_text = staff.getName();
        if (name_text.length() > 2) {
            name_text = name_text.substring(name_text.length() - 2);
        }

        // Type 0 shows the default head, type 1 a coloured text badge, type 2 an image via
        // setHeadImage; any other type leaves the face as the recycled row had it, and a missing
        // icon shows the default head.
        AvatarImage displayIcon = staff.getIconCustom();
        if (displayIcon != null) {
            switch (displayIcon.getType()) {
                case 0:
                    holder.iv_face.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    holder.iv_face.setText(name_text);

                    // The icon name holds a 1-based colour index into CAMApp.osFaceImg, so a name
                    // of "3" picks osFaceImg[2].
                    holder.iv_face
                        .setFillColorResource(CAMApp.osFaceImg[Integer
                            .valueOf(displayIcon.getName()) - 1]);
                    holder.iv_face.setImageDrawable(null);
                    holder.iv_face.setTextColor(Color.WHITE);
                    break;
                case 2:
                    holder.iv_face.setText("");
                    setHeadImage(holder.iv_face, displayIcon, position, staff);
                    break;
            }
        } else {
            holder.iv_face.setImageResource(R.drawable.chat_default_head);
        }

        // Department text is measured in pixels; when wider than 40% of the screen the view is
        // narrowed to 30%, e.g. screenW 1080 gives a 432 threshold and a 324 width.
        int length = (int) holder.tv_department.getPaint().measureText(
            holder.tv_department.getText().toString());
        if (length > (int) (proportion.screenW * 0.4)) {
            holder.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        }


        // A new listener is set on each bind so it captures this row's staff object rather than
        // one from an earlier use of the recycled view.
        holder.rela_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The handler only acts when the clicked item's parent is the row root that
                // carries the StaffView tag.
                View groupAndNavigation = (View) paramView
                    .getParent();
                if (groupAndNavigation.getTag() instanceof StaffView) {
                    // With chat off every row opens the profile; with chat on, the current user or
                    // a staff member with no id opens the profile and anyone else opens a chat
                    // with that id, receive type 1 and the display name.
                    if (!CAMApp.isChatOpen) {// 未开启聊天
                        Intent intent = new Intent(mContext,
                                                   ProfileEditingActivity.class);
                        intent.putExtra("extra_staff_id", staff.getId());
                        mContext.startActivity(intent);
                        // The slide transition needs an Activity, so it is skipped when the
                        // adapter was built with another kind of Context.
                        if (mContext instanceof Activity) {
                            ((Activity)mContext).overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                        }
                    } else {
                        if (StringUtil.isEmpty(staff.getId())
                            || staff.getId().equals(
                            CAMApp.getInstance().getSelfId())) {
                            // 跳转到个人信息
                            Intent intent = new Intent(mContext,
                                                       ProfileEditingActivity.class);
                            intent.putExtra("extra_staff_id", staff.getId());
                            mContext.startActivity(intent);
                            if (mContext instanceof Activity) {
                                ((Activity)mContext)
                                    .overridePendingTransition(R.anim.push_left_in,
                                                               R.anim.push_left_out);
                            }
                        } else {
                            // 跳转到聊天
                            Intent intent = new Intent(mContext,
                                                       ChatActivity.class);
                            intent.putExtra("user", staff.getId());
                            intent.putExtra("receive_type", 1);
                            intent.putExtra("user_name", staff.getName());
                            mContext.startActivity(intent);
                            if (mContext instanceof Activity) {
                                ((Activity)mContext).overridePendingTransition(
                                    R.anim.push_left_in,
                                    R.anim.push_left_out);
                            }
                        }
                    }
                }
            }
        });
        // 头像点击事件
        holder.iv_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Tapping the avatar always opens the profile, after a short alpha animation on
                // the face view.
                Animation myanim = AnimationUtils.loadAnimation(mContext,
                                                                R.anim.grid_item_alpha_anim);
                paramView.startAnimation(myanim);

                Intent intent = new Intent(mContext,
                                           ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", staff.getId());
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity)mContext).overridePendingTransition(
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                }
            }
        });
        // Long presses are only offered for other staff; for the current user or an empty id both
        // listeners are cleared so a recycled row cannot keep a dialog set up for someone else.
        if (StringUtil.isEmpty(staff.getId())
            || staff.getId().equals(CAMApp.getInstance().getSelfId())) {

            holder.iv_face.setOnLongClickListener(null);
            holder.rela_item.setOnLongClickListener(null);
        } else {

            holder.iv_face.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // The staff member's default mobile number and the staff object are handed to
                    // the shared dialog helper, which shows the call and message choices.
                    String mobile = staff.getDefaultMobile();
                    dialogUtil.showCallAndMsgDialog(mobile, staff);
                    // Returning true consumes the long press.
                    return true;
                }
            });
            // item长按事件
            holder.rela_item
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        String mobile = staff.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(mobile, staff);
                        return true;
                    }

                });
        }
    }

    /**
     * Assigned in the constructor and shared by setHeadImage and the scroll listener, which locks
     * and unlocks its loading.
     */
    private ImageWorker mImageWorker;

    /**
     * The picture name carries the upload time after its first underscore, up to the first dot or
     * the end, e.g. "x_12345.jpg" gives 12345; a name that does not parse throws, the exception is
     * ignored and the check below decides the fallback.
     */
    private void setHeadImage(final CircleTextImageView image,
                              final AvatarImage displayIcon, int position, Staff staff) {

        String picName = displayIcon.getName();
        if (!StringUtil.isEmpty(picName)) {
            // Index of the first dot, or -1 when the name has no extension, which selects which
            // substring is parsed.
            int suffx = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            String name = staff.getName();
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }

            // Without a file id no image can be fetched, so the face falls back to a
            // header6-coloured badge with the shortened name.
            if (!StringUtil.isEmpty(displayIcon.getFileId())) {
                picInfo.setFileId(displayIcon.getFileId());
                try {
                    if (suffx == -1) {
                        picInfo.setUploadTime(Long.valueOf(picName
                                                               .substring(picName.indexOf("_") + 1,
                                                                          picName.length())));

                    } else {
                        picInfo.setUploadTime(Long.valueOf(picName
                                                               .substring(picName.indexOf("_") + 1,
                                                                          suffx)));
                    }
                } catch (Exception e) {
                }
                // An upload time of zero is treated as no usable picture and shows the
                // osFaceImg[17] background instead.
                if (picInfo.getUploadTime() == 0) {
                    image.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    picInfo.setStaffID(staff.getId());
                    // The cached small avatar is looked for under the avatar directory with a
                    // "small_" prefix; an existing file is loaded straight from disk, otherwise
                    // the worker fetches it.
                    String OwfImgPath = FileUtils.getAvatarImagePathDir()
                        + "/small_"
                        + ImageUtils.getCamSuffixPicName(picInfo);
                    if (new File(OwfImgPath).exists()) {

                        ImageLoader.getInstance().loadImage(OwfImgPath,
                                                            image);
                    } else {

                        // The row position and the "small" variant are passed so the worker can
                        // tie the request to this row.
                        mImageWorker.loadImage(position, picInfo, image,
                                               null, "small", null,
                                               5);
                    }
                }
            } else {
                image.setFillColorResource(R.color.header6);
                image.setText(name);
                image.setImageDrawable(null);
            }

        } else {
            // An empty picture name also falls back to the osFaceImg[17] background.
            image.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Holder stored as each row's tag so recycled rows reuse the looked-up child views; the click
     * handler also checks for this tag type.
     */
    class StaffView {
        String name;
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_department;
        TextView tv_letter;
        RelativeLayout rela_letter;
        RelativeLayout rela_item;
        RelativeLayout groupAndNavigation;
        TextView tv_checktime;
    }

    /**
     * Fling and touch scrolling lock the worker so no avatars load mid-scroll; only the idle state
     * starts loading again.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mImageWorker.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mImageWorker.lock();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        // Visible positions come from the list view and can include header or footer rows, so end
        // is clamped to the last data index, e.g. 10 items with last visible 11 gives end 9.
        public void loadImage() {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount()) {
                end = getCount() - 1;
            }
            // The visible range is set before the worker is unlocked, so loading resumes with the
            // limit for the rows now on screen.
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
        }
    };
}
