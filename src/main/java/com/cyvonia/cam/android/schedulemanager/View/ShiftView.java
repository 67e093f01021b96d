package com.cyvonia.cam.android.schedulemanager.View;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.schedulemanager.adapter.SchedulingTabGridAdapter;
import com.cyvonia.cam.android.schedulemanager.model.WeekShiftModel;

/**
 * 排班表中一个班次一周的一行：第一格为班次名称，其后每天一格人员
 */
public class ShiftView extends LinearLayout {

	public ShiftView(Context context, WeekShiftModel weekShiftModel, int numColumns) {
		super(context);
		setOrientation(VERTICAL);
		GridView grid = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// 在外层滚动布局中展开全部内容
				super.onMeasure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		grid.setNumColumns(numColumns);
		grid.setAdapter(new SchedulingTabGridAdapter(context, null, weekShiftModel.getShiftModels()));
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
