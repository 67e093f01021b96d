/*
 * Displays a row's attached files as a non-scrolling grid of thumbnails and opens a full-screen
 * gallery when a thumbnail is tapped. setData passes the record's file list to setPics. For a null
 * or empty list, setPics hides the row; otherwise it builds a fresh adapter and click listener
 * over that list. On a tap, transformFile maps each file entry to a FileBean whose local path
 * comes from its MD5 string, and imageBrower starts MediaGalleryActivity with that list and the
 * tapped position.
 */
package com.cyvonia.cam.android.customform.view.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.adapter.CustFormListPicGridAdapter;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.customform.view.photoview.instance.MediaGalleryActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class ListItemPicView extends RelativeLayout {

    private CustfPluginListItem style;
    private RelativeLayout body;

    private Context mContext;

    private CustfListFormData data;
    private CustFormListPicGridAdapter adapter;

    private NoScrollGrid picGrid;

    /**
     * Shared image loader passed in by the caller and handed to each grid adapter this view
     * creates.
     */
    private ImageWorker mImageWorker;

    public ListItemPicView(Context context, CustfPluginListItem style, ImageWorker mImageWorker) {
        super(context);
        this.mContext = context;
        this.mImageWorker = mImageWorker;
        this.style = style;
        initView();
    }

    public void setData(CustfListFormData data) {
        this.data = data;
        // data must be non-null; its file list decides whether the row is visible.
        setPics(data.files);
    }

    private void setPics(final ArrayList<FileInfo> picInfos) {
        if (picInfos != null && picInfos.size() > 0) {
            this.setVisibility(View.VISIBLE);
            // A transparent selector removes the default highlight on pressed grid cells, and the
            // alpha animation in the click handler gives the tap feedback instead.
            picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Each setData builds a new adapter that replaces any previous one, so a reused row
            // shows only the latest list.
            adapter = new CustFormListPicGridAdapter(0, picInfos, mContext, mImageWorker, 25);
            picGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                    // picInfos is the same list the adapter shows, so the grid position indexes
                    // the same entry in the gallery list.
                    imageBrower(position, picInfos);
                }
            });
        } else this.setVisibility(View.GONE);
    }

    /** 预览图片 */
    private void imageBrower(int position, ArrayList<FileInfo> list) {
        Intent intent = new Intent();
        intent.setClass(mContext, MediaGalleryActivity.class);
        // The gallery opens with deletion turned off. The whole converted list is passed, and
        // offset selects the first item shown; tapping the third thumbnail sends offset 2.
        intent.putExtra("needdelete", false);
        intent.putExtra("list", transformFile(list));
        intent.putExtra("offset", position);
        mContext.startActivity(intent);
    }

    private ArrayList<FileBean> transformFile(ArrayList<FileInfo> list) {
        ArrayList<FileBean> list1 = new ArrayList<FileBean>();
        for (int i = 0; i < list.size(); i++) {
            FileInfo info = list.get(i);

            FileBean bean = new FileBean();
            // The local path is the custom-form directory, then the MD5 string, then ".cam". The
            // same path is used for thumbPath, and the same file name becomes the bean's name.
            String path = FileUtils.getCustomForm() + File.separator + info.getMD5String() + ".cam";
            bean.thumbPath = path;
            bean.mediaType = info.mediaType;
            bean.setSize(info.getFileSize());
            // Media type 0 always gets the local path. Type 1 gets it only when the cached file
            // exists and is at least the declared size; for example, 1024 bytes on disk against a
            // declared 2048 leaves the path unset. Any other type also leaves the path unset, so
            // the bean carries only the URL.
            if(bean.mediaType == 0){
                bean.setPath(path);
            }else if(bean.mediaType == 1){
                if(new File(path).exists()&&FileUtil.getFileSizes(path)>=bean.getSize()){
                    bean.setPath(path);
                }
            }


            bean.setName(info.getMD5String() + ".cam");
            // The remote URL is copied for every entry, so each bean has a source even without a
            // usable local file.
            bean.setUrl(info.getUrl());
            list1.add(bean);

        }
        return list1;
    }

    private ArrayList<PicInfo> transformPicinfo(ArrayList<FileInfo> list) {
        ArrayList<PicInfo> list1 = new ArrayList<PicInfo>();
        for (int i = 0; i < list.size(); i++) {
            FileInfo info = list.get(i);
            PicInfo info1 = new PicInfo();
            info1.setPath(FileUtils.getCustomForm() + File.separator + info.getMD5String() + ".cam");
            info1.setPicName(info.getMD5String() + ".cam");
            info1.setUpload_progress(100);
            list1.add(info1);
        }
        return list1;
    }

    /** INIT VIEW>> */

    private void initView() {
        // Inflates with this as root, so body is this view and the grid comes from the attached
        // layout.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.form_list_picview,
                this);
        picGrid = (NoScrollGrid) body.findViewById(R.id.form_list_pic_grid);
    }
}
