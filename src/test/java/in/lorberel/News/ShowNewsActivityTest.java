/*
 * Robolectric tests for ShowNewsActivity, which loads one article or notification link into a
 * WebView. Each test opens the activity with an Intent that names the caller in FROM and carries
 * the payload under the payload's class name. It then drives the activity through the WebView's
 * shadow clients, the toolbar menu, the font slider, the share button, error dialogs and lifecycle
 * calls. The saved font size, favourite rows, the ad config and RootActivity's static counters all
 * outlive a single activity, so tests set them before acting. The share test serves a real page
 * over loopback through SheetServer.
 */
package in.lorberel.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.activeandroid.query.Select;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.SessionClient;

import in.lorberel.SheetServer;
import in.lorberel.fragments.NewsPaperListFragment;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NewsDetails;
import in.lorberel.model.NotificationDetails;
import in.lorberel.util.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowNewsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds an unsaved NewsDetails for one paper and link. All other fields are blank or 1, so
     * rows differ only by paper, link and the string built from the name.
     */
    private static NewsDetails paper(String name, String link) {
        return new NewsDetails(1, name, link, "", "", "", "", "", 1, "", "uuid-" + name, false);
    }

    /**
     * Stores the payload under its own class name, the key the activity reads it by, and runs
     * create, start and resume through setup. The payload must be Serializable or the cast throws.
     */
    private static ActivityController<ShowNewsActivity> open(String from, Object details) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNewsActivity.class).putExtra("FROM", from)
                .putExtra(details.getClass().getName(), (java.io.Serializable) details);
        return Robolectric.buildActivity(ShowNewsActivity.class, intent).setup();
    }

    /**
     * Shortcut for the usual case, an article opened from the newspaper list.
     */
    private static ShowNewsActivity open(NewsDetails news) {
        return open(NewsPaperListFragment.class.getName(), news).get();
    }

    private static WebView web(ShowNewsActivity activity) {
        return (WebView) activity.findViewById(R.id.wv_show_news);
    }

    /**
     * Calls the handler directly with the item from the toolbar's menu, so the id must be in that
     * inflated menu.
     */
    private static void select(ShowNewsActivity activity, int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    @Test
    public void anArticleLoadsInTheWebViewAndBackStepsThroughItsHistory() {
        ShowNewsActivity activity = open(paper("Post", "https://post.example/a"));
        ShadowWebView shadow = shadowOf(web(activity));
        assertEquals("Post", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://post.example/a", shadow.getLastLoadedUrl());

        // Returning true means the activity handled the link itself, here by loading it into the
        // same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://post.example/b"));
        assertEquals("https://post.example/b", shadow.getLastLoadedUrl());
        // Progress from the chrome client is copied to the progress bar: 40 in, 40 shown.
        shadow.getWebChromeClient().onProgressChanged(web(activity), 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        select(activity, R.id.action_refresh);
        assertEquals(1, shadow.getReloadInvocations());

        // With history available, back must step the WebView back rather than finish the activity.
        shadow.setCanGoBack(true);
        // Resets the statics so that the asserts after home show only what finishing adds: the
        // flag set and the count raised from 0 to 1.
        RootActivity.sIsFromNewsActivity = false;
        RootActivity.sAdCount = 0;
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Home finishes even though the WebView could still go back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertTrue(RootActivity.sIsFromNewsActivity);
        assertEquals(1, RootActivity.sAdCount);

        // A notification payload opened from NotificationsActivity loads its link but hides the
        // favourite item, which only makes sense for papers.
        NotificationDetails notification = new NotificationDetails("n", "Alert", "", "https://n.example", 1, 1, false);
        ShowNewsActivity fromNotification = open(NotificationsActivity.class.getName(), notification).get();
        assertEquals("https://n.example", shadowOf(web(fromNotification)).getLastLoadedUrl());
        assertFalse(((Toolbar) fromNotification.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_fav).isVisible());
    }

    @Test
    public void theFontSliderSetsSavesAndRestoresTheSize() {
        ShowNewsActivity activity = open(paper("Post", "https://post.example"));
        SeekBar slider = (SeekBar) activity.findViewById(R.id.seekBar1);
        // The font-size action shows the slider.
        select(activity, R.id.action_font_size);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // setProgress triggers the change listener, so the WebView font follows right away: 30 in,
        // 30 set.
        slider.setProgress(30);
        assertEquals(30, web(activity).getSettings().getDefaultFontSize());
        // Ending a drag hides the slider again.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(View.GONE, slider.getVisibility());

        // A second activity reads the saved size back into both the WebView and the slider, so the
        // size must have been stored, not only applied.
        ShowNewsActivity again = open(paper("Post", "https://post.example"));
        assertEquals(30, web(again).getSettings().getDefaultFontSize());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());

        // With the slider showing, refresh leaves it visible and still reloads. This is the first
        // activity's first reload, so the count is 1.
        select(activity, R.id.action_font_size);
        select(activity, R.id.action_refresh);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void shareFetchesThePageTitleAndOpensAChooser() throws Exception {
        // A page whose title the share action should pick up as the subject.
        Files.write(new File(folder.getRoot(), "page.html").toPath(),
                "<html><head><title>Sample page</title></head></html>".getBytes(StandardCharsets.UTF_8));
        SheetServer server = new SheetServer(folder.getRoot());
        try {
            // url() ends in replace.csv, so swapping the file name points at page.html on the same
            // server.
            String page = server.url().replace("replace.csv", "page.html");
            ShowNewsActivity activity = open(paper("Post", page));
            // Reports the page as started before sharing; the share text is checked to begin with
            // this URL.
            shadowOf(web(activity)).getWebViewClient().onPageStarted(web(activity), page, null);
            activity.findViewById(R.id.fab).performClick();
            // The title arrives asynchronously. The loop polls up to 200 times, 25 ms apart (5 s),
            // and idles the main looper each time so posted results can run.
            for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real share Intent in EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Sample page", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Read: " + page));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop();
        }
    }

    @Test
    public void aFavouriteLeavesOneRowPerPaper() {
        // Two Post rows and one Courier row. Marking a fresh Post object as favourite must leave a
        // single favourite Post row with the opened link and no change to Courier.
        paper("Post", "https://post.example/1").save();
        paper("Post", "https://post.example/2").save();
        paper("Courier", "https://courier.example").save();
        select(open(paper("Post", "https://post.example/2")), R.id.menu_item_fav);

        // Columns are named after the model's fields, hence mPaper.
        List<NewsDetails> rows = new Select().from(NewsDetails.class).where("mPaper = ?", "Post").execute();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).ismIsFav());
        assertEquals("https://post.example/2", rows.get(0).getmLink1());
        assertEquals(1, new Select().from(NewsDetails.class).where("mPaper = ?", "Courier").execute().size());
    }

    @Test
    public void aPageErrorOffersAReportOnlineAndTheSettingsOffline() {
        ShowNewsActivity activity = open(paper("Post", "https://post.example"));
        // Error code -2 on the main URL hides the WebView and, while a network is reported, shows
        // a dialog offering a report.
        shadowOf(web(activity)).getWebViewClient().onReceivedError(web(activity), -2, "failed", "https://post.example");
        assertEquals(View.INVISIBLE, web(activity).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the report chooser through a posted step, so the looper is
        // idled before the Intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/email", report.getType());
        // The report is also logged under tag Helper with the SHOW_NEWS_ERROR type.
        assertTrue(ShadowLog.getLogsForTag("Helper").stream().anyMatch(log -> log.msg.contains("SHOW_NEWS_ERROR")));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same error takes the offline path, a snackbar whose action
        // opens the wireless settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(web(activity)).getWebViewClient().onReceivedError(web(activity), -2, "failed", "https://post.example");
        shadowOf(Looper.getMainLooper()).idle();
        // snackbar_action is the design library's id for a Snackbar's action button.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theFacebookBannerFollowsTheConfig() {
        AppConfiguration config = new AppConfiguration();
        // Banner enabled with ad type "g": the container receives an AdView.
        config.setEnableFBBanner("t");
        config.setAddType("g");
        MyApplication.saveConfig(config);
        ViewGroup ads = (ViewGroup) open(paper("Post", "https://post.example")).findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);

        // Ad type "n" leaves the container empty even though the banner flag is still on. Each new
        // activity reads the saved config again.
        config.setAddType("n");
        MyApplication.saveConfig(config);
        ads = (ViewGroup) open(paper("Post", "https://post.example")).findViewById(R.id.ad_container);
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void pauseAndResumeReachTheAnalyticsSession() {
        final List<String> calls = new ArrayList<>();
        // A fake analytics manager that records each session and event call in order.
        RootActivity.analytics = new MobileAnalyticsManager() {
            @Override
            public SessionClient getSessionClient() {
                return new SessionClient() {
                    @Override
                    public void pauseSession() {
                        calls.add("pause");
                    }

                    @Override
                    public void resumeSession() {
                        calls.add("resume");
                    }
                };
            }

            @Override
            public EventClient getEventClient() {
                return new EventClient() {
                    @Override
                    public void submitEvents() {
                        calls.add("submit");
                    }
                };
            }
        };
        try {
            // Expected order: resume during setup, then pause with an event submit, then resume
            // again.
            ActivityController<ShowNewsActivity> controller = open(NewsPaperListFragment.class.getName(), paper("Post", "https://post.example"));
            controller.pause().resume();
            assertEquals("[resume, pause, submit, resume]", calls.toString());
        } finally {
            // Cleared in finally so the fake does not leak into other tests through the static
            // field.
            RootActivity.analytics = null;
        }
    }
}
