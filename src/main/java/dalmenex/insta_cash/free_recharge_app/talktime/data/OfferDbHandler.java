/*
 * Gives model-level access to the offer table. Most reads and writes go through the content
 * resolver to AppContentProvider, turning cursor rows into Offer and Task objects and models into
 * ContentValues. insertOrUpdate instead writes with the DatabaseHandler database directly, which
 * lets the provider's bulkInsert call it per row inside its own transaction. Deleting an offer
 * also deletes the tasks carrying its id, and the task queries here read the task table filtered
 * by offer id.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import dalmenex.insta_cash.free_recharge_app.talktime.data.model.BaseModel;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfferDbHandler extends BaseDbHandler {
    private final String TAG = OfferDbHandler.class.getSimpleName();
    /**
     * Column names shared with the provider's callers, the task queries below and CREATE_TABLE.
     */
    public static final String TABLE_NAME = "offer";
    public static final String COL_NAME = "name";
    public static final String COL_THUMBNAIL = "thumbnail";
    public static final String COL_COVER = "cover";
    public static final String COL_BRAND_COLOR = "brand_color";
    public static final String COL_INSTRUCTION = "instruction";
    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_IS_HOT = "is_hot";
    public static final String COL_HOT_TEXT = "hot_text";

    /**
     * Projection used by fromPackageName, getAll and the loader; its order fixes the column order
     * of those cursors.
     */
    public static final String[] FIELDS = {
            "_id", COL_NAME, COL_THUMBNAIL, COL_COVER, COL_BRAND_COLOR,
            COL_INSTRUCTION, COL_PACKAGE_NAME, COL_SORT_ORDER, COL_IS_HOT,
            COL_HOT_TEXT, "created_at", "updated_at"};

    /**
     * _id is an INTEGER PRIMARY KEY, so a supplied id is stored as given and SQLite assigns one
     * when it is absent; both timestamps default to local time at insert.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
            COL_NAME + " TEXT NOT NULL," +
            COL_THUMBNAIL + " TEXT NOT NULL," +
            COL_COVER + " TEXT NOT NULL," +
            COL_BRAND_COLOR + " TEXT NOT NULL," +
            COL_INSTRUCTION + " TEXT NOT NULL," +
            COL_PACKAGE_NAME + " TEXT NOT NULL," +
                COL_SORT_ORDER + " INTEGER DEFAULT 0," +
            COL_IS_HOT + " INTEGER DEFAULT 0," +
            COL_HOT_TEXT + " TEXT DEFAULT ''," +
            "_id INTEGER PRIMARY KEY," +
            "created_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
            "updated_at TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))" + ")";

    private static OfferDbHandler singleton = null;
    private Context context;

    public OfferDbHandler(Context context) {
        this.context = context;
    }

    /**
     * Lazily created shared instance; the context from the first call is kept for all later use.
     */
    public static OfferDbHandler getInstance(Context context) {
        if (singleton == null) singleton = new OfferDbHandler(context);
        return singleton;
    }

    @Override
    Uri buildOfferUri(long id) {
        return AppContentProvider.URI_OFFER
                .buildUpon()
                .appendPath("" + id)
                .build();
    }

    public void bulkInsert(List<Offer> offers) {
        // Each model is converted with getContent(true), and the whole list goes in one provider
        // call and so one transaction.
        ContentValues[] cvArr = new ContentValues[offers.size()];
        for (int i = 0; i < cvArr.length; i++)
            cvArr[i] = offers.get(i).getContent(true);
        bulkInsert(cvArr);
    }

    public void bulkInsert(ContentValues[] cvArr) {
        context.getContentResolver().bulkInsert(AppContentProvider.URI_OFFER, cvArr);
    }

    @Override
    public void delete(BaseModel offer) {
        // Two separate resolver calls: the offer row is removed first, then every task whose offer
        // id matches.
        context.getContentResolver().delete(AppContentProvider.URI_OFFER,
                "_id = " + offer.getId(), null);
        context.getContentResolver().delete(AppContentProvider.URI_TASK,
                TaskDbHandler.COL_OFFER_ID + " = " + offer.getId(), null);
    }

    public Offer fromPackageName(String packageName) {

        Offer offer = null;
        Cursor cursor = context.getContentResolver()
                .query(AppContentProvider.URI_OFFER,
                        OfferDbHandler.FIELDS,
                        OfferDbHandler.COL_PACKAGE_NAME + " = ?",
                        new String[]{packageName},
                        null);

        // With no offer for the package the result is null; with several matches only the first
        // row in cursor order is used.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        offer = new Offer(cursor);
        cursor.close();
        return offer;
    }

    @Override
    public BaseModel get(long id) {
        Cursor cursor = context.getContentResolver().query(buildOfferUri(id),
                null, null, null, null);

        Offer offer = null;
        // moveToFirst fails on an empty cursor, so an id with no row yields null.
        if (cursor.moveToFirst()) {
            if (cursor.getCount() != 0)
                offer = new Offer(cursor);
        }
        cursor.close();
        return offer;
    }

    /**
     * Every offer, highest sort_order first; the caller owns the returned cursor and must close
     * it.
     */
    public Cursor getAll() {
        return context.getContentResolver().query(AppContentProvider.URI_OFFER,
                FIELDS,
                null, null,
                COL_SORT_ORDER + " DESC");
    }

    /**
     * CursorLoader runs the same query off the main thread and reloads when the provider notifies
     * URI_OFFER.
     */
    public Loader<Cursor> getAllCursorLoader() {
        return new CursorLoader(context, AppContentProvider.URI_OFFER,
                FIELDS,
                null, null,
                COL_SORT_ORDER + " DESC");
    }

    public Set<String> getOffersPackages() {
        Cursor cursor = getAll();
        // Duplicate package names collapse into one entry of the set.
        Set<String> packages = new HashSet<>();
        while (cursor.moveToNext()) packages.add(new Offer(cursor).getPackageName());
        cursor.close();
        return packages;
    }

    /**
     * Tasks of one offer, ordered by the order column and then by type, both ascending; a null
     * projection returns every column.
     */
    public List<Task> getTasks(long offerId) {
        Cursor cursor = context.getContentResolver()
                .query(AppContentProvider.URI_TASK,
                        null,
                        TaskDbHandler.COL_OFFER_ID + " = " + offerId,
                        null,
                        TaskDbHandler.COL_ORDER + " ASC, " + TaskDbHandler.COL_TYPE + " ASC");
        List<Task> tasks = new ArrayList<>();
        while (cursor.moveToNext())
            tasks.add(new Task(cursor));
        cursor.close();
        return tasks;
    }

    public List<Task> getTasks(Offer offer) {
        return getTasks(offer.getId());
    }

    @Override
    public void insert(BaseModel offer) {
        context.getContentResolver().insert(AppContentProvider.URI_OFFER, offer.getContent(true));
    }

    public long insertOrUpdate(ContentValues cv) {
        // Looks the id up through the provider's single-row query: a found row means update, none
        // means insert.
        Offer offer = (Offer) get(cv.getAsLong("_id"));
        long id;
        if (offer != null) {
            // _id and created_at are removed so the key and the original creation time are kept,
            // while updated_at is refreshed.
            if (cv.containsKey("_id")) cv.remove("_id");
            if (cv.containsKey("created_at")) cv.remove("created_at");
            cv.put("updated_at", DateTimeUtil.getNowDateTime());
            SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
            // update returns the number of rows changed, so on this path the value returned is
            // that count, not the row id.
            id = db.update(TABLE_NAME, cv, "_id = " + offer.getId(), null);
        } else {
            cv.put("created_at", DateTimeUtil.getNowDateTime());
            cv.put("updated_at", DateTimeUtil.getNowDateTime());
            SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
            // insert returns the new row id, or -1 on failure.
            id = db.insert(TABLE_NAME, null, cv);
        }
        return id;
    }

    @Override
    public void update(BaseModel offer) {
        // getContent(false) builds the values for an update; the provider adds updated_at and
        // limits the write to this offer's row.
        context.getContentResolver().update(buildOfferUri(offer.getId()),
                offer.getContent(false),
                null, null);
    }
}
