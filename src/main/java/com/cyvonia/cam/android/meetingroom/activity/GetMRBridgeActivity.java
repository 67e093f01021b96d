/*
 * Looks up all meeting rooms and then moves on to one of two booking screens, acting only as a
 * pass-through. onCreate shows a waiting overlay and starts MRBookTask.getAllRooms, which reports
 * back through roomlistHandler. A success message (what 0) carrying a non-empty room list opens
 * MRBookByTimeActivity with that list. An empty list, or an error message (what 2), opens
 * MeetBookNoMrActivity instead. Either route finishes this activity.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * Loads the meeting rooms, then opens booking by room or booking without a room.
 */
public class GetMRBridgeActivity extends BaseWatcherActivity{
	
	private RelativeLayout baffleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videomeetpush);
		initView();
		// roomlistHandler is a field initializer, so it already exists when the task receives it
		// here.
		new MRBookTask(this, roomlistHandler, null).getAllRooms();
	}

	private void initView() {
		View temp = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) temp.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(temp);
		// The overlay stays up until the first message reaches the handler.
		Helper.waitingOn(baffleLayout);
	}
	
	private Handler roomlistHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// The overlay is hidden before the switch, so every message code clears it, including
			// unknown ones.
			baffleLayout.setVisibility(View.GONE);
			switch (msg.what) {
            case 0:
              	ArrayList<MRBookBean> beanList = (ArrayList<MRBookBean>)msg.obj;
              	// For example, three rooms open the by-time booking screen with the list, while
              	// zero rooms fall through to booking without a room.
              	if (beanList.size()>0) {
              		intoMRBook(beanList);
				} else {
					intoMeetBook();
				}
              	break;
            case 2:
            	String errorStr = (String)msg.obj;
            	// A null or empty error text skips the toast, but the screen still falls back to
            	// room-less booking.
            	if (!TextUtils.isEmpty(errorStr)) {
            		T.showShort(CAMApp.getInstance(), errorStr);
				}
            	intoMeetBook();
            	break;
            // Any other code leaves this activity open with no overlay and no navigation.
            default:
                break;
            }
			return true;
		}
	});
	
	private void intoMRBook(ArrayList<MRBookBean> beanList) {
		Intent intent = new Intent(this, MRBookByTimeActivity.class);
		// An ArrayList goes through the Serializable overload of putExtra.
		intent.putExtra("extra_mrs", beanList);
		startActivity(intent);
		// Finishing here keeps the bridge out of the back stack, so back from the booking screen
		// skips it.
		finish();
	}
	
	private void intoMeetBook() {
		startActivity(new Intent(this, MeetBookNoMrActivity.class));
		finish();
	}
}
