/*
 * Lets a signed-in user pick one of the owner accounts passed in through the launching intent,
 * then trades that choice for access and refresh tokens and opens a redirect link that carries the
 * account's identifiers. On creation it posts for the list of languages, and a language selected
 * in the spinner then posts for translated labels that rename the screen's texts and the account
 * prompt. The account spinner records the chosen position in mAccount, the button starts
 * GetAccessToken, and a successful token reply leads to createWrapperURL, which saves the row's
 * fields to DevicePreferences, connects and finishes the activity. The three tasks share the HTTP
 * client, the request and response fields and the progress dialog field.
 */
package com.app.NSF.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.NSF.Constants.Constants;
import com.app.NSF.R;
import com.app.NSF.utils.DevicePreferences;
import com.app.NSF.utils.Utility;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseOwnerShipActivity extends Activity {

    /*************************************************
     * *********** DECLARE VARIABLE  *******************
     * ***********************************************
     */
    private HttpResponse response;
    /**
     * Built once in onCreate over httpParams and reused by every task for its POST.
     */
    private HttpClient mClient;
    /**
     * Each task assigns a new request here before sending it, and the reply lands in the shared
     * response field.
     */
    private HttpPost mPost;
    private HttpParams httpParams;

    /**
     * languageJSON is the body of the language request; labelJSON is the body of each label
     * request, and its "locale" key, once a language is selected, is also what createWrapperURL
     * reads as the chosen language.
     */
    private JSONObject languageJSON,labelJSON;
    private Spinner spinner_language,spinner_account;
    /**
     * Account spinner items: index 0 is the prompt text, followed by one NAME per row of
     * arrOwnerShip, so spinner position p maps to row p - 1.
     */
    private ArrayList<String> arrOwner = new ArrayList<String>();
    /**
     * Static, so it holds the last account spinner position across instances; createWrapperURL
     * turns it into a zero-based row index by subtracting one.
     */
    private static int mAccount ;

    private Button btn_account, btn_download;
    private TextView tv_nsf_online, tv_account_snippet;
    private ArrayAdapter<String> ownership_adapter;
    /**
     * arrOwnerShip rows come from the intent and are read for NAME, PROFILE_SEQ, CUS_TYPE,
     * CUO_SEQ, COCL_SEQ and CODE; arrLang rows hold LOCALE, DESCRIPTION and ORIENTATION from the
     * language service.
     */
    private ArrayList<HashMap<String, String>> arrOwnerShip, arrLang;
    /**
     * Worked out in onCreate; the requests in this class send the "imei" preference instead.
     */
    private String strIMEI;
    /**
     * Locale sent in the first language request.
     */
    private static String strLanguage = "en_US";
    /**
     * Display names for the language spinner, appended in the same order as arrLang.
     */
    private ArrayList<String> arrLanguage = new ArrayList<String>();
    /*************************************************
     * *********** VARIABLE DECLARATION ENDS *******************
     * ***********************************************
     */

    private ProgressDialog progressDialog;
    /**
     * Account spinner position read on the button press; GetAccessToken reads it on its worker
     * thread to pick the row.
     */
    private int position;
    /**
     * The arrOwnerShip row that GetAccessToken puts in its request body.
     */
    private HashMap<String, String> objSelected;
    /**
     * Shows a dialog that can't be cancelled and whose only button retries. When a network is up
     * the retry builds the redirect; otherwise it shows the same dialog again, so the user stays
     * here until connected.
     */
    public void showNetworkAlert(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet_message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_btn_retry,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Network check
                                ConnectivityManager conMgr = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                // A network counts as usable only when one is active, available
                                // and connected.
                                if (conMgr.getActiveNetworkInfo() != null
                                        && conMgr.getActiveNetworkInfo()
                                        .isAvailable()
                                        && conMgr.getActiveNetworkInfo()
                                        .isConnected()) {
                                    // mAccount still holds the spinner position, so the row chosen
                                    // before the alert is the one used.
                                    createWrapperURL();
                                } else {
                                    dialog.dismiss();
                                    // Recursing puts up a fresh dialog in place of the dismissed
                                    // one.
                                    showNetworkAlert(context);
                                }
                            }
                        });
        builder.show();
    }

    /*************************************************
     * ***********  BUTTON FUNCTIONALITY - ON CLICK LISTENERS STARTS *******************
     * **********************************************************************************
     */

    private View.OnClickListener OnAccountBtnCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the spinner directly rather than mAccount; position 0 is the prompt row, so
            // only a real account starts the token request.
            position = spinner_account.getSelectedItemPosition();
            if (position > 0) {
                // Executed with no JSONObject argument; the task builds its body from position.
                new GetAccessToken().execute();
            } else {
                // SELECT_ACCOUNT may already hold the translated prompt that FetchLabel wrote.
                Toast.makeText(ChooseOwnerShipActivity.this,Constants.SELECT_ACCOUNT, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Needs mAccount set to a spinner position of 1 or more and the tokens already stored by
     * GetAccessToken; it saves the chosen row's fields, builds the redirect link from
     * DevicePreferences and closes this screen.
     */
    private void createWrapperURL()
    {
        if (mAccount > 0) {

            // Example: with spinner items [prompt, A, B], picking B gives mAccount 2; after this
            // line it is 1, the index of B in arrOwnerShip.
            mAccount = mAccount - 1;
            btn_account.setBackgroundResource(R.drawable.account_button_animation);

            String profile_seq = arrOwnerShip.get(mAccount)
                    .get("PROFILE_SEQ");
            String cus_type = arrOwnerShip.get(mAccount).get("CUS_TYPE");
            String cuo_seq = arrOwnerShip.get(mAccount).get("CUO_SEQ");
            String coclseq = arrOwnerShip.get(mAccount).get("COCL_SEQ");
            String code = arrOwnerShip.get(mAccount).get("CODE");

            // The link below reads these values back from DevicePreferences instead of the local
            // variables, so they must be stored first.
            DevicePreferences.addKey(getApplicationContext(), "profileseq", profile_seq);
            DevicePreferences.addKey(getApplicationContext(), "custype", cus_type);
            DevicePreferences.addKey(getApplicationContext(), "cuoseq", cuo_seq);
            DevicePreferences.addKey(getApplicationContext(), "coclseq", coclseq);
            DevicePreferences.addKey(getApplicationContext(), "code", code);


            DevicePreferences.addKey(getApplicationContext(), "LoginStatus",
                    true);

            // Default used when labelJSON has no "locale" yet, because no language was selected;
            // getString then throws and the catch keeps en_US.
            String language = "en_US";
            try {
                language = labelJSON.getString("locale");
                Log.d("language",language);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DevicePreferences.addKey(getApplicationContext(), "language", language);

            // Query values go into the link as stored: username, seq, imei and code come from
            // preferences, the two tokens from GetAccessToken, and isOnline is 1 or 0 as measured
            // while the link is built.
            ConnectNSF.getInstance(this).connect(
                    Constants.BIND_URL+"#/redirect?pseq=" +
                            DevicePreferences.getKey(getApplicationContext(), "profileseq")
                            + "&ctype=" +
                            DevicePreferences.getKey(getApplicationContext(), "custype")
                            + "&cuoSeq=" +
                            DevicePreferences.getKey(getApplicationContext(), "cuoseq")
                            + "&coclSeq=" +
                            DevicePreferences.getKey(getApplicationContext(), "coclseq")
                            + "&uname=" +
                            DevicePreferences.getKey(getApplicationContext(), "username")
                            + "&useq=" +
                            DevicePreferences.getKey(getApplicationContext(), "seq")
                            + "&authToken=" +
                            DevicePreferences.getKey(getApplicationContext(), "download_access_token")
                            + "&isOnline=" +
                            (Utility.isInternetConnected(getApplicationContext()) ? 1 : 0)
                            + "&deviceId=" +
                            DevicePreferences.getKey(getApplicationContext(), "imei")
                            + "&lang=" + language+ "&ccode=" + DevicePreferences.getKey(getApplicationContext(), "code")
                            + "&rf=" + DevicePreferences.getKey(getApplicationContext(), "refresh_token"));

            // Closing after the hand-off means Back does not return to the account chooser.
            finish();

        } else {
            // If Owner Account empty
            Toast.makeText(ChooseOwnerShipActivity.this,
                    getString(R.string.owner_account_empty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*************************************************
     * ***********  BUTTON FUNCTIONALITY - ON CLICK LISTENERS ENDS *******************
     * **********************************************************************************
     */

    /*************************************************
     * ***********  LOCAL METHODS STARTS   *******************
     * **********************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_owner_ship);

        // The client and both JSON bodies must exist before GetLanguage, which writes into
        // languageJSON and starts a task that uses mClient.
        httpParams = new BasicHttpParams();
        languageJSON = new JSONObject();
        labelJSON = new JSONObject();
        mClient = new DefaultHttpClient(httpParams);

        // Views are looked up before InitListener attaches listeners to them.
        FindViews();
        InitListener();
        // Passes the static strLanguage as the locale for the first language list.
        GetLanguage(strLanguage);

        // The loop below needs this extra; when it is absent arrOwnerShip is null and size()
        // throws.
        arrOwnerShip = (ArrayList<HashMap<String, String>>) getIntent()
                .getSerializableExtra("arrOwner");

        // The prompt is added only at i == 0, so an empty list gives an empty spinner with no
        // prompt. Example: rows A and B give [prompt, A, B].
        for (int i = 0; i < arrOwnerShip.size(); i++) {
            if (i == 0)
                arrOwner.add(Constants.SELECT_ACCOUNT);
            arrOwner.add(arrOwnerShip.get(i).get("NAME"));
        }

        // FetchLabel later edits this same arrOwner list and notifies this adapter.
        ownership_adapter = new ArrayAdapter<String>(this,
                R.layout.owner_account_spinner_item, arrOwner );

        spinner_account.setAdapter(ownership_adapter);

        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId is queried again below; a null result switches to ANDROID_ID.
            strIMEI = tManager.getDeviceId();

            if (tManager.getDeviceId() != null) {
                strIMEI = tManager.getDeviceId();
            } else {
                strIMEI = Settings.Secure.getString(getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, leaves strIMEI with whatever was assigned before it.
            e.printStackTrace();
        }

    }



    /**
     * The parameter shadows the static field of the same name. Fills languageJSON with the stored
     * cuoseq and the given locale, then runs FetchLanguage; a JSONException is logged and no
     * request is sent.
     */
    private void GetLanguage(String strLanguage)
    {
        try {

            // Whatever cuoseq is already in DevicePreferences is sent; this screen writes it only
            // in createWrapperURL.
            languageJSON.put("cuoSeq", DevicePreferences.getKey(getApplicationContext(), "cuoseq"));
            languageJSON.put("locale", strLanguage);

            // create and call AsyncTask
            FetchLanguage fetch_language = new FetchLanguage();
            fetch_language.execute(languageJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after FindViews, since it attaches the button listener and both spinner listeners
     * to the found views.
     */
    private void InitListener() {

        btn_account.setOnClickListener(OnAccountBtnCL);

        spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Works because arrLang and the spinner items share positions.
                String strLng = arrLang.get(position).get("LOCALE");

                // Stores the literal string "language" under this key, not the selected locale.
                DevicePreferences.addKey(getApplicationContext(),
                        "RegisteredDeviceId", "language");
                try {

                    // labelJSON is reused and overwritten on each selection, so createWrapperURL
                    // sees the last locale chosen.
                    labelJSON.put("cuoSeq", DevicePreferences.getKey(
                            getApplicationContext(), "cuoseq"));
                    labelJSON.put("locale", strLng);

                    // create and call AsyncTask
                    FetchLabel fetch_label = new FetchLabel();
                    // Each selection starts a new FetchLabel, which shows its own progress dialog.
                    fetch_label.execute(labelJSON);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Log.e("mAccount", "" + position);
                // Keeps the raw position, including 0 for the prompt row.
                mAccount = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void FindViews() {

        tv_nsf_online = findViewById(R.id.tv_nsf_online);
        tv_account_snippet = findViewById(R.id.tv_account_snippet);
        spinner_language = findViewById(R.id.spinner_language);
        spinner_account = findViewById(R.id.spinner_account);
        btn_account = findViewById(R.id.btn_account);
        btn_download = findViewById(R.id.btn_download);
    }

    /**
     * Builds an App Indexing view action describing this page, marked as completed.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ChooseOwnerShip Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*************************************************
     * ***********  LOCAL METHODS ENDS   *******************
     * **********************************************************************************
     */


    /*************************************************
     * ***********  WEB SERVICE CALLS - ASYNCTASKS ***************************
     * ***********************************************
     */

    /* GET ACCESTOKEN */
    private class GetAccessToken extends AsyncTask<JSONObject, Void, String> {

        /**
         * Runs on the UI thread; the dialog goes into the shared progressDialog field, which
         * onPostExecute dismisses.
         */
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(ChooseOwnerShipActivity.this);

            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        /**
         * Ignores params and reads position and arrOwnerShip; returns the reply body, or "" when
         * encoding, protocol or I/O errors stop the request.
         */
        protected String doInBackground(JSONObject... params) {

            String message = "";
            mPost = new HttpPost(Constants.GET_ACCESS_TOKEN_URL);

            mPost.setHeader("Content-Type", "application/json");
            // deviceId comes from the "imei" preference, not from strIMEI.
            mPost.setHeader("deviceId", DevicePreferences.getKey(getApplicationContext(), "imei"));

            Log.d("IMEI", DevicePreferences.getKey(getApplicationContext(), "imei"));

            mPost.setHeader("User-Agent", "AndroidNSF");

            Log.d("User-Agent", "AndroidNSF");
            // Sends the stored "token" value as is, with no scheme prefix added.
            mPost.setHeader("Authorization",
                    DevicePreferences.getKey(getApplicationContext(), "token"));
            JSONObject obj = null;

            try {

                // Sends the cookie saved from an earlier reply; the reply below can replace it.
                mPost.setHeader("Cookie", DevicePreferences.getKey(getApplicationContext(), "Set-Cookie"));

                // When position is 0 the body stays the empty object {}.
                obj = new JSONObject();

                // The body carries the account row chosen on the button press (OnAccountBtnCL
                // starts this task only for a position above the prompt row).
                if (position > 0) {

                    // position - 1 turns the spinner position into the arrOwnerShip index.
                    objSelected = arrOwnerShip.get(position - 1);
                    // CUO_SEQ must be a decimal integer string; it goes out both as cuoSeq and
                    // newCuoSeq, with oldCuoSeq fixed at 0.
                    obj.put("cuoSeq", Integer.parseInt(objSelected.get("CUO_SEQ")
                            .toString()));
                    obj.put("user", DevicePreferences.getKey(getApplicationContext(), "username"));
                    obj.put("newCuoSeq", Integer.parseInt(objSelected.get("CUO_SEQ")
                            .toString()));
                    obj.put("oldCuoSeq", 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("Errrrrr------------>", "" + e);
            }

            try {

                // The body is encoded as UTF-8 to match the reader below.
                mPost.setEntity(new StringEntity(obj.toString(), "UTF-8"));
                response = mClient.execute(mPost);
                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                StringBuilder builder = new StringBuilder();

                String line = null;
                // readLine drops line breaks, so message is the body joined into one line.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                in.close();
                message = builder.toString();

                // The cookie is saved only when the reply carries exactly one Set-Cookie header;
                // zero or several leave the stored cookie unchanged.
                Header[] h = response.getHeaders("Set-Cookie");

                String session = null;
                if ((h != null) && (h.length == 1)) {
                    session = h[0].getValue();

                    DevicePreferences.addKey(getApplicationContext(), "Set-Cookie", session);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("------------------w>", "" + e);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.e("------------------we>", "" + e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("------------------r>", "" + e);
            }

            // Still "" if the request failed, which onPostExecute reports as server busy.
            return message;
        }

        /**
         * Runs on the UI thread, so it can dismiss the dialog, show toasts and move on to
         * createWrapperURL.
         */
        protected void onPostExecute(String message) {

            // doInBackground never returns null, so "" is the failure case here.
            if (message == null || message.equalsIgnoreCase("")) {

                progressDialog.dismiss();
                Toast.makeText(ChooseOwnerShipActivity.this, getString(R.string.server_busy), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                try {

                    // A literal "null" body closes the dialog with no message and no redirect.
                    if (!message.equalsIgnoreCase("null")) {

                        JSONObject json = new JSONObject(message);

                        // Both tokens must be present; a missing key throws, and the catch below
                        // tells the user instead of redirecting.
                        String strAccessToken = json
                                .getString("accessToken");
                        String refreshToken = json
                                .getString("refreshToken");

                        // Stored under the keys that createWrapperURL reads into authToken and rf.
                        DevicePreferences.addKey(getApplicationContext(),
                                "download_access_token", strAccessToken);
                        DevicePreferences.addKey(getApplicationContext(),
                                "refresh_token", refreshToken);


                        // Connectivity is checked again here because the redirect link reports the
                        // online state.
                        if(Utility.isInternetConnected(ChooseOwnerShipActivity.this)) {
                            createWrapperURL();
                        } else {
                            showNetworkAlert(ChooseOwnerShipActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChooseOwnerShipActivity.this, getString(R.string.authenticating_error_msg), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Posts the label request for the selected locale and writes the returned translations into
     * the screen's texts and the account prompt.
     */
    private class FetchLabel extends AsyncTask<JSONObject, Void, String> {

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(ChooseOwnerShipActivity.this);

            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            // Set after show, so Back can't dismiss the dialog while the request runs.
            progressDialog.setCancelable(false);
        }

        /**
         * params[0] is labelJSON as it stands when execute is called.
         */
        protected String doInBackground(JSONObject... params) {

            String message = "";
            try {
                mPost = new HttpPost(Constants.LABEL_URL);

                // The cookie preference may not be set yet, since only GetAccessToken writes it.
                mPost.setHeader("Cookie", DevicePreferences.getKey(getApplicationContext(), "Set-Cookie"));
                mPost.setHeader("Content-Type", "application/json; charset=utf-8");
                mPost.setHeader("Authorization",
                        DevicePreferences.getKey(getApplicationContext(), "token"));

                mPost.setEntity(new StringEntity(params[0].toString(), "UTF-8"));
                response = mClient.execute(mPost);

                InputStream in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                StringBuilder builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                in.close();
                message = builder.toString();
                Log.e("message", "" + message);
            } catch (Exception e) {
                // message is assigned only after the whole body is read, so any failure returns
                // "".
                response = null;
                e.printStackTrace();
            }

            return message;
        }

        protected void onPostExecute(String message) {

            // An empty result just closes the dialog; the user sees no error.
            if (message == null || message.equalsIgnoreCase("")) {

                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                try {

                    if (!message.equalsIgnoreCase("null")) {

                        JSONObject json = new JSONObject(message);

                        // A reply without "success" throws here and is caught below, leaving the
                        // texts unchanged.
                        if (json.getString("success").equalsIgnoreCase("true")) {

                            JSONArray jsonArray = json.getJSONArray("labels");

                            // Each label is copied into a KEY/VALUE map before the matching pass
                            // below.
                            ArrayList<HashMap<String, String>> arrLabel = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                HashMap<String, String> objPublic = new HashMap<String, String>();

                                JSONObject object = jsonArray.getJSONObject(i);
                                String KEY = object.getString("KEY");
                                String VALUE = object.getString("VALUE");

                                objPublic.put("KEY", KEY);
                                objPublic.put("VALUE", VALUE);
                                arrLabel.add(objPublic);

                            }
                            // Each label is compared case-insensitively against four known keys
                            // and other keys are skipped; a repeated key overwrites the text set
                            // by an earlier one.
                            for (int z = 0; z < arrLabel.size(); z++) {
                                if (arrLabel.get(z).get("KEY")
                                        .equalsIgnoreCase("LOGIN.WELCOME_HDR")) {
                                    tv_nsf_online.setText(arrLabel.get(z).get("VALUE"));
                                    Log.e("online",
                                            "" + arrLabel.get(z).get("VALUE"));
                                }

                                if (arrLabel.get(z).get("KEY")
                                        .equalsIgnoreCase("LOGIN.CHOOSE_ACCOUNT")) {
                                    tv_account_snippet.setText(arrLabel.get(z).get(
                                            "VALUE"));
                                    Log.e("tv_account_snippet",
                                            "" + arrLabel.get(z).get("VALUE"));
                                }

                                if (arrLabel.get(z).get("KEY")
                                        .equalsIgnoreCase("LOGIN.GO")) {
                                    btn_account.setText(arrLabel.get(z).get("VALUE"));
                                }

                                if (arrLabel.get(z).get("KEY")
                                        .equalsIgnoreCase("LOOKUPHDR.ACCOUNT")) {
                                    // Updating the shared constant also changes the toast shown
                                    // when the button is pressed on the prompt row.
                                    Constants.SELECT_ACCOUNT = arrLabel.get(z).get("VALUE");

                                    // Swapping index 0 keeps the prompt in place. With an empty
                                    // arrOwner, remove(0) throws and the catch below ends the
                                    // loop.
                                    arrOwner.remove(0);
                                    arrOwner.add(0, Constants.SELECT_ACCOUNT);
                                    spinner_account.postInvalidate();
                                    // Makes the spinner redraw with the new prompt text.
                                    ownership_adapter.notifyDataSetChanged();

                                    Log.e("tv_select_account",
                                            "" + arrLabel.get(z).get("VALUE"));
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; texts already applied stay.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the language request and fills the language spinner, then selects the stored locale,
     * which in turn leads to the label request.
     */
    private class FetchLanguage extends AsyncTask<JSONObject, Void, String> {

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(ChooseOwnerShipActivity.this);

            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        protected String doInBackground(JSONObject... params) {
            String message = "";
            try {
                mPost = new HttpPost(Constants.LANGUAGE_URL);

                mPost.setHeader("Content-Type", "application/json");
                mPost.setHeader("Authorization",
                        DevicePreferences.getKey(getApplicationContext(), "token"));

                // The body is encoded with the charset name "UTF8".
                mPost.setEntity(new StringEntity(params[0].toString(), "UTF8"));
                response = mClient.execute(mPost);

                InputStream in = response.getEntity().getContent();

                // The reply is decoded as ISO-8859-1, where the other tasks use UTF-8, through a
                // reader with an 8-character buffer.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, "iso-8859-1"), 8);

                StringBuilder builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                in.close();
                message = builder.toString();
            } catch (Exception e) {
                response = null;
                e.printStackTrace();
            }

            return message;
        }

        protected void onPostExecute(String message) {

            if (message == null || message.equalsIgnoreCase("")) {

                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                try {
                    // Logged before parsing so a reply that fails to parse still shows in the log.
                    Log.e("message", ": " + message);

                    if (!message.equalsIgnoreCase("null")) {

                        JSONObject json = new JSONObject(message);

                        if (json.getString("success").equalsIgnoreCase("true")) {

                            JSONArray jsonArray = json.getJSONArray("data");

                            // arrLang is rebuilt on each run, while arrLanguage is only appended
                            // to.
                            arrLang = new ArrayList<HashMap<String, String>>();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                HashMap<String, String> objPublic = new HashMap<String, String>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String LOCALE = object.getString("LOCALE");
                                String DESCRIPTION = object
                                        .getString("DESCRIPTION");
                                String ORIENTATION = object
                                        .getString("ORIENTATION");

                                objPublic.put("LOCALE", LOCALE);
                                objPublic.put("DESCRIPTION", DESCRIPTION);
                                objPublic.put("ORIENTATION", ORIENTATION);

                                arrLang.add(objPublic);
                                // arrLang and arrLanguage stay index-aligned; the spinner shows
                                // DESCRIPTION while arrLang supplies LOCALE for the same position.
                                arrLanguage.add(DESCRIPTION);
                            }

                            // The adapter shares arrLanguage, so the spinner shows the DESCRIPTION
                            // values in service order.
                            ArrayAdapter<String> language_adapter = new ArrayAdapter<String>(
                                    ChooseOwnerShipActivity.this,
                                    R.layout.owner_account_spinner_item,
                                    arrLanguage);

                            spinner_language.setAdapter(language_adapter);

                            // The "language" preference, written by createWrapperURL, picks the
                            // first selection; when it is null en_US is used.
                            String strLng = DevicePreferences.getKey(
                                    getApplicationContext(), "language");
                            Log.e("strLng", "" + strLng);

                            if (strLng == null) {
                                strLng = "en_US";
                                Log.e("strLng if", "" + "en_US");

                            } else {
                                Log.e("strLng else", "" + strLng);
                            }
                            // The loop does not stop at a match, so the last matching locale wins;
                            // with no match the spinner keeps position 0.
                            for (int j = 0; j < arrLang.size(); j++) {

                                Log.e("strLng j", "" + arrLang.get(j).get("LOCALE"));

                                if (arrLang.get(j).get("LOCALE").equalsIgnoreCase(strLng)) {
                                    // A selection reaches the language listener, which starts
                                    // FetchLabel for that locale.
                                    spinner_language.setSelection(j);
                                    DevicePreferences.addKey(getApplicationContext(),
                                            "RegisteredDeviceId", "language");

                                    Log.e("strLng selected", "" + arrLang.get(j).get("LOCALE"));

                                }

                            }
                        } else {
                            // A reply whose success isn't "true" hides the language spinner;
                            // account choice still works.
                            spinner_language.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged; the dialog was already dismissed above.
                    e.printStackTrace();
                }

            }
        }
    }

    /*************************************************
     * ***********  WEB SERVICE CALLS - ASYNCTASKS ENDS *******************
     * **********************************************************************************
     */
}
