/*
 * Tracks battery state by registering a receiver for ACTION_BATTERY_CHANGED between start and
 * stop, writing each update into the public batteryInfo object. Readers see whatever the latest
 * broadcast put there. Because the battery broadcast is sticky, registering delivers the current
 * state at once.
 */
package com.cisco.svm.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class SVMDeviceManager {
    public static String TAG = "CISCO-DEVICE-MANAGER";

    public SVMBatteryInfo batteryInfo;
    
    private Context context;
    private BroadcastReceiver batteryReceiver;
    private boolean isRunning = false;
    
    public SVMDeviceManager(Context context) {
        this.context = context;
    	this.batteryInfo = new SVMBatteryInfo();
    }

    public void start() {
    	// The flag keeps repeated start calls from registering a second receiver.
    	if (isRunning == false) {
    		isRunning = true;
    		batteryReceiver = new BroadcastReceiver() {
                 @Override
                 public void onReceive(Context context, Intent intent) {
                     // Missing extras default to -1, which then flows into the derived values
                     // below.
                     batteryInfo.chargedLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                     batteryInfo.chargedLevelScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Voltage arrives in millivolts, so 4200 becomes 4.2.
                    batteryInfo.voltage =
                            (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / 1000.0f;
                    // Temperature arrives in tenths of a degree Celsius: 250 gives 25.0 C, and the
                    // next step turns that into 77.0 F.
                    batteryInfo.tempCelsius =
                            (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10.0f;
                    batteryInfo.tempFahrenheit =
                            (float) (batteryInfo.tempCelsius * 1.8) + 32.0f;
                    // Level over scale as a percentage, e.g. level 45 of scale 100 gives 45.0.
                    batteryInfo.percentCharged =
                            (float) batteryInfo.chargedLevel / (float) batteryInfo.chargedLevelScale * 100.0f;

                     int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                     // Only the charging status counts; full, discharging and unknown all read as
                     // not charging.
                     if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                         batteryInfo.isCharging = true;
                     } else {
                         batteryInfo.isCharging = false;
                     }
                 }
    		};

    		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    		context.registerReceiver(batteryReceiver, intentFilter);    		
    	}
    }

    public void stop() {
    	if (isRunning == true) {
    		isRunning = false;
    		try {
    			// A failed unregister is only logged, and the manager still ends up stopped, so
    			// start can register again.
    			context.unregisterReceiver(batteryReceiver);
    		}
    		catch (Exception e) {
    	        Log.d(TAG, "could not unregister the batteryReceiver; exception");
    		}
    	}
    }    
}
