/*
 * Coroutine body that copies a recorded video file into the shared MediaStore video collection. It
 * inserts a pending entry named after the file, opens a write descriptor for it, and passes the
 * path and stream to MediaStoreUtils.moveFileToGallery; a finally block then clears the pending
 * flag. If the entry cannot be created, nothing is written; if the descriptor cannot be opened,
 * the entry is deleted. All the work runs inside invokeSuspend, which has no suspension point.
 */
package app.device.sync.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import h.util.bytes.MediaStoreUtils;

import cn.welsania.puppycam.views.PuppycamVideoView;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body: create and invoke build a fresh copy bound to the given scope, and invokeSuspend
 * does the copy into the gallery.
 */
public final class SaveVideoToGalleryTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * Set by create or invoke on the fresh copy; invokeSuspend does not read it.
     */
    public CoroutineScope scope;
    public final File file;
    public final PuppycamVideoView view;

    public SaveVideoToGalleryTask(File file, Continuation completion, PuppycamVideoView view) {
        super(2, completion);
        this.file = file;
        this.view = view;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        SaveVideoToGalleryTask task = new SaveVideoToGalleryTask(this.file, completion, this.view);
        task.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) task;
    }

    @Override
    public final Object invoke(CoroutineScope value, Continuation<? super Unit> completion) {
        Continuation continuation = completion;
        Intrinsics.checkNotNullParameter(continuation, "completion");
        SaveVideoToGalleryTask task = new SaveVideoToGalleryTask(this.file, continuation, this.view);
        task.scope = value;
        Unit unit = Unit.INSTANCE;
        // Because invokeSuspend never suspends, invoke finishes the whole copy before returning
        // Unit.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any file work begins.
        ResultKt.throwOnFailure(result);
        Context context = this.view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        String filePath = this.file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(filePath, "it.absolutePath");
        String fileName = this.file.getName();
        Intrinsics.checkNotNullExpressionValue(fileName, "it.name");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        ContentValues values = new ContentValues();
        // Title and display name both take the file name, and the MIME type is always video/mp4.
        values.put("title", fileName);
        values.put("_display_name", fileName);
        values.put("mime_type", "video/mp4");
        // is_pending = 1 keeps the entry hidden while the file is copied
        values.put("is_pending", 1);

        // external_primary is the primary shared storage volume; a null Uri from insert skips the
        // copy and the pending update.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        ParcelFileDescriptor pfd;
        if (uri != null) {
            try {
                // Mode "w" opens the new entry for writing; a null descriptor skips the copy but
                // still clears the pending flag.
                pfd = context.getContentResolver().openFileDescriptor(uri, "w", null);
                if (pfd != null) {
                    Intrinsics.checkNotNullExpressionValue(pfd, "pfd");
                    // The auto-close stream closes the descriptor when the copy closes the stream.
                    MediaStoreUtils.moveFileToGallery(filePath, new ParcelFileDescriptor.AutoCloseOutputStream(pfd));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Nothing could be written, so the empty entry is removed rather than shown.
                context.getContentResolver().delete(uri, null, null);
            } finally {
                // values is cleared first, so the update changes only is_pending, which makes the
                // entry visible.
                values.clear();
                values.put("is_pending", 0);
                context.getContentResolver().update(uri, values, null, null);
            }
        }

        return Unit.INSTANCE;
    }
}
