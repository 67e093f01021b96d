/*
 * Builds a centred, non-cancelable-on-outside-touch dialog from one inflated layout, with a title,
 * a message or edit box, a staff list, an optional custom view and up to three buttons. The
 * constructor finds every child view once, and the setters work on those cached views, so they may
 * be called in any order before showDialog. Most setters return the dialog for chaining, and
 * several also switch visibility: filling the message or edit box hides the title icon and shows
 * the title line. showDialog attaches the layout, sizes the window and shows it. getEditText and
 * getStaffList read back what the user typed and the list built by setList.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.videomeeting.adapter.InviteRenameAdapter;

import java.util.ArrayList;

/**
 * 自定义Dialog(只包括标题和内容部分布局)
 * 
 */
public class InviteRenameDialog extends Dialog {

	private Context mContext;
	private View mView;
	private RelativeLayout allRelativeLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout bodyView;

	private ImageView titleIconImageView;
	private TextView titleTextView;
	private TextView bodyTextView;
	private EditText bodyEditText;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	public static final String TITLE = "title";
	public static final String PIC = "pic";
	private TextView titleLineView;
	private ListView bodyListView;
	private ArrayList<Staff> staffs;

	public InviteRenameDialog(Context context) {
		// Views are inflated here, so setters work right away, but the layout is only attached to
		// the window in showDialog.
		super(context, R.style.Dialog);
		this.mContext = context;
		this.setCanceledOnTouchOutside(false);
		initViews();
	}

