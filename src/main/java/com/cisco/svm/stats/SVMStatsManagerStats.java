/*
 * Counts stats uploads and exports the counts as a fresh map each call.
 */
package com.cisco.svm.stats;

import java.util.HashMap;

/**
 * Counters of the stats uploads the SDK has made.
 */
public class SVMStatsManagerStats {
    public int numUploadAttempts;
    public int numUploadSuccesses;
    public int numUploadFailures;
    public int numUploadRejects;

    public HashMap<String, Object> getStats() {
        HashMap<String, Object> stats = new HashMap<String, Object>();
        // Map keys carry a statsUpload prefix and differ from the field names, so renaming a field
        // leaves the reported key unchanged.
        stats.put("statsUploadAttempts", numUploadAttempts);
        stats.put("statsUploadSuccesses", numUploadSuccesses);
        stats.put("statsUploadFailures", numUploadFailures);
        stats.put("statsUploadRejects", numUploadRejects);
        return stats;
    }
}
