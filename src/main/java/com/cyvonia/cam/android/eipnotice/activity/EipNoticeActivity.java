package com.cyvonia.cam.android.eipnotice.activity;

import android.os.Bundle;
import android.view.View;

import com.cyvonia.cam.android.eipnotice.bean.NoticeBean;
import com.cyvonia.cam.android.eipnotice.commom.NoticeConstant;
import com.cyvonia.cam.android.eipnotice.utils.MJavascriptInterface;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 公告详情：在网页中显示公告，点击图片进入图片浏览
 */
public class EipNoticeActivity extends NavigationBaseActivity
{
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NoticeBean bean = (NoticeBean) getIntent().getSerializableExtra(NoticeConstant.NOTICE);
        title.setText("公告详情");
        backText.setText("返回");
        mWebView = new WebView(this);
        body.addView(mWebView, Helper.fillparent);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MJavascriptInterface(this, new String[1]),
                MJavascriptInterface.FUNCTIONNAME);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                baffleLayer.setVisibility(View.GONE);
                // 页面中的图片点击后进入图片浏览
                view.loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  " + "{"
                        + "    objs[i].onclick=function()" + "      {"
                        + "          window.imagelistener.openImage(this.src);"
                        + "      }" + "  }" + "})()");
            }
        });
        if (bean != null)
        {
            title.setText(bean.getTitle());
            baffleLayer.setVisibility(View.VISIBLE);
            mWebView.loadUrl(bean.getUrl());
        }
    }
}
