/*
 * Checked exception that EncryptedPrefs catches when decoding a stored value fails.
 */
package app.loader;

public final class DecryptException extends Exception {
    public DecryptException() {
    }

    public DecryptException(String message) {
        super(message);
    }
}
