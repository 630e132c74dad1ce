/*
 * Builds and shows modal pickers that write the user's choice into a given TextView: a
 * year/month/day wheel picker, an hour/minute wheel picker, and a single-line text input. Each
 * wheel picker inflates its layout, fills its wheels with numeric adapters and preselects a
 * starting value. On confirm it reads the selected items back, formats them into the TextView and
 * dismisses. In the date picker, change listeners on the year and month wheels replace the day
 * wheel's adapter so its range follows the length of the chosen month. Every picker needs the
 * activity and application context given to the constructor, and width sizes the date picker's
 * title.
 */
package com.norsaza.luckmomdoctor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.wheelview.NumericWheelAdapter;
import com.norsaza.luckmomdoctor.wheelview.OnWheelChangedListener;
import com.norsaza.luckmomdoctor.wheelview.WheelAdapter;
import com.norsaza.luckmomdoctor.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DialogHelper {
    private int si_id;

    Activity activity;
    LMApplication appContext;
    int width;

    /**
     * Leaves activity, appContext and width at null, null and 0; every show method reads activity
     * and appContext, so those fields must be set before one is called.
     */
    public DialogHelper() {
    }


    public DialogHelper(Activity activity, LMApplication appContext, int width) {
        this.activity = activity;
        this.appContext = appContext;
        this.width = width;
    }


    /**
     * Year at wheel index 0: the year adapter is also built from 1945, so index = year -
     * START_YEAR, e.g. 2024 sits at index 79.
     */
    int START_YEAR = 1945;
    private String StrDate;
    /**
     * Instance fields rather than locals: the change listeners and the confirm handler read them,
     * so they act on whichever wheels the most recent showDateTimePicker call stored.
     */
    WheelView wv_year;
    WheelView wv_month;
    WheelView wv_day;
    NumericWheelAdapter numericWheelAdapter_year;
    NumericWheelAdapter numericWheelAdapter_month;
    NumericWheelAdapter numericWheelAdapter_day;

    /**
     * Opens the date picker preselected to today's date from the device calendar.
     */
    public void showDateTimePicker(final TextView strView, String titleStr) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        showDateTimePicker(strView, titleStr, year, month, day);
    }

    /**
     * monthc is zero-based as Calendar.MONTH gives it (0 = January), and dayc is the day of month
     * starting at 1; both become wheel indices below.
     */
    public void showDateTimePicker(final TextView strView, String titleStr, int yearc, int monthc, int dayc) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View dialogView = inflater.inflate(R.layout.dialog_person_height_and_date, null);
        int year = yearc;
        int month = monthc;
        int day = dayc;

        // Month numbers, as strings, that have 31 and 30 days; a month in neither list is
        // February, whose length depends on the leap-year test.
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        wv_year = (WheelView) dialogView.findViewById(R.id.year);
        numericWheelAdapter_year = new NumericWheelAdapter(1945, 2100);
        wv_year.setAdapter(numericWheelAdapter_year);
        wv_year.setCyclic(true);
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = (WheelView) dialogView.findViewById(R.id.month);
        numericWheelAdapter_month = new NumericWheelAdapter(1, 12);
        wv_month.setAdapter(numericWheelAdapter_month);
        wv_month.setCyclic(true);
        // The month index equals the zero-based month, which is why the checks below compare month
        // + 1 against the month-number lists.
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) dialogView.findViewById(R.id.day);
        wv_day.setCyclic(true);

        // Picks the day range for the starting month: February 2024 passes the leap test
        // (divisible by 4, not by 100) and gets 1..29, while 2100 is divisible by 100 but not by
        // 400 and gets 1..28.
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // Day of month 1 maps to index 0.
        wv_day.setCurrentItem(day - 1);

        // newValue is the new year index. Only February's length differs between years, and the
        // month number is read from the month wheel's current index + 1.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        // Applies the same day-range rule to the new month (index + 1), reading the year as the
        // year wheel's index plus START_YEAR.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        // Listeners are attached after the starting selections, so the setCurrentItem calls above
        // run before any listener is registered.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        TextView sure_tv = (TextView) dialogView.findViewById(R.id.sure_tv);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parses the displayed text of each selected item, so these are real year, month
                // and day numbers rather than indices.
                int current_year = Integer.parseInt(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
                int current_month = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
                int current_day = Integer.parseInt(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));

                // Zero-pads month and day to two digits: 2024, 3, 7 becomes "2024-03-07", while
                // 2024, 11, 25 stays "2024-11-25".
                if (current_month < 10) {
                    if (current_day < 10) {
                        StrDate = current_year + "-0" + current_month + "-0" + current_day;
                    } else {
                        StrDate = current_year + "-0" + current_month + "-" + current_day;
                    }
                } else {
                    if (current_day < 10) {
                        StrDate = current_year + "-" + current_month + "-0" + current_day;
                    } else {
                        StrDate = current_year + "-" + current_month + "-" + current_day;
                    }
                }
                strView.setText(StrDate);
                dialog.dismiss();
            }
        });

        TextView cancle_tv = (TextView) dialogView.findViewById(R.id.cancle_tv);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        TextView tv_date = (TextView) dialogView.findViewById(R.id.tv_date);
        // Integer division runs first: width 1080 gives 1080 / 4 = 270, times 3 = 810, and width
        // 1083 also gives 810.
        tv_date.setWidth(width / 4 * 3);
        tv_date.setText(titleStr);

        dialog.setContentView(dialogView);
        dialog.show();


    }


    /**
     * Opens an hour/minute picker preselected to the current time and writes the choice into
     * strView.
     */
    public void showRemindTimePicker(final TextView strView) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View dialogView = inflater.inflate(R.layout.dialog_tip_time, null);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minite = calendar.get(Calendar.MINUTE);


        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.hour);
        final WheelView wheelViewMinute = (WheelView) dialogView.findViewById(R.id.minute);

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        wheelView.setAdapter(hourAdapter);
        wheelView.setCyclic(true);
        // The current hour 0–23 is used directly as the index, since the adapter is built from 0;
        // the same holds for the minute below.
        wheelView.setCurrentItem(hour);

        NumericWheelAdapter miniteAdapter = new NumericWheelAdapter(0, 59);
        wheelViewMinute.setAdapter(miniteAdapter);
        wheelViewMinute.setCyclic(true);
        wheelViewMinute.setCurrentItem(minite);

        TextView sure_tv = (TextView) dialogView.findViewById(R.id.sure_tv);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current_time = Integer.parseInt(wheelView.getAdapter().getItem(wheelView.getCurrentItem()));
                int current_minite = Integer.parseInt(wheelViewMinute.getAdapter().getItem(wheelViewMinute.getCurrentItem()));

                // Values are joined without padding: hour 9 and minute 5 give "9:5".
                strView.setText(String.valueOf(current_time + ":" + current_minite));
                // Minutes since midnight, e.g. 9:30 gives 9 * 60 + 30 = 570.
                int currentTime = current_time * 60 + current_minite;

                dialog.dismiss();

            }
        });

        TextView cancle_tv = (TextView) dialogView.findViewById(R.id.cancle_tv);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }


    /**
     * Fixed wheel of four quarter-hour steps: indices 0..3 give "0", "15", "30" and "45"; the
     * maximum length is reported as 0.
     */
    private class TimeAdapter implements WheelAdapter {

        @Override
        public int getItemsCount() {
            return 4;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(index * 15);
        }

        @Override
        public int getMaximumLength() {
            return 0;
        }
    }

    /**
     * Wheel over a caller-supplied int array, with each value's decimal text as the item; an index
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    private class AheadTimeAdapter implements WheelAdapter {

        private int[] array;

        public AheadTimeAdapter(int[] array) {
            this.array = array;
        }

        @Override
        public int getItemsCount() {
            return array.length;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(array[index]);
        }

        @Override
        public int getMaximumLength() {
            return 0;
        }
    }

    /**
     * Shows a text-input dialog prefilled with currenttext and copies the entered text into
     * strView on the positive button.
     */
    public void showSingleInput(final TextView strView, final String title, final String currenttext) {
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View view = inflater.inflate(R.layout.layout_single_input, null);
        final EditText edttxt_content = (EditText) view.findViewById(R.id.edttxt_content);
        // String concatenation turns a null currenttext into the text "null".
        edttxt_content.setText("" + currenttext);

        new AlertDialog(activity).builder().setView(view).setTitle(title).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str = edttxt_content.getText().toString();
                strView.setText("" + str);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            // Empty handler: cancelling leaves strView unchanged.
            @Override
            public void onClick(View view) {

            }
        }).show();

    }


}
