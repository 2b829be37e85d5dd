/*
 * Opens a fixed extras page through launchStoreUrl, passing null as the second URL and the
 * bridge's activity context.
 */
package app.loader;

final class MasuGuideTask implements Runnable {
    private QuizJsBridge host;

    MasuGuideTask(QuizJsBridge host) {
        this.host = host;
    }

    public final void run() {
        ResourcePackChecker.launchStoreUrl("http://www.product.example/redirects/extras/working-backwards-from-masu/", null, this.host.context);
    }
}
