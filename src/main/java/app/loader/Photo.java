/*
 * Plain data record for one fullscreen photo, read by PhotoViewerActivity.
 */
package app.loader;

public final class Photo {
    public String caption;
    public String fileName;
    public int chapterId;
    public String photoCode;
    public int order;
}
