/*
 * Adapts a list of Staff into grid cells, each showing an avatar and a name. getView recycles
 * cells through a Holder and passes each one to setView, which picks the avatar source from the
 * AvatarImage type. Custom avatars are loaded as thumbnails by the ImageWorker set up in the
 * constructor, using a PicInfo built from the image name. Tapping a head whose name is not the
 * literal checked in setView plays an animation and reports that Staff to the listener given to
 * setHeadClickListener. toRoundCorner is a standalone bitmap helper that the adapter does not
 * call.
 */
package com.cyvonia.cam.android.business.selestaff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class AddMemberGridViewAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutProportion proportion;
    private ImageWorker mImageWorker;
    private Staff menber;
    private ArrayList<Staff> memberList;
    private HeadOnClickAlterMember headClickListener;

    public AddMemberGridViewAdapter(Context context, ArrayList<Staff> memberList, LayoutProportion proportion) {
        super();
        this.mContext = context;
        this.memberList = memberList;
        this.proportion = proportion;

        // Uses the app's avatar worker when there is one, otherwise ImageWorker.getInstance, then
        // resets it and sets it up for thumbnails without fade-in that show face18 while loading.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.restore();
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
    }


    public interface HeadOnClickAlterMember {
        void alterMember(Staff staff);
    }

    public void setHeadClickListener(HeadOnClickAlterMember l) {
        headClickListener = l;
    }


    @Override
    public int getCount() {
        // A null list gives zero cells, which keeps getView from indexing it.
        int count = 0;
        if (memberList != null) {
            count = memberList.size();
        }
        return count;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gridview_item_of_add, null);
            holder = new Holder();
            holder.staffHeadImg = (RoundedImageView) convertView.findViewById(R.id.add_staff_head);
            holder.staffName = (TextView) convertView.findViewById(R.id.add_staff_name);
            // Sized to nine tenths of staff_headH with integer division, so 55 gives 495 / 10 =
            // 49. This runs only on inflation, and recycled cells keep their size.
            holder.staffHeadImg.getLayoutParams().height = proportion.staff_headH * 9 / 10;
            holder.staffHeadImg.getLayoutParams().width = proportion.staff_headH * 9 / 10;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Binding runs for new and recycled cells alike, so setView must overwrite whatever the
        // previous item left behind.
        setView(holder, position, memberList.get(position));
        return convertView;
    }

    private void setView(Holder holder, int position, final Staff menber) {

        if (menber != null) {
            AvatarImage avImg = menber.getIconCustom();
            if (avImg != null) {
                holder.staffHeadImg.setTag(position);
                // A type outside 0 to 2 leaves the image and name visibility as the previous
                // binding set them.
                switch (avImg.getType()) {
                    // 默认头像
                    case 0:
                        holder.staffHeadImg.setImageResource(R.drawable.chat_default_head);
                        // An entry whose name equals this literal shows the add icon and hides its
                        // name label.
                        if ("添加".equals(menber.getName())) {
                            holder.staffHeadImg
                                    .setImageResource(R.drawable.list_headpic_add);
                            holder.staffName.setVisibility(View.GONE);
                        }
                        break;
                    // 表情头像
                    case 1:
                        // The avatar name must be a decimal number counted from 1, so "3" selects
                        // osFaceImg[2].
                        holder.staffHeadImg.setImageResource(CAMApp.osFaceImg[Integer
                                .valueOf(avImg.getName()) - 1]);
                        holder.staffName.setVisibility(View.VISIBLE);
                        break;
                    // 自定义头像
                    case 2:
                        setHeadImage(holder.staffHeadImg, avImg, position, menber.getId());
                        holder.staffName.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            } else {
                holder.staffHeadImg.setImageResource(R.drawable.chat_default_head);
            }
        }
        // A new listener is attached on every bind, so a recycled cell reports its current Staff
        // and not the one it showed before.
        holder.staffHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!"添加".equals(menber.getName())) {
                    Animation animation = AnimationUtils
                            .loadAnimation(mContext,
                                    R.anim.grid_item_alpha_anim);
                    v.startAnimation(animation);
                    if (headClickListener != null) {
                        headClickListener.alterMember(menber);
                    }
                }

            }
        });
        holder.staffName.setText(menber.getName());
    }


    private void setHeadImage(RoundedImageView face, AvatarImage ai,
                              int position, String senderId)
    {
        // For "abc_1500.jpg" the time is cut from after "_" up to the first ".", giving 1500. With
        // no "_", indexOf returns -1, so the cut starts at the first character.
        String name = ai.getName();
        if (!StringUtil.isEmpty(name)) {
            // the upload time is the part of the name after "_" (up to the extension, if any)
            int index = name.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(name);
            if (index == -1) {
                // Parse errors are swallowed, such as a non-numeric part or a "_" after the dot,
                // so the zero check below decides what is shown.
                try {
                    long uploadTime = Long.valueOf(name.substring(
                            name.indexOf("_") + 1, name.length()));
                    picInfo.setUploadTime(uploadTime);

                } catch (Exception e) {
                }
            } else {
                try {
                    long uploadTime = Long.valueOf(name.substring(
                            name.indexOf("_") + 1, index));
                    picInfo.setUploadTime(uploadTime);

                } catch (Exception e) {
                }
            }
            if (picInfo.getUploadTime() == 0) {

                // The fallback is set as the image source, so it replaces an image set earlier on
                // a recycled view.
                face.setImageResource(CAMApp.osFaceImg[17]);
            } else {
                // Only a non-zero upload time reaches the worker, which also gets the sender id
                // and this position.
                picInfo.setStaffID(senderId);
                mImageWorker.loadImage(position, picInfo, face, null, "small",
                        null, 5);
            }
        } else {
            face.setImageResource(CAMApp.osFaceImg[17]);
        }

    }

    /**
     * Returns a new ARGB bitmap of the same size. It clears to transparent, paints an opaque
     * rounded rectangle whose corner radius is pixels on both axes, then draws the source with
     * SRC_IN so source colors survive only inside that shape and the corners stay transparent.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Holds the cell's two child views in the cell tag, so recycled cells skip findViewById.
     */
    class Holder {
        RoundedImageView staffHeadImg;
        TextView staffName;
    }

    public void addStaff(Staff staff) {

    }

}
