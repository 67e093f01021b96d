/*
 * Resolves per-feature download-cache and pending-upload directories on external storage, and adds
 * small file helpers for trimming the image cache, clearing folders, copying, deriving file names
 * and queuing a move. Every directory constant joins one of two roots, "/cam_cache/" or
 * "/cam_waitup/", with a feature subfolder and a trailing separator, so it is a path relative to a
 * storage root. Each get…Dir method first checks that external storage is mounted. On API level 30
 * and above it returns Tools.getFileRoot(null) without the feature subfolder. Below that it
 * prefixes the external storage directory, creates the folder if it is absent and returns its
 * path. The path strings and the cache counter are static fields shared process-wide, with no
 * synchronization.
 */
package com.cyvonia.cam.android.phone.uploadphoto.util;

import android.os.Build;
import android.os.Environment;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.uploadphoto.task.MovePathTask;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 文件处理工具类,可对文件进行创建,删除等操作
 */
public class FileUtils {
	/**
	 * Tag that copyFile passes to CAMLog when a copy fails.
	 */
	private static String TAG = "AbFileUtil";

	/**
	 * 下载路径
	 */
	private static String downPathRootDir = File.separator + "cam_cache"
			+ File.separator;
	/**
	 * 待发表路径
	 */
	private static String waitUpPathRootDir = File.separator + "cam_waitup"
			+ File.separator;

	/**
	 * 保存路径
	 */
	private static String savePathRootDir = File.separator + "cyvonia"
			+ File.separator;

	/**
	 * 图片缓存下载路径
	 */
	public static String downPathImageDir = downPathRootDir + "cache_images"
			+ File.separator;
	/**
	 * 待上传的拍照签到
	 */
	public static String waitCheckImageDir = waitUpPathRootDir + "check_images"
			+ File.separator;

	/**
	 * 请假证明图片缓存路径
	 */
	public static String leaveProveImageDir = downPathRootDir + "leave_prove"
			+ File.separator;
	/**
	 * 待上传的图片缓存路径(请假证明，备份图片)
	 */
	public static String waitLeaveImageDir = waitUpPathRootDir
			+ "leave_prove" + File.separator;
	/**
	 * 聊天图片缓存路径
	 */
	public static String chatPathImageDir = downPathRootDir + "chat_images"
			+ File.separator;

	/**
	 * 待上传的图片缓存路径(聊天图片)
	 */
	public static String waitChatImageDir = waitUpPathRootDir
			+ "chat_images" + File.separator;
	
	/**
	 * 头像图片缓存路径
	 */
	public static String avatarPathImageDir = downPathRootDir + "avatar_images"
			+ File.separator;
	
	/**
	 * 待上传的头像图片缓存路径
	 */
	public static String waitAvatarImageDir = waitUpPathRootDir
			+ "avatar_images" + File.separator;
	
	/**
	 * 登陆公司Logo图片缓存路径
	 */
	public static String loginIamgePathDir = downPathRootDir + "splash_images"
			+ File.separator;
	
	/**
	 * 云盘文件缓存路径
	 */
	public static String cloudFilePathDir = downPathRootDir + "cloud_files"
			+ File.separator;
	
	/**
	 * [聊天语音、版本升级相关]语音缓存路径
	 */
	public static String voicePathDir = downPathRootDir + "chat_voices"
			+ File.separator;
	
	/**
	 * 待上传的语音缓存路径
	 */
	public static String waitVoicePathDir = waitUpPathRootDir + "chat_voices"
			+ File.separator;

	/**
	 * 聊天文件缓存路径
	 */
	public static String chatFilePathDir = downPathRootDir + "chat_files"
			+ File.separator;
	/**
	 * 附件文件缓存路径
	 */
	public static String attachmentFilePathDir = downPathRootDir + "attachment_files"
			+ File.separator;
	/**
	 * 审批文件缓存路径
	 */
	public static String appltyFilePathDir = downPathRootDir + "apply_images"
			+ File.separator;

	/**
	 * 待上传的图片缓存路径(审批)
	 */
	public static String waitApplyImageDir = waitUpPathRootDir + "apply_images"
			+ File.separator;

	/**
	 * 人脸图片缓存路径
	 */
	public static String faceFilePathDir = downPathRootDir + "face_images"
			+ File.separator;

	/**
	 * 收集的图片，包括创建考勤id时候的图片，文件缓存路径
	 */
	public static String faceCollFilePathDir = downPathRootDir + "collect_images"
			+ File.separator;

