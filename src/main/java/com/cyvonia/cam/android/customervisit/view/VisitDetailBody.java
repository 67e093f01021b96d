/*
 * Builds the scrolling detail view of one customer visit record: it inflates a list-item layout,
 * fills it from a VisitRecordBean, and wires the like, comment, delete, avatar and picture taps.
 * The constructor fills the view once from the bean it was given and then asks the server for the
 * full record. When that reply arrives, detailReqHandler swaps in the new bean and re-runs the
 * same fill steps. Like and delete requests report to the Handler passed in by the owning
 * activity, not to this view. The activity then calls updatePraise, cancelPraise, updateComment or
 * delComment. Each of these edits the shared visit bean, refreshes the matching widgets and, for
 * three of them, broadcasts the change to other screens.
 */
package com.cyvonia.cam.android.customervisit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customervisit.activity.CustomervisitDetialActivity;
import com.cyvonia.cam.android.customervisit.adapter.ListItemGridAdapter;
import com.cyvonia.cam.android.customervisit.adapter.VisitCommentAdapter;
import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.DoGetVisitDetailTask;
import com.cyvonia.cam.android.customervisit.task.RequestDelVisit;
import com.cyvonia.cam.android.customervisit.task.RequestPraise;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拜访详情界面内容区
 * 
 * @ClassName: VisitDetailBody
 */
public class VisitDetailBody extends ScrollView
{
    private TextView tv_create_time;//拜访时间
    private RelativeLayout rl_content;
    private CircleTextImageView img_avatar;//头像
    private TextView tv_name;
    private TextView tv_customer;
    private ImageView img_delete;//删除
    private TextView tv_visit_content;//内容
    private RelativeLayout rl_gridview;
    private NoScrollGrid picture_gridview;
    private RelativeLayout rl_location;//位置
    private ImageView img_locationflag;
    private TextView tv_location_name;
    private RelativeLayout rl_comment;//评论
    private ImageView img_comment;
    private TextView tv_comment_num;
    private RelativeLayout rl_like;//点赞
    private ImageView img_like;
    private TextView tv_like_num;
    private RelativeLayout rl_like_list;//点赞人
    private TextView tv_like_list;
    private ForScrollListView commentListview;//评论内容

    /**
     * Source of the request URL, proportion, tenant, staff and customer maps, and self id used
     * throughout.
     */
    private CAMApp app;
    private RequestURL res;
    /**
     * Receives the replies of RequestPraise and RequestDelVisit; this view only posts them and
     * never reads the result.
     */
    private Handler mHandler;
    /**
     * The record being shown; replaced wholesale when the detail query succeeds, and mutated in
     * place by the praise and comment update methods.
     */
    private VisitRecordBean visit;
    private Context mContext;
    /**
     * The same object as mContext, cast once so its baffle layer and input controls can be reached
     * directly.
     */
    private CustomervisitDetialActivity mActivity;
    private LayoutProportion proportion;
    private LinearLayout bodyLay;
    /**
     * Staff keyed by id for the current tenant, read once in the constructor; a miss falls back to
     * the tenant database in initHead.
     */
    private HashMap<String, Staff> staffMap;
    private ImageWorker mImageWorker;
    private TextView marketTv;
    private TextView typeTv;
    private TextView projectTv;
    private TextView conclusionTv;
    private TextView nextPlanTv;
    private TextView projectInitTv;

    public VisitDetailBody(Context context, CAMApp app,
            VisitRecordBean visit, Handler handler) {
        // The cast below means the context must be a CustomervisitDetialActivity, or construction
        // fails with a ClassCastException.
        super(context);
        mContext = context;
        mActivity = (CustomervisitDetialActivity) context;
        this.app = app;
        res = app.getRequestUrl();
        mHandler = handler;
        proportion = app.getProportion();
        this.visit = visit;
        staffMap = app.getStaffMap(app.getTenant(), true);
        // Order matters: initView must find every child view before initHead and initValue write
        // to them. The listeners are attached after that, and the network query goes last so its
        // reply always finds a fully built view.
        initView();
        initHead();
        initValue();
        initEvent();
        query();
    }

    /**
     * Shows the activity's blocking baffle layer, then fetches the full record by id;
     * detailReqHandler hides the layer again on both success and failure.
     */
    private void query() {
        mActivity.baffleLayer.setVisibility(View.VISIBLE);
        new DoGetVisitDetailTask(mActivity, detailReqHandler, null).exe(visit
                .getRecordId());
    }

