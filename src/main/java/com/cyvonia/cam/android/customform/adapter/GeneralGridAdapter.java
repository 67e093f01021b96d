/*
 * Feeds a grid of media cells for one form field: an add tile (type 101), pictures (type 1) and
 * type 2 items that show a play overlay. Thumbnails load through CustfImageLoader, and each cell
 * shows a loading overlay and a failIcon that follow the item's state. Taps are sent to the given
 * Handler as a MSG_GRID_ITEM_CLICK Message whose Bundle carries usage, offset, position_of_list
 * and itemid. getList and getPicJsonArray export every item except the add tile, and
 * getPicJsonArray stops at the first item still uploading. getView reads the values set by
 * setItemId, setPositionOfList, setPbShowMap and setSmallMode, so they take effect on the next
 * draw.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.bean.GeneralGridItem;
import com.cyvonia.cam.android.customform.listener.LoadPicListenser;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.util.CustFormPicDownloadUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class GeneralGridAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor and by updateList; getCount needs a
     * non-null list.
     */
    private List<GeneralGridItem> dataList = new ArrayList<GeneralGridItem>();
    /** 正在上传的文件路径，用于显示loading状态 */
    private HashMap<String, Object> pbShowMap;

    private Context context;
    private Handler handler;

    private CustfImageLoader imageLoader;
    /** 本控件使用场景:例如(USAGE_EXAMPLE、USAGE_INPUT、USAGE_REVIEW) */
    private int usage;

    /** some constant to divide usage type */
    /** 用作示例 */
    public static final int USAGE_EXAMPLE = 0;
    /** 用于录入 */
    public static final int USAGE_INPUT = 1;
    /** 用作查看已填表单 */
    public static final int USAGE_REVIEW = 2;
    /** 内部定义的一些消息 */
    public static final int MSG_GRID_ITEM_CLICK = 10086;
    /** 某一个位置的itemId */
    private String itemId;
    /** 列表中表示第几行的象征，便于处理 */
    private int positionOfList = 0;
    /** 是否使用小尺寸布局 */
    private boolean isSmallMode = false;

    /** some key to be assigned as values */
    public static final String USAGE = "usage";
    public static final String POSITION_OF_LIST = "position_of_list";

    private CustFormPicDownloadUtil util;

    public interface CallBack {
        void reUpload(GeneralGridItem voice);
    }

    /**
     * UploadClick calls this with no null check, so it must be set before any item with status 3
     * is shown.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public GeneralGridAdapter(Context context, List<GeneralGridItem> list,
            Handler handler, CustfImageLoader imageLoader, int usage) {
        // The caller's list is stored as given, not copied.
        this.dataList = list;
        this.context = context;
        this.handler = handler;
        this.imageLoader = imageLoader;
        this.usage = usage;
        util = new CustFormPicDownloadUtil();
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPositionOfList(int positionOfList) {
        this.positionOfList = positionOfList;
    }

    public void setPbShowMap(HashMap<String, Object> pbShowMap) {
        this.pbShowMap = pbShowMap;
    }

    public void setSmallMode(boolean isSmallMode) {
        this.isSmallMode = isSmallMode;
    }

    public void updateList(ArrayList<GeneralGridItem> list) {
        dataList = list;
        // Redraws the grid from the new list at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return dataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    private class ViewHolder {
        private ImageView img_pic;
        private ImageView img_play;
        private RelativeLayout rl_loading;
        private ImageView failIcon;
    }

    public ArrayList<GeneralGridItem> getList() {
        ArrayList<GeneralGridItem> list = new ArrayList<GeneralGridItem>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                GeneralGridItem item = dataList.get(i);
                // Add tiles are left out. For example, [picture, video, add] gives [picture,
                // video]. A null or empty dataList gives an empty list.
                if (item.getType() != 101) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Collects the non-empty ossid of each item except the add tile, in grid order.
     */
    public JSONArray getPicJsonArray() {
        JSONArray array = new JSONArray();
        if (dataList != null && dataList.size() > 0) {
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    GeneralGridItem item = dataList.get(i);
                    if (item.getType() != 101) {
                        FileBean bean = item.getBean();
                        // The first item still uploading ends the scan with only the ids gathered
                        // before it. For example, [A with ossid "a", B uploading, C] gives ["a"].
                        // On the detail activity, hasError is set only when it is still empty, so
                        // an earlier message is kept.
                        if (item.isUploading) {
                            if(context instanceof CustomFormDetailActivity
                                    && StringUtil.isEmpty(((CustomFormDetailActivity)context).hasError)){
                                ((CustomFormDetailActivity)context).hasError="正在上传图片";
                            }
                            return array;
                        }
                        if (!StringUtil.isEmpty(bean.getOssid())) {
                            array.put(bean.getOssid());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        // With no context nothing is inflated, and the recycled view, which may be null, is
        // returned.
        if (context == null) {
            return convertView;
        }
        if (convertView == null) {
            // The layout is chosen only when a cell is inflated; after setSmallMode changes,
            // recycled cells keep the layout they were built with. Both layouts must hold the same
            // view ids.
            if (isSmallMode) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.griditem_general_media_small,
                        null);
                holder.img_pic = (ImageView) view.findViewById(R.id.img_pic);
                holder.img_play = (ImageView) view.findViewById(R.id.img_play);
                holder.rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
                holder.failIcon = (ImageView) view
                        .findViewById(R.id.upload_fial_icon);
                view.setTag(holder);
            } else {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.griditem_general_media, null);
                holder.img_pic = (ImageView) view.findViewById(R.id.img_pic);
                holder.img_play = (ImageView) view.findViewById(R.id.img_play);
                holder.rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
                holder.failIcon = (ImageView) view
                        .findViewById(R.id.upload_fial_icon);
                view.setTag(holder);
            }
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final GeneralGridItem data = dataList.get(position);

        switch (data.getType()) {
        case 101:
            // 显示添加图标
            holder.img_play.setVisibility(View.GONE);
            holder.img_pic.setImageResource(R.drawable.icon_add_square_gray_deep);
            break;
        case 1:
            // On refresh the loader posts notifyDataSetChanged to the UI thread, but only when the
            // context is one of the two form activities; in any other context the grid is not
            // refreshed.
            imageLoader.loadImage(data, holder.img_pic,
                    R.drawable.empty_photo, 1,new LoadPicListenser() {
                        @Override
                        public void onRefresh(View v) {
                            if(context instanceof CustomFormDetailActivity){
                                ((CustomFormDetailActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                            if(context instanceof CustomFormListActivity){
                                ((CustomFormListActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
            holder.img_play.setVisibility(View.GONE);
            break;
        case 2:
            // Clears the bitmap and paints a gray background first, so a recycled cell does not
            // show the previous item while the thumbnail loads.
            holder.img_pic.setImageBitmap(null);
            holder.img_pic.setBackgroundColor(Color.parseColor("#e6e6e6"));
            imageLoader.loadImage(data.getBean().thumbPath, holder.img_pic);
            holder.img_play.setVisibility(View.VISIBLE);
            break;
        default:
            holder.img_play.setVisibility(View.GONE);
            break;
        }

        // 显示loading状态
        if (pbShowMap != null && data.getBean() != null) {
            if (pbShowMap.containsKey(data.getBean().getPath())) {
                holder.rl_loading.setVisibility(View.VISIBLE);
            } else {
                holder.rl_loading.setVisibility(View.GONE);
            }
        } else {
            holder.rl_loading.setVisibility(View.GONE);
        }

        // 图片呈现loading状态
        if (data.isUploading) {
            holder.rl_loading.setVisibility(View.VISIBLE);
        } else {
            holder.rl_loading.setVisibility(View.GONE);
        }

        // Items with status 3 show the failIcon, and tapping it passes the item to
        // callBack.reUpload; any other status hides the icon.
        if (data.status == 3) {
            holder.failIcon.setVisibility(View.VISIBLE);
            holder.failIcon.setOnClickListener(new UploadClick(data));
        } else {
            holder.failIcon.setVisibility(View.GONE);
        }

        // Rebuilt on each bind so the message carries this position and item as message.obj;
        // nothing is sent when no handler was given.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message message = new Message();
                    message.what = MSG_GRID_ITEM_CLICK;
                    message.obj = data;
                    Bundle bundle = new Bundle();
                    bundle.putInt(USAGE, usage);
                    bundle.putInt("offset", position);
                    bundle.putInt(POSITION_OF_LIST, positionOfList);
                    bundle.putString("itemid", itemId);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });

        return view;
    }

    class UploadClick implements View.OnClickListener {

        /**
         * The item to hand back to the callback when the failIcon is tapped.
         */
        GeneralGridItem voice;

        public UploadClick(GeneralGridItem voice) {
            this.voice = voice;
        }

        @Override
        public void onClick(View v) {
            callBack.reUpload(voice);
        }

    }

}
