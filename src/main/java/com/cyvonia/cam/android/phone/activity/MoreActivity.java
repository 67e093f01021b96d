/*
 * Shows the signed-in staff member's card (avatar, name, department path, post and duty) above a
 * list of entries that open other screens, several of which are shown, hidden or blocked by CAMApp
 * feature flags. onCreate runs initView, initParam, initEvent and then setPush in that order,
 * because each step uses views or sizes set by the one before. The avatar in the shared `face`
 * view is redrawn from the shared `user` record by several paths: first load, profile-editor
 * results, the staff-info reply, and broadcasts for base-info refresh and avatar upload. A push of
 * type 6 posts a location-list request whose reply opens either the map screen or the list screen,
 * and face-collection broadcasts rewrite the status of the `cf` and `applyFace` records. Receivers
 * are registered in onCreate and onResume and released in onDestroy.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendrank.activity.AttendRankTabActivity;
import com.cyvonia.cam.android.businessaccount.activity.BusinessAccountActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.db.DeptInfoDbHelper;
import com.cyvonia.cam.android.communication.http.LiteHttpJson;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.interaction.MyInteractionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.CleanDataAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.SingleStaffMsgHttp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.remind.FunctionRedDotTask;
import com.cyvonia.cam.android.phone.remind.MyAttAbnormalcountTask;
import com.cyvonia.cam.android.phone.task.GetAboutInfoTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.welfare.activity.WelfareListActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多界面
 */
public class MoreActivity extends BaseWatcherActivity {
    /**
     * Filled from CAMApp.getProportion() at the top of initView; initParam reads its sizes, so
     * initView must run before initParam or every sizing step dereferences null.
     */
    private LayoutProportion lp = null; // 比例工具类
    private long mExitTime = 0l;
    private RelativeLayout title = null; // 标题栏
    private RelativeLayout body = null; // 主体
    /**
     * Inflated from more_body with no parent in initView and then attached to body; nearly every
     * view field below is looked up inside this tree rather than in the activity layout.
     */
    private RelativeLayout bodyView = null; // 更多响应界面
    /**
     * Found inside bodyView; setMoreFunctionVisible makes it visible and does nothing if called
     * before initView has set it.
     */
    private RelativeLayout bodyLayout = null; // 更多加载界面
    /**
     * The application's shared avatar worker is preferred and a new one is created only when none
     * exists; onCreate then restores it and switches it to thumbnails with no fade-in and a
     * default head image while loading.
     */
    private ImageWorker mImageWorker;

    private RelativeLayout profile = null; // 个人设置
    private RelativeLayout profileRigth = null; // 个人设置右半部分
    private LinearLayout functionLay; // 功能模块外LinearLayout
    private RelativeLayout attendRanking = null; // 考勤排行
    private RelativeLayout setting = null; // 设置
    private RelativeLayout busAccountLay; // 商务号
    private RelativeLayout share = null; // 应用分享
    private RelativeLayout recommend = null; // 精品推荐
    private RelativeLayout faq = null; // FAQ
    private RelativeLayout feedback = null; // 意见反馈
    private RelativeLayout about = null; // 关于
    private Button logoffBtn = null; // 注销按钮

    private LinearLayout addressBookLay;
    private LinearLayout yunFileLay;
    private LinearLayout myActivityLay;
    private LinearLayout myWelfareLay;

    private ImageView adrBookImg;
    private ImageView yunFileImg;
    private ImageView myActivityImg;
    private ImageView welfareImg;

    /**
     * Container inside bodyView that holds bafflePlate; Helper.waitingOn and Helper.waitingOff on
     * this view show or hide the loading cover while contact data is refreshed in the background.
     */
    private RelativeLayout baffleLayout = null; // 档板
    private TextView profileHost = null; // 个人设置-火球
    /**
     * Inflated from baffle_plate and added to baffleLayout at full size; the location-list task
     * hides the cover through this view rather than through its container.
     */
    public RelativeLayout bafflePlate = null; // 档板布局
    private TextView nodata = null; // 无数据提示

    private CircleTextImageView face = null; // 个人设置圆框头像
    private TextView name = null; // 个人设置姓名
    private TextView dept = null; // 个人设置部门
    private TextView position = null; // 个人设置岗位
    private TextView duty = null; // 个人设置职务

    /**
     * Static, so it outlives any one instance; initView replaces it with a new badge on each
     * creation, clearAllBadge sets it to null, and the red-dot code shows it when the red-dot map
     * entry under key 32 equals 3.
     */
    public static BadgeView badgeView_profile = null;// 个人设置小红点
    private BaseInfoFinish mBaseInfoFinish; // 更新基础信息成功

    /**
     * One-shot flag paired with locationId: setStartLocaPickActivity sets both, and doAsyncTask
     * clears the flag before sending the request, so each push sends at most one location-list
     * request.
     */
    private boolean isStartLocaPickActivity = false;
    private String locationId = null; // 点此任务ID

    private boolean isStartMsgNotifyActivity = false;
    private String msgnotifyId = null; // 接收工作信息ID

    /**
     * Read once when the instance is built, before onCreate; BaseInfoFinish uses it to look the
     * signed-in staff member up in the database.
     */
    private final String id = CAMApp.getInstance().getSelfId();

    /**
     * Request code under which the feedback screen is started.
     */
    private final int FORRESULT_FEEDBACK = 1001;

    /**
     * Request code for the profile editor; onActivityResult handles its result by switching on the
     * "type" extra the editor returns.
     */
    private final int PROFINAL_REQUEST_CODE = 1;// 进入个人设置
    /**
     * FACE_TYPE_SYSTEM and FACE_TYPE_CUSTOM, like FACE_CHANGE_OS_TYPE and FACE_CHANGE_CUSTOM_TYPE,
     * are values of that "type" extra, while COLLECT_FACE_CODE is a request code; the two groups
     * are tested in different switches, so equal numbers across them do not collide.
     */
    private final int FACE_TYPE_SYSTEM = 1;
    private final int FACE_TYPE_CUSTOM = 2;
    private final int COLLECT_FACE_CODE = 3;
    CAMApp app = null;
    
    private final int FACE_CHANGE_OS_TYPE = 3211; // 设置系统头像
    private final int FACE_CHANGE_CUSTOM_TYPE = 3210; // 上传头像成功
    /**
     * Local path of the compressed avatar from the last FACE_CHANGE_CUSTOM_TYPE result; it is
     * passed as "path" whenever the profile editor is opened from the card, and reset to null when
     * UpdateAvatarFinish hears the upload succeed or fail.
     */
    private String compressPath = null; // 压缩的本地图片路径
    
    private FaceBroadcastReceiver broadcastReceiver = null;
    private UpdateAvatarFinish updateAvatarFinish;

    /**
     * Current staff record behind the card; it may be null after onCreate, and it is replaced by
     * the custom-avatar result, reLoadHeadImage, BaseInfoFinish and the staff-info reply, so later
     * redraws read whichever came last.
     */
    Staff user = null;

    /**
     * While true, whenRecogBack ignores recognition results; a COLLECT_FACE_CODE result sets it
     * back to false.
     */
    private boolean isCollectFaceFront = false;
    
