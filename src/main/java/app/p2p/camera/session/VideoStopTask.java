/*
 * Runnable wrapper that calls CameraSession.stopVideo on whichever thread runs it, discarding its
 * boolean result.
 */
package app.p2p.camera.session;

@SuppressWarnings("ClassCanBeRecord")
public final class VideoStopTask implements Runnable {

    public final CameraSession session;

    public VideoStopTask(CameraSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.stopVideo();
    }
}
