package dalmenex.insta_cash.free_recharge_app.talktime.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalmenex.insta_cash.free_recharge_app.talktime.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet history rows. The array is shared with HistoryFragment, which appends to it and then
 * calls notifyDataSetChanged, so it is read afresh on every bind.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Context context;
    private JSONArray history;

    public HistoryAdapter(Context context, JSONArray history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getItemCount() {
        return history == null ? 0 : history.length();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing or non-object entry shows as an empty row.
        JSONObject item = history.optJSONObject(position);
        if (item == null) {
            item = new JSONObject();
        }

        double amount = item.optDouble("amount");
        holder.description.setText(item.optString("description"));
        holder.amount.setText("\u20b9 " + amount);
        // Redemptions come with a negative amount.
        holder.amount.setTextColor(ContextCompat.getColor(context, amount < 0 ? R.color.debit : R.color.credit));
        holder.date.setText(item.optString("created_at"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView amount;
        TextView date;

        public ViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.history_description);
            amount = itemView.findViewById(R.id.history_amount);
            date = itemView.findViewById(R.id.history_date);
        }
    }
}
