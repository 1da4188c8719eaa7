/*
 * A suspend block that reads every row of the device table into a list of device records. It
 * returns null when the database holder or its DAO is not set. create binds a fresh instance to a
 * scope, and invoke runs invokeSuspend directly, so the query runs blocking with no suspension.
 * The cursor and the pooled query are released even when reading throws.
 */
package app.device.sync;

import android.database.Cursor;

import cn.welsania.puppycam.database.PuppycamDatabase;
import cn.welsania.puppycam.database.PuppycamDevice;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.device.dao.DatabaseHolder;
import app.device.dao.DeviceDao;
import app.device.dao.PuppycamDeviceDao;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "cn.welsania.puppycam.MainListActivity$getAllDevicesDatabase$2", f = "MainListActivity.kt", l = {}, m = "invokeSuspend")
public final class GetAllDevicesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;

    public GetAllDevicesCoroutine(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        GetAllDevicesCoroutine getAllDevicesCoroutine = new GetAllDevicesCoroutine(completion);
        getAllDevicesCoroutine.scope = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) getAllDevicesCoroutine;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((GetAllDevicesCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DeviceDao deviceDao;
        ResultKt.throwOnFailure(obj);
        PuppycamDatabase database = DatabaseHolder.database;
        // A null result means there is no database; an empty table gives an empty list instead.
        ArrayList<PuppycamDevice> arrayList = null;
        if (database != null && (deviceDao = database.getDeviceDao()) != null) {
            PuppycamDeviceDao puppycamDeviceDao = (PuppycamDeviceDao) deviceDao;
            // The query takes 0 bind arguments because the SQL has no placeholders.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM puppycam_device", 0);
            puppycamDeviceDao.__db.assertNotSuspendingTransaction();
            // false asks for no in-memory copy of the cursor, and null passes no cancellation
            // signal.
            Cursor cursor = DBUtil.query(puppycamDeviceDao.__db, query, false, null);
            try {
                // Column indexes are looked up by name once, before the loop; a missing column
                // makes getColumnIndexOrThrow throw IllegalArgumentException.
                int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "info");
                int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "config");
                int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
                int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
                // The list is sized to the row count so adding rows does not make it grow.
                arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String title = cursor.getString(titleIndex);
                    String deviceId = cursor.getString(deviceIdIndex);
                    String password = cursor.getString(passwordIndex);
                    PuppycamDevice puppycamDevice = new PuppycamDevice(title, deviceId, password);
                    // The info column goes into tag and the config column into summary. Both are
                    // set after construction, because the constructor takes only title, deviceId
                    // and password.
                    puppycamDevice.tag = cursor.getString(infoIndex);
                    puppycamDevice.summary = cursor.getString(configIndex);
                    arrayList.add(puppycamDevice);
                }
            } finally {
                // Closing the cursor and returning the query to Room's pool happen even when
                // reading a row throws.
                cursor.close();
                query.release();
            }
        }
        return arrayList;
    }
}
