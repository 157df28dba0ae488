// Stand-in for the JPush SDK (not served): the service the app extends (Utils/PushService) so the
// SDK can keep a process alive. Push is a hosted service; this one does nothing and binds nothing.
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
