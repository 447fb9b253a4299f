package dalmenex.insta_cash.free_recharge_app.talktime.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.adapter.TaskAdapter;
import dalmenex.insta_cash.free_recharge_app.talktime.api.BaseAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.api.CheckTaskAPI;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.data.OfferDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.TaskDbHandler;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Offer;
import dalmenex.insta_cash.free_recharge_app.talktime.data.model.Task;
import dalmenex.insta_cash.free_recharge_app.talktime.service.FloatingViewService;
import dalmenex.insta_cash.free_recharge_app.talktime.util.Utils;

import java.util.List;

/**
 * Shows one offer and its tasks. The action button drives the first unfinished task, and a loader
 * keeps the task list and the button in step with the database.
 */
public class OfferDetailActivity extends BaseActivity {
    /**
     * Only identifies the overlay-settings result when it comes back. The value itself has no
     * other meaning.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;

    private TextView title, instruction;
    private ImageView thumbnail;
    private Button action;

    //Offer for the detail page
    private Offer offer;

    //activeTask
    private Task activeTask;

    private ProgressDialog progressDialog;
    private Activity thisActivity = this;
    private Cursor cursor;

    private void promptUserForOverlayPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("OverDraw Permission");
        builder.setMessage("Please provide us with Permit drawing over other app permission.");

        builder.setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + OfferDetailActivity.this.getPackageName())
                );

                startActivityForResult(
                        intent,
                        CODE_DRAW_OVER_OTHER_APP_PERMISSION
                );
            }
        });

        builder.show();
    }

    private void renderOffer() {
        // Reloads the offer from the database by the id of the current field, so each re-render
        // picks up stored changes. If the row is gone, the page closes and MainActivity opens.
        offer = (Offer) OfferDbHandler.getInstance(this).get(offer.getId());

        if (offer != null) {
            getSupportActionBar().setTitle(offer.getName());
            title.setText(offer.getName());
            title.setSelected(true);

            // The brand colour comes from a hex value stored on the offer and is applied to the
            // action button's background.
            findViewById(R.id.action_button).setBackgroundColor(Utils.getResourceFromHex(offer.getBrandColor()));

            // The tinted placeholder is shown first so something is visible while the cover loads
            // or if it fails.
            thumbnail.setImageResource(R.drawable.ic_offer_white_24dp);
            thumbnail.setColorFilter(getResources().getColor(R.color.divide_color), PorterDuff.Mode.MULTIPLY);

            // Only covers longer than four characters that match a web URL pattern are fetched.
            // Anything else keeps the placeholder.
            if (offer.getCover() != null && offer.getCover().length() > 4 && Patterns.WEB_URL.matcher(offer.getCover()).matches())
                imageLoader.get(offer.getCover(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        thumbnail.setImageResource(R.drawable.ic_offer_white_24dp);
                        thumbnail.setColorFilter(getResources().getColor(R.color.divide_color), PorterDuff.Mode.MULTIPLY);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The ImageLoader listener can be called with no bitmap before the
                        // download finishes, so only a real bitmap replaces the placeholder. The
                        // tint is cleared so it does not darken the photo.
                        if (response.getBitmap() != null) {
                            thumbnail.setImageBitmap(response.getBitmap());
                            thumbnail.clearColorFilter();
                        }
                    }
                });
            else {
                thumbnail.setImageResource(R.drawable.ic_offer_white_24dp);
                thumbnail.setColorFilter(getResources().getColor(R.color.divide_color), PorterDuff.Mode.MULTIPLY);
            }
            instruction.setText(offer.getInstruction());

            //calculate activeTask: the first task not completed yet
            List<Task> tasks = OfferDbHandler.getInstance(this).getTasks(offer);

            activeTask = null;
            for (Task task : tasks) {
                if (task.getStatus() != Task.STATUS_COMPLETED_TASK) {
                    activeTask = task;
                    break;
                }
            }

            //A new keep task is moved to in progress straight away
            if (activeTask != null && activeTask.getType() == Task.TYPE_KEEP && activeTask.getStatus() == Task.STATUS_NEW_TASK) {
                // Re-read after the update so activeTask carries the new status rather than the
                // stale one.
                TaskDbHandler.getInstance(this).updateStatus(activeTask.getId(), Task.STATUS_INPROGRESS_TASK);
                activeTask = (Task) TaskDbHandler.getInstance(this).get(activeTask.getId());
            }

            if (activeTask != null) {
                action.setVisibility(View.VISIBLE);

                if (Utils.isShowUseApp(offer, activeTask))
                    action.setText(Utils.getUseButtonText(activeTask));
                else
                    action.setText(activeTask.getName());
            } else
                action.setVisibility(View.GONE);
        } else {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public void actionClicked(View view) {
        Utils.clearClipboard();

        // Install tasks that are already shown as "use app" launch the app with usage tracking and
        // skip the overlay check and the API call.
        if (activeTask.isTypeInstall() && Utils.isShowUseApp(offer, activeTask))
            MyApplication.getInstance().getAppUsageUtil().startTrackingAndLaunchApp(this, offer);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this))
            promptUserForOverlayPermission();
        else {
            progressDialog = ProgressDialog.show(this, "Please wait ...", "Checking ...", true);
            // The dialog cannot be cancelled by the user, so every listener callback below has to
            // dismiss it.
            progressDialog.setCancelable(false);

            final CheckTaskAPI checkTaskAPI = new CheckTaskAPI(this, activeTask);
            checkTaskAPI.setApiListener(new BaseAPI.ApiListener() {
                @Override
                public void onVolleyError(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onParsedData(Object object) {
                    // Every branch except the redirect closes the dialog here. The redirect passes
                    // it to goToRedirectedURL and leaves it open.
                    boolean dismiss = true;
                    final String response = (String) object;

                    if (activeTask.getType() == Task.TYPE_REVIEW) {
                        // A review task with an empty response skips the dialog and the floating
                        // view and opens the task URL directly.
                        if (!TextUtils.isEmpty(response)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                            builder.setTitle("Copy & Paste the review below: ")
                                    .setIcon(R.drawable.ic_review_white_48dp)
                                    .setMessage(response)
                                    .setCancelable(false)
                                    .setPositiveButton("COPY", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Utils.copyToClipboard(response);
                                            MyApplication.getInstance().getPrefManager().setReviewSuggestions(response);
                                            Toast.makeText(getApplicationContext(), "Review copied. Paste it on Playstore page.", Toast.LENGTH_SHORT).show();

                                            // The response text is passed to FloatingViewService
                                            // so it stays available over the page opened next.
                                            Intent intent = new Intent(OfferDetailActivity.this, FloatingViewService.class);
                                            intent.putExtra("reviewSuggestion", response);
                                            startService(intent);
                                            Utils.goToURL(thisActivity, activeTask.getUrl());
                                        }
                                    });
                            builder.create().show();
                        } else {
                            Utils.clearClipboard();
                            Utils.goToURL(thisActivity, activeTask.getUrl());
                        }
                    } else if (activeTask.getType() == Task.TYPE_REFER) {
                        String message = "Hey buddy!! Check this: " + activeTask.getUrl();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(intent, activeTask.getName()));
                    } else if (activeTask.getType() == Task.TYPE_USAGE && Utils.isPackageInstalled(offer.getPackageName())) {
                        MyApplication.getInstance().getAppUsageUtil().startTrackingAndLaunchApp(thisActivity, offer);
                    } else {//Intent redirected URL
                        // Appends the stored advertiser id as the google_aid query parameter to
                        // the task URL before redirecting.
                        Uri uri = Uri.parse(activeTask.getUrl())
                                .buildUpon()
                                .appendQueryParameter("google_aid", MyApplication.getInstance().getPrefManager().getGoogleAdvertiserId())
                                .build();
                        Utils.goToRedirectedURL(thisActivity, progressDialog, uri);
                        dismiss = false;
                    }

                    if (dismiss && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onError(String errorMessage) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccessful() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });

            // call() is started from a background thread instead of the UI thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    checkTaskAPI.call();
                    return null;
                }
            }.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageLoader = MyApplication.getInstance().getImageLoader();

        recyclerView = findViewById(R.id.recycler_view);
        title = findViewById(R.id.title_text_view);
        thumbnail = findViewById(R.id.thumbnail_circular_image_view);
        instruction = findViewById(R.id.instruction_text_view);
        action = findViewById(R.id.action_button);

        offer = (Offer) getIntent().getSerializableExtra("offer");
        renderOffer();

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        cursor = TaskDbHandler.getInstance(this).getAll(offer);
        adapter = new TaskAdapter(this, cursor);
        recyclerView.setAdapter(adapter);

        // Loader 0 re-queries the offer's tasks when they change. Each result replaces the adapter
        // cursor and re-renders, so the button follows the latest task status.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return TaskDbHandler.getInstance(getApplicationContext()).getOfferTaskCursorLoader(offer);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                adapter.swapCursor(data);
                // The cursor it replaces, first the one read right away, is closed.
                if (cursor != data) cursor.close();
                cursor = data;
                renderOffer();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Drops the adapter's cursor so it no longer holds one the loader is releasing.
                adapter.swapCursor(null);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An open dialog is dismissed when the activity stops. Setting the field to null makes
        // later callbacks skip the dismissal.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }
}
