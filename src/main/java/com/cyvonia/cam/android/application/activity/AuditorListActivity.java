/*
 * Shows one audit record's approvers or its copy recipients as a list, with the record handed in
 * as the "object" intent extra. onCreate builds staff and department lookup maps for the current
 * tenant and prepares an avatar image worker. It reads the mode flags, then calls initView and
 * intData in that order. intData keeps only entries whose staff id is in the staff map and wraps
 * each one in a row map under the AUDITOR key. ListAdapter then rebinds each row, branching on the
 * same mode flag, and loads avatars from a local file or a download that refreshes the list on
 * success. Row and avatar taps open detail, profile or chat screens.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.CallMsgDlgUtil;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The lookup maps and the row list are filled once, in onCreate and intData, and then read by the
 * adapter each time it binds a row.
 */
public class AuditorListActivity extends BaseWatcherActivity {
    private RelativeLayout titleLay, gobacklay;
    private TextView title;
    private ImageView gobackImg;
    private ListView listView;
    private LayoutProportion proportion;
    private CAMApp app;
    /**
     * Used both as an intent extra key for the mode flag and as the single key in every row map,
     * where it holds an Auditor in approver mode or a staff id String in copy mode.
     */
    public static final String AUDITOR = "auditor";
    public static final String PRESENT_AUDITOR = "presentauditor";
    public static final String SHOW_OPINION = "showOpinion";
    private AuditListbean auditBean;
    /**
     * Backs the adapter; each map has one entry under AUDITOR, and setView casts that entry
     * according to isAuditor, so the flag must not change after intData fills the list.
     */
    private ArrayList<HashMap<String, Object>> list;
    private ListAdapter adapter;
    /**
     * Staff by id for the current tenant; intData uses it to drop unknown ids, and setView looks
     * each row's staff up in it again.
     */
    private HashMap<String, Staff> staffHashMap;
    private CodeName cn;
    /**
     * Department id to name, built from deptList by CodeName; used only for the department label
     * on copy-recipient rows.
     */
    private HashMap<String, String> deptMap = null;
    private ArrayList<Dept> deptList;
    private Utils utils;
    private ImageWorker mImageWorker;
    private CallMsgDlgUtil dialogUtil;
    /** 标识是否是审批人列表 ，否则为抄送人列表*/
    private boolean isAuditor = true;
    /**显示审批意见，默认不显示*/
    private boolean showOpinion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_application_auditorlist);
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        deptList = new ArrayList<Dept>();
        utils = new Utils();
        dialogUtil = new CallMsgDlgUtil(this);
        // The tenant's department map is turned into a list here, and that list is converted to
        // the id-to-name map a few lines below.
        deptList.addAll(utils.getDeptList(app.getDeptMap(
                CAMApp.getInstance().getTenant(), false)));
        cn = new CodeName();
        deptMap = cn.getDeptName(deptList);
        staffHashMap = app.getStaffMap(
                CAMApp.getInstance().getTenant(), false);
        list = new ArrayList<HashMap<String, Object>>();
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // restore() is called only on the shared worker; the fallback below is used when no
        // shared worker is returned.
        if (mImageWorker != null) {
            mImageWorker.restore();
        }
        if (mImageWorker == null) {

            mImageWorker = ImageWorker.getInstance(this);
        }
        // These settings apply to whichever worker was chosen above: thumbnails, no fade-in, and a
        // placeholder face while an image loads.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        Intent intent = getIntent();
        // With no extras, the screen shows approvers and hides opinions.
        isAuditor = intent.getBooleanExtra(AUDITOR, true);
        showOpinion = intent.getBooleanExtra(SHOW_OPINION, false);
        // initView must run first because intData writes to title and listView, which are only
        // found there.
        initView();
        intData();
    }

    /**
     * 组织初始化数据
     */
    private void intData() {
        // When the bean is missing, the list stays empty and an empty adapter is still attached,
        // so the screen shows no rows and the title keeps its layout text.
        auditBean = (AuditListbean) getIntent().getSerializableExtra("object");
        if (auditBean != null) {
            if (isAuditor) {
                title.setText("审批人");
                auditBean.getPresentauditor();
                ArrayList<Auditor> auditors = auditBean.getAuditors();
                // Ids not found in staffHashMap are skipped, so the count in the title equals the
                // rows built; for example, three auditors with one unknown id gives a count of 2.
                // A null or empty list leaves the title without a count.
                if (auditors != null && auditors.size() > 0) {
                    for (int i = 0; i < auditors.size(); i++) {
                        Staff tempstaff = staffHashMap.get(auditors.get(i).getAuditorid());
                        if (tempstaff == null) {
                            continue;
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The whole Auditor is stored because the row shows its time, result and
                        // opinion.
                        map.put(AUDITOR, auditors.get(i));
                        list.add(map);
                    }
                    title.setText("审批人" + "(" + list.size() + ")");
                }
            } else {
                title.setText("抄送人");
                ArrayList<String> CCs = auditBean.getCcs();
                if (CCs != null && CCs.size() > 0) {
                    for (int i = 0; i < CCs.size(); i++) {
                        Staff tempstaff = staffHashMap.get(CCs.get(i));
                        if (tempstaff == null) {
                            continue;
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Only the id string is stored; setView uses it as the key into
                        // staffHashMap again.
                        map.put(AUDITOR, CCs.get(i));
                        list.add(map);
                    }
                    title.setText("抄送人" + "(" + list.size() + ")");
                }
            }
        }
        // The adapter is created only after the list is filled, so its first layout pass already
        // sees every row.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**   initView(初始化View)    */
    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.auditorlist_top);
        gobacklay = (RelativeLayout) findViewById(R.id.auditorlist_goback);
        gobackImg = (ImageView) findViewById(R.id.auditorlist_goback_icon);
        listView = (ListView) findViewById(R.id.auditor_list);
        title = (TextView) findViewById(R.id.auditorlist_title_text);
        Drawable divider = getResources().getDrawable(R.drawable.shepi_divider);
        listView.setDivider(divider);
        // The title bar height and the back icon size come from LayoutProportion, so they follow
        // the sizes the application computed.
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Slides out to the right, the reverse of the left-push transition used when rows
                // open other screens.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same transition as the back button; every key,
        // back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts only the filtered rows built in intData.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled with their Holder kept in the view tag, so setView has to reset
            // every field it shows on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        AuditorListActivity.this).inflate(
                                R.layout.auditorlist_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            setView(holder, position);
            return convertView;
        }

        private void setView(final Holder holder, final int position) {
            holder.head.setTag(position);
            final HashMap<String, Object> map = list.get(position);
            // Resets the row, which an earlier binding of this recycled view may have hidden.
            holder.item_body.setVisibility(View.VISIBLE);
            if (isAuditor) {
                holder.CCRigthLay.setVisibility(View.GONE);
                holder.rigthLay.setVisibility(View.VISIBLE);
                Object obj = map.get(AUDITOR);
                Auditor auditor = (Auditor) obj;
                // If the staff is not found, the row is hidden rather than removed, so getCount
                // still includes it.
                final Staff staff = staffHashMap.get(auditor.getAuditorid());
                if (staff != null) {
                    holder.item_body.setOnClickListener(new ItemOnclick(auditor));

                    setImg(staff, holder, position);
                    holder.staffname.setText(staff.getName());
                    long audittime = auditor.getAudittime();
                    // audittime is read as epoch milliseconds and shown with the short
                    // date-with-year format.
                    String atime = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(audittime));
                    holder.time.setText(atime);
                    int r = auditor.getResult();
                    // The opinion appears only when the flag is set and the text is non-empty;
                    // otherwise it is set to GONE so a recycled row shows no earlier opinion.
                    if (showOpinion) {//显示审批意见
                        if (!StringUtil.isEmpty(auditor.getOpinion())) {
                            holder.opinion.setVisibility(View.VISIBLE);
                            holder.opinion.setText(auditor.getOpinion());
                        } else {
                            holder.opinion.setVisibility(View.GONE);
                        }
                    } else {
                        holder.opinion.setVisibility(View.GONE);
                    }
                    // Result 0 and result 1 each show their own label; any other value leaves the
                    // state text the view already holds.
                    switch (r) {
                    case 0:
                        holder.state.setText("通过");
                        break;
                    case 1:
                        holder.state.setText("驳回");
                        break;
                    default:
                        break;
                    }
                    // Avatar tap and long-press are set only for the user's own entry or when the
                    // phonebook feature is open.
                    if (staff.getId().equals(CAMApp.selfId)
                            || CAMApp.isPhonebookOpen) {
                        holder.head.setOnClickListener(new FaceOnclic(staff));
                        holder.head.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A value of 1 from isContainId marks the staff as
                                // privacy-flagged.
                                if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                                    if (!CAMApp.getInstance().isShowTel) {
                                        String mobile = staff.getDefaultMobile();
                                        dialogUtil.showCallAndMsgDialog(
                                                mobile, staff);
                                    }

                                } else {
                                    String mobile = staff.getDefaultMobile();
                                    dialogUtil.showCallAndMsgDialog(mobile,
                                            staff);
                                }
                                return true;
                            }
                        });
                        // For a privacy-flagged staff member with isShowTel set, a toast says the
                        // number is protected. In every other case the call and message dialog
                        // opens with the default mobile. It returns true so the long press is
                        // consumed.
                        holder.head
                                .setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        if (JudgePrivacyValue
                                                .isContainId(staff.getId()) == 1) {
                                            if (CAMApp.getInstance().isShowTel) {
                                                T
                                                        .showShort(
                                                                AuditorListActivity.this,
                                                                staff.getName()
                                                                        + "手机号已设置隐私保护");
                                            } else {
                                                String mobile = staff
                                                        .getDefaultMobile();
                                                dialogUtil
                                                        .showCallAndMsgDialog(
                                                                mobile, staff);
                                            }
                                        } else {
                                            String mobile = staff
                                                    .getDefaultMobile();
                                            dialogUtil.showCallAndMsgDialog(
                                                    mobile, staff);
                                        }
                                        return true;
                                    }
                                });
                    } else {
                        // Rows without avatar access get no long-press handler, so none carries
                        // over from a recycled view.
                        holder.head.setOnLongClickListener(null);
                        holder.head.setOnLongClickListener(null);
                    }
                } else {
                    holder.item_body.setVisibility(View.GONE);
                }
            } else {
                // In copy mode the stored value is the staff id itself and is used directly as the
                // map key.
                Staff staff = staffHashMap.get(map.get(AUDITOR));
                holder.CCRigthLay.setVisibility(View.VISIBLE);
                holder.rigthLay.setVisibility(View.GONE);
                if (staff != null) {
                    // A click handler that opens chat is set only when the chat feature is open.
                    if (CAMApp.isChatOpen) {
                        holder.item_body.setOnClickListener(new CCItemOnclick(staff));
                    }
                    setImg(staff, holder, position);
                    holder.copytoName.setText(staff.getName());
                    // Shows null text when the department id has no entry in deptMap.
                    holder.depart.setText(deptMap.get(staff.getDeptid()));
                    if (CAMApp.isPhonebookOpen) {
                        holder.head.setOnClickListener(new FaceOnclic(staff));
                    }
                } else {
                    holder.item_body.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Caches a row's views; the constructor makes the avatar a square of proportion.face and
         * sets minimum heights once per inflated view.
         */
        class Holder {
            RelativeLayout item_body, rigthLay , CCRigthLay;
            CircleTextImageView head;
            TextView staffname, time, state, opinion, copytoName, depart;

            Holder(View convertView) {
                item_body = (RelativeLayout) convertView.findViewById(R.id.auditor_item_body);
                rigthLay = (RelativeLayout) convertView.findViewById(R.id.auditor_rigth_lay);
                CCRigthLay = (RelativeLayout) convertView.findViewById(R.id.copyto_rigth_lay);
                staffname = (TextView) convertView.findViewById(R.id.auditor_name);
                opinion = (TextView) convertView.findViewById(R.id.auditor_opinion);
                time = (TextView) convertView.findViewById(R.id.auditor_time);
                state = (TextView) convertView.findViewById(R.id.auditor_state);
                copytoName = (TextView) convertView.findViewById(R.id.coptto_staffname);
                depart = (TextView) convertView.findViewById(R.id.coptto_depart);
                head = (CircleTextImageView) convertView
                        .findViewById(R.id.auditor_head);
                head.getLayoutParams().height = proportion.face;
                head.getLayoutParams().width = proportion.face;
                item_body.setMinimumHeight(proportion.itemH);
                // The right block is at least 80% of the item height, truncated; for example,
                // itemH 101 gives 80.
                rigthLay.setMinimumHeight((int)(proportion.itemH * 0.8));

            }
        }

        /**
         * Opens ManagerAuditor with the row's Auditor and the record's staff id.
         */
        class ItemOnclick implements View.OnClickListener {
            Auditor auditor;

            public ItemOnclick(Auditor auditor) {
                this.auditor = auditor;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AuditorListActivity.this,
                        ManagerAuditor.class);
                intent.putExtra("auditor", auditor);
                // auditBean is read at click time; it is non-null here because rows are only built
                // when the bean was present.
                intent.putExtra("staff", auditBean.getStaffid());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }

        /**
         * Plays the alpha animation on the tapped avatar, then opens the profile screen for the
         * staff id.
         */
        class FaceOnclic implements View.OnClickListener {
            Staff staff;

            public FaceOnclic(Staff staff) {
                this.staff = staff;
            }

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        AuditorListActivity.this, R.anim.grid_item_alpha_anim));
                Intent intent = new Intent();
                intent.setClass(AuditorListActivity.this,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id",
                        staff.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }

        /**
         * Picks the avatar by icon type: 0 shows the default head, 1 shows the name's initials on
         * a colored circle, 2 shows a photo, any other type changes nothing, and a null icon shows
         * the default head.
         */
        private void setImg(Staff staff, final Holder holder, final int position) {
            AvatarImage iconCustom = (AvatarImage) staff
                    .getIconCustom();
            String displayName = staff.getName();
            // Keeps the last two characters, so "ABCD" becomes "CD"; names of two characters or
            // fewer are used whole.
            if (displayName.length() > 2)
                displayName = displayName.substring(displayName.length() - 2);
            if (iconCustom != null) {
                switch (iconCustom.getType()) {
                case 0:
                    holder.head.setImageResource(R.drawable.chat_default_head);
                    break;
                case 1:
                    holder.head.setText(displayName);
                    String name = iconCustom.getName();
                    // The icon name is read as a 1-based index into osFaceImg, so "3" selects
                    // osFaceImg[2]; a non-numeric name makes Integer.valueOf throw
                    // NumberFormatException.
                    int key = Integer.valueOf(name);
                    holder.head
                    .setFillColorResource(CAMApp.osFaceImg[key - 1]);
                    holder.head.setImageDrawable(null);
                    holder.head.setTextColor(Color.WHITE);
                    break;
                case 2:
                    holder.head.setText("");
                    setHeadImage(holder.head, iconCustom, position, staff);

                    break;
                default:
                    break;
                }
            } else {
                holder.head.setImageResource(R.drawable.chat_default_head);
            }
        }

        /**
         * Builds a PicInfo from the avatar's name and file id, shows a cached small file when
         * there is one, and otherwise asks the image worker to download it.
         */
        private void setHeadImage(CircleTextImageView view,
                AvatarImage headImage, final int position, Staff staff) {
            String headImageName = headImage.getName();
            if (!StringUtil.isEmpty(headImageName)) {
                int index = headImageName.indexOf(".");
                PicInfo info = new PicInfo();
                info.setPicName(headImageName);
                if (!StringUtil.isEmpty(headImage.getFileId())) {
                    info.setFileId(headImage.getFileId());
                    try {
                        // The upload time is the text after the first "_", up to the first "." or
                        // the end, so "abc_1700.jpg" gives 1700. Any parse failure is swallowed,
                        // and the zero check below then depends on what PicInfo already held.
                        if (index == -1) {
                            info.setUploadTime(Long.valueOf(headImageName
                                    .substring(
                                            headImageName.indexOf("_") + 1,
                                            headImageName.length())));
                        } else {
                            info.setUploadTime(Long.valueOf(headImageName
                                    .substring(
                                            headImageName.indexOf("_") + 1,
                                            index)));
                        }

                    } catch (Exception e) {

                    }
                    // A zero upload time shows a fixed face background and starts no download.
                    if (info.getUploadTime() == 0) {
                        view.setBackgroundResource(CAMApp.osFaceImg[17]);
                    } else {
                        info.setStaffID(staff.getId());
                        // 设置圆角头像
                        String filePath = FileUtils.getAvatarImagePathDir()
                                + "/small_"
                                + ImageUtils.getCamSuffixPicName(info);
                        // A file already on disk is loaded directly, with no call to the worker.
                        if (new File(filePath).exists()) {
                            ImageLoader.getInstance().loadImage(filePath, view);
                        } else {
                            // Requests the "small" variant. On result code 0 the callback posts
                            // notifyDataSetChanged to the main looper 200 ms later, so visible
                            // rows rebind and repeat this file lookup; any other code leaves the
                            // placeholder.
                            mImageWorker.loadImage(position, info, view, null,
                                    "small",
                                    new PhotoTransfer.DownloadPicCallBack() {
                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onPostExecute(int code) {
                                            if (code == 0) {
                                                Handler handler = new Handler(
                                                        AuditorListActivity.this
                                                        .getMainLooper());
                                                handler.postDelayed(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                ListAdapter.this
                                                                .notifyDataSetChanged();
                                                            }
                                                        }, 200);
                                            }
                                        }
                                    }, 5);
                        }
                    }
                } else {
                    // With a name but no file id, the last two characters of the staff name are
                    // shown on the header6 fill color instead of a photo.
                    String displayName = staff.getName();
                    if (displayName.length() > 2)
                        displayName = displayName.substring(displayName
                                .length() - 2);
                    view.setFillColorResource(R.color.header6);
                    view.setText(displayName);
                    view.setImageDrawable(null);
                }
            } else {
                // An empty avatar name falls back to the same fixed face background used when
                // there is no upload time.
                view.setBackgroundResource(CAMApp.osFaceImg[17]);
            }

        }

    }
    /**
     * Used only for copy-recipient rows; opens ChatActivity with the staff id and name and a
     * receive_type of 1.
     */
    class CCItemOnclick implements View.OnClickListener {
        Staff staff;

        public CCItemOnclick(Staff staff) {
            this.staff = staff;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AuditorListActivity.this, ChatActivity.class);
            intent.putExtra("user", staff.getId());
            intent.putExtra("receive_type",
                    1);
            intent.putExtra("user_name", staff.getName());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
}
