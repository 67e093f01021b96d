/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): what the SDK is started with.
 */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    final IWXImgLoaderAdapter imgAdapter;

    private InitConfig(IWXImgLoaderAdapter imgAdapter) {
        this.imgAdapter = imgAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            this.imgAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(imgAdapter);
        }
    }
}
