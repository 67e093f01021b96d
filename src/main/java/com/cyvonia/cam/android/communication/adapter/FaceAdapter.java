/*
 * Supplies one page of an emoji grid. Each page shows CAMApp.NUM face bitmaps followed by a delete
 * key in the last cell. The face list is built once from the app's face map, in the map's
 * iteration order, and each cell on a page maps into that list by an offset taken from the page
 * number. Face bitmaps come from the app's drawable map and are rescaled to a fixed square on
 * every bind, while the delete bitmap is decoded and scaled once in the constructor.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情适配器.
 */
public class FaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Zero-based; selects which slice of faceList this adapter shows.
     */
    private int currentPage = 0;// 当前页是第几页
    /**
     * Holds the values of mFaceMap, which getView uses as keys into the app's face drawable map.
     */
    private List<Integer> faceList = new ArrayList<Integer>();
    private Map<String, Integer> mFaceMap;;
    private Context context = null;
    private Bitmap deletBitmap = null;

    public static class ViewHolder {
        ImageView faceIV;
    }

    public FaceAdapter(Context context, int currentPage) {
        super();
        inflater = LayoutInflater.from(context);
        this.currentPage = currentPage;
        this.context = context;
        mFaceMap = CAMApp.getInstance().getFaceMap();
        initData();

        if (deletBitmap == null) {
            deletBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.emotion_del_normal);
            deletBitmap = scaleBitmap(deletBitmap, context);
        }
    }

    /** 载入所有表情的资源项. */
    private void initData() {
        for (Map.Entry<String, Integer> entry : mFaceMap.entrySet()) {
            faceList.add(entry.getValue());
        }
    }

    /** 每页表情个数加上删除键. */
    @Override
    public int getCount() {
        // Fixed regardless of how many faces remain, so cells past the 120 limit in getView stay
        // blank.
        return CAMApp.NUM + 1;
    }

    @Override
    public Object getItem(int position) {
        return faceList.get(position);
    }

    /** 获取表情项和设置表情项的显示内容. */
    @Override
    public View getView(int position, View converView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = inflater.inflate(R.layout.face, null, false);
            viewHolder.faceIV = (ImageView) converView
                    .findViewById(R.id.face_iv);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        // The final cell, at position NUM, always holds the delete key.
        if (position == CAMApp.NUM) {
            viewHolder.faceIV.setImageBitmap(deletBitmap);
            viewHolder.faceIV.setBackgroundDrawable(null);
        } else {
            // Page offset: with NUM 20, page 2 and position 5 give index 45. Indices of 120 or
            // more get no image.
            int index = CAMApp.NUM * currentPage + position;
            if (index < 120) {
                viewHolder.faceIV.setImageBitmap(scaleBitmap((Bitmap) CAMApp
                        .getInstance().getFaceDrawableMap()
                        .get(faceList.get(index)), CAMApp.getInstance()));
            } else {
                viewHolder.faceIV.setImageDrawable(null);
            }
        }

        return converView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 给表情添加宽和高. */
    private int getFaceItemWidth() {
        // Takes the dip2px result for 120, multiplies it by three and integer-divides by ten; a
        // result of 240 gives 72.
        return DensityUtil.dip2px(context, 120) * 3 / 10;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, Context context) {
        // A missing bitmap, such as an absent map entry, is passed through as null.
        if (bitmap == null) {
            return null;
        }
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        int newWidth = getFaceItemWidth();
        Matrix matrix = new Matrix();
        // Both factors divide the same target, so the output is a newWidth-by-newWidth square
        // whatever the source's aspect ratio; a 64x48 source with a target of 72 scales by 1.125
        // horizontally and 1.5 vertically.
        float scaeWidth = ((float) newWidth) / oldWidth;
        float scaeHeight = ((float) newWidth) / oldHeight;
        matrix.postScale(scaeWidth, scaeHeight);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
                oldHeight, matrix, true);
        return bitmap2;
    }

}
