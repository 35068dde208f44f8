package com.app.NSF.Activities;

import android.content.Context;
import android.content.Intent;

public class ConnectNSF {
    public static ConnectNSF connection;
    private Context context;
    public static String URL_TO_LOAD = "URL_TO_LOAD";

    public ConnectNSF(Context context) {
        this.context = context;
    }

    public static ConnectNSF getInstance(Context context) {
        if (connection == null) {
            connection = new ConnectNSF(context);
        }
        return connection;
    }

    public void connect(String URL_TO_LOAD) {
        callIntent(URL_TO_LOAD);
    }

    private void callIntent(String URL_TO_LOAD) {
        Intent intent = new Intent(context, ShowWebView.class);
        intent.putExtra(ConnectNSF.URL_TO_LOAD, URL_TO_LOAD);
        context.startActivity(intent);
    }
}
