/*
 * Robolectric tests of the sign-in screen against PortalServer; each test signs in through
 * Portal.signIn and checks where the app goes next. One account leads straight to ShowWebView,
 * several accounts to ChooseOwnerShipActivity, and an expired password to the change-password
 * page. Bad input, a stopped server or no network lead to a message dialog. Further tests cover
 * the clear icons with their SmallBang burst and the links to other pages.
 */
package com.app.NSF;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.NSF.Activities.ChooseOwnerShipActivity;
import com.app.NSF.Activities.ConnectNSF;
import com.app.NSF.Activities.LoginActivity;
import com.app.NSF.Activities.ShowWebView;
import com.app.NSF.Constants.Constants;
import com.app.NSF.CustomView.SmallBang;
import com.app.NSF.utils.DevicePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Portal.start();
    }

    private static String invalidMessage() throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so the wait skips the progress dialog and
        // returns only the message dialog that follows it.
        Portal.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String pref(String key) {
        // Reads from the application context, so values saved by any screen are seen.
        return DevicePreferences.getKey(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void oneAccountOpensThePortalWithItsAccessToken() throws Exception {
        LoginActivity login = Portal.signIn("jsmith", "Orchard7");
        Intent portal = Portal.nextStarted();
        assertEquals(ShowWebView.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra(ConnectNSF.URL_TO_LOAD);
        assertTrue(url, url.startsWith(Constants.BIND_URL + "#/redirect?&pseq=11&ctype=IND&cuoSeq=501&coclSeq=31"
                + "&uname=jsmith&useq=1001&authToken=" + pref("download_access_token") + "&isOnline=1"));
        // The access token stored at sign-in is 32 characters long and is the same one embedded in
        // the URL.
        assertEquals(32, pref("download_access_token").length());
        assertTrue(url.endsWith("&ccode=SO-501&rf=" + pref("refresh_token")));
        assertTrue(DevicePreferences.getBoolean(login, "LoginStatus"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void severalAccountsGoToTheChooser() throws Exception {
        // The name is typed in capitals, yet the username stored below is lower case.
        Portal.signIn("MJONES", "Harvest9");
        Intent chooser = Portal.nextStarted();
        assertEquals(ChooseOwnerShipActivity.class.getName(), chooser.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> owners =
                (ArrayList<HashMap<String, String>>) chooser.getSerializableExtra("arrOwner");
        assertEquals(2, owners.size());
        assertEquals("Jones Dairy", owners.get(0).get("NAME"));
        assertEquals("503", owners.get(1).get("CUO_SEQ"));
        assertEquals("mjones", pref("username"));
    }

    @Test
    public void expiredPasswordOpensTheChangePasswordPage() throws Exception {
        Portal.signIn("lbrown", "Meadow 3"); // the space is part of the password
        // Only the user name is appended to the change-password URL, which already ends with '?'.
        assertEquals(Constants.FORCE_CHANGE_PASSWORD_URL + "uname=lbrown",
                Portal.nextStarted().getStringExtra(ConnectNSF.URL_TO_LOAD));
    }

    @Test
    public void missingFieldsAndWrongPasswordAreRefused() throws Exception {
        // Each sign-in opens a fresh login screen; an empty user id is refused before the password
        // is checked.
        LoginActivity login = Portal.signIn("", "");
        assertEquals(login.getString(R.string.enter_userid), invalidMessage());
        Portal.signIn("jsmith", "");
        assertEquals(login.getString(R.string.enter_pwd), invalidMessage());
        Portal.signIn("jsmith", "wrong");
        assertEquals(login.getString(R.string.invalid_user_pwd_dialog), invalidMessage());
        // None of the three attempts started another screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noAnswerFromTheServerSaysServerBusy() throws Exception {
        PortalServer.stop();
        try {
            LoginActivity login = Portal.signIn("jsmith", "Orchard7");
            // With the server stopped, the failed request shows server_busy rather than the
            // invalid-password text.
            assertEquals(login.getString(R.string.server_busy), invalidMessage());
        } finally {
            PortalServer.start();
        }
    }

    @Test
    public void offlineAlertRetriesOnceOnline() throws Exception {
        // Clearing the active network makes the app see no connection.
        Portal.online(false);
        LoginActivity login = Portal.signIn("jsmith", "Orchard7");
        Dialog alert = Portal.dialogShown();
        assertEquals(login.getString(R.string.no_internet_message), Portal.message(alert));
        Portal.online(true);
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Portal.nextStarted().getStringExtra(ConnectNSF.URL_TO_LOAD).contains("cuoSeq=501"));
    }

    @Test
    public void clearIconsShowWithTextAndClearWithABurst() throws Exception {
        LoginActivity login = Portal.open(LoginActivity.class, null);
        EditText user = login.findViewById(R.id.userName);
        View clear = login.findViewById(R.id.clearuser);
        assertEquals(View.GONE, clear.getVisibility());
        user.setText("jsmith");
        // Each clear icon follows the text of its own field only.
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.clearpwd).getVisibility());

        clear.performClick();
        assertEquals("", user.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        ViewGroup decor = (ViewGroup) login.getWindow().getDecorView();
        // The burst is added as the last child of the decor view, above the content.
        View smallBang = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(smallBang instanceof SmallBang);
        assertEquals(View.VISIBLE, smallBang.getVisibility());
        // One second outlasts the 400 ms burst, after which SmallBang hides itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, smallBang.getVisibility());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        LoginActivity login = Portal.open(LoginActivity.class, null);
        login.findViewById(R.id.tv_organisation_login).performClick();
        assertEquals(Constants.LOGIN_URL, Portal.nextStarted().getStringExtra(ConnectNSF.URL_TO_LOAD));
        login.findViewById(R.id.termsTxt).performClick();
        Intent terms = Portal.nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms link opens an outside viewer at a fixed address rather than ShowWebView.
        assertEquals("https://webapps.portal.example/cusweb/terms.html", terms.getDataString());
        login.findViewById(R.id.forgotPwdBtn).performClick();
        assertEquals(Constants.FORGET_USER_PASSWORD_URL, Portal.nextStarted().getStringExtra(ConnectNSF.URL_TO_LOAD));
        // Leaving for the forgot-password page finishes the login screen.
        assertTrue(login.isFinishing());
    }
}
