/*
 * First screen for a user who is not signed in, leading to login or registration. Register first
 * shows a non-cancelable terms dialog. Its OK opens registration, Cancel closes it, and the terms
 * link opens the terms screen while the dialog stays up. Each tap disables the control it came
 * from to block repeat taps, and onResume turns the two main buttons and the latest terms link
 * back on.
 */
package com.torvidor.dooralarm.Main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Register.Step1.RegisterActivity;
import com.torvidor.dooralarm.Register.Step1.TermsOfServiceActivity;

public class FirstUserActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnRegister, btnLogin;
    /**
     * Null until the register dialog has been shown once; after that it holds the link from the
     * most recent dialog, so onResume can re-enable it.
     */
    private TextView txtTermsLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window extend past the screen edges, so content can draw behind the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_first_user);
        btnRegister = findViewById(R.id.btnRegister);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Re-enables both buttons and the terms link when the user returns, since a tap disables
        // them and a started screen may come back.
        super.onResume();
        btnRegister.setEnabled(true);
        btnLogin.setEnabled(true);
        if (txtTermsLink != null) {
            txtTermsLink.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Disabled so a second tap cannot stack another dialog; Cancel, the terms link and
                // onResume turn it back on.
                btnRegister.setEnabled(false);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FirstUserActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_term_of_service, null);
                alertBuilder.setView(dialogView);
                final AlertDialog alertDialog = alertBuilder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so Back or a touch outside leaves it open until Cancel or OK is
                // chosen.
                alertDialog.setCancelable(false);
                alertDialog.show();
                // The dialog is 85% of the screen width, set after show(); for example, a 1080 px
                // wide screen gives 918.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
                alertDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                final TextView txtTermOfSerive = dialogView.findViewById(R.id.txtTermOfSerive);
                txtTermsLink = txtTermOfSerive;
                final TextView txtCancel = dialogView.findViewById(R.id.txtCancel);
                final TextView txtOk = dialogView.findViewById(R.id.txtOk);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v11) {
                        txtCancel.setEnabled(false);
                        alertDialog.dismiss();
                        btnRegister.setEnabled(true);
                    }
                });
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v12) {
                        // On this path btnRegister stays disabled until onResume runs after
                        // registration returns.
                        txtOk.setEnabled(false);
                        alertDialog.dismiss();
                        Intent intent = new Intent(FirstUserActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                txtTermOfSerive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // The dialog is not dismissed, so it is still shown when the terms screen
                        // closes; onResume re-enables this link.
                        txtTermOfSerive.setEnabled(false);
                        btnRegister.setEnabled(true);
                        Intent intent = new Intent(FirstUserActivity.this, TermsOfServiceActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                break;
            case R.id.btnLogin:
                // Re-enabled in onResume when the login screen is closed.
                btnLogin.setEnabled(false);
                Intent intent = new Intent(FirstUserActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }
}
