/*
 * Builds a vCard QR code for a staff member passed in the intent and shows it as an image.
 * onCreate reads the company, Staff and avatar extras, composes an office phone string and decides
 * whether the mobile number may be included. It then passes all fields to getQRcontent for the
 * vCard text. A background thread writes the image to a file under getFileRoot, and only once
 * storage permission is held. On success the file is decoded and shown; on failure a message
 * reaches tv_info through handler on the main thread.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.zxing.QRCodeUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.List;

public class VcardQRCodeActivity extends BaseWatcherActivity {

    private CAMApp app;
    /**
     * Intent extra keys: company name string, Serializable Staff and Parcelable avatar Bitmap.
     */
    public static final String INTENT_COMPANY = "intent_company";
    public static final String INTENT_STAFF = "intent_staff";
    public static final String INTENT_AVATAR = "intent_avatar";
    private String company;
    private Staff staff;
    private ImageView img_qrcode;
    private TextView tv_info,tv_titleName;
    /**
     * Written in onCreate before any generation thread starts, then read by that thread.
     */
    private String qrContent;
    private Bitmap avatarBitMap;
    /**
     * Set just before a generation thread starts; the worker writes to this path and the UI
     * runnable decodes the same path.
     */
    private String filePath;
    /**
     * Built during field initialisation on the main thread, so its callback runs there; worker
     * threads put a failure text in msg.obj, which is set on tv_info.
     */
    private Handler handler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tv_info.setText((String)msg.obj);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcardqrcode);
        app = (CAMApp) getApplication();
        initUI();
        company = getIntent().getStringExtra(INTENT_COMPANY);
        staff = (Staff) getIntent().getSerializableExtra(INTENT_STAFF);
        avatarBitMap = getIntent().getParcelableExtra(INTENT_AVATAR);
        // A missing Staff becomes an empty one with a non-null id, so the getId() checks and the
        // file name below can still use it.
        if(staff==null){
            staff = new Staff();
            staff.setId("");
        }
        // Without a name the title is a fixed label; otherwise the name is put in front of that
        // label.
        if(TextUtils.isEmpty(staff.getName())){
            tv_titleName.setText("名片");
        }else{
            tv_titleName.setText(staff.getName()+"的名片");
        }

        // Joins only the non-empty office phone parts, e.g. country 86, area 10, number 12345678,
        // extension 8 gives +86-10-12345678-8, and with no area code it gives +86-12345678-8.
        String officeTel = "";
        if (staff.getOfficeTel() != null) {
            if (!TextUtils.isEmpty(staff.getOfficeTel()
                    .getCountryCode()))
                officeTel += "+"
                        + staff.getOfficeTel()
                        .getCountryCode() + "-";
            if (!TextUtils.isEmpty(staff.getOfficeTel()
                    .getAreaCode()))
                officeTel += staff.getOfficeTel()
                        .getAreaCode() + "-";
            if (!TextUtils.isEmpty(staff.getOfficeTel()
                    .getNumber()))
                officeTel += staff.getOfficeTel()
                        .getNumber();
            if (!TextUtils.isEmpty(staff.getOfficeTel()
                    .getExtension()))
                officeTel += "-" + staff.getOfficeTel()
                        .getExtension();
        }
        // The user's own card always carries the mobile. For ids that
        // JudgePrivacyValue.isContainId reports as 1, the mobile is left out while app.isShowTel
        // is true. All other staff get it.
        String mobile = "";
        if(staff.getId().equals(CAMApp.getInstance().getSelfId())) {
            mobile = staff.getDefaultMobile();
        }else if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
            if (!app.isShowTel) {
                mobile = staff.getDefaultMobile();
            }else{
                mobile = "";
            }
        }else{
            mobile = staff.getDefaultMobile();
        }
        // getQRcontent drops empty fields, so an empty mobile here means no TEL;CELL line in the
        // vCard.
        qrContent = getQRcontent(staff.getName(),staff.getPost(),company,mobile,officeTel,staff.getAddress(),staff.getEmail());
        if(TextUtils.isEmpty(qrContent)){
            tv_info.setText("名片获取失败，请稍后再试");
            return;
        }else{
            // Without storage permission a confirm dialog comes first; declining only dismisses
            // it, so no image is produced and tv_info stays unchanged.
            if(!Helper.hasStoragePermission4ExternalFiles(VcardQRCodeActivity.this)){
                final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                final CustomDialog mDialog = new CustomDialog(VcardQRCodeActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("\n生成二维码图片需要读写文件，是否申请权限？\n");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        Helper.getPermission(VcardQRCodeActivity.this, permissions, new PermissionManager.PermissionsListener(){
                            @Override
                            public void onPermissionGranted() {
                                // Same path and generation as the branch that already holds
                                // permission: the work runs off the main thread and only the view
                                // update is posted back with runOnUiThread.
                                filePath = getFileRoot(VcardQRCodeActivity.this)+File.separator+ "qr_"+staff.getId()+".jpg";
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Asks for an 800 by 800 image from the vCard text and the
                                        // avatar, which is null if the extra was absent, saved to
                                        // filePath; true means the file is decoded and shown.
                                        boolean result = QRCodeUtil.createQRImage(qrContent, 800, 800, avatarBitMap, filePath);
                                        if(result){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    img_qrcode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                                }
                                            });
                                        }else{
                                            Message msg = new Message();
                                            msg.obj = "二维码图片生成失败，请稍后再试";
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                                super.onPermissionDenied(deniedList);
                                // After a denial the user is pointed to system settings, and no
                                // image is generated.
                                Helper.showGoSettingDlg(VcardQRCodeActivity.this, deniedList);
                            }
                        });
                    }
                });
                mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }else{
                // For example, staff id 42 with external storage mounted gives <external files
                // dir>/qr_42.jpg.
                filePath = getFileRoot(VcardQRCodeActivity.this)+File.separator+ "qr_"+staff.getId()+".jpg";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = QRCodeUtil.createQRImage(qrContent, 800, 800, avatarBitMap, filePath);
                        if(result){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_qrcode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                }
                            });
                        }else{
                            Message msg = new Message();
                            msg.obj = "二维码图片生成失败，请稍后再试";
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * Sizes the title bar and its two icons from the app-wide LayoutProportion and makes the back
     * area close the screen. It also binds img_qrcode, tv_info and tv_titleName, so onCreate must
     * call it before it fills them.
     */
    private void initUI() {
        final LayoutProportion proportion = CAMApp.getInstance().getProportion();
        RelativeLayout titleLayout = findViewById(R.id.activity_profile_editing_title_layout);
        RelativeLayout backLayout = findViewById(R.id.activity_profile_editing_back_layout);
        ImageView img_right = findViewById(R.id.img_right);
        img_qrcode = findViewById(R.id.img_qrcode);
        tv_info = findViewById(R.id.tv_info);
        tv_titleName = findViewById(R.id.activity_profile_editing_title);
        ImageView img_back = findViewById(R.id.activity_profile_editing_title_back);
        titleLayout.getLayoutParams().height = proportion.titleH;
        img_back.getLayoutParams().height = proportion.title_backH;
        img_back.getLayoutParams().width = proportion.title_backW;
        img_right.getLayoutParams().height = proportion.title_backH;
        img_right.getLayoutParams().width = proportion.title_backW;
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Builds the vCard text line by line with \n separators. BEGIN, FN and END are always written;
     * TITLE, ORG, TEL;CELL, TEL;WORK, ADR;WORK and EMAIL;WORK are written only when their value is
     * non-empty. For example, name A, title Engineer and only a mobile give BEGIN:VCARD, FN:A,
     * TITLE:Engineer, TEL;CELL:<mobile>, END:VCARD.
     */
    private String getQRcontent(String fn,String title,String org,String cell,String tel,String adr,String email){
        String content = "BEGIN:VCARD\n";
        content += "FN:" + fn + "\n";
        if (!TextUtils.isEmpty(title)) {
            content += "TITLE:" + title+ "\n";
        }
        if (!TextUtils.isEmpty(org)) {
            content += "ORG:" + org + "\n";
        }
        if (!TextUtils.isEmpty(cell)) {
            content += "TEL;CELL:" + cell + "\n";
        }
        if (!TextUtils.isEmpty(tel)) {
            content += "TEL;WORK:" + tel + "\n";
        }
        if (!TextUtils.isEmpty(adr)) {
            content += "ADR;WORK:" + adr + "\n";
        }
        if (!TextUtils.isEmpty(email)) {
            content += "EMAIL;WORK:" + email + "\n";
        }
        content += "END:VCARD";
        return content;
    }

    /**
     * Prefers the app's external files directory when external storage is mounted and that
     * directory is available. Otherwise it falls back to internal files storage, so a directory
     * path is returned either way.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
