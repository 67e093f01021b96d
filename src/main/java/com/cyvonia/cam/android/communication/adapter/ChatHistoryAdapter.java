/*
 * Renders a read-only chat history in a ListView, one row per ChatMessage. getItemViewType maps
 * each message's msgType to one of seven layouts, and getView inflates that layout once, caches
 * its views in a per-type holder stored as the view tag, then fills it directly or through a show*
 * helper. Avatars and initials come from the application's staff map for the current tenant, and a
 * row hides its avatar when the previous row has the same sender. A scroll listener pauses the GIF
 * loader and both ImageWorkers while the list moves and resumes them for the visible range once it
 * stops. Row and avatar clicks start profile, document, link, location, history-detail or
 * image-preview screens from mContext.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatHistoryDetailActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.communication.gif.SetGifText;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.LinkMovementClickMethod;
import com.cyvonia.cam.android.communication.util.MessageSpan;
import com.cyvonia.cam.android.communication.util.RichTextLoader;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over a caller-owned List<ChatMessage>. The list is kept by reference, so changes the
 * caller makes to it appear here after notifyDataSetChanged. The adapter also takes over the
 * ListView's scroll listener to throttle image loading.
 */
public class ChatHistoryAdapter extends BaseAdapter
{

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1 (0..6 here), because
     * ListView's recycler indexes its scrap heaps by them. Adding a type means raising
     * getViewTypeCount as well.
     */
    private static final int TYPE_TEXT = 0;

    private static final int TYPE_FILE = 1;

    private static final int TYPE_INTERACTION = 2;

    private static final int TYPE_CUSTOM = 3;

    private static final int TYPE_HISTORY = 4;

    private static final int TYPE_LOC = 5;

    private static final int TYPE_PIC = 6;

    /**
     * 1000 * 60 * 2 = 120000 milliseconds, which is two minutes.
     */
    public static final int MSG_INTERVAL = 1000 * 60 * 2;

    private ListView mListView;

    private List<ChatMessage> mMsgList;

    private LayoutInflater mInflater;

    private ImageWorker mImageWorker;

    private ImageWorker mAvatarImageWorker;

    private Context mContext;

    private Handler delayHandler = new Handler();

    private static final String TAG = "respone messageadpter";

    /**
     * Adapter position of the first visible row, recorded each time scrolling comes to rest; it
     * stays -1 until the first idle event.
     */
    private int stop_position = -1;

    /**
     * Pixel top of the first visible child at the moment scrolling stopped, or 0 when the list had
     * no child views; -1 until the first idle event.
     */
    private int stop_top = -1;

    /**
     * Defaults to 1 and is changed through setReceiveType; it is passed to DocDetailActivity as
     * the "receive_type" extra when a file row is opened.
     */
    private int receiveType = 1;

    /**
     * Text from the constructor, shown in the date label of the first row and hidden on later
     * rows.
     */
    private String timeStr;

    /**
     * Finds the shortest bracketed run of non-space characters. In "[ok][hi]" the lazy quantifier
     * yields "[ok]" and then "[hi]" rather than one match spanning both.
     */
    public static final Pattern EMOTION_URL = Pattern
            .compile("\\[(\\S+?)\\]");
    /**
     * Created on first use by getSetGifInstance, so it is null until a scroll event or another
     * caller asks for it.
     */
    private SetGifText setGifText;

