/*
 * Shows the home dashboard: wallet amount, an earnings progress bar, a task count and offers laid
 * out in a fan-shaped carousel. Offers come from the local database. The view first reads a cursor
 * at once, then a loader's cursor replaces it. The adapter and the click handler share that cursor
 * field. A network refresh through OffersAPI runs on pull-to-refresh, or automatically when the
 * last automatic fetch is older than AppConfig.AUTO_FETCH_OFFER_TIME_PERIOD. The fragment listens
 * to the app's preferences and redraws the wallet and progress figures when their keys change.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cleveroad.fanlayoutmanager.FanLayoutManager;
import com.cleveroad.fanlayoutmanager.FanLayoutManagerSettings;
import com.cleveroad.fanlayoutmanager.callbacks.FanChildDrawingOrderCallback;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.OfferDetailActivity;
import dalmenex.insta_cash.free_recharge_app.talktime.adapter.OfferAdapter;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.OffersAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.AppConfig;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.util.RecyclerTouchListener;
import dalmenex.insta_cash.free_recharge_app.talktime.util.AppUpdateAndMessageUtil;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    LinearLayout homeFragmentLayout;
    TextView walletAmountView;
    TextView totalOfferView;
    TextView tasksCompletedView;
    /**
     * The cursor the adapter currently shows. Each loader result replaces it, and the old one is
     * closed.
     */
    private Cursor cursor;
    private FanLayoutManager fanLayoutManager;
    private OfferAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created once on the first fetch and reused for later ones.
     */
    private OffersAPI offersAPI;
    private PopupWindow mPopupWindow;
    ProgressBar progressBar;
    /**
     * Loaded in onCreateView before setProgressYouEarned applies it to the bar.
     */
    Drawable progressDrawable;


    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Only onSuccessful and onVolleyError stop the refresh spinner; onError and onParsedData leave
     * it as it is. The listener is replaced on every call.
     */
    private void fetchOffers() {
        swipeRefreshLayout.setRefreshing(true);
        if (offersAPI == null) {
            offersAPI = new OffersAPI(getActivity());
        }
        offersAPI.setApiListener(new BaseAPI.ApiListener() {
            @Override
            public void onSuccessful() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onParsedData(Object object) {

            }

            @Override
            public void onVolleyError(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        offersAPI.call();
    }

    /**
     * Shows the stored wallet amount. It also runs before the views are found, and then does nothing.
     */
    private void setTitle() {
        if (walletAmountView != null) {
            walletAmountView.setText("\u20b9 " + MyApplication.getInstance().getPrefManager().getWalletAmount());
        }
    }

    /**
     * Needs all four views to be found already. onCreateView calls it only after finding them, and
     * the preference listener calls it later.
     */
    private void setProgressYouEarned() {

        progressBar.setProgressDrawable(progressDrawable);




        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        progressBar.setIndeterminate(false);// make your progress to display in determinate mode

        // Both amounts are cast to int, so fractional amounts are cut off before the percentage
        // and the labels use them.
        int totalAmount = (int) MyApplication.getInstance().getPrefManager().getFromPreferenceTotalOfferAmount();
        int income = (int) MyApplication.getInstance().getPrefManager().getFromPreferenceTotalEarnedAmount();
        // Float division keeps fractions before scaling. For example, income 30 of total 120 gives
        // 0.25 × 100 = 25. If the total is 0, 0/0 gives NaN, which casts to 0, and a positive
        // income over 0 gives Infinity, which casts to Integer.MAX_VALUE.
        int percent = (int) (((float) income / (float) totalAmount) * 100);

        progressBar.setProgress(percent);

        walletAmountView.setText("\u20b9 " + MyApplication.getInstance().getPrefManager().getWalletAmount());
        totalOfferView.setText("\u20b9 " + totalAmount);

        int totalTasks = MyApplication.getInstance().getPrefManager().getKeyTotalTasks();
        int totalCompletedTasks = MyApplication.getInstance().getPrefManager().getKeyTotalCompletedTasks();

        tasksCompletedView.setText(totalCompletedTasks + " tasks completed of " + totalTasks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_home_fragment, menu);
        // Setting the icon color programatically. (to override the default icon color)
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(MyApplication.getInstance(), R.color.menu_icon));
            menu.getItem(i).setIcon(drawable);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The super call keeps the container for BaseFragment.onViewCreated, which looks up the
        // drawer from it.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        homeFragmentLayout = view.findViewById(R.id.home_fragment_LinLay);
        setTitle();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        progressDrawable = getResources().getDrawable(R.drawable.custom_progressbar_home);
        walletAmountView = view.findViewById(R.id.you_earn_textview);
        totalOfferView = view.findViewById(R.id.can_earnTV);
        tasksCompletedView = view.findViewById(R.id.textview_totalcompleted_outof);
        progressBar = view.findViewById(R.id.progress_bar);
        // Called only after the four views above are found, because it writes to each of them.
        setProgressYouEarned();
        recyclerView = view.findViewById(R.id.recycler_view);
        // Runs on click of the any offer card
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, int position) {
                // Positions that do not exist in the current cursor are ignored. The Offer is built
                // from the tapped row now, before the adapter can move the shared cursor; the
                // detail screen opens 100 ms later.
                if (cursor.moveToPosition(position)) {
                    final Offer dealOffer = new Offer(cursor);
                    // The Handler is created on the main thread here, so the delayed start runs
                    // there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
                            intent.putExtra("offer", dealOffer);
                            startActivity(intent);
                            MyApplication.getInstance().trackEvent("Offer", "Click", "Offer Name -" + dealOffer.getName());
                        }
                    }, 100);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // setup fan layout manager
        final FanLayoutManagerSettings fanLayoutManagerSettings = FanLayoutManagerSettings
                .newBuilder(getContext())
                .withFanRadius(true)
                .withAngleItemBounce(2)
                .withViewHeightDp(230)
                .withViewWidthDp(197)
                .build();

        fanLayoutManager = new FanLayoutManager(getContext(), fanLayoutManagerSettings);
        recyclerView.setLayoutManager(fanLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // An immediate query on the calling thread, so the carousel has data before the loader
        // finishes. The first loader result closes this cursor.
        cursor = OfferDbHandler.getInstance(getActivity()).getAll();

        // fill data
        adapter = new OfferAdapter(getActivity(), cursor);
        recyclerView.setAdapter(adapter);
        // Lets the fan layout manager decide which cards draw on top of which.
        recyclerView.setChildDrawingOrderCallback(new FanChildDrawingOrderCallback(fanLayoutManager));

        // Load offers from DB in background thread
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return OfferDbHandler.getInstance(getContext()).getAllCursorLoader();
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The field is updated too, so the click handler reads the same cursor the adapter
                // shows. The one it held before, first the one read right away, is closed.
                adapter.swapCursor(data);
                if (cursor != data) cursor.close();
                cursor = data;
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // The adapter drops its cursor. The cursor field still points at it, so a click
                // after a reset reads that cursor.
                adapter.swapCursor(null);
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        ((AppBarLayout) view.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchOffers();
            }
        });

        // The automatic fetch is skipped when the activity was opened with is_from_notification
        // set to true.
        if (!getActivity().getIntent().getBooleanExtra("is_from_notification", false)) {
            // Posted to run after the current work on the view's thread, not inside onCreateView
            // itself.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    long currentTimestamp = new Date().getTime();
                    long lastAutoFetchOfferTimestamp = MyApplication.getInstance().getPrefManager().getAutoOfferFetchTimestamp();
                    // getTime and the stored timestamp are milliseconds since the epoch, so the
                    // period is compared in milliseconds. The timestamp is marked before the
                    // request, so a failed fetch still waits a full period before the next
                    // automatic one.
                    if (currentTimestamp - lastAutoFetchOfferTimestamp > AppConfig.AUTO_FETCH_OFFER_TIME_PERIOD) {
                        swipeRefreshLayout.setRefreshing(true);
                        MyApplication.getInstance().getPrefManager().markAutoOfferFetchTimestamp();
                        fetchOffers();
                    }
                }
            });
        }
        // The fragment registers itself each time its view is created.
        MyApplication.getInstance().getPrefManager().setOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // An offset of 0 means the app bar is fully expanded. Any other offset disables the swipe
        // gesture.
        if (offset == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The keys are checked separately. Both total keys lead to the same full recompute of the
        // progress bar and labels.
        if (key.equals(PrefManager.KEY_WALLET_AMOUNT)) {
            setTitle();
        }
        if (key.equals(PrefManager.KEY_TOTAL_OFFER_AMOUNT)) {
            setProgressYouEarned();
        }
        if (key.equals(PrefManager.KEY_TOTAL_EARNED)) {
            setProgressYouEarned();
        }
    }

    /**
     * A forced dialog hides the negative button and cannot be dismissed with back. The positive
     * button opens the store in both, and also dismisses an optional dialog.
     */
    public void showAlertDialog(String message, boolean isForced) {
        new AppUpdateAndMessageUtil(getActivity()).showAlertDialog(message, isForced);
    }
}
