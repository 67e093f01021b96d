/*
 * Shows each recipient as a round avatar in a grid. getView inflates or reuses an item view
 * through Holder, then setView looks the entry's id up in CAMApp's staff or department map for the
 * current tenant and picks text, fill colour or image from the entry type and the face type.
 * Picture avatars go through setHeadImage, which builds a PicInfo from the face file name and
 * passes it to the ImageWorker set up in the constructor. Every avatar gets an ImgOnclick carrying
 * the entry id, which animates the tap and forwards the id to the listener from
 * setHeadClickListener. toRoundCorner is a separate static bitmap helper.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.cyvonia.cam.android.communication.bean.AddRecipientsInfo;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class AddRecipientsGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AddRecipientsInfo> memberList;// 收件人列表
    private HeadOnClickAlterMember headClickListener;// 项目头像点击事件监听
    private Staff menber;// 职员对象
    private LayoutProportion proportion;// 动态大小参数类
    /**
     * Set up once in the constructor and used only by setHeadImage for picture avatars.
     */
    private ImageWorker mImageWorker;// 图片操作对象

    public AddRecipientsGridViewAdapter(Context context,
            ArrayList<AddRecipientsInfo> memberList,
            LayoutProportion proportion) {
        super();
        this.mContext = context;
        this.memberList = memberList;
        this.proportion = proportion;

        // restore() is called on the shared worker from CAMApp when it exists; otherwise a new
        // worker is created below.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        } else {
            mImageWorker.restore();
        }
        // These three settings run on both branches, so a worker shared through CAMApp is
        // reconfigured for thumbnails, no fade-in and the face18 placeholder whenever this adapter
        // is built.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }

    /** 设置项目头像点击事件监听 */
    public void setHeadClickListener(HeadOnClickAlterMember headClickListener) {
        this.headClickListener = headClickListener;
    }

    public ArrayList<AddRecipientsInfo> getMemberList() {
        return memberList;
    }

    /** 设置人员列表 */
    public void setMemberList(ArrayList<AddRecipientsInfo> memberList) {
        // Only swaps the reference and does not notify the grid, so callers must call
        // notifyDataSetChanged for the change to show.
        this.memberList = memberList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid shows nothing instead of calling size on
        // null.
        return memberList != null ? memberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (memberList != null) {
            return memberList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gridview_item_of_add,
                    null);
            holder = new Holder();
            holder.staffHeadImg = (CircleTextImageView) convertView
                    .findViewById(R.id.add_staff_head);
            // The avatar is nine tenths of staff_headH using integer division, for example 100
            // gives 90 and 55 gives 49. The size is set only when the view is first inflated, and
            // recycled views keep it.
            holder.staffHeadImg.getLayoutParams().height = (proportion.staff_headH * 9) / 10;
            holder.staffHeadImg.getLayoutParams().width = (proportion.staff_headH * 9) / 10;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder, position, memberList.get(position));
        return convertView;
    }

    class Holder {
        CircleTextImageView staffHeadImg;// 人员头像
    }

    private void setView(Holder holder, int position, AddRecipientsInfo info) {
        if (info != null) {
            // The staff lookup runs for every entry, departments included, and both maps are keyed
            // by info.getId().
            Staff staff = CAMApp.getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(info.getId());
            // Type 0 is a department and any other type is treated as a staff member.
            if (info.getType() == 0) {// 部门
                Dept dept = CAMApp.getInstance()
                        .getDeptMap(CAMApp.getInstance().getTenant(), false)
                        .get(info.getId());
                String deptName = dept.getName();
                // Keeps the last two characters as the circle text, for example "Sales" becomes
                // "es". Names of two characters or fewer are shown whole.
                String str = deptName.length() > 2 ? deptName.substring(deptName.length() - 2) : deptName;
                holder.staffHeadImg.setText(str);
                holder.staffHeadImg.setTextColor(Color.WHITE);
                holder.staffHeadImg.setImageResource(R.drawable.dept_icon);
            } else {
                AvatarImage face = info.getFace();
                String name = staff.getName();

                // 名称截取
                if (name.length() > 2) {
                    // Staff initials follow the same rule as departments: the last two characters
                    // of the name from the staff map, not from the face.
                    name = name.substring(name.length() - 2);
                }
                holder.staffHeadImg.setTextColor(Color.WHITE);
                if (face != null) {
                    holder.staffHeadImg.setTag(position);
                    switch (face.getType()) {
                    // 普通头像
                    case 0:
                        holder.staffHeadImg.setText(name);
                        // Face type 0 draws the name on the first fill colour of CAMApp.osFaceImg,
                        // with any previous image cleared.
                        holder.staffHeadImg.setFillColorResource(CAMApp.osFaceImg[0]);
                        holder.staffHeadImg.setImageDrawable(null);
                        // The entry whose staff name is the literal "添加" is drawn as a white
                        // circle with the list_headpic_add bitmap and no text.
                        if ("添加".equals(staff.getName())) {
                            holder.staffHeadImg.setFillColor(Color.WHITE);
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    mContext.getResources(),
                                    R.drawable.list_headpic_add);
                            holder.staffHeadImg.setImageBitmap(bitmap);
                            holder.staffHeadImg.setText("");
                        }
                        break;
                    // 纯色
                    case 1:
                        holder.staffHeadImg.setText(name);
                        // The face name is read as a 1-based index into osFaceImg, so "3" selects
                        // osFaceImg[2]. A name that is not a number throws NumberFormatException
                        // here.
                        holder.staffHeadImg.setFillColorResource(CAMApp.osFaceImg[Integer.parseInt(face
                                .getName()) - 1]);
                        holder.staffHeadImg.setImageDrawable(null);
                        break;
                    // 图片
                    case 2:
                        holder.staffHeadImg.setText(name);
                        setHeadImage(holder.staffHeadImg, face, position, staff);
                        break;
                    default:
                        break;
                    }
                } else {
                    // 无头像情况
                    holder.staffHeadImg.setText(name);
                    // With no face at all, the name is drawn over the chat_default_head image.
                    holder.staffHeadImg.setImageResource(R.drawable.chat_default_head);
                }
            }
        }
        // The listener is attached even when info is null, taking the id again from memberList at
        // the same position.
        holder.staffHeadImg.setOnClickListener(new ImgOnclick(
                memberList.get(position).getId()));
    }

    /** 设置职员的图片 */
    private void setHeadImage(CircleTextImageView iv, AvatarImage face,
            int position, Staff staff) {
        String name = face.getName();
        if (!StringUtil.isEmpty(name)) {
            // The first "." marks where the file extension starts and is used as the end of the
            // upload-time digits.
            int end = name.indexOf(".");
            PicInfo picinfo = new PicInfo();
            picinfo.setPicName(name);

            if (!StringUtil.isEmpty(face.getFileId())) {
                picinfo.setFileId(face.getFileId());
                // 从文件名中"_"之后的部分解析上传时间
                try {
                    // For "abc_1500.jpg" the digits between the first "_" and the first "." give
                    // 1500. With no "." the digits run to the end. With no "_", indexOf returns
                    // -1, so the slice starts at 0. Any parse failure is swallowed, and the upload
                    // time keeps whatever PicInfo held.
                    if (end == -1) {
                        picinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, name.length())));
                    } else {
                        picinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, end)));
                    }
                } catch (Exception e) {
                }

                // An upload time of 0 sets the fixed osFaceImg[17] background instead of loading
                // the picture.
                if (picinfo.getUploadTime() == 0) {
                    iv.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    // The staff id is added only on the loading path. The image is requested at
                    // "small" size, keyed by row position.
                    picinfo.setStaffID(staff.getId());
                    mImageWorker.loadImage(position, picinfo, iv, null,
                            "small", null, 5);
                }
            } else {

                // A face name without a file id falls back to a text avatar: the last two
                // characters of the staff name on the header6 colour.
                String staffname = staff.getName();
                if (staffname.length() > 2) {
                    staffname = staffname.substring(staffname.length() - 2);
                }
                iv.setFillColorResource(R.color.header6);
                iv.setText(staffname);
                iv.setImageDrawable(null);
            }
        } else {
            // An empty face name sets the same osFaceImg[17] background that is used for a zero
            // upload time.
            iv.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    class ImgOnclick implements View.OnClickListener {

        private String id;

        public ImgOnclick(String id) {
            super();
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Taps on an entry whose id is the literal "添加" do nothing: there is no animation and
            // no callback.
            if (!"添加".equals(id)) {
                v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                if (headClickListener != null) {
                    headClickListener.alterMember(id);
                }
            }
        }
    }

    /** 项目头像点击事件 */
    public interface HeadOnClickAlterMember {
        /**
         * Receives the id captured when the row was bound, which is a staff or department id
         * depending on the entry type.
         */
        void alterMember(String staffid);
    }

    /** 图片设成圆角 */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // The result has the source's width and height in ARGB_8888, so the cut corners can be
        // transparent. The source bitmap is only read.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that only the rounded shape drawn next has
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle uses pixels as both corner radii and acts as the mask. Only its
        // alpha matters, because the source-in draw keeps the bitmap's colours.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // The bitmap is drawn in source-in mode, so only the part inside the rounded shape is kept.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerBitmap;
    }
}
