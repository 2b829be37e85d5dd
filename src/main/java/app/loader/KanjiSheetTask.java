/*
 * Opens a fixed extras page through launchStoreUrl, passing null as the second URL and the
 * bridge's activity context.
 */
package app.loader;

final class KanjiSheetTask implements Runnable {
    private QuizJsBridge host;

    KanjiSheetTask(QuizJsBridge host) {
        this.host = host;
    }

    public final void run() {
        ResourcePackChecker.launchStoreUrl("http://www.product.example/redirects/extras/kanji-practice-sheet/", null, this.host.context);
    }
}
