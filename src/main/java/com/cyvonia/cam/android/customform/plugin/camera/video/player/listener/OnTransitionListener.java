package com.cyvonia.cam.android.customform.plugin.camera.video.player.listener;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * 共享元素转场的监听，各回调默认不做事，按需覆盖。
 */
@TargetApi(19)
public abstract class OnTransitionListener implements Transition.TransitionListener {

	@Override
	public void onTransitionStart(Transition transition) {
	}

	@Override
	public void onTransitionEnd(Transition transition) {
	}

	@Override
	public void onTransitionCancel(Transition transition) {
	}

	@Override
	public void onTransitionPause(Transition transition) {
	}

	@Override
	public void onTransitionResume(Transition transition) {
	}
}
