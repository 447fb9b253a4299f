/*
 * Listens for newly installed packages and, when the package belongs to a stored offer, prompts
 * the user to complete that offer. Only packages that Utils.isInstalledFromPlaystore accepts are
 * considered. The offer is looked up by package name through OfferDbHandler, and its tasks are
 * scanned for a new install task. A match shows a toast with the required use time and credit
 * amount and opens OfferDetailActivity for that offer.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dalmenex.insta_cash.free_recharge_app.talktime.activity.OfferDetailActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = InstallBroadcastReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // A package broadcast carries a data URI such as package:com.example.app, so the
            // scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Utils.isInstalledFromPlaystore(packageName)){
                OfferDbHandler offerDbHandler = OfferDbHandler.getInstance(context);
                Offer offer = offerDbHandler.fromPackageName(packageName);
                // A null offer means the installed app belongs to no stored offer, and nothing
                // happens.
                if (offer != null){
                    for (Task task : offerDbHandler.getTasks(offer)){
                        // Only the first new install or affiliate install task produces a toast
                        // and opens the offer, and the break stops after that one launch.
                        if (task.getType() == Task.TYPE_INSTALL || task.getType() == Task.TYPE_AFFILIATE_INSTALL){
                            // Tasks in any status other than new are skipped, so no prompt appears
                            // for them.
                            if (task.getStatus() == Task.STATUS_NEW_TASK) {
                                Toast.makeText(context, "Use " + offer.getName() + " for " +
                                        task.getUseTime() + " seconds to get \u20b9" + task.getAmount() + " credits.",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(context, OfferDetailActivity.class);
                                intent1.putExtra("offer", offer);
                                // NEW_TASK is needed because a receiver's context is not an
                                // Activity; CLEAR_TASK replaces whatever task the app had open.
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
