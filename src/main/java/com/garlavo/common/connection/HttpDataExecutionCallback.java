/*
 * Callbacks that an HttpDataTask's execution can report to at each stage, from start through
 * not-found or connection errors and dirty-cache reads to completion with the JSON text. The
 * nested adapter lets a listener react to only some of these events.
 */
package com.garlavo.common.connection;

public interface HttpDataExecutionCallback {

    void onExecutionStarted(HttpDataTask task);

    void onNotFoundError(HttpDataTask task);

    void onConnectionError(HttpDataTask task);

    void onReadingDirtyCache(HttpDataTask task);

    void onExecutionCompleted(HttpDataTask task, String jsonData);

    /**
     * Every method here is empty, so a subclass overrides only the events it cares about and
     * ignores the rest.
     */
    abstract class HttpDataExecutionAdapter implements HttpDataExecutionCallback {

        @Override
        public void onExecutionStarted(HttpDataTask task) {/* NO-OP */}

        @Override
        public void onNotFoundError(HttpDataTask task) {/* NO-OP */}

        @Override
        public void onConnectionError(HttpDataTask task) {/* NO-OP */}

        @Override
        public void onReadingDirtyCache(HttpDataTask task) {/* NO-OP */}

        @Override
        public void onExecutionCompleted(HttpDataTask task, String jsonData) {/* NO-OP */}

    }

}
