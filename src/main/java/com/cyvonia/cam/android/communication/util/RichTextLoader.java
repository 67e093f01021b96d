package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

/**
 * 图文混排消息的显示: 文字(含表情)中按位置插入图片, 点击图片向handler发送 what 200(obj为MessageSpan, data中"msg")
 */
public class RichTextLoader {

	public static final int CLICK_IMAGE = 200;

	private Context context;
	private TextView textView;
	private String text;
	private ArrayList<RichTextImage> images;
	private Handler handler;
	private ChatMessage chatMessage;

	public RichTextLoader(Context context, TextView textView, String text, ArrayList<RichTextImage> images,
			Handler handler, ChatMessage chatMessage) {
		this.context = context;
		this.textView = textView;
		this.text = text == null ? "" : text;
		this.images = images == null ? new ArrayList<RichTextImage>() : images;
		this.handler = handler;
		this.chatMessage = chatMessage;
	}

	public void loadContent() {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				EmotionConvertUtil.convertNormalStringToSpannableString(context, text));
		int size = DensityUtil.dip2px(context, 80);
		// 从后往前插入, 前面图片的位置不受影响
		for (int i = images.size() - 1; i >= 0; i--) {
			RichTextImage image = images.get(i);
			int pos = Math.max(0, Math.min(image.pos, builder.length()));
			builder.insert(pos, "\uFFFC");
			Drawable drawable = context.getResources().getDrawable(R.drawable.common_loading3_0);
			drawable.setBounds(0, 0, size, size);
			final ImageSpan imageSpan = new ImageSpan(drawable, image.fileid);
			builder.setSpan(imageSpan, pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (handler == null) {
						return;
					}
					MessageSpan messageSpan = new MessageSpan();
					messageSpan.setObj(new Object[] { imageSpan });
					Message msg = handler.obtainMessage(CLICK_IMAGE, messageSpan);
					Bundle data = new Bundle();
					data.putSerializable("msg", chatMessage);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}, pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}
}
