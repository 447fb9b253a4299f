package dalmenex.insta_cash.free_recharge_app.talktime.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;

/**
 * Offer cards for the home screen, one per row of the offer cursor.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {

    private Context context;
    private Cursor cursor;

    public OfferAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (!cursor.moveToPosition(position)) {
            return;
        }
        Offer offer = new Offer(cursor);

        holder.name.setText(offer.getName());

        // The placeholder stays when the thumbnail is empty or fails to load.
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_offer_white_24dp);
        holder.thumbnail.setErrorImageResId(R.drawable.ic_offer_white_24dp);
        holder.thumbnail.setImageUrl(offer.getThumbnail(), MyApplication.getInstance().getImageLoader());

        if (offer.isHot()) {
            String hotText = offer.getHotText();
            holder.hotText.setText(TextUtils.isEmpty(hotText) ? context.getString(R.string.hot) : hotText);
            holder.hotText.setVisibility(View.VISIBLE);
        } else {
            holder.hotText.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Shows the rows of a new cursor (or nothing for null). The old cursor is not closed: the
     * loader that delivered it owns it.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView thumbnail;
        TextView name;
        TextView hotText;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.offer_name);
            hotText = itemView.findViewById(R.id.hot_text);
        }
    }
}
