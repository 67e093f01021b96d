/*
 * Full-screen image viewer that takes an array of image URLs and the URL that was tapped, and
 * opens the pager at that URL's index, or at 0 when it is not found. Each page loads its image
 * with Glide at original size into a zoomable PhotoView. initialedPositions records which pages
 * have finished, whether they loaded or failed. The loading overlay shows for the current page
 * until its entry is set, and a Glide callback hides it only if it finishes for the page now
 * shown. A page destroyed by the pager is reset, so it shows the overlay again when revisited, and
 * tapping an image closes the viewer.
 */
package com.cyvonia.cam.android.eipnotice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvonia.cam.android.eipnotice.adapter.MutipleTouchViewPager;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoView;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

public class PhotoBrowserActivity extends Activity implements View.OnClickListener {
    private String curImageUrl = "";
    private String[] imageUrls = {};
    private MutipleTouchViewPager mPager;
    private View curPage;
    /**
     * Stays -1 until onCreate picks the start page; the Glide callbacks compare against it to
     * decide whether to hide the overlay.
     */
    private int curPosition = -1;
    /**
     * Per-position load marker: slot i holds i once that image has loaded or failed and -1 otherwise.
     * Checking equality with the index stands in for a boolean.
     */
    private int[] initialedPositions = null;
    private RelativeLayout bafferLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_browser);
        imageUrls = getIntent().getStringArrayExtra("imageUrls");
        curImageUrl = getIntent().getStringExtra("curImageUrl");
        // The array is filled with -1 before any page exists, because Java's default 0 would mark
        // position 0 as already loaded.
        initialedPositions = new int[imageUrls.length];
        initInitialedPositions();
        bafferLay = (RelativeLayout) this.findViewById(R.id.bafferLay);
        View inflate = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        Helper.setProgressFor6((ProgressBar) inflate
                .findViewById(R.id.progressBar1));
        bafferLay.addView(inflate);
        mPager = (MutipleTouchViewPager) findViewById(R.id.pager);
        // The gap between pages is 15 dp in pixels; for example, density 2.0 gives 30 px.
        mPager.setPageMargin((int) (15 * getResources().getDisplayMetrics().density));
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // Resets the marker so a page that comes back is treated as not loaded and shows
                // the overlay until Glide reports again.
                releaseOnePosition(position);
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A null or empty URL gets no view, and null is returned for that position.
                if (null != imageUrls[position]
                        && !"".equals(imageUrls[position])) {

                    PhotoView photoView = new PhotoView(
                            PhotoBrowserActivity.this);
                    photoView.setBackgroundColor(Color
                            .parseColor("#000000"));
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // SIZE_ORIGINAL loads the image at full resolution, fitCenter scales it into
                    // the view, and crossFade fades it in.
                    Glide.with(PhotoBrowserActivity.this)
                            .load(imageUrls[position])
                            .override(Target.SIZE_ORIGINAL,
                                    Target.SIZE_ORIGINAL).fitCenter()
                            .crossFade()
                            .listener(new RequestListener<String, GlideDrawable>() {

                                @Override
                                public boolean onException(Exception e,
                                        String model,
                                        Target<GlideDrawable> target,
                                        boolean isFirstResource) {
                                    // A failure still marks the page as done, so the overlay does
                                    // not stay up for it; it is hidden only if this page is the
                                    // one shown.
                                    occupyOnePosition(position);
                                    if (position == curPosition) {
                                        bafferLay
                                                .setVisibility(View.GONE);
                                    }
                                    T.showShort(
                                            PhotoBrowserActivity.this,
                                            "图片加载失败");
                                    // Returning false lets Glide go on with its own failure
                                    // handling on the target.
                                    return false;
                                }

                                @SuppressWarnings({ "rawtypes" })
                                @Override
                                public boolean onResourceReady(
                                        GlideDrawable resource, String model,
                                        Target<GlideDrawable> target,
                                        boolean isFromMemoryCache,
                                        boolean isFirstResource) {
                                    // 记录该位置的图片已加载
                                    occupyOnePosition(position);

                                    if (position == curPosition) {
                                        bafferLay
                                                .setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide set the image on the PhotoView
                                    // itself.
                                    return false;
                                }

                            }).into(photoView);
                    // A tap on the image closes the viewer.
                    photoView.setOnClick(new PhotoViewAttacher.ClickListener() {

                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
                    container.addView(photoView);
                    return photoView;
                } else {
                    return null;
                }
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                // Keeps a reference to the page the pager treats as current; onDestroy clears it.
                curPage = ((View) object);
            }

        });

        // A tapped URL that matches the third entry gives position 2; no match or a null input
        // gives -1, which maps to 0.
        curPosition = (returnClickedPosition() == -1) ? 0
                : returnClickedPosition();
        mPager.setCurrentItem(curPosition);
        mPager.setTag(curPosition);
        // The bounds check covers an empty URL array, where position 0 does not exist; otherwise
        // the overlay shows until the first page finishes.
        if (curPosition < initialedPositions.length
                && initialedPositions[curPosition] != curPosition) {
            bafferLay.setVisibility(View.VISIBLE);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // The overlay follows the load state of the page being selected.
                if (initialedPositions[position] != position) {
                    bafferLay.setVisibility(View.VISIBLE);
                } else {
                    bafferLay.setVisibility(View.GONE);
                }
                // curPosition is updated so that a later callback for this page hides the overlay.
                curPosition = position;

                // The pager's tag mirrors the current position, as it does after the start page is
                // set.
                mPager.setTag(position);
            }

        });
    }

    /**
     * Returns the first index whose URL equals curImageUrl, so with duplicates the earliest one
     * wins; it returns -1 when either input is null or nothing matches.
     */
    private int returnClickedPosition() {
        if (null != imageUrls && null != curImageUrl) {
            for (int i = 0; i < imageUrls.length; i++) {
                if (curImageUrl.equals(imageUrls[i])) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * A click on the view with the bafferLay id closes the viewer; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bafferLay:
            finish();
            break;
        }
    }

    private void occupyOnePosition(int position) {
        initialedPositions[position] = position;
    }

    private void releaseOnePosition(int position) {
        initialedPositions[position] = -1;
    }

    private void initInitialedPositions() {
        for (int i = 0; i < initialedPositions.length; i++) {
            initialedPositions[i] = -1;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the page reference and the pager's child views before the activity is destroyed.
        curPage = null;
        if (mPager != null) {
            mPager.removeAllViews();
            mPager = null;
        }
        super.onDestroy();
    }

}
