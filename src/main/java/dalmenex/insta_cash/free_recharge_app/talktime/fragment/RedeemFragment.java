/*
 * A form for redeeming the wallet balance as PayTM cash. It shows the stored balance and pre-fills
 * the stored mobile number. On the button press it checks that the amount is present and parses as
 * an int, then sends a RedeemAPI request. A non-cancelable progress dialog covers the request.
 * When parsed data arrives, the dialog closes and the server's message is shown in an OK dialog.
 * The error callbacks only close the progress dialog.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.RedeemAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RedeemFragment extends BaseFragment {

    private AlertDialog.Builder operatorListDialog = null;
    private AlertDialog.Builder circleListDialog = null;
    /**
     * Kept so the OK button's handler can dismiss the dialog that builder.show() returned.
     */
    private AlertDialog responseDialog = null;
    private static final String TAG = RedeemFragment.class.getSimpleName();

    EditText mobileNumberEdit;
    EditText amountEdit;
    Button rechargeButton;
    ProgressDialog progressDialog;

    TextInputLayout mobileNumberLayout;
    TextInputLayout amountLayout;
    TextView balanceText;


    /**
     * An empty amount and an amount that does not parse each set an error on the amount field and
     * stop. The mobile number is sent exactly as typed. For example, "050" passes and becomes 50,
     * and "abc" stops with "Invalid amount!".
     */
    private void rechargeClicked() {
        String mobileNumber = mobileNumberEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            amountLayout.setError("Mandatory field.");
            return;
        } else if (!validateAmount(amount)) {
            return;
        }
        // validateAmount has already parsed this string successfully, so this parse cannot throw.
        int finalAmount = Integer.parseInt(amount);
        progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing ...", true);
        // Not cancelable, so it stays until onError, onParsedData or onVolleyError dismisses it;
        // onSuccessful leaves it.
        progressDialog.setCancelable(false);
        RedeemAPI rechargeMobile = new RedeemAPI(getActivity(), AppConfig.REDEEM_TYPE_PAYTM, mobileNumber, finalAmount);
        rechargeMobile.setApiListener(new BaseAPI.ApiListener() {
            @Override
            public void onSuccessful() {
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
            }

            @Override
            public void onParsedData(Object object) {
                progressDialog.dismiss();
                // Expects a JSONObject. If the MESSAGE key is missing, the exception is tracked
                // and no response dialog appears; the progress dialog is already closed.
                JSONObject jsonObject = (JSONObject) object;
                try {
                    AlertDialog.Builder responseDialogBuilder = new AlertDialog.Builder(getActivity());
                    responseDialogBuilder.setTitle("Redeeem").setMessage(jsonObject.getString(RedeemAPI.KEYS.MESSAGE)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            responseDialog.dismiss();
                        }
                    });
                    responseDialog = responseDialogBuilder.show();
                } catch (JSONException e) {
                    MyApplication.getInstance().trackException(e);
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        rechargeMobile.call();
    }

    /**
     * Sets the "Invalid amount!" error only when parsing fails. A valid amount does not clear an
     * earlier error.
     */
    private boolean validateAmount(String money) {
        boolean valid = true;
        try {
            int amount = Integer.parseInt(money);
        } catch (NumberFormatException e) {
            amountLayout.setError("Invalid amount!");
            valid = false;
        }
        return valid;
    }

    private boolean validateMobileNumber(String number) {

        // Matches exactly ten ASCII digits and nothing else. For example, "9876543210" passes,
        // while "98765 43210" or "+919876543210" fail.
        Pattern mobileNumberPattern = Pattern.compile("^[0-9]{10}$");
        return mobileNumberPattern.matcher(number).matches();
    }


    public RedeemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The super call keeps the container for BaseFragment.onViewCreated.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("PayTM Cash");
        mobileNumberLayout = view.findViewById(R.id.mobile_number_text_input);
        rechargeButton = view.findViewById(R.id.recharge_button);
        amountLayout = view.findViewById(R.id.amount_text_input);
        balanceText = view.findViewById(R.id.balance_textview);
        // The balance is read once when the view is built and is not refreshed afterwards by this
        // fragment.
        balanceText.setText("\u20b9 " + MyApplication.getInstance().getPrefManager().getWalletAmount());


        mobileNumberEdit = mobileNumberLayout.getEditText();
        // Pre-fills the mobile number saved in preferences; the user can edit it before redeeming.
        mobileNumberEdit.setText(MyApplication.getInstance().getPrefManager().getMobileNumber());
        amountEdit = amountLayout.getEditText();

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeClicked();
            }
        });

        return view;
    }
}
