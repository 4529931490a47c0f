package com.garlavo.common.application.extra;

public final class Extras {

    private static final String SEPARATOR = ".";

    /**
     * Prefix of extra key: package name + {@link #SEPARATOR} {@value SEPARATOR}.
     */
    private static String sPackagePrefix;

    /**
     * Initialize the extra key prefix.
     *
     * @param packageName package name used as key prefix
     */
    public static void initialize(String packageName) {
        // Must run before key(); otherwise the prefix is the text "null.".
        sPackagePrefix = packageName + SEPARATOR;
    }

    /**
     * Auto generate the key in {@link android.os.Bundle} format.
     *
     * @param key {@link ExtraKey}
     * @return package name + "." + enum class name + "." + enum name
     */
    public static String key(ExtraKey key) {
        // Uses toString(), which for an enum is name() unless overridden; e.g. "com.app" +
        // Key.USER gives "com.app.Key.USER". Anonymous enum constant bodies have an empty simple
        // name.
        return sPackagePrefix + key.getClass().getSimpleName() + SEPARATOR + key;
    }
}
