/*
 * Robolectric tests of the account chooser, reached by signing in a user who owns two accounts.
 * Each test works against PortalServer. setUp waits with Portal.waitUntil until languages,
 * accounts and English labels have all arrived from background requests, before any test touches
 * the spinners. The tests then change the language or the account, press the continue button and
 * read the intent handed to ShowWebView.
 */
package com.app.NSF;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.NSF.Activities.ChooseOwnerShipActivity;
import com.app.NSF.Activities.ConnectNSF;
import com.app.NSF.Activities.ShowWebView;
import com.app.NSF.Constants.Constants;
import com.app.NSF.utils.DevicePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseOwnerShipActivityTest {

    private ChooseOwnerShipActivity chooser;
    private Spinner language, account;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        // FetchLabel overwrites this static with a translated prompt. It is reset here, or a
        // French prompt left by an earlier test in the same process would break the wait below.
        Constants.SELECT_ACCOUNT = "Select account";
        Portal.signIn("mjones", "Harvest9");
        Intent intent = Portal.nextStarted();
        chooser = Portal.open(ChooseOwnerShipActivity.class, intent);
        language = chooser.findViewById(R.id.spinner_language);
        account = chooser.findViewById(R.id.spinner_account);
        // Two languages, the English prompt row and the English welcome text together mean all
        // three fetches have completed.
        Portal.waitUntil(() -> language.getCount() == 2 && account.getItemAtPosition(0).equals("Select account")
                && text(R.id.tv_nsf_online).equals("Welcome to NSF Online"));
    }

    private String text(int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLanguagesAndAccountsWithTheStoredLanguageChosen() throws Exception {
        assertEquals("English", language.getItemAtPosition(0));
        assertEquals("Français", language.getItemAtPosition(1));
        assertEquals(0, language.getSelectedItemPosition());
        // Three rows: the prompt plus the two accounts.
        assertEquals(3, account.getCount());
        assertEquals("Jones Timber", account.getItemAtPosition(2));

        // With fr_FR stored, a reopened chooser preselects position 1 and loads the French labels.
        DevicePreferences.addKey(chooser, "language", "fr_FR");
        chooser = Portal.open(ChooseOwnerShipActivity.class, chooser.getIntent());
        Portal.waitUntil(() -> text(R.id.tv_nsf_online).equals("Bienvenue sur NSF Online"));
        assertEquals(1, ((Spinner) chooser.findViewById(R.id.spinner_language)).getSelectedItemPosition());
    }

    @Test
    public void anotherLanguageAppliesItsLabels() throws Exception {
        language.setSelection(1);
        Portal.waitUntil(() -> text(R.id.btn_account).equals("Continuer"));
        assertEquals("Bienvenue sur NSF Online", text(R.id.tv_nsf_online));
        assertEquals("Choisissez le compte à ouvrir", text(R.id.tv_account_snippet));
        // The prompt row is relabelled, but the two account rows stay.
        assertEquals("Choisir un compte", account.getItemAtPosition(0));
        assertEquals(3, account.getCount());
    }

    @Test
    public void chosenAccountOpensThePortalInTheChosenLanguage() throws Exception {
        language.setSelection(1);
        Portal.waitUntil(() -> text(R.id.btn_account).equals("Continuer"));
        account.setSelection(2);
        // Idling lets the spinner's selection callback run before the click reads the chosen
        // account.
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) chooser.findViewById(R.id.btn_account)).performClick();
        Intent portal = Portal.nextStarted();
        assertEquals(ShowWebView.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra(ConnectNSF.URL_TO_LOAD);
        // Position 2 is the second account, whose pseq 13, ctype COM, cuoSeq 503 and coclSeq 33
        // lead the query; the authToken is the one stored at sign-in.
        assertTrue(url, url.startsWith(Constants.BIND_URL + "#/redirect?pseq=13&ctype=COM&cuoSeq=503&coclSeq=33"
                + "&uname=mjones&useq=1002&authToken="
                + DevicePreferences.getKey(chooser, "download_access_token") + "&isOnline=1"));
        assertTrue(url, url.endsWith("&lang=fr_FR&ccode=JT-503&rf=" + DevicePreferences.getKey(chooser, "refresh_token")));
        assertEquals("fr_FR", DevicePreferences.getKey(chooser, "language"));
        assertTrue(DevicePreferences.getBoolean(chooser, "LoginStatus"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void chosenAccountIsSentEvenAfterALabelFetchFailed() throws Exception {
        // Dialogs already shown are counted, so the wait below accepts only one opened after the
        // server stops.
        int shown = ShadowDialog.getShownDialogs().size();
        PortalServer.stop();
        try {
            language.setSelection(1);
            // A new dialog that has shown and then closed marks the failed label fetch as over.
            Portal.waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown
                    && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is restarted in finally, so the account request and later tests can still
            // reach it.
            PortalServer.start();
        }
        account.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) chooser.findViewById(R.id.btn_account)).performClick();
        assertTrue(Portal.nextStarted().getStringExtra(ConnectNSF.URL_TO_LOAD).contains("&cuoSeq=503&"));
    }

    @Test
    public void buttonWithoutAnAccountAsksForOne() throws Exception {
        ((Button) chooser.findViewById(R.id.btn_account)).performClick();
        // Position 0 is the prompt row, so pressing continue only shows the prompt text and starts
        // nothing.
        assertEquals("Select account", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }
}
