/*
 * Runs ResourcePackChecker.openStoreForApp with the bridge's activity context and its app object,
 * packaged as a postable Runnable.
 */
package app.loader;

final class OpenLinkTask implements Runnable {
    private QuizJsBridge host;

    OpenLinkTask(QuizJsBridge host) {
        this.host = host;
    }

    public final void run() {
        ResourcePackChecker.openStoreForApp(this.host.context, this.host.app);
    }
}
