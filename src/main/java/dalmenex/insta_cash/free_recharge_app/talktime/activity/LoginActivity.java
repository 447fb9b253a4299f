package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.VerifySmsAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

/**
 * Launcher screen: takes the mobile number, asks the backend to send the SMS code and opens the
 * waiting screen. An existing account goes straight to MainActivity.
 */
public class LoginActivity extends BaseActivity {
    TextInputLayout mobileNumberLayout;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        verifyIfLoggedOut();

        mobileNumberLayout = findViewById(R.id.mobile_number_text_input);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginClicked();
            }
        });
    }

    private void loginClicked() {
        String mobileNumber = mobileNumberLayout.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberLayout.setError("Mandatory field.");
            return;
        }
        mobileNumberLayout.setError(null);
        loginButton.setEnabled(false);
        MyApplication.getInstance().getPrefManager().setMobileNumber(mobileNumber);

        VerifySmsAPI verifySmsAPI = new VerifySmsAPI(mobileNumber);
        verifySmsAPI.setApiListener(new BaseAPI.ApiListener() {
            @Override
            public void onSuccessful() {
                startActivity(new Intent(LoginActivity.this, WaitingActivity.class));
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                showError(errorMessage);
            }

            @Override
            public void onParsedData(Object object) {

            }

            @Override
            public void onVolleyError(VolleyError error) {
                showError("Oops!! Could not send the code. Try again.");
            }
        });
        verifySmsAPI.call();
    }

    private void showError(String message) {
        loginButton.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
