/*
 * Robolectric tests that start RootActivity and check what it shows and starts: the toolbar title,
 * the DownloadService start, the notifications menu, the newspaper list built from saved
 * NewsDetails rows, and the interstitial toast shown on return from an article. RootActivity,
 * NewsPaperListFragment and MyApplication keep their state in static fields. The last test
 * therefore sets RootActivity's flags directly before each resume.
 */
package in.lorberel.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.lorberel.fragments.NewsPaperListFragment;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NewsDetails;
import in.lorberel.util.DownloadService;
import in.lorberel.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void startTitlesTheBarAndStartsTheDownload() {
        // setupActivity runs create, start and resume, so the service start checked below must
        // happen in one of those callbacks.
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        assertEquals("Lorberel News", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // getNextStartedService removes and returns the first service Intent recorded on the
        // shadow application.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(MyApplication.DATA_URLS[4].endsWith("/News.csv"));
        assertEquals("https://play.google.com/store/apps/details?id=in.lorberel.News", RootActivity.mTinyURL);
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsListShowsEachPaperOnceFavouriteFirstAndOpensIt() {
        // Saves one Post row and two Courier rows, the third marked as favourite by its last
        // argument, so the list has a duplicate paper to collapse.
        new NewsDetails(1, "Post", "https://post.example/1", "", "", "", "", "", 1, "", "u1", false).save();
        new NewsDetails(2, "Courier", "https://courier.example", "", "", "", "", "", 2, "", "u2", false).save();
        new NewsDetails(3, "Courier", "https://courier.example/fav", "", "", "", "", "", 3, "", "u3", true).save();
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);

        // Two entries, Courier and Post: the two Courier rows share one entry.
        assertEquals(2, NewsPaperListFragment.catAdapter.getCount());
        // For Courier the favourite row's link is kept, and that entry sorts ahead of Post.
        assertEquals("https://courier.example/fav", NewsPaperListFragment.catAdapter.getItem(0).getmLink1());
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        // A ListView creates its child views only during measure and layout, so without these two
        // calls getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The star prefix marks the favourite entry.
        assertEquals("\u2605 Courier", ((TextView) list.getChildAt(0)).getText().toString());
        // Position 1 is Post. performItemClick returns true only when an item-click listener
        // handled the click.
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNewsActivity.class.getName(), open.getComponent().getClassName());
        // FROM carries the caller's class name, the same key ShowNewsActivityTest passes when it
        // opens articles directly.
        assertEquals(NewsPaperListFragment.class.getName(), open.getStringExtra("FROM"));
        assertEquals("Post", ((NewsDetails) open.getSerializableExtra(NewsDetails.class.getName())).getmPaper());
    }

    @Test
    public void interstitialShowsBackFromEveryThirdArticle() {
        // Ad type "g" with interstitials enabled; the saved config must be in place before setup,
        // which reads it.
        AppConfiguration config = new AppConfiguration();
        config.setAddType("g");
        config.setEnableInterstitial("T");
        MyApplication.saveConfig(config);
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();

        // The flag and count mimic a return from an article. pause then resume runs onResume again
        // with these values.
        RootActivity.sIsFromNewsActivity = true;
        RootActivity.sAdCount = 2;
        root.pause().resume();
        // A count of 2 shows no toast, but the flag is still cleared.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(RootActivity.sIsFromNewsActivity);

        RootActivity.sIsFromNewsActivity = true;
        // A count of 3 takes the interstitial path, which shows the support toast.
        RootActivity.sAdCount = 3;
        root.pause().resume();
        assertEquals("Please click the ad to support us.", ShadowToast.getTextOfLatestToast());
    }
}
