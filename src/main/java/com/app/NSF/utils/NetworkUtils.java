/*
 * Shows a non-cancelable dialog saying there is no internet, with a retry button. On retry it
 * checks the active network and, if none is available and connected, dismisses the dialog and
 * shows a new one, so the prompt stays up until a connection exists. The context must be able to
 * show a dialog window, such as an Activity.
 */
package com.app.NSF.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.app.NSF.R;

public class NetworkUtils {
    public static void showNetworkAlert(final Context context){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.no_internet_message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_btn_retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getActiveNetworkInfo is null when there is no default network,
                                // which the first test checks before the others dereference it.
                                ConnectivityManager connMgr = (ConnectivityManager)
                                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                // still offline: show the alert again
                                if (connMgr.getActiveNetworkInfo() == null || !connMgr.getActiveNetworkInfo().isAvailable() ||
                                        !connMgr.getActiveNetworkInfo().isConnected()) {
                                    dialog.dismiss();
                                    // Each retry builds a new dialog; when connected nothing more
                                    // happens and the button click closes the dialog.
                                    showNetworkAlert(context);
                                }

                            }
                        });
        builder.show();
    }
}
