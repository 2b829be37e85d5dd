package app.loader;

final class ReloadRetryTask implements Runnable {
    private MainActivity host = null;

    ReloadRetryTask(MainActivity host) {
        this.host = host;
    }

    /**
     * Defers MainActivity.updateSneakPeekBanner for the host until this runs.
     */
    public final void run() {
        MainActivity.updateSneakPeekBanner(this.host);
    }
}
