/*
 * Activity that hosts a single WebView. onCreate configures scripts, storage, cookies, zoom and
 * downloads, then loads a bundled asset page named by an intent extra, or the saved WebView state,
 * or a URL taken from a string resource. PageClient.handleUrl decides, for each navigation,
 * whether the WebView loads it or it is sent to another app: tel, sms, mailto, geo, market and
 * vnd.youtube links go to other apps, and when externalLinks is set, non-internal links do too. A
 * failed load of the current page blanks the view and offers a retry. Geolocation prompts are
 * answered through geoCallback and geoOrigin, which may be held across a runtime permission
 * request until onRequestPermissionsResult answers them.
 */
package com.mivorio.dev518376.app501038;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website646710 extends MivorioActivity {
    /**
     * A single static helper serves every instance. It is used only for the up-navigation check.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved, so onCreate looks it up only once per instance.
     */
    int navigationId = -1;
    /**
     * The last non-blank URL a page load started with. Refresh and the retry dialog reload it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause. The retry dialog is shown only while this holds.
     */
    private boolean resumed;
    /**
     * When true, the sms branch in handleUrl is skipped, and every non-internal link is opened
     * outside the WebView.
     */
    private boolean externalLinks = false;
    /**
     * Set when a page starts loading and cleared when it finishes. It lets onCreateOptionsMenu
     * show loading on a refresh item created in the middle of a load.
     */
    private boolean loadingPage = false;
    /**
     * Controls both the WebView geolocation setting and whether prompts are answered at all. While
     * false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds five zoom and viewport settings in onCreate, so zoom is enabled or disabled all at
     * once.
     */
    private boolean zoomEnabled = true;

    // Calls a no-argument WebView method by reflection, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        // webView becomes null once the render process has gone, so lifecycle calls after that do
        // nothing.
        if (webView == null) return;
        try {
            // getMethod finds public methods only. A missing method is ignored, so the activity
            // lifecycle carries on either way.
            Method m = WebView.class.getMethod(methodName);
            m.invoke(webView);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            // Expanding the refresh item's action view marks a load in progress, and
            // onPageFinished collapses it again.
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website646710_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return navigationHelper.canNavigateUp(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation id is looked up only while the field still holds -1.
        if (navigationId == -1) {
            navigationId = NavigationHelper.getNavigationId(this);
        }
        setToolbarTitle(R.string.Website646710_activity_title);
        // The sync manager must exist before getInstance() is called in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Each download is handed to an ACTION_VIEW intent with its URL and MIME type. If no
        // activity can take it, the URL is opened through AppStoreLauncher.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    AppStoreLauncher.openUrl(Website646710.this.webView.getContext(), url);
                }
            }
        });
        String url = "";
        Intent i = getIntent();
        if(i != null) {
            // A null intent, or a missing extra, leaves url null or empty, so the checks below
            // fall through to the other sources.
            url = i.getStringExtra("com.mivorio.dev518376.app501038.NAVIGATION_PAGE");
        }
        if(url != null && !url.equals("")) {
            webView.loadUrl("file:///android_asset/Website646710" + url);
        } else if (savedInstanceState != null) {
            // Saved state is restored only when the intent names no page, so an explicit page
            // always wins.
            webView.restoreState(savedInstanceState);
        } else {
            String webViewContent = getString(R.string.Website646710_webview_content);
            // The string resource holds the URL to load when there is neither an intent page nor
            // saved state.
            webView.loadUrl(webViewContent);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu may be built after a page has already started loading, so the loading state is
        // applied here as well.
        if(loadingPage) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first, and only leaves the activity once there
        // is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if(webView != null) {
                    // currentUrl is preferred because the view may be showing about:blank after an
                    // error, and reload() would only reload the blank page.
                    if(currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing in step with the activity, so they match the
        // pauses in onPause.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Pairs with restoreState in onCreate. It is skipped when the render process has gone
            // and the view was dropped.
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    final class ChromeClient extends WebChromeClient {
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size. For example, an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // While geolocation is off, every origin is refused and the refusal is not remembered.
            if(!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // Access is granted at once only if both fine and coarse location are already held.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Website646710.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website646710.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Stored so the answer can be given later, from the dialog or from
                // onRequestPermissionsResult.
                Website646710.this.geoCallback = callback;
                Website646710.this.geoOrigin = origin;
                // If neither permission needs a rationale, the system request goes out directly.
                // Otherwise the explanation dialog is shown first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website646710.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Website646710.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Website646710.this, locationPermissions, 1);
                } else {
                    String message = Website646710.this.getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener onButtonClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is what onRequestPermissionsResult checks, to
                                    // know it should answer the stored callback.
                                    ActivityCompat.requestPermissions(Website646710.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Website646710.this.geoCallback.invoke(Website646710.this.geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog also denies access, so the callback is
                            // answered on every path.
                            Website646710.this.geoCallback.invoke(Website646710.this.geoOrigin, false, false);
                        }
                    };

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website646710.this);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(android.R.string.ok, onButtonClickListener);
                    dialogBuilder.setNegativeButton(android.R.string.cancel, onButtonClickListener);
                    dialogBuilder.setOnCancelListener(onCancelListener);
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * The last URL handled, or handed to another app. When about:blank is loaded, handleUrl
         * uses it to replay the previous navigation.
         */
        String lastUrl = "";

        private void showRetryDialog(final WebView view, final String url) {
            // Only a failure of the current page triggers this, so failed sub-resources with other
            // URLs are ignored. Loading about:blank hides the error page, and onPageFinished then
            // clears its history.
            if(Website646710.this.currentUrl != null && Website646710.this.currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is shown only to a resumed activity that is not finishing. Otherwise
                // the page simply stays blank.
                if(Website646710.this.resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website646710.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Website646710.this.currentUrl != null) {
                                view.loadUrl(Website646710.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Records lastUrl before trying. Any exception from building or starting the intent shows
         * a toast and returns false.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent externalIntent = AppStoreLauncher.createIntent(uri, scheme);
                startActivity(externalIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the WebView must not load the URL itself, and false to let it load.
         * The checks run in order: app links first, then the dedicated schemes, then the
         * externalLinks branch, and finally the asset and about:blank cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriHelper.isAppLink(uri)) {
                if(!AppStoreLauncher.launch(Website646710.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // tel links are rewritten into a dial URI and open the dialer rather than calling
                // directly.
                startIntent(Intent.ACTION_DIAL, UriConverter.convert(UriHelper.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // With externalLinks on, sms links skip this branch and reach the externalLinks
            // handling below.
            if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(UriConverter.convert(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (externalLinks) {
                Uri redirectedUri = null;
                String fixedUrl = null;
                try {
                    // Internal URLs stay in the WebView even when external links are on.
                    if (UriHelper.isInternalUrl(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    redirectedUri = UriConverter.toExternalUri(uri);
                    fixedUrl = redirectedUri.toString();
                    try {
                        AppStoreLauncher.openUrl(view.getContext(), fixedUrl);
                    } catch (ActivityNotFoundException ee) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fixedUrl;
                    return true;
                } catch (Exception e) {
                    // Each failure path shows a toast. When the external form was already built,
                    // lastUrl records it. Otherwise the fall-through below records the original
                    // URL, and the WebView still does not load it.
                    if (UriHelper.isInternalUrl(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.formatForDisplay(UriHelper.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (redirectedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(redirectedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = fixedUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = url;
                return true;
            }
            // This exact asset path is always loaded in the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // Loading about:blank replays the previous navigation. If it used one of the
                // schemes handled above, it is routed through handleUrl again; otherwise lastUrl
                // is loaded in the WebView.
                Uri lastUri = Uri.parse(lastUrl);
                boolean handledScheme = false;
                if(lastUri != null)  {
                    String lastScheme = lastUri.getScheme();
                    handledScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if(handledScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Any other URL is recorded and loaded normally.
            lastUrl = url;
            return false;
        }

        /**
         * errorMessageId 0 means fail without a toast.
         */
        private boolean startIntent(String action, Uri uri, int errorMessageId) {
            // lastUrl is set before the attempt, so a failed intent still counts as the last
            // navigation.
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        public void onLoadResource(WebView view, String url) {
        }

        public void onPageFinished(WebView view, String url) {
            // When a page finishes, loading ends: the refresh indicator collapses and cookies are
            // flushed.
            loadingPage = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // After an error has blanked the page, history is cleared, so the back key no
                // longer leads to the blank page or anything before it.
                view.clearHistory();
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank never replaces currentUrl, so refresh and retry return to the real page.
            if (!url.equals("about:blank")) {
                Website646710.this.currentUrl = url;
            }
            loadingPage = true;
            refreshMenuItem();
        }

        /**
         * The older callback, which gives only the failing URL string.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The API 23+ callback reports sub-resource failures too. The URL check in
            // showRetryDialog ignores those.
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * The dead view is destroyed and dropped, and returning true keeps the app process alive.
         * From then on, the null checks on webView turn later calls into no-ops.
         */
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Website646710.this.webView != null) {
                Website646710.this.webView.destroy();
                Website646710.this.webView = null;
            }
            return true;
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * A null or empty URL is recorded in lastUrl, and the load is cancelled.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }
    }
    /**
     * These hold a geolocation prompt that is waiting for a permission answer.
     * onRequestPermissionsResult answers it and sets both back to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are requested together, under request code 1.
     */
    private final static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Results for other request codes, or with no prompt pending, go to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null){
            boolean allowed = false;
            // An empty result, as when the request is interrupted, counts as a denial. Access is
            // allowed only if every requested permission was granted.
            if(grantResults.length > 0) {
                allowed = true;
                for(int grantResult : grantResults) {
                    if(grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }

            Website646710.this.geoCallback.invoke(geoOrigin, allowed, false);
            // Cleared so the same callback is not answered a second time.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
