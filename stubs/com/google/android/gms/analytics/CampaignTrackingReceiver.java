// Stand-in for Google Analytics' CampaignTrackingReceiver (receiver of the Play Store
// INSTALL_REFERRER broadcast). Analytics is not present, so the base receiver does nothing;
// subclasses override onReceive.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
