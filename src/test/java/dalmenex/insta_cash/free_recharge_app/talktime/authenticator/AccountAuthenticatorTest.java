package dalmenex.insta_cash.free_recharge_app.talktime.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.LoginActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the authenticator as the account framework reaches it, through AuthenticatorService's binder. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
    /**
     * Obtained from the service's binder, so every call passes through the same interface the
     * account framework uses.
     */
    private IAccountAuthenticator authenticator;
    private String type;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // AbstractAccountAuthenticator refuses binder calls from callers without ACCOUNT_MANAGER,
        // so the permission is granted first.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService.class)
                .create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        type = app.getString(R.string.account_type);
    }

    @Test
    public void addAccountOpensLogin() throws Exception {
        Response response = new Response();
        // With no account stored, adding one answers with an intent to LoginActivity instead of a
        // finished result.
        authenticator.addAccount(response, type, type, null, new Bundle());
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void getAuthTokenReturnsStoredTokenElseLoginCarryingTheResponse() throws Exception {
        String number = "9700300001";
        Account account = new Account(number, type);
        Response response = new Response();
        // No account exists yet, so the answer is a login intent. It carries the caller's response
        // so LoginActivity can answer the waiting request later.
        authenticator.getAuthToken(response, account, type, new Bundle());
        Intent login = response.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotNull(login.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        assertNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));

        // The account name comes from the stored mobile number, so it is set before createAccount.
        // Account equality compares the name and the type.
        MyApplication.getInstance().getPrefManager().setMobileNumber(number);
        assertEquals(account, MyApplication.getInstance().getAccountUtil().createAccount("token-z"));
        // The same Response is reused, and onResult replaces the earlier bundle, so the checks
        // below see only this answer.
        authenticator.getAuthToken(response, account, type, new Bundle());
        assertEquals("token-z", response.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(number, response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, response.result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertNull(response.result.getParcelable(AccountManager.KEY_INTENT));
    }

    /** The caller's side of an account request, as AccountManager passes it to the authenticator. */
    private static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Any error reply fails the test at once instead of leaving result null.
            throw new AssertionError(code + " " + message);
        }
    }
}
