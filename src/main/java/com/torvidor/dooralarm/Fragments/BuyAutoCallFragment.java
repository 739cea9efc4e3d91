/*
 * Shows an auto-call purchase tile above two paged lists, call history and call transactions, with
 * tabs that switch between them. Each list page is requested through HistoryBuyCallPresenterImpl,
 * which reports back through the BuyCallView callbacks here. Both lists share one page counter,
 * mPage, and historyOwnsPage marks which list the counter belongs to, so a reply for the other
 * list is dropped. Separate Retrofit calls fetch the app configs, which decide whether the tile is
 * shown, and the user profile, whose quota becomes the countdown on the tile. A voucher dialog
 * reports back through the VoucherCodeView callbacks.
 */
package com.torvidor.dooralarm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvidor.dooralarm.Adapter.BuyCallAdapter;
import com.torvidor.dooralarm.Adapter.CallHistoryAdapter;
import com.torvidor.dooralarm.Adapter.CallTransactionAdapter;
import com.torvidor.dooralarm.Bus.BusUtils;
import com.torvidor.dooralarm.BuyAutoCallFragment.BuyCallView;
import com.torvidor.dooralarm.BuyAutoCallFragment.HistoryBuyCallPresenter;
import com.torvidor.dooralarm.BuyAutoCallFragment.HistoryBuyCallPresenterImpl;
import com.torvidor.dooralarm.Models.BuyCallModel;
import com.torvidor.dooralarm.Models.CallHistoryModel;
import com.torvidor.dooralarm.Models.CallTransactionModel;
import com.torvidor.dooralarm.Models.ConfigsModel;
import com.torvidor.dooralarm.Models.ProfileModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.UIHelper.VoucherCodeView;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.Utils.VoucherCodeDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the two tab labels, as the BuyCallView that receives list pages
 * and the buy action, and as the VoucherCodeView that receives voucher results.
 */
public class BuyAutoCallFragment extends Fragment implements View.OnClickListener, BuyCallView, VoucherCodeView {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * A new presenter is created for each page request, so this field holds only the one used for
     * the latest request.
     */
    private HistoryBuyCallPresenter historyBuyCallPresenter;
    private String mParam1;
    private String mParam2;
    private String TAG = "BuyAutoCallFragment";
    private TextView txtHistory, txtTransaction;
    private RecyclerView recyclerViewHistory, recyclerViewTransaction, recyclerViewBuyCall;
    private CallHistoryAdapter callHistoryAdapter;
    private CallTransactionAdapter callTransactionAdapter;
    private SwipeRefreshLayout swipeHistory, swipeTransaction;
    /**
     * Set in onCreateView and onResume and cleared in onPause. CheckConfigsApp and the success
     * path of getNumberCall check it before they touch views.
     */
    private boolean active = false;
    private String userToken;
    /**
     * The 1-based number of the last requested page. Callers reset it to 0 before a fresh load, so
     * the increment in initDataCallHistory or initDataCallTransaction asks for page 1, and the
     * success callbacks then replace the list instead of appending to it.
     */
    private int mPage = 0;
    /**
     * Set while a page request is in flight so the scroll listener does not start a second one. It
     * is cleared on success, on error, and when a request cannot be sent.
     */
    private boolean isLoading = false;
    // True while mPage belongs to the call history list, false while the transaction list uses it.
    private boolean historyOwnsPage = false;
    /**
     * The number of rows before the end at which the history scroll listener loads the next page.
     */
    private int vissibleThreshold = 5;
    private List<CallHistoryModel> callHistoryModelArrayList = new ArrayList<>();
    private List<CallTransactionModel> callTransactionModelArrayList = new ArrayList<>();
    private VoucherCodeDialog voucherCodeDialog;
    /**
     * Kept as a string because it is passed straight into BuyCallModel and replaced with the
     * profile's quota text, or with "0" when none is available.
     */
    private String numCallCountDown = "0";
    private List<BuyCallModel> buyCallModels = new ArrayList<>();
    private BuyCallAdapter buyCallAdapter;

    /**
     * Text sizes for the selected and unselected tab labels, computed in onCreateView.
     */
    private float textSelect, textNonSelected;
    /**
     * Tracks event bus registration so that register and unregister stay paired across visibility
     * changes and onDestroy.
     */
    private boolean isRegistered;
    /**
     * Counts onCreate and onCreateView. Once both have run the value is 2, and setUserVisibleHint
     * may then call onResume because the views exist.
     */
    private int initView;


