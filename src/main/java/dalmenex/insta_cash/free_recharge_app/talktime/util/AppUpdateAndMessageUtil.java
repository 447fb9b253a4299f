/*
 * Shows a message popup inflated from message_popup, whose positive button calls
 * Utils.goToPlaystore with this app's package name. The dialog is created first, its buttons are
 * wired to it, and the view is attached just before it is shown.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dalmenex.insta_cash.free_recharge_app.talktime.R;

public class AppUpdateAndMessageUtil {

    Context context;

    public AppUpdateAndMessageUtil(Context context) {
        this.context = context;
    }

    /**
     * A forced dialog hides the negative button, so its only visible button reads "Update Now"; an
     * optional one can also be dismissed.
     */
    public void showAlertDialog(String message,final boolean isForce){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.message_popup, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // The dialog is created before the buttons are wired so their listeners can capture it as
        // a final local.
        final AlertDialog dialog = alertDialogBuilder.create();

        TextView messageView = promptsView.findViewById(R.id.id_message);
        Button negativeButton = promptsView.findViewById(R.id.negative_button);
        final Button positiveButton = promptsView.findViewById(R.id.positive_button);

        if(isForce){
            // INVISIBLE keeps the button's layout space, unlike GONE.
            negativeButton.setVisibility(View.INVISIBLE);
            positiveButton.setText("Update Now");
            // With back and outside taps blocked and the negative button hidden, nothing closes a
            // forced dialog, and it stays up after the store opens.
            dialog.setCancelable(false);
        }else{
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText("Update Now");
        }

        messageView.setText(message);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both open the store; only an optional dialog is dismissed as well.
                if (!isForce) {
                    dialog.dismiss();
                }
                Utils.goToPlaystore(context, context.getApplicationContext().getPackageName());
            }
        });

        // The view is attached after creation but before show.
        dialog.setView(promptsView);
        dialog.show();

    }
}
