/*
 * Holds a wrapped object plus a width and height, both 0 until set; the PagerParams argument is
 * ignored.
 */
package app.loader;

public final class TokenHolder {
    private Object wrapped = null;
    public int width = 0;
    public int height = 0;

    public TokenHolder() {
    }

    private TokenHolder(Object wrapped) {
        this.wrapped = wrapped;
    }

    public TokenHolder(Object wrapped, PagerParams params) {
        this(wrapped);
    }
}
