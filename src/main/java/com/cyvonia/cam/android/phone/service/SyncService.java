/*
 * Hosts one sync adapter whose sync runs restart location services that are not running. onCreate
 * stores the ActivityManager in a static field and creates the adapter once under a lock; onBind
 * hands the adapter's binder to the sync framework. On each sync, when the key_uplocation config
 * is non-empty, the adapter checks for TimerService and then GuardService among the running
 * services and starts any that is missing through goLocationService. The static check methods read
 * the static ActivityManager, so onCreate must have run in this process before they are called.
 */
package com.cyvonia.cam.android.phone.service;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.List;

/**
 * Define a Service that returns an IBinder for the sync adapter class,
 * allowing the sync adapter framework to call onPerformSync().
 */
public class SyncService extends Service {
    
	private static ActivityManager mActivityManager;
	private static MySyncAdapter sSyncAdapter = null;
    
    private static final Object sSyncAdapterLock = new Object();
    @Override
    public void onCreate() {
    	mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (sSyncAdapterLock) {
            // The adapter is static, so it is built once per process and later onCreate calls
            // reuse it.
            if (sSyncAdapter == null) {
                sSyncAdapter = new MySyncAdapter(getApplicationContext(), true);
            }
        }
    }
    /**
     * Return the binder of the sync adapter.
     * */
    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
    
    /**
     * Looks for TimerService, or for GuardService when isGuard is true, by class name among at
     * most 100 running services, and starts it through goLocationService when it is absent.
     */
    public static void UploadServiceIsRuning(Context context,boolean isGuard) {
    	String className="com.cyvonia.cam.android.phone.service.TimerService";
    	if(isGuard){
    		className="com.cyvonia.cam.android.phone.service.GuardService";
    	}
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(100);
		boolean isServiceRun = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(serviceList.get(i).service.getClassName())) {
				isServiceRun = true;
				break;
			}
		}
		if (!isServiceRun) {
			goLocationService(context,isGuard);
		}
	}
    
    /**
     * Runs the same check but looks for the TempRungService class name by default. When that
     * service is absent it still starts what goLocationService picks, which is TimerService or
     * GuardService.
     */
    public static void alramServiceIsRuning(Context context,boolean isGuard) {
    	String className="com.cyvonia.cam.android.phone.service.TempRungService";
    	if(isGuard){
    		className="com.cyvonia.cam.android.phone.service.GuardService";
    	}
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(100);
		boolean isServiceRun = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(serviceList.get(i).service.getClassName())) {
				isServiceRun = true;
				break;
			}
		}
		if (!isServiceRun) {
			goLocationService(context,isGuard);
		}
	}
    
    /**
     * GuardService is started whatever the config holds, while TimerService starts only when
     * key_uplocation is non-empty. Both get first=true. From Android O on they go through
     * startForegroundService, which requires the started service to call startForeground soon
     * afterwards.
     */
    public static void goLocationService(Context context, boolean isGuard) {
    	PropertiesConfig cfg = new PropertiesConfig();
        String json = cfg.loadConfig(context.getApplicationContext()).getProperty("key_uplocation");
        Bundle bundle = new Bundle();
    	if(isGuard){
    		Intent intent = new Intent(context, GuardService.class);
    		bundle.putBoolean("first", true);
    		intent.putExtras(bundle);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    	        context.startForegroundService(intent);
    	    } else {
    	        context.startService(intent);
    	    }
    	}else{
    		if (!StringUtil.isEmpty(json)) {
        		try{
        			Intent intent = new Intent(context, TimerService.class);
        			bundle.putBoolean("first", true);
            		intent.putExtras(bundle);
            		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	        context.startForegroundService(intent);
            	    } else {
            	        context.startService(intent);
            	    }
        		}catch (Exception e) {
    				e.printStackTrace();
        		}
    			
    		}
    	}
    }
  
    /**
     * Define a sync adapter for the app.
     * <p>
     * This class is instantiated in {@link SyncService}, which also binds
     * SyncAdapter to the system.
     * <p>
     * The system calls onPerformSync() via an RPC call through the IBinder
     * object supplied by SyncService.
     */
    static class MySyncAdapter extends AbstractThreadedSyncAdapter {
    	public Context context;
        public MySyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            this.context = context;
        }
        @Override
        public void onPerformSync(Account account, Bundle extras,
                String authority, ContentProviderClient provider,
                SyncResult syncResult) {
        	PropertiesConfig cfg = new PropertiesConfig();
            String json = cfg.loadConfig(context.getApplicationContext()).getProperty("key_uplocation");
            // An empty config skips both checks, so once the config is cleared no service is
            // restarted from here.
            if (!StringUtil.isEmpty(json)) {
            	// TimerService is checked before GuardService, and each call makes its own scan of
            	// the running services.
            	UploadServiceIsRuning(context,false);
            	UploadServiceIsRuning(context,true);
            }
        }

    }

}
