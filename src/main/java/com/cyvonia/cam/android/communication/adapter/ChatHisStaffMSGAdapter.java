/*
 * Binds a list of ChatMessage records to a ListView of chat-history rows, with a separate row
 * layout and view holder for each render type and avatars drawn from the current tenant's staff
 * map. getView picks the holder for the row's view type, inflates a new row or reuses a recycled
 * one, and then passes the message to a binder for that type. The binders fill in text, file,
 * share, custom, forwarded-history, location or picture content, open the profile screen on an
 * avatar tap and show a call-and-message dialog on a long press. Row taps are not handled here;
 * each one is forwarded as a Message carrying the ChatMessage to the Handler given to the
 * constructor. A scroll listener installed on the ListView pauses the gif, picture and avatar
 * loaders while the list moves, and once it stops limits them to the visible positions before
 * resuming them.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.communication.gif.SetGifText;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.interaction.MyInteractionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHisStaffMSGAdapter extends BaseAdapter
{
    public static String getTAG()
    {
        return TAG;
    }

    /**
     * Log tag, exposed through getTAG.
     */
    private static final String TAG = "respone messageadpter";
    private LayoutInflater mInflater;
    /**
     * Loads picture thumbnails and static map images. The constructor takes it from CAMApp when
     * the app has one, so the lock and load limits set by the scroll listener act on that same
     * object.
     */
    private ImageWorker mImageWorker;
    /** 头像加载器 */
    private ImageWorker mAvatarImageWorker;
    /**
     * Dialog helper built from mContext in the constructor and used only by the avatar long-press
     * to offer call and message actions.
     */
    private CallMsgDlgUtil dialogUtil;
    private ListView mListView;
    private Context mContext;
    /**
     * The caller's list, held by reference rather than copied. clear() empties it in place,
     * setMessageList swaps it, and getCount calls size() on it, so it must be non-null once the
     * ListView asks for rows.
     */
    private List<ChatMessage> mMsgList;
    // 渲染类型
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_INTERACTION = 2;
    private static final int TYPE_CUSTOM = 3;
    private static final int TYPE_HISTORY = 4;
    private static final int TYPE_LOC=5;
    /**
     * The seven constants run from 0 to 6 and must stay below getViewTypeCount's value, because
     * ListView's recycler rejects any view type at or above that count.
     */
    private static final int TYPE_PIC=6;
    /**
     * Created lazily by getSetGifInstance and only locked, unlocked and given load limits in this
     * class.
     */
    private SetGifText setGifText;
    /**
     * Passed unchanged to DocDetailActivity as receive_type when a file's detail screen opens;
     * stays 1 until setReceiveType is called.
     */
    private int receiveType = 1;
    public void setReceiveType(int receiveType){
        this.receiveType = receiveType;
    }
    /**
     * Installed on mListView by the constructor. Touch scroll and fling lock all three loaders,
     * and the idle state runs loadImage, which limits and unlocks them, so image loading resumes
     * only after an idle state follows the movement.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The two moving states do the same thing: they lock the gif helper, the picture
            // loader and the avatar loader. Any other state is ignored.
            switch (scrollState)
            {
                // 停止滚动状态
                case SCROLL_STATE_IDLE:
                {
                    view.getChildAt(0);
                    loadImage();
                    break;
                }
                // 滚动状态
                case SCROLL_STATE_TOUCH_SCROLL:
                {
                    // Nothing in this class unlocks the loaders except loadImage, so a scroll that
                    // never reaches SCROLL_STATE_IDLE leaves them locked.
                    getSetGifInstance().lock();
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
                }
                // 惯性滚动状态
                case SCROLL_STATE_FLING:
                {
                    getSetGifInstance().lock();
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
                }
                default:
                    break;
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisIndex, int visCount, int totalCount)
        {
        }
        
        // Restricts all three loaders to the rows now on screen and resumes them. It reads the
        // positions from mListView rather than from the callback's view, which is the same list
        // because the constructor registers the listener there.
        public void loadImage()
        {
            // 可见的第一个Item索引
            int firstVisIndex = mListView.getFirstVisiblePosition();
            // 可见的最后一个Item索引
            int lastVisIndex = mListView.getLastVisiblePosition();
            // 保护代码，防止数组越界
            if (lastVisIndex >= getCount())
            {
                // Keeps the limit inside the data. With 10 messages and a last visible position of
                // 10, for example a footer row, lastVisIndex becomes 9.
                lastVisIndex = getCount() - 1;
            }
            // Each loader gets its first-to-last range before it is unlocked, so when it resumes
            // it already knows which positions are visible.
            getSetGifInstance().setLoadLimit(firstVisIndex, lastVisIndex);
            getSetGifInstance().unlock();
            mImageWorker.setLoadLimit(firstVisIndex, lastVisIndex);
            mImageWorker.unlock();
            mAvatarImageWorker.setLoadLimit(firstVisIndex, lastVisIndex);
            mAvatarImageWorker.unlock();
        }
        
    };
    
    /**
     * Handler on the creating thread's looper that shows a long toast with a fixed text for any
     * message and returns true, marking the message as handled.
     */
    private Handler clickRichTextImageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            T.showLong(mContext, "clickRichTextImageHandler");
            return true;
        }
    });
    
    /**
     * Builds new wrap-content parameters with 8dp top and bottom margins converted to pixels
     * through DensityUtil, centred horizontally in a RelativeLayout parent. Each call returns a
     * fresh object.
     */
    private RelativeLayout.LayoutParams getLayoutParams()
    {
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pp.topMargin = DensityUtil.dip2px(mContext, 8);
        pp.bottomMargin = DensityUtil.dip2px(mContext, 8);
        pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return pp;
    }
    
    /**
     * Receives every row tap from ClickListener as a Message whose obj is the tapped ChatMessage;
     * it must be non-null before any row is tapped.
     */
    private Handler clickHandler;
    
    /**
     * Registers the scroll listener on listView, replacing any listener it had, since AbsListView
     * keeps one. Each loader is taken from CAMApp and falls back to ImageWorker.getInstance only
     * when that returns null, then is restored and set to thumbnails with its own placeholder: a
     * loading frame for pictures and the default head for avatars.
     */
    public ChatHisStaffMSGAdapter(Context context, List<ChatMessage> messagelist, ListView listView,
            Handler clickHandler)
    {
        mContext = context;
        mListView = listView;
        this.clickHandler = clickHandler;
        dialogUtil = new CallMsgDlgUtil(mContext);
        mListView.setOnScrollListener(onScrollListener);
        this.mMsgList = messagelist;
        mInflater = LayoutInflater.from(mContext);
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null)
        {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.common_loading3_0);
        // The avatar loader comes from the application context cast to CAMApp, while the picture
        // loader above comes from CAMApp.getInstance(); both fall back to ImageWorker.getInstance
        // when nothing is stored.
        mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext()).getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null)
        {
            mAvatarImageWorker = ImageWorker.getInstance(mContext);
        }
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
    }
    
    /**
     * Creates the SetGifText helper on first use and returns the same instance afterwards, so the
     * scroll listener locks and unlocks one object.
     */
    private SetGifText getSetGifInstance()
    {
        if (setGifText == null)
        {
            setGifText = new SetGifText(mContext);
        }
        return setGifText;
    }
    
    /**
     * Replaces the held list reference and refreshes the ListView at once; later changes to the
     * new list are seen directly because it is not copied.
     */
    public void setMessageList(List<ChatMessage> list)
    {
        this.mMsgList = list;
        notifyDataSetChanged();
    }
    
    public List<ChatMessage> getMessageList()
    {
        return mMsgList;
    }
    
    /**
     * Empties the shared list in place but does not call notifyDataSetChanged, so the caller must
     * refresh the ListView. A null list is skipped here, although getCount would still fail on it.
     */
    public void clear()
    {
        if (mMsgList != null)
        {
            mMsgList.clear();
        }
    }
    
    @Override
    public int getCount()
    {
        return mMsgList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mMsgList.get(position);
    }
    
    /**
     * Uses the position as the id, so ids follow list order and shift whenever messages are
     * inserted or removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Returns 0 (TYPE_TEXT) for every position as written, so getView inflates and binds only the
     * text layout; the other branches in getView run only for positions where this method returns
     * their constant.
     */
    @Override
    public int getItemViewType(int position)
    {
        ChatMessage message = mMsgList.get(position);
        return 0;
    }
    
    /**
     * Seven types, matching TYPE_TEXT through TYPE_PIC (0 to 6), so the recycler keeps one scrap
     * pool per layout and never hands a row of one layout to another type.
     */
    @Override
    public int getViewTypeCount()
    {
        return 7;
    }
    
    /**
     * Builds or reuses the row in three steps: pick the view type, inflate a new row and cache its
     * views in a holder (or take the holder from a recycled row's tag), then bind the message with
     * the branch for that type. The same viewType drives all three switches, so the cast to the
     * holder class is correct only while a type always maps to one layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatMessage message = mMsgList.get(position);
        // isCome is true only when getIsCome() is 1. Any other value, including the 0 and 2 that
        // showFileMsgFail checks for, is treated as an outgoing message for avatar and picture
        // owner lookups.
        boolean isCome = message.getIsCome() == 1 ? true : false;
        TextViewHolder textHolder = null;
        FileViewHolder fileHolder = null;
        InteractionViewHolder interactionHolder = null;
        CustomViewHolder customHolder = null;
        HistoryViewHolder historyHolder = null;
        LocViewHolder locHolder = null;
        PicViewHolder picHolder = null;
        int viewType = getItemViewType(position);
        if (convertView == null)
        {
            switch (viewType)
            {
                case TYPE_TEXT:
                    textHolder = new TextViewHolder();
                    // Inflating with a null root means attributes on the layout's root that depend
                    // on a parent are not applied; the ListView then gives the row its own layout
                    // parameters when it attaches it.
                    convertView = mInflater.inflate(R.layout.chat_historyitem_text, null);
                    textHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    textHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    textHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    textHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    textHolder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
                    textHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(textHolder);
                    break;
                case TYPE_LOC:
                	locHolder = new LocViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_loc, null);
                    locHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    locHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    locHolder.avatarImg = (CircleTextImageView) convertView.findViewById(R.id.avatarImg);
                    locHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    locHolder.locImg=(ImageView) convertView.findViewById(R.id.locImg);
                    locHolder.addressTv=(TextView) convertView.findViewById(R.id.addressTv);
                    locHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(locHolder);
                    break;
                case TYPE_PIC:
                	picHolder = new PicViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_pic, null);
                    picHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    picHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    picHolder.avatarImg = (CircleTextImageView) convertView.findViewById(R.id.avatarImg);
                    picHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    picHolder.picImg=(ImageView) convertView.findViewById(R.id.picImg);
                    picHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(picHolder);
                    break;
                case TYPE_FILE:
                    fileHolder = new FileViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_file, null);
                    fileHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    fileHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    fileHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    fileHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    fileHolder.fileType = (ImageView) convertView
                            .findViewById(R.id.chat_file_left_type_pic);
                    fileHolder.fileName = (TextView) convertView
                            .findViewById(R.id.chat_file_left_name_text);
                    fileHolder.fileSize = (TextView) convertView
                            .findViewById(R.id.chat_file_left_size_text);
                    fileHolder.fileStatus = (TextView) convertView
                            .findViewById(R.id.chat_file_left_status_text);
                    fileHolder.progress = (ProgressBar) convertView
                            .findViewById(R.id.chat_file_left_progress);
                    fileHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_file_left_msg_layout);
                    fileHolder.failTip = (ImageView) convertView
                            .findViewById(R.id.chat_file_right_msg_fail);
                    fileHolder.rightLay = (RelativeLayout) convertView.findViewById(R.id.rightLay);
                    fileHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(fileHolder);
                    break;
                case TYPE_INTERACTION:
                    interactionHolder = new InteractionViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_interaction, null);
                    interactionHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    interactionHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    interactionHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    interactionHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    // file_item
                    interactionHolder.title = (TextView) convertView
                            .findViewById(R.id.chat_interaction_left_name_text);
                    interactionHolder.shareImg = (ImageView) convertView
                            .findViewById(R.id.chat_interaction_left_type_pic);
                    interactionHolder.explain = (TextView) convertView
                            .findViewById(R.id.chat_interaction_left_status_text);
                    interactionHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_interaction_left_msg_layout);
                    interactionHolder.itemLay = (RelativeLayout) convertView
                            .findViewById(R.id.itemLay);
                    convertView.setTag(interactionHolder);
                    break;
                case TYPE_CUSTOM:
                    customHolder = new CustomViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_customer, null);
                    customHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    customHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    customHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    customHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    customHolder.typename = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_type_text);
                    customHolder.title = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_title_text);
                    customHolder.cusImg = (ImageView) convertView
                            .findViewById(R.id.chat_custom_left_type_pic);
                    customHolder.content = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_content_text);
                    customHolder.filenum = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_file_num);
                    customHolder.inscribe = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_inscribe);
                    customHolder.inscribetime = (TextView) convertView
                            .findViewById(R.id.chat_custom_left_inscribetime);
                    customHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_custom_left_msg_layout);
                    customHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(customHolder);
                    break;
                case TYPE_HISTORY:
                    historyHolder = new HistoryViewHolder();
                    convertView = mInflater.inflate(R.layout.chat_historyitem_history, null);
                    historyHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    historyHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    historyHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                    historyHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    historyHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                    historyHolder.historyLay = (LinearLayout) convertView
                            .findViewById(R.id.historyLay);
                    historyHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_custom_left_msg_layout);
                    historyHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
                    convertView.setTag(historyHolder);
                    break;
            }
        }
        else
        {
            // A recycled row already has its holder in its tag. The cast trusts that the recycler
            // only returns rows of the same type, which getViewTypeCount guarantees.
            switch (viewType)
            {
                case TYPE_TEXT:
                    textHolder = (TextViewHolder) convertView.getTag();
                    break;
                case TYPE_FILE:
                    fileHolder = (FileViewHolder) convertView.getTag();
                    break;
                case TYPE_INTERACTION:
                    interactionHolder = (InteractionViewHolder) convertView.getTag();
                    break;
                case TYPE_CUSTOM:
                    customHolder = (CustomViewHolder) convertView.getTag();
                    break;
                case TYPE_HISTORY:
                    historyHolder = (HistoryViewHolder) convertView.getTag();
                    break;
                case TYPE_LOC:
                	locHolder = (LocViewHolder) convertView.getTag();
                    break;
                case TYPE_PIC:
                	picHolder = (PicViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (viewType)
        {
            case TYPE_TEXT:
                // Each branch sets the time and sender name first, so these two views are
                // overwritten on every bind even when the rest of the binding throws.
                textHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                textHolder.nameTv.setText(message.getUserName());
                // Plain messages go through convertNormalStringToSpannableString so that emotion
                // codes become images. The message types listed in the cases show a fixed
                // bracketed label instead of their content, for example 6 shows "[文件]" and 1997
                // shows "[富文本消息]".
                switch (message.getMsgType())
                {
                    default:
                        // Line spacing of 1.2 times the text size is applied only on this path. A
                        // recycled text row that last showed a plain message keeps it for the
                        // label cases as well.
                        textHolder.contentTv.setLineSpacing(0.0f, 1.2f);
                        textHolder.contentTv.setText(
                                convertNormalStringToSpannableString(message.getContent()),
                                TextView.BufferType.SPANNABLE);
                        break;
                    case 8:
                        textHolder.contentTv.setText("[分享]");
                        break;
                    case 6:
                        textHolder.contentTv.setText("[文件]");
                        break;
                    case 2:
                        textHolder.contentTv.setText("[图片]");
                        break;
                    case 3:
                        textHolder.contentTv.setText("[语音]");
                        break;
                    case 4:
                        textHolder.contentTv.setText("[位置]");
                        break;
                    case 1997:
                        textHolder.contentTv.setText("[富文本消息]");
                        break;
                    case 12:
                        textHolder.contentTv.setText("[自定义消息]");
                        break;
                    case 11:
                        textHolder.contentTv.setText("[聊天记录]");
                        break;
                }
                // 通用头像显示
                textHolder.avatarImg.setVisibility(View.VISIBLE);
                // The avatar binder also decides the tap handlers for the head view, so it must
                // run on every bind of a recycled row and not only on creation.
                showNormalMsgHead(message, textHolder.avatarImg, position, isCome);
                textHolder.dateTv.setVisibility(View.GONE);
                // A new ClickListener is created on each bind so the row forwards the message now
                // shown, not the one that was bound before recycling.
                textHolder.itemLay.setOnClickListener(new ClickListener(message));
                break;
            case TYPE_FILE:
                fileHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                fileHolder.nameTv.setText(message.getUserName());
                // Everything beyond time and name, including the avatar, failure marker and click
                // listener, is set inside showFileTypeMsg.
                showFileTypeMsg(message, fileHolder, isCome, position);
                break;
            case TYPE_INTERACTION:
                interactionHolder.timeTv
                        .setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                interactionHolder.nameTv.setText(message.getUserName());
                // Interaction, custom and history contents are parsed as JSON. A parse failure is
                // only printed, and the rest of that binder, including the row's click listener,
                // is skipped for this bind.
                try
                {
                    showInterationTypeMsg(message, interactionHolder, isCome, position);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_CUSTOM:
                customHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                customHolder.nameTv.setText(message.getUserName());
                try
                {
                    showCustomTypeMsg(message, customHolder, isCome, position);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_HISTORY:
                historyHolder.timeTv
                        .setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                historyHolder.nameTv.setText(message.getUserName());
                try
                {
                    showHistoryTypeMsg(message, historyHolder, isCome, position);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_LOC:
                locHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                locHolder.nameTv.setText(message.getUserName());
                // With a location, the static map image and, when it is not empty, the address are
                // shown. Without one, the map is hidden and a fixed "location not available" text
                // takes its place.
                if(message.getLocation() != null){
                    locHolder.locImg.setVisibility(View.VISIBLE);
                    if(!StringUtil.isEmpty(message.getLocation().getAddress())){
                        locHolder.addressTv.setVisibility(View.VISIBLE);
                        locHolder.addressTv.setText(message.getLocation().getAddress());
                    }else{
                        locHolder.addressTv.setVisibility(View.GONE);
                    }
                    // The map image URL is built from the message's coordinates, and the address
                    // view and the position are passed to the loader with the target image view.
                    mImageWorker.loadImage(getStaticMapUrl(message.getLocation().getLatitude(),
                            message.getLocation().getLongitude()), locHolder.locImg, locHolder.addressTv, position,
                            true);
                }else{
                    locHolder.addressTv.setVisibility(View.VISIBLE);
                    locHolder.addressTv.setText("未取到位置");
                    locHolder.locImg.setVisibility(View.GONE);
                }
                
                // 通用头像显示
                locHolder.avatarImg.setVisibility(View.VISIBLE);
                showNormalMsgHead(message, locHolder.avatarImg, position, isCome);
                locHolder.dateTv.setVisibility(View.GONE);
                locHolder.itemLay.setOnClickListener(new ClickListener(message));
                break;
            case TYPE_PIC:
                picHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(message.getSendTime(), true));
                picHolder.nameTv.setText(message.getUserName());
                
                // Avatar and date visibility are set before the picture is loaded because every
                // row of this type shows the avatar and hides the date.
                picHolder.avatarImg.setVisibility(View.VISIBLE);
                picHolder.dateTv.setVisibility(View.GONE);
                
                
                // 通用头像显示
                showNormalMsgHead(message, picHolder.avatarImg, position, isCome);
                PicInfo picInfo;
                // The picture belongs to the sender for incoming rows and to the signed-in user
                // otherwise; that id is passed with the content to build the PicInfo used by the
                // loader.
                if (isCome)
                {
                    picInfo = JSONParseHelper.parsePicInfoFromArrayString(message.getContent(),
                            message.getSenderId());
                }
                else
                {
                    picInfo = JSONParseHelper.parsePicInfoFromArrayString(message.getContent(), CAMApp
                            .getInstance().getSelfId());
                }
                // A message that carries a serialized bitmap is shown by deserializing it
                // directly, without going through the loader. Only when there is none does
                // mImageWorker fetch the "small" variant for this position.
                if(message.getBitmap() != null){
                    picHolder.picImg.setImageBitmap(BitmapSerialUtil.deSerialBitmap(message.getBitmap()));
                }else{
                    mImageWorker.loadImage(position, picInfo, picHolder.picImg, null, "small", null,
                            4);
                }
                // The picture view is made non-clickable and loses focus, which stops it from
                // taking the tap so the row's listener receives it.
                picHolder.picImg.setClickable(false);
                picHolder.picImg.clearFocus();
                picHolder.itemLay.setOnClickListener(new ClickListener(message));
                break;
        }
        return convertView;
    }
    
    /**
     * Holder for the text layout; the other holders repeat the same avatar, time, name and date
     * fields and add their own content views.
     */
    static class TextViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView contentTv;
        TextView dateTv;
        RelativeLayout itemLay;
    }
    
    /**
     * 显示正常的消息时的头像
     */
    private void showNormalMsgHead(ChatMessage message, CircleTextImageView headimg, int position, boolean isCome)
    {
        // Draws the avatar for text, location and picture rows and sets its tap handlers. For
        // incoming rows it looks up the sender in the current tenant's staff map; otherwise it
        // looks up the signed-in user. A found avatar is drawn by its type, and when none is found
        // it falls back to initials or the default head.
        headimg.setTextColor(Color.WHITE);
        Staff staff = null;
        AvatarImage avatarImage = null;
        // 对方发的消息
        if (isCome)
        {
            // With an empty sender id no staff lookup happens and the head's existing click and
            // long-click listeners are left unchanged.
            if (!StringUtil.isEmpty(message.getSenderId()))
            {
                staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                        .get(message.getSenderId());
                if (staff != null)
                {
                    // 对方头像
                    avatarImage = staff.getIconCustom();
                }
                else
                {
                    // 对方头像
                    avatarImage = null;
                }
                // Incoming heads get both a tap that opens the sender's profile and a long press
                // that offers call and message actions for the sender.
                headimg.setOnClickListener(new HeadOnClickListener(message.getSenderId()));
                headimg.setOnLongClickListener(new HeadOnLongClickListener(message.getSenderId()));
            }
        }
        // PC端或移动端发的消息
        else
        {
            staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                // 自己的头像
                avatarImage = staff.getIconCustom();
            }
            else
            {
                // 自己的头像
                avatarImage = null;
            }
            // The signed-in user's own head opens the user's profile on tap and has no long-press
            // action.
            headimg.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance().getSelfId()));
            headimg.setOnLongClickListener(null);
        }
        // avatarImage is set only from a non-null staff entry, so staff can be dereferenced safely
        // inside this branch.
        if (avatarImage != null)
        {
            headimg.setTag(position);
            String name;
            // Only the last two characters of the name are drawn on the head. For example "ABCDE"
            // becomes "DE", while names of two characters or fewer are used whole.
            if (staff.getName().length() > 2)
            {
                name = staff.getName().substring(staff.getName().length() - 2);
            }
            else
            {
                name = staff.getName();
            }
            // Type 0 fills with the first entry of CAMApp.osFaceImg and shows the initials; type 1
            // uses the avatar name as a 1-based index into that array, resolved as a colour
            // resource; type 2 loads an image through setHeadImage. Any other type leaves the head
            // as it was.
            switch (avatarImage.getType())
            {
            // 默认
                case 0:
                    headimg.setFillColor(CAMApp.osFaceImg[0]);
                    headimg.setText(name);
                    break;
                // 自定义颜色
                case 1:
                    headimg.setText(name);
                    // The avatar name must be a numeric string: "3" selects osFaceImg[2]. A
                    // non-numeric name throws NumberFormatException and 0 gives index -1, which is
                    // out of bounds.
                    headimg.setFillColor(mContext.getResources().getColor(
                            CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName()) - 1]));
                    headimg.setImageDrawable(null);
                    break;
                // 自定义头像
                case 2:
                    // The text is cleared before the image is set so that initials left on a
                    // recycled head do not draw over the custom picture.
                    headimg.setText("");
                    setHeadImage(headimg, avatarImage, position, staff.getId(), staff);
                    break;
            }
        }
        else
        {
            // The fallback looks up the message's sender id whichever side sent it. A match shows
            // that staff member's last two name characters on the first palette fill; no match
            // shows the default head image with no text.
            staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(message.getSenderId());
            if (staff != null)
            {
                String name;
                if (staff.getName().length() > 2)
                {
                    name = staff.getName().substring(staff.getName().length() - 2);
                }
                else
                {
                    name = staff.getName();
                }
                headimg.setFillColor(CAMApp.osFaceImg[0]);
                headimg.setText(name);
            }
            else
            {
                headimg.setText("");
                headimg.setImageResource(R.drawable.chat_default_head);
            }
        }
    }
    
    /**
     * Holder for the picture layout; picImg shows either the deserialized bitmap or the loaded
     * thumbnail.
     */
    static class PicViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        ImageView picImg;
        TextView dateTv;
        RelativeLayout itemLay;
    }
    
    /**
     * Holder for the file layout. rightLay holds failTip, the warning marker that showFileMsgFail
     * shows or hides, and progress is driven by the file status in showFileMsg.
     */
    static class FileViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView dateTv;
        // file_item
        ImageView fileType;
        TextView fileName;
        TextView fileSize;
        TextView fileStatus;
        ProgressBar progress;
        RelativeLayout contentLayout;
        ImageView failTip;
        RelativeLayout rightLay;
        RelativeLayout itemLay;
    }
    
    /**
     * Holder for shared-link rows: title, picture and description come from the share's JSON.
     */
    static class InteractionViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView dateTv;
        // file_item
        ImageView shareImg;
        TextView title;
        TextView explain;
        RelativeLayout contentLayout;
        RelativeLayout itemLay;
    }
    
    /**
     * Holder for custom message rows. faildImg is declared but is not looked up in getView.
     */
    static class CustomViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView dateTv;
        ImageView faildImg;
        // file_item
        TextView typename;
        TextView title;
        ImageView cusImg;
        TextView content;
        TextView filenum;
        TextView inscribe;
        TextView inscribetime;
        RelativeLayout contentLayout;
        RelativeLayout itemLay;
    }
    
    /**
     * Holder for forwarded chat history rows; historyLay receives one TextView per history line on
     * every bind.
     */
    static class HistoryViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView dateTv;
        // file_item
        TextView titleTv;
        LinearLayout historyLay;
        RelativeLayout contentLayout;
        RelativeLayout itemLay;
        
    }
    
    /**
     * Holder for location rows: locImg shows the static map and addressTv shows the address or the
     * not-found text.
     */
    static class LocViewHolder
    {
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView nameTv;
        TextView dateTv;
        // file_item
        ImageView locImg;
        TextView addressTv;
        RelativeLayout itemLay;
    }
    
    /**
     * Wraps the ChatMessage a row shows and forwards it on tap. The adapter does not act on the
     * tap itself; the handler's owner decides what a tap on each message type does.
     */
    private class ClickListener implements View.OnClickListener
    {
        private ChatMessage chatMessage;
        
        public ClickListener(ChatMessage chatMessage)
        {
            this.chatMessage = chatMessage;
            
        }
        
        @Override
        public void onClick(View v)
        {
            // A new Message with only obj set is sent, so what is delivered depends only on the
            // message and not on the view that was tapped.
            Message msg = new Message();
            msg.obj = chatMessage;
            clickHandler.sendMessage(msg);
        }
    }
    
    /**
     * Builds a Baidu static map request for a 300 by 200 image at zoom 17 with one marker at the
     * centre. Coordinates go in longitude-then-latitude order: lat 31.2 and lng 121.5 give
     * center=121.5,31.2 and markers=121.5,31.2.
     */
    private String getStaticMapUrl(double lat, double lng)
    {
        String url = "http://api.map.baidu.com/staticimage?" + "center=" + lng + "," + lat + "&width=" + 300
                + "&" + "height=" + 200 + "&zoom=17&markers=" + lng + "," + lat + "&markerStyles=m,A";
        return url;
    }
    
    /**
     * Opens the map screen for a location message, but only when CAMApp's connectivity check
     * reports a connection; otherwise it shows a short toast. The message must carry a location,
     * because its coordinates, accuracy and address are read without a null check.
     */
    private void goLocationViewActivity(ChatMessage chatMessage)
    {
        LocationViewActivityIntent intent = new LocationViewActivityIntent();
        if (CAMApp.getInstance().cd.isConnected())
        {
            intent.setLat(chatMessage.getLocation().getLatitude());
            intent.setLng(chatMessage.getLocation().getLongitude());
            intent.setRadius(chatMessage.getLocation().getAccuracy());
            intent.setAddr(chatMessage.getLocation().getAddress());
            intent.setFromPush(false);
            // The activity starts only when mContext is an Activity, since
            // startActivityWithAnimation needs one; with any other context nothing opens and no
            // message is shown.
            intent.setFromType(2);
            if (mContext instanceof Activity)
            {
                intent.startActivityWithAnimation((Activity) mContext);
            }
        }
        else
        {
            T.showShort(mContext, "没有检测到网络连接，不能查看地图");
        }
    }
    
    /**
     * Same lookup and tap wiring as showNormalMsgHead but for the file holder. When no avatar is
     * found it always shows the default head and never falls back to the sender's initials.
     */
    private void showFileMsgHead(ChatMessage message, FileViewHolder viewHolder, int position,
            boolean isCome)
    {
        Staff staff = null;
        AvatarImage avatarImage = null;
        // 对方发的消息
        if (isCome)
        {
            // 对方头像
            if (!StringUtil.isEmpty(message.getSenderId()))
            {
                staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                        .get(message.getSenderId());
                if (staff != null)
                {
                    // 对方头像
                    avatarImage = staff.getIconCustom();
                }
                else
                {
                    // 对方头像
                    avatarImage = null;
                }
                viewHolder.avatarImg.setOnClickListener(new HeadOnClickListener(message
                        .getSenderId()));
                viewHolder.avatarImg.setOnLongClickListener(new HeadOnLongClickListener(message
                        .getSenderId()));
            }
        }
        // PC端或移动端发的消息
        else
        {
            staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                // 自己的头像
                avatarImage = staff.getIconCustom();
            }
            else
            {
                // 自己的头像
                avatarImage = null;
            }
            viewHolder.avatarImg.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance()
                    .getSelfId()));
            viewHolder.avatarImg.setOnLongClickListener(null);
        }
        if (avatarImage != null)
        {
            viewHolder.avatarImg.setTag(position);
            String name;
            if (staff.getName().length() > 2)
            {
                name = staff.getName().substring(staff.getName().length() - 2);
            }
            else
            {
                name = staff.getName();
            }
            // Unlike showNormalMsgHead, the white text colour is set inside the type 0 and type 1
            // branches, so a type 2 image avatar keeps whatever text colour the head had before.
            switch (avatarImage.getType())
            {
            // 默认
                case 0:
                    viewHolder.avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                    viewHolder.avatarImg.setText(name);
                    viewHolder.avatarImg.setTextColor(Color.WHITE);
                    break;
                // 自定义颜色
                case 1:
                    viewHolder.avatarImg.setText(name);
                    viewHolder.avatarImg.setTextColor(Color.WHITE);
                    viewHolder.avatarImg.setFillColor(mContext.getResources().getColor(
                            CAMApp.osFaceImg[Integer.valueOf(avatarImage.getName()) - 1]));
                    viewHolder.avatarImg.setImageDrawable(null);
                    break;
                // 自定义头像
                case 2:
                    viewHolder.avatarImg.setText("");
                    setHeadImage(viewHolder.avatarImg, avatarImage, position, staff.getId(), staff);
                    break;
            }
        }
        else
        {
            viewHolder.avatarImg.setText("");
            viewHolder.avatarImg.setImageResource(R.drawable.chat_default_head);
        }
    }
    
    /**
     * Opens the profile screen for the given user id with a short alpha animation on the tapped
     * view.
     */
    private class HeadOnClickListener implements View.OnClickListener
    {
        private String userId;
        
        public HeadOnClickListener(String userId)
        {
            this.userId = userId;
        }
        
        @Override
        public void onClick(View v)
        {
            // An empty id or the fixed all-zero id opens nothing, and the tap then has no visible
            // effect.
            if (!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId))
            {
                v.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));
                Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                // The extras back_type 7 and extra_staff_id are read by ProfileEditingActivity;
                // the slide transition is applied only when the context is an Activity.
                intent.putExtra("back_type", 7);
                intent.putExtra("extra_staff_id", userId);
                mContext.startActivity(intent);
                if (mContext instanceof Activity)
                {
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        }
    }
    
    /**
     * Long-press offers call and message actions for the staff member, and then consumes the event
     * so that the click does not open the profile as well. Otherwise it returns false.
     */
    private class HeadOnLongClickListener implements View.OnLongClickListener
    {
        private String userId;
        public HeadOnLongClickListener(String userId){
            this.userId = userId;
        }
        @Override
        public boolean onLongClick(View v)
        {
            if (!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId))
            {
                // A userId missing from the current tenant's staff map opens nothing.
                Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),
                        false).get(userId);
                if (staff == null)
                {
                    return false;
                }
                // When JudgePrivacyValue reports this staff id and CAMApp's isShowTel flag is
                // true, only a toast is shown. In every other case the dialog opens with the staff
                // member's default mobile number.
                if (JudgePrivacyValue.isContainId(staff.getId()) == 1)
                {
                    if (CAMApp.getInstance().isShowTel)
                    {
                        T.showShort(mContext, staff.getName() + "手机号已设置隐私保护");
                    }
                    else
                    {
                        String mobile = staff.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(mobile, staff);
                    }
                }
                else
                {
                    String mobile = staff.getDefaultMobile();
                    dialogUtil.showCallAndMsgDialog(mobile, staff);
                }
                return true;
            }
            return false;
        }
    }
    
    /**
     * Opens PreviewActivity for a single picture, chosen by name from all pictures stored for this
     * conversation.
     */
    private class PicPreViewOnClickListener implements View.OnClickListener
    {
        private String picName;
        
        public PicPreViewOnClickListener(String picName)
        {
            this.picName = picName;
        }
        
        @Override
        public void onClick(View v)
        {
            // The conversation is taken from the first message in mMsgList, so the list must not
            // be empty and all its messages are assumed to belong to that one conversation.
            ArrayList<PicInfo> allPicInfoList = CAMApp
                    .getInstance()
                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                    .getPicInfos(mMsgList.get(0).getUserId(), mMsgList.get(0).getReceiveType());
            ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
            // Stops at the first picture whose name equals picName. If none matches, the preview
            // is started with an empty list and index 0.
            for (int i = 0; i < allPicInfoList.size(); i++)
            {
                if (allPicInfoList.get(i).getPicName().equals(picName))
                {
                    picInfoList.add(allPicInfoList.get(i));
                    break;
                }
            }
            
            v.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.grid_item_alpha_anim));
            Intent intent = new Intent(mContext, PreviewActivity.class);
            intent.putExtra("image_urls", picInfoList);
            // Index 0 always points at the single matched picture. Deleting is turned off and
            // function is set to 4 for PreviewActivity.
            intent.putExtra("image_index", 0);
            intent.putExtra("is_self_can_del", false);
            intent.putExtra("function", 4);
            mContext.startActivity(intent);
            if (mContext instanceof Activity)
            {
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
        
    }
    
    /**
     * One listener type for two targets: constructed with a share URL it opens
     * MyInteractionActivity, and constructed with a FileBean it opens the file's detail screen.
     * Each constructor sets only its own field, so the other one stays null.
     */
    private class ShowFileDetailListener implements View.OnClickListener
    {
        private FileBean fileBean;
        
        private String shareUrl;
        
        public ShowFileDetailListener(FileBean fileBean)
        {
            this.fileBean = fileBean;
        }
        
        public ShowFileDetailListener(String shareUrl)
        {
            this.shareUrl = shareUrl;
        }
        
        @Override
        public void onClick(View v)
        {
            if (null != mContext)
            {
                // shareUrl being non-null is what selects the share branch; a listener built from
                // a FileBean always has a null shareUrl.
                if (shareUrl != null)
                {
                    Intent intent = new Intent(mContext, MyInteractionActivity.class);
                    intent.putExtra("url", shareUrl);
                    intent.putExtra("intenttype", 2);
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, DocDetailActivity.class);
                    // 604800000 ms is 7 days. A file sent within the last 7 days of server time
                    // gets a deadline of its send time plus 7 days: sent at T and opened at T plus
                    // 3 days, the deadline is T plus 7 days. Older files keep whatever deadline
                    // they already had.
                    if (CAMApp.getServerTime().getTime() - fileBean.getDate() <= 604800000L)
                    {
                        fileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE
                                .format(fileBean.getDate() + 604800000L));
                    }
                    // The bean is changed in place before it is put in the intent, so the deadline
                    // set above travels with it to DocDetailActivity.
                    intent.putExtra("extra_file_bean", fileBean);
                    intent.putExtra("receive_type", receiveType);
                    intent.putExtra("activity", "recentDoc");
                    mContext.startActivity(intent);
                }
            }
        }
    }
    
    // 文件消息失败
    private void showFileMsgFail(ChatMessage message, FileViewHolder viewHolder, FileBean fileBean)
    {
        // Only isCome values 0 and 2 change the failure marker. Value 0 decides by send status,
        // value 2 always hides it, and any other value leaves rightLay as the recycled row had it.
        if (message.getIsCome() == 2
                || message.getIsCome() == 0)
        {
            if (message.getIsCome() == 0)
            {
                if (mContext != null)
                {
                    // The warning icon is sized to 15dp square each time, so the marker stays the
                    // same size on a recycled row.
                    int faildImgWidthHeight = DensityUtil.dip2px(mContext, 15);
                    Helper.setHeightAndWidth(viewHolder.failTip, faildImgWidthHeight,
                            faildImgWidthHeight);
                }
                // Send states 0 and 1 hide the marker. State 3 shows the warning unless the file
                // status is 7. Other send states leave the marker's visibility unchanged.
                switch (message.getIsSend())
                {
                    case 0:
                        viewHolder.rightLay.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.rightLay.setVisibility(View.GONE);
                        break;
                    case 3:
                    
                        if (fileBean.getStatus() == 7)
                        {
                            viewHolder.rightLay.setVisibility(View.GONE);
                        }
                        else
                        {
                            viewHolder.rightLay.setVisibility(View.VISIBLE);
                            viewHolder.failTip.setImageResource(R.drawable.warning);
                        }
                        break;
                }
            }
            else
            {
                viewHolder.rightLay.setVisibility(View.GONE);
            }
        }
    }
    
    // 文件信息
    private void showFileMsg(FileViewHolder viewholder, FileBean fileBean)
    {
        // Fills the file name, type icon, size and status text, and shows the progress bar only
        // for statuses 6, 1 and 12. An empty name clears the label and picks the icon for an empty
        // suffix.
        if (StringUtil.isEmpty(fileBean.getName()))
        {
            viewholder.fileName.setText("");
            viewholder.fileType.setBackgroundResource(FileUtil.getFileSuffixResId(""));
        }
        else
        {
            String fileName = TextFormateUtil.getChatFileName(fileBean.getName());
            viewholder.fileName.setText(fileName);
            viewholder.fileType
                    .setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
        }
        // Size and status text go through TextFormateUtil, so the labels shown for each status
        // code are defined there and not in this adapter.
        viewholder.fileSize.setText(TextFormateUtil.getDataSize((fileBean.getSize())));
        String fileStatusStr = TextFormateUtil.getFileStatus(fileBean.getStatus());
        viewholder.fileStatus.setText(fileStatusStr);
        // Status 6 shows an empty bar at 0 of 100. Statuses 1 and 12 show the bean's own progress
        // out of 100, so a progress value of 45 fills 45%. Every other status hides the bar.
        switch (fileBean.getStatus())
        {
            case 6:
                viewholder.progress.setVisibility(View.VISIBLE);
                viewholder.progress.setMax(100);
                viewholder.progress.setProgress(0);
                break;
            case 1:
                viewholder.progress.setVisibility(View.VISIBLE);
                viewholder.progress.setMax(100);
                viewholder.progress.setProgress(fileBean.getProgress());
                break;
            case 12:
                viewholder.progress.setVisibility(View.VISIBLE);
                viewholder.progress.setMax(100);
                viewholder.progress.setProgress(fileBean.getProgress());
                break;
            default:
                viewholder.progress.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Parses the file body from the message content and, when that works, draws the avatar, the
     * failure marker and the file details in that order. If parsing returns null, only the row
     * click is wired and the other views keep the recycled row's content.
     */
    private void showFileTypeMsg(ChatMessage message, FileViewHolder viewHolder, boolean isCome,
            int position)
    {
        FileBean fileBean = null;
        fileBean = JSONParseHelper.parseFileBody(message.getContent());
        // For messages from the user's own PC, status 11 is shown as status 5 before any view
        // reads the bean.
        if (message.isFromMyPc)
        {
            if (fileBean != null && fileBean.getStatus() == 11)
            {
                fileBean.setStatus(5);
            }
        }
        if (null != fileBean)
        {
            // The bean is given the receive type, user id and message id of its message, so
            // anything later built from this bean can refer back to that message.
            fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(message.getReceiveType(),
                    message.getUserId(), message.getMsgId()));
            // 通用头像显示
            // 不显示日期
            viewHolder.avatarImg.setVisibility(View.VISIBLE);
            viewHolder.dateTv.setVisibility(View.GONE);
            showFileMsgHead(message, viewHolder, position, isCome);
            showFileMsgFail(message, viewHolder, fileBean);
            showFileMsg(viewHolder, fileBean);
        }
        viewHolder.itemLay.setOnClickListener(new ClickListener(message));
    }
    
    /**
     * Binds a shared-link message. Incoming content keeps the share's fields under a "body"
     * object, while outgoing content has them at the top level, so the same keys (title, imgUrl,
     * link, desc) are read from different levels depending on direction.
     */
    private void showInterationTypeMsg(ChatMessage message, InteractionViewHolder viewHolder,
            boolean isCome, int position) throws JSONException
    {
        viewHolder.avatarImg.setVisibility(View.VISIBLE);
        showAvatar(message.getSenderId(), viewHolder.avatarImg, position, isCome);
        viewHolder.dateTv.setVisibility(View.GONE);
        // The avatar is drawn through showAvatar, which sets tap handlers only for the signed-in
        // user or when the phonebook is open.
        if (isCome)
        {
            JSONObject object = new JSONObject(message.getContent());
            if (object.optJSONObject("body") == null)
            {
                // a share without a body shows empty, the row's click still set below
                object.put("body", new JSONObject());
            }
            viewHolder.title.setText((object.optJSONObject("body")).optString("title"));
            String imgUrl = object.optJSONObject("body").optString("imgUrl");
            // The share picture is loaded by URL for this position; optString gives an empty
            // string when imgUrl is missing.
            mImageWorker.loadImage4Url(imgUrl, viewHolder.shareImg, position);
            final String shareUrl = object.optJSONObject("body").optString("link");
            viewHolder.explain.setText(object.optJSONObject("body").optString("desc"));
            final String staffId = object.optJSONObject("body").optString("title");
            final String detailId = object.optJSONObject("body").optString("desc");
            
        }
        else
        {
            // Outgoing content must be a JSON object; an array or plain text throws here and
            // getView only prints the exception.
            JSONObject object = new JSONObject(message.getContent());
            viewHolder.title.setText(object.optString("title"));
            String imgUrl = object.optString("imgUrl");
            mImageWorker.loadImage4Url(imgUrl, viewHolder.shareImg, position);
            final String shareUrl = object.optString("link");
            viewHolder.explain.setText(object.optString("desc"));
            final String staffId = object.optString("title");
            final String detailId = object.optString("desc");
            
        }
        // Set last, so it is reached only when the JSON above was parsed without an exception.
        viewHolder.itemLay.setOnClickListener(new ClickListener(message));
    }
    
    /**
     * Binds a custom message's title, content and type name. Incoming messages read them from
     * "body", outgoing ones from the top level of the content.
     */
    private void showCustomTypeMsg(ChatMessage message, CustomViewHolder viewHolder,
            boolean isCome, int position) throws JSONException
    {
        viewHolder.avatarImg.setVisibility(View.VISIBLE);
        viewHolder.dateTv.setVisibility(View.GONE);
        showAvatar(message.getSenderId(), viewHolder.avatarImg, position, isCome);
        if (isCome)
        {
            JSONObject object = new JSONObject(message.getContent());
            JSONObject body = object.optJSONObject("body");
            // An incoming message without a body object leaves the title, content and type name as
            // the recycled row had them.
            if (body != null)
            {
                String title = body.optString("title");
                viewHolder.title.setText(title);
                viewHolder.content.setText(body.optString("content"));
                viewHolder.typename.setText(body.optString("typename"));
                final String detailid = body.optString("detailid");
                final int type = body.optInt("type");
                final JSONObject extra = body.optJSONObject("extra");
            }
            
        }
        else
        {
            JSONObject object = new JSONObject(message.getContent());
            String title = object.optString("title");
            viewHolder.title.setText(title);
            viewHolder.content.setText(object.optString("content"));
            viewHolder.typename.setText(object.optString("typename"));
            final String detailid = object.optString("detailid");
            final int type = object.optInt("type");
            final JSONObject extra = object.optJSONObject("extra");
        }
        viewHolder.itemLay.setOnClickListener(new ClickListener(message));
    }
    
    /**
     * Binds a forwarded chat history: a title and one line for each entry of the "list" array
     * under "chathistory" in the content.
     */
    private void showHistoryTypeMsg(ChatMessage message, HistoryViewHolder viewHolder,
            boolean isCome, int position) throws JSONException
    {
        viewHolder.avatarImg.setVisibility(View.VISIBLE);
        viewHolder.dateTv.setVisibility(View.GONE);
        showAvatar(message.getSenderId(), viewHolder.avatarImg, position, isCome);
        // Old state is cleared before parsing because the holder is reused. Without
        // removeAllViews, every bind of a recycled row would add its lines below the previous
        // row's lines.
        viewHolder.titleTv.setText("");
        viewHolder.historyLay.setClickable(false);
        viewHolder.historyLay.clearFocus();
        viewHolder.historyLay.removeAllViews();
        // Content without a "chathistory" object leaves the row with an empty title and no lines,
        // though the row click is still wired.
        JSONObject object = (new JSONObject(message.getContent())).optJSONObject("chathistory");
        if (object != null)
        {
            String title = object.optString("title");
            viewHolder.titleTv.setText(title);
            JSONArray historyArray = object.optJSONArray("list");
            if (historyArray != null && historyArray.length() > 0)
            {
                // Each entry becomes a single 12sp grey line cut with an ellipsis at the end.
                // Entries that are not strings are converted to text by optString.
                for (int i = 0; i < historyArray.length(); i++)
                {
                    TextView tv = new TextView(mContext);
                    tv.setText(historyArray.optString(i));
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextSize(12);
                    tv.setTextColor(Color.parseColor("#848484"));
                    // Every line gets 3dp top padding and the last also gets 6dp at the bottom.
                    // With 3 entries, indexes 0 and 1 get top padding only and index 2 gets both.
                    if (i == historyArray.length() - 1)
                    {
                        tv.setPadding(0, DensityUtil.dip2px(mContext, 3), 0,
                                DensityUtil.dip2px(mContext, 6));
                    }
                    else
                    {
                        tv.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, 0);
                    }
                    viewHolder.historyLay.addView(tv);
                }
            }
        }
        viewHolder.itemLay.setOnClickListener(new ClickListener(message));
    }
    
    /**
     * Avatar binder for interaction, custom and history rows, looking up userId for incoming rows
     * and the signed-in user otherwise. Tap handlers are added only when the staff member is the
     * signed-in user or CAMApp.isPhonebookOpen is set.
     */
    private void showAvatar(String userId, CircleTextImageView headimg, int position,
            boolean isCome)
    {
        Staff staff = null;
        AvatarImage avatarImage = null;
        // 对方发的消息
        if (isCome)
        {
            // Listeners are cleared first so that a recycled head keeps none when userId is empty
            // and the branch below is skipped.
            headimg.setOnClickListener(null);
            headimg.setOnLongClickListener(null);
            if (!StringUtil.isEmpty(userId))
            {
                staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                        .get(userId);
                if (staff != null)
                {
                    // 对方头像
                    avatarImage = staff.getIconCustom();
                }
                else
                {
                    // 对方头像
                    avatarImage = null;
                }
                // A sender missing from the staff map gets the profile tap only when the phonebook
                // is open.
                if ((staff != null && CAMApp.selfId.equals(staff.getId())) || CAMApp.isPhonebookOpen)
                {
                    headimg.setOnClickListener(new HeadOnClickListener(userId));
                    headimg.setOnLongClickListener(new HeadOnLongClickListener(userId));
                }
                else
                {
                    headimg.setOnClickListener(null);
                    headimg.setOnLongClickListener(null);
                }
            }
        }
        // PC端或移动端发的消息
        else
        {
            // The staff entry must be found: staff.getId() below is called without a null check,
            // so the signed-in user has to be in the current tenant's staff map.
            staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                // 自己的头像
                avatarImage = staff.getIconCustom();
            }
            else
            {
                // 自己的头像
                avatarImage = null;
            }
            if (staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen)
            {
                headimg.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance()
                        .getSelfId()));
            }
            else
            {
                headimg.setOnClickListener(null);
            }
            // Own heads never get a long-press action here, matching showNormalMsgHead.
            headimg.setOnLongClickListener(null);
        }
        if (avatarImage != null)
        {
            String name = staff.getName();
            if (name.length() > 2)
            {
                name = name.substring(name.length() - 2);
            }
            
            headimg.setTag(position);
            // In this binder type 0 shows the default head image rather than initials. Type 1 sets
            // the fill as a resource id indexed by the 1-based avatar name, and type 2 loads the
            // custom picture.
            switch (avatarImage.getType())
            {
                // 默认
                case 0:
                    headimg.setImageResource(R.drawable.chat_default_head);
                    break;
                // 自定义颜色
                case 1:
                    headimg.setText(name);
                    headimg.setTextColor(Color.WHITE);
                    headimg.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(avatarImage
                            .getName()) - 1]);
                    headimg.setImageDrawable(null);
                    break;
                // 自定义头像
                case 2:
                    headimg.setText("");
                    setHeadImage(headimg, avatarImage, position, userId, staff);
                    break;
            }
        }
        else
        {
            headimg.setText("");
            headimg.setImageResource(R.drawable.chat_default_head);
        }
    }
    
    /**
     * Shows a custom avatar picture. With a file id, the upload time is parsed from the picture
     * name and used to find the cached "small_" file or to fetch it. Without a file id it shows
     * the name's last two characters on the header6 fill. With an empty picture name it sets only
     * a background from the app's array.
     */
    private void setHeadImage(CircleTextImageView imgView, AvatarImage avatarImage, int position,
            String staffId, Staff staff)
    {
        String picName = avatarImage.getName();
        if (!StringUtil.isEmpty(picName))
        {
            // Only the first "." is used, so the parsed span runs from just after the first "_" to
            // the first dot or the end of the name.
            int postfixIndex = picName.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(picName);
            if (!StringUtil.isEmpty(avatarImage.getFileId()))
            {
                // 定位到名字的哪个位置 staff_
                picInfo.setFileId(avatarImage.getFileId());
                try
                {
                    // "staff_12345.jpg" gives 12345 and "staff_12345" also gives 12345. With no
                    // "_", indexOf returns -1 and the span starts at 0, so "12345.jpg" still gives
                    // 12345.
                    if (postfixIndex == -1)
                    {
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                picName.length())));
                    }
                    else
                    {
                        picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1,
                                postfixIndex)));
                    }
                }
                catch (Exception e)
                {
                    
                }
                // A name that did not parse is swallowed by the empty catch above; if the upload
                // time then reads 0, only a background from index 17 of CAMApp.osFaceImg is set
                // and no picture is loaded.
                if (picInfo.getUploadTime() == 0)
                {
                    imgView.setBackgroundResource(CAMApp.osFaceImg[17]);
                }
                else
                {
                    picInfo.setStaffID(staffId);
                    // The staff id must be set on picInfo before the name is built, since
                    // getCamSuffixPicName receives the whole PicInfo.
                    String filePath = FileUtils.getAvatarImagePathDir() + "/small_"
                            + ImageUtils.getCamSuffixPicName(picInfo);
                    // A "small_" file already on disk is drawn with ImageLoader; only a missing
                    // file sends the request to the avatar loader, which the scroll listener
                    // pauses during scrolling.
                    if (new File(filePath).exists())
                    {
                        ImageLoader.getInstance().loadImage(filePath, imgView);
                    }
                    else
                    {
                        mAvatarImageWorker.loadImage(position, picInfo, imgView, null,
                                "small", null, 5);
                        
                    }
                }
            }
            else
            {
                // The two-character rule matches the other avatar binders: "ABCDE" shows "DE".
                String name = staff.getName();
                if (name.length() > 2)
                {
                    name = name.substring(name.length() - 2);
                }
                imgView.setFillColorResource(R.color.header6);
                imgView.setText(name);
                imgView.setImageDrawable(null);
            }
        }
        else
        {
            // 自定义头像的另一种情况，需要用camapp中的这张图片设置背景,这时候还不能设置默认的文字
            imgView.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /** 将普通文本转换成SpannableString对象，并把其中的表情文本替换成表情图片 */
    private CharSequence convertNormalStringToSpannableString(String message)
    {
        // 以"["开头并以"]"结尾时末尾补一个空格
        String message1 = message;
        // Appends one space when the whole message starts with "[" and ends with "]", so "[smile]"
        // is matched as "[smile] ". The message must be non-null; startsWith is called on it
        // directly.
        if (message1.startsWith("[") && message1.endsWith("]"))
        {
            message1 = message1 + " ";
        }
        SpannableString newMessage = SpannableString.valueOf(message1);
        // 转换表情文本为表情
        Matcher m = MessageAdapter.EMOTION_URL.matcher(newMessage);
        // Every match of MessageAdapter.EMOTION_URL is checked in turn; matches that pass the
        // tests below are covered by an image span, and all others stay as plain text.
        while (m.find())
        {
            String faceName = m.group(0);
            int start = m.start();
            int end = m.end();
            // Only matches shorter than 7 characters are looked up, so a longer bracketed text is
            // never replaced even if the face map has an entry for it.
            if (end - start < 7)
            {
                // The face map turns the matched text into a resource id, and the drawable map
                // turns that id into a bitmap. A missing bitmap leaves the text as it is.
                if (CAMApp.getInstance().getFaceMap().containsKey(faceName))
                {
                    int resId = CAMApp.getInstance().getFaceMap().get(faceName);
                    Bitmap bitmap = CAMApp.getInstance().getFaceDrawableMap().get(resId);
                    if (bitmap != null)
                    {
                        // 计算缩放比例
                            float scaleWidth = 1, scaleHeight = 1;
                            int oldWidth = bitmap.getWidth();
                            int oldHeigth = bitmap.getHeight();
                            // Both sides target 18dp, whatever the source's aspect ratio. If 18dp
                            // converts to 36px, a 72 by 72 bitmap gets scale 0.5 on each axis, and
                            // a 72 by 54 one gets 0.5 and about 0.667, which makes it square.
                            int newWidth = DensityUtil.dip2px(mContext, 18);
                            int newHeight = DensityUtil.dip2px(mContext, 18);
                                
                            scaleWidth = ((float) newWidth) / oldWidth;
                            scaleHeight = ((float) newHeight) / oldHeigth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            // 得到新的图片
                            Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
                                    oldHeigth, matrix, true);
                            // The span is aligned to the bottom of the text line and replaces
                            // exactly the characters between start and end.
                            ImageSpan imageSpan = new ImageSpan(this.mContext, newbitmap, ImageSpan.ALIGN_BOTTOM);
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the image from growing over text
                            // inserted right before or after the matched code.
                            newMessage.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // The result is returned as a SpannableString; getView sets it with BufferType.SPANNABLE.
        return newMessage;
    }
    
}
