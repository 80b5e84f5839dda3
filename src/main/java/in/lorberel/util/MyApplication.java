/*
 * Sets up shared state at process start: the ordered list of CSV source URLs, the default shared
 * preferences, the default font and the ActiveAndroid database. It also keeps the app
 * configuration as one JSON string in those preferences, where saveConfig writes it with Gson and
 * retriveConfig reads it back, falling back to a new AppConfiguration. These static members are
 * used by the rest of the app, so they only work after onCreate has run.
 */
package in.lorberel.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.lorberel.News.R;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.NewsDetails;
import in.lorberel.model.NotificationDetails;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {
    public static final String TAG = "KR_NEWS_APP";
    public static final String PRIMARY_URL1 = "https://docs.google.com/spreadsheets/d/";
    public static final String PRIMARY_URL2 = "/gviz/tq?tqx=out:csv";
    public static final String SECONDRY_URL1 = "https://docs.google.com/spreadsheets/d/";
    public static final String SECONDRY_URL2 = "/export?format=csv";
    public static final String API_URL1 = "https://docs.google.com/spreadsheets/export?id=";
    public static final String API_URL2 = "&exportFormat=csv";

    /**
     * Filled in onCreate in the order DownloadService tries them; the "replace" token is
     * substituted with the app ID at request time.
     */
    public static String[] DATA_URLS = new String[5];

    public static SharedPreferences sConfigPrefs;
    /**
     * One shared editor used by saveConfig; both fields are null until onCreate sets them.
     */
    public static SharedPreferences.Editor sConfigPrefsEditor;

    public static Context contextOfApplication;

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            contextOfApplication = getApplicationContext();

            DATA_URLS[0] = PRIMARY_URL1 + "replace" + PRIMARY_URL2;
            DATA_URLS[1] = SECONDRY_URL1 + "replace" + SECONDRY_URL2;
            DATA_URLS[2] = "https://docs.google.com/spreadsheet/ccc?key=replace&output=csv&key=YOUR_API_KEY";
            DATA_URLS[3] = "https://spreadsheets.google.com/feeds/download/spreadsheets/Export?key=replace&exportFormat=csv";
            // Indexing part [2] throws for package names with fewer than three parts; the empty
            // catch below would then swallow it and skip the preferences and font setup that
            // follow.
            DATA_URLS[4] = "https://s3-us-west-2.amazonaws.com/lorberel/KR_NEWS_DATA/" + getApplicationContext().getPackageName().split("\\.")[2] + ".csv";

            sConfigPrefs = PreferenceManager.getDefaultSharedPreferences(contextOfApplication);
            sConfigPrefsEditor = sConfigPrefs.edit();

            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );

        } catch (Exception e) {

        }

        // Called outside the try, so the database is set up even if the setup above fails.
        initializeDB();
    }

    protected void initializeDB() {
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
        // Model classes are registered before ActiveAndroid.initialize so they are known when
        // DownloadService saves NewsDetails.
        configurationBuilder.addModelClasses(NewsDetails.class);
        configurationBuilder.addModelClasses(NotificationDetails.class);
        ActiveAndroid.initialize(configurationBuilder.create());
    }

    public static void saveConfig(AppConfiguration myobject) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(myobject);
            // The key is the class's toString, which retriveConfig must also use; commit writes
            // synchronously on the calling thread.
            sConfigPrefsEditor.putString(AppConfiguration.class.toString(), json);
            sConfigPrefsEditor.commit();
            Log.d(TAG, "AppConfiguration DETAILS STORED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppConfiguration retriveConfig() {
        AppConfiguration obj = null;
        try {
            Gson gson = new Gson();
            String json = sConfigPrefs.getString(AppConfiguration.class.toString(), "");
            // A missing key yields "", for which Gson returns null, so the check below turns a
            // missing or empty entry into a default AppConfiguration; malformed JSON gets the same
            // default through the catch.
            obj = gson.fromJson(json, AppConfiguration.class);
            if (obj == null) {
                obj = new AppConfiguration();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            obj = new AppConfiguration();
        }
        return obj;
    }
}
