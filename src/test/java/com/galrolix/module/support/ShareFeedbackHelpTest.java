/*
 * Tests the Share, Feedback and Help items of the options menu: each test starts the app, picks an
 * item through the activity's own menu, and checks the Intent the app starts. For Help,
 * HelpActivity is built from that Intent and its WebView is driven by calling the registered
 * WebViewClient callbacks by hand, because the shadow WebView only records the URLs it is given.
 * The checks then read the last URL loaded to see which page or script the app chose.
 */
package com.galrolix.module.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Share, Feedback and Help from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackHelpTest {
    private FinanceManagerActivity main;
    private String appName;

    @Before
    public void start() throws Exception {
        main = AppStartTest.startApp();
        // The app name is part of most expected subjects and texts.
        appName = main.getString(R.string.app_name);
    }

    /** Picks the item of the activity's own options menu, as a tap on it does. */
    private static Intent choose(Activity activity, int itemId) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The app handles the item without reporting it handled, so the result is not asked.
        menu.performIdentifierAction(itemId, 0);
        // Idling runs any work the menu action posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the earliest started Intent not yet read, so each call sees the activity this
        // action started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareStartsAnEmailWithTheShareText() {
        Intent share = choose(main, ModuleFactory.MODULE_SHARE);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertEquals(String.format(main.getString(R.string.share_subject), appName),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The text starts with a sentence naming the app, links to the store page by package name
        // and ends with the app name and version.
        assertTrue(text, text.startsWith("I keep track of my money with " + appName + "."));
        assertTrue(text, text.contains("details?id=" + main.getPackageName()));
        assertTrue(text, text.endsWith(appName + " 1.0"));
    }

    @Test
    public void feedbackStartsAnEmailToTheFeedbackAddress() {
        Intent feedback = choose(main, ModuleFactory.MODULE_FEEDBACK);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("text/plain", feedback.getType());
        // Feedback goes to one fixed recipient, with subject and body naming the app.
        assertArrayEquals(new String[] { "feedback@app-support.example" },
                feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for " + appName + " 1.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sent from " + appName + " on Android", feedback.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsTheBundledPageWithTheVersionAndBackClosesIt() throws Exception {
        Intent intent = choose(main, ModuleFactory.MODULE_HELP);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the menu's own Intent.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.help_module_title), help.getTitle().toString());

        WebView page = help.findViewById(R.id.helpContent);
        assertEquals("file:///android_asset/help/help.html", shadowOf(page).getLastLoadedUrl());
        // The bundled page must hold the element the version script writes into.
        try (InputStream in = help.getAssets().open("help/help.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("id=\"app_version\""));
        }
        // The WebView engine reports the page loaded; the app then writes the version into it.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/help/help.html");
        // The version script is handed to the WebView as a javascript: URL, so it becomes the last
        // URL loaded.
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:"));
        assertTrue(script, script.contains("getElementById('app_version');x.innerHTML='1.0'"));

        // When the server's page can't be had, the bundled one is shown.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline",
                "http://www.app-vendor.example/android/finance_manager/version/help/help.html");
        assertEquals("file:///android_asset/help/help.html", shadowOf(page).getLastLoadedUrl());

        // Menu.FIRST is the back item of the help menu; it finishes the activity.
        shadowOf(help).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
        assertTrue(help.isFinishing());
    }
}
