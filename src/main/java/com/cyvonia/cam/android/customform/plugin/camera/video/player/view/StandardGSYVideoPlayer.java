package com.cyvonia.cam.android.customform.plugin.camera.video.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.plugin.camera.video.player.GSYVideoPlayer;

/**
 * 带控制层的播放控件：子类的布局（getLayoutId）盖在视频上，另有封面、标题、返回和全屏按钮、
 * 操作条；点击画面在播放和暂停间切换（setIsTouchWiget 关闭时不响应）。
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

	private RelativeLayout controls;
	private RelativeLayout rlOperate;
	private TextView titleTextView;
	private ImageView backButton;
	private ImageView fullscreenButton;
	private View thumbView;
	private boolean touchWidget = true;
	private Object callBack;

	public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
		super(context);
		init(context);
	}

	public StandardGSYVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		if (getLayoutId() != 0) {
			LayoutInflater.from(context).inflate(getLayoutId(), this);
		}
		controls = new RelativeLayout(context);
		addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backButton = new ImageView(context);
		backButton.setImageResource(android.R.drawable.ic_menu_revert);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		controls.addView(backButton, backParams);
		titleTextView = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		controls.addView(titleTextView, titleParams);
		rlOperate = new RelativeLayout(context);
		RelativeLayout.LayoutParams operateParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		operateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		controls.addView(rlOperate, operateParams);
		fullscreenButton = new ImageView(context);
		RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fullParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlOperate.addView(fullscreenButton, fullParams);
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!touchWidget) {
					return;
				}
				if (videoView.isPlaying()) {
					onVideoPause();
				} else {
					startPlayLogic();
				}
			}
		});
	}

	/** 子类的控制层布局；0 表示没有。 */
	public int getLayoutId() {
		return 0;
	}

	/** 开始播放前显示的封面。 */
	public void setThumbImageView(View view) {
		if (thumbView != null) {
			removeView(thumbView);
		}
		thumbView = view;
		addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void startPlayLogic() {
		if (thumbView != null) {
			thumbView.setVisibility(View.GONE);
		}
		super.startPlayLogic();
	}

	public RelativeLayout getRlOperate() {
		return rlOperate;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public ImageView getBackButton() {
		return backButton;
	}

	public ImageView getFullscreenButton() {
		return fullscreenButton;
	}

	public void setIsTouchWiget(boolean touchWidget) {
		this.touchWidget = touchWidget;
	}

	/** 播放状态回调；传 null 取消。 */
	public void setStandardVideoAllCallBack(Object callBack) {
		this.callBack = callBack;
	}
}
