/*
 * Shows the list of past transactions. Building the view wires a RecyclerView to an adapter over
 * the history array, shows a blocking progress dialog and starts a HistoryAPI request with this
 * fragment as its listener. When parsed data arrives, each JSON object is appended to history and
 * the adapter is told to redraw. The error callbacks only close the dialog.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.adapter.HistoryAdapter;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.HistoryAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryFragment extends BaseFragment implements BaseAPI.ApiListener {

    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    private String TAG = HistoryFragment.class.getSimpleName();
    ProgressDialog progressDialog;
    /**
     * Lives as long as the fragment, not the view. A load after the view is recreated appends to
     * the items already here.
     */
    JSONArray history = new JSONArray();

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("History");
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is given the history array, which onParsedData fills in place before calling
        // notifyDataSetChanged.
        historyAdapter = new HistoryAdapter(getActivity(), history);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);

        // Not cancelable, so it stays until onError, onVolleyError, onParsedData or the view's
        // teardown dismisses it; onSuccessful leaves it.
        progressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Fetching ...", true);
        progressDialog.setCancelable(false);

        HistoryAPI historyAPI = new HistoryAPI();
        historyAPI.setApiListener(this);
        // A request starts each time the view is created.
        historyAPI.call();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog with the view so it does not stay on screen after its fragment's view
        // is gone.
        progressDialog.dismiss();
    }

    @Override
    public void onSuccessful() {

    }

    @Override
    public void onError(String s) {
        progressDialog.dismiss();
    }

    @Override
    public void onVolleyError(VolleyError error) {
        progressDialog.dismiss();
    }

    @Override
    public void onParsedData(Object object) {
        progressDialog.dismiss();
        // Expects the listener's data to be a JSONArray; any other type throws ClassCastException
        // here.
        JSONArray array = (JSONArray) object;
        // An empty result only shows the toast, and only while the fragment is still attached; the
        // loop below then adds nothing.
        if (array.length() == 0 && getActivity() != null) {
            Toast.makeText(getActivity(), "No Transactions yet. :(", Toast.LENGTH_SHORT).show();
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                history.put(array.getJSONObject(i));
            } catch (JSONException e) {
                // An element that is not a JSON object is reported and skipped, and the remaining
                // elements are still added.
                MyApplication.getInstance().trackException(e);
            }
        }
        // Runs even for an empty result, which leaves the list unchanged.
        historyAdapter.notifyDataSetChanged();
    }
}
