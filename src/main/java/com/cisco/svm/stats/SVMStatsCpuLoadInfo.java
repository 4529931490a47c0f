/*
 * Holds CPU load figures and exports them as a fresh map each call, keyed by the field names, with
 * the int and floats boxed as Integer and Float.
 */
package com.cisco.svm.stats;

import java.util.HashMap;

/**
 * The CPU load figures a stats sample reports.
 */
public class SVMStatsCpuLoadInfo {
    public int cpuLoadPercentage;
    public float avgCpuLoad1Min;
    public float avgCpuLoad5Min;
    public float avgCpuLoad15Min;

    public HashMap<String, Object> getStats() {
        HashMap<String, Object> stats = new HashMap<String, Object>();
        stats.put("cpuLoadPercentage", cpuLoadPercentage);
        stats.put("avgCpuLoad1Min", avgCpuLoad1Min);
        stats.put("avgCpuLoad5Min", avgCpuLoad5Min);
        stats.put("avgCpuLoad15Min", avgCpuLoad15Min);
        return stats;
    }
}
