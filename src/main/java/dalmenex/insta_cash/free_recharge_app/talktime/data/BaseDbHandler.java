package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.net.Uri;

import dalmenex.insta_cash.free_recharge_app.talktime.data.model.BaseModel;

/**
 * Common shape of the table handlers. Each handler overrides the URI builder of its own table.
 */
public abstract class BaseDbHandler {

    Uri buildOfferUri(long id) {
        return AppContentProvider.URI_OFFER.buildUpon().appendPath("" + id).build();
    }

    Uri buildTaskUri(long id) {
        return AppContentProvider.URI_TASK.buildUpon().appendPath("" + id).build();
    }

    public abstract BaseModel get(long id);

    public abstract void insert(BaseModel model);

    public abstract void update(BaseModel model);

    public abstract void delete(BaseModel model);
}
