/*
 * Shows a number picker whose range and labels depend on a type code, tracks the selected value,
 * and reports it with the type to a DialogInterface on OK, or reports a cancel. onCreate binds the
 * views and calls SetUpPicker, which seeds pickervalue with the starting value. The change
 * listener then updates pickervalue as the user scrolls. Both buttons close the dialog after
 * notifying the listener.
 */
package com.torvidor.dooralarm.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.UIHelper.DialogInterface;

public class DialogPickerUtils extends Dialog implements View.OnClickListener {
    public Activity mActivity;
    public TextView txtOk, txTitle, txtCancel, txtTitle;
    public NumberPicker numberPicker;
    public String TAG = "PickerDialog";
    private int pickervalue = 0;
    public Dialog mDialog;
    private DialogInterface dialogInterface;
    private String mTitle;
    private int mType,mValue;
    /**
     * Labels for type 2: index 0 shows 0, and each index i from 1 upward shows i + 4. The 252
     * slots therefore cover 0 and 5 through 255.
     */
    String[] displayedValues = new String[252];

    public DialogPickerUtils(Activity a, String title, int type, DialogInterface mDialogInterface, int value) {
        super(a);
        this.mActivity = a;
        this.mTitle = title;
        this.mType=type;
        dialogInterface = mDialogInterface;
        this.mValue = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker_timer);
        setCancelable(false);
        txtTitle = findViewById(R.id.txTitle);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtOk = findViewById(R.id.txtOk);
        txtCancel = findViewById(R.id.txtCancel);
        numberPicker = findViewById(R.id.numberPicker);
        txtOk.setOnClickListener(this);
        txtCancel.setOnClickListener(this);

        SetUpPicker(mType);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // For type 2 the picker index is turned back into a value through its label, for
                // example index 3 yields 7. Other types use the index itself as the value.
                if(mType==2){
                    pickervalue = Integer.valueOf(displayedValues[newVal]);
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    Log.e(TAG, ""+pickervalue);
                }else {
                    pickervalue = newVal;
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    Log.e(TAG, ""+pickervalue);
                }
            }
        });
    }

    public void SetUpPicker(int type) {
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Any type other than 0 to 3 leaves the picker's range unset but still sets the title.
        switch (type){
            case 0: //do sang
                // Seeding pickervalue with the incoming value means that pressing OK without
                // scrolling returns that value unchanged.
                pickervalue = mValue;
                numberPicker.setMinValue(0);

                numberPicker.setMaxValue(3);
                numberPicker.setValue(mValue);
                break;
            case 1: //co coi
                pickervalue = mValue;
                // Types 1 and 3 both allow 5 to 255, and for them the index equals the value.
                numberPicker.setMinValue(5);

                numberPicker.setMaxValue(255);
                numberPicker.setValue(mValue);
                break;
            case 2: //thoi gian
                pickervalue = mValue;
                numberPicker.setMinValue(0);
                displayedValues[0] = "0";
                for (int i = 1; i < displayedValues.length ; i++) {
                    int value = i + 4;
                    displayedValues[i] = String.valueOf(value);
                }
                numberPicker.setMaxValue(displayedValues.length-1);
                numberPicker.setDisplayedValues(displayedValues);
                Log.e(TAG, ""+mValue);
                // A stored value maps back to an index by subtracting 4, for example 5 selects
                // index 1. A value of 0 stays at index 0.
                if(mValue==0){
                    numberPicker.setValue(mValue);
                }else{
                    numberPicker.setValue(mValue-4);
                }
                break;
            case 3:
                pickervalue = mValue;
                numberPicker.setMinValue(5);
                numberPicker.setMaxValue(255);
                numberPicker.setValue(mValue);
                break;
        }
        txtTitle.setText(mTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtOk:
                ActionClickOk();
                break;
            case R.id.txtCancel:
                dialogInterface.ActionClickCancel();
                dismiss();
                break;
        }
        dismiss();
    }

    public void ActionClickOk() {
        dialogInterface.ActionClickDone(pickervalue,mType);
    }
}
