// Replaces com.github.lany192.picker.NumberPicker (lany192 picker library): the platform NumberPicker.
package com.github.lany192.picker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
