/*
 * Holds a view and a script until run; the javascript: prefix makes loadUrl evaluate the script in
 * the page already loaded instead of navigating away.
 */
package app.loader;

import android.webkit.WebView;

/**
 * Runs a script in a page, on the page's thread.
 */
final class ScriptCallbackTask implements Runnable {
    private WebView view;
    private String script;

    ScriptCallbackTask(QuizJsBridge bridge, WebView view, String script) {
        this.view = view;
        this.script = script;
    }

    @Override
    public final void run() {
        this.view.loadUrl("javascript:" + this.script);
    }
}
