package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.adapter.StaffAdapter;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.choosemultipics.PreviewActivity;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.task.GetReadDetailTask;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.LinkMovementClickMethod;
import com.cyvonia.cam.android.communication.util.MessageSpan;
import com.cyvonia.cam.android.communication.util.RichTextLoader;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.interaction.MyInteractionActivity;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群消息阅读情况详情页面
 */
public class MsgReadStatusDetailActivity extends BaseWatcherActivity {
    
    private ForScrollListView listview;
    private StaffAdapter adapter;
    private String backText;
    private CAMApp app;
    public static final String EXTRA_DATA = "extra_data";
    private LayoutProportion lp;
    private RelativeLayout baffleLayout;//加载过程布局
    private ChatMessage chatMessage;
    private LinearLayout msgBodyLay;
    private Button msgBtn;
    private ImageWorker mImageWorker;
    private ImageWorker mAvatarImageWorker;
    
    private ArrayList<Staff> unReadList=new ArrayList<Staff>();
    private ArrayList<Staff> readList=new ArrayList<Staff>();
    private TextView readTv;
    private TextView unReadTv;
    private View readLineView;
    private View unReadLineView;
    private boolean isReadType=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgreadstatus);
		app=CAMApp.getInstance();
        lp=app.getProportion();
        backText=getIntent().getStringExtra("back");
        chatMessage=(ChatMessage) getIntent().getSerializableExtra(EXTRA_DATA);
        
        mAvatarImageWorker = ((CAMApp) getApplicationContext())
                .getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null) {
            mAvatarImageWorker = ImageWorker.getInstance(this);
        }
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.common_loading3_0);
        String rec_userName = CAMApp.uname;
        if (TextUtils.isEmpty(rec_userName)) {
        	if (app.getSelfStaff() != null) {
        		rec_userName = app.getSelfStaff().getName();
        	}
        }
        //发送者名称
        chatMessage.setUserName(rec_userName);
        initView();
        Helper.waitingOn(baffleLayout);
        GetReadDetailTask task= new GetReadDetailTask(this, handler, null);
        task.exe(chatMessage.getMsgId());
	}
	
	private void initView(){
	    RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = lp.titleH;
        
        RelativeLayout backLay = (RelativeLayout) this
                .findViewById(R.id.back_lay);
        ImageView backImage = (ImageView) this
                .findViewById(R.id.back_list_img);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        msgBtn= (Button) findViewById(R.id.msgBtn);
        
        
        // 人员加载进度图
        baffleLayout = (RelativeLayout) this.findViewById(R.id.baffleLayout);
        // 进度条
        View baffleView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout.addView(baffleView);

        backImage.getLayoutParams().height = lp.title_backH;
        backImage.getLayoutParams().width = lp.title_backW;
        if (!TextUtils.isEmpty(backText)) {
            tvBack.setText(backText);
        }
        backLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        listview =  (ForScrollListView) this
                .findViewById(R.id.listview);
        listview.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        listview.setDividerHeight(1);

        Utils utils = new Utils();
        ArrayList<Dept> treeDepList = new ArrayList<Dept>();
        Collection<Dept> deptList;
        deptList = utils.getDeptList(app.getDeptMap(CAMApp.getInstance()
                .getTenant(), false));
        treeDepList.addAll(deptList);
        HashMap<String, String> deptMap = new CodeName()
                .getDeptName(treeDepList);
        adapter = new StaffAdapter(this, new ArrayList<>(),
                app.getProportion(), deptMap, null,
                null);
        adapter.setHideLetterLayout(true);// 隐藏字母
        adapter.isHideRightPadding = true;// 因为没有字母 去掉不需要的右侧留白
        
        listview.setAdapter(adapter);
        
        
        // 切换已读未读
        this.readTv = (TextView) findViewById(R.id.readTv);
        readLineView = findViewById(R.id.readLineView);
        this.unReadTv = (TextView) findViewById(R.id.unReadTv);
        unReadLineView = findViewById(R.id.unReadLineView);
        
        readTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isReadType){
                    isReadType=true;
                    readTv.setTextColor(ContextCompat.getColor(MsgReadStatusDetailActivity.this,R.color.blackFont));
                    readLineView.setVisibility(View.VISIBLE);
                    
                    unReadTv.setTextColor(ContextCompat.getColor(MsgReadStatusDetailActivity.this,R.color.grayFont));
                    unReadLineView.setVisibility(View.INVISIBLE);
                    adapter.setCurrStaffList(readList);
                    adapter.notifyDataSetChanged();
                    msgBtn.setVisibility(View.GONE);
                }
            }
        });
        
        unReadTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isReadType){
                    isReadType=false;
                    unReadTv.setTextColor(ContextCompat.getColor(MsgReadStatusDetailActivity.this,R.color.blackFont));
                    unReadLineView.setVisibility(View.VISIBLE);
                    
                    readTv.setTextColor(ContextCompat.getColor(MsgReadStatusDetailActivity.this,R.color.grayFont));
                    readLineView.setVisibility(View.INVISIBLE);
                    adapter.setCurrStaffList(unReadList);
                    adapter.notifyDataSetChanged();
                    if(unReadList.size()>0){
                        msgBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        
        //消息展示区域
        msgBodyLay=(LinearLayout) this
                .findViewById(R.id.msgBodyLay);
        LayoutInflater inflater=LayoutInflater.from(this);
        View view;
        TextView nameTv;
        CircleTextImageView avatarImg;
        TextView timeTv;
        TextView dateTv;
        TextView contentTv;
        String dateTime;
        ImageView typePic;
        switch (chatMessage.getMsgType()) {
        case 4:
            view = inflater.inflate(R.layout.chat_historyitem_loc, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            ImageView locImg = (ImageView) view.findViewById(R.id.locImg);
            TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
            //展示聊天时间 这里不显示日期
            dateTv.setVisibility(View.GONE);
            dateTime= TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            if (chatMessage.getLocation() != null) {
                locImg.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(chatMessage.getLocation().getAddress())) {
                    addressTv.setVisibility(View.VISIBLE);
                    addressTv.setText(chatMessage.getLocation().getAddress());
                } else {
                    addressTv.setVisibility(View.GONE);
                }
                double lat = chatMessage.getLocation().getLatitude();
                double lng = chatMessage.getLocation().getLongitude();
                // 获得百度地图API中静态图片并加载到view
                String staticMapUrl = getStaticMapUrl(lat, lng);
                mImageWorker.loadImage(staticMapUrl,
                        locImg, addressTv, 0, true);
                locImg.setOnClickListener(new OnClickListener() {
                    // 点击事件
                    @Override
                    public void onClick(View v) {
                        goLocationViewActivity (chatMessage);
                    }
                });
            }else {
                addressTv.setVisibility(View.VISIBLE);
                addressTv.setText("未取到位置");
                locImg.setVisibility(View.GONE);
            }
            showNormalMsgHead(chatMessage, avatarImg);//加载头像
            break;
        case 2:
            view = inflater.inflate(R.layout.chat_historyitem_pic, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            ImageView picImg = (ImageView) view.findViewById(R.id.picImg);
            
            dateTv.setVisibility(View.GONE);
            dateTime= TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            showNormalMsgHead(chatMessage, avatarImg);//加载头像
            PicInfo picinfo = JSONParseHelper
                    .parsePicInfoFromArrayString(chatMessage.getContent(),CAMApp.getInstance().getSelfId());
            if (chatMessage.getBitmap() != null) {
                Bitmap bitmap = BitmapSerialUtil
                        .deSerialBitmap(chatMessage.getBitmap());
                picImg.setImageBitmap(bitmap);
            } else {
                // 如果本地没图片 从网络请求
                mImageWorker
                        .loadImage(0, picinfo,
                        picImg, null, "small", null, 4);
            }
            picImg.setOnClickListener(new PicPreViewOnClickListener(picinfo.getPicName()));
            break;
        case 6:
            view = inflater.inflate(R.layout.chat_historyitem_file, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            typePic = (ImageView) view
                    .findViewById(R.id.chat_file_left_type_pic);
            TextView chatFileNameText = (TextView) view.findViewById(R.id.chat_file_left_name_text);
            TextView chatFileSizeText = (TextView) view.findViewById(R.id.chat_file_left_size_text);
            TextView chatFileStatusText = (TextView) view.findViewById(R.id.chat_file_left_status_text);
            ProgressBar chatFileProgress = (ProgressBar) view.findViewById(R.id.chat_file_left_progress);
            RelativeLayout chat_file_left_msg_layout = (RelativeLayout) view.findViewById(R.id.chat_file_left_msg_layout);
            ImageView chat_file_right_msg_fail = (ImageView) view.findViewById(R.id.chat_file_right_msg_fail);
            RelativeLayout rightLay = (RelativeLayout) view.findViewById(R.id.rightLay);
            
            //展示聊天时间 这里不显示日期
            dateTime= TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            
            FileBean fileBean = JSONParseHelper
                    .parseFileBody(chatMessage.getContent());
            if (chatMessage.isFromMyPc && fileBean != null && fileBean.getStatus() == 11)//如果是pc转发的正在接收
                fileBean.setStatus(5);
            
            dateTv.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            if (fileBean != null) {
                fileBean.setChatMessage(JSONParseHelper
                        .buildChatMsgBaseInfo(chatMessage.getReceiveType(), // 如果是多聊的需要将其设置否则不展示进度条
                        chatMessage.getUserId(), chatMessage.getMsgId()));
                showFileMsgHead(avatarImg);
                switch (chatMessage.getIsCome()) {
                case 1:
                    break;
                case 2:
                    rightLay.setVisibility(View.GONE);
                    break;
                case 0:
                    int defaultWH=15;
                    int wh=DensityUtil.dip2px(MsgReadStatusDetailActivity.this, defaultWH);
                    Helper.setHeightAndWidth(chat_file_right_msg_fail, wh, wh);
                    switch (chatMessage.getIsSend()) {
                    case 0:
                        rightLay.setVisibility(View.GONE);
                        break;
                    case 1:
                        rightLay.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (fileBean.getStatus()==7)//服务器拒收，则不显示
                            rightLay.setVisibility(View.GONE);
                        else{
                            rightLay.setVisibility(View.VISIBLE);
                            chat_file_right_msg_fail
                                    .setImageResource(R.drawable.warning);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                
                if (StringUtil.isEmpty(fileBean.getName())) {
                    chatFileNameText.setText("");
                    typePic.setBackgroundResource(FileUtil.getFileSuffixResId(""));
                } else {
                    chatFileNameText.setText(TextFormateUtil.getChatFileName(fileBean.getName()));
                    typePic.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean.getName()));
                }
                chatFileSizeText.setText(TextFormateUtil.getDataSize(fileBean.getSize()));
                chatFileStatusText.setText(TextFormateUtil.getFileStatus(fileBean.getStatus()));
                switch (fileBean.getStatus()) {
                case 1:
                        chatFileProgress.setVisibility(View.VISIBLE);
                        chatFileProgress.setMax(100);
                        chatFileProgress.setProgress(fileBean.getProgress());
                    break;
                case 12:
                        chatFileProgress.setVisibility(View.VISIBLE);
                        chatFileProgress.setMax(100);
                        chatFileProgress.setProgress(fileBean.getProgress());
                    break;
                case 6:
                        chatFileProgress.setVisibility(View.VISIBLE);
                        chatFileProgress.setMax(100);
                        chatFileProgress.setProgress(0);
                    break;
                default:
                        chatFileProgress.setVisibility(View.GONE);
                    break;
                }
                
                chat_file_left_msg_layout
                        .setOnClickListener(new ShowFileDetailListener(fileBean));
            }
            break;
        case 8:
            view = inflater.inflate(R.layout.chat_historyitem_interaction, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            TextView chatNameText = (TextView) view.findViewById(R.id.chat_interaction_left_name_text);
            typePic = (ImageView) view.findViewById(R.id.chat_interaction_left_type_pic);
            TextView chatStatusText = (TextView) view.findViewById(R.id.chat_interaction_left_status_text);
            RelativeLayout chat_interaction_left_msg_layout = (RelativeLayout) view.findViewById(R.id.chat_interaction_left_msg_layout);
            
            //展示聊天时间 这里不显示日期
            dateTime = TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            
            dateTv.setVisibility(View.GONE);
            try {
                showInterationTypeMsg(chatMessage, avatarImg, chatNameText,
                        typePic, chatStatusText, chat_interaction_left_msg_layout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 12:
            view = inflater.inflate(R.layout.chat_historyitem_customer, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            TextView chatCustomLeftTypeText = (TextView) view.findViewById(R.id.chat_custom_left_type_text);
            TextView chatCustomLeftTitleText = (TextView) view.findViewById(R.id.chat_custom_left_title_text);
            TextView chatCustomLeftContentText = (TextView) view.findViewById(R.id.chat_custom_left_content_text);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.chat_custom_left_msg_layout);
            
            //展示聊天时间 这里不显示日期
            dateTime= TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            
            dateTv.setVisibility(View.GONE);
            try {
                showCustomTypeMsg(chatMessage, avatarImg, chatCustomLeftContentText,
                        chatCustomLeftTypeText, rl, chatCustomLeftTitleText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
            
        case 11:  // 群聊天记录
            view = inflater.inflate(R.layout.chat_historyitem_history, null);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
            LinearLayout historyLay = (LinearLayout) view.findViewById(R.id.historyLay);
            RelativeLayout chat_custom_left_msg_layout = (RelativeLayout) view.findViewById(R.id.chat_custom_left_msg_layout);
            //展示聊天时间 这里不显示日期
            dateTime=TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            
            dateTv.setVisibility(View.GONE);
            try {
                showHistoryTypeMsg(chatMessage, avatarImg, titleTv, historyLay,chat_custom_left_msg_layout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            break;
            
        default:
            view = inflater.inflate(R.layout.chat_historyitem_text, null);
            nameTv = (TextView) view.findViewById(R.id.nameTv);
            avatarImg = (CircleTextImageView) view.findViewById(R.id.avatarImg);
            timeTv=(TextView) view.findViewById(R.id.timeTv);
            dateTv=(TextView) view.findViewById(R.id.dateTv);
            contentTv = (TextView) view.findViewById(R.id.contentTv);
            //展示聊天时间 这里不显示日期
            dateTime = TimeUtil.getFriendlyChatTime(chatMessage.getSendTime(),true);
            timeTv.setText(dateTime);
            nameTv.setText(chatMessage.getUserName());
            if(chatMessage.getMsgType()==3){//语音类型
                contentTv.setText("[语音]");
            }else if(chatMessage.getMsgType()==1997){//富文本消息
                
                contentTv.setMovementMethod(new LinkMovementClickMethod());
                RichTextLoader loader=new RichTextLoader(this, contentTv, chatMessage.getText(), 
                		chatMessage.getTextImages(), clickRichTextImageHandler,chatMessage);
                loader.loadContent();
            }else {        
                contentTv.setLineSpacing(0f, 1.2f);
                contentTv.setText(convertNormalStringToSpannableString(chatMessage.getContent()), TextView.BufferType.SPANNABLE);
            }
            
            
            avatarImg.setVisibility(View.VISIBLE);
            showNormalMsgHead(chatMessage, avatarImg);//加载头像
            dateTv.setVisibility(View.GONE);
            break;
        }
        msgBodyLay.addView(view);
        
        
        msgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mobileList=new ArrayList<String>();
                for(int i=0;i<unReadList.size();i++){
                    mobileList.add(unReadList.get(i).getDefaultMobile());
                }
                CellPhoneApplication.sendSms(MsgReadStatusDetailActivity.this, "我用哒咔办公给您发了消息，请打开哒咔办公查看沟通消息", mobileList);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
	}
	
	private String getStaticMapUrl(double latitude, double longitude) {
        String url = "http://api.map.baidu.com/staticimage?center=";
        url += String.valueOf(longitude) + ",";
        url += String.valueOf(latitude);
        url += "&width=300&height=200&zoom=17&markers=";
        url += String.valueOf(longitude) + ",";
        url += String.valueOf(latitude);
        url += "&markerStyles=m,A";
        return url;
    }
	
	private void goLocationViewActivity (ChatMessage msg){
	       LocationViewActivityIntent intent = new LocationViewActivityIntent();

	            if (CAMApp.getInstance().cd.isConnected()) {
	                intent.setLat(msg.getLocation().getLatitude());
	                intent.setLng(msg.getLocation().getLongitude());
	                intent.setRadius(msg.getLocation().getAccuracy());
	                intent.setAddr(msg.getLocation().getAddress());
	                intent.setFromPush(false);
	                intent.setFromType(2);
	                intent.startActivityWithAnimation(this);
	            } else {
	                T.showShort(this, "没有检测到网络连接，不能查看地图");
	            }
	}
	
	//处理普通文本信息
    private CharSequence convertNormalStringToSpannableString(String msg) {
        SpannableString value;
        if (msg.startsWith("[") && msg.endsWith("]")) {
            value = SpannableString.valueOf(msg + " ");
        } else {
            value = SpannableString.valueOf(msg);
        }
        Matcher localMatcher = MessageAdapter.EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String emotionStr = localMatcher.group(0);
            int m = localMatcher.start();
            int n = localMatcher.end();
            if (n - m < 7) {
                if (CAMApp.getInstance().getFaceMap()
                        .containsKey(emotionStr)) {
                    int bgId = (Integer) CAMApp.getInstance().getFaceMap().get(
                            emotionStr);
                    Bitmap bitmap = (Bitmap) CAMApp.getInstance().getFaceDrawableMap().get(bgId);
                    if (bitmap != null) {
                        int wb = bitmap.getWidth();
                        int hb = bitmap.getHeight();
                        int width = DensityUtil.dip2px(this, 18);
                        int height = DensityUtil.dip2px(this, 18);
                        Matrix matrix = new Matrix();
                        float scaleW = ((float) width) / wb;
                        float scaleH = ((float) height) / hb;
                        matrix.postScale(scaleW, scaleH);
                        Bitmap mNewBmp = Bitmap.createBitmap(bitmap, 0, 0, wb, hb,
                                matrix, true);
                        ImageSpan localImageSpan = new ImageSpan(this,mNewBmp,ImageSpan.ALIGN_BOTTOM);
                        value.setSpan(localImageSpan,m, n,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * 显示普通消息体的头像
     * @param chatMessage
     * @param avatarImg
     */
    @SuppressWarnings("deprecation")
    private void showNormalMsgHead(ChatMessage chatMessage,final CircleTextImageView avatarImg) {
        avatarImg.setTextColor(Color.WHITE);
        AvatarImage avatarImage = null;
        Staff sf;
        if ((sf = (Staff) CAMApp
                .getInstance()
                .getStaffMap(CAMApp.getInstance().getTenant(), false)
                .get(CAMApp.getInstance().getSelfId())) != null) {
            avatarImage = sf.getIconCustom();
        }
        avatarImg.setOnClickListener(new HeadOnClickListener(
        		CAMApp.getInstance().getSelfId()));
        avatarImg.setOnLongClickListener(null);
        if (null != avatarImage) {
            int type = avatarImage.getType();
            String name = sf.getName();
            String headName;
            if (name.length() > 2)
                headName = name.substring(name.length() - 2);
            else
                headName = name;

            switch (type) {
            case 0:
                avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                avatarImg.setText(headName);
                break;
            case 1:
                avatarImg.setText(headName);
                avatarImg.setFillColor(getResources().getColor(
                        CAMApp.osFaceImg[Integer.valueOf(
                                avatarImage.getName()).intValue() - 1]));
                avatarImg.setImageDrawable(null);
                break;
            case 2:
                avatarImg.setText("");
                setHeadImage(avatarImg, avatarImage, sf.getId(), sf);
                break;
            default:
                break;
            }
        } else {
            Staff s;
            if ((s = (Staff) CAMApp
                    .getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(chatMessage.getSenderId())) != null) {
            	String headName = "";
                if (s.getName().length() > 2)
                    headName = s.getName().substring(s.getName().length() - 2);
                else
                    headName = s.getName();
                avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                avatarImg.setText(headName);
            } else {
                avatarImg.setText("");
                avatarImg.setImageResource(R.drawable.chat_default_head);
            }
        }
    }
    
    /**
     * 加载用户自己上传的头像
     * @param avatarImg
     * @param avatarImage
     * @param id
     * @param staff
     */
    private void setHeadImage(final CircleTextImageView avatarImg,AvatarImage avatarImage,String id,Staff staff){
        String name = avatarImage.getName();
        if (!StringUtil.isEmpty(name)) {
            int pointIndex = name.indexOf(".");
            PicInfo info = new PicInfo();
            info.setPicName(name);
            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                info.setFileId(avatarImage.getFileId());
                // 从文件名中解析上传时间
                try {
                    if (pointIndex == -1) {
                        info.setUploadTime(Long.valueOf(name.substring(
                        		name.indexOf("_") + 1, name.length())));
                    } else {
                        info.setUploadTime(Long.valueOf(name.substring(
                        		name.indexOf("_") + 1, pointIndex)));
                    }
                } catch (Exception e) {

                }
                if (info.getUploadTime() == 0) {
                    avatarImg.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    info.setStaffID(id);
                    String path = FileUtils.getAvatarImagePathDir()
                            + "/small_"
                            + ImageUtils.getCamSuffixPicName(info);
                    if (new File(path).exists()) {
                        ImageLoader.getInstance().loadImage(path, avatarImg);
                    } else {
                        mAvatarImageWorker
                                .loadImage(
                                        0,
                                        info, avatarImg, null, "small", null,
                                        5);
                    }
                }

            } else {
                // 没有文件时用名字
                String name1 = staff.getName();
                String headName = "";
                if (name1.length() > 2) {
                    headName = name1.substring(name1.length() - 2);
                } else {
                    headName = name1;
                }
                avatarImg.setFillColorResource(R.color.header6);
                avatarImg.setText(headName);
                avatarImg.setImageDrawable(null);
            }

        } else {
            avatarImg.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }
    
    /**
     * 显示文件消息体的头像
     * @param avatarImg
     */
    @SuppressWarnings("deprecation")
    private void showFileMsgHead(final CircleTextImageView avatarImg) {
        AvatarImage avatarImage = null;
        Staff sf;
        if ((sf = (Staff) CAMApp
                .getInstance()
                .getStaffMap(CAMApp.getInstance().getTenant(), false)
                .get(CAMApp.getInstance().getSelfId())) != null) {
            avatarImage = sf.getIconCustom();
        }
        avatarImg.setOnClickListener(new HeadOnClickListener(
        		CAMApp.getInstance().getSelfId()));
        avatarImg.setOnLongClickListener(null);
        if (null != avatarImage) {
            int type = avatarImage.getType();
            String name = sf.getName();
            String headName;
            if (name.length() > 2)
                headName = name.substring(name.length() - 2);
            else
                headName = name;

            switch (type) {
            case 0:
                avatarImg.setFillColor(CAMApp.osFaceImg[0]);
                avatarImg.setText(headName);
                avatarImg.setTextColor(Color.WHITE);
                break;
            case 1:
                avatarImg.setText(headName);
                avatarImg.setTextColor(Color.WHITE);
                avatarImg.setFillColor(getResources().getColor(
                        CAMApp.osFaceImg[Integer.valueOf(
                                avatarImage.getName()).intValue() - 1]));
                avatarImg.setImageDrawable(null);
                break;
            case 2:
                avatarImg.setText("");
                setHeadImage(avatarImg, avatarImage, sf.getId(), sf);
                break;
            default:
                break;
            }
        } else {
            avatarImg.setText("");
            avatarImg.setImageResource(R.drawable.chat_default_head);
        }
    }
    
    
    private void showInterationTypeMsg(final ChatMessage chatMessage,
            CircleTextImageView avatarImg, TextView chatNameText, ImageView typePic,
            TextView chatStatusText, RelativeLayout chat_interaction_left_msg_layout) throws JSONException {
        avatarImg.setVisibility(View.VISIBLE);
        showFileMsgHead(avatarImg);
        JSONObject contentObj = new JSONObject(chatMessage.getContent());
        chatNameText.setText(contentObj.optString("title"));
        String imgUrl=contentObj.optString("imgUrl");
        //获取图标
        mImageWorker.loadImage4Url(imgUrl, typePic, 0);
        
        String link=contentObj.optString("link");
        chatStatusText.setText(contentObj.optString("desc"));
        chat_interaction_left_msg_layout
        .setOnClickListener(new ShowFileDetailListener(link));
    }
    
    private void showCustomTypeMsg(final ChatMessage chatMessage,
            CircleTextImageView avatarImg, TextView chatCustomLeftContentText,
            TextView chatCustomLeftTypeText, RelativeLayout rl,TextView titleText) throws JSONException {
        avatarImg.setVisibility(View.VISIBLE);
        Staff staff = (Staff) CAMApp
                .getInstance()
                .getStaffMap(CAMApp.getInstance().getTenant(), false)
                .get(CAMApp.getInstance().getSelfId());
        showFileMsgHead(avatarImg);
        JSONObject contentObj = new JSONObject(chatMessage.getContent());
        //显示标题
        String title=contentObj.optString("title");
        titleText.setText(title);
        
        chatCustomLeftContentText.setText(contentObj.optString("content"));
        chatCustomLeftTypeText.setText(contentObj.optString("typename"));
        
        String detailId=contentObj.optString("detailid");
        int type=contentObj.optInt("type");
        JSONObject extra=contentObj.optJSONObject("extra");
        
        rl.setOnClickListener(new ShowCustomDetailListener(
                type,
                detailId,
                title,
                extra));
    }
    
    
    
    private void showHistoryTypeMsg(final ChatMessage chatMessage,
            CircleTextImageView avatarImg, TextView titleTv,LinearLayout historyLay, 
            RelativeLayout rl)
            throws JSONException {
        avatarImg.setVisibility(View.VISIBLE);
        
    	showFileMsgHead(avatarImg);
        titleTv.setText("");
        historyLay.removeAllViews();
        JSONObject historyObj=new JSONObject(chatMessage.getContent());
        JSONObject contentObj = historyObj.optJSONObject("chathistory");
        if(contentObj!=null){
            final String titleStr=contentObj.optString("title");
            titleTv.setText(titleStr);
            
            JSONArray array=contentObj.optJSONArray("list");
            if(array!=null&&array.length()>0){
                TextView textView;
                int length=array.length();
                int padding=3;
                int topPadding=DensityUtil.dip2px(this, padding);
                int padding1=6;
                int bottomPadding=DensityUtil.dip2px(this, padding1);
                for(int i=0;i<length;i++){
                    textView=new TextView(this);
                    textView.setText(array.optString(i));
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextSize(12f);
                    textView.setTextColor(Color.parseColor("#848484"));
                    if(i==length-1){
                        textView.setPadding(0, topPadding, 0, bottomPadding);
                    }else{
                        textView.setPadding(0, topPadding, 0, 0);
                    }
                    historyLay.addView(textView);
                }
            }
            rl.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(MsgReadStatusDetailActivity.this,ChatHistoryDetailActivity.class);
                    i.putExtra("id", chatMessage.getMsgId());
                    i.putExtra("title", titleStr.replace("的聊天记录", ""));
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }
    
    
    
    /**
     * 图片预览
     */
    private class PicPreViewOnClickListener implements OnClickListener {

        private String picName;

        public PicPreViewOnClickListener(String name) {
            this.picName = name;
        }

        @Override
        public void onClick(View v) {
            ArrayList<PicInfo> picList = CAMApp.getInstance()
                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                    .getPicInfos(chatMessage.getUserId(),
                    		chatMessage.getReceiveType());
            ArrayList<PicInfo> newPicList = new ArrayList<PicInfo>();
            for (int i = 0; i < picList.size(); i++) {
                if (picList.get(i).getPicName().equals(picName)) {
                    newPicList.add(picList.get(i));
                    break;
                }
            }
            Animation alphaAnimation = AnimationUtils.loadAnimation(
            		MsgReadStatusDetailActivity.this,
                    R.anim.grid_item_alpha_anim);
            v.startAnimation(alphaAnimation);
            Intent intent = new Intent(MsgReadStatusDetailActivity.this,
                    PreviewActivity.class);
            intent.putExtra("image_urls", newPicList);
            intent.putExtra("image_index", 0);// 取出item坐标
            intent.putExtra("is_self_can_del", false);
            intent.putExtra("function", 4);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }
    
    /**
     * 自定义消息点击
     */
    private class ShowCustomDetailListener implements OnClickListener{
        
        private int type;
        private String detailid;
        private JSONObject extra;
        private String title;

        public ShowCustomDetailListener(int type, String detailid, String title, JSONObject extra) {
            this.type=type;
            this.detailid=detailid;
            this.extra=extra;
            this.title=title;
        }
        
        @Override
        public void onClick(View v) {
            switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * 文件或分享链接点击
     */
    private class ShowFileDetailListener implements OnClickListener {

        private FileBean fileBean;
        private String shareUrl;

        public ShowFileDetailListener(FileBean fileBean) {
            this.fileBean = fileBean;
        }

        public ShowFileDetailListener(String shareLink) {
            this.shareUrl = shareLink;
        }

        @Override
        public void onClick(View v) {
            if (shareUrl != null) {
                Intent intent = new Intent(MsgReadStatusDetailActivity.this,
                        MyInteractionActivity.class);
                intent.putExtra("url", shareUrl);
                intent.putExtra("intenttype", 2);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MsgReadStatusDetailActivity.this,
                        DocDetailActivity.class);
                if (CAMApp.getServerTime().getTime() - fileBean.getDate() <= 604800000L) {
                    fileBean.setDeadLine(DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(fileBean.getDate()
                                    + 604800000L));
                }
                intent.putExtra("extra_file_bean", fileBean);
            	intent.putExtra("receive_type", chatMessage.getReceiveType());
            	intent.putExtra("activity","recentDoc");//用于识别进入docDetailActivity的位置
                startActivity(intent);
            }

        }
    }
    
    /**
     * 点击头像查看人员信息
     */
    private class HeadOnClickListener implements OnClickListener{
        
        private String userId;

        public HeadOnClickListener(String userId) {
            this.userId=userId;
        }
        
        @Override
        public void onClick(View v) {
            if (StringUtil.isEmpty(userId)
                    || "00000000000000000000000000000000".equals(userId)) {
                return;
            } else {
                Animation alphaAnimation = AnimationUtils.loadAnimation(
                		MsgReadStatusDetailActivity.this,
                        R.anim.grid_item_alpha_anim);
                v.startAnimation(alphaAnimation);
                Intent intent=new Intent(MsgReadStatusDetailActivity.this, ProfileEditingActivity.class);
                intent.putExtra("back_type", 7);
                intent.putExtra("extra_staff_id", userId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
    }
    
    private Handler handler=new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if(msg.what==0){
                Bundle b=msg.getData();
                readList = (ArrayList<Staff>) b.getSerializable("readlist");
                unReadList = (ArrayList<Staff>) b.getSerializable("noreadlist");
                
                readTv.setText(readList.size()+"人已读");
                unReadTv.setText(unReadList.size()+"人未读");
                if(isReadType){
                    adapter.setCurrStaffList(readList);
                    msgBtn.setVisibility(View.GONE);
                }else{
                    adapter.setCurrStaffList(unReadList);
                    if(unReadList.size()>0){
                        msgBtn.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
            }else{
                T.showShort(MsgReadStatusDetailActivity.this, msg
                        .obj.toString());
            }
            return true;
        }
    });
    
    
    /**
     * 聊天中的富文本图片点击
     */
    private Handler clickRichTextImageHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                    case 200:
                        MessageSpan ms = (MessageSpan) msg.obj;
                        Object[] oArray = (Object[]) ms.getObj();
                        String picName = "";
                        for (Object o : oArray) {
                            if (o instanceof ImageSpan) {
                                picName = ((ImageSpan) o).getSource();
                            }
                        }
                        ArrayList<PicInfo> picList = CAMApp.getInstance()
                                .getMsgRecordDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .getPicInfos(chatMessage.getUserId(), 
                                		chatMessage.getReceiveType());
                        ArrayList<PicInfo> newPicList = new ArrayList<PicInfo>();
                        for (int i = 0; i < picList.size(); i++) {
                            if (picList.get(i).getPicName().equals(picName)) {
                                newPicList.add(picList.get(i));
                                break;
                            }
                        }
                        if (newPicList.size() == 0) {
                            ChatMessage item = (ChatMessage) msg
                                    .getData().getSerializable("msg");
                            try {
                                JSONObject richTextObj = new JSONObject(item.getContent());
                                JSONArray imageArray = richTextObj.getJSONArray("images");
                                if (imageArray.length() > 0) {
                                    for (int i = 0; i < imageArray.length(); i++) {
                                        JSONObject imageObj = imageArray.getJSONObject(i);
                                        PicInfo temp = new PicInfo();
                                        temp.setFileId(imageObj.optString("fileid"));
                                        temp.setPicName( imageObj.optString("picname"));
                                        temp.setStaffID( item.getSenderId());
                                        newPicList.add(temp);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = null;
                        intent = new Intent(MsgReadStatusDetailActivity.this,PreviewActivity.class);
                        intent.putExtra("image_urls", newPicList);
                        intent.putExtra("image_index", 0);// 取出item坐标
                        intent.putExtra("is_self_can_del", false);
                        intent.putExtra("function", 4);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        return true;
                    default:
                        break;
                    }
                    return true;
                }
            });
    
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
