/*
 * Stand-in for Android-PickerView 3.x's TimePickerView: wheels for the fields chosen by setType
 * (year, month, day, hour, minute, second), kept inside the range given by setRangDate, starting
 * at setDate. returnData() hands the chosen date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final Calendar current = Calendar.getInstance();
    private final Calendar start;
    private final Calendar end;
    /** The wheel of each field, null for a field that is not shown. */
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** The value of each field shown at wheel index 0. */
    private final int[] offsets = new int[6];

    private TimePickerView(Builder b) {
        super(b.context, b.layoutRes, b.customListener, b.decorView, b.dialogStyle, b.outSideCancelable,
                null, b.contentSize, b.textColorCenter);
        builder = b;
        start = b.startDate != null ? (Calendar) b.startDate.clone() : yearStart(1900);
        end = b.endDate != null ? (Calendar) b.endDate.clone() : yearStart(2101);
        if (b.date != null) current.setTimeInMillis(b.date.getTimeInMillis());
        clamp();
        for (int i = 0; i < 6; i++) {
            if (b.type[i]) {
                NumberPicker wheel = addWheel();
                final int field = i;
                wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        set(field, newVal + offsets[field]);
                    }
                });
                wheels[i] = wheel;
            }
        }
        refresh();
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, 0, 1);
        return c;
    }

    public void setDate(Calendar date) {
        if (date == null) return;
        current.setTimeInMillis(date.getTimeInMillis());
        clamp();
        refresh();
    }

    public void returnData() {
        if (builder.listener != null) builder.listener.onTimeSelect(current.getTime(), rootView);
    }

    private void set(int field, int value) {
        if (field == 1 || field == 0) {
            // keep the day inside the new month
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[field], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[field], value);
        }
        clamp();
        refresh();
    }

    private void clamp() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
    }

    /** Refills each wheel with the values allowed for the fields above it. */
    private void refresh() {
        for (int i = 0; i < 6; i++) {
            int min = i == 2 ? 1 : current.getActualMinimum(FIELDS[i]);
            int max = i == 0 ? end.get(Calendar.YEAR) : current.getActualMaximum(FIELDS[i]);
            if (i == 0) min = start.get(Calendar.YEAR);
            if (sameUpTo(current, start, i)) min = Math.max(min, start.get(FIELDS[i]));
            if (sameUpTo(current, end, i)) max = Math.min(max, end.get(FIELDS[i]));
            offsets[i] = min;
            if (wheels[i] == null) continue;
            String[] labels = new String[Math.max(1, max - min + 1)];
            for (int v = 0; v < labels.length; v++) {
                int shown = i == 1 ? min + v + 1 : min + v;
                labels[v] = (i >= 3 && shown < 10 ? "0" : "") + shown + builder.labels[i];
            }
            fill(wheels[i], labels, current.get(FIELDS[i]) - min);
        }
    }

    /** Whether a and b agree on every field before field index i. */
    private static boolean sameUpTo(Calendar a, Calendar b, int i) {
        for (int k = 0; k < i; k++) {
            if (a.get(FIELDS[k]) != b.get(FIELDS[k])) return false;
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private int dividerColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private ViewGroup decorView;
        private boolean outSideCancelable = true;
        private Integer textColorCenter;
        private float lineSpacingMultiplier = 1.6f;
        private int textColorOut;
        private boolean dialogStyle;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setType(boolean[] type) {
            if (type != null && type.length == 6) this.type = type.clone();
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            for (int i = 0; i < 6; i++) if (labels[i] == null) labels[i] = "";
            return this;
        }

        /**
         * The divider color is kept but never read in this stub, so the wheels show their default
         * dividers; the library draws the wheel dividers in this color.
         */
        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /**
         * The spacing multiplier is kept but never read in this stub, so the wheel rows keep their
         * default spacing; the library spaces its wheel rows by this factor.
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacingMultiplier = multiplier;
            return this;
        }

        /**
         * The outer text color is kept but never read in this stub; the library uses it for the
         * items above and below the centre row.
         */
        public Builder setTextColorOut(int color) {
            textColorOut = color;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            dialogStyle = dialog;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
