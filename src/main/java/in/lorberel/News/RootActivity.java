/*
 * Sets up the launcher screen in a fixed order: load the stored configuration, install the crash
 * reporter, build the share link, add the paper list on first creation, start analytics, start
 * DownloadService and, if the configuration allows it, prepare a Google interstitial. onResume
 * reads the static flag and counter to decide whether that ad shows. A failure at any setup step
 * is printed and the later steps are skipped, so the screen can open only partly set up.
 */
package in.lorberel.News;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.lorberel.fragments.NewsPaperListFragment;
import in.lorberel.model.AppConfiguration;
import in.lorberel.util.DownloadService;
import in.lorberel.util.Helper;
import in.lorberel.util.MyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: starts DownloadService, shows the news list and, back from every third article,
 * a Google interstitial when the configuration enables one.
 */
public class RootActivity extends AppCompatActivity {
    /**
     * The app's store link, shared with each article.
     */
    public static String mTinyURL = "";
    /**
     * Set by ShowNewsActivity when the user comes back from an article, which it also counts.
     */
    public static boolean sIsFromNewsActivity = false;
    /**
     * The ad shows only when this is a multiple of 3, for example 3, 6 or 9 but not 4 or 5. A
     * value of 0 also qualifies.
     */
    public static int sAdCount = 0;
    /**
     * Static so that other screens can reach the same analytics session. It stays null if onCreate
     * throws before the session is created.
     */
    public static MobileAnalyticsManager analytics;

    /**
     * Starts as an empty configuration, so its getters return "" and not null until retriveConfig
     * replaces it.
     */
    AppConfiguration mAppConfig = new AppConfiguration();
    /**
     * Stays null when interstitials are turned off or setup threw before this point, which is why
     * onResume checks for null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        try {
            // Must run first, because the analytics ids and ad flags read below all come from this
            // object.
            mAppConfig = MyApplication.retriveConfig();
            Helper.registerErroHandler(this, getClass().toString());
            // Built from the running package name, so the link follows the id the app is installed
            // under.
            mTinyURL = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // After a recreation the fragment manager restores the existing list, so adding
            // another here would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, new NewsPaperListFragment()).commit();
            }
            analytics = MobileAnalyticsManager.getOrCreateInstance(getApplicationContext(),
                    mAppConfig.getApplicationARN(), mAppConfig.getPoolID());
            startService(new Intent(this, DownloadService.class));
            // Both checks ignore case. "T" enables the ad, and any ad type other than "n" or "N",
            // including "", allows it.
            if (mAppConfig.getEnableInterstitial().toLowerCase().equals("t")
                    && !mAppConfig.getAddType().toLowerCase().equals("n")) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(mAppConfig.getgInterstitialId());
                // Reloads after each close so the next third article has an ad.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
                // The first load. show() in onResume works only after a load has finished and
                // isLoaded() returns true.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            // Any exception from the configuration or an SDK ends up here and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sIsFromNewsActivity) {
            // Cleared at once, so a later resume from a screen other than the article does not
            // show an ad.
            sIsFromNewsActivity = false;
            // The null check comes first so that isLoaded is never called when no ad was created.
            // An ad still loading is skipped, not waited for.
            if (mInterstitialAd != null && sAdCount % 3 == 0 && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Helper.showToast(this, Helper.getString(R.string.info_req_adclick, this), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_root, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calligraphy wraps the base context so that its fonts apply to every view this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
