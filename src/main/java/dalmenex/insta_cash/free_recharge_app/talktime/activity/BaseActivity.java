package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

/**
 * Parent of every screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * For the sign-in screens: once the app account exists they give way to MainActivity.
     */
    protected void verifyIfLoggedOut() {
        if (MyApplication.getInstance().getAccountUtil().hasAccount()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
