package dalmenex.insta_cash.free_recharge_app.talktime.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

/**
 * Task rows of an offer's detail page, one per row of the task cursor.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    private Context context;
    private Cursor cursor;

    public TaskAdapter(Context context, Cursor cursor) {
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
        Task task = new Task(cursor);

        holder.icon.setImageResource(task.getIconDrawable());
        holder.name.setText(task.getName());
        holder.amount.setText("\u20b9 " + task.getAmount());

        String status;
        if (task.getStatus() == Task.STATUS_COMPLETED_TASK) {
            status = "Done";
        } else if (task.getStatus() == Task.STATUS_INPROGRESS_TASK) {
            status = "In progress";
        } else {
            status = "";
        }
        holder.status.setText(status);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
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
        ImageView icon;
        TextView name;
        TextView amount;
        TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.task_icon);
            name = itemView.findViewById(R.id.task_name);
            amount = itemView.findViewById(R.id.task_amount);
            status = itemView.findViewById(R.id.task_status);
        }
    }
}
