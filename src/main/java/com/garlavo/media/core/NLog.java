/*
 * Process-wide logger that sends each message to Android logcat and, while writing is possible,
 * appends it to a dated file under external storage. The singleton's constructor deletes older
 * .log files, opens today's file for appending and schedules a monitor on the main looper that
 * rolls over to a new indexed file once the current one reaches 1 MB. Static helpers choose a tag
 * and level and pass through to the two logPrint overloads. These share the PrintWriter under its
 * own lock and stop writing to the file once the writer reports an error.
 */
package com.garlavo.media.core;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

public class NLog {

    private static NLog mInstance;
    
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 4;
   
    /**
     * Minimum level written to the file, default 1; logcat output ignores it. Setting it to 0,
     * LEVEL_VERBOSE, turns file writing off, because logPrint requires a value above 0.
     */
    private static int mLogLevel = 1;
    
    private PrintWriter mWriter;
    
    private final String mLogPath;
    private String mLogFileName;
    
    private File mLogFile;
    private final int logFileMaxSize = 1 * 1024 * 1024; //1MB
    private int mLogFileIndex;
    private Handler mHandler;
    private TimerTask mLogFileMonitor;
    
    public static String getLogFilePath() {
    	return getInstance().mLogPath + getInstance().mLogFileName;
    }
    
    /**
     * Lazily creates the single instance under the class lock; the first call also runs the
     * constructor's file work.
     */
    public static synchronized NLog getInstance() {
        if (null != mInstance) {
            return mInstance;
        }
        if (null == mInstance) {
            mInstance = new NLog();
        }
        return mInstance;
    }

    public static void setLevel(int level) {
        mLogLevel = level;
    }
    
    private NLog() {
        mWriter = null;
        mLogPath = Environment.getExternalStorageDirectory().getPath() + "/NeuPlayer_log/";
        mLogFileName = "";
        mLogFile = null;
        mLogFileIndex = 0;
        // Uses the main Looper, so the rollover monitor runs on the main thread whichever thread
        // first calls getInstance.
        mHandler = new Handler(Looper.getMainLooper());
        mCanWrite = true;
        
        // rolls over to a new indexed log file once the current one reaches the size limit
    	mLogFileMonitor = new TimerTask() {
			@Override
			public void run() {
				// Re-posts itself every second, so the size check repeats for as long as the
				// process runs.
				mHandler.postDelayed(mLogFileMonitor, 1 * 1000);
				if (mLogFile.length() >= logFileMaxSize) {
					mLogFileIndex++;
					generateLogFileName();
					updateFile();
				}
			}
    	};
    	
        try {	
        	// The first size check happens 5 seconds after construction.
        	mHandler.postDelayed(mLogFileMonitor, 5 * 1000);

        	checkOldLogFile();
        	generateLogFileName();
            File path = new File(mLogPath);
            if (!path.exists())
                path.mkdirs();
            
			mLogFile = new File(mLogPath + mLogFileName);
			if (null != mWriter) 
	        	mWriter.close();
			mWriter = new PrintWriter(new FileWriter(mLogFile, true));
			if (mWriter.checkError()) {
				mCanWrite = false;
			}
        } catch (IOException e) {
        	mCanWrite = false;
            e.printStackTrace();
        }
    }

