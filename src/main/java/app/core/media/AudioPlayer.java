/*
 * Plays raw audio bytes through an AudioTrack that starts playing at construction, so write only
 * feeds samples into the running track. release stops, frees and drops the track, and later writes
 * are ignored. Errors in write or release are printed, not thrown.
 */
package app.core.media;

import android.media.AudioTrack;
import android.util.Log;

public final class AudioPlayer {
    public boolean released;
    public AudioTrack track;

    public AudioPlayer() {
        // The track's buffer is twice the platform minimum for an 8000 Hz rate and the same
        // channel and encoding arguments.
        int bufSize = AudioTrack.getMinBufferSize(8000, 4, 2);
        //创建AudioTrack对象
        AudioTrack track = new AudioTrack(3, 8000,
                4, 2,
                bufSize * 2, AudioTrack.MODE_STREAM);

        this.track = track;
        if (track != null) {
            track.play();
        }
    }

    public final void write(byte[] data, int offset_inbytes, int size_inbytes) {
        // Null or empty arrays are skipped; the offset and size are passed on unchecked.
        if ((!this.released) && (data != null) && (!(data.length == 0)))
            try {
                AudioTrack track2 = this.track;
                if (track2 != null) {
                    track2.write(data, offset_inbytes, size_inbytes);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public final void release() {
        this.released = true;
        AudioTrack track2 = this.track;
        if (track2 != null)
        {
            try {
                // stop is called only on an initialized track, because stopping an uninitialized
                // one throws.
                if (track2.getState() == AudioTrack.STATE_INITIALIZED) {
                    track2.stop();
                }
                track2.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so even a failed release leaves write with no track.
                this.track = null;
            }
            Log.i(AudioPlayer.class.getName(), "音频播放器已释放");
        }
    }
}
