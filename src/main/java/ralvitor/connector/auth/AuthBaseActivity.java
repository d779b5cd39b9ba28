/*
 * Base screen for signing in through a web page: each subclass gives the start URL, a redirect
 * prefix and a handler for the redirect. On creation it wipes cookies and cache and turns off
 * saved form data and passwords, then loads the start URL. Each navigation whose URL starts with
 * the prefix goes to the handler, whose return value decides whether the web view loads it. Page
 * start and finish toggle a progress bar, and a load error swaps the web view for an error view.
 */
package ralvitor.connector.auth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ralvitor.connector.R;
import ralvitor.connector.XActivity;

public abstract class AuthBaseActivity extends XActivity {

    @Override
    protected int getContentView() {
        // The layout must contain the webview id, since onCreate casts that view without a null
        // check.
        return R.layout.activity_auth_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start every login with a clean session
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        // The sync after removing cookies writes the deletion out before the sign-in page is
        // requested.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        WebView wv = (WebView) findViewById(R.id.webview);
        // Passing true also deletes cached files on disk, not only the memory cache.
        wv.clearCache(true);
        WebSettings webSettings = wv.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
        
        wv.loadUrl(getAuthUrl());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only a URL that starts with the redirect prefix goes to proceed().
                if (url.startsWith(getApiRedirectUrl())) {
                    // Returning true stops the web view from loading the URL; false lets it load
                    // as usual.
                    return proceed(url);
                }

                // The default returns false, so the web view loads any URL that does not match the
                // prefix.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	progressVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error view is optional and null-checked, but the web view is assumed
                // present.
                progressVisibility(View.GONE);
                View error = findViewById(R.id.web_error);
                if (error != null) {
                    error.setVisibility(View.VISIBLE);
                }
                WebView webView = (WebView) findViewById(R.id.webview);
                webView.setVisibility(View.GONE);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Null-checked so a layout without a progress bar still works.
     */
    private void progressVisibility(int visibility) {
        ProgressBar progress = (ProgressBar) findViewById(R.id.web_progress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }

    /**
     * Called for each URL starting with the redirect prefix; return true to keep the web view from
     * loading it.
     */
    protected abstract boolean proceed(String url);

    protected abstract String getAuthUrl();

    protected abstract String getApiRedirectUrl();
}
