/*
 * Builds a reusable dialog from one inflated template: a title bar, a body area (message text, a
 * caller's view or a list of strings) and up to three bottom buttons. Chained setters fill the
 * template views and switch the title and body backgrounds. A setter that adds body content or a
 * button uses the title shape with the divider line shown. setTitle, in contrast, uses the
 * all-corners shape with the line hidden, so the last call decides the look. showDialog must come
 * last: it attaches the template, sizes the window and buttons, then shows. decideBottomLayout and
 * notifyHeightChanged re-anchor the bottom bar when the content would be taller than the usable
 * screen.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomDialog extends Dialog {
	/**
	 * Used for inflating, resources and display metrics. decideBottomLayout and
	 * notifyHeightChanged cast its application context to CAMApp.
	 */
	private Context mContext;
	
	private RelativeLayout bottomLayout;
	private RelativeLayout positiveButtonLayout;
	private RelativeLayout negativeButtonLayout;
	private RelativeLayout neutralButtonLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout allRelativeLayout;
	private ImageView titleIcon;
	private ImageView titleIconImageView;
	private TextView bodyTextView;
	private TextView titleLineView;
	private TextView titleTextView;
	private LinearLayout bodyView;
	private ListView bodyListView;
	private View mView;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;

	/**
	 * Distinct position markers, compared only against each other by setBackGround and fillet.
	 * Their numeric values carry no meaning beyond being different.
	 */
	public static final int ALL = 347120;
	public static final int LEFT = 647120;
	public static final int RIGHT = 747120;
	public static final int TOP = 547120;
	public static final int BOTTOM = 847120;
	public static final int NOCUT = 947120;
	
	/**
	 * Screen height in pixels. It is set only in initDialogSize, so it is zero until showDialog
	 * runs.
	 */
	private int screanH;

	/**
	 * Inflates the template, but the view is not yet the dialog's content. Touches outside the
	 * window do not cancel the dialog.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;
		this.setCanceledOnTouchOutside(false);
		initViews();
	}

	/**
	 * Needs the window attributes, so it runs from showDialog after setContentView.
	 */
	private void initDialogSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screanH = dm.heightPixels;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Integer math: a 1080 px wide screen gives 1080*12/13 = 996 px.
		params.width = dm.widthPixels * 12 / 13;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
        // The button heights are changed in place on the existing layout params without calling
        // setLayoutParams. They take effect at the first layout, which happens on show. Example: a
        // 1920 px screen gives (int)(0.0673*1920) = 129 px per button.
        android.view.ViewGroup.LayoutParams layoutParams = positiveButton.getLayoutParams();
        layoutParams.height = (int)(0.0673*screanH);
        
        android.view.ViewGroup.LayoutParams layoutParams1 = negativeButton.getLayoutParams();
        layoutParams1.height = (int)(0.0673*screanH);
        
        android.view.ViewGroup.LayoutParams layoutParams2 = neutralButton.getLayoutParams();
        layoutParams2.height = (int)(0.0673*screanH);
	}

	/**
	 * Only looks up views. No click listeners or visibility are set here; the setters below decide
	 * what is shown.
	 */
	private void initViews() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_template, null);
		titleIconImageView = (ImageView) mView.findViewById(R.id.dialog_template_title_icon);
		titleTextView = (TextView) mView
				.findViewById(R.id.dialog_template_title_text);
		titleLineView = (TextView) mView
				.findViewById(R.id.dialog_template_title_line);
		bodyView = (LinearLayout) mView
				.findViewById(R.id.dialog_template_body_layout);
		positiveButton = (Button) mView
				.findViewById(R.id.dialog_template_button_positive);
		negativeButton = (Button) mView
				.findViewById(R.id.dialog_template_button_negative);
		neutralButton = (Button) mView
				.findViewById(R.id.dialog_template_button_neutral);
		bodyTextView = (TextView) mView.findViewById(R.id.dialog_body_text);
		titleIcon = (ImageView) mView.findViewById(R.id.title_icon);
		positiveButtonLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_button_positive_layout);
		negativeButtonLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_button_negative_layout);
		neutralButtonLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_button_neutral_layout);
		titleLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_title);
		bottomLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_bottom);
		allRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.dialog_template_space);
	}
	
	/**
	 * Disabling also blocks clicks on the button. Passing true restores both flags.
	 */
	public void setPositiveButtonStatus(boolean isEnable){
		if(isEnable){
			positiveButton.setClickable(true);
			positiveButton.setEnabled(true);
		} else {
			positiveButton.setClickable(false);
			positiveButton.setEnabled(false); 
		}
	}
	
	public void setNegativeButtonStatus(boolean isEnable){
		if (isEnable) {
			negativeButton.setClickable(true);
			negativeButton.setEnabled(true);
		} else {
			negativeButton.setClickable(false);
			negativeButton.setEnabled(false);
		}
	}
	
	/**
	 * An argument of -1 keeps the template's default icon, color or size. The color is a resource
	 * id resolved through getColor. The size goes to TextView.setTextSize, which reads it in
	 * scaled pixels.
	 */
	public CustomDialog setTitle(int iconResId, String title, int size, int color) {
		if(iconResId!= -1) {
			titleIconImageView.setImageResource(iconResId);
		}
		titleTextView.setText(title);
		if (color != -1) {
			titleTextView.setTextColor(mContext.getResources().getColor(color));
		}
		if (size != -1) {
			titleTextView.setTextSize(size);
		}
		titleLineView.setVisibility(View.GONE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_allcorners_shap));
		return this;
	}
	
	/**
	 * The icon choice depends only on the title text: it is hidden unless the title contains one
	 * of two marker substrings.
	 */
	public CustomDialog setTitle(String title) {
		int timeLocation = title.indexOf("时间");
		int addressLocation = title.indexOf("地点");
		titleIcon.setVisibility(View.GONE);
		if (timeLocation != -1) {
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setBackgroundResource(R.drawable.list_dk_time);
		}
		// Runs after the first check, so a title containing both markers ends up with the address
		// icon.
		if (addressLocation != -1) {
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setBackgroundResource(R.drawable.list_dk_address);
		}
		titleTextView.setText(title);
		titleLineView.setVisibility(View.GONE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_allcorners_shap));
		return this;
	}
	
	/**
	 * Like setTitle(String) but takes a string resource id and leaves the title icon as it is.
	 */
	public CustomDialog setTitleById(int title) {
		titleTextView.setText(mContext.getResources().getString(title));
		titleLineView.setVisibility(View.GONE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_allcorners_shap));
		return this;
	}

	/**
	 * The color is a resource id, not an ARGB value, and it goes through getColor.
	 */
	public CustomDialog setMessage(String message, int size, int color) {
		titleLineView.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		bodyTextView.setTextColor(mContext.getResources().getColor(color));
		bodyTextView.setTextSize(size);
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_bottom_shap));
		return this;
	}
	
	/**
	 * Same as the three-argument overload but keeps the body text's layout-defined color and size.
	 */
	public CustomDialog setMessage(String message) {
		titleLineView.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		bodyTextView.setVisibility(View.VISIBLE);
		bodyTextView.setText(message);
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_bottom_shap));
		return this;
	}
	
	/**
	 * Text overload. The listener handling is in initPositiveButton.
	 */
	public CustomDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(text);
		return this;
	}

	public CustomDialog setPositiveButton(int strId,
			View.OnClickListener listener) {
		initPositiveButton(listener);
		positiveButton.setText(mContext.getResources()
				.getString(strId));
		return this;
	}
	
	/**
	 * Shared by both positive-button overloads. It makes the bottom bar visible, which undoes the
	 * bar being hidden by an earlier setItems. With a null listener the button dismisses the
	 * dialog when clicked.
	 */
	private void initPositiveButton(View.OnClickListener listener) {
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_item_bg));
		bottomLayout.setVisibility(View.VISIBLE);
		positiveButtonLayout.setVisibility(View.VISIBLE);
		if (listener == null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.this.dismiss();
				}
			});
		} else {
			positiveButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Mirrors initPositiveButton for the negative button. It reveals the bottom bar, and a null
	 * listener makes the click dismiss the dialog.
	 */
	private void initNegativeButton(View.OnClickListener listener) {
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_item_bg));
		bottomLayout.setVisibility(View.VISIBLE);
		negativeButtonLayout.setVisibility(View.VISIBLE);
		if (listener == null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.this.dismiss();
				}
			});
		} else {
			negativeButton.setOnClickListener(listener);
		}
	}

	public CustomDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(text);
		return this;
	}

	public CustomDialog setNegativeButton(int strId,
			View.OnClickListener listener) {
		initNegativeButton(listener);
		negativeButton.setText(mContext.getResources()
				.getString(strId));
		return this;
	}
	/**
	 * Unlike the positive and negative buttons, there is no dismiss fallback here. The listener is
	 * set as given, even when it is null.
	 */
	public CustomDialog setNeutralButton(String text,
			View.OnClickListener listener) {
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_item_bg));
		bottomLayout.setVisibility(View.VISIBLE);
		neutralButtonLayout.setVisibility(View.VISIBLE);
		neutralButton.setText(text);
		neutralButton.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * Only swaps the background drawable; text, visibility and listener stay unchanged.
	 */
	public void setNeutralButtonBgBlue(){
		neutralButton.setBackgroundResource(R.drawable.btn_blue_bg_x);
	}
	
	public void setNegativeButtonBgBlue(){
	    negativeButton.setBackgroundResource(R.drawable.btn_blue_bg_x);
	}

	/**
	 * A null view changes nothing. Each non-null call appends another child to the body layout,
	 * after anything already there.
	 */
	public CustomDialog setView(View view) {
		if (view != null){
			bodyView.addView(view);
			titleLineView.setVisibility(View.VISIBLE);
			titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
			bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_bottom_shap));
		}
		return this;
	}

	/**
	 * Shows the strings as a tappable list and hides the bottom bar. A later button setter shows
	 * the bar again. Clicks go only to the given listener; nothing here dismisses the dialog.
	 */
	public CustomDialog setItems(String[] adapters,
			AdapterView.OnItemClickListener listener) {
		titleLineView.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_title_shap));
		List<HashMap<String, Object>> lsts = new ArrayList<HashMap<String, Object>>();
		List<String> lst = new ArrayList<String>();
		for (int i = 0; i < adapters.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", adapters[i]);
			lst.add(adapters[i]);
			lsts.add(map);
		}
		// The adapter is built straight from the array. The name maps collected above are not
		// passed to it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mContext, R.layout.phonebook_dept_layer_item,
				R.id.phone_book_dept_layer_name, adapters);
		// Each call creates and appends a new ListView; an earlier list is not removed.
		bodyListView = new ListView(mContext);
		bodyListView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		bodyView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_template_bottom_shap));
		bodyListView.setCacheColorHint(0);
		bodyListView.setFadingEdgeLength(0);
		bodyListView.setDivider(mContext.getResources().getDrawable(
				R.drawable.line_h));
		
		bodyListView.setAdapter(adapter);
		bodyListView.setOnItemClickListener(listener);
		bodyView.addView(bodyListView);
		
	    // Must run after addView: the ListView only gets LayoutParams from its LinearLayout parent
	    // when it is added, and the height method writes into those params.
	    setListViewHeightBasedOnChildren(bodyListView, adapter); 
		return this;
	}
	/**
	 * 
	 * @param image 是图片的id
	 * @param position 是位置，，ALL等等全是静态数
	 */
	public CustomDialog setBackGround(int image, int position){
		// Decodes the resource and rounds the chosen corners with a radius from
		// DensityUtil.dip2px(mContext, 8). TOP and BOTTOM go to the title and bottom bars. NOCUT
		// puts the uncut bitmap on the body. LEFT, RIGHT, ALL and any other value go to the outer
		// template layout.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), image);
		Bitmap roundedBitmap = fillet(position, bitmap, DensityUtil.dip2px(mContext, 8));
		if (position == TOP) {
			titleLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), roundedBitmap));
		} else if (position == BOTTOM) {
			bottomLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), roundedBitmap));
		} else if (position == NOCUT) {
			// NOCUT 使用未裁剪的原图
			bodyView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}else {
			// LEFT and RIGHT land here too, so the outer layout gets a bitmap with only that side
			// rounded.
			allRelativeLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), roundedBitmap));
		}
		return this;
	}
	
	/**
	 * 动态计算ListView高度。
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView,
			Adapter adapter) {
		// A null adapter leaves the list height unchanged.
		if (adapter == null) {
			// pre-condition
			return;
		}
		// Each row is inflated fresh and measured with unspecified specs (0, 0), so every row
		// reports its natural height.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		
		// Adds one divider between each pair of rows. Example: 3 rows of 48 px with a 1 px divider
		// give 144 + 2*1 = 146 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	/**
	 * Call this instead of show() after all setters. It attaches the template first so
	 * initDialogSize can read the window and the button params.
	 */
	public void showDialog() {
		this.setContentView(mView);
		initDialogSize();
		// Any Throwable from show() is caught and ignored, so the caller gets no sign that the
		// dialog failed to appear.
		try {
			this.show();
		} catch (Throwable e) {

		}
	}
	
	/**
	 * 控制BottomLayout的位置变化
	 */
	public void decideBottomLayout() {
		// Both measurements use unspecified specs, so they report the full natural height, not a
		// height limited by the screen.
		mView.measure(0,0);
		bottomLayout.measure(0, 0);
		// The usable height is the screen height minus the status bar height from CAMApp. When the
		// content reaches it, the bottom bar is pinned to the bottom of the parent so it stays
		// visible.
		if ((mView.getMeasuredHeight() + bottomLayout.getMeasuredHeight()) >= 
		(mContext.getResources().getDisplayMetrics().heightPixels-((CAMApp)mContext.getApplicationContext()).getStatusHeight())) {
			changeBottomLayParams(true);
		}else {
			changeBottomLayParams(false);
		}
	}
	
	/**
	 * 根据高度加以判断children高度总和是否超出传入dialog 高度获知高度变化后进行判断
	 */
	public void notifyHeightChanged(int listviewHeight) {
		// Works like decideBottomLayout but takes the list height from the caller and adds a 10 dp
		// margin.
		titleLayout.measure(0,0);
		bottomLayout.measure(0, 0);
		// Example: title 120 px, bottom 130 px, list 1500 px and 10 dp = 30 px sum to 1780 px.
		// With 1920 px of screen and a 60 px status bar (1860 px usable) the sum is below the
		// limit, so the bar stays under the body.
		if ((titleLayout.getMeasuredHeight() + bottomLayout.getMeasuredHeight() + listviewHeight + DensityUtil.dip2px(mContext, 10)) >= 
		(mContext.getResources().getDisplayMetrics().heightPixels-((CAMApp)mContext.getApplicationContext()).getStatusHeight())) {
			changeBottomLayParams(true);
		}else {
			changeBottomLayParams(false);
		}
	}
	
	/**
	 * Both branches replace the layout params outright, so any margins or rules the template gave
	 * these views are dropped.
	 */
	private void changeBottomLayParams(boolean switchOn) {
		// Pinned mode: the bottom bar is aligned to the parent's bottom and the body sits between
		// the title line and the bar, so the body gets squeezed first.
		if (switchOn) {
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomLayout.setLayoutParams(bottomParams);
			
			RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bodyParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
			bodyParams.addRule(RelativeLayout.BELOW, titleLineView.getId());
			bodyView.setLayoutParams(bodyParams);
		} else {
			// Flow mode: the body follows the title line and the bottom bar follows the body.
			RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bodyParams.addRule(RelativeLayout.BELOW, titleLineView.getId());
			bodyView.setLayoutParams(bodyParams);
			
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bottomParams.addRule(RelativeLayout.BELOW, bodyView.getId());
			bottomLayout.setLayoutParams(bottomParams);
		}
	}
	
	/**
	 * Draws an opaque mask of the wanted shape, then draws the bitmap with SRC_IN so only the
	 * pixels under the mask survive. Direction values other than TOP, LEFT, RIGHT or BOTTOM round
	 * all four corners.
	 */
	public static Bitmap fillet(int direction, Bitmap bitmap, int pixels) {
		try {
			int realWidth = bitmap.getWidth();
			int realHeight = bitmap.getHeight();

			Bitmap output = Bitmap.createBitmap(realWidth, realHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			// Clears the new ARGB_8888 bitmap to fully transparent, so anything outside the mask
			// stays transparent.
			canvas.drawARGB(0, 0, 0, 0);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Only the alpha of this mask color matters for SRC_IN; black is opaque.
			paint.setColor(0xff000000);
			if (TOP == direction) {
				clipTop(canvas, paint, pixels, realWidth, realHeight);
			} else if (LEFT == direction) {
				clipLeft(canvas, paint, pixels, realWidth, realHeight);
			} else if (RIGHT == direction) {
				clipRight(canvas, paint, pixels, realWidth, realHeight);
			} else if (BOTTOM == direction) {
				clipBottom(canvas, paint, pixels, realWidth, realHeight);
			} else {
				clipAll(canvas, paint, pixels, realWidth, realHeight);
			}

			// SRC_IN keeps the source pixels only where the mask drawn above is opaque.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect rect = new Rect(0, 0, realWidth, realHeight);
			canvas.drawBitmap(bitmap, rect, rect, paint);

			// If any step throws, the catch returns the input bitmap unchanged; a null input comes
			// back as null.
			return output;
		} catch (Exception e) {
			return bitmap;
		}
	}

	/**
	 * The plain rectangle covers everything right of offset. The round rect, 2*offset wide with
	 * radius offset, rounds only the two left corners.
	 */
	public static void clipLeft(Canvas canvas, Paint paint, int offset,
			int width, int height) {
		canvas.drawRect(new Rect(offset, 0, width, height), paint);
		canvas.drawRoundRect(new RectF(0, 0, offset * 2, height), offset,
				offset, paint);
	}

	/**
	 * Mirror of clipLeft. The plain rectangle ends offset before the right edge and the round rect
	 * rounds only the two right corners.
	 */
	public static void clipRight(Canvas canvas, Paint paint, int offset,
			int width, int height) {
		canvas.drawRect(new Rect(0, 0, width - offset, height), paint);
		canvas.drawRoundRect(new RectF(width - offset * 2, 0, width, height),
				offset, offset, paint);
	}

	/**
	 * Example: width 200, height 100, offset 16 gives a square rect (0,16)-(200,100) and a round
	 * rect (0,0)-(200,32). Only the two top corners are rounded.
	 */
	public static void clipTop(Canvas canvas, Paint paint, int offset,
			int width, int height) {
		canvas.drawRect(new Rect(0, offset, width, height), paint);
		canvas.drawRoundRect(new RectF(0, 0, width, offset * 2), offset, offset,
				paint);
	}

	/**
	 * Mirror of clipTop. The square part stops offset above the bottom edge and the round strip
	 * rounds the two bottom corners.
	 */
	public static void clipBottom(Canvas canvas, Paint paint, int offset,
			int width, int height) {
		canvas.drawRect(new Rect(0, 0, width, height - offset), paint);
		canvas.drawRoundRect(new RectF(0, height - offset * 2, width, height),
				offset, offset, paint);
	}

	/**
	 * A single round rect over the whole bitmap rounds all four corners with radius offset.
	 */
	public static void clipAll(Canvas canvas, Paint paint, int offset,
			int width, int height) {
		canvas.drawRoundRect(new RectF(0, 0, width, height), offset, offset,
				paint);
	}

	/**
	 * Shows maps from a list, displaying each map's name value in the same row layout that
	 * setItems uses.
	 */
	private class ItemsAdapter extends BaseAdapter {
		private List<HashMap<String, String>> data;
		private LayoutInflater inflater;

		public ItemsAdapter(Context context,
				List<HashMap<String, String>> data) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the view tag, so the text view is looked up
			// once per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.phonebook_dept_layer_item, null);
				holder = new ViewHolder();
				holder.itemsTextView = (TextView) convertView
						.findViewById(R.id.phone_book_dept_layer_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemsTextView.setText(data.get(position).get("name")
					.toString());
			convertView.setBackgroundResource(R.drawable.list_item_x);
			return convertView;
		}

	}

	/**
	 * Holds the text view found in a row so recycled rows can skip findViewById.
	 */
	class ViewHolder {
		TextView itemsTextView;
	}
}
