package h.util.bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /**
     * Copies the file into the gallery entry's stream and closes the stream; the file is removed
     * once the copy has succeeded, and kept if it failed.
     */
    public static void moveFileToGallery(String filePath, OutputStream out) {
        // Because out is declared in the try, it is closed both after a finished copy and after a
        // failure.
        try (OutputStream target = out; InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                target.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the delete, so the source file survives a failed or partial
            // copy.
            return;
        }
        new File(filePath).delete();
    }
}
