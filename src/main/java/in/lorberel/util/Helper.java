package in.lorberel.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.Gson;

import in.lorberel.News.R;
import in.lorberel.model.DevSupport;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Static helpers for resources, messages, connectivity and error reports.
 */
public final class Helper {
    private static final String TAG = "Helper";

    private Helper() {
    }

    public static String getString(int id, Context ctx) {
        return ctx.getString(id);
    }

    public static int getColor(int id, Context ctx) {
        return ContextCompat.getColor(ctx, id);
    }

    public static void showToast(Context ctx, String message, int duration) {
        Toast.makeText(ctx, message, duration).show();
    }

    /**
     * An alert with one OK button, which runs onOk when it is not null.
     */
    public static void showAlert(Context ctx, String title, String message, Runnable onOk) {
        showAlertWithInput(ctx, title, message, onOk, "OK", null);
    }

    /**
     * A dialog whose positive button runs onPositive and whose negative button, shown when it has a
     * text, only closes it.
     */
    public static void showAlertWithInput(Context ctx, String title, String message, final Runnable onPositive,
                                          String positive, String negative) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    /**
     * A snackbar on the activity's content; a duration of 0 is Snackbar.LENGTH_LONG, any other is
     * in milliseconds. The action shows only when a listener is given.
     */
    public static void showSnackBar(Context ctx, String text, View.OnClickListener action, String actionText, long duration) {
        View root = ((Activity) ctx).findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(root, text, duration == 0 ? Snackbar.LENGTH_LONG : (int) duration);
        if (action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
    }

    public static View.OnClickListener switchToWirelessSettings(final Context ctx) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        };
    }

    public static boolean isConnectedToInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends the report as JSON to DEV_SUPPORT/ in the bucket that DownloadService reads, on a
     * background thread, with Cognito credentials of the report's pool id. A failure is logged.
     */
    public static void devSupport(Context ctx, final DevSupport report) {
        final Context appCtx = ctx.getApplicationContext();
        final String json = new Gson().toJson(report);
        Log.e(TAG, "DevSupport report: " + json);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AmazonS3Client s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(
                            appCtx, report.getmPoolId(), Regions.US_EAST_1));
                    byte[] body = json.getBytes(Charset.forName("UTF-8"));
                    ObjectMetadata metadata = new ObjectMetadata();
                    metadata.setContentType("application/json");
                    metadata.setContentLength(body.length);
                    s3Client.putObject("lorberel", "DEV_SUPPORT/" + report.getmAppName() + "_" + report.getmType()
                            + "_" + report.getmTime() + ".json", new ByteArrayInputStream(body), metadata);
                } catch (Throwable t) {
                    Log.e(TAG, "DevSupport report not sent: " + t);
                }
            }
        }).start();
    }

    /**
     * Makes the default uncaught-exception handler send a report with the tag and stack trace, then
     * hand the exception on to the handler it replaced. A screen that registers again replaces the
     * app's handler instead of wrapping it, so no chain grows.
     */
    public static void registerErroHandler(Context ctx, String tag) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = current instanceof ErrorHandler ? ((ErrorHandler) current).mPrevious : current;
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(ctx.getApplicationContext(), tag, previous));
    }

    private static final class ErrorHandler implements Thread.UncaughtExceptionHandler {
        private final Context mCtx;
        private final String mTag;
        private final Thread.UncaughtExceptionHandler mPrevious;

        ErrorHandler(Context ctx, String tag, Thread.UncaughtExceptionHandler previous) {
            mCtx = ctx;
            mTag = tag;
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                devSupport(mCtx, new DevSupport(getString(R.string.app_name, mCtx), "CRASH",
                        mTag + "\n" + trace, System.currentTimeMillis() + "", "", "",
                        MyApplication.retriveConfig().getPoolID()));
            } catch (Throwable t) {
                Log.e(TAG, "Crash report failed: " + t);
            }
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, e);
            }
        }
    }
}
