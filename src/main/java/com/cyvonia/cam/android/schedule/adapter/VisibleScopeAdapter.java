/*
 * Shows a visible-scope organisation as one flat list, with department rows first and staff rows
 * after them. Each group gets a section label on its first row. A position below the department
 * count maps to a department, and any other position maps to the staff entry at position minus
 * that count. Binding a staff row draws the avatar according to the type of its custom icon,
 * either as a name on a coloured circle or as an image loaded by a shared ImageWorker. It also
 * wires a tap to open the staff profile and a long press to a call/SMS dialog. The index of the
 * first staff row is computed once in the constructor from the department count.
 */
package com.cyvonia.cam.android.schedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 可见范围组织架构适配器
 */
public class VisibleScopeAdapter extends BaseAdapter {
    private Context context;
    private LayoutProportion proportion;
    /**
     * 可见范围的部门列表
     */
    private ArrayList<Dept> currDeptList = null;
    /**
     * 可见范围的员工列表
     */
    private ArrayList<Staff> currStaffList = null;
    /**
     * 长按员工时弹出的打电话、发短信选项
     */
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    /**
     * 列表项类型数量
     */
    final int VIEW_TYPE = 2;
    /**
     * Type values must stay between 0 and VIEW_TYPE minus 1, because BaseAdapter uses them to pick
     * recycled views per type.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    private int contextType = 2;
    /**
     * 员工首个位置
     */
    private int staffFirst = -1;

    /**
     * Loads staff avatars asynchronously into the row's face view. It is keyed by the list
     * position passed to loadImage.
     */
    private ImageWorker mImageWorker;

    /**
     * Both lists are kept by reference, not copied. getCount and getItemViewType dereference them
     * without null checks, so callers must pass non-null lists even though setPosition tolerates a
     * null department list.
     */
    public VisibleScopeAdapter(Context context,
            ArrayList<Staff> currStaffList, ArrayList<Dept> currDeptList) {
        this.context = context;
        proportion = CAMApp.getInstance().getProportion();
        this.currDeptList = currDeptList;
        this.currStaffList = currStaffList;
        initCallMsgDialogList();
        setPosition();
        // Reuses the app-wide avatar worker when one exists and restores it. Otherwise it falls
        // back to ImageWorker.getInstance, and both paths are then set to thumbnails, no fade-in
        // and a placeholder image.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    /**
     * Staff rows start right after the department rows. For example, 3 departments gives
     * staffFirst 3, and an empty or null department list gives 0, so the "员工" label lands on the
     * first staff row.
     */
    private void setPosition() {
        if (currDeptList != null && currDeptList.size() > 0) {
            staffFirst = currDeptList.size();
        } else {
            staffFirst = 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 departments and 5 staff, positions 0–2 are departments and positions 3–7 are
        // staff.
        if (position < currDeptList.size()) {
            return TYPE_1;
        } else {
            return TYPE_2;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Rows are departments plus staff, for example 3 + 5 = 8.
        return currDeptList.size() + currStaffList.size();
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffView holder;
        int type = getItemViewType(position);
        // Sizing and hiding are applied only when a row is inflated, because a recycled view keeps
        // those settings along with its holder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.listview_staff, parent, false);
            holder = new StaffView();
            holder.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
            holder.tv_code = (TextView) convertView.findViewById(R.id.tv_job_number);
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_staff_letter);
            holder.tv_department = (TextView) convertView
                .findViewById(R.id.tv_staff_department);
            holder.letterLay = (RelativeLayout) convertView.findViewById(R.id.rela_staff_letter);
            holder.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);
            holder.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
            holder.partingLine = convertView.findViewById(R.id.orga_parting_line);
            // Face and row heights come from the app-wide screen proportion, so rows look the same
            // on every screen size.
            holder.iv_face.getLayoutParams().height = proportion.face;
            holder.iv_face.getLayoutParams().width = proportion.face;
            holder.rela_item.getLayoutParams().height = proportion.itemH;
            holder.tv_department.setVisibility(View.GONE);
            holder.tv_code.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (StaffView) convertView.getTag();
        }
        initDept(type, position, holder);
        return convertView;
    }

