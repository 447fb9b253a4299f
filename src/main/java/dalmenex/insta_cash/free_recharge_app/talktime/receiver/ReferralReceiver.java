/*
 * Captures the install referrer string delivered in the broadcast and extracts a referrer code
 * from it. The raw string is stored first. It is then URL-decoded and parsed as a query string.
 * Only when utm_campaign is app_referral and utm_source is app is utm_content saved as the
 * referrer code.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferralReceiver extends CampaignTrackingReceiver {
    final String TAG = ReferralReceiver.class.getSimpleName();

    private void trackReferrerAttributes(String referrer, Context context) {

        String decoded;
        try {
            // The referrer arrives URL-encoded. For example,
            // utm_source%3Dapp%26utm_campaign%3Dapp_referral%26utm_content%3DAB12 decodes to
            // utm_source=app&utm_campaign=app_referral&utm_content=AB12.
            decoded = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        if (!TextUtils.isEmpty(decoded)) {
            String sourceParameter = "utm_source";
            String campaignParameter = "utm_campaign";
            String contentParameter = "utm_content";
            // Prefixing "?" lets Uri.parse treat the decoded string as a query, so
            // getQueryParameter can read each key; with the example above, content is AB12.
            String refererUrl = "?" + decoded;

            Uri referrerUri = Uri.parse(refererUrl);

            String source = referrerUri.getQueryParameter(sourceParameter);
            String campaign = referrerUri.getQueryParameter(campaignParameter);
            String content = referrerUri.getQueryParameter(contentParameter);

            // All three parameters must be present and non-empty; any other campaign or source
            // leaves the stored referrer code unchanged.
            if (!TextUtils.isEmpty(campaign) && !TextUtils.isEmpty(source) && !TextUtils.isEmpty(content)) {
                if (campaign.equals("app_referral") && source.equals("app")) {
                    MyApplication.getInstance().getPrefManager().setReferrerCode(content);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            MyApplication.getInstance().getPrefManager().setRawRefer(referrer);
            trackReferrerAttributes(referrer, context);
        }
    }
}
