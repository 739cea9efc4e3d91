/*
 * Feeds a RecyclerView with a single card that shows a call count and two buttons, buy and
 * voucher, and forwards taps to BuyCallView with fields of the bound BuyCallModel. The adapter
 * itself is the click listener for both buttons. Both buttons share one timestamp, so any tap
 * within a second of the last accepted tap on either button is dropped. onBindViewHolder records
 * the bound position, and onClick later uses it to pick the model.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.BuyAutoCallFragment.BuyCallView;
import com.torvidor.dooralarm.Models.BuyCallModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class BuyCallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private List<BuyCallModel> buyCallModels;
    private BuyCallView buyCallView;
    /**
     * Minimum gap between accepted taps, in milliseconds.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Position of the latest bind; with getItemCount fixed at 1 this is always 0.
     */
    private int position = 0;
    /**
     * Starts at construction time rather than at zero, so taps in the first second after the
     * adapter is created are ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();


    public BuyCallAdapter(Context context, List<BuyCallModel> buyCallModels, BuyCallView buyCallView) {
        this.context = context;
        this.buyCallModels = buyCallModels;
        this.buyCallView = buyCallView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_buycall, parent, false);
        return new BuyCallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BuyCallViewHolder viewHolder = (BuyCallViewHolder) holder;
        this.position = position;

        if (buyCallModels == null){

        }else{
            // The count text is replaced only by a non-null, non-empty countdown; otherwise the
            // layout's own text stays.
            if (buyCallModels.get(position).getCounDown() == null){

            }else{
                if (buyCallModels.get(position).getCounDown().length() > 0){
                    viewHolder.txtCountCall.setText(buyCallModels.get(position).getCounDown());
                }
            }
        }

        // Both buttons route to this adapter's onClick, which tells them apart by view id.
        viewHolder.btnBuyCall.setOnClickListener(this);
        viewHolder.btnVoucher.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Always one card, whatever the list size; only the model at the bound position is read.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class BuyCallViewHolder extends RecyclerView.ViewHolder{
        private TextView txtCountCall;
        private ConstraintLayout mainLayout;
        private Button btnBuyCall;
        private Button btnVoucher;
        public BuyCallViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCountCall = itemView.findViewById(R.id.txtCount);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            btnBuyCall = itemView.findViewById(R.id.btnBuyCall);
            btnVoucher = itemView.findViewById(R.id.btnVoucher);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBuyCall) {
            // Perform action on click

            long currentTime = System.currentTimeMillis();
            // Throttle: after an accepted tap at 5000 ms, a tap at 5600 ms is dropped (600 <
            // 1000). A tap at 6100 ms is accepted and becomes the new mark.
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                return;
            }
            mLastClickTime = currentTime;

            if (buyCallModels == null){

            }else{
                buyCallView.onBuyAutoCall(position,
                        buyCallModels.get(position).getPhonePackage(),
                        buyCallModels.get(position).getSystax(),
                        buyCallModels.get(position).getPrice(),
                        buyCallModels.get(position).getContent(),
                        buyCallModels.get(position).getCounDown());
            }
        } else if (id == R.id.btnVoucher) {
            long currentTimes = System.currentTimeMillis();
            if (currentTimes - mLastClickTime < CLICK_TIME_INTERVAL) {
                return;
            }
            // Shares mLastClickTime with the buy button, so a voucher tap right after a buy tap is
            // dropped too.
            mLastClickTime = currentTimes;

            if (buyCallModels == null){

            }else{
                buyCallView.onVoucherCode(position, buyCallModels.get(position).getPhonePackage());
            }
        }
    }
}
