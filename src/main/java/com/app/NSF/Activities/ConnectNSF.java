/*
 * Opens a web view screen for a given address through one shared instance. getInstance creates it
 * on the first call and reuses it afterwards, and connect puts the address in an intent extra
 * keyed by URL_TO_LOAD for ShowWebView.
 */
package com.app.NSF.Activities;

import android.content.Context;
import android.content.Intent;

public class ConnectNSF {
    public static ConnectNSF connection;
    private Context context;
    public static String URL_TO_LOAD = "URL_TO_LOAD";

    public ConnectNSF(Context context) {
        // the application's context: this static instance outlives the activity that asks for it
        this.context = context.getApplicationContext();
    }

    public static ConnectNSF getInstance(Context context) {
        if (connection == null) {
            connection = new ConnectNSF(context);
        }
        return connection;
    }

    public void connect(String url) {
        callIntent(url);
    }

    private void callIntent(String url) {
        Intent intent = new Intent(context, ShowWebView.class);
        intent.putExtra(ConnectNSF.URL_TO_LOAD, url);
        // The intent is started from the application context, not from an activity, so it must be
        // launched in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
