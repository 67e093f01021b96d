/*
 * Binds a list of ChatMessage objects to a chat ListView. Each row gets one of twelve layouts,
 * chosen from the message's recall flag, msgType and isCome value, and is filled through a
 * per-layout view holder. getView hands off to helper methods for timestamps, avatars,
 * send-progress icons, read-state labels and per-type content. It also wires click listeners that
 * either open detail screens or, while isMultiSelect is true, toggle the message in selectMap and
 * notify adapterHandler. Long presses show one shared popup, and its listener stores the pressed
 * message's payload in adapter fields that the forward button and the public getters read. Update
 * methods find messages by msgId, change their send state or content and call
 * notifyDataSetChanged, while a scroll listener pauses the image and GIF loaders during movement
 * and resumes them for the visible rows.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.activity.ChatHistoryDetailActivity;
import com.cyvonia.cam.android.communication.activity.MsgReadStatusDetailActivity;
import com.cyvonia.cam.android.communication.activity.TransmitChooseActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.communication.gif.SetGifText;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.service.DownloadChatFileService;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.LinkMovementClickMethod;
import com.cyvonia.cam.android.communication.util.MessageSpan;
import com.cyvonia.cam.android.communication.util.RichTextLoader;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.interaction.MyInteractionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list reference rather than a copy of it. Every add, remove and
 * reorder done here changes that list, and getCount reads its size directly.
 */
public class MessageAdapter extends BaseAdapter {
	
	private static Handler playGifHandler;
	
	/**
	 * Row view types returned by getItemViewType. Every value from 0 to 11 is used, which is why
	 * getViewTypeCount returns 12; a new type needs that count raised.
	 */
	public static final int MSG_IS_SEND = 1;//我发送的消息
	public static final int MSG_IS_COME = 0; //我收到的消息
	public static final int MSG_IS_TIP = 2;  //提示类的消息
	public static final int MSG_IS_FILE_COME = 3;
	public static final int MSG_IS_FILE_SEND = 4;
	public static final int MSG_IS_INTERACTION_COME = 5;
	public static final int MSG_IS_INTERACTION_SEND = 6;
	
	public static final int MSG_IS_CUSTOM_COME = 7;
	public static final int MSG_IS_CUSTOM_SEND = 8;
	public static final int MSG_IS_RECALL = 9;
	/**
	 * History rows use the private types 10 and 11, for which getView inflates the left and right
	 * history layouts.
	 */
	private static final int MSG_IS_HISTORY_COME = 10; 
	private static final int MSG_IS_HISTORY_SEND = 11; 
	
	/**
	 * Payload kinds passed to MsgLongClickListener. onLongClick switches on them to decide which
	 * forward fields to fill and which popup buttons to show; TRANSMIT_RECODE is not one of its
	 * cases, so it reaches the default branch.
	 */
	public static final int TRANSMIT_TEXT = 0;
	public static final int TRANSMIT_FILE = 1;
	public static final int TRANSMIT_PIC = 2;
	public static final int TRANSMIT_RICHTEXT = 3;
	public static final int TRANSMIT_LOCATION = 4;
	public static final int TRANSMIT_VOICE = 5;
	public static final int TRANSMIT_INTERATION = 6;
	public static final int TRANSMIT_HISTORY = 7;
	public static final int TRANSMIT_RECODE = 10;
	/**
	 * Kind of the last long-pressed message. It stays -1 until the first long press and is then
	 * set in onLongClick or through setTransmitType.
	 */
	private int transmitType = -1;
	
	/**
	 * RECALL_MSG_COME is appended to the quoted sender name when someone else recalls a message.
	 * RECALL_MSG_SEND is shown for the user's own recalls. EDI_TAGAIN_MSG is the clickable re-edit
	 * suffix, whose spans start at RECALL_MSG_SEND.length().
	 */
	public static final String RECALL_MSG_COME = "撤回了一条消息";
	public static final String RECALL_MSG_SEND = "你撤回了一条消息";
	private final String EDI_TAGAIN_MSG = " 重新编辑";
	
	private static final String TAG = "respone messageadpter";
	/**
	 * Two minutes in milliseconds (2 × 60 × 1000 = 120000). It decides both when an appended
	 * message shows its timestamp and how long after sending the recall button stays on offer.
	 */
	public static final int MSG_INTERVAL = 2 * 60 * 1000;
	
	/**
	 * Matches bracketed tokens without whitespace. The match is non-greedy, so "[a][b]" yields two
	 * matches, "a" and "b", rather than one match spanning both.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	
	/**
	 * Backing list shared with the caller. Index order is display order, and appended messages go
	 * to the end.
	 */
	private List<ChatMessage> mMsgList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Send time of the most recently appended message. upDateMsg and newUpDateMsg compare each new
	 * message against it to decide whether to show a timestamp.
	 */
	private long lastTime = 0;
	/**
	 * Two separate loaders. mImageWorker fetches picture and map thumbnails, and
	 * mAvatarImageWorker fetches head images with a default-head placeholder. Both are locked
	 * during scrolls and limited to the visible range once scrolling stops.
	 */
	private ImageWorker mImageWorker;
	private ImageWorker mAvatarImageWorker;
	private ListView mListView;
	/**
	 * Holds only the most recently started sending spinner; each bind of a row in send state 0
	 * overwrites it.
	 */
	private AnimationDrawable animationDrawable = null;
	/**
	 * Main-thread handler used only to delay the jump to the last row.
	 */
	private Handler delayHandler = new Handler();
	private SetGifText setGifText;
	private PopupWindow mPopupWindow;
	private View popupWindow;
	/**
	 * Popup size, held in dp until the constructor converts both values to pixels. The long-press
	 * listeners compare against and offset by the pixel values.
	 */
	private int popHeight = 43;
	private int popWidth = 53;
	/**
	 * Subtracted together with the status bar height when deciding whether the popup fits above
	 * the pressed view.
	 */
	private int navBarHeight;
	private TextView copy, transmit;
	private ClipboardManager clipboard;
	private TextView recallTv, multiSelectTv, reportTv, moreTv;
	/**
	 * Text the copy button puts on the clipboard. It is set by each text or rich-text long press
	 * and by WordMsgLongClickListener.
	 */
	private String record = null;
	/**
	 * Forward payload fields. A long press fills the ones for its message kind and nulls some of
	 * the others. The forward button proceeds when any of them is set, and the public getters hand
	 * them to the host.
	 */
	private FileBean fileTransmit = null;
	private PicInfo picTransmint = null;
	private String contentTransmint = null;
	public String hisMsgId4Transmint = null;
	private String textTransmit = null;
	private byte[] bitmapTransmit = null;
	private String addressTransmit = null;
	/**
	 * -1 means no location has been captured. The location constructor of MsgLongClickListener
	 * overwrites these three fields whenever a location row is bound.
	 */
	private float accuracyTransmit = -1;
	private double latTransmit = -1;
	private double lngTransmit = -1;
	private int paddingLeft;
	private int statusTransmit = 0;
	private String titleTransmit = null;//图文消息
	private String imageUrlTransmit = null;
	private String linkTransmit = null;
	private String explainTransmit = null;
	
	private ArrayList<RichTextImage> imagesTransmit = null; //富文本图文混排
	/**
	 * Host handler that receives selection, recall, report, re-edit and click events. Many
	 * listeners send to it without checking it first, so it is expected to be assigned before rows
	 * can be tapped.
	 */
	public Handler adapterHandler;
	/**
	 * While true, taps on rows toggle their selection instead of opening content, and every row
	 * shows its checkbox.
	 */
	public boolean isMultiSelect = false;
	/**
	 * Selected messages keyed by msgId, so selecting the same message twice keeps one entry. The
	 * forward button also passes this map to the picker.
	 */
	public HashMap<String, ChatMessage> selectMap = new HashMap<String, ChatMessage>();
	private ImageView triangleDown;
	private ImageView triangleUp;
	private CallMsgDlgUtil dialogUtil;
	/**
	 * Message whose popup is currently open. The forward button adds it to selectMap before
	 * starting the picker.
	 */
	private ChatMessage selectCahtMessage;
	/**
	 * Compared with a fixed 32-character id. When the two are equal, setReadState hides the read
	 * label and the popup withholds recall for every kind except chat history.
	 */
	public String mFromUser = "";
	
