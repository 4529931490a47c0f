/*
 * Stamps a stats object with local time, server time and the offset between them.
 */
package com.cisco.svm.time;

import com.cisco.svm.app.StadiumVisionMobile;

import org.codehaus.jackson.node.ObjectNode;

public class SVMTimeUtils {

    /**
     * Fills a stats timestamp object: the local time, the server time (local time corrected by
     * the offset the venue's announcements give) and the offset itself, all in epoch ms.
     */
    public static void buildJsonTimestampObjWithOffset(ObjectNode node, long offsetMs) {
        long localMs = System.currentTimeMillis();
        node.put(StadiumVisionMobile.SVM_LOCAL_TIMESTAMP_TAG, localMs);
        // A local time of 1000 with offset -250 records a server time of 750; the offset may be
        // negative.
        node.put(StadiumVisionMobile.SVM_SERVER_TIMESTAMP_TAG, localMs + offsetMs);
        node.put(StadiumVisionMobile.SVM_SERVER_TIMESTAMP_OFFSET_TAG, offsetMs);
    }
}
