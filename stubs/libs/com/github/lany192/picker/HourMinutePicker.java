// Replaces com.github.lany192.picker.HourMinutePicker (lany192 picker library): hour and minute wheels on android.widget.NumberPicker.
package com.github.lany192.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class HourMinutePicker extends LinearLayout {
    public interface OnChangedListener {
        void onChanged(HourMinutePicker view, int hour, int minute);
    }

    private final android.widget.NumberPicker hour, minute;
    private final Paint divider = new Paint();
    private int dividerThickness;
    private OnChangedListener listener;

    public HourMinutePicker(Context context) {
        this(context, null);
    }

    public HourMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        hour = addWheel(23);
        TextView colon = new TextView(context);
        colon.setText(":");
        addView(colon);
        minute = addWheel(59);
        String[] minutes = new String[60];
        for (int m = 0; m < 60; m++) minutes[m] = String.format(Locale.US, "%02d", m);
        minute.setDisplayedValues(minutes);
        setIs24HourView(DateFormat.is24HourFormat(context));
    }

    private android.widget.NumberPicker addWheel(int max) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(getContext());
        wheel.setMaxValue(max);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> changed());
        addView(wheel);
        return wheel;
    }

    private void changed() {
        if (listener != null) listener.onChanged(this, getCurrentHour(), getCurrentMinute());
    }

    public void setIs24HourView(boolean is24) {
        String[] hours = new String[24];
        for (int h = 0; h < 24; h++) hours[h] = is24 ? String.format(Locale.US, "%02d", h) : (h + 11) % 12 + 1 + (h < 12 ? " AM" : " PM");
        hour.setDisplayedValues(hours);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public int getCurrentHour() {
        return hour.getValue();
    }

    public int getCurrentMinute() {
        return minute.getValue();
    }

    public void setCurrentHour(int h) {
        if (h != hour.getValue()) {
            hour.setValue(h);
            changed();
        }
    }

    public void setCurrentMinute(int m) {
        if (m != minute.getValue()) {
            minute.setValue(m);
            changed();
        }
    }

    public void setDividerColor(int color) {
        divider.setColor(color);
        invalidate();
    }

    public void setDividerThickness(int px) {
        dividerThickness = px;
        invalidate();
    }

    // Lines over the wheels' own selection dividers (48dp apart, centred).
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float d = 24 * getResources().getDisplayMetrics().density, y = getHeight() / 2f;
        canvas.drawRect(0, y - d - dividerThickness, getWidth(), y - d, divider);
        canvas.drawRect(0, y + d, getWidth(), y + d + dividerThickness, divider);
    }
}
