/*
 * Binds a list of Remind options to checkbox rows and tracks which lead time, in minutes, is
 * selected. getView reuses row views through a Holder tag, and setView draws each row from two
 * pieces of shared state, advance and isCustom. A row click clears isCustom and checks the chosen
 * lead time against the server clock, counting back from start. If the time is accepted, the click
 * stores it in advance, redraws the list and reports the Remind through CallBack. setCustom lets
 * the owner switch back to a custom time, which unchecks every row.
 */
package com.cyvonia.cam.android.phone.util.remind.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;
import com.cyvonia.cam.android.phone.util.remind.util.RemindUtil;

import java.util.ArrayList;

public class RemindTimeAdapter extends BaseAdapter {

    private long start;
    private boolean isCustom;
    private Context mContext;
    private ArrayList<Remind> items;
    private int advance = 0;
    private CallBack callBack = null;

    /**
     * A null list becomes empty, so getCount and getView need no null checks; start is the event
     * time that the lead minutes count back from.
     */
    public RemindTimeAdapter(Context context, ArrayList<Remind> items,long millisec, int advance,boolean isCustom) {
        this.mContext = context;
        this.items = items;
        this.start = millisec;
        this.advance = advance;
        this.isCustom = isCustom;
        if (this.items == null) {
            this.items = new ArrayList<Remind>();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View v, ViewGroup arg2) {
        // Rows are inflated once and their child views cached in a Holder stored as the tag;
        // recycled views reuse that Holder instead of searching again.
        Holder holder = null;
        if (v == null) {
            v = View.inflate(mContext, R.layout.item_remind_time, null);
            holder = new Holder();
            holder.icon = (ImageView) v.findViewById(R.id.remind_time_check);
            holder.timeStr = (TextView) v.findViewById(R.id.remind_time_str);
            holder.layout = (RelativeLayout) v.findViewById(R.id.remind_time_item_layout);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        setView(position, holder, items.get(position));
        return v;
    }

    private void setView(final int position, Holder holder, final Remind remind) {
        // Row height is reset on every bind, so recycled rows also get the app-wide table row
        // height.
        holder.layout.getLayoutParams().height = CAMApp.getInstance().getProportion().tableRowH;
        if (remind != null) {
            if (!StringUtil.isEmpty(remind.getDescription())) {
                holder.timeStr.setText(remind.getDescription());
            }
            // A row is checked only when no custom time is in use and advance equals its minutes;
            // for example, with advance 15 only the 15-minute row shows the selected box.
            if (isCustom || (!isCustom && advance != remind.getMinute())) {
                holder.icon.setBackgroundResource(R.drawable.list_checkbox_n_small);
            } else {
                holder.icon.setBackgroundResource(R.drawable.list_checkbox_a_small);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = ((View) v.getParent()).getTag();
                    // Proceeds only when the clicked layout's parent carries the Holder tag set in
                    // getView.
                    if (!(tag instanceof Holder)) {
                        return;
                    }
                    isCustom = false;
                    // Reads the item again by position at click time instead of using the remind
                    // bound when the row was drawn.
                    final Remind remind = items.get(position);
                    if(remind.getMinute() == 0){
                        advance = 0;
                        if (callBack != null) {
                            callBack.onListenSeleFiles(remind);
                        }
                    }else{
                        long time = RemindUtil.minuteMillsec(start, remind.getMinute());
                        long serverTimeLong = CAMApp.getServerTimeLong();
                        // Rejects a lead time that would put the reminder in the past. With start
                        // at 10:00 and 30 minutes, time is 9:30, so if the server clock reads 9:45
                        // a toast is shown and advance keeps its old value. When start is 0 the
                        // check is skipped.
                        if(start > 0 && time < serverTimeLong){
                            T.showLong(CAMApp.getInstance(),"提醒时间早于当前时间，请重新选择");
                        }else{
                            advance = remind.getMinute();
                            notifyDataSetChanged();
                            if (callBack != null) {
                                callBack.onListenSeleFiles(remind);
                            }
                        }
                    }
                }
            });
        }
    }
    class Holder {
        ImageView icon;
        TextView timeStr;
        RelativeLayout layout;
    }

    public interface CallBack {
        public void onListenSeleFiles(Remind advance);
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
        notifyDataSetChanged();
    }
}
