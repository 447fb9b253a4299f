/*
 * Shows the user's referral code and referral message on a Refer screen and lets the user share an
 * invite text through the system share chooser. onCreateView inflates the layout and fills both
 * text views from PrefManager through renderTextViews. It registers a preference listener so later
 * changes to either referral key redraw them, wires the share button and starts a ReferralAPI
 * call. The text views are looked up before renderTextViews first runs, because that method writes
 * into them.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.api.ReferralAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.EndPoints;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

public class ReferFragment extends BaseFragment {
    final String TAG = ReferFragment.class.getSimpleName();
    private TextView referMessageTextView;
    private TextView referCodeTextView;
    private Button shareButton;

    /**
     * Builds an invite such as "Hey buddy!! Checkout <app name>: <refer url>" from the app_name
     * string resource and EndPoints.getReferUrl(), and offers it to any app that accepts
     * ACTION_SEND plain text. createChooser makes the system show a picker titled "Refer App".
     * getActivity() is dereferenced, so this only works while the fragment is attached.
     */
    private void referClicked() {
        String message = "Hey buddy!! Checkout " +
                this.getActivity().getResources().getString(R.string.app_name) + ": " +
                EndPoints.getReferUrl();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, "Refer App"));
    }

    /**
     * Reads both values fresh from PrefManager on each call, so it can be rerun whenever either
     * preference changes. Both text views must already be found.
     */
    private void renderTextViews(){
        String referralCode = MyApplication.getInstance().getPrefManager().getReferralCode();
        referCodeTextView.setText(referralCode);

        String referralMessage = MyApplication.getInstance().getPrefManager().getReferralMessage();
        referMessageTextView.setText(referralMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_refer, container, false);

        // toolbar is not declared in this class, so it is a field inherited from BaseFragment.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Refer");

        referCodeTextView = rootView.findViewById(R.id.referral_code_text_view);
        referMessageTextView = rootView.findViewById(R.id.refer_message_text_view);
        renderTextViews();

        // Redraws only for the referral message and referral code keys; a change to any other
        // preference is ignored.
        MyApplication.getInstance().getPrefManager().setOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(PrefManager.KEY_REFERRAL_MESSAGE) ||
                        key.equals(PrefManager.KEY_REFERRAL_CODE)){
                    renderTextViews();
                }
            }
        });

        shareButton = rootView.findViewById(R.id.share_fab);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referClicked();
            }
        });

        // The request starts only after the views and the listener are in place, so if its result
        // reaches the referral preferences, the listener redraws the screen.
        ReferralAPI referralAPI = new ReferralAPI(getActivity());
        referralAPI.call();

        // Registers another listener with the same effect as the one above: a change to either
        // referral key reruns renderTextViews.
        MyApplication.getInstance().getPrefManager().setOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key){
                    case PrefManager.KEY_REFERRAL_MESSAGE:
                        renderTextViews();
                        break;
                    case PrefManager.KEY_REFERRAL_CODE:
                        renderTextViews();
                        break;
                }
            }
        });

        return rootView;
    }
}
