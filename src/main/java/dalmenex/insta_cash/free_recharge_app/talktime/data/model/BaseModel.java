/*
 * Base for the persisted models: it holds a row id and the created and updated timestamps as
 * strings. Subclasses build on its Cursor constructor to read rows by column name and on
 * getContent to write them back as ContentValues.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import dalmenex.insta_cash.free_recharge_app.talktime.util.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

public class BaseModel implements Serializable {
    /**
     * Package-private, so subclasses such as Offer and Task read it directly in buildUri; the
     * no-argument constructor sets it to -1.
     */
    long id;
    private String createdAt;
    private String updatedAt;

    public BaseModel() {
        id = -1;
    }

    public BaseModel(long id, String createdAt, String updatedAt) {
        this.id = id;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * The cursor must already be positioned on a row that contains _id, created_at and updated_at.
     */
    public BaseModel(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        this.updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
    }

    /**
     * Only insert paths pass true; update paths pass false because the id then travels in the URI
     * or the where clause. The timestamps are put even when they are null.
     */
    public ContentValues getContent(boolean forInsert ) {
        ContentValues values = new ContentValues();
        if (forInsert){
            values.put("_id", this.id);
        }
        values.put("created_at", this.createdAt);
        values.put("updated_at", this.updatedAt);
        return values;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Converts the Date to the string form through DateTimeUtil; setUpdatedAt(Date) does the same.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = DateTimeUtil.dateToString(createdAt);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = DateTimeUtil.dateToString(updatedAt);
    }
}
