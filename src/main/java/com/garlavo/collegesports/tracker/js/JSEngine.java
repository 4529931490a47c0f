/*
 * Runs JavaScript through Rhino in a per-thread engine: enter creates the engine and its Context
 * on first use in a thread, and exit releases both. All scripts are evaluated into one shared
 * scope. The require and export methods turn a named global, or module.exports, into a cached
 * JSModule. The core script installs __EXPORT, which tags each exported object with its module
 * name. It also installs __INVOKE, which sends that name with a function name and parameters back
 * to JSEngineInvoker, which validates and logs the call.
 */
package com.garlavo.collegesports.tracker.js;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSEngine extends JS {

    /**
     * Supplies a fresh Reader for each evaluation; the engine closes that reader once the script
     * has run.
     */
    public interface ReaderFactory {

        Reader createReader() throws IOException;

    }


    @SuppressLint("NewApi")
    public static class FileReaderFactory implements ReaderFactory {

        private final File mFile;

        public FileReaderFactory(File file) {
            mFile = file;
        }

        @Override
        public Reader createReader() throws IOException {
            try {
                return new InputStreamReader(new FileInputStream(mFile));
            } catch (FileNotFoundException e) {
                throw new IOException(e);
            }
        }
    }

    public static class AssetReaderFactory implements ReaderFactory {

        private final String mFile;
        private final AssetManager mManager;

        public AssetReaderFactory(AssetManager manager, String file) {
            mFile = file;
            mManager = manager;
        }

        @Override
        public Reader createReader() throws IOException {
            return new InputStreamReader(mManager.open(mFile));
        }

    }

    public class JSEngineInvoker {

        /**
         * Called from script through __INVOKE, where module is the exported object's __MODULE
         * name, or null for a global call.
         */
        public final void invoke(Object module, Object function, Object parameters) {
            final JSModule rc;
            if (module == null) {
                rc = null;
            } else {
                if (module instanceof String) {
                    // Only modules already in the cache are looked up. An unknown name is logged
                    // and dropped without throwing, while a non-String module throws
                    // IllegalArgumentException through onError.
                    rc = getModule((String) module, false);
                    if (rc == null) {
                        ERROR("No such module: " + module);
                        return;
                    }
                } else {
                    onError("Illegal module: " + module);
                    return;
                }
            }

            final String func;
            if (function == null || !(function instanceof String)) {
                onError("Illegal function name: " + function);
                return;
            } else {
                func = (String) function;
            }

            final JSObject params;
            if (parameters == null) {
                // no parameters given: log an empty parameter list
                params = new JSObject();
            } else if (parameters instanceof NativeObject) {
                params = new JSObject((NativeObject) parameters);
            } else {
                onError("Illegal parameters: " + parameters);
                return;
            }

            JSEngine.this.onInvoke(rc, func, params);
        }
    }

    /**
     * Defines module.exports, __EXPORT and __INVOKE in the engine scope; it is evaluated in each
     * engine's constructor before any other script.
     */
    private static final String CORE_SCRIPT;

    static {
        final StringBuilder sb = new StringBuilder();
        sb.append("var module = {'exports': null};\n\n");
        sb.append("function __EXPORT(name, target) {\n\n");
        sb.append("    module.exports = null;\n\n");
        sb.append("    if (target) {\n\n");
        sb.append("        target.__MODULE = name;\n");
        sb.append("    }\n\n");
        sb.append("    return target;\n");
        sb.append("}\n\n");
        sb.append("function __INVOKE(target, func, params) {\n\n");
        sb.append("    if (target) target = target.__MODULE;\n\n");
        sb.append("    __INVOKER.invoke(target, func, params);\n");
        sb.append("}");
        // The text is taken before wrapScript mutates the builder, so the markers appear only in
        // the log.
        CORE_SCRIPT = sb.toString();

        if (DEBUG) {
            DEBUG(wrapScript(sb).toString());
        }
    }

    private final Context mRhino;

    private final Scriptable mScope;

    private final JSEngineInvoker mInvoker = new JSEngineInvoker();

    private final HashMap<String, JSModule> mModules = new HashMap<>();

    /**
     * One engine per thread, because a Rhino Context is bound to the thread that entered it.
     */
    private static ThreadLocal<JSEngine> THREAD_LOCAL = new ThreadLocal<>();

    private JSEngine(Context rhino) {
        // Field initializers have already run, so mInvoker exists when initializeScope exposes it
        // as __INVOKER. The core script must be evaluated after the scope is ready.
        mRhino = initializeRhino(rhino);
        mScope = initializeScope(rhino);
        evaluate(CORE_SCRIPT);
    }

    private Context initializeRhino(Context rhino) {
        // Level -1 makes Rhino interpret scripts instead of compiling them to Java bytecode.
        rhino.setOptimizationLevel(-1);
        return rhino;
    }

    private Scriptable initializeScope(Context rhino) {
        Scriptable scope = rhino.initStandardObjects();
        ScriptableObject.putProperty(scope, "__INVOKER", Context.javaToJS(mInvoker, scope));
        return scope;
    }

    public Context myRhino() {
        return mRhino;
    }

    public Scriptable myScope() {
        return mScope;
    }

    public JSModule getModule(String name) {
        return getModule(name, true);
    }

    public void require(String js) {
        require((String) null, js);
    }

    /**
     * Evaluates and exports only when no module with this name is cached, so repeated calls do
     * nothing. With a null name nothing is cached, and the script runs on every call.
     */
    public void require(String name, String js) {
        final JSModule rc = getModule(name, false);
        if (rc == null) {
            evaluate(js, name);
            export(name);
        }
    }

    public void require(File js) {
        require((String) null, js);
    }

    public void require(String name, File js) {
        require(name, new FileReaderFactory(js));
    }

    public void require(AssetManager assets, String js) {
        require(null, assets, js);
    }

    public void require(String name, AssetManager assets, String js) {
        require(name, new AssetReaderFactory(assets, js));
    }

    public void require(ReaderFactory js) {
        require((String) null, js);
    }

    public void require(String name, ReaderFactory js) {
        final JSModule rc = getModule(name, false);
        if (rc == null) {
            try {
                evaluate(js);
                export(name);
            } catch (IOException e) {
                // Read failures are printed and swallowed, so the caller gets no module rather
                // than an exception.
                e.printStackTrace();
            }
        }
    }

    public Object evaluate(String js) {
        return evaluate(js, null);
    }

    public Object evaluate(File js) throws IOException {
        return evaluate(new FileReaderFactory(js), null);
    }

    public Object evaluate(ReaderFactory js) throws IOException {
        return evaluate(js, null);
    }

    private Object evaluate(String js, String name) {
        // The name labels the source in Rhino errors, with line numbering starting at 1.
        return mRhino.evaluateString(mScope, js, name, 1, null);
    }

    private Object evaluate(ReaderFactory js, String name) throws IOException {
        Reader reader = null;
        try {
            reader = js.createReader();
            return mRhino.evaluateReader(mScope, reader, name, 1, null);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The name is used both as a quoted string and as a bare identifier, so it must be a valid
     * JavaScript identifier. For the name tracker, the script is __EXPORT('tracker', typeof
     * tracker != 'undefined' ? tracker : module.exports);, so a global with the module's name wins
     * over module.exports.
     */
    private JSModule export(String name) {
        JSModule rc = null;
        if (name != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("__EXPORT('").append(name);
            sb.append("', typeof ").append(name).append(" != 'undefined' ? ");
            sb.append(name).append(" : module.exports);");

            final String js = sb.toString();

            if (DEBUG) {
                DEBUG(wrapScript(sb).toString());
            }

            final Object exports = evaluate(js, name);
            // Only a Scriptable result is cached. A null or primitive export is logged and null is
            // returned, so a later public getModule call tries exporting again.
            if (exports instanceof Scriptable && !(exports instanceof Undefined)) {
                rc = new JSModule(this, name, (Scriptable) exports);
                mModules.put(name, rc);
                INFO("[EXPORT MOUDLE SUCCESSFULLY] " + rc);
            } else {
                ERROR("[FAILED TO EXPORT MOUDLE] " + name + "is undefined.");
            }
        }

        return rc;
    }

    /**
     * Checks the cache, and on a miss with export true tries to build the module from the current
     * scope; a null name always yields null.
     */
    private JSModule getModule(String name, boolean export) {
        JSModule rc = null;
        if (name != null) {
            rc = mModules.get(name);
            if (rc == null && export) {
                rc = export(name);
            }
        }
        return rc;
    }

    private void onError(String message) throws IllegalArgumentException {
        ERROR(message);
        throw new IllegalArgumentException(message);
    }

    private void onInvoke(JSModule module, String function, JSObject parameters) {
        if (module == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("GLOBAL_INVOKE:\n");
            appendFunction(sb, function);
            appendParameters(sb, parameters);
            DEBUG(sb.toString());
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append("MODULE_INVOKE (").append(module.myName()).append("):\n");
            appendFunction(sb, function);
            appendParameters(sb, parameters);
            DEBUG(sb.toString());
        }
    }

    private static void appendFunction(StringBuilder sb, String function) {
        sb.append("    function: ").append(function);
    }

    private static void appendParameters(StringBuilder sb, JSObject parameters) {
        sb.append("\n    parameters: ");
        for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
            sb.append("\n        '").append(entry.getKey()).append("': ").append(entry.getValue());
        }
    }

    /**
     * Returns this thread's engine, creating it and entering a Rhino Context on first use, so the
     * first enter on a thread must be matched by exit on that thread.
     */
    public static JSEngine enter() {
        JSEngine engine = THREAD_LOCAL.get();
        if (engine == null) {
            engine = new JSEngine(Context.enter());
            THREAD_LOCAL.set(engine);
        }
        return engine;
    }

    public void exit() {
        // Leaves the Context and drops the thread's engine, so the next enter builds a new engine
        // with an empty module cache.
        Context.exit();
        THREAD_LOCAL.remove();
    }
}
