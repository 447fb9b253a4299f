package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.api.AppUpdateAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.HistoryFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.HomeFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.RedeemFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.fragment.ReferFragment;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AppUpdateAndMessageUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the drawer navigation and swaps the HomeFragment, ReferFragment, RedeemFragment and
 * HistoryFragment screens into R.id.frame. The home (offer) screen is the root that back
 * navigation returns to.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    final String tag = MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppUpdateAPI appUpdateAPI;
    /**
     * Id of the menu item for the current screen. onBackPressed reads it to decide between going
     * home and leaving, so every launch method must set it.
     */
    int selectedMenuItemId;

    private void callAppUpdateAPI() {
        // Created lazily and reused, but the listener is replaced on every call, so only the
        // latest listener gets the result.
        if (appUpdateAPI == null) {
            appUpdateAPI = new AppUpdateAPI(this);
        }

        appUpdateAPI.setApiListener(new BaseAPI.ApiListener() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }

            @Override
            public void onParsedData(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                try {
                    // getString throws JSONException when "update" or "message" is absent, so a
                    // reply without either key shows no dialog and is only logged and tracked.
                    String isUpdate = jsonObject.getString("update");
                    String message = jsonObject.getString("message");

                    // The dialog is built on this activity, which has a window and the AppCompat
                    // theme; the application context has neither.
                    new AppUpdateAndMessageUtil(MainActivity.this).showAlertDialog(message, isUpdate.equals("force_update"));
                } catch (JSONException e) {
                    MyApplication.getInstance().trackException(e);
                    Log.e(tag, "JSON Exception", e);
                }

            }

            @Override
            public void onSuccessful() {

            }
        });
        appUpdateAPI.call();
    }

    private void launchContactUs() {
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@contact.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, Utils.getEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, Utils.getEmailBody());

        startActivity(Intent.createChooser(intent, "Contact " + AppConfig.APP_NAME));
        // No fragment is replaced here, so the previous screen stays visible. Recording the
        // contact id still makes the next back press relaunch home instead of leaving.
        selectedMenuItemId = R.id.contact_menu_item;
    }

    private void launchHistoryFragment() {
        HistoryFragment fragment = new HistoryFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
        selectedMenuItemId = R.id.history_menu_item;
        // Keeps the drawer highlight in step when this screen is reached from the options menu or
        // by back, not only from the drawer.
        navigationView.setCheckedItem(R.id.history_menu_item);
    }

    private void launchHomeFragment() {
        HomeFragment fragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
        selectedMenuItemId = R.id.offer_menu_item;
        navigationView.setCheckedItem(R.id.offer_menu_item);
    }

    private void launchRedeemFragment() {
        RedeemFragment fragment = new RedeemFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
        selectedMenuItemId = R.id.redeem_menu_item;
        navigationView.setCheckedItem(R.id.redeem_menu_item);
    }

    private void launchReferFragment() {
        ReferFragment fragment = new ReferFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
        selectedMenuItemId = R.id.refer_menu_item;
        navigationView.setCheckedItem(R.id.refer_menu_item);
    }

    @Override
    public void onBackPressed() {
        // Any screen other than home goes back to home first. Only a back press on home reaches
        // the default handling, which leaves the activity.
        if (selectedMenuItemId != R.id.offer_menu_item) {
            invalidateOptionsMenu();
            launchHomeFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer);

        String mobileNumber = MyApplication.getInstance().getPrefManager().getMobileNumber();
        // The header line is only overwritten when a number is stored. With none, the layout's own
        // text stays.
        if (!TextUtils.isEmpty(mobileNumber)) {
            View header = navigationView.getHeaderView(0);
            TextView mobileNumberHeaderTextView = header.findViewById(R.id.mobile_number_header_text_view);
            // The stored number is shown with the +91- prefix, e.g. "9876543210" becomes
            // "+91-9876543210".
            mobileNumberHeaderTextView.setText("+91-" + mobileNumber);
        }

        // Always opens on the home screen, which also sets selectedMenuItemId and the checked
        // drawer item.
        launchHomeFragment();
        callAppUpdateAPI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closes the drawer before switching screens, including for the contact item, which opens
        // an external chooser.
        drawerLayout.closeDrawers();
        // Set before the switch so the default branch also records the unknown id. The launch
        // methods then overwrite it with their own id.
        selectedMenuItemId = menuItem.getItemId();

        switch (menuItem.getItemId()) {
            case R.id.offer_menu_item:
                launchHomeFragment();
                break;
            case R.id.refer_menu_item:
                launchReferFragment();
                break;
            case R.id.redeem_menu_item:
                launchRedeemFragment();
                break;
            case R.id.history_menu_item:
                launchHistoryFragment();
                break;
            case R.id.contact_menu_item:
                launchContactUs();
                break;
            default:
                Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
        }

        // Returns true even for an unhandled id, so the item is still treated as selected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnValue = true;

        switch (item.getItemId()) {
            // These toolbar actions reuse the drawer screens. The launch methods update the
            // drawer's checked item to match.
            case R.id.action_redeem:
                launchRedeemFragment();
                break;
            case R.id.action_share:
                launchReferFragment();
                break;
            default:
                // Ids not handled here go to the framework, and its result is returned.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
