/*
 * Lets the user write a comment or a reply, mention staff in it, and submit the text with the
 * mention positions. Typing '@' or tapping the @ button opens SelectStaffActivity. Each Staff
 * returned is inserted as a coloured MyTextSpan that stores the staff id and the text the span
 * should cover. The text watcher, the touch and click listeners and getStaff all read these spans
 * from the editor, which is the only store of mentions. Sending shows baffleLayer and runs
 * SubmitCommentTask; submitHandler hides the overlay, clears the isClick guard and, on success,
 * finishes with RESULT_OK.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.bean.MyTextSpan;
import com.cyvonia.cam.android.customform.bean.UnSpanText;
import com.cyvonia.cam.android.customform.task.SubmitCommentTask;
import com.cyvonia.cam.android.customform.util.EmojiFilter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送评论
 * 
 */

public class SendCommentActivity extends NavigationBaseActivity {

	private String id = null;
	private CAMApp app;
	private RelativeLayout btnLay,commentBody;
	public static final int SELECT_STAFF = 0;
	private EditText editText;

	private Button sendBtn;
	/**艾特的按钮**/
	private TextView selectBtn;
	/**艾特别人**/
	private boolean enterAt;
	private LayoutProportion lp;
	private EdtTextWatcher edtTextWatcher;
	/**评论类别**/
	private String typeId = null;
	private String titleStr;
	/**评论id，不为空时为回复**/
	private String commentId = null;
	/**回复某条评论的id**/
	private String replyCommentId = null;
	private String staffName;
	/**
	 * Blocks a second submit until submitHandler resets it; it is also reset when the text is
	 * empty.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// id and typeid go to the submit task. title names the kind of text, commentid only
		// decides the reply title, replycommentId is sent with the comment, and staffname sets the
		// hint.
		id = getIntent().getStringExtra("id");
		typeId =getIntent().getStringExtra("typeid");
		titleStr = getIntent().getStringExtra("title");
		commentId = getIntent().getStringExtra("commentid");
		replyCommentId =  getIntent().getStringExtra("replycommentId");
		staffName = getIntent().getStringExtra("staffname");
		edtTextWatcher = new EdtTextWatcher();
		initView();
		initTitle();
		initEvent();
	}

	private void initEvent() {
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SendCommentActivity.this, SelectStaffActivity.class);
				startActivityForResult(intent, SELECT_STAFF);
			}
		});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The click listener does the same: both keep the caret out of a mention by
				// calling setSelectAt.
				int index = editText.getSelectionEnd();
				setSelectAt(index);
				// Returning false lets the editor handle the touch normally.
				return false;
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionEnd();
				setSelectAt(index);
			}
		});
		editText.addTextChangedListener(edtTextWatcher);// 输入监听
		// EmojiFilter becomes the editor's only input filter, replacing any filters it had before.
		InputFilter[] filter = {new EmojiFilter()};// 过滤表情
		editText.setFilters(filter);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isClick == true)
					return;
				isClick = true;
				String replyMsg = editText.getText().toString();
				if (replyMsg.length() <= 0) {
					T.show(SendCommentActivity.this, "请输入" + titleStr);
					isClick = false;
					return;
				}
				// Mentions are read from the spans at send time, so getStaff reflects the text as
				// it stands now.
				baffleLayer.setVisibility(View.VISIBLE);
				new SubmitCommentTask(SendCommentActivity.this, submitHandler,
						null).exe(id, typeId, replyCommentId , replyMsg,getStaff());
			}
		});
	}

	/**
	 * If index lies inside a mention span or on either of its edges, the caret jumps to the span's
	 * end; for example, with a span over 3..6, a tap at 3 or 4 puts the caret at 6. Only the first
	 * matching span is used.
	 */
	private void setSelectAt(int index) {
		Editable editable = editText.getText();
		int textLength = editText.getText().length();
		MyTextSpan[] tmpSpans = editable.getSpans(0, textLength, MyTextSpan.class);
		for (MyTextSpan span : tmpSpans) {
			int spanStart = editText.getText().getSpanStart(span);
			int spanEnd = editText.getText().getSpanEnd(span);
			if(index >= spanStart && index <= spanEnd){
				editText.setSelection(spanEnd);
				break;
			}
		}
	}

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is success and closes the screen with RESULT_OK; code 2 shows the error text
			// in msg.obj. Every code hides the overlay and re-enables sending.
			switch (msg.what) {
			case 0: {
				T.show(SendCommentActivity.this,
						"发送成功");
				setResult(RESULT_OK);
				finish();
			}
				break;
			case 2:
				T.show(SendCommentActivity.this,
						 (String) msg.obj);
				break;
			}
			baffleLayer.setVisibility(View.GONE);
			isClick = false;
			super.handleMessage(msg);
		}
	};

	private void initTitle() {
		// Falls back to the word for comment. A non-empty commentid makes the title "reply …",
		// otherwise it is "add …"; a staffname makes the hint "reply <name>".
		if (StringUtil.isEmpty(titleStr)) {
			titleStr = "评论";
		}
		if (!StringUtil.isEmpty(commentId))
			title.setText("回复" + titleStr);
		else
			title.setText("添加" + titleStr);
		backText.setText("返回");

		if(!StringUtil.isEmpty(staffName))
			editText.setHint("回复" + staffName); 
		else
			editText.setHint("请输入" + titleStr); 
	}

	private void initView() {
		commentBody = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_customform_comment, null);
		body.addView(commentBody,Helper.fillparent);
		btnLay = (RelativeLayout) commentBody.findViewById(R.id.add_comment_bottom_lay);
		sendBtn = (Button) commentBody.findViewById(R.id.send_comment_btn);
		selectBtn = (TextView) commentBody.findViewById(R.id.comment_select_staff_tv);
		editText = (EditText) commentBody.findViewById(R.id.comment_edit);
		editText.requestFocus();

		selectBtn.setText("@");
		// The bottom bar is twice the height of the send button.
		btnLay.getLayoutParams().height = lp.submitH * 2;

		sendBtn.getLayoutParams().height = lp.submitH;
		sendBtn.getLayoutParams().width = lp.submitW;
	}

	/**
	 *添加艾特Span
	 * 
	 * @param staff
	 */

	public void addAtSpan(Staff staff) {
		// When enterAt is set, the user has already typed '@', so only the name is inserted and
		// the span start moves back one more character to cover that '@'. Example: with "hi @",
		// the caret at 4 and name Li, inserting "Li" puts the caret at 6, start = 6 - (2 + 1) = 3,
		// and the span covers "@Li". Without enterAt, "@Li" is inserted and start = end - 3.
		StringBuilder sb = new StringBuilder();
		String showText = "@"+staff.getName();
		sb.append(enterAt ? staff.getName() : "@" + staff.getName());
		boolean enterAttemp = enterAt;
		int index = editText.getSelectionStart();
		editText.getText().insert(index, sb);
		Spannable spannable = new SpannableString(editText.getText());
		int start = editText.getSelectionEnd()- (enterAttemp ? sb.toString().length() + 1 : sb.toString().length());
		int end = editText.getSelectionEnd();
		UnSpanText unSpanText = new UnSpanText(start, end, showText);
		makeSpan(spannable, unSpanText,staff.getId());
		// Cleared after the first staff, so when several staff come back from one typed '@', only
		// the first uses it and the rest get their own '@'.
		enterAt = false;
		// The editor text is replaced by the spanned copy, and the caret is set after the new
		// mention.
		editText.setText(spannable);
		editText.setSelection(end);
	}

	/**
	 * 获取到艾特的人员的id和当前的位置
	 * 
	 * @return
	 */
	public JSONArray getStaff() {
		// Builds one JSON object with staffid, startindex and endindex for each mention whose
		// covered text still equals its stored showText; a mention whose text was edited is left
		// out. On any exception, the objects gathered so far are returned.
		JSONArray result=new JSONArray();
		try {
			MyTextSpan[] tmpspans = editText.getText().getSpans(0, editText.getText().length(), MyTextSpan.class);
			StringBuilder mSBuilder = new StringBuilder();
			for (MyTextSpan myTextSpan : tmpspans) {
				JSONObject object=new JSONObject();
				int spanStart = editText.getText().getSpanStart(myTextSpan);
				int spanEnd = editText.getText().getSpanEnd(myTextSpan);
				String showText = editText.getText().toString().substring(spanStart, spanEnd);
				if (showText.equals(myTextSpan.getShowText())) {
					object.put("staffid",myTextSpan.userId);
					object.put("startindex",spanStart);
					object.put("endindex",spanEnd);
					result.put(object);
				}
			}
			if (!TextUtils.isEmpty(mSBuilder.toString())) {
				mSBuilder.deleteCharAt(mSBuilder.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return result;
	}

	private void makeSpan(Spannable spannable, UnSpanText text, String compUser) {
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after the mention out of
		// the span.
		int bFormtColor = Color.parseColor("#299dfc");// 颜色板
		MyTextSpan span = new MyTextSpan(bFormtColor);
		span.userId = compUser;
		span.showText = text.returnText;
		spannable.setSpan(span, text.start, text.end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enabled on every result, because typing '@' disabled the editor while the picker was
		// open; a cancelled pick leaves the '@' as plain text.
		editText.setEnabled(true);
		if (resultCode != RESULT_OK) {
			return;
		} else {
			if (requestCode == SELECT_STAFF) {
				// Each selected Staff becomes a mention inserted at the caret, in list order.
				ArrayList<Staff> atlist = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (atlist != null && atlist.size() > 0) {
					for (Staff at : atlist) {
						addAtSpan(at);
					}
				}
			}
		}
	}

	private class EdtTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reset on every change, so enterAt is true only between a typed '@' and the next
			// edit.
			enterAt = false;// s当前editText，start:当前光标位置,before:删除了字符串的长度，为0
							// count：增加了字符串的长度为1
			if (before == 1 && count == 0) {// 表示删除,从键盘删除
				MyTextSpan[] tmpspans = editText.getText().getSpans(0,
						editText.getText().length(), MyTextSpan.class);
				for (MyTextSpan span : tmpspans) {
					int spanEnd = editText.getText().getSpanEnd(span);
					if (spanEnd == start) {// 是否是删除位置
						String spanText = span.getShowText();
						if (!s.toString().substring(editText.getText().getSpanStart(span), spanEnd).equals(spanText)) {
							editText.getText().delete(
									editText.getText().getSpanStart(span),
									editText.getText().getSpanEnd(span));
							break;
						}
					}

				}
			} else if (before == 0 && count == 1) {// 从键盘添加
				try {
					// The inserted character is at start. When it is '@', the editor is disabled
					// and the picker opened, and addAtSpan later builds the mention on that '@'.
					CharSequence s1 = s.subSequence(start, start + 1);
					if ("@".equals(s1.toString())) { // 变成艾特
						enterAt = true;
						editText.setEnabled(false);
						Intent intent = new Intent();
						intent.setClass(SendCommentActivity.this,SelectStaffActivity.class);
						startActivityForResult(intent, SELECT_STAFF);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int selection = editText.getSelectionStart();
		}
	}
	/**
	 * Classifies one UTF-16 unit: true for control characters below 0x20 other than NUL, tab, LF
	 * and CR, and for every unit above 0xD7FF, which includes surrogate halves.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return ((codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) && (codePoint != 0xD)
				&& ((codePoint < 0x20) || (codePoint > 0xD7FF)))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || (codePoint >= 0x10000);
	}
}
