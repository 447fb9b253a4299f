/*
 * Stores and reads offer tasks in the "task" SQLite table, converting between Task models and
 * ContentValues. Most reads and writes go through the ContentResolver, either at
 * AppContentProvider.URI_TASK or at a per-row URI from buildTaskUri. getTotalOfferAmount and
 * insertOrUpdate instead use DatabaseHandler's SQLiteDatabase directly. Each task row points to
 * its offer through offer_id, which getOffer resolves against URI_OFFER. getInstance hands out one
 * shared instance that keeps the Context from its first call, and getTotalEarnedAmount also writes
 * task counts into the app's preference manager.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.BaseModel;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the BaseDbHandler hooks buildTaskUri, delete, get, insert and update; the other
 * methods are task-specific queries and writes.
 */
public class TaskDbHandler extends BaseDbHandler{
    public static final String COL_AMOUNT = "amount";
    public static final String COL_ERROR = "error";
    public static final String COL_INSTRUCTION = "instruction";
    public static final String COL_NAME = "name";
    public static final String COL_OFFER_ID = "offer_id";
    /**
     * The leading underscore keeps this name apart from SQL's ORDER keyword, so it can appear
     * unquoted in the sort clause of getOfferTaskCursorLoader.
     */
    public static final String COL_ORDER = "_order";
    public static final String COL_SESSION_START_TIME = "session_start_time";
    public static final String COL_SESSION_TIMEOUT = "session_timeout";
    public static final String COL_STATUS = "status";
    public static final String COL_TYPE = "type";
    public static final String COL_URL = "url";
    public static final String COL_USED_TIME = "used_time";
    public static final String COL_USE_TIME = "use_time";

    /**
     * Created lazily by getInstance and kept for the life of the class, together with the Context
     * it was built with.
     */
    private static TaskDbHandler singleton;
    public static final String TABLE_NAME = "task";

    /**
     * Projection naming every column of CREATE_TABLE; Task(Cursor) looks columns up by name, so
     * the order here does not matter, but every column Task reads must stay listed.
     */
    public static final String[] FIELDS = {
            "_id",
            COL_OFFER_ID,
            COL_NAME,
            COL_TYPE,
            COL_AMOUNT,
            COL_STATUS,
            COL_ERROR,
            COL_INSTRUCTION,
            COL_URL,
            COL_SESSION_TIMEOUT,
            COL_SESSION_START_TIME,
            COL_USE_TIME,
            COL_USED_TIME,

            "created_at",
            "updated_at",
            COL_ORDER
    };

    /**
     * _id is declared INTEGER PRIMARY KEY, so a row inserted without _id gets one assigned by
     * SQLite. status defaults to 0 (Task.STATUS_NEW_TASK), session_timeout to 10, and both
     * timestamps to local time.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE "+ TABLE_NAME +"("
                    + COL_OFFER_ID + " INTEGER NOT NULL,"
                    + COL_NAME + " TEXT NOT NULL,"
                    + COL_TYPE + " INTEGER NOT NULL,"
                    + COL_AMOUNT + " REAL NOT NULL,"
                    + COL_STATUS + " INTEGER DEFAULT 0,"
                    + COL_ERROR + " TEXT,"
                    + COL_INSTRUCTION + " TEXT NOT NULL,"
                    + COL_URL + " TEXT NOT NULL,"
                    + COL_SESSION_TIMEOUT + " INTEGER DEFAULT 10,"
                    + COL_SESSION_START_TIME + " DATETIME,"
                    + COL_USE_TIME + " INTEGER DEFAULT 0,"
                    + COL_USED_TIME + " INTEGER DEFAULT 0,"
                    + COL_ORDER + " INTEGER DEFAULT 0,"
                    + "_id" + " INTEGER PRIMARY KEY,"
                    + "created_at" + " TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')),"
                    + "updated_at" + " TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))"
                    +")";

    private Context context;

    private final String TAG = TaskDbHandler.class.getSimpleName();

    public TaskDbHandler(Context context) {
        this.context = context;
    }

    /**
     * Later calls get the same object even if they pass a different Context, because the Context
     * argument is only used when singleton is still null.
     */
    public static TaskDbHandler getInstance(Context context) {
        if (singleton == null){
            singleton = new TaskDbHandler(context);
        }

        return singleton;
    }

    @Override
    Uri buildTaskUri(long id){
        // Appends the id as a path segment; for example, id 42 gives URI_TASK followed by "/42".
        return AppContentProvider.URI_TASK.buildUpon().appendPath(id+"").build();
    }