	/**
	 * 待上传的图片缓存路径
	 */
	public static String waitFaceImageDir = waitUpPathRootDir + "face_images"
			+ File.separator;
	/**
	 * 拜访图片缓存路径
	 */
	public static String visitImagePathDir = downPathRootDir + "visit_images"
			+ File.separator;
	
	/**
	 * 待上传的图片缓存路径(拜访图片)
	 */
	public static String waitVisitImageDir = waitUpPathRootDir
			+ "visit_images" + File.separator;
	
	
	/**
	 * 文件下载目录
	 */
	private static String downPathFileDir = downPathRootDir + "cache_files" + File.separator;
	/**
	 * 保存聊天图片到文件夹
	 */
	private static String saveChatPicPathFileDir = File.separator + "DakaChatImages" + File.separator;
	
	 /**
     * 待上传的任务图片缓存路径
     */
    public static String waitMissionImageDir = waitUpPathRootDir
            + "mission_images" + File.separator;
    /**
     * 任务图片缓存路径
     */
    public static String missionImagePathDir = downPathRootDir + "mission_images"
            + File.separator;
    /**
     * [工作日志语音变量]语音缓存路径
     */
    public static String logVoicePathDir = downPathRootDir + "log_voices"
            + File.separator;
    /**
     * [音视频会议文件变量]会议文件缓存路径
     */
    public static String avMeetDocPathDir = downPathRootDir + "avmeet_docs"
            + File.separator;
    /**
     * [音视频会议语音变量]语音缓存路径
     */
    public static String avMeetVoicePathDir = downPathRootDir + "avmeet_voices"
            + File.separator;
    /**
     * 待上传的语音缓存路径(工作日志)
     */
    public static String waitLogVoicePathDir = waitUpPathRootDir + "log_voices"
            + File.separator;
    /**
     * 待上传的语音缓存路径(音视频会议)
     */
    public static String waitAVMeetVoicePathDir = waitUpPathRootDir
            + "avmeet_voices" + File.separator;
    /**
     * [音视频会议相关]音视频会议拍照上传路径
     */
    public static String waitMeetPicPathDir = waitUpPathRootDir + "meet_images"
            + File.separator;
    
    /**
     * [音视频会议相关]音视频会议下载路径
     */
     public static String meetPicPathDir = downPathRootDir + "meet_images"
            + File.separator;
     /**
     * [对外待办相关]对外待办路径
     */
     public static String externaltodoPicPathDir = downPathRootDir + "externaltodo_images"
             + File.separator;
     
    /**
     * [会议室相关]会议室路径
     */
    public static String meetingroomPicPathDir = downPathRootDir + "meetingroom_images"
    		+ File.separator;
    
    /**
     * [对外信息相关]对内信息路径
     */
    public static String customerinfoPicPathDir = downPathRootDir + "customerinfo_images"
    		+ File.separator;
    
    /**
     * [纷享资讯相关]纷享资讯路径
     */
    public static String newsPicPathDir = downPathRootDir + "news_images"
    		+ File.separator;
    
    /**
     * 会议附件缓存路径
     */
    public static String meetFilePathDir = downPathRootDir + "meet_files"
            + File.separator;
    
    /**
     * 待上传工作日志图片路径
     */
    public static String waitGHWorklogPicPathDir = waitUpPathRootDir + "gh_worklog_images"
            + File.separator;
    
    /**
     * 工作日志图片缓存路径
     */
    public static String ghWorklogPicPathDir = downPathRootDir + "gh_worklog_images"
            + File.separator;
    
    /**
     * 待上传螺丝拧紧图片路径
     */
    public static String waitPatcheckPicPathDir = waitUpPathRootDir + "patcheck_images"
    		+ File.separator;
    
    /**
     * 螺丝拧紧图片缓存路径
     */
    public static String patcheckPicPathDir = waitUpPathRootDir + "patcheck_images"
    		+ File.separator;
    
    /**
     * 拍照识别缓存路径
     */
    public static String weexPicPathDir = downPathRootDir + "weexImages"
            + File.separator;
    
    /**
     * 待上传OCR图片路径
     */
    public static String waitOcrPicPathDir = waitUpPathRootDir + "ocr_images"
    		+ File.separator;
    
    /**
     * [语音报账变量]语音缓存路径
     */
    public static String billVoicePathDir = downPathRootDir + "bill_voices"
            + File.separator;
    
    /**
     * 待上传自定义表单缓存路径
     */
    public static String waitCustomFormPathDir = waitUpPathRootDir + "customform"
    		+ File.separator;
    
