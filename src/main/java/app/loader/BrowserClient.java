/*
 * A WebViewClient that passes every finished load to MainActivity.onPageLoaded, whatever the
 * browser or URL.
 */
package app.loader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the main screen when one of its browsers has finished loading a page.
 */
final class BrowserClient extends WebViewClient {
    private MainActivity activity;

    BrowserClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MainActivity.onPageLoaded(this.activity);
    }
}
