/*
 * Holds a single shared log tag string.
 */
package app.p2p.camera.session;

@SuppressWarnings("unused")
public class LogTags {

    public static final String TAG = "m";

}
