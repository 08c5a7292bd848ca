/*
 * Main screen. On creation it asks for notification permission, schedules the daily-verse work,
 * opens the Bible database and picks the title and message passed to the bottom-navigation graph.
 * It then loads an adaptive banner ad. The title and message come from the launching intent's
 * extras when both are present, and otherwise from the daily verse selected by a stored
 * preference. On each resume, a verse link in the intent data is shown in a dialog. The dialog
 * field is shared by showVerseDialog and by the pause, stop and destroy callbacks that dismiss it.
 */
package com.talriria.bibliques.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.databinding.MasterActivityBinding;
import app.notifications.NotificationHelper;
import app.notifications.PermissionDialog;
import app.storage.BibleDatabase;
import app.text.VerseFormatter;
import app.verses.BibleVerses;
import app.verses.Logger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talriria.bibliques.R;
import com.talriria.bibliques.worker.DailyVersesWorker;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MasterActivity extends AppCompatActivity {
    private MasterActivityBinding binding;
    /**
     * Intent whose extras onCreate reads; onNewIntent replaces it.
     */
    Intent intent;
    /**
     * Verse dialog currently on screen, or null. showVerseDialog sets it, and it is cleared
     * whenever a lifecycle callback dismisses it.
     */
    AlertDialog dialog;
    /**
     * Opened in onCreate and closed in onDestroy; onResume looks up linked verses through it.
     */
    private BibleDatabase verseDatabase;
    int dailyVerse;
    WorkRequest workRequest;
    String[] dailyVerseParts;
    NotificationHelper notificationHelper;
    SharedPreferences prefs;
    WorkManager workManager;
    String title;
    String message;
    private AdView adView;

    private String adUnitId ;
    private FrameLayout adContainer;

    public MasterActivity() {
        title = "";
        message = "";
        intent = null;
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. The answer, granted or not, goes to onPermissionResult.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));

    private void requestNotificationPermission() {
        // Below Android 13 notifications need no runtime permission, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Notifications are already allowed.
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                // This local Dialog shadows the dialog field, so the lifecycle callbacks do not
                // dismiss it.
                final Dialog dialog = PermissionDialog.create(this);
                // Just ask for permission when user is ok
                final Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
                btnTryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    }
                });

                // Cancel permission retry
                final Button btnCancel = dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Directly ask for the permission
                permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    /**
     * Returns an anchored adaptive banner size for the container's width in the current
     * orientation.
     */
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are converted to density-independent units for the ad size: a 1080px width at
        // density 2.75 gives 392.7, which truncates to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs from a post on the container, so computeAdSize reads a laid-out width. Any earlier ad
     * view in the container is removed first.
     */
    private void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);

        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Calculate the adaptive ad size.
        AdSize adSize = computeAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    static private void onPermissionResult(Boolean isGranted) {
        isGranted.booleanValue();
    }
    private void createNotificationChannel() {
        notificationHelper.createChannel(
                getString(R.string.VERSES_CHANNEL_ID),
                getString(R.string.CHANNEL_VERSES),
                getString(R.string.CHANNEL_DESCRIPTION)
        );
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks for POST_NOTIFICATIONS permission for notifications on Android 13+
        requestNotificationPermission();
        // This must be set before scheduleDailyVerses, which enqueues through it.
        workManager = WorkManager.getInstance(getApplicationContext());

        // Each call enqueues a fresh one-time request, which replaces the one an earlier start left.
        scheduleDailyVerses();

        // Inflate and get instance of binder
        binding = MasterActivityBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Create copy of database
        verseDatabase = new BibleDatabase(MasterActivity.this);
        try {
            // An IOException here ends the activity with an Error. openDatabase runs only after
            // preparation succeeds, and the highlights table is created on the opened database.
            verseDatabase.prepareDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            verseDatabase.openDatabase();
            verseDatabase.createHighlightsTable();
        } catch (SQLException sqle) {
            throw sqle;
        }
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        notificationHelper = new NotificationHelper(this);
        createNotificationChannel();

        // The constructor leaves the field null, so on first creation the launching intent is
        // used.
        if (intent == null) {
            intent = getIntent();
        }
        // getExtras returns null when the intent carries no extras, which selects the daily-verse
        // branch below.
        Bundle extras = intent.getExtras();
        dailyVerse = prefs.getInt("dailyVerse", 1);
        // The stored index (default 1) selects a reference from BibleVerses.references. The
        // returned array holds the verse title at 0 and its text at 1.
        dailyVerseParts = verseDatabase.getVerseWithReference(BibleVerses.references[dailyVerse]);

        if (extras == null) {
            title = dailyVerseParts[0];
            message = dailyVerseParts[1];
            Log.d("extras", "No Extras set!");
        } else {
            Log.d("extras", "Extras set!");
            // Both keys must be present; a bundle with only one of them, or with other extras,
            // falls back to the daily verse.
            if (intent.hasExtra("titl") && intent.hasExtra("messag")) {
                title = getIntent().getStringExtra("titl");
                message = getIntent().getStringExtra("messag");
                Log.d("title", title);
            } else {
                title = dailyVerseParts[0];
                message = dailyVerseParts[1];
            }
        }
        // Bundle arguments
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        // Bottom Navigation setup
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_commentary, R.id.navigation_bible,
                R.id.navigation_bookmark, R.id.navigation_settings)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_master);
        // The title and message become the arguments of the start destination.
        navController.setGraph(R.xml.mobile_navigation, args);
        // Set up ActionBar
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Set up the bottom nav bar
        NavigationUI.setupWithNavController(binding.navView, navController);

        // Ads code starts here ...
        adUnitId = getString(R.string.admob_banner);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        List<String> testDeviceIds = Arrays.asList("ABCDEF012345");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // Applied globally before any banner request, which only happens later in the posted
        // loadBannerAd.
        MobileAds.setRequestConfiguration(configuration);

        // Reference the FrameLayout from the XML.
        adContainer = findViewById(R.id.ad_view_container);

        // Create and load the ad once the container has been laid out, so that its width is known.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        verseDatabase.close();
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both setIntent and the field are updated, so the next onResume reads this intent's data
        // and shows its verse link.
        setIntent(intent);
        this.intent = intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Ad work is paused here and resumed at the start of onResume.
        if (adView != null) {
            adView.pause();
        }

    }
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        String refChapter = null;
        String refChapterNum = null;
        String refPositions = null;
        // A missing chapter parameter leaves refChapter null, so isEmpty throws and the catch
        // skips the dialog. Any other failure in parsing or lookup is skipped the same way.
        String uriString = getIntent().getDataString();

        try {
            Uri uri = Uri.parse(uriString);
            refChapter = uri.getQueryParameter("chapter");
            refChapterNum = uri.getQueryParameter("chapter_num");
            refPositions = uri.getQueryParameter("positions");
            Logger.debug("verse", refChapter + "_" + refChapterNum + "_" + refPositions);
            if (!refChapter.isEmpty()) {
                // For chapter=John, chapter_num=3 and positions=16, the dialog title is "John
                // 3:16" and the lookup key is "John_3_16". Element 1 of the result is the verse
                // text.
                showVerseDialog(refChapter + " " + refChapterNum + ":" + refPositions, verseDatabase.getVerseWithReference(refChapter + "_" + refChapterNum + "_" + refPositions )[1]);
            }
        } catch (Exception e) {
            // do nothing ...
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed at stop as well as at pause and destroy, and the field is
        // cleared so a second dismiss is not attempted.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showVerseDialog(final String title, String verseText) {
        // Replaces the dialog field, so only the latest dialog is dismissed by the lifecycle
        // callbacks.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(VerseFormatter.format(verseText))
                // Once the user cancels it, the link is spent and onResume does not show it again.
                .setOnCancelListener(d -> getIntent().setData(null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK closes the whole activity, not only the dialog.
                        MasterActivity.this.finish();
                    }
                })
                .show();
    }
    public void scheduleDailyVerses() {
        Calendar currentDate = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();

// Set Execution around 7:00:00 AM; which is 25200000 milliseconds ....
        dueDate.set(Calendar.HOUR_OF_DAY, 7);
        dueDate.set(Calendar.MINUTE, 0);
        dueDate.set(Calendar.SECOND, 0);
        // If 7:00 today has passed, the due time moves to 7:00 tomorrow: at 9:30 the delay is 21.5
        // hours, and at 5:00 it is 2 hours.
        if (dueDate.before(currentDate)) {
            dueDate.add(Calendar.HOUR_OF_DAY, 24);
        }
        long timeDiff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();

        workRequest = new OneTimeWorkRequest.Builder(DailyVersesWorker.class)
                .setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)
                .addTag("Success")
                .build();

        // REPLACE under the unique name dailyVerses keeps a single pending request by that name,
        // tagged Success.
        workManager.enqueueUniqueWork("dailyVerses", ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) workRequest);
    }

}
