package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 带翻页动画的 ViewPager（表情、聊天工具面板）。动画由 setTransitionEffect 选择。
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		super(context);
		init();
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect != null ? effect : TransitionEffect.Standard;
		requestLayout();
	}

	/** position：页面相对当前页的位置，-1 左边一页，0 当前页，1 右边一页 */
	private void transform(View page, float position) {
		int width = page.getWidth();
		int height = page.getHeight();
		// 先还原
		page.setTranslationX(0);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setAlpha(1);
		if (position < -1 || position > 1) {
			return;
		}
		float abs = Math.abs(position);
		switch (mEffect) {
		case Tablet:
			page.setPivotX(position < 0 ? width : 0);
			page.setPivotY(height / 2f);
			page.setRotationY(30 * position);
			break;
		case CubeIn:
			page.setPivotX(position > 0 ? 0 : width);
			page.setPivotY(0);
			page.setRotationY(-90 * position);
			break;
		case CubeOut:
			page.setPivotX(position < 0 ? width : 0);
			page.setPivotY(height / 2f);
			page.setRotationY(90 * position);
			break;
		case FlipVertical:
			page.setTranslationX(-position * width);
			page.setRotationX(180 * position);
			page.setAlpha(abs < 0.5f ? 1 : 0);
			break;
		case FlipHorizontal:
			page.setTranslationX(-position * width);
			page.setRotationY(180 * position);
			page.setAlpha(abs < 0.5f ? 1 : 0);
			break;
		case Stack:
			if (position > 0) {
				page.setTranslationX(-position * width);
			}
			break;
		case ZoomIn:
			page.setScaleX(1 - abs * 0.5f);
			page.setScaleY(1 - abs * 0.5f);
			break;
		case ZoomOut:
			page.setScaleX(1 + abs * 0.5f);
			page.setScaleY(1 + abs * 0.5f);
			page.setAlpha(1 - abs);
			break;
		case RotateUp:
			page.setPivotX(width / 2f);
			page.setPivotY(0);
			page.setRotation(-15 * position);
			break;
		case RotateDown:
			page.setPivotX(width / 2f);
			page.setPivotY(height);
			page.setRotation(15 * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? 0 : width);
			page.setScaleX(1 - abs);
			break;
		case Standard:
		default:
			break;
		}
	}
}
