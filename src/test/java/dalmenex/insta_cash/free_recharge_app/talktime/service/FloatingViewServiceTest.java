package dalmenex.insta_cash.free_recharge_app.talktime.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    @Test
    public void showsReviewOverOtherAppsAndGoesAwayWhenClosed() {
        // The reviewSuggestion extra is the text shown in the floating view.
        Intent intent = new Intent(MyApplication.getInstance(), FloatingViewService.class)
                .putExtra("reviewSuggestion", "Nice app, five stars");
        ServiceController<FloatingViewService> controller =
                Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
        FloatingViewService service = controller.get();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
        assertEquals(1, views.size());
        View floating = views.get(0);
        assertEquals("Nice app, five stars",
                ((TextView) floating.findViewById(R.id.review_text_view)).getText().toString());
        // TYPE_APPLICATION_OVERLAY is the window type for drawing over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) floating.getLayoutParams()).type);

        floating.findViewById(R.id.close_button).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing only stops the service; the window is checked after destroy, where it must be
        // gone.
        controller.destroy();
        assertTrue(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews().isEmpty());
    }
}
