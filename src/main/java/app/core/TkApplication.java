/*
 * At process start, installs the crash handler, then initializes the IOTC library and after it the
 * AV library. A failed IOTC init is only logged, and AV init still runs. onTerminate
 * de-initializes them in reverse order.
 */
package app.core;

import android.app.Application;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import app.p2p.camera.session.LogTags;

public class TkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // registers itself as the default uncaught exception handler
        new CrashHandler();
        String tag = LogTags.TAG;
        int iRet = IOTCAPIs.IOTC_Initialize2(0);
        if (iRet!=0) {
            Log.e(LogTags.TAG,"Tk库初始化不成功!!");
        }
        int tk2 = AVAPIs.avInitialize(5);
        Log.d(LogTags.TAG,"AVAPIs.avInitialize() = "+tk2);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        String tag = LogTags.TAG;
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }
}
