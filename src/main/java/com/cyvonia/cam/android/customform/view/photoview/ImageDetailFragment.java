/*
 * Shows one local image file full screen with a PhotoViewAttacher on its ImageView. newInstance
 * stores the file path in the arguments and onCreate reads it back. onCreateView builds the image
 * view, the attacher and a tap handler, and onActivityCreated then loads the file. A tap on the
 * photo finishes the hosting activity.
 */
package com.cyvonia.cam.android.customform.view.photoview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;

/**
 * 这个是用于进行图片浏览时的界面
 * 
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the image path.
     */
    public static final String PIC_INFO = "picPath";
    private String mImagePath;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private Context context;
    private PhotoViewAttacher mAttacher;

    /**
     * 创建一个实例
     */
    public static ImageDetailFragment newInstance(String picPath) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(PIC_INFO, picPath);
        // Keeping the path in the arguments bundle lets it survive when the system recreates the
        // fragment, which a constructor parameter would not.
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for showing toasts and for finishing the host on tap. It is null before attach, and
        // the handlers check for that.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mImagePath stays null when the fragment was created without arguments.
        mImagePath = getArguments() != null ? getArguments().getString(PIC_INFO) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(cn.bertsir.zbar.R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                // Finishing the host activity closes the whole screen, not only this fragment.
                if (context != null)
                    ((Activity)context).finish();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is set synchronously in this call, so the bar is shown and hidden within the
        // same method.
        progressBar.setVisibility(View.VISIBLE);
        Uri uri = Uri.fromFile(new File(mImagePath));
        try {
            mImageView.setImageURI(uri);
        }catch(Exception e){
            if(context!=null)
                T.showShort(context,"找不到图片");
        }catch (OutOfMemoryError e){
            if(context!=null)
                T.showShort(context,"空间不足，加载图片失败");
        }
        progressBar.setVisibility(View.GONE);
    }

}
