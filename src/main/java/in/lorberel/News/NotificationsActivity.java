/*
 * Shows the notifications kept in the local ActiveAndroid table, newest first, and lets the user
 * open or remove them. onCreate trims the table, loads the rows into NotificationsListAdapter, and
 * wires tap and long-press handlers that read each row's NotificationDetails from the tag on its
 * tv_open view. A switch in the options menu stores the NOTIFICATION_SOUNDS preference. Banner and
 * interstitial ads are chosen by the configuration's ad type: "f" for Facebook, "n" for none, and
 * any other value for Google. onBackPressed may show a loaded interstitial before leaving, and the
 * interstitial listeners request a fresh ad after one is dismissed.
 */
package in.lorberel.News;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;

import in.lorberel.adapters.NotificationsListAdapter;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NotificationDetails;
import in.lorberel.util.Helper;
import in.lorberel.util.MyApplication;

import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements com.facebook.ads.InterstitialAdListener {
    ListView lvNotifications;
    ImageView ivComingSoon;
    Context mCtx = null;
    public NotificationsListAdapter mAdapter = null;
    private List<NotificationDetails> mLstNotifications;
    private Toolbar toolbar;
    /**
     * Replaced in onCreate by the configuration from MyApplication, and read again by
     * onBackPressed and onDestroy to pick the ad network.
     */
    AppConfiguration mAppConfig = new AppConfiguration();
    private AdView fBannerAdd;
    /**
     * Rebuilt on every requestFacebookInterstitial call, which destroys the previous instance
     * first, so at most one is held at a time.
     */
    private InterstitialAd mFacebookInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mGoogleInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // Everything after setContentView shares this try. An exception here only prints its stack
        // trace and skips the remaining setup, including ads and list listeners.
        try {
            mCtx = this;
            mAppConfig = MyApplication.retriveConfig();
            Helper.registerErroHandler(mCtx, getClass().toString());
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            lvNotifications = (ListView) findViewById(R.id.lv_notifications);
            ivComingSoon = (ImageView) findViewById(R.id.iv_comimgsoon);
            // Only the single oldest row (lowest mTime) is deleted per launch. For example, 53
            // stored rows become 52, so the table shrinks toward 50 one row per visit.
            if (new Select().from(NotificationDetails.class).execute().size() > 50) {
                NotificationDetails nDtls = new Select()
                        .from(NotificationDetails.class)
                        .orderBy("mTime ASC").executeSingle();
                // Deletes by mUUID, so every row carrying that UUID is removed together.
                new Delete().from(NotificationDetails.class)
                        .where("mUUID = ?", nDtls.getmUUID()).execute();
            }
            // Ordered by mTime descending so the newest notification is at the top of the list.
            mLstNotifications = new Select().from(NotificationDetails.class).orderBy("mTime DESC").execute();
            mAdapter = new NotificationsListAdapter(mCtx, R.layout.row_notification, mLstNotifications);
            // An empty table shows the iv_comimgsoon image in place of the list and leaves the
            // list without an adapter.
            if (mLstNotifications.size() > 0) {
                lvNotifications.setVisibility(View.VISIBLE);
                ivComingSoon.setVisibility(View.GONE);
                lvNotifications.setAdapter(mAdapter);
            } else {
                lvNotifications.setVisibility(View.GONE);
                ivComingSoon.setVisibility(View.VISIBLE);
                lvNotifications.setAdapter(null);
            }
            setUpBannerAds(mAppConfig);
            setUpInterstitialAds(mAppConfig);
            lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row's data is taken from the tag on tv_open inside rl_news_item, not
                    // from the position argument.
                    TextView tvOpen = (TextView) ((LinearLayout) view.findViewById(R.id.rl_news_item)).findViewById(R.id.tv_open);
                    NotificationDetails mDtls = (NotificationDetails) tvOpen.getTag();
                    // Marked opened and saved before the action runs, so the opened state persists
                    // even if the action below throws.
                    mDtls.setmIsOpened(true);
                    mDtls.save();
                    mAdapter.notifyDataSetChanged();
                    try {
                        // The category id picks the action. 1 opens ShowNewsActivity, 2 opens the
                        // link in a viewer, and 3 shows title and description in an alert. Any
                        // other id only marks the row opened.
                        if (mDtls.getmCategeoryId() == 1) {
                            Intent intent = new Intent(mCtx, ShowNewsActivity.class);
                            intent.putExtra("FROM", NotificationsActivity.class.getName());
                            // This putExtra overload needs NotificationDetails to be Serializable
                            // or Parcelable.
                            intent.putExtra(NotificationDetails.class.getName(), mDtls);
                            startActivity(intent);
                        } else if (mDtls.getmCategeoryId() == 2) {
                            // An empty link does nothing beyond marking the row opened.
                            if (!mDtls.getmLink().equals("")) {
                                String url = mDtls.getmLink();
                                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                    url = "http://" + url;
                                }
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(openUrlIntent);
                            }
                        } else if (mDtls.getmCategeoryId() == 3) {
                            Helper.showAlert(mCtx, mDtls.getmTitle(), mDtls.getmDescription(), null);
                        }
                    } catch (Exception e) {
                        // Covers failures such as startActivity finding no app for the intent; the
                        // row stays marked opened.
                        e.printStackTrace();
                    }
                }
            });
            lvNotifications.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    TextView tvOpen = (TextView) ((LinearLayout) view.findViewById(R.id.rl_news_item)).findViewById(R.id.tv_open);
                    NotificationDetails mDtls = (NotificationDetails) tvOpen.getTag();
                    // Only notifications already opened can be removed by a long press. An
                    // unopened row is left in place and the press is not consumed.
                    if (mDtls.ismIsOpened()) {
                        new Delete().from(NotificationDetails.class)
                                .where("mUUID = ?", mDtls.getmUUID()).execute();
                        Helper.showSnackBar(mCtx, "Removed", null, "", 0);
                        // The database row is deleted first, then the adapter drops the entry at
                        // the pressed position.
                        removeRow(position);
                        // Consumed, so lifting the finger does not also tap the row that moved up.
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_notifications, menu);
            MenuItem item = menu.findItem(R.id.menu_switch);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
            SwitchCompat actionView = (SwitchCompat) item.getActionView().findViewById(R.id.sw_notifications);
            // Defaults to true when the preference was never written.
            boolean notify = sharedPreferences.getBoolean("NOTIFICATION_SOUNDS", true);
            // Set before the listener is attached, so restoring the saved state neither rewrites
            // the preference nor shows a snack bar.
            actionView.setChecked(notify);
            actionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // apply() writes asynchronously; the snack bar below does not wait for the
                    // write.
                    sharedPreferences.edit().putBoolean("NOTIFICATION_SOUNDS", isChecked).apply();
                    if (isChecked) {
                        Helper.showSnackBar(mCtx, "Notification service enabled.", null, "", 0);
                    } else {
                        Helper.showSnackBar(mCtx, "Notification service disabled.", null, "", 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when building the switch failed, so the inflated menu is still
        // displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed so the same interstitial logic
                // runs.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Interstitials are considered only when EnableInterstitial is "t", case-insensitive. Type
        // "f" uses Facebook and any other type uses Google; for "n" the Google ad was never
        // created and stays null, so nothing is shown.
        if (mAppConfig.getEnableInterstitial().toLowerCase().equals("t")) {
            if (mAppConfig.getAddType().toLowerCase().equals("f")) {
                if (mFacebookInterstitialAd != null && mFacebookInterstitialAd.isAdLoaded()) {
                    mFacebookInterstitialAd.show();
                    Helper.showToast(mCtx, Helper.getString(R.string.info_req_adclick, mCtx), Toast.LENGTH_LONG);
                    // A new Facebook request starts whether or not an ad was shown.
                    requestFacebookInterstitial(mAppConfig);
                } else {
                    requestFacebookInterstitial(mAppConfig);
                }
            } else {
                if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                    mGoogleInterstitialAd.show();
                    Helper.showToast(mCtx, Helper.getString(R.string.info_req_adclick, mCtx), Toast.LENGTH_LONG);
                }
            }
        }
        // Runs in every case after any show call, so leaving the screen never waits on the ad.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // fBannerAdd is assigned only on the "f" branch of setUpBannerAds, matching this check.
        // The Google ad objects are not released here.
        if (mAppConfig.getAddType().toLowerCase().equals("f")) {
            fBannerAdd.destroy();
            if (mFacebookInterstitialAd != null) {
                mFacebookInterstitialAd.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Called once at setup and again from onAdClosed, reusing the same Google interstitial object
     * with a new request.
     */
    private void requestGoogleInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mGoogleInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFacebookInterstitial(AppConfiguration mConfig) {
        try {
            if (mFacebookInterstitialAd != null) {
                mFacebookInterstitialAd.destroy();
            }
            mFacebookInterstitialAd = new InterstitialAd(this, mConfig.getfInterstitialId());
            // The activity is the listener, so onInterstitialDismissed triggers the next request.
            mFacebookInterstitialAd.setAdListener(this);
            mFacebookInterstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpBannerAds(AppConfiguration mConfig) {
        LinearLayout mBannerAdCont = (LinearLayout) findViewById(R.id.ad_container);
        com.google.android.gms.ads.AdView mBannerAd;
        try {
            // "f" adds a 50dp-high Facebook banner, "n" adds none, and any other value adds a
            // Google banner sized from the screen.
            if (mConfig.getAddType().toLowerCase().equals("f")) {
                fBannerAdd = new AdView(this, mConfig.getfBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                mBannerAdCont.addView(fBannerAdd);
                fBannerAdd.loadAd();
                fBannerAdd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        Log.e("onError", "");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("onAdLoaded", "");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("onAdClicked", "");
                    }
                });
            } else if (!mConfig.getAddType().toLowerCase().equals("n")) {
                mBannerAd = new com.google.android.gms.ads.AdView(this);
                com.google.android.gms.ads.AdSize adSize = null;
                try {
                    // Pick the banner size from the screen diagonal in inches
                    DisplayMetrics dm = this.getResources().getDisplayMetrics();
                    // density times DENSITY_DEFAULT (160) approximates dpi, and pixels divided by
                    // dpi give inches. For example, 1080x1920 at density 3.0 gives 480 dpi, 2.25
                    // by 4.0 inches, and a diagonal of about 4.59, which selects BANNER.
                    double density = dm.density * DisplayMetrics.DENSITY_DEFAULT;
                    double x = Math.pow(dm.widthPixels / density, 2.0);
                    double y = Math.pow(dm.heightPixels / density, 2.0);

                    double size_diagonal = Math.sqrt(x + y);
                    // Diagonals over 8 inches get LEADERBOARD, over 6 up to 8 get
                    // MEDIUM_RECTANGLE, and the rest get BANNER. For example, 1600x2560 at density
                    // 2.0 measures 5 by 8 inches, a diagonal of about 9.43, which selects
                    // LEADERBOARD.
                    if (size_diagonal > 8) {
                        adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
                    } else if (size_diagonal > 6) {
                        adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                    } else {
                        adSize = com.google.android.gms.ads.AdSize.BANNER;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // If measuring fails, SMART_BANNER is used so a size is always set before
                    // setAdSize.
                    adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
                }
                mBannerAd.setAdSize(adSize);
                mBannerAd.setAdUnitId(mConfig.getgBannerId());
                AdRequest adRequest = new AdRequest.Builder().build();
                mBannerAd.loadAd(adRequest);
                mBannerAdCont.addView(mBannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same ad-type rules as the banners: "f" requests a Facebook interstitial, "n"
     * creates nothing, and any other value sets up Google.
     */
    public void setUpInterstitialAds(AppConfiguration mConfig) {
        try {
            if (mConfig.getAddType().toLowerCase().equals("f")) {
                requestFacebookInterstitial(mConfig);
            } else if (!mConfig.getAddType().toLowerCase().equals("n")) {
                mGoogleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mGoogleInterstitialAd.setAdUnitId(mConfig.getgInterstitialId());
                // Reloading on close keeps a fresh ad ready for the next back press.
                mGoogleInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestGoogleInterstitial();
                    }
                });
                requestGoogleInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e("onInterstitialDisplayed", "");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Each dismissal builds and loads a new Facebook interstitial through
        // requestFacebookInterstitial.
        requestFacebookInterstitial(mAppConfig);
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        // The remaining Facebook callbacks only write a log line.
        Log.e("onInterstitialDisplayed", "");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.e("onInterstitialDisplayed", "");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.e("onInterstitialDisplayed", "");
    }

    /**
     * index is the list position passed to the long-press handler; the entry is looked up there
     * and then removed by value.
     */
    public void removeRow(int index) {
        try {
            NotificationDetails item = mAdapter.getItem(index);
            mAdapter.remove(item);
            mAdapter.notifyDataSetChanged();
            // Removing the last entry switches to the placeholder image, matching the empty case
            // in onCreate.
            if (mAdapter.getCount() <= 0) {
                ivComingSoon.setVisibility(View.VISIBLE);
                lvNotifications.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
