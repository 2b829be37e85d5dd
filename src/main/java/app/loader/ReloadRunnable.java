package app.loader;

final class ReloadRunnable implements Runnable {

    private PagerContainer context;

    ReloadRunnable(PagerContainer context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Navigation to target happens only after reload has returned.
        PagerContainer.reload(this.context);
        context.navigate(context.target);
    }
}
