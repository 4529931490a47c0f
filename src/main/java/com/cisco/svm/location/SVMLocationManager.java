package com.cisco.svm.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Manages the location service for the SVM, tracking the latitude, longitude, altitude,
 * time of fix, and accuracy of the fix and broadcasting each update.
 */
public class SVMLocationManager {

  /**
   * Tag shared by every log line from this class, so one logcat filter covers start, stop,
   * provider and GPS events.
   */
  public static String TAG = "CISCO-LOCATION-MANAGER";

  /**
   * Intent action for location broadcasts; receivers must register for this exact string to get
   * updates.
   */
  public static final String SV_CURRENT_LOCATION = "com.cisco.sv.CURRENT_LOCATION";
  
  /**
   * Guards start and stop, so repeated calls never register or remove the listeners twice.
   */
  private boolean isRunning = false;
  
  private Context context;
  
  // the location manager from the Android OS Manager
  private LocationManager locationManager;
  
  // the location listener used to listen for events
  private LocationListener locationListener;
  
  // the GPS status listener used to listen for events
  GpsStatus.Listener gpsStatusListener;
  
  // the default minimum amount of time between updates
  public static final int DEFAULT_MIN_UPDATE_TIME_MS = 2000;
  
  // the default minimum distance between updates
  public static final int DEFAULT_MIN_DISTANCE_INTERVAL_METERS = 5;
  
  // the current location of the user that has been updated with the latest info
  public SVMLocation currentLocation;

	/**
   * Creates a new SVMLocationManager that will update the user location based on 
   * GPS intervals of time and distance.
	 */
  public SVMLocationManager(Context context) {
    this.context = context;
    
    // Created once and then changed in place by every fix, so callers holding this reference
    // always see the latest values.
    currentLocation = new SVMLocation();
    // Only the GPS provider is requested from this manager, in start().
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    //Set the criteria for the best provider.
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setPowerRequirement(Criteria.POWER_HIGH);
    criteria.setSpeedRequired(false);

    //Set up the listener
    locationListener = new LocationListener() {

      @Override
      public void onLocationChanged(Location location) {
    	// Each field is copied from the fix before the broadcast, so receivers see one complete
    	// update rather than a mix of old and new values.
    	currentLocation.latitude = location.getLatitude();
        currentLocation.longitude = location.getLongitude();
        currentLocation.altitude = location.getAltitude();
        currentLocation.time = location.getTime();
        currentLocation.provider = location.getProvider();
        currentLocation.accuracy = location.getAccuracy();
        currentLocation.speed = location.getSpeed();
        currentLocation.bearing = location.getBearing();
        
        // broadcast to any receivers that the current location has changed
        broadcastLocation(currentLocation);
      }

      @Override
      public void onProviderDisabled(String provider) {
        // Disabling only logs; updates stay registered and resume if the provider is enabled
        // again.
        Log.d(TAG, "Detected that the Location Service was disabled");
      }

      @Override
      public void onProviderEnabled(String provider) {
        Log.d(TAG, "Detected that the Location Service was enabled");
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
    }; // end of the location listener

    
    // This listener only logs; no location state depends on these events.
    gpsStatusListener = new GpsStatus.Listener() {
      public void onGpsStatusChanged(int event) {
        switch (event) {
        case GpsStatus.GPS_EVENT_FIRST_FIX:
          Log.d(TAG, "GPS FIRST FIX: Event sent when the GPS system has received its first fix since starting");
          break;
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
          Log.d(TAG, "GPS SATELLITE STATUS: Event sent periodically to report GPS satellite status");
          break;
        case GpsStatus.GPS_EVENT_STARTED:
          Log.d(TAG, "GPS STARTED: Event sent when the GPS system has started");
          break;
        case GpsStatus.GPS_EVENT_STOPPED:
          Log.d(TAG, "GPS STOPPED: Event sent when the GPS system has stopped");
          break;
        }
      }
    }; // end of the GPS status listener

  }

  /**
   * Requests the latest update in the current location.  This will require the GPS to be turned on
   * to get the most accurate results.
   */
  public void start() {
    // Both listeners are registered together here and removed together in stop(), keeping
    // isRunning in step with the registrations.
    if(!isRunning) {
      Log.i(TAG, "starting the Location Manager");
      isRunning = true;
      // Updates arrive no more often than every 2000 ms and only after a move of at least 5 m.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DEFAULT_MIN_UPDATE_TIME_MS, DEFAULT_MIN_DISTANCE_INTERVAL_METERS, locationListener);
      locationManager.addGpsStatusListener(gpsStatusListener);
    }
  }
  
  /**
   * Stops the GPS manager from continuing to request location updates.
   */
  public void stop() {
    // Calling stop before start, or twice, does nothing.
    if(isRunning) {
      Log.i(TAG, "stopping the Location Manager");
      isRunning = false;
      locationManager.removeUpdates(locationListener);
      locationManager.removeGpsStatusListener(gpsStatusListener);
    }
  }

  /**
   * Returns the current location of the user
   */
  public SVMLocation getCurrentLocation() {
    return currentLocation;
  }

  /**
   * Broadcasts the location information to any receivers which are tuned into the application.
   */
  private void broadcastLocation(SVMLocation location) {
	// Null is skipped, so no empty broadcast is ever sent.
	if(location != null) {
	  Intent intent = new Intent(SV_CURRENT_LOCATION);
	  // Limits delivery to receivers in this app's own package.
	  intent.setPackage(context.getPackageName());
	  // Extra keys are the contract with receivers, and renaming one breaks them silently.
	  intent.putExtra("latitude", location.latitude);
	  intent.putExtra("longitude", location.longitude);
	  intent.putExtra("altitude", location.altitude);
	  intent.putExtra("time", location.time);
	  intent.putExtra("provider", location.provider);
	  intent.putExtra("accuracy", location.accuracy);
	  intent.putExtra("speed", location.speed);
	  intent.putExtra("bearing", location.bearing);
	  context.sendBroadcast(intent);
	}
  }

}
