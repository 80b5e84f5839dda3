/*
 * Displays one news link in a WebView, reached either from the notifications screen or from a
 * newspaper list, depending on the "FROM" intent extra. onCreate reads a NotificationDetails or
 * NewsDetails from the intent, sets up the WebView and its two clients, loads the link, restores
 * the saved font size and may add a banner ad. MyWebclient and MyChromeClient drive the progress
 * bar and record the loading page in mcurrentURL. The floating button passes that URL to ParseURL,
 * which reads the page title in the background, builds sharingIntent and opens a share chooser.
 * Back navigation walks WebView history unless the toolbar up button was pressed, and sets static
 * flags on RootActivity on leaving.
 */
package in.lorberel.News;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.lorberel.fragments.NewsPaperListFragment;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.DevSupport;
import in.lorberel.model.NewsDetails;
import in.lorberel.model.NotificationDetails;
import in.lorberel.util.Helper;
import in.lorberel.util.MyApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowNewsActivity extends AppCompatActivity {

    private FloatingActionButton fab;
    /**
     * Set to this activity at the start of onCreate; helpers, dialogs and the background task use
     * it as their context.
     */
    Context mCtx = null;
    private Toolbar toolbar;
    ProgressBar pBar;

    private SeekBar sk;
    private SharedPreferences prefs;
    /**
     * Keys in this activity's private preferences: the font size is stored as a float, and the
     * hint key is set to false after the first font change.
     */
    private String FONT_SIZE_KEY = "fontsize";
    private String ANIMATE_FONT_HINT = "fonthint";

    private WebView mNewsView;
    /**
     * onCreate sets only one of these two, chosen by isFromNotifications, so every reader checks
     * that flag before touching either.
     */
    NewsDetails mNewsDtls = null;
    NotificationDetails mNotifiDtls = null;
    /**
     * Set only by the toolbar up button, so onBackPressed leaves the screen instead of stepping
     * back through WebView history.
     */
    private boolean isHomesUpClicked = false;
    /**
     * Last URL reported by onPageStarted; it stays empty until the first page starts, and it is
     * the URL the share button sends.
     */
    String mcurrentURL = "";

    /**
     * Written by createIntent on the ParseURL background thread and read in onPostExecute, so it
     * always holds the most recently built share intent.
     */
    Intent sharingIntent = null;
    /**
     * Replaced in onCreate by the configuration from MyApplication; this default instance is only
     * used if that step is never reached.
     */
    AppConfiguration mAppConfig = new AppConfiguration();
    LinearLayout mBannerAdCont;

    private InterstitialAd mInterstitialAd;
    AdRequest adRequestInter;
    boolean isFromNotifications = false;
    private AdView fBannerAdd;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_news);
        // All setup runs in one try block, so an exception at any step skips the steps after it
        // and is only logged.
        try {
            mCtx = this;
            mAppConfig = MyApplication.retriveConfig();
            Helper.registerErroHandler(mCtx, getClass().toString());
            // The serializable extra is keyed by the model's class name; for example, a FROM value
            // equal to NotificationsActivity's class name selects NotificationDetails.
            if (getIntent().getStringExtra("FROM").equals(NotificationsActivity.class.getName())) {
                mNotifiDtls = (NotificationDetails) getIntent().getSerializableExtra(NotificationDetails.class.getName());
                isFromNotifications = true;
            } else {
                mNewsDtls = (NewsDetails) getIntent().getSerializableExtra(NewsDetails.class.getName());
                isFromNotifications = false;
            }

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing runs off the UI thread because ParseURL downloads the current page
                    // to read its title.
                    new ParseURL().execute(mcurrentURL);
                }
            });

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toolbar shows the notification title, or the newspaper name for list entries.
            if (isFromNotifications)
                getSupportActionBar().setTitle(mNotifiDtls.getmTitle());
            else
                getSupportActionBar().setTitle(mNewsDtls.getmPaper());
            sk = (SeekBar) findViewById(R.id.seekBar1);
            pBar = (ProgressBar) findViewById(R.id.progressBar1);

            //Set progress bar color.
            pBar.getProgressDrawable().setColorFilter(Helper.getColor(R.color.app_theme_secondry, mCtx), PorterDuff.Mode.SRC_IN);
            sk.getProgressDrawable().setColorFilter(Helper.getColor(R.color.app_theme_secondry, mCtx), PorterDuff.Mode.SRC_IN);
            // getThumb is absent on older platform versions, so a NoSuchMethodError there is
            // caught, leaving the thumb untinted without aborting setup.
            try {
                sk.getThumb().setColorFilter(Helper.getColor(R.color.app_theme_secondry, mCtx), PorterDuff.Mode.SRC_IN);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            // Range 0–100 matches the progress values WebChromeClient reports.
            pBar.setMax(100);


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mNewsView = (WebView) findViewById(R.id.wv_show_news);

            // WebView settings failures are swallowed here, so the page still loads with whatever
            // settings were applied.
            try {
                mNewsView.getSettings().setJavaScriptEnabled(true);
                mNewsView.getSettings().setBuiltInZoomControls(true);
                mNewsView.getSettings().setDisplayZoomControls(false);
                // This fixed mobile user-agent string is sent with every request made by this
                // WebView.
                mNewsView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
                // Render priority and smooth transition sit in their own try, so an exception
                // there does not skip the cache and layout settings that follow.
                try {
                    mNewsView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    mNewsView.getSettings().setEnableSmoothTransition(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Disabling the cache, clearing cache and history and deleting the WebView
                // databases means each article loads fresh from the network.
                mNewsView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mNewsView.getSettings().setAppCacheEnabled(true);
                mNewsView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mNewsView.getSettings().setDomStorageEnabled(true);
                mNewsView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                mNewsView.getSettings().setUseWideViewPort(true);
                mNewsView.clearCache(true);
                mNewsView.clearHistory();
                mCtx.deleteDatabase("webview.db");
                mCtx.deleteDatabase("webviewCache.db");
                // Hardware layers are used from KitKat (API 19) onward; older versions render in
                // software.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mNewsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    mNewsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
            }

            mNewsView.setWebViewClient(new MyWebclient());
            mNewsView.setWebChromeClient(new MyChromeClient());

            Helper.showToast(mCtx, "Just a moment", Toast.LENGTH_LONG);

            if (isFromNotifications)
                mNewsView.loadUrl(mNotifiDtls.getmLink());
            else
                mNewsView.loadUrl(mNewsDtls.getmLink1());

            // This call needs mNewsView and sk, so it must come after both findViewById calls.
            setFontSize(null);

            // Both flags are compared case-insensitively; for example "T" with ad type "Y" shows
            // the banner, while ad type "n" or "N" suppresses it.
            if (mAppConfig.getEnableFBBanner().toLowerCase().equals("t") && !mAppConfig.getAddType().toLowerCase().equals("n")) {
                mBannerAdCont = (LinearLayout) findViewById(R.id.ad_container);
                fBannerAdd = new AdView(this, mAppConfig.getfBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                mBannerAdCont.addView(fBannerAdd);
                fBannerAdd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_show_news, menu);
            // The favourite action writes to mNewsDtls, which is null when opened from a
            // notification, so the item is hidden in that case.
            MenuItem item = menu.findItem(R.id.menu_item_fav);
            if (isFromNotifications)
                item.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds a plain-text share intent with the headline as subject and a body holding the URL,
     * app name and RootActivity.mTinyURL. It stores the result in sharingIntent as well as
     * returning it. On an exception it rebuilds the intent with the body only, without type or
     * subject.
     */
    private Intent createIntent(String mHeadLine, String URL) {
        sharingIntent = new Intent(Intent.ACTION_SEND);
        try {
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mHeadLine);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Read: " + URL + "\n\nSent with " + Helper.getString(R.string.app_name, mCtx) + " android app \nDownload: " + RootActivity.mTinyURL);
        } catch (Exception ex) {
            ex.printStackTrace();
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Read: " + URL + "\n\nSent with " + Helper.getString(R.string.app_name, mCtx) + " android app \nDownload: " + RootActivity.mTinyURL);
        }
        return sharingIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Setting the flag first makes onBackPressed close the activity rather than go back a
            // web page.
            case android.R.id.home:
                isHomesUpClicked = true;
                onBackPressed();
                return true;
            case R.id.action_refresh:
                try {
                    if (mNewsView != null)
                        mNewsView.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_font_size:
                showSeekBar(null);
                return true;
            case R.id.menu_item_fav:
                try {
                    // Every saved row with the same paper name is deleted before this one is saved
                    // as a favourite, so this path leaves one row per paper. The list adapter is
                    // refreshed only if the list fragment has created it.
                    new Delete().from(NewsDetails.class).where("mPaper = ?", mNewsDtls.getmPaper()).execute();
                    mNewsDtls.setmIsFav(true);
                    mNewsDtls.save();
                    Helper.showSnackBar(mCtx, mNewsDtls.getmPaper() + " added to favourites.", null, "", 3000);
                    if (NewsPaperListFragment.catAdapter != null) {
                        NewsPaperListFragment.catAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mNewsView != null) {
            // Back steps through web history first; on leaving it marks RootActivity as returning
            // from news and increments its ad counter.
            if (mNewsView.canGoBack() && !isHomesUpClicked) {
                mNewsView.goBack();
            } else {
                RootActivity.sIsFromNewsActivity = true;
                RootActivity.sAdCount++;
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps every link navigation inside this WebView and mirrors loading state on the progress
     * bar.
     */
    public class MyWebclient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            super.shouldOverrideUrlLoading(view, url);

            // The bar is reset to 0 and shown before each new load; returning true tells the
            // WebView this method has handled the URL itself.
            pBar.setProgress(0);
            pBar.setVisibility(View.VISIBLE);

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            view.setVisibility(View.VISIBLE);
            // Recorded on every page start, including redirects, so sharing uses the page actually
            // loading.
            mcurrentURL = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pBar.setVisibility(View.GONE);
            try {
                // After each page finishes, script is injected that rewrites the first viewport
                // meta tag to allow zooming up to 10x.
                String javascript = "javascript:" + "document.getElementsByName('viewport')[0].setAttribute('content', 'initial-scale=1.0,maximum-scale=10.0');";
                view.loadUrl(javascript);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                // The broken page is hidden; onPageStarted makes the view visible again on the
                // next load.
                view.setVisibility(View.INVISIBLE);

                // Runs when the user taps REPORT: opens an email chooser whose body is the
                // toString of the current article details.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Intent Email = new Intent(Intent.ACTION_SEND);
                        Email.setType("text/email");
                        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@newsapp.example" + "," + "reports@newsapp.example"});
                        Email.putExtra(Intent.EXTRA_SUBJECT, Helper.getString(R.string.app_name, mCtx) + " App Error");

                        if (isFromNotifications)
                            Email.putExtra(Intent.EXTRA_TEXT, mNotifiDtls.toString());
                        else
                            Email.putExtra(Intent.EXTRA_TEXT, mNewsDtls.toString());
                        startActivity(Intent.createChooser(Email, "Report Error Via"));
                    }
                };

                // When online, the report dialog is shown and a DevSupport record is sent with an
                // error tag and the current time in milliseconds. When offline, a snackbar offers
                // wireless settings for 15000 ms.
                if (Helper.isConnectedToInternet(mCtx)) {
                    Helper.showAlertWithInput(mCtx, Helper.getString(R.string.info_wrong_msg, mCtx), "Please click on the report button, we are promising that we will resolve this issue in few hours.\nThank you.", r, "REPORT", "CANCEL");
                    if (isFromNotifications)
                        Helper.devSupport(mCtx, new DevSupport(Helper.getString(R.string.app_name, mCtx), "SHOW_NOTIFICATION_NEWS_ERROR", mNotifiDtls.toString(), System.currentTimeMillis() + "", "", "", mAppConfig.getPoolID()));
                    else
                        Helper.devSupport(mCtx, new DevSupport(Helper.getString(R.string.app_name, mCtx), "SHOW_NEWS_ERROR", mNewsDtls.toString(), System.currentTimeMillis() + "", "", "", mAppConfig.getPoolID()));
                } else {
                    Helper.showSnackBar(mCtx, Helper.getString(R.string.info_no_internet, mCtx), Helper.switchToWirelessSettings(mCtx), "Enable", 15000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards WebView load progress (0–100) to the progress bar through setValue.
     */
    public class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    public void setValue(int progress) {
        this.pBar.setProgress(progress);
    }

    /**
     * Reads the saved size, defaulting to the WebView's current default font size, and applies it
     * to both the WebView and the seek bar; for example, a stored 18.0 gives font 18 and bar
     * position 18. The listener applies each bar change live. On release it saves the size, clears
     * the hint flag and hides the bar. The view argument is not read.
     */
    public void setFontSize(View view) {

        prefs = getPreferences(MODE_PRIVATE);
        float fontSize = prefs.getFloat(FONT_SIZE_KEY, mNewsView.getSettings().getDefaultFontSize());
        mNewsView.getSettings().setDefaultFontSize((int) fontSize);
        sk.setProgress((int) fontSize);

        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The WebView's current size equals the last bar progress, because
                // onProgressChanged sets it on every move.
                prefsEditor.putFloat(FONT_SIZE_KEY, mNewsView.getSettings().getDefaultFontSize());
                prefsEditor.putBoolean(ANIMATE_FONT_HINT, false);
                // commit writes synchronously, so the saved size is on disk before the bar hides.
                prefsEditor.commit();
                sk.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mNewsView.getSettings().setDefaultFontSize(progress);
            }
        });
    }


    /**
     * Only reveals the bar; releasing the thumb in setFontSize's listener hides it again.
     */
    public void showSeekBar(View view) {
        sk.setVisibility(View.VISIBLE);
    }

    /**
     * The analytics session is paused and queued events submitted only when RootActivity has
     * created its analytics client.
     */
    @Override
    public void onPause() {
        try {
            mNewsView.onPause();
            if (RootActivity.analytics != null) {
                RootActivity.analytics.getSessionClient().pauseSession();
                RootActivity.analytics.getEventClient().submitEvents();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mNewsView != null)
                mNewsView.onResume();
            if (RootActivity.analytics != null) {
                RootActivity.analytics.getSessionClient().resumeSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context so the Calligraphy library applies its fonts to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows a non-cancellable dialog, downloads the page with Jsoup to read its title, builds the
     * share intent, then opens a chooser. The dialog blocks the screen until onPostExecute
     * dismisses it.
     */
    private class ParseURL extends AsyncTask<String, Void, String> {
        ProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = new ProgressDialog(mCtx);
            mPd.setMessage("Loading...");
            mPd.setCancelable(false);
            mPd.setCanceledOnTouchOutside(false);
            mPd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The buffer collects the title and link as the task result; it stays empty if the
            // fetch fails.
            final StringBuffer buffer = new StringBuffer();
            try {
                Log.d("JSwa", "Connecting to [" + strings[0] + "]");
                final Document doc = Jsoup.connect(strings[0]).get();
                Log.d("JSwa", "Connected to [" + strings[0] + "]");
                final String title = doc.title();
                Log.d("JSwA", "Title [" + title + "]");
                buffer.append(title + "\r\nRead: " + strings[0]);
                // Any failure, including a network error, lands in the catch below, which shares
                // mcurrentURL with an empty subject.
                if (strings[0].length() != 0) {
                    createIntent(title, strings[0]);
                } else {
                    createIntent(title, mcurrentURL);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                createIntent("", mcurrentURL);
            }
            return buffer.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The dialog is dismissed before the chooser opens; if either step fails, a
                // snackbar shows the generic error message.
                mPd.dismiss();
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } catch (Exception e) {
                e.printStackTrace();
                Helper.showSnackBar(mCtx, Helper.getString(R.string.info_wrong_msg, mCtx), null, "Okay", 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed only when the flag is set and onCreate actually created it.
        if (mAppConfig.getEnableFBBanner().toLowerCase().equals("t") && fBannerAdd != null)
            fBannerAdd.destroy();
        super.onDestroy();
    }
}
