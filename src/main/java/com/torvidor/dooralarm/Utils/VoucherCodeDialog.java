/*
 * Collects a voucher code, sends it with the user's token through a VoucherCodeInteractor, and
 * receives the outcome as an OnVoucherCodeFinishedListener. Success and cancel are forwarded to
 * the VoucherCodeView, while errors and failures are shown inline in tvMessage. The Accept button
 * is disabled while a request is pending and re-enabled on every outcome. The dialog does not
 * dismiss itself, so closing it is left to the view.
 */
package com.torvidor.dooralarm.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.Fragments.Interactor.OnVoucherCodeFinishedListener;
import com.torvidor.dooralarm.Fragments.Interactor.VoucherCodeInteractor;
import com.torvidor.dooralarm.Fragments.Interactor.VoucherCodeInteractorImpl;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.UIHelper.VoucherCodeView;

public class VoucherCodeDialog extends Dialog implements android.view.View.OnClickListener, OnVoucherCodeFinishedListener {
    private LinearLayout lnMain;
    private EditText edtCode;
    private TextView tvMessage,tvAccept,tvCancel;
    private String TAG = "VoucherCodeDialog";
    private VoucherCodeInteractor voucherCodeInteractor;

    private Activity mActivity;
    private Context mContext;
    private String token;
    private VoucherCodeView voucherCodeView;

    public VoucherCodeDialog(Activity a,Context mContext,String mToken,  VoucherCodeView mVoucherCodeView) {
        super(a);
        this.mActivity = a;
        this.mContext = mContext;
        this.voucherCodeView = mVoucherCodeView;
        this.token =mToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_voucher_code);
        // Not cancelable, so only the buttons and the view decide when the dialog goes away.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //init view
        lnMain = findViewById(R.id.lnMain);
        edtCode = findViewById(R.id.edtCode);
        tvMessage = findViewById(R.id.tvMessage);
        tvAccept = findViewById(R.id.tvAccept);
        tvCancel = findViewById(R.id.tvCancel);
        //init interactor
        voucherCodeInteractor = new VoucherCodeInteractorImpl();
        //set GONE
        tvMessage.setVisibility(View.GONE);
        //set clickable
        lnMain.setEnabled(true);
        tvCancel.setEnabled(true);
        tvAccept.setEnabled(true);
        //set Click
        lnMain.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAccept.setOnClickListener(this);
    }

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
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lnMain:
                closeKeyboard();
                break;
            case R.id.tvAccept:
                // Accept is disabled before the request so that a second tap can't send the code
                // twice. The empty-input check and every result callback turn it back on.
                tvAccept.setEnabled(false);
                tvMessage.setText("");
                // Trimming means a code made only of spaces counts as empty, and the trimmed text
                // is what gets sent.
                if (edtCode.getText().toString().trim().isEmpty()) {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvAccept.setEnabled(true);
                    tvMessage.setText(mContext.getResources().getString(R.string.dialog_null_code));
                    return;
                }
                closeKeyboard();
                // Passes this dialog as the result listener, so the reply arrives at onSuccess,
                // onError or onFail below.
                voucherCodeInteractor.onSendVoucherCode(token, edtCode.getText().toString().trim(), this);
                break;
            case R.id.tvCancel:
                // Cancel disables itself and only notifies the view, which must dismiss the
                // dialog.
                tvCancel.setEnabled(false);
                closeKeyboard();
                voucherCodeView.onCancelVoucherCode();
                break;
        }
    }

    //implement from OnVoucherCodeFinishedListener
    @Override
    public void onSuccess(String result) {
        // Hides any earlier message before passing the server's result on.
        tvMessage.setVisibility(View.GONE);
        tvAccept.setEnabled(true);
        voucherCodeView.onSuccess(result);
    }

    @Override
    public void onError(String key, String err) {
        // Shows the server's error text inline. The key argument is not used here.
        tvMessage.setVisibility(View.VISIBLE);
        tvAccept.setEnabled(true);
        tvMessage.setText(err);
    }

    @Override
    public void onFail(String err) {
        // A failure to reach the API shows a fixed connection message instead of err.
        tvMessage.setVisibility(View.VISIBLE);
        tvAccept.setEnabled(true);
        tvMessage.setText(mContext.getResources().getString(R.string.cant_connect_api));
    }
}
