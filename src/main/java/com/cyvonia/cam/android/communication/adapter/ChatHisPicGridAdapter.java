/*
 * Shows one group's pictures as square cells of side picWH, each loaded as a thumbnail through the
 * app's image worker. Clicks are reported to the given handler. In multi-select, a click flips the
 * picture's isSelected flag, sends message 101 and redraws the check icon; otherwise it sends 102
 * with the picture. Selection is stored on the PicInfo objects themselves, so anyone holding the
 * same list sees it.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class ChatHisPicGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PicInfo> list;
    private Handler handler;
    private int picWH;
    private boolean inMultiSelect;
    private ImageWorker mImageWorker;

    public ChatHisPicGridAdapter(Context context, ArrayList<PicInfo> list, Handler handler, int picWH, boolean inMultiSelect) {
        mContext = context;
        this.handler = handler;
        this.list = list;
        this.picWH = picWH;
        this.inMultiSelect = inMultiSelect;
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        // A cached worker is restored; otherwise a new one is created.
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        } else {
            mImageWorker.restore();
        }
        mImageWorker.setIsThumb(true);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chathispic_grid, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final PicInfo picinfo = list.get(position);
        // Width and height are both set to picWH, so each cell stays square and matches the row
        // height that ChatHisPicAdapter computes.
        holder.picImg.getLayoutParams().height = picWH;
        holder.picImg.getLayoutParams().width = picWH;
        mImageWorker.loadImage(position, picinfo, holder.picImg, null,"small", null, 4);

        if (inMultiSelect) {
            holder.selectImg.setVisibility(View.VISIBLE);

            if (picinfo.isSelected) {
                holder.selectImg.setImageResource(R.drawable.chathispic_icon_select);
            } else {
                holder.selectImg.setImageResource(R.drawable.chathispic_icon_unselect);
            }

            holder.picImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the message is sent, so the handler finds the new
                    // state in msg.obj. notifyDataSetChanged then rebinds the cells so the icon
                    // matches.
                    picinfo.isSelected = !picinfo.isSelected;
                    
                    // With a null handler nothing is reported, but the selection still toggles.
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = picinfo;
                        handler.sendMessage(msg);
                    }

                    notifyDataSetChanged();
                }
            });
        } else {
            // Leaving multi-select clears every picture's selection (ChatHisPicActivity); a cell
            // bound outside it shows none.
            picinfo.isSelected = false;
            holder.selectImg.setVisibility(View.GONE);

            holder.picImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside multi-select a click only reports the picture with code 102 and
                    // changes no state.
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 102;
                        msg.obj = picinfo;
                        handler.sendMessage(msg);
                    }
                }
            });
        }

        return convertView;
    }

    public void setList(ArrayList<PicInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the picture view and the selection mark view of one cell.
     */
    private class Holder {
        public ImageView picImg = null;
        public ImageView selectImg = null;
        public Holder(View view) {
            picImg = (ImageView) view.findViewById(R.id.picImg);
            selectImg = (ImageView) view.findViewById(R.id.selectImg);
        }
    }
}
