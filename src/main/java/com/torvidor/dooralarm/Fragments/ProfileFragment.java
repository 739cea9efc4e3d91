/*
 * Shows the signed-in user's profile tab: a fixed list of twelve setting rows drawn by
 * ProfileAdapter, the phone and email fetched from the server, and a sign-out button that asks for
 * confirmation first. onCreateView binds the views. onResume resets the tap guards, rebuilds the
 * rows with ShowView and calls GetDataFromAPI, whose callback fills rows 0 and 1 and binds a new
 * adapter. Row taps come back through the ProfileInterface methods, which open other screens. The
 * ActionClickDone overloads send nickname or password updates and then fetch the profile again.
 * Every network callback checks the active flag, which onPause clears, so results that arrive
 * after a pause do no UI work.
 */
package com.torvidor.dooralarm.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.torvidor.dooralarm.Adapter.ProfileAdapter;
import com.torvidor.dooralarm.Login.LoginActivity;
import com.torvidor.dooralarm.Models.ProfileModel;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.ProfileTab.AboutUsProfileActivity;
import com.torvidor.dooralarm.ProfileTab.Address.AddressProfileActivity;
import com.torvidor.dooralarm.ProfileTab.AutoCall.PhoneAutoCallActivity;
import com.torvidor.dooralarm.ProfileTab.AutoSMS.PhoneAutoSMSActivity;
import com.torvidor.dooralarm.ProfileTab.EditEmailProfileActivity;
import com.torvidor.dooralarm.ProfileTab.EditPasswordProfileActivity;
import com.torvidor.dooralarm.ProfileTab.FeedbackProfileActivity;
import com.torvidor.dooralarm.ProfileTab.HelpMeActivity;
import com.torvidor.dooralarm.ProfileTab.LanguageProfileActivity;
import com.torvidor.dooralarm.ProfileTab.ProfileInterface;
import com.torvidor.dooralarm.ProfileTab.SettingDeviceDeviceGlobalActivity;
import com.torvidor.dooralarm.ProfileTab.TimingGlobal.TimingDeviceGlobalActivity;
import com.torvidor.dooralarm.ProfileTab.UserGuideActivity;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.ChangeDeviceNameDialogInterface;
import com.torvidor.dooralarm.UIHelper.InputPassRowDialogInterface;
import com.torvidor.dooralarm.Utils.ProgressBarUtils;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements ProfileInterface, ChangeDeviceNameDialogInterface, InputPassRowDialogInterface {
    /**
     * Log tag used by the row-tap handlers below.
     */
    String TAG = "FragmentMe";
    ListView listViewMe;
    TextView txEmail;
    TextView txName;
    TextView txtMe;
    Button btnSignOut;
    ProfileAdapter listMeAdapter;
    /**
     * Rows in display order; each row's index equals its menu id. GetDataFromAPI writes index 0
     * and 1 directly, so ShowView must fill the list before a profile response is handled.
     */
    List<ProfileSettingModel> arrMeList = new ArrayList<>();
    /**
     * Handed to ProfileAdapter so row taps call back into the Action methods of this fragment.
     */
    ProfileInterface meInterface = this;
    /**
     * Holds the nick name from the last successful profile fetch.
     */
    String UserName = "";
    /**
     * Stays true from the sign-out tap until the confirmation is cancelled or the logout request
     * returns without leaving the screen, so fast repeated taps open only one dialog.
     */
    Boolean isClicked = false;
    /**
     * The dialog-button guards are set true and back to false within the same click handler.
     * isClickedOK is shared by every OK button in this fragment.
     */
    boolean isClickedCANCEL = false;
    boolean isClickedOK = false;
    /**
     * True from onCreate or onResume until onPause. Asynchronous callbacks read it before they
     * touch views, dialogs or the activity.
     */
    private boolean active = false;
    /**
     * Shared progress indicator instance, fetched again in onCreateView and onResume before use.
     */
    private ProgressBarUtils progressBarUtils;

    /**
     * Enabling the options menu is what makes onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        active = true;

    }

    /**
     * Clears whatever items the host put in the menu, so this tab shows an empty options menu.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reload the profile whenever the tab becomes visible after its view exists
        if (isVisibleToUser && getView() != null) {
            // Calling onResume directly also clears and rebuilds arrMeList and starts another
            // GetDataFromAPI request, so each visibility change costs one profile request.
            onResume();
        }
    }

    /**
     * Runs on every resume, and also on visibility changes through setUserVisibleHint. The tap
     * guards are reset so the sign-out button accepts a tap again even if an earlier flow did not
     * finish.
     */
    @Override
    public void onResume() {
        Log.e("Action", "OnResumeFragmentMe");
        active = true;
        super.onResume();
        progressBarUtils = ProgressBarUtils.getInstance();
        isClicked = false;
        isClickedCANCEL = false;
        isClickedOK = false;
        // Button and title text are read from resources again here, so they follow the resource
        // configuration in effect at resume time.
        btnSignOut.setText(getResources().getString(R.string.me_tab_logout_button));
        txtMe.setText(getResources().getString(R.string.main_navigation_me));
        // Clearing before ShowView keeps exactly twelve rows. Appending without clearing would
        // duplicate the rows, while indices 0 and 1 would still point at the first copy. The
        // adapter is rebuilt only when GetDataFromAPI succeeds.
        arrMeList.clear();
        ShowView();
        GetDataFromAPI();

    }

    /**
     * Maps the stored language setting to a locale and writes it into the resources of the
     * activity's base context. A value of 1 selects vi_VN, and any other value, such as 0 or 2,
     * selects en_US.
     */
    public void CheckUserLanguage() {
        int themeuser = ResourceUtils.GetUserLanguage(getContext());
        Log.e("LAng", String.valueOf(themeuser));
        Locale myLocale;
        if (themeuser == 1) {
            myLocale = new Locale("vi", "VN");
        } else {
            myLocale = new Locale("en", "US");
        }
        Configuration conf = this.getActivity().getBaseContext().getResources().getConfiguration();
        conf.locale = myLocale;
        if (getActivity() != null)
            this.getActivity().getBaseContext().getResources().updateConfiguration(conf, this.getActivity().getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * On a first creation arrMeList is empty, so the rows are built but no adapter is set. The
     * list stays blank until a profile response arrives. If rows already exist from an earlier
     * view, they are bound at once with a new adapter.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout view = (ConstraintLayout) inflater.inflate(R.layout.fragment_profile, container, false);
        listViewMe = view.findViewById(R.id.listViewMe);
        btnSignOut = view.findViewById(R.id.btnSignOut);
        txtMe = view.findViewById(R.id.txtMe);
        progressBarUtils = ProgressBarUtils.getInstance();
        if (arrMeList.size() == 0) {
            ShowView();
        } else {
            listMeAdapter = new ProfileAdapter(getActivity(), arrMeList, meInterface);
            listViewMe.setAdapter(listMeAdapter);
            listMeAdapter.notifyDataSetChanged();
        }
        // The isClicked gate stays true while the confirmation is open. Cancel resets it, and OK
        // leaves it set until the logout callback either leaves the screen or resets it.
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClicked) {
                    isClicked = true;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    final LayoutInflater inflater = ProfileFragment.this.getActivity().getLayoutInflater();
                    final View view = inflater.inflate(R.layout.dialog_notification_action, null);
                    alertDialog.setView(view);
                    final AlertDialog dialog = alertDialog.create();
                    // Replaces the window's default background with transparent, so only the
                    // inflated layout draws.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Back presses and outside taps cannot dismiss it, so Cancel and OK are the
                    // only exits, and both keep the guards in step.
                    dialog.setCancelable(false);
                    dialog.show();
                    // Applied after show(), once the dialog window exists. On a 1080-pixel-wide
                    // screen, 1080 times 0.75 gives 810 pixels.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                    dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView txtMessage = view.findViewById(R.id.txtMessage);
                    TextView txtCancel = view.findViewById(R.id.txtCancel);
                    TextView txtOk = view.findViewById(R.id.txtOk);
                    txtMessage.setText(getResources().getString(R.string.me_tab_logout_contains));
                    txtCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing here clears isClicked, so the sign-out button can open a
                            // new confirmation.
                            if (!isClickedCANCEL) {
                                isClickedCANCEL = true;
                                isClicked = false;
                                dialog.dismiss();
                                isClickedCANCEL = false;
                            }
                        }
                    });
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The progress indicator is shown before the request and hidden by the
                            // LogoutAction callback on each path that hides it. isClickedOK is
                            // cleared right away because LogoutAction only enqueues and returns.
                            if (!isClickedOK) {
                                isClickedOK = true;
                                dialog.dismiss();
                                if (progressBarUtils != null)
                                    progressBarUtils.showProgress(getContext());
                                LogoutAction(ResourceUtils.GetUserToken(getContext()), ResourceUtils.GetDeviceId(getContext()));
                                isClickedOK = false;
                            }
                        }
                    });

                }
            }
        });
        return view;
    }


    /**
     * Enqueues the logout call with the token, the device id and the language code derived from
     * the stored language setting. The callback runs on the main thread, as Retrofit delivers it
     * on Android, so it can show dialogs and start activities directly.
     */
    public void LogoutAction(String token, String deviceID) {
        APIService API = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> GetLogOut = API.LogoutCustomer(token, deviceID, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getContext())));
        GetLogOut.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // A successful response that arrives after onPause is not read at all.
                    if (active) {
                        try {
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            // The OK and ERROR statuses lead to the same local sign-out. In both
                            // cases the preferences are cleared and the login screen replaces this
                            // activity.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                ResourceUtils.ClearPreferences(getContext());
                                if (progressBarUtils != null && progressBarUtils.isShowing())
                                    progressBarUtils.hideProgress();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                                // The slide animation is set right after startActivity, so it
                                // applies to this transition.
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                getActivity().finish();// đóng activity này lại
                            } else if (ultisModel != null && ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_ERROR)) {
                                ResourceUtils.ClearPreferences(getContext());
                                if (progressBarUtils != null && progressBarUtils.isShowing())
                                    progressBarUtils.hideProgress();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                getActivity().finish();// đóng activity này lại
                            } else {
                                if (progressBarUtils != null && progressBarUtils.isShowing())
                                    progressBarUtils.hideProgress();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                final LayoutInflater inflater = ProfileFragment.this.getActivity().getLayoutInflater();
                                final View view = inflater.inflate(R.layout.dialog_notificaton, null);
                                alertDialog.setView(view);
                                final AlertDialog dialog = alertDialog.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(ultisModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Uses the same isClickedOK guard as the confirmation's OK
                                        // button.
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            isClicked = false;
                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                                isClicked = false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    isClicked = false;
                    if (progressBarUtils != null && progressBarUtils.isShowing())
                        progressBarUtils.hideProgress();
                }
            }

            // A transport failure, such as no network, has the same outcome as a non-2xx status.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressBarUtils != null && progressBarUtils.isShowing())
                    progressBarUtils.hideProgress();
                isClicked = false;
            }
        });
    }


    /**
     * Appends twelve rows with ids 0 to 11, each with a title, an empty value and an icon name. It
     * never clears the list, so callers either clear it first (onResume) or call it on an empty
     * list (onCreateView).
     */
    private void ShowView() {
        // Row 0 later receives the phone number and row 1 the email from GetDataFromAPI. The other
        // ten rows keep their empty value.
        arrMeList.add(new ProfileSettingModel(0, getResources().getString(R.string.me_tab_menu_view_username), "", "ic_profile_username"));
        arrMeList.add(new ProfileSettingModel(1, getResources().getString(R.string.me_tab_menu_view_nickname), "", "ic_profile_nickname"));
        arrMeList.add(new ProfileSettingModel(2, getResources().getString(R.string.me_tab_menu_view_pass), "", "ic_profile_password"));
        arrMeList.add(new ProfileSettingModel(3, getResources().getString(R.string.me_tab_menu_view_address), "", "ic_profile_location"));
        arrMeList.add(new ProfileSettingModel(4, getResources().getString(R.string.me_timming_global), "", "ic_profile_timing_global"));
        arrMeList.add(new ProfileSettingModel(5, getResources().getString(R.string.me_setting_global), "", "ic_profile_setting_global"));
        arrMeList.add(new ProfileSettingModel(6, getResources().getString(R.string.me_auto_call), "", "ic_profile_phone"));
        arrMeList.add(new ProfileSettingModel(7, getResources().getString(R.string.me_auto_sms), "", "ic_profile_auto_sms"));
        arrMeList.add(new ProfileSettingModel(8, getResources().getString(R.string.me_feedback), "", "ic_profile_feedback"));
        arrMeList.add(new ProfileSettingModel(9, getResources().getString(R.string.me_guide), "", "ic_profile_userguide"));
        arrMeList.add(new ProfileSettingModel(10, getResources().getString(R.string.me_help), "", "ic_profile_helpme"));
        arrMeList.add(new ProfileSettingModel(11, getResources().getString(R.string.me_tab_menu_view_about), "", "ic_profile_aboutus"));
    }

    /**
     * Clearing active first means callbacks that are still in flight skip all UI work from this
     * point on.
     */
    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * Fetches the user info with the stored token. On an OK status with a parsed model, it fills
     * rows 0 and 1 and rebinds the list. An ERROR status signs out locally and opens the login
     * screen. Any other status shows the server's message.
     */
    private void GetDataFromAPI() {
        String token = ResourceUtils.GetUserToken(getActivity());
        APIService API = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> GetMe = API.GetUserInfo(token);
        GetMe.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            // The body is read into one string and parsed twice, once for status
                            // and message and once for profile data, because an OkHttp response
                            // body can be consumed only once.
                            String json = response.body().string();
                            UltisModel userModel = UltisModel.fromJson(json);
                            ProfileModel model = ProfileModel.GetDataObjectFromJson(json);
                            if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && model != null) {
                                arrMeList.get(0).setMenuValue(model.getPhone());
                                // A missing email is stored as an empty string, so row 1 always
                                // holds a non-null String.
                                if (model.getEmail() == null)
                                    arrMeList.get(1).setMenuValue("");
                                else
                                    arrMeList.get(1).setMenuValue(model.getEmail());
                                UserName = model.getNick_name();

                                // A new adapter is bound on each successful fetch, so the list
                                // shows the rows even when onCreateView found the list empty and
                                // set no adapter.
                                listMeAdapter = new ProfileAdapter(getActivity(), arrMeList, meInterface);
                                listViewMe.setAdapter(listMeAdapter);
                                listMeAdapter.notifyDataSetChanged();
                            } else if (userModel != null && userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_ERROR)) {
                                ResourceUtils.ClearPreferences(getContext());
                                if (progressBarUtils != null && progressBarUtils.isShowing())
                                    progressBarUtils.hideProgress();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                getActivity().finish();// đóng activity này lại
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                final LayoutInflater inflater = ProfileFragment.this.getActivity().getLayoutInflater();
                                final View view = inflater.inflate(R.layout.dialog_notificaton, null);
                                alertDialog.setView(view);
                                final AlertDialog dialog = alertDialog.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                                TextView txtMessage = view.findViewById(R.id.txtMessage);
                                TextView txtOk = view.findViewById(R.id.txtOk);
                                txtMessage.setText(userModel.getMessage());
                                txtOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!isClickedOK) {
                                            isClickedOK = true;
                                            isClicked = false;
                                            dialog.dismiss();
                                            isClickedOK = false;
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // On a failure the rows keep the empty values set by ShowView.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Passes the current email to the edit screen under the extra key "Email".
     */
    @Override
    public void ActionClickEmail(String email) {
        Intent intent = new Intent(getActivity(), EditEmailProfileActivity.class);
        intent.putExtra("Email", email);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Each row handler below opens its screen with the same right-in/left-out slide used when
     * leaving for the login screen.
     */
    @Override
    public void ActionClickPass() {
        Intent intent = new Intent(getActivity(), EditPasswordProfileActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Only logs; no screen is opened for this row.
     */
    @Override
    public void ActionClickAlarmSound() {
        Log.e(TAG, "ActionClickAlarmSound");
    }

    @Override
    public void ActionClickAbout() {
        Intent intent = new Intent(getActivity(), AboutUsProfileActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        Log.e(TAG, "ActionClickAbout");
    }

    @Override
    public void ActionClickAddress() {
        Intent intent = new Intent(getActivity(), AddressProfileActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        Log.e(TAG, "ActionClickAddress");
    }

    @Override
    public void ActionClickTimmingGlobal() {
        Intent intent = new Intent(getActivity(), TimingDeviceGlobalActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickSettingGloabl() {
        Intent intent = new Intent(getActivity(), SettingDeviceDeviceGlobalActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickPhoneAutoCall() {
        Intent intent = new Intent(getActivity(), PhoneAutoCallActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickPhoneAutoSms() {
        Intent intent = new Intent(getActivity(), PhoneAutoSMSActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickLanguage() {
        Intent intent = new Intent(getActivity(), LanguageProfileActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickUserGuide() {
        Intent intent = new Intent(getActivity(), UserGuideActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickHelpMe() {
        Intent intent = new Intent(getActivity(), HelpMeActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void ActionClickFeedback() {
        Intent intent = new Intent(getActivity(), FeedbackProfileActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        Log.e(TAG, "ActionClickFeedback");
    }

    /**
     * Has no effect when called.
     */
    @Override
    public void ActionClickCancel() {
    }

    /**
     * Sends the nickname, phone and password with the language code. On an OK status, the password
     * is saved locally and the profile is fetched again. The server's message dialog is shown for
     * every status once the body parses.
     */
    public void UpdateAction(String token, String nick_name, String phone, String pass) {
        Log.e(TAG, "nick_name" + nick_name + "phone" + phone);
        String langudgecode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity()));
        APIService API = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> GetUpdateCustomer = API.GetDataUpdateCustomer(token, nick_name, phone, pass, langudgecode);
        GetUpdateCustomer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel ultisModel = UltisModel.fromJson(response.body().string());
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Saves the password that was just sent, so later calls that read
                                // the stored password send the same value.
                                ResourceUtils.SaveUserPass(getActivity(), pass);
                                GetDataFromAPI();
                            }
                            // Outside the status check, so success and failure messages both
                            // appear. Its OK button also clears isClicked.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            final LayoutInflater inflater = ProfileFragment.this.getActivity().getLayoutInflater();
                            final View view = inflater.inflate(R.layout.dialog_notificaton, null);
                            alertDialog.setView(view);
                            final AlertDialog dialog = alertDialog.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);
                            dialog.show();
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = view.findViewById(R.id.txtMessage);
                            TextView txtOk = view.findViewById(R.id.txtOk);
                            txtMessage.setText(ultisModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isClickedOK) {
                                        isClickedOK = true;
                                        isClicked = false;
                                        dialog.dismiss();
                                        isClickedOK = false;
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A failure to read the body skips the dialog and the refresh.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A transport failure shows nothing and leaves the stored password unchanged.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * The type argument is not read. The new nickname is sent with an empty phone and the locally
     * stored password.
     */
    @Override
    public void ActionClickDone(String nickName, int type) {
        String token = ResourceUtils.GetUserToken(getActivity());
        UpdateAction(token, nickName, "", ResourceUtils.GetUserPass(getActivity()));
    }

    /**
     * Sends the old, new and repeated password with the language code. The type argument is not
     * read. On an OK status, newPass becomes the stored password and the profile is fetched again.
     * The server's message is shown in every parsed case.
     */
    @Override
    public void ActionClickDone(String oldPass, String newPass, String aganinPass, int type) {
        String token = ResourceUtils.GetUserToken(getActivity());
        String langudgecode = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity()));
        APIService API = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> CallAPI = API.GetUpdatePass(token, oldPass, newPass, aganinPass, langudgecode);
        CallAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            UltisModel userModel = UltisModel.fromJson(response.body().string());
                            if (userModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                                // Storing newPass only after an OK status keeps the saved password
                                // in step with the one the server accepted.
                                ResourceUtils.SaveUserPass(getActivity(), newPass);
                                GetDataFromAPI();
                            }
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            final LayoutInflater inflater = ProfileFragment.this.getActivity().getLayoutInflater();
                            final View view = inflater.inflate(R.layout.dialog_notificaton, null);
                            alertDialog.setView(view);
                            final AlertDialog dialog = alertDialog.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);
                            dialog.show();
                            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
                            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                            TextView txtMessage = view.findViewById(R.id.txtMessage);
                            TextView txtOk = view.findViewById(R.id.txtOk);
                            txtMessage.setText(userModel.getMessage());
                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isClickedOK) {
                                        isClickedOK = true;
                                        isClicked = false;
                                        dialog.dismiss();
                                        isClickedOK = false;
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A transport failure shows nothing and keeps the previously stored password.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
