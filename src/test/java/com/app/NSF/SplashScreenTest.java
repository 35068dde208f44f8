/*
 * Robolectric tests of the start screen's version check. Each test sets the installed versionName,
 * launches SplashScreen as the launcher would, and checks whether PortalServer's answer leads to
 * LoginActivity, ShowWebView or an update dialog. ForceUpdateChecker keeps a snooze count and the
 * time of the last check in shared preferences. Together these decide whether the dialog offers
 * Next time, is skipped until the reminder interval passes, or forces the update.
 */
package com.app.NSF;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.NSF.Activities.ConnectNSF;
import com.app.NSF.Activities.LoginActivity;
import com.app.NSF.Activities.ShowWebView;
import com.app.NSF.Activities.SplashScreen;
import com.app.NSF.Constants.Constants;
import com.app.NSF.utils.DevicePreferences;
import com.app.NSF.utils.ForceUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    /** Starts the app as the launcher does, as the given build. */
    private SplashScreen start(String versionName) {
        // Changing the package info's versionName is how each test poses as a given build.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return Portal.open(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static AlertDialog updateDialog() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) Portal.dialogShown();
        assertEquals("Update Available",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static boolean offersNextTime(AlertDialog dialog) {
        // The negative button is the Next time choice; it is hidden when the update is forced.
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown();
    }

    private static String started() throws InterruptedException {
        return Portal.nextStarted().getComponent().getClassName();
    }

    @Test
    public void currentOrNewerBuildGoesToLoginAndClearsTheSnooze() throws Exception {
        // A snooze is recorded first, so the test can see a current build reset the count to 0.
        ForceUpdateChecker.setSnoozeCount(app);
        SplashScreen splash = start("1.0");
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(splash.isFinishing());
        assertEquals(0, ForceUpdateChecker.getSnoozeCount(app));

        // a build newer than the service's current one is offered no update
        start("1.1");
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void signedInGoesStraightToThePortal() throws Exception {
        // LoginStatus true, together with a stored profile, account, user and token, skips
        // sign-in.
        DevicePreferences.addKey(app, "LoginStatus", true);
        DevicePreferences.addKey(app, "profileseq", "11");
        DevicePreferences.addKey(app, "cuoseq", "501");
        DevicePreferences.addKey(app, "username", "jsmith");
        DevicePreferences.addKey(app, "download_access_token", "token-1");
        start("1.0");
        Intent portal = Portal.nextStarted();
        assertEquals(ShowWebView.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra(ConnectNSF.URL_TO_LOAD);
        // ctype and useq were never stored, so they appear as null in the URL.
        assertTrue(url, url.startsWith(Constants.BIND_URL + "#/redirect?pseq=11&ctype=null&cuoSeq=501"));
        assertTrue(url, url.contains("&uname=jsmith&useq=null&authToken=token-1&isOnline=1"));
    }

    @Test
    public void forcedUpdateOpensTheStore() throws Exception {
        SplashScreen splash = start("0.9");
        AlertDialog dialog = updateDialog();
        assertEquals("This version is no longer supported. Please update now.", Portal.message(dialog));
        // Build 0.9 gets no Next time choice.
        assertTrue(!offersNextTime(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = Portal.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.app.NSF", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateGoesOnWithNextTime() throws Exception {
        start("0.5");
        AlertDialog dialog = updateDialog();
        assertEquals("A new version of NSF Online is available.", Portal.message(dialog));
        // For an optional update, Next time carries on to sign-in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void skipCountAllowsOneNextTimeThenForces() throws Exception {
        start("0.8");
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        // The first Next time raises the snooze count to 1.
        assertEquals(1, ForceUpdateChecker.getSnoozeCount(app));

        start("0.8");
        // With one snooze used, the same build is no longer offered Next time.
        assertTrue(!offersNextTime(updateDialog()));
    }

    @Test
    public void reminderIntervalSkipsTheDialogUntilItPasses() throws Exception {
        start("0.7");
        AlertDialog first = updateDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        start("0.7");
        assertEquals(LoginActivity.class.getName(), started());
        // Within the reminder interval no new dialog opens: the latest dialog is still the first
        // one.
        assertSame(first, ShadowDialog.getLatestDialog());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(ForceUpdateChecker.PREFERENCES_LAST_CHECK_DATE, System.currentTimeMillis() - 25 * 3600000L).apply();
        start("0.7");
        assertTrue(!offersNextTime(updateDialog()));
    }

    @Test
    public void unreachableServiceOrNoNetworkGoesToLoginOnce() throws Exception {
        PortalServer.stop();
        try {
            start("1.0");
            assertEquals(LoginActivity.class.getName(), started());
            // Waiting a further second shows that the failed check starts the login screen only
            // once.
            long end = System.currentTimeMillis() + 1000;
            Portal.waitUntil(() -> System.currentTimeMillis() > end);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            PortalServer.start();
        }
        // With no network, the splash screen goes to login as well.
        Portal.online(false);
        start("1.0");
        assertEquals(LoginActivity.class.getName(), started());
    }
}
