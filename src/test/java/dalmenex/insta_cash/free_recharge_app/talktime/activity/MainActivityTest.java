package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.api.UpdateTaskAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.HomeFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.RedeemFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.ReferFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AppUpdateAndMessageUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    private static int rows(android.net.Uri uri) {
        android.database.Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void homeShowsFetchedOffersWalletProgressAndOpensTappedOffer() throws Exception {
        TestSupport.signIn("9811000005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recycler_view);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, rows(AppContentProvider.URI_OFFER));
        int tasks = rows(AppContentProvider.URI_TASK);
        assertEquals(8, tasks);
        assertEquals("0 tasks completed of " + tasks,
                ((TextView) main.findViewById(R.id.textview_totalcompleted_outof)).getText().toString());

        final TextView wallet = main.findViewById(R.id.you_earn_textview);
        MyApplication.getInstance().getPrefManager().setWalletAmount(12.5f);
        assertEquals("\u20b9 12.5", wallet.getText().toString());

        // Pull to refresh fetches again, and the stand-in's wallet (0) replaces the local one.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        TestSupport.pumpUntil(() -> wallet.getText().toString().equals("\u20b9 0.0"));

        View child = list.getChildAt(0);
        int position = list.getChildAdapterPosition(child);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A row bound before the delayed start moves the shared cursor; the tapped offer still opens.
        RecyclerView.Adapter adapter = list.getAdapter();
        adapter.bindViewHolder(adapter.createViewHolder(list, 0), (position + 1) % 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), next.getComponent().getClassName());
        long[] expected = {103, 102, 101}; // sort_order DESC
        assertEquals(expected[position], ((Offer) next.getSerializableExtra("offer")).getId());
    }

    private static void drawer(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment screen(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void referShowsCodeAndRupeeMessageFromServerAndSharesReferUrl() throws Exception {
        TestSupport.signIn("9811000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.refer_menu_item);
        final TextView code = main.findViewById(R.id.referral_code_text_view);
        TestSupport.pumpUntil(() -> code.getText().length() > 0);
        assertTrue(code.getText().toString().matches("[A-Z0-9]{6}"));
        assertEquals("Earn \u20b95 when your friend joins with code " + code.getText(),
                ((TextView) main.findViewById(R.id.refer_message_text_view)).getText().toString());

        main.findViewById(R.id.share_fab).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "r/" + code.getText()));
    }

    @Test
    public void historyToastsWhenEmptyAndListsCreditAfterTaskCompletion() throws Exception {
        TestSupport.signIn("9811000009");
        // Left before the empty reply arrives: nothing is shown and nothing throws.
        final Set<Object> finished = ConcurrentHashMap.newKeySet();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> finished.add(r.getUrl()));
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        MyApplication.getInstance().getRequestQueue().stop();
        drawer(left.get(), R.id.history_menu_item);
        left.pause().stop().destroy();
        MyApplication.getInstance().getRequestQueue().start();
        TestSupport.pumpUntil(() -> finished.contains(EndPoints.HISTORY_API));
        assertNull(ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.history_menu_item);
        TestSupport.pumpUntil(() -> "No Transactions yet. :(".equals(ShadowToast.getTextOfLatestToast()));

        Task task = new Task();
        task.setId(1001);
        task.setType(1);
        new UpdateTaskAPI(main, task).call();
        TestSupport.pumpUntil(() -> "\u20b95 added to your wallet".equals(ShadowToast.getTextOfLatestToast()));

        drawer(main, R.id.history_menu_item);
        final RecyclerView list = screen(main).getView().findViewById(R.id.recycler_view);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void contactChooserAndBackAndToolbarNavigation() throws Exception {
        TestSupport.signIn("9811000010");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.contact_menu_item);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(Utils.getEmailSubject(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(Utils.getEmailSubject().endsWith("9811000010"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile: 9811000010"));

        main.onBackPressed();
        assertTrue(screen(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_redeem));
        assertTrue(screen(main) instanceof RedeemFragment);
        main.onBackPressed();
        assertTrue(screen(main) instanceof HomeFragment);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertTrue(screen(main) instanceof ReferFragment);
        main.onBackPressed();
        assertTrue(screen(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The default minimum (1) gives no dialog; a minimum above versionCode 1 shows the forced one.
     * An optional one can be dismissed, and Update Now opens the store in both.
     */
    @Test
    public void updateDialogOnlyWhenServerMinimumIsAboveAppVersion() throws Exception {
        TestSupport.signIn("9811000011");
        final Set<Object> finished = ConcurrentHashMap.newKeySet();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> finished.add(r.getUrl()));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.pumpUntil(() -> finished.contains(EndPoints.UPDATE_APP_API));
        assertNull(ShadowDialog.getLatestDialog());

        server.setMinVersionCode(2);
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.setMinVersionCode(1);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is available. Please update to continue.",
                ((TextView) dialog.findViewById(R.id.id_message)).getText().toString());
        assertEquals("Update Now", ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        String store = "market://details?id=" + main.getPackageName();
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());

        new AppUpdateAndMessageUtil(main).showAlertDialog("Optional", false);
        android.app.Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.negative_button).getVisibility());
        optional.findViewById(R.id.positive_button).performClick();
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(optional.isShowing());
    }
}
