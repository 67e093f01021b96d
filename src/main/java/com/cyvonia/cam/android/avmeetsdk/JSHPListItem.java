/*
 * Holds one conference participant's display state for a row of the participant list and binds
 * that state onto an inflated row view. update copies the participant's name, IDs, picture path,
 * unread chat count, attention mode, raise-hand timestamp and audio/video flags from a CmmUser
 * found through ConfMgr. getView reuses or inflates a row tagged "paneList", and bindView then
 * asks ConfMgr again for role, recording, feedback and attention state. Audio, video and unread
 * count come from the cached fields instead. The avatar comes from the attached Staff record when
 * there is one, and otherwise from the end of the screen name.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.zipow.videobox.confapp.CmmAttentionTrackMgr;
import com.zipow.videobox.confapp.CmmAudioStatus;
import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.CmmConfStatus;
import com.zipow.videobox.confapp.CmmFeedbackMgr;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.CmmVideoStatus;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.ConfUI;
import com.zipow.videobox.confapp.RecordMgr;
import com.zipow.videobox.confapp.ShareSessionMgr;
import com.zipow.videobox.confapp.qa.ZoomQABuddy;
import com.zipow.videobox.util.ConfLocalHelper;
import com.zipow.videobox.util.ZMConfUtil;
import com.zipow.videobox.view.ComparablePItemFields;

public class JSHPListItem {
    public String screenName;
    public long userId;
    public String userFBID;
    /**
     * update forces unreadMessageCount to 0 when isWebinar is already set, so setWebinar has to be
     * called before update for that to take effect.
     */
    public String avatar;public int unreadMessageCount;
    /**
     * bindView compares this value with 2 to decide whether to show the audio icon. It keeps its
     * previous value when the user has no audio status object.
     */
    public  long audioType = 0;
    /**
     * Starts as true, so the video icon shows until a video status object reports that there is no
     * source.
     */
    public boolean hasCamera = true;
    private boolean isWebinar = false;
    private boolean isAttentionMode = false;
    /**
     * For view-only users who can talk, this comes from the Q&A buddy matched by node ID. It stays
     * unchanged when no such buddy is found.
     */
    private long mRaiseHandTimestamp;
    public boolean audioOn;
    public boolean videoOn;
    /**
     * update never fills this. JSHPListItemComparator.updatePlistItems fills it, and the
     * comparator reads only these fields, so they must be refreshed before sorting.
     */
    private ComparablePItemFields comparablePItemFields = new ComparablePItemFields();
    /**
     * Only the four-argument constructor sets staff, mContext and mImageWorker. setAvatar reads
     * mContext and setHeadImage reads mImageWorker only on the staff branch, so items made by the
     * other constructors fall back to the screen-name avatar.
     */
    private Staff staff;
    private Context mContext;
    private ImageWorker mImageWorker;

    /**
     * Leaves every field at its default; userId stays 0 until update runs.
     */
    public JSHPListItem() {
    }

    public JSHPListItem(long userId) {
        update(userId);
    }

    public JSHPListItem(CmmUser user, Staff staff, Context context, ImageWorker imageWorker) {
        update(user);
        this.staff=staff;
        this.mContext=context;
        this.mImageWorker=imageWorker;
    }

    /**
     * A userId that ConfMgr does not know gives a null user, which update(CmmUser) ignores, so
     * values from an earlier update remain.
     */
    public JSHPListItem update(long userId) {
        ConfMgr confMgr = ConfMgr.getInstance();
        CmmUser user = confMgr.getUserById(userId);

        return update(user);
    }

    /**
     * A null user returns this unchanged. Otherwise the method overwrites the cached fields, but
     * audio and video fields change only when the matching status object is present.
     */
    public JSHPListItem update(CmmUser user) {
        if (user == null) {
            return this;
        }

        if (user.isViewOnlyUserCanTalk()) {
            ZoomQABuddy zoomQABuddy = ZMConfUtil.getZoomQABuddyByNodeId(user.getNodeId());
            if (null != zoomQABuddy) {
                mRaiseHandTimestamp = zoomQABuddy.getRaiseHandTimestamp();
            }
        } else {
            mRaiseHandTimestamp = user.getRaiseHandTimestamp();
        }
        screenName = user.getScreenName();
        userFBID = user.getUserFBID();
        // userId is replaced by the node ID before the unread lookup below, so the count is taken
        // for the refreshed ID.
        userId = user.getNodeId();
        avatar = user.getSmallPicPath();
        unreadMessageCount = isWebinar ? 0 : ConfMgr.getInstance().getUnreadChatMessagesByUser(userId, false).length;
        isAttentionMode = user.isInAttentionMode();
        CmmAudioStatus audioStatus = user.getAudioStatusObj();
        if (audioStatus != null) {
            audioOn = !audioStatus.getIsMuted();
            audioType = audioStatus.getAudiotype();
        }

        CmmVideoStatus videoStatus = user.getVideoStatusObj();
        if (videoStatus != null) {
            videoOn = videoStatus.getIsSending();
            hasCamera = videoStatus.getIsSource();
        }

        return this;
    }

    /**
     * The "paneList" tag marks rows made here, so getView can recognise a recycled view it is able
     * to rebind.
     */
    private View createViewByUserId(Context context) {
        View v = View.inflate(context, R.layout.cam_zm_plist_item, null);
        v.setTag("paneList");
        return v;
    }

    public View getView(JSHPListView parent, Context context, View reusableView) {
        // A null view or one with another tag is replaced. After this step the tag check below
        // holds for every view that reaches it.
        boolean createNeeded = reusableView == null
                || !"paneList".equals(reusableView.getTag());
        if (createNeeded) {
            reusableView = createViewByUserId(context);
        }
        if ("paneList".equals(reusableView.getTag())) {
            bindView(context, reusableView);
        }
        return reusableView;
    }

    /**
     * In edit mode the conference-derived parts are skipped, but audio, video and unread are still
     * bound. If ConfMgr no longer knows userId, the method returns early and none of the later
     * parts are updated.
     */
    private void bindView(Context context, View v) {
        CircleTextImageView avatarView = (CircleTextImageView) v.findViewById(R.id.avatarView);
        TextView txtScreenName = (TextView) v.findViewById(R.id.txtScreenName);
        TextView txtRole = (TextView) v.findViewById(R.id.txtRole);
        TextView txtUnreadMessageCount = (TextView) v.findViewById(R.id.txtUnreadMessageCount);
        ImageView btnAudio = (ImageView) v.findViewById(R.id.imgAudio);
        ImageView btnVideo = (ImageView) v.findViewById(R.id.imgVideo);
        ImageView imgRecording = (ImageView) v.findViewById(R.id.imgRecording);
        ImageView imgCMRRecording = (ImageView) v.findViewById(R.id.imgCMRRecording);
        ImageView imgRaiseHand = (ImageView) v.findViewById(R.id.imgRaiseHand);
        ImageView imgAttention = (ImageView) v.findViewById(R.id.imgAttention);

        txtScreenName.setText(screenName);
        // The background is reset first because the view may be recycled from a guest row that
        // carried the guest selector.
        v.setBackgroundResource(us.zoom.androidlib.R.color.zm_transparent);
        if (v.isInEditMode()) {
            // do nothing
        } else {
            ConfMgr confMgr = ConfMgr.getInstance();
            CmmConfStatus confStatus = confMgr.getConfStatusObj();
            CmmUser mySelf = confMgr.getMyself();
            CmmUser user = confMgr.getUserById(userId);
            CmmAttentionTrackMgr attentionTrackMgr = confMgr.getAttentionTrackAPI();
            ShareSessionMgr shareMgr = confMgr.getShareObj();

            if (user == null) {
                return;
            }
            boolean isHost = ConfUI.getInstance().isDisplayAsHost(userId);
            boolean isCoHost = ConfUI.getInstance().isDisplayAsCohost(userId);
            txtRole.setVisibility(View.VISIBLE);
            // A null conference status makes the row count as someone else's.
            if ((confStatus != null ? confStatus.isMyself(userId) : false)) {
                if (isHost) {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_me_host));
                } else if (isCoHost) {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_me_cohost));
                } else {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_me));
                }
            } else {
                int backgroundColor;
                // A guest row is highlighted only when the viewer is not a guest.
                if (ConfLocalHelper.isGuest(user) && !ConfLocalHelper.isGuestForMyself()) {
                    backgroundColor = R.drawable.zm_list_selector_guest;
                } else {
                    backgroundColor = us.zoom.androidlib.R.color.zm_transparent;
                }
                v.setBackgroundResource(backgroundColor);
                if (isHost) {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_host));
                } else if (isCoHost) {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_cohost));
                } else if (user.inSilentMode()) {
                    txtRole.setText(context.getResources().getString(R.string.zm_lbl_role_in_silent_mode));
                } else {
                    txtRole.setVisibility(View.GONE);
                }
            }

            Boolean isRecording = user.isRecording();
            boolean isCMRRecordingSupportOnPList = false;
            RecordMgr recordMgr = ConfMgr.getInstance().getRecordMgr();
            // The cloud-recording icon shows only on host or co-host rows while cloud recording
            // runs and is not paused. It takes precedence over the user's own recording icon.
            if (recordMgr != null && recordMgr.recordingMeetingOnCloud() && !recordMgr.isCMRPaused()) {
                if (isHost || isCoHost) {
                    isCMRRecordingSupportOnPList = true;
                }

            }

            if (isCMRRecordingSupportOnPList) {
                imgRecording.setVisibility(View.GONE);
                imgCMRRecording.setVisibility(View.VISIBLE);
                imgCMRRecording.setContentDescription(context.getResources().getString(R.string.zm_description_plist_status_recording));
            } else if (isRecording) {
                imgCMRRecording.setVisibility(View.GONE);
                imgRecording.setVisibility(View.VISIBLE);
                imgRecording.setContentDescription(context.getResources().getString(R.string.zm_description_plist_status_recording));
            } else {
                imgRecording.setVisibility(View.GONE);
                imgCMRRecording.setVisibility(View.GONE);
            }

            setAvatar(avatarView, user.getScreenName());

            boolean feedbackEnable = false;
            CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
            if (confContext != null) {
                feedbackEnable = confContext.isFeedbackEnable();
            }

            // With feedback enabled, imgRaiseHand shows the feedback icon instead of the raised
            // hand; an icon id of 0 hides it.
            if (feedbackEnable) {
                int feedbackIcon = CmmFeedbackMgr.getIconIdByFeedback(user.getFeedback());
                if (feedbackIcon == 0) {
                    imgRaiseHand.setVisibility(View.GONE);
                } else {
                    imgRaiseHand.setVisibility(View.VISIBLE);
                    imgRaiseHand.setImageResource(feedbackIcon);
                }

            } else {
                imgRaiseHand.setVisibility(user.getRaiseHandState() ? View.VISIBLE : View.GONE);
                imgRaiseHand.setContentDescription(context.getResources().getString(R.string.zm_description_plist_status_raise_hand));
            }

            // A share counts as on when getShareStatus returns 2 or 3.
            boolean isShareOn = (shareMgr != null && (shareMgr.getShareStatus() == 3 || shareMgr.getShareStatus() == 2));

            // The attention icon is shown only to a viewer who is host, co-host or BO moderator,
            // while attention tracking is enabled and a share is on. INVISIBLE keeps its space in
            // the row when the user is in attention mode.
            if (attentionTrackMgr != null && attentionTrackMgr.isConfAttentionTrackEnabled() && isShareOn
                    && (mySelf.isHost() || mySelf.isCoHost() || mySelf.isBOModerator())) {
                imgAttention.setVisibility(isAttentionMode ? View.INVISIBLE : View.VISIBLE);
            } else {
                imgAttention.setVisibility(View.GONE);
            }
        }


        boolean shouldShowAudioBtn = (audioType != 2 /* not AUDIOTYPE_NONE */);

        avatarView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space in the row, unlike GONE.
        btnAudio.setVisibility(shouldShowAudioBtn ? View.VISIBLE : View.INVISIBLE);

        btnVideo.setVisibility(hasCamera ? View.VISIBLE : View.INVISIBLE);

        btnAudio.setImageResource(ZMConfUtil.getAudioImageResId(v.isInEditMode(), audioOn, audioType, userId));
        btnVideo.setImageResource(videoOn ? R.drawable.zm_video_on : R.drawable.zm_video_off);
        btnAudio.setContentDescription(context.getResources().getString(audioOn ? R.string.zm_description_plist_status_audio_on : R.string.zm_description_plist_status_audio_off));
        btnVideo.setContentDescription(context.getResources().getString(videoOn ? R.string.zm_description_plist_status_video_on : R.string.zm_description_plist_status_video_off));

        // An AnimationDrawable animates only after start is called, so a freshly set animated
        // audio icon needs this call.
        Drawable drawable = btnAudio.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        if (!isWebinar && unreadMessageCount > 0) {
            txtUnreadMessageCount.setVisibility(View.GONE);

            String unreadCountStr;
            // Counts of 100 or more are capped, so 57 shows as "57" and 120 shows as "99+".
            if (unreadMessageCount < 100) {
                unreadCountStr = String.valueOf(unreadMessageCount);
            } else {
                unreadCountStr = "99+";
            }

            txtUnreadMessageCount.setText(unreadCountStr);
            txtUnreadMessageCount.setContentDescription(context.getResources().getString(R.string.zm_description_plist_status_unread_chat_message, unreadCountStr));

        } else {
            txtUnreadMessageCount.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect on unreadMessageCount only at the next update call.
     */
    public void setWebinar(boolean isWebinar) {
        this.isWebinar = isWebinar;
    }

    public long getmRaiseHandTimestamp() {
        return mRaiseHandTimestamp;
    }

    @NonNull
    public ComparablePItemFields getComparablePItemFields() {
        return comparablePItemFields;
    }

//头像显示
    private void setAvatar(CircleTextImageView avatarView, String name) {
        if(this.staff==null){
            if (!StringUtil.isEmpty(name)) {
                String clipName;
                if (name.length() > 2) {
                    clipName = name.substring(name.length() - 2, name.length());
                } else {
                    clipName = name;
                }
                avatarView.setFillColorResource(R.color.header6);
                avatarView.setText(clipName);
                avatarView.setTextColor(Color.WHITE);
                avatarView.setImageDrawable(null);
            }
        }else{
            String strFullName = staff.getName();
            String strClipName;
            if (strFullName.length() > 2) {
                strClipName = strFullName.substring(
                        strFullName.length() - 2, strFullName.length());
            } else {
                strClipName = strFullName;
            }

            final AvatarImage avatar = staff.getIconCustom();

            if (avatar != null) {
                switch (avatar.getType()) {
                    case 0:
                        // Type 0, like a missing icon, uses the first entry of CAMApp.osFaceImg as
                        // the fill colour resource.
                        int osFaceImgId = CAMApp.osFaceImg[0];
                        avatarView.setFillColorResource(osFaceImgId);
                        avatarView.setText(strClipName);
                        avatarView.setImageDrawable(null);
                        break;
                    case 1:
                        avatarView.setText(strClipName);
                        // The icon name is read as a 1-based index into CAMApp.osFaceImg, so a
                        // name of "3" picks osFaceImg[2], resolved to a colour through mContext.
                        int userColor = mContext.getResources().getColor(CAMApp.osFaceImg[Integer.valueOf(avatar.getName()) - 1]);
                        avatarView.setFillColor(userColor);
                        avatarView.setImageDrawable(null);
                        break;
                    case 2:
                        avatarView.setText("");
                        // Action 0 is passed through to ImageWorker.loadImage.
                        setHeadImage(avatarView, avatar, 0, staff.getId(), strClipName);
                        break;
                }
            } else {
                int osFaceImgId = CAMApp.osFaceImg[0];
                avatarView.setFillColorResource(osFaceImgId);
                avatarView.setText(strClipName);
                avatarView.setImageDrawable(null);
            }

        }
    }

    /**
     * Loads a photo only when the icon has a name, a file ID and a non-zero upload time parsed
     * from the name. Otherwise it shows the clipped name on a fill colour.
     */
    private void setHeadImage(CircleTextImageView avatarView, AvatarImage avatar, int action, String staffId, String strClipName) {
        String photoName = avatar.getName();
        if (StringUtil.isEmpty(photoName)) {
            int osFaceImgId = CAMApp.osFaceImg[0];
            avatarView.setFillColorResource(osFaceImgId);
            avatarView.setText(strClipName);
        } else {
            // The upload time is the text after the first '_' up to the first '.', or to the end
            // when there is no '.'. So "p_12345.jpg" gives 12345 and "p_12345" gives 12345. With
            // no '_', indexOf returns -1 and parsing starts at index 0, so "12345.jpg" gives
            // 12345.
            int indexOfPint = photoName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(photoName);
            if (!StringUtil.isEmpty(avatar.getFileId())) {
                picInfo.setFileId(avatar.getFileId());
                // A parse failure is caught, and the check below then compares getUploadTime()
                // with 0 to choose the fallback.
                try {
                    if (indexOfPint == -1) {
                        picInfo.setUploadTime(Long.valueOf(photoName.substring(photoName.indexOf("_") + 1, photoName.length())));
                    } else {
                        picInfo.setUploadTime(Long.valueOf(photoName.substring(photoName.indexOf("_") + 1, indexOfPint)));
                    }
                } catch (Exception e) {
                }
                if (picInfo.getUploadTime() == 0) {
                    int osFaceImgId = CAMApp.osFaceImg[0];
                    avatarView.setFillColorResource(osFaceImgId);
                    avatarView.setText(strClipName);
                } else {
                    // The initials are cleared before the asynchronous load, so only the photo
                    // shows. The callback does nothing, so the view is updated only by
                    // ImageWorker.
                    avatarView.setText("");
                    picInfo.setStaffID(staffId);
                    mImageWorker.loadImage(action, picInfo, avatarView,
                            null, "small", new PhotoTransfer.DownloadPicCallBack() {

                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onPostExecute(int action) {

                                }
                            }, 5);
                }
            } else {
                // Without a file ID the fallback uses header6 with white text and clears any
                // earlier image, as the no-staff path does.
                int osFaceImgId = R.color.header6;
                avatarView.setFillColorResource(osFaceImgId);
                avatarView.setText(strClipName);
                avatarView.setTextColor(Color.WHITE);
                avatarView.setImageDrawable(null);
            }
        }
    }
}
