/*
 * Models an offer with its name, images, brand color, instruction, package name, sort order and
 * "hot" flag and label. Column names come from OfferDbHandler constants, and the Cursor
 * constructor and getContent mirror each other column for column. Tasks point to an offer through
 * their offer_id, and TaskDbHandler.getOffer builds an Offer from the matching cursor row.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;

public class Offer extends BaseModel{
    private String name;
    private String thumbnail;
    private String cover;
    private String brandColor;
    private String instruction;
    private String packageName;
    private int sortOrder;
    /**
     * Held as a boolean but stored as an integer column, and converted in both directions below.
     */
    private boolean isHot;
    private String hotText;

    public Offer() {
        super();
    }

    public Offer(long id, String createdAt, String updatedAt,String name, String thumbnail, String cover, String brandColor, String instruction, String packageName, int sortOrder, boolean isHot, String hotText) {
        super(id, createdAt, updatedAt);
        this.name = name;
        this.thumbnail = thumbnail;
        this.cover = cover;
        this.brandColor = brandColor;
        this.instruction = instruction;
        this.packageName = packageName;
        this.sortOrder = sortOrder;
        this.isHot = isHot;
        this.hotText = hotText;
    }

    /**
     * Needs a cursor positioned on an offer row that has every OfferDbHandler column read here, as
     * well as the base columns.
     */
    public Offer(Cursor cursor) {
        super(cursor);
        this.name = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_NAME));
        this.thumbnail = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_THUMBNAIL));
        this.cover = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_COVER));
        this.brandColor = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_BRAND_COLOR));
        this.instruction = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_INSTRUCTION));
        this.packageName = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_PACKAGE_NAME));
        this.sortOrder = cursor.getInt(cursor.getColumnIndex(OfferDbHandler.COL_SORT_ORDER));
        // Any non-zero value reads as true; for example, 2 becomes true and 0 becomes false.
        this.isHot = cursor.getInt(cursor.getColumnIndex(OfferDbHandler.COL_IS_HOT)) != 0;
        this.hotText = cursor.getString(cursor.getColumnIndex(OfferDbHandler.COL_HOT_TEXT));

    }

    /**
     * Builds URI_OFFER plus the id as a path segment; for example, id 7 ends in "/7", and an offer
     * still at the default id ends in "/-1".
     */
    public Uri buildUri(){
        return AppContentProvider.URI_OFFER.buildUpon().appendPath(this.id+"").build();
    }

    public String getBrandColor() {
        return brandColor;
    }

    /**
     * Generate values to insert into database
     * @param forInsert specify if this value is for insert or not. Especially for ID column.
     * @return ContentValues
     */
    @Override
    public ContentValues getContent(boolean forInsert){
        // Starts from the base values, which hold _id (depending on forInsert) and the timestamps,
        // and then adds the offer columns on top of them.
        ContentValues values = super.getContent(forInsert);
        values.put(OfferDbHandler.COL_NAME, name);
        values.put(OfferDbHandler.COL_THUMBNAIL, thumbnail);
        values.put(OfferDbHandler.COL_COVER, cover);
        values.put(OfferDbHandler.COL_BRAND_COLOR, brandColor);
        values.put(OfferDbHandler.COL_INSTRUCTION, instruction);
        values.put(OfferDbHandler.COL_PACKAGE_NAME, packageName);
        values.put(OfferDbHandler.COL_SORT_ORDER, sortOrder);
        // Writes 1 or 0 so that the cursor constructor's non-zero check reads the flag back
        // unchanged.
        values.put(OfferDbHandler.COL_IS_HOT, isHot ? 1 : 0);
        values.put(OfferDbHandler.COL_HOT_TEXT, hotText);

        return values;
    }

    public String getCover() {
        return cover;
    }

    public String getHotText() {
        return hotText;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setBrandColor(String brandColor) {
        this.brandColor = brandColor;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public void setHotText(String hotText) {
        this.hotText = hotText;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Stored through COL_SORT_ORDER and read back with getInt.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
