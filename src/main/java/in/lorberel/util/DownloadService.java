/*
 * Downloads a CSV data sheet in a background IntentService and turns it into stored app
 * configuration and news rows. Each URL in MyApplication.DATA_URLS is tried in order until one
 * answers HTTP 200, and if the last one throws, the file is fetched from the S3 bucket through the
 * AWS client instead. Rows 1 to 25 fill an AppConfiguration that is saved to shared preferences
 * through MyApplication.saveConfig, and every later row becomes a NewsDetails record saved to the
 * database. Failures along the way are gathered as text in sbErrors and sent in one report through
 * Helper.devSupport when that text is longer than five characters.
 */
package in.lorberel.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;

import in.lorberel.News.R;
import in.lorberel.model.AppConfiguration;
import in.lorberel.model.DevSupport;
import in.lorberel.model.NewsDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * Collects one entry per failed URL or parse failure during a single run; it is reset at the
     * start of each intent so reports do not carry over between runs.
     */
    String sbErrors = "";
    /**
     * Replaced by the stored config when the intent starts; only its pool ID is used, for the
     * error report, so it holds what an earlier run saved rather than the rows parsed in this run.
     */
    AppConfiguration mAppConfig = new AppConfiguration();

    public DownloadService() {
        // IntentService runs onHandleIntent on one worker thread named after this class, handling
        // intents one at a time.
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        mAppConfig = MyApplication.retriveConfig();
        sbErrors = "";
        Log.d(TAG, "Service Started!");
        try {
            // Stays null unless a URL answers 200 or the S3 fallback returns content; if it is
            // still null after the loop, building the reader below throws and the outer catch
            // records it as a parse error.
            InputStream in = null;
            // Incremented once per line read, so it equals the 1-based row number of the current
            // line.
            int count = 0;
            for (String url : MyApplication.DATA_URLS) {
                try {
                    SSLContext sslcontext = SSLContext.getInstance("TLS");

                    // Null arguments make the context use the platform's default key managers,
                    // trust managers and random source.
                    sslcontext.init(null, null, null);
                    SSLSocketFactory NoSSLv3Factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());

                    // This becomes the process-wide default for HttpsURLConnection, so it also
                    // applies to connections opened elsewhere; any setup exception is only printed
                    // and the download still goes ahead.
                    HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // The literal token "replace" in each URL is swapped for the app_id string
                    // resource; a URL without the token is used unchanged.
                    HttpURLConnection myConn = (HttpURLConnection) new URL(url.replace("replace",
                            Helper.getString(R.string.app_id, this))).openConnection();
                    myConn.connect();
                    if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = myConn.getInputStream();
                        if (in != null) {
                            Log.e("WORKING_IMAGE", url);
                            // Stops at the first URL that yields a stream; the connection is left
                            // open because the reader below consumes this stream.
                            break;
                        } else {
                            sbErrors += url + " Server returned HTTP " + myConn.getResponseCode()
                                    + " " + myConn.getResponseMessage().toString() + "\n";
                        }
                    } else {
                        sbErrors += url + " Server returned HTTP " + myConn.getResponseCode()
                                + " " + myConn.getResponseMessage().toString() + "\n";
                        // After the status is recorded, the connection is closed and the loop
                        // moves on to the next URL.
                        myConn.disconnect();
                    }

                } catch (Exception e) {
                    // The message and full stack trace are recorded, and unless the S3 branch
                    // below throws, the loop continues with the next URL.
                    sbErrors += url + " Response: " + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()) + "\n";
                    e.printStackTrace();

                    // The last URL is the S3 copy; on failure fetch it through the authenticated S3 client
                    if (url.equals(MyApplication.DATA_URLS[4])) {
                        AmazonS3 s3Client = new AmazonS3Client(
                                new CognitoCachingCredentialsProvider(
                                        this,
                                        "us-east-1:IDENTITY_POOL_ID_PLACEHOLDER", // Identity Pool ID
                                        Regions.US_EAST_1 // Region
                                ));

                        GetObjectRequest pcRequest = new GetObjectRequest("lorberel",
                                "KR_NEWS_DATA/" + getApplicationContext().getPackageName().split("\\.")[2] + ".csv");

                        in = s3Client.getObject(pcRequest).getObjectContent();
                    }
                }

            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            String line;
            AppConfiguration mConfig = new AppConfiguration();
            while ((line = reader.readLine()) != null) {
                // All double quotes are stripped before splitting on commas, so a comma inside a
                // quoted field still splits it; the migration message in row 19 carries its commas
                // as %2C and decodes them.
                line = line.replaceAll("\"", "");
                count++;
                // The first 25 rows hold app configuration, the rest are news records
                if (count < 26) {
                    // Only rows 3, 7, 11, 15, 19 and 23 are read, and columns 0, 1 and 4 are never
                    // used in them. Each row has its own try, so a short row keeps the setters
                    // that ran before the index error and parsing goes on.
                    if (count == 3) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setAddType(cols[2]);
                            mConfig.setLiveSupportNumber(cols[3]);
                            mConfig.setEnableFBBanner(cols[5]);
                            mConfig.setEnableInterstitial(cols[6]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (count == 7) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setgBannerId(cols[2]);
                            mConfig.setgInterstitialId(cols[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (count == 11) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setfBannerId(cols[2]);
                            mConfig.setfInterstitialId(cols[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (count == 15) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setShowNotification(cols[2]);
                            mConfig.setNotificationTitile(cols[3]);
                            mConfig.setNotificationMessage(cols[5]);
                            mConfig.setNotificationButtonText(cols[6]);
                            mConfig.setNotificationActionURL(cols[7]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (count == 19) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setNewAppPackage(cols[2]);
                            mConfig.setMigrationMessage(cols[3].replace("%2C", ","));
                            // The first save happens after row 19, so a file shorter than 19 rows
                            // never replaces the stored config.
                            MyApplication.saveConfig(mConfig);
                            Log.e("CONFIG", mConfig.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (count == 23) {
                        try {
                            String[] cols = line.split(",");
                            mConfig.setPoolID(cols[2]);
                            mConfig.setApplicationARN(cols[3]);
                            mConfig.setDeveloperARN(cols[5]);
                            // Saved again with the pool and ARN values; the catch also saves, so
                            // any row-23 columns set before a failure are kept.
                            MyApplication.saveConfig(mConfig);
                            Log.e("CONFIG", mConfig.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.saveConfig(mConfig);
                        }
                    }
                } else {
                    // From row 26 on, each line is one news record: columns 0 and 8 must parse as
                    // integers and columns 1 to 7 are passed as text.
                    String[] myColumn = line.split(",");

                    Log.d("NEWS RECORD", line);
                    try {
                        // An empty first column, as on a blank line, skips the row without any
                        // error.
                        if (!myColumn[0].equals("") && myColumn[0].length() != 0) {
                            // Each record gets a new random ten-digit ID from generateUid, so the
                            // same sheet downloaded twice yields records with different IDs.
                            NewsDetails mNewsDtls = new NewsDetails(
                                    Integer.parseInt(myColumn[0]),
                                    myColumn[1],
                                    myColumn[2],
                                    myColumn[3],
                                    myColumn[4],
                                    myColumn[5],
                                    myColumn[6],
                                    myColumn[7],
                                    Integer.parseInt(myColumn[8]),
                                    "",
                                    generateUid(),
                                    false
                            );
                            Log.d("NEWS RECORD", mNewsDtls.toString());
                            // Saving needs the database set up in MyApplication.initializeDB,
                            // where NewsDetails is registered.
                            mNewsDtls.save();
                        }
                    } catch (NumberFormatException e) {
                        // A bad row is logged with its row number and skipped; parsing continues
                        // with the next line and nothing is added to sbErrors.
                        Log.e("www.news-vendor.example", "Failed At Number Format " + count);
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("www.news-vendor.example", "Failed At Index Out " + count);
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e("www.news-vendor.example", "Failed At Other " + count);
                        e.printStackTrace();
                    }
                }

            }
            reader.close();
        } catch (IOException e) {
            sbErrors += "Parse Response: " + e.getMessage() + "\n";
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            // Index errors that escape the inner handlers, such as from an S3 key built from a
            // short package name, are only printed and not reported.
            e.printStackTrace();
        } catch (Exception e) {
            sbErrors += "Parse Response: " + e.getMessage() + "\n";
            e.printStackTrace();
        }

        // Every entry appended above includes a URL or the "Parse Response" prefix, so any
        // recorded failure passes this threshold and triggers a report.
        if (sbErrors.length() > 5) {
            Helper.devSupport(this, new DevSupport(Helper.getString(R.string.app_name, this), "DOWNLOAD_SERVICE", sbErrors,
                    System.currentTimeMillis() + "", "", "", mAppConfig.getPoolID()));
        }
        Log.d(TAG, "Service Stopping!");
        this.stopSelf();
    }

    private String generateUid() {
        long min = 1000000000;
        // Math.random gives a value in [0, 1), so the result lies from 1000000000 to 9999999999
        // and always has ten digits; e.g. 0.5 gives 4500000000 + 1000000000 = 5500000000.
        // Uniqueness is not checked.
        long mUid = (long) Math.floor(Math.random() * 9000000000L) + min;
        return String.valueOf(mUid);
    }

}
