/*
 * Lets a signed-in user send a feedback title and body to the server. onCreate wires the two text
 * fields and the send button. onResume loads the user token and starts a connectivity receiver,
 * which onPause stops again. A tap on send runs local length checks, then sends the token, title,
 * content and a language code in an asynchronous request. The send button stays disabled for the
 * whole attempt and comes back on each path that keeps the user on this screen, so one tap gives
 * at most one request.
 */
package com.torvidor.dooralarm.ProfileTab;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastCheckInternet;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackProfileActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Created anew on every resume and unregistered on every pause, so at most one registration is
     * live while the screen is visible.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Static, so it belongs to the class rather than to one screen: it is true from onCreate or
     * onResume until onPause. The response callback drops its result while it is false.
     */
    static boolean active = false;
    private ConstraintLayout mainLayout;

    private EditText edtTitle;
    private EditText edtContent;
    private Button btnSend;

    /**
     * Filled in onResume. It keeps its previous value, initially empty, when the lookup throws,
     * and an empty token stops a send after validation.
     */
    private String userToken = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //White status bar with dark icons
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        w.setStatusBarColor(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.activity_feedback_profile);

        //Set action bar
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.item_title_action_bar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Init action bar
        TextView txtTitle = findViewById(R.id.tvTitle);

        //Setup Title
        txtTitle.setText(this.getResources().getString(R.string.me_feedback));

        active = true;

        edtTitle = findViewById(R.id.edtTitle);
        edtContent = findViewById(R.id.edtContent);

        btnSend = findViewById(R.id.btnSend);

        mainLayout = findViewById(R.id.mainLayout);

        // Tapping anywhere on the background layout goes to onClick, which hides the soft
        // keyboard.
        mainLayout.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        active = true;
        // Re-enables sending after a return from the background. This covers a send that ended
        // with the button still disabled: an empty token or a response that arrived while
        // inactive.
        btnSend.setEnabled(true);
        RegisterBroadcastReceiver();
        try {
            // Read on every resume rather than once, so a token stored while this screen was
            // paused is picked up. A failure is only logged and leaves the previous value.
            userToken = ResourceUtils.GetUserToken(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        active = false;
        try{
            if (MyReceiver != null){
                // Any exception here, such as from unregistering a receiver that is not
                // registered, is logged and ignored so the pause still completes.
                unregisterReceiver(MyReceiver);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Register Broadcast Receiver
    private void RegisterBroadcastReceiver(){
        // Hides the connectivity error overlay, if the layout has one, before a fresh receiver is
        // registered for CONNECTIVITY_ACTION.
        RelativeLayout rlLoading = findViewById(R.id.rlLoadingErrorInternet);
        if (rlLoading != null){
            rlLoading.setVisibility(View.GONE);
        }
        MyReceiver = new MyBroadcastCheckInternet();
        broadcastIntent();
    }

    public void broadcastIntent(){
        if (MyReceiver != null){
            registerReceiver(MyReceiver, new IntentFilter(CONNECTIVITY_ACTION));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id){
            // The action bar up arrow acts like the back button, and returning true marks the item
            // as handled.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs right after finish so that leaving uses the left_in/right_out slide instead of the
        // default transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void closeKeyboard() {
        // this will give us the view which is currently focus in this layout
        View view = this.getCurrentFocus();
        // if nothing is focused, it will actually throw an Exception
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // No flags are passed, so the keyboard is hidden from the focused view's window
            // whichever way it was opened.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainLayout:
                closeKeyboard();
                break;
            case R.id.btnSend:
                actionSendFeedback();
                break;
            default:
                break;
        }
    }

    private void actionSendFeedback() {
        // Disabled before any check so repeated taps cannot queue a second request; every rejected
        // input below turns it back on.
        btnSend.setEnabled(false);
        // Empty fields get their own messages first. After that the title must be 6 to 100
        // characters and the content 1 to 255. For example, a 5-character title such as "Hello"
        // shows feedback_invalid_title, and 256 characters of content shows
        // feedback_invalid_content.
        if (edtTitle.getText().toString().length() == 0){
            Toast.makeText(this, getResources().getString(R.string.feedback_title_null), Toast.LENGTH_SHORT).show();
            btnSend.setEnabled(true);
        }else if (edtContent.getText().toString().length() == 0){
            Toast.makeText(this, getResources().getString(R.string.feedback_content_null), Toast.LENGTH_SHORT).show();
            btnSend.setEnabled(true);
        }else {
            //check lần cuối
            if (edtTitle.getText().toString().length() < 6
                    || edtTitle.getText().toString().length() > 100){
                Toast.makeText(this, getResources().getString(R.string.feedback_invalid_title), Toast.LENGTH_SHORT).show();
                btnSend.setEnabled(true);
            }else if (edtContent.getText().toString().length() < 1
                    || edtContent.getText().toString().length() > 255){
                Toast.makeText(this, getResources().getString(R.string.feedback_invalid_content), Toast.LENGTH_SHORT).show();
                btnSend.setEnabled(true);
            }else {
                // With no token the method returns without a request and leaves the button
                // disabled until the next onResume.
                if (userToken == null || userToken.isEmpty()) return;
                //send feedback
                actionSendFeedback(userToken,edtTitle.getText().toString(),edtContent.getText().toString());
            }
        }
    }

    private void actionSendFeedback(String userToken, String title, String content) {
        // The stored language setting is converted to a code and sent along with the feedback.
        String languageCode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(this));
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why these callbacks can touch views directly.
        apiService.ActionSendFeedbackProfile(userToken,title,content,languageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An HTTP error status skips parsing and only re-enables the button.
                if (response.isSuccessful()) {
                    // If the screen has been paused, the result is dropped and the button stays
                    // disabled until onResume.
                    if (FeedbackProfileActivity.active) {
                        try {
                            // The body is read here; an IOException while reading is logged below
                            // and re-enables the button.
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            // Only a status code equal to STATUS_CODE_OK counts as sent. Any other
                            // code shows the server's message in the same dialog layout and allows
                            // another try.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                AlertDialog.Builder dialogBulder = new AlertDialog.Builder(FeedbackProfileActivity.this);
                                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBulder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBulder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Not cancelable, so the OK text is the only way out, and on this
                                // path it also closes the screen.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                // The dialog takes three quarters of the screen width: a 1080 px
                                // wide screen gives (int)(1080 * 0.75) = 810 px. Its height wraps
                                // the message.
                                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                final TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                final TextView txtOk = dialogView.findViewById(R.id.txtOk);

                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Disabled before finishing so a second tap during the
                                        // dismissal cannot run finish again.
                                        txtOk.setEnabled(false);
                                        alertDialog.dismiss();
                                        //finish
                                        finish();
                                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                    }
                                });

                            } else {
                                AlertDialog.Builder dialogBulder = new AlertDialog.Builder(FeedbackProfileActivity.this);
                                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
                                dialogBulder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBulder.create();
                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                                int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                alertDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                final TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                                final TextView txtOk = dialogView.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        txtOk.setEnabled(false);
                                    }
                                });
                                // Re-enabled as soon as the error dialog is shown. The success
                                // path leaves it disabled because that screen is about to close.
                                btnSend.setEnabled(true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            btnSend.setEnabled(true);
                        }
                    }
                } else {
                    btnSend.setEnabled(true);
                }
            }

            // A transport failure is handled like an HTTP error: the button is re-enabled and no
            // message is shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnSend.setEnabled(true);
            }
        });
    }
}
