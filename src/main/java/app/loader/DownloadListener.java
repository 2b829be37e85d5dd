/*
 * Receives DownloadItem entries with an int index, and answers isFinished.
 */
package app.loader;

public interface DownloadListener {
    void addEntry(int i, DownloadItem downloadItem);

    boolean isFinished();
}
