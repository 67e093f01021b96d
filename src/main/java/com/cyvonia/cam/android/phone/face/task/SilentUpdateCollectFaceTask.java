/*
 * Uploads the signed-in user's face photo once, in the background, for a single tenant. start
 * returns at once when the stored "is_upload" property is true. Otherwise, and only when the
 * current tenant equals the tenantid field, it asks FaceHttp.postStatus for the user's face
 * records with a CollectHandler as callback. The handler picks a locally stored face image named
 * after one of the returned file ids, copies it under a name built from the staff id, and queues a
 * FileUpload to the url field plus that name. The upload listener writes "is_upload" as true on
 * success and false on failure, which decides whether later start calls do anything.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.io.File;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SilentUpdateCollectFaceTask {

    private Context context;
    private String url = "https://face-bucket.example/";
    private String tenantid = "6164F486C0000021F32DE3E7D06CCA9C";
    private String jpgSuffix = ".jpg";
    private String staffid;
    /**
     * Set by decideFacePath to the file id of the chosen image and then used as the upload's
     * thread id, so decideFacePath must run before the upload is queued.
     */
    private String fileid;

    public SilentUpdateCollectFaceTask(Context context) {
        this.context = context;
        staffid = CAMApp.getInstance().getSelfId();
    }

    public void start() {
        // A missing flag counts as false, so the upload is attempted.
        if (getUploadFlag()) {
            return;
        }
        if(tenantid.equals(CAMApp.getInstance().getTenant())){
            FaceHttp.postStatus(context,new CollectHandler(), null);
        }
    }

    private class CollectHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg == null || msg.obj == null) {
                    return;
                }
                // Any failure inside the handler, including a msg.obj that is not a JSONObject, is
                // caught by the Throwable handler below and silently ends processing.
                JSONObject jo = (JSONObject) msg.obj;
                if (jo == null || !Helper.check(jo)) {
                    return;
                }
                JSONArray array = jo.optJSONArray("faceinfo");
                if (array != null && array.length() > 0) {// 在集合里找本地已有的人脸图片
                    String filePath = decideFacePath(array);
                    if (!StringUtil.isEmpty(filePath)) {
                        String copyFileName = getCopyFileName();
                        String copyFilePath = getCopyFilePath(copyFileName);
                        // The file is copied before upload so the server receives it under the
                        // staff-id name rather than the stored name.
                        FileUtils.copyFile(filePath, copyFilePath);
                        File file = new File(copyFilePath);
                        if (file.exists()) {
                            url += copyFileName;
                            // The listener's result is persisted through saveUploadFlag; progress
                            // callbacks are ignored.
                            FileUpload fileUpload = new FileUpload(url, file,
                                    null, new FileListener() {
                                        @Override
                                        public void onSuccess(String fileName,
                                                byte[] arg1) {
                                            saveUploadFlag(true);
                                        }

                                        @Override
                                        public void onProgress(long current,
                                                long total) {
                                        }

                                        @Override
                                        public void onFailure(Exception e,
                                                String info) {
                                            saveUploadFlag(false);
                                        }
                                    });
                            // The same file id keys the task both when it is added to the runnable
                            // control and when it is started.
                            fileUpload.setThreadId(fileid);
                            CAMApp.getInstance()
                                    .getSimpleFileRunnableControlInst()
                                    .addTask(fileUpload);
                            CAMApp.getInstance()
                                    .getSimpleFileRunnableControlInst()
                                    .start(fileid);
                        }
                    }
                }

            } catch (Throwable e) {
            }
        }

    }

    private String picFilePath(String picName) {
        String path = "";
        if (StringUtil.isEmpty(picName)) {
            return path;
        }
        // Returns the full path only when the file exists in the face collection directory, and an
        // empty string otherwise.
        File file = new File(FileUtils.getFaceCollFilePathDir() + "/" + picName);
        if (!file.exists()) {
            return path;
        }
        path = FileUtils.getFaceCollFilePathDir() + "/" + picName;
        return path;
    }

    private String getCopyFilePath(String picName) {
        String path = "";
        if (StringUtil.isEmpty(picName)) {
            return path;
        }
        path = FileUtils.getFaceCollFilePathDir() + "/" + picName;
        return path;
    }

    /** 根据staffid获取图片名 **/
    private String getCopyFileName() {
        if (StringUtil.isEmpty(staffid)) {
            return "";
        }
        // Only the part before the first dot is kept: staff id "abc.def" gives "abc.jpg", and
        // "abc" also gives "abc.jpg".
        int index = staffid.indexOf(".");
        if(index == -1){
            return staffid + jpgSuffix;
        }else{
            return staffid.substring(0,index) + jpgSuffix;
        }
    }

    private boolean getUploadFlag() {
        PropertiesConfig config = new PropertiesConfig();
        Properties prop = config.loadConfig(CAMApp.getInstance());
        String flag = prop.getProperty("is_upload");
        if (!StringUtil.isEmpty(flag)) {
            // Boolean.valueOf is true only for "true" in any letter case, so any other stored text
            // reads as false.
            return Boolean.valueOf(flag);
        }
        return false;
    }

    private void saveUploadFlag(boolean flag) {
        PropertiesConfig config = new PropertiesConfig();
        // The flag is stored as the text "true" or "false", which getUploadFlag parses back.
        config.saveProperty(CAMApp.getInstance(),
                "is_upload", String.valueOf(flag));
    }

    private String decideFacePath(JSONArray array) {
        String filePath = "";
        if (array == null || array.length() <= 0) {
            return filePath;
        }

        // Two passes give entries with state 0 priority; the first entry in each pass whose image
        // exists locally wins.
        for (int i = 0; i < array.length(); i++) {// 先本地找找状态为0的文件
            JSONObject json = array.optJSONObject(i);
            // A missing state reads as -1, which places the entry in the second pass.
            int status = json.optInt("state", -1);
            if (status == 0) {
                String strfileid = json.optString("fileid");
                if (!StringUtil.isEmpty(strfileid)) {
                    String realFileName = PhotoTransfer
                            .getCamSuffixPicName(strfileid);
                    filePath = picFilePath(realFileName);
                    if (!StringUtil.isEmpty(filePath)) {
                        fileid = strfileid;
                        return filePath;
                    }
                }
            }
        }
        if (StringUtil.isEmpty(filePath)) {
            for (int i = 0; i < array.length(); i++) {// 再找其他的文件
                JSONObject json = array.optJSONObject(i);
                int status = json.optInt("state", -1);
                if (status != 0) {
                    String strfileid = json.optString("fileid");
                    if (!StringUtil.isEmpty(strfileid)) {
                        String realFileName = PhotoTransfer
                                .getCamSuffixPicName(strfileid);
                        filePath = picFilePath(realFileName);
                        if (!StringUtil.isEmpty(filePath)) {
                            fileid = strfileid;
                            return filePath;
                        }
                       
                    }
                }
            }
        }
        return filePath;
    }

}
