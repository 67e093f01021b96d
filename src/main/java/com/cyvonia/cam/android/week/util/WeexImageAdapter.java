package com.cyvonia.cam.android.week.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.InputStream;

public class WeexImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView view,
            WXImageQuality quality, WXImageStrategy strategy) {

        WXSDKManager.getInstance().postOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A missing view, or one not yet given layout params, gets nothing, not even a
                // cleared image.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }

                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }

                String newUrl = url;
                int index = url.lastIndexOf("$");
                // 处理一下自己定义的图片
                if (index > -1) {
                    String tempUrl = url;
                    // Everything up to and including the last "$" is the prefix to strip, so
                    // "abc$/sdcard/p.png" leaves "/sdcard/p.png" as the file to decode; decodeFile
                    // returns null for a missing file, which blanks the view.
                    tempUrl = tempUrl.substring(0,
                            tempUrl.lastIndexOf("$") + 1);
                    String filepath = url.replace(tempUrl, "");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                        view.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 优先加载本地资源
                else if (url.startsWith("file://assest/")) {
                    int lastIndex = url.lastIndexOf("/");
                    String asestPath = url.substring(0, lastIndex);
                    String filepath = url.substring(lastIndex + 1, url.length());
                    // 处理一下自己定义的头像
                    if (filepath.startsWith("staff_")) {
                        String imgPath = filepath;
                        // The "staff_" marker is dropped, and the rest, such as "42" from
                        // "staff_42", goes to HeaderImgUtils together with the view.
                        imgPath = imgPath.replace("staff_", "");
                        HeaderImgUtils headerImgUtils = new HeaderImgUtils(
                                imgPath, view);
                        headerImgUtils.execute("");
                    } else {
                        newUrl = url.replace(asestPath, "image");
                        try {
                            InputStream inputStream = WXEnvironment
                                    .getApplication().getAssets()
                                    .open(newUrl);
                            Bitmap bitmap = BitmapFactory
                                    .decodeStream(inputStream);
                            view.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // 网络图片,先显示灰色底图再加载网络图
                else if (url.startsWith("http://")
                        || url.startsWith("https://")) {
                    try {
                        // The placeholder is set first, so the view is not blank while the network
                        // loader checks its cache or downloads.
                        InputStream inputStream = WXEnvironment.getApplication()
                                .getAssets().open("image/gray_bg.png");
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);
                        view.setImageBitmap(bitmap);
                        // 开始加载网络图
                        WeexNetworkPicDownloadUtil downLoad = new WeexNetworkPicDownloadUtil();
                        downLoad.loadImage(view, url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 组件内置功能
                else if (view.getLayoutParams().width <= 0
                        || view.getLayoutParams().height <= 0) {
                    return;
                }

            }
        }, 0);

    }

}
