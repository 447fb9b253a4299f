/*
 * Models one task belonging to an offer: its offer id, type code, reward amount, status code,
 * instruction, URL and session and usage timing fields, mapped to the task table through
 * TaskDbHandler's column constants. The Cursor constructor and getContent mirror each other column
 * for column. TaskDbHandler builds its selections from the same status and type constants, and
 * those codes also choose the icon and drive the install and usage checks here.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.util.DateTimeUtil;

import java.util.Date;

public class Task extends BaseModel{
    /**
     * These are the stored status values. The table default of 0 equals STATUS_NEW_TASK, and
     * TaskDbHandler.insertOrUpdate lets an incoming status replace a stored one only when it is
     * STATUS_COMPLETED_TASK.
     */
    public static final int STATUS_NEW_TASK = 0;
    public static final int STATUS_INPROGRESS_TASK = 1;
    public static final int STATUS_COMPLETED_TASK= 2;

    /**
     * These type codes are concatenated into TaskDbHandler selections as plain integers, so
     * changing a value changes which stored rows those queries match.
     */
    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_AFFILIATE_INSTALL = 2;
    public static final int TYPE_AFFILIATE = 3;
    public static final int TYPE_REFER = 4;
    public static final int TYPE_REVIEW = 5;
    public static final int TYPE_KEEP = 6;
    public static final int TYPE_USAGE = 7;

    private long offerId;
    private String name;
    private int type;
    /**
     * Stored as REAL. TaskDbHandler.getTotalEarnedAmount adds it into an int, which drops
     * fractions at each step.
     */
    private float amount;
    private int status;
    private String error;
    private String instruction;
    private String url;
    /**
     * The table default for this column is 10 when an insert leaves it out.
     */
    private int sessionTimeout;
    /**
     * Kept as a string; the Date setter converts through DateTimeUtil.
     */
    private String sessionStartTime;
    private int useTime;
    private int usedTime;
    private int order;

    public Task() {
        super();
    }

    public Task(long id, String createdAt, String updatedAt,
                long offerId, String name, int type,
                float amount, int status, String error,
                String instruction, String url, int sessionTimeout, String sessionStartTime,
                int useTime, int usedTime, int order) {
        super(id, createdAt, updatedAt);
        this.offerId = offerId;
        this.name = name;
        this.type = type;
        this.amount = amount;
        this.status = status;
        this.error = error;
        this.instruction = instruction;
        this.url = url;
        this.sessionTimeout = sessionTimeout;
        this.sessionStartTime = sessionStartTime;
        this.useTime = useTime;
        this.usedTime = usedTime;
        this.order = order;
    }

    /**
     * The cursor must be positioned on a row that contains every column read here, as the FIELDS
     * projection does.
     */
    public Task(Cursor cursor) {
        super(cursor);
        this.offerId = cursor.getLong(cursor.getColumnIndex(TaskDbHandler.COL_OFFER_ID));
        this.name = cursor.getString(cursor.getColumnIndex(TaskDbHandler.COL_NAME));
        this.type = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_TYPE));
        this.amount = cursor.getFloat(cursor.getColumnIndex(TaskDbHandler.COL_AMOUNT));
        this.status = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_STATUS));
        this.error = cursor.getString(cursor.getColumnIndex(TaskDbHandler.COL_ERROR));
        this.instruction = cursor.getString(cursor.getColumnIndex(TaskDbHandler.COL_INSTRUCTION));
        this.url = cursor.getString(cursor.getColumnIndex(TaskDbHandler.COL_URL));
        this.sessionTimeout = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_SESSION_TIMEOUT));
        this.sessionStartTime = cursor.getString(cursor.getColumnIndex(TaskDbHandler.COL_SESSION_START_TIME));
        this.useTime = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_USE_TIME));
        this.usedTime = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_USED_TIME));
        this.order = cursor.getInt(cursor.getColumnIndex(TaskDbHandler.COL_ORDER));
    }

    /**
     * Builds the same URI as TaskDbHandler.buildTaskUri for this task's id.
     */
    public Uri buildUri(){
        return AppContentProvider.URI_TASK.buildUpon().appendPath(this.id+"").build();
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public ContentValues getContent(boolean forInsert) {
        // Puts every column, including error, used_time and session_start_time;
        // TaskDbHandler.insertOrUpdate drops those three when the row already exists.
        ContentValues values = super.getContent(forInsert);
        values.put(TaskDbHandler.COL_OFFER_ID, this.offerId);
        values.put(TaskDbHandler.COL_NAME, this.name);
        values.put(TaskDbHandler.COL_TYPE, this.type);
        values.put(TaskDbHandler.COL_AMOUNT, this.amount);
        values.put(TaskDbHandler.COL_STATUS, this.status);
        values.put(TaskDbHandler.COL_ERROR, this.error);
        values.put(TaskDbHandler.COL_INSTRUCTION, this.instruction);
        values.put(TaskDbHandler.COL_URL, this.url);
        values.put(TaskDbHandler.COL_SESSION_TIMEOUT, this.sessionTimeout);
        values.put(TaskDbHandler.COL_SESSION_START_TIME, this.sessionStartTime);
        values.put(TaskDbHandler.COL_USE_TIME, this.useTime);
        values.put(TaskDbHandler.COL_USED_TIME, this.usedTime);
        values.put(TaskDbHandler.COL_ORDER, this.order);

        return values;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns a drawable resource id. TYPE_AFFILIATE, unknown values and
     * TYPE_USAGE all get the link icon.
     */
    public int getIconDrawable(){
        int drawableResId;
        switch (type){
            case TYPE_INSTALL:
            case TYPE_AFFILIATE_INSTALL:
                drawableResId = R.drawable.ic_install_white_48dp;
                break;
            case TYPE_REFER:
                drawableResId = R.drawable.ic_refer_white_48dp;
                break;
            case TYPE_REVIEW:
                drawableResId = R.drawable.ic_review_white_48dp;
                break;
            case TYPE_KEEP:
                drawableResId = R.drawable.ic_timer_white_48dp;
                break;
            // The default label shares the TYPE_USAGE branch, so drawableResId is always assigned
            // before the return, and no break is needed because that branch comes last.
            default:
            case TYPE_USAGE:
                drawableResId = R.drawable.ic_link_white_48dp;
        }

        return drawableResId;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getName() {
        return name;
    }

    public long getOfferId() {
        return offerId;
    }

    public int getOrder() {
        return order;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getUseTime() {
        return useTime;
    }

    public int getUsedTime() {
        return usedTime;
    }

    /**
     * True for types 1 and 2; isTypeInstallOrUse below adds 7, the same set that
     * TaskDbHandler.getUsageTasks filters on.
     */
    public boolean isTypeInstall(){
        return this.type == TYPE_INSTALL || this.type == TYPE_AFFILIATE_INSTALL;
    }

    public boolean isTypeInstallOrUse(){
        return isTypeInstall() || this.type == TYPE_USAGE;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    /**
     * Converts through DateTimeUtil so the stored value has the same string form as the other
     * timestamps.
     */
    public void setSessionStartTime(Date sessionStartTime) {
        this.sessionStartTime = DateTimeUtil.dateToString(sessionStartTime);
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }
}
