/*
 * Checks that a script call names a String module or null and a String function, then hands it to
 * onInvoke for the subclass to handle.
 */
package com.garlavo.collegesports.tracker.js;

public abstract class JSInvoker {

    public final void invoke(Object module, Object function, Object parameters) {
        if (module != null && !(module instanceof String)) {
            onError("Illegal module: " + module);
        }

        if (function == null || !(function instanceof String)) {
            onError("Illegal function name: " + function);
        }

        onInvoke((String) module, (String) function, parameters);
    }

    /**
     * The default throws, which stops invoke before its casts.
     */
    protected void onError(String message) {
        throw new IllegalArgumentException(message);
    }

    protected abstract void onInvoke(String module, String function, Object parameters);
}
