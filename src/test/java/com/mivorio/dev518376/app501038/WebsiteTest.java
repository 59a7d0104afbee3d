/*
 * Robolectric tests of Website646710, a screen whose WebView starts at the index.html asset. The
 * first test calls the WebViewClient, WebChromeClient and download listener callbacks directly. It
 * covers refresh progress and reload, the retry dialog on a load error, refused geolocation and
 * downloads handed to a viewing app. It also covers Back walking the history until the renderer is
 * gone. The second test matches every link in index.html against a rule table, checking which
 * intent each link starts, which opens another screen, which the WebView loads itself, and which
 * toast appears when no app takes the intent.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private static final String START = "file:///android_asset/Website646710/index.html";
    private static final String SECOND = "file:///android_asset/Website646710/second.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webScreenLoadsRefreshesRetriesAndGoesBack() {
        Website646710 screen = Robolectric.buildActivity(Website646710.class).setup().get();
        // Runs anything posted during setup so the first load is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = screen.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(START, shadow.getLastLoadedUrl());

        // While a page loads, the refresh item shows its progress.
        WebViewClient client = shadow.getWebViewClient();
        // The refresh item's action view is expanded while a page loads and collapsed once it
        // finishes.
        client.onPageStarted(webView, SECOND, null);
        assertTrue(screen.refreshItem.isActionViewExpanded());
        client.onPageFinished(webView, SECOND);
        assertFalse(screen.refreshItem.isActionViewExpanded());
        // Refresh reloads the page last started, so the last URL moves from START to SECOND.
        screen.onOptionsItemSelected(screen.refreshItem);
        assertEquals(SECOND, shadow.getLastLoadedUrl());

        // A load error of the page: the retry dialog, and Retry loads the page again.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", SECOND);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted before the reload is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECOND, shadow.getLastLoadedUrl());

        // A page asking for the location is refused.
        final boolean[] allowed = {true};
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        // A download that no app takes by its type goes to openUrl.
        String file = "https://example.com/file.bin";
        ComponentName browser = new ComponentName("browser", "browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        shadow.getDownloadListener().onDownloadStart(file, "agent", "", "application/x-bin", 10);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(file, view.getDataString());
        assertNull(view.getType());

        // Back steps through the WebView's history, then leaves.
        shadow.setCanGoBack(true);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadow.setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());

        // Once the page's renderer is gone, Back is the activity's alone.
        assertTrue(client.onRenderProcessGone(webView, new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        }));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void eachLinkKindGetsItsIntentOrItsToast() throws Exception {
        // {link, action, data, toast when no app takes it}; no action: the WebView loads it.
        String[][] rules = {
                {SECOND, null, null, null},
                {"tel:+1-555-010-0199", Intent.ACTION_DIAL, "tel:+15550100199", "Dialer not available"},
                {"sms:+15550100199", Intent.ACTION_VIEW, "sms:+15550100199", "No app found to open this link"},
                {"mailto:info@example.com", Intent.ACTION_VIEW, "mailto:info@example.com", "No email clients configured"},
                {"geo:48.8583,2.2945", Intent.ACTION_VIEW, "geo:48.8583,2.2945", "No app found to open the map location"},
                {"market://details?id=com.example.app", Intent.ACTION_VIEW, "market://details?id=com.example.app", "No app found to open the store link"},
                {"vnd.youtube:dQw4w9WgXcQ", Intent.ACTION_VIEW, "vnd.youtube:dQw4w9WgXcQ", "No app found to open this link"},
                {"mivorio://Website646710/second.html", null, null, null},
                {"https://example.com/", null, null, null},
        };
        String page;
        try (InputStream in = app.getAssets().open("Website646710/index.html")) {
            // The "\A" delimiter makes next() return the whole asset as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Links are compared in page order. A link without a colon is relative and is resolved
        // against START's folder, so "second.html" becomes SECOND.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        int links = 0;
        while (href.find()) {
            String link = href.group(1);
            assertEquals(rules[links++][0], link.contains(":") ? link : START.replace("index.html", link));
        }
        // Equal counts mean no link in the page goes untested. A page with more links would
        // already fail in the loop with an out-of-bounds index.
        assertEquals(rules.length, links);

        Website646710 screen = Robolectric.buildActivity(Website646710.class).setup().get();
        WebView webView = screen.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String[] rule : rules) {
            // shouldOverrideUrlLoading must return true for links that start an intent and for
            // mivorio links, and false for the asset page and https, which the WebView loads
            // itself.
            assertEquals(rule[0], rule[1] != null || rule[0].startsWith("mivorio"), client.shouldOverrideUrlLoading(webView, rule[0]));
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (rule[1] != null) {
                assertEquals(rule[1], started.getAction());
                assertEquals(rule[2], started.getDataString());
            } else if (rule[0].startsWith("mivorio")) {
                Website646710 second = Robolectric.buildActivity(Website646710.class, started).setup().get();
                assertEquals(SECOND, shadowOf((WebView) second.findViewById(R.id.webView1)).getLastLoadedUrl());
            } else {
                assertNull(started);
            }
        }
        // smsto differs from sms: it must start ACTION_SENDTO rather than ACTION_VIEW.
        client.shouldOverrideUrlLoading(webView, "smsto:+15550100199");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());

        // A mivorio link naming an unknown screen shows "Failed to open" followed by the link.
        client.shouldOverrideUrlLoading(webView, "mivorio://NoSuchScreen/page.html");
        assertEquals("Failed to open mivorio://NoSuchScreen/page.html", ShadowToast.getTextOfLatestToast());

        // With checkActivities on and only this test's activities registered, each intent fails
        // and the rule's toast must appear. Rows without a toast are skipped.
        shadowOf(app).checkActivities(true);
        for (String[] rule : rules) {
            if (rule[3] != null) {
                client.shouldOverrideUrlLoading(webView, rule[0]);
                assertEquals(rule[0], rule[3], ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
