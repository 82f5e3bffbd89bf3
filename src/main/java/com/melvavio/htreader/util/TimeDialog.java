/*
 * Holds a Calendar seeded from initTime or from the current moment. show builds fresh date and
 * time pickers from it in a vertical layout and, on OK, formats their values for the listener. The
 * Calendar is only read in show, so a picked value does not change where the next show starts.
 */
package com.melvavio.htreader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and a time and hands them on as "yyyy-MM-dd HH:mm".
 */
public class TimeDialog {

    public interface GetDateTimeEventListener {
        void getdatetime(String datetime);
    }

    private final Context context;
    private final GetDateTimeEventListener listener;
    private final Calendar calendar = Calendar.getInstance();

    /**
     * initTime ("yyyy-MM-dd HH:mm") is shown first, empty means now. Every caller passes type "all":
     * date and time.
     */
    public TimeDialog(Context context, GetDateTimeEventListener listener, String initTime, String type) {
        this.context = context;
        this.listener = listener;
        if (!TextUtils.isEmpty(initTime)) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(initTime));
            } catch (ParseException e) {
                // An unparsable initTime is only logged, and the calendar stays at the current
                // moment.
                e.printStackTrace();
            }
        }
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(context);
        // The 24-hour view matches the HH pattern used for the output.
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        // DatePicker months count from 0, hence the +1. Zero padding turns month index 2, hour 9
        // and minute 7 into 03 and 09:07. Cancel has no listener and reports nothing.
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> listener.getdatetime(String.format(Locale.CHINA,
                        "%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute())))
                .show();
    }
}
