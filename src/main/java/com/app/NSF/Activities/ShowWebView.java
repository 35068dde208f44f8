package com.app.NSF.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.NSF.R;
import com.app.NSF.utils.DownloadUtil;

/**
 * The portal: shows the URL that ConnectNSF hands over, and lets the page save documents through
 * the DownloadUtil JavaScript interface.
 */
public class ShowWebView extends Activity {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new DownloadUtil(this), "DownloadUtil");
        mWebView.loadUrl(getIntent().getStringExtra(ConnectNSF.URL_TO_LOAD));
    }
}
