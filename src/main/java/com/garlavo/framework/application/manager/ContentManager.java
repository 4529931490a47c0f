/*
 * Holds application-wide values in two stores: an in-memory map keyed by string, and a private app
 * directory where Serializable values are written with Java serialization, one file per key with
 * the key as the file name. Both stores are set up in onCreate, so every other method depends on
 * that call having run first. The quiet variants wrap the throwing save and load methods, print
 * the stack trace, and return null or nothing instead. NLContents forwards static calls to the
 * instance registered under "lib.manager.content".
 */
package com.garlavo.framework.application.manager;

import android.app.Application;
import android.content.Context;

import com.garlavo.framework.application.BaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContentManager extends BaseManager {

    /**
     * Wrapped in a synchronized map in onCreate so callers on different threads can put and get
     * without their own locking; null keys and values are accepted because HashMap accepts them.
     */
    private Map<String, Object> mContents;
    private static final String SERIALIZABLE_DIR = "_nl_content_serializable_dir";
    private File mSerializableDir;

    @SuppressWarnings("UnusedDeclaration")
    public static ContentManager getDefault() {
        return (ContentManager) NLManagers.getManager("lib.manager.content");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
		// getDir creates the directory if it is missing, and MODE_PRIVATE keeps its files readable
		// only by this app.
		mSerializableDir = application.getDir(SERIALIZABLE_DIR, Context.MODE_PRIVATE);
        mContents = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    public void setContent(String key, Object object) {
        mContents.put(key, object);
    }

    /**
     * The cast is unchecked, so a wrong type only shows up as a ClassCastException where the
     * caller assigns the result; a missing key yields null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getContent(String key) {
        return (T) mContents.get(key);
    }

    public void savePersistentContentQuietly(String key, Serializable serializable) {
        try {
            savePersistentContent(key, serializable);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void savePersistentContent(String key, Serializable serializable) throws IOException {
        // A null value removes any stored file instead of writing one, so a later load returns
        // null.
        if(serializable == null) {
            deletePersistentContent(key);
            return;
        }

        ObjectOutputStream thiz = null;
        try {
            // The key is used directly as the file name, and FileOutputStream truncates an
            // existing file, so saving again replaces the previous value.
            thiz = new ObjectOutputStream(new FileOutputStream(new File(mSerializableDir, key)));
            thiz.writeObject(serializable);
        } finally {
            if (thiz != null) {
                try {
                    // A failure while closing is ignored and the method still returns normally.
                    thiz.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    public <T> T loadPersistentContentQuietly(String key, Class<? extends T> tClass) {
        Object result = loadPersistentContentQuietly(key);
        // Checks the runtime class against tClass, so a stored value of another type gives null
        // rather than a ClassCastException; e.g. a stored String requested with Integer.class
        // returns null.
        if(result != null && tClass.isAssignableFrom(result.getClass())) {
            return (T) result;
        }
        return null;
    }

    public Object loadPersistentContentQuietly(String key) {
        @SuppressWarnings("UnnecessaryLocalVariable") Object result = null;
        try {
            result = loadPersistentContent(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Object loadPersistentContent(String key) throws IOException {
        Object result = null;
        File target = new File(mSerializableDir, key);
        // A missing file, or a directory with that name, returns null without opening anything.
        if(target.exists() && target.isFile()) {
            ObjectInputStream readStream = null;
            try {
				readStream = new ObjectInputStream(new FileInputStream(new File(mSerializableDir, key)));
                // Class-not-found and corrupted-stream failures are printed and leave result null;
                // any other IOException propagates to the caller.
                result = readStream.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } finally {
                if(readStream != null) {
                    try {
                        readStream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }
        return result;
    }

    public boolean deletePersistentContent(String key) {
        File target = new File(mSerializableDir, key);
        // Returns true when nothing is stored, so the result is false only when an existing file
        // could not be deleted.
        if(target.exists()) {
            return target.delete();
        } else {
            return true;
        }
    }

    public static final class NLContents {

        private NLContents() {}

        public static void setContent(String key, Object object) {
            getDefault().setContent(key, object);
        }

        public static <T> T getContent(String key) {
            return ContentManager.getDefault().getContent(key);
        }

        public static void savePersistentContentQuietly(String key, Serializable serializable) {
            ContentManager.getDefault().savePersistentContentQuietly(key, serializable);
        }

        public static void savePersistentContent(String key, Serializable serializable) throws IOException {
            ContentManager.getDefault().savePersistentContent(key, serializable);
        }

        public static <T> T loadPersistentContentQuietly(String key, Class<? extends T> tClass) {
            return ContentManager.getDefault().loadPersistentContentQuietly(key, tClass);
        }

        public static Object loadPersistentContentQuietly(String key) {
            return ContentManager.getDefault().loadPersistentContentQuietly(key);
        }

        public static Object loadPersistentContent(String key) throws IOException {
            return ContentManager.getDefault().loadPersistentContent(key);
        }

        public static boolean deletePersistentContent(String key) {
            return ContentManager.getDefault().deletePersistentContent(key);
        }
    }
}
