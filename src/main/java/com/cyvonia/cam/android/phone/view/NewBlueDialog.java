/*
 * Builds a centered dialog from one inflated layout with a title row, a body area, an optional
 * remind line and up to three buttons. Setters fill in the title, message, custom view, item list
 * and buttons, and most return the dialog so calls can be chained; showDialog then attaches the
 * layout and sizes the window. Call order matters: title setters hide the separator line, while
 * setMessage, setView and the item setters show it, and the item setters hide the bottom bar that
 * button setters show again.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.HashMap;
import java.util.List;

public class NewBlueDialog extends Dialog {
	private Context mContext;
	private View mView;
	private ImageView titleIconImageView;
	private TextView titleTextView;
	private TextView titleLineView;
	private LinearLayout bodyView;
	private TextView bodyTextView;

	private Button positiveButton, negativeButton;
	private Button neutralButton;
	private TextView remindText;
	private RelativeLayout bottomLayout;
	private ListView bodyListView;
	private RelativeLayout titleLayout;
	private RelativeLayout allRelativeLayout;
	public static final String PIC = "pic";
	public static final String TITLE = "title";

	public NewBlueDialog(Context context) {
		// Uses the R.style.dialog theme and turns off cancelling on an outside touch. initViews
		// runs here, so every setter can rely on the view fields already being set.
		super(context, R.style.dialog);
		mContext = context;
		this.setCanceledOnTouchOutside(false);
		initViews();
	}

	private void initDialogSize() {
		// Width is four fifths of the screen width in pixels; for 1080 px, 1080 * 4 / 5 = 864.
		// Multiplying before dividing keeps integer division from turning 4 / 5 into 0. The height
		// stays as the window attributes already had it.
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels * 4 / 5;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	private void initViews() {
		// Inflated with no parent, so the views stay detached until showDialog calls
		// setContentView; all setters before that work on these detached views.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_bluetitle, null);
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

		remindText = (TextView) mView.findViewById(R.id.remind);
		titleLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_title);
		bottomLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_bottom);
		allRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_bluetitle_space);
	}

	public void setBackGround(int res) {
		// The same drawable goes on the root, the body and the bottom bar, so the three areas
		// share one background.
		mView.setBackgroundResource(res);
		bodyView.setBackgroundResource(res);

		bottomLayout.setBackgroundResource(res);

	}

	public void setPositiveButtonBg(int res) {
		positiveButton.setBackgroundResource(res);
	}

	public void setNegativeButtonBg(int res) {
		negativeButton.setBackgroundResource(res);

	}

	public void showRemind(String str) {
		// A null or empty string hides the remind line with GONE, so it takes no space, instead of
		// showing an empty row.
		if (str != null && !str.equals("")) {
			remindText.setText(str);
			remindText.setVisibility(View.VISIBLE);
		} else {
			remindText.setVisibility(View.GONE);
		}

	}

	public NewBlueDialog setTitle(int resId, String title, int titleSize,
			int titleColor) {
		// -1 means "keep the layout default" for the icon resource, the size and the color.
		// titleColor is a color resource id resolved through getColor, not a color value, and
		// titleSize goes to setTextSize in scaled pixels.
		if (resId != -1)
			titleIconImageView.setImageResource(resId);
		titleTextView.setText(title);
		if (titleColor != -1)
			titleTextView.setTextColor(mContext.getResources().getColor(
					titleColor));
		if (titleSize != -1)
			titleTextView.setTextSize(titleSize);
		// Every title setter hides the separator line, so calling one after setMessage, setView or
		// an item setter hides the line those had shown.
		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public NewBlueDialog setTitle(String title) {
		titleTextView.setText(title);
		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public NewBlueDialog setTitleById(int titleId) {
		titleTextView.setText(mContext.getResources().getString(titleId));
		titleLineView.setVisibility(View.GONE);
		return this;
	}

	public void setIconInvisible() {
		titleIconImageView.setVisibility(View.GONE);
	}

	public NewBlueDialog setMessage(String message, int size, int color) {
		// Showing a message also hides the title icon and shows the separator line. color is a
		// resource id, and size is in scaled pixels.
		titleIconImageView.setVisibility(View.GONE);
		titleLineView.setVisibility(View.VISIBLE);
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		bodyTextView.setTextColor(mContext.getResources().getColor(color));
		bodyTextView.setTextSize(size);
		return this;
	}

	public NewBlueDialog setMessage(String message) {
		// Works like the three-argument form but keeps the layout's default text size and color.
		titleIconImageView.setVisibility(View.GONE);
		titleLineView.setVisibility(View.VISIBLE);
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		return this;
	}

	public NewBlueDialog setPositiveButton(String positText,
			View.OnClickListener ocl) {
		initPositiveButton(ocl);
		positiveButton.setText(positText);
		return this;
	}

	public void setPositiveButtonHeigth(int heigth) {
		// The height is in pixels and is written into the button's current layout params instead
		// of replacing them.
		positiveButton.getLayoutParams().height = heigth;
	}

	public void setNegativeButtonHeigth(int heigth) {
		negativeButton.getLayoutParams().height = heigth;
	}

	public NewBlueDialog setPositiveButton(int textId,
			View.OnClickListener ocl) {
		initPositiveButton(ocl);
		positiveButton.setText(mContext.getResources().getString(textId));
		return this;
	}

	/**
	 * With a null listener the button dismisses the dialog when clicked.
	 */
	private void initPositiveButton(View.OnClickListener ocl) {
		// Showing any button also reveals the bottom bar. This undoes the GONE set by setItems or
		// setSimpleItems when it is called after them.
		bottomLayout.setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		if (ocl == null)
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		else
			positiveButton.setOnClickListener(ocl);
	}

	private void initNegativeButton(View.OnClickListener ocl) {
		bottomLayout.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		if (ocl == null)
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		else
			negativeButton.setOnClickListener(ocl);
	}

	public NewBlueDialog setNegativeButton(String negativeText,
			View.OnClickListener ocl) {
		initNegativeButton(ocl);
		negativeButton.setText(negativeText);
		return this;
	}

	public NewBlueDialog setNegativeButton(int textId,
			View.OnClickListener ocl) {
		initNegativeButton(ocl);
		negativeButton.setText(mContext.getResources().getString(textId));
		return this;
	}

	public NewBlueDialog setNeutralButton(String neutralText,
			View.OnClickListener ocl) {
		// Unlike the positive and negative buttons, the listener is set as given, so a null
		// listener installs no dismiss handler.
		bottomLayout.setVisibility(View.VISIBLE);
		neutralButton.setVisibility(View.VISIBLE);
		neutralButton.setText(neutralText);
		neutralButton.setOnClickListener(ocl);
		return this;
	}

	public NewBlueDialog setView(View view) {
		// A null view is ignored. Otherwise each call appends to bodyView, so repeated calls stack
		// views one below another.
		if (null != view) {
			bodyView.addView(view);
			titleLineView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * 适用于简单Item
	 */
	public NewBlueDialog setItems(List<HashMap<String, Object>> items,
			AdapterView.OnItemClickListener listener) {
		// Each map supplies a PIC value for the row image and a TITLE value for its text through
		// SimpleAdapter. Each call creates a new ListView and appends it to bodyView, and
		// bodyListView keeps only the latest one. The bottom bar is hidden, so the list takes the
		// place of the buttons.
		titleLineView.setVisibility(View.VISIBLE);
		SimpleAdapter adapter = new SimpleAdapter(mContext, items,
				R.layout.chat_call_msg_listitem, new String[] { PIC, TITLE },
				new int[] { R.id.chat_call_msg_item_image,
						R.id.chat_call_msg_item_text });
		bodyListView = new ListView(mContext);
		bodyListView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		// A zero cache color hint and a zero fading edge length stop the list from drawing a
		// colored or faded edge while scrolling.
		bodyListView.setCacheColorHint(0);
		bodyListView.setFadingEdgeLength(0);
		bodyListView.setDivider(mContext.getResources().getDrawable(
				R.drawable.line_h));
		bodyListView.setAdapter(adapter);
		bodyListView.setOnItemClickListener(listener);
		bodyView.addView(bodyListView);
		// This must run after addView, because the LinearLayout parent is what gives the list its
		// layout params. The list then shows every row at full height instead of scrolling.
		setListViewHeightBasedOnChildren(bodyListView, adapter);
		return this;
	}

	/**
	 * 简单Item
	 */
	public NewBlueDialog setSimpleItems(List<HashMap<String, Object>> items,
			AdapterView.OnItemClickListener listener) {
		// Works the same as setItems, but each row shows only the TITLE text.
		titleLineView.setVisibility(View.VISIBLE);
		SimpleAdapter adapter = new SimpleAdapter(mContext, items,
				R.layout.simple_item_layout, new String[] { TITLE },
				new int[] { R.id.dialog_simple_item_text });
		bodyListView = new ListView(mContext);
		bodyListView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		bodyListView.setCacheColorHint(0);
		bodyListView.setFadingEdgeLength(0);
		bodyListView.setDivider(mContext.getResources().getDrawable(
				R.drawable.line_h));
		bodyListView.setAdapter(adapter);
		bodyListView.setOnItemClickListener(listener);
		bodyView.addView(bodyListView);
		setListViewHeightBasedOnChildren(bodyListView, adapter);
		return this;
	}

	private void setListViewHeightBasedOnChildren(ListView listView,
			Adapter listAdapter) {
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built and measured with unspecified size through measure(0, 0) to get
			// its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are counted only between rows. Three rows of 48 px with a 2 px divider give 144
		// + 2 * 2 = 148 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void showDialog() {
		// The content is attached and the window resized on every call. Any Throwable from show()
		// is caught and dropped, so a failure to display never reaches the caller.
		this.setContentView(mView);
		initDialogSize();
		try {
			show();
		} catch (Throwable e) {
		}

	}

	public void decideBottomLayout() {
		// Both views are measured at natural size and compared with the screen height minus the
		// status bar height that CAMApp reports. Reaching or passing that limit pins the bottom
		// bar to the bottom.
		mView.measure(0, 0);
		bottomLayout.measure(0, 0);
		if (mView.getMeasuredHeight() + bottomLayout.getMeasuredHeight() >= mContext
				.getResources().getDisplayMetrics().heightPixels
				- ((CAMApp) mContext.getApplicationContext()).getStatusHeight()) {
			changeBottomLayParams(true);
		} else {
			changeBottomLayParams(false);
		}
	}

	public void notifyHeightChanged(int addHeight) {
		// addHeight is extra body height given by the caller and is added with a 10 dp margin. At
		// density 3, a 100 px title, 120 px bar and addHeight 1500 give 100 + 120 + 1500 + 30 =
		// 1750. That is below the 1920 - 72 = 1848 limit, so the stacked layout is kept.
		titleLayout.measure(0, 0);
		bottomLayout.measure(0, 0);
		if (titleLayout.getMeasuredHeight()
				+ bottomLayout.getMeasuredHeight()
				+ addHeight
				+ DensityUtil.dip2px(mContext, 10) >= mContext.getResources()
				.getDisplayMetrics().heightPixels
				- ((CAMApp) mContext.getApplicationContext()).getStatusHeight()) {
			changeBottomLayParams(true);
		} else {
			changeBottomLayParams(false);
		}
	}

	private void changeBottomLayParams(boolean bottom) {
		// In pinned mode the bottom bar aligns to the parent's bottom and the body sits between
		// the title line and the bar, so the buttons stay on screen when the body is tall. Both
		// modes refer to views by id, so the layout must give those views ids.
		if (bottom) {
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			bottomLayout.setLayoutParams(bottomParams);
			RelativeLayout.LayoutParams layoutContain = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutContain.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
			layoutContain.addRule(RelativeLayout.BELOW, titleLineView.getId());
			bodyView.setLayoutParams(layoutContain);
		} else {
			// In stacked mode the body sits directly below the title line and the bottom bar
			// directly below the body.
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param2.addRule(RelativeLayout.BELOW, titleLineView.getId());
			bodyView.setLayoutParams(param2);
			RelativeLayout.LayoutParams bottomParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomParams1.addRule(RelativeLayout.BELOW, bodyView.getId());
			bottomLayout.setLayoutParams(bottomParams1);
		}
	}

}
