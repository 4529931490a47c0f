/*
 * Helper, not a View, that inflates a date bar into a given root and keeps the selected date in a
 * Calendar. The arrows shift the date by one day, and tapping the text opens a DatePickerFragment
 * seeded with the current date. Every change goes through updateDisplay, which refreshes the text
 * and notifies the listener, so set the listener before onViewCreated to receive the initial date.
 * Each onViewCreated call resets the selection to the current date.
 */
package com.garlavo.collegesports.ui.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerBar {

    private Calendar mSelectedCalendar;

    private TextView mSelectedDateText;

    private OnDateSelectedListener mOnDateSelectedListener;

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.mOnDateSelectedListener = onDateSelectedListener;
    }

    /**
     * The click handlers read mSelectedCalendar only when clicked, so creating it after they are
     * attached is fine; it must exist before updateDisplay is called.
     */
    public void onViewCreated(final Fragment fragment, ViewGroup root) {
        View view = View.inflate(fragment.getActivity(), R.layout.comp_select_date_bar, root);

        mSelectedDateText = (TextView) view.findViewById(R.id.select_date_calendar);
        mSelectedDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                int y = mSelectedCalendar.get(Calendar.YEAR);
                int m = mSelectedCalendar.get(Calendar.MONTH);
                int d = mSelectedCalendar.get(Calendar.DATE);

                newFragment.setDefautDate(y, m, d);
                attachPickerListener(newFragment);

                newFragment.show(fragment.getFragmentManager(), "datePicker");
            }
        });

        ImageView previous_day = (ImageView)view.findViewById(R.id.previous_day);
        previous_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to DAY_OF_YEAR rolls over month and year boundaries, so stepping back
                // from the first day of a month lands on the last day of the previous month.
                mSelectedCalendar.add(Calendar.DAY_OF_YEAR, -1);
                updateDisplay();
            }
        });

        ImageView next_day = (ImageView)view.findViewById(R.id.next_day);
        next_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedCalendar.add(Calendar.DAY_OF_YEAR, 1);
                updateDisplay();
            }
        });

        // A picker dialog restored by the FragmentManager after recreation does not keep its
        // listener, so it is reattached here to keep reporting into this bar.
        Fragment shownPicker = fragment.getFragmentManager().findFragmentByTag("datePicker");
        if (shownPicker instanceof DatePickerFragment) {
            attachPickerListener((DatePickerFragment) shownPicker);
        }

        mSelectedCalendar = Calendar.getInstance();
        updateDisplay();
    }

    /**
     * Writes the picked year, zero-based month and day into the shared calendar, then updates the
     * display and notifies the listener as any other change would.
     */
    private void attachPickerListener(DatePickerFragment pickerFragment) {
        pickerFragment.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected( int year, int monthOfYear, int dayOfMonth) {
                mSelectedCalendar.set(Calendar.YEAR, year);
                mSelectedCalendar.set(Calendar.MONTH, monthOfYear);
                mSelectedCalendar.set(Calendar.DATE, dayOfMonth);
                updateDisplay();
            }
        });
    }

    private void updateDisplay() {
        Date dt = mSelectedCalendar.getTime();
        // Always formats with US English names, whatever the device locale: abbreviated weekday,
        // abbreviated month, unpadded day and four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d yyyy", Locale.US);
        String dateTimeText = sdf.format(dt);
        mSelectedDateText.setText(dateTimeText);

        if (mOnDateSelectedListener != null) {
            int y = mSelectedCalendar.get(Calendar.YEAR);
            int m = mSelectedCalendar.get(Calendar.MONTH);
            int d = mSelectedCalendar.get(Calendar.DATE);
            mOnDateSelectedListener.onDateSelected(y, m, d);
        }

    }

    /**
     * Date picker dialog whose initial date survives recreation through saved state. Its listener
     * is held only in a field and must be set again after recreation.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private int mDefaultYear;

        private int mDefaultMonth;

        private int mDefaultDay;

        private OnDateSelectedListener mOnDateSelectedListener;

        public void setDefautDate(int defaultYear, int defaultMonth, int defaultDay) {
            this.mDefaultYear = defaultYear;
            this.mDefaultMonth = defaultMonth;
            this.mDefaultDay = defaultDay;
        }

        public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
            this.mOnDateSelectedListener = onDateSelectedListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved values win over the fields, which are zero after recreation because
            // setDefautDate is not called again.
            if (savedInstanceState != null) {
                mDefaultYear = savedInstanceState.getInt("defaultYear", mDefaultYear);
                mDefaultMonth = savedInstanceState.getInt("defaultMonth", mDefaultMonth);
                mDefaultDay = savedInstanceState.getInt("defaultDay", mDefaultDay);
            }
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, mDefaultYear, mDefaultMonth, mDefaultDay);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("defaultYear", mDefaultYear);
            outState.putInt("defaultMonth", mDefaultMonth);
            outState.putInt("defaultDay", mDefaultDay);
        }

        /**
         * Forwards the chosen date with the month zero-based, as DatePickerDialog reports it; it
         * does nothing if no listener is attached.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (mOnDateSelectedListener != null) {
                mOnDateSelectedListener.onDateSelected(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * monthOfYear is zero-based, matching Calendar.MONTH.
     */
    public interface OnDateSelectedListener {

        void onDateSelected(int year, int monthOfYear, int dayOfMonth);
    }

   }
