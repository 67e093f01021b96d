package com.cyvonia.cam.android.phone.subview.wheelutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 数轮：上下滑动选择一项，当前项居中高亮（后面可带标签，如“时”）。
 * 选中项改变时通知 changeHandler（what 为 1001）。
 */
public class WheelView extends View {

	/** 选中项改变时发给 changeHandler 的消息 */
	public static final int CHANGE_FLAG = 1001;

	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_CURRENT = Color.parseColor("#111111");
	private static final int COLOR_OTHER = Color.parseColor("#AAAAAA");

	/** 文字大小（像素） */
	public int TEXT_SIZE = 30;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private boolean transparentBg = false;
	private Handler changeHandler;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint();

	private float lastY;
	private float scrollOffset; // 当前项相对中心的偏移，像素
	private boolean isScrolling;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(2);
		bgPaint.setColor(Color.parseColor("#F5F5F5"));
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			currentItem = index;
			notifyChanged();
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** 数轮背景透明 */
	public void setWheelBgTrans() {
		transparentBg = true;
		invalidate();
	}

	/** 选中项改变时收到 what 为 1001 的消息 */
	public void setChangeHandler(Handler handler) {
		this.changeHandler = handler;
	}

	private void notifyChanged() {
		if (changeHandler != null) {
			changeHandler.sendEmptyMessage(CHANGE_FLAG);
		}
	}

	private int getItemHeight() {
		return (int) (TEXT_SIZE * 1.8f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int maxLen = adapter != null ? adapter.getMaximumLength() : 0;
		if (maxLen < 0 && adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String s = adapter.getItem(i);
				if (s != null) {
					maxLen = Math.max(maxLen, s.length());
				}
			}
		}
		String sample = "0000000000".substring(0, Math.min(10, Math.max(2, maxLen)));
		int labelWidth = label != null ? (int) textPaint.measureText(label) : 0;
		int w = (int) textPaint.measureText(sample) + labelWidth + TEXT_SIZE;
		int h = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		float centerY = height / 2f;
		if (!transparentBg) {
			canvas.drawRect(0, 0, width, height, bgPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text = text + label;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			textPaint.setColor(i == 0 ? COLOR_CURRENT : COLOR_OTHER);
			float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2f;
			canvas.drawText(text, width / 2f, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			isScrolling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			isScrolling = true;
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 偏移超过半项时换到相邻项
			while (scrollOffset > itemHeight / 2f && canMove(-1)) {
				scrollOffset -= itemHeight;
				moveBy(-1);
			}
			while (scrollOffset < -itemHeight / 2f && canMove(1)) {
				scrollOffset += itemHeight;
				moveBy(1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isScrolling) {
				// 点击上下的项时选中该项
				int delta = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				if (delta != 0 && canMove(delta)) {
					moveBy(delta);
				}
			}
			scrollOffset = 0;
			isScrolling = false;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private boolean canMove(int delta) {
		if (isCyclic) {
			return true;
		}
		int target = currentItem + delta;
		return target >= 0 && target < adapter.getItemsCount();
	}

	private void moveBy(int delta) {
		setCurrentItem(currentItem + delta);
	}
}
