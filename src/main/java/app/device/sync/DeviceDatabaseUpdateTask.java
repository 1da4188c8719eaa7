/*
 * Writes one device record back to the database as the body of a coroutine. invoke() builds a
 * fresh copy through create(), bound to the given scope and continuation, and runs invokeSuspend()
 * on that copy at once. invokeSuspend() reads the shared DatabaseHolder.database, fetches its
 * device DAO and passes the captured device to updateDevices as a one-element array. The body
 * never suspends.
 */
package app.device.sync;

import cn.welsania.puppycam.database.PuppycamDatabase;
import cn.welsania.puppycam.database.PuppycamDevice;

import app.device.dao.DatabaseHolder;
import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * 执行设备列表更新数据库
 */
@DebugMetadata(c = "cn.welsania.puppycam.PuppycamInfoActivity$updateDeviceDatabase$2", f = "PuppycamInfoActivity.kt", l = {}, m = "invokeSuspend")
public final class DeviceDatabaseUpdateTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Receives the coroutine scope handed to create(); invokeSuspend() never reads it.
    public CoroutineScope scope;
    // The device to persist; create() hands it to every new copy.
    public final PuppycamDevice $device;

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine resumed with a failure, before any database work starts.
        ResultKt.throwOnFailure(result);
        PuppycamDatabase database = DatabaseHolder.database;
        // Without a database or a DAO the task writes nothing and returns null instead of Unit.
        if (database == null) {
            return null;
        }
        DeviceDao deviceDao = database.getDeviceDao();
        if (deviceDao == null) {
            return null;
        }
        ((PuppycamDeviceDao) deviceDao).updateDevices(new PuppycamDevice[]{this.$device});
        return Unit.INSTANCE;
    }

    public DeviceDatabaseUpdateTask(PuppycamDevice device, Continuation completion) {
        // Arity 2 matches Function2, which takes a scope and a continuation.
        super(2, completion);
        this.$device = device;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> dVar) {
        DeviceDatabaseUpdateTask deviceDatabaseUpdateTask = new DeviceDatabaseUpdateTask(this.$device, dVar);
        deviceDatabaseUpdateTask.scope = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) deviceDatabaseUpdateTask;
    }

    @Override
    public final Object invoke(CoroutineScope yVar, Continuation<? super Unit> dVar) {
        // Each call runs on a new instance, so a single task object can be invoked more than once.
        return ((DeviceDatabaseUpdateTask) (Continuation) create(yVar, dVar)).invokeSuspend(Unit.INSTANCE);
    }
}