    public BuyAutoCallFragment() {
        this.active = false;
        this.isRegistered = false;
        this.initView = 0;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if (!isRegistered) {
                BusUtils.getmBus().register(this);
                isRegistered = !isRegistered;
            }
        } else {
            if (isRegistered) {
                BusUtils.getmBus().unregister(this);
                isRegistered = !isRegistered;
            }
        }

        if (initView > 1) {
            if (isVisibleToUser){
                this.onResume();
            }
        }

    }

    /**
     * Stores the two strings as arguments so they survive the fragment being recreated.
     */
    public static BuyAutoCallFragment newInstance(String param1, String param2) {
        BuyAutoCallFragment fragment = new BuyAutoCallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView++;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = (ConstraintLayout) inflater.inflate(R.layout.fragment_buy_auto_call, container, false);

        txtHistory = view.findViewById(R.id.txtHistory);
        initView++;
        txtTransaction = view.findViewById(R.id.txtTransaction);
        recyclerViewHistory = view.findViewById(R.id.recycleHistory);
        recyclerViewTransaction = view.findViewById(R.id.recycleTransaction);
        recyclerViewBuyCall = view.findViewById(R.id.recycleBuyCall);
        swipeHistory = view.findViewById(R.id.swipeHistory);
        swipeTransaction = view.findViewById(R.id.swipeTransaction);
        swipeHistory.setColorSchemeColors(getResources().getColor(R.color.colorTextIHome, null));
        swipeTransaction.setColorSchemeColors(getResources().getColor(R.color.colorTextIHome, null));

        // With COMPLEX_UNIT_PX, applyDimension returns the number unchanged, giving 19 and 17.
        // setTextSize(float) then reads these values as scaled pixels.
        textSelect = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 19, getActivity().getResources().getDisplayMetrics());
        textNonSelected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 17, getActivity().getResources().getDisplayMetrics());

        active = true;

        txtHistory.setOnClickListener(this);
        txtTransaction.setOnClickListener(this);

        // The adapters wrap the field lists themselves, so the success callbacks only change those
        // lists and call notifyDataSetChanged.
        callHistoryAdapter = new CallHistoryAdapter(getActivity(), callHistoryModelArrayList, BuyAutoCallFragment.this);
        callTransactionAdapter = new CallTransactionAdapter(getActivity(), callTransactionModelArrayList, BuyAutoCallFragment.this);

        // This entry is the only item in buyCallModels. getNumberCall always updates index 0, so
        // it must stay first. The list outlives the view, so the entry is added only once.
        if (buyCallModels.isEmpty()) {
            buyCallModels.add(new BuyCallModel("btnBuyCall", "IHOMECALL","10000", "Soạn IHOMECALL gửi 8600 để đăng gói dịch vụ FPT Ihome Autocall",numCallCountDown));
        }

        buyCallAdapter = new BuyCallAdapter(getContext(), buyCallModels, BuyAutoCallFragment.this);
        recyclerViewBuyCall.setAdapter(buyCallAdapter);
        // A horizontal layout, so the buy tiles scroll sideways.
        recyclerViewBuyCall.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        recyclerViewHistory.setAdapter(callHistoryAdapter);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerViewTransaction.setAdapter(callTransactionAdapter);
        recyclerViewTransaction.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Load the next page of call history when scrolled to the bottom
        recyclerViewHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerViewHistory != null) {
                    if (!recyclerViewHistory.canScrollVertically(1)) {
                        if ((recyclerViewHistory.getLayoutManager() != null && (recyclerViewHistory.getLayoutManager().getItemCount() - ((LinearLayoutManager) recyclerViewHistory.getLayoutManager()).getChildCount())
                                < (((LinearLayoutManager) recyclerViewHistory.getLayoutManager()).findFirstVisibleItemPosition() + vissibleThreshold))) {
                            Log.e(TAG, "Prepare load more");
                            if (!isLoading) {
                                initDataCallHistory();
                            }
                        }
                    }
                }
            }
        });

        //gán sự kiện cho swiprefreshlayout
        swipeHistory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After a 600 ms delay it stops the spinner, resets the counter and reloads page
                // 1, which replaces the current history list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeHistory.setRefreshing(false);
                        mPage = 0;
                        initDataCallHistory();
                    }
                }, 600);
            }
        });

        swipeTransaction.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Does the same as the history refresh, but for the transaction list,
                        // which also takes over the shared page counter.
                        swipeTransaction.setRefreshing(false);
                        mPage = 0;
                        initDataCallTransaction();
                    }
                }, 600);

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        active = true;

        CheckConfigsApp();

        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                getNumberCall(userToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if ((callHistoryModelArrayList != null && callHistoryModelArrayList.size() > 0) || (callTransactionModelArrayList != null && callTransactionModelArrayList.size() > 0)) {
        } else {
            // The counter is reset so that initDataCallHistory requests page 1.
            mPage = 0;

            txtHistory.setTypeface(null, Typeface.BOLD);
            txtTransaction.setTypeface(null, Typeface.NORMAL);
            txtHistory.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
            txtTransaction.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txtHistory.setTextSize(textSelect);
            txtTransaction.setTextSize(textNonSelected);

            swipeHistory.setVisibility(View.VISIBLE);
            swipeTransaction.setVisibility(View.GONE);

            initDataCallHistory();

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (isRegistered) {
            BusUtils.getmBus().unregister(this);
            isRegistered = !isRegistered;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches the app configs and shows or hides the buy tile from them. The tile is hidden only
     * when the config flag equals "1". A missing flag, or any other value, shows it. Failed or
     * unsuccessful responses leave the tile as it was.
     */
    private void CheckConfigsApp() {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetConfigs();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            // The response body can be read only once, so its text is stored and
                            // parsed twice, once as the status wrapper and once as the configs.
                            String str = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(str);
                            ConfigsModel configsModel = ConfigsModel.fromJson(str);

                            if (configsModel != null && configsModel.getIs_up_store_android_1_5_2() != null && configsModel.getIs_up_store_android_1_5_2().equals("1")) {
                                recyclerViewBuyCall.setVisibility(View.GONE);
                            } else {
                                recyclerViewBuyCall.setVisibility(View.VISIBLE);
                            }

                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Claims the shared counter for the history list, moves it forward, and asks the presenter for
     * that page in the user's language. If there is no token, or an exception is thrown, the
     * increment and the loading flag are rolled back. For example, mPage goes 0 → 1 for the
     * request and back to 0 on a rollback, so the next attempt asks for page 1 again.
     */
    private void initDataCallHistory() {
        historyOwnsPage = true;
        mPage++;
        isLoading = true;
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                historyBuyCallPresenter = new HistoryBuyCallPresenterImpl();
                historyBuyCallPresenter.getDataCallHistory(userToken, String.valueOf(mPage), ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())), this);
            } else {
                mPage--;
                isLoading = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mPage--;
            isLoading = false;
        }
    }

    /**
     * Mirrors initDataCallHistory for the transaction list. It passes the fixed type "autocall"
     * and claims the counter for transactions.
     */
    private void initDataCallTransaction() {
        historyOwnsPage = false;
        mPage++;
        isLoading = true;
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                historyBuyCallPresenter = new HistoryBuyCallPresenterImpl();
                historyBuyCallPresenter.getDataTransactionHistory(userToken, "autocall", String.valueOf(mPage), ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())), this);

            } else {
                mPage--;
                isLoading = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mPage--;
            isLoading = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtHistory:
                txtHistory.setTypeface(null, Typeface.BOLD);
                txtTransaction.setTypeface(null, Typeface.NORMAL);
                txtHistory.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                txtTransaction.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txtHistory.setTextSize(textSelect);
                txtTransaction.setTextSize(textNonSelected);

                swipeHistory.setVisibility(View.VISIBLE);
                swipeTransaction.setVisibility(View.GONE);

                mPage = 0;
                initDataCallHistory();

                break;

            case R.id.txtTransaction:
                txtHistory.setTypeface(null, Typeface.NORMAL);
                txtTransaction.setTypeface(null, Typeface.BOLD);
                txtHistory.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txtTransaction.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                txtHistory.setTextSize(textNonSelected);
                txtTransaction.setTextSize(textSelect);

                swipeHistory.setVisibility(View.GONE);
                swipeTransaction.setVisibility(View.VISIBLE);

                mPage = 0;
                initDataCallTransaction();

                break;

        }
    }

    @Override
    public void onBuyAutoCall(int position, String code, String price, String description, String type, String extra) {
        Log.e(TAG, "onBuyAutoCall");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.setData(Uri.parse("smsto:" + "8600"));
        smsIntent.putExtra("sms_body", "IHOMECALL");
        startActivity(smsIntent);
    }

    @Override
    public void onSuccessCallHistory(String status, String message, List<CallHistoryModel> callHistoryModels) {
        if (!historyOwnsPage) {
            return;
        }
        Log.e(TAG, "----" + callHistoryModelArrayList.size());
        if (mPage == 1) {
            if (callHistoryModelArrayList != null && callHistoryModelArrayList.size() > 0) {
                callHistoryModelArrayList.clear();
            }
        }
        callHistoryModelArrayList.addAll(callHistoryModels);
        if (callHistoryAdapter != null) {
            callHistoryAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "----" + callHistoryModelArrayList.size());
        isLoading = false;
    }

    @Override
    public void onErrorCallHistory(String status, String message) {
        if (!historyOwnsPage) {
            return;
        }
        mPage--;
        isLoading = false;
    }

    @Override
    public void onSuccessCallTransaction(String status, String message, List<CallTransactionModel> callTransactionModels) {
        if (historyOwnsPage) {
            return;
        }
        if (mPage == 1) {
            if (callTransactionModelArrayList != null && callTransactionModelArrayList.size() > 0) {
                callTransactionModelArrayList.clear();
            }
        }
        callTransactionModelArrayList.addAll(callTransactionModels);
        if (callTransactionAdapter != null) {
            callTransactionAdapter.notifyDataSetChanged();
        }
        Log.e(TAG, "----" + callTransactionModelArrayList.size());
        isLoading = false;
    }

    @Override
    public void onErrorCallTransaction(String status, String message) {
        if (historyOwnsPage) {
            return;
        }
        mPage--;
        isLoading = false;
    }

    @Override
    public void onVoucherCode(int position, String voucherCode) {
        voucherCodeDialog = new VoucherCodeDialog(getActivity(), getContext(), userToken, this);
        voucherCodeDialog.show();
    }

    /**
     * Reads the user's auto-call quota from the profile and writes it into the first buy tile as
     * its countdown. Every path that cannot get a quota sets the countdown to "0": an error
     * status, a null profile, an unsuccessful response, or a network failure.
     */
    private void getNumberCall(String userToken) {
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetUserInfo(userToken);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (active) {
                        try {
                            String str = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(str);
                            ProfileModel profileModel = ProfileModel.GetDataObjectFromJson(str);
                            // Both the wrapper status must match STATUS_CODE_OK and the profile
                            // must parse before the quota is used.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && profileModel != null) {
                                if (profileModel.getQuota_notify_auto_call() != null) {
                                    numCallCountDown = profileModel.getQuota_notify_auto_call();

                                    if (buyCallModels != null && buyCallAdapter != null) {
                                        buyCallModels.get(0).setCounDown(numCallCountDown);
                                        buyCallAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    numCallCountDown = "0";

                                    if (buyCallModels != null) {
                                        buyCallModels.get(0).setCounDown(numCallCountDown);
                                        buyCallAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                numCallCountDown = "0";

                                if (buyCallModels != null && buyCallAdapter != null) {
                                    buyCallModels.get(0).setCounDown(numCallCountDown);
                                    buyCallAdapter.notifyDataSetChanged();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // This branch, and onFailure below, update the tile without checking active.
                    numCallCountDown = "0";
                    if (buyCallModels != null && buyCallAdapter != null) {
                        buyCallModels.get(0).setCounDown(numCallCountDown);
                        buyCallAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                numCallCountDown = "0";
                if (buyCallModels != null && buyCallAdapter != null) {
                    buyCallModels.get(0).setCounDown(numCallCountDown);
                    buyCallAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSuccess(String message) {
        if (voucherCodeDialog != null) {
            voucherCodeDialog.dismiss();
        }
        try {
            userToken = ResourceUtils.GetUserToken(getActivity());
            if (userToken != null && !userToken.isEmpty()) {
                getNumberCall(userToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        builder.setView(viewInflated);

        final AlertDialog alertDialog1 = builder.create();
        // A transparent window background lets the inflated layout's own background show as the
        // dialog's shape.
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog1.setCancelable(false);
        alertDialog1.show();

        // The window is set to 75% of the screen width after show(). For example, a 1080 px wide
        // screen gives an 810 px dialog.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        alertDialog1.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtMessage = viewInflated.findViewById(R.id.txtMessage);
        TextView txtOk = viewInflated.findViewById(R.id.txtOk);

        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });
    }

    @Override
    public void onError(String message) {
        if (voucherCodeDialog != null) {
            voucherCodeDialog.dismiss();
        }
    }

    @Override
    public void onFail(String message) {
        if (voucherCodeDialog != null) {
            voucherCodeDialog.dismiss();
        }
    }

    @Override
    public void onCancelVoucherCode() {
        if (voucherCodeDialog != null) {
            voucherCodeDialog.dismiss();
        }
    }
}
