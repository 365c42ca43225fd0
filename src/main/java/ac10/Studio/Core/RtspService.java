package ac10.Studio.Core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound by MainActivity in RTSP mode so the process keeps running while the dash-cam is used.
 */
public class RtspService extends Service {
    private static final String TAG = "RtspService";
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public RtspService getService() {
            return RtspService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void MyMethod() {
        Log.i(TAG, "MyMethod()");
    }
}
