/*
 * Creates the two cache tables the first time the database is opened; name, factory and version go
 * straight to SQLiteOpenHelper.
 */
package test.linksprite.com.linknode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the cache: Device (one row a device) and Relay (one row a device's relay, by pin).
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares deviceid or pin unique, so keeping one row per device or per
        // relay depends on how rows are written.
        db.execSQL("CREATE TABLE Device(_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceid TEXT, apikey TEXT,"
                + " params TEXT, bntCount INTEGER, key_type INTEGER)");
        db.execSQL("CREATE TABLE Relay(_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceid TEXT, pin INTEGER,"
                + " _name TEXT, onVal TEXT, offVal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
