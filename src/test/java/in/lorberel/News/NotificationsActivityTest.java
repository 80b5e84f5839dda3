/*
 * Robolectric tests that drive NotificationsActivity through stored rows, a saved configuration
 * and its real views and menu. They check that stored notifications are cut to fifty, newest
 * first, and that a placeholder shows when there are none. They also check that a tap marks a
 * notification opened and acts on its category, and that a long press removes only an opened one.
 * The last two cover the sounds switch saving its state, and the ad type deciding the banner and
 * the toast shown on back.
 */
package in.lorberel.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NotificationDetails;
import in.lorberel.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /**
     * The title and description are derived from the uuid, so assertions can expect texts such as
     * "Title n50". The time is the sort key.
     */
    private static void store(String uuid, int category, String link, long time, boolean opened) {
        new NotificationDetails(uuid, "Title " + uuid, "Text " + uuid, link, category, time, opened).save();
    }

    /**
     * Newest first, the same order the screen is expected to show.
     */
    private static List<NotificationDetails> stored() {
        return new Select().from(NotificationDetails.class).orderBy("mTime DESC").execute();
    }

    /**
     * Measures and lays out the list at a fixed size so that it creates its row views; without
     * this, getChildAt would return null. 4000 pixels is tall enough for the few rows these tests
     * store.
     */
    private static ListView list(NotificationsActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_notifications);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void overFiftyTheOldestGoesAndTheNewestComesFirst() {
        // i runs from 0 to 50, storing 51 notifications with times 0 to 50, one more than the
        // limit.
        for (int i = 0; i <= 50; i++) {
            store("n" + i, 1, "", i, false);
        }
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        List<NotificationDetails> rows = stored();
        // The oldest, n0, is gone, so the last of the fifty kept rows is n1 and the first is n50.
        assertEquals(50, rows.size());
        assertEquals("n1", rows.get(49).getmUUID());
        assertEquals("n50", activity.mAdapter.getItem(0).getmUUID());
        assertEquals("Title n50", ((TextView) list(activity).getChildAt(0).findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void noneShowsThePlaceholder() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_comimgsoon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_notifications).getVisibility());
    }

    @Test
    public void aTapMarksItOpenedAndOpensItByCategory() {
        // The times 3, 2 and 1 place alert, link and inApp at positions 0, 1 and 2.
        store("alert", 3, "", 3, false);
        store("link", 2, "link.example/page", 2, false);
        store("inApp", 1, "https://inapp.example", 1, false);
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        ListView list = list(activity);

        // Position 2 is inApp, category 1, which should open ShowNewsActivity with the item itself
        // as an extra.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNewsActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(NotificationsActivity.class.getName(), inApp.getStringExtra("FROM"));
        assertEquals("inApp", ((NotificationDetails) inApp.getSerializableExtra(NotificationDetails.class.getName())).getmUUID());
        // Marking a notification opened updates its row instead of adding a new one, so the count
        // stays 3. Index 2 is inApp because it has the lowest time.
        assertEquals(3, stored().size());
        assertTrue(stored().get(2).ismIsOpened());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://link.example/page", link.getDataString());

        // Position 0 is the category 3 alert, which should show a dialog titled with its title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Title alert", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aLongPressRemovesOnlyAnOpenedNotificationAndOpensNothing() {
        store("opened", 1, "", 2, true);
        store("unread", 1, "", 1, false);
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_notifications);
        // Lets the list lay out its rows before the touch events are sent.
        shadowOf(Looper.getMainLooper()).idle();

        // Holds row 0, the opened notification, for two seconds before releasing. The test asserts
        // only that this starts no activity.
        View row = list.getChildAt(0);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Calls the long-click listener directly on row 0, which should remove the opened
        // notification.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        List<NotificationDetails> rows = stored();
        // The database and the adapter both drop it, and the unread notification remains, still
        // not opened.
        assertEquals(1, rows.size());
        assertEquals("unread", rows.get(0).getmUUID());
        assertFalse(rows.get(0).ismIsOpened());
        assertEquals(1, activity.mAdapter.getCount());
        assertEquals("unread", activity.mAdapter.getItem(0).getmUUID());
    }

    @Test
    public void theSoundsSwitchStoresItsState() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SwitchCompat sounds = (SwitchCompat) toolbar.getMenu().findItem(R.id.menu_switch).getActionView()
                .findViewById(R.id.sw_notifications);
        assertTrue(sounds.isChecked());
        sounds.setChecked(false);
        // Reads with a default of true, so the assertion passes only if false was actually
        // written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("NOTIFICATION_SOUNDS", true));
    }

    @Test
    public void adsFollowTheConfiguredType() {
        // Parallel arrays: "n" expects no banner, "f" a Facebook AdView and "g" a Google AdView.
        String[] types = {"n", "f", "g"};
        Class<?>[] banners = {null, com.facebook.ads.AdView.class, com.google.android.gms.ads.AdView.class};
        for (int i = 0; i < types.length; i++) {
            AppConfiguration config = new AppConfiguration();
            config.setAddType(types[i]);
            config.setEnableInterstitial("t");
            // Saved before building the screen, so the activity reads it during setup.
            MyApplication.saveConfig(config);
            ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
            ViewGroup ads = (ViewGroup) controller.get().findViewById(R.id.ad_container);
            // Compares the class of the first child, or null when the container is empty.
            assertEquals(banners[i], ads.getChildCount() == 0 ? null : ads.getChildAt(0).getClass());

            controller.get().onBackPressed();
            assertTrue(controller.get().isFinishing());
            // Toasts accumulate across iterations, so counts of 0, 1 and 2 mean "n" shows no toast
            // on back and "f" and "g" each show one.
            assertEquals(i, ShadowToast.shownToastCount());
            // Destroyed before the next configuration is saved, so only one screen is alive at a
            // time.
            controller.destroy();
        }
        assertEquals("Please click the ad to support us.", ShadowToast.getTextOfLatestToast());
    }
}
