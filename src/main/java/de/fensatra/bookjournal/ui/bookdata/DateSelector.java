/*
 * Wraps a DatePickerDialog that opens on today's date and hands the picked year, zero-based month
 * and day to a callback, plus static helpers converting between Date, epoch milliseconds and a
 * locale-formatted date string. The activity stores dates as milliseconds and displays them
 * through longToString.
 */
package de.fensatra.bookjournal.ui.bookdata;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import de.fensatra.bookjournal.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelector {


    private Activity activity;
    private DateSelectorCallback cb;


    public DateSelector(Activity activity, DateSelectorCallback callback) {
        this.activity = activity;
        this.cb = callback;
    }

    /**
     * A new dialog is built on every call, so it opens at the current date rather than a
     * previously picked one.
     */
    public void startSelector() {
        DatePickerDialog datePicker = new DatePickerDialog(
                activity, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                cb.onResult(selectedYear, selectedMonth, selectedDay);

            }
        },
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    public static String formatDate(Date date) {
        // Uses the default locale's default date style, so the text depends on device settings.
        return DateFormat.getDateInstance().format(date);
    }

    public static Date longToDate(long date) {
        return new Date(date);
    }


    public static long dateToLong(Date date) {
        return date.getTime();
    }


    public static String longToString(long date) {
        return formatDate(longToDate(date));
    }

    public interface DateSelectorCallback {
        /**
         * month is zero-based, matching Calendar.MONTH.
         */
        void onResult(int year, int month, int day);
    }
}
