/*
 * Mutable wrapper for one UserDataRepository reference, which the no-argument constructor leaves
 * null.
 */
package app.loader;

public final class ResultHolder {

    public UserDataRepository content;

    public ResultHolder(UserDataRepository content) {
        this.content = content;
    }

    public ResultHolder() {
    }
}
