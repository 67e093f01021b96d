package com.cyvonia.cam.android.phone.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.List;

@SuppressLint("NewApi")
public class MyJobService extends JobService {
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    private int kJobId = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start schedules a new job. Because kJobId increments per call, repeated starts
        // schedule extra periodic jobs under different ids instead of replacing one.
        scheduleJob(getJobInfo());
        return START_NOT_STICKY;
    }

    private static ActivityManager mActivityManager;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Set here and held statically. The static check methods read it, so they need onStartJob
        // to have run first.
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String localUpFile = new PropertiesConfig().loadConfig(
                getApplicationContext()).getProperty("key_uplocation");
        if (!StringUtil.isEmpty(localUpFile)) {
            // The false call checks TimerService and the true call checks GuardService, each
            // starting its service when it is absent.
            UploadServiceIsRuning(this, false);

            UploadServiceIsRuning(this, true);
        }

        // Returning true marks the job as still running. jobFinished is never called here.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobInfo job = getJobInfo();
        return true;
    }

    public void scheduleJob(JobInfo t) {
        Log.i("respone", "调度job");
        JobScheduler tm = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        tm.schedule(t);
    }

    public JobInfo getJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(kJobId++,
                new ComponentName(this, MyJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);// 不要求网络
        builder.setPersisted(true);// 设置设备重启后，是否重新执行任务
        builder.setRequiresCharging(false);// 不要求充电时才执行
        builder.setRequiresDeviceIdle(false);// 设置手机是否空闲的时候执行

        // Asks for a one-minute period. The platform enforces its own minimum period, so runs may
        // come further apart.
        builder.setPeriodic(60 * 1000);// 间隔系统进行操作
        return builder.build();
    }

    /**
     * 判断上传定位Service是否运行
     */

    public static void UploadServiceIsRuning(Context context, boolean isGuard) {
        // Looks at up to 100 running services for the class name. isGuard chooses GuardService
        // over TimerService.
        boolean isRuning = false;

        String mIsRuning = TimerService.class.getName();
        if (isGuard)
            mIsRuning = GuardService.class.getName();
        List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager.getRunningServices(100);
        for (int i = 0; i < serviceInfos.size(); i++) {
            if ((mIsRuning).equals(serviceInfos.get(i).service.getClassName())) {
                isRuning = true;
                break;
            }
        }
        if (!isRuning) {
            goLocationService(context, isGuard);
        }
    }

    /**
     * 判断提醒Service是否运行
     */
    public static void alarmServiceIsRuning(Context context, boolean isGuard) {
        boolean isRuning = false;
        String mIsRuning = TempRingService.class.getName();
        if (isGuard)
            mIsRuning = GuardService.class.getName();
        List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager.getRunningServices(100);
        for (int i = 0; i < serviceInfos.size(); i++) {
            if ((mIsRuning).equals(serviceInfos.get(i).service.getClassName())) {
                isRuning = true;
                break;
            }
        }
        if (!isRuning) {
            goLocationService(context, isGuard);
        }
    }

    /**
     * 开始定位
     *
     * @param context
     */

    public static void goLocationService(Context context, boolean isGuard) {
        String localUpFile = new PropertiesConfig().loadConfig(
                context.getApplicationContext()).getProperty("key_uplocation");
        Bundle bundle = new Bundle();
        if (isGuard) {
            Intent intent = new Intent(context, GuardService.class);
            bundle.putBoolean(FIRST, true);
            intent.putExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return;
        }
        if (!StringUtil.isEmpty(localUpFile)) {
            try {
                Intent intent = new Intent(context, TimerService.class);
                bundle.putBoolean(FIRST, true);
                intent.putExtras(bundle);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private final static String FIRST = "first";
}
