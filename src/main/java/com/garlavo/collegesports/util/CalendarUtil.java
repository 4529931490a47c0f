package com.garlavo.collegesports.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.garlavo.common.application.Log;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({ "unused", "deprecation" })
public class CalendarUtil {
	public static final String S_TAG = "Calendar";
	// Every query, insert and lookup is bound to this calendar row id, so events in other
	// calendars are never inserted into or found by isAdded.
	private static final String S_CALENDAR_ID = "1";

	//calendar
	public static final int TIME_MILLIS_SECOND = 1000;
	public static final int TIME_MILLIS_MINUTE = 60 * TIME_MILLIS_SECOND;
	public static final int TIME_MILLIS_HALF_HOUR = 30 * TIME_MILLIS_MINUTE;
	public static final int TIME_MILLIS_HOUR = 60 * TIME_MILLIS_MINUTE;
	// A day is 86,400,000 ms, which still fits an int, but any multiple past about 24 days
	// overflows int arithmetic, so larger spans must be computed as long.
	public static final int TIME_MILLIS_DAY = 24 * TIME_MILLIS_HOUR;

	//time format
	public static final String TIME_IN_AM = "a";
	public static final String TIME_IN_PM = "p";
	
	// Returns at once with no result, since the insert and any editor fallback happen later on the
	// task's threads; AsyncTask.execute must be called from the main thread.
	public static void addAlarmToCalendar(Context context, long id, String title, String description, long beginTime, long endTime){
		new AddAlarmTask(context, id, title, description, beginTime, endTime).execute();
	}
	
	@SuppressLint("NewApi")
	private static boolean check(Context context, long id, String title, String description, long beginTime, long endTime){
		// Valid only with a context, a positive id, a non-null title and a positive begin time;
		// description and endTime are not checked, so endTime 0 passes while id 0 fails.
		boolean success = false;
		if(context != null && id > 0
				&& title != null
				&& beginTime > 0){
			success = true;
		}
		return success;
	}
		
	public static void update(Context context, long id, String title, String description, long beginTime, long endTime){
		if(isLargerSDK()){
			updateSDKLargerThen14(context, id, title, description, beginTime, endTime);
		}else{
			updateSDKSmallerThen14(context, id, title, description, beginTime, endTime);
		}
	}
	
	@SuppressLint("NewApi")
	private static void updateSDKLargerThen14(Context context, long id, String title, String description, long beginTime, long endTime){
		// A non-positive id skips the update entirely, and nothing is logged.
		if (id > 0) {
			ContentValues values = new ContentValues();
			// Only supplied values are written: a null string or a time of 0 or less leaves the
			// stored column as it was, so endTime 0 keeps the old end.
			if (title != null) {
				values.put(Events.TITLE, title);
			}
			if (description != null) {
				values.put(Events.DESCRIPTION, description);
			}
			if (beginTime > 0) {
				values.put(Events.DTSTART, beginTime);
			}
			if (endTime > 0) {
				values.put(Events.DTEND, endTime);
			}
			// The timezone is rewritten with the device default on every update, even when no
			// times were given.
			values.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
			Uri updateUri = null;
			updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
			// update returns how many rows changed, so 0 means no event matched this id and is
			// logged as a failure.
			int rows = context.getContentResolver().update(updateUri, values, null, null);
			if (rows > 0) {
				// A time that was skipped still appears in the log, as the epoch date new Date(0).
				Log.i(S_TAG, "CalendarUpdateSuccessfully titel:" + title + ", description:" + description + ", beginTime:" + new Date(beginTime) + ", endTime:" + new Date(endTime));
			} else {
				Log.i(S_TAG, "CalendarUpdateFailed titel:" + title + ", description:" + description + ", beginTime:" + new Date(beginTime) + ", endTime:" + new Date(endTime));
			}
		}
	}
	
	// Uses literal column names and sets no timezone; unlike the newer branch, it still sends id 0
	// to the provider.
	private static void updateSDKSmallerThen14(Context context, long id, String title, String description, long beginTime, long endTime){
		ContentValues values = new ContentValues();
		if (title != null) {
			values.put("title", title);
		}
		if (description != null) {
			values.put("description", description);
		}
		if (beginTime > 0) {
			values.put("dtstart", beginTime);
		}
		if (endTime > 0) {
			values.put("dtend", endTime);
		}
		
		if(id >= 0){
			Uri updateUri = null;
			updateUri = Uri.parse("content://com.android.calendar/events/" + id);
			int rows = context.getContentResolver().update(updateUri, values, null, null);
			
			if (rows > 0) {
				Log.i(S_TAG, "CalendarUpdateSuccessfully titel:" + title + ", description:" + description + ", beginTime:" + new Date(beginTime) + ", endTime:" + new Date(endTime));
			} else {
				Log.i(S_TAG, "CalendarUpdateFailed titel:" + title + ", description:" + description + ", beginTime:" + new Date(beginTime) + ", endTime:" + new Date(endTime));
			}
		}
	}
	
