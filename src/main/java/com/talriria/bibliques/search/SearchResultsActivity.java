package com.talriria.bibliques.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.talriria.bibliques.R;

import java.util.Arrays;

import tasks.SearchTask;

/**
 * Search for verses
 */
public class SearchResultsActivity extends AppCompatActivity {

  // The ad unit ID.
  private String adUnitId;
  // Layout to contain the banner view
  private FrameLayout adContainer;
  // banner ad view object
  private AdView adView;
  // the ActionBar
  private ActionBar actionBar;

  /** Determine the screen width (less decorations) to use for the ad width. */
  private AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;
    // Reads 0 until the container has been laid out. For that reason, loadAd is posted from
    // onCreate.
    float adWidthPixels = adContainer.getWidth();

    // If the ad hasn't been laid out, default to the full screen width.
    if (adWidthPixels == 0) {
      adWidthPixels = outMetrics.widthPixels;
    }

    // Converts pixels to dp. Example: 1080 px at density 2.625 gives 411 dp.
    int adWidth = (int) (adWidthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  /** Show ads */
  private void loadAd() {
    // Create an ad request.
    AdRequest adRequest = new AdRequest.Builder().build();

    // Create a new banner ad view
    adView = new AdView(this);
    adView.setAdUnitId(adUnitId);

    // Clearing first leaves only one banner if loadAd runs again.
    adContainer.removeAllViews();
    adContainer.addView(adView);

    // Get adaptive ad size and load adaptive ad.
    AdSize adSize = getAdSize();
    // The size must be set before loadAd is called on the view.
    adView.setAdSize(adSize);

    // Start loading the ad asynchronously.
    adView.loadAd(adRequest);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Ends the activity explicitly after the default back handling.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_result);
    Intent intent = getIntent();
    // The "query" extra must be present; trim() throws on null.
    String query = intent.getStringExtra("query").trim();

    // The title shows the query between a backtick and an apostrophe.
    setTitle(getString(R.string.searchedfor) + " `" + query + "\'");
    actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);

    new SearchTask(this, query, 4, R.id.list, R.id.progress).execute();

    // admob
    adUnitId = getString(R.string.admob_banner);

    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(this,
            new OnInitializationCompleteListener() {
              @Override
              public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

    // Register the test device.
    MobileAds.setRequestConfiguration(
      new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("ABCDEF012345")).build());

    // Looked up before the post below, since loadAd uses it.
    adContainer = findViewById(R.id.ad_view_container);

    // Since we're loading the banner based on the adContainerView size, we need to wait until this
    // view is laid out before we can get the width.
    adContainer.post(
      new Runnable() {
        @Override
        public void run() {
          loadAd();
        }
      });

  }

  /** Called before the activity is destroyed */
  @Override
  protected void onDestroy() {
    // adView is still null if the activity is destroyed before the posted loadAd runs.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

}
