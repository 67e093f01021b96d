/*
 * Builds a small popup with a "read" button and an "appraise" button for one work log in a list.
 * The object is also the anchor's click listener, so each tap on the anchor toggles the popup. If
 * the current user is not in the log's read list, the read button records the read through the
 * host activity's setMap and submitRead. Otherwise the button is restyled and a tap only closes
 * the popup. The appraise button closes the popup and asks the host to show the comment editor for
 * this log, position and divider line. Only ManagerLogListActivity and StaffLogListActivity hosts
 * are handled.
 */
package com.cyvonia.cam.android.newlog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

public class CommentPopuview implements View.OnClickListener {
    LayoutInflater inflate;
    Context mContext;
    private boolean readed;
    PopupWindow pop;
    View view;
    Handler readhandler;
    RequestURL res;
    ColorDrawable dw;
    ImageView read_img;
    ImageView appraise_img;
    LayoutProportion proportion;
    int position;
    private View dividerLine;

    public CommentPopuview(RequestURL res, Context context, LayoutProportion proportion,
                           final WorkLog worklog, final int position,final View dividerLine) {
        this.mContext = context;
        this.proportion = proportion;
        this.dividerLine = dividerLine;
        inflate = LayoutInflater.from(mContext);
        this.res = res;
        readed = worklog.isReaded();
        view = inflate.inflate(R.layout.worklog_popupview_appraise, null);
        pop = new PopupWindow(view, proportion.pupWindowWidth,RelativeLayout.LayoutParams.WRAP_CONTENT,true);
        this.position = position;
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,proportion.pupWindowHeight));
        read_img = (ImageView) view.findViewById(R.id.read_img);
        appraise_img = (ImageView) view.findViewById(R.id.appraise_img);
        // A fully transparent ColorDrawable gives the window a background without drawing anything
        // visible.
        dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);
        // This replaces the earlier params, setting the width to the popup width instead of
        // WRAP_CONTENT.
        view.setLayoutParams(new RelativeLayout.LayoutParams(proportion.pupWindowWidth,
                proportion.pupWindowHeight));
        // Each button takes about half the popup width, with height in a 46:134 ratio. For
        // example, a width of 300 gives appraise 140×48 (140*46/134 = 48.05, truncated) and read
        // 145×49.
        appraise_img.getLayoutParams().height = (proportion.pupWindowWidth / 2 - 10) * 46 / 134;
        appraise_img.getLayoutParams().width = proportion.pupWindowWidth / 2 - 10;
        read_img.getLayoutParams().height = (proportion.pupWindowWidth / 2 - 5) * 46 / 134;
        read_img.getLayoutParams().width = proportion.pupWindowWidth / 2 - 5;

        // isRead also sets the log's readed flag when it finds the current user.
        if (!isRead(worklog)) {
            read_img.setOnClickListener(new ReadOrAppraiseOnclick(worklog, 2));
        } else {
            read_img.setBackgroundResource(R.drawable.lpic_r_pl_yue_h);
            read_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                }
            });
        }
        appraise_img.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View argView) {
				pop.dismiss();
				// Type 1 is passed to the host's editor. With any other host context the tap only
				// dismisses.
				if (mContext instanceof ManagerLogListActivity) {
					((ManagerLogListActivity)mContext).showEditText(worklog,1,position,dividerLine);
				} else if (mContext instanceof StaffLogListActivity) {
					((StaffLogListActivity)mContext).showEditText(worklog,1,position,dividerLine);
				}
			}
		});
    }

    /**
     * Acts only when type is 2. Any other type does nothing, not even dismiss. Host exceptions are
     * printed and swallowed.
     */
    class ReadOrAppraiseOnclick implements View.OnClickListener {
        WorkLog worklog;
        int type;

        public ReadOrAppraiseOnclick(WorkLog worklog, int type) {
            this.worklog = worklog;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            try {
                if (type == 2) {
                    if (mContext instanceof ManagerLogListActivity) {
                        ((ManagerLogListActivity) mContext)
                                .setMap(worklog, type);
                        ((ManagerLogListActivity) mContext).submitRead();
                    } else if (mContext instanceof StaffLogListActivity) {
                        ((StaffLogListActivity) mContext)
                                .setMap(worklog, type);
                        ((StaffLogListActivity) mContext).submitRead();
                    }
                    pop.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            // The configured offsets are negated, shifting the popup left by xoff and up by
            // popupView_y from the anchor's lower-left corner.
            pop.showAsDropDown(v, -proportion.xoff, -proportion.popupView_y);
        }
        pop.update();
    }

    /**
     * Each reader's staff id is compared with CAMApp.selfId, so getStaff must not return null. A
     * null or empty list returns false and leaves the flag untouched, and the flag is only ever
     * set to true here, never cleared.
     */
    public boolean isRead(WorkLog worklog) {
        ArrayList<Read> readlist = worklog.getReadList();
        boolean readed = false;
        if (readlist != null && readlist.size() > 0) {
            for (int i = 0; i < readlist.size(); i++) {
                if (readlist.get(i).getStaff().equals(CAMApp.selfId)) {
                    worklog.setReaded(true);// 设成已阅读
                    readed = true;
                }
            }
        }
        return readed;
    }
}
