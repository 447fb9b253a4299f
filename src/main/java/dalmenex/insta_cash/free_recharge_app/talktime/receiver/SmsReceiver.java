/*
 * Reads an incoming SMS to pick up a verification code while the user has no account, and starts
 * an APIService register request with it. The message parts are checked against the expected
 * sender addresses and joined into one body. The last six characters of that body are taken as the
 * code. Once an account exists, every SMS is ignored.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();

    /**
     * Takes the final six characters; for example, "Your code is 482913" yields "482913". A body
     * shorter than six characters makes substring throw, and the caller's catch reports it.
     */
    private String getVerificationCode(String message) {
        return message.substring(message.length() - 6);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!MyApplication.getInstance().getAccountUtil().hasAccount()) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                try {
                    // pdus holds one byte array per part of a multi-part SMS, in order.
                    Object[] pdus = (Object[]) extras.get("pdus");
                    // Each part's sender is checked separately, and the loop stops at the first part
                    // whose sender matches neither address. The parts' bodies are joined in order.
                    String messageBody = "";
                    for (Object pdu : pdus) {
                        SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                        String sender = message.getDisplayOriginatingAddress();
                        messageBody += message.getDisplayMessageBody();

                        // Only the sender is lowercased, and the test is a substring match, so a
                        // sender such as AD-FREEHT passes the second check.
                        if (sender.toLowerCase().contains(AppConfig.SMS_ADDRESS) ||
                                sender.toLowerCase().contains("freeht")){
                            // The verification request is started once, from the whole body, at
                            // the last part.
                            if (pdu != pdus[pdus.length - 1]) continue;
                            String verificationCode = getVerificationCode(messageBody);

                            Intent intent1 = new Intent(context, APIService.class);
                            intent1.setAction(APIService.ACTION_REGISTER);
                            intent1.putExtra(APIService.EXTRA_VERIFICATION_CODE, verificationCode);
                            context.startService(intent1);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing pdus extra or a short body, is reported here
                    // and the receiver returns normally.
                    MyApplication.getInstance().trackException(e);
                }
            }
        }
    }
}