    /**
     * Initialised before the constructor body runs, so it is ready when query() is called. what 0
     * carries the fresh VisitRecordBean in obj; any other value carries an error String that is
     * shown as a short toast.
     */
    private final Handler detailReqHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mActivity.baffleLayer.setVisibility(View.GONE);
            if (msg.what == 0) {
                // Replacing the bean and re-running initHead and initValue refreshes every widget
                // from the server's copy; initEvent is not repeated because its listeners read the
                // visit field at click time.
                visit = (VisitRecordBean) msg.obj;
                initHead();
                initValue();
                mActivity.shouwInput();
            } else {
                T.showShort(mActivity, (String) msg.obj);
            }
            return true;
        }
    });

    private void initView() {
        // The layout is inflated without a parent and then added as this ScrollView's single
        // child, so every later lookup goes through bodyLay.
        bodyLay = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.customer_visit_listitem, null);
        this.addView(bodyLay);
        tv_create_time = (TextView) bodyLay.findViewById(R.id.tv_create_time);
        rl_content = (RelativeLayout) bodyLay.findViewById(R.id.rl_content);
        img_avatar = (CircleTextImageView) bodyLay
                .findViewById(R.id.img_avatar);
        tv_name = (TextView) bodyLay.findViewById(R.id.tv_name);
        tv_customer = (TextView) bodyLay.findViewById(R.id.tv_visit_customer);
        img_delete = (ImageView) bodyLay.findViewById(R.id.img_delete);
        tv_visit_content = (TextView) bodyLay
                .findViewById(R.id.tv_visit_content);
        rl_gridview = (RelativeLayout) bodyLay.findViewById(R.id.rl_gridview);
        picture_gridview = (NoScrollGrid) bodyLay
                .findViewById(R.id.picture_gridview);
        rl_location = (RelativeLayout) bodyLay.findViewById(R.id.rl_location);
        img_locationflag = (ImageView) bodyLay
                .findViewById(R.id.img_locationflag);
        tv_location_name = (TextView) bodyLay
                .findViewById(R.id.tv_location_name);
        rl_comment = (RelativeLayout) bodyLay.findViewById(R.id.rl_comment);
        img_comment = (ImageView) bodyLay.findViewById(R.id.img_comment);
        tv_comment_num = (TextView) bodyLay.findViewById(R.id.tv_comment_num);
        rl_like = (RelativeLayout) bodyLay.findViewById(R.id.rl_like);
        img_like = (ImageView) bodyLay.findViewById(R.id.img_like);
        tv_like_num = (TextView) bodyLay.findViewById(R.id.tv_like_num);
        rl_like_list = (RelativeLayout) bodyLay
                .findViewById(R.id.rl_praise_staffs);
        tv_like_list = (TextView) bodyLay.findViewById(R.id.tv_like_list);
        commentListview = (ForScrollListView) bodyLay
                .findViewById(R.id.commentListview);
        marketTv = (TextView) bodyLay.findViewById(R.id.marketTv);
        typeTv = (TextView) bodyLay.findViewById(R.id.typeTv);
        projectTv = (TextView) bodyLay.findViewById(R.id.projectTv);
        conclusionTv = (TextView) bodyLay.findViewById(R.id.conclusionTv);
        nextPlanTv = (TextView) bodyLay.findViewById(R.id.nextPlanTv);
        projectInitTv = (TextView) bodyLay.findViewById(R.id.projectInitTv);

        initProportion();
    }

    /**
     * The avatar worker is taken from the application, or from the ImageWorker singleton when the
     * app has none. It is reset, set to thumbnail mode and given a placeholder image before any
     * staff lookup happens.
     */
    public void initHead() {
        mImageWorker = ((CAMApp) mContext.getApplicationContext())
                .getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.restore();
        // 设置小图模式
        mImageWorker.setIsThumb(true);

        mImageWorker.setLoadingImage(R.drawable.chat_default_head);

        // The staff record is looked up in the cached map first and then in the tenant database.
        // Only a found staff gets a click-through to the profile screen; every other path falls
        // back to loadAvatar with a null avatar, which shows the default head.
        if (staffMap != null && !StringUtil.isEmpty(visit.getSender())) {
            Staff staff = staffMap.get(visit.getSender());
            if (staff == null && !StringUtil.isEmpty(app.getTenant())) {
                staff = app.getStaffInfoDbHelper(app.getTenant())
                        .selectStaff(visit.getSender());
            }
            if (staff != null) {
                img_avatar.setOnClickListener(new FaceOnclick(staff));
                loadAvatar(staff.getIconCustom(), img_avatar, 0, staff);
            } else {
                loadAvatar(null, img_avatar, 0, staff);
            }
        } else {
            loadAvatar(null, img_avatar, 0, null);
        }
    }

    /**
     * Draws one avatar by its type. Type 0 shows the default picture, 1 shows a coloured circle
     * with text, and 2 shows a real photo; any other type leaves the view as it was. A null avatar
     * also gets the default picture. The parameter i is passed through unchanged to the image
     * worker.
     */
    private void loadAvatar(AvatarImage avatar, CircleTextImageView view,
            int i, Staff staff) {

        String staffName = "";
        if (staff != null) {
            staffName = staff.getName();
        }
        // Keeps only the last two characters of the name for the circle text; for example a
        // four-character name "ABCD" becomes "CD", while names of two or fewer characters are kept
        // whole.
        if (staffName.length() > 2) {
            staffName = staffName.substring(staffName.length() - 2);
        }

        if (avatar != null) {
            switch (avatar.getType()) {
            case 0:
                view.setImageResource(R.drawable.chat_default_head);
                break;
            case 1:
                view.setText(staffName);
                // -1 as an ARGB int is 0xFFFFFFFF, opaque white text.
                view.setTextColor(-1);
                // The avatar name must be a numeric string from 1 up to the palette size: name "3"
                // picks osFaceImg[2]. A non-numeric name throws NumberFormatException here.
                view.setFillColorResource(CAMApp.osFaceImg[Integer
                        .valueOf(avatar.getName()) - 1]);
                view.setImageDrawable(null);
                break;
            case 2:
                view.setText("");
                setHeadImage(view, avatar, i, staff);
                break;

            default:
                break;
            }
        } else {
            view.setImageResource(R.drawable.chat_default_head);
        }
    }

    /**
     * Reached only from type-2 avatars, which initHead passes only for a non-null staff, so
     * staff.getName() below has a staff to read.
     */
    private void setHeadImage(CircleTextImageView avatar_iamge,
            AvatarImage avatarImage, int i, Staff staff) {
        String avatarName = avatarImage.getName();
        if (!StringUtil.isEmpty(avatarName)) {
            // The upload time is parsed from the text between the first "_" and the first "." (or
            // the end of the name when there is no dot). "head_12345.png" and "head_12345" both
            // give 12345. Without any "_", indexOf gives -1, so parsing starts at index 0 and
            // "12345.png" also gives 12345.
            int suffixIndex = avatarName.indexOf(".");

            PicInfo imgUrl = new PicInfo();
            imgUrl.setPicName(avatarName);
            String name = staff.getName();
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                imgUrl.setFileId(avatarImage.getFileId());
                try {
                    if (suffixIndex == -1) {
                        long time = Long.valueOf(avatarName.substring(
                                avatarName.indexOf("_") + 1,
                                avatarName.length()));
                        imgUrl.setUploadTime(time);
                    } else {
                        long time = Long.valueOf(avatarName.substring(
                                avatarName.indexOf("_") + 1, suffixIndex));
                        imgUrl.setUploadTime(time);
                    }

                } catch (Exception e) {
                    // 头像格式错误
                }

                // A zero upload time, including one left unset because parsing failed, switches to
                // the fixed fallback face at palette index 17 instead of fetching a photo.
                if (imgUrl.getUploadTime() == 0) {
                    // 使用默认头像
                    avatar_iamge.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    imgUrl.setStaffID(staff.getId());
                    // 优先读取SD卡
                    String imgPath = FileUtils.getAvatarImagePathDir()
                            + "/" + "small_"
                            + ImageUtils.getCamSuffixPicName(imgUrl);
                    File file = new File(imgPath);
                    if (file.exists()) {
                        ImageLoader.getInstance().loadImage(imgPath,
                                avatar_iamge);

                    } else {
                        mImageWorker.loadImage(i, imgUrl, avatar_iamge,
                                null, "small", null, 5);
                    }
                }
            } else {
                // No file id means there is no stored photo to fetch, so the last-two-characters
                // name is drawn on the header6 colour instead.
                avatar_iamge.setFillColorResource(R.color.header6);
                avatar_iamge.setText(name);
                avatar_iamge.setImageDrawable(null);
            }
        } else {
            avatar_iamge.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Click handler for the avatar that opens the profile editing screen for the captured staff,
     * keyed by the "extra_staff_id" extra.
     */
    class FaceOnclick implements OnClickListener
    {

        Staff staff;

        public FaceOnclick(Staff staff) {
            super();
            this.staff = staff;
        }

        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.grid_item_alpha_anim));
            Intent intent = new Intent(mContext, ProfileEditingActivity.class);
            intent.putExtra("extra_staff_id", staff.getId());
            // Given the cast in the constructor, this check holds for any successfully built view;
            // it also guards the slide-in transition call.
            if (mContext instanceof CustomervisitDetialActivity) {
                ((CustomervisitDetialActivity) mContext).startActivity(intent);
                ((CustomervisitDetialActivity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Does nothing for a null visit. Otherwise it fills every field and hides each optional
     * labelled line whose source value is empty, so calling it again after the detail query fully
     * overwrites the first pass.
     */
    private void initValue() {
        if (visit != null) {
            setTime();
            setStaffName();
            setCustomerName();
            setDelIcon();
            setContent();
            setLocation();
            setPraise();
            setCommentCounts();
            setPics();
            setPraises();
            setComments();

            // The marketing line is shown only when there is marketing product text and is hidden
            // otherwise.
            String cusMarketNameStr = visit.getCusMarketNameStr();
            if (!TextUtils.isEmpty(cusMarketNameStr)) {
                String string = "营销产品：" + cusMarketNameStr;
                SpannableString spannableString = new SpannableString(string);
                // Each span starts at the length of its Chinese label, so only the value part is
                // drawn in dark grey. "营销产品：" is 5 characters, so the span covers index 5 to the
                // end.
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 5,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                marketTv.setText(string);
                marketTv.setVisibility(View.VISIBLE);
            }
            else {
                marketTv.setVisibility(View.GONE);
            }
            
            // Type titles are joined with "、" and the trailing separator is removed; for example
            // titles A and B build "A、B、" and end as "A、B".
            if (visit.typeList != null && visit.typeList.size() > 0) {
                StringBuilder titles = new StringBuilder();
                if (visit.typeList != null) {
                    for (CommonBean commonBean : visit.typeList) {
                        titles.append(commonBean.title);
                        titles.append("、");
                    }
                }
                if (titles.length() > 0) {
                    titles.deleteCharAt(titles.length() - 1);
                }
                String string = "拜访/跟进类型：" + titles.toString();
                SpannableString spannableString = new SpannableString(string);
                // "拜访/跟进类型：" is 8 characters long, counting the slash, so the colour starts at
                // index 8.
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 8,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                typeTv.setText(spannableString);
                typeTv.setVisibility(View.VISIBLE);
            } else {
                typeTv.setVisibility(View.GONE);
            }

            if (visit.relatedProject != null) {
                String string = "关联销售项目：" + visit.relatedProject.name;
                SpannableString spannableString = new SpannableString(string);
                // "关联销售项目：" is 7 characters, one shorter than the neighbouring labels, hence 7
                // instead of 8.
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 7,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                projectTv.setText(spannableString);
                projectTv.setVisibility(View.VISIBLE);
            } else {
                projectTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(visit.conclusion)) {
                String string = "沟通内容及结论：" + visit.conclusion;
                SpannableString spannableString = new SpannableString(string);
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 8,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                conclusionTv.setText(spannableString);
                conclusionTv.setVisibility(View.VISIBLE);
            } else {
                conclusionTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(visit.nextPlan)) {
                String string = "下一步行动计划：" + visit.nextPlan;
                SpannableString spannableString = new SpannableString(string);
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 8,
                        string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nextPlanTv.setText(spannableString);
                nextPlanTv.setVisibility(View.VISIBLE);

            } else {
                nextPlanTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(visit.projectInitiation)) {
                String string = "拜访事项是否已立项：" + visit.projectInitiation;
                SpannableString spannableString = new SpannableString(string);
                // Here the start index is computed from the label itself, so it stays correct if
                // the label text changes.
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333),
                        "拜访事项是否已立项：".length(), string.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                projectInitTv.setText(spannableString);
                projectInitTv.setVisibility(View.VISIBLE);
            } else {
                projectInitTv.setVisibility(View.GONE);
            }
        }
    }

    private void initEvent() {
        // Like and unlike use the same button. The isCanPut test that shows the nozan icon in
        // setPraise sends action 0 here, and the other case sends 1. The baffle layer stays up
        // until the activity handles the reply on mHandler.
        rl_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.baffleLayer.setVisibility(View.VISIBLE);
                if (ConvertUtil.isCanPut(visit.getPraises(),
                        app.getSelfId())) {
                    RequestPraise.post(mContext, visit.getRecordId(), 0,
                            mHandler);
                } else {
                    RequestPraise.post(mContext, visit.getRecordId(), 1,
                            mHandler);
                }
            }
        });

        rl_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comment area only toggles the activity's input box; sending the
                // comment is handled by the activity.
                mActivity.showOrHideInput();
            }
        });

        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog mDialog = new CustomDialog(mContext);
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("是否确认删除该拜访记录?");
                mDialog.setTitle("提示");
                mDialog.setMessage(strBuff.toString());
                // The dialog cannot be dismissed with back, so the user must pick confirm or
                // cancel; only confirm posts the delete request, which reports to mHandler.
                mDialog.setCancelable(false);
                mDialog.setPositiveButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mActivity.baffleLayer.setVisibility(View.VISIBLE);
                        RequestDelVisit.post(mContext, visit.getRecordId(),
                                mHandler);
                        mDialog.dismiss();

                    }
                });
                mDialog.setNegativeButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }
        });
    }

    private void setTime() {
        // A visit time of 0 means no time is set, and the label is cleared instead of formatting
        // zero.
        if (visit.getVisittime() != 0) {
            tv_create_time.setText(TimeUtil.getFriendlyChatTime(
                    visit.getVisittime(), true));
        } else {
            tv_create_time.setText("");
        }
    }

    private void setStaffName() {
        if (!StringUtil.isEmpty(visit.getSender())) {
            tv_name.setText(GetUserUtil.getStaffName(app.getTenant(),
                    visit.getSender()));
        } else {
            tv_name.setText("");
        }
    }

    private void setCustomerName() {
        // When the app has no customer map the label is left untouched. An unknown or blank
        // customer id clears it; otherwise it reads "拜访" followed by the customer name.
        if (app.getCustomerMap() != null) {
            if (!StringUtil.isEmpty(visit.getCustomerId())) {
                if (StringUtil.isEmpty((String) app.getCustomerMap().get(
                        visit.getCustomerId()))) {
                    tv_customer.setText("");
                } else {
                    tv_customer.setText("拜访"
                            + (String) app.getCustomerMap().get(
                                    visit.getCustomerId()));
                }
            } else {
                tv_customer.setText("");
            }
        }
    }

    /**
     * The delete icon appears only when the record's sender equals the current user's id; a blank
     * sender also hides it.
     */
    private void setDelIcon() {
        String self_id = visit.getSender();
        if (!StringUtil.isEmpty(self_id)) {
            if (!self_id.equals(app.getSelfId())) {
                img_delete.setVisibility(View.GONE);
            } else {
                img_delete.setVisibility(View.VISIBLE);
            }
        } else {
            img_delete.setVisibility(View.GONE);
        }
    }

    private void setContent() {
        String content = visit.getContent();
        if (!StringUtil.isEmpty(content)) {
            String string = "内容：" + content;
            SpannableString spannableString = new SpannableString(string);
            // "内容：" is 3 characters, so the colour span starts at index 3.
            spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 3,
                    string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_visit_content.setText(spannableString);
        } else {
            tv_visit_content.setText("");
        }
    }

    private void setLocation() {
        ChatLocation cl = visit.getLocation();
        if (cl != null) {
            rl_location.setVisibility(View.VISIBLE);
            tv_location_name.setText(cl.getAddress());
        } else {
            rl_location.setVisibility(View.GONE);
        }
    }

    private void setPraise() {
        // The count view is hidden here, but its text still holds the current like count (or "0")
        // for any code that later makes it visible.
        tv_like_num.setVisibility(View.GONE);
        ArrayList<String> praises = visit.getPraises();
        if (praises != null && praises.size() > 0) {
            // The same isCanPut test drives the like button in initEvent; here true shows the
            // nozan icon and false shows zan.
            if (ConvertUtil.isCanPut(praises, app.getSelfId())) {
                img_like.setBackgroundResource(R.drawable.nozan);
            } else {
                img_like.setBackgroundResource(R.drawable.zan);
            }
            tv_like_num.setText(String.valueOf(praises.size()));
        } else {
            img_like.setBackgroundResource(R.drawable.nozan);
            tv_like_num.setText("0");
        }
    }

    private void setCommentCounts() {
        tv_comment_num.setVisibility(View.GONE);
        int comments = visit.getCommentCount();
        if (comments > 0) {
            tv_comment_num.setText(String.valueOf(comments));
        } else {
            tv_comment_num.setText("0");
        }
    }

    private void setPics() {
        // The list is captured as final because the click listener below indexes it by grid
        // position, so position n always opens or retries picture n of this list.
        final ArrayList<PicInfo> picInfos = visit.getPics();
        if (picInfos != null && picInfos.size() > 0) {
            rl_gridview.setVisibility(View.VISIBLE);
            picture_gridview.setVisibility(View.VISIBLE);
            picture_gridview.setSelector(new ColorDrawable(
                    Color.TRANSPARENT));
            picture_gridview.setAdapter(new ListItemGridAdapter(
                    0, picInfos, mContext,
                    app.getImageWorkerObj(), 9));
            // The sender id is captured when the grid is set up, not read when a picture is
            // tapped.
            final String staffId = visit.getSender();

            picture_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    PicInfo picInfo = picInfos.get(position);

                    // The sender can open finished uploads or retry unfinished ones; other users
                    // can only open finished pictures, and a tap on an incomplete one does
                    // nothing.
                    if (staffId != null && staffId.equals(app.getSelfId())) {
                        if (picInfo.getUpload_progress() == 100) {
                            view.startAnimation(AnimationUtils.loadAnimation(
                                    mContext, R.anim.grid_item_alpha_anim));
                            imageBrower(position, picInfos);
                        } else {
                            // While the upload service is running, a retry would overlap it, so
                            // the user only gets a "please wait" toast. Otherwise a new upload of
                            // just the tapped picture is started for this visit.
                            if (ServiceUtil
                                    .isServiceRunning(
                                            mContext,
                                            "com.cyvonia.cam.android.customervisit.service.UploadVisitImgService")) {
                                T.showShort(mContext, "努力上传中，请稍候...");
                            } else {
                                ArrayList<PicInfo> retryPic = new ArrayList<PicInfo>();
                                retryPic.add(picInfo);
                                PhotoTransfer photoTransfer = new PhotoTransfer(
                                        CAMApp.getInstance(),
                                        CAMApp.getInstance());
                                photoTransfer.startVisitImgUpService(retryPic,
                                        visit);
                            }
                        }
                    } else {
                        if (picInfo.getUpload_progress() == 100) {
                            view.startAnimation(AnimationUtils.loadAnimation(
                                    mContext, R.anim.grid_item_alpha_anim));
                            imageBrower(position, picInfos);
                        }
                    }
                }

            });

        } else {
            picture_gridview.setVisibility(View.GONE);
            rl_gridview.setVisibility(View.GONE);
        }
    }

    /**
     * 赞
     */
    public void setPraises() {
        // Shows the row of people who liked the visit, built from their ids, or hides the row when
        // there are none.
        ArrayList<String> praises = visit.getPraises();
        if (praises != null && praises.size() > 0) {
            rl_like_list.setVisibility(View.VISIBLE);
            tv_like_list.setText(ConvertUtil.getNameStringByArray(praises));
        } else {
            rl_like_list.setVisibility(View.GONE);
        }

    }

    /**
     * 评论
     */
    private void setComments() {
        ArrayList<VisitComment> comments = visit.getComments();
        if (comments != null && comments.size() > 0) {
            commentListview.setDividerHeight(0);
            commentListview.setVisibility(View.VISIBLE);
            commentListview.setAdapter(new VisitCommentAdapter(mContext,
                    comments, null));
        } else {
            commentListview.setVisibility(View.GONE);
        }
    }

    /**
     * Applied after a successful like, and only for a record with an id. It appends the current
     * user's id to the bean's praise list, creating the list if absent. It then redraws the name
     * row and icon and broadcasts type 2000 so other screens can mirror the change.
     */
    public void updatePraise() {
        if (!StringUtil.isEmpty(visit.getRecordId())) {
            ArrayList<String> likes = visit.getPraises();
            if (likes == null) {
                likes = new ArrayList<String>();
            }
            likes.add(CAMApp.getInstance().getSelfId());
            visit.setPraises(likes);
            tv_like_list.setText(ConvertUtil.getNameStringByArray(likes));
            rl_like_list.setVisibility(View.VISIBLE);
            img_like.setBackgroundResource(R.drawable.customer_visit_like_p);
            sendBroadcast(2000, null);
        }
    }

    public void cancelPraise() {
        if (!StringUtil.isEmpty(visit.getRecordId())) {
            ArrayList<String> likes = visit.getPraises();
            if (likes == null) {
                likes = new ArrayList<String>();
            }
            // Removes the first occurrence of the current user's id; setPraises then hides the
            // name row if the list is now empty. Broadcast type 2001 marks the unlike.
            likes.remove(CAMApp.getInstance().getSelfId());
            visit.setPraises(likes);
            tv_like_list.setText(ConvertUtil.getNameStringByArray(likes));
            img_like.setBackgroundResource(R.drawable.customer_visit_like);
            setPraises();
            sendBroadcast(2001, null);
        }
    }

    /**
     * Appends the new comment to the bean, creating the list when absent, and rebuilds the adapter
     * so the list shows it; broadcast type 3000 carries the comment object itself.
     */
    public void updateComment(VisitComment vc) {
        ArrayList<VisitComment> comments = visit.getComments();
        if (comments == null) {
            comments = new ArrayList<VisitComment>();
        }
        comments.add(vc);
        visit.setComments(comments);
        commentListview.setDividerHeight(0);
        commentListview.setVisibility(View.VISIBLE);
        commentListview.setAdapter(new VisitCommentAdapter(mContext, comments,
                null));
        sendBroadcast(3000, vc);
    }

    /**
     * Sends on the "file_visit_intent_filter" action. Type 3000 attaches the comment under
     * "comments", and every other type attaches the record id under "id"; "type" is always set.
     */
    public void sendBroadcast(int type, VisitComment vc) {
        Intent intent = new Intent("file_visit_intent_filter");
        if (type == 3000) {
            intent.putExtra("comments", vc);
        } else {
            intent.putExtra("id", visit.getRecordId());
        }
        intent.putExtra("type", type);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Ignores comments that belong to another visit. The bean's comment list must be non-null
     * here, since it is walked without a check.
     */
    public void delComment(VisitComment vc) {
        if (!vc.getVisitid().equals(visit.getRecordId())) {
            return;
        }
        ArrayList<VisitComment> comments = visit.getComments();
        VisitComment tmpComment = null;
        String id = vc.getId();
        // Linear search by comment id: tmpComment is reset to null on every miss, so after the
        // loop it holds the match or null when nothing matched.
        for (int i = 0; i < comments.size(); i++) {
            tmpComment = comments.get(i);
            if (id.equals(tmpComment.getId())) {
                break;
            } else {
                tmpComment = null;
            }
        }
        if (tmpComment != null) {
            comments.remove(tmpComment);
        }
        visit.setComments(comments);
        // The list is rebuilt and made visible even when the last comment was just removed.
        commentListview.setDividerHeight(0);
        commentListview.setVisibility(View.VISIBLE);
        commentListview.setAdapter(new VisitCommentAdapter(mContext, comments,
                null));
    }

    /**
     * Opens the full-screen photo viewer at the tapped index with the whole picture list, with
     * in-viewer deletion turned off and function code 9.
     */
    private void imageBrower(int position, ArrayList<PicInfo> urls) {
        Intent intent = new Intent(mContext, PhotoFilterActivity.class);
        intent.putExtra("image_urls", urls);// 图片url
        intent.putExtra("image_index", position);// 第几张
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", 9);
        mContext.startActivity(intent);
    }

    private void initProportion() {
    }
}
