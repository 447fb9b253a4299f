/*
 * Backs the system account manager for this app's account type; AuthenticatorService creates it
 * and the framework calls its methods. Adding an account answers with a bundle holding an intent
 * for LoginActivity. A token request first looks for a token already cached. If none is cached, it
 * also answers with a LoginActivity intent so the caller can collect credentials. The remaining
 * callbacks return null.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dalmenex.insta_cash.free_recharge_app.talktime.activity.LoginActivity;

/**
 * Account authenticator that returns a stored auth token when one exists and
 * otherwise sends the user to LoginActivity.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Context handed in by the hosting service; used to reach AccountManager and to build the
     * LoginActivity intents.
     */
    Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // This intent carries no extras, unlike the one built in getAuthToken, which attaches the
        // authenticator response.
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle(); // this will be returned
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // This and the other callbacks returning null are not handled by this authenticator.
        return null;
    }

    @Override
    public Bundle editProperties(
            AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {

        // get token from account
        AccountManager am = AccountManager.get(context);
        // peekAuthToken reads only the token already stored for this account and type and returns
        // null when none is cached, which selects the login branch below.
        String authToken = am.peekAuthToken(account, authTokenType);

        if (authToken != null) { // account credentials found, return it
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // return open login activity to get account credentials
        final Intent intent = new Intent(context, LoginActivity.class);
        // The response travels with the intent so LoginActivity holds the handle through which the
        // framework expects the result of this request.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;

    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        return null;
    }

}
