/*
 * Stand-in for the JPush SDK (cn.jpush.android), which is not served here: the service the SDK runs in. There is no JPush channel here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
