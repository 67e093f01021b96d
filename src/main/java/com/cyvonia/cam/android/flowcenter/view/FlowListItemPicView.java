/*
 * Shows the files attached to a row as a grid of thumbnails and opens a viewer when one is tapped.
 * When the bean has functiontype 0 and typeid 15, a tap requests face records for the bean id
 * through FaceHttp and shows the activity's overlay; faceHandler receives the JSON reply, opens
 * PhotoFilterActivity2 with the faces or shows the server's message, then hides the overlay. For
 * every other bean, a tap opens PhotoFilterActivity with local paths built from each file's MD5.
 * The constructor must run initView before initFiles because setPics uses picGrid.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.adapter.FlowCenterListPicGridAdapter;
import com.cyvonia.cam.android.flowcenter.bean.FileInfo;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.flowcenter.bean.FlowRowDetail;
import com.cyvonia.cam.android.flowcenter.utils.FlowCenterUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看图片视图
 */
public class FlowListItemPicView extends RelativeLayout
{

    private NoScrollGrid picGrid;
    private RelativeLayout body;
    private Context mContext;
    private FlowRowDetail row;
    private FlowCenterBean bean;
    private FlowCenterListActivity mActivity;
    private FlowCenterListPicGridAdapter adapter;
    private ImageWorker mImageWorker;

