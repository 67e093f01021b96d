/*
 * Records microphone audio into an AMR-NB file and sends level and time-limit messages to a
 * Handler from two background threads. startRecording sets up MediaRecorder, then starts a thread
 * that polls amplitude every 100 ms and one that checks elapsed time every second. Both loop while
 * isRecording is true, and stopRecoding or discardRecording clear that flag, which ends them.
 * Level messages carry a value from 0 to 7 in what. Limit messages carry TOWARDS_MAX_SECONDS with
 * the seconds left in arg2 from 50 s on, or REACH_MAX_SECONDS in arg1 from 60 s on. The flags are
 * shared between the caller's thread and the two workers.
 */
package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * 用于录，发 语音
 */
public class VoiceRecorder {
    /**
     * Both worker loops test this flag, so clearing it is what stops them.
     */
    private boolean isRecording = false;//是否正在录音
    
    private String voiceFilePath = null;
    private String voiceFileName = null;
    private File file;
    private MediaRecorder recorder;
    
    private long startTime;
    
    /**
     * Limit codes travel in arg1, while level messages use what and leave arg1 at 0, so the
     * handler must test arg1 to tell them apart.
     */
    public static final int REACH_MAX_SECONDS = 2;
    public static final int TOWARDS_MAX_SECONDS = 1;
    private boolean hasTowardsMax = false;//是否接近到60秒了，倒数第10秒后进行图片和文字切换
    /**
     * Set only through setPrepareStop; this class only clears it on stop or discard.
     */
    private boolean prepareStop = false;//true: 超计提示，上滑时移动动画图标停止。
    private Handler handler;
    /**
     * 超计提醒的剩余时长
     */
    private int restSeconds;
    
    public static final String PREFIX = "voice";
    public static final String EXTENSION = ".amr";
    public static final String TAG = "respone voicerecorder";

    /**
     * Every level and limit message goes to this handler.
     */
    public VoiceRecorder(Handler handler){
        this.handler = handler;
    }
    
