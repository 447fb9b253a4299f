package dalmenex.insta_cash.free_recharge_app.talktime.api;

import android.app.Application;
import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OffersAPITest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Builds one offer in the shape the server sends, with its tasks nested under "tasks"; only
     * the id, is_active and the tasks vary between calls.
     */
    private static JSONObject offer(long id, boolean active, JSONObject... tasks) throws Exception {
        return new JSONObject().put("id", id).put("name", "o" + id).put("package_name", "p" + id)
                .put("thumbnail", "t").put("cover", "c").put("brand_color", "#000000").put("instruction", "i")
                .put("sort_order", 1).put("is_hot", false).put("hot_text", "").put("is_active", active)
                .put("tasks", new JSONArray(tasks));
    }

    /**
     * Builds one task as the server sends it. The type, amount, is_completed and is_active flags
     * decide whether the task is kept and how it counts toward the totals.
     */
    private static JSONObject task(long id, int type, double amount, boolean completed, boolean active) throws Exception {
        return new JSONObject().put("id", id).put("name", "t" + id).put("type", type).put("amount", amount)
                .put("url", "u").put("instruction", "i").put("session_timeout", 10).put("use_time", 30)
                .put("order", 1).put("is_completed", completed).put("is_active", active);
    }

    /**
     * Inserts a task row straight through the provider, named "old", as a previous fetch would
     * have left it.
     */
    private void storeTask(long id, long offerId) {
        ContentValues v = new ContentValues();
        v.put("_id", id); v.put("offer_id", offerId); v.put("name", "old"); v.put("type", 1);
        v.put("amount", 1); v.put("instruction", "i"); v.put("url", "u");
        app.getContentResolver().insert(AppContentProvider.URI_TASK, v);
    }

    private boolean hasTask(long id) {
        return TaskDbHandler.getInstance(app).get(id) != null;
    }

    private boolean hasOffer(long id) {
        return OfferDbHandler.getInstance(app).get(id) != null;
    }

    @Test
    public void handleResponseKeepsOnlyOpenWorkAndStoresTotals() throws Exception {
        // Rows left from an earlier fetch that the new answer must remove.
        ContentValues o = new ContentValues();
        o.put("_id", 2); o.put("name", "old"); o.put("thumbnail", "t"); o.put("cover", "c");
        o.put("brand_color", "#000000"); o.put("instruction", "i"); o.put("package_name", "p2");
        app.getContentResolver().insert(AppContentProvider.URI_OFFER, o);
        // Each id stored here is one the new answer filters out, so any leftover row fails an
        // assertion below.
        storeTask(21, 2);
        storeTask(12, 1);
        storeTask(13, 1);
        storeTask(31, 3);

        // Kept tasks are 11 (5), 41 (2) and 42 (3). Task 12 is inactive, 13 has type 99, offer 2
        // is inactive, and offer 3's only active task is completed.
        JSONObject response = new JSONObject().put("wallet_amount", 7.5).put("offers", new JSONArray()
                .put(offer(1, true, task(11, 1, 5, false, true), task(12, 1, 5, false, false), task(13, 99, 5, false, true)))
                .put(offer(2, false, task(21, 1, 5, false, true)))
                .put(offer(3, true, task(31, 3, 5, true, true), task(32, 3, 5, false, false)))
                .put(offer(4, true, task(41, 4, 2, true, true), task(42, 5, 3, false, true))));
        new OffersAPI(app).handleResponse(response);

        assertTrue(hasOffer(1));
        assertTrue(hasTask(11));
        assertFalse("inactive task", hasTask(12));
        assertFalse("unsupported task type", hasTask(13));
        assertFalse("inactive offer", hasOffer(2));
        assertFalse("inactive offer's tasks", hasTask(21));
        assertFalse("offer with all active tasks completed", hasOffer(3));
        assertFalse(hasTask(31));
        assertTrue(hasOffer(4));
        assertEquals(Task.STATUS_COMPLETED_TASK, ((Task) TaskDbHandler.getInstance(app).get(41)).getStatus());
        // A task that is not completed is stored with status 0.
        assertEquals(0, ((Task) TaskDbHandler.getInstance(app).get(42)).getStatus());

        PrefManager prefs = new PrefManager(app);
        assertEquals(7.5f, prefs.getWalletAmount(), 0.001);
        // 5 + 2 + 3 = 10, the sum over kept tasks only, whether completed or not.
        assertEquals(10f, prefs.getFromPreferenceTotalOfferAmount(), 0.001);
        // Only task 41 is completed, and its amount is 2.
        assertEquals(2f, prefs.getFromPreferenceTotalEarnedAmount(), 0.001);
        // Shown as "1 tasks completed of 3": the count is the stored tasks, not one more.
        assertEquals(3, prefs.getKeyTotalTasks());
        assertEquals(1, prefs.getKeyTotalCompletedTasks());
    }
}
