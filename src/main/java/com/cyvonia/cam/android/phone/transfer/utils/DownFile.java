/*
 * Downloads one URL into a directory chosen by a numeric type code, resuming a partial file where
 * it can. Each download keeps a small serialized record, named by the MD5 of the file name, that
 * holds the content length of the last attempt; run reads it first and, when a record and the
 * saved file both exist, asks the server for the remaining byte range. The response body is
 * wrapped in a MyInputStream given the listener, start offset, length and target file, and drained
 * through the Toolkit instance. A finished transfer deletes the record and reports success; a
 * failed or cancelled one leaves the record so a later run can resume. stop only flags
 * cancellation, which run checks once before connecting, and drops the task from the app's
 * download controller.
 */
package com.cyvonia.cam.android.phone.transfer.utils;

import android.os.Build;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.bean.MyInputStream;
import com.cyvonia.cam.android.phone.transfer.bean.Range;
import com.cyvonia.cam.android.phone.transfer.bean.Recorder;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DownFile implements Runnable {

	private Recorder recorder;
	/**
	 * Content length stored by the previous attempt's record; 0 when there is no record or it
	 * could not be read.
	 */
	private long maxLength;
	/**
	 * Content-Length of the current response, which for a ranged reply covers only the remaining
	 * bytes.
	 */
	private long contentLen;
	private ArrayList<Heads> heads;
	private Range range;
	private MyInputStream ms;
	private String url;
	private String fileName;
	private FileListener fileListener;
	private String recordFilePath;
	private int	type;
	private Toolkit tool;
	private String threadId;
	private boolean isCancel = false;
	
	/**
	 * The record path depends only on fileName, so two downloads with the same name share one
	 * resume record.
	 */
	public DownFile(String url,String fileName,int type,ArrayList<Heads> heads, FileListener fileListener) {
		this.fileListener = fileListener;
		this.url = url;
		this.fileName = fileName;
		this.type = type;
		this.heads = heads;
		String md5 = null;
		try {
			// Prefixing "" makes a null fileName hash as the text "null" instead of throwing; if
			// MD5 is unavailable md5 stays null and the record path ends in "/null".
			md5 = Toolkit.calMd5sumString(("" + fileName).getBytes());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// When the download directory is not available yet, it is created through Toolkit and
		// looked up again.
		File recordFolder = Toolkit.getDownDir();
		if(recordFolder == null){
			Toolkit.createDownRecorderFile(CAMApp.getInstance());
			recordFolder = Toolkit.getDownDir();
		}
		recordFilePath =  recordFolder.getAbsolutePath() + "/" + md5;
		tool = new Toolkit();
	}
	public void setThreadID(String id){
		threadId = id;
	}
	public void run() {
		// Must run before the branches below, since maxLength decides between resume, restart and
		// first download.
		maxLength = recoveryFromFile();
		InputStream in = null;
		HttpURLConnection http = null;
		String path = getFileFolderPath(type);
		// Unknown type codes map to "", so they are reported the same way as missing storage.
		if(StringUtil.isEmpty(path)){
			fileListener.onFailure(null, "存储卡不存在");
			return ;
		}
		try {
			// The only cancellation check in run; a stop after this point does not interrupt the
			// connection here.
			if(isCancel){
				throw new InterruptedIOException();
			}
			URL urlConnection = new URL(url);
			http = (HttpURLConnection) urlConnection.openConnection();
			// 10 * 60 * 1000 ms is a ten-minute connect timeout.
			http.setConnectTimeout(10 * 60 * 1000); 
			http.setRequestMethod("GET");
			http.setRequestProperty("Accept-Language", "zh-CN"); 
			http.setRequestProperty("Referer", urlConnection.toString()); 
			http.setRequestProperty("Charset", "UTF-8");
			File saveFile = new File(path, fileName);
			long lastPos = 0;
			// Resume case, for example record length 1000 and a 400-byte local file give the
			// header range 400 to 999.
			if ((maxLength > 0) && saveFile.exists()) {
				lastPos = (int) saveFile.length();
				// A local file already as long as the recorded length is treated as stale and
				// fetched again from the start.
				if (lastPos >= maxLength) {
					lastPos = 0;//重新下载
				}
				range = new Range((int) lastPos, (int) maxLength - 1);
				http.setRequestProperty("Range", range.toString());//继续下载
			}
			http.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			http.setRequestProperty("Connection", "Keep-Alive");
			// Caller headers are applied last, and setRequestProperty replaces a value already
			// set, so they override the defaults above.
			setHeads(http,heads);
			http.connect();
			
			// Only 200 and 206 are accepted; any other status is reported with the server's
			// message and nothing is written.
			if(http.getResponseCode()==HttpURLConnection.HTTP_OK
					||http.getResponseCode()==HttpURLConnection.HTTP_PARTIAL){
					in = http.getInputStream();
					// A 200 means the Range header was ignored and the whole body is coming, so
					// the offset goes back to 0.
					if(http.getResponseCode()==HttpURLConnection.HTTP_OK){
						lastPos = 0;//服务器未支持Range，重新下载
					}
			}else {
				fileListener.onFailure(null, http.getResponseMessage());
				return ;
			}
			
			contentLen = http.getContentLength();
			// Three paths: resume an existing file, restart when the record exists but the file is
			// gone, or a first download with no record.
			if (maxLength > 0) {
				if (saveFile.exists()) {//继续下载
					ms = new MyInputStream(in, fileListener, lastPos, maxLength, saveFile);
					long totalDowned = tool.getBytesFromIS(ms);
					// Success is judged against this response's Content-Length, so in a resume it
					// compares with the remaining bytes rather than the full size.
					if(totalDowned>=contentLen){
						deleteRecordFile();
						fileListener.onSuccess(fileName, null);
					}
				} else {//开启新的下载
					// The old record belongs to a file that no longer exists, so it is replaced
					// with one holding this response's length.
					saveFile = createFile(fileName);//创建一个文件名保存要下载的文件
					deleteRecordFile();
					recordToFile();
					ms = new MyInputStream(in, fileListener, 0, contentLen, saveFile);
					long totalDowned = tool.getBytesFromIS(ms);
					if(totalDowned>=contentLen){
						deleteRecordFile();
						fileListener.onSuccess(fileName, null);
					}
				}
			}else {//下载
				// Writing the record before streaming lets an interrupted first download resume on
				// the next run.
				recordToFile();
				ms = new MyInputStream(in, fileListener, 0, contentLen, saveFile);
				long totalDowned = tool.getBytesFromIS(ms);
				if(totalDowned>=contentLen){
					deleteRecordFile();
					fileListener.onSuccess(fileName, null);
				}
			}
	} catch (InterruptedIOException e1) {
		fileListener.onFailure(e1, "取消下载");
	}catch (Exception e) {
		fileListener.onFailure(e, null);
	}finally{
		// Closing in the finally block runs on success, failure and cancellation; an IOException
		// from one close skips the closes after it.
		try {
			if (http != null)
				http.disconnect();
			if (in != null)
				in.close();
		if(ms != null)
			ms.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	}
	/**
	 * 获取文件存储目录
	 * @param type
	 * @return
	 */
	public String getFileFolderPath(int type){
		// Maps each type code to a storage directory; codes 15, 16 and 17 share the mission
		// directory, and codes without a case keep the empty string.
		String path = "";
		switch (type) {
			case 2:
				path = FileUtils.getLeaveProveImagePathDir();
				break;
			case 3:// 聊天图片
				path = FileUtils.getChatImagePathDir();
				break;
			case 4:// 头像
				path = FileUtils.getAvatarImagePathDir();
				break;
			case 5:
				path = FileUtils.getVoicePathDir();
				break;
			case 6:// 聊天文件
				path = FileUtils.getChatFilePathDir();
				break;
			case 7://云盘文件
				path = FileUtils.getCloudPathDir();
				break;
			case 8:// 审批附件
				path = FileUtils.getApplyFilePathDir();
				break;
			case 0:// 完整在线查看大图
				path = FileUtils.getFullImageDownPathDir();
				break;
			case 9:
				path = FileUtils.getVisitImagePathDir();
				break;
			case 13:
				path = FileUtils.getAttachmentPathDir();
				break;
			case 14:
				path = FileUtils.getFaceCollFilePathDir();
				break;
			case 15:
				path = FileUtils.getMissionFilePathDir();
				break;
			case 16:
				path = FileUtils.getMissionFilePathDir();
				break;
			case 17:
				path = FileUtils.getMissionFilePathDir();
				break;
			case 18:
				path = FileUtils.getLogVoicePathDir();
				break;
			case 19:
				path = FileUtils.getMeetFilePathDir();
				break;
			case 20:
				path = FileUtils.getMeetPicPathDir();
				break;
			case 2000:
				path = FileUtils.getWeexPathDir();
				break;
			case 22:
				path = FileUtils.getGHWorklogPicPathDir();
				break;
			case 23:
				path = FileUtils.getMeetingRoomPicPathDir();
				break;
			case 24:
				path = FileUtils.getPatcheckPicPathDir();
				break;
			case 25:
				path = FileUtils.getCustomForm();
				break;
			case 26:
				path = FileUtils.getAVMeetVoicePathDir();
				break;
			case 27:
				path = FileUtils.getOCRPicPathDir();
				break;
			case 28:
				path = FileUtils.getCustomerifoPicPathDir();
				break;
			case 29:
				path = FileUtils.getNewsPicPathDir();// 动态中图片
				break;
			case 11:// 人脸相关目录
				path = FileUtils.getFaceFilePathDir();
				break;
			case 31:// 规则变动
				path = FileUtils.getRuleChangePathDir();
				break;
			case 1000:
				path = FileUtils.getLoginImagePathDir();
				break;
			case 1:
			
				// On Android 11 (API R) and later the path comes from Tools.getFileRoot instead of
				// the fixed image path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					path = Tools.getFileRoot(null);
				} else {
					path = FileTools.IMAGE_PATH + File.separator;
				}
				break;
			case 9700:
				path = FileUtils.getBillVoicePathDir();
				break;
			case 1100:
				path = FileUtils.getExternalTodoPicPathDir();
				break;
		}
		return path;
	}
	/**
	 * 创建文件
	 * @param name  文件名
	 * @return	创建完成的文件
	 */
	public File createFile(String name){
		// Returns null after reporting a failure when the directory is empty, and null without a
		// callback when creation throws.
		File share = null;
		String path = getFileFolderPath(type);
		if(StringUtil.isEmpty(path)){
			fileListener.onFailure(null, "存储卡不存在");
			return share;
		}
		File file = new File(path);
		File f = new File(file, name);
		// An existing file is returned as is, so its content is not truncated here.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return share;
			}
		}
		share = f;
		return share;
	}
	/*
	 * 从文件中恢复数据
	 * @return contentLen 最后一次下载的长度
	 */
	private int recoveryFromFile() {
		// Returns 0 when no record exists or reading fails, which makes run treat the transfer as
		// a first download.
		int contentLen = 0;
		try {
			File recordFile = new File(recordFilePath);
			if (recordFile.exists()) {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(recordFile));
				recorder = (Recorder) ois.readObject();
				ois.close();
				if (null != recorder)
					contentLen = (int) recorder.getMaxLength();
			} else {
				// A fresh Recorder is needed so recordToFile has an object to store the new length
				// in.
				recorder = new Recorder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentLen;
	}
	public void stop(){
		// Clears the toolkit's start flag as well as this object's cancel flag, then reports the
		// cancellation to the listener itself.
		isCancel = true;
		tool.setStart(false);
		if(fileListener != null){
			fileListener.onFailure(new InterruptedIOException(), "取消下载");
		}
		try{
			// The task id is only known if setThreadID was called; errors from the controller are
			// logged, not thrown.
			if(threadId != null){
				CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadId);
			}
		}catch(Throwable e){
			CAMLog.e("respone fileupload", e.toString());
		}
	}
	private void recordToFile() {
		try {
			File recordFile = new File(recordFilePath);
			if (!recordFile.exists()) {
				recordFile.createNewFile();
			}
			// Stores the length of the current response, overwriting any earlier record for this
			// file name.
			recorder.setMaxLength(contentLen);
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(recordFile));
			oos.writeObject(recorder);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called on success and when restarting, so the next run of the same file name starts without
	 * a resume offset.
	 */
	private void deleteRecordFile() {
		try {
			File recordFile = new File(recordFilePath);
			if (recordFile.exists()) {
				recordFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setHeads(HttpURLConnection http,ArrayList<Heads> heads){
		if(heads!=null&&heads.size()>0){
			for(int i=0;i<heads.size();i++){
				// Entries are applied in list order, so for a repeated key the last value wins.
				http.setRequestProperty(heads.get(i).k, heads.get(i).v);
			}
		}
	}
}
