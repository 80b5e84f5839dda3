/*
 * Tests DownloadService against SheetServer instances that serve CSV files from a folder, checking
 * what lands in the stored AppConfiguration and the NewsDetails table. Each test rewrites
 * MyApplication.DATA_URLS and runs the service once, synchronously. It then reads the config back
 * through retriveConfig and the rows ordered by Id.
 */
package in.lorberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.activeandroid.query.Select;

import in.lorberel.SheetServer;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NewsDetails;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<SheetServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (SheetServer server : servers) {
            server.stop();
        }
    }

    private String serve(File dir) throws Exception {
        servers.add(new SheetServer(dir));
        return servers.get(servers.size() - 1).url();
    }

    private void download() {
        // An empty Intent is enough. handleIntent does the work synchronously, so results are
        // stored once this returns.
        Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();
    }

    private List<NewsDetails> news() {
        return new Select().from(NewsDetails.class).orderBy("Id").execute();
    }

    @Test
    public void downloadStoresConfigAndNewsOfTheSheet() throws Exception {
        MyApplication.DATA_URLS[0] = serve(new File("stubs/sheet"));
        download();
        AppConfiguration config = MyApplication.retriveConfig();
        assertEquals("g", config.getAddType());
        assertEquals("google-interstitial-sample", config.getgInterstitialId());
        assertEquals("us-east-1:sample-pool", config.getPoolID());
        assertTrue(config.toString().contains("migrationMessage=We have moved, see the new app"));
        List<NewsDetails> news = news();
        assertEquals(3, news.size());
        assertEquals("The Morning Post", news.get(0).getmPaper());
        assertEquals("https://www.example.com/morning-post", news.get(0).getmLink1());
    }

    @Test
    public void noAnsweringUrlSendsAReport() throws Exception {
        // Every URL points at an empty folder, so each fetch gets 404. A DOWNLOAD_SERVICE report
        // is logged and no rows are stored.
        Arrays.fill(MyApplication.DATA_URLS, serve(folder.getRoot()));
        download();
        assertTrue(ShadowLog.getLogsForTag("Helper").stream().anyMatch(log -> log.msg.contains("\"mType\":\"DOWNLOAD_SERVICE\"")));
        assertEquals(0, news().size());
    }

    @Test
    public void badRowsAreSkippedAndWhatWasReadIsKept() throws Exception {
        // 29 rows, all blank except those set below; index 2 is sheet row 3.
        String[] rows = new String[29];
        Arrays.fill(rows, "");
        rows[2] = "Ads,values,f,123";           // short row 3: stops before the banner flag
        rows[22] = "AWS,values,pool-1";         // partly filled row 23: still saved
        // Four news rows: a non-numeric id, an empty id, a full row and a three-cell row. Only
        // "Good" is kept.
        rows[25] = "x,Bad id,l,a,b,c,d,e,1";
        rows[26] = ",No id,l,a,b,c,d,e,1";
        rows[27] = "5,Good,l,a,b,c,d,e,7";
        rows[28] = "6,Short,l";
        // The file bears the name the "replace" token becomes, which is what the second URL
        // fetches.
        Files.write(new File(folder.getRoot(), "SAMPLE_SHEET_ID.csv").toPath(),
                String.join("\n", rows).getBytes(StandardCharsets.UTF_8));
        String url = serve(folder.getRoot());
        // The first URL loses its token and gets 404, so the download must fall back to the
        // second.
        MyApplication.DATA_URLS[0] = url.replace("replace", "missing");
        MyApplication.DATA_URLS[1] = url;
        download();

        AppConfiguration config = MyApplication.retriveConfig();
        // "f" comes from the short row 3, the banner flag it never reached stays empty, and the
        // partly filled row 23 still supplies the pool id.
        assertEquals("f", config.getAddType());
        assertEquals("", config.getEnableFBBanner());
        assertEquals("pool-1", config.getPoolID());
        List<NewsDetails> news = news();
        assertEquals(1, news.size());
        assertEquals("Good", news.get(0).getmPaper());
    }

    @Test
    public void emptyOrMalformedStoredConfigGivesANewOne() {
        AppConfiguration config = new AppConfiguration();
        config.setAddType("f");
        MyApplication.saveConfig(config);
        assertEquals("f", MyApplication.retriveConfig().getAddType());
        for (String stored : new String[]{"", "{not json"}) {
            // Overwrites the stored value under its key, the config class's toString. Both the
            // empty and the malformed string must yield a fresh config with an empty ad type.
            MyApplication.sConfigPrefsEditor.putString(AppConfiguration.class.toString(), stored).commit();
            assertEquals("", MyApplication.retriveConfig().getAddType());
        }
    }
}
