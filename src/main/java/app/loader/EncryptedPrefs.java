/*
 * Stores strings in SharedPreferences in encoded form, passing the preference key as the second
 * argument to the StringTransform for both encode and decode. All writes go through one editor
 * that is created on first use and kept in the public editor field. putEncrypted never commits, so
 * callers must commit or apply that editor themselves. Reads decode the saved string, and return
 * the caller's default for a missing key or a DecryptException.
 */
package app.loader;

import android.content.SharedPreferences;

public final class EncryptedPrefs {
    private static final byte[] encodedBytes = {64, 10, 17, 106, -32, 15, 1, 3, -11, 15, -7, 13, 0, 24, -17, -2, -13, 4, 18, 4, -17, 7, -1, -9, -9, 5, 7, 5, -17, 13, -4, 3, 80, -67, -11, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -80, 15, 6, -1, -3, -3, 9, 73, -78, 0, 15, 1, 3, -11, 15, -7, 13, 0, 45, 28};
    private final StringTransform cipher;
    public SharedPreferences.Editor editor = null;
    private final SharedPreferences prefs;

    public EncryptedPrefs(SharedPreferences prefs, StringTransform cipher) {
        this.prefs = prefs;
        this.cipher = cipher;
    }

    public final void putEncrypted(String key, String value) throws Throwable {
        // Reusing a single editor lets several puts be batched into one later commit.
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
        this.editor.putString(key, this.cipher.encode(value, key));
    }

    public final String getEncrypted(String key, String defaultValue) throws Throwable {
        String saved = this.prefs.getString(key, null);
        // A missing key skips decoding entirely.
        if (saved != null) {
            try {
                return this.cipher.decode(saved, key);
            } catch (DecryptException e) {
                decodeString((byte) encodedBytes[22], (byte) encodedBytes[6], (byte) encodedBytes[6]).intern();
                decodeString((byte) encodedBytes[18], (byte) encodedBytes[12], (byte) encodedBytes[12]).intern();
            }
        }
        // Reached for a missing key and after a DecryptException.
        return defaultValue;
    }

    // Rebuilds a string from the obfuscated byte table.
    private static String decodeString(int offset, int limit, int start) {
        // The output length is 43 - start*23, so a start of 1 gives 20 bytes. The first byte is 86
        // - limit*6, and each later byte is the previous one minus the next table entry plus 2,
        // reading from index offset+5 onward.
        byte [] dst = new byte[(43 - (start * 23))];
        int index = offset + 4;
        int i = 86 - (limit * 6);
        int j = 0;
        while (true) {
            dst[j] = (byte) i;
            j++;
            index++;
            if (j == dst.length) {
                // The hibyte constructor with 0 maps each byte to a char from 0 to 255.
                return new String(dst, 0);
            }
            i = (i - encodedBytes[index]) + 2;
        }
    }
}
