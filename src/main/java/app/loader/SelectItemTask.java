package app.loader;

final class SelectItemTask implements Runnable {
    private String itemName = "";
    private QuizJsBridge host = null;

    SelectItemTask(QuizJsBridge host, String path) {
        this.host = host;
        this.itemName = path;
    }

    public final void run() {
        // finish2 runs before showSecondaryContent, which gets the stored name and code 1.
        this.host.activity.finish2();
        this.host.activity.showSecondaryContent(this.itemName, 1);
    }
}
