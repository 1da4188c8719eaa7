/*
 * Installs itself as the default handler for uncaught exceptions when constructed; on any such
 * exception it prints the trace, logs, kills its own process and exits.
 */
package app.core;

import android.os.Process;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * 自定义异常捕获
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final String tag = CrashHandler.class.getName();

    public CrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intrinsics.checkNotNullParameter(t, "t");
        Intrinsics.checkNotNullParameter(e, "e");

        e.printStackTrace();
        Log.e(tag, "全局异常处理，杀死App进程");
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

}
