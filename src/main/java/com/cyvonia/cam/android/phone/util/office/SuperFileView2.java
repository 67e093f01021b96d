package com.cyvonia.cam.android.phone.util.office;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 本地文档的显示区域：show() 时向调用方要文件路径，displayFile() 把文件交给内嵌的 WebView 显示。
 */
public class SuperFileView2 extends FrameLayout {

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 mSuperFileView2);
    }

    private WebView mWebView;
    private TextView mEmptyView;
    private OnGetFilePathListener mOnGetFilePathListener;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        mWebView.getSettings().setAllowFileAccess(true);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText("文件不存在");
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        mOnGetFilePathListener = listener;
    }

    /** 准备好显示时回调，由调用方提供文件 */
    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            mEmptyView.setVisibility(GONE);
            mWebView.setVisibility(VISIBLE);
            mWebView.loadUrl(Uri.fromFile(file).toString());
        } else {
            mWebView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        }
    }

    public void onStopDisplay() {
        mWebView.stopLoading();
        mWebView.destroy();
    }
}
