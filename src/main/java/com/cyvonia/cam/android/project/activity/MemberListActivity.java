/*
 * Shows the staff members whose ids arrive in the "stafflist" extra. Each id is looked up in the
 * tenant's staff map, and each member's department in an id-to-name map built at start. onCreate
 * loads those maps and sets up the shared avatar image worker, then reads the title and back
 * texts, and only then builds the list, so the adapter's rows draw on data already in place. Each
 * row shows an avatar, a name and a department. Tapping the avatar opens the profile screen;
 * tapping the row opens a chat, or the profile when the row is the signed-in user.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目成员 列表
 * 
 */
public class MemberListActivity extends NavigationBaseActivity {

    private CAMApp app;
    private LayoutProportion proportion;
    private RequestURL res;

    private ImageWorker mImageWorker;
    private CodeName cn;
    private Utils utils;
    /**
     * Department id to display name, read by the adapter to fill each row's department label.
     */
    private HashMap<String, String> deptMap = null;
    private ArrayList<Dept> deptList;
    /**
     * Staff keyed by id; the ids received in the intent are looked up here.
     */
    private HashMap<String, Staff> staffHashMap;

    private ListAdapter adapter;
    private ListView listView;
    /**
     * Rows shown by the adapter, in the order of the ids received.
     */
    private ArrayList<Staff> list;

    /**
     * Intent key under which callers pass the ArrayList of staff ids to show.
     */
    public static final String STAFF_LIST = "stafflist";
    private ArrayList<String> staffids;
    private String titleStr, backStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();