    /**
     * Pauses image work while the list moves and resumes it, limited to the rows on screen, when
     * the list comes to rest.
     */
    private OnScrollListener onScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView arg0, int state)
        {
            // TOUCH_SCROLL and FLING both lock the three loaders. Only IDLE records the resting
            // position and calls loadImage, so loading resumes once per stop instead of on every
            // frame.
            switch (state)
            {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    stop_position = arg0.getFirstVisiblePosition();
                    View view = arg0.getChildAt(0);
                    // getChildAt(0) returns null when the list shows no rows, so the offset falls
                    // back to 0 instead of throwing.
                    stop_top = view == null ? 0 : view.getTop();
                    loadImage();
                    break;

                case OnScrollListener.SCROLL_STATE_FLING:
                    getSetGifInstance().lock();
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    getSetGifInstance().lock();
                    mImageWorker.lock();
                    mAvatarImageWorker.lock();
                    break;
            }
        }

        // Reads the visible range from mListView and clamps the end to the last adapter index. For
        // example, with 10 messages and a last visible position of 11 (as happens when footer
        // views are on screen), end becomes 9. Each of the three loaders gets its range set before
        // it is unlocked.
        public void loadImage()
        {
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            if (end >= getCount())
            {
                end = getCount() - 1;
            }
            getSetGifInstance().setLoadLimit(start, end);
            getSetGifInstance().unlock();
            mImageWorker.setLoadLimit(start, end);
            mImageWorker.unlock();
            mAvatarImageWorker.setLoadLimit(start, end);
            mAvatarImageWorker.unlock();
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
        {
        }

    };

    /**
     * Takes the shared ImageWorkers from the application, or from ImageWorker.getInstance when the
     * application holds none. listView must not be null, because its scroll listener is replaced
     * here and its visible range is read later. The list is stored without a copy and must be
     * non-null before getCount is first called.
     */
    public ChatHistoryAdapter(Context context, List<ChatMessage> list,
            ListView listView, String str)
    {
        super();
        mContext = context;
        this.mListView = listView;
        // Created here because the long-press handler on avatars opens its call or message dialog
        // through this helper.
        this.dialogUtil = new CallMsgDlgUtil(mContext);
        this.mListView.setOnScrollListener(onScrollListener);
        mMsgList = list;
        mInflater = LayoutInflater.from(mContext);
        // 实例化图片缓存处理线程
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null)
        {
            mImageWorker = ImageWorker.getInstance(context);
        }
        // Each worker is restored, switched to thumbnail mode and given its placeholder: a loading
        // frame for content images and the default head for avatars.
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.common_loading3_0);

        // The avatar worker is fetched through getApplicationContext, so context must belong to
        // the application object CAMApp.
        mAvatarImageWorker = ((CAMApp) context.getApplicationContext())
                .getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null)
        {
            mAvatarImageWorker = ImageWorker.getInstance(context);
        }
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

        timeStr = str;
    }

    public void setReceiveType(int receiveType)
    {
        this.receiveType = receiveType;
    }

    /**
     * Builds new WRAP_CONTENT RelativeLayout params, centred horizontally, with 8dp top and bottom
     * margins converted to pixels for the current density.
     */
    private LayoutParams getLayoutParams()
    {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dip2px(mContext, 8);
        layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 8);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return layoutParams;
    }

    /**
     * Creates the GIF helper lazily. There is no locking, so it should be called from the UI
     * thread that drives the adapter.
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
     * Replaces the backing list by reference and redraws the rows; the list is not copied.
     */
    public void setMessageList(List<ChatMessage> list)
    {
        mMsgList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list rather than a copy, so changes to it affect the rows after the
     * next notifyDataSetChanged.
     */
    public List<ChatMessage> getMessageList()
    {
        return mMsgList;
    }

    /**
     * Empties the shared list in place, which also empties the caller's list. It does not call
     * notifyDataSetChanged, so the caller must do that before the ListView next lays out.
     */
    public void clear()
    {
        if (mMsgList != null)
        {
            mMsgList.clear();
        }
    }

    public static String getTAG()
    {
        return TAG;
    }

    /**
     * Reads the backing list directly, so mMsgList must not be null by the time the ListView
     * queries it.
     */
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
     * The position doubles as the id, so ids are not stable when messages are inserted or removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Resolves the row type, creates or reuses the matching holder, then binds the message.
     * Because getViewTypeCount reports seven types, ListView only passes back a convertView made
     * for the same type, which makes the tag casts in the reuse branch valid.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ChatMessage message = mMsgList.get(position);
        // Only getIsCome() == 1 counts as incoming. Every other value, including the 0 and 2
        // handled in showFileMsgFail, is bound as an outgoing message.
        boolean isCome = message.getIsCome() == 1 ? true : false;
        FileViewHolder fileHolder = null;
        TextViewHolder textHolder = null;
        InteractionViewHolder interactionHolder = null;
        CustomViewHolder customHolder = null;
        PicViewHolder picHolder = null;
        HistoryViewHolder historyHolder = null;
        LocViewHolder locHolder = null;
        int type = getItemViewType(position);
        if (convertView == null)
        {
            switch (type)
            {
                case TYPE_TEXT:
                    textHolder = new TextViewHolder();
                    // Inflating with a null parent leaves the root's layout parameters to the
                    // ListView when it attaches the row.
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_text, null);
                    textHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    textHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    textHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
                    textHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    textHolder.contentTv = (TextView) convertView
                            .findViewById(R.id.contentTv);
                    convertView.setTag(textHolder);
                    break;
                case TYPE_INTERACTION:
                    interactionHolder = new InteractionViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_interaction, null);
                    interactionHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    interactionHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    interactionHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    interactionHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
                    interactionHolder.title = (TextView) convertView
                            .findViewById(R.id.chat_interaction_left_name_text);
                    interactionHolder.shareImg = (ImageView) convertView
                            .findViewById(R.id.chat_interaction_left_type_pic);
                    interactionHolder.explain = (TextView) convertView
                            .findViewById(R.id.chat_interaction_left_status_text);
                    interactionHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_interaction_left_msg_layout);
                    convertView.setTag(interactionHolder);
                    break;
                case TYPE_FILE:
                    fileHolder = new FileViewHolder();

                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_file, null);
                    fileHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    fileHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    fileHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    fileHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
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
                    fileHolder.rightLay = (RelativeLayout) convertView
                            .findViewById(R.id.rightLay);

                    convertView.setTag(fileHolder);
                    break;
                case TYPE_CUSTOM:
                    customHolder = new CustomViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_customer, null);
                    customHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    customHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    customHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    customHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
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
                    convertView.setTag(customHolder);
                    break;
                case TYPE_LOC:
                    locHolder = new LocViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_loc, null);
                    locHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    locHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    locHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    locHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
                    locHolder.locImg = (ImageView) convertView
                            .findViewById(R.id.locImg);
                    locHolder.addressTv = (TextView) convertView
                            .findViewById(R.id.addressTv);
                    convertView.setTag(locHolder);
                    break;
                case TYPE_HISTORY:
                    historyHolder = new HistoryViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_history, null);
                    historyHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    historyHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    historyHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    historyHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
                    historyHolder.titleTv = (TextView) convertView
                            .findViewById(R.id.titleTv);
                    historyHolder.historyLay = (LinearLayout) convertView
                            .findViewById(R.id.historyLay);
                    historyHolder.contentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.chat_custom_left_msg_layout);
                    convertView.setTag(historyHolder);
                    break;
                case TYPE_PIC:
                    picHolder = new PicViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.chat_historyitem_pic, null);
                    picHolder.nameTv = (TextView) convertView
                            .findViewById(R.id.nameTv);
                    picHolder.dateTv = (TextView) convertView
                            .findViewById(R.id.dateTv);
                    picHolder.avatarImg = (CircleTextImageView) convertView
                            .findViewById(R.id.avatarImg);
                    picHolder.timeTv = (TextView) convertView
                            .findViewById(R.id.timeTv);
                    picHolder.picImg = (ImageView) convertView
                            .findViewById(R.id.picImg);
                    convertView.setTag(picHolder);
                    break;
            }
        } else
        {
            // Reuses the holder stored on the recycled view, so no findViewById calls happen while
            // scrolling.
            switch (type)
            {
                case TYPE_TEXT:
                    textHolder = (TextViewHolder) convertView.getTag();
                    break;
                case TYPE_FILE:
                    fileHolder = (FileViewHolder) convertView.getTag();
                    break;
                case TYPE_PIC:
                    picHolder = (PicViewHolder) convertView.getTag();
                    break;
                case TYPE_INTERACTION:
                    interactionHolder = (InteractionViewHolder) convertView
                            .getTag();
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
            }
        }

        switch (type)
        {
            case TYPE_TEXT:
                textHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                textHolder.nameTv.setText(message.getUserName());
                // 语音
                if (message.getMsgType() == 3)
                {
                    textHolder.contentTv.setText("[语音]");
                } else if (message.getMsgType() == 1997)
                {
                    textHolder.contentTv
                            .setMovementMethod(new LinkMovementClickMethod());
                    RichTextLoader loader = new RichTextLoader(mContext,
                            textHolder.contentTv, message.getText(),
                            message.getTextImages(), clickRichTextImageHandler,
                            message);
                    loader.loadContent();
                } else
                {
                    // A 1.2 line-spacing multiplier leaves room for the 18dp emoticon bitmaps
                    // inserted into the text.
                    textHolder.contentTv.setLineSpacing(0f, 1.2f);
                    textHolder.contentTv
                            .setText(convertNormalStringToSpannableString(message
                                    .getContent()), TextView.BufferType.SPANNABLE);

                }
                // Groups consecutive messages from one sender. For senders A, A, B, the second row
                // hides its avatar and the third shows it. INVISIBLE rather than GONE keeps the
                // avatar's space, so grouped bubbles stay aligned. Rows after the first need a
                // non-null getSenderId for the equals call.
                if (position == 0)
                {
                    textHolder.avatarImg.setVisibility(View.VISIBLE);
                    showNormalMsgHead(message, textHolder.avatarImg, position,
                            isCome);
                    textHolder.dateTv.setVisibility(View.VISIBLE);
                    textHolder.dateTv.setText(timeStr);
                } else
                {
                    ChatMessage lastMsg = mMsgList.get(position - 1);
                    if (message.getSenderId().equals(lastMsg.getSenderId()))
                    {
                        textHolder.avatarImg.setVisibility(View.INVISIBLE);
                    } else
                    {
                        textHolder.avatarImg.setVisibility(View.VISIBLE);
                        showNormalMsgHead(message, textHolder.avatarImg,
                                position, isCome);
                    }
                    textHolder.dateTv.setVisibility(View.GONE);
                }
                break;
            case TYPE_FILE:
                fileHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                fileHolder.nameTv.setText(message.getUserName());
                showFileTypeMsg(message, fileHolder, isCome, position);
                break;
            case TYPE_INTERACTION:
                interactionHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                interactionHolder.nameTv.setText(message.getUserName());
                // A malformed JSON body is printed and skipped. The row then keeps whatever the
                // reused holder already showed, apart from the time and name set above.
                try
                {
                    showInterationTypeMsg(message, interactionHolder, isCome,
                            position);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_CUSTOM:
                customHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                customHolder.nameTv.setText(message.getUserName());
                try
                {
                    showCustomTypeMsg(message, customHolder, isCome, position);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_HISTORY:
                historyHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                historyHolder.nameTv.setText(message.getUserName());
                try
                {
                    showHistoryTypeMsg(message, historyHolder, isCome, position);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case TYPE_LOC:
                locHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                locHolder.nameTv.setText(message.getUserName());
                // With a location, the static map picture is loaded into locImg, with addressTv
                // also passed to the worker, and tapping the map opens the location screen.
                // Without one, the map is hidden and a fixed "location not obtained" label is
                // shown instead.
                if(message.getLocation()!=null){
                    locHolder.locImg.setVisibility(View.VISIBLE);
                    if(!StringUtil.isEmpty(message.getLocation().getAddress())){
                        locHolder.addressTv.setVisibility(View.VISIBLE);
                        locHolder.addressTv.setText(message.getLocation().getAddress());
                    }else{
                        locHolder.addressTv.setVisibility(View.GONE);
                    }
                    mImageWorker.loadImage(getStaticMapUrl(message.getLocation().getLatitude(), message.getLocation().getLongitude()), locHolder.locImg ,locHolder.addressTv, position, true);
                    locHolder.locImg.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            goLocationViewActivity(message);
                            
                        }
                    });
                }else{
                    locHolder.addressTv.setVisibility(View.VISIBLE);
                    locHolder.addressTv.setText("未取到位置");
                    locHolder.locImg.setVisibility(View.GONE);
                }
             
                if (position == 0)
                {
                    locHolder.avatarImg.setVisibility(View.VISIBLE);
                    locHolder.dateTv.setVisibility(View.VISIBLE);
                    locHolder.dateTv.setText(timeStr);
                    showNormalMsgHead(message, locHolder.avatarImg, position,
                            isCome);
                } else
                {
                    locHolder.dateTv.setVisibility(View.GONE);
                    ChatMessage lastMsg = mMsgList.get(position - 1);
                    if (message.getSenderId().equals(lastMsg.getSenderId()))
                    {
                        locHolder.avatarImg.setVisibility(View.INVISIBLE);
                    } else
                    {
                        locHolder.avatarImg.setVisibility(View.VISIBLE);
                        showNormalMsgHead(message, locHolder.avatarImg,
                                position, isCome);
                    }
                }
                
                break;
            case TYPE_PIC:
                picHolder.timeTv.setText(TimeUtil.getFriendlyChatTime(
                        message.getSendTime(), true));
                picHolder.nameTv.setText(message.getUserName());
                if (position == 0)
                {
                    picHolder.avatarImg.setVisibility(View.VISIBLE);
                    picHolder.dateTv.setVisibility(View.VISIBLE);
                    picHolder.dateTv.setText(timeStr);
                    showNormalMsgHead(message, picHolder.avatarImg, position,
                            isCome);
                } else
                {
                    ChatMessage lastMsg = mMsgList.get(position - 1);
                    if (message.getSenderId().equals(lastMsg.getSenderId()))
                    {
                        picHolder.avatarImg.setVisibility(View.INVISIBLE);
                    } else
                    {
                        picHolder.avatarImg.setVisibility(View.VISIBLE);
                        showNormalMsgHead(message, picHolder.avatarImg,
                                position, isCome);
                    }
                    picHolder.dateTv.setVisibility(View.GONE);
                }
                // The picture's owner id is the sender for incoming rows and the current user for
                // outgoing ones, so the parsed PicInfo points at the right person's storage.
                PicInfo info = null;
                if (isCome)
                {
                    info = JSONParseHelper.parsePicInfoFromArrayString(
                            message.getContent(), message.getSenderId());
                } else
                {
                    info = JSONParseHelper.parsePicInfoFromArrayString(
                            message.getContent(), CAMApp.getInstance()
                                    .getSelfId());
                }
                // A serialized bitmap carried by the message is decoded and shown directly. Only
                // when it is absent does the worker fetch the "small" version, keyed by position
                // so the load limits set while scrolling apply to it.
                if (message.getBitmap() != null)
                {
                    picHolder.picImg.setImageBitmap(BitmapSerialUtil
                            .deSerialBitmap(message.getBitmap()));
                } else
                {
                    mImageWorker
                            .loadImage(position, info, picHolder.picImg, null,
                                    "small", null, 4);

                }

                // The click listener captures the picture name at bind time, so a recycled view
                // opens the preview for the row it now shows.
                picHolder.picImg
                        .setOnClickListener(new PicPreViewOnClickListener(info
                                .getPicName()));

                break;
        }

        return convertView;
    }

    /**
     * Incoming rows look the sender up in the tenant's staff map and get both click and long-press
     * handlers. Outgoing rows look up the current user and get only a click handler. Avatar type 0
     * shows initials on the first preset fill, type 1 shows initials on the preset colour numbered
     * by the avatar name, and type 2 loads a picture through setHeadImage. Without an avatar, the
     * sender is looked up again to show initials, or the default head if the sender is unknown.
     */
    private void showNormalMsgHead(ChatMessage message,
            CircleTextImageView avatarImg, int position, boolean isCome)
    {
        avatarImg.setTextColor(Color.WHITE);
        AvatarImage avatar = null;
        Staff staff = null;
        if (isCome)
        {
            if (!StringUtil.isEmpty(message.getSenderId()))
            {
                staff = CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false)
                        .get(message.getSenderId());
                if (staff != null)
                {
                    avatar = staff.getIconCustom();
                }
                avatarImg.setOnClickListener(new HeadOnClickListener(message
                        .getSenderId()));
                avatarImg
                        .setOnLongClickListener(new HeadOnLongClickListener(
                                message.getSenderId()));
            }

        } else
        {
            staff = CAMApp.getInstance().getStaffMap(
                    CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                avatar = staff.getIconCustom();
            }
            avatarImg.setOnClickListener(new HeadOnClickListener(CAMApp
                    .getInstance().getSelfId()));
            avatarImg.setOnLongClickListener(null);
        }

        // avatar is only assigned from a non-null staff entry, so staff can be dereferenced safely
        // inside this branch.
        if (avatar != null)
        {
            String staffName = "";// 用来接收姓名
            avatarImg.setTag(Integer.valueOf(position));

            // Names longer than two characters keep their last two. For example, "ABCD" becomes
            // "CD" and "AB" stays "AB".
            if (staff.getName().length() > 2)
            {
                // 截取姓名倒数两位
                staffName = staff.getName().substring(
                        staff.getName().length() - 2);
            } else
            {
                staffName = staff.getName();
            }
            switch (avatar.getType())
            {
                case 0:// 不确定是否是默认头像
                    avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                    avatarImg.setText(staffName);

                    break;
                case 1:// 第一个默认头像
                    avatarImg.setText(staffName);
                    avatarImg.setFillColor(mContext.getResources().getColor(
                            CAMApp.osFaceImg[Integer.valueOf(avatar.getName()) - 1]));
                    avatarImg.setImageDrawable(null);
                    break;
                case 2:
                    avatarImg.setText("");
                    setHeadImage(avatarImg, avatar, position, staff.getId(),
                            staff);
                    break;
                default:
                    break;
            }
        } else
        {
            // This fallback runs for outgoing rows too, so it looks up getSenderId rather than the
            // current user's id.
            staff = CAMApp.getInstance().getStaffMap(
                    CAMApp.getInstance().getTenant(), false)
                    .get(message.getSenderId());
            if (staff != null)
            {
                String staffName = "";// 用来接收姓名
                if (staff.getName().length() > 2)
                {
                    // 截取姓名倒数两位
                    staffName = staff.getName().substring(
                            staff.getName().length() - 2);
                } else
                {
                    staffName = staff.getName();
                }

                avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                avatarImg.setText(staffName);
            } else
            {
                avatarImg.setText("");
                avatarImg.setImageResource(R.drawable.chat_default_head);
            }

        }
    }

    /**
     * Does the same lookup and branching as showNormalMsgHead, but on the file holder's avatar and
     * with the text colour set inside each case. When no avatar is found it goes straight to the
     * default head, without the second staff lookup.
     */
    private void showFileMsgHead(ChatMessage message,
            FileViewHolder fileHolder, int position, boolean isCome)
    {
        AvatarImage avatar = null;
        Staff staff = null;
        if (isCome)
        {
            if (!StringUtil.isEmpty(message.getSenderId()))
            {
                staff = CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false)
                        .get(message.getSenderId());

                if (staff != null)
                {
                    avatar = staff.getIconCustom();
                }
                fileHolder.avatarImg.setOnClickListener(new HeadOnClickListener(
                        message.getSenderId()));
                fileHolder.avatarImg
                        .setOnLongClickListener(new HeadOnLongClickListener(
                                message.getSenderId()));
            }

        } else
        {
            staff = CAMApp.getInstance().getStaffMap(
                    CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                avatar = staff.getIconCustom();
            }
            fileHolder.avatarImg.setOnClickListener(new HeadOnClickListener(
                    CAMApp.getInstance().getSelfId()));
            fileHolder.avatarImg.setOnLongClickListener(null);
        }
        if (avatar != null)
        {
            String staffName = "";// 用来接收姓名
            fileHolder.avatarImg.setTag(Integer.valueOf(position));

            if (staff.getName().length() > 2)
            {
                // 截取姓名倒数两位
                staffName = staff.getName().substring(
                        staff.getName().length() - 2);
            } else
            {
                staffName = staff.getName();
            }
            switch (avatar.getType())
            {
                case 0:// 不确定是否是默认头像
                    fileHolder.avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                    fileHolder.avatarImg.setText(staffName);
                    fileHolder.avatarImg.setTextColor(Color.WHITE);
                    break;
                case 1:// 第一个默认头像
                    // 在此处确定默认头像了
                    fileHolder.avatarImg.setText(staffName);
                    fileHolder.avatarImg.setTextColor(Color.WHITE);
                    fileHolder.avatarImg
                            .setFillColor(mContext.getResources().getColor(
                                    CAMApp.osFaceImg[Integer.valueOf(avatar
                                            .getName()) - 1]));
                    fileHolder.avatarImg.setImageDrawable(null);
                    break;
                case 2:
                    fileHolder.avatarImg.setText("");
                    setHeadImage(fileHolder.avatarImg, avatar, position,
                            staff.getId(), staff);
                    break;
                default:
                    break;
            }
        } else
        {
            fileHolder.avatarImg.setText("");
            fileHolder.avatarImg.setImageResource(R.drawable.chat_default_head);
        }

    }

    /**
     * Handles only isCome values 0 and 2; other values leave rightLay unchanged. For isCome 0,
     * send states 0 and 1 hide the fail marker. State 3 shows the warning icon unless the file's
     * status is 7, and other send states leave it as it was. isCome 2 always hides the marker.
     */
    private void showFileMsgFail(ChatMessage message,
            FileViewHolder fileHolder, FileBean fileMsgBean)
    {
        if (message.getIsCome() == 2 || message.getIsCome() == 0)
        {
            // 右侧
            if (message.getIsCome() == 0)
            {
                if (mContext != null)
                {
                    // Sizes the fail icon as a 15dp square in pixels, for example 30 by 30 at a
                    // density of 2.
                    int size = DensityUtil.dip2px(mContext, 15);
                    Helper.setHeightAndWidth(fileHolder.failTip, size, size);
                }
                switch (message.getIsSend())
                {
                    case 0:
                        fileHolder.rightLay.setVisibility(View.GONE);
                        break;
                    case 1:
                        fileHolder.rightLay.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (fileMsgBean.getStatus() == 7)
                        {
                            fileHolder.rightLay.setVisibility(View.GONE);
                        } else
                        {
                            fileHolder.rightLay.setVisibility(View.VISIBLE);
                            fileHolder.failTip
                                    .setImageResource(R.drawable.warning);
                        }
                        break;
                }
            } else
            {
                fileHolder.rightLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty name clears the label and picks the icon for an empty suffix. Otherwise the
     * formatted name is shown and the icon follows the file suffix. Status 6 shows an empty bar at
     * 0 of 100, statuses 1 and 12 show the bean's progress (40 fills 40 of 100), and every other
     * status hides the bar.
     */
    private void showFileMsg(FileViewHolder fileHolder, FileBean fileMsgBean)
    {

        if (StringUtil.isEmpty(fileMsgBean.getName()))
        {
            fileHolder.fileName.setText("");
            fileHolder.fileType.setBackgroundResource(FileUtil
                    .getFileSuffixResId(""));
        } else
        {
            fileHolder.fileName.setText(TextFormateUtil
                    .getChatFileName(fileMsgBean.getName()));
            fileHolder.fileType.setBackgroundResource(FileUtil
                    .getFileSuffixResId(fileMsgBean.getName()));
        }

        fileHolder.fileSize.setText(TextFormateUtil.getDataSize(fileMsgBean
                .getSize()));
        String status = TextFormateUtil.getFileStatus(fileMsgBean.getStatus());
        fileHolder.fileStatus.setText(status);

        switch (fileMsgBean.getStatus())
        {
            case 6:
                fileHolder.progress.setVisibility(View.VISIBLE);
                fileHolder.progress.setMax(100);
                fileHolder.progress.setProgress(0);
                break;
            case 1:
                fileHolder.progress.setVisibility(View.VISIBLE);
                fileHolder.progress.setMax(100);
                fileHolder.progress.setProgress(fileMsgBean.getProgress());
                break;
            case 12:
                fileHolder.progress.setVisibility(View.VISIBLE);
                fileHolder.progress.setMax(100);
                fileHolder.progress.setProgress(fileMsgBean.getProgress());
                break;
            default:
                fileHolder.progress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Parses the file body from the JSON content. When parsing returns null, nothing in the row is
     * rebound except the time and name that getView already set. The base message info (receive
     * type, user id, message id) is attached to the bean so the detail screen can refer back to
     * this message.
     */
    private void showFileTypeMsg(ChatMessage message,
            FileViewHolder fileHolder, boolean isCome, int position)
    {
        FileBean fileMsgBean = JSONParseHelper.parseFileBody(message
                .getContent());
        // A file sent from the user's own computer with status 11 is shown as status 5. This remap
        // must run before the fail marker and status label read the status.
        if (message.isFromMyPc && fileMsgBean != null
                && fileMsgBean.getStatus() == 11)
        {
            fileMsgBean.setStatus(5);
        }

        if (fileMsgBean != null)
        {
            fileMsgBean.setChatMessage(JSONParseHelper
                    .buildChatMsgBaseInfo(message.getReceiveType(),
                            message.getUserId(), message.getMsgId()));

            if (position == 0)
            {
                fileHolder.avatarImg.setVisibility(View.VISIBLE);
                fileHolder.dateTv.setVisibility(View.VISIBLE);
                fileHolder.dateTv.setText(timeStr);
                showFileMsgHead(message, fileHolder, position, isCome);
            } else
            {
                ChatMessage lastMsg = mMsgList.get(position - 1);
                if (message.getSenderId().equals(lastMsg.getSenderId()))
                {
                    fileHolder.avatarImg.setVisibility(View.INVISIBLE);
                } else
                {
                    fileHolder.avatarImg.setVisibility(View.VISIBLE);
                    showFileMsgHead(message, fileHolder, position, isCome);
                }
                fileHolder.dateTv.setVisibility(View.GONE);
            }
            // The fail marker is bound first, then the file details, then the click listener that
            // opens this row's bean.
            showFileMsgFail(message, fileHolder, fileMsgBean);
            showFileMsg(fileHolder, fileMsgBean);
            fileHolder.contentLayout
                    .setOnClickListener(new ShowFileDetailListener(fileMsgBean));

        }
    }

    /**
     * Builds a 300 by 200 static map image request at zoom 17 with one marker. Longitude comes
     * before latitude in both the center and the marker, so latitude 31.2 and longitude 121.5 give
     * "121.5,31.2".
     */
    private String getStaticMapUrl(double latitude, double longitude)
    {
        String url = "http://api.map.baidu.com/staticimage?center="
                + String.valueOf(longitude) + "," + String.valueOf(latitude)
                + "&width=300&height=200&" + "zoom=17&markers="
                + String.valueOf(longitude) + "," + String.valueOf(latitude)
                + "&markerStyles=m,A";

        return url;
    }

    /**
     * Opens the map screen only when the connectivity check reports a connection; otherwise a
     * toast says the map cannot be viewed offline. The screen is started only when mContext is an
     * Activity, because startActivityWithAnimation needs one. The message must have a location,
     * which holds because this is only bound when the location is non-null.
     */
    private void goLocationViewActivity(ChatMessage message)
    {
        LocationViewActivityIntent locIntent = new LocationViewActivityIntent();
        if (CAMApp.getInstance().cd.isConnected())
        {
            locIntent.setLat(message.getLocation().getLatitude());
            locIntent.setLng(message.getLocation().getLongitude());
            locIntent.setRadius(message.getLocation().getAccuracy());
            locIntent.setAddr(message.getLocation().getAddress());
            locIntent.setFromPush(false);
            locIntent.setFromType(2);
            if(mContext instanceof Activity){
                locIntent.startActivityWithAnimation((Activity) mContext);
            }
        } else
        {
            T.showShort(mContext,"没有检测到网络连接，不能查看地图");
        }
    }

    /**
     * Incoming interaction content keeps its fields under "body", while outgoing content has them
     * at the top level. An incoming message without "body" returns before the title, picture,
     * description and click listener are rebound. optString returns "" for missing keys, so
     * shareUrl is never null here and clicks take the link branch of ShowFileDetailListener.
     */
    private void showInterationTypeMsg(ChatMessage message,
            final InteractionViewHolder interactionHolder, boolean isCome,
            int position) throws JSONException
    {

        if (position == 0)
        {
            interactionHolder.avatarImg.setVisibility(View.VISIBLE);
            String senderId = message.getSenderId();
            showAvatar(senderId, interactionHolder.avatarImg, position, isCome);
            interactionHolder.dateTv.setVisibility(View.VISIBLE);
            interactionHolder.dateTv.setText(timeStr);
        } else
        {
            ChatMessage lastMsg = mMsgList.get(position - 1);
            if (message.getSenderId().equals(lastMsg.getSenderId()))
            {
                interactionHolder.avatarImg.setVisibility(View.INVISIBLE);
            } else
            {
                interactionHolder.avatarImg.setVisibility(View.VISIBLE);
                String senderId = message.getSenderId();
                showAvatar(senderId, interactionHolder.avatarImg, position,
                        isCome);
            }
            interactionHolder.dateTv.setVisibility(View.GONE);
        }

        if (isCome)
        {
            JSONObject jsobj = new JSONObject(message.getContent());
            if (jsobj.optJSONObject("body") == null)
            {
                return;
            }
            interactionHolder.title.setText(jsobj.optJSONObject("body")
                    .optString("title"));
            String shareImgUrl = jsobj.optJSONObject("body").optString(
                    "imgUrl");
            // The picture load is keyed by row position, so the scroll-time load limits also
            // govern it.
            mImageWorker.loadImage4Url(shareImgUrl, interactionHolder.shareImg,
                    position);
            final String shareUrl = jsobj.optJSONObject("body")
                    .optString("link");
            interactionHolder.explain.setText(jsobj.optJSONObject("body")
                    .optString("desc"));
            interactionHolder.contentLayout
                    .setOnClickListener(new ShowFileDetailListener(shareUrl));
            String title = jsobj.optJSONObject("body").optString("title");
            String desc = jsobj.optJSONObject("body").optString("desc");
        } else
        {
            JSONObject jsobj = new JSONObject(message.getContent());
            interactionHolder.title.setText(jsobj.optString("title"));
            String shareImgUrl = jsobj.optString("imgUrl");
            mImageWorker.loadImage4Url(shareImgUrl, interactionHolder.shareImg,
                    position);
            final String shareUrl = jsobj.optString("link");
            interactionHolder.explain.setText(jsobj.optString("desc"));
            String title = jsobj.optString("title");
            String desc = jsobj.optString("desc");
            interactionHolder.contentLayout
                    .setOnClickListener(new ShowFileDetailListener(shareUrl));
        }
    }

    /**
     * Built either with a FileBean or with a URL, so only one of its two fields is set. onClick
     * checks shareUrl first: any non-null value, even "", opens the link screen, and otherwise the
     * document detail screen opens for fileBean.
     */
    private class ShowFileDetailListener implements OnClickListener
    {
        private FileBean fileBean;

        private String shareUrl;

        public ShowFileDetailListener(FileBean filebean)
        {
            this.fileBean = filebean;
        }

        public ShowFileDetailListener(String url)
        {
            this.shareUrl = url;
        }

        @Override
        public void onClick(View v)
        {
            if (mContext != null)
            {
                if (shareUrl != null)
                {
                    final String urlString = shareUrl;
                    Intent intent = new Intent(mContext,
                            MyInteractionActivity.class);
                    intent.putExtra("url", urlString);
                    intent.putExtra("intenttype", 2);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, DocDetailActivity.class);
                    // 604800000 ms is 7 × 24 × 60 × 60 × 1000, that is, seven days. For a file
                    // dated two days before server time, the age is 172800000, which is at most
                    // the limit, so a deadline of date plus seven days (five days from now) is
                    // formatted into the bean. Older files get no deadline set here. The bean is
                    // changed in place and shared with this row's listener.
                    if ((CAMApp.getServerTime().getTime() - fileBean.getDate()) <= 604800000)
                    {
                        fileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE
                                .format(fileBean.getDate() + 604800000));// 添加一个截止时间
                    }
                    intent.putExtra("extra_file_bean", fileBean);
                    intent.putExtra("receive_type", receiveType);
                    intent.putExtra("activity", "recentDoc");
                    mContext.startActivity(intent);
                }
            }

        }

    }

    /**
     * Binds the avatar the same way as the interaction rows, then reads title, content, typename,
     * detailid, type and extra. Incoming content keeps them under "body" and is skipped when
     * "body" is missing. Outgoing content has them at the top level. optInt defaults type to 0,
     * and extra is null when absent.
     */
    private void showCustomTypeMsg(ChatMessage message,
            final CustomViewHolder customHolder, boolean isCome, int position)
            throws JSONException
    {

        if (position == 0)
        {
            customHolder.avatarImg.setVisibility(View.VISIBLE);
            customHolder.dateTv.setVisibility(View.VISIBLE);
            customHolder.dateTv.setText(timeStr);
            String senderId = message.getSenderId();
            showAvatar(senderId, customHolder.avatarImg, position, isCome);
        } else
        {
            ChatMessage lastMsg = mMsgList.get(position - 1);
            if (message.getSenderId().equals(lastMsg.getSenderId()))
            {
                customHolder.avatarImg.setVisibility(View.INVISIBLE);
            } else
            {
                customHolder.avatarImg.setVisibility(View.VISIBLE);
                String senderId = message.getSenderId();
                showAvatar(senderId, customHolder.avatarImg, position, isCome);
            }
            customHolder.dateTv.setVisibility(View.GONE);
        }

        if (isCome)
        {
            JSONObject jsobj = new JSONObject(message.getContent());
            JSONObject jsBody = jsobj.optJSONObject("body");
            if (jsBody != null)
            {
                final String title = jsBody.optString("title");
                customHolder.title.setText(title);
                customHolder.content.setText(jsBody.optString("content"));
                customHolder.typename.setText(jsBody.optString("typename"));
                final String detailid = jsBody.optString("detailid");
                int type = jsBody.optInt("type");
                JSONObject extra = jsBody.optJSONObject("extra");
                customHolder.contentLayout
                        .setOnClickListener(new ShowCustomDetailListener(type,
                                detailid, title, extra));
            }
        } else
        {
            JSONObject jsobj = new JSONObject(message.getContent());
            final String title = jsobj.optString("title");
            customHolder.title.setText(title);
            customHolder.content.setText(jsobj.optString("content"));
            customHolder.typename.setText(jsobj.optString("typename"));
            final String detailid = jsobj.optString("detailid");
            int type = jsobj.optInt("type");
            JSONObject extra = jsobj.optJSONObject("extra");
            customHolder.contentLayout
                    .setOnClickListener(new ShowCustomDetailListener(type,
                            detailid, title, extra));
        }

    }

    /**
     * Holds the type, detail id, title and extra object captured when the row was bound, so each
     * click sees its own row's values even after the view is recycled.
     */
    private class ShowCustomDetailListener implements OnClickListener
    {
        private int type;

        private String detailid;

        private JSONObject extra;

        private String title;

        public ShowCustomDetailListener(int type, String detailid,
                String title, JSONObject extra)
        {
            super();
            this.type = type;
            this.detailid = detailid;
            this.extra = extra;
            this.title = title;
        }

        @Override
        public void onClick(View v)
        {
            switch (type)
            {
                case 0:
                    break;
                case 1:
                    break;
            }
        }

    }

    /**
     * Binds the avatar and date label, then lists each line of the forwarded chat as its own small
     * TextView. The title and child views are cleared before parsing, so a recycled row never
     * shows lines from an earlier message even when "chathistory" is missing.
     */
    private void showHistoryTypeMsg(final ChatMessage item,
            HistoryViewHolder historyHolder, boolean isCome, int position)
            throws JSONException
    {
        if (position == 0)
        {
            historyHolder.avatarImg.setVisibility(View.VISIBLE);
            historyHolder.dateTv.setVisibility(View.VISIBLE);
            historyHolder.dateTv.setText(timeStr);
            String senderId = item.getSenderId();
            showAvatar(senderId, historyHolder.avatarImg, position, isCome);
        } else
        {
            historyHolder.dateTv.setVisibility(View.GONE);
            ChatMessage lastMsg = mMsgList.get(position - 1);
            if (item.getSenderId().equals(lastMsg.getSenderId()))
            {
                historyHolder.avatarImg.setVisibility(View.INVISIBLE);
            } else
            {
                historyHolder.avatarImg.setVisibility(View.VISIBLE);
                String senderId = item.getSenderId();
                showAvatar(senderId, historyHolder.avatarImg, position, isCome);
            }
        }

        historyHolder.titleTv.setText("");
        // Without this, each rebind would append more lines to the same LinearLayout.
        historyHolder.historyLay.removeAllViews();

        JSONObject jsobj = new JSONObject(item.getContent());
        JSONObject jsBody = jsobj.optJSONObject("chathistory");
        if (jsBody != null)
        {
            final String title = jsBody.optString("title");
            historyHolder.titleTv.setText(title);
            JSONArray array = jsBody.optJSONArray("list");
            if (array != null && array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    TextView msgContent = new TextView(mContext);
                    msgContent.setText(array.optString(i));
                    msgContent.setMaxLines(1);
                    msgContent.setEllipsize(TextUtils.TruncateAt.END);
                    msgContent.setTextSize(12);
                    msgContent.setTextColor(Color.parseColor("#848484"));
                    // Every line gets 3dp of top padding, and the last line also gets 6dp at the
                    // bottom to separate it from the bubble edge. A list of three lines gives
                    // paddings of (3,0), (3,0) and (3,6) dp.
                    if (i == array.length() - 1)
                    {
                        msgContent.setPadding(0, DensityUtil.dip2px(mContext, 3),
                                0, DensityUtil.dip2px(mContext, 6));
                    } else
                    {
                        msgContent.setPadding(0, DensityUtil.dip2px(mContext, 3),
                                0, 0);
                    }

                    historyHolder.historyLay.addView(msgContent);
                }
            }
            // The click listener is only replaced when "chathistory" exists, so a row without it
            // keeps any listener from its previous use.
            historyHolder.contentLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(mContext,
                            ChatHistoryDetailActivity.class);
                    i.putExtra("id", item.getMsgId());
                    // Removes the "的聊天记录" suffix from the title, so "Alice的聊天记录" is passed on as
                    // "Alice".
                    i.putExtra("title", title.replace("的聊天记录", ""));
                    mContext.startActivity(i);
                    if(mContext instanceof Activity){
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
        }
    }

    /**
     * Handlers are attached only when the staff entry is the current user or
     * CAMApp.isPhonebookOpen is true. Type 0 shows the default head rather than initials, type 1
     * sets the fill through a colour resource id, and type 2 loads a picture. When no avatar is
     * found, the default head is shown.
     */
    private void showAvatar(String sendid, CircleTextImageView circletextimage,
            int position, boolean isCome)
    {
        AvatarImage avatar = null;
        Staff staff = null;
        if (isCome)
        {
            // Clearing both handlers first means a recycled avatar keeps no old handler when the
            // sender id is empty and the lookup below is skipped.
            circletextimage.setOnClickListener(null);
            circletextimage.setOnLongClickListener(null);
            if (!StringUtil.isEmpty(sendid))
            {
                staff = CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false).get(sendid);
                if (staff != null)
                {
                    avatar = staff.getIconCustom();
                }
                if ((staff != null && CAMApp.selfId.equals(staff.getId()))
                        || CAMApp.isPhonebookOpen)
                {
                    circletextimage.setOnClickListener(new HeadOnClickListener(
                            sendid));
                    circletextimage
                            .setOnLongClickListener(new HeadOnLongClickListener(
                                    sendid));
                } else
                {
                    circletextimage.setOnClickListener(null);
                    circletextimage.setOnLongClickListener(null);
                }
            }

        } else
        {
            staff = CAMApp.getInstance().getStaffMap(
                    CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (staff != null)
            {
                avatar = staff.getIconCustom();
            }
            if ((staff != null && staff.getId().equals(CAMApp.selfId))
                    || CAMApp.isPhonebookOpen)
            {
                circletextimage.setOnClickListener(new HeadOnClickListener(
                        CAMApp.getInstance().getSelfId()));
            } else
            {
                circletextimage.setOnClickListener(null);
            }
            circletextimage.setOnLongClickListener(null);
        }

        if (avatar != null)
        {
            String tempStr = staff.getName();
            String staffName = "";// 用来接收姓名
            if (tempStr.length() > 2)
            {
                // 截取姓名倒数两位
                staffName = tempStr.substring(tempStr.length() - 2);
            } else
            {
                staffName = tempStr;
            }
            circletextimage.setTag(Integer.valueOf(position));
            switch (avatar.getType())
            {
                case 0:// 不确定是否是默认头像
                    circletextimage.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:// 第一个默认头像
                    // 在此处确定默认头像了
                    circletextimage.setText(staffName);
                    circletextimage.setTextColor(Color.WHITE);
                    circletextimage
                            .setFillColorResource(CAMApp.osFaceImg[Integer
                                    .valueOf(avatar.getName()) - 1]);
                    circletextimage.setImageDrawable(null);
                    break;
                case 2:
                    circletextimage.setText("");
                    setHeadImage(circletextimage, avatar, position, sendid,
                            staff);
                    break;
                default:
                    break;
            }
        } else
        {
            circletextimage.setText("");
            circletextimage.setImageResource(R.drawable.chat_default_head);
        }
    }

    /**
     * Reads an upload timestamp from the avatar name: the text between the first "_" and the first
     * ".", or up to the end when there is no dot. For "abc_1500000000000.jpg", indexOf("_") is 3
     * and the dot is at 17, giving substring(4, 17) = "1500000000000". A parse failure is
     * swallowed. An upload time of 0 shows the osFaceImg[17] background, and so does an empty
     * name.
     */
    private void setHeadImage(CircleTextImageView circletextimage,
            AvatarImage avatar, int position, String sendId, Staff staff)
    {
        String avatarName = avatar.getName();
        if (!StringUtil.isEmpty(avatarName))
        {
            int loc = avatarName.indexOf(".");
            PicInfo info = new PicInfo();
            info.setPicName(avatarName);
            if (!StringUtil.isEmpty(avatar.getFileId()))
            {
                info.setFileId(avatar.getFileId());

                try
                {
                    if (loc == -1)
                    {
                        info.setUploadTime(Long.valueOf(avatarName
                                .substring(avatarName.indexOf("_") + 1,
                                        avatarName.length())));
                    } else
                    {
                        info.setUploadTime(Long.valueOf(avatarName.substring(
                                avatarName.indexOf("_") + 1, loc)));
                    }
                } catch (Exception e)
                {
                }
                // A cached small thumbnail file on disk is loaded straight from storage. Otherwise
                // the avatar worker fetches the "small" size, keyed by position so scroll locking
                // applies.
                if (info.getUploadTime() == 0)
                {
                    circletextimage
                            .setBackgroundResource(CAMApp.osFaceImg[17]);
                } else
                {
                    info.setStaffID(sendId);
                    String pathStr = FileUtils.getAvatarImagePathDir();
                    String sicName = pathStr + "/" + "small_"
                            + ImageUtils.getCamSuffixPicName(info);
                    File f = new File(sicName);
                    if (f.exists())
                    {
                        ImageLoader.getInstance().loadImage(sicName,
                                circletextimage);
                    } else
                    {
                        mAvatarImageWorker.loadImage(position, info,
                                circletextimage, null, "small", null, 5);
                    }

                }

            } else
            {
                // An avatar name with no file id shows initials on the header6 colour, using the
                // same last-two-characters rule as the other avatar helpers.
                String tempStr = staff.getName();
                String staffName2 = "";// 用来接收姓名
                if (tempStr.length() > 2)
                {
                    // 截取姓名倒数两位
                    staffName2 = tempStr.substring(tempStr.length() - 2);
                } else
                {
                    staffName2 = tempStr;
                }
                circletextimage.setFillColorResource(R.color.header6);
                circletextimage.setText(staffName2);
                circletextimage.setImageDrawable(null);
            }

        } else
        {
            circletextimage.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Opens the profile screen for one staff id, after a fade animation on the tapped view, and
     * passes back_type 7 along with the id. Empty ids and the one fixed id compared below do
     * nothing. The slide transition is applied only when mContext is an Activity.
     */
    private class HeadOnClickListener implements OnClickListener
    {
        private String userId;

        public HeadOnClickListener(String userId)
        {
            this.userId = userId;
        }

        public void onClick(View view)
        {
            if (!StringUtil.isEmpty(userId)
                    && !"00000000000000000000000000000000".equals(userId))
            {
                Animation alphaInAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim);
                view.startAnimation(alphaInAnim);
                Intent intent = new Intent(mContext,
                        ProfileEditingActivity.class);
                intent.putExtra("back_type", 7);
                intent.putExtra("extra_staff_id", userId);
                mContext.startActivity(intent);
                if(mContext instanceof Activity){
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }

    }

    /**
     * Receives image taps from RichTextLoader. Code 200 needs msg.obj to be a MessageSpan whose
     * getObj() is an Object[] of spans. The source of the last ImageSpan among them is the picture
     * name, and it stays "" when there is none. Every message returns true, so nothing falls
     * through to the Handler's own handleMessage.
     */
    private Handler clickRichTextImageHandler = new Handler(
            new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        // 点击富文本中的图片
                        case 200:
                            Object[] spans = (Object[]) ((MessageSpan) msg.obj).getObj();
                            String name = "";    
                            for (Object span : spans)
                            {
                                if (span instanceof ImageSpan)
                                {
                                    ImageSpan img = (ImageSpan) span;
                                    name = img.getSource();
                                }
                            }
                            if (mMsgList.size() == 0)
                            {
                                return true;
                            }
                            // Loads the picture records of this conversation, identified by the
                            // first row's user id and receive type. At most one record is kept,
                            // the first whose name matches the tapped image.
                            List<PicInfo> msgRecordList = CAMApp
                                    .getInstance()
                                    .getMsgRecordDbHelper(
                                            CAMApp.getInstance().getTenant())
                                    .getPicInfos(
                                            mMsgList.get(0).getUserId(),
                                            mMsgList.get(0)
                                                    .getReceiveType());
                            List<PicInfo> allImageList = new ArrayList<PicInfo>();
                            for (int i = 0; i < msgRecordList.size(); i++)
                            {
                                if (msgRecordList.get(i).getPicName()
                                        .equals(name))
                                {
                                    allImageList.add(msgRecordList.get(i));
                                    break;
                                }
                            }
                            // When no stored record matches, the preview is built from the
                            // "images" array of the message passed in the bundle under "msg", with
                            // every entry owned by that message's sender. If "images" is absent,
                            // getJSONArray throws, the error is printed, and the list stays as
                            // collected so far.
                            if(allImageList.size()==0){
                                ChatMessage m = (ChatMessage) msg.getData().getSerializable("msg");
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(m.getContent());
                                    JSONArray picArray = jsonObject.getJSONArray("images");
                                    if (picArray.length() > 0)
                                    {
                                        for (int j = 0; j < picArray.length(); j++)
                                        {
                                            JSONObject body = picArray.getJSONObject(j);
                                            PicInfo pic = new PicInfo();
                                            pic.setFileId(body.optString("fileid"));
                                            pic.setPicName(body.optString("picname"));
                                            pic.setStaffID(m.getSenderId());
                                            allImageList.add(pic);
                                        }
                                    }
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The preview opens at index 0 with deletion turned off and function
                            // code 4, the same extras PicPreViewOnClickListener sends.
                            Intent intent = new Intent(mContext,
                                    PreviewActivity.class);
                            intent.putExtra("image_urls",
                                    (Serializable) allImageList);
                            intent.putExtra("image_index",
                                    0);
                            intent.putExtra("is_self_can_del",
                                    false);
                            intent.putExtra("function", 4);
                            mContext.startActivity(intent);
                            if (mContext instanceof Activity)
                            {
                                ((Activity) mContext).overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                            return true;
                    }
                    return true;
                }
            });

    /**
     * Cached child views of a picture row, kept as the row's tag.
     */
    static class PicViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        ImageView picImg;
    }
    /**
     * Long-pressing a sender's avatar shows a call or message dialog for that person's default
     * mobile number. If JudgePrivacyValue reports the id as listed (value 1) and CAMApp's
     * isShowTel flag is set, a privacy-protection toast is shown instead. Empty ids and the fixed
     * id compared below return false without a lookup.
     */
    private class HeadOnLongClickListener implements OnLongClickListener
    {
        private String userId;

        public HeadOnLongClickListener(String userId)
        {
            this.userId = userId;
        }

        @Override
        public boolean onLongClick(View v)
        {
            // A missing staff entry makes sf null here, and returning false lets the click listener
            // still run after a long press. Once the dialog or notice shows, the press is consumed.
            if (!StringUtil.isEmpty(userId)
                    && !"00000000000000000000000000000000".equals(userId))
            {
                Staff sf = CAMApp
                        .getInstance()
                        .getStaffMap(CAMApp.getInstance().getTenant(), false)
                        .get(userId);
                if (sf == null)
                {
                    return false;
                }
                if (JudgePrivacyValue.isContainId(sf.getId()) == 1)
                {
                    // 包含你，并查出该成员的手机号
                    if (CAMApp.getInstance().isShowTel)
                    {
                        T.showShort(mContext,
                                sf.getName() + "手机号已设置隐私保护");
                    } else
                    {
                        // 显示默认的手机号
                        String defaultPhoneNo = sf.getDefaultMobile();
                        dialogUtil.showCallAndMsgDialog(defaultPhoneNo, sf);
                    }
                } else
                {
                    String defaultPhoneNo = sf.getDefaultMobile();
                    dialogUtil.showCallAndMsgDialog(defaultPhoneNo, sf);
                }
                return true;
            }
            return false;
        }
    }
    /**
     * Opens the preview for one picture row. It looks up the conversation's stored picture records
     * through the first row and keeps at most the first whose name matches, so the list opens with
     * one picture or none. Unlike the rich-text handler, it has no fallback to the message JSON,
     * and mMsgList must not be empty when it is tapped.
     */
    private class PicPreViewOnClickListener implements OnClickListener
    {
        private String picName;

        public PicPreViewOnClickListener(String picName)
        {
            this.picName = picName;
        }

        @Override
        public void onClick(View v)
        {
            ArrayList<PicInfo> msgRecordList = CAMApp
                    .getInstance()
                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                    .getPicInfos(mMsgList.get(0).getUserId(),
                            mMsgList.get(0).getReceiveType());
            ArrayList<PicInfo> allImageList = new ArrayList<PicInfo>();
            for (int i = 0; i < msgRecordList.size(); i++)
            {
                if (msgRecordList.get(i).getPicName().equals(picName))
                {
                    allImageList.add(msgRecordList.get(i));
                    break;
                }
            }
            Animation alphaInAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.grid_item_alpha_anim);
            v.startAnimation(alphaInAnim);
            Intent intent = new Intent(mContext, PreviewActivity.class);
            intent.putExtra("image_urls", allImageList);
            intent.putExtra("image_index", 0);
            intent.putExtra("is_self_can_del",
                    false);
            intent.putExtra("function", 4);
            mContext.startActivity(intent);
            if(mContext instanceof Activity){
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            
            

        }
    };

    /**
     * Cached child views of a text row: avatar, sender name, date label, time and content.
     */
    static class TextViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        TextView contentTv;
    }

    /**
     * Cached views of a file row, including the progress bar driven by showFileMsg and the fail
     * marker group driven by showFileMsgFail.
     */
    static class FileViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        ImageView fileType;

        TextView fileName;

        TextView fileSize;

        TextView fileStatus;

        ProgressBar progress;

        RelativeLayout contentLayout;

        ImageView failTip;

        RelativeLayout rightLay;
    }
    /**
     * Cached views of a location row: the static map picture and the address label beside the
     * shared avatar, name, date and time.
     */
    static class LocViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        ImageView locImg;

        TextView addressTv;
    }


    /**
     * Cached views of an interaction row: the shared title, picture and description, plus the
     * layout that takes the click.
     */
    static class InteractionViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        TextView title;

        ImageView shareImg;

        TextView explain;

        RelativeLayout contentLayout;
    }
    /**
     * Replaces short emoticon tokens with scaled bitmaps. Text that starts with "[" and ends with
     * "]" gets a trailing space first, so the last image span does not reach the end of the text.
     * Matches come from MessageAdapter's emotion pattern, and message must not be null.
     */
    private CharSequence convertNormalStringToSpannableString(String message)
    {
        String hackTxt;
        if (message.startsWith("[") && message.endsWith("]"))
        {
            hackTxt = message + " ";
        } else
        {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher localMatcher = MessageAdapter.EMOTION_URL.matcher(value);
        while (localMatcher.find())
        {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only matches shorter than 7 characters, brackets included, are looked up. "[ok]"
            // (length 4) is eligible, while "[smile]" (length 7) is left as text.
            if (m - k < 7)
            {
                if (CAMApp.getInstance().getFaceMap().containsKey(str2))
                {
                    int face = CAMApp.getInstance().getFaceMap().get(str2);
                    Bitmap bmp = CAMApp.getInstance().getFaceDrawableMap()
                            .get(face);
                    if (bmp != null)
                    {
                        int bmpW = bmp.getWidth();
                        int bmpH = bmp.getHeight();
                        // Both target sides are 18dp. At a density of 2 that is 36px, so a 72 by
                        // 72 face bitmap is scaled by 0.5 on each axis.
                        int newW = DensityUtil.dip2px(mContext, 18);
                        int newH = DensityUtil.dip2px(mContext, 18);

                        Matrix matrix = new Matrix(); // take care, a Matrix is
                                                      // a mutable object
                        matrix.postScale((float) newW / (float) bmpW,
                                (float) newH / (float) bmpH);

                        // now we create a new bitmap from the old one, applying
                        // the matrix
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH,
                                matrix, true);

                        value.setSpan(new ImageSpan(mContext, bmp,
                                ImageSpan.ALIGN_BOTTOM), k, m,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Cached views of a custom card row: the type label, title and content set by
     * showCustomTypeMsg, plus the layout that takes the click.
     */
    static class CustomViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        ImageView cusImg;

        TextView title;

        ImageView faildImg;

        TextView content;

        TextView typename;

        TextView filenum;

        TextView inscribe;

        TextView inscribetime;

        RelativeLayout contentLayout;
    }

    /**
     * Cached views of a forwarded-history row. historyLay receives one TextView per listed line
     * and is emptied on every bind.
     */
    static class HistoryViewHolder
    {
        CircleTextImageView avatarImg;

        TextView nameTv;

        TextView dateTv;

        TextView timeTv;

        TextView titleTv;

        LinearLayout historyLay;

        RelativeLayout contentLayout;
    }

    /**
     * Created in the constructor; HeadOnLongClickListener uses it to show the call or message
     * dialog.
     */
    private CallMsgDlgUtil dialogUtil;

    /**
     * Maps msgType to a layout: 6 is file, 2 is picture, 8 is interaction, 12 is custom, 11 is
     * history and 4 is location. Types 1, 3 and 1997, and any code not listed, fall back to text,
     * so an unknown type 7 still renders as a text row.
     */
    @Override
    public int getItemViewType(int position)
    {
        ChatMessage m = mMsgList.get(position);
        int messageType = m.getMsgType();
        switch (messageType)
        {
            case 1:
            case 3:
                return TYPE_TEXT;
            case 6:
                return TYPE_FILE;
            case 2:
                return TYPE_PIC;
            case 8:
                return TYPE_INTERACTION;
            case 12:
                return TYPE_CUSTOM;
            case 11:
                return TYPE_HISTORY;
            case 1997:
                return TYPE_TEXT;
            case 4:
                return TYPE_LOC;
            default:
                return TYPE_TEXT;
        }
    }

    /**
     * Must equal the number of TYPE_ constants (ids 0 through 6). A smaller value would let
     * ListView index past its scrap heaps, and a larger one only wastes them.
     */
    @Override
    public int getViewTypeCount()
    {
        return 7;
    }
}
