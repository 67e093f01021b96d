/*
 * Fills a grid with mission pictures. Each cell shows a local small thumbnail when one exists, or
 * else loads the picture through the image worker the caller supplies. Pictures with no upload
 * time get a baffle overlay and upload-status text. Entries flagged as add-image carry a drawable
 * resource id in their name instead of a file. The caller's list is held by reference and changed
 * in place by addItem and removeItem, which refresh the grid. getPhotoPaths and getPicInfo return
 * only real pictures and skip add-image entries.
 */
package com.cyvonia.cam.android.mission.adapter;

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
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MissionPicGridAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list, and getCount treats a null list as empty.
     */
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    /**
     * A width of -1 means each cell's width is computed from the column count. A value set through
     * setListItemGridWidth is used as given.
     */
    private int listItemGridColumns = 4;
    private int listItemWidth = -1;

    private ImageWorker mImageWorker;
    private LayoutInflater mLayoutInflater;
    
    private Context mContext;
    /**
     * Position of the outer item this grid belongs to. It is passed to the image worker instead of
     * the cell position.
     */
    private int position;
    /**
     * Passed unchanged as the last argument of the image worker's loadImage.
     */
    private int funciton;

    public MissionPicGridAdapter(int position, ArrayList<PicInfo> list, Context context, ImageWorker imageWorker, int function) {
        this.picInfoList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mImageWorker = imageWorker;
        this.position = position;
        this.funciton = function;
    }

    @Override
    public int getCount() {
        return picInfoList == null ? 0 : picInfoList.size();
    }

    @Override
    public PicInfo getItem(int i) {
        return picInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final MyGridViewHolder myGridview;

        if (convertView == null) {
            myGridview = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gridview_item, viewGroup, false);
            myGridview.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            myGridview.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
            myGridview.progressView = (TextView) convertView.findViewById(R.id.progress_text);

            int photoItemWidth;
            // The cell size is fixed when a cell is inflated, so a width set later applies only to
            // cells inflated after that.
            if (listItemWidth == -1) {
                photoItemWidth = PicInfo.getPhotoItemWitdh(mContext, listItemGridColumns);
            } else {
                photoItemWidth = listItemWidth;
            }
            // One square, centred layout is shared by the picture and its overlay, so the overlay
            // covers the picture exactly.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoItemWidth,
                    photoItemWidth);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            myGridview.imageView.setLayoutParams(params);
            myGridview.baffleView.setLayoutParams(params);
            convertView.setTag(myGridview);
        } else {
            myGridview = (MyGridViewHolder) convertView.getTag();
        }

            final PicInfo picInfo = getItem(position);

            String localPhotoFileName = FileUtils.getMissionFilePathDir() + File.separator
                    + "small_" + picInfo.getPicName();
            if (!StringUtil.isEmpty(localPhotoFileName)) {
                // An add-image entry's name is parsed as a drawable resource id. If parsing or the
                // lookup throws, empty_photo is shown, and both branches hide the overlay and
                // progress text.
                if (picInfo.isAddImg()) {
                    try {
                        int resourceID = Integer.parseInt(picInfo.getPicName());
                        myGridview.imageView.setImageDrawable(mContext.getResources().getDrawable(resourceID));
                        myGridview.baffleView.setVisibility(View.GONE);
                        myGridview.progressView.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        myGridview.imageView.setImageResource(R.drawable.empty_photo);
                        myGridview.baffleView.setVisibility(View.GONE);
                        myGridview.progressView.setVisibility(View.GONE);
                    }
                } else {
                    // The placeholder is set first so a recycled cell does not show the previous
                    // picture while the new one loads.
                    myGridview.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));

                    // Upload progress with upload time 0: progress 0 shows "待上传" ("waiting to
                    // upload"), 1–99 shows the value (37 gives "37%"), 100 hides the overlay and
                    // text, and above 100 shows "上传失败" ("upload failed").
                    if (picInfo.getUploadTime() == 0) {
                        myGridview.baffleView.setVisibility(View.VISIBLE);
                        myGridview.progressView.setVisibility(View.VISIBLE);
                        if (picInfo.getUpload_progress() < 100) {
                            if (picInfo.getUpload_progress() == 0) {
                                myGridview.progressView.setText("待上传");
                            } else {
                                myGridview.progressView.setText(picInfo.getUpload_progress() + "%");
                            }
                        } else if (picInfo.getUpload_progress() == 100) {
                            myGridview.progressView.setVisibility(View.GONE);
                            myGridview.baffleView.setVisibility(View.GONE);
                        } else {
                            myGridview.progressView.setText("上传失败");
                        }
                    }else{
                        // A picture with an upload time shows no overlay and no text.
                        myGridview.baffleView.setVisibility(View.GONE);
                        myGridview.progressView.setVisibility(View.GONE);
                    }
                    // A small file already in the mission directory is loaded from disk without
                    // going through the worker.
                    if(new File(localPhotoFileName).exists()){
                        
                        ImageLoader.getInstance().loadImage(localPhotoFileName, myGridview.imageView);
                    } else {
                        // No local thumbnail: let the image worker fetch the small image
                        mImageWorker.loadImage(this.position, picInfo, myGridview.imageView, null, "small", null, funciton);
                    }
                    
                }
            }

        return convertView;
    }

    private static class MyGridViewHolder {
        ImageView imageView;
        ImageView baffleView;
        TextView progressView;
    }
    
    /**
     * Takes effect only for cells inflated after the call.
     */
    public void setListItemGridWidth(int newListItemWidth) {
        listItemWidth = newListItemWidth;
    }

    /**
     * Inserts at index i, which must be from 0 to the list size, and redraws the grid.
     */
    public void addItem(int i,PicInfo picInfo) {
        picInfoList.add(i, picInfo);
        notifyDataSetChanged();
    }
    
    
    /**
     * Removes the entry at this index and redraws the grid.
     */
    public void removeItem(int position) {
        picInfoList.remove(position);
        notifyDataSetChanged();
    }
    
    /**
     * Each path joins the picture's directory and name with no separator added between them.
     */
    public ArrayList<String> getPhotoPaths() {
        ArrayList<String> photoPaths = new ArrayList<String>();
        for (int i = 0; i < picInfoList.size(); i++) {
            PicInfo item = picInfoList.get(i);
            if (!item.isAddImg()) {
                photoPaths.add(item.getImgeDirectory() + item.getPicName());
            }
        }
        return photoPaths;
    }

    /**
     * Returns a new list holding the same PicInfo objects, without the add-image entries.
     */
    public ArrayList<PicInfo> getPicInfo() {
        ArrayList<PicInfo> photoPaths = new ArrayList<PicInfo>();
        for (int i = 0; i < picInfoList.size(); i++) {
            PicInfo item = picInfoList.get(i);
            if (!item.isAddImg()) {
                photoPaths.add(item);
            }
        }
        return photoPaths;
    }
}
