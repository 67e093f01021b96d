/*
 * Shows a list of like messages. Each row has an avatar, a friendly time and the message's staff
 * name followed by a fixed suffix. The constructor reads the tenant's staff map once and sets up
 * an avatar image worker. getView looks up each message's staff id in that map and picks one of
 * three avatars: a default head, a coloured badge with the last two characters of the name, or a
 * remote thumbnail loaded by setHeadImage. Tapping an avatar opens the profile screen, but only
 * while the phonebook flag is on.
 */
package com.cyvonia.cam.android.attendrank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.bean.LikeMsgBean;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendRankingMsgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows come from this list, which the constructor replaces with the caller's own list object,
     * so the caller's changes show up on the next refresh.
     */
    private ArrayList<LikeMsgBean> atdAuditList = new ArrayList<>();
    private ImageWorker mImageWorker4Face;
    private RankCallback callback = null;
    /**
     * Read once in the constructor; when it is null, getView skips every avatar and click setup
     * and fills only the name and time.
     */
    private HashMap<String, Staff> staffMap = null;
    public AttendRankingMsgAdapter(Context context, ArrayList<LikeMsgBean> beans) {
        super();
        staffMap = CAMApp.getInstance().getStaffMap(
                CAMApp.getInstance().getTenant(), false);
        mContext = context;
        atdAuditList = beans;
        mImageWorker4Face = CAMApp.getInstance()
                .getAvatarImageWorkerObj();
        // The shared worker is restored; with no shared worker a fallback worker is created.
        if (mImageWorker4Face == null) {
            mImageWorker4Face = ImageWorker.getInstance(context);
        } else {
            mImageWorker4Face.restore();
        }
        // Applied to whichever worker was chosen: thumbnails only, no fade-in, and face18 as the
        // placeholder while a load is running.
        mImageWorker4Face.setIsThumb(true);
        mImageWorker4Face.setImageFadeIn(false);
        mImageWorker4Face.setLoadingImage(R.drawable.face18);
    }

    /**
     * Stored only; no method in this adapter calls it.
     */
    public void setRankCallback(RankCallback callback) {
        this.callback = callback;
    }

    public interface RankCallback {
        void onListenLike();
    }

    @Override
    public int getCount() {
        // The row count is the size of the list passed in, so that list must not be null.
        return atdAuditList.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final LikeMsgBean bean = atdAuditList.get(position);
        getItemViewType(position);
        // A new row view is inflated and its holder stored in the tag; a recycled view gives back
        // the holder stored earlier.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item_attend_ranking_msg, parent,
                    false);
            holder.nameTv = (TextView) view.findViewById(R.id.name);
            holder.timeTv = (TextView) view
                    .findViewById(R.id.time);

            holder.faceImg = (CircleTextImageView) view.findViewById(R.id.face);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (staffMap != null) {
            // A staff id missing from the map skips both the avatar update and the click listener
            // for this row.
            final Staff staff = staffMap.get(atdAuditList.get(position).getStaffId());
            if (staff != null) {
                String wordIcon;
                // The badge text is the last two characters of the name; for example "abcde" gives
                // "de", and names of two or fewer characters are used whole.
                if (staff.getName().length() > 2) {
                    wordIcon = staff.getName().substring(
                            staff.getName().length() - 2, staff.getName().length());
                } else {
                    wordIcon = staff.getName();
                }
                if (!StringUtil.isEmpty(wordIcon)) {
                    AvatarImage iconCustom = staff.getIconCustom();
                    if (iconCustom != null) {
                        // Type 0 gives the default head, 1 a coloured text badge, and 2 an
                        // uploaded picture; any other type leaves the view as it was.
                        switch (iconCustom.getType()) {
                            case 0:
                                holder.faceImg.setImageResource(R.drawable.chat_default_head);
                                break;
                            case 1:
                                holder.faceImg.setText(wordIcon);
                                // The icon name holds a 1-based index into osFaceImg, so "3" picks
                                // osFaceImg[2]; a non-numeric name throws NumberFormatException.
                                holder.faceImg.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(iconCustom.getName()) - 1]);
                                // The drawable is cleared so the coloured text badge is not
                                // covered by an image from a recycled row.
                                holder.faceImg.setImageDrawable(null);
                                holder.faceImg.setTextColor(Color.WHITE);
                                break;
                            case 2:
                                // Badge text is cleared so a recycled row's initials do not show
                                // over the picture while it loads.
                                holder.faceImg.setText("");
                                setHeadImage(holder.faceImg, iconCustom, position, staff);
                                break;
                        }
                    } else {
                        holder.faceImg.setImageResource(R.drawable.chat_default_head);
                    }
                }
                holder.faceImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the flag off, a tap does nothing: no animation and no navigation.
                        if (!CAMApp.isPhonebookOpen) {
                            return;
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.grid_item_alpha_anim));
                        Intent intent = new Intent(mContext,
                                ProfileEditingActivity.class);
                        intent.putExtra("extra_staff_id", staff.getId());
                        mContext.startActivity(intent);
                        // overridePendingTransition exists only on Activity, so other contexts
                        // start the profile screen without the slide animation.
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            }
        }
        // A like time of zero or less leaves the time view's text unchanged.
        if (bean.getLikeTime() > 0) {
            holder.timeTv.setText(TimeUtil.getFriendlyChatTime(bean.getLikeTime(), true));
        }
        if (!StringUtil.isEmpty(bean.getStaffName())) {
            // The staff name is shown with a fixed suffix appended; an empty name leaves the
            // view's text unchanged.
            holder.nameTv.setText(bean.getStaffName() + "\u521a\u521a\u8d5e\u4e86\u4f60");
        }
        return view;
    }

    /**
     * Chooses between a text badge, a fixed background and a remote load. It needs the icon name,
     * the file id and an upload time read from the icon name.
     */
    private void setHeadImage(CircleTextImageView faceView, AvatarImage icon,
                              final int position, final Staff staff) {
        String iconName = icon.getName();
        if (!StringUtil.isEmpty(iconName)) {
            final int splitPos = iconName.indexOf(".");
            final PicInfo info = new PicInfo();
            info.setPicName(iconName);
            String plainName = staff.getName();
            if (plainName.length() > 2) {
                plainName = plainName.substring(plainName.length() - 2);
            }
            // Without a file id the avatar falls back to a header6-coloured badge holding the last
            // two name characters, and it returns before any parsing.
            if (!StringUtil.isEmpty(icon.getFileId())) {
                info.setFileId(icon.getFileId());
            } else {
                faceView.setFillColorResource(R.color.header6);
                faceView.setText(plainName);
                faceView.setImageDrawable(null);
                return;
            }
            try {
                // The upload time is the text between the first "_" and the first "." (for example
                // "a_1700.png" gives 1700), or to the end when there is no dot; parse errors are
                // caught and the value is left as PicInfo holds it.
                if (splitPos == -1) {
                    String uploadTimeStr = iconName
                            .substring(iconName.indexOf("_") + 1, iconName.length());
                    info.setUploadTime(Long.valueOf(uploadTimeStr));
                } else {
                    String uploadTimeStr = iconName.substring(iconName.indexOf("_") + 1, splitPos);
                    info.setUploadTime(Long.valueOf(uploadTimeStr));
                }
            } catch (Exception e) {
            }
            // A zero upload time draws the fixed osFaceImg[17] background and sends no image
            // request.
            if (info.getUploadTime() == 0) {
                faceView.setBackgroundResource(CAMApp.osFaceImg[17]);
                return;
            } else {
                info.setStaffID(staff.getId());
                // Requests the "small" variant through the shared worker, keyed by the row
                // position.
                mImageWorker4Face.loadImage(position, info, faceView, null,
                        "small", null, 5);
            }
        } else {
            faceView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Caches the row's three views in the view tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private TextView nameTv;
        private TextView timeTv;
        private CircleTextImageView faceImg;
    }
}
