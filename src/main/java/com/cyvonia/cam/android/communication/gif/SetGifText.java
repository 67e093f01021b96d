package com.cyvonia.cam.android.communication.gif;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.EmotionConvertUtil;

/**
 * 聊天文字中的表情显示; 列表滚动时lock, 停止后unlock并按可见范围(setLoadLimit)刷新
 */
public class SetGifText {

	private Context context;
	private boolean locked;
	private int loadStart;
	private int loadEnd = Integer.MAX_VALUE;

	public SetGifText(Context context) {
		this.context = context;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public void setLoadLimit(int start, int end) {
		loadStart = start;
		loadEnd = end;
	}

	/**
	 * @param key 该条文字的标识(发送时间+位置)
	 */
	public void setSpannableText(TextView textView, String content, String key, int position, ListView listView) {
		textView.setTag(key);
		if (locked && (position < loadStart || position > loadEnd)) {
			textView.setText(content);
			return;
		}
		textView.setText(EmotionConvertUtil.convertNormalStringToSpannableString(context, content));
	}
}
