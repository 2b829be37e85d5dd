package app.loader;

/**
 * Loads the app's modules by binary name (for example "o.\u0406") through the app's class loader.
 */
public final class DexBootstrap {
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, DexBootstrap.class.getClassLoader());
    }
}
