/*
 * Downloads a file for web page script, since downloadFile is exposed through
 * @JavascriptInterface, and stores the response body in an NSF-Online directory. downloadFile
 * posts the given body to the URL, takes the file name from the Content-Disposition header or uses
 * "download.dat", then passes the entity to SaveToDevice, which picks the directory and streams
 * the bytes to disk. Errors never reach the caller: downloadFile prints them, and SaveToDevice
 * returns null.
 */
package com.app.NSF.utils;

import android.app.Activity;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadUtil {

    private Activity activity;

    public DownloadUtil(Activity a) {
        activity = a;
    }

    public String SaveToDevice(HttpEntity response, String filename) {
        File fileDir = null;
        try {

            // Without mounted external storage the directory goes under the data directory
            // instead.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //create new file directory object
                fileDir = new File(Environment.getDataDirectory()
                        + "/NSF-Online/");
            } else {
                fileDir = new File(
                        Environment.getExternalStorageDirectory()
                                + "/NSF-Online/");
            }
            if (!fileDir.exists()) {
                // mkdir makes only the NSF-Online level, so its parent must already exist.
                fileDir.mkdir();
            }

            // keep only the last path segment so the file stays inside fileDir
            File filepath = new File(fileDir, new File(filename).getName());

            // try-with-resources closes the output file even when reading the response fails.
            try (FileOutputStream outputStream = new FileOutputStream(filepath)) {



                InputStream inputStream = response.getContent();

                byte[] buffer = new byte[1024];
                int bytesRead = 0;


                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }

            }

        } catch (Exception ex) {
            // Any failure, including one partway through the copy, gives null instead of a path.
            return null;
        }
        // The directory path is returned, not the path of the saved file.
        return fileDir.getAbsolutePath();
    }

    /**
     * Runs the request on the calling thread and returns nothing, so the script gets no result or
     * error.
     */
    @JavascriptInterface
    public void downloadFile(String Url, String body) {

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Url);
            StringEntity input = new StringEntity(body);
            post.setEntity(input);

            try {

                //make the POST call to the action method.
                HttpResponse response = client.execute(post);
                Header responseHeader = response
                        .getFirstHeader("Content-Disposition");
                // use the default file name unless the server sends one
                String filename = "download.dat";
                if (responseHeader != null) {
                    final String contentDisposition = responseHeader.getValue();
                    String[] contentDispositionSplit = contentDisposition
                            .split("filename=");
                    // Example: 'attachment; filename="report.pdf"' splits into 'attachment; ' and
                    // '"report.pdf"', and removing quotes leaves report.pdf; any text after the
                    // name, such as a following parameter, stays in it.
                    if (contentDispositionSplit.length > 1) {
                        // get the file name that was sent from the server
                        filename = contentDispositionSplit[1];
                        filename = filename.replace("\"", "");
                    }
                }

                HttpEntity responseEntity = response.getEntity();


                // write to the local file store
                if (responseEntity != null) {
                    SaveToDevice(responseEntity, filename);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