	// title takes no part in the lookup; only the id is compared.
	public static boolean isAdded(Context context, long id, String title){
		boolean added = false;
		if(isLargerSDK()){
			added = isAddedSDKLargerThen14(context, id);
		}else{
			added = isAddedSDKSmallerThen14(context, id);
		}
		return added;
	}

	@SuppressLint("NewApi")
	private static boolean isAddedSDKLargerThen14(Context context, long checkId) {
		boolean added = false;
		Log.i(S_TAG, "checkId:" + checkId);
		String[] projection = new String[] { Instances.EVENT_ID, Events.TITLE };
		Cursor mCursor = null;
		Builder builder = Instances.CONTENT_URI.buildUpon();
		// instances from one day ago up to 100 days ahead
		ContentUris.appendId(builder, System.currentTimeMillis() - CalendarUtil.TIME_MILLIS_DAY);
		// The long cast keeps 100 days (8,640,000,000 ms) from overflowing int arithmetic.
		ContentUris.appendId(builder, System.currentTimeMillis() + ((long) 100 * CalendarUtil.TIME_MILLIS_DAY));
		mCursor = context.getContentResolver().query(builder.build(), projection, "calendar_id = ?", new String[] { S_CALENDAR_ID }, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// The index constants follow the projection order: EVENT_ID at 0, TITLE at 1.
				long eventId = mCursor.getLong(PROJECTION_EVENT_ID_INDEX);
				String title = mCursor.getString(PROJECTION_TITLE_INDEX);

				Log.i(S_TAG, "eventId:" + eventId + ", title:" + title);
				// Stops at the first match, because every instance of a recurring event repeats
				// the same EVENT_ID.
				if (checkId == eventId) {
					added = true;
					break;
				}
			}
			mCursor.close();
		}

