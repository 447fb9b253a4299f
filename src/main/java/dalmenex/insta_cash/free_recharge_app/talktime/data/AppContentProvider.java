/*
 * Exposes the offer and task tables of one SQLite database through content URIs. A UriMatcher
 * routes each call to collection handling ('offer', 'task') or single-row handling ('offer/#',
 * 'task/#'). Every operation takes its database from the DatabaseHandler singleton, and inserts
 * and updates stamp timestamp columns before writing. After a change it calls notifyChange so
 * cursors registered in query refresh, and task writes also notify the offer URI. Bulk inserts run
 * in one transaction and hand each row to the table handler's insertOrUpdate.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.util.DateTimeUtil;

public class AppContentProvider extends ContentProvider {

    /**
     * URI_TASK and URI_OFFER built on this authority are the collection URIs the handlers use; a
     * single row is addressed by appending its numeric id.
     */
    private static final String AUTHORITY = "dalmenex.insta_cash.free_recharge_app.talktime.provider";
    private static final String TASK_SCHEMA = "content://" + AUTHORITY + "/task";
    private static final String OFFER_SCHEMA = "content://" + AUTHORITY + "/offer";
    public static final Uri URI_TASK = Uri.parse(TASK_SCHEMA);
    public static final Uri URI_OFFER = Uri.parse(OFFER_SCHEMA);

    /**
     * Match codes returned by uriMatcher: the ALL codes are collection URIs, the SINGLE codes
     * those ending in a numeric id.
     */
    private final int OFFER_ALL = 1;
    private final int OFFER_SINGLE = 2;
    private final int TASK_ALL = 3;
    private final int TASK_SINGLE = 4;

    /**
     * '#' matches one numeric path segment, so 'offer/12' yields OFFER_SINGLE while 'offer/abc'
     * yields NO_MATCH, which each switch below handles in its default branch.
     */
    private UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "offer", OFFER_ALL);
        uriMatcher.addURI(AUTHORITY, "offer/#", OFFER_SINGLE);
        uriMatcher.addURI(AUTHORITY, "task", TASK_ALL);
        uriMatcher.addURI(AUTHORITY, "task/#", TASK_SINGLE);
        return uriMatcher;
    }

    private final UriMatcher uriMatcher = buildUriMatcher();

    private String TAG = AppContentProvider.class.getSimpleName();

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Same database object the table handlers write to, so their writes in the loop fall
        // inside the transaction begun here.
        final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getWritableDatabase();
        int insertCount = 0;
        long id;
        switch (uriMatcher.match(uri)) {
            case OFFER_ALL:
                db.beginTransaction();
                try {
                    // insertOrUpdate updates a row whose _id already exists and inserts otherwise;
                    // any return other than -1 is counted, so three values with one failed insert
                    // give 2.
                    for (ContentValues cv : values) {
                        id = OfferDbHandler.getInstance(getContext()).insertOrUpdate(cv);
                        if (id != -1) insertCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached, so an
                    // exception from any row rolls back the whole batch.
                    db.endTransaction();
                }
                // One notification for the whole batch, sent after the transaction ends.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TASK_ALL:
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        id = TaskDbHandler.getInstance(getContext()).insertOrUpdate(cv);
                        if (id != -1) insertCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                // Offer observers are told as well whenever tasks are written.
                getContext().getContentResolver().notifyChange(URI_OFFER, null);
                break;
            default:
                // Other URIs fall back to the base implementation, which calls insert per value
                // and so throws for single-row or unknown URIs.
                insertCount = super.bulkInsert(uri, values);
        }
        return insertCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getWritableDatabase();
        int rows = 0;

        switch (uriMatcher.match(uri)) {
            case OFFER_ALL:
                // Only collection URIs can be deleted from; selection and args go straight to
                // SQLite, and a null selection removes every row.
                rows = db.delete(OfferDbHandler.TABLE_NAME, selection, selectionArgs);
                break;
            case TASK_ALL:
                rows = db.delete(TaskDbHandler.TABLE_NAME, selection, selectionArgs);
                // Task deletes notify offer observers under the same rule used for the URI below.
                if ((selection == null) || rows != 0)
                    getContext().getContentResolver().notifyChange(URI_OFFER, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        // Notify when rows were removed, or when selection is null because the whole table was
        // targeted even if it was already empty.
        if ((selection == null) || rows != 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        // Collection URIs get directory types and single-row URIs item types, e.g. 'offer/5' gives
        // vnd.android.cursor.item/ followed by the authority and '.offer'.
        switch (uriMatcher.match(uri)) {
            case OFFER_ALL:
                mimeType = "vnd.android.cursor.dir/" + AUTHORITY + ".offer";
                break;
            case OFFER_SINGLE:
                mimeType = "vnd.android.cursor.item/" + AUTHORITY + ".offer";
                break;
            case TASK_ALL:
                mimeType = "vnd.android.cursor.dir/" + AUTHORITY + ".task";
                break;
            case TASK_SINGLE:
                mimeType = "vnd.android.cursor.item/" + AUTHORITY + ".task";
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getWritableDatabase();
        // Overwrites any timestamps the caller supplied and changes the caller's ContentValues
        // object itself.
        values.put("created_at", DateTimeUtil.getNowDateTime());
        values.put("updated_at", DateTimeUtil.getNowDateTime());
        Uri itemUri;
        switch (uriMatcher.match(uri)) {
            case OFFER_ALL:
                id = db.insert(OfferDbHandler.TABLE_NAME, null, values);
                // SQLite insert returns -1 on failure; any id of 0 or below is rejected and
                // surfaces as SQLException.
                if (id <= 0)
                    throw new SQLException("Failed to insert row : " + uri);
                // The returned URI has the row id appended, e.g. id 8 gives .../offer/8, a form
                // query and update accept as OFFER_SINGLE.
                itemUri = ContentUris.withAppendedId(URI_OFFER, id);
                break;
            case TASK_ALL:
                id = db.insert(TaskDbHandler.TABLE_NAME, null, values);
                if (id <= 0)
                    throw new SQLException("Failed to insert row : " + uri);
                itemUri = ContentUris.withAppendedId(URI_TASK, id);
                getContext().getContentResolver().notifyChange(URI_OFFER, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }
        // Notification goes to the new item's URI; observers registered on the collection with
        // descendants enabled receive it too.
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database opens on the first call that asks DatabaseHandler
        // for it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getReadableDatabase();
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case OFFER_ALL:
                cursor = db.query(OfferDbHandler.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case OFFER_SINGLE:
                // Single-row lookups take the id from path segment 1 ('offer/42' gives "_id = 42")
                // and ignore the caller's selection, args and sort order.
                cursor = db.query(OfferDbHandler.TABLE_NAME, projection,
                        "_id = " + uri.getPathSegments().get(1),
                        null, null, null, null);
                break;
            case TASK_ALL:
                cursor = db.query(TaskDbHandler.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case TASK_SINGLE:
                cursor = db.query(TaskDbHandler.TABLE_NAME, projection,
                        "_id = " + uri.getPathSegments().get(1),
                        null, null, null, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }
        // Ties the cursor to the queried URI, so the notifyChange calls in the write methods make
        // loaders holding it reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getWritableDatabase();
        // Every update refreshes updated_at, changing the caller's values object.
        values.put("updated_at", DateTimeUtil.getNowDateTime());
        String table;
        boolean notifyOffers = false;

        switch (uriMatcher.match(uri)) {
            case OFFER_SINGLE:
                String offerId = uri.getPathSegments().get(1);
                // Narrows to the id in the path and keeps any caller selection in parentheses,
                // e.g. 'offer/3' with "is_hot = 1" gives "_id=3 AND (is_hot = 1)"; the case then
                // falls through to pick the table.
                selection = "_id=" + offerId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case OFFER_ALL:
                table = OfferDbHandler.TABLE_NAME;
                break;
            case TASK_SINGLE:
                String taskId = uri.getPathSegments().get(1);
                selection = "_id=" + taskId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
            case TASK_ALL:
                // Set for both task URIs, so offer observers are notified below even when no row
                // changed.
                notifyOffers = true;
                table = TaskDbHandler.TABLE_NAME;
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }

        int rows = 0;
        try {
            // Failures go to the application's exception tracking instead of being thrown; rows
            // stays 0, so no notification is sent for the URI.
            rows = db.update(table, values, selection, selectionArgs);
        } catch (Exception e) {
            MyApplication.getInstance().trackException(e);
        }
        if (rows > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        if (notifyOffers)
            getContext().getContentResolver().notifyChange(URI_OFFER, null);

        return rows;
    }
}
