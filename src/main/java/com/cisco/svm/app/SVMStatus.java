/*
 * The no-argument constructor means success with an empty error; the String constructor and
 * setError mark failure.
 */
package com.cisco.svm.app;

/**
 * The result of an SDK call: ok, or not ok with the error that says why.
 */
public class SVMStatus {
    public boolean ok;
    public String error;

    public SVMStatus() {
        this.ok = true;
        this.error = "";
    }

    public SVMStatus(String error) {
        setError(error);
    }

    public void setError(String error) {
        this.ok = false;
        this.error = error;
    }

    @Override
    public String toString() {
        // A failed status with error "timeout" prints as "error: timeout".
        return ok ? "ok" : "error: " + error;
    }
}
