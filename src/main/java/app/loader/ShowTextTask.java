/*
 * Deferred call that passes the stored name and the host's secondaryBrowser to
 * MainActivity.loadHtmlInto when it runs.
 */
package app.loader;

final class ShowTextTask implements Runnable {
    private MainActivity host = null;
    private String name = "";

    ShowTextTask(MainActivity host, String name) {
        this.host = host;
        this.name = name;
    }

    public final void run() {
        MainActivity.loadHtmlInto(this.host, this.host.secondaryBrowser, this.name);
    }
}
