/*
 * Serializable holder for four key strings kept in a NeuTools.KeyData, with Java serialization to
 * and from files or streams. encrypt fills the keys from a string through the native NeuTools
 * library, which it loads and initializes under static flags; if either step fails, it returns an
 * object holding a freshly constructed KeyData instead of throwing. The chained setters change
 * that KeyData in place, and getData exposes the same instance within the package.
 */
package com.garlavo.media.control;

import android.content.Context;

import com.garlavo.media.core.NeuTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MediaEncryption implements Serializable {

    private static final long serialVersionUID = -548492387678694058L;

    /**
     * The two flags are kept separate, so after a successful load and a failed init, the next
     * encrypt call retries only init.
     */
    private static boolean sLibraryLoaded = false;
    private static boolean sLibraryInitialized = false;

    private final NeuTools.KeyData mData;

    public MediaEncryption() {
        this(null);
    }

    private MediaEncryption(NeuTools.KeyData data) {
        // A null argument falls back to a new KeyData, so mData is never null and the getters and
        // setters need no null checks.
        mData = null == data ? new NeuTools.KeyData() : data;
    }

    public static MediaEncryption encrypt(Context context, String content) {
        // A null content becomes an empty string before key generation; when initTools fails, the
        // null passed on makes the constructor build a fresh KeyData.
        return new MediaEncryption(initTools(context.getApplicationContext()) ? NeuTools.generateKeyData(null == content ? "" : content) : null);
    }

    public static MediaEncryption read(File input) throws IOException, ClassNotFoundException {
         return read(new FileInputStream(input));
    }

    public static MediaEncryption read(InputStream input) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(input);
            // The cast throws ClassCastException if the stream holds a different serialized type.
            return (MediaEncryption)inputStream.readObject();
        } finally {
            if (null != inputStream) {
                try {inputStream.close();} catch (IOException ignored) {}
            }
        }
    }

    public void write(File output) throws IOException {
        // If writing fails, the partly written file is deleted so no truncated object is left
        // behind, and the exception still propagates.
        boolean complete = false;
        try {
            write(new FileOutputStream(output));
            complete = true;
        } finally {
            if (!complete) {
                //noinspection ResultOfMethodCallIgnored
                output.delete();
            }
        }
    }

    public void write(OutputStream output) throws IOException {
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(output);
            outputStream.writeObject(this);
            outputStream.flush();
        } finally {
            if (null != outputStream) {
                // Closing also closes the caller's stream. Errors on close are swallowed; the
                // buffered data is flushed beforehand, so write failures are still reported.
                try {outputStream.close();} catch (IOException ignored) {}
            }
        }
    }

    public String getPublicKey() {
        return mData.publicKey;
    }

    @SuppressWarnings("UnusedReturnValue")
    public MediaEncryption setPublicKey(String publicKey) {
        mData.publicKey = publicKey;
        return this;
    }

    public String getDeviceKey() {
        return mData.deviceKey;
    }

    @SuppressWarnings("UnusedReturnValue")
    public MediaEncryption setDeviceKey(String deviceKey) {
        mData.deviceKey = deviceKey;
        return this;
    }

    public String getPrivateKey() {
        return mData.privateKey;
    }

    @SuppressWarnings("UnusedReturnValue")
    public MediaEncryption setPrivateKey(String privateKey) {
        mData.privateKey = privateKey;
        return this;
    }

    public String getDecryptKey() {
        return mData.decryptKey;
    }

    @SuppressWarnings("UnusedReturnValue")
    public MediaEncryption setDecryptKey(String decryptKey) {
        mData.decryptKey = decryptKey;
        return this;
    }

    NeuTools.KeyData getData() {
        return mData;
    }

    /**
     * Synchronized on the class, so concurrent encrypt calls cannot run loadLibrary or init at the
     * same time.
     */
    private static synchronized boolean initTools(Context context) {
        if (!sLibraryLoaded) {
            if (!NeuTools.loadLibrary(context)) return false;
            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuTools.init()) return false;
            sLibraryInitialized = true;
        }
        return  true;
    }

}
