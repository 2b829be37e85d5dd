/*
 * Opens a fixed web page through launchStoreUrl, passing null as the second URL and the bridge's
 * context.
 */
package app.loader;

final class FacebookTask implements Runnable {
    private QuizJsBridge host;

    FacebookTask(QuizJsBridge host) {
        this.host = host;
    }

    public final void run() {
        ResourcePackChecker.launchStoreUrl("https://www.facebook.com/productpage", null, this.host.context);
    }
}
