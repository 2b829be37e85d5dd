/*
 * Plain record for one download entry, handed to DownloadListener.addEntry.
 */
package app.loader;

import android.text.TextUtils;

public final class DownloadItem {
    public int count;
    public String key;
    public int kind;
    public String label;
    public long timestamp;
    public String hash;
    public String tag;

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        // Joins kind, count, key, hash, tag and timestamp with a one-character separator built
        // from a byte; label is left out, and null fields print as null.
        buf.append(TextUtils.join(new String(new byte[]{124}, 0).intern(), new Object[]{Integer.valueOf(this.kind), Integer.valueOf(this.count), this.key, this.hash, this.tag, Long.valueOf(this.timestamp)}));
        return buf.toString();
    }
}
