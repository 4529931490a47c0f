/*
 * Samples system CPU load and memory use by reading /proc/stat and /proc/meminfo, keeping a small
 * ring of recent CPU readings to average. Each run refreshes both figures, then reposts itself on
 * the given Handler after the interval, so once posted it repeats on that Handler's thread. The
 * getters only return stored values and never read the files themselves.
 */
package com.garlavo.media.core;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileReader;

class DeviceInfo implements Runnable {
    DeviceInfo(Handler handler, int statisticCount) {
        if (statisticCount > 0) {
            mCount = statisticCount;
        }

        // Field initialisers run first, so a count of 0 or less keeps the default of 5 slots.
        mAvgCpu = new int[mCount];
        mIndex = 0;
        mHandler = handler;
    }

    public void setStatisticInterval(int time) {
        mInterval = time;
    }

    public int getCpuUsage() {
        int result = 0;
        for (int i : mAvgCpu) {
            result += i;
        }

        // Divides by the slot count, not by the readings taken, so empty slots count as 0: with 5
        // slots holding only 40 and 60, the result is 20.
        return (0 != mCount) ? (result / mCount) : 0;
    }

    public int getTotalMemory() {
        return mTotalMemory;
    }

    public int getMemoryUsage() {
        return mMemoryUsage;
    }

    private void refreshCpuUsage() {
        int ret = -1;
        long lstTotalTime = mCpuTotalTime;
        mCpuTotalTime = 0;

        long lstIdleTime = mCpuIdleTime;
        mCpuIdleTime = 0;
        try {
            BufferedReader buffer = new BufferedReader(new FileReader(CPUInfoPath));
            String firstLine = buffer.readLine();
            buffer.close();

            if (firstLine.substring(0, 3).compareTo("cpu") == 0) {
                String[] times = firstLine.split("\\s+");
                if (times.length > 0) {
                    for (int i = 1; i < times.length; i++) {
                        mCpuTotalTime += Long.parseLong(times[i]);
                        if (4 == i) {
                            // After the "cpu" label every number is summed into the total, and the
                            // fourth number, at index 4, is the idle time.
                            mCpuIdleTime = Long.parseLong(times[4]);
                        }
                    }

                    if (mCpuTotalTime > lstTotalTime) {
                        // Usage is 100 minus the idle share of elapsed time: a total of 1000 to
                        // 1200 and idle of 800 to 950 gives 150*100/200 = 75, so usage is 25. On
                        // the first call both baselines are -1, so that reading covers the
                        // counters' whole history.
                        ret = (int) ((mCpuIdleTime - lstIdleTime) * 100 / (mCpuTotalTime
                                - lstTotalTime));
                        ret = 100 - ret;
                        if (ret < 0) {
                            ret = 0;
                        }
                    }
                } else {
                    ret = 0;
                }
            }
        } catch (Exception e) {
            NLog.exception(e);
            e.printStackTrace();
        }

        // Only positive readings are stored; the index wraps, so with 5 slots index 4 advances to
        // 0.
        if (ret > 0) {
            mAvgCpu[mIndex] = ret;
            mIndex = ++mIndex % mCount;
        }
    }

    private void refresMemoryUsage() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(MEMInfoPath));

            StringBuffer content = new StringBuffer();
            for (int i = 0; i < 4; ++i) {
                String line = reader.readLine();
                if (line != null && line.startsWith("MemAvailable")) {
                    line = reader.readLine();
                }
                content.append(line);
            }

            reader.close();

            // Splitting on non-digit runs leaves an empty first element, then MemTotal, MemFree,
            // Buffers and Cached from the first four lines other than MemAvailable, five values in all.
            String[] values = content.toString().split("\\s*\\D+\\s*");
            if (values.length == 5) {
                mTotalMemory = Integer.parseInt(values[1]);

                // Used memory is total minus free, buffers and cached, in the kB units of
                // /proc/meminfo, clamped at 0: 2000000 - (500000 + 100000 + 400000) = 1000000.
                int value = Integer.parseInt(values[2]) + Integer.parseInt(
                        values[3]) + Integer.parseInt(values[4]);
                value = mTotalMemory - value;
                if (value < 0) {
                    value = 0;
                }
                mMemoryUsage = value;
            }
        } catch (Exception e) {
            NLog.exception(e);
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        refreshCpuUsage();
        refresMemoryUsage();
        // Both refresh methods catch their own exceptions, so the repost is still reached after a
        // failed read; only this line reschedules the object, so it must be posted once to start
        // sampling.
        mHandler.postDelayed(this, mInterval);
    }

    private long mCpuTotalTime = -1;
    private long mCpuIdleTime = -1;

    private int mIndex = -1;
    private int[] mAvgCpu = null;
    private int mCount = 5;
    private long mInterval = 1000;
    private Handler mHandler = null;

    private final String CPUInfoPath = "/proc/stat";
    private final String MEMInfoPath = "/proc/meminfo";
    private int mTotalMemory = -1;
    private int mMemoryUsage = -1;
}