	/**
	 * Width is four fifths of the screen width, e.g. 1080 px gives 864 px. Multiplying before
	 * dividing matters, because in integer math 4 / 5 alone is 0.
	 */
	private void initDialogSize() {
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = d.widthPixels * 4 / 5;
		getWindow().setAttributes(attr);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		// With a null parent, the root's layout_* attributes from XML are not applied; the window
		// size comes from initDialogSize instead.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_invite_rename, null);

		titleIconImageView = (ImageView) mView
				.findViewById(R.id.dialog_bluetitle_title_icon);
		titleTextView = (TextView) mView
				.findViewById(R.id.dialog_bluetitle_title_text);
		titleLineView = (TextView) mView
				.findViewById(R.id.dialog_bluetitle_title_line);

		bodyView = (LinearLayout) mView
				.findViewById(R.id.dialog_bluetitle_body_layout);

		positiveButton = (Button) mView
				.findViewById(R.id.dialog_bluetitle_button_positive);
		negativeButton = (Button) mView
				.findViewById(R.id.dialog_bluetitle_button_negative);
		neutralButton = (Button) mView
				.findViewById(R.id.dialog_bluetitle_button_neutral);
		bodyTextView = (TextView) mView
				.findViewById(R.id.dialog_bluetitle_body_text);
		bodyEditText = (EditText) mView
				.findViewById(R.id.dialog_bluetitle_body_et);
		bodyListView = (ListView) mView
				.findViewById(R.id.dialog_bluetitle_body_listview);
		titleLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_title);
		bottomLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_bottom);
		allRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_space);

	}

	/**
	 * 设置对话框背景
	 */
	public void setBackGround(int resid) {
		// The same resource is applied to the root, the body and the button bar.
		mView.setBackgroundResource(resid);
		bodyView.setBackgroundResource(resid);
		bottomLayout.setBackgroundResource(resid);
	}

	public void setPositiveButtonBg(int resid) {
		positiveButton.setBackgroundResource(resid);
	}

	public void setNegativeButtonBg(int resid) {
		negativeButton.setBackgroundResource(resid);
	}

	/**
	 * 设置标题
	 * 
	 */
	public InviteRenameDialog setTitle(int icon, String text, int textSize,
			int textColor) {
		// -1 is a sentinel for icon, colour and size that leaves the layout's default in place.
		// textColor is a colour resource id, and textSize is in sp, as TextView.setTextSize(float)
		// uses.
		if (icon != -1) {
			titleIconImageView.setImageResource(icon);
		}
		titleTextView.setText(text);
		if (textColor != -1)
			titleTextView.setTextColor(mContext.getResources().getColor(
					textColor));
		if (textSize != -1)
			titleTextView.setTextSize(textSize);
		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public InviteRenameDialog setTitle(String text) {
		titleTextView.setText(text);
		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public InviteRenameDialog setTitleById(int id) {

		titleTextView.setText(mContext.getResources().getString(id));

		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public void setIconInvisible() {
		titleIconImageView.setVisibility(View.GONE);
	}

	/**
	 * 设置内容
	 * 
	 */
	public InviteRenameDialog setMessage(String message, int textSize,
			int textColor) {
		titleIconImageView.setVisibility(View.GONE);
		titleLineView.setVisibility(View.VISIBLE);
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		bodyTextView.setTextColor(mContext.getResources().getColor(textColor));
		bodyTextView.setTextSize(textSize);
		return this;
	}

	/**
	 * 设置内容
	 * 
	 */
	public InviteRenameDialog setMessage(String message) {
		titleIconImageView.setVisibility(View.GONE);
		titleLineView.setVisibility(View.VISIBLE);
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		return this;
	}

	/**
	 * 设置输入框
	 */
	public InviteRenameDialog setEditText(String message) {
		titleIconImageView.setVisibility(View.GONE);
		titleLineView.setVisibility(View.VISIBLE);
		bodyEditText.setVisibility(View.VISIBLE);
		bodyEditText.setText(message);
		// This places the cursor after the last character, e.g. "abc" puts it at index 3. The
		// guard skips the call when StringUtil.isEmpty reports the text empty.
		if (!StringUtil.isEmpty(message))
			bodyEditText.setSelection(message.length());
		return this;
	}

	public String getEditText() {
		return bodyEditText.getText().toString();
	}

	/**
	 * 设置确定按钮,
	 * 
	 */
	public InviteRenameDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(text);
		return this;
	}

	public void setPositiveButtonBgRose() {
		positiveButton.setBackgroundResource(R.drawable.btn_rose_red_bg_x);
	}

	public void setPositiveButtonHeigth(int dp) {
		// The value is stored as the layout height, which Android reads in pixels.
		positiveButton.getLayoutParams().height = dp;
	}

	public void setNegativeButtonHeigth(int dp) {
		negativeButton.getLayoutParams().height = dp;
	}

	/**
	 * 设置确定按钮,
	 * 
	 */
	public InviteRenameDialog setPositiveButton(int id,
			View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(mContext.getResources().getString(id));

		return this;
	}

	private void initPositiveButton(View.OnClickListener listener) {
		bottomLayout.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		// With a null listener the button simply dismisses the dialog on click.
		if (listener == null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else
			positiveButton.setOnClickListener(listener);
	}

	private void initNegativeButton(View.OnClickListener listener) {
		bottomLayout.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		// This follows the same null-listener rule as the positive button.
		if (listener == null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else
			negativeButton.setOnClickListener(listener);
	}

	/**
	 * 设置取消按钮
	 * 
	 */
	public InviteRenameDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(text);
		return this;
	}

	/**
	 * 设置取消按钮
	 * 
	 */
	public InviteRenameDialog setNegativeButton(int id,
			View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(mContext.getResources().getString(id));

		return this;
	}

	/**
	 * 设置第三个按钮
	 */
	public InviteRenameDialog setNeutralButton(String text,
			View.OnClickListener listener) {
		bottomLayout.setVisibility(View.VISIBLE);
		neutralButton.setVisibility(View.VISIBLE);
		neutralButton.setText(text);
		// The listener is set exactly as given, with no dismiss fallback.
		neutralButton.setOnClickListener(listener);

		return this;
	}

	/**
	 * 自定义View
	 */
	public InviteRenameDialog setView(View view) {
		// Each non-null view is appended to the body, so repeated calls stack views. A null view
		// changes nothing.
		if (view != null) {
			bodyView.addView(view);
			titleLineView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public void setList(ArrayList<String> ids) {
		// staffs keeps whatever VideoMeetUtil returns, so getStaffList may return null. When the
		// list is null or empty, no adapter is set.
		staffs = VideoMeetUtil.getStaffsByIds(ids);
		if (staffs != null && staffs.size() > 0) {
			bodyListView.setFadingEdgeLength(0);
			bodyListView.setCacheColorHint(0);
			// Lists of more than five staff get a fixed height from DensityUtil.dip2px(mContext,
			// 220). With five or fewer, the layout's own height stays.
			if (staffs.size() > 5) {
				bodyListView.getLayoutParams().height = DensityUtil.dip2px(
						mContext, 220);
			}
			InviteRenameAdapter adapter = new InviteRenameAdapter(mContext,
					staffs, bodyListView);
			bodyListView.setAdapter(adapter);
		}
	}

	public ArrayList<Staff> getStaffList() {
		return staffs;
	}

	/**
	 * The height is the sum of each item's measured height plus one divider between each pair. For
	 * example, 3 rows of 40 px with 1 px dividers give 120 + 2 = 122 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView,
			Adapter listAdapter) {
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 显示Dialog
	 */
	public void showDialog() {
		// The content must be set before initDialogSize, and the window attributes are applied
		// before show.
		this.setContentView(mView);
		initDialogSize();
		// Any Throwable from show() is caught and dropped, so the caller gets no signal when the
		// dialog fails to appear.
		try {
			this.show();

		} catch (Throwable e) {
		}
	}

}
