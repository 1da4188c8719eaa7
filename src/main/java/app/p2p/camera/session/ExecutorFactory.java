/*
 * Supplies the lazy initializer for CameraSession.executorLazy: it is invoked on the first
 * getValue and builds a fixed pool of three threads that runs the session's submitted tasks.
 */
package app.p2p.camera.session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("WeakerAccess")
public final class ExecutorFactory extends Lambda<ExecutorService> implements Function0<ExecutorService> {

    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    public ExecutorFactory() {
        super(0);
    }

    @Override
    public ExecutorService invoke() { return Executors.newFixedThreadPool(3); }
}
