/*
 * Adapter that renders a timeline of TrackBean rows in a list. getView inflates or recycles a row
 * whose Holder is kept in the view's tag, and setView first resets the shared widgets and then
 * dispatches on the bean type (0 to 4) to one styling method. Each styling method shows one of
 * three alternative layouts (itemLay, moveLay or lostLay) and hides the other two. Holder sizes
 * the time boxes from the app's screen-width proportion. Stay and work rows embed a nested
 * WorkListAdapter, and tapping a stay address opens a location view through AddressOnclick, which
 * casts the context to WorkTrackActivity.
 */
package com.cyvonia.cam.android.worktrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.TrackBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 工作记录轨迹
 * 
 */
public class WorkTrackAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and, in AddressOnclick, as the activity that starts the location
     * view, so it must be a WorkTrackActivity.
     */
    private Context mContent;
    /**
     * Held by reference, so changes the caller makes to this list are what later getView calls
     * read.
     */
    private ArrayList<TrackBean> mList;
    private CAMApp app = CAMApp.getInstance();
    /**
     * Read once when the adapter is built; Holder derives every row dimension from its layoutW.
     */
    private LayoutProportion lp = app.getProportion();

    public WorkTrackAdapter(Context mContent, ArrayList<TrackBean> mList) {
        this.mContent = mContent;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; an out-of-range position on a filled list is
        // passed straight to ArrayList.get.
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            convertView = LayoutInflater
                    .from(mContent).inflate(R.layout.work_track_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Runs for fresh and recycled rows alike, so setView must put every widget it touches back
        // into a known state.
        setView(holder, position);
        return convertView;
    }

    /**
     * 根据类型显示样式
     */
    private void setView(Holder holder, int position) {
        TrackBean bean = mList.get(position);
        // Resets widgets that only some types change: a stay row may hide body or fill the title,
        // and without this a recycled row of another type would inherit that state.
        holder.body.setVisibility(View.VISIBLE);
        holder.stayTitle.setVisibility(View.GONE);
        holder.stayAddress.setVisibility(View.GONE);
        holder.stayTitle.setText("");
        holder.stayAddress.setText("");
        holder.workListViwe.setVisibility(View.GONE);
        // An unknown type only gets the reset above; itemLay, moveLay and lostLay keep whatever
        // visibility the recycled row had.
        switch (bean.getType()) {
        case 0:
            setStay(bean, holder);
            break;
        case 1:
            setMove(bean, holder);
            break;
        case 2:
            setNoAddress(bean, holder);
            break;
        case 3:
            setLost(bean, holder);
            break;
        case 4:
            setWork(bean, holder);
            break;

        default:
            break;
        }
    }

    /**
     * 工作记录
     */
    private void setWork(TrackBean bean, Holder holder) {
        holder.itemLay.setVisibility(View.VISIBLE);
        holder.moveLay.setVisibility(View.GONE);
        holder.lostLay.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the end-time box's space, so work rows line up with
        // stay rows.
        holder.endTimeLay.setVisibility(View.INVISIBLE);
        if (bean.getStartTime()>0) {
        	SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
        	String startTime = sdf.format(new Date(bean.getStartTime()));
        	holder.startTimeTv.setText(startTime);
        	holder.startTimeLay.setVisibility(View.VISIBLE);
		} else {
			holder.startTimeLay.setVisibility(View.INVISIBLE);
		}
        
        // A new nested adapter is built on every bind; setting null in the other branch clears
        // entries left from a recycled row.
        if (bean.getWorkList() != null && bean.getWorkList().size() > 0) {
        	WorkListAdapter adapter = new WorkListAdapter(mContent,bean.getWorkList(),bean);
        	holder.workListViwe.setAdapter(adapter);
        	holder.workListViwe.setVisibility(View.VISIBLE);
        } else {
        	holder.workListViwe.setAdapter(null);
        }

    }

    /**
     * 失联
     */
    private void setLost(TrackBean bean, Holder holder) {
        holder.itemLay.setVisibility(View.GONE);
        holder.moveLay.setVisibility(View.GONE);
        holder.lostLay.setVisibility(View.VISIBLE);
        // The time text is only written for a nonzero start time.
        if (bean.getStartTime() != 0) {
            SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
            String startTime = sdf.format(new Date(bean.getStartTime()));
            holder.lostTimeTv.setText(startTime);
        }
        String str = "失联";
        if (bean.getEndTime() != 0) {
            long startTime = bean.getStartTime();
            long endTime = bean.getEndTime();
            // Whole seconds, then hours modulo one day and leftover minutes. Example: start 0, end
            // 5,430,000 ms gives 5430 s, hour 1, minute 30, so "失联1小时30分钟". A gap under one minute
            // leaves just "失联", and 25 hours shows as 1小时.
            long time = (endTime - startTime) / 1000;
            long hour = time % (3600 * 24) / 3600;
            long minute = time % 3600 / 60;
            if (hour > 0) {
                str += hour + "小时";
            }
            if (minute > 0) {
                str += minute + "分钟";
            }
            // The raw double is appended, so 120.5 prints as "约120.5米".
            double moveDistance = bean.getMoveDistance();
            if (moveDistance > 0) {
                str += ",约" + moveDistance + "米";
            }
        }
        holder.lostTv.setText(str);
    }

    /**
     * 有打卡，无有效位置
     */
    private void setNoAddress(TrackBean bean, Holder holder) {
        // Reuses the lost layout with a fixed label instead of a duration.
        holder.itemLay.setVisibility(View.GONE);
        holder.moveLay.setVisibility(View.GONE);
        holder.lostLay.setVisibility(View.VISIBLE);
        if (bean.getStartTime() != 0) {
            SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
            String startTime = sdf.format(new Date(bean.getStartTime()));
            holder.lostTimeTv.setText(startTime);
        }
        holder.lostTv.setText("无位置打卡");
    }

    /**
     * 移动轨迹
     */
    private void setMove(TrackBean bean, Holder holder) {
        holder.itemLay.setVisibility(View.GONE);
        holder.moveLay.setVisibility(View.VISIBLE);
        holder.lostLay.setVisibility(View.GONE);
        if (bean.getStartTime() != 0) {
            SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
            String startTime = sdf.format(new Date(bean.getStartTime()));
            holder.moveTimeTv.setText(startTime);
        }
        String str = "移动";
        if (bean.getEndTime() != 0) {
            long startTime = bean.getStartTime();
            long endTime = bean.getEndTime();
            // Same duration arithmetic as setLost, e.g. 3,660,000 ms gives 3660 s, so "移动1小时1分钟".
            long time = (endTime - startTime) / 1000;
            long hour = time % (3600 * 24) / 3600;
            long minute = time % 3600 / 60;
            if (hour > 0) {
                str += hour + "小时";
            }
            if (minute > 0) {
                str += minute + "分钟";
            }
            double moveDistance = bean.getMoveDistance();
            if (moveDistance > 0) {
                // Floors then strips ".0": 1234.7 becomes 1234.0 and then "1234".
                String meters = ((Math.floor(moveDistance))+"").replace(".0", "");
                str += ",约" + meters + "米";
            }
        }
        holder.moveTv.setText(str);
    }

    /**
     * 停留
     */
    private void setStay(TrackBean bean, Holder holder) {
        holder.itemLay.setVisibility(View.VISIBLE);
        holder.moveLay.setVisibility(View.GONE);
        holder.lostLay.setVisibility(View.GONE);
        // Made visible first so that only a missing start time hides it below.
        holder.startTimeLay.setVisibility(View.VISIBLE);
        holder.endTimeLay.setVisibility(View.INVISIBLE);
        if (bean.getStartTime()>0) {
        	SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
        	String startTime = sdf.format(new Date(bean.getStartTime()));
        	holder.startTimeTv.setText(startTime);
		}else {
			holder.startTimeLay.setVisibility(View.INVISIBLE);
		}
        // Equal start and end times mean a single-point stay, so no separate end time is shown.
        if (bean.getEndTime()>0 && bean.getEndTime()!=bean.getStartTime()) {
        	SimpleDateFormat sdf = DateFormatUtil.SHORT_TIME;
        	String endTime = sdf.format(new Date(bean.getEndTime()));
        	holder.endTimeTv.setText(endTime);
        	holder.endTimeLay.setVisibility(View.VISIBLE);
		}
        
        // The title is shown whenever present, independent of end time.
        if (!StringUtil.isEmpty(bean.getTitle())) {
        	holder.stayTitle.setVisibility(View.VISIBLE);
        	holder.stayTitle.setText(bean.getTitle());
		}
        // The address and its click handler are only set for a finished stay; getCheckList is used
        // without a null check here.
        if (bean.getEndTime()>0 && !StringUtil.isEmpty(bean.getAddress())) {
        	holder.stayAddress.setText(bean.getAddress());
        	holder.stayAddress.setVisibility(View.VISIBLE);
        	holder.stayAddress.setOnClickListener(new AddressOnclick(bean));
        	ArrayList<CheckModul> checkList = bean.getCheckList();
        	// A single check with zero duration hides both title and address unless that check's
        	// type is 2.
        	if (checkList.size() == 1 && bean.getEndTime()==bean.getStartTime()) {
        		if (checkList.get(0).getType()!=2) {
        			holder.stayTitle.setVisibility(View.GONE);
                	holder.stayAddress.setVisibility(View.GONE);
    			}
			}
		}
        // For an open stay the whole body is hidden when there are no checks or the first check
        // has type 2.
        if (bean.getEndTime()<=0) {
            ArrayList<CheckModul> checkList = bean.getCheckList();
            if (checkList!=null && checkList.size()>0) {
                if (checkList.get(0).getType() == 2) {
                    holder.body.setVisibility(View.GONE);
                }
            }else {
            	holder.body.setVisibility(View.GONE);
            }
            
        }
        // Same nested-list handling as setWork.
        if (bean.getWorkList() != null && bean.getWorkList().size() > 0) {
        	WorkListAdapter adapter = new WorkListAdapter(mContent,bean.getWorkList(),bean);
        	holder.workListViwe.setAdapter(adapter);
        	holder.workListViwe.setVisibility(View.VISIBLE);
        } else {
        	holder.workListViwe.setAdapter(null);
        }
    }

    /**
     * Looks up each row's views once per inflation and fixes their sizes, so recycled rows skip
     * findViewById.
     */
    private class Holder {
        LinearLayout body;
        LinearLayout topLineLay;
        RelativeLayout lineBlank;
        RelativeLayout itemLay;
        
        RelativeLayout startTimeLay;// 开始打卡时间
        RelativeLayout endTimeLay;// 结束打卡时间
        LinearLayout contentLay;// 打卡内容Layout
        LinearLayout moveLay;// 移动样式
        RelativeLayout moveTimeLay;// 移动打卡时间
        LinearLayout lostLay;// 失联样式
        RelativeLayout lostTimeLay;// 失联打卡时间

        TextView stayTitle;// 工作记录标题
        TextView stayAddress;// 打卡地址
        TextView startTimeTv;
        TextView endTimeTv;
        TextView moveTimeTv;
        TextView moveTv;
        TextView lostTimeTv;
        TextView lostTv;
        ForScrollListView workListViwe;

        public Holder(View view) {
            body = (LinearLayout) view
                    .findViewById(R.id.track_list_item);
            topLineLay = (LinearLayout) view
                    .findViewById(R.id.work_tack_item_top_line_lay);
            lineBlank = (RelativeLayout) view
                    .findViewById(R.id.work_tack_item_blank);
            itemLay = (RelativeLayout) view
                    .findViewById(R.id.work_tack_item_body_lay);
            startTimeLay = (RelativeLayout) view
                    .findViewById(R.id.work_tack_item_starttime);
            endTimeLay = (RelativeLayout) view
                    .findViewById(R.id.work_tack_item_endtime);
            contentLay = (LinearLayout) view
                    .findViewById(R.id.work_tack_content_lay);
            moveLay = (LinearLayout) view
                    .findViewById(R.id.work_tack_move_lay);
            moveTimeLay = (RelativeLayout) view
                    .findViewById(R.id.work_tack_move_time_lay);
            lostLay = (LinearLayout) view
                    .findViewById(R.id.work_tack_lost_lay);
            lostTimeLay = (RelativeLayout) view
                    .findViewById(R.id.work_tack_lost_time_lay);

            stayTitle = (TextView) view
                    .findViewById(R.id.work_tack_stay_title);
            stayAddress = (TextView) view
                    .findViewById(R.id.work_tack_stay_address);
            startTimeTv = (TextView) view
                    .findViewById(R.id.work_tack_item_starttime_tv);
            endTimeTv = (TextView) view
                    .findViewById(R.id.work_tack_item_endtime_tv);
            moveTimeTv = (TextView) view
                    .findViewById(R.id.work_tack_move_time_tv);
            moveTv = (TextView) view.findViewById(R.id.work_tack_move_tv);
            lostTimeTv = (TextView) view
                    .findViewById(R.id.work_tack_lost_tiem_tv);
            lostTv = (TextView) view.findViewById(R.id.work_tack_lost_tv);
            workListViwe = (ForScrollListView) view.findViewById(R.id.work_list_view);
            
            // Every time box is 12% of layoutW wide and 0.53 of that high. With layoutW 1080:
            // width (int)129.6 = 129, height (int)68.688 = 68.
            android.view.ViewGroup.LayoutParams lp1 = lineBlank
                    .getLayoutParams();
            lp1.width = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12);

            android.view.ViewGroup.LayoutParams lp2 = startTimeLay
                    .getLayoutParams();
            lp2.width = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12);
            // Same params object as lp2, so width and height both land on startTimeLay.
            android.view.ViewGroup.LayoutParams lp3 = startTimeLay
                    .getLayoutParams();
            lp3.height = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12 * 0.53);

            android.view.ViewGroup.LayoutParams lp4 = endTimeLay
                    .getLayoutParams();
            lp4.width = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12);
            android.view.ViewGroup.LayoutParams lp5 = endTimeLay
                    .getLayoutParams();
            lp5.height = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12 * 0.53);

            android.view.ViewGroup.LayoutParams lp6 = moveTimeLay
                    .getLayoutParams();
            lp6.width = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12);
            android.view.ViewGroup.LayoutParams lp7 = moveTimeLay
                    .getLayoutParams();
            lp7.height = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12 * 0.53);

            android.view.ViewGroup.LayoutParams lp8 = lostTimeLay
                    .getLayoutParams();
            lp8.width = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12);
            android.view.ViewGroup.LayoutParams lp9 = lostTimeLay
                    .getLayoutParams();
            lp9.height = (int) (WorkTrackAdapter.this.lp.layoutW * 0.12 * 0.53);
            
            
            // With layoutW 1080 the content area is at least (int)140.4 = 140 pixels high.
            contentLay.setMinimumHeight((int) (WorkTrackAdapter.this.lp.layoutW * 0.13));
            // Zero divider height so nested work entries sit flush.
            workListViwe.setDividerHeight(0);

        }

    }

    /**
     * Captures the bean at bind time, so each tap opens the location of the row it was attached
     * to.
     */
    private class AddressOnclick implements View.OnClickListener {
    	TrackBean bean;
    	
		public AddressOnclick(TrackBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			LocationViewActivityIntent intent = new LocationViewActivityIntent();
			ArrayList<CheckModul> checkList = bean.getCheckList();
			// With no checks the tap does nothing; otherwise the first check supplies the
			// coordinates, with radius 0 and from-type 5.
			if (checkList!=null && checkList.size()>0) {
				CheckModul modul = checkList.get(0);
				intent.setLat(modul.getLat());
				intent.setLng(modul.getLng());
				intent.setRadius(0);
				intent.setAddr(bean.getAddress()); 
				intent.setFromPush(false);  
				intent.setFromType(5);
				// The context from the constructor is cast here, so a different host activity
				// would throw ClassCastException.
				intent.startActivityWithAnimation((WorkTrackActivity)mContent);
			}
		}

    }
}
