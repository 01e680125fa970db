// Stand-in for TimeSelector (org.feezu.liuli): a DatePickerDialog between the two bounds; YMD answers "yyyy-MM-dd 00:00".
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final String startDate;
    private final String endDate;
    private MODE mode = MODE.YMD;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void show() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        Date start;
        Date end;
        try {
            start = format.parse(startDate);
            end = format.parse(endDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        Calendar shown = Calendar.getInstance();
        shown.setTime(end);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // MODE.YMD picks no hour or minute
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d 00:00", year, month + 1, dayOfMonth));
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTime());
        dialog.getDatePicker().setMaxDate(end.getTime());
        dialog.show();
    }

    public enum MODE {
        /**
         * The library also has YMDHM, which adds hour and minute.
         */
        YMD
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