    /**
     * getContent(true) includes _id, so inserted rows keep the ids carried by the models; an empty
     * list sends an empty array.
     */
    public void bulkInsert(List<Task> taskList){
        ContentValues[] values = new ContentValues[taskList.size()];
        for (int i =0 ; i< values.length; i++){
            values[i] = taskList.get(i).getContent(true);
        }

        bulkInsert(values);
    }

    public void bulkInsert(ContentValues[] values){
        context.getContentResolver()
                .bulkInsert(AppContentProvider.URI_TASK, values);
    }

    @Override
    public void delete(BaseModel model) {
        // The id is concatenated into the selection, so there are no selection arguments to pass.
        context.getContentResolver().delete(
                AppContentProvider.URI_TASK,
                "_id" +" = "+model.getId(),
                null
        );
    }

    @Override
    public BaseModel get(long id) {
        // Queries the single-row URI with no projection, so the provider decides which columns
        // come back.
        Cursor cursor = context.getContentResolver().query(
                buildTaskUri(id),
                null,
                null,
                null,
                null
        );

        Task model = null;
        // Returns null when no row matches; the cursor is closed on both paths. The result is a
        // Task, which insertOrUpdate relies on when it casts.
        if (cursor.moveToFirst() && cursor.getCount() != 0){
            model = new Task(cursor);
        }
        cursor.close();

        return model;
    }

    /**
     * Returns the open, unsorted cursor, so the caller is responsible for closing it.
     */
    public Cursor getAll(Offer offer){
        return context.getContentResolver().query(
                AppContentProvider.URI_TASK,
                FIELDS,
                COL_OFFER_ID +" = "+offer.getId(),
                null,
                null
        );
    }

    public Offer getOffer(long offerId){
        Cursor cursor = context.getContentResolver().query(
                AppContentProvider.URI_OFFER,
                null,
                "_id" +" = "+offerId,
                null,
                null
        );

        Offer offer = null;
        // Leaves offer as null when no offer row has this id, and callers of either getOffer
        // overload must handle that.
        if (cursor.moveToFirst() && cursor.getCount() != 0){
            offer = new Offer(cursor);
        }
        cursor.close();

        return offer;
    }

    public Offer getOffer(Task task){
        return getOffer(task.getOfferId());
    }

    /**
     * Sorts by _order first and then by type. For example, two tasks that both have _order 0 and
     * types 6 and 1 come back with type 1 first.
     */
    public Loader<Cursor> getOfferTaskCursorLoader(Offer offer){
        return new CursorLoader(context,
                AppContentProvider.URI_TASK,
                FIELDS,
                COL_OFFER_ID+" = "+offer.getId(),
                null,
                COL_ORDER+" ASC, "+COL_TYPE+" ASC");
    }

    /**
     * With the constants from Task, the selection reads "( type = 2 OR type = 6 ) AND status = 1",
     * which matches in-progress affiliate-install and keep tasks.
     */
    public List<Task> getSyncInstallTasks(){
        List<Task> taskList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                AppContentProvider.URI_TASK,
                FIELDS,
                "( "+COL_TYPE+" = "+Task.TYPE_AFFILIATE_INSTALL
                        +" OR "+COL_TYPE+" = "+Task.TYPE_KEEP+" ) "
                        +"AND "+COL_STATUS+" = "+Task.STATUS_INPROGRESS_TASK,
                null,
                null
        );

        while (cursor.moveToNext()){
            Task task = new Task(cursor);
            taskList.add(task);
        }
        cursor.close();

