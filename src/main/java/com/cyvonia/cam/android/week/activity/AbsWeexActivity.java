package com.cyvonia.cam.android.week.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

/**
 * Weex 页面的宿主：子类在 setContentView 后给出 mContainer，再用 loadUrl 打开页面；
 * 页面渲染出的视图放进 mContainer，原生这边通过 mInstance 向页面发事件。
 */
public abstract class AbsWeexActivity extends Activity implements IWXRenderListener {

	/** 页面要求重新加载时的回调 */
	public interface WxReloadListener {
	}

	protected ViewGroup mContainer;
	protected WXSDKInstance mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = new WXSDKInstance(this);
		mInstance.registerRenderListener(this);
		mInstance.onActivityCreate();
	}

	/** 按地址渲染 Weex 页面 */
	protected void loadUrl(String url) {
		if (url == null) {
			return;
		}
		mInstance.renderByUrl(getClass().getSimpleName(), url, null, null,
				WXRenderStrategy.APPEND_ASYNC);
	}

	@Override
	public void onViewCreated(WXSDKInstance instance, View view) {
		if (mContainer != null) {
			mContainer.removeAllViews();
			mContainer.addView(view);
		}
	}

	@Override
	public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
	}

	@Override
	public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		mInstance.onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInstance.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInstance.onActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mInstance.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstance.onActivityDestroy();
	}
}
