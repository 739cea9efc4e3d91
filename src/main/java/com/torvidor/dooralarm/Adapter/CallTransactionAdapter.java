/*
 * Shows call transactions as a timeline list, one row per CallTransactionModel, with its title,
 * message and creation time. Connector lines are shown on every row but the last, which ends the
 * timeline. The adapter keeps the list reference it is given and reads it on every bind and count,
 * so an added row shows only once the adapter is notified.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.BuyAutoCallFragment.BuyCallView;
import com.torvidor.dooralarm.Models.CallTransactionModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class CallTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<CallTransactionModel> callTransactionModels;
    private int position = 0;
    private BuyCallView buyCallView;

    public CallTransactionAdapter(Context context, List<CallTransactionModel> callTransactionModels, BuyCallView buyCallView) {
        this.context = context;
        this.callTransactionModels = callTransactionModels;
        this.buyCallView = buyCallView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_history_transaction, parent, false);
        return new CallTransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CallTransactionViewHolder callTransactionViewHolder = (CallTransactionViewHolder) holder;
        this.position = position;

        // Both connectors are set on every bind, hidden on the last row and shown otherwise. In a
        // one-item list the only row is also the last, so no connector shows. When an item is
        // added, the row that was last keeps its hidden connectors until it is bound again.
        if (position == getItemCount() - 1) {
            callTransactionViewHolder.viewMiddle.setVisibility(View.GONE);
            callTransactionViewHolder.viewBottom.setVisibility(View.GONE);

        } else {
            callTransactionViewHolder.viewMiddle.setVisibility(View.VISIBLE);
            callTransactionViewHolder.viewBottom.setVisibility(View.VISIBLE);

        }

        // The three text fields come straight from the model's getters at this position, with no
        // formatting applied.
        callTransactionViewHolder.txtTitle.setText(callTransactionModels.get(position).getTitle());
        callTransactionViewHolder.txtContent.setText(callTransactionModels.get(position).getMessage());
        callTransactionViewHolder.txtTime.setText(callTransactionModels.get(position).getCreateAt());
    }

    @Override
    public int getItemCount() {
        return callTransactionModels.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it follows row order and not the transaction.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same row.
        return position;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the row's text and connector views, looked up once when the holder is created.
     */
    public class CallTransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtContent;
        private TextView txtTime;
        private ImageView imgStatus;
        private View viewBottom;
        private View viewMiddle;

        public CallTransactionViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtContent = itemView.findViewById(R.id.txtContent);
            txtTime = itemView.findViewById(R.id.txtTime);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            viewBottom = itemView.findViewById(R.id.viewBottom);
            viewMiddle = itemView.findViewById(R.id.viewMiddle);
        }
    }
}
