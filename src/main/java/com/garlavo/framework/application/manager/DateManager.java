/*
 * Parses and formats dates with two separate pairs of time zone and locale: one pair for reading
 * input strings and one for producing output. After creation it reads the zones from
 * ConfigurationManager and re-reads them on every dynamic configuration change, notifying
 * registered listeners only when a zone actually differs. Every parser and formatter comes from
 * DateFormatHolder, which caches SimpleDateFormat objects per thread, keyed by pattern, zone and
 * locale, so a returned instance must not be handed to another thread. NLDates offers static
 * overloads that fill in omitted arguments and forward to the instance registered under
 * "lib.manager.date".
 */
package com.garlavo.framework.application.manager;

import android.app.Application;

import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.data.DynamicConfiguration;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * <p/>
 * SimpleDateFormat is not thread safe, so try to create SimpleDateFormat instance with
 * {@link DateManager#getDateParser(String, TimeZone, Locale)} or
 * {@link DateManager#getDateFormatter(String, TimeZone, Locale)}.
 * Those methods keep one instance per pattern, time zone and locale for each thread.
 */
public class DateManager extends BaseManager {

    /**
     * Configuration value, compared case-insensitively, that selects the device's default time
     * zone instead of a named one.
     */
    private static final String USE_LOCAL = "USE_LOCAL";

    private static final String DEFAULT_TIME_ZONE = "US/Eastern";

    /**
     * Marker date at epoch zero; format compares against this exact instance by reference, so a
     * separately created new Date(0) is still formatted.
     */
    public static final Date EMPTY = new Date(0);

    /**
     * Post-processing applied to an already formatted string; the case changes use the given
     * locale, and a null input stays null.
     */
    public enum Mode {
        NORMAL {
            @Override
            public String format(String string, Locale locale) {
                return string;
            }
        },
        UPPER_CASE {
            @Override
            public String format(String string, Locale locale) {
                return string != null ? string.toUpperCase(locale) : null;
            }
        },
        LOWER_CASE {
            @Override
            public String format(String string, Locale locale) {
                return string != null ? string.toLowerCase(locale) : null;
            }
        };

        public abstract String format(String string, Locale locale);
    }

    public interface OnTimeZoneChangedListener {
        /**
         * @param dateManager date manager
         * @param timeZone_parse time zone for parse
         * @param timeZone_format time zone for format
         */
        void onTimeZoneChanged(DateManager dateManager, TimeZone timeZone_parse, TimeZone timeZone_format);
    }

    /**
     * Volatile so a change made on one thread is seen by parsers and formatters on others; mLocale
     * and mTimeZone drive parsing, while the _Format pair drives formatting.
     */
    private volatile Locale mLocale = Locale.US;
    private volatile Locale mLocale_Format = Locale.US;
    private volatile TimeZone mTimeZone = TimeZone.getDefault();
    private volatile TimeZone mTimeZone_Format = TimeZone.getDefault();

    /**
     * Created lazily and guarded by this object's monitor; insertion order sets the notification
     * order, and a listener added twice is kept once.
     */
    private Set<OnTimeZoneChangedListener> mOnTimeZoneChangedListeners;

    @SuppressWarnings("UnusedDeclaration")
    public static DateManager getDefault() {
        return (DateManager) NLManagers.getManager("lib.manager.date");
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);
        final ConfigurationManager configurationManager = ConfigurationManager.getDefault();
        // Applies the current configuration once before registering, so the zones reflect the
        // configuration even if no change event ever arrives.
        onConfigurationChanged(configurationManager);
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(
                new ConfigurationManager.OnDynamicConfigurationChangedListener() {
                    @Override
                    public void onDynamicConfigurationChanged(ConfigurationManager manager,
                                                               DynamicConfiguration dynamic,
                                                               boolean fromServer) {
                        onConfigurationChanged(manager);
                    }
                });
    }

    protected void onConfigurationChanged(ConfigurationManager configurationManager) {

        // The parse zone is looked up first in the nl.app.settings section, then as a top-level
        // param, and finally falls back to US/Eastern.
        String timezone = configurationManager.getParam("nl.app.settings", "timezone");
        if (timezone == null) {
            timezone = configurationManager.getParam("timezone");
        }
        if (timezone == null) {
            timezone = DEFAULT_TIME_ZONE;
        }

        // The format zone has no fixed default; when both lookups miss, it takes the parse zone
        // below.
        String timezone_format = configurationManager.getParam("nl.app.settings", "timezone_format");
        if (timezone_format == null) {
            timezone_format = configurationManager.getParam("timezone_format");
        }

        // TimeZone.getTimeZone returns GMT for an unknown ID rather than failing. E.g. timezone
        // "use_local" with no timezone_format sets both zones to the device default.
        TimeZone timeZone = USE_LOCAL.equalsIgnoreCase(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        TimeZone timeZone_format = timeZone;
        if (timezone_format != null) {
            timeZone_format = USE_LOCAL.equalsIgnoreCase(timezone_format) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone_format);
        }
        TimeZone oldTimeZone = mTimeZone;
        TimeZone oldTimeZone_format = mTimeZone_Format;
        mTimeZone = timeZone;
        mTimeZone_Format = timeZone_format;
        // Listeners are told only if at least one of the two zones differs from its previous
        // value.
        notifyOnTimeZoneChanged(oldTimeZone, timeZone, oldTimeZone_format, timeZone_format);
    }

    public void setLocale(Locale locale) {
        // Null falls back to the device default locale, not to the initial Locale.US.
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    public void setLocale_Format(Locale locale) {
        mLocale_Format = locale == null ? Locale.getDefault() : locale;
    }

    public void setTimeZone(TimeZone timeZone) {
        TimeZone oldTimeZone = mTimeZone;
        TimeZone oldTimeZone_Format = mTimeZone_Format;
        mTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        // The old format zone is passed as both old and new, so only a change in the parse zone
        // can trigger notification.
        notifyOnTimeZoneChanged(oldTimeZone, mTimeZone, oldTimeZone_Format, oldTimeZone_Format);
    }

    public void setTimeZone_Format(TimeZone timeZone_Format) {
        TimeZone oldTimeZone = mTimeZone;
        TimeZone oldTimeZone_Format = mTimeZone_Format;
        mTimeZone_Format = timeZone_Format != null ? timeZone_Format : TimeZone.getDefault();
        // The old parse zone is passed as both old and new, so only a change in the format zone
        // can trigger notification.
        notifyOnTimeZoneChanged(oldTimeZone, oldTimeZone, oldTimeZone_Format, mTimeZone_Format);
    }

    public Locale getLocale() {
        return mLocale;
    }

    public Locale getLocale_Format() {
        return mLocale_Format;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public TimeZone getTimeZone_Format() {
        return mTimeZone_Format;
    }

    public final Date parse(String date, String format, TimeZone timeZone, Locale locale)
            throws IllegalArgumentException {
        // A null or empty input yields null, and a ParseException is swallowed as null. An invalid
        // pattern still throws IllegalArgumentException from the SimpleDateFormat constructor.
        if (date != null && date.length() != 0) {
            try {
                DateFormat df = getDateParser(format, timeZone, locale);
                return df != null ? df.parse(date) : null;
            } catch (ParseException e) {
                //do nothing
            }
        }
        return null;
    }

    public final Date parse(String date, String[] formats, TimeZone timeZone, Locale locale)
            throws IllegalArgumentException {
        if (formats != null && formats.length != 0 && date != null && date.length() != 0) {
            // Formats are tried in array order and the first that parses wins; e.g. with
            // {"yyyy-MM-dd", "MM/dd/yyyy"}, "03/15/2020" fails the first at the '/' and is
            // returned by the second.
            for (String format : formats) {
                Date result = parse(date, format, timeZone, locale);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * @return null if the <code>date</code> is null or <code>EMPTY</code>, or the <code>format</code> is empty
     */
    public final String format(Date date, String format, TimeZone timeZone, Locale locale, Mode mode) {
        if (date == null || date == EMPTY || format == null || format.length() == 0) {
            return null;
        }
        if (mode == null) {
            mode = Mode.NORMAL;
        }
        // The locale is resolved here rather than only in getDateFormatter so that Mode changes
        // case with the same locale the formatter used; a null timeZone is resolved inside
        // getDateFormatter.
        if (locale == null) {
            locale = getLocale_Format();
        }
        // E.g. Mode.UPPER_CASE with pattern "MMM" and Locale.US turns "Jan" into "JAN".
        return mode.format(getDateFormatter(format, timeZone, locale).format(date), locale);
    }

    public final String convert(String date, String inputFormat, String outputFormat)
            throws IllegalArgumentException {
        // Parses with the parse zone and locale but formats with the format zone and locale, so
        // the text is shifted between the two zones; a failed parse gives null because format
        // returns null for a null date.
        Date parse = parse(date, inputFormat, null, null);
        return format(parse, outputFormat, null, null, null);
    }

    public final String convert(String date, String inputFormats[], String outputFormat)
            throws IllegalArgumentException {
        Date parse = parse(date, inputFormats, null, null);
        return format(parse, outputFormat, null, null, null);
    }

    public final Calendar getCalendar() {
        // Uses the format zone, so fields read from the calendar match what format would print.
        return Calendar.getInstance(getTimeZone_Format());
    }

    public final Calendar clearTime(Calendar calendar) {
        if (calendar != null) {
            // Keeps only year, month and day of year. clear() unsets the time fields, so the
            // result is midnight of the same day in the calendar's own zone.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_YEAR, date);
        }
        return calendar;
    }

    public final DateFormat getDateParser(String format, TimeZone timeZone, Locale locale)
            throws IllegalArgumentException {
        // Null zone and locale default to the parse pair; a null or empty pattern returns null
        // instead of a parser.
        return format != null && format.length() != 0 ?
                DateFormatHolder.getFormat(format,
                        timeZone == null ? getTimeZone() : timeZone,
                        locale == null ? getLocale() : locale) : null;
    }

    public final DateFormat getDateFormatter(String format, TimeZone timeZone, Locale locale)
            throws IllegalArgumentException {
        // Same lookup as getDateParser, but null zone and locale default to the format pair.
        return format != null && format.length() != 0 ?
                DateFormatHolder.getFormat(format,
                        timeZone == null ? getTimeZone_Format() : timeZone,
                        locale == null ? getLocale_Format() : locale) : null;
    }

    public void registerOnTimeZoneChangedListener(OnTimeZoneChangedListener listener) {
        if (listener != null) {
            // Locks this object so registration cannot corrupt the set while a notification is
            // copying it.
            synchronized (this) {
                if (mOnTimeZoneChangedListeners == null) {
                    mOnTimeZoneChangedListeners = new LinkedHashSet<OnTimeZoneChangedListener>();
                }
                mOnTimeZoneChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnTimeZoneChangedListener(OnTimeZoneChangedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnTimeZoneChangedListeners != null) {
                    mOnTimeZoneChangedListeners.remove(listener);
                }
            }
        }
    }

    private void notifyOnTimeZoneChanged(TimeZone oldTZ, TimeZone newTZ,
                                         TimeZone oldTZF, TimeZone newTZF) {
        // Skips notification when neither zone changed; isSame treats two nulls as equal.
        if (isSame(oldTZ, newTZ) && isSame(oldTZF, newTZF)) {
            return;
        }
        Object[] listeners = null;
        // The set is copied under the lock and the listeners are called outside it, so a listener
        // may register or unregister during the callback without a concurrent modification error.
        synchronized (this) {
            Set<OnTimeZoneChangedListener> listeners_Set = mOnTimeZoneChangedListeners;
            if (listeners_Set != null && listeners_Set.size() > 0) {
                listeners = mOnTimeZoneChangedListeners.toArray();
            }
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                ((OnTimeZoneChangedListener) listeners[i]).onTimeZoneChanged(this, newTZ, newTZF);
            }
        }
    }

    private boolean isSame(TimeZone tz0, TimeZone tz1) {
        return tz0 == tz1 || tz0 != null && tz0.equals(tz1);
    }

    static final class DateFormatHolder {

        /**
         * One map per thread, held softly so the garbage collector may drop it under memory
         * pressure; getFormat then builds a fresh map.
         */
        private final static ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREAD_LOCAL
                = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>();

        static SimpleDateFormat getFormat(String format, TimeZone timeZone, Locale locale) {
            SoftReference<Map<String, SimpleDateFormat>> reference = THREAD_LOCAL.get();
            Map<String, SimpleDateFormat> formatMap = reference != null ? reference.get() : null;
            if (formatMap == null) {
                //noinspection ConstantConditions
                formatMap = new HashMap<String, SimpleDateFormat>();
                THREAD_LOCAL.set(new SoftReference<Map<String, SimpleDateFormat>>(formatMap));
            }
            // E.g. pattern "yyyy-MM-dd", zone US/Eastern and Locale.US give the key
            // "yyyy-MM-dd|US/Eastern|en_US"; timeZone must not be null here.
            String key = format + "|" + timeZone.getID() + "|" + locale;
            SimpleDateFormat formatter = formatMap.get(key);
            if (formatter == null) {
                // Each formatter is created once per key and thread and then reused, so changing
                // its zone or pattern affects later lookups with the same key on that thread.
                formatter = new SimpleDateFormat(format, locale);
                formatter.setTimeZone(timeZone);
                formatMap.put(key, formatter);
            }
            return formatter;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final class NLDates {

        private NLDates() {
        }

        /**
         * Same instance as DateManager.EMPTY, so the reference check in format still matches.
         */
        public static final Date EMPTY = DateManager.EMPTY;

        public static Date parse(String date, String format) throws IllegalArgumentException {
            // Null zone and locale mean the instance's parse zone and locale are used.
            return parse(date, format, null, null);
        }

        public static Date parse(String date, String format, TimeZone timeZone)
                throws IllegalArgumentException {
            return parse(date, format, timeZone, null);
        }

        public static Date parse(String date, String[] formats) throws IllegalArgumentException {
            return parse(date, formats, null, null);
        }

        public static Date parse(String date, String[] formats, TimeZone timeZone)
                throws IllegalArgumentException {
            return parse(date, formats, timeZone, null);
        }

        public static Date parse(String date, String format, TimeZone timeZone, Locale locale)
                throws IllegalArgumentException {
            return getDefault().parse(date, format, timeZone, locale);
        }

        public static Date parse(String date, String[] formats, TimeZone timeZone, Locale locale)
                throws IllegalArgumentException {
            return getDefault().parse(date, formats, timeZone, locale);
        }

        public static String format(Date date, String format) {
            return format(date, format, null, null, null);
        }

        public static String format(Date date, String format, Mode mode) {
            return format(date, format, null, null, mode);
        }

        public static String format(Date date, String format, TimeZone timeZone) {
            return format(date, format, timeZone, null, null);
        }

        public static String format(Date date, String format, TimeZone timeZone, Mode mode) {
            return format(date, format, timeZone, null, mode);
        }

        public static String format(Date date, String format, Locale locale) {
            return format(date, format, null, locale, null);
        }

        public static String format(Date date, String format, Locale locale, Mode mode) {
            return format(date, format, null, locale, mode);
        }

        public static String format(Date date, String format, TimeZone timeZone, Locale locale) {
            return format(date, format, timeZone, locale, null);
        }

        public static String format(Date date, String format, TimeZone timeZone, Locale locale, Mode mode) {
            return getDefault().format(date, format, timeZone, locale, mode);
        }

        public static String convert(String date, String inputFormat, String outputFormat)
                throws IllegalArgumentException {
            return getDefault().convert(date, inputFormat, outputFormat);
        }

        public static String convert(String date, String inputFormats[], String outputFormat)
                throws IllegalArgumentException {
            return getDefault().convert(date, inputFormats, outputFormat);
        }

        public final Calendar getCalendar() {
            return getDefault().getCalendar();
        }

        public final Calendar clearTime(Calendar calendar) {
            return getDefault().clearTime(calendar);
        }

        public DateFormat getDateParser(String format) {
            return getDateParser(format, null, null);
        }

        /**
         * @param format the parse format, such as {@code yyyy-MM-dd hh:mm:ss}, {@code hh:mm:ss}
         * @param timeZone the time zone.
         * @return the date parser created.
         */
        public static DateFormat getDateParser(String format, TimeZone timeZone) {
            return getDateParser(format, timeZone, null);
        }

        public static DateFormat getDateParser(String format, Locale locale) {
            return getDateParser(format, null, locale);
        }

        /**
         * @param format the parse format, such as {@code yyyy-MM-dd hh:mm:ss}, {@code hh:mm:ss}
         * @param timeZone the time zone.
         * @param locale the locale
         * @return the date parser created.
         */
        public static DateFormat getDateParser(String format, TimeZone timeZone, Locale locale) {
            return getDefault().getDateParser(format, timeZone, locale);
        }

        public static DateFormat getDateFormatter(String format) {
            // Passes Locale.US rather than null, so this overload and the (format, timeZone) one
            // ignore the configured format locale.
            return getDateFormatter(format, null, Locale.US);
        }

        /**
         * @param format the output format, such as {@code yyyy-MM-dd hh:mm:ss}, {@code hh:mm:ss}
         * @param timeZone the time zone.
         * @return the date formatter created.
         */
        public static DateFormat getDateFormatter(String format, TimeZone timeZone) {
            return getDateFormatter(format, timeZone, Locale.US);
        }

        public static DateFormat getDateFormatter(String format, Locale locale) {
            // A null zone here resolves to the format zone.
            return getDateFormatter(format, null, locale);
        }

        /**
         * @param format the output format, such as {@code yyyy-MM-dd hh:mm:ss}, {@code hh:mm:ss}
         * @param timeZone the time zone.
         * @return the date formatter created.
         */
        public static DateFormat getDateFormatter(String format, TimeZone timeZone, Locale locale) {
            return getDefault().getDateFormatter(format, timeZone, locale);
        }
    }
}
