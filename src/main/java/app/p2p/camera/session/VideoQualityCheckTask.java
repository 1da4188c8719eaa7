/*
 * Asks for the video quality after a 100 ms pause and, if that send fails, waits 200 ms more and
 * tries once again; the result of the second try is not checked.
 */
package app.p2p.camera.session;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("SameParameterValue")
public final class VideoQualityCheckTask implements Runnable {

    public final CameraSession session;

    public VideoQualityCheckTask(CameraSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        try {
            TimeUnit.MILLISECONDS.sleep(100L);
            if (!CameraSession.requestVideoQuality(session)) {
                TimeUnit.MILLISECONDS.sleep(200L);
                CameraSession.requestVideoQuality(session);
            }
        } catch (InterruptedException e) {
            // Rethrows the InterruptedException from either sleep unchanged, as an undeclared
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the original exception is thrown; the return
        // type lets callers write throw.
        throw (T) thrown;
    }
}
