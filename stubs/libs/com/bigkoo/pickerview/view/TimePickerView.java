// Stand-in for the unserved library Android-PickerView (package com.bigkoo.pickerview.view): only the members this
// app calls, written from its callers.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Date picker (year, month, day) limited to the range of setRangDate; 确定 reports the chosen day at
 * 00:00. The DatePicker has tag "wheel0" (a test calls updateDate on it, then clicks "submit").
 */
public class TimePickerView extends BasePickerView {
    private final DatePicker datePicker;

    public TimePickerView(PickerOptions options) {
        super(options);
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setTag("wheel0");
        datePicker.setCalendarViewShown(false);
        if (options.endDate != null) {
            datePicker.setMaxDate(day(options.endDate, 1) - 1);
        }
        if (options.startDate != null) {
            datePicker.setMinDate(day(options.startDate, 0));
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        wheels.addView(datePicker);
    }

    /** Start of the calendar's day, moved by the given number of days. */
    private static long day(Calendar calendar, int addDays) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.getTimeInMillis();
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        options.timeSelectListener.onTimeSelect(c.getTime(), v);
    }
}
