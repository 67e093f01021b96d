package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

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

	/** 聊天列表的回调: 下拉加载、是否停在最底部（不关心底部的列表可不实现） */
	public interface IXListViewListener extends XListView.IXListViewListener {
		default void updateBottom(boolean isBottom) {
		}
	}

	private IXListViewListener msgListener;

	public void setXListViewListener(IXListViewListener l) {
		super.setXListViewListener(l);
		msgListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (msgListener != null) {
			msgListener.updateBottom(firstVisibleItem + visibleItemCount >= totalItemCount);
		}
	}
}