	/**
	 * Registers the scroll listener on the ListView and seeds lastTime from the last message, so
	 * the next appended one is compared against it; an empty list leaves lastTime at 0. It reuses
	 * the app-wide image workers when present, converts the popup sizes to pixels, and wires the
	 * copy and forward buttons of the single popup view that all rows share.
	 */
	public MessageAdapter(final Context context, List<ChatMessage> msgList, ListView listView) {
		super();
		mContext = context;
		mListView = listView;
		dialogUtil = new CallMsgDlgUtil(context);
		mListView.setOnScrollListener(onScrollListener);
		mMsgList = msgList;
		mInflater = LayoutInflater.from(mContext);
		if (msgList.size() > 0) {
			lastTime = msgList.get(msgList.size() - 1).getSendTime();
		}
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (null == mImageWorker) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		// Switches the shared worker to thumbnails before any row binds.
		mImageWorker.setIsThumb(true);
		
		mAvatarImageWorker = ((CAMApp) context.getApplicationContext()).getAvatarImageWorkerObj();
		if(null == mAvatarImageWorker){
			mAvatarImageWorker = ImageWorker.getInstance(context);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
		popHeight = DensityUtil.dip2px(mContext, popHeight);
		popWidth = DensityUtil.dip2px(mContext, popWidth);
		popupWindow = mInflater.inflate(R.layout.pop_copy, null);
		triangleDown = (ImageView) popupWindow.findViewById(R.id.pop_copy_bottom_triangle);
		triangleUp = (ImageView) popupWindow.findViewById(R.id.pop_copy_top_triangle);
		paddingLeft = DensityUtil.dip2px(mContext, 8);
		// One layout params object for tip rows: wrap content, 8dp top and bottom margins, centred
		// horizontally. getView changes its width for each tip row.
		params = getLayoutParams();
		recallTv = (TextView) popupWindow.findViewById(R.id.recallTv);
		multiSelectTv = (TextView) popupWindow.findViewById(R.id.multiSelectTv);
		reportTv = (TextView) popupWindow.findViewById(R.id.reportTv);
		moreTv = (TextView) popupWindow.findViewById(R.id.moreTv);
		// The copy and forward buttons are wired only from API level 11, where
		// android.content.ClipboardManager exists. Below that level copy, transmit and clipboard
		// stay null.
		if (Build.VERSION.SDK_INT >= 11) {
			clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			copy = (TextView) popupWindow.findViewById(R.id.pop_copy_body);
			copy.setOnClickListener(new View.OnClickListener() {
				@TargetApi(11)
				@Override
				public void onClick(View v) {
					// Copies whatever the last text or rich-text long press stored in record.
					clipboard.setText(record); 
					if(mPopupWindow != null)
					mPopupWindow.dismiss();
				}
			}); 
			transmit = (TextView) popupWindow.findViewById(R.id.pop_transmit_body);
			transmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Proceeds when the last long press left any forward payload set, including
					// location values that differ from -1 or a history message id. It then sends
					// transmit_type 0 and the selection map to TransmitChooseActivity.
					if(textTransmit != null || fileTransmit != null || picTransmint != null||addressTransmit!=null||
							(accuracyTransmit != -1)||(latTransmit != -1)||(lngTransmit !=-1)||textTransmit!=null||imageUrlTransmit!=null||linkTransmit!=null||explainTransmit!=null || hisMsgId4Transmint != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, TransmitChooseActivity.class);
						intent.putExtra("transmit_type", 0);
						// The pressed message joins whatever is already selected, keyed by its
						// msgId.
						selectMap.put(selectCahtMessage.getMsgId(), selectCahtMessage);
						intent.putExtra("transmit_data", selectMap);
						// The picker is started for ACTIVITY_FOR_RESULT_TRANSMIT_MULTI only when the
						// context is a ChatActivity. From any other host the intent is built but
						// never started.
						if (mContext instanceof ChatActivity) {
							((ChatActivity) mContext).startActivityForResult(intent, ChatActivity.ACTIVITY_FOR_RESULT_TRANSMIT_MULTI);
							((ChatActivity) mContext).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
						if(mPopupWindow != null)
						mPopupWindow.dismiss();
					}
				}
		}); 
	  } 
	}
	
	/**
	 * Conversation kind. setReadState treats 2 differently, making its unread label clickable, and
	 * the file detail screen receives this value.
	 */
	public void setReceiveType(int receiveType){
		this.receiveType = receiveType;
	}
	
	private LayoutParams getLayoutParams(){
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dip2px(mContext, 8);
		params.bottomMargin = DensityUtil.dip2px(mContext, 8);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}
	
	
	/**
	 * Accessors for the forward payload captured by the latest long press. The title, image-url,
	 * link and explain setters are also called by the interaction branch of onLongClick.
	 */
	public ArrayList<RichTextImage> getImagesTransmit() {
		return imagesTransmit;
	}

	public void setImagesTransmit(ArrayList<RichTextImage> imagesTransmit) {
		this.imagesTransmit = imagesTransmit;
	}

	public String getTitleTransmit() {
		return titleTransmit;
	}

	public void setTitleTransmit(String titleTransmit) {
		this.titleTransmit = titleTransmit;
	}

	public String getImageUrlTransmit() {
		return imageUrlTransmit;
	}

	public void setImageUrlTransmit(String imageUrlTransmit) {
		this.imageUrlTransmit = imageUrlTransmit;
	}

	public String getLinkTransmit() {
		return linkTransmit;
	}

	public void setLinkTransmit(String linkTransmit) {
		this.linkTransmit = linkTransmit;
	}

	public String getExplainTransmit() {
		return explainTransmit;
	}

	public void setExplainTransmit(String explainTransmit) {
		this.explainTransmit = explainTransmit;
	}

	public String getAddressTransmit() {
		return addressTransmit;
	}

	public void setAddressTransmit(String addressTransmit) {
		this.addressTransmit = addressTransmit;
	}

	public double getLatTransmit() {
		return latTransmit;
	}

	public void setLatTransmit(double latTransmit) {
		this.latTransmit = latTransmit;
	}

	public double getLngTransmit() {
		return lngTransmit;
	}

	public void setLngTransmit(double lngTransmit) {
		this.lngTransmit = lngTransmit;
	}

	public float getAccuracyTransmit() {
		return accuracyTransmit;
	}

	public void setAccuracyTransmit(float accuracyTransmit) {
		this.accuracyTransmit = accuracyTransmit;
	}

	/**
	 * First visible row and its top offset in pixels, recorded each time scrolling stops. Both are
	 * -1 until the first stop, and the host can read them through the getters below.
	 */
	private int stop_position = -1, stop_top = -1;

	public int getStop_position()
	{
		return stop_position;
	}

	public void setStop_position(int stop_position)
	{
		this.stop_position = stop_position;
	}

	public int getStop_top()
	{
		return stop_top;
	}

	public void setStop_top(int stop_top)
	{
		this.stop_top = stop_top;
	}

	public int getTransmitType() {
		return transmitType;
	}

	public void setTransmitType(int transmitType) {
		this.transmitType = transmitType;
	}

	/**
	 * Creates the GIF text renderer on first use and reuses it afterwards. Its lock and load-limit
	 * state is therefore shared by every row and by the scroll listener.
	 */
	private SetGifText getSetGifInstance(){	
		if(null == setGifText){
			setGifText = new SetGifText(mContext);
		}
		return setGifText;
	}

	/**
	 * Drops the ten oldest entries only when more than twenty remain: 25 messages become 15, while
	 * 20 stay untouched. The loop removes index 0 each time because every removal shifts the rest
	 * down.
	 */
	public void removeHeadMsg(){
		CAMLog.i("before remove mMsgList.size() = " + mMsgList.size());
		if(mMsgList.size() - 10 > 10){
			for (int i = 0; i < 10; i++) {
				mMsgList.remove(0);
			}
			notifyDataSetChanged();
		}
		CAMLog.i("after remove mMsgList.size() = " + mMsgList.size());
	}
	
	/**
	 * Replaces the backing list reference; lastTime is not recomputed from the new list.
	 */
	public void setMessageList(List<ChatMessage> msgList){
		mMsgList = msgList;
		notifyDataSetChanged();
	}
	
	public List<ChatMessage> getMessageList(){
		return mMsgList;
	}
	
	/**
	 * Empties the shared list in place without notifying the view, so the caller has to call
	 * notifyDataSetChanged for the rows to disappear.
	 */
	public void clear() {
		if (mMsgList != null) {
			mMsgList.clear();
		}
	}
	
	public String getTextTransmit() {
		return textTransmit;
	}

	public void setTextTransmit(String textTransmit) {
		this.textTransmit = textTransmit;
	}

	public FileBean getFileTransmit() {
		return fileTransmit;
	}

	public void setFileTransmit(FileBean fileTransmit) {
		this.fileTransmit = fileTransmit;
	}
	public PicInfo getPicTransmint() {
		return picTransmint;
	}

	public void setPicTransmint(PicInfo picTransmint) {
		this.picTransmint = picTransmint;
	}
	
	public String getContentTransmint() {
		return contentTransmint;
	}

	public void setContentTransmint(String contentTransmint) {
		this.contentTransmint = contentTransmint;
	}
	
	public int getStatusTransmit() {
		return statusTransmit;
	}

	public void setStatusTransmit(int statusTransmit) {
		this.statusTransmit = statusTransmit;
	}

	public byte[] getBitmapTransmit() {
		return bitmapTransmit;
	}

	public void setBitmapTransmit(byte[] bitmapTransmit) {
		this.bitmapTransmit = bitmapTransmit;
	}
	
	/**
	 * Finds the first message whose id matches either the server id or the temporary one and
	 * stores the server id on it. It then maps the forward status: 101 sets send state 3, which
	 * rows draw with the warning icon; 100 sets 1, which hides the indicator; anything else sets
	 * 0, the loading spinner. Finally it scrolls to the last row.
	 */
	public void updateTransmitTextPro(String msgId, String tempMsgId,int status){
		for (int i = 0; i < mMsgList.size(); i++) {
			if(msgId.equals(mMsgList.get(i).getMsgId()) || tempMsgId.equals(mMsgList.get(i).getMsgId())){
				mMsgList.get(i).setMsgId(msgId);
				if(status == 101){
					mMsgList.get(i).setIsSend(3);
				}else if(status == 100){
					mMsgList.get(i).setIsSend(1);
				}else{
					mMsgList.get(i).setIsSend(0);
				}
				notifyDataSetChanged();
				moveToLast();
				break;
			}
		}
	}
	
	/**
	 * Uses the same status mapping as updateTransmitTextPro but keeps the existing msgId, so a row
	 * found by its temporary id keeps that id.
	 */
	public void updateTransmitPicPro(String msgId, String tempMsgId,int status){
		for (int i = 0; i < mMsgList.size(); i++) {
			if(msgId.equals(mMsgList.get(i).getMsgId()) || tempMsgId.equals(mMsgList.get(i).getMsgId())){
				if(status == 101){
					mMsgList.get(i).setIsSend(3);
				}else if(status == 100){
					mMsgList.get(i).setIsSend(1);
				}else{
					mMsgList.get(i).setIsSend(0);
				}
				notifyDataSetChanged();
				moveToLast();
				break;
			}
		}
	}
	/**
	 * Rewrites the matching file message's content with the serialized FileBean and maps file
	 * status 3 to send state 3, 2 to 1 and any other status to 0. A non-empty newMsgId replaces
	 * the id. The status-4 step runs even when msgId is empty, so a finished file still refreshes
	 * every row that shows it.
	 */
	public void updateMsgFilePro(String msgId, FileBean fileBean, String newMsgId){
		if(!StringUtil.isEmpty(msgId)){
			for (int i = 0; i < mMsgList.size(); i++) {
				if(msgId.equals(mMsgList.get(i).getMsgId())){
					mMsgList.get(i).setContent(fileBean.toString());
					if(fileBean.getStatus() == 3){
						mMsgList.get(i).setIsSend(3);
					}else if(fileBean.getStatus() == 2){
						mMsgList.get(i).setIsSend(1);
					}else{
						mMsgList.get(i).setIsSend(0);
					}
					if(!StringUtil.isEmpty(newMsgId)){
						mMsgList.get(i).setMsgId(newMsgId);
					}
					notifyDataSetChanged();
					break;
				}
			}
		}
		if(fileBean.getStatus() == 4){
			updateFile4DownLoadSuccess(fileBean);
		}
	}
	/**
	 * Scans every file message (msgType 6) and replaces the content of each one whose parsed ossid
	 * equals the finished file's, so several copies of one file in the chat all update. It calls
	 * notifyDataSetChanged once per match.
	 */
	private void updateFile4DownLoadSuccess(FileBean fileBean) {
		for (int i = 0; i < mMsgList.size(); i++) {
			if(mMsgList.get(i).getMsgType() == 6){
				FileBean oldFileBean = JSONParseHelper.parseFileBody(mMsgList.get(i).getContent());
				if(oldFileBean != null && fileBean.getOssid().equals(oldFileBean.getOssid())){
					mMsgList.get(i).setContent(fileBean.toString());
					notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Type 1 sets the shared flag to isOper; any other type writes the parsed FileBean back
	 * unchanged. Content that does not parse leaves the message untouched, but the search still
	 * ends at the first id match.
	 */
	public void updateMsgFileYunOrShare(String msgId, int type, boolean isOper){
		if(StringUtil.isEmpty(msgId)){
			return;
		}
		for (int i = 0; i < mMsgList.size(); i++) {
			if(msgId.equals(mMsgList.get(i).getMsgId())){
				FileBean fileBean = JSONParseHelper.parseFileBody(mMsgList.get(i).getContent());
				if(fileBean != null){
					switch (type) {
					case 1:
						fileBean.setShared(isOper);
						break;
					default:
						break;
					}
					mMsgList.get(i).setContent(fileBean.toString());
					notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Finds the message by its current id, then applies the new id, new content and new send time
	 * when they are given. Status 101 marks it failed (3). Status 100 marks it sent (1) and, with
	 * isMoveToLast, moves it to the end of the list and scrolls there. Other statuses mark it
	 * sending (0). current still points at the same object after the move, so the send time lands
	 * on the moved message.
	 */
	public void updateMsgPicPro(String newMsgId, String msgId, int status, String msgContent, boolean isMoveToLast, long newSendTime){
		if(StringUtil.isEmpty(msgId)){
			return;
		}
		for (int i = 0; i < mMsgList.size(); i++) {
			if(msgId.equals(mMsgList.get(i).getMsgId())){
				ChatMessage current = mMsgList.get(i);
				if(!TextUtils.isEmpty(newMsgId)){
					mMsgList.get(i).setMsgId(newMsgId);
				}
				if(!StringUtil.isEmpty(msgContent)){
					mMsgList.get(i).setContent(msgContent);
				}
				if(status == 101){
					mMsgList.get(i).setIsSend(3);
				}else if(status == 100){
					mMsgList.get(i).setIsSend(1);
					if(isMoveToLast){
						ChatMessage chatMessage = mMsgList.get(i);
						mMsgList.remove(i);
						mMsgList.add(chatMessage);
					}
				}else{
					mMsgList.get(i).setIsSend(0);
				}
				if(newSendTime > 0){
					current.setSendTime(newSendTime);
				}
				notifyDataSetChanged();
				if(isMoveToLast && status == 100){
					moveToLast();
				}
				break;
			}
		}
	}
	
	/**
	 * Used by resend and its callback. Status 101 marks failure and 100 marks the message sent and
	 * moves it to the end of the list. Any other value, such as the 1 passed before a resend
	 * starts, shows the sending spinner (state 0).
	 */
	private void reSendUpdateMsgStatus(String msgId, int status, String msgContent){
		if(StringUtil.isEmpty(msgId)){
			return;
		}
		for (int i = 0; i < mMsgList.size(); i++) {
			if(msgId.equals(mMsgList.get(i).getMsgId())){
				if(status == 101){
					mMsgList.get(i).setIsSend(3);
				}else if(status == 100){
					mMsgList.get(i).setIsSend(1);
					ChatMessage chatMessage = mMsgList.get(i);
					mMsgList.remove(i);
					mMsgList.add(chatMessage);
				}else{
					mMsgList.get(i).setIsSend(0);
				}
				notifyDataSetChanged();
				if(status == 100){
					moveToLast();
				}
				break;
			}
		}
	}
	
	/**
	 * Appends a message and shows its timestamp when it comes more than MSG_INTERVAL after the
	 * previous append. For example, with lastTime 1,000,000 a send time of 1,130,000 is 130,000 ms
	 * later, which is above 120,000, so the time is shown.
	 */
	public void upDateMsg(ChatMessage chatMessage) {
		if(chatMessage.getSendTime() - lastTime > MSG_INTERVAL){
			chatMessage.setTimeVisible(true);
		}
		lastTime = chatMessage.getSendTime();
		mMsgList.add(chatMessage);
		notifyDataSetChanged();
	}
	
	/**
	 * Searches from the newest message backwards. If a message with this id is already present,
	 * only readState and readStateStr are copied onto the existing entry and -1 is returned.
	 * Otherwise the message is appended as in upDateMsg and 0 is returned, which lets callers tell
	 * an update from an append.
	 */
	public int newUpDateMsg(ChatMessage chatMessage) {
		if(mMsgList != null && mMsgList.size() > 0){
			for (int i = mMsgList.size() - 1; i >= 0; i--) {
				ChatMessage message = mMsgList.get(i);
				if(chatMessage.getMsgId().equals(message.getMsgId())){
					message.readState = chatMessage.readState;
					message.readStateStr = chatMessage.readStateStr;
					notifyDataSetChanged();
					return -1;
				}
			}
		}
		if(chatMessage.getSendTime() - lastTime > MSG_INTERVAL){
			chatMessage.setTimeVisible(true);
		}
		lastTime = chatMessage.getSendTime();
		mMsgList.add(chatMessage);
		notifyDataSetChanged();
		return 0;
	}
	
	/**
	 * Removes only the first message with this id and stops; an empty id or a missing list does
	 * nothing.
	 */
	public void delMsg(String msgId) {
		if(StringUtil.isEmpty(msgId) || mMsgList == null){
			return;
		}
		ChatMessage msg = null;
		for (int i = 0; i < mMsgList.size(); i++) {
			msg = mMsgList.get(i);
			if(msgId.equals(msg.getMsgId())){
				mMsgList.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}
	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a message across inserts or
		// removals.
		return position;
	}
	
	/**
	 * Must stay above the largest value getItemViewType returns (MSG_IS_HISTORY_SEND, 11), because
	 * the ListView keeps one recycle pool per type index.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}
	
	/**
	 * A recall overrides every other kind, and msgType 5 becomes a centred tip. isCome 1 selects
	 * the incoming layouts and isCome 0 or 2 the outgoing ones, with msgType 8, 6, 12 and 11
	 * choosing interaction, file, custom and history rows; any other isCome falls back to the tip
	 * layout. For example, an outgoing msgType 6 message returns MSG_IS_FILE_SEND (4).
	 */
	@Override
	public int getItemViewType(int position) {
		
		ChatMessage chatMessage = mMsgList.get(position);
		if(chatMessage.isRecall){
			return MSG_IS_RECALL;
		}else if(chatMessage.getMsgType() == 5){//提示类消息
			return MSG_IS_TIP;
		}else if(chatMessage.getIsCome() == 1){//别人发送来的消息
			int msgType = chatMessage.getMsgType();
			switch (msgType) {
			case 8:
				return MSG_IS_INTERACTION_COME;
			case 6:
				return MSG_IS_FILE_COME;
			case 12:
				return MSG_IS_CUSTOM_COME;
			case 11:
				return MSG_IS_HISTORY_COME;
			default:
				return MSG_IS_COME;
			}
		}else if(chatMessage.getIsCome() == 0 || chatMessage.getIsCome() == 2){//我发送的的消息
			int msgType = chatMessage.getMsgType();
			switch (msgType) {
			case 8:
				return MSG_IS_INTERACTION_SEND;
			case 6:
				return MSG_IS_FILE_SEND;
			case 12:
				return MSG_IS_CUSTOM_SEND;
			case 11:
				return MSG_IS_HISTORY_SEND;
			default:
			return MSG_IS_SEND;
			}
		}else{
			return MSG_IS_TIP;
		}
	}
	

	/**
	 * Inflates a layout and its holder when no recycled view is passed in; otherwise it reuses the
	 * holder tagged on convertView. The ListView recycles views only within one type, so each cast
	 * matches the holder created for that type. Every bind then resets visibility, listeners and
	 * widths explicitly, because a recycled row still carries the state of the message it showed
	 * before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = mMsgList.get(position);
		HistoryHolder historyHolder = null;
		ViewHolder viewHolder = null;
		FileHolder fileHolder = null;
		InteractionHolder interactionHolder = null;
		CustomHolder customHolder = null;
		RecallHolder recallHolder = null;
		// isIncoming covers only isCome 1; isCome 0 and 2 both count as the user's own messages in
		// the branches below.
		final boolean isIncoming = chatMessage.getIsCome() == 1;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case MSG_IS_SEND:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.chat_item_right, null);
				viewHolder.head = (CircleTextImageView) convertView.findViewById(R.id.chat_right_icon);
				viewHolder.time = (TextView) convertView.findViewById(R.id.chat_right_datetime);
				viewHolder.msg = (TextView) convertView.findViewById(R.id.chat_right_msg_tv);
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.chat_right_msg_pic);
				viewHolder.voiceImg = (ImageView) convertView.findViewById(R.id.voiceImg);
				viewHolder.addrText = (TextView)convertView.findViewById(R.id.chat_right_msg_loc_addr);
				viewHolder.voiceLength = (TextView)convertView.findViewById(R.id.chat_right_voice_length);
				viewHolder.unreadStatus = (ImageView)convertView.findViewById(R.id.chat_right_unread_status);
				viewHolder.progressBar = (ImageView) convertView.findViewById(R.id.chat_right_msg_progressbar);
				viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_right_msg_layout);
				viewHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				viewHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				viewHolder.readStatusTv = (TextView) convertView.findViewById(R.id.readStatusTv);
				viewHolder.locImg = (ImageView)convertView.findViewById(R.id.locImg);
				convertView.setTag(viewHolder);
				break;
			case MSG_IS_COME:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
				viewHolder.memberName = (TextView)convertView.findViewById(R.id.chat_left_groupmembername);
				viewHolder.head = (CircleTextImageView) convertView.findViewById(R.id.chat_left_icon);
				viewHolder.time = (TextView) convertView.findViewById(R.id.chat_left_datetime);
				viewHolder.msg = (TextView) convertView.findViewById(R.id.chat_left_msg_tv);
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.chat_left_msg_pic);
				viewHolder.voiceImg = (ImageView) convertView.findViewById(R.id.voiceImg);
				viewHolder.addrText = (TextView)convertView.findViewById(R.id.chat_left_msg_loc_addr);
				viewHolder.voiceLength = (TextView)convertView.findViewById(R.id.chat_left_voice_length);
				viewHolder.unreadStatus = (ImageView)convertView.findViewById(R.id.chat_left_unread_status);
				viewHolder.chatLeftLay = (RelativeLayout)convertView.findViewById(R.id.chat_left_big_layout);
				viewHolder.progressBar = (ImageView) convertView.findViewById(R.id.chat_left_msg_progressbar);
				viewHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_left_msg_layout);
				viewHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				viewHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				viewHolder.locImg = (ImageView)convertView.findViewById(R.id.locImg);
				convertView.setTag(viewHolder);
				break;
			case MSG_IS_TIP:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.chat_item_systip, null);
				viewHolder.time = (TextView) convertView.findViewById(R.id.chat_system_tip);
				viewHolder.time.setGravity(Gravity.CENTER);
				viewHolder.time.setPadding(paddingLeft, 0, paddingLeft, 0);
				convertView.setTag(viewHolder);
				break;
			case MSG_IS_FILE_COME:
				fileHolder = new FileHolder();
				convertView = mInflater.inflate(R.layout.chat_item_file_left, null);
				fileHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_file_left_icon);
				fileHolder.time = (TextView)convertView.findViewById(R.id.chat_file_left_datetime);
				fileHolder.memberName = (TextView)convertView.findViewById(R.id.chat_file_left_groupmembername);
				fileHolder.fileType = (ImageView)convertView.findViewById(R.id.chat_file_left_type_pic);
				fileHolder.fileName = (TextView)convertView.findViewById(R.id.chat_file_left_name_text);
				fileHolder.fileSize = (TextView)convertView.findViewById(R.id.chat_file_left_size_text);
				fileHolder.fileStatus = (TextView)convertView.findViewById(R.id.chat_file_left_status_text);
				fileHolder.progress = (ProgressBar)convertView.findViewById(R.id.chat_file_left_progress);
				fileHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_file_left_msg_layout);
				fileHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				fileHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				fileHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				convertView.setTag(fileHolder);
				break;
			case MSG_IS_FILE_SEND:
				fileHolder = new FileHolder();
				convertView = mInflater.inflate(R.layout.chat_item_file_right, null);
				fileHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_file_right_icon);
				fileHolder.time = (TextView)convertView.findViewById(R.id.chat_file_right_datetime);
				fileHolder.fileType = (ImageView)convertView.findViewById(R.id.chat_file_right_type_pic);
				fileHolder.fileName = (TextView)convertView.findViewById(R.id.chat_file_right_name_text);
				fileHolder.fileSize = (TextView)convertView.findViewById(R.id.chat_file_right_size_text);
				fileHolder.fileStatus = (TextView)convertView.findViewById(R.id.chat_file_right_status_text);
				fileHolder.progress = (ProgressBar)convertView.findViewById(R.id.chat_file_right_progress);
				fileHolder.failTip = (ImageView)convertView.findViewById(R.id.chat_file_right_msg_fail);
				fileHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_file_right_msg_layout);
				fileHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				fileHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				fileHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				fileHolder.readStatusTv = (TextView)convertView.findViewById(R.id.readStatusTv);
				convertView.setTag(fileHolder);
				break;
			case MSG_IS_INTERACTION_COME:
				interactionHolder = new InteractionHolder();
				convertView = mInflater.inflate(R.layout.chat_item_interaction_left, null);
				interactionHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_interaction_left_icon);
				interactionHolder.time = (TextView)convertView.findViewById(R.id.chat_interaction_left_datetime);
				interactionHolder.groutname = (TextView)convertView.findViewById(R.id.chat_interaction_left_groupmembername);
				interactionHolder.title = (TextView)convertView.findViewById(R.id.chat_interaction_left_name_text);
				interactionHolder.shareImg = (ImageView)convertView.findViewById(R.id.chat_interaction_left_type_pic);
				interactionHolder.explain = (TextView)convertView.findViewById(R.id.chat_interaction_left_status_text);
				interactionHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_interaction_left_msg_layout);
				interactionHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				interactionHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				interactionHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				convertView.setTag(interactionHolder);
				break;
			case MSG_IS_INTERACTION_SEND:
				interactionHolder = new InteractionHolder();
				convertView = mInflater.inflate(R.layout.chat_item_interaction_right, null);
				interactionHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_interaction_right_icon);
				interactionHolder.time = (TextView)convertView.findViewById(R.id.chat_interaction_right_datetime);
				interactionHolder.title = (TextView)convertView.findViewById(R.id.chat_interaction_right_name_text);
				interactionHolder.shareImg = (ImageView)convertView.findViewById(R.id.chat_interaction_right_type_pic);
				interactionHolder.explain = (TextView)convertView.findViewById(R.id.chat_interaction_right_status_text);
				interactionHolder.faildImg = (ImageView)convertView.findViewById(R.id.chat_interaction_right_msg_fail);
				interactionHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_interaction_right_msg_layout);
				interactionHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				interactionHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				interactionHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				interactionHolder.readStatusTv = (TextView)convertView.findViewById(R.id.readStatusTv);
				convertView.setTag(interactionHolder);
				break;
			case MSG_IS_CUSTOM_COME:
				customHolder = new CustomHolder();
				convertView = mInflater.inflate(R.layout.chat_item_custom_left, null);
				customHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_custom_left_icon);
				customHolder.time = (TextView)convertView.findViewById(R.id.chat_custom_left_datetime);
				customHolder.groupname = (TextView)convertView.findViewById(R.id.chat_custom_left_groupmembername);
				customHolder.typename = (TextView)convertView.findViewById(R.id.chat_custom_left_type_text);
				customHolder.title = (TextView)convertView.findViewById(R.id.chat_custom_left_title_text);
				customHolder.cusImg = (ImageView)convertView.findViewById(R.id.chat_custom_left_type_pic);
				customHolder.content = (TextView)convertView.findViewById(R.id.chat_custom_left_content_text);
				customHolder.filenum = (TextView)convertView.findViewById(R.id.chat_custom_left_file_num);
				customHolder.inscribe = (TextView)convertView.findViewById(R.id.chat_custom_left_inscribe);
				customHolder.inscribetime = (TextView)convertView.findViewById(R.id.chat_custom_left_inscribetime);
				customHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_custom_left_msg_layout);
				customHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				customHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				customHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				convertView.setTag(customHolder);
				break;
			case MSG_IS_CUSTOM_SEND:
				customHolder = new CustomHolder();
				convertView = mInflater.inflate(R.layout.chat_item_custom_right, null);
				customHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_custom_right_icon);
				customHolder.time = (TextView)convertView.findViewById(R.id.chat_custom_right_datetime);
				customHolder.typename = (TextView)convertView.findViewById(R.id.chat_custom_right_type_text);
				customHolder.title = (TextView)convertView.findViewById(R.id.chat_custom_right_title_text);
				customHolder.cusImg = (ImageView)convertView.findViewById(R.id.chat_custom_right_type_pic);
				customHolder.content = (TextView)convertView.findViewById(R.id.chat_custom_right_content_text);
				customHolder.filenum = (TextView)convertView.findViewById(R.id.chat_custom_right_file_num);
				customHolder.inscribe = (TextView)convertView.findViewById(R.id.chat_custom_right_inscribe);
				customHolder.inscribetime = (TextView)convertView.findViewById(R.id.chat_custom_right_inscribetime);
				customHolder.faildImg = (ImageView)convertView.findViewById(R.id.chat_custom_right_msg_fail);
				customHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_custom_right_msg_layout);
				customHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				customHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				customHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				customHolder.readStatusTv = (TextView)convertView.findViewById(R.id.readStatusTv);
				convertView.setTag(customHolder);
				break;
			case MSG_IS_RECALL:
				recallHolder = new RecallHolder();
				convertView = mInflater.inflate(R.layout.chat_item_recall, null);
				recallHolder.time = (TextView) convertView.findViewById(R.id.timeTv);
				recallHolder.content = (TextView) convertView.findViewById(R.id.recallTv);
				convertView.setTag(recallHolder);
				break;
			case MSG_IS_HISTORY_COME:
				historyHolder = new HistoryHolder();
				convertView = mInflater.inflate(R.layout.chat_item_history_left, null);
				historyHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_custom_left_icon);
				historyHolder.time = (TextView)convertView.findViewById(R.id.chat_custom_left_datetime);
				historyHolder.groupname = (TextView)convertView.findViewById(R.id.chat_custom_left_groupmembername);
				historyHolder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
				historyHolder.historyLay = (LinearLayout)convertView.findViewById(R.id.historyLay);
				historyHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_custom_left_msg_layout);	
				historyHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				historyHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				historyHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				convertView.setTag(historyHolder);
				break;
			case MSG_IS_HISTORY_SEND:
				historyHolder = new HistoryHolder();
				convertView = mInflater.inflate(R.layout.chat_item_history_right, null);
				historyHolder.head = (CircleTextImageView)convertView.findViewById(R.id.chat_custom_right_icon);
				historyHolder.time = (TextView)convertView.findViewById(R.id.chat_custom_right_datetime);
				historyHolder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
				historyHolder.historyLay = (LinearLayout)convertView.findViewById(R.id.historyLay);
				historyHolder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.chat_custom_right_msg_layout);
				historyHolder.selectLay = (RelativeLayout) convertView.findViewById(R.id.selectLay);
				historyHolder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				historyHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.itemLay);
				historyHolder.readStatusTv = (TextView)convertView.findViewById(R.id.readStatusTv);
				convertView.setTag(historyHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case MSG_IS_SEND:
				viewHolder = (ViewHolder) convertView.getTag();
				break;			
			case MSG_IS_COME:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case MSG_IS_TIP:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case MSG_IS_FILE_COME:
				fileHolder = (FileHolder) convertView.getTag();
				break;
			case MSG_IS_FILE_SEND:
				fileHolder = (FileHolder) convertView.getTag();
				break;
			case MSG_IS_INTERACTION_COME:
				interactionHolder = (InteractionHolder) convertView.getTag();
				break;
			case MSG_IS_INTERACTION_SEND:
				interactionHolder = (InteractionHolder) convertView.getTag();
				break;
			case MSG_IS_CUSTOM_COME:
				customHolder = (CustomHolder) convertView.getTag();
				break;
			case MSG_IS_CUSTOM_SEND:
				customHolder = (CustomHolder) convertView.getTag();
				break;
			case MSG_IS_RECALL:
				recallHolder = (RecallHolder) convertView.getTag();
				break;
			case MSG_IS_HISTORY_COME:
				historyHolder = (HistoryHolder) convertView.getTag();
				break;
			case MSG_IS_HISTORY_SEND:
				historyHolder = (HistoryHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case MSG_IS_SEND:
		case MSG_IS_COME:
			// The tag is the same send-time-plus-position string that setSpannableText receives
			// below.
			viewHolder.msg.setTag(String.valueOf(chatMessage.getSendTime())+position);
			showNormalMsgPro(chatMessage, viewHolder);
			showNormalMsgTime(chatMessage, viewHolder, position);
			// Sender names are shown for incoming messages in conversations of receive type 2 or
			// 3.
			if(isIncoming && (chatMessage.getReceiveType() == 3 || chatMessage.getReceiveType() == 2)){
				viewHolder.memberName.setVisibility(View.VISIBLE);
				viewHolder.memberName.setText(chatMessage.getSenderName());
			}
			showNormalMsgHead(chatMessage, viewHolder, position, isIncoming);
			// In multi-select mode, tapping itemLay toggles this message's selection.
			viewHolder.itemLay.setOnClickListener(new MulListener(chatMessage));
			// Inner switch on msgType: 1 is text, 1997 rich text, 2 picture, 3 voice, 4 location,
			// and the default branch renders any other type as plain text. Each branch hides the
			// views of the other kinds because one holder serves all of them.
			switch (chatMessage.getMsgType()) {
				case 1:
					viewHolder.unreadStatus.setVisibility(View.GONE);
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.voiceImg.setVisibility(View.GONE);
					viewHolder.addrText.setVisibility(View.GONE);
					viewHolder.locImg.setVisibility(View.GONE);
					viewHolder.voiceLength.setVisibility(View.GONE);
					viewHolder.msg.setVisibility(View.VISIBLE);
					// Text messages get the full copy, forward and recall popup through
					// MsgLongClickListener; the default branch uses WordMsgLongClickListener
					// instead.
					viewHolder.msg.setOnLongClickListener(new MsgLongClickListener(chatMessage, TRANSMIT_TEXT));
					viewHolder.msg.setMovementMethod(new LinkMovementClickMethod());
					// Resets the bubble to wrap content, undoing a fixed width that a recycled
					// voice row may have set.
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
					if(isIncoming){
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
					}else{
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r_selector);
					}
					getSetGifInstance().setSpannableText(viewHolder.msg, chatMessage.getContent(), String.valueOf(chatMessage.getSendTime())+position, position,mListView);
					// Only the user's own messages in send state 3 turn the text into a resend
					// button; every other text row gets the selection toggle.
					if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {//发送失败的消息点击重发
						viewHolder.msg.setOnClickListener(new ReSendOnClickListener(chatMessage));
					} else {
						viewHolder.msg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v){
								if(isMultiSelect){
						        	if(selectMap.containsKey(chatMessage.getMsgId())){
						        		selectMap.remove(chatMessage.getMsgId());
						        	}else{
						        		selectMap.put(chatMessage.getMsgId(), chatMessage);
						        	}
									adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
									notifyDataSetChanged();
						        }
							}
						});
					}
					viewHolder.contentLayout.setOnClickListener(null);
					if(isMultiSelect){
						viewHolder.selectLay.setVisibility(View.VISIBLE);
						if(selectMap.containsKey(chatMessage.getMsgId())){
							viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
						}else{
						    viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
						}
					
					}else{
						viewHolder.selectLay.setVisibility(View.GONE);
					}
					break;
				// Rich text renders its text through the GIF renderer first and then hands text
				// and images to RichTextLoader. Taps on the bubble only matter in multi-select.
				case 1997://图文混排消息
					viewHolder.unreadStatus.setVisibility(View.GONE);
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.voiceImg.setVisibility(View.GONE);
					viewHolder.addrText.setVisibility(View.GONE);
					viewHolder.locImg.setVisibility(View.GONE);
					viewHolder.voiceLength.setVisibility(View.GONE);
					viewHolder.msg.setVisibility(View.VISIBLE);
					viewHolder.msg.setMovementMethod(new LinkMovementClickMethod());
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
					if(isIncoming){
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
					}else{
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r_selector);
					}
					if(!StringUtil.isEmpty(chatMessage.getText())){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							// The popup receives status 1 for incoming messages and the real send
							// state for the user's own. The listener is attached only when there
							// is text, and only from API 11.
							viewHolder.msg.setOnLongClickListener(new MsgLongClickListener(chatMessage, !isIncoming ? chatMessage.getIsSend() : 1, TRANSMIT_RICHTEXT));
						}
						getSetGifInstance().setSpannableText(viewHolder.msg, chatMessage.getText(), String.valueOf(chatMessage.getSendTime())+position, position,mListView);
					}
					// RichTextLoader receives clickRichTextImageHandler, through which image taps
					// come back for preview or selection.
					new RichTextLoader(mContext, viewHolder.msg, chatMessage.getText(), chatMessage.getTextImages(), clickRichTextImageHandler, chatMessage).loadContent();
					if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {
						viewHolder.msg.setOnClickListener(new ReSendOnClickListener(chatMessage));
					} else {
						viewHolder.msg.setOnClickListener(null);
					}
					viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isMultiSelect){
					        	if(selectMap.containsKey(chatMessage.getMsgId())){
					        		selectMap.remove(chatMessage.getMsgId());
					        	}else{
					        		selectMap.put(chatMessage.getMsgId(), chatMessage);
					        	}
								adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
								notifyDataSetChanged();
					        }
						}
					});
					viewHolder.contentLayout.setOnLongClickListener(null);
					if(isMultiSelect){
						viewHolder.selectLay.setVisibility(View.VISIBLE);
						if(selectMap.containsKey(chatMessage.getMsgId())){
							viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
						}else{
						    viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
						}
					}else{
						viewHolder.selectLay.setVisibility(View.GONE);
					}
					break;
				default:
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.voiceImg.setVisibility(View.GONE);
					viewHolder.addrText.setVisibility(View.GONE);
					viewHolder.locImg.setVisibility(View.GONE);
					viewHolder.voiceLength.setVisibility(View.GONE);
					viewHolder.unreadStatus.setVisibility(View.GONE);
					viewHolder.msg.setVisibility(View.VISIBLE);
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
					if(isIncoming){
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
					}else{
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r_selector);
					}

					getSetGifInstance().setSpannableText(viewHolder.msg, chatMessage.getContent(), String.valueOf(chatMessage.getSendTime())+position, position,mListView);
					if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {
						viewHolder.msg.setOnClickListener(new ReSendOnClickListener(chatMessage));
					} else {
						viewHolder.msg.setOnClickListener(null);
					}
					viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isMultiSelect){
					        	if(selectMap.containsKey(chatMessage.getMsgId())){
					        		selectMap.remove(chatMessage.getMsgId());
					        	}else{
					        		selectMap.put(chatMessage.getMsgId(), chatMessage);
					        	}
								adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
								notifyDataSetChanged();
					        }
						}
					});
					viewHolder.contentLayout.setOnLongClickListener(null);
					// WordMsgLongClickListener offers copying only and does not fill the forward
					// fields.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
						viewHolder.msg.setOnLongClickListener(new WordMsgLongClickListener(chatMessage));
					}
					if(isMultiSelect){
						viewHolder.selectLay.setVisibility(View.VISIBLE);
						if(selectMap.containsKey(chatMessage.getMsgId())){
							viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
						}else{
						    viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
						}
					}else{
						viewHolder.selectLay.setVisibility(View.GONE);
					}
					break;
			// Picture rows show only the image view, without a bubble background.
			case 2:
				viewHolder.unreadStatus.setVisibility(View.GONE);
				viewHolder.msg.setVisibility(View.GONE);
				viewHolder.addrText.setVisibility(View.GONE);
				viewHolder.locImg.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.voiceImg.setVisibility(View.GONE);
				viewHolder.voiceLength.setVisibility(View.GONE);
				viewHolder.contentLayout.setBackgroundDrawable(null);
				viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
				PicInfo picInfo = null;
				// Picture info is parsed with the sender's id for incoming messages and with the
				// user's own id otherwise.
				if(isIncoming)
					picInfo = JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent(), chatMessage.getSenderId());
				else
					picInfo = JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent(), CAMApp.getInstance().getSelfId());
				// Incoming pictures pass send status 1 to the popup; own pictures pass their real
				// send state.
				viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage, picInfo, isIncoming ? 1 : chatMessage.getIsSend(), TRANSMIT_PIC));
				// A bitmap stored on the message is deserialized and shown directly. Otherwise
				// mImageWorker loads the small variant for this position.
				if(chatMessage.getBitmap() != null){
					viewHolder.imageView.setImageBitmap(BitmapSerialUtil.deSerialBitmap(chatMessage.getBitmap()));
				}else{
					mImageWorker.loadImage(position, picInfo, viewHolder.imageView, null, "small", null, 4);
				}
				
				if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {
					viewHolder.contentLayout.setOnClickListener(new ReSendOnClickListener(chatMessage));
				} else {
					// Outside the failed case, a tap opens the preview gallery at this picture's
					// name.
					viewHolder.contentLayout.setOnClickListener(new PicPreViewOnClickListener(picInfo.getPicName(),chatMessage));
				}
				if(isMultiSelect){
					viewHolder.selectLay.setVisibility(View.VISIBLE);
					if(selectMap.containsKey(chatMessage.getMsgId())){
						viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
					}else{
					   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
					}
				}else{
				   viewHolder.selectLay.setVisibility(View.GONE);
				}
				break;
			// Voice rows show the wave icon and an optional length label; the bubble width follows
			// the recording length.
			case 3:
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.voiceImg.setVisibility(View.VISIBLE);
				viewHolder.addrText.setVisibility(View.GONE);
				viewHolder.locImg.setVisibility(View.GONE);
				viewHolder.msg.setVisibility(View.GONE);
				if(isIncoming){
					viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
				}else{
					viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r_selector);
				}
				viewHolder.contentLayout.setOnLongClickListener(null);
				// Voice playback and popup listeners need the host ChatActivity, so in any other
				// context voice rows get no play, resend or popup listener here.
				if(mContext instanceof ChatActivity){
					if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {
						viewHolder.contentLayout.setOnClickListener(new ReSendOnClickListener(chatMessage));
					} else {
						viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage,TRANSMIT_VOICE));
						if(isMultiSelect){
							viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(selectMap.containsKey(chatMessage.getMsgId())){
						        		selectMap.remove(chatMessage.getMsgId());
						        	}else{
						        		selectMap.put(chatMessage.getMsgId(), chatMessage);
						        	}
									adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
									notifyDataSetChanged();
								}
							});
						}else{
							viewHolder.contentLayout.setOnClickListener(new VoicePlayClickListener(chatMessage, viewHolder.voiceImg, viewHolder.unreadStatus, this, (ChatActivity)mContext));
						}
					}
					// The playing animation is started only on the row whose id equals
					// ChatActivity.playMsgId while VoicePlayClickListener reports playback. Every
					// other row gets the static first frame for its side.
					if(((ChatActivity)mContext).playMsgId != null &&
							((ChatActivity)mContext).playMsgId.equals(chatMessage.getMsgId()) &&
							VoicePlayClickListener.isPlaying){
						if(chatMessage.getIsCome() == 1){
							viewHolder.voiceImg.setImageResource(R.anim.voice_from_icon);
						}else{
							viewHolder.voiceImg.setImageResource(R.anim.voice_to_icon);
						}
						AnimationDrawable voiceAnimation = (AnimationDrawable) viewHolder.voiceImg.getDrawable();
						voiceAnimation.start();
					}else{
						if(chatMessage.getIsCome() == 1){
							viewHolder.voiceImg.setImageResource(R.drawable.chat_voice_l0);
						}else{
							viewHolder.voiceImg.setImageResource(R.drawable.chat_voice_r0);
						}
					}
				}
				// The unread dot shows for incoming voice messages whose isRead is 0 or 2.
				if(isIncoming && (chatMessage.getIsRead() == 2 || chatMessage.getIsRead() == 0)){
					viewHolder.unreadStatus.setVisibility(View.VISIBLE);
				}else{
					viewHolder.unreadStatus.setVisibility(View.GONE);
				}
				VoiceBody body = null;
				if(isIncoming)
					body = JSONParseHelper.parseVoiceBodyFromArrayString(chatMessage.getContent(), chatMessage.getSenderId());
				else
					body = JSONParseHelper.parseVoiceBodyFromArrayString(chatMessage.getContent(), CAMApp.getInstance().getSelfId());
				// Own voice messages in send state 0 or 3 hide the length label, which reads like
				// 12" when shown. The bubble width grows with the length through
				// getVoiceViewWidth; a missing body or a zero length falls back to wrap content.
				if(null != body && body.getLength() > 0){
					if (chatMessage.getIsCome() == 0 && (chatMessage.getIsSend() == 0 || chatMessage.getIsSend() == 3)) {
						viewHolder.voiceLength.setVisibility(View.GONE);
					} else {
						viewHolder.voiceLength.setVisibility(View.VISIBLE);
					}
					viewHolder.voiceLength.setText(String.valueOf(body.getLength()) + "\"");
					viewHolder.contentLayout.setLayoutParams(getVoiceContentLayParams(viewHolder.contentLayout, getVoiceViewWidth(body.getLength())));
				}else{
					viewHolder.voiceLength.setVisibility(View.GONE);
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
				}
				if(isMultiSelect){
					viewHolder.selectLay.setVisibility(View.VISIBLE);
					if(selectMap.containsKey(chatMessage.getMsgId())){
						viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
					}else{
					   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
					}
				}else{
				   viewHolder.selectLay.setVisibility(View.GONE);
				}
				break;
			// Location rows show the address and a map thumbnail. A message without a parsed
			// location shows a fallback text instead.
			case 4:
				if(chatMessage.getLocation()!= null){
					viewHolder.msg.setVisibility(View.GONE);
					viewHolder.unreadStatus.setVisibility(View.GONE);
					viewHolder.voiceLength.setVisibility(View.GONE);
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.voiceImg.setVisibility(View.GONE);
					viewHolder.locImg.setVisibility(View.VISIBLE);
					viewHolder.addrText.setVisibility(View.VISIBLE);
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
					if(isIncoming){
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
					}else{
						viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r2_selector);
					}
					String addr = chatMessage.getLocation().getAddress();
					float accuracy = chatMessage.getLocation().getAccuracy();
					double lat = chatMessage.getLocation().getLatitude();
					double lng = chatMessage.getLocation().getLongitude();
					viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage, addr, accuracy, lat, lng, TRANSMIT_LOCATION));
					if (!StringUtil.isEmpty(chatMessage.getLocation().getAddress())){
						viewHolder.addrText.setText(chatMessage.getLocation().getAddress());
					}else{
						viewHolder.addrText.setText("无位置信息");
					}
					// The map thumbnail comes from getStaticMapUrl for the stored coordinates, and
					// the address view is passed to the worker together with the position.
					mImageWorker.loadImage(getStaticMapUrl(chatMessage.getLocation().getLatitude(), chatMessage.getLocation().getLongitude()), viewHolder.locImg, viewHolder.addrText, position, true);
					// Failed own location messages resend from both the bubble and the map image.
					if (chatMessage.getIsCome() == 0 && chatMessage.getIsSend() == 3) {
						viewHolder.contentLayout.setOnClickListener(new ReSendOnClickListener(chatMessage));
						viewHolder.locImg.setOnClickListener(new ReSendOnClickListener(chatMessage));
					} else {
						viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goLocationViewActivity(chatMessage);
							}
						});
						viewHolder.locImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goLocationViewActivity(chatMessage);
							}
						});
					}
				}else{
					viewHolder.msg.setVisibility(View.VISIBLE);
					viewHolder.imageView.setVisibility(View.GONE);
					viewHolder.voiceImg.setVisibility(View.GONE);
					viewHolder.addrText.setVisibility(View.GONE);
					viewHolder.locImg.setVisibility(View.GONE);
					viewHolder.unreadStatus.setVisibility(View.GONE);
					viewHolder.msg.setText("未取到位置");
					viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isMultiSelect){
					        	if(selectMap.containsKey(chatMessage.getMsgId())){
					        		selectMap.remove(chatMessage.getMsgId());
					        	}else{
					        		selectMap.put(chatMessage.getMsgId(), chatMessage);
					        	}
								adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
								notifyDataSetChanged();
					        }
						}
					});	
					viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isMultiSelect){
					        	if(selectMap.containsKey(chatMessage.getMsgId())){
					        		selectMap.remove(chatMessage.getMsgId());
					        	}else{
					        		selectMap.put(chatMessage.getMsgId(), chatMessage);
					        	}
								adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
								notifyDataSetChanged();
					        }
						}
					});
					viewHolder.contentLayout.setLayoutParams(getToContentLayoutParams(viewHolder.contentLayout));
				}
				if(isMultiSelect){
					viewHolder.selectLay.setVisibility(View.VISIBLE);
					if(selectMap.containsKey(chatMessage.getMsgId())){
						viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
					}else{
					   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
					}
				}else{
				   viewHolder.selectLay.setVisibility(View.GONE);
				}
				break;
			}
			// Own messages of every normal kind end with the read-state label.
			if(!isIncoming){
				setReadState(viewHolder.readStatusTv, chatMessage);
			}
			break;
		// Tip text wraps inside 80% of the screen width when it is wider than that. On a
		// 1080-pixel screen the limit is 864 pixels, so text measuring 900 becomes multi-line at
		// width 864, while shorter text keeps wrap content. The shared params object is edited and
		// reapplied for every tip row.
		case MSG_IS_TIP:
			viewHolder.time.setText(chatMessage.getContent());
			int measuredW = (int) viewHolder.time.getPaint().measureText(viewHolder.time.getText().toString());
			if(measuredW > (int)(CAMApp.getInstance().getProportion().screenW * 0.8)){
				viewHolder.time.setSingleLine(false);
				params.width= (int) (CAMApp.getInstance().getProportion().screenW * 0.8);
				viewHolder.time.setLayoutParams(params);
			}else{
				params.width= LayoutParams.WRAP_CONTENT;
				viewHolder.time.setLayoutParams(params);
			}
			break;
		// Incoming and outgoing file rows share one renderer, which checks isIncoming itself.
		case MSG_IS_FILE_COME: 
			showFileTypeMsg(chatMessage, fileHolder, isIncoming, position);
			break;
		case MSG_IS_FILE_SEND: 
			showFileTypeMsg(chatMessage, fileHolder, isIncoming, position);
			break;
		case MSG_IS_INTERACTION_COME: 
			// A JSON error in the content is printed, and the row is returned partly filled.
			try {
				showInterationTypeMsg(chatMessage, interactionHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_IS_INTERACTION_SEND: 
			try {
				// Outgoing interaction and custom rows first set their failure icon from the send
				// state.
				showInteractionMsgPro(chatMessage, interactionHolder.faildImg);
				showInterationTypeMsg(chatMessage, interactionHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_IS_CUSTOM_COME: 
			try {
				showCustomTypeMsg(chatMessage, customHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_IS_CUSTOM_SEND: 
			try {
				showInteractionMsgPro(chatMessage, customHolder.faildImg);
				showCustomTypeMsg(chatMessage, customHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_IS_RECALL:
			// Own recalls (isCome 0 or 2) of text messages get a clickable re-edit suffix while
			// the recall is under five minutes old (1000 × 60 × 5 = 300000 ms). A recall done six
			// minutes ago shows only RECALL_MSG_SEND.
			boolean isRecallMe = (chatMessage.getIsCome() == 0 || chatMessage.getIsCome() == 2);
			if(isRecallMe){
				if(chatMessage.getMsgType() == 1 && System.currentTimeMillis() - chatMessage.recallTime <= 1000 * 60 * 5){
					String stringWithLink = RECALL_MSG_SEND + EDI_TAGAIN_MSG;
					SpannableStringBuilder spanString = new SpannableStringBuilder(stringWithLink);
					// The three spans cover only the suffix, from RECALL_MSG_SEND.length() to the
					// end of the string.
					spanString.setSpan(new TextViewURLSpan(chatMessage), RECALL_MSG_SEND.length(), stringWithLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new StyleSpan(Typeface.NORMAL), RECALL_MSG_SEND.length(), stringWithLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.about_privacy)), RECALL_MSG_SEND.length(), stringWithLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					recallHolder.content.setText(spanString);
					// LinkMovementMethod is what routes taps on the TextView to the ClickableSpan.
					recallHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				}else{
					recallHolder.content.setText(RECALL_MSG_SEND);
				}
			}else{
				String recallContent;
				// Other people's recalls quote the sender name in type-2 conversations and the
				// conversation's user name otherwise.
				if (chatMessage.getReceiveType() == 2) {
					recallContent = "“"+chatMessage.getSenderName() + "”" + RECALL_MSG_COME;
				}else {
					recallContent = "“"+chatMessage.getUserName() + "”" + RECALL_MSG_COME;
				}
				recallHolder.content.setText(recallContent);
			}
			// Uses the same timestamp rule as showNormalMsgTime.
			if(position == 0){
				recallHolder.time.setText(TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(), true));
				recallHolder.time.setVisibility(View.VISIBLE);
			}else{
				if(TimeUtil.isCloseEnough(chatMessage.getSendTime(), mMsgList.get(position - 1).getSendTime())){
					recallHolder.time.setVisibility(View.GONE);
				}else{
					recallHolder.time.setText(TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(), true));
					recallHolder.time.setVisibility(View.VISIBLE);
				}
			}
			break;
		case MSG_IS_HISTORY_COME: 
			try {
				showHistoryTypeMsg(chatMessage, historyHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MSG_IS_HISTORY_SEND:
			try {
				showHistoryTypeMsg(chatMessage, historyHolder, isIncoming, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * 普通消息的时间显示
	 * @param chatMessage 消息
	 * @param viewHolder 负责显示的ViewHolder
	 * @param position 消息所在的位置
	 */
	private void showNormalMsgTime(ChatMessage chatMessage, ViewHolder viewHolder, int position){
		// The first row always shows its time. Later rows show it only when TimeUtil.isCloseEnough
		// finds the previous row's send time not close, so a run of close messages shares one
		// stamp.
		if(position == 0){
			viewHolder.time.setText(TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(), true));
			viewHolder.time.setVisibility(View.VISIBLE);
		}else{
			if(TimeUtil.isCloseEnough(chatMessage.getSendTime(), mMsgList.get(position - 1).getSendTime())){
				viewHolder.time.setVisibility(View.GONE);
			}else{
				viewHolder.time.setText(TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(), true));
				viewHolder.time.setVisibility(View.VISIBLE);
			}
		}
	}
	

	
	/**
	 * 普通消息头像的显示 
	 * @param chatMessage 消息
	 * @param viewHolder 负责显示的ViewHolder
	 * @param position 消息所在的位置
	 * @param isIncoming 是否来自对方
	 */
	private void showNormalMsgHead(ChatMessage chatMessage, ViewHolder viewHolder, int position, boolean isIncoming){
		// Looks up the avatar in the tenant's staff map, by sender id for incoming messages and by
		// the user's own id otherwise. An incoming head opens the profile on tap and the call
		// dialog on long press; the own head only opens the profile.
		Staff staff = null;
		viewHolder.head.setTextColor(Color.WHITE);
		AvatarImage avatarImage = null;
		if(isIncoming){
			if(!StringUtil.isEmpty(chatMessage.getSenderId())){
				staff = (Staff) CAMApp.getInstance().getStaffMap(
						CAMApp.getInstance().getTenant(), false)
						.get(chatMessage.getSenderId());
				if(staff != null){
					avatarImage = staff.getIconCustom();
				}
				viewHolder.head.setOnClickListener(new HeadOnClickListener(chatMessage.getSenderId(), chatMessage));
				viewHolder.head.setOnLongClickListener(new HeadOnLongClickListener(chatMessage.getSenderId()));
			}
		}else{
			staff = (Staff) CAMApp.getInstance().getStaffMap(
					CAMApp.getInstance().getTenant(), false)
					.get(CAMApp.getInstance().getSelfId());
			if(staff != null){
				avatarImage = staff.getIconCustom();
			}
			viewHolder.head.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance().getSelfId(), chatMessage));
			viewHolder.head.setOnLongClickListener(null);
		}
		// Avatar type 0 draws a text circle with the first palette entry. Type 1 draws a text
		// circle whose colour index is the avatar name read as a number minus one, so the name "3"
		// uses entry 2. Type 2 loads an image.
		if (null != avatarImage) {
			viewHolder.head.setTag(Integer.valueOf(position));
			// Text avatars show at most the last two characters: a five-character name "ABCDE"
			// becomes "DE".
			String defaultName = staff.getName();
			if(staff.getName().length() > 2){
				defaultName= staff.getName().substring(staff.getName().length() - 2);
			}
			switch (avatarImage.getType()) {
			case 0:
				viewHolder.head.setFillColor(CAMApp.osFaceImg[0]);
				viewHolder.head.setText(defaultName);
				break;
			case 1:
				viewHolder.head.setText(defaultName);
				viewHolder.head.setFillColor(mContext.getResources().getColor(CAMApp.osFaceImg[(Integer.valueOf(avatarImage.getName()) - 1)]));
				viewHolder.head.setImageDrawable(null);
				break;
			case 2:
				viewHolder.head.setText("");
				setHeadImage(viewHolder.head, avatarImage, position, staff.getId(), staff);
				break;
			default:
				break;
			}
		}else{
			// Without an avatar record the sender id is looked up again. A known staff member gets
			// a text circle, and an unknown one gets the default head image.
			Staff staff2 = (Staff) CAMApp.getInstance().getStaffMap(
					CAMApp.getInstance().getTenant(), false)
					.get(chatMessage.getSenderId());
			if(staff2 != null){
				String defaultName = staff2.getName();
				if(defaultName.length() > 2){
					 defaultName = defaultName.substring(defaultName.length() -2);
				}
				viewHolder.head.setFillColor(CAMApp.osFaceImg[0]);
				viewHolder.head.setText(defaultName);
			}else{
				viewHolder.head.setText("");
				viewHolder.head.setImageResource(R.drawable.chat_default_head);
			}
		}
	}
	
	/**
	 * Clickable span for "re-edit" on a recalled message. A click posts RECALL_ADAPTER_EDIT with
	 * the message to adapterHandler.
	 */
	class TextViewURLSpan extends ClickableSpan{
		private ChatMessage chatMessage;
		
		public TextViewURLSpan(ChatMessage chatMessage){
			this.chatMessage = chatMessage;
		}
		
		/**
		 * The empty override keeps ClickableSpan from applying its default link colour and
		 * underline, so the ForegroundColorSpan set in getView decides the look.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
		}
		
		@Override
		public void onClick(View widget) {
			if(adapterHandler != null){
				Message msg = new Message();
				msg.what = ChatActivity.RECALL_ADAPTER_EDIT;
				msg.obj = chatMessage;
				adapterHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 文件消息头像的显示 
	 * @param chatMessage 消息
	 * @param viewHolder 负责显示的ViewHolder
	 * @param position 消息所在的位置
	 * @param isIncoming 是否来自对方
	 */
	private void showFileMsgHead(ChatMessage chatMessage, FileHolder viewHolder, int position, boolean isIncoming){
		Staff staff = null;
		AvatarImage avatarImage = null;
		if(isIncoming){
			if(!StringUtil.isEmpty(chatMessage.getSenderId())){
				staff = (Staff) CAMApp.getInstance().getStaffMap(
							CAMApp.getInstance().getTenant(), false)
							.get(chatMessage.getSenderId());
				if(staff != null){
					avatarImage = staff.getIconCustom();
				}
				viewHolder.head.setOnClickListener(new HeadOnClickListener(chatMessage.getSenderId(), chatMessage));
				viewHolder.head.setOnLongClickListener(new HeadOnLongClickListener(chatMessage.getSenderId()));
			}
		}else{
			staff = (Staff) CAMApp.getInstance().getStaffMap(
						CAMApp.getInstance().getTenant(), false)
						.get(CAMApp.getInstance().getSelfId());
			if(staff != null){
				avatarImage = staff.getIconCustom();
			}
			viewHolder.head.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance().getSelfId(), chatMessage));
			viewHolder.head.setOnLongClickListener(null);
		}
		// Uses the same avatar types as showNormalMsgHead. A missing avatar goes straight to the
		// default head without a second lookup, and the text colour is set per type.
		if (null != avatarImage) {
			String defaultName = staff.getName();
			if(staff.getName().length() > 2){
				defaultName= staff.getName().substring(staff.getName().length() - 2);
			}
			viewHolder.head.setTag(Integer.valueOf(position));
			switch (avatarImage.getType()) {
			case 0:
				viewHolder.head.setFillColor(CAMApp.osFaceImg[0]);
				viewHolder.head.setText(defaultName);
				viewHolder.head.setTextColor(Color.WHITE);
				break;
			case 1:
				viewHolder.head.setText(defaultName);
				viewHolder.head.setTextColor(Color.WHITE);
				viewHolder.head.setFillColor(mContext.getResources().getColor(CAMApp.osFaceImg[(Integer.valueOf(avatarImage.getName()) - 1)]));
				viewHolder.head.setImageDrawable(null);
				break;
			case 2:
				viewHolder.head.setText("");
				setHeadImage(viewHolder.head, avatarImage, position, staff.getId(), staff);
				break;
			default:
				break;
			}
		}else{
			viewHolder.head.setText("");
			viewHolder.head.setImageResource(R.drawable.chat_default_head);
		}
	}
	
	/**
	 * Only isCome 0 rows show send progress. State 0 starts the looping loading animation, 1 hides
	 * the indicator and 3 shows the warning icon, while other states leave the view as it was; the
	 * icon is sized to 15dp square first.
	 */
	private void showNormalMsgPro(ChatMessage chatMessage,	ViewHolder viewHolder) {
		if(chatMessage.getIsCome() == 0){
			if(mContext != null){
				int value = DensityUtil.dip2px(mContext, 15);
				Helper.setHeightAndWidth(viewHolder.progressBar, value, value);
			}
			switch (chatMessage.getIsSend()) {
			case 0:
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setImageResource(R.drawable.common_loading3);
				animationDrawable = (AnimationDrawable)viewHolder.progressBar.getDrawable();
				animationDrawable.start();
				break;
			case 1:
				viewHolder.progressBar.setVisibility(View.GONE);
				break;
			case 3:
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setImageResource(R.drawable.warning);
				break;
			default:
				break;
			}
		}else{
			viewHolder.progressBar.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * Same mapping for file rows, except that a failed send (state 3) whose file status is 7 hides
	 * the warning. isCome 2 hides the icon, and incoming rows are not touched.
	 */
	private void showFileMsgFail(ChatMessage chatMessage, FileHolder viewHolder, FileBean fileBean){
		if (chatMessage.getIsCome() == 2 || chatMessage.getIsCome() == 0) {
			if(chatMessage.getIsCome() == 0){
				if(mContext != null){
					int value = DensityUtil.dip2px(mContext, 15);
					Helper.setHeightAndWidth(viewHolder.failTip, value, value);
				}
				switch (chatMessage.getIsSend()) {
				case 0:
					viewHolder.failTip.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.failTip.setVisibility(View.GONE);
					break;
				case 3:
					if (fileBean.getStatus() == 7) {
						viewHolder.failTip.setVisibility(View.GONE);
					} else {
						viewHolder.failTip.setVisibility(View.VISIBLE);
						viewHolder.failTip.setImageResource(R.drawable.warning);
					}
					break;
				default:
					break;
				}
			}else{
				viewHolder.failTip.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills the name, type icon, size and status text. File status 1 and 12 show the bar at the
	 * FileBean's progress out of 100, status 6 shows it empty, and every other status hides it.
	 */
	private void showFileMsg(ChatMessage chatMessage, FileHolder holder, FileBean fileBean, boolean isFrom){
		if(StringUtil.isEmpty(fileBean.getName())){
			holder.fileName.setText("");
			holder.fileType.setBackgroundResource(FileUtil.getFileSuffixResId(""));
		}else{
			holder.fileName.setText(TextFormateUtil.getChatFileName(fileBean.getName()));
			holder.fileType.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
		}
		holder.fileSize.setText(TextFormateUtil.getDataSize(fileBean.getSize()));
		String statusStr = TextFormateUtil.getFileStatus(fileBean.getStatus());
		holder.fileStatus.setText(statusStr);
		switch (fileBean.getStatus()) {
			case 1:
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setMax(100);
				holder.progress.setProgress(fileBean.getProgress());
				break;
			case 12:
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setMax(100);
				holder.progress.setProgress(fileBean.getProgress());
				break;
			case 6:
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setMax(100);
				holder.progress.setProgress(0);
				break;
			default:
				holder.progress.setVisibility(View.GONE);
				break;
		}
	}
	
	
	/**
	 * Parses the FileBean from the content on every bind. For messages marked isFromMyPc, status
	 * 11 is displayed as status 5, a change that lives only in the parsed copy. When parsing
	 * fails, only the checkbox and the row tap are set.
	 */
	private void showFileTypeMsg(ChatMessage chatMessage, FileHolder viewHolder, boolean isIncoming, int position) {
		FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage.getContent());
		if (chatMessage.isFromMyPc && fileBean != null && fileBean.getStatus() == 11) {
			fileBean.setStatus(5);
		}
		if (fileBean != null) {
			// The bean is given its message's receive type, user id and message id before it is
			// passed to the listeners below.
			fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(chatMessage.getReceiveType(), chatMessage.getUserId(), chatMessage.getMsgId()));
			showMsgTime(chatMessage.getSendTime(),viewHolder.time, position);
			showFileMsgHead(chatMessage, viewHolder, position, isIncoming);
			if(isIncoming && (chatMessage.getReceiveType() == 3 || chatMessage.getReceiveType() == 2)){
				viewHolder.memberName.setVisibility(View.VISIBLE);
				viewHolder.memberName.setText(chatMessage.getSenderName());
			}
			showFileMsgFail(chatMessage, viewHolder, fileBean);
			showFileMsg(chatMessage, viewHolder, fileBean, isIncoming);
			if (isIncoming) {
				viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_l_selector);
			}else{
				viewHolder.contentLayout.setBackgroundResource(R.drawable.balloon_r2_selector);
				setReadState(viewHolder.readStatusTv, chatMessage);
			}
			// Both the bubble and the file icon open or download the file through
			// ShowFileDetailListener.
			viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(fileBean, chatMessage, TRANSMIT_FILE));
			viewHolder.contentLayout.setOnClickListener(new ShowFileDetailListener(fileBean, chatMessage));
			viewHolder.fileType.setOnClickListener(new ShowFileDetailListener(fileBean, chatMessage));
		}
		if(isMultiSelect){
			viewHolder.selectLay.setVisibility(View.VISIBLE);
			if(selectMap.containsKey(chatMessage.getMsgId())){
				viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
			}else{
			   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}else{
		   viewHolder.selectLay.setVisibility(View.GONE);
		}
		viewHolder.itemLay.setOnClickListener(new MulListener(chatMessage));
	}
	
	/**
	 * Builds a static map image request centred on the point, written longitude first and then
	 * latitude, 300 by 200 pixels at zoom 17, with one marker at the same point. For lat 31.2 and
	 * lng 121.5, both center and markers read "121.5,31.2".
	 */
	private String getStaticMapUrl(double lat, double lng){
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.map.baidu.com/staticimage?"); 
		//设置地图中心点 
		builder.append("center=");
		builder.append(String.valueOf(lng));
		builder.append(",");
		builder.append(String.valueOf(lat));
		builder.append("&width=300");
		builder.append("&height=200");
		//设置地图层级 
		builder.append("&zoom=17");
		//设置标注 
		builder.append("&markers=");
		builder.append(String.valueOf(lng));
		builder.append(",");
		builder.append(String.valueOf(lat));
		//设置标注样式 
		builder.append("&markerStyles=");
		builder.append("m,A");
		return builder.toString();
	}
	
	/**
	 * Defaults to 1 until the host calls setReceiveType.
	 */
	private int receiveType = 1;
	
	/**
	 * In multi-select, a tap on a location row adds the message to the selection and returns.
	 * Otherwise, with a network connection, it opens the map screen from the message's
	 * coordinates, accuracy and address, starting it only when the context is ChatActivity.
	 * Without a connection it shows a toast.
	 */
	private void goLocationViewActivity(ChatMessage chatMessage){
		if(isMultiSelect){
        	selectMap.put(chatMessage.getMsgId(), chatMessage);
			notifyDataSetChanged();
			return;
        }
		LocationViewActivityIntent locationViewActivityIntent = new LocationViewActivityIntent();
    	if(CAMApp.getInstance().cd.isConnected()){
    		locationViewActivityIntent.setLat(chatMessage.getLocation().getLatitude());
    		locationViewActivityIntent.setLng(chatMessage.getLocation().getLongitude());
    		locationViewActivityIntent.setRadius(chatMessage.getLocation().getAccuracy());
    		locationViewActivityIntent.setAddr(chatMessage.getLocation().getAddress());
    		locationViewActivityIntent.setFromPush(false);
    		locationViewActivityIntent.setFromType(2);
    		if(mContext instanceof ChatActivity){
    			locationViewActivityIntent.startActivityWithAnimation((ChatActivity)mContext);
    		}
    	}else{
    		T.showShort(mContext, "没有检测到网络连接，不能查看地图");
    	}
	}

	/**
	 * Incoming interaction content keeps its fields in a body object, and an empty one is inserted
	 * when it is absent so the optString calls below return empty strings. Own messages read the
	 * top-level fields first and fall back to body when title is empty. Both paths store the link
	 * in the shared link field and hand it to ShowFileDetailListener and the popup.
	 */
	private void showInterationTypeMsg(ChatMessage chatMessage, InteractionHolder viewHolder, boolean isIncoming, int position) throws JSONException{
		showMsgTime(chatMessage.getSendTime(), viewHolder.time, position);
		showAvatar(chatMessage.getSenderId(), viewHolder.head, position, isIncoming, chatMessage);
		if (isIncoming) {
			JSONObject msgjson = new JSONObject(chatMessage.getContent());
			if (msgjson.optJSONObject("body") == null) {
				msgjson.put("body", new JSONObject());
			}
			viewHolder.title.setText(msgjson.optJSONObject("body").optString("title"));
			String imgUrl = msgjson.optJSONObject("body").optString("imgUrl");
			mImageWorker.loadImage4Url(imgUrl, viewHolder.shareImg, position);
			link = msgjson.optJSONObject("body").optString("link");
			viewHolder.explain.setText(msgjson.optJSONObject("body").optString("desc"));
			viewHolder.contentLayout.setOnClickListener(new ShowFileDetailListener(link, chatMessage));
			String title = msgjson.optJSONObject("body").optString("title");
			String desc = msgjson.optJSONObject("body").optString("desc");
			viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage, title, imgUrl, link, desc, TRANSMIT_INTERATION));
		}else {
			JSONObject msgjson = new JSONObject(chatMessage.getContent());
			String title  = msgjson.optString("title");
			String imageUrl = msgjson.optString("imgUrl");
			String desc = msgjson.optString("desc");
			link = msgjson.optString("link");
			JSONObject body = msgjson.optJSONObject("body");
			if (TextUtils.isEmpty(title) && body != null) {
				title = body.optString("title");
				imageUrl = body.optString("imgUrl");
				desc = body.optString("desc");
				link = body.optString("link");
			}
			viewHolder.title.setText(title);
			mImageWorker.loadImage4Url(imageUrl,
				viewHolder.shareImg, position);
			viewHolder.explain.setText(desc);
			// Giving the failure icon a listener, even an empty one, makes it clickable, so taps
			// on it stop there.
			viewHolder.faildImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			viewHolder.contentLayout.setOnClickListener(new ShowFileDetailListener(link, chatMessage));
			viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage, title, imageUrl, link, desc, TRANSMIT_INTERATION));
			setReadState(viewHolder.readStatusTv, chatMessage);
		}
		if(isMultiSelect){
			viewHolder.selectLay.setVisibility(View.VISIBLE);
			if(selectMap.containsKey(chatMessage.getMsgId())){
				viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
			}else{
			   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}else{
		   viewHolder.selectLay.setVisibility(View.GONE);
		}
		viewHolder.itemLay.setOnClickListener(new MulListener(chatMessage));
	}
	
	/**
	 * Custom messages keep their fields in body when incoming and at the top level when outgoing,
	 * and taps go to ShowCustomDetailListener with type, detail id, title and extra. When incoming
	 * content has no body, the title, content and type-name views and the bubble listener are not
	 * changed.
	 */
	private void showCustomTypeMsg(ChatMessage chatMessage, CustomHolder viewHolder, boolean isIncoming, int position) throws JSONException{
		showMsgTime(chatMessage.getSendTime(), viewHolder.time, position);
		showAvatar(chatMessage.getSenderId(), viewHolder.head, position, isIncoming, chatMessage);
		if (isIncoming) {
			JSONObject msgjson = new JSONObject(chatMessage.getContent());
			msgjson = msgjson.optJSONObject("body");
			if(msgjson!=null){
				String title = msgjson.optString("title");
				viewHolder.title.setText(title);
				viewHolder.content.setText(msgjson.optString("content"));
				viewHolder.typename.setText(msgjson.optString("typename"));
				String detailid = msgjson.optString("detailid");
				int type = msgjson.optInt("type");
				JSONObject contentJson = msgjson.optJSONObject("extra");
				viewHolder.contentLayout.setOnClickListener(new ShowCustomDetailListener(type, detailid, title, contentJson, chatMessage));
			}
		}else {
			JSONObject msgjson = new JSONObject(chatMessage.getContent());
			String title =  msgjson.optString("title");
			viewHolder.title.setText(title);
			viewHolder.content.setText(msgjson.optString("content"));
			viewHolder.typename.setText(msgjson.optString("typename"));
			viewHolder.faildImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			String detailid = msgjson.optString("detailid");
			int type = msgjson.optInt("type");
			JSONObject contentJson = msgjson.optJSONObject("extra");
			viewHolder.contentLayout.setOnClickListener(new ShowCustomDetailListener(type, detailid, title, contentJson, chatMessage));
			setReadState(viewHolder.readStatusTv, chatMessage);
		}
		if(isMultiSelect){
			viewHolder.selectLay.setVisibility(View.VISIBLE);
			if(selectMap.containsKey(chatMessage.getMsgId())){
				viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
			}else{
			   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}else{
		   viewHolder.selectLay.setVisibility(View.GONE);
		}
		viewHolder.itemLay.setOnClickListener(new MulListener(chatMessage));
	}
	
	private void showHistoryTypeMsg(final ChatMessage chatMessage, HistoryHolder viewHolder, boolean isIncoming, int position) throws JSONException{
		showMsgTime(chatMessage.getSendTime(), viewHolder.time, position);
		showAvatar(chatMessage.getSenderId(), viewHolder.head, position, isIncoming, chatMessage);
		final String title;
		viewHolder.titleTv.setText("");
		viewHolder.historyLay.removeAllViews();
		JSONObject msgjson = new JSONObject(chatMessage.getContent());
		msgjson = msgjson.optJSONObject("chathistory");
		if(msgjson!=null){
			title = msgjson.optString("title");
			viewHolder.titleTv.setText(title);
			JSONArray jsonArray = msgjson.optJSONArray("list");
			if(null != jsonArray && jsonArray.length() > 0){
				for(int i=0;i<jsonArray.length();i++){
					TextView textView = new TextView(mContext);
					textView.setText(jsonArray.optString(i));
					textView.setMaxLines(1);
					textView.setEllipsize(TruncateAt.END); 
					textView.setTextSize(12);
					textView.setTextColor(Color.parseColor("#848484"));
					if(i == jsonArray.length() -1){
						textView.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, DensityUtil.dip2px(mContext, 3));
					}else{
						textView.setPadding(0, DensityUtil.dip2px(mContext, 3), 0, 0);
					}
					viewHolder.historyLay.addView(textView);
				}
			}
			viewHolder.contentLayout.setOnLongClickListener(new MsgLongClickListener(chatMessage, TRANSMIT_HISTORY));
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					if(isMultiSelect){
			        	if(selectMap.containsKey(chatMessage.getMsgId())){
			        		selectMap.remove(chatMessage.getMsgId());
			        	}else{
			        		selectMap.put(chatMessage.getMsgId(), chatMessage);
			        	}
						adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
						notifyDataSetChanged();
			        }else{
					   // Opens the history detail screen with the message id and with the phrase
					   // 的聊天记录 removed from the title, then posts ADAPTER_CLICK to the host.
					   Intent intent = new Intent(mContext, ChatHistoryDetailActivity.class);
					   intent.putExtra("id", chatMessage.getMsgId());
					   intent.putExtra("title", title.replace("的聊天记录", ""));
					   mContext.startActivity(intent);
					   if (mContext instanceof Activity) {
						   ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					   }
					   Message msg = new Message();
					   msg.what = ChatActivity.ADAPTER_CLICK;
					   msg.obj = chatMessage;
					   adapterHandler.sendMessage(msg);
			        }
				}
			});
		}
		if(isMultiSelect){
			viewHolder.selectLay.setVisibility(View.VISIBLE);
			if(selectMap.containsKey(chatMessage.getMsgId())){
				viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
			}else{
			   viewHolder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
			}
		}else{
		   viewHolder.selectLay.setVisibility(View.GONE);
		}
		viewHolder.itemLay.setOnClickListener(new MulListener(chatMessage));
		if(!isIncoming){
			setReadState(viewHolder.readStatusTv, chatMessage);
		}
	}
	
	/**
	 * Toggles selection in multi-select; otherwise it only posts ADAPTER_CLICK with the message,
	 * and the host acts on it.
	 */
	private class ShowCustomDetailListener implements View.OnClickListener{
		private int type;
		private String detailid;
		private JSONObject extra;
		private String title;
		private ChatMessage item;

		public ShowCustomDetailListener(int type, String detailid,String title, JSONObject extra, ChatMessage chatMessage) {
			super();
			this.type = type;
			this.detailid = detailid;
			this.extra = extra;
			this.title = title;
			this.item = chatMessage;
		}

		@Override
		public void onClick(View v) {
			if(isMultiSelect){
	        	if(selectMap.containsKey(item.getMsgId())){
	        		selectMap.remove(item.getMsgId());
	        	}else{
	        		selectMap.put(item.getMsgId(), item);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
	        }else{
				int type = this.type;
				Message msg = new Message();
				msg.what = ChatActivity.ADAPTER_CLICK;
				msg.obj = item;
				adapterHandler.sendMessage(msg);
	        }
		}
		
	} 
	
	/**
	 * Same send-state mapping as showFileMsgFail, without the file-status exception.
	 */
	private void showInteractionMsgPro(ChatMessage chatMessage,	ImageView faildImg) {
		if (chatMessage.getIsCome() == 2 || chatMessage.getIsCome() == 0) {
			if(chatMessage.getIsCome() == 0){
				if(mContext != null){
					int value = DensityUtil.dip2px(mContext, 15);
					Helper.setHeightAndWidth(faildImg, value, value);
				}
				switch (chatMessage.getIsSend()) {
				case 0:
					faildImg.setVisibility(View.GONE);
					break;
				case 1:
					faildImg.setVisibility(View.GONE);
					break;
				case 3:
					faildImg.setVisibility(View.VISIBLE);
					faildImg.setImageResource(R.drawable.warning);
					break;
				default:
					break;
				}
			}else{
				faildImg.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	/**
	 * Written by showInterationTypeMsg on each bind, so it holds the link of the last interaction
	 * row bound. Each listener keeps its own copy, passed through its constructor.
	 */
	private String link;
	/**
	 * Serves both file rows (fileBean set) and interaction rows (shareUrl set). In normal mode a
	 * link opens MyInteractionActivity with intenttype 2. A file goes through openFile; when it
	 * opens and its status is 5, 8, 9, 12 or 13, the status becomes 4 and is written back into the
	 * message content.
	 */
	private class ShowFileDetailListener implements View.OnClickListener{
		private FileBean fileBean;
		private ChatMessage item;
		private String shareUrl;

		public ShowFileDetailListener(FileBean fileBean, ChatMessage chatMessage) {
			this.fileBean = fileBean;
			this.item = chatMessage;
		}
		public ShowFileDetailListener(String link, ChatMessage chatMessage) {
			this.shareUrl = link;
			this.item = chatMessage;
		}

		@Override
		public void onClick(View v) {
			if(isMultiSelect){
	        	if(selectMap.containsKey(item.getMsgId())){
	        		selectMap.remove(item.getMsgId());
	        	}else{
	        		selectMap.put(item.getMsgId(), item);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
	        }else{

			   if(mContext != null){
				   if(shareUrl!=null){
					   Intent intent = new Intent(mContext, MyInteractionActivity.class);
					   intent.putExtra("url", shareUrl);
					   intent.putExtra("intenttype", 2);
					   mContext.startActivity(intent);
				   }else{
					   if (openFile(fileBean)) {
						   if(fileBean.getStatus() == 5 ||
								   fileBean.getStatus() == 8 ||
								   fileBean.getStatus() == 9 ||
								   fileBean.getStatus() == 13  ||
								   fileBean.getStatus() == 12
						   		){
							   fileBean.setStatus(4);
							   item.setContent(fileBean.toString());
							   notifyDataSetChanged();
						   }
					   }
				   }

			   }
			   // ADAPTER_CLICK is posted after a non-multi-select tap whether the file opened or not.
			   Message msg = new Message();
			   msg.what = ChatActivity.ADAPTER_CLICK;
			   msg.obj = item;
			   adapterHandler.sendMessage(msg);
		    }
		}

	}
	
	/**
	 * Builds the gallery from every picture stored for the conversation of the first message in
	 * the list and opens it at the matching name. With names [a, b, c] and picName b the index is
	 * 1, and an unknown name opens at 0.
	 */
	private class PicPreViewOnClickListener implements View.OnClickListener{
		private String picName;
		private ChatMessage chatMessage;
		public PicPreViewOnClickListener(String picName, ChatMessage chatMessage) {
			this.picName = picName;
			this.chatMessage = chatMessage;
		}

		@Override
		public void onClick(View v) {
			if(isMultiSelect){
	        	if(selectMap.containsKey(chatMessage.getMsgId())){
	        		selectMap.remove(chatMessage.getMsgId());
	        	}else{
	        		selectMap.put(chatMessage.getMsgId(), chatMessage);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
	        }else{
	        	// The conversation is taken from mMsgList.get(0), which assumes the list is not
	        	// empty when a picture is tapped.
	        	ArrayList<PicInfo> picInfos = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).getPicInfos(mMsgList.get(0).getUserId(), mMsgList.get(0).getReceiveType());
	        	int index = 0;
	        	for (int i = 0; i < picInfos.size(); i++) {
					if(picInfos.get(i).getPicName().equals(picName)){
						index = i;
						break;
					}
				}
				
				v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
				Intent intent = new Intent(mContext, PreviewActivity.class);
				intent.putExtra("image_urls", picInfos);
				intent.putExtra("image_index", index);
				intent.putExtra("is_self_can_del", false);
				intent.putExtra("function", 4);
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
	        }
		}
	}
	
	/**
	 * Opens the profile screen for userId with back_type 7 unless multi-select is on, the id is
	 * empty, or the id equals the hard-coded 32-character value.
	 */
	private class HeadOnClickListener implements View.OnClickListener{
		private String userId;
		private ChatMessage item;

		public HeadOnClickListener(String userId, ChatMessage chatMessage) {
			this.userId = userId;
			this.item = chatMessage;
		}

		@Override
		public void onClick(View v) {
			if(isMultiSelect){
	        	if(selectMap.containsKey(item.getMsgId())){
	        		selectMap.remove(item.getMsgId());
	        	}else{
	        		selectMap.put(item.getMsgId(), item);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
	        }else{
				if(!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId)){
					v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
					Intent intent = new Intent(mContext, ProfileEditingActivity.class);
					intent.putExtra("back_type", 7);
					intent.putExtra("extra_staff_id", userId);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
	        }
		}
	}
	
	/**
	 * Resends a failed message according to its kind. Each path that sends first calls
	 * reSendUpdateMsgStatus with 1, which shows the sending spinner. It then posts through
	 * RequestChat with hideSendProHandler, or uploads through PhotoTransfer, and the outcome
	 * updates the row.
	 */
	private class ReSendOnClickListener implements View.OnClickListener{
		private ChatMessage chatMessage;
		
		public ReSendOnClickListener(ChatMessage chatMessage){
			this.chatMessage = chatMessage;
		}

		@Override
		public void onClick(View v) {
			if(isMultiSelect){
	        	if(selectMap.containsKey(chatMessage.getMsgId())){
	        		selectMap.remove(chatMessage.getMsgId());
	        	}else{
	        		selectMap.put(chatMessage.getMsgId(), chatMessage);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
				return;
	        }
			// Multi-select has already returned above, so from here a tap always means resend.
			switch (chatMessage.getMsgType()) {
			case 1:
				JSONObject jsonObject = new JSONObject();
				try {
					reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
					jsonObject.put("text", chatMessage.getContent());
					RequestChat.post(mContext, null, chatMessage.getReceiveType(), 1, chatMessage.getUserId(), jsonObject, chatMessage, hideSendProHandler);
				} catch (JSONException e) {
					e.printStackTrace();
					if(mContext != null){
						T.showShort(mContext, "文本信息有误");
					}
				}
				break;
			case 3:
				// Voice in send state 3 re-uploads the local recording from the voice directory.
				// State 4 re-posts the stored voice name, upload time and length through
				// RequestChat.
				if(chatMessage.getIsSend() == 3){
					reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
					chatMessage.setFailReSend(true);
					PhotoTransfer accessoryOrVoice = new PhotoTransfer(mContext, CAMApp.getInstance());
					ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
					chatMessages.add(chatMessage);
					accessoryOrVoice.uploadVoiceList(string2VoiceList(chatMessage), chatMessage.getMsgId(), getLengthFromMsg(chatMessage), CAMApp.getServerTime().getTime(), chatMessages);
				}else if(chatMessage.getIsSend() == 4){
					JSONObject content = new JSONObject();
					try {
						reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
						content.put("voice", string2VoiceArray(chatMessage));
						RequestChat.post(mContext, null, chatMessage.getReceiveType(), 3, chatMessage.getUserId(), content, chatMessage, hideSendProHandler);
					} catch (JSONException e) {
						e.printStackTrace();
						if(mContext != null){
							T.showShort(mContext, "图片信息有误");
						}
					}
				}
				break;
			case 2:
				// Pictures follow the same split: state 3 re-uploads from the chat image
				// directory, and state 4 re-posts the stored picture name and upload time.
				if (chatMessage.getIsSend() == 3) {
					reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
					chatMessage.setFailReSend(true);
					PhotoTransfer photoTransfer = new PhotoTransfer(mContext, CAMApp.getInstance());
					ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
					chatMessages.add(chatMessage);
					photoTransfer.uploadImgList(string2List(chatMessage), chatMessage.getMsgId(), CAMApp.getServerTime().getTime(), chatMessages);
				}else if(chatMessage.getIsSend() == 4){
					JSONObject content = new JSONObject();
					try {
						reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
						content.put("path", string2JsonArray(chatMessage));
						RequestChat.post(mContext, null, chatMessage.getReceiveType(), 2, chatMessage.getUserId(), content, chatMessage, hideSendProHandler);
					} catch (JSONException e) {
						e.printStackTrace();
						if(mContext != null){
							T.showShort(mContext, "图片信息有误");
						}
					}
				}
				break;
			case 4:
				// Location resend uses the message's location object and falls back to parsing the
				// content. If neither yields a location, a toast is shown and nothing is sent.
				ChatLocation m_location = null;
				JSONObject content = new JSONObject();
				m_location = chatMessage.getLocation();
				if(null == m_location){
					m_location = JSONParseHelper.parseChatLocation(chatMessage.getContent());
				}
				if(null != m_location){
					try {
						reSendUpdateMsgStatus(chatMessage.getMsgId(), 1, chatMessage.getContent());
						content.put("lat", m_location.getLatitude());
						content.put("lng", m_location.getLongitude());
						content.put("address", m_location.getAddress());
						RequestChat.post(mContext, null, chatMessage.getReceiveType(), 4, chatMessage.getUserId(), content, chatMessage, hideSendProHandler);
					} catch (JSONException e) {
						e.printStackTrace();
						if(mContext != null){
							T.showShort(mContext, "位置信息有误");
						}
					}
				}else{
					if(mContext != null){
						T.showShort(mContext, "位置信息有误");
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Receives taps from RichTextLoader with what 200. In multi-select the message comes from the
	 * data bundle under "msg" and is toggled. Otherwise msg.obj is a MessageSpan whose object
	 * array holds the tapped spans. The source of the last ImageSpan among them names the picture,
	 * and the preview opens it with the same index lookup as PicPreViewOnClickListener.
	 */
	public Handler clickRichTextImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				if(isMultiSelect){
					ChatMessage selectMsg = (ChatMessage) msg.getData().getSerializable("msg");
					if(selectMsg==null){
						return;
					}
		        	if(selectMap.containsKey(selectMsg.getMsgId())){
		        		selectMap.remove(selectMsg.getMsgId());
		        	}else{
		        		selectMap.put(selectMsg.getMsgId(), selectMsg);
		        	}
					adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
					notifyDataSetChanged();
		        }else{
				   MessageSpan span = (MessageSpan) msg.obj;
				   Object[] objs = (Object[]) span.getObj();
				   String name = "";
				   for(Object obj : objs){
					   if (obj instanceof ImageSpan) {
						   name = ((ImageSpan)obj).getSource();
					   }
				   }
		
				   // Returns before the database lookup when the list is empty, because the
				   // conversation is taken from the first message.
				   if (mMsgList.size() == 0) {
					   return;
				   }
		
				   ArrayList<PicInfo> picInfos = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).getPicInfos(mMsgList.get(0).getUserId(), mMsgList.get(0).getReceiveType());
				   int index = 0;
				   for (int i = 0; i < picInfos.size(); i++) {
					   if (picInfos.get(i).getPicName().equals(name)) {
						   index = i;
						   break;
					   }
				   }
			   	
				   Intent intent = new Intent(mContext, PreviewActivity.class);
				   intent.putExtra("image_urls", picInfos);
				   intent.putExtra("image_index", index);
				   intent.putExtra("is_self_can_del", false);
				   intent.putExtra("function", 4);
				   mContext.startActivity(intent);
				   if (mContext instanceof Activity) {
					   ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				   }
		   		 }
				
			}
		}
	};
	
	/**
	 * Callback for resends. obj is a Bundle holding pic_msg_id and pic_msg_info, and arg1 carries
	 * the result status (100 or 101) that reSendUpdateMsgStatus applies.
	 */
	private Handler hideSendProHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = (Bundle) msg.obj;
			String picMsgId = bundle.getString("pic_msg_id");
			String picMsgInfo = bundle.getString("pic_msg_info");
			//更新聊天界面中消息的发送状态
			reSendUpdateMsgStatus(picMsgId, msg.arg1, picMsgInfo);
			super.handleMessage(msg);
		
		}
		
	};
	
	/**
	 * Toggle-only listener: outside multi-select a tap does nothing.
	 */
	private class MulListener implements View.OnClickListener{
		private ChatMessage item;

		public MulListener(ChatMessage chatMessage) {
			this.item = chatMessage;
		}
		
		@Override
		public void onClick(View v) {
			CAMLog.d("MyDebug", "MulListener 点击 isMultiSelect : " + isMultiSelect);
			if(isMultiSelect){
	        	if(selectMap.containsKey(item.getMsgId())){
	        		selectMap.remove(item.getMsgId());
	        	}else{
	        		selectMap.put(item.getMsgId(), item);
	        	}
				adapterHandler.sendEmptyMessage(ChatActivity.MULTISELECT_ADAPTER_SELECT);
				notifyDataSetChanged();
	        }
		}
	}
	
	/**
	 * Rebuilds the local path of a failed picture from the chat image directory, a separator and
	 * the picture name, as a one-element list for uploadImgList.
	 */
	private ArrayList<String> string2List(ChatMessage chatMessage){
		ArrayList<String> path = new ArrayList<String>();
		PicInfo picInfo = JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent());
		path.add(FileUtils.getChatImagePathDir() + File.separator + picInfo.getPicName());
		return path;
	}
	
	/**
	 * Same for voice: the voice directory plus the voice file name, as a one-element list for
	 * uploadVoiceList.
	 */
	private ArrayList<String> string2VoiceList(ChatMessage chatMessage){
		ArrayList<String> path = new ArrayList<String>();
		VoiceBody voiceBody = JSONParseHelper.parseVoiceBodyFromArrayString(chatMessage.getContent());
		path.add(FileUtils.getVoicePathDir() + File.separator + voiceBody.getVoice());
		return path;
	}
	
	/**
	 * One-element array holding the picture's picname and uploadtime. A JSON error leaves the
	 * object partly filled, but it is still added.
	 */
	private JSONArray string2JsonArray(ChatMessage chatMessage){
		JSONArray pathArray = new JSONArray();
		JSONObject jsonObject4PIcInfo = new JSONObject();
		PicInfo picInfo = JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent());
		try {
			jsonObject4PIcInfo.put("picname", picInfo.getPicName());
			jsonObject4PIcInfo.put("uploadtime", picInfo.getUploadTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pathArray.put(jsonObject4PIcInfo);
		return pathArray;
	}
	
	/**
	 * The voice body for re-posting stores the voice file name under the picname key, together
	 * with uploadtime and length.
	 */
	private JSONArray string2VoiceArray(ChatMessage chatMessage){
		JSONArray voiceArray = new JSONArray();
		JSONObject jsonObject4Voice = new JSONObject();
		VoiceBody voiceBody = JSONParseHelper.parseVoiceBodyFromArrayString(chatMessage.getContent());
		try {
			jsonObject4Voice.put("picname", voiceBody.getVoice());
			jsonObject4Voice.put("uploadtime", voiceBody.getUploadTime());
			jsonObject4Voice.put("length", voiceBody.getLength());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		voiceArray.put(jsonObject4Voice);
		
		return voiceArray;
	}
	
	private int getLengthFromMsg(ChatMessage chatMessage){
		VoiceBody voiceBody = JSONParseHelper.parseVoiceBodyFromArrayString(chatMessage.getContent());
		return voiceBody.getLength();
	}
	
	/**
	 * Creates the popup once around the shared pop_copy view and reuses it for every long press,
	 * so at most one popup exists.
	 */
	public void getPopupWindowInstance() {
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(popupWindow,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
		}
	}

	/**
	 * Reads the upload time from the file name, between the first underscore and the first dot, or
	 * the end when there is no dot: "x_123.jpg" and "x_123" both give 123. A parse error is
	 * swallowed. A zero upload time shows a fixed fallback background; otherwise a cached small_
	 * file from the avatar directory is loaded, or the avatar worker downloads it. An avatar
	 * without a file id becomes a text circle of the last two name characters.
	 */
	private void setHeadImage(CircleTextImageView head, AvatarImage avatarImage, int position, String uid, Staff staff){
		String fileName = avatarImage.getName();
		if(!StringUtil.isEmpty(fileName)){
			int index = fileName.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(fileName);
			if(!StringUtil.isEmpty(avatarImage.getFileId())){
				picInfo.setFileId(avatarImage.getFileId());
				try {
					if(index == -1)
					picInfo.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.length())));
					else
					picInfo.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, index)));
				} catch (Exception e) {
				}
				if(picInfo.getUploadTime() == 0){
					head.setBackgroundResource(CAMApp.osFaceImg[17]);
				}else{
					picInfo.setStaffID(uid);
					// The cache file name is small_ plus the name ImageUtils builds from the
					// picture info, which now carries the staff id.
					String avatarImagePath = FileUtils.getAvatarImagePathDir() + "/small_" + ImageUtils.getCamSuffixPicName(picInfo);
					if (new File(avatarImagePath).exists()) {
						ImageLoader.getInstance().loadImage(avatarImagePath, head);
					} else {
						mAvatarImageWorker.loadImage(position, picInfo, head, null, "small", null, 5);		
					}
				}
			}else{
				String name = staff.getName();
				if(name.length() > 2){
					 name = name.substring(name.length() -2);
				}
				head.setFillColorResource(R.color.header6);
				head.setText(name);
				head.setImageDrawable(null);
			}
		}else{
			head.setBackgroundResource(CAMApp.osFaceImg[17]);
		}
	}
	
	/**
	 * Pauses loading while the finger drags or the list flings, and resumes it for the visible
	 * rows once the list settles.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// Saves the first visible position and the pixel offset of its top; when no child
				// is laid out, the offset recorded is 0.
				stop_position = view.getFirstVisiblePosition();
				View v = view.getChildAt(0);
				stop_top = (v == null) ? 0 : v.getTop();

				loadImage();
				
				break;
			// Touch scroll and fling both lock the GIF renderer and both image workers, then fall
			// through into the empty default case.
			case SCROLL_STATE_TOUCH_SCROLL:
			case SCROLL_STATE_FLING:
				getSetGifInstance().lock();
				mImageWorker.lock();
				mAvatarImageWorker.lock();
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Any scroll movement dismisses an open popup, because its position was computed for
			// the pressed view's old place.
			if(mPopupWindow != null){
				mPopupWindow.dismiss();
			}
		}
		
		// Limits loading to the visible range and clamps the end to the last index: with 10 rows
		// and a reported last position of 10, end becomes 9.
		private void loadImage(){
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() -1;
			}

			getSetGifInstance().setLoadLimit(start, end);
			getSetGifInstance().unlock();
			
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
			
			mAvatarImageWorker.setLoadLimit(start, end);
			mAvatarImageWorker.unlock();
		}

	};
	
	/**
	 * Delays the jump by 100 ms, giving the list time to apply the preceding notifyDataSetChanged
	 * before the last row is selected.
	 */
	private void moveToLast(){
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(getCount() - 1);
			}
		}, 100);
	}
	
	/**
	 * params is the tip-row layout built in the constructor; every tip bind edits its width before
	 * applying it.
	 */
	private RelativeLayout.LayoutParams params = null;
	private RelativeLayout.LayoutParams comeContentParams = null;
	private RelativeLayout.LayoutParams toContentParams = null;
	private RelativeLayout.LayoutParams voiceContentParams = null;
	
	/**
	 * The usable width is the screen width minus 150dp, and the minimum is 40dp. Up to 60 seconds
	 * the width grows linearly from twice the minimum: with 600 px usable and a 120 px minimum,
	 * avgWidth is 480, so a 30-second clip gets 480 × 30 / 60 + 240 = 480 px. Longer clips get the
	 * full usable width, and a screen with no room beyond the minimum gets twice the minimum.
	 */
	private int getVoiceViewWidth(int length){
		int magin = DensityUtil.dip2px(mContext, 150);
		int screenWidth = DensityUtil.getScreenWidth(mContext) - magin;//减去边距
		int minViewWidth = DensityUtil.dip2px(mContext, 40);
		int avgWidth = screenWidth - minViewWidth;
		if(avgWidth > 0){
			if(length <= 60){
				return avgWidth * length / 60 + minViewWidth * 2;
			}else{
				return screenWidth;
			}
		}else{
			return minViewWidth * 2;
		}
	}
	
	/**
	 * Edits the view's existing RelativeLayout params in place rather than creating new ones, so
	 * margins and rules are kept; the view has to carry RelativeLayout params already.
	 */
	private RelativeLayout.LayoutParams getToContentLayoutParams(View v){
		RelativeLayout.LayoutParams toContentParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
		toContentParams.width = LayoutParams.WRAP_CONTENT;
		return toContentParams;
	}
	
	/**
	 * Same in-place edit, but with a fixed pixel width from getVoiceViewWidth.
	 */
	private RelativeLayout.LayoutParams getVoiceContentLayParams(View v, int width){
		RelativeLayout.LayoutParams voiceContentParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
		voiceContentParams.width = width;
		return voiceContentParams;
	}
	
	/**
	 * When the bean has no path, one is derived in the chat file directory, named from the ossid
	 * when there is one and from the plain name otherwise. If OpenFileUtil cannot open it, the
	 * bean is set to status 12, a download starts and false is returned, so the caller leaves the
	 * message content alone.
	 */
	private boolean openFile(FileBean fileBean){
		if(StringUtil.isEmpty(fileBean.getPath())){
			if(StringUtil.isEmpty(fileBean.getOssid())){
				fileBean.setPath(getChatFilePath(fileBean.getName()));
			}else{
				fileBean.setPath(getChatFilePath(CustfFileUtils.getFileNameByOssid(fileBean.getOssid(), fileBean.getName())));
			}
		}
		if(OpenFileUtil.openFile(mContext, fileBean,false , false, 100)){
			return true;
		}else{
			fileBean.setStatus(12);
			fileDownloadStart(fileBean);
			return false;
		}
	}
	
	/**
	 * Keeps the result inside the chat file directory. If the canonical form of dir plus name lies
	 * under the directory, the joined path is returned. Otherwise, or if resolving fails, only the
	 * last path segment is used, with any ".." turned into "_". For "../x.txt" the target falls
	 * outside, so the result is dir + separator + "x.txt".
	 */
	private String getChatFilePath(String fileName){
		String dir = FileUtils.getChatFilePathDir();
		String path = dir + File.separator + fileName;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir + File.separator + new File(String.valueOf(fileName)).getName().replace("..", "_");
	}
	
	/**
	 * 下载单个文件
	 * @param fileBean
	 */
	private void fileDownloadStart(FileBean fileBean){
		// File type 1 goes to DownloadChatFileService under extra_file_bean, and other types go to
		// FileDownloadService under waitDownloadFile; both receive a one-element list.
		if(fileBean.getType() == 1){
			ArrayList<FileBean> beans = new ArrayList<FileBean>();
			beans.add(fileBean);
			Intent intent = new Intent(mContext, DownloadChatFileService.class);
			intent.putExtra("extra_file_bean", beans);
			mContext.startService(intent);
		}else{
			Intent intent = new Intent(mContext, FileDownloadService.class);
			ArrayList<FileBean> beans = new ArrayList<FileBean>();
			beans.add(fileBean);
			intent.putExtra("waitDownloadFile", beans);
			mContext.startService(intent);
		}
	}
	
	/**
	 * Unlike the normal-row heads, a tap opens the profile only when the staff entry is the user's
	 * own or CAMApp.isPhonebookOpen is set; otherwise the tap just toggles selection. Avatar type
	 * 0 shows the default head image here rather than a text circle, and type-1 colours go through
	 * setFillColorResource.
	 */
	private void  showAvatar(String id, CircleTextImageView avatar, int position, boolean isIncoming, ChatMessage chatMessage){
		Staff staff = null;
		AvatarImage avatarImage = null;
		if(isIncoming){
			if(!StringUtil.isEmpty(id)){
				staff = (Staff) CAMApp.getInstance().getStaffMap(
							CAMApp.getInstance().getTenant(), false)
							.get(id);
				if(staff != null){
					avatarImage = staff.getIconCustom();
				}
				if((staff != null && CAMApp.selfId.equals(staff.getId())) || CAMApp.isPhonebookOpen){
					avatar.setOnClickListener(new HeadOnClickListener(id, chatMessage));
					avatar.setOnLongClickListener(new HeadOnLongClickListener(id));
				}else{
					avatar.setOnClickListener(new MulListener(chatMessage));
					avatar.setOnLongClickListener(null);
				}
			}
		}else{
			staff = (Staff) CAMApp.getInstance().getStaffMap(
						CAMApp.getInstance().getTenant(), false)
						.get(CAMApp.getInstance().getSelfId());
			if(staff != null){
				avatarImage = staff.getIconCustom();
			}
			if(staff.getId().equals(CAMApp.selfId) || CAMApp.isPhonebookOpen){
				avatar.setOnClickListener(new HeadOnClickListener(CAMApp.getInstance().getSelfId(), chatMessage));
			}else{
				avatar.setOnClickListener(new MulListener(chatMessage));
			}
			avatar.setOnLongClickListener(null);
		}
		if (null != avatarImage) {
			String defaultName = staff.getName();
			if(defaultName.length() > 2){
				defaultName= defaultName.substring(defaultName.length() - 2);
			}
			avatar.setTag(Integer.valueOf(position));
			switch (avatarImage.getType()) {
				case 0:
					avatar.setImageResource(R.drawable.chat_default_head);
					break;
				case 1:
					avatar.setText(defaultName);
					avatar.setTextColor(Color.WHITE);
					avatar.setFillColorResource(CAMApp.osFaceImg[(Integer.valueOf(avatarImage.getName()) - 1)]);
					avatar.setImageDrawable(null);
					break;
				case 2:
					avatar.setText("");
					setHeadImage(avatar, avatarImage, position, id, staff);
					break;
				default:
					break;
			}
		}else{
			avatar.setText("");
			avatar.setImageResource(R.drawable.chat_default_head);
		}
	}
	
	/**
	 * Same rule as showNormalMsgTime, for rows that supply a bare time view.
	 */
	private void showMsgTime(long sendTime, TextView timeView, int position){
		if(position == 0){
			timeView.setText(TimeUtil.getFriendlyChatTime(sendTime, true));
			timeView.setVisibility(View.VISIBLE);
		}else{
			if(TimeUtil.isCloseEnough(sendTime, mMsgList.get(position - 1).getSendTime())){
				timeView.setVisibility(View.GONE);
			}else{
				timeView.setText(TimeUtil.getFriendlyChatTime(sendTime, true));
				timeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows read status only when mFromUser differs from the fixed 32-character id and read states
	 * are switched on app-wide. The message's own readStateStr is shown first. When it is empty,
	 * state 1 shows 未读 and state 2 shows 已读, or 全部已读 in type-2 conversations. Only a type-2 unread
	 * label opens the per-reader detail screen, and any other state hides the label.
	 */
	private void setReadState(TextView readStatusTv, final ChatMessage chatMessage){
		if(!"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) && CAMApp.isChatReadStateOpen){
			readStatusTv.setText(chatMessage.readStateStr);
			if(receiveType == 2){
				switch (chatMessage.readState) {
				case 1:
					if(TextUtils.isEmpty(chatMessage.readStateStr)){
						readStatusTv.setText("未读");
					}
					readStatusTv.setTextColor(mContext.getResources().getColor(R.color.new_title_bg));
					readStatusTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MsgReadStatusDetailActivity.class);
							intent.putExtra("extra_data", chatMessage);
							mContext.startActivity(intent);
							if (mContext instanceof Activity) {
								((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					});
					readStatusTv.setVisibility(View.VISIBLE);
					break;
				case 2:
					if(TextUtils.isEmpty(chatMessage.readStateStr)){
						readStatusTv.setText("全部已读");
					}
					readStatusTv.setTextColor(mContext.getResources().getColor(R.color.grayFont9));
					// The empty listener replaces one that a recycled unread row may carry, so
					// tapping a read label opens nothing.
					readStatusTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					readStatusTv.setVisibility(View.VISIBLE);
					break;
				default:
					readStatusTv.setVisibility(View.GONE);
					break;
				}
			}else{
				switch (chatMessage.readState) {
				case 1:
					if(TextUtils.isEmpty(chatMessage.readStateStr)){
						readStatusTv.setText("未读");
					}
					readStatusTv.setTextColor(mContext.getResources().getColor(R.color.new_title_bg));
					readStatusTv.setVisibility(View.VISIBLE);
					break;
				case 2:
					if(TextUtils.isEmpty(chatMessage.readStateStr)){
						readStatusTv.setText("已读");
					}
					readStatusTv.setTextColor(mContext.getResources().getColor(R.color.grayFont9));
					readStatusTv.setVisibility(View.VISIBLE);
					break;
				default:
					readStatusTv.setVisibility(View.GONE);
					break;
				}
			}
			return;
		}
		readStatusTv.setVisibility(View.GONE);
	}
	
	/**
	 * A long press on a head offers call and message options for the staff member's default
	 * mobile. When JudgePrivacyValue reports 1 for the id and the app's isShowTel flag is set,
	 * only a toast is shown instead. Unknown staff, an empty id or the fixed id return false, so
	 * the press is not consumed.
	 */
	private class HeadOnLongClickListener implements View.OnLongClickListener{
		
		private String userId;
		public HeadOnLongClickListener(String userId){
			this.userId = userId;
		}
		@Override
		public boolean onLongClick(View v) {
			if(!StringUtil.isEmpty(userId) && !"00000000000000000000000000000000".equals(userId)){
				Staff staff = (Staff) CAMApp.getInstance().getStaffMap(
						CAMApp.getInstance().getTenant(), false)
						.get(userId);
				if(staff == null){
					return false;
				}
				if(JudgePrivacyValue.isContainId(staff.getId()) == 1){
					if(CAMApp.getInstance().isShowTel){
						T.showShort(mContext, staff.getName() + "手机号已设置隐私保护");
					}else{
						String telPhone = staff.getDefaultMobile();
			        	dialogUtil.showCallAndMsgDialog(telPhone, staff);
					}
				}else{
					String telPhone = staff.getDefaultMobile();
		        	dialogUtil.showCallAndMsgDialog(telPhone, staff);
				}
				// The press is consumed, so the click listener does not open the profile as well.
				return true;
			}
			return false;
		}
	}
	
	public static String getTAG() {
		return TAG;
	}
	
	/**
	 * View references for file rows. memberName exists only in the incoming layout, and failTip
	 * and readStatusTv only in the outgoing one, so each side leaves the others null.
	 */
	static class FileHolder{
		CircleTextImageView head;
		TextView time;
		TextView memberName;
		ImageView fileType;
		TextView fileName;
		TextView fileSize;
		TextView fileStatus;
		ProgressBar progress;
		ImageView failTip;
		RelativeLayout contentLayout;
		RelativeLayout selectLay,itemLay;
		ImageView selectImg;
		TextView readStatusTv;
	}
	
	/**
	 * groutname is filled only for incoming rows, and faildImg and readStatusTv only for outgoing
	 * ones.
	 */
	static class InteractionHolder {
		CircleTextImageView head;
		TextView time;
		TextView groutname;
		TextView title;
		ImageView shareImg;
		TextView explain;
		ImageView faildImg;
		RelativeLayout contentLayout;
		RelativeLayout selectLay,itemLay;
		ImageView selectImg;
		TextView readStatusTv;
	}
	
	/**
	 * groupname is filled only for incoming custom rows, and faildImg and readStatusTv only for
	 * outgoing ones.
	 */
	static class CustomHolder {
		CircleTextImageView head;
		TextView time;
		TextView groupname;
		TextView typename;
		TextView title;
		ImageView cusImg;
		TextView content;
		TextView filenum;
		TextView inscribe;
		TextView inscribetime;
		ImageView faildImg;
		RelativeLayout contentLayout;
		RelativeLayout selectLay,itemLay;
		ImageView selectImg;
		TextView readStatusTv;
	}
	
	/**
	 * groupname comes only from the incoming history layout and readStatusTv only from the
	 * outgoing one; historyLay is refilled with TextViews on each bind.
	 */
	static class HistoryHolder{
		CircleTextImageView head;
		TextView time;
		TextView groupname;
		TextView titleTv;
		LinearLayout historyLay;
		RelativeLayout contentLayout;
		RelativeLayout selectLay,itemLay;
		ImageView selectImg;
		TextView readStatusTv;
	}
	
	/**
	 * Recall rows need only the centred notice and its timestamp.
	 */
	static class RecallHolder {
		TextView content;
		TextView time;
	}

	/**
	 * Shared by text, rich text, picture, voice, location and tip rows. Tip rows fill only time;
	 * memberName and chatLeftLay come from the incoming layout and readStatusTv from the outgoing
	 * one.
	 */
	static class ViewHolder {
		CircleTextImageView head;
		TextView time;
		TextView msg;
		TextView memberName;
		ImageView imageView;
		ImageView voiceImg;
		TextView addrText;
		ImageView locImg;
		TextView voiceLength;
		ImageView unreadStatus;
		RelativeLayout chatLeftLay;
		ImageView progressBar;
		RelativeLayout contentLayout;
		RelativeLayout selectLay,itemLay;
		ImageView selectImg;
		TextView readStatusTv;
	}
	
	/**
	 * Popup for text rows whose msgType has no branch of its own. It stores the content for the
	 * copy button, hides recall and does not touch the forward fields, and it returns false, so
	 * the press is not consumed.
	 */
	private class WordMsgLongClickListener implements View.OnLongClickListener{
		private ChatMessage chatMessage;
		
		public WordMsgLongClickListener(ChatMessage chatMessage){
			this.chatMessage = chatMessage;
		}

		@Override
		public boolean onLongClick(View view) {
			if(mPopupWindow != null){
	        	  mPopupWindow.dismiss();
	        }
			 int[] location = new int[2];  
		     view.getLocationOnScreen(location);
		     int x = 0;
		     int y = 0;
		     // The popup goes above the view with the down-pointing triangle when the gap between
		     // the view's top and the status bar plus navBarHeight exceeds the popup height;
		     // otherwise it goes below with the up triangle. For example, a top at 500 px with a
		     // 60 px status bar and a 129 px popup gives 440 > 129, so y = 500 − 129 = 371. x
		     // centres the popup on the view.
		     if(location[1] - CAMApp.getInstance().getStatusHeight() - navBarHeight > popHeight){
				   triangleDown.setVisibility(View.VISIBLE);
				   triangleUp.setVisibility(View.GONE);
				   x = location[0] + view.getWidth() / 2 - popWidth / 2;
				   y = location[1] - popHeight;
			   }else{
				   triangleDown.setVisibility(View.GONE);
				   triangleUp.setVisibility(View.VISIBLE);
				   x = location[0] + view.getWidth() / 2 - popWidth / 2;
				   y = location[1] + view.getHeight();
			   }
			   getPopupWindowInstance();
			   mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
			   record = chatMessage.getContent(); 
			   recallTv.setVisibility(View.GONE);
			return false;
		}
	}
	
	/**
	 * Each constructor captures the payload of one message kind when the row is bound. onLongClick
	 * copies that payload into the adapter's forward fields, shows the shared popup and decides
	 * which buttons apply.
	 */
	private class MsgLongClickListener implements View.OnLongClickListener{
		private ChatMessage chatMessage;
		private int transientType;
		
		//文字
		private String msgText;
		private ArrayList<RichTextImage> images;
		private String msgContent;
		
		//图片
		private PicInfo msgPicInfo;
		private byte[] msgBitmap;
		
		private String title, imageUrl, linkUrl, explain;
		private int sendStatus = 0;
		
		//文件
		private FileBean msgFileBean;
		
		public MsgLongClickListener(FileBean fileBean,ChatMessage chatMessage,int transientType){
			this.chatMessage = chatMessage;
			msgFileBean = fileBean;
			// The file, location and interaction constructors take the send state from the
			// message; the picture and rich-text ones receive it from getView, where incoming
			// messages pass 1.
			sendStatus = chatMessage.getIsSend();
			this.transientType = transientType;
		}
		
		public MsgLongClickListener(ChatMessage chatMessage,PicInfo picInfo,int sendStatus,int transientType){
			this.chatMessage = chatMessage;
			msgPicInfo = picInfo;
			msgContent = chatMessage.getContent();
			this.sendStatus = sendStatus;
			msgBitmap = chatMessage.getBitmap();
			this.transientType = transientType;
		}
		
		/**
		 * Unlike the other constructors, this one writes addressTransmit, accuracyTransmit,
		 * latTransmit and lngTransmit directly, so binding any location row overwrites them before
		 * any long press.
		 */
		public MsgLongClickListener(ChatMessage chatMessage,String address,float accuracy, double lat, double lng, int transientType){
			this.chatMessage = chatMessage;
			addressTransmit = address;
			msgContent = chatMessage.getContent();
			sendStatus = chatMessage.getIsSend();
			accuracyTransmit = accuracy;
			latTransmit = lat;
			lngTransmit = lng;
			this.transientType = transientType;
		}
		
		public MsgLongClickListener(ChatMessage chatMessage, int sendStatus, int transientType){//新图文
			this.chatMessage = chatMessage;
			msgText = chatMessage.getText();
			this.images = chatMessage.getTextImages();
			msgContent = chatMessage.getContent();
			this.sendStatus = sendStatus;
			this.transientType = transientType;
		}
		
		public MsgLongClickListener(ChatMessage chatMessage,String title, String imageUrl, String linkUrl, String explain, int transientType){
			this.chatMessage = chatMessage;
			this.title = title;
			msgContent = chatMessage.getContent();
			sendStatus = chatMessage.getIsSend();
			this.imageUrl = imageUrl;
			this.linkUrl = linkUrl;
			this.explain = explain;
			this.transientType = transientType;
		}
		
		/**
		 * Plain-content constructor used for text, voice and history; msgText holds the raw
		 * content.
		 */
		public MsgLongClickListener(ChatMessage chatMessage, int transientType) {
			this.chatMessage =chatMessage;
			msgText = chatMessage.getContent();
			this.sendStatus = chatMessage.getIsSend();
			this.transientType = transientType;
		}
	

		@Override
		public boolean onLongClick(View view) {
			view.requestFocus();
		   if(mPopupWindow != null){
			  mPopupWindow.dismiss();
		   }
		     int[] location = new int[2];  
		     view.getLocationOnScreen(location);
		     int x = 0;
		     int y = 0;
		   if(location[1] - CAMApp.getInstance().getStatusHeight() - navBarHeight > popHeight){
			   triangleDown.setVisibility(View.VISIBLE);
			   triangleUp.setVisibility(View.GONE);
			   x = location[0] + view.getWidth() / 2 - popWidth / 2;
			   y = location[1] - popHeight;
		   }else{
			   triangleDown.setVisibility(View.GONE);
			   triangleUp.setVisibility(View.VISIBLE);
			   x = location[0] + view.getWidth() / 2 - popWidth / 2;
			   y = location[1] + view.getHeight();
		   }
		   getPopupWindowInstance();
		   // Transmit is made visible for every kind; only the voice branch hides it again.
		   transmit.setVisibility(View.VISIBLE);
		   mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
		   // Remembered for the forward button, which adds it to selectMap.
		   selectCahtMessage = chatMessage;
		   switch (transientType) {
			// Text clears the file, picture, content and bitmap fields so the forward button sees
			// only text. Copy is shown again with its plain label, then hidden below API 11.
			case TRANSMIT_TEXT:
				textTransmit = msgText;
				record = msgText; 
				statusTransmit = sendStatus;
				transmitType = transientType;
				fileTransmit = null;
				picTransmint = null;
				contentTransmint = null;
				bitmapTransmit = null;
				moreTv.setVisibility(View.GONE);
				if(copy.getVisibility() == View.GONE){
					copy.setVisibility(View.VISIBLE);
					copy.setText("复制");
				}
				if(Build.VERSION.SDK_INT < 11){
					copy.setVisibility(View.GONE);
				}
				// Recall is offered for the user's own text (isCome 0 or 2) that is in send state
				// 1 or has isCome 2, unless mFromUser is the fixed id, and only within
				// MSG_INTERVAL of its send time. Pressed 90 s after sending, it appears; at 150 s
				// it does not.
				boolean tmp = chatMessage.getIsSend() == 1;
				tmp = chatMessage.getIsCome() == 2 ? true : tmp;
				if((chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser)) || !tmp || (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2) || System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				break;
			// File recall needs only ownership and the two-minute window, not send state 1. The
			// more button opens DocDetailActivity for the file.
			case TRANSMIT_FILE:
				fileTransmit = msgFileBean;
				statusTransmit = sendStatus;
				transmitType = transientType;
				textTransmit = null;
				picTransmint = null;
				contentTransmint = null;
				bitmapTransmit = null;
				moreTv.setVisibility(View.VISIBLE);
				copy.setVisibility(View.GONE);
				if(chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) || (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2) || System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				moreTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPopupWindow != null){
				        	  mPopupWindow.dismiss();
				        }
						Intent intent = new Intent(mContext, DocDetailActivity.class);
						// When the file's date is within seven days (7 × 24 × 3600 × 1000 =
						// 604800000 ms) of server time, the deadline of date plus seven days is
						// formatted onto the bean before it is passed on; older files go without
						// one.
						if(CAMApp.getServerTime().getTime() - msgFileBean.getDate() <= 7 * 24 * 3600 * (long)1000){
							msgFileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE.format(Long.valueOf(msgFileBean.getDate() + 7 * 24 * 3600 * (long)1000)));
						}
						intent.putExtra("extra_file_bean", msgFileBean);
						intent.putExtra("receive_type", receiveType);
						intent.putExtra("activity", "recentDoc");
						mContext.startActivity(intent);
					}
				});
				break;
			// Pictures keep their content and bitmap for the forward screen and clear text and
			// file. Recall here needs an own message in send state 1, a differing mFromUser and
			// the two-minute window, the same rule as locations, voice and rich text.
			case TRANSMIT_PIC:
				picTransmint = msgPicInfo;
				contentTransmint = msgContent;
				statusTransmit = sendStatus;
				bitmapTransmit = msgBitmap;
				transmitType = transientType;
				textTransmit = null;
				fileTransmit = null;
				moreTv.setVisibility(View.GONE);
				copy.setVisibility(View.GONE);
				if(chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) || 
						!(chatMessage.getIsSend() == 1) 
						|| (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2) 
						|| System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				break;
			// Location forwarding relies on the fields written when the row was bound; this branch
			// adds only content, status and type.
			case TRANSMIT_LOCATION:
				contentTransmint = msgContent;
				statusTransmit = sendStatus;
				transmitType = transientType;
				moreTv.setVisibility(View.GONE);
				copy.setVisibility(View.GONE);
				if(chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) || 
						!(chatMessage.getIsSend() == 1) 
						|| (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2)
						|| System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				break;
			// Voice cannot be copied, forwarded or opened from the popup. When recall is not
			// allowed either, the popup that was just shown is dismissed again.
			case TRANSMIT_VOICE: //语音
				if(chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) || 
						!(chatMessage.getIsSend() == 1) 
						|| (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2)
						|| System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
					if(mPopupWindow != null){
			        	  mPopupWindow.dismiss();
			        }
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				moreTv.setVisibility(View.GONE);
				copy.setVisibility(View.GONE);
				transmit.setVisibility(View.GONE);
				break;
			// Interaction rows store title, image URL, link and description through the public
			// setters, and hide copy and more.
			case TRANSMIT_INTERATION:
				setTitleTransmit(title);
				setImageUrlTransmit(imageUrl);
				setLinkTransmit(linkUrl);
				setExplainTransmit(explain);
				contentTransmint = msgContent;
				statusTransmit = sendStatus;
				transmitType = transientType;
				moreTv.setVisibility(View.GONE);
				copy.setVisibility(View.GONE);
				break;
			// Rich text keeps its text, content and image list, clears the file and relabels copy
			// as copy-text; the copy button then places msgText on the clipboard.
			case TRANSMIT_RICHTEXT: //图文消息
				textTransmit = msgText;
				record = msgText; 
				contentTransmint = msgContent;
				imagesTransmit = images;
				statusTransmit = sendStatus;
				transmitType = transientType;
				fileTransmit = null;
				moreTv.setVisibility(View.GONE);
				copy.setVisibility(View.VISIBLE);
				copy.setText("复制文本");
				if(chatMessage == null || "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser) || 
						!(chatMessage.getIsSend() == 1) 
						|| (chatMessage.getIsCome() != 0 && chatMessage.getIsCome() != 2)
						|| System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				break;
			// History stores the raw content, plus the message id that the forward button checks.
			// Its recall rule skips the send-state and fixed-id checks that the other kinds apply.
			case TRANSMIT_HISTORY: //聊天记录
				contentTransmint = msgText;//存聊天记录信息
				hisMsgId4Transmint = chatMessage.getMsgId();
				transmitType = transientType;
				moreTv.setVisibility(View.GONE);
				transmit.setVisibility(View.VISIBLE);
				copy.setVisibility(View.GONE);
				if(chatMessage == null ||
						!(chatMessage.getIsCome() == 0 || chatMessage.getIsCome() == 2) 
						|| System.currentTimeMillis() - chatMessage.getSendTime() > MSG_INTERVAL){
					recallTv.setVisibility(View.GONE);
				}else{
					recallTv.setVisibility(View.VISIBLE);
					recallTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapterHandler != null ){
								Message msg  = new Message(); 
								msg.what = ChatActivity.RECALL_ADAPTER_RECALL;
								msg.obj = chatMessage;
								adapterHandler.sendMessage(msg);
							}
							if(mPopupWindow != null){
					        	  mPopupWindow.dismiss();
					        }
						}
					});
				}
				break;
			default:
				break;
		}
		   // Entering multi-select clears any earlier selection and starts with this message, then
		   // tells the host with MULTISELECT_ADAPTER_BTN.
		   multiSelectTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isMultiSelect = true;
				selectMap.clear();
				selectMap.put(chatMessage.getMsgId(), chatMessage);
				notifyDataSetChanged();
				if(adapterHandler != null ){
					Message msg  = new Message(); 
					msg.what = ChatActivity.MULTISELECT_ADAPTER_BTN;
					msg.obj = chatMessage;
					adapterHandler.sendMessage(msg);
				}
				if(mPopupWindow != null){
		        	  mPopupWindow.dismiss();
		        }
			}
		});
		   // Report only passes the message to the host as REPORT_ADAPTER_BTN and closes the
		   // popup.
		   reportTv.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if(adapterHandler != null ){
					   Message msg  = new Message(); 
					   msg.what = ChatActivity.REPORT_ADAPTER_BTN;
					   msg.obj = chatMessage;
					   adapterHandler.sendMessage(msg);
				   }
				   if(mPopupWindow != null){
					   mPopupWindow.dismiss();
				   }
			   }
		   });
		    // Returns true so the long press is consumed and no tap follows it.
		    return true;
		}
	}

}
