package app.loader;

final class SelectItemTask implements Runnable {
    private String itemName = "";
    private QuizJsBridge host = null;

    SelectItemTask(QuizJsBridge host, String path) {
        this.host = host;
        this.itemName = path;
    }

    public final void run() {
        // playClickSound runs before showSecondaryContent, which gets the stored name and code 1.
        this.host.activity.playClickSound();
        this.host.activity.showSecondaryContent(this.itemName, 1);
    }
}
