/*
 * Both checks read the installer package name anew on every call through the stored context's
 * package manager. When Android reports no installer the name is null, and since equals is called
 * on the constant, both checks give 0.
 */
package o;

import android.content.Context;

import app.loader.JapaneseApplication;

/**
 * Which store the app came from, by the installer package that Android reports. Both methods answer
 * 1 for yes and 0 for no; their argument is not used.
 */
public class \u0e40$if {
    private Context context;

    public \u0e40$if(JapaneseApplication app, Context context) {
        this.context = context;
    }

    /** Installed from the Amazon store. */
    public int \u02ca(int what) {
        return "com.amazon.venezia".equals(installer()) ? 1 : 0;
    }

    /** Installed from Google Play. */
    public int \u02cb(int what) {
        return "com.android.vending".equals(installer()) ? 1 : 0;
    }

    private String installer() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
