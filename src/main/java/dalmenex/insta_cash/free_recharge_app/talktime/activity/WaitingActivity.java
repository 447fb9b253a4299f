package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.adapter.ViewPagerAdapter;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;

/**
 * Waiting screen after login. It runs a two-minute countdown, may reveal a manual code field after
 * 30 seconds, and then offers a resend.
 */
public class WaitingActivity extends BaseActivity {
    Button registerButton, resendButton;
    ProgressBar progressBar;
    TextView timerTextView;
    TextInputLayout verificationCodeLayout;

    AutoScrollViewPager pager;
    ViewPagerAdapter pagerAdapter;

    MyCountDownTimer timer;

    private void showResend() {
        resendButton.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.GONE);
    }

    private void showTextField() {
        verificationCodeLayout.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
    }

    private void showTimer() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        timerTextView.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.INVISIBLE);
    }

    private void startTimer() {
        showTimer();

        progressBar.setProgress(0);
        // Runs for SMS_WAIT_TIME with a tick every 1000 ms.
        timer = new MyCountDownTimer(AppConfig.SMS_WAIT_TIME, 1000);
        timer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        try {
            // A failure to set the transformer is ignored, and auto-scroll starts anyway with the
            // default page change.
            pager.setPageTransformer(true, new DefaultTransformer());
        } catch (Exception e) {
        }
        pager.startAutoScroll();
        pager.setCycle(true);
        pager.setInterval(2000);
        pager.setScrollDurationFactor(5);
        pager.setBorderAnimation(false);

        Drawable drawable = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgressDrawable(drawable);
        // The bar is rotated 180 degrees, so it fills from the opposite end.
        progressBar.setRotation(180);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        resendButton = findViewById(R.id.resend_button);
        registerButton = findViewById(R.id.register_button);
        timerTextView = findViewById(R.id.timer_text_view);

        verificationCodeLayout = findViewById(R.id.verification_code);
        verificationCodeLayout.setHint("Verification Code");

        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        verifyIfLoggedOut();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showResend();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast is applied before the division, so elapsed time is truncated to whole
            // seconds. For example, 89500 ms left gives 30500 ms elapsed, which is 30.
            int timeElapsed = (int) (AppConfig.SMS_WAIT_TIME - millisUntilFinished) / 1000;
            int seconds = (int) (millisUntilFinished / 1000);

            // The field only appears if a tick lands while elapsed seconds equal exactly 30, and
            // only when the stored device-integrity flag is true.
            if (timeElapsed == 30 && MyApplication.getInstance().getPrefManager().getDeviceIntegrity())
                showTextField();

            timerTextView.setText(seconds + " sec");
            // Percentage of time elapsed. For example, 90000 ms left gives 30000 / 120000 = 25.
            progressBar.setProgress((int) ((AppConfig.SMS_WAIT_TIME - millisUntilFinished) * 1.0 / AppConfig.SMS_WAIT_TIME * 100));
        }
    }

    public void registerClicked(View view) {
        String verificationCode = verificationCodeLayout.getEditText().getText().toString();

        Intent intent = new Intent(this, APIService.class);
        intent.setAction(APIService.ACTION_REGISTER);
        intent.putExtra(APIService.EXTRA_VERIFICATION_CODE, verificationCode);
        startService(intent);

        // The dialog cannot be cancelled and no reference to it is kept, so this activity never
        // dismisses it.
        ProgressDialog.show(this, "Please wait ...", "Registering ...", true).setCancelable(false);
    }

    public void resendClicked(View view) {
        // A resend opens LoginActivity again instead of resending from here.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
