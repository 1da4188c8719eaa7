package cn.welsania.puppycam.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.device.dao.DeviceDao;

/**
 * The app's Room database; its generated half is PuppycamDatabase_Impl.
 */
@Database(entities = {PuppycamDevice.class}, version = 1, exportSchema = false)
public abstract class PuppycamDatabase extends RoomDatabase {

    // Room implements this; the implementation returns the same DAO on every call.
    public abstract DeviceDao getDeviceDao();
}