    // deletes every .log file that does not belong to today
    private void checkOldLogFile() {
    	SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    	String newFileName = "neuPlayer_" + ft.format(new Date());

        File parent = new File(mLogPath);
        File[] oldLogs = parent.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".log");
			}
		});
        
    	if (null != oldLogs) {
	        for (File f: oldLogs) {
	    		String temp = f.getName();
	    		// "neuPlayer_" plus the eight date digits is 18 characters, so today's file and
	    		// its indexed rollovers match and are kept; names shorter than 18 characters are
	    		// always deleted.
	    		if (temp.length() >= 18) {
	    			temp = temp.substring(0, 18);      			
	    			if (temp.compareTo(newFileName) == 0)
	    				continue;
	    		}
	    		
	    		f.delete();
	        }
    	}
    }
    
    /**
     * Index 0 yields neuPlayer_<yyyyMMdd>.log, and index 2 yields neuPlayer_<yyyyMMdd>_2.log.
     */
    private void generateLogFileName() {
    	mLogFileName = "neuPlayer";
    	
    	SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    	mLogFileName += "_" + ft.format(new Date());
    	
    	if (mLogFileIndex > 0)
    		mLogFileName += "_" + mLogFileIndex;
    	
    	mLogFileName += ".log";
    }
    
    /**
     * Set to true only in the constructor; once an open or write error clears it, file logging
     * stays off.
     */
    private boolean mCanWrite;
    /**
     * Locks the current writer, the same object logPrint locks, then flushes and closes it and
     * opens the new file in append mode.
     */
    private void updateFile() {
    	synchronized(mWriter) {
    		try {
            	mLogFile = new File(mLogPath + mLogFileName);
            	if (null != mWriter) {
            		mWriter.flush();
            	    mWriter.close();
            	}
    			mWriter = new PrintWriter(new FileWriter(mLogFile, true));
    			if (mWriter.checkError()) {
    				mCanWrite = false;
    			}
    		} catch (IOException e) {
    			mCanWrite = false;
    			e.printStackTrace();
    		}
    	}
    }

    public static void log(String tag, int level, String log, Throwable e) {
    	getInstance().logPrint(tag, level, log);
    }
    
    public static void log(String tag, int level, String log) {
    	getInstance().logPrint(tag, level, log);
    }

	public static void log(int level, String log) {
		getInstance().logPrint("NeuPlayer", level, log);
	}

	public static void d(String log) {
		getInstance().logPrint("NeuPlayer", LEVEL_DEBUG, log);
	}

	public static void d(String tag, String log) {
    	getInstance().logPrint(tag, LEVEL_DEBUG, log);
    }
    
    public static void e(String log) {
    	getInstance().logPrint("NeuPlayer", LEVEL_ERROR, log);
    }
    
    public static void e(String tag, String log) {
    	getInstance().logPrint(tag, LEVEL_ERROR, log);
    }

	public static void exception(Throwable e) {
		// Uses an empty message with the four-argument overload, which also writes the stack trace
		// to the file.
		getInstance().logPrint("NeuPlayer", LEVEL_ERROR, "", e);
	}
    
    public static void exception(String tag, Throwable e) {
    	getInstance().logPrint(tag, LEVEL_ERROR, "", e);
    }
    
	public static void w(String log) {
    	getInstance().logPrint("NeuPlayer", LEVEL_WARN, log);
    }
    
	public static void w(String tag, String log) {
    	getInstance().logPrint(tag, LEVEL_WARN, log);
    }

	void logPrint(String tag, int level, String log, Throwable e) {
		// Maps levels to logcat: 4 or above is error, 2 or 3 is warn, and 1 is debug. Level 0
		// never reaches logcat.
		if (level >= LEVEL_ERROR) {
			Log.e(tag, log, e);
		} else if (level >= LEVEL_WARN) {
			Log.w(tag, log, e);
		} else if (level >= LEVEL_DEBUG) {
			Log.d(tag, log, e);
		}

		if (mCanWrite) {
			synchronized(mWriter) {
				// Writes to the file only when the level is at least mLogLevel, and never while
				// mLogLevel is 0.
				if (mLogLevel > LEVEL_VERBOSE && level >= mLogLevel) {
					mWriter.write(log);
					e.printStackTrace(mWriter);
					mWriter.flush();
				}

				// A writer error permanently disables file logging through mCanWrite.
				if (mWriter.checkError()) {
					mCanWrite = false;
				}
			}
		}
	}

    void logPrint(String tag, int level, String log) {
    	if (level >= LEVEL_ERROR) {
    		Log.e(tag, log);
    	} else if (level >= LEVEL_WARN) {
    		Log.w(tag, log);
    	} else if (level >= LEVEL_DEBUG) {
    		Log.d(tag, log);
    	}

		if (mCanWrite) {
			synchronized(mWriter) {
				// Applies the same level filter as the overload above, but writes the message as a
				// full line.
				if (mLogLevel > LEVEL_VERBOSE && level >= mLogLevel) {
					mWriter.println(log);
					mWriter.flush();
				}

				if (mWriter.checkError()) {
					mCanWrite = false;
				}
			}
		}
    }
}
