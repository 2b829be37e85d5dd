/*
 * Checked exception with no message or fields; only its type carries meaning.
 */
package app.loader;

public final class MissingDataException extends Exception {
}
