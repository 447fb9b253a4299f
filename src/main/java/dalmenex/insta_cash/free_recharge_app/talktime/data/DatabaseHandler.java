/*
 * Opens and versions main.db, creating the offer and task tables from the handlers' CREATE_TABLE
 * statements; the provider and OfferDbHandler reach it through getInstance.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static DatabaseHandler singleton = null;
    private String TAG = DatabaseHandler.class.getSimpleName();
    private final Context context;
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "main.db";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The first call creates the shared helper with its context; later calls return that helper
     * and ignore the context passed.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (singleton == null) singleton = new DatabaseHandler(context);
        return singleton;
    }

    /**
     * A null argument opens the writable database; both tables are dropped and then rebuilt empty.
     */
    public void dropAllTables(SQLiteDatabase db) {
        if (db == null) db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + OfferDbHandler.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TaskDbHandler.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OfferDbHandler.CREATE_TABLE);
        db.execSQL(TaskDbHandler.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION discards all stored offers and tasks instead of migrating them.
        dropAllTables(db);
    }
}
