/*
 * Backs the discussion group list: each row shows the group's display name and a composite icon,
 * and a tap opens ChatActivity for that group. Read-only groups show the fixed comm_group image.
 * Other groups reuse a bitmap cached in ImageCache under the group id, or have one built from the
 * first four non-null members. Each member becomes a rounded tile: a two-character label on an
 * indexed color, the face18 default, or an avatar requested from the ImageWorker held by CAMApp.
 * The tiles are combined at positions read through PropertiesUtil for that tile count.
 */
package com.cyvonia.cam.android.communication.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupListActivity;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.PropertiesUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<Group> groupList;

    private LayoutProportion proportion;

    /**
     * The constructor casts the context to this type, so the adapter must be built from a
     * DiscussionGroupListActivity. That activity starts the chat for a result.
     */
    private DiscussionGroupListActivity mActivity;

    /**
     * Passed to the chat screen as the "path" extra.
     */
    private String filePath;

    /**
     * Tile layout for the row being built. setView replaces it on each build, so it holds only the
     * most recent composite's layout.
     */
    private List<BitmapBean> bitmapBeans;
    
    private ImageWorker mImageWorker;

    public GroupListAdapter(Context context, ArrayList<Group> groupList,
            LayoutProportion proportion, String filePath) {
        this.mContext = context;
        this.groupList = groupList;
        mActivity = (DiscussionGroupListActivity) this.mContext;
        this.proportion = proportion;
        this.filePath = filePath;
        // Takes the avatar worker held by CAMApp, the same one GridViewAdapter uses, and sets
        // thumbnail mode, no fade-in and the face18 placeholder on it.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
    }

    /**
     * Removes only the first group whose id matches, then refreshes the list. An empty id, a null
     * or empty list, or no match changes nothing.
     */
    public void removeGroup(String groupId) {
        if (!StringUtil.isEmpty(groupId) && groupList != null
                && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupId.equals(groupList.get(i).getId())) {
                    groupList.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (groupList != null) {
            return groupList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (groupList != null) {
            // Returns the Group at that position; a null list gives null.
            return groupList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Inflation and the square icon size from proportion.face happen once per view.
            // Recycled views get their Holder back from the tag.
            convertView = View.inflate(mContext, R.layout.group_list_item, null);
            holder = new Holder();
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupItemLay = (RelativeLayout) convertView.findViewById(R.id.group_item_lay);
            holder.groupIcon.getLayoutParams().height = proportion.face;
            holder.groupIcon.getLayoutParams().width = proportion.face;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }

    private void setView(Holder holder, int position) {
        Group group = groupList.get(position);
        holder.groupName.setText(group.getGroupName4Show());
        // A new listener bound to this row's group is set on every bind, so a recycled row opens
        // the group it currently shows.
        holder.groupItemLay.setOnClickListener(new GroupOnclick(group));
        // 只读群聊
        if (group.isReadOnly()) {
            Bitmap comm_group = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.comm_group);
            holder.groupIcon.setImageBitmap(comm_group);
        } else {
            // A cached composite is used as is and is not rebuilt while the entry stays in
            // ImageCache.
            Bitmap groupBitmap = ImageCache.getInstance().loadBitmap(group.getId());
            if (groupBitmap != null) {
                holder.groupIcon.setImageBitmap(groupBitmap);
            } else {
                ArrayList<Staff> tempStaffs = group.getSubStaff();
                // The tiles follow the member order left after StaffSet.sort.
                StaffSet.sort(tempStaffs);
                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                List<Staff> staffstmp = null;          
                boolean loading = false;
                // Null entries are skipped and at most four members are taken. Seven members with
                // a null first entry give tiles for entries 2 to 5.
                if (tempStaffs.size() > 4) {
                    staffstmp =new ArrayList<Staff>();
                    for(int i=0;i<tempStaffs.size();i++){
                        if(tempStaffs.get(i)!=null){
                            if(staffstmp.size()==4){
                                break;
                            }
                            staffstmp.add(tempStaffs.get(i));
                        }
                    }
                    // The layout is chosen for the number of tiles actually collected, which can
                    // be under four when many entries are null.
                    bitmapBeans = getBitmapEntitys(staffstmp.size());
                } else {
                    staffstmp =new ArrayList<Staff>();
                    for(int i=0;i<tempStaffs.size();i++){
                        if(tempStaffs.get(i)!=null){
                            staffstmp.add(tempStaffs.get(i));
                        }
                    }
                    bitmapBeans = getBitmapEntitys(staffstmp.size());
                }
                for (int i = 0;i<staffstmp.size();i++) {
                    LayoutInflater factory = LayoutInflater.from(mContext);
                    // A fresh header_img view is inflated for each member, but only the type 1
                    // label case renders it.
                    View headImg = factory.inflate(R.layout.header_img, null);
                    Staff staff = staffstmp.get(i);
                    AvatarImage img = staff.getIconCustom();
                    // A null tile keeps bitmapList the same length as staffstmp, so tile i still
                    // lines up with layout entry i.
                    if (img == null) {
                        bitmapList.add(null);
                        continue;
                    }
                    PicInfo picInfo = new PicInfo();
                    // A member without a custom icon gets an empty tile; an icon must have a
                    // name, or this throws.
                    String picName = img.getName();
                    // The upload time is the text between the first '_' and the first '.', or the
                    // end of the name, so "x_123.png" gives 123. A failed parse is ignored.
                    int dot = picName.indexOf(".");
                    picInfo.setPicName(picName);
                    try {
                        if (dot == -1) {
                            picInfo.setUploadTime(Long.valueOf(picName.substring(
                                    picName.indexOf("_") + 1, picName.length())));
                        } else {
                            picInfo.setUploadTime(Long.valueOf(picName.substring(
                                    picName.indexOf("_") + 1, dot)));
                        }

                    } catch (Exception e) {
                    }
                    // Types other than 1 and 2 leave this tile null.
                    Bitmap mBitmap = null;
                    // Type 1 renders the name's last two characters on the color at the 1-based
                    // index in img.getName(), so name "2" picks CAMApp.osFaceImg[1]. Each tile is
                    // cropped to a square whose side is the first layout entry's width, then
                    // rounded.
                    if (img.getType() == 1) {
                        String name = staff.getName();
                        if (name.length() > 2) {
                            name = name.substring(name.length() - 2);
                        }
                        Bitmap viewBitmap = getViewBitmap(headImg,
                                name, CAMApp.osFaceImg[Integer.valueOf(img.getName())
                                        - 1]);
                        Bitmap bitmapTemp = ThumbnailUtils.extractThumbnail(viewBitmap,
                                (int) bitmapBeans.get(0).getWidth(), (int) bitmapBeans.get(0)
                                        .getWidth());
                        mBitmap = BitmapUtils.GetRoundedCornerBitmap(bitmapTemp);
                    } else if (img.getType() == 2) {
                        // An upload time of 1 draws the face18 default instead of requesting a
                        // picture.
                        if (picInfo.getUploadTime() == 1) {
                            Bitmap viewBitmap = BitmapUtils.getScaleBitmap(
                                    mContext.getResources(), R.drawable.face18);
                            Bitmap bitmapTemp = ThumbnailUtils.extractThumbnail(viewBitmap,
                                    (int) bitmapBeans.get(0).getWidth(), (int) bitmapBeans.get(0)
                                            .getWidth());
                            mBitmap = BitmapUtils.GetRoundedCornerBitmap(bitmapTemp);
                        } else {
                            loading = true;
                            picInfo.setStaffID(staffstmp.get(i).getId());
                            // The worker may return a bitmap that is not yet loaded. Its download
                            // callback redraws the list after 200ms once the avatar has come.
                            Bitmap viewBitmap = mImageWorker
                                    .loadImage(position,picInfo, null, "small", new PhotoTransfer.DownloadPicCallBack() {
                                        @Override
                                        public void onPreExecute() {
                                        }

                                        @Override
                                        public void onPostExecute(int resultCode) {
                                            // Only a DOWNLOAD_SUCCESS result schedules the redraw;
                                            // any other result leaves the row as drawn.
                                            if (resultCode != PhotoTransfer.DOWNLOAD_SUCCESS) {
                                                return;
                                            }
                                            Handler h = new Handler(mContext.getMainLooper());
                                            h.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            }, 200);
                                        }
                                    },5);
                            Bitmap bitmapTemp = ThumbnailUtils.extractThumbnail(viewBitmap,
                                    (int) bitmapBeans.get(0).getWidth(), (int) bitmapBeans.get(0)
                                            .getWidth());
                            mBitmap = BitmapUtils.GetRoundedCornerBitmap(bitmapTemp);

                        }
                    }
                    bitmapList.add(mBitmap);
                }
                // The array is sized to staffstmp, so it matches bitmapBeans entry for entry,
                // nulls included.
                Bitmap[] b = new Bitmap[staffstmp.size()];
                Bitmap bitmap = BitmapUtils.getCombineBitmaps(bitmapBeans,
                        bitmapList.toArray(b));
                // The composite is cached only when no tile was requested from the image worker,
                // so the redraw after a download rebuilds it with the downloaded avatars.
                if (!loading) {
                    ImageCache.getInstance().putBitmap(group.getId(), bitmap);
                }
                holder.groupIcon.setImageBitmap(bitmap);
            }
        }
    }

    class Holder {

        private ImageView groupIcon;

        private TextView groupName;

        private RelativeLayout groupItemLay;
    }

    /**
     * Holds the group captured at bind time and opens its chat on click.
     */
    class GroupOnclick implements android.view.View.OnClickListener {

        Group group;

        public GroupOnclick(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // The group id goes in as "user" and its name as "user_name". Request code 3 is what
            // the list activity receives back in onActivityResult.
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("back_type", 3);
            intent.putExtra("user", group.getId());
            intent.putExtra("receive_type", 2);
            intent.putExtra("user_name", group.getName());
            intent.putExtra("path", filePath);
            mActivity.startActivityForResult(intent, 3);
            // The slide transition is applied right after starting the chat, and only when the
            // context is an Activity.
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }

    /**
     * Draws the header_img view off-screen into a bitmap. The view is measured with no size
     * limits, laid out at its measured size, given white text on the color, and captured from its
     * drawing cache. The color value is passed to setFillColorResource as a resource id.
     */
    private Bitmap getViewBitmap(View v, String name, int color) {
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        CircleTextImageView headImg = (CircleTextImageView) v.findViewById(R.id.circleImg);
        headImg.setText(name);
        headImg.setTextColor(Color.WHITE);
        headImg.setFillColorResource(color);
        headImg.setImageDrawable(null);
        v.buildDrawingCache();
        return Bitmap.createBitmap(v.getDrawingCache());
    }

    /**
     * 获取不同人数的bitmap对象
     * 
     * @param staffCount
     */
    private List<BitmapBean> getBitmapEntitys(int staffCount) {
        // PropertiesUtil.readData returns one entry per tile separated by ';', each written as
        // 'x,y,width,height'. For example, "0,0,50,50;50,0,50,50" yields two beans, the second at
        // x 50. Only the first four fields are read, and a non-numeric field throws
        // NumberFormatException.
        List<BitmapBean> bitmapBeans = new ArrayList<BitmapBean>();
        String[] temp = PropertiesUtil.readData(staffCount).split(";");
        for (String string : temp) {
            String[] data = string.split(",");
            BitmapBean bean = null;
            for (int i = 0; i < data.length; i++) {
                bean = new BitmapBean();
                bean.setX(Float.valueOf(data[0]));
                bean.setY(Float.valueOf(data[1]));
                bean.setWidth(Float.valueOf(data[2]));
                bean.setHeight(Float.valueOf(data[3]));
            }
            bitmapBeans.add(bean);
        }
        return bitmapBeans;
    }
}
