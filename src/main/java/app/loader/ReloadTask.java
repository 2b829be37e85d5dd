package app.loader;

final class ReloadTask implements Runnable {
    private MainActivity host = null;

    ReloadTask(MainActivity host) {
        this.host = host;
    }

    /**
     * Defers MainActivity.updateSneakPeekBanner for the host until this runs.
     */
    public final void run() {
        MainActivity.updateSneakPeekBanner(this.host);
    }
}
