/*
 * Shows one customer visit record passed in through the intent: the sender's name and avatar, the
 * customer, the time, the text, the pictures, the location, the praise list and the comments.
 * onCreate reads the record, prepares the image workers and staff map, then initView binds the
 * views and initData fills them and starts the comment-list request. Network work is done by the
 * Request* helpers, which report back through the three Handlers; these toggle the waiting overlay
 * and update mVisit, the comment adapter and the praise text. While the activity is in the
 * foreground a broadcast receiver applies picture upload progress to the grid. goBack returns the
 * record id and the praise and comment counts to the caller.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.customervisit.adapter.VisitCommentAdapter;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.RequestAddComment;
import com.cyvonia.cam.android.customervisit.task.RequestCommentList;
import com.cyvonia.cam.android.customervisit.task.RequestPraise;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 拜访记录详情页面
 */
public class VisitDetailActivity extends BaseWatcherActivity {
    /**
     * Log tag, used when a picture is renamed by a progress broadcast.
     */
    public static final String TAG = "respone VisitDetailActivity";
    //  extra flag
    public static final String EXTRA_PRAISE_COUNT = "extra_praise_count";
    /**
     * Result-intent keys set by goBack so the caller can update its own copy of this record.
     */
    public static final String EXTRA_COMMENT_COUNT = "extra_comment_count";
    public static final String EXTRA_VISIT_ID = "extra_visit_id";

    /**
     * Message codes shared by the Handlers below: a successful praise, and showing or hiding the
     * waiting overlay.
     */
    public static final int PRAISE_VISIT_SUC = 2000;
    public static final int SHOW_PROGRESS_ANIM = 9700;
    public static final int HIDE_PROGRESS_ANIM = 9800;
    /**
     * Tracks whether the comment input panel is open; BtnCommentOnClick flips it, and a successful
     * send resets it to false.
     */
    private boolean hasShowCommentInput = false;
    

    private CAMApp app;
    /**
     * The record being shown; it may be null, and every use below checks for that first.
     */
    private VisitRecordBean mVisit;

    private LayoutProportion layoutProportion;
    private RelativeLayout baffleLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout btn_titleback;
    private TextView tv_title;

    private RoundedImageView img_avatar;
    private TextView tv_name;
    private TextView tv_customer;
    private TextView tv_time;
    private TextView tv_visit_content;
    private RelativeLayout rl_gridview;
    private NoScrollGrid picture_gridview;
    private RelativeLayout rl_location;
    private ImageView img_location_flag;
    private TextView tv_location_name;

    private ListItemGridAdapter mListItemGridAdapter;
    private ArrayList<PicInfo> picInfos;

    private Button btn_comment;
    private Button btn_like;
    private RelativeLayout rl_like_list;
    private TextView tv_like_list;
    private TextView comment_divider;
    private ForScrollListView commentListview;
    private VisitCommentAdapter mAdapter;
    private ScrollView scrollView;

