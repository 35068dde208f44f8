/*
 * Shows the terms page in a WebView behind a progress dialog. onCreate shows the dialog,
 * CreateWebView loads the page and configures the view, and startWebView installs the clients. The
 * chrome client closes the dialog and reveals the view when loading reaches 100 percent. The view
 * client keeps links in the view unless they contain "ExternalLinks".
 */
package com.app.NSF.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.NSF.R;

public class TermsandCondition extends Activity {

    private WebView mWebView;
    private ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsandcondition);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        CreateWebView();

        startWebView();

    }

    private void startWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Addresses containing this text open in an outside app via ACTION_VIEW, and all
                // others load in this same view. Both branches return true, so the WebView never
                // handles the navigation itself.
                if (url.contains("ExternalLinks")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, and only a full load closes the dialog. The
                // isFinishing check skips dismissing while the activity is closing, but the view
                // is still made visible.
                if (progress == 100) {
                    if (progressDialog != null
                            && TermsandCondition.this != null) {
                        if (!TermsandCondition.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void CreateWebView() {

        mWebView = findViewById(R.id.terms);
        mWebView.loadUrl("https://webapps.example/cusweb/terms.html");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setVerticalScrollBarEnabled(false);
        // Reports a desktop browser user agent in place of the WebView default.
        mWebView.getSettings()
                .setUserAgentString(
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:22.0) Gecko/20130328 Firefox/22.0");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        // Keeps the screen awake while this view is shown.
        mWebView.setKeepScreenOn(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setFitsSystemWindows(true);

    }

}
