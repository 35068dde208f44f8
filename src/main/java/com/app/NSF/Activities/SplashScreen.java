/*
 * Gates app launch on a server version check, then sends the user to login or to the web app.
 * onResume posts the installed build to the version endpoint in a background task.
 * getUpdateAlertData parses the reply into updateType, maxSkipCount and maxIntervalHour, then
 * hands the latest build to ForceUpdateChecker, with this activity registered as its listener
 * through onUpdateNeeded and NoUpdateNeeded. onUpdateNeeded chooses a forced dialog, a skippable
 * dialog or no dialog, using snooze state that ForceUpdateChecker stores. A failed request or a
 * failed parse falls back to setMainIntent.
 */
package com.app.NSF.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.app.NSF.Constants.Constants;
import com.app.NSF.R;
import com.app.NSF.utils.DevicePreferences;
import com.app.NSF.utils.ForceUpdateChecker;
import com.app.NSF.utils.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity implements ForceUpdateChecker.OnUpdateNeededListener {
    private Intent mainIntent;
    private ForceUpdateChecker forceUpdateChecker;
    private AlertDialog alertUpdateDialog = null;
    /**
     * Empty until a successful reply sets it. It holds the server's integer as a string so
     * onUpdateNeeded can compare it with "1", "2" and "3".
     */
    private String updateType = "";
    /**
     * These defaults apply when the reply omits maxSkipCount or reminderInterval: one skip and no
     * hour interval, which puts update type 3 in count-only mode.
     */
    private int maxSkipCount = 1;
    private int maxIntervalHour = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide Status Bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // The activity serves as both the context and the update listener for the checker.
        forceUpdateChecker = new ForceUpdateChecker(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the store or another screen repeats the
        // version check. When offline, the check is skipped and the launch continues directly.
        if (Utility.isInternetConnected(getApplicationContext())) {
            // Clears a leftover no-network dialog so it does not sit over the outcome of the new
            // check.
            if (alertUpdateDialog != null && alertUpdateDialog.isShowing()) {
                alertUpdateDialog.dismiss();
            }
            GetAppVersionUpdate appUpdate = new GetAppVersionUpdate();
            appUpdate.execute();
        } else {
            setMainIntent();
        }

    }

    /**
     * Builds the web app's redirect address from values saved in DevicePreferences, plus an
     * isOnline flag of 1 or 0 read at call time. It then opens the address in ShowWebView through
     * ConnectNSF.
     */
    private void createWrapperURL() {
        ConnectNSF.getInstance(this).connect(
                Constants.BIND_URL
                        + "#/redirect?pseq="
                        + DevicePreferences.getKey(this.getApplicationContext(), "profileseq")
                        + "&ctype="
                        + DevicePreferences.getKey(this.getApplicationContext(), "custype")
                        + "&cuoSeq="
                        + DevicePreferences.getKey(this.getApplicationContext(), "cuoseq")
                        + "&coclSeq="
                        + DevicePreferences.getKey(this.getApplicationContext(), "coclseq")
                        + "&uname="
                        + DevicePreferences.getKey(this.getApplicationContext(), "username")
                        + "&useq="
                        + DevicePreferences.getKey(this.getApplicationContext(), "seq")
                        + "&authToken="
                        + DevicePreferences.getKey(this.getApplicationContext(), "download_access_token")
                        + "&isOnline="
                        + (Utility.isInternetConnected(getApplicationContext()) ? 1 : 0)
                        + "&DEVICE_ID="
                        + DevicePreferences.getKey(this.getApplicationContext(), "imei")
                        + "&lang="
                        + DevicePreferences.getKey(this.getApplicationContext(), "language")
                        + "&rf="
                        + DevicePreferences.getKey(this.getApplicationContext(), "refresh_token")
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Retry dialog that cannot be cancelled. On retry it checks for a network that is active,
     * available and connected, then opens the wrapper URL. Otherwise it dismisses itself and shows
     * a fresh copy, so the user stays here until a network appears.
     */
    public void showNetworkAlert(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet_message).setCancelable(false)
                .setPositiveButton(R.string.str_btn_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectivityManager connectivity = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivity.getActiveNetworkInfo() != null
                                        && connectivity.getActiveNetworkInfo().isAvailable()
                                        && connectivity.getActiveNetworkInfo().isConnected()) {
                                    createWrapperURL();
                                } else {
                                    dialog.dismiss();
                                    showNetworkAlert(context);
                                }
                            }
                        }).show();
    }

    /**
     * A non-static inner task, so it can reach forceUpdateChecker and the activity's methods. The
     * request runs in doInBackground, and the reply is handled on the main thread in
     * onPostExecute.
     */
    public class GetAppVersionUpdate extends AsyncTask<Void, Void, String> {

        public static final String REQUEST_METHOD = "POST";
        /**
         * Both timeouts are in milliseconds, 50 seconds each.
         */
        public static final int READ_TIMEOUT = 50000;
        public static final int CONNECTION_TIMEOUT = 50000;

        @Override
        protected String doInBackground(Void... params) {

            String result = "";

            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(Constants.APP_VERSION_URL);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod(REQUEST_METHOD);
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);

                urlConnection.setDoInput(true);
                // Output is enabled so the JSON body can be written after connecting.
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                urlConnection.connect();

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // The body is an object holding the installed build version under buildVersion and
                // the fixed platform name, written as its raw string.
                JSONObject postParams = new JSONObject();
                postParams.put("buildVersion", forceUpdateChecker.getAppVersion(SplashScreen.this));
                postParams.put("platform", "ANDROID");
                os.writeBytes(postParams.toString());
                os.flush();
                os.close();

                // getInputStream throws IOException on an HTTP error status, which is caught
                // below. An error reply therefore yields an empty result rather than its body.
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // Lines are joined with no separator, which does not affect a JSON body.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                reader.close();
                streamReader.close();
                result = stringBuilder.toString();

            } catch (IOException e) {
                // On either failure result stays "", which getUpdateAlertData treats as having no
                // update data.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result", result);
            getUpdateAlertData(result);
        }
    }

    /**
     * Interprets the version reply. Each of these goes to setMainIntent: an empty body, the
     * literal "null", a success flag of false, or a missing required field or other parse error.
     * On success it stores the update rules in fields for onUpdateNeeded, then passes the latest
     * build and message to forceUpdateChecker.check.
     */
    private void getUpdateAlertData(String alertData) {
        try {
            if (TextUtils.isEmpty(alertData) || alertData.equalsIgnoreCase("null")) {
                setMainIntent();
            } else {
                JSONObject jsonObject = new JSONObject(alertData);
                // getBoolean throws when "success" is absent or not a boolean, and the catch below
                // turns that into a normal launch.
                boolean isSuccess = jsonObject.getBoolean("success");
                if (isSuccess) {
                    String message = "";
                    // updateType is required, and a reply of updateType 3 becomes "3".
                    updateType = String.valueOf(jsonObject.getInt("updateType"));
                    if (jsonObject.has("maxSkipCount"))
                        maxSkipCount = jsonObject.getInt("maxSkipCount");
                    if (jsonObject.has("reminderInterval"))
                        maxIntervalHour = jsonObject.getInt("reminderInterval");
                    // Fallback build name used when the reply has no buildNo.
                    String latestVersionName = "0.0";
                    if (jsonObject.has("buildNo"))
                        latestVersionName = jsonObject.getString("buildNo");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    // String.valueOf of an int is never empty, so only an empty buildNo string
                    // from the server skips the check here.
                    if (!TextUtils.isEmpty(latestVersionName) && !TextUtils.isEmpty(updateType)) {
                        // Recreates the checker if the field is unset, so check can still be
                        // called.
                        if (forceUpdateChecker == null)
                            forceUpdateChecker = new ForceUpdateChecker(this, this);
                        // Default text used when the server sends no message or an empty one.
                        message = TextUtils.isEmpty(message) ? "A new version of ExampleApp is available.\nPlease update to latest version now." : message;
                        forceUpdateChecker.check(latestVersionName, message);
                    } else {
                        setMainIntent();
                    }
                } else {
                    setMainIntent();
                }
            }
        } catch (Exception e) {
            setMainIntent();
        }
    }

    /**
     * Decides where to go after the splash. A saved LoginStatus of true finishes this screen and
     * opens the web app through createWrapperURL. Any other value starts LoginActivity and
     * finishes.
     */
    private void setMainIntent() {

        if (DevicePreferences.getBoolean(getApplicationContext(), "LoginStatus")) {
            if (Utility.isInternetConnected(this)) {
                finish();
                createWrapperURL();
            } else {
                finish();
                createWrapperURL();
            }
        } else {
            mainIntent = new Intent(this, LoginActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Same retry loop as showNetworkAlert, but success reruns the version check. The early return
     * stops a second dialog from stacking while one is showing, and the field lets onResume
     * dismiss it.
     */
    public void showUpdateNetworkAlert(final Context context) {
        if (alertUpdateDialog != null && alertUpdateDialog.isShowing())
            return;

        alertUpdateDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet_message).setCancelable(false)
                .setPositiveButton(R.string.str_btn_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectivityManager connectivity = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivity.getActiveNetworkInfo() != null
                                        && connectivity.getActiveNetworkInfo().isAvailable()
                                        && connectivity.getActiveNetworkInfo().isConnected()) {
                                    dialog.dismiss();
                                    GetAppVersionUpdate appUpdate = new GetAppVersionUpdate();
                                    appUpdate.execute();
                                } else {
                                    dialog.dismiss();
                                    showUpdateNetworkAlert(context);
                                }
                            }
                        }).show();
    }

    @Override
    public void onUpdateNeeded(String message) {
        try {
            if (TextUtils.isEmpty(updateType)) {
                setMainIntent();
            } else {
                if (updateType.equalsIgnoreCase("1")) {
                    ForceUpdateChecker.resetUpdateSnoozeValues(this);
                    forceUpdate(message);
                } else if (updateType.equalsIgnoreCase("2")) {
                    ForceUpdateChecker.resetUpdateSnoozeValues(this);
                    optionalSnoozeLaunchUpdate("Next time", message);
                } else if (updateType.equalsIgnoreCase("3")) {
                    // Count mode allows skipping until the stored snooze count reaches
                    // maxSkipCount. With maxSkipCount 2, counts 0 and 1 show the skippable dialog
                    // and a count of 2 forces the update.
                    if (maxSkipCount > 0 && maxIntervalHour == 0) {
                        if(ForceUpdateChecker.getSnoozeCount(this) >= maxSkipCount){
                            forceUpdate(message);
                        } else if (ForceUpdateChecker.getSnoozeCount(this) < maxSkipCount) {
                            optionalSnoozeLaunchUpdate("Next time", message);
                        } else {
                            setMainIntent();
                        }
                    } else if (maxSkipCount > 0 && maxIntervalHour > 0) {
                        if (ForceUpdateChecker.getFrequencySnoozeCount(this) >= maxSkipCount && ForceUpdateChecker.getHoursSinceLastCheck(this) >= maxIntervalHour) {
                            forceUpdate(message);
                        } else if (ForceUpdateChecker.getLastVerificationDate(this) == 0) {
                            optionalSnoozeLaunchUpdate("Next time", message);
                        } else if (ForceUpdateChecker.getHoursSinceLastCheck(this) >= maxIntervalHour) {
                            optionalSnoozeLaunchUpdate("Next time", message);
                        } else {
                            setMainIntent();
                        }
                    } else {
                        forceUpdate(message);
                    }
                } else {
                    forceUpdate(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setMainIntent();
        }
    }

    /**
     * Both buttons record the skip through updateSnoozeVerification, so choosing Update also
     * counts toward the limits. Update opens the store and closes the splash, while the negative
     * button continues the normal launch.
     */
    private void optionalSnoozeLaunchUpdate(final String negativeString, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this)
                .setTitle("Update Available")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSnoozeVerification();
                        openPlayStore();
                        finish();
                    }
                })
                .setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateSnoozeVerification();
                        setMainIntent();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Records a skip only for update type 3, in the way that matches the mode. Count mode stores a
     * snooze count, interval-only mode stores the check time, and when both limits are set it
     * stores a frequency count and the check time.
     */
    private void updateSnoozeVerification() {
        if (updateType.equalsIgnoreCase("3")) {
            if (maxSkipCount > 0 && maxIntervalHour == 0) {
                ForceUpdateChecker.setSnoozeCount(this);
            } else if (maxSkipCount == 0 && maxIntervalHour > 0) {
                ForceUpdateChecker.setLastVerificationDate(this);
            } else if (maxSkipCount > 0 && maxIntervalHour > 0) {
                ForceUpdateChecker.setPreferencesFrequencySnoozeCount(this);
                ForceUpdateChecker.setLastVerificationDate(this);
            }
        }
    }

    /**
     * The dialog has no negative button and cannot be cancelled, so the only way out is the store.
     * The splash finishes after launching it.
     */
    private void forceUpdate(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this)
                .setTitle("Update Available")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore();
                        finish();
                    }
                }).show();
    }

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app's market scheme first; if no app handles it, the
            // ActivityNotFoundException falls back to the store's web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void NoUpdateNeeded() {
        ForceUpdateChecker.resetUpdateSnoozeValues(this);
        setMainIntent();
    }
}
