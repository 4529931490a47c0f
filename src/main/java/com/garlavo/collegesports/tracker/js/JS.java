/*
 * Shared base for the Rhino bridge: it holds logging helpers gated on one debug flag, the
 * conversion that turns values coming out of Rhino into plain Java objects or JSObject and JSArray
 * wrappers, and a helper that frames script text for the log.
 */
package com.garlavo.collegesports.tracker.js;

import android.util.Log;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Undefined;

public class JS {

    public static final String TAG = "JS";
    public static final boolean DEBUG = true;

    protected static final void DEBUG(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    protected static final void INFO(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    protected static final void ERROR(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    JS() {
    }

    /**
     * Null and Undefined become null, any CharSequence becomes a String, and NativeObject and
     * NativeArray are wrapped. Everything else is returned unchanged, including existing wrappers
     * and boxed primitives.
     */
    public static Object convert(Object obj) {
        if (obj == null || obj instanceof Undefined) {
            obj = null;
        } else if (obj instanceof CharSequence) {
            obj = obj.toString();
        } else if (obj instanceof Boolean) {

        } else if (obj instanceof Double) {
            final Double d = (Double) obj;
            // Whole doubles are narrowed: 3.0 becomes Integer 3, and 40000.0 lies outside the
            // short range and becomes Long 40000. A value like 2.5 fails the equality test and
            // stays a Double.
            final long l = d.longValue();
            if (l == d.doubleValue()) {
                if (l > Short.MAX_VALUE || l < Short.MIN_VALUE) {
                    obj = l;
                } else {
                    obj = (int) l;
                }
            }

        } else if (obj instanceof NativeObject) {
            obj = new JSObject((NativeObject) obj);
        } else if (obj instanceof NativeArray) {
            obj = new JSArray((NativeArray) obj);
        } else if (obj instanceof JSWrapper) {

        } else if (obj instanceof Byte) {

        } else if (obj instanceof Character) {

        } else if (obj instanceof Short) {

        } else if (obj instanceof Integer) {

        } else if (obj instanceof Float) {

        } else if (obj instanceof Long) {

        }

        return obj;
    }

    /**
     * Mutates and returns the same builder, so callers must take the text they need before
     * wrapping it.
     */
    protected static final StringBuilder wrapScript(StringBuilder sb) {
        sb.insert(0, "---------- SCRIPT START ----------\n");
        sb.append("\n---------- SCRIPT END   ----------\n");
        return sb;
    }

}
