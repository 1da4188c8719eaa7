/*
 * Exposes one public static database reference for other code to read.
 */
package app.device.dao;

import cn.welsania.puppycam.database.PuppycamDatabase;

public final class DatabaseHolder {

    // shared database instance
    public static PuppycamDatabase database;

}