    /**
     * Counts staff recursively through all sub-departments. For example, a department with 3 staff
     * and two sub-departments holding 2 and 1 staff returns 6.
     */
    private int calculateSubStaffNum(Dept dept) {
        int num = 0;
        if (dept.getSubDept().size() > 0) {
            for (int i = 0; i < dept.getSubDept().size(); i++) {
                Dept item = dept.getSubDept().get(i);
                num = num
                      + calculateSubStaffNum(item);
            }
        }
        num = num + dept.getSubStaffs().size();
        return num;
    }

    /**
     * Binds one row into a holder that may still show a previous row's content. Every visibility,
     * text and listener is therefore set on each call, not only when it differs from the default.
     */
    public void initDept(int type, int position, StaffView holder) {
        final Staff staff;
        // Resets the section header first, so that a recycled view which showed a header does not
        // keep it on a row that isn't first in its group.
        holder.letterLay.setVisibility(View.GONE);
        Dept dept;
        switch (type) {
            case TYPE_1:
                dept = currDeptList.get(position);
                if (position == 0) {
                    holder.letterLay.setVisibility(View.VISIBLE);
                    holder.tv_letter.setText("部门");
                }
                holder.iv_face.setVisibility(View.GONE);
                holder.tv_name.setText(dept.getName().toString());
                break;
            case TYPE_2:
                // 有部门与人员时
                staff = currStaffList.get(position - currDeptList.size());
                if (position == staffFirst) {
                    holder.letterLay.setVisibility(View.VISIBLE);
                    holder.tv_letter.setText("员工");
                }
                holder.iv_face.setVisibility(View.VISIBLE);
                // Listeners are replaced on every bind, so the closures capture this row's staff
                // and not the one the recycled view last displayed.
                holder.iv_face.setTag(position);
                
                holder.iv_face.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.grid_item_alpha_anim));
                        Intent in = new Intent(context, ProfileEditingActivity.class);
                        in.putExtra("back_type", 2);
                        in.putExtra("extra_staff_id", staff.getId());
                        context.startActivity(in);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
                // A long press is offered only for staff with a non-empty id that differs from the
                // signed-in user's own id.
                if ((!StringUtil.isEmpty(staff.getId()))
                    && (!staff.getId().equals(CAMApp.getInstance().getSelfId()))) {
                    holder.iv_face.setOnLongClickListener(new View.OnLongClickListener() {
                        
                        @Override
                        public boolean onLongClick(View v) {
                            final String defaultMobile = staff.getDefaultMobile();
                            showCallAndMsgDialog(defaultMobile,staff);
                            return true;
                        }
                    });
                    holder.rela_item.setOnLongClickListener(new View.OnLongClickListener() {
                        
                        @Override
                        public boolean onLongClick(View v) {
                            final String defaultMobile = staff.getDefaultMobile();
                            showCallAndMsgDialog(defaultMobile,staff);
                            return true;
                        }
                    });
                }else{
                    // Clears the long-press handlers so that a recycled row does not keep a
                    // previous staff member's dialog.
                    holder.iv_face.setOnLongClickListener(null);
                    holder.rela_item.setOnLongClickListener(null);
                }
                holder.tv_name.setText(staff.getName());
                
                
                AvatarImage customImg = staff.getIconCustom();
                String name = staff.getName();
                // Keeps only the last two characters for the circle text. For example, "张小明"
                // becomes "小明", and names of two characters or fewer are used whole.
                if (name.length() > 2) {
                    name = name.substring(name.length() - 2);
                }
                if (customImg!=null) {
                    switch (customImg.getType()) {
                        case 0:
                            holder.iv_face.setText(name);
                            holder.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);
                            holder.iv_face.setImageDrawable(null);
                            // 继续按头像编号设置填充色
                            
                        case 1:
                            holder.iv_face.setText(name);
                            // For type 1 the icon name holds a one-based colour number. Name "3"
                            // selects osFaceImg[2], and a non-numeric name makes parseInt throw.
                            holder.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer
                                .parseInt(customImg.getName()) - 1]);
                            holder.iv_face.setImageDrawable(null);
                            break;
                            
                        // Type 2 clears the circle text so that only the loaded image shows.
                        case 2:
                            holder.iv_face.setText("");
                            setHeadImage(holder.iv_face, customImg, position, staff);
                            break;
                    }
                } else {
                    holder.iv_face.setImageResource(R.drawable.chat_default_head);

                }
                
                // If the department text is wider than 40% of the screen, its width is capped at
                // 30%. With screenW 1000, text measuring 450 px gets a width of 300.
                if ((int) holder.tv_department.getPaint().measureText(
                    holder.tv_department.getText().toString()) > (int) (0.4 * proportion.screenW)) {
                    holder.tv_department.getLayoutParams().width = (int) (0.3 * proportion.screenW);
                }
                break;
        }
    }
    
    /**
     * The icon file name is expected as something like "x_12345.jpg". The upload time is read
     * between the first "_" and the first ".", or up to the end when there is no ".", so this
     * example yields 12345.
     */
    private void setHeadImage(CircleTextImageView imageView, AvatarImage userIcon, int position,
        Staff staff) {
        String fileName = userIcon.getName();
        if (StringUtil.isEmpty(fileName))
            imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
        else {
            int lastIndex = fileName.indexOf(".");
            PicInfo picinfo = new PicInfo();
            picinfo.setPicName(fileName);
            if (!StringUtil.isEmpty(userIcon.getFileId())) {
                picinfo.setFileId(userIcon.getFileId());
                try {
                    if (lastIndex == -1) {
                        picinfo.setUploadTime(Long.valueOf(fileName.substring(
                            fileName.indexOf("_") + 1, fileName.length())));
                    }
                    else
                        picinfo.setUploadTime(Long.valueOf(fileName.substring(
                            fileName.indexOf("_") + 1, lastIndex)));
                } catch (Exception e) {
                }
                if (picinfo.getUploadTime() == 0) {
                    imageView.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    picinfo.setStaffID(staff.getId());
                    // Only icons with a file id and a non-zero upload time reach the image worker.
                    // A missing file id draws the name on a fixed colour instead.
                    mImageWorker.loadImage(position, picinfo, imageView, null, "small",
                        null, 5);
                }
            } else {
                String name = staff.getName();
                if (name.length() > 2) {
                    name = name.substring(name.length() - 2);
                }
                imageView.setFillColorResource(R.color.header6);
                imageView.setText(name);
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Entry order fixes dialog positions: index 0 is call and index 1 is message, matching the
     * switch in showCallAndMsgDialog.
     */
    private void initCallMsgDialogList() {
        HashMap<String, Object> call = new HashMap<String, Object>();
        call.put("pic", R.drawable.commu_call);
        call.put("title", "打电话");
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put("pic", R.drawable.commu_msg);
        message.put("title", "发短信");

        callMsgList.add(call);
        callMsgList.add(message);
    }
    
    /**
     * Does nothing when the staff has no default mobile, so a long press on such a row shows no
     * dialog.
     */
    private void showCallAndMsgDialog(final String phone,final Staff staff) {
        if (!StringUtil.isEmpty(phone)) {
            final BlueDialog callMsgDialog = new BlueDialog(context);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle(staff.getName());
            callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    switch (position) {
                        case 0:
                            // The dialog is dismissed before handing off to the phone or SMS
                            // action.
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeCall(context, phone);
                            break;

                        case 1:
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeMessage(context, phone);
                            break;
                    }
                }
            });
            callMsgDialog.showDialog();
        }
    }
    
    /**
     * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
     */
    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name, tv_code, tv_letter, tv_department;
        RelativeLayout letterLay, rela_item;
        ImageView checkedImg;
        View partingLine;
    }
}
