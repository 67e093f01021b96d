/*
 * Shows a single tappable function tile whose icon and action come from the supplied map. The
 * "icon_bg" entry gives the drawable and "type" selects the activity the tile opens. Clicking the
 * tile builds an Intent for that type and starts it from the context.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.activity.AuditListActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;

import java.util.HashMap;

public class FunctionView extends RelativeLayout {
	private RelativeLayout functionLay;
	private RelativeLayout body;
	private View line;
	private ImageView icon;
	private LayoutInflater inflater;
	private HashMap<String, Object> functionMap;
	private Context mContext;
	private CAMApp app;
	private LayoutProportion proportion;

	public FunctionView(Context context,
			HashMap<String, Object> FunctionHashMap, CAMApp app) {
		super(context);
		mContext = context;
		functionMap = FunctionHashMap;
		this.app = app;
		proportion = app.getProportion();
		initView();
		addView(body);
	}

	public void initView() {
		inflater = LayoutInflater.from(mContext);
		body = (RelativeLayout) inflater.inflate(R.layout.view_function, null);
		icon = (ImageView) body.findViewById(R.id.function_icon);
		functionLay = (RelativeLayout) body.findViewById(R.id.function_lay);
		line = body.findViewById(R.id.function_line);
		// Both "icon_bg" and "type" must be present as Integer values; a missing key fails with
		// NullPointerException on unboxing.
		icon.setImageResource((Integer) functionMap.get("icon_bg"));
		int type = (Integer) functionMap.get("type");
		functionLay.setOnClickListener(new FunctionOnclic(type));
	}

	class FunctionOnclic implements OnClickListener {
		int type;

		public FunctionOnclic(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Types 0 and 1 open the same activity and differ only in the boolean "myAttend"
			// extra; any other type leaves the intent with no target class.
			switch (type) {
			case 0:
				// 我的考勤
				intent.setClass(mContext, AttendActivity.class);
				intent.putExtra("myAttend", true);
				break;
			case 1:
				// 考勤查询
				intent.setClass(mContext, AttendActivity.class);
				intent.putExtra("myAttend", false);
				break;
			case 2:
				// 待审批
				intent.setClass(mContext, AuditListActivity.class);
				break;
			case 3:
				// 请假
				intent.setClass(mContext, LeaveFilterActivity.class);
				break;
			case 4:
				// 加班
				intent.setClass(mContext, OvertimeFilterActivity.class);
				break;
			case 5:
				// 出差
				intent.setClass(mContext, BusinessActivity.class);
				break;
			default:
				break;
			}
			mContext.startActivity(intent);
			// The slide-left transition is applied only when the host is a CheckedActivity; other
			// hosts keep their default animation.
			if(mContext instanceof CheckedActivity){
				((CheckedActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

		}
	}
}