    // 评论输入区域
    private RelativeLayout rl_input_comment;
    private EditText edt_comment;
    private Button btn_send;
    /**
     * 是否显示客户名称
     */
    private boolean isNeedShowCustomer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_visit_detail);
        // If the extra is missing this stays null, and initData then hides the location, picture,
        // praise and input sections.
        mVisit = (VisitRecordBean) getIntent().getSerializableExtra(
                "extra_visit_bean");
        // Defaults to true, so callers that do not pass the flag get the customer line.
        isNeedShowCustomer=  getIntent().getBooleanExtra(
                "extra_is_need_show_customer", true);
        app = CAMApp.getInstance();
        layoutProportion = app.getProportion();
        // tenant and selfid must be set before initView and initData, which use them for name
        // lookups and praise checks.
        tenant = app.getTenant();

        selfid = CAMApp.getInstance().getSelfId();
        // Uses the app-wide worker when there is one and falls back to a new one; restore is
        // called on either one before it is set to thumbnail mode with a placeholder picture.
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        // A second worker for avatars, set up the same way but with the default head picture as
        // its placeholder.
        mAvatarImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mAvatarImageWorker == null) {
            mAvatarImageWorker = ImageWorker.getInstance(this);
        }
        mAvatarImageWorker.restore();
        mAvatarImageWorker.setIsThumb(true);
        mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);

        // Staff lookup by id, used to find the sender's avatar; initData falls back to the
        // database when a sender is missing from it.
        staffMap = CAMApp.getInstance().getStaffMap(tenant, false);

        initView();
        initData();
    }

    private String tenant;
    private String selfid;

    private HashMap<String, Staff> staffMap;

    private PicProReceiver mPicProReceiver;
    private ImageWorker mImageWorker;
    private ImageWorker mAvatarImageWorker;

    @Override
    protected void onResume() {
        // The progress receiver is registered only between onResume and onPause, so upload
        // progress reaches the grid only while this screen is in the foreground.
        registerPicProReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unRegisterPicProReceiver();
        super.onPause();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The waiting overlay comes from its own layout; it is added into the baffle container and
        // switched off at once, and Helper.waitingOn/Off toggle it later.
        View dialog = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar1 = (ProgressBar) dialog
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar1);
        btn_titleback = (RelativeLayout) findViewById(R.id.out_blankview);
        baffleLayout = (RelativeLayout) findViewById(R.id.visit_detail_baffle);
        baffleLayout.addView(dialog);
        Helper.waitingOff(baffleLayout);
        ImageView img_back = (ImageView) findViewById(R.id.out_blankview_img);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        // Title bar and image sizes come from the app's layout proportions, not from the XML.
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        tv_title = (TextView) findViewById(R.id.title_name);

        img_avatar = (RoundedImageView) findViewById(R.id.img_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_customer = (TextView) findViewById(R.id.tv_visit_customer);
        tv_time = (TextView) findViewById(R.id.tv_visit_detail_time);
        tv_visit_content = (TextView) findViewById(R.id.tv_visit_content);
        rl_gridview = (RelativeLayout) findViewById(R.id.rl_gridview);
        picture_gridview = (NoScrollGrid) findViewById(R.id.picture_gridview);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        img_location_flag = (ImageView) findViewById(R.id.img_location_flag);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);

        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_like = (Button) findViewById(R.id.btn_like);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_like_list = (RelativeLayout) findViewById(R.id.rl_like_list);
        tv_like_list = (TextView) findViewById(R.id.tv_like_list);
        comment_divider = (TextView) findViewById(R.id.comment_divider);
        commentListview = (ForScrollListView) findViewById(R.id.commentListview);
        // The comment list sits inside the ScrollView, so it has no divider.
        commentListview.setDividerHeight(0);

        rl_input_comment = (RelativeLayout) findViewById(R.id.rl_input_comment);
        edt_comment = (EditText) findViewById(R.id.edt_comment);
        btn_send = (Button) findViewById(R.id.btn_send);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        Helper.setHeightAndWidth(img_back, layoutProportion.title_backH,
                layoutProportion.title_backW);
        Helper.setHeightAndWidth(img_avatar, layoutProportion.face,
                layoutProportion.face);

        btn_titleback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        btn_comment.setOnClickListener(new BtnCommentOnClick());
        btn_like.setOnClickListener(new BtnLikeOnClick());
        btn_send.setOnClickListener(new BtnSendOnClick());
        rl_location.setOnClickListener(new LocationOnClick());
    }

    private void initData() {
        // All display steps read fields of mVisit, so they only run when a record was passed in.
        if (null != mVisit) {

            setName(mVisit);
            setCustomerName(mVisit);
            setTime(mVisit);
            setContent(mVisit);
            setLocation(mVisit);
            setPraise(mVisit);
            setPics(mVisit);

            String sender = mVisit.getSender();
            // Avatar lookup order: the in-memory staff map first, then the tenant's staff
            // database; if neither has the sender, or there is no sender, the default head is
            // shown.
            if (staffMap != null && !StringUtil.isEmpty(sender)) {
                Staff sendMan = staffMap.get(sender);
                if (null == sendMan && !StringUtil.isEmpty(tenant)) {
                    sendMan = app.getStaffInfoDbHelper(tenant).selectStaff(sender);
                }
                if (null != sendMan) {
                    loadAvatar(sendMan.getIconCustom(), img_avatar, sendMan);
                } else {
                    loadAvatar(null, img_avatar, sendMan);
                }
            } else {
                loadAvatar(null, img_avatar, null);
            }

            // Requests the comment list; the result comes back on updateCommentHandler with code
            // 0, which builds the comment adapter.
            RequestCommentList.post(this, 0, mVisit.getRecordId(),
                    updateCommentHandler);
        } else {
            rl_location.setVisibility(View.GONE);
            rl_gridview.setVisibility(View.GONE);
            rl_like_list.setVisibility(View.GONE);
            rl_input_comment.setVisibility(View.GONE);
        }
    }

    private void setContent(VisitRecordBean visit) {
        // A null or empty text shows as a blank line.
        String content = visit.getContent();
        if (!StringUtil.isEmpty(content)) {
            tv_visit_content.setText(content);
        } else {
            tv_visit_content.setText("");
        }
    }

    private void setLocation(VisitRecordBean visit) {
        ChatLocation location = visit.getLocation();
        // The location row, which opens the map on click, is shown only when the record has a
        // location.
        if (location != null) {
            rl_location.setVisibility(View.VISIBLE);
            tv_location_name.setText(location.getAddress());
        } else {
            rl_location.setVisibility(View.GONE);
        }
    }
    private void setName(VisitRecordBean visit){
        // The sender id is turned into a staff name for the current tenant; no sender gives an
        // empty name.
        if(!StringUtil.isEmpty(visit.getSender())){
            tv_name.setText(GetUserUtil.getStaffName(tenant,
                    visit.getSender()));
        }else{
            tv_name.setText("");
        }
    }
    
    private void setCustomerName(VisitRecordBean visit){
        // When the app has no customer map, the customer line keeps its layout state; when the
        // customer id has no name in the map, the line is hidden.
        if(isNeedShowCustomer){
            if(null != app.getCustomerMap()){
                if(StringUtil.isEmpty(app.getCustomerMap().get(visit.getCustomerId()))){
                    tv_customer.setVisibility(View.GONE);
                }else{
                    // The customer name is shown after a fixed visit prefix.
                    tv_customer.setText("拜访"+app.getCustomerMap()
                            .get(visit.getCustomerId()));
                }
            
            }
        }else{
            tv_customer.setVisibility(View.GONE);
        }
        
    }
    
    private void setTime(VisitRecordBean visit){
        // A visit time of 0 means none was recorded and leaves the time blank.
        if (0 != visit.getVisittime()) {
            tv_time.setText(TimeUtil.getFriendlyChatTime(visit.getVisittime(),true));
        }else{
            tv_time.setText("");
        }
    }
    private void setPraise(VisitRecordBean visit){
        ArrayList<String> praises = visit.getPraises();
        // The praise row and the divider under it are shown only for a non-empty praise list; the
        // names are joined from the staff ids by ConvertUtil.
        if (null != praises && praises.size() > 0) {
            rl_like_list.setVisibility(View.VISIBLE);
            comment_divider.setVisibility(View.VISIBLE);
            tv_like_list.setText(ConvertUtil.getNameStringByArray(praises));
        } else {
            rl_like_list.setVisibility(View.GONE);
            comment_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the avatar by type. Type 2 reads sendMan's id, and initData passes a non-null avatar
     * only together with a non-null sendMan. A type other than 0, 1 or 2 sets nothing and leaves
     * the view as it is.
     */
    private void loadAvatar(AvatarImage avatar, RoundedImageView img_avatar,
            Staff sendMan) {
        if (avatar != null) {
            switch (avatar.getType()) {
            // default avatar
            case 0:
                img_avatar.setImageResource(R.drawable.chat_default_head);
                break;
            // built-in avatar, name is a 1-based index
            case 1:
                int index = Integer.valueOf(avatar.getName()).intValue();
                // For example, a name of "3" selects osFaceImg[2].
                img_avatar.setImageResource(CAMApp.osFaceImg[index - 1]);
                break;
            // custom uploaded avatar
            case 2:
                setHeadImage(img_avatar, avatar, 0, sendMan.getId());
                break;
            }
        } else {
            img_avatar.setImageResource(R.drawable.chat_default_head);
        }
    }

    /**
     * Builds a PicInfo from the avatar file name and loads the small version, using the local file
     * when it exists and the avatar worker otherwise.
     */
    private void setHeadImage(RoundedImageView view, AvatarImage avatar,
            int iconId, String staffID) {
        String picName = avatar.getName();
        if (!StringUtil.isEmpty(picName)) {
            // The upload time is the number between the first underscore and the first dot, or up
            // to the end if there is no dot: "abc_1234.jpg" gives substring(4, 8) = "1234", and
            // "abc_1234" gives the same.
            int index = picName.indexOf(".");
            PicInfo p = new PicInfo();
            p.setPicName(picName);
            if (!StringUtil.isEmpty(avatar.getFileId())) {
                p.setFileId(avatar.getFileId());
            }

            try {
                if (index == -1) {
                    long uploadTime = Long
                            .valueOf(picName.substring(
                                    picName.indexOf("_") + 1, picName.length()));
                    p.setUploadTime(uploadTime);
                } else {
                    long uploadTime = Long
                            .valueOf(picName.substring(
                                    picName.indexOf("_") + 1, index));
                    p.setUploadTime(uploadTime);
                }
            } catch (Exception e) {
            }
            // With no upload time the cached file name cannot be built, so a fixed built-in face
            // is used.
            if (p.getUploadTime() == 0) {
                view.setBackgroundResource(CAMApp.osFaceImg[17]);
            } else {
                p.setStaffID(staffID);
                // The cached file path is the avatar directory plus "small_" and the suffixed name
                // built from the PicInfo, which is why the staff id is set first.
                String imgURL = FileUtils.getAvatarImagePathDir() + "/small_"
                        + ImageUtils.getCamSuffixPicName(p);
                File file = new File(imgURL);
                if (file.exists()) {
                    ImageLoader.getInstance().loadImage(imgURL, view);
                } else {
                    mAvatarImageWorker.loadImage(iconId, p, view, null,
                            "small", null, 5);
                }
            }
        } else {
            view.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    private void setPics(VisitRecordBean visit) {
        // picInfos is kept in a field because the click listener reads pictures from it by grid
        // position.
        picInfos = visit.getPics();
        if (picInfos != null && picInfos.size() > 0) {
            rl_gridview.setVisibility(View.VISIBLE);
            picture_gridview.setVisibility(View.VISIBLE);
            // A transparent selector removes the grid's default press highlight.
            picture_gridview.setSelector(new ColorDrawable(0));
            mListItemGridAdapter = new ListItemGridAdapter(0, picInfos, this,
                    mImageWorker, 9);
            picture_gridview.setAdapter(mListItemGridAdapter);
            final String staffId = visit.getSender();
            picture_gridview
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            PicInfo picInfo = picInfos.get(position);
                            // Only the sender of the record reacts to picture taps; for other
                            // users a tap does nothing.
                            if (staffId != null
                                    && staffId.equals(app.getSelfId())) {
                                // Progress 100 means the upload finished, so the picture opens in
                                // the browser; otherwise the tap is a retry of that one picture.
                                if (picInfo.getUpload_progress() == 100) {
                                    view.startAnimation(AnimationUtils
                                            .loadAnimation(
                                                    VisitDetailActivity.this,
                                                    R.anim.grid_item_alpha_anim));
                                    imageBrower(position, picInfos);
                                } else {
                                    // The upload is restarted only when the visit upload service
                                    // is not already running; if it is running, the user is asked
                                    // to wait.
                                    if (!ServiceUtil
                                            .isServiceRunning(
                                                    VisitDetailActivity.this,
                                                    "com.cyvonia.cam.android.customervisit.service.UploadVisitImgService")) {
                                        ArrayList<PicInfo> picback = new ArrayList<PicInfo>();
                                        picback.add(picInfo);
                                        PhotoTransfer p = new PhotoTransfer(
                                                CAMApp.getInstance(),
                                                CAMApp.getInstance());
                                        // Re-uploads just this picture, with function code 9 (the
                                        // same code the grid adapter and imageBrower use) and the
                                        // server's current time.
                                        p.startUploadService(
                                                picback,
                                                9,
                                                CAMApp.getServerTime()
                                                        .getTime());
                                    } else {
                                        T.showShort(
                                                VisitDetailActivity.this,
                                                "努力上传中，请稍候...");
                                    }
                                }
                            }

                        }
                    });
        } else {
            picture_gridview.setVisibility(View.GONE);
            rl_gridview.setVisibility(View.GONE);

        }
    }

    private void imageBrower(int position, ArrayList<PicInfo> urls2) {
        // Opens the full-screen viewer at the tapped position with deleting turned off.
        Intent intent = new Intent(this, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 9);
        startActivity(intent);
    }

    /**
     * 查看地图
     * 
     * @param location
     */
    private void goLocationViewActivity(ChatLocation location) {
        LocationViewActivityIntent intent = new LocationViewActivityIntent();

        // Needs a network connection; without one only a toast is shown and the map is not opened.
        if (CAMApp.getInstance().cd.isConnected()) {
            intent.setLat(location.getLatitude());
            intent.setLng(location.getLongitude());
            // A radius of 0 and fromPush false are passed because this is a single saved point
            // opened from this screen.
            intent.setRadius(0.0d);
            intent.setAddr(location.getAddress());
            intent.setFromPush(false);
            if (this instanceof Activity) {
                intent.startActivityWithAnimation(this);
            }
        } else {
            T.showShort(this, "没有检测到网络连接，不能查看地图");
        }

    }

    private void goBack() {
        // The result is set only when a record exists; otherwise the caller receives the default
        // result with no data.
        if (null != mVisit) {
            Intent backIntent = new Intent();
            backIntent.putExtra(EXTRA_VISIT_ID, mVisit.getRecordId());
            // The praise count is 0 when the praise list is null.
            backIntent.putExtra(EXTRA_PRAISE_COUNT,
                    null == mVisit.getPraises() ? 0 : mVisit.getPraises()
                            .size());
            backIntent.putExtra(EXTRA_COMMENT_COUNT,
                    0 !=mVisit.getCommentCount()?mVisit.getCommentCount():0);
            setResult(Activity.RESULT_OK, backIntent);
        }
        this.finish();
        // Slide-out animation, matching the in-app back button and the hardware back key, which
        // both go through here.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through goBack so the counts are returned just as they are
        // with the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private RelativeLayout rl_comment;
    /**
     * Handles the praise request and the overlay toggles from BtnLikeOnClick; each path shown
     * turns the overlay off again after SHOW_PROGRESS_ANIM turned it on.
     */
    private Handler praiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                Helper.waitingOff(baffleLayout);
                break;
            case PRAISE_VISIT_SUC:
                Helper.waitingOff(baffleLayout);
                if (null != mVisit) {
                    // The praise list may be null on the record, so a new list is made and stored
                    // back with setPraises.
                    ArrayList<String> praises = mVisit.getPraises();
                    if (null == praises) {
                        praises = new ArrayList<String>();
                    }
                    // selfid is added only when isCanPut allows it, the same check BtnLikeOnClick
                    // makes before sending.
                    if (ConvertUtil.isCanPut(praises, selfid)) {
                        praises.add(selfid);
                    }
                    mVisit.setPraises(praises);
                    // The row and the divider are shown here because before the first praise
                    // setPraise had hidden them.
                    rl_like_list.setVisibility(View.VISIBLE);
                    comment_divider.setVisibility(View.VISIBLE);
                    tv_like_list.setText(ConvertUtil
                            .getNameStringByArray(praises));
                    
                }
                break;
            case SHOW_PROGRESS_ANIM:
                Helper.waitingOn(baffleLayout);
                break;
            case HIDE_PROGRESS_ANIM:
                Helper.waitingOff(baffleLayout);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler updateCommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Helper.waitingOff(baffleLayout);
                // Code 0 carries the full comment list; the comment count is reset to its size and
                // a new adapter replaces any old one.
                ArrayList<VisitComment> comments = (ArrayList<VisitComment>) msg.obj;
                if(null != mVisit){
                    mVisit.setCommentCount(comments.size());
                }
                mAdapter = new VisitCommentAdapter(VisitDetailActivity.this,
                        comments, null);
                commentListview.setAdapter(mAdapter);
                // Setting the adapter changes the list height, so the page is scrolled back to the
                // top.
                scrollView.smoothScrollTo(0, 0);
                break;
            case 101:
                Helper.waitingOff(baffleLayout);
                // Code 101 carries a message in msg.obj, shown as a toast after the overlay is
                // turned off.
                T.showShort(CAMApp.getInstance(), msg.obj.toString());
                break;
            case SHOW_PROGRESS_ANIM:
                Helper.waitingOn(baffleLayout);
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private Handler addCommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101:
                Helper.waitingOff(baffleLayout);
                break;
            // Code 3000 carries the comment that was sent: the input is cleared and closed, the
            // count goes up by one, and the comment is added to the list.
            case 3000:
                edt_comment.setText("");
                Helper.waitingOff(baffleLayout);
                rl_input_comment.setVisibility(View.GONE);
                hasShowCommentInput = false;
                if (null != msg.obj) {
                    VisitComment comment = (VisitComment) msg.obj;
                    if(null != mVisit){
                        int commentCount = mVisit.getCommentCount();
                        mVisit.setCommentCount(++commentCount);
                    }
                    // If the comment list has not loaded yet there is no adapter, so only the
                    // count is updated; the new comment appears once the list loads.
                    if (null != mAdapter) {
                        mAdapter.addComment(comment);
                        
                    }
                    
                }
                break;
            case SHOW_PROGRESS_ANIM:
                Helper.waitingOn(baffleLayout);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private class LocationOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing when there is no record or the record has no location; the row is
            // hidden in those cases anyway.
            if (null != mVisit) {
                if (null != mVisit.getLocation()) {
                    goLocationViewActivity(mVisit.getLocation());
                }
            }

        }
    }

    private class BtnLikeOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (null != mVisit) {
                // The overlay is turned on before the check, so the branch that does not send must
                // turn it off again with HIDE_PROGRESS_ANIM.
                praiseHandler.sendEmptyMessage(SHOW_PROGRESS_ANIM);
                if (ConvertUtil.isCanPut(mVisit.getPraises(), selfid)) {
                    // The request's result comes back on praiseHandler, which adds selfid to the
                    // list on PRAISE_VISIT_SUC.
                    RequestPraise.post(VisitDetailActivity.this,
                            mVisit.getRecordId(), 0, praiseHandler);
                } else {
                    T.showShort(app, "您已赞过该记录，无需再赞");
                    praiseHandler.sendEmptyMessage(HIDE_PROGRESS_ANIM);
                }
            }

        }
    }

    private class BtnCommentOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tap on the comment button opens or closes the input panel.
            if (!hasShowCommentInput) {
                rl_input_comment.setVisibility(View.VISIBLE);
                hasShowCommentInput = true;
            } else {
                rl_input_comment.setVisibility(View.GONE);
                hasShowCommentInput = false;
            }

        }
    }

    private class BtnSendOnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            String comment = edt_comment.getText().toString();
            // Empty input only shows a toast; nothing is sent and the overlay is not shown.
            if (StringUtil.isEmpty(comment)) {
                T.showShort(app, "评论内容不能为空");
            } else {
                if (null != mVisit) {
                    Helper.hideInputMethod(VisitDetailActivity.this,
                            edt_comment);
                    // Without a record id nothing is sent and the overlay stays off, since it is
                    // turned on only inside this check.
                    if(!StringUtil.isEmpty(mVisit.getRecordId())){
                        addCommentHandler.sendEmptyMessage(SHOW_PROGRESS_ANIM);
                        VisitComment comments = new VisitComment();
                        // The comment id is the MD5 of a random UUID, and the comment time is the
                        // device clock in milliseconds.
                        comments.setId(MD5
                                .encode(UUID.randomUUID().toString()));
                        comments.setVisitid(mVisit.getRecordId());
                        comments.setCommenttime(System.currentTimeMillis());
                        comments.setContent(comment);
                        comments.setSender(app.getSelfId());
                        // The server result comes back on addCommentHandler, which receives the
                        // comment in msg.obj on code 3000.
                        RequestAddComment.post(VisitDetailActivity.this, comments,
                                addCommentHandler);
                    }
                    
                }
            }

        }
    }

    private class PicProReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tenant1 = intent
                    .getStringExtra("tenant");
            // Broadcasts for another tenant are ignored; a record id and old picture name are both
            // needed to find the picture to update.
            if (!StringUtil.isEmpty(tenant1) && tenant1.equals(app.getTenant())) {
                String recordId = intent
                        .getStringExtra("recordid");
                String old_name = intent
                        .getStringExtra("oldname");
                String new_name = intent
                        .getStringExtra("newname");
                // A missing progress extra is read as 0.
                int progress = intent.getIntExtra(
                        "progress", 0);
                if (!StringUtil.isEmpty(recordId)
                        && !StringUtil.isEmpty(old_name)) {
                    updatePicPro(recordId, old_name, new_name, progress);
                }
            }

        }

    }

    private PicProReceiver getPicProReceiver() {
        // Made once and reused, so unregister gets the same instance that was registered.
        if (null == mPicProReceiver) {
            mPicProReceiver = new PicProReceiver();
        }
        return mPicProReceiver;
    }

    private void registerPicProReceiver() {
        IntentFilter filter = new IntentFilter(
                "update_visit_progress_intent_filter");
        mPicProReceiver = getPicProReceiver();
        this.registerReceiver(mPicProReceiver, filter);
    }

    private void unRegisterPicProReceiver() {
        // Exceptions from unregistering are caught and ignored; the receiver may not be registered
        // at this point.
        try {
            if (mPicProReceiver != null)
                this.unregisterReceiver(mPicProReceiver);
        } catch (Throwable e) {
        }
    }

    /**
     * Applies one upload-progress broadcast to the matching picture of the shown record: it
     * matches the record id, then the first picture whose name equals oldName.
     */
    public void updatePicPro(String recordId, String oldName, String newName,
            int progress) {
        if (null != mVisit && !StringUtil.isEmpty(mVisit.getRecordId())) {
            if (!StringUtil.isEmpty(recordId) && recordId.equals(mVisit.getRecordId())) {
                ArrayList<PicInfo> pics = mVisit.getPics();
                if (null != pics && pics.size() > 0) {
                    for (int i = 0; i < pics.size(); i++) {
                        if (!StringUtil.isEmpty(oldName)
                                && !StringUtil.isEmpty(pics.get(i).getPicName())
                                && oldName.equals(pics.get(i).getPicName())) {
                            // The upload may give the picture a new name; it is renamed only when
                            // a new name was sent, and the progress is always set.
                            if (!StringUtil.isEmpty(newName)) {
                                CAMLog.v(TAG, newName);
                                pics.get(i).setPicName(newName);
                            }
                            pics.get(i).setUpload_progress(progress);
                            break;
                        }
                    }
                    // The grid is refreshed after the loop, even when no picture matched, so it
                    // redraws from the current PicInfo values.
                    if (null != mListItemGridAdapter) {
                        mListItemGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }
}