		return added;
	}

	// Column positions in the projection of the newer lookup; being compile-time constants, they
	// can be used above their declaration.
	private static final int PROJECTION_EVENT_ID_INDEX = 0;
	private static final int PROJECTION_TITLE_INDEX = 1;
	// Scans the events table itself with no time window, so any event in calendar "1" with this id
	// matches, whatever its date.
	private static boolean isAddedSDKSmallerThen14(Context context, long checkId) {
		boolean isAdded = false;
		Log.i(S_TAG, "checkId:" + checkId);
		Uri uri = Uri.parse("content://com.android.calendar/events");
		String[] projection = new String[] { "_id", "title" };
		Cursor mCursor = context.getContentResolver().query(uri, projection, "calendar_id = ?", new String[] { S_CALENDAR_ID }, null);
		if(mCursor != null){
			while (mCursor.moveToNext()) {
				long id = mCursor.getLong(0);
				String title = mCursor.getString(1);

				Log.i(S_TAG, "id:" + id + ", title:" + title);
				if (id == checkId) {
					isAdded = true;
					break;
				}
			}
			mCursor.close();
		}
		return isAdded;
	}
		
	/**
	 * @return true on API level 14 and above
	 */
	public static boolean isLargerSDK(){
		return Build.VERSION.SDK_INT >= 14;
	}
	

	// Carries the arguments from the constructor to the main-thread and background callbacks,
	// which AsyncTask runs in the order onPreExecute, doInBackground, onPostExecute.
	private static class AddAlarmTask extends AsyncTask<Void, Void, Boolean>{
		private Context context;
		private long id;
		private String title;
		private String description;
		private long beginTime;
		private long endTime;
		private ProgressDialog dialog;
		/**
		 * Validation result set on the main thread in onPreExecute and read in doInBackground.
		 */
		private boolean succcess;
		
		public AddAlarmTask(Context context, long id, String title, String description, long beginTime, long endTime){
			this.context = context;
			this.id = id;
			this.title = title;
			this.description = description;
			this.beginTime = beginTime;
			this.endTime = endTime;
		}
		
		@Override
		protected void onPreExecute() {
			succcess = check(context, id, title, description, beginTime, endTime);
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Three-valued result: true when stored, false when rejected or stored under another
			// id, and null when the insert threw.
			return addAlarmToCalendarNewApi();
		}
		
		// null means the direct insert failed and the calendar editor should be opened instead
		private Boolean addAlarmToCalendarNewApi(){
			Boolean success = null;
			// Failed validation gives false, which onPostExecute treats as final, so no editor is
			// opened.
			if(!succcess){
				success = false;
			}else{
				try {
					success = isLargerSDK()?addSDkLarger14() : addSDkSmaller14();  
				} catch (Exception e) {
					e.printStackTrace();
					success = null;
				}
			}
				
			return success;
		}
		
		/**
		 * Inserts with the caller's id as _id; the provider returns a URI whose last segment is
		 * the stored row id, and success means that id equals the one requested.
		 */
		private boolean addSDkSmaller14(){
			ContentResolver contentResolver = context.getContentResolver();
            ContentValues calEvent = new ContentValues();
            calEvent.put("calendar_id", S_CALENDAR_ID);
            calEvent.put("_id", id);
            calEvent.put("title", title);
            calEvent.put("description", description);
            calEvent.put("dtstart", beginTime);
            calEvent.put("dtend",  endTime);
            calEvent.put("eventTimezone", Calendar.getInstance().getTimeZone().getID());
            Uri uri = Uri.parse("content://com.android.calendar/events/");
            uri = contentResolver.insert(uri, calEvent);
            // When the insert returns null or a non-numeric last segment, the comparison below
            // uses this preset value instead.
            long returnedEventId = 123;
            try{
            	if(uri != null){
            		returnedEventId = Long.parseLong(uri.getLastPathSegment());
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
            
    		Log.i(S_TAG, "Added:id:" + returnedEventId + ", title:" + title);
    		// False here is not null, so a row stored under a different id opens no editor.
    		return id == returnedEventId;
		}
		
		@SuppressLint("NewApi")
		private boolean addSDkLarger14(){
			ContentResolver contentResolver = context.getContentResolver();
            ContentValues calEvent = new ContentValues();
            calEvent.put(Events.CALENDAR_ID, S_CALENDAR_ID);
            calEvent.put(Events._ID, id);
            calEvent.put(Events.TITLE, title);
            calEvent.put(Events.DESCRIPTION, description);
            calEvent.put(Events.DTSTART, beginTime);
            calEvent.put(Events.DTEND, endTime);
            calEvent.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
            Uri uri = contentResolver.insert(Events.CONTENT_URI, calEvent);
            long returnedEventId = 123;
            try{
            	if(uri != null){
            		returnedEventId = Long.parseLong(uri.getLastPathSegment());
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
            
    		Log.i(S_TAG, "Added:id:" + returnedEventId + ", title:" + title);
    		return id == returnedEventId;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			
			// Only null, meaning the insert threw, reaches the editor; false ends silently.
			if(context != null && result == null){
				// Name lookup picks the nested static method of this class, not the outer one, so
				// this opens the editor instead of starting another task.
				addAlarmToCalendar(context, id, title, description, beginTime, endTime);
			}
		}
		
		/**
		 * Opens the calendar app's event editor with the given values.
		 * @param beginTime ms
		 * @param endTime  ms
		 */
		@SuppressLint("NewApi")
		private static boolean addAlarmToCalendar(Context context, long id, String title, String description, long beginTime, long endTime) {
			// Re-checks the arguments and starts no activity when they are invalid.
			boolean success = check(context, id, title, description, beginTime, endTime);
			if(!success){
				return false;
			}
			
			Intent intent = null;
			if (isLargerSDK()) {
				// ACTION_INSERT on Events.CONTENT_URI opens a new-event editor that is prefilled
				// from the extras.
				intent = new Intent(Intent.ACTION_INSERT);
				intent.setData(Events.CONTENT_URI);
				addExtrasToIntent(intent, title, description, beginTime, endTime, false);
			} else {
				// The older path uses ACTION_EDIT with the event item MIME type.
				intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				addExtrasToIntent(intent, title, description, beginTime, endTime, true);
			}
			context.startActivity(intent);
			return true;
		}
		
		@SuppressLint("NewApi")
		private static void addExtrasToIntent(Intent intent, String title, String description, long beginTime, long endTime, boolean isVersionSmaller14) {
			if (intent != null) {
				String keyBegintime = null;
				String keyEndtime = null;
				String keyAllday = null;
				String keyTitle = null;
				String keyDescription = null;
				if (isVersionSmaller14) {
					keyBegintime = "beginTime";
					keyEndtime = "endTime";
					keyAllday = "allDay";
					keyTitle = "title";
					keyDescription = "description";
				} else {
					keyBegintime = CalendarContract.EXTRA_EVENT_BEGIN_TIME;
					keyEndtime = CalendarContract.EXTRA_EVENT_END_TIME;
					keyAllday = CalendarContract.EXTRA_EVENT_ALL_DAY;
					keyTitle = Events.TITLE;
					keyDescription = Events.DESCRIPTION;
				}

				if (title != null) {
					intent.putExtra(keyTitle, title);
				}
				if (description != null) {
					intent.putExtra(keyDescription, description);
				}
				// Times of 0 or 1 are omitted, so the editor falls back to its own default times.
				if (beginTime > 1) {
					intent.putExtra(keyBegintime, beginTime);
				}
				if (endTime > 1) {
					intent.putExtra(keyEndtime, endTime);
				}

				// All-day is always set, so the editor marks the event all-day whatever the times.
				intent.putExtra(keyAllday, true);
			}
		}
	}
}
