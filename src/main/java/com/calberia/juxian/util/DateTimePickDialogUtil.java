/*
 * Builds a dialog with a DatePicker above a 24-hour TimePicker. Both are set from initDateTime,
 * parsed with the same pattern used to write the result, or from the current time when that text
 * is empty or does not parse. Pressing 设置 combines the picked fields with seconds set to zero and
 * writes the formatted text into the target TextView; 取消 only closes the dialog. Because parsing
 * and formatting share one pattern, a confirmed value can be passed back in as the next
 * initDateTime.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框: a date and a time picker, opened at the initial text (or now), that write
 * "yyyy年MM月dd日 HH:mm" into the given TextView when confirmed.
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;
    /**
     * This one instance both parses initDateTime and formats the result, so stored text and
     * displayed text always use the same form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                // A parse failure is only logged, and the calendar keeps the current time.
                calendar.setTime(format.parse(initDateTime));
            } catch (ParseException e) {
                LogUtils.e("DateTimePickDialogUtil", "init " + initDateTime);
            }
        }
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar.MONTH is 0-based, as DatePicker expects, so no adjustment is needed. With the
        // null listener, changes are read only when the user confirms.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Calendar c = Calendar.getInstance();
                        // Seconds are forced to 0. The milliseconds from getInstance remain, but
                        // the pattern does not print them.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        inputDate.setText(format.format(c.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // The dialog is already showing; it is returned so the caller can dismiss it.
        return dialog;
    }
}