        return taskList;
    }

    /**
     * Sums the amounts of completed tasks only. The += on an int truncates after each step, so two
     * completed tasks of 1.5 give 1 after the first and int(2.5) = 2 after the second.
     */
    public int getTotalEarnedAmount(){
        int amount = 0;
        List<Task> taskList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                AppContentProvider.URI_TASK,
                FIELDS,
                null,
                null,
                null
        );

        // On an empty table this returns 0 before the preference counts below are written, so
        // those stored counts are left as they were.
        if (cursor.getCount() == 0){
            cursor.close();
            return amount;
        }

        while (cursor.moveToNext()){
            Task task = new Task(cursor);
            taskList.add(task);
        }

        int completedTask = 0;
        for (Task task : taskList){
            if (task.getStatus() == Task.STATUS_COMPLETED_TASK) {
                amount += task.getAmount();
                completedTask++;
            }
        }

        // Stores the number of all task rows and the number of completed task rows as side effects
        // of computing the amount.
        MyApplication.getInstance().getPrefManager().setKeyTotalTasks(taskList.size());
        MyApplication.getInstance().getPrefManager().setKeyTotalCompletedTasks(completedTask);
        cursor.close();

        return amount;
    }

    public int getTotalOfferAmount(){
        int amount = 0;

        // Sums the amount of every row, whatever its status, straight from the database; getInt
        // then drops any fraction of the REAL sum.
        Cursor cursor = DatabaseHandler.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT SUM("+COL_AMOUNT+") FROM "+TABLE_NAME, null);

        if (cursor.moveToFirst()){
            amount = cursor.getInt(0);
        }
        cursor.close();

        return amount;
    }

    public List<Task> getUsageTasks(){
        List<Task> taskList = new ArrayList<>();
        // The selection reads "status = 0 AND ( type = 1 OR type = 2 OR type = 7 )", the same
        // types accepted by Task.isTypeInstallOrUse.
        Cursor cursor = context.getContentResolver().query(
                AppContentProvider.URI_TASK,
                FIELDS,
                COL_STATUS+" = "+Task.STATUS_NEW_TASK
                        +" AND ( "
                        +COL_TYPE+" = "+Task.TYPE_INSTALL
                        +" OR "+COL_TYPE+" = "+Task.TYPE_AFFILIATE_INSTALL
                        +" OR "+COL_TYPE+" = "+Task.TYPE_USAGE
                        +" )",
                null,
                null
        );

        if (cursor.getCount() == 0){
            cursor.close();
            return taskList;
        }

        while (cursor.moveToNext()){
            Task task = new Task(cursor);
            taskList.add(task);
        }
        cursor.close();

        return taskList;
    }

    @Override
    public void insert(BaseModel model) {
        // getContent(true) keeps the model's own _id in the inserted row.
        context.getContentResolver().insert(
                AppContentProvider.URI_TASK,
                model.getContent(true)
        );
    }

    /**
     * Returns the affected-row count from update when a row with this _id exists, or the new row
     * id (or -1 on failure) from insert otherwise. values must carry _id, because unboxing a
     * missing value throws a NullPointerException.
     */
    public long insertOrUpdate(ContentValues values){
        long id = values.getAsLong("_id");
        Task model = (Task) get(id);
        if (model != null){
            // _id is removed from the values so the update does not rewrite the key; the where
            // clause below selects the row instead.
            if (values.containsKey("_id")){
                values.remove("_id");
            }
            // remove status if not completed task
            if (values.containsKey(COL_STATUS)){
                // For example, a stored status of 1 with incoming status 0 keeps 1, while incoming
                // status 2 overwrites it with 2.
                int status = values.getAsInteger(COL_STATUS);
                if (status != Task.STATUS_COMPLETED_TASK){
                    values.remove(COL_STATUS);
                }
            }
            // error, used_time and session_start_time are never taken from incoming values for an
            // existing row, so the stored ones survive the update.
            if (values.containsKey(COL_ERROR)){
                values.remove(COL_ERROR);
            }
            if (values.containsKey(COL_USED_TIME)){
                values.remove(COL_USED_TIME);
            }
            if (values.containsKey(COL_SESSION_START_TIME)){
                values.remove(COL_SESSION_START_TIME);
            }
            if (values.containsKey("created_at")){
                values.remove("created_at");
            }
            // Only updated_at is refreshed; created_at was removed just above and keeps its stored
            // value.
            values.put("updated_at", DateTimeUtil.getNowDateTime());
            return DatabaseHandler.getInstance(context).getWritableDatabase().update(
                    TABLE_NAME,
                    values,
                    "_id" +" = "+model.getId(),
                    null
            );
        }else {
            // New rows get both timestamps from DateTimeUtil rather than from the column defaults.
            values.put("created_at", DateTimeUtil.getNowDateTime());
            values.put("updated_at", DateTimeUtil.getNowDateTime());
            return DatabaseHandler.getInstance(context).getWritableDatabase().insert(
                    TABLE_NAME,
                    null,
                    values
            );
        }
    }

    @Override
    public void update(BaseModel model) {
        // getContent(false) leaves out _id because the row is identified by the URI, but every
        // other column, timestamps included, is written from the model.
        context.getContentResolver().update(
                buildTaskUri(model.getId()),
                model.getContent(false),
                null,
                null
        );
    }

    /**
     * Sends only the status column to the single-row URI, so the other columns are not part of
     * this update.
     */
    public void updateStatus(long id, int status){
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        context.getContentResolver().update(
                buildTaskUri(id),
                values,
                null,
                null
        );
    }

}
