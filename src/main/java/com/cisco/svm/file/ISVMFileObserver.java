/*
 * Callback taking a file path together with its MIME type string.
 */
package com.cisco.svm.file;

public interface ISVMFileObserver {

    void onFile(String path, String mime);

}
