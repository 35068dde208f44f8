/*
 * Robolectric tests of the terms page and of the forgot-password screen's login link. The terms
 * test drives the page's WebChromeClient progress by hand. It checks that the progress dialog
 * stays up below 100 and closes at 100.
 */
package com.app.NSF;

import android.view.View;
import android.webkit.WebView;

import com.app.NSF.Activities.ForgotPasswordActivity;
import com.app.NSF.Activities.TermsandCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsandConditionTest {

    @Test
    public void loadsTheTermsAndClosesTheProgressAtFullLoad() {
        TermsandCondition terms = Portal.open(TermsandCondition.class, null);
        WebView page = terms.findViewById(R.id.terms);
        // The terms page loads from this fixed address.
        assertEquals("https://webapps.example/cusweb/terms.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // Full progress closes the dialog and leaves the page visible.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void forgotPasswordLoginLinkClosesIt() {
        ForgotPasswordActivity forgot = Portal.open(ForgotPasswordActivity.class, null);
        forgot.findViewById(R.id.btn_login).performClick();
        // The login link closes this screen by finishing it.
        assertTrue(forgot.isFinishing());
    }
}
