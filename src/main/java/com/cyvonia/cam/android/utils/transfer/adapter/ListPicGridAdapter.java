/*
 * Grid adapter that shows upload thumbnails for a list of PicInfo items and overlays their upload
 * state. getView reuses cells through a view holder and sizes each cell as a square. It then
 * builds a cache key that depends on the function code and hands loading to ImageWorker. If the
 * key contains no "/", it is read as a drawable resource id instead of a file path. The position
 * given to the constructor, not getView's position argument, is the one passed on to ImageWorker.
 */
package com.cyvonia.cam.android.utils.transfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class ListPicGridAdapter extends BaseAdapter {

    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private LayoutInflater mLayoutInflater;
    private ImageWorker mImageWorker;
    private Context mContext;
    /**
     * Columns used to work out the cell width. This applies only while listItemWidth is still -1.
     */
    private int listItemGridColumns = 3;
    /**
     * -1 means the width is taken from PicInfo.getPhotoItemWitdh. Any other value set through
     * setListItemGridWidth is used as is.
     */
    private int listItemWidth = -1;
    private int position;
    //上传文件的 功能 类型
    private int funciton;

    public ListPicGridAdapter(int position, ArrayList<PicInfo> picInfoList,
                              Context mContext, ImageWorker mImageWorker, int funciton) {
        this.picInfoList = picInfoList;
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mImageWorker = mImageWorker;
        this.position = position;
        this.funciton = funciton;
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty grid, but getItem would still fail on one.
        return picInfoList == null ? 0 : picInfoList.size();
    }

    @Override
    public PicInfo getItem(int position) {
        return picInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder = null;
        // Size and layout rules are applied only when a cell is first inflated. A width changed
        // later through setListItemGridWidth therefore affects only new cells, not recycled ones.
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent,false);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.album_image);
            viewHolder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
            viewHolder.progressView = (TextView)convertView.findViewById(R.id.progress_text);
            int itemWidth;
            if (listItemWidth == -1) {

                itemWidth = PicInfo.getPhotoItemWitdh(mContext,
                        listItemGridColumns);
            } else {
                itemWidth = listItemWidth;
            }
            // The image and the baffle share one square, centred LayoutParams, so the overlay
            // covers the thumbnail exactly.
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            para.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            para.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewHolder.imageView.setLayoutParams(para);
            viewHolder.baffleView.setLayoutParams(para);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }

        PicInfo picInfo = getItem(position);

        String mKey=null;
        // Codes 24 and 22 build the "small_" thumbnail path from FileUtils directories. Every
        // other code asks ImageWorker to generate the key.
        switch (funciton){
            case 24:
                mKey = FileUtils.getPatcheckPicPathDir()
                        + File.separator + "small_" + picInfo.getPicName();
                break;
            case 22:
                mKey = FileUtils.getGHWorklogPicPathDir()
                        + File.separator + "small_" + picInfo.getPicName();
                break;
            default:
                mKey = mImageWorker.generateCacheKey("small",
                        picInfo.getPicName(), funciton);
                break;

        }

        if (!StringUtil.isEmpty(mKey)) {
            // A key without "/" is parsed as a resource id. If parsing or the drawable lookup
            // fails, the cell shows empty_photo.
            if (mKey.indexOf("/") == -1) {
                try {
                    int id = Integer.parseInt(mKey);
                    viewHolder.imageView.setImageDrawable(mContext.getResources()
                            .getDrawable(id));
                } catch (Exception e) {
                    viewHolder.imageView
                            .setImageResource(R.drawable.empty_photo);
                }
            } else {
                // The placeholder is set first and replaced when loadImage completes. Progress 0
                // shows "待上传", values from 1 to 99 show text such as "45%", 100 hides the overlay,
                // and values above 100 show "上传失败".
                viewHolder.imageView.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.empty_photo));
                //如果当前图片 小于100   说明图片正在网络上传中   那么 显示
                if (picInfo.getUpload_progress() < 100) {
                    viewHolder.baffleView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    if (picInfo.getUpload_progress() == 0) {
                        viewHolder.progressView.setText("待上传");
                    } else {
                        viewHolder.progressView.setText(picInfo.getUpload_progress() + "%");
                    }
                } else if (picInfo.getUpload_progress() == 100) {
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.baffleView.setVisibility(View.GONE);

                } else {
                    //更新失败
                    viewHolder.baffleView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    viewHolder.progressView.setText("上传失败");
                }

                // Receives the adapter's stored position rather than getView's cell position.
                mImageWorker.loadImage(this.position, picInfo, viewHolder.imageView,
                        null, "small", null, funciton);
            }
        }

        return convertView;
    }

    /**
     * Only code 20 returns a path, built from the meeting waiting directory. Every other code
     * returns an empty string.
     */
    public String getWaitPath(int function) {
        String waitPath = "";
        switch (function) {
            case 20:
                waitPath = FileUtils
                        .getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
                break;

            default:
                break;
        }

        return waitPath;
    }

    /**
     * Overrides the computed cell width. It takes effect only for cells inflated after the call.
     */
    public void setListItemGridWidth(int listItemWidth) {
        this.listItemWidth = listItemWidth;
    }

    private static class MyGridViewHolder {
        ImageView imageView;
        ImageView baffleView;
        TextView progressView;
    }
}
