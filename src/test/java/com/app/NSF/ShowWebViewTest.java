/*
 * Robolectric test of the portal web view. It opens ShowWebView on a URL and checks that this
 * exact URL was loaded. It then calls the DownloadUtil JavaScript interface the activity
 * registered, and checks the file saved under external storage.
 */
package com.app.NSF;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.app.NSF.Activities.ConnectNSF;
import com.app.NSF.Activities.ShowWebView;
import com.app.NSF.Constants.Constants;
import com.app.NSF.utils.DownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewTest {

    @Test
    public void showsTheGivenPageWhoseDownloadsAreSaved() throws Exception {
        Portal.start();
        // External storage is reported as mounted before the download is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebView.class)
                .putExtra(ConnectNSF.URL_TO_LOAD, Constants.BIND_URL + "#/redirect?pseq=11");
        WebView page = Portal.open(ShowWebView.class, intent).findViewById(R.id.webview);
        assertEquals(Constants.BIND_URL + "#/redirect?pseq=11", shadowOf(page).getLastLoadedUrl());

        // the page calls the interface on the WebView's own thread, as it would on a device
        final DownloadUtil download = (DownloadUtil) shadowOf(page).getJavascriptInterface("DownloadUtil");
        Thread bridge = new Thread(() -> download.downloadFile(Constants.BASE_URL + "api/download",
                "{\"document\":\"statement-2026.txt\"}"));
        bridge.start();
        // Joining means the test relies on downloadFile having written the whole file by the time
        // it returns.
        bridge.join();
        // The file lands in the NSF-Online folder under the name given in the JSON argument.
        File saved = new File(Environment.getExternalStorageDirectory(), "NSF-Online/statement-2026.txt");
        assertEquals("Statement of account 2026\nSmith Orchards, SO-501\nBalance: 1,250.00\n",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