    /**
     * Returns the absolute path of the file that was set as output, or null if no File was
     * assigned.
     */
    public String startRecording(String outputPath, Context context){      
        // Cleared so that a File from an earlier recording is never returned.
        file = null;
        try {
            // 创建MediaRecorder对象
            recorder = new MediaRecorder();
            // 设置录音的声音来源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置声音编码的格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1); // MONO
            recorder.setAudioSamplingRate(8000); // 8000Hz
            recorder.setAudioEncodingBitRate(64);
            
            // Clearing the name makes getVoiceFileName create a new one; without this the last
            // name would be reused and its file overwritten.
            voiceFileName = null;
            voiceFileName = getVoiceFileName();
            // The path is built from voiceFileName, so it must come after the name is set.
            voiceFilePath = getVoiceFilePath();
            file = new File(voiceFilePath);
            
            // 设置录制好的声音的保存位置
            recorder.setOutputFile(file.getAbsolutePath());
            // 准备录制
            recorder.prepare();
            // Set only after prepare succeeds, so if prepare throws, the flag stays false and both
            // worker threads exit at once.
            isRecording = true;
            // 开始录制
            recorder.start();
        } catch(IOException e) {
            T.showShort(CAMApp.getInstance(),
            		"录音初始化失败，请确认内存空间是否正常");
        }
        
        //获取当前录音的音量，范围0~7，0代表静音
        new Thread(new Runnable() {
            public void run() {
               try {	
	        	   
                while(isRecording){
                    Message msg = new Message();
                    // getMaxAmplitude gives the peak since the last call, from 0 to 32767; scaling
                    // by 7 with integer division gives 0–7, so 16384 yields 3.
                    msg.what = 7*recorder.getMaxAmplitude()/32767;
                    handler.sendMessage(msg);
                    SystemClock.sleep(100); 
                }
               }catch(Exception e){
            	   // If stopping nulls recorder between the flag check and this call, the
            	   // exception is logged here and the thread ends.
            	   CAMLog.e(TAG,e.toString());
               }
            };
        }).start();
        // Elapsed time for the limit thread and for stopRecoding is measured from this point.
        startTime = new Date().getTime();
        new Thread(new VoiceSecondsRunnable()).start();
        return ((file!=null)?file.getAbsolutePath():null);
    }
    /**
     * 因滑出没有终止录音
     */
    public void discardRecording(){
    	// With no recorder, nothing happens and the flags keep their values.
    	if(null == recorder){
    		return ;
    	}
        try {
            // 停止录制
            recorder.stop();
            // 释放资源
            recorder.release();
            recorder = null;
            if(file != null && file.exists() && !file.isDirectory()){
               file.delete();
            }
        } catch(IllegalStateException e) {
            
        }
        // Clearing these also ends both worker loops.
        isRecording = false;
        hasTowardsMax = false;
        prepareStop = false;
        restSeconds = 0;
    }
    /**
     * 正常终止
     */
    public int stopRecoding(){
        if(recorder!=null){
        	// The flag is cleared before stop() so that the polling loops end.
        	isRecording = false;
            hasTowardsMax = false;
            prepareStop = false;
            restSeconds = 0;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                CAMLog.e(TAG, e.toString());
                recorder.release();
                recorder = null;
                if(file != null && file.exists() && file.isFile()){
                    file.delete();
                }
                // -1011 is returned when stop() fails; the recorder is still released and the file
                // removed.
                return -1011;
            }
            recorder.release();
            recorder = null;
            // A file of zero length is deleted and reported as -1011.
            if(file != null && file.exists() && file.isFile() && file.length()==0){
            	file.delete();
            	return -1011;
            }
            // Any leftover milliseconds round up, so 2300 ms gives 2 + 1 = 3 s and 2000 ms gives 2
            // s. Under one second, length is 0 and the result is 0.
            int yu = ((new Date().getTime()-startTime)%1000==0?0:1);
            final int length = (int) (new Date().getTime()-startTime)/1000;
            int seconds = length==0?0:length+yu;
            CAMLog.d(TAG, "voice recording finished. seconds:" + seconds+" file length:"+file.length());
            return seconds;
        }
        // With no active recorder the result is 0.
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases a recorder that was never stopped before the object was collected.
        if(recorder == null){
            return;
        }
        recorder.release();
    }
    
    /**
     * 给文件进行命名
     * @return String
     */
    public String getVoiceFileName() {
       // The name is the MD5 digest of a random UUID followed by EXTENSION.
       if(StringUtil.isEmpty(voiceFileName)){
           // The name is generated once per recording and then reused until the next recording
           // starts.
           voiceFileName =  MD5.encode(UUID.randomUUID().toString()+"") + EXTENSION;
           return voiceFileName;  
       }
        return voiceFileName;  
   }

   public boolean isRecording() {
       return isRecording;
   }

   public boolean hasTowardsMax() {
       return hasTowardsMax;
   }

   public String getVoiceFilePath() {
	   // Uses the current voiceFileName field without creating one, so it belongs after
	   // getVoiceFileName.
	   return FileUtils.getVoicePathDir() + File.separator + voiceFileName;
   }
   
   public  long getStartTime() {
       return startTime;
   }

   public boolean isPrepareStop() {
       return prepareStop;
   }

   /**
    * Set by the caller; stopRecoding and discardRecording set it back to false.
    */
   public void setPrepareStop(boolean prepareStop) {
       this.prepareStop = prepareStop;
   }

   public int getRestSeconds() {
       return restSeconds;
   }

   /**用于计算当前语音长度，是否已超过50秒，逐秒的更新倒数时长。*/
   private class VoiceSecondsRunnable implements Runnable{

       @Override
       public void run() {
           if(VoiceRecorder.this != null){
               while(isRecording()){
                   long length = System.currentTimeMillis() - getStartTime();
                   // From 50 s on, hasTowardsMax stays true until a stop or discard clears it.
                   if(length >= 50*1000){//超过50秒后要提示当前秒数
                       hasTowardsMax = true;
                       // Past 60 s, REACH_MAX_SECONDS is sent again on every tick until the caller
                       // stops recording.
                       if(length >= 60*1000){//超过60秒后要停止
                           restSeconds = 0;
                           Message msg = new Message();
                           msg.arg1 = REACH_MAX_SECONDS;
                           handler.sendMessage(msg);
                           
                       }else{
                           // The cast applies to the difference, which is then divided as an
                           // integer, so 52300 ms elapsed gives 7 s left.
                           restSeconds = (int) (60*1000 - length)/1000;
                           Message msg = new Message();
                           msg.arg1 = TOWARDS_MAX_SECONDS;
                           msg.arg2 = restSeconds;//sec
                           handler.sendMessage(msg);
                       }
                   }
                   try {
					// With a one-second tick, each message can come up to a second after its
					// threshold.
					Thread.sleep(1*1000);
                   } catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on while isRecording is true.
					e.printStackTrace();
                   }
               }
           }
       }
       
   }
}
