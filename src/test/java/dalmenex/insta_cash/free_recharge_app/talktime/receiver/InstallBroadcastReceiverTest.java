package dalmenex.insta_cash.free_recharge_app.talktime.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.OfferDetailActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {
    /**
     * Matches the offer's package_name, which is how an install is tied to offer 101.
     */
    private static final String PKG = "com.example.partner.music";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        ContentValues o = new ContentValues();
        o.put("_id", 101); o.put("name", "Music"); o.put("thumbnail", "t"); o.put("cover", "c");
        o.put("brand_color", "#000000"); o.put("instruction", "i"); o.put("package_name", PKG);
        app.getContentResolver().insert(AppContentProvider.URI_OFFER, o);
        ContentValues t = new ContentValues();
        t.put("_id", 1001); t.put("offer_id", 101); t.put("name", "Install"); t.put("type", 1);
        // use_time 30 and amount 5 appear in the toast, with the amount printed as a double,
        // "5.0".
        t.put("amount", 5); t.put("instruction", "i"); t.put("url", "u"); t.put("use_time", 30);
        app.getContentResolver().insert(AppContentProvider.URI_TASK, t);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // PackageManager.setInstallerPackageName throws for a package that is not installed, so
        // the package is installed first.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Robolectric registers manifest receivers with their actions only (the "package" data scheme
     * is dropped, so sendBroadcast would match nothing); deliver to the manifest's receiver here.
     */
    private void broadcastInstall() {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG));
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one receiver must match, otherwise the install would be handled twice or not at
        // all.
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof InstallBroadcastReceiver);
        receivers.get(0).onReceive(app, intent);
    }

    @Test
    public void playStoreInstallOpensTheOffer() {
        // Not from the Play Store: nothing happens.
        broadcastInstall();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // "com.android.vending" is the Play Store's installer name, the only installer the
        // receiver acts on.
        app.getPackageManager().setInstallerPackageName(PKG, "com.android.vending");
        broadcastInstall();
        assertEquals("Use Music for 30 seconds to get \u20b95.0 credits.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), next.getComponent().getClassName());
        // The offer travels as the serializable extra "offer".
        assertEquals(101, ((Offer) next.getSerializableExtra("offer")).getId());
    }
}
