package dalmenex.insta_cash.free_recharge_app.talktime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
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
import java.time.Duration;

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
        TestSupport.pumpUntil(() -> server.codeFor(number) != null);
        String code = server.codeFor(number);
        System.out.println("SMS code sent by the backend: " + code);

        // The SMS receiver hands the code to APIService's register action, as here.
        Intent register = new Intent(login, APIService.class)
                .setAction(APIService.ACTION_REGISTER)
                .putExtra(APIService.EXTRA_VERIFICATION_CODE, code);
        Robolectric.buildService(APIService.class, register).create().startCommand(0, 1);
        final Intent[] next = new Intent[1];
        TestSupport.pumpUntil(() -> {
            next[0] = shadowOf(login.getApplication()).getNextStartedActivity();
            return next[0] != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final RecyclerView offers = main.findViewById(R.id.recycler_view);
        TestSupport.pumpUntil(() -> offers.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main, "target/home-screen.png");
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
