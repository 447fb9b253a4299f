package dalmenex.insta_cash.free_recharge_app.talktime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backendstub.BackendServer;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.LoginActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.MainActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher screen against the backend stand-in, then a sign-in
 * through to the home screen. Not a test (surefire's default patterns skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.setUp();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        show(login, "target/start-screen.png");

        String number = "9876543210";
        ((TextInputLayout) login.findViewById(R.id.mobile_number_text_input)).getEditText().setText(number);
        login.findViewById(R.id.login_button).performClick();
        long deadline = System.currentTimeMillis() + 20000;
        while (server.codeFor(number) == null && System.currentTimeMillis() < deadline) pump();
        String code = server.codeFor(number);
        System.out.println("SMS code sent by the backend: " + code);

        // The SMS receiver hands the code to APIService's register action, as here.
        Intent register = new Intent(login, APIService.class)
                .setAction(APIService.ACTION_REGISTER)
                .putExtra(APIService.EXTRA_VERIFICATION_CODE, code);
        Robolectric.buildService(APIService.class, register).create().startCommand(0, 1);
        Intent next = null;
        while (System.currentTimeMillis() < deadline) {
            pump();
            next = shadowOf(login.getApplication()).getNextStartedActivity();
            while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(login.getApplication()).getNextStartedActivity();
            }
            if (next != null) break;
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) pump();
        show(main, "target/home-screen.png");
    }

    private static void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static void show(Activity activity, String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
