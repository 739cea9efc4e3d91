/*
 * Dialog that asks for a device name under a given title and hands a non-empty entry, with its
 * type code, to a ChangeDeviceNameDialogInterface. onCreate binds the layout and the click
 * handlers. Tapping the background hides the keyboard, and tapping OK runs ActionClickOk. The
 * dialog never dismisses itself on OK, so closing it is up to the listener or the caller.
 */
package com.torvidor.dooralarm.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.UIHelper.ChangeDeviceNameDialogInterface;

public class DialogChangeDeviceNameUtils extends Dialog {
    public Activity mActivity;
    public TextView txtOk, txtTitle;
    private LinearLayout lnMain;
    public EditText edtInput;
    public String TAG = "ChangeDeviceNameDialog";
    private int pickervalue = 0;
    public Dialog mDialog;
    private ChangeDeviceNameDialogInterface dialogInterface;
    private String mTitle;
    private int mType;

    public DialogChangeDeviceNameUtils(Activity a, String title, int type, ChangeDeviceNameDialogInterface mDialogInterface) {
        super(a);
        this.mActivity = a;
        this.mTitle = title;
        this.mType=type;
        dialogInterface = mDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_device_name);
        // Back presses and outside taps can't close it, so the OK path and the caller control how
        // long it stays open.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lnMain = findViewById(R.id.lnMain);
        lnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });
        txtTitle = findViewById(R.id.txtTitle);
        txtOk = findViewById(R.id.txtOk);
        edtInput = findViewById(R.id.edtInput);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionClickOk();
            }
        });
        txtTitle.setText(mTitle);
    }
    /**
     * Hides the soft keyboard from whichever view has focus. With no focused view there is no
     * window token to use, so it does nothing.
     */
    private void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public void ActionClickOk() {
        Log.e("SmartLinkStep2Activity",edtInput.getText().toString());
        // Only an empty string is rejected with a toast. Text made only of spaces is passed on as
        // it is.
        if(edtInput.getText().toString().isEmpty()){
            Toast.makeText(mActivity, getContext().getResources().getString(R.string.null_input), Toast.LENGTH_SHORT).show();
        }else{
            // Passes the text along with the constructor's type code, so the listener can tell
            // which use of the dialog was confirmed.
            dialogInterface.ActionClickDone(edtInput.getText().toString(),mType);
        }
    }

}