        // 初始化部门数据
        deptList = new ArrayList<Dept>();
        utils = new Utils();
        // The department list comes from the tenant's department map and feeds the id-to-name
        // lookup built next.
        deptList.addAll(utils.getDeptList(app
                .getDeptMap(CAMApp.getInstance().getTenant(), false)));
        cn = new CodeName();
        deptMap = cn.getDeptName(deptList);
        // 初始化人员数据
        staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);

        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        // Avatars load as thumbnails without fade-in, with face18 shown while loading;
        // setHeadImage falls back to this worker when no small image is cached on disk.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);

        titleStr = getIntent().getStringExtra("title");
        backStr = getIntent().getStringExtra("back");

        // May be null, in which case initListView shows an empty list.
        staffids = getIntent().getStringArrayListExtra(STAFF_LIST);

        // initView must run after the extras are read, since it sets the title and back texts from
        // them.
        initView();
        initListView();
    }

    private void initListView() {
        listView = new ListView(this);

        // body is the content container inherited from NavigationBaseActivity.
        body.addView(listView);
        list = new ArrayList<Staff>();

        adapter = new ListAdapter();
        // Ids with no entry in the staff map are skipped, so the list can be shorter than the id
        // list, and a repeated id yields a repeated row. Example: ids [a, b, c] with b unknown
        // give rows for a and c.
        if (staffids != null && staffids.size() > 0) {
            for (int i = 0; i < staffids.size(); i++) {
                Staff staff = staffHashMap.get(staffids.get(i));
                if (staff != null) {
                    list.add(staff);
                }
            }
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        // The title keeps its layout default when the extra is missing or empty; the back label
        // falls back to 返回 ("back").
        if (titleStr != null && !titleStr.equals("")) {
            title.setText(titleStr);
        }
        if (backStr != null && !backStr.equals("")) {
            backText.setText(backStr);
        }
        else {
            backText.setText("返回");
        }
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            Holder holder;
            // Rows are recycled. A view is inflated only when none is offered, and its Holder
            // travels in the view tag so later binds skip the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(MemberListActivity.this).inflate(
                        R.layout.auditorlist_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            }
            else {
                holder = (Holder) view.getTag();
            }
            // Every field is set again on each bind, because a recycled view still carries the
            // previous row's content.
            setView(holder, position);
            return view;
        }

        private void setView(Holder holder, int position) {
            Staff staff = list.get(position);
            // The shared auditor item layout is reused here: the copy-to block on the right is
            // shown and the auditor block hidden.
            holder.CCRigthLay.setVisibility(View.VISIBLE);
            holder.rigthLay.setVisibility(View.GONE);

            if (staff != null) {
                setImg(staff, holder, position);

                holder.copytoName.setText(staff.getName());
                // The department text is null when the staff's department id is absent from
                // deptMap.
                holder.depart.setText(deptMap.get(staff.getDeptid()));
                holder.head.setOnClickListener(new FaceOnclic(staff));
                holder.item_body.setOnClickListener(new itemOnclic(staff));
            }
        }

        // 点击头像，跳转到用户详情界面
        class FaceOnclic implements View.OnClickListener {

            Staff staff;

            public FaceOnclic(Staff staff) {
                this.staff = staff;
            }

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        MemberListActivity.this, R.anim.grid_item_alpha_anim));
                Intent intent = new Intent(MemberListActivity.this,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id",
                        staff.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        }

        // 点击整条，跳转到聊天界面，点击自己时跳转到用户详情界面
        class itemOnclic implements View.OnClickListener {
            Staff staff;

            public itemOnclic(Staff staff) {
                this.staff = staff;
            }

            @Override
            public void onClick(View v) {
                // Compared with the signed-in user's id, so tapping one's own row opens the
                // profile instead of a chat with oneself.
                if (staff.getId().equals(app.getSelfId())) {
                    v.startAnimation(AnimationUtils.loadAnimation(
                            MemberListActivity.this,
                            R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(MemberListActivity.this,
                            ProfileEditingActivity.class);
                    intent.putExtra("extra_staff_id",
                            staff.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else {
                    Intent intent = new Intent(MemberListActivity.this,
                            ChatActivity.class);
                    intent.putExtra("user", staff.getId());
                    intent.putExtra("receive_type", 1);
                    intent.putExtra("user_name", staff.getName());
                    startActivity(intent);

                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }

            }
        }

        // 设置人员头像
        private void setImg(Staff staff, Holder holder, int position) {
            AvatarImage icon = staff.getIconCustom();
            if (icon != null) {
                // The avatar type selects the drawing: 1 draws a coloured circle with name text, 2
                // loads an uploaded picture and 0 shows the default head.
                switch (icon.getType()) {
                    case 1:

                        String charName = staff.getName();
                        // Only the last two characters of the name are drawn; a four-character
                        // name keeps its final two.
                        if (charName.length() > 2) {
                            charName = charName.substring(charName.length() - 2);
                        }
                        holder.head.setText(charName);
                        // The icon name is a 1-based index into CAMApp.osFaceImg, so a name of "3"
                        // picks element 2. The image is cleared so the filled circle and the text
                        // show.
                        holder.head.setFillColorResource(CAMApp.osFaceImg[(Integer
                                .parseInt(icon.getName()) - 1)]);
                        holder.head.setImageDrawable(null);
                        holder.head.setTextColor(Color.WHITE);
                        break;
                    case 2:
                        // Text left over from a recycled row is cleared before the picture loads.
                        holder.head.setText("");
                        setHeadImage(holder.head, icon, position, staff);
                        break;
                    case 0:

                        holder.head.setImageResource(R.drawable.chat_default_head);
                        break;
                }
            }
            else {
                holder.head.setImageResource(R.drawable.chat_default_head);
            }
        }

        /**
         * Caches the row's child views once per inflated view, so binding does no lookups.
         */
        class Holder {
            RelativeLayout item_body;
            RelativeLayout rigthLay, CCRigthLay;
            TextView staffname, time, state, copytoName, depart;
            CircleTextImageView head;

            Holder(View view) {
                item_body = (RelativeLayout) view
                        .findViewById(R.id.auditor_item_body);
                rigthLay = (RelativeLayout) view
                        .findViewById(R.id.auditor_rigth_lay);
                CCRigthLay = (RelativeLayout) view
                        .findViewById(R.id.copyto_rigth_lay);

                staffname = (TextView) view.findViewById(R.id.auditor_name);
                time = (TextView) view.findViewById(R.id.auditor_time);
                state = (TextView) view.findViewById(R.id.auditor_state);
                copytoName = (TextView) view
                        .findViewById(R.id.coptto_staffname);
                depart = (TextView) view.findViewById(R.id.coptto_depart);
                head = (CircleTextImageView) view
                        .findViewById(R.id.auditor_head);

                // Row and avatar sizes come from the screen proportions; the item body ends at
                // proportion.itemH because that assignment follows the first one.
                item_body.getLayoutParams().height = (int) (proportion.more_item_otherH * 0.9);
                head.getLayoutParams().height = proportion.face;
                head.getLayoutParams().width = proportion.face;
                item_body.getLayoutParams().height = proportion.itemH;
                rigthLay.getLayoutParams().height = (int) (proportion.itemH * 0.8);
            }
        }
    }

    /**
     * Picks an avatar source. With a file id, it parses the upload time from the picture name and
     * loads the small image from the avatar folder when present, otherwise through mImageWorker.
     * Without a file id, it draws the last two name characters on a fixed colour.
     */
    private void setHeadImage(final CircleTextImageView head,
            AvatarImage icon, int position, Staff staff) {

        String picName = icon.getName();
        if (StringUtil.isEmpty(picName)) {
            head.setImageResource(R.drawable.face18);
            return;
        }
        // Position of the extension dot, or -1 when the name has none.
        int index = picName.indexOf(".");

        PicInfo picInfo = new PicInfo();
        picInfo.setPicName(picName);
        if (!StringUtil.isEmpty(icon.getFileId())) {
            picInfo.setFileId(icon.getFileId());

            try {
                // The upload time is the text after the first underscore, up to the dot or the
                // end. Example: "u_1700.jpg" gives 1700; with no underscore, indexOf returns -1
                // and the text starts at 0. A parse failure is swallowed, and the time keeps what
                // picInfo already held.
                if (index == -1) {
                    picInfo.setUploadTime(Long.valueOf(picName.substring(
                            picName.indexOf("_") + 1, picName.length())));
                }
                else {
                    picInfo.setUploadTime(Long.valueOf(picName.substring(
                            picName.indexOf("_") + 1, index)));
                }
            } catch (Exception e) {

            }
            // With a zero upload time no loading is attempted, and a fixed entry of osFaceImg is
            // set as the background.
            if (picInfo.getUploadTime() == 0) {
                head.setBackgroundResource(CAMApp.osFaceImg[17]);
            }
            else {
                picInfo.setStaffID(staff.getId());
                // The staff id is set on picInfo before the name is built from it. The cached
                // small image lives at the avatar directory plus "/small_" plus that name.
                String smallFileName = ImageUtils.getCamSuffixPicName(picInfo);
                String pathDir = FileUtils.getAvatarImagePathDir()
                        + "/small_" + smallFileName;
                File file = new File(pathDir);
                // A cached file is read locally; otherwise mImageWorker fetches the small version,
                // tagged with the row position.
                if (file.exists()) {
                    ImageLoader.getInstance().loadImage(pathDir, head);
                }
                else {
                    mImageWorker.loadImage(position, picInfo, head, null,
                            "small", null, 5);
                }
            }
        }
        else {
            String staffName = staff.getName();
            if (staffName.length() > 2) {
                staffName = staffName.substring(staffName.length() - 2);
            }
            head.setFillColorResource(R.color.header6);
            head.setText(staffName);
            head.setImageDrawable(null);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a right-slide transition; false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MemberListActivity.this.finish();
            MemberListActivity.this.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }
}
