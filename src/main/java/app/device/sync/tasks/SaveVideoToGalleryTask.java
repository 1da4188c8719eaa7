package app.device.sync.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import h.util.bytes.MediaStoreUtils;

import cn.welsania.puppycam.views.PuppycamVideoView;

import i.a.y;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import l.b.c.y.a.j_2;

import m.k.d;
import m.k.j.a.h_2;
import m.m.b.p;
import m.m.c.g;

/**
 * Coroutine body: a and c build a fresh copy bound to the given scope, and f does the copy into
 * the gallery.
 */
public final class SaveVideoToGalleryTask extends h_2 implements p {
    public y scope;
    public final File file;
    public final PuppycamVideoView view;

    public SaveVideoToGalleryTask(File file, d completion, PuppycamVideoView view) {
        super(2, completion);
        this.file = file;
        this.view = view;
    }

    @Override
    public final d<m.h_2> a(Object value, d<?> completion) {
        g.d(completion, "completion");
        SaveVideoToGalleryTask task = new SaveVideoToGalleryTask(this.file, completion, this.view);
        task.scope = (y) value;
        return (d<m.h_2>) (d) task;
    }

    @Override
    public final Object c(Object value, Object completion) {
        d continuation = (d) completion;
        g.d(continuation, "completion");
        SaveVideoToGalleryTask task = new SaveVideoToGalleryTask(this.file, continuation, this.view);
        task.scope = (y) value;
        m.h_2 unit = m.h_2.a;
        task.f(unit);
        return unit;
    }

    @Override
    public final Object f(Object result) {
        j_2.X(result);
        Context context = this.view.getContext();
        g.c(context, "context");
        String filePath = this.file.getAbsolutePath();
        g.c(filePath, "it.absolutePath");
        String fileName = this.file.getName();
        g.c(fileName, "it.name");
        g.d(context, "context");
        g.d(filePath, "filePath");
        g.d(fileName, "fileName");
        ContentValues values = new ContentValues();
        values.put("title", fileName);
        values.put("_display_name", fileName);
        values.put("mime_type", "video/mp4");
        // is_pending = 1 keeps the entry hidden while the file is copied
        values.put("is_pending", 1);

        // A null uri means the insert failed; then nothing is copied and no update runs.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        ParcelFileDescriptor pfd;
        if (uri != null) {
            try {
                pfd = context.getContentResolver().openFileDescriptor(uri, "w", null);
                if (pfd != null) {
                    g.c(pfd, "pfd");
                    MediaStoreUtils.moveFileToGallery(filePath, new FileOutputStream(pfd.getFileDescriptor()));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                values.clear();
                values.put("is_pending", 0);
                context.getContentResolver().update(uri, values, null, null);
            }
        }

        return m.h_2.a;
    }
}
