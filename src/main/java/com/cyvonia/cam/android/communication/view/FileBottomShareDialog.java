/*
 * Shows a share sheet for one file, and the dialog's own onClick handles every option row. Email
 * sharing happens here: the file's local path is filled in if missing, checked on disk, and sent
 * through an ACTION_SEND intent. The wx, qq and copy rows only send SHARE_WX, SHARE_QQ or
 * SHARE_COPY as an empty message to the caller's Handler, which does the actual work. Every row
 * dismisses the dialog, except an email tap whose file is missing.
 */
package com.cyvonia.cam.android.communication.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;

public class FileBottomShareDialog extends Dialog implements
        View.OnClickListener {

    private Context mContext;

    /**
     * Message codes sent to the constructor's Handler. The receiver must switch on these same
     * values.
     */
    public final static int SHARE_QQ = 0;

    public final static int SHARE_WX = 1;

    public final static int SHARE_COPY = 2;

    private FileBean mFileBean;

    private RelativeLayout body;

    private Handler handler;

    /**
     * The style is passed through to Dialog. The file bean and the handler are kept for use on
     * click, so neither may be null for the rows that read them. Tapping outside closes the
     * dialog.
     */
    public FileBottomShareDialog(Context context,int defStyle,FileBean fileBean, Handler handler){
        super(context, defStyle);
        mContext = context;
        setCanceledOnTouchOutside(true);
        mFileBean = fileBean;
        this.handler = handler;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        body = (RelativeLayout) inflater.inflate(
                R.layout.dialog_fileshare, null);
        initBtns();
        setContentView(body);
    }

    /**
     * Registers this dialog as the listener for all five rows. onClick tells them apart by view
     * id.
     */
    private void initBtns() {
        body.findViewById(R.id.cancelTv).setOnClickListener(this);
        body.findViewById(R.id.emailLay).setOnClickListener(this);

        body.findViewById(R.id.wxLay).setOnClickListener(this);
        body.findViewById(R.id.qqLay).setOnClickListener(this);
        body.findViewById(R.id.copyLay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.cancelTv:
            dismiss();
            break;
        case R.id.emailLay:
            // A missing path is rebuilt under the chat file directory. It uses the plain name when
            // there is no ossid, and otherwise the name CustfFileUtils derives from the ossid and
            // the name. The path is written back into the same FileBean object the caller passed
            // in.
            if (StringUtil.isEmpty(mFileBean.getPath())) {
                if (StringUtil.isEmpty(mFileBean
                        .getOssid())) {
                    mFileBean.setPath(FileUtils
                            .getChatFilePathDir()
                            + File.separator
                            + mFileBean.getName());
                } else {
                    mFileBean
                            .setPath(
                                    FileUtils.getChatFilePathDir()
                                            + File.separator + CustfFileUtils.getFileNameByOssid(
                                            mFileBean.getOssid(),
                                            mFileBean.getName()));
                }
            }
            File localFile = new File (mFileBean.getPath());
            // If the file is not on disk, T.showShort is called with a message and the method
            // returns without dismissing, so the sheet stays open.
            if(!localFile.exists()){
                T.showShort(mContext, "找不到文件，请先下载文件");
                return;
            }
            shareByEmail(mFileBean.getName(), mFileBean.getPath());
            dismiss();
            break;
        case R.id.wxLay:
            handler.sendEmptyMessage(SHARE_WX);
            dismiss();
            break;
        case R.id.qqLay:
            handler.sendEmptyMessage(SHARE_QQ);
            dismiss();
            break;
        case R.id.copyLay:
            handler.sendEmptyMessage(SHARE_COPY);
            dismiss();
            break;
        }
    }
    
    /**
     * Attaches the file as a file URI with a generic binary type, a fixed subject and the file
     * name as the body text, then starts the activity. If no app can handle it, startActivity
     * throws, and the catch passes a message to T.showLong instead.
     */
    private void shareByEmail(String name , String filePath) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            intent.setType("application/octet-stream");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "云盘分享文件");     
            intent.putExtra(android.content.Intent.EXTRA_TEXT, name);
            
            Intent.createChooser(intent, "请选择邮件发送内容");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            T.showLong(mContext, "发送失败，无邮件客户端");
        }
    }
}
