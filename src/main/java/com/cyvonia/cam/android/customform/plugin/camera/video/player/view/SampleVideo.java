/*
 * A video player view that takes a list of switchable sources and starts playback with the first
 * one, through the inherited single-URL setUp; it also supplies its own layout resource.
 */
package com.cyvonia.cam.android.customform.plugin.camera.video.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvonia.cam.android.customform.plugin.camera.video.player.model.SwitchVideoModel;
import com.cyvonia.cam.android.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SampleVideo extends StandardGSYVideoPlayer {
    /**
     * Replaced by reference, not copied, on each list-based setUp call, so later changes the
     * caller makes to the list show up here.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    private int mType = 0;
    private int mSourcePosition =0;

    public SampleVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    /**
     * 封装url到对象中
     */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, Object... objects) {
        mUrlList = url;
        // The list must be non-empty: get(0) throws IndexOutOfBoundsException on an empty list and
        // NullPointerException on a null one, before the parent setUp runs.
        return setUp(url.get(0).getUrl(), cacheWithPlay, objects);
    }

    /**
     * 封装url到对象中
     */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mUrlList = url;
        return setUp(url.get(0).getUrl(), cacheWithPlay, cachePath, objects);
    }

    private void initView(){
    }



    @Override
    public int getLayoutId() {
        return R.layout.videoplayer_sample_video;
    }

}
