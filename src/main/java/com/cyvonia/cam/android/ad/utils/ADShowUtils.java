/*
 * Loads and shows two kinds of template ads through TTAdNative: a banner placed into a FrameLayout
 * the caller supplies, and an interstitial shown over an activity. Each load method stores the
 * activity (and, for banners, the container and list) in fields, builds an AdSlot, takes the first
 * returned ad, attaches listeners, records startTime and calls render. The view appears only in
 * the onRenderSuccess callback. Callbacks read the fields rather than their own arguments, so a
 * later load call on the same instance redirects where earlier ads' callbacks act.
 */
package com.cyvonia.cam.android.ad.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cyvonia.cam.android.ad.config.TTAdManagerHolder;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.List;

/**
 * description：广告展示相关工具类
 */
public class ADShowUtils {

	/**
	 * Log tag used by every log call in this class.
	 */
	public static final String TAG = "ADShowUtils";
	private ViewGroup mRootView;
	private TextView mDislikeView;
	/**
	 * Set by loadInteractionAd and read when the interstitial is closed or clicked, to decide
	 * whether to finish the hosting activity.
	 */
	private boolean isNeedFinish;

	private FrameLayout mExpressContainer;
	private Dialog mAdDialog;
	private Activity mAactivity;
	private List<TTNativeExpressAd> mTTAdList;

	private ImageView mAdImageView;
	private RequestManager mRequestManager;
	private TTNativeAd ad;

	/**
	 * Taken just before render(); the render callbacks subtract it from the current time to log
	 * how many milliseconds rendering took.
	 */
	private long startTime = 0;

	/**
	 * Shared by the banner and interstitial download listeners and never reset, so the
	 * "downloading" notice is shown or logged at most once per instance.
	 */
	private boolean mHasShowDownloadActive = false;

