package app.loader;

final class ConnectivityCheckRunnable implements Runnable {

    private SplashActivity activity;

    ConnectivityCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity activity = this.activity;
        activity.statusText.setText("Checking connectivity...");
        // Forces a redraw so the new status text shows before the fetch starts.
        activity.statusText.invalidate();
        DownloadScreen downloadScreen = new DownloadScreen(activity, activity);
        // The fetch runs as a task; its result is handled by downloadScreen, not here.
        new UrlFetchTask(downloadScreen).execute(new String[]{"http://content.example/connectivity.txt"});
    }
}
