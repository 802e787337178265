/*
 * Lets the user pick a birth date on three wheels for year, month and day, and formats the choice
 * as year-month-day. The pickers are built while the base constructor asks for the body view, and
 * they start at January 1 of the current year. Any change of year or month rebuilds the day list
 * through getDaysInMonth, which also records the month length in maxDay. The listeners then use
 * maxDay to pull the chosen day back into range. setBirthday loads an existing date, and
 * getBirthday reads the current state.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.wheel.PickerView;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayDialog extends BaseBottomDialog {
    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;
    /**
     * Lowest year on the wheel; the year list runs from here up to the current year.
     */
    public final int minYear = 1895;
    int year;
    int month;
    int day;
    /**
     * Length of the last month passed to getDaysInMonth. The year and month listeners read it
     * right after they rebuild the day list.
     */
    int maxDay;
    int currentYear;
    private int startIndex;

    public BirthdayDialog(Context context) {
        super(context, R.style.cf);
        setTitle("");
    }

    @Override
    protected View getBodyView() {
        return createBodyView();
    }

    protected View createBodyView() {
        View bodyView = getLayoutInflater().inflate(R.layout.q8, null);
        initPickers(bodyView);
        return bodyView;
    }

    /**
     * Only a string that splits into exactly three parts on the dash is parsed; for example,
     * 1999-07-21 gives year 1999, month 7, day 21. Anything else, including null or empty, falls
     * back to January 1 of the current year. A three-part string with a non-numeric part throws
     * NumberFormatException.
     */
    public void setBirthday(String birthday) {
        birthday = TextUtils.isEmpty(birthday) ? "" : birthday;
        String[] birthdays = birthday.split("-");
        int year = currentYear;
        int month = 1;
        int day = 1;
        if (birthdays.length == 3) {
            year = Integer.valueOf(birthdays[0]);
            month = Integer.valueOf(birthdays[1]);
            day = Integer.valueOf(birthdays[2]);
        }
        setDate(year, month, day);
    }

    private ArrayList<String> getDayList(int year, int month) {
        ArrayList<String> list = new ArrayList<>();
        int day = getDaysInMonth(year, month);
        for (int i = 1; i <= day; i++) {
            list.add("" + i);
        }
        return list;
    }

    /**
     * Stores the date, then moves the wheels. The day list is rebuilt for the given year and month
     * before the day is selected, so its entries match the month length.
     */
    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        yearPicker.setSelected("" + year);
        monthPicker.setSelected("" + month);
        dayPicker.setData(getDayList(year, month));
        dayPicker.setSelected("" + day);
    }

    private void initPickers(View view) {
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        startIndex = 0;

        ArrayList<String> listYear = new ArrayList<>();
        for (int i = minYear; i <= currentYear; i++) {
            listYear.add("" + i);
        }
        ArrayList<String> listMonth = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            listMonth.add("" + i);
        }


        yearPicker = view.findViewById(R.id.b2n);
        monthPicker = view.findViewById(R.id.a_s);
        dayPicker = view.findViewById(R.id.b2q);

        yearPicker.setData(listYear);
        monthPicker.setData(listMonth);
        dayPicker.setData(getDayList(currentYear, 1));
        setDate(currentYear, 1, 1);

        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                year = Integer.parseInt(text);
                dayPicker.setData(getDayList(year, month));
                // Clamps the day to the new month length. For example, with 2000-02-29 selected,
                // changing the year to 2001 gives maxDay 28, so the day becomes 28.
                day = (day >= maxDay) ? maxDay : day;
                dayPicker.setSelected("" + day);
                getBirthday();
            }
        });

        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                month = Integer.parseInt(text);
                dayPicker.setData(getDayList(year, month));
                // Same clamp for a month change: day 31 with the month switched to 4 gives maxDay
                // 30, so the day becomes 30.
                day = (day >= maxDay) ? maxDay : day;
                dayPicker.setSelected("" + day);
                getBirthday();
            }
        });

        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                day = Integer.parseInt(text);
                getBirthday();
            }
        });
    }

    /**
     * Month and day are padded to two digits but the year is not: year 2001, month 3, day 7 gives
     * 2001-03-07.
     */
    public String getBirthday() {
        StringBuilder birthday = new StringBuilder();
        birthday.append(year).append("-");
        birthday.append(month < 10 ? ("0" + month) : month).append("-");
        birthday.append(day < 10 ? ("0" + day) : day);
        return birthday.toString();
    }

    // Also stores the result in maxDay
    private int getDaysInMonth(int year, int month) {
        // Gregorian leap rule: a year is a leap year if it divides by 4 and either not by 100 or
        // by 400. So 2000 is a leap year and 1900 is not.
        boolean flag;
        switch (year % 4) {
            case 0:
                flag = year % 100 != 0 || year % 400 == 0;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDay = 31;
                return 31;
            case 2:
                maxDay = (flag) ? 29 : 28;
                return (flag) ? 29 : 28;
            // Covers months 4, 6, 9 and 11, and also any value outside 1 to 12.
            default:
                maxDay = 30;
                return 30;
        }
    }
}
