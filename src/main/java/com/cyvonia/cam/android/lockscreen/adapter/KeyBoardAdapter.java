/*
 * Backs a keypad view with a list of key strings. Each cell shows its digit, or "×" for "-1".
 * Tapping a cell sends the raw string to the handler as Message.obj with what left at 0. A string
 * that is not an integer leaves an invisible cell that still sends its string when tapped.
 */
package com.cyvonia.cam.android.lockscreen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class KeyBoardAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> dataList;
    private Handler handler;

    public KeyBoardAdapter(Context context, ArrayList<String> dataList, Handler handler) {
        this.dataList = dataList;
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so the caller must always pass a list, possibly empty.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; readers must use dataList for the key text.
        return null;
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View-holder reuse: a recycled convertView already carries its Holder in the tag, so
        // findViewById runs once per inflated cell.
        Holder holder=null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_keyboard, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final String keyStr = dataList.get(position);
        // -2 marks a string that failed to parse; the string "-2" also parses to -2 and is hidden
        // the same way.
        int tag=-2;
        try {
            tag = Integer.parseInt(keyStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Integers with no case, such as "10" or "-3", set no text and stay visible, so a recycled
        // cell keeps the text of its previous key.
        switch (tag){
            case -1:      //乘号
                holder.keyTv.setText("×");
                break;
            case 0:
                holder.keyTv.setText("0");
                break;
            case 1:
                holder.keyTv.setText("1");
                break;
            case 2:
                holder.keyTv.setText("2");
                break;
            case 3:
                holder.keyTv.setText("3");
                break;
            case 4:
                holder.keyTv.setText("4");
                break;
            case 5:
                holder.keyTv.setText("5");
                break;
            case 6:
                holder.keyTv.setText("6");
                break;
            case 7:
                holder.keyTv.setText("7");
                break;
            case 8:
                holder.keyTv.setText("8");
                break;
            case 9:
                holder.keyTv.setText("9");
                break;
        }
        if(tag==-2){
            holder.keyTv.setVisibility(View.INVISIBLE);
        }else{
            holder.keyTv.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind, capturing this position's keyStr, so a
        // recycled view never sends its old key.
        holder.bodyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // what is never set and stays 0, so the receiver can tell keys apart only by obj.
                Message msg=new Message();
                msg.obj=keyStr;    //设置value为 keyStr
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class Holder {
        RelativeLayout bodyLay;
        TextView keyTv;
        Holder(View view) {
            bodyLay = (RelativeLayout) view.findViewById(R.id.bodyLay);
            keyTv = (TextView) view.findViewById(R.id.keyTv);
        }
    }
}
