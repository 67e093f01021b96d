/*
 * Shows one message or notice inside a scrolling layout inflated from activity_msg_notify_detail.
 * The constructor inflates and attaches the layout first. initView then looks up the text views
 * and hides or shows the title block by type. Only after that does setDetailText fill them, so the
 * views must be found before any text is set. Content text is widened with ToSBC and then passed
 * through stringFilter, which turns selected full-width punctuation back into ASCII with a
 * trailing space.
 */
package com.cyvonia.cam.android.phone.msgnotify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.msgnotify.model.MsgOrNotifyEntity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.BodyBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgOrNotifyDetailView extends BodyBase{
		
	/**
	 * Root of the inflated layout; every child view is looked up through it, so it must be set
	 * before initView runs.
	 */
	private ScrollView body = null;	
	
	private TextView notifyTitleTextView;
	private TextView divideTextView;
	private TextView createTimeTextView;
	private TextView contentTextView;
	private TextView senderTextView;
	private TextView senderTimeTextView;

	public MsgOrNotifyDetailView(Context context,int type,MsgOrNotifyEntity entity) {
		super(context);

		body = (ScrollView) LayoutInflater.from(context).inflate(
				R.layout.activity_msg_notify_detail,
				null);

		addView(body, Helper.fillparent);

		initView(type);
		setDetailText(type, entity);
	}

	/**
	 * A type other than 1 or 2 leaves the title, divider and create-time views at whatever
	 * visibility the layout gives them.
	 */
	private void initView(int type) {
		notifyTitleTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_title);
		divideTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_divide);
		createTimeTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_createtime);
		contentTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_content);
		senderTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_sender);
		senderTimeTextView = (TextView)body.findViewById(R.id.msg_notify_detail_body_sendertime);

		// 1: message, 2: notice
		if(type == 1){
			notifyTitleTextView.setVisibility(View.GONE);
			divideTextView.setVisibility(View.GONE);
			createTimeTextView.setVisibility(View.GONE);
		}else if(type == 2){
			notifyTitleTextView.setVisibility(View.VISIBLE);
			divideTextView.setVisibility(View.VISIBLE);
			createTimeTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDetailText(int type,MsgOrNotifyEntity entity){

		// Title and relative create time are filled only for notices; for messages those views are
		// hidden and keep their layout text.
		if(type == 2){
			notifyTitleTextView.setText(entity.getTitle());
			createTimeTextView.setText(DatePeriodUtil.getFriendlyDate(entity.getCreateTime(), true));
		}
		
		// Blank or null content leaves the content view untouched, which also keeps ToSBC from
		// being called on null.
		if(!isEmpty(entity.getContent())){
		contentTextView.setText(stringFilter(ToSBC(entity.getContent())));
		}		
		senderTextView.setText(entity.getSender());
		senderTimeTextView.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(entity.getCreateTime()));	
	}

	@Override
	public void doAsyncTask() {

	}

	/**
	 * 把全角转换为半角
	 */
	public static String ToDBC(String input) {
		// Reverses ToSBC: the ideographic space 12288 becomes an ASCII space, and 65281..65374
		// shift down by 65248 to 33..126, so 65313 becomes 65 ('A').
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 把半角转换为全角
	 */
	public String ToSBC(String input) {
		// An ASCII space becomes 12288 and each printable ASCII char 33..126 shifts up by 65248,
		// so 'A' (65) becomes 65313 and '!' (33) becomes 65281; control chars and non-ASCII text
		// are kept as they are.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127 && c[i] > 32)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}
	
	/**
	 * 过滤特殊字符
	 */
	public static String stringFilter(String str) {
		// Runs on ToSBC output, so an input '!' arrives here as '！' and leaves as '! '. None of
		// the replaced full-width chars are regex metacharacters, so each replaceAll acts as a
		// plain substitution.
		str = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "! ").replaceAll("：", ": ")
				.replaceAll("；", "; ").replaceAll("（", "(")
				.replaceAll("）", ")").replaceAll("？", "? ")
				.replaceAll("，", ", ").replaceAll("。", "。 ");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
	
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so content made only of spaces is never shown.
		return str == null || str.trim().length() == 0;
	}

}