    /**
     * Any message from FunctionRedDotTask re-reads the app's red-dot map and shows the profile
     * badge when the entry under key 32 equals 3, hiding it otherwise; nothing happens while the
     * map is null. The entry is unboxed to int, so the map must hold key 32 once it exists.
     */
    private Handler ReadDothandler = new Handler() {
        public void handleMessage(Message msg) {
            if (CAMApp.getInstance().getRedDotMap() != null) {
                int redDotCount = CAMApp.getInstance().getRedDotMap().get(32);
                RedDotUtil.setBadgeStatus(badgeView_profile,
                        redDotCount == 3 ? true : false);
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Face records for the collect and apply flows; they are set from COLLECT_FACE_CODE results or
     * by FaceBroadcastReceiver, and their statuses are rewritten in place by that receiver and by
     * whenRecogBack.
     */
    private CollectFace cf;
    private CollectFace applyFace;
    /**
     * Runs on every return to the screen: registers the upload and avatar receivers, starts
     * FunctionRedDotTask with the tenant's stored visit version and ReadDothandler, starts
     * MyAttAbnormalcountTask when CAMApp.isReqMyAttendenceCouont is set, and redraws the profile
     * badge and the ranking dot from the cached map so both match it before any task answers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver instance is created once by getUploadFileReceiver and registered again on
        // each resume; onDestroy unregisters it.
        registerBroadcastReceiver();
        long readVersionLong = CAMApp.getInstance()
                .getSpVisitVersionUtil(CAMApp.getInstance().getTenant())
                .getVersion();
        new FunctionRedDotTask(this, ReadDothandler, null).exe(null,
                readVersionLong);
        if (CAMApp.isReqMyAttendenceCouont) {
            new MyAttAbnormalcountTask(this, null, null).exe();
        }
        if (CAMApp.getInstance().getRedDotMap() != null) {
            int redDotCount = CAMApp.getInstance().getRedDotMap().get(32);
            RedDotUtil.setBadgeStatus(badgeView_profile,
                    redDotCount == 3 ? true : false);
        }
        registerUpdateAvatarSuc();
        
        // The ranking dot shows only when ranking is enabled, the map exists and its key-55 entry
        // is present and above zero; an entry of 2 shows the dot, while 0 or a missing key hides
        // it. The null check on the entry guards the unboxing in the comparison.
        if(CAMApp.getInstance().isAttendRankingOpen&&CAMApp.getInstance().getRedDotMap() != null&&(CAMApp.getInstance().getRedDotMap().get(55) != null && CAMApp.getInstance().getRedDotMap().get(55) > 0) ) {
            attendRankingRemind.setVisibility(View.VISIBLE);
        }else {
            attendRankingRemind.setVisibility(View.GONE);
        }
    }
    /**
     * Assigned in initView, so onResume can use it because onCreate runs before onResume.
     */
    private ImageView attendRankingRemind;
    /**
     * The image worker is set up first because initView may already load the avatar through it;
     * initView precedes initParam and initEvent because both use its views, and setPush runs last
     * so a push can open another screen over a complete layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        app = (CAMApp) getApplication();
        user = CAMApp.getInstance().getSelfStaff();
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.restore();

        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.chat_default_head);

        initView();
        initParam();
        initEvent();
        setPush(getIntent());
        // When the background contact-download service, checked by class name, is still running,
        // the cover is shown and BaseInfoFinish is registered so the
        // "intent_filter_finish_baseinfo" broadcast hides it and refreshes the card; otherwise the
        // cover stays hidden as initView left it.
        if (ServiceUtil
                .isServiceRunning(this,
                        "com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService")) { // 后台在更新通讯录信息须首先加载档板
            Helper.waitingOn(baffleLayout);
            registerFinishBaseInfo();
        }
        new GetAboutInfoTask(this, getAboutInfoHandler, null).getInfo();
    }

    /**
     * Attaches a click handler to each entry; every handler opens its screen with the push_left
     * slide animation. Address book and cloud files check their feature flags again at click time
     * and show a short "not yet enabled" toast instead of opening when they are off.
     */
    private void initEvent() {
        profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this,
                        ProfileEditingActivity.class);
                // back_type 8 is passed to the editor as is; "path" is null unless an avatar was
                // compressed for upload and the upload has not yet reported back.
                intent.putExtra("back_type", 8);
                intent.putExtra("path",compressPath); //若有上传过的头像，带着本地压缩头像进下一层
                // The editor's answer comes back through onActivityResult under
                // PROFINAL_REQUEST_CODE, where the "type" extra decides how the avatar is redrawn.
                startActivityForResult(intent, PROFINAL_REQUEST_CODE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // 通讯录
        addressBookLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same either-flag test initView uses to hide this entry, so the toast branch
                // is reached only when the entry was left visible but both flags are now off.
                if (CAMApp.isPhonebookOpen || CAMApp.isChatOpen) {
                    Intent intent = new Intent(MoreActivity.this,
                            OrgaActivity.class);
                    intent.putExtra("back", "我的");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(MoreActivity.this, "此功能尚未开启");
                }
            }
        });

        // 我的活动
        myActivityLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this,
                        MyInteractionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // 福利
        myWelfareLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this,
                        WelfareListActivity.class);
                // The welfare screen is launched with the default category plus a custom category,
                // a script path under "url", and the text "我的" under "back".
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("url", "file://assest/welfare/WelfareListView.js");
                intent.putExtra("back", "我的");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        attendRanking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The back text comes from R.string.mine here, while other entries pass the
                // literal "我的".
                intent.putExtra("back",
                        getResources()
                                .getString(R.string.mine));
                intent.setClass(MoreActivity.this,
                        AttendRankTabActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        busAccountLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, BusinessAccountActivity.class);
                intent.putExtra("back", "我的");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        yunFileLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checked at click time, matching the flag that hides this entry in initView.
                if (CAMApp.isCloudOpen) {
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, DocumentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    T.showShort(MoreActivity.this, "此功能尚未开启");
                }
            }
        });
        
        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, ShareActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        recommend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, RecommendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });

        faq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, FAQActivity.class);
                // The FAQ screen is opened with type 0.
                intent.putExtra("type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });

        feedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this,
                        FeedBackActivity.class);
                // Started for a result under FORRESULT_FEEDBACK.
                startActivityForResult(intent, FORRESULT_FEEDBACK);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }

        });

        about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * Sizes rows and icons from the proportion values in lp. Each icon is a square 40% of
     * more_item_otherH and each arrow a square of item_enter; more_item_otherH 120 gives 48×48
     * icons. Each pair of LayoutParams locals refers to the same object returned by
     * getLayoutParams, so height and width land on one params instance. No requestLayout is
     * called; the sizes take effect because this runs in onCreate before the first layout pass.
     */
    private void initParam() {
        
        // The attendance-ranking icon is looked up here rather than kept in a field.
        ImageView isEnter = (ImageView)bodyView.findViewById(R.id.more_body_attendranking_icon);
        LayoutParams lp12 = (LayoutParams) isEnter.getLayoutParams();
        lp12.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp12w = (LayoutParams) isEnter.getLayoutParams();
        lp12w.width = (int)(lp.more_item_otherH * 0.4);
        
        
        isEnter = (ImageView)bodyView.findViewById(R.id.busAccountIconImg);
        lp12 = (LayoutParams)isEnter.getLayoutParams();
        lp12.height = (int)(lp.more_item_otherH * 0.4);
        lp12w = (LayoutParams)isEnter.getLayoutParams();
        lp12w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp19 = (LayoutParams) settingIcon.getLayoutParams();
        lp19.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp19w = (LayoutParams) settingIcon.getLayoutParams();
        lp19w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp20 = (LayoutParams) shareIcon.getLayoutParams();
        lp20.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp20w = (LayoutParams) shareIcon.getLayoutParams();
        lp20w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp21 = (LayoutParams) recommendIcon.getLayoutParams();
        lp21.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp21w = (LayoutParams) recommendIcon.getLayoutParams();
        lp21w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp22 = (LayoutParams) faqIcon.getLayoutParams();
        lp22.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp22w = (LayoutParams) faqIcon.getLayoutParams();
        lp22w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp23 = (LayoutParams) feedbackIcon.getLayoutParams();
        lp23.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp23w = (LayoutParams) feedbackIcon.getLayoutParams();
        lp23w.width = (int)(lp.more_item_otherH * 0.4);

        LayoutParams lp24 = (LayoutParams) aboutIcon.getLayoutParams();
        lp24.height = (int)(lp.more_item_otherH * 0.4);
        LayoutParams lp24w = (LayoutParams) aboutIcon.getLayoutParams();
        lp24w.width = (int)(lp.more_item_otherH * 0.4);

        // The business-account arrow is also looked up locally.
        ImageView enter = (ImageView)bodyView.findViewById(R.id.busAccountEnterImg);
        LayoutParams lp1 = (LayoutParams) enter.getLayoutParams();
        lp1.height = lp.item_enter;
        LayoutParams lp1w = (LayoutParams) enter.getLayoutParams();
        lp1w.width = lp.item_enter;

        LayoutParams lp2 = (LayoutParams) profileEnter.getLayoutParams();
        lp2.height = lp.item_enter;
        LayoutParams lp2w = (LayoutParams) profileEnter.getLayoutParams();
        lp2w.width = lp.item_enter;

        LayoutParams lp5 = (LayoutParams) settingEnter.getLayoutParams();
        lp5.height = lp.item_enter;
        LayoutParams lp5w = (LayoutParams) settingEnter.getLayoutParams();
        lp5w.width = lp.item_enter;

        enter = (ImageView)bodyView.findViewById(R.id.more_body_attendranking_enter);
        LayoutParams lp13 = (LayoutParams) enter.getLayoutParams();
        lp13.height = lp.item_enter;
        LayoutParams lp13w = (LayoutParams) enter.getLayoutParams();
        lp13w.width = lp.item_enter;
        
        
        LayoutParams lp11 = (LayoutParams) feedbackEnter.getLayoutParams();
        lp11.height = lp.item_enter;
        LayoutParams lp11w = (LayoutParams) feedbackEnter.getLayoutParams();
        lp11w.width = lp.item_enter;

        LayoutParams lp8 = (LayoutParams) shareEnter.getLayoutParams();
        lp8.height = lp.item_enter;
        LayoutParams lp8w = (LayoutParams) shareEnter.getLayoutParams();
        lp8w.width = lp.item_enter;

        LayoutParams lp6 = (LayoutParams) recommendEnter.getLayoutParams();
        lp6.height = lp.item_enter;
        LayoutParams lp6w = (LayoutParams) recommendEnter.getLayoutParams();
        lp6w.width = lp.item_enter;

        LayoutParams lp4 = (LayoutParams) faqEnter.getLayoutParams();
        lp4.height = lp.item_enter;
        LayoutParams lp4w = (LayoutParams) faqEnter.getLayoutParams();
        lp4w.width = lp.item_enter;

        LayoutParams lp3 = (LayoutParams) aboutEnter.getLayoutParams();
        lp3.height = lp.item_enter;
        LayoutParams lp3w = (LayoutParams) aboutEnter.getLayoutParams();
        lp3w.width = lp.item_enter;

        LayoutParams lp10 = (LayoutParams) title.getLayoutParams();
        lp10.height = lp.titleH;
        LayoutParams lp9 = (LayoutParams) face.getLayoutParams();
        lp9.height = lp.profile_face;
        lp9.width = lp.profile_face;

        // With ads shown, the right half of the profile card is one and a half face heights:
        // profile_face 100 gives 100 + 50 = 150, and integer division makes 101 give 101 + 50 =
        // 151.
        if (CAMApp.isShowAD) {
            profileRigth.getLayoutParams().height = (lp.profile_face
                    + lp.profile_face / 2);
        } else {
            profileRigth.getLayoutParams().height = lp.profile_face;
        }
        
        attendRanking.getLayoutParams().height = lp.more_item_otherH; // 考勤排行
        setting.getLayoutParams().height = lp.more_item_otherH; // 设置
        busAccountLay.getLayoutParams().height = lp.more_item_otherH; // 商务号
        share.getLayoutParams().height = lp.more_item_otherH; // 应用分享
        recommend.getLayoutParams().height = lp.more_item_otherH; // 精品推荐
        faq.getLayoutParams().height = lp.more_item_otherH; // FAQ
        feedback.getLayoutParams().height = lp.more_item_otherH; // 意见反馈
        about.getLayoutParams().height = lp.more_item_otherH; // 关于

        // The function strip is 90% of more_item_profileH and each icon 30% of it, with widths
        // scaled by fixed ratios; multiplying before dividing keeps the ratio in integer math.
        // When that 30% truncates to 60, the address-book width is 60·63/66 = 57, cloud 60·90/63 =
        // 85, and activity and welfare 60·60/66 = 54.
        functionLay.getLayoutParams().height = (int) (lp.more_item_profileH * 0.9);
        adrBookImg.getLayoutParams().height = (int) (lp.more_item_profileH * 0.3);
        adrBookImg.getLayoutParams().width = (int) (lp.more_item_profileH * 0.3) * 63 / 66;
        yunFileImg.getLayoutParams().height = (int) (lp.more_item_profileH * 0.3);
        yunFileImg.getLayoutParams().width = (int) (lp.more_item_profileH * 0.3) * 90 / 63;
        myActivityImg.getLayoutParams().height = (int) (lp.more_item_profileH * 0.3);
        myActivityImg.getLayoutParams().width = (int) (lp.more_item_profileH * 0.3) * 60 / 66;
        welfareImg.getLayoutParams().height = (int) (lp.more_item_profileH * 0.3);
        welfareImg.getLayoutParams().width = (int) (lp.more_item_profileH * 0.3) * 60 / 66;
        
        // The cover fills the height between the title bar and the bottom bar: layoutH 1920,
        // titleH 150 and bottomH 140 give 1630.
        baffleLayout.getLayoutParams().height = lp.layoutH - lp.titleH
                - lp.bottomH;

    }
    
    /**
     * Acts only while CAMApp.isPush is set, then clears it whatever pushType was, including
     * unhandled types and the default 0, so one push is acted on once. Type 6 with "args" -1
     * stores the push id and starts the location-list request; types 7 and 110 open the profile
     * editor for a result, with 7 also passing its pushType on.
     */
    private void setPush(Intent intent) {
        int push=intent.getIntExtra("pushType",0);
        if(CAMApp.isPush){
            switch(push){
                case 6:
                    if(intent.getIntExtra("args",0)==-1){
                        // getPushid(6, true) supplies the id that isLocPickTaskNotPick later looks
                        // for in the returned list.
                        setStartLocaPickActivity(true, app.getPushid(6, true));
                        doAsyncTask();
                    }
                    break;
                case 7:
                    Intent intent3 = new Intent();
                    intent3.setClass(MoreActivity.this,ProfileEditingActivity.class);
                    intent3.putExtra("back_type", 8);
                    intent3.putExtra("pushType", push);
                    startActivityForResult(intent3, PROFINAL_REQUEST_CODE);	
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 110:
                  //跳转头像编辑界面，进行上传操作
                    Intent intent2 = new Intent();
                    intent2.setClass(MoreActivity.this,ProfileEditingActivity.class);
                    intent2.putExtra("back_type", 8);
                    startActivityForResult(intent2, PROFINAL_REQUEST_CODE);	
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
            }
            CAMApp.setPush(false);
        }
    }
    
    /**
     * A push that arrives while this screen exists is handled from the new intent directly,
     * through the same setPush gate as at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CAMLog.v("respone", "====onNewIntent=====");
        setPush(intent);
        super.onNewIntent(intent);
    }

    /**
     * Only RESULT_OK results are handled. faceTxt keeps the last two characters of the name for
     * the text avatar, so "abcde" gives "de", and a name of two characters or fewer is kept whole.
     * The outer switch picks the request and the inner one the "type" extra; types not listed
     * leave the avatar unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode ==Activity.RESULT_OK) {
            switch (requestCode) {
                case PROFINAL_REQUEST_CODE: {
                    Bundle extras = data.getExtras();
                    int headType = extras.getInt("type", 0);
                    String faceTxt;
                    if (user.getName().length() > 2) {
                        faceTxt = user.getName().substring(
                                user.getName().length() - 2);
                    } else {
                        faceTxt = user.getName();
                    }
                    switch (headType) {
                        // 自定义
                        case FACE_TYPE_CUSTOM: {
                            // For a custom avatar the record is read again from the tenant's
                            // cached staff map, replacing user, before the icon is examined.
                            user = CAMApp.getInstance()
                                    .getStaffMap(CAMApp
                                            .getInstance().getTenant(), false)
                                    .get(CAMApp.getInstance().getSelfId());
                            AvatarImage icon = user.getIconCustom();
                            String imgName = icon.getName();
                            if (!StringUtil.isEmpty(imgName)) {
                                // The upload time is the number between the first "_" and the
                                // first "." or the end of the name: "abc_12345.png" gives 12345
                                // and "abc_678" gives 678. With no "_" the substring starts at 0
                                // and parsing fails, and a "." before the "_" makes substring
                                // throw; both are swallowed and the upload time stays as PicInfo
                                // left it.
                                int suffixIndex = imgName.indexOf(".");
                                PicInfo pic = new PicInfo();
                                pic.setPicName(imgName);
                                if (!StringUtil.isEmpty(icon.getFileId())) {
                                    pic.setFileId(icon.getFileId());
                                }
                                try {
                                    if (suffixIndex == -1) {
                                        pic.setUploadTime(Long
                                                .valueOf(imgName
                                                        .substring(
                                                                imgName.indexOf("_") + 1,
                                                                imgName.length())));
                                    } else {
                                        pic.setUploadTime(Long
                                                .valueOf(imgName
                                                        .substring(
                                                                imgName.indexOf("_") + 1,
                                                                suffixIndex)));
                                    }
                                } catch (Exception e) {
                                }
                                // A zero upload time means no picture is loaded, and the default
                                // fill with the initials is shown instead.
                                if (pic.getUploadTime() != 0) {
                                    pic.setStaffID(CAMApp
                                            .getInstance().getSelfId());
                                    face.setTag(0);
                                    face.setText("");
                                    mImageWorker.loadImage(0,pic, face, null, "small", null,5);
                                } else {
                                    face.setFillColorResource(CAMApp.osFaceImg[17]);
                                    face.setImageDrawable(null);
                                    face.setText(faceTxt);
                                }
                            } else {
                                face.setFillColorResource(CAMApp.osFaceImg[17]);
                                face.setImageDrawable(null);
                                face.setText(faceTxt);
                            }
                            break;
                        }
                        // 系统
                        case FACE_TYPE_SYSTEM: {
                            // The fill index comes straight from the "name" int extra, 0 when
                            // absent.
                            int face_small_bg = extras.getInt("name");
                            face.setFillColorResource(CAMApp.osFaceImg[face_small_bg]);
                            face.setImageDrawable(null);
                            face.setText(faceTxt);
                            break;
                        }
                        // Resets the avatar to the default fill at index 17 with the initials.
                        case FACE_CHANGE_OS_TYPE:// 修改默认头像 3 android
                                                 // 3211
                            face.setFillColorResource(CAMApp.osFaceImg[17]);
                            face.setImageDrawable(null);
                            face.setText(faceTxt);
                            break;
                        case FACE_CHANGE_CUSTOM_TYPE:// 修改默认头像 1 android 3210
                            face.setTag(0);
                            if(mImageWorker!=null){
                                // The path is kept in compressPath so that opening the editor from
                                // the card hands it back until the upload broadcast clears it.
                                compressPath = extras.getString("path");
                                mImageWorker.loadImage(extras.getString("path"), face,0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case COLLECT_FACE_CODE:
                    // Returning from face collection clears isCollectFaceFront so whenRecogBack
                    // acts again; the "cf" and "apply" extras replace both records, and an absent
                    // extra yields null.
                    isCollectFaceFront = false;
                    if (data != null) {
                        cf = (CollectFace) data.getSerializableExtra("cf");
                        applyFace = (CollectFace) data.getSerializableExtra("apply");
                    }
                    break;
            }
        }
        // super runs after the handling, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the location-list request only once per setStartLocaPickActivity(true, …): the flag is
     * cleared first, so a second call does nothing.
     */
    public void doAsyncTask() {
        if (isStartLocaPickActivity) {
            isStartLocaPickActivity = false;
            postGetLockPickList();
        }
    }

    /**
     * Sets the one-shot flag and the location id that the reply is matched against.
     */
    public void setStartLocaPickActivity(boolean isStart, String locationId) {
        isStartLocaPickActivity = isStart;
        this.locationId = locationId;
    }

    /**
     * Posts {"limit": -1, "offset": 0} as UTF-8 JSON to the LocList URL through HttpJson, and
     * DoQueryLocationList handles the reply in onPostExecute.
     */
    private void postGetLockPickList() {
        RequestURL requestURL = CAMApp.getInstance().getRequestUrl();
        requestURL.req(RequestURL.Path.LocList);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", -1);
            jsonObject.put("offset", 0);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        StringEntity strEntity = null;

        try {
            strEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpPost httpPost = new HttpPost(requestURL.req(RequestURL.Path.LocList));
        httpPost.setEntity(strEntity);

        HttpJson httpJson = new HttpJson(httpPost);
        new DoQueryLocationList(this, null, null).execute(httpJson);

    }

    /**
     * Returns true as soon as an entry's "locationid" is non-blank and equals pickId. With ids
     * "a", "" and "b" and pickId "b" the result is true; a null pickId, an empty list or no match
     * give false. Entries whose id is null or blank are skipped.
     */
    private boolean isLocPickTaskNotPick(List<Map<String, Object>> datas,
            String pickId) {

        int i = 0;
        for (i = 0; i < datas.size(); i++) {
            String currentTaskId = (String) datas.get(i).get("locationid");
            if ((currentTaskId != null) && (currentTaskId.trim().length() != 0)) {
                if (currentTaskId.equals(pickId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the location-list reply into maps of title, id and state, then opens the map screen
     * for the pushed id when the list contains it and the location list screen otherwise; both are
     * started under request code 2.
     */
    class DoQueryLocationList extends BaseAsyncTask {
        public DoQueryLocationList(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, org.json.JSONObject>> hashMap) {
            super(context, handler, hashMap);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A cancelled task shows the no-data hint, hides the cover and opens nothing.
            if (isCancelled()) {
                nodata.setVisibility(View.VISIBLE);
                Helper.waitingOff(bafflePlate);
                return;
            }
            // A reply that fails Helper.check shows only the no-data hint; in every case that is
            // not cancelled, the cover is hidden at the end.
            if (Helper.check(json)) {
                JSONArray array = null;
                try {
                    // If "locationlist" is missing, array stays null and the loop below is skipped.
                    array = json.getJSONArray("locationlist");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject j = (JSONObject) array.get(i);
                        // Keys are copied in order, so a missing "locationtitle" leaves the map
                        // empty and a missing "locationid" leaves only the title; such maps are
                        // still added, and their null id keeps them from matching. state defaults
                        // to 3 when absent.
                        map.put("locationtitle", j.getString("locationtitle"));
                        map.put("locationid", j.getString("locationid"));
                        map.put("state", j.optInt("state", 3));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    datas.add(map);
                }
                // Found: CAMMapActivity opens for that id with "isfrompush" true. Not found:
                // LocationPickActivity opens with no id.
                if (isLocPickTaskNotPick(datas, locationId)) {
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, CAMMapActivity.class);
                    intent.putExtra("locationid", locationId);
                    intent.putExtra("isfrompush", true);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.slide_in_right_null,
                            R.anim.slide_in_left_null);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, LocationPickActivity.class);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.slide_in_right_null,
                            R.anim.slide_in_left_null);

                }
            } else {
                nodata.setVisibility(View.VISIBLE);
            }

            Helper.waitingOff(bafflePlate);
        }

    }

    /**
     * Shows bodyLayout; before initView it does nothing.
     */
    public void setMoreFunctionVisible() {
        if (bodyLayout != null) {
            bodyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除所有小红点
     */
    public void clearAllBadge() {
        badgeView_profile = null;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lp = CAMApp.getInstance().getProportion();

        title = (RelativeLayout) findViewById(R.id.more_title); // 标题栏
        body = (RelativeLayout) findViewById(R.id.more_bdoy); // 主体
        LayoutInflater inflate = LayoutInflater.from(this);
        // Inflated with no parent, so the root layout attributes of more_body are not applied; the
        // tree gets MATCH_PARENT width and WRAP_CONTENT height when it is added to body further
        // down.
        bodyView = (RelativeLayout) inflate.inflate(
                R.layout.more_body, null); // 更多响应界面
        bodyLayout = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_layout); // 更多加载界面

        attendRanking = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_attendranking_layout); // 考勤排名
        if(CAMApp.isAttendRankingOpen) {
            attendRanking.setVisibility(View.VISIBLE);
        } else {
            attendRanking.setVisibility(View.GONE);
        }
        profile = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_profile_layout); // 个人设置
        profileRigth = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_profile_host_layout); // 个人设置右半部分
        setting = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_setting_layout); // 设置

        busAccountLay = (RelativeLayout) bodyView
                .findViewById(R.id.busAccountLay);

        if(CAMApp.isBusinessAccount) {
            busAccountLay.setVisibility(View.VISIBLE);
        } else {
            busAccountLay.setVisibility(View.GONE);
        }
        functionLay = (LinearLayout) bodyView.findViewById(R.id.more_function_lay); // 更多里的模块
        // The strip is hidden only when activity, cloud and welfare are all off; the address-book
        // flags are not part of this test, so the strip is hidden in that case even when the
        // phonebook is on.
        if (!CAMApp.isMyActivityOpen && !CAMApp.isCloudOpen &&!CAMApp.isWelfared) {
            functionLay.setVisibility(View.GONE);
        }
        addressBookLay = (LinearLayout) bodyView.findViewById(R.id.address_book_lay); // 通讯录
        if (!CAMApp.isPhonebookOpen&&!CAMApp.isChatOpen) {
            addressBookLay.setVisibility(View.GONE);
        }
        yunFileLay = (LinearLayout) bodyView.findViewById(R.id.yun_file_lay); // 云文档
        if (!CAMApp.isCloudOpen) {
            yunFileLay.setVisibility(View.GONE);
        }
        myActivityLay = (LinearLayout) bodyView.findViewById(R.id.my_activity_lay); // 我的活动
        if (!CAMApp.isMyActivityOpen) {
            myActivityLay.setVisibility(View.GONE);
        }
        myWelfareLay = (LinearLayout) bodyView.findViewById(R.id.welfare_lay); // 我的福利
        if (!CAMApp.isWelfared) {
            myWelfareLay.setVisibility(View.GONE);
        }

        adrBookImg = (ImageView) bodyView.findViewById(R.id.address_book_img);
        yunFileImg = (ImageView) bodyView.findViewById(R.id.yun_file_img);
        myActivityImg = (ImageView) bodyView.findViewById(R.id.my_activity_img);

        share = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_share_layout); // 应用分享
        if (!CAMApp.isShareApk2OtherOpen) {// 应用下载功能控制
            share.setVisibility(View.GONE);
        }
        recommend = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_recommend_layout); // 精品推荐
        faq = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_faq_layout); // FAQ
        feedback = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_feedback_layout); // 意见反馈
        // FAQ is hidden when attendance block-up is on or the attendance main switch is off.
        if (CAMApp.isAttendBlockUpOpen||!CAMApp.isAttendMainSwitchOpen){
            faq.setVisibility(View.GONE);
        }
        if(CAMApp.isFECO()){// FECO版本隐藏意见反馈功能项
            feedback.setVisibility(View.GONE);
        }
        about = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_about_layout); // 关于
        logoffBtn = (Button) bodyView.findViewById(R.id.more_log_off_btn); // 注销
        profileHost = (TextView) bodyView
                .findViewById(R.id.more_body_profile_host); // 个人设置-火球
        face = (CircleTextImageView) bodyView.findViewById(R.id.more_body_face); // 个人设置圆框头像
        name = (TextView) bodyView.findViewById(R.id.more_body_name); // 个人设置姓名
        dept = (TextView) bodyView.findViewById(R.id.more_body_dept); // 个人设置部门
        position = (TextView) bodyView.findViewById(R.id.more_body_position); // 个人设置岗位
        duty = (TextView) bodyView.findViewById(R.id.more_body_duty); // 个人设置职务
        // 注销功能
        logoffBtn.setVisibility(View.VISIBLE);
        logoffBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog mDialog = new CustomDialog(MoreActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("是否注销当前账号？");
                mDialog.setCancelable(false);

                mDialog.setPositiveButton(R.string.dialog_yes,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming logout blanks the stored tenant info and cookie,
                                // clears the cookie in both HTTP helpers, starts
                                // CleanDataAsyncTask, blanks the saved phone and the experience
                                // flag, then returns to CAMActivity; the cookies are cleared
                                // before the cleaning task starts.
                                PropertiesConfig properties = new PropertiesConfig();
                                properties.saveProperty(CAMApp.getInstance(),
                                        "tenant_inst_info", "");
                                properties.saveProperty(CAMApp.getInstance(),
                                        "cookie", "");
                                HttpJson.setCookie("");
                                LiteHttpJson.setCookie("");
                                new CleanDataAsyncTask(MoreActivity.this)
                                        .execute(0);
                                RegisterUtils.savePhone(MoreActivity.this, "");
                                
                                CAMApp.isExperience = false;
                                Intent intent = new Intent(MoreActivity.this,
                                        CAMActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
                                // existing CAMActivity in the task, including this one if it sits
                                // above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                mDialog.dismiss();
                            }
                        });

                mDialog.setNegativeButton(R.string.dialog_no,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mDialog.dismiss();
                            }
                        });
                mDialog.showDialog();
            }
        });
        // A new badge replaces the static one on every creation and is set from the cached map at
        // once, by the same key-32 rule ReadDothandler uses.
        badgeView_profile = new BadgeView(this, profileHost);
        badgeView_profile.setBackgroundResource(R.drawable.list_warning_small);

        if (CAMApp.getInstance().getRedDotMap() != null) {
            int redDotCount = CAMApp.getInstance().getRedDotMap().get(32);
            RedDotUtil.setBadgeStatus(badgeView_profile,
                    redDotCount == 3 ? true : false);
        }

        // The cover is built, its progress bar restyled by Helper.setProgressFor6, added to
        // baffleLayout at full size and hidden at once; onCreate shows it again only while the
        // contact-download service runs.
        bafflePlate = (RelativeLayout) inflate.inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) bafflePlate.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);// 6.0替换进度条样式
        baffleLayout = (RelativeLayout) bodyView
                .findViewById(R.id.more_body_baffle_plate);
        baffleLayout.addView(bafflePlate, Helper.fillparent); // 加载档板视图
        Helper.waitingOff(baffleLayout);
        nodata = (TextView) bodyView.findViewById(R.id.more_body_nodata); // 无数据提示
        attendRankingRemind = (ImageView) bodyView.findViewById(R.id.more_body_attendranking_red_dot);
        // Same ranking-dot rule as in onResume, applied at creation.
        if(CAMApp.getInstance().isAttendRankingOpen&&CAMApp.getInstance().getRedDotMap() != null&&(CAMApp.getInstance().getRedDotMap().get(55) != null && CAMApp.getInstance().getRedDotMap().get(55) > 0) ) {
            attendRankingRemind.setVisibility(View.VISIBLE);
        } else {
            attendRankingRemind.setVisibility(View.GONE);
        }
        settingIcon = (ImageView) bodyView.findViewById(R.id.more_body_setting_icon);
        shareIcon =(ImageView) bodyView.findViewById(R.id.more_body_share_icon);
        welfareImg =(ImageView) bodyView.findViewById(R.id.welfare_img);
        recommendIcon =(ImageView) bodyView.findViewById(R.id.more_body_recommend_icon);
        faqIcon =(ImageView) bodyView.findViewById(R.id.more_body_faq_icon);
        feedbackIcon =(ImageView) bodyView.findViewById(R.id.more_body_feedback_icon);
        aboutIcon =(ImageView) bodyView.findViewById(R.id.more_body_about_icon);

        profileEnter = (ImageView) bodyView.findViewById(R.id.more_body_profile_enter);
        settingEnter = (ImageView) bodyView.findViewById(R.id.more_body_setting_enter);
        shareEnter = (ImageView) bodyView.findViewById(R.id.more_body_share_enter);
        recommendEnter =(ImageView) bodyView.findViewById(R.id.more_body_recommend_enter);
        faqEnter = (ImageView) bodyView.findViewById(R.id.more_body_faq_enter);
        feedbackEnter = (ImageView) bodyView.findViewById(R.id.more_body_feedback_enter);
        aboutEnter = (ImageView) bodyView.findViewById(R.id.more_body_about_enter);

        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Attached after all lookups and flag checks but before the avatar is drawn.
        body.addView(bodyView, fp);

        face.setTextColor(Color.WHITE); // 圆框人脸文字颜色

        // The recommend entry is shown only when the app has a non-empty recommend URL.
        if(StringUtil.isEmpty(app.getRecommendUrl())){
            recommend.setVisibility(View.GONE);
        }else{
            recommend.setVisibility(View.VISIBLE);
        }
        // With no staff record yet, the card shows the default fill and, when CAMApp.uname is set,
        // its last two characters and full text; the record is then requested for the self id and
        // drawn by singleStaffMsgHandler.
        if (user == null) {
            face.setFillColorResource(CAMApp.osFaceImg[17]);
            face.setImageDrawable(null);
            if (!StringUtil.isEmpty(CAMApp.uname)) {
                String faceTxt;
                if (CAMApp.uname.length() > 2) {
                    faceTxt = CAMApp.uname.substring(CAMApp.uname
                            .length() - 2);
                } else {
                    faceTxt = CAMApp.uname;
                }
                face.setText(faceTxt);
                name.setText(CAMApp.uname);
            }
            JSONObject postInfo = new JSONObject();
            try {
                postInfo.put("staff", CAMApp.getInstance().getSelfId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SingleStaffMsgHttp.post(this, singleStaffMsgHandler, postInfo);

        } else {
            // 获取头像名字
            String faceTxt;
            if (user.getName().length() > 2) {
                faceTxt = user.getName().substring(
                        user.getName().length() - 2);
            } else {
                faceTxt = user.getName();
            }
            // 设置头像
            AvatarImage icon = user.getIconCustom();
            // Type 1 stores a 1-based index in the icon name, so "3" selects osFaceImg[2]. Type 2
            // is an uploaded picture, parsed as in onActivityResult. Any other type leaves the
            // view as laid out, and no icon gives the default fill with initials.
            if (icon != null) {
                if (icon.getType() == 1) {
                    int face_small_bg = Integer.parseInt(icon.getName());
                    face.setFillColorResource(CAMApp.osFaceImg[face_small_bg - 1]);
                    face.setImageDrawable(null);
                    face.setText(faceTxt);
                } else if (icon.getType() == 2) {
                    String imgName = icon.getName();
                    if (!StringUtil.isEmpty(imgName)) {
                        int suffixIndex = imgName.indexOf(".");
                        PicInfo pic = new PicInfo();
                        pic.setPicName(imgName);
                        if (!StringUtil.isEmpty(icon.getFileId())) {
                            pic.setFileId(icon.getFileId());
                        }
                        try {
                            if (suffixIndex == -1) {
                                pic.setUploadTime(Long.valueOf(imgName
                                        .substring(imgName.indexOf("_") + 1,
                                                imgName.length())));
                            } else {
                                pic.setUploadTime(Long
                                        .valueOf(imgName.substring(
                                                imgName.indexOf("_") + 1,
                                                suffixIndex)));
                            }
                        } catch (Exception e) {
                        }
                        if (pic.getUploadTime() != 0) {
                            pic.setStaffID(CAMApp.getInstance().getSelfId());
                            face.setTag(0);
                            face.setText("");
                            mImageWorker.loadImage(0,pic, face, null, "small", null,5);

                        } else {
                            face.setImageDrawable(null);
                            face.setFillColorResource(CAMApp.osFaceImg[17]);
                            face.setText(faceTxt);
                        }
                    } else {
                        face.setImageDrawable(null);
                        face.setFillColorResource(CAMApp.osFaceImg[17]);
                        face.setText(faceTxt);
                    }
                }
            } else {
                face.setImageDrawable(null);
                face.setFillColorResource(CAMApp.osFaceImg[17]);
                face.setText(faceTxt);
            }
            name.setText(user.getName());
            // With staff codes enabled and a code present, the code follows the name after a
            // full-width space.
            if (!StringUtil.isEmpty(user.getCode())&&CAMApp.isStaffCodeEnable) { // 工号启用
                name.setText(user.getName() + "　" + user.getCode());
            }
            // DeptPath builds the department path in the background and writes it into dept when
            // done.
            new DeptPath(user.getDeptid())
            .execute("");
            // memo holds JSON; only its "post" field is shown, and a memo that does not parse
            // leaves position unchanged.
            if (user.getMemo() != null && !user.getMemo().equals("")) {
                JSONObject memo;
                try {
                    memo = new JSONObject(user.getMemo());

                    String post = memo.optString("post");
                    if (post != null && !"".equals(post)) {
                        position.setVisibility(View.VISIBLE);
                        position.setText(post);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            String dutyTxt = user.getTitle();
            if (dutyTxt != null && !dutyTxt.equals("")) {
                duty.setVisibility(View.VISIBLE);
                duty.setText(dutyTxt);
            }
        }
        
    }

    /**
     * Releases all three receivers before the superclass teardown; each release is guarded by a
     * null check, so a receiver that was never created is skipped.
     */
    @Override
    protected void onDestroy() {
        unRegisterFinishBaseInfo();
        unRegisterAvatarReceiver();
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    /** 注册完成信息广播接收方法(修改信息需要） */
    private void registerFinishBaseInfo() {
        // Called only from onCreate while the download service runs, so mBaseInfoFinish stays null
        // otherwise; unRegisterFinishBaseInfo relies on that to skip the unregister.
        IntentFilter filter = new IntentFilter(
                "intent_filter_finish_baseinfo");
        mBaseInfoFinish = getBaseInfoFinish();
        registerReceiver(mBaseInfoFinish, filter);
    }

    /** 注销注册完成信息广播接收方法 */
    private void unRegisterFinishBaseInfo() {
        if (mBaseInfoFinish != null) {
            unregisterReceiver(mBaseInfoFinish);
        }
    }

    /** 通过MoreActivity类变量形式获取BaseInfoFinish实例 */
    private BaseInfoFinish getBaseInfoFinish() {
        // One lazily created instance, so registration and unregistration act on the same
        // receiver.
        if (mBaseInfoFinish == null) {
            mBaseInfoFinish = new BaseInfoFinish();
        }
        return mBaseInfoFinish;
    }

    /**
     * Redraws the avatar from the tenant's cached staff map after a successful upload, using the
     * same type rules as initView. Every failure, such as an unparsable type-1 index, is swallowed
     * and leaves the avatar as it was, and nothing is drawn when the cached record, face or the
     * worker is missing.
     */
    private void reLoadHeadImage() { // 获得缓存中的人员信息并为头像赋值
        try {
            user = CAMApp.getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(CAMApp.getInstance().getSelfId());
            if (user != null && face != null && mImageWorker != null) {
                // 获取头像名字
                String faceTxt;
                if (user.getName().length() > 2) {
                    faceTxt = user.getName().substring(user.getName().length() - 2);
                } else {
                    faceTxt = user.getName();
                }
                // 设置头像
                AvatarImage icon = user.getIconCustom();
                if (icon != null) {
                    if (icon.getType() == 1) {
                        int face_small_bg = Integer.parseInt(icon.getName());
                        face.setFillColorResource(CAMApp.osFaceImg[face_small_bg - 1]);
                        face.setImageDrawable(null);
                        face.setText(faceTxt);
                    } else if (icon.getType() == 2) {
                        String imgName = icon.getName();
                        if (!StringUtil.isEmpty(imgName)) {
                            int suffixIndex = imgName.indexOf(".");
                            PicInfo pic = new PicInfo();
                            pic.setPicName(imgName);
                            if (!StringUtil.isEmpty(icon.getFileId())) {
                                pic.setFileId(icon.getFileId());
                            }
                            try {
                                if (suffixIndex == -1) {
                                    pic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_") + 1,
                                                            imgName.length())));
                                } else {
                                    pic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_") + 1,
                                                            suffixIndex)));
                                }
                            } catch (Exception e) {
                            }
                            if (pic.getUploadTime() != 0) {
                                pic.setStaffID(CAMApp.getInstance().getSelfId());
                                face.setTag(0);
                                mImageWorker.loadImage(0,pic, face, null, "small", null,5);
                            } else {
                                face.setFillColorResource(CAMApp.osFaceImg[17]);
                                face.setImageDrawable(null);
                                face.setText(faceTxt);
                            }
                        } else {
                            face.setFillColorResource(CAMApp.osFaceImg[17]);
                            face.setImageDrawable(null);
                            face.setText(faceTxt);
                        }
                    }
                } else {
                    face.setFillColorResource(CAMApp.osFaceImg[17]);
                    face.setImageDrawable(null);
                    face.setText(faceTxt);
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * 注销通讯录上传头像接收器
     */
    private void unRegisterAvatarReceiver() {
        // Errors from unregistering are swallowed.
        if (updateAvatarFinish != null){
            try {
                unregisterReceiver(updateAvatarFinish);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 注册更新头像成功广播接收方法
     */
    private void registerUpdateAvatarSuc() {
        // Registered on every onResume with the same instance from getUpdateAvatarReceiver, for
        // the "upload_avatar_startend_intent_filter" action.
        IntentFilter filter = new IntentFilter(
                "upload_avatar_startend_intent_filter");
        updateAvatarFinish = getUpdateAvatarReceiver();
        registerReceiver(updateAvatarFinish, filter);
    }

    /**
     * 加载头像
     */
    private void setFace(AvatarImage icon,String faceTxt) {
        // Draws a type-2 avatar: it parses the upload time from the name as onActivityResult does,
        // loads the picture when that time is non-zero, and otherwise shows the default fill with
        // faceTxt. UpdateAvatarFinish calls it after a failed upload.
        String imgName = icon.getName();
        if (!StringUtil.isEmpty(imgName)) {
            int suffixIndex = imgName.indexOf(".");
            PicInfo pic = new PicInfo();
            pic.setPicName(imgName);
            if (!StringUtil.isEmpty(icon.getFileId())) {
                pic.setFileId(icon.getFileId());
            }
            try {
                if (suffixIndex == -1) {
                    pic.setUploadTime(Long
                            .valueOf(imgName
                                    .substring(imgName.indexOf("_") + 1,
                                            imgName.length())));
                } else {
                    pic.setUploadTime(Long.valueOf(imgName
                            .substring(imgName.indexOf("_") + 1,
                                    suffixIndex)));
                }
            } catch (Exception e) {
            }
            if (pic.getUploadTime() != 0) {
                pic.setStaffID(CAMApp.getInstance().getSelfId());
                face.setTag(0);
                face.setText("");
                mImageWorker.loadImage(0, pic, face, null, "small", null,5);
            } else {
                face.setFillColorResource(CAMApp.osFaceImg[17]);
                face.setImageDrawable(null);
                face.setText(faceTxt);
            }
        } else {
            face.setFillColorResource(CAMApp.osFaceImg[17]);
            face.setImageDrawable(null);
            face.setText(faceTxt);
        }
    }
    
    /**
     * 获取头像上传广播接收器实例
     */
    private UpdateAvatarFinish getUpdateAvatarReceiver() {
        // One lazily created instance, reused by every registration.
        if (updateAvatarFinish == null) {
            updateAvatarFinish = new UpdateAvatarFinish();
        }
        return updateAvatarFinish;
    }

    // ////文件上传广播///////////////
    private void registerBroadcastReceiver() { // 注册源视镜文件上传广播接收方法
        // Listens for the "serviceIntent" action; the same instance is registered again on each
        // resume.
        IntentFilter filter = new IntentFilter("serviceIntent");
        broadcastReceiver = getUploadFileReceiver();
        registerReceiver(broadcastReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() { // 注销源视镜文件上传广播接收方法
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    private FaceBroadcastReceiver getUploadFileReceiver() { // 获得源视镜文件上传广播接收类实例
        if (broadcastReceiver == null) {
            broadcastReceiver = new FaceBroadcastReceiver();
        }
        return broadcastReceiver;
    }

    /**
     * Applies face-file broadcasts to cf or applyFace; broadcasts without an "object" are ignored.
     * A "recongnize" value other than -1 goes to whenRecogBack and nothing else changes. Otherwise
     * the record is replaced by the broadcast object and its file status is mapped to a record
     * status: 2 to 8, 3 and 5 to 9, and 6 to 2 with the file path set to the face-collection
     * directory plus the name PhotoTransfer gives for its file id.
     */
    private class FaceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CollectFace collect = (CollectFace) intent.getSerializableExtra("object");
            int broadcastDirection = intent.getIntExtra("broadcastDirection", -1);
            int recongnize = intent.getIntExtra("recongnize", -1);
            CAMLog.i("mface", "more recongResult=" + recongnize);

            if (collect != null) {
                CAMLog.i("mface", "more face=" + collect.getFilePath());
                if(recongnize!=-1){
                    CAMLog.i("mface", "recongResult=" + recongnize);
                    whenRecogBack(collect.isCollect(), recongnize);
                }else{
                    if (collect.isCollect()) {// 收集
                        cf= null;
                        cf = collect;
                        // For collect records the mapping runs only when broadcastDirection is 1;
                        // direction 2 or any other value keeps the record with its status as
                        // received.
                        switch (broadcastDirection) {

                            case 1:
                                switch (collect.getFileStatus()) {
                                    case 2:
                                        cf.setStatus(8);
                                        break;
                                    case 3:
                                        cf.setStatus(9);
                                        break;
                                    case 5:
                                        cf.setStatus(9);
                                        break;
                                    case 6:
                                        cf.setStatus(2);
                                        String success_down_name = PhotoTransfer
                                                .getCamSuffixPicName(cf.getFileId());
                                        cf.setFilePath(FileUtils
                                                .getFaceCollFilePathDir()
                                                + "/" + success_down_name);

                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }

                    }else{//申请
                        applyFace = null;
                        applyFace = collect;
                        // Apply records are mapped whatever the direction.
                        switch (collect.getFileStatus()) {
                            case 2:
                                applyFace.setStatus(8);
                                break;
                            case 3:
                                applyFace.setStatus(9);
                                break;
                            case 5:
                                applyFace.setStatus(9);
                                break;
                            case 6:
                                String success_down_name = PhotoTransfer
                                        .getCamSuffixPicName(applyFace.getFileId());
                                applyFace.setFilePath(FileUtils
                                        .getFaceCollFilePathDir()
                                        + "/" + success_down_name);
                                applyFace.setStatus(2);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the targeted record's status to 8 when recongResult is 1 and to 7 for any other result,
     * choosing cf or applyFace by isCollect; it does nothing while isCollectFaceFront is set or
     * when that record is null.
     */
    private void whenRecogBack(boolean isCollect,int recongResult){
        if(isCollectFaceFront){
            return;
        }
        if(isCollect){
            if(cf!=null){
                if(recongResult==1){
                    cf.setStatus(8);
                }else{
                    cf.setStatus(7);
                }
            }
        }else{
            if(applyFace!=null){
                if(recongResult==1){
                    applyFace.setStatus(8);
                }else{
                    applyFace.setStatus(7);
                }
            }
        }
    }
    
    /**
     * Builds a slash-joined department path from the root down by walking superId links in the
     * tenant's department database in the background, then writes it into the card. The database
     * helper is fetched in the constructor, on the thread that creates the task.
     */
    class DeptPath extends AsyncTask<String , Integer, String> {
        String deptId;
        DeptInfoDbHelper mDeptInfoDbHelper;
        public DeptPath(String deptId) {
            this.deptId=deptId;
            mDeptInfoDbHelper=CAMApp.getInstance().getDeptInfoDbHelper(CAMApp.getInstance().getTenant());
        }

        @Override
        protected String doInBackground(String... params) {
            // For dept C whose parent is B, whose parent is A with no parent, the result is
            // "A/B/C"; an unknown deptId gives "", which empties the label.
            String deptPath="";
            Dept dept= mDeptInfoDbHelper.getDept(deptId);
            if(dept!=null){
                deptPath=dept.getName();
                boolean hasNext=true;
                while (hasNext) {
                    Dept dept1 = mDeptInfoDbHelper.getDept(dept.getSuperId());
                    if(dept1!=null){
                        deptPath=dept1.getName()+"/"+deptPath;
                        dept=dept1;
                    }else{
                        hasNext=false;
                    }
                }
            }
            return deptPath;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // No local variable shadows here, so dept is the activity's department TextView,
            // unlike the Dept local in doInBackground.
            dept.setText(result);
            super.onPostExecute(result);
        }
    }
    
    /**
     * Writes a String message payload into the department label; other payloads and any error from
     * setText are ignored.
     */
    private Handler setDeptNameHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj!=null&&msg.obj instanceof String){
                if(dept!=null){
                    try {
                        dept.setText((String)msg.obj);
                    } catch (Throwable e) {
                    }
                }
                
            }
        }
    };

    /**
     * 刷新头像UI
     * 
     */
    private class UpdateAvatarFinish extends BroadcastReceiver {

        /**
         * A "run_status" of 0, which is also the value when the extra is missing, means the upload
         * finished: compressPath is dropped and the avatar redrawn from the cache. 1 means it
         * failed: a toast is shown and the card is redrawn from user, where only a type-2 icon or
         * a missing icon changes the view. Other values do nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("run_status", 0);
            if (state == 0) {// 上传成功
                compressPath=null;
                reLoadHeadImage();
            } else if (state == 1) {
                compressPath=null;
                T.showShort(MoreActivity.this, "上传头像失败");
                if (user != null) {
                    // 获取头像名字
                    String faceTxt;
                    if (user.getName().length() > 2) {
                        faceTxt = user.getName().substring(
                                user.getName().length() - 2);
                    } else {
                        faceTxt = user.getName();
                    }
                    // 设置头像
                    AvatarImage icon = user.getIconCustom();
                    if (icon != null) {
                        if (icon.getType() == 2) {
                            setFace(icon,faceTxt);
                        }
                    } else {
                        face.setFillColorResource(CAMApp.osFaceImg[17]);
                        face.setImageDrawable(null);
                        face.setText(faceTxt);
                    }
                }
            }

        }

    }

    /**
     * 基础信息更新完成广播接收器
     */
    private class BaseInfoFinish extends BroadcastReceiver {

        /**
         * When the background refresh finishes, the cover is hidden and the card is redrawn from
         * the database row for id, with the same avatar, department, post and duty rules as
         * initView, though the name is shown without the staff code. If the row is missing, only
         * the cover changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Helper.waitingOff(baffleLayout); // 去除档板
            
            user = CAMApp.getInstance()
                    .getStaffInfoDbHelper(CAMApp.getInstance().getTenant())
                    .selectSimpleStaff(id);
            if (user != null) {
                // 获取头像名字
                String faceTxt;
                if (user.getName().length() > 2) {
                    faceTxt = user.getName().substring(
                            user.getName().length() - 2);
                } else {
                    faceTxt = user.getName();
                }
                // 设置头像
                AvatarImage icon = user.getIconCustom();
                if (icon != null) {
                    if (icon.getType() == 1) {
                        int face_small_bg = Integer.parseInt(icon.getName());
                        face.setFillColorResource(CAMApp.osFaceImg[face_small_bg - 1]);
                        face.setImageDrawable(null);
                        face.setText(faceTxt);
                    } else if (icon.getType() == 2) {
                        String imgName = icon.getName();
                        if (!StringUtil.isEmpty(imgName)) {
                            int suffixIndex = imgName.indexOf(".");
                            PicInfo pic = new PicInfo();
                            pic.setPicName(imgName);
                            if (!StringUtil.isEmpty(icon.getFileId())) {
                                pic.setFileId(icon.getFileId());
                            }
                            try {
                                if (suffixIndex == -1) {
                                    pic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_") + 1,
                                                            imgName.length())));
                                } else {
                                    pic.setUploadTime(Long.valueOf(imgName
                                            .substring(imgName.indexOf("_") + 1,
                                                    suffixIndex)));
                                }
                            } catch (Exception e) {
                            }
                            if (pic.getUploadTime() != 0) {
                                pic.setStaffID(CAMApp
                                        .getInstance().getSelfId());
                                face.setTag(0);
                                face.setText("");
                                mImageWorker.loadImage(0,pic, face, null, "small", null,5);
                            } else {
                                face.setFillColorResource(CAMApp.osFaceImg[17]);
                                face.setImageDrawable(null);
                                face.setText(faceTxt);
                            }
                        } else {
                            face.setFillColorResource(CAMApp.osFaceImg[17]);
                            face.setImageDrawable(null);
                            face.setText(faceTxt);
                        }
                    }
                } else {
                    face.setFillColorResource(CAMApp.osFaceImg[17]);
                    face.setImageDrawable(null);
                    face.setText(faceTxt);
                }
                name.setText(user.getName());
                new DeptPath(user.getDeptid())
                .execute("");
                if (user.getMemo() != null && !user.getMemo().equals("")) {
                    JSONObject memo;
                    try {
                        memo = new JSONObject(user.getMemo());

                        String post = memo.optString("post");
                        if (post != null && !"".equals(post)) {
                            position.setVisibility(View.VISIBLE);
                            position.setText(post);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String dutyTxt = user.getTitle();
                if (dutyTxt != null && !dutyTxt.equals("")) {
                    duty.setVisibility(View.VISIBLE);
                    duty.setText(dutyTxt);
                }

            }

        }
    }
    
    /**
     * Row icons and arrow images found in initView and resized in initParam; Java allows these
     * fields to be declared after the methods that use them.
     */
    private ImageView aboutIcon;
    private ImageView feedbackIcon;
    private ImageView faqIcon;
    private ImageView recommendIcon;
    private ImageView shareIcon;
    private ImageView settingIcon;
    
    private ImageView aboutEnter;
    private ImageView feedbackEnter;
    private ImageView faqEnter;
    private ImageView recommendEnter;
    private ImageView shareEnter;
    private ImageView profileEnter;
    private ImageView settingEnter;
    
    
    
    
    private Handler getAboutInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                if(msg.obj!=null&&msg.obj instanceof String){
                    String copyRight=(String)msg.obj;
                    if(!StringUtil.isEmpty(copyRight)){
                        CAMApp.getInstance().copyRight =copyRight;
                    }else{
                        CAMApp.getInstance().copyRight = "";
                    }
                }
                break;
            case 2:
                CAMApp.getInstance().copyRight = null;
                break;
            case 4:
                CAMApp.getInstance().copyRight = null;
                break;
            }
        }
    };

    /**
     * When what is 0, builds a Staff for the self id from the staff-info reply; other codes are
     * ignored. Absent fields take the opt defaults: "" for strings, 0 for numbers, and no fax,
     * office phone, mobile or icon object. The icon gets only name and type, so a type-2 icon
     * carries no file id into PicInfo.
     */
    private Handler singleStaffMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject data = (JSONObject) msg.obj;
                Staff staff = new Staff();
                staff.setId(CAMApp.getInstance().getSelfId());
                staff.setName(data.optString("name"));
                staff.setCode(data.optString("code"));
                staff.setDefaultMobile(data.optString("default_mobile"));
                staff.setDeptid(data.optString("dept"));
                staff.setBirthday(data.optLong("birthday"));
                staff.setGender(data.optInt("gender"));
                staff.setTitle(data.optString("title"));
                JSONObject icon = data.optJSONObject("icon");
                if (icon != null) {
                    AvatarImage iconobj = new AvatarImage();
                    iconobj.setName(icon.optString("name"));
                    iconobj.setType(icon.optInt("type"));
                    staff.setIconCustom(iconobj);
                }
                staff.setEmail(data.optString("email"));
                staff.setAddress(data.optString("address"));
                staff.setZipcode(data.optString("zipcode"));
                staff.setDescription(data.optString("description"));
                JSONObject fax = data.optJSONObject("fax");
                if (fax != null) {
                    Tel ftel = new Tel();
                    ftel.setAreaCode(fax.optString("a_code"));
                    ftel.setExtension(fax.optString("extension"));
                    ftel.setNumber(fax.optString("number"));
                    staff.setFax(ftel);
                }
                JSONObject office_tel = data.optJSONObject("office_tel");
                if (office_tel != null) {
                    Tel ftel = new Tel();
                    ftel.setAreaCode(office_tel.optString("a_code"));
                    ftel.setExtension(office_tel.optString("extension"));
                    ftel.setNumber(office_tel.optString("number"));
                    staff.setOfficeTel(ftel);
                }
                JSONArray mobile = data.optJSONArray("mobile");
                if (mobile != null) {
                    staff.setMobile(mobile.toString());
                }
                // user is replaced before drawing, so later redraws, such as after an upload
                // failure, use this record.
                user = staff;
                String faceTxt;
                if (user.getName().length() > 2) {
                    faceTxt = user.getName().substring(
                            user.getName().length() - 2);
                } else {
                    faceTxt = user.getName();
                }
                AvatarImage icon1 = staff.getIconCustom();
                if (icon1 != null) {
                    if (icon1.getType() == 1) {
                        int face_small_bg = Integer.parseInt(icon1.getName());
                        face.setFillColorResource(CAMApp.osFaceImg[face_small_bg - 1]);
                        face.setImageDrawable(null);
                        face.setText(faceTxt);
                    } else if (icon1.getType() == 2) {
                        String imgName = icon1.getName();
                        if (!StringUtil.isEmpty(imgName)) {
                            int suffixIndex = imgName.indexOf(".");
                            PicInfo pic = new PicInfo();
                            pic.setPicName(imgName);
                            if (!StringUtil.isEmpty(icon1.getFileId())) {
                                pic.setFileId(icon1.getFileId());
                            }
                            try {
                                if (suffixIndex == -1) {
                                    pic.setUploadTime(Long.valueOf(imgName.substring(imgName.indexOf("_") + 1,
                                                            imgName.length())));
                                } else {
                                    pic.setUploadTime(Long
                                            .valueOf(imgName.substring(
                                                    imgName.indexOf("_") + 1,
                                                    suffixIndex)));
                                }
                            } catch (Exception e) {
                            }
                            // The zero test comes first here, but the rule is the same as on the
                            // other paths: a zero upload time shows the default fill, otherwise
                            // the picture loads.
                            if (pic.getUploadTime() == 0) {
                                face.setFillColorResource(CAMApp.osFaceImg[17]);
                                face.setImageDrawable(null);
                                face.setText(faceTxt);
                            } else {
                                pic.setStaffID(CAMApp.getInstance().getSelfId());
                                face.setTag(0);
                                face.setText("");
                                mImageWorker.loadImage(0,pic, face, null, "small", null,5);
                            }
                        } else {
                            face.setFillColorResource(CAMApp.osFaceImg[17]);
                            face.setImageDrawable(null);
                            face.setText(faceTxt);
                        }
                    }
                } else {
                    face.setFillColorResource(CAMApp.osFaceImg[17]);
                    face.setImageDrawable(null);
                    face.setText(faceTxt);
                }
                new DeptPath(user.getDeptid())
                .execute("");
                // Stored after the card is drawn, through the same staff database helper that
                // BaseInfoFinish later reads by id.
                CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).replaceStaff(staff);
            }
        }
    };
    
}
