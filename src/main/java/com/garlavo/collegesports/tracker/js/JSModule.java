/*
 * Wraps one exported script object so Java can read its properties and call its functions,
 * converting every result with JS.convert.
 */
package com.garlavo.collegesports.tracker.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSModule extends JS {

    private final JSEngine mEngine;

    private final Scriptable mScriptable;

    private final String mName;

    JSModule(JSEngine engine, String name, Scriptable scriptable) {
        mName = name;
        mEngine = engine;
        mScriptable = scriptable;
    }

    public String myName() {
        return mName;
    }

    public JSEngine myEngine() {
        return mEngine;
    }

    /**
     * Reads the property directly from the exported object through Scriptable.get, which does not
     * walk its prototype chain.
     */
    public Object filed(String name) {
        return convert(mScriptable.get(name, mScriptable));
    }

    public Object function(String func, Object... params) {
        // Wrapper arguments are swapped for their Rhino objects in place, so the caller's array is
        // changed.
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param instanceof JSWrapper) {
                params[i] = ((JSWrapper) param).raw();
            }
        }

        final Context rhino = mEngine.myRhino();
        final Scriptable scope = mScriptable;
        final Function functor = (Function) scope.get(func, scope);

        // The exported object serves as both scope and this, so the function reaches the module's
        // own properties through this.
        return convert(functor.call(rhino, scope, scope, params));
    }

    @Override
    public String toString() {
        return mName + " [" + mScriptable.getClass().getSimpleName() + "/" +
                mScriptable.getClassName() + "]";
    }

}
