/*
 * Shows a grid of form attachments, one square cell per FileInfo, choosing an image thumbnail or a
 * grey video placeholder by mediaType. For images it tries three sources in turn: the app-wide LRU
 * cache keyed by the local file path, then a downsampled decode of that file in a SetMapTask, and
 * last a download through CustFormPicDownloadUtil that refreshes the adapter when it finishes.
 * Each image view is tagged with the file's MD5 so an async decode only draws into a cell still
 * showing the same file. The cell size is fixed on the first inflate, so setListItemGridWidth must
 * be called before the grid first asks for views.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.bean.LruCacheUnit;
import com.cyvonia.cam.android.customform.listener.LoadPicListenser;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.customform.util.CustFormPicDownloadUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class CustFormListPicGridAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mLayoutInflater;
    private ArrayList<FileInfo> picInfoList = new ArrayList<FileInfo>();
    /**
     * Used only while listItemWidth keeps its -1 value, to split the available width into this
     * many columns.
     */
    private int listItemGridColumns = 3;
    private int mWidth;
    private ImageWorker mImageWorker;
    private int position;
    /**
     * A value of -1 means no explicit width was given.
     */
    private int listItemWidth = -1;
    private CAMApp app;
    private int funciton;

    private CustFormPicDownloadUtil util;

    public CustFormListPicGridAdapter(int position,
            ArrayList<FileInfo> picInfoList, Context mContext,
            ImageWorker mImageWorker, int funciton)
    {
        this.picInfoList = picInfoList;
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mImageWorker = mImageWorker;
        this.position = position;
        this.funciton = funciton;
        this.util = new CustFormPicDownloadUtil();
        this.app = CAMApp.getInstance();
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of throwing.
        return picInfoList == null ? 0 : picInfoList.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return picInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder holder = null;

        if (null == convertView)
        {
            holder = new MyGridViewHolder();
            convertView = View.inflate(mContext, R.layout.griditem_general_media,
                    null);
            holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.img_play = (ImageView) convertView.findViewById(R.id.img_play);
            holder.rl_loading = (RelativeLayout) convertView
                    .findViewById(R.id.rl_loading);

            // mWidth is set once, when the first cell is inflated, and then reused for every cell
            // and every decode bound.
            if (mWidth <= 0)
            {
                if (listItemWidth == -1)
                {
                    mWidth = PicInfo.getPhotoItemWitdh(mContext,
                            listItemGridColumns);
                }
                else
                {
                    mWidth = listItemWidth;
                }
            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    mWidth, mWidth);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.img_pic.setLayoutParams(param);

            convertView.setTag(holder);
        }
        else
        {
            holder = (MyGridViewHolder) convertView.getTag();
        }

        FileInfo fileInfo = getItem(position);
        // The same string serves as both the file location and the LRU cache key, e.g.
        // "<customFormDir>/<md5>.cam".
        String path = FileUtils.getCustomForm() + File.separator
                + fileInfo.getMD5String() + ".cam";
        // SetMapTask reads this tag when it is created and again when it finishes, to detect a
        // recycled cell.
        holder.img_pic.setTag(fileInfo.getMD5String());

        try {
            switch (fileInfo.mediaType) {
                case 0:
                    File file = new File(path);
                    fileInfo.isLoading = false;

                    // A cache hit is drawn at once, with no disk or network work.
                    LruCacheUnit cacheUnit = app.getCacheUnit(path);
                    if (null == cacheUnit || null == cacheUnit.bitmap) {
                        if (file.exists()) {
                            // The thread pool executor lets several cells decode in parallel
                            // instead of queuing on the serial default executor.
                            new SetMapTask(holder.img_pic,path,mWidth,mWidth).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                        } else {

                            // When the file is missing, the listener's refresh calls
                            // notifyDataSetChanged, so getView runs again, finds the file on disk
                            // and decodes it.
                            util.loadImage(fileInfo, holder.img_pic, fileInfo.mediaType, new LoadPicListenser() {
                                @Override
                                public void onRefresh(View view) {
                                    // A refresh is posted only when the context is a
                                    // CustomFormListActivity; with any other context the cell
                                    // stays as it is until the grid redraws for another reason.
                                    if (mContext instanceof CustomFormListActivity) {
                                        ((CustomFormListActivity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            });

                        }
                    } else {
                        holder.img_pic.setImageBitmap(cacheUnit.bitmap);
                    }

                    holder.img_play.setVisibility(View.GONE);

                    break;
                // Videos get no thumbnail: the bitmap is cleared and a grey background plus play
                // icon stand in.
                case 1:
                    holder.img_pic.setImageBitmap(null);
                    holder.img_pic.setBackgroundColor(Color.parseColor("#e6e6e6"));

                    fileInfo.isLoading = false;
                    holder.img_play.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // Cases 0 and 1 both clear isLoading, so the spinner can show only for other media
            // types whose flag is already true.
            if (fileInfo.isLoading) {
                holder.rl_loading.setVisibility(View.VISIBLE);
            } else {
                holder.rl_loading.setVisibility(View.GONE);
            }

        }catch (Exception e){

        }

        return convertView;
    }

    private static class MyGridViewHolder {
        private ImageView img_pic;
        private ImageView img_play;
        private RelativeLayout rl_loading;
    }

    /**
     * Decodes a local image file off the UI thread, scaled to about maxWidth by maxHeight, then
     * draws it and stores it in the app cache.
     */
    class SetMapTask extends AsyncTask<String, Integer, String> {

        ImageView imgView;
        String path;
        int maxWidth;
        int maxHeight;
        Bitmap bitmap;
        Object tag;

        public SetMapTask(ImageView imgView,String path,int maxWidth,int maxHeight) {
            this.imgView = imgView;
            this.maxWidth = maxWidth;
            this.path = path;
            this.maxHeight = maxHeight;
            // The tag is captured here, on the UI thread, for comparison in onPostExecute.
            this.tag = imgView.getTag();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(bitmap!=null) {
                // Two null tags also count as a match. The bitmap is cached below even when the
                // cell has been reused, so a later getView finds it.
                if (tag == null ? imgView.getTag() == null : tag.equals(imgView.getTag())) {
                    imgView.setImageBitmap(bitmap);
                }
                LruCacheUnit cacheUnit = new LruCacheUnit(bitmap,maxWidth,maxHeight);
                app.getLruCache().put(path,cacheUnit);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;//只为解析bitmap 所占内存，先返回一个空

            BitmapFactory.decodeFile(path, options);

            // Each scale is the ceiling of source size over target size. Example: a 1000x600 image
            // with a 300x300 target gives scaleX 4 and scaleY 2, so inSampleSize becomes 4;
            // BitmapFactory may round that to a power of two.
            final int scaleX = (int) Math.ceil((double) options.outWidth / maxWidth);
            final int scaleY = (int) Math.ceil((double) options.outHeight / maxHeight);

            // Images already within both bounds keep the default sample size of 1.
            if (scaleX > 1 || scaleY > 1) {
                options.inSampleSize = scaleX > scaleY ? scaleX : scaleY;
            }

            options.inJustDecodeBounds = false;//可以加载

            // If the file cannot be decoded, bitmap stays null and onPostExecute neither draws nor
            // caches anything.
            bitmap = BitmapFactory.decodeFile(path, options);

            return null;
        }
    }

    /**
     * Takes effect only if called before the first cell is inflated, because mWidth is fixed after
     * that.
     */
    public void setListItemGridWidth(int width) {
        listItemWidth = width;
    }


}
