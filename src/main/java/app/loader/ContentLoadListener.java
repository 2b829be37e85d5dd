/*
 * Two callbacks: onLoadSucceeded gets the fetched text, and onLoadFailed carries no detail.
 */
package app.loader;

/**
 * Receives the text fetched by UrlFetchTask, or the news that the fetch failed.
 */
public interface ContentLoadListener {
    void onLoadSucceeded(String text);

    void onLoadFailed();
}
