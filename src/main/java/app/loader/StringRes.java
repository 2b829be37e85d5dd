/*
 * Holds integer string resource IDs for app_name and the eula texts.
 */
package app.loader;

public final class StringRes {
    public static final int app_name = 2131099648;
    public static final int eula_accept = 2131099650;
    public static final int eula_refuse = 2131099651;
    public static final int eula_title = 2131099649;
}
