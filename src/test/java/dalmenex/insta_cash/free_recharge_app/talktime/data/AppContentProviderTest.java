package dalmenex.insta_cash.free_recharge_app.talktime.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;

import static dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider.URI_OFFER;
import static dalmenex.insta_cash.free_recharge_app.talktime.data.AppContentProvider.URI_TASK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {
    /**
     * Matches the "yyyy-MM-dd HH:mm:ss" shape, for example "2020-01-01 10:00:00".
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static ContentValues task(long id, String name) {
        ContentValues v = new ContentValues();
        v.put("_id", id); v.put("offer_id", 101); v.put("name", name); v.put("type", 1);
        v.put("amount", 5); v.put("instruction", "i"); v.put("url", "u");
        return v;
    }

    private static Uri one(Uri all, long id) {
        // Item URI for one row, for example URI_TASK with "/3" appended.
        return Uri.withAppendedPath(all, "" + id);
    }

    /**
     * Returns and clears the recorded notifications, so each check sees only those since the
     * previous call.
     */
    private List<Uri> notified() {
        ShadowContentResolver shadow = shadowOf(resolver);
        List<Uri> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri n : shadow.getNotifiedUris()) uris.add(n.uri);
        shadow.getNotifiedUris().clear();
        return uris;
    }

    private String column(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // Null when no row matches, which is how deleted rows are detected.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    @Test
    public void offerAndTaskUrisWorkWithStampsAndNotifications() {
        ContentValues offer = new ContentValues();
        offer.put("_id", 101); offer.put("name", "Music"); offer.put("thumbnail", "t"); offer.put("cover", "c");
        offer.put("brand_color", "#000000"); offer.put("instruction", "i"); offer.put("package_name", "p");
        assertEquals(one(URI_OFFER, 101), resolver.insert(URI_OFFER, offer));
        assertTrue(column(one(URI_OFFER, 101), "created_at").matches(STAMP));
        assertTrue(notified().contains(one(URI_OFFER, 101)));

        // Every task change also notifies URI_OFFER, not only the task URIs.
        assertEquals(one(URI_TASK, 1), resolver.insert(URI_TASK, task(1, "a")));
        assertTrue(notified().contains(URI_OFFER));
        // bulkInsert returns the number of rows written.
        assertEquals(2, resolver.bulkInsert(URI_TASK, new ContentValues[]{task(2, "b"), task(3, "c")}));
        assertTrue(notified().containsAll(List.of(URI_TASK, URI_OFFER)));
        try (Cursor all = resolver.query(URI_TASK, null, null, null, null)) {
            assertEquals(3, all.getCount());
        }
        assertTrue(column(one(URI_TASK, 3), "updated_at").matches(STAMP));

        ContentValues name = new ContentValues();
        name.put("name", "renamed");
        assertEquals(1, resolver.update(one(URI_TASK, 2), name, null, null));
        assertEquals("renamed", column(one(URI_TASK, 2), "name"));
        assertTrue(notified().containsAll(List.of(one(URI_TASK, 2), URI_OFFER)));
        assertEquals(1, resolver.update(one(URI_OFFER, 101), name, null, null));
        assertEquals("renamed", column(one(URI_OFFER, 101), "name"));

        assertEquals(1, resolver.delete(URI_TASK, "_id = 1", null));
        assertNull(column(one(URI_TASK, 1), "name"));
        assertTrue(notified().containsAll(List.of(URI_TASK, URI_OFFER)));
        // A null selection deletes every offer; only offer 101 exists here.
        assertEquals(1, resolver.delete(URI_OFFER, null, null));

        String type = "dalmenex.insta_cash.free_recharge_app.talktime.provider.";
        assertEquals("vnd.android.cursor.dir/" + type + "offer", resolver.getType(URI_OFFER));
        assertEquals("vnd.android.cursor.item/" + type + "offer", resolver.getType(one(URI_OFFER, 1)));
        assertEquals("vnd.android.cursor.dir/" + type + "task", resolver.getType(URI_TASK));
        assertEquals("vnd.android.cursor.item/" + type + "task", resolver.getType(one(URI_TASK, 1)));
        // A path the provider does not know throws instead of returning null.
        Uri unknown = Uri.parse("content://dalmenex.insta_cash.free_recharge_app.talktime.provider/user");
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserts are accepted only on the collection URIs, never on an item URI.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(one(URI_TASK, 9), task(9, "x")));
    }

    private Task stored() {
        return (Task) TaskDbHandler.getInstance(RuntimeEnvironment.getApplication()).get(7);
    }

    @Test
    public void insertOrUpdateKeepsLocalProgress() {
        // bulkInsert is the insert-or-update path that a server fetch goes through.
        resolver.bulkInsert(URI_TASK, new ContentValues[]{task(7, "old")});
        ContentValues local = new ContentValues();
        // Progress the device records locally, along with an early created_at.
        local.put("status", Task.STATUS_INPROGRESS_TASK); local.put("used_time", 20); local.put("error", "e");
        local.put("session_start_time", "2020-01-01 10:00:00"); local.put("created_at", "2000-01-01 00:00:00");
        resolver.update(one(URI_TASK, 7), local, null, null);

        // A server copy with changed data and reset progress. The name is taken, while status,
        // used_time, error, session_start_time and created_at keep their local values.
        ContentValues incoming = task(7, "new");
        incoming.put("status", Task.STATUS_NEW_TASK); incoming.put("used_time", 0); incoming.putNull("error");
        incoming.putNull("session_start_time"); incoming.put("created_at", "2030-01-01 00:00:00");
        resolver.bulkInsert(URI_TASK, new ContentValues[]{incoming});
        Task task = stored();
        assertEquals("new", task.getName());
        assertEquals(Task.STATUS_INPROGRESS_TASK, task.getStatus());
        assertEquals(20, task.getUsedTime());
        assertEquals("e", task.getError());
        assertEquals("2020-01-01 10:00:00", task.getSessionStartTime());
        assertEquals("2000-01-01 00:00:00", task.getCreatedAt());

        // A completed status from the server is the exception and replaces local in-progress.
        ContentValues completed = task(7, "new");
        completed.put("status", Task.STATUS_COMPLETED_TASK);
        resolver.bulkInsert(URI_TASK, new ContentValues[]{completed});
        assertEquals(Task.STATUS_COMPLETED_TASK, stored().getStatus());
    }
}