    /**
     * 自定义表单缓存路径
     */
    public static String customFormPathDir = downPathRootDir + "customform"
    		+ File.separator;
    
    /**
     * 待上传规则变更缓存路径
     */
    public static String waitRuleChangePathDir = waitUpPathRootDir + "rulechange"
    		+ File.separator;
    
    /**
     * 规则变更缓存路径
     */
    public static String ruleChangePathDir = downPathRootDir + "rulechange"
    		+ File.separator;

	/**
	 * 判断是否有SD卡或SD卡是否被允许使用
	 */
	public static boolean isCanUseSD() {
		// Only the exact state MEDIA_MOUNTED counts as usable; a read-only mount reports a
		// different state and yields false, and so does any exception from the storage query.
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 得到待上传图片根目录
	 */
	public static String getWaitUpImagePathDir(String waitPicPathDir) {
		// The caller passes one of the wait… constants, which starts with a separator; a null
		// result means storage was not mounted or an exception was swallowed before assignment.
		String picRootDir = null;

		try {
			if (!isCanUseSD())
				return null;
			// From API level 30 the argument is ignored and the shared root from
			// Tools.getFileRoot(null) is returned, so there every getter in this class yields the
			// same directory and no subfolder is created.
			if (Build.VERSION.SDK_INT >= 30) {
				picRootDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// Plain string concatenation: with a storage root of "/ext" and
			// "/cam_waitup/check_images/", this gives "/ext/cam_waitup/check_images/", which is
			// why each constant starts with a separator.
			String savePath = file.getAbsolutePath() + waitPicPathDir;
				file = new File(savePath);
				// The mkdirs result is not checked, so if creation fails the path is still
				// returned and the failure only shows when a file is written there.
				if (!file.exists())
					file.mkdirs();
				// File normalizes away the trailing separator, so the example returns
				// "/ext/cam_waitup/check_images" and callers must add File.separator before a file
				// name.
				picRootDir = file.getPath();
			}
		} catch (Exception e) {

		}

		// Stays null if an exception was thrown before the assignment, since the catch block does
		// nothing.
		return picRootDir;
	}

	/**
	 * 得到完整图片的下载目录
	 */
	public static String getFullImageDownPathDir() {
		// This folder is the one removeCache trims, and getPicFilePath uses it for every type
		// other than 3.
		String imageRootDir = null;

		try {
			if (!isCanUseSD())
				return null;
			if (Build.VERSION.SDK_INT >= 30) {
				imageRootDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			String savePath = file.getAbsolutePath() + downPathImageDir;
				file = new File(savePath);
				if (!file.exists())
					file.mkdirs();
				imageRootDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return imageRootDir;
	}

	/**
	 * 得到完整请假证明图片的下载目录
	 */
	public static String getLeaveProveImagePathDir() {
		// getPicFilePath uses this folder for type 3.
		String leaveProveImagePathDir = null;

		try {
			if (!isCanUseSD())
				return null;

			if (Build.VERSION.SDK_INT >= 30) {
				leaveProveImagePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			String savePath = file.getAbsolutePath() + leaveProveImageDir;
				file = new File(savePath);
				if (!file.exists())
					file.mkdirs();
				leaveProveImagePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return leaveProveImagePathDir;
	}

	/**
	 * 得到完整聊天图片的下载目录
	 */
	public static String getChatImagePathDir() {
		String chatImagePathDir = null;

		try {
			if (!isCanUseSD())
				return null;

			if (Build.VERSION.SDK_INT >= 30) {
				chatImagePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// chatPathImageDir is the download-side folder "/cam_cache/chat_images/"; the upload
			// side, waitChatImageDir, goes through getWaitUpImagePathDir instead.
			String savePath = file.getAbsolutePath() + chatPathImageDir;
				file = new File(savePath);
				if (!file.exists())
					file.mkdirs();
				chatImagePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return chatImagePathDir;
	}

	/**
	 * 得到完整头像图片的下载目录
	 */
	public static String getAvatarImagePathDir() {
		String avatarImagePathDir = null;

		try {
			if (!isCanUseSD())
				return null;

			if (Build.VERSION.SDK_INT >= 30) {
				avatarImagePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// Same pattern for "/cam_cache/avatar_images/"; the blank line before the existence
			// check has no effect.
			String savePath = file.getAbsolutePath() + avatarPathImageDir;
				file = new File(savePath);

				if (!file.exists())
					file.mkdirs();
				avatarImagePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return avatarImagePathDir;
	}
	
	
	/**
	 * 得到完整登陆图片的下载目录
	 */
	public static String getLoginImagePathDir() {
		String loginImagePathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				loginImagePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// Reads the field spelled loginIamgePathDir, whose value is
			// "/cam_cache/splash_images/".
			String savePath = file.getAbsolutePath() + loginIamgePathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				loginImagePathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return loginImagePathDir;
	}
	
	/**
	 * 获取云盘文件缓存目录
	 */
	public static String getCloudPathDir() {
		String cloudPathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				// Tools.getFileRoot(null) is the single API 30+ source for every getter here, so
				// changing it moves every feature's files at once.
				cloudPathDir =Tools.getFileRoot(null) ;
			}else {

			File file = Environment.getExternalStorageDirectory();
			String savePath = file.getAbsolutePath() + cloudFilePathDir;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
				cloudPathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return cloudPathDir;
	}
	
	/**
	 * 得到完整语音文件的下载目录
	 */
	public static String getVoicePathDir() {
		String voicePathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				voicePathDir =Tools.getFileRoot(null) ;
			}else {

			File file = Environment.getExternalStorageDirectory();
			// The local voicePathDir shadows the static field of the same name, so the field must
			// be qualified with FileUtils here; an unqualified name would read the null local and
			// build "/ext" + "null".
			String savePath = file.getAbsolutePath() + FileUtils.voicePathDir;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
				voicePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return voicePathDir;
	}
	
	/**
	 * 得到完整聊天文件的下载目录
	 */
	public static String getChatFilePathDir() {
		String chatFilePathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				chatFilePathDir =Tools.getFileRoot(null) ;
			}else {
			File file = Environment.getExternalStorageDirectory();
			// Same shadowing as in getVoicePathDir: the qualified name reads the static constant,
			// not the null local.
			String savePath = file.getAbsolutePath() + FileUtils.chatFilePathDir;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
				chatFilePathDir = file.getPath() ;
			}
		} catch (Exception e) {

		}

		return chatFilePathDir;
	}

	/**
	 * 得到完整审批文件的下载目录
	 */
	public static String getApplyFilePathDir() {
		String applyFilePathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				applyFilePathDir = Tools.getFileRoot(null);
			}else {
				File file = Environment.getExternalStorageDirectory();
				// Reads the field spelled appltyFilePathDir, which holds
				// "/cam_cache/apply_images/"; the local applyFilePathDir does not shadow it
				// because the spelling differs.
				String savePath = file.getAbsolutePath() + appltyFilePathDir;
				file = new File(savePath);

				if (!file.exists()) {
					file.mkdirs();
				}
				applyFilePathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return applyFilePathDir;
	}


	/**
	 * 得到人脸图片的下载目录
	 */
	public static String getFaceFilePathDir() {
		String faceFilePathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				faceFilePathDir = Tools.getFileRoot(null);
			}else {

				File file = Environment.getExternalStorageDirectory();
				// The local faceFilePathDir shadows the field, so the qualified access is required
				// here.
				String savePath = file.getAbsolutePath() + FileUtils.faceFilePathDir;
				file = new File(savePath);

				if (!file.exists()) {
					file.mkdirs();
				}
				faceFilePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return faceFilePathDir;
	}

	/**
	 * 得到完整附件文件的下载目录
	 */
	public static String getAttachmentPathDir() {
		String attachmentPathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				attachmentPathDir = Tools.getFileRoot(null);
			}else {

				File file = Environment.getExternalStorageDirectory();
				// attachmentFilePathDir is read unqualified, which works because the local is
				// named attachmentPathDir.
				String savePath = file.getAbsolutePath() + attachmentFilePathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				attachmentPathDir = file.getPath() ;
			}
		} catch (Exception e) {

		}

		return attachmentPathDir;
	}

	/**
	 * 得到完整会议文件的下载目录
	 */
	public static String getMeetFilePathDir() {
		String meetFilePathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				meetFilePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// The qualification is needed because the local meetFilePathDir shadows the static
			// field.
			String savePath = file.getAbsolutePath() + FileUtils.meetFilePathDir;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
				meetFilePathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return meetFilePathDir;
	}

	/**
	 * 得到完整人脸收集文件的下载目录
	 */
	public static String getFaceCollFilePathDir() {
		String faceCollFilePathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= 30) {
				faceCollFilePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			String savePath = file.getAbsolutePath() + FileUtils.faceCollFilePathDir;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
				faceCollFilePathDir = file.getPath();
			}
		} catch (Exception e) {
			// This is the only directory getter whose catch prints the stack trace; the others
			// drop exceptions silently and return null.
			e.printStackTrace();
		}

		return faceCollFilePathDir;
	}

	/**
	 * 得到完整拜访图片的下载目录
	 */
	public static String getVisitImagePathDir() {
		String visitImagePathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				visitImagePathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// The local visitImagePathDir shadows the field, hence the FileUtils qualifier.
			String savePath = file.getAbsolutePath() + FileUtils.visitImagePathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				visitImagePathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return visitImagePathDir;
	}
    
    /**
     * 得到完整工作日志图片的下载目录
     */    
    public static String getGHWorklogPicPathDir() {
        String imagePathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                imagePathDir = Tools.getFileRoot(null);
            } else {
                File file = Environment.getExternalStorageDirectory();
                // ghWorklogPicPathDir is the download folder "/cam_cache/gh_worklog_images/"; its
                // upload twin is waitGHWorklogPicPathDir under cam_waitup.
                String savePath = file.getAbsolutePath() + ghWorklogPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                imagePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        return imagePathDir;
    }
    
    /**
     * 得到完整螺丝拧紧图片的下载目录
     */    
    public static String getPatcheckPicPathDir() {
        String imagePathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                imagePathDir = Tools.getFileRoot(null);
            } else {
                File file = Environment.getExternalStorageDirectory();
                // patcheckPicPathDir is built on waitUpPathRootDir, so below API 30 this resolves
                // to "/cam_waitup/patcheck_images/", the same folder as waitPatcheckPicPathDir,
                // not a cam_cache folder.
                String savePath = file.getAbsolutePath() + patcheckPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                imagePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        return imagePathDir;
    }
    
    /**
     * 得到完整OCR图片的下载目录
     */    
    public static String getOCRPicPathDir() {
        String picPathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                picPathDir = Tools.getFileRoot(null);
            } else {
                File file = Environment.getExternalStorageDirectory();
                // Reads waitOcrPicPathDir, a pending-upload folder under cam_waitup, even though
                // the method name speaks of a download directory.
                String savePath = file.getAbsolutePath() + waitOcrPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                picPathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        return picPathDir;
    }


	/**
	 * 自定义表单
	 */
	public static String getCustomForm() {
		String picPathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				picPathDir = Tools.getFileRoot(null);
			} else {
				File file = Environment.getExternalStorageDirectory();
				// Despite the method name, the result is the directory for
				// "/cam_cache/customform/".
				String savePath = file.getAbsolutePath() + customFormPathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				picPathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return picPathDir;
	}

	/**
	 * 规则变更
	 */
	public static String getRuleChangePathDir() {
		String picPathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				picPathDir = Tools.getFileRoot(null);
			} else {
				File file = Environment.getExternalStorageDirectory();
				// Uses the cam_cache variant; the cam_waitup variant, waitRuleChangePathDir, can
				// be passed to getWaitUpImagePathDir.
				String savePath = file.getAbsolutePath() + ruleChangePathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				picPathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return picPathDir;
	}
    
    /**
     * 得到完整拍照识别的下载目录
     */    
    public static String getWeexPathDir() {
        String picPathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                picPathDir = Tools.getFileRoot(null);
            }else {
                File file = Environment.getExternalStorageDirectory();
                // Resolves to "/cam_cache/weexImages/" below API 30.
                String savePath = file.getAbsolutePath() + weexPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                picPathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        return picPathDir;
    }
    /**
     * 得到完整工作日志语音文件的下载目录
     */    
    public static String getLogVoicePathDir() {
        String logVoicePathDir = null;
        try {
            if (!isCanUseSD()) {
                return null;
            }
            
            if (Build.VERSION.SDK_INT >= 30) {
                logVoicePathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The local logVoicePathDir shadows the field, so the qualifier is required.
            String savePath = file.getAbsolutePath() + FileUtils.logVoicePathDir;
            file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
                logVoicePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return logVoicePathDir;
    }
    /**
     * 得到完整音视频会议语音文件的下载目录
     */    
    public static String getAVMeetVoicePathDir() {
        String avVoicePathDir = null;
        try {
            if (!isCanUseSD()) {
                return null;
            }
            
            if (Build.VERSION.SDK_INT >= 30) {
                avVoicePathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The unqualified name is safe here because the local is named avVoicePathDir, so
            // avMeetVoicePathDir still refers to the static field.
            String savePath = file.getAbsolutePath() + avMeetVoicePathDir;
            file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
                avVoicePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return avVoicePathDir;
    }
    
    /**
     * 得到完整音视频会议文件的下载目录
     */    
    public static String getAVMeetDocPathDir() {
        String avMeetDocPathDir = null;
        try {
            if (!isCanUseSD()) {
                return null;
            }
            
            if (Build.VERSION.SDK_INT >= 30) {
                avMeetDocPathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The local avMeetDocPathDir shadows the field; without the qualifier this would read
            // the null local.
            String savePath = file.getAbsolutePath() + FileUtils.avMeetDocPathDir;
            file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
                avMeetDocPathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return avMeetDocPathDir;
    }
    
    /**
     * 得到完整语音报销文件的下载目录
     */    
    public static String getBillVoicePathDir() {
        String billVoicePathDir = null;
        try {
            if (!isCanUseSD()) {
                return null;
            }
            
            if (Build.VERSION.SDK_INT >= 30) {
                billVoicePathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // Same shadowing case: FileUtils.billVoicePathDir is "/cam_cache/bill_voices/".
            String savePath = file.getAbsolutePath() + FileUtils.billVoicePathDir;
            file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
                billVoicePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return billVoicePathDir;
    }
    
    /**
	 * 得到完整会议图片的下载目录
	 */
	public static String getMeetPicPathDir() {
		String meetPicPathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				meetPicPathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// Reads the download folder "/cam_cache/meet_images/"; the upload counterpart,
			// waitMeetPicPathDir, sits under cam_waitup.
			String savePath = file.getAbsolutePath() + FileUtils.meetPicPathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				meetPicPathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return meetPicPathDir;
	}
    
	/**
	 * 得到完整对外待办图片的下载目录
	 */
	public static String getExternalTodoPicPathDir() {
		String externaltodoPicPathDir = null;

		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				externaltodoPicPathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// The qualifier is needed because the local externaltodoPicPathDir shadows the field.
			String savePath = file.getAbsolutePath() + FileUtils.externaltodoPicPathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				externaltodoPicPathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return externaltodoPicPathDir;
	}
	
    /**
     * 得到完整会议室图片的下载目录
     */    
    public static String getMeetingRoomPicPathDir() {
        String meetingroomPicPathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                meetingroomPicPathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The local meetingroomPicPathDir shadows the field, so FileUtils is needed here.
            String savePath = file.getAbsolutePath() + FileUtils.meetingroomPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                meetingroomPicPathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return meetingroomPicPathDir;
    }
	
    /**
     * 得到完整对内信息图片的下载目录
     */    
    public static String getCustomerifoPicPathDir() {
        String customerinfoPicPathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                customerinfoPicPathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The qualified name reads the static "/cam_cache/customerinfo_images/" rather than
            // the null local of the same name.
            String savePath = file.getAbsolutePath() + FileUtils.customerinfoPicPathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                customerinfoPicPathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return customerinfoPicPathDir;
    }
    
    /**
	 * 得到完整纷享资讯图片的下载目录
	 */
	public static String getNewsPicPathDir() {
		String newsPicPathDir = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= 30) {
				newsPicPathDir = Tools.getFileRoot(null);
			}else {
			File file = Environment.getExternalStorageDirectory();
			// The local newsPicPathDir shadows the field; the qualifier selects the static value.
			String savePath = file.getAbsolutePath() + FileUtils.newsPicPathDir;
				file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				newsPicPathDir = file.getPath();
			}
		} catch (Exception e) {

		}
		return newsPicPathDir;
	}

    
	/**
	 * 得到完整聊天图片要保存的目录 在dcim目录中
	 */
	public static String getSaveChatPicPathDir() {
		String saveChatPicPathDir = null;
		try {
			if (!isCanUseSD())
				return null;

			if (Build.VERSION.SDK_INT >= 30) {
				saveChatPicPathDir = Tools.getFileRoot(null);
			}else {
			// Unlike the other getters, this starts from the public DCIM directory rather than the
			// external storage root, so below API 30 the result is the DCIM path plus
			// "/DakaChatImages"; on API 30+ it still returns the shared root.
			File sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); // 取得DCIM目录
			String savePath = sdPath.getAbsolutePath() + saveChatPicPathFileDir;
				File file = new File(savePath);
				if (!file.exists())
					file.mkdirs();
				saveChatPicPathDir = file.getPath();
			}
		} catch (Exception e) {

		}

		return saveChatPicPathDir;
	}

	/**
	 * 方法描述：删除图片缓存文件
	 */
	public static boolean removeCache() {
		// Trims only the download image cache under the external storage root; unlike the getters
		// it has no API 30 branch, so it always lists the legacy folder.
		try {
			if (!isCanUseSD())
				return false;

			File file = Environment.getExternalStorageDirectory();
			String savePath = file.getAbsolutePath() + downPathImageDir;
			file = new File(savePath);
			// listFiles returns null when the folder is missing or is not a directory; that is
			// treated as nothing to trim and returns true.
			File[] files = file.listFiles();
			if (null == files) {
				return true;
			}
			// dirSize is set back to -1 as a "not yet measured" marker on every call; it then
			// moves to 0 and sums the current file sizes, so files added since the last call are
			// counted.
			dirSize = -1;
			// Right after the reset this condition always holds, so the measuring loop runs on
			// every call.
			if (dirSize == -1) {
				dirSize = dirSize + 1;
				for (int i = 0; i < files.length; i++) {
					// The running total is cast back to int after each addition and is in bytes,
					// matching cacheSize.
					dirSize = (int) (dirSize + files[i].length());
				}
			}
			// Files are deleted only when the total exceeds 100 MB; at or below the limit the call
			// returns true with no change.
			if (dirSize > cacheSize) {
				// The count is by files, not bytes: 10 files give (int)(4.0 + 1) = 5, and 1 file
				// gives (int)(1.4) = 1, so removeFactor never exceeds files.length.
				int removeFactor = (int) (0.4 * files.length + 1);
				// Ascending last-modified order puts the oldest entries first, so the loop removes
				// the oldest ones.
				Arrays.sort(files, new FileLastModifSort());
				for (int i = 0; i < removeFactor; i++) {
					// dirSize is lowered before the delete and regardless of whether the delete
					// succeeds.
					dirSize = (int) (dirSize - files[i].length());
					files[i].delete();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 比较文件时间
	 */
	public static class FileLastModifSort implements Comparator<File> {
		/**
		 * Gives ascending order by modification time; a file that no longer exists reports 0 from
		 * lastModified and therefore sorts first.
		 */
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	// 图片下载缓冲大小
	private static int MB = 1024 * 1024;
	/**
	 * 100 * 1,048,576 = 104,857,600 bytes, the threshold that removeCache compares dirSize
	 * against.
	 */
	private static int cacheSize = MB * 100;
	/**
	 * 200 * 1,048,576 = 209,715,200 bytes, held as an int.
	 */
	private static int freeSdSpaceNeededToCache = MB * 200;
	/**
	 * -1 means the cache directory has not been measured yet; removeCache measures it on every
	 * call.
	 */
	private static int dirSize = -1;
	private static int downCount = 0;

    
    /**
     * 得到完整任务图片的下载目录
     */    
    public static String getMissionFilePathDir() {
        String missionImagePathDir = null;
        
        try {
            if (!isCanUseSD()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                missionImagePathDir = Tools.getFileRoot(null);
            }else {
            File file = Environment.getExternalStorageDirectory();
            // The local missionImagePathDir shadows the field, so the qualifier selects
            // "/cam_cache/mission_images/".
            String savePath = file.getAbsolutePath() + FileUtils.missionImagePathDir;
                file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                missionImagePathDir = file.getPath();
            }
        } catch (Exception e) {
            
        }
        
        return missionImagePathDir;
    }
	
	/**
	 * 删除目录文件
	 */
	public static boolean removeFilesInFolder(String path) {

		// Deletes only the direct children of path. File.delete fails on a subfolder that still
		// holds files, and each delete result is ignored, so true means the listing was walked,
		// not that the folder is empty.
		try {
			if (!isCanUseSD()) {
				return false;
			}

			File file = new File(path);
			File[] files = file.listFiles();
			// A path that does not exist or is not a directory gives a null listing and counts as
			// success.
			if (null == files) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {

				files[i].delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
    /**
     * 得到直接显示用的文件名，有扩展名时把.cam替换为.jpg，否则原样返回
     * @param filePath
     * @return 替换后的文件名，为空时返回空串
     */
    public static String getDirectShowSuffix(String filePath) {
        if(StringUtil.isEmpty(filePath)) {
            return "";
        }
        // The dot check covers the whole path, so a dot in a folder name passes it too.
        if(filePath.indexOf(".") == -1) {
            return filePath;
        }
        // String.replace swaps every ".cam" anywhere in the string: "a/b.cam" becomes "a/b.jpg",
        // but a folder named "x.camera" would also become "x.jpgera".
        return filePath.replace(".cam",".jpg");
    }
    
    /**
     * 功能：删除指定图片文件
     * @param path
     */
    public static boolean removeCamImage(String path) {
        // The File is created outside the try, so a null path throws NullPointerException to the
        // caller instead of returning false.
        File file = new File(path);
        try {
            // A directory or a missing path returns false without any delete attempt.
            if (file.isFile() && file.exists()) {
                if (file.delete()) {
                    return true;
                }
                return false;

            }
        } catch (Exception e) {


        }
        return false;
    }
    
    /**
     * 功能：根据URL的内容和图片宽高计算出MD5后的文件名
     *    
     * @param url  网络图片地址，wd ht 图片长宽
     * @return 数据
     */
    public static String getImageFileName(String url , int wd ,int ht ,int type) {
        
        String reStr = "";
        
        StringBuilder str = new StringBuilder();
        
        // The key is the url length plus 12, then width, height and type tags, then the url: a
        // 10-character url with wd 100, ht 200 and type 1 gives "22#W100#H200#T1" followed by the
        // url. A null url throws here.
        str.append(url.length() + 12);
        str.append("#W");
        str.append(wd);
        str.append("#H");
        str.append(ht);
        str.append("#T");
        str.append(type);
        str.append(url);
        
        // The MD5Util.MD5 digest of that key is the file name, so any change to the key layout
        // changes the names derived for the same url and size.
        reStr = MD5Util.MD5(str.toString());
        
        return reStr;
        
    }
    
    public static String getPicName(String path){
        if(StringUtil.isEmpty(path)){
            return "";
        }
        // Only "/" is searched. lastIndexOf gives -1 when it is absent, and +1 turns that into 0,
        // so the whole string comes back: "a/b/c.jpg" gives "c.jpg", and "c.jpg" stays "c.jpg".
        return path.substring(path.lastIndexOf("/")+1);
    }

	/**
	 * 图片名 拼装 查看大图用的
	 * @param picName
	 * @return
	 */
	public static String getPicFilePath(String picName , int type) {

			String path = "";
			// Type 3 selects the leave-proof folder; 0 and every other value fall through to the
			// full-image download folder.
			switch (type) {
				case 3 :
					path = FileUtils.getLeaveProveImagePathDir() + File.separator + picName;
					break;
				case 0 :
				default :
					// The separator is added because the getters return paths without a trailing
					// one. If the getter returns null, string concatenation yields "null/" plus
					// picName instead of failing.
					path = FileUtils.getFullImageDownPathDir() + File.separator + picName;
					break;
			}
			return path;
		}

	/**
	 * 从源复制文件到目标
	 * @param srcPath
	 * @param destPath
	 */
	public static void copyFile(String srcPath,String destPath){
		File src = new File(srcPath);
		try {
			// A missing source is a silent no-op. An existing destination is truncated and
			// overwritten, and a missing destination folder makes FileOutputStream throw into the
			// catch below.
			if (src.exists()) { // 判断文件或者文件夹是否存在
				InputStream in = new FileInputStream(srcPath);// 读取原文件
				FileOutputStream out = new FileOutputStream(destPath);// 写入到新文件
				// Each pass writes exactly len bytes, so the final short read is not padded to the
				// 1444-byte buffer size.
				byte[] buffer = new byte[1444];
				int len;
				int length = 0;
				while ((len = in.read(buffer)) != -1) {// 读到-1表示读完
					length += len;
					// Prints the running byte count to standard output after every chunk: a
					// 3000-byte file prints 1444, 2888 and 3000.
					System.out.println(length);
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// Open, read and write failures all end here with a log line; the method is void, so
			// the caller gets no signal.
			CAMLog.v(TAG, "复制单个文件操作出错");
			e.printStackTrace();
		}
	}
    
    /**
     * 功能:移动图片
     * @param p1
     * @param p2
     */
    public static void moveUping2Uped(String p1,String p2){
        // Wraps the single move as a one-element list holding a map with the fixed keys "oldpath"
        // and "newpath", then hands it to MovePathTask.execute. The task is built with a null
        // argument, and this method returns no outcome.
        MovePathTask task = new MovePathTask(null);
        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("oldpath", p1);
        map.put("newpath", p2);
        list.add(map);
        task.execute(list);
    }
}
