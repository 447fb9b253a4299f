package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

/**
 * The app's one account, named by the mobile number, holding the backend token as its auth token.
 * The account type is also the auth token type.
 */
public class AccountUtil {
    private Context context;
    private AccountManager accountManager;
    private String accountType;

    public AccountUtil(Context context) {
        this.context = context;
        accountManager = AccountManager.get(context);
        accountType = context.getString(R.string.account_type);
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        return accounts.length == 0 ? null : accounts[0];
    }

    public Account createAccount(String token) {
        Account account = new Account(MyApplication.getInstance().getPrefManager().getMobileNumber(), accountType);
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, accountType, token);
        new SyncUtil(context).setSyncSettings();
        return account;
    }

    public String getAuthToken() {
        Account account = getAccount();
        return account == null ? null : accountManager.peekAuthToken(account, accountType);
    }
}
