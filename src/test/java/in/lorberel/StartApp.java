/*
 * Runs the app end to end under Robolectric against the sample sheet that SheetServer serves,
 * printing what loaded instead of asserting. It points the first data URL at the server, sets up
 * RootActivity, and runs the DownloadService Intent that the activity started. It then cycles the
 * activity through pause, stop, restart, start and resume so that its callbacks run again on the
 * downloaded data.
 */
package in.lorberel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import in.lorberel.News.R;
import in.lorberel.News.RootActivity;
import in.lorberel.fragments.NewsPaperListFragment;
import in.lorberel.util.DownloadService;
import in.lorberel.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the app with Robolectric as its host, on the sample sheet in stubs/sheet/ served on
 * loopback: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SheetServer sheet = new SheetServer(new File("stubs/sheet"));
        try {
            // DATA_URLS is a static array, so this redirects the download for the rest of the JVM.
            MyApplication.DATA_URLS[0] = sheet.url();
            ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // handleIntent runs the service's work on the test thread, so the download has
            // finished before the activity cycles.
            Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
            root.pause().stop().restart().start().resume();

            RootActivity activity = root.get();
            System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            for (int i = 0; i < NewsPaperListFragment.catAdapter.getCount(); i++) {
                System.out.println("Paper: " + NewsPaperListFragment.catAdapter.getItem(i).getmPaper());
            }
            System.out.println("Config: " + MyApplication.retriveConfig());
        } finally {
            sheet.stop();
        }
    }
}
