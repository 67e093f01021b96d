/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): the host of one page. Without a JavaScript engine the page's
 * bundle is not run: the host shows the bundle's URL (or the page name) in a plain view, hands
 * it to the render listener and keeps the global events fired at the page, so the native
 * screens around a page still open and work.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.flat.FlatGUIContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {

    /** A global event fired at the page. */
    public static final class GlobalEvent {
        public final String name;
        public final Map<String, Object> params;

        GlobalEvent(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    private static int nextId = 1;

    private final Context context;
    private final String instanceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GlobalEvent> globalEvents = new ArrayList<>();
    private IWXRenderListener renderListener;
    private String bundleUrl;
    private String pageName;
    private View rootView;
    private boolean destroyed;
    private FlatGUIContext flatGUIContext;

    public WXSDKInstance(Context context) {
        this.context = context;
        synchronized (WXSDKInstance.class) {
            instanceId = String.valueOf(nextId++);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public View getRootView() {
        return rootView;
    }

    public FlatGUIContext getFlatUIContext() {
        return flatGUIContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
            WXRenderStrategy flag) {
        this.bundleUrl = url;
        show(pageName, url);
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
            int width, int height, WXRenderStrategy flag) {
        renderByUrl(pageName, url, options, jsonInitData, flag);
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
            WXRenderStrategy flag) {
        show(pageName, bundleUrl);
    }

    public void render(String template) {
        render(null, template, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    private void show(final String name, final String url) {
        this.pageName = name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setText(url != null ? url : (name != null ? name : ""));
                rootView = view;
                if (renderListener != null) {
                    renderListener.onViewCreated(WXSDKInstance.this, view);
                    renderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    public void refreshInstance(String jsonData) {
        if (renderListener != null && rootView != null) {
            renderListener.onRefreshSuccess(this, rootView.getWidth(), rootView.getHeight());
        }
    }

    /** Sends a global event to the page; kept, as no script listens here. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Map<String, Object> copy = params == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(params));
        globalEvents.add(new GlobalEvent(eventName, copy));
    }

    /** The global events fired at the page so far, oldest first. */
    public List<GlobalEvent> getGlobalEvents() {
        return Collections.unmodifiableList(globalEvents);
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroyed = true;
        renderListener = null;
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void destroy() {
        onActivityDestroy();
    }
}
