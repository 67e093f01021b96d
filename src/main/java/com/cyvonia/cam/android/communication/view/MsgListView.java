package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvonia.cam.android.phone.util.xlistview.XListView;

/**
 * 聊天消息列表：下拉加载更早的消息（IXListViewListener.onRefresh），新消息到来时停在底部。
 */
public class MsgListView extends XListView {

	public MsgListView(Context context) {
		super(context);
		init();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}
}
