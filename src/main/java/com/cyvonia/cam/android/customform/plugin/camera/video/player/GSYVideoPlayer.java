package com.cyvonia.cam.android.customform.plugin.camera.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * 视频播放控件的基类：在平台 VideoView 上播放一个地址；记录所有在用的播放器，
 * releaseAllVideos 停止并释放它们（播放页退出时调用）。
 */
public class GSYVideoPlayer extends FrameLayout {

	private static final ArrayList<GSYVideoPlayer> PLAYERS = new ArrayList<GSYVideoPlayer>();

	protected VideoView videoView;
	protected String url;
	private String loadedUrl;

	public GSYVideoPlayer(Context context) {
		super(context);
		setup(context);
	}

	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER));
		synchronized (PLAYERS) {
			PLAYERS.add(this);
		}
	}

	/** 播放地址（本地路径或网络地址）；缓存参数由下载页处理，这里不再缓存。 */
	public boolean setUp(String url, boolean cacheWithPlay, Object... objects) {
		this.url = url;
		loadedUrl = null;
		return url != null && url.length() > 0;
	}

	public boolean setUp(String url, boolean cacheWithPlay, java.io.File cachePath, Object... objects) {
		return setUp(url, cacheWithPlay, objects);
	}

	public void startPlayLogic() {
		if (url == null) {
			return;
		}
		if (!url.equals(loadedUrl)) {
			videoView.setVideoPath(url);
			loadedUrl = url;
		}
		videoView.start();
	}

	public void onVideoPause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	public static void releaseAllVideos() {
		synchronized (PLAYERS) {
			for (GSYVideoPlayer player : PLAYERS) {
				player.videoView.stopPlayback();
				player.loadedUrl = null;
			}
			PLAYERS.clear();
		}
	}
}