	/**
	 * 加载Banner广告
	 */
	public void loadBannerAd(final Activity activity, final FrameLayout mExpressContainer,
			final List<TTNativeExpressAd> mTTAdList) {
		// Runs before the ad native is created, so any permission prompt comes before the request.
		TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

		mAactivity = activity;

		// 个性化模板Banner --begin
		TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(mAactivity);
		// Both references are kept in fields because the load, render and dislike callbacks fire
		// later and reach them only through this instance.
		this.mExpressContainer = mExpressContainer;
		this.mTTAdList = mTTAdList;

		// 每次加载广告前都清空一遍容器
		mExpressContainer.removeAllViews();

		// The width is converted from screen pixels to dp because setExpressViewAcceptedSize takes
		// dp values.
		LayoutProportion mProportion = CAMApp.getInstance().getProportion();
		// 宽度取屏幕宽度，高度为0表示自适应
		float expressViewWidth = DensityUtil.px2dip(mAactivity, mProportion.screenW);
		float expressViewHeight = 0;

		AdSlot adSlot = new AdSlot.Builder().setCodeId(ADConst.BANNER_ID)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
				// 期望模板广告view的size,单位dp
				.setImageAcceptedSize(640, 320)
				.build();

		// The request is asynchronous; results arrive in the listener below.
		mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				CAMLog.e(TAG, "load error : " + code + ", " + message);
				// Clears the container again, so a failed request leaves no stale banner behind.
				ADShowUtils.this.mExpressContainer.removeAllViews();
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// With no ad the container stays empty, since it was cleared before the request.
				if (ads == null || ads.size() == 0) {
					return;
				}

				TTNativeExpressAd ad = ads.get(0);
				// The list belongs to the caller, so the ad stays reachable outside this class
				// after the callback returns.
				ADShowUtils.this.mTTAdList.add(ad);// 便于其他地方管理广告
				// 30 * 1000 = 30000 ms, so the banner rotates every 30 seconds.
				ad.setSlideIntervalTime(30 * 1000);// 设置轮播间隔 ms
				bindAdListener4Banner(ad);
				startTime = System.currentTimeMillis();
				// Listeners are bound before render() so that onRenderSuccess, which adds the
				// view, is already in place.
				ad.render();// 调用render开始渲染广告
			}
		});
        // 个性化模板Banner --end

    }

    /**
     * Requests one interstitial template ad 300 dp wide with height chosen by the SDK, and shows
     * it once rendering succeeds; when isNeedFinish is true the activity is finished after the ad
     * is closed or clicked.
     */
    public void loadInteractionAd(final Activity activity, final boolean isNeedFinish) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        mAactivity = activity;
        this.isNeedFinish = isNeedFinish;
        // 请求广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ADConst.INSERTSCREEN_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0) //期望模板插屏广告的大小,单位dp
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				CAMLog.d(TAG, "load error : " + code + ", "
						+ message);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// With no ad nothing is shown and the activity is not finished, whatever
				// isNeedFinish says.
				if (ads == null || ads.size() == 0) {
					return;
				}
				TTNativeExpressAd ad = ads.get(0);
				bindAdListener(activity, ad);
				startTime = System.currentTimeMillis();
				ad.render();//调用render开始渲染广告
			}
		});
    }

    /**
     * Shows the ad on the activity passed in, but finishes mAactivity, the activity from the most
     * recent load call.
     */
    private void bindAdListener(final Activity activity, final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            //广告的交互监听器
			@Override
			public void onAdDismiss() {
				CAMLog.d(TAG, "广告关闭");
				// Closing or clicking both finish the activity with the same slide animation, so
				// the user leaves the screen either way.
				if (isNeedFinish) {
					mAactivity.finish();
					mAactivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}

			@Override
			public void onAdClicked(View view, int type) {
				CAMLog.d(TAG, "广告被点击");
				if (isNeedFinish) {
					mAactivity.finish();
					mAactivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				}
			}

			@Override
			public void onAdShow(View view, int type) {
				CAMLog.d(TAG, "广告展示");
			}

            @Override
            public void onRenderFail(View view, String msg, int code) {
				// Nothing is shown on render failure, so the activity stays open.
				CAMLog.d(TAG, "render fail:"
						+ (System.currentTimeMillis() - startTime) + "   "
						+ msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
				CAMLog.d(TAG, "渲染成功 render suc:"
						+ (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                ad.showInteractionExpressAd(activity);
            }
        });
        // 只有下载类广告(交互类型4)才需要下载监听
        if (ad.getInteractionType() != 4) {
            // Ads of any other interaction type get no download listener.
            return;
        }
        //app下载监听
        ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
				CAMLog.d(TAG, "点击开始下载");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes,
										 String fileName, String appName) {
				// The flag persists across ads, so a second downloading ad produces no new notice.
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
					T.showShort(mAactivity, "下载中，点击暂停");
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes,
										 String fileName, String appName) {
				T.showShort(mAactivity, "下载暂停，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes,
					String fileName, String appName) {
				T.showShort(mAactivity, "下载失败，点击重新下载");
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				T.showShort(mAactivity, "安装完成，点击图片打开");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName,
										   String appName) {
				T.showShort(mAactivity, "点击安装");
			}
		});
	}

	/**
	 * 绑定广告事件，设置广告事件监听
	 */
	private void bindAdListener4Banner(TTNativeExpressAd ad) {
		// 广告的交互监听器
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			// 广告被点击
			@Override
			public void onAdClicked(View view, int type) {
				CAMLog.e(TAG, "广告被点击");
			}

			// 广告展示
			@Override
			public void onAdShow(View view, int type) {
				CAMLog.e(TAG, "广告展示");
			}

			// 渲染失败
			@Override
			public void onRenderFail(View view, String msg, int code) {
				// On failure the container remains empty from the clear done at load time.
				CAMLog.e(TAG, "render fail:" + (System.currentTimeMillis() - startTime));
			}

			// 渲染成功
			@Override
			public void onRenderSuccess(View view, float width, float height) {
				CAMLog.e(TAG, "render suc:" + (System.currentTimeMillis() - startTime));
				// 在渲染成功回调时展示广告
				mExpressContainer.removeAllViews();
				mExpressContainer.addView(view);
			}
		});

		// The dislike callback is bound for every banner, before the interaction-type check
		// returns early.
		bindDislike(ad);
		// 只有下载类广告(交互类型4)才需要下载监听
		if (ad.getInteractionType() != 4) {
			return;
		}

		ad.setDownloadListener(new TTAppDownloadListener() {
			// 下载准备
			@Override
			public void onIdle() {
			}

			// 下载过程中
			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				// Uses the same flag as the interstitial listener, so a notice from either kind
				// suppresses the other.
				if (!mHasShowDownloadActive) {
					mHasShowDownloadActive = true;
					CAMLog.e(TAG, "下载中，点击暂停");
				}
			}

			// 下载暂停
			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				CAMLog.e(TAG, "下载暂停，点击继续");
			}

			// 下载失败
			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				CAMLog.e(TAG, "下载失败，点击重新下载");
			}

			// 安装完成
			@Override
			public void onInstalled(String fileName, String appName) {
				CAMLog.e(TAG, "安装完成，点击图片打开");
			}

			// 下载完成
			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				CAMLog.e(TAG, "点击安装");
			}
		});
	}

	/**
	 * 设置广告的不喜欢回调
	 */
	private void bindDislike(TTNativeExpressAd ad) {
		// Uses mAactivity, which loadBannerAd sets before requesting, so this must not run before
		// a load.
		ad.setDislikeCallback(mAactivity, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value) {
				// Choosing a reason removes the banner at once; cancel or refuse only logs and
				// leaves it shown.
				CAMLog.e(TAG, "点击 " + value);
				// 用户选择不喜欢原因后，移除广告展示
				mExpressContainer.removeAllViews();
			}

			@Override
			public void onCancel() {
				CAMLog.e(TAG, "点击取消 ");
			}

			@Override
			public void onRefuse() {
				CAMLog.e(TAG, "onRefuse()");
			}
		});
	}
}
