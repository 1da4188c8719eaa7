/*
 * Starts the app and builds the Room database named puppycam-database into a shared static holder,
 * keeping any instance already stored there.
 */
package cn.welsania.puppycam;

import androidx.room.Room;

import app.core.TkApplication;
import app.device.dao.DatabaseHolder;
import cn.welsania.puppycam.database.PuppycamDatabase;

public final class PuppycamApp extends TkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (DatabaseHolder.database == null) {
            DatabaseHolder.database = Room.databaseBuilder(this, PuppycamDatabase.class, "puppycam-database").build();
        }
    }
}