    /**
     * This Handler binds to the Looper of the thread that builds this view, so the face reply is
     * handled on that thread.
     */
    private Handler faceHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.obj is read as the JSON reply; the first branch runs when Helper.check(jb)
            // returns true.
            JSONObject jb = (JSONObject)msg.obj;
            if(Helper.check(jb))
            {
                JSONArray ja = jb.optJSONArray("faceinfo");
                if(ja != null)
                {
                    ArrayList<CollectFace> faceList = new ArrayList<CollectFace>();
                    ArrayList<PicInfo> picFileList = new ArrayList<PicInfo>();
                    for(int i = 0; i < ja.length(); i++)
                    {
                        try
                        {
                            JSONObject jo = (JSONObject)ja.get(i);
                            // Null entries are skipped without ending the loop.
                            if(jo == null)
                            {
                                continue;
                            }
                            CollectFace face = new CollectFace();
                            face.setFaceId(jo.optString("faceid"));
                            face.setFileId(jo.optString("fileid"));
                            face.setStaName(jo.optString("staffname"));
                            face.setDepName(jo.optString("deptname"));
                            face.setStatus(jo.optInt("state"));

                            // Entries with an empty faceid are dropped from both lists together,
                            // so faceList and picFileList stay matched by index.
                            if(!StringUtil.isEmpty(face.getFaceId()))
                            {
                                faceList.add(face);
                                PicInfo picInfo = FlowCenterUtil.getPicInfo(face);
                                picFileList.add(picInfo);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A parse failure skips only that entry.
                            e.printStackTrace();
                        }
                    }
                    // If no valid face remains, nothing is opened, but the overlay is still hidden
                    // below.
                    if(faceList.size() > 0)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("image_index", 0);
                        intent.putExtra("image_max_num", picFileList.size());
                        intent.putExtra("back", "返回");
                        intent.putExtra("object", faceList.get(0));
                        intent.putExtra("faceList", faceList);
                        intent.putExtra("image_urls", picFileList);
                        intent.putExtra("function", 14);
                        intent.putExtra("status", faceList.get(0).getStatus());
                        intent.setClass(mContext, PhotoFilterActivity2.class);
                        intent.putExtra("type", 6);
                        intent.putExtra("function", 14);
                        mContext.startActivity(intent);
                    }
                }
            }
            else
            {
                // The explanation is preferred over the message; for a reply {"message":"x"} the
                // hint is "x", and with neither field the hint is empty.
                String explanation = jb.optString("explanation", "");
                String hint = "";
                if(explanation.equals(""))
                {
                    hint = jb.optString("message", "");
                }
                else
                {
                    hint = explanation;
                }
                T.show(mContext, hint);
            }
            // The overlay is hidden on both success and failure, which undoes the call made before
            // the request.
            if(mActivity != null)
            {
                mActivity.setBafflerVisible(false);
            }
        }
    };
    
    public FlowListItemPicView(Context context, FlowCenterBean bean, FlowRowDetail row, ImageWorker imageWorker, int bgColor)
    {
        super(context);
        this.mContext = context;
        this.mImageWorker = imageWorker;
        this.row = row;
        this.bean = bean;
        // mActivity stays null for any other context, and the overlay calls are then skipped.
        if (mContext instanceof FlowCenterListActivity)
        {
            mActivity = (FlowCenterListActivity)mContext;
        }
        initView();
        initFiles(bgColor);
    }

    private void initFiles(int bgColor)
    {
        // With no files, setPics is not called and the view keeps its default visibility.
        if (row != null && row.files != null && row.files.size() > 0)
        {
            setPics(row.files,bgColor);
        }
    }

    private void setPics(final ArrayList<FileInfo> picInfos,int bgColor)
    {
        if (picInfos != null && picInfos.size() > 0)
        {
            setVisibility(VISIBLE);
            // A transparent selector removes the grid's press highlight.
            picGrid.setSelector(new ColorDrawable(0));
            // The adapter gets the same list the click listener captures, so a grid position
            // indexes both.
            adapter = new FlowCenterListPicGridAdapter(bgColor,picInfos, mContext,mImageWorker);
            picGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The animation starts at the same time as the request or viewer opens; it
                    // does not delay them.
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
                    imageBrower(position, picInfos);
                }
            });

        }
        else
        {
            setVisibility(GONE);
        }
    }

    /**
     * 流转中心图片点击查看
     * @param position 位置
     * @param valueObject 大图路径
     */
    private void imageBrower(int position, ArrayList<FileInfo> valueObject)
    {
        if (bean.functiontype == 0)
        {
            // Integer.parseInt throws NumberFormatException if typeid is null or not numeric.
            if (Integer.parseInt(bean.typeid) == 15)
            {
                if(mActivity != null)
                {
                    mActivity.setBafflerVisible(true);
                }
                // The request is asynchronous; the result arrives in faceHandler.
                FaceHttp.postFace(mContext, faceHandler, bean.id);
            }
            else
            {
                Intent intent = new Intent(mContext, PhotoFilterActivity.class);
                ArrayList<PicInfo> image_urls = transformPicinfo(valueObject);
                intent.putExtra("image_urls", image_urls);
                intent.putExtra("image_index", position);
                intent.putExtra("is_self_can_del", false);
                // In this branch typeid is not 15, so getFunction returns -1.
                intent.putExtra("function", getFunction());
                mContext.startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(mContext, PhotoFilterActivity.class);
            ArrayList<PicInfo> image_urls = transformPicinfo(valueObject);
            intent.putExtra("image_urls", image_urls);
            intent.putExtra("image_index", position);
            intent.putExtra("is_self_can_del", false);
            // Here functiontype is not 0, so getFunction returns 25.
            intent.putExtra("function", getFunction());
            mContext.startActivity(intent);
        }
    }
    
    /**
     * Maps the bean to a viewer mode: functiontype 0 with typeid 15 gives 11, functiontype 0 with
     * any other typeid gives -1, and any other functiontype gives 25.
     */
    private int getFunction(){
        int result = -1;
        if (bean.functiontype == 0)
        {
            if (Integer.parseInt(bean.typeid) == 15)
            {
                result = 11;
            }
        }else{
            result = 25;
        }
        return result;                
    }
    
    /**
     * Builds one PicInfo per file in the same order, so the tapped position points to the same
     * image in the viewer. Each path is the FileUtils.getCustomForm() folder plus the file's MD5
     * and ".cam", and its upload progress is set to 100.
     */
    private ArrayList<PicInfo> transformPicinfo(ArrayList<FileInfo> valueObject)
    {
        ArrayList<PicInfo> image_urls = new ArrayList<PicInfo>();
        for (int i = 0; i < valueObject.size(); i++)
        {
            FileInfo info = valueObject.get(i);
            PicInfo pic = new PicInfo();
            pic.setPath(FileUtils.getCustomForm() + File.separator + info.getMD5String() + ".cam");
            pic.setPicName(info.getMD5String() + ".cam");
            pic.setUpload_progress(100);
            image_urls.add(pic);
        }
        return image_urls;
    }

    private void initView()
    {
        // Inflating with this as the root returns this view, so body is this view itself.
        body = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.flowcenter_list_picview, this);
        picGrid = (NoScrollGrid) body.findViewById(R.id.form_list_pic_grid);
    }

}
