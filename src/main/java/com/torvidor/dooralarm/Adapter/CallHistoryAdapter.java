/*
 * Shows call history entries as a vertical timeline, one row per CallHistoryModel, with the
 * message, the call date and a status icon and label. Binding chooses which connector lines to
 * show from the row's position. It chooses the icon, label text, typeface and colour by matching
 * the lowercased status against the ResourceUtils call-history constants. The adapter keeps the
 * list reference passed to its constructor and reads it on every bind and count, so changes made
 * to that list appear once the adapter is notified.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.BuyAutoCallFragment.BuyCallView;
import com.torvidor.dooralarm.Models.CallHistoryModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.List;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<CallHistoryModel> callHistoryModels;
    private int position = 0;
    private BuyCallView buyCallView;

    public CallHistoryAdapter(Context context, List<CallHistoryModel> callHistoryModels, BuyCallView buyCallView) {
        this.context = context;
        this.callHistoryModels = callHistoryModels;
        this.buyCallView = buyCallView;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_buycall, parent, false);
        return new CallHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CallHistoryViewHolder callHistoryViewHolder = (CallHistoryViewHolder) holder;
        this.position = position;

        // Row 0 hides its top connector. In a one-item list only this branch runs, so the bottom
        // connector keeps whatever visibility the layout gave it.
        if (position == 0) {
            callHistoryViewHolder.viewFirst.setVisibility(View.INVISIBLE);
        } else if (position == getItemCount() - 1) {
            // The bottom connector is hidden only on the last row and made visible again on middle
            // rows, since a holder for a position can be reused after the list grows.
            callHistoryViewHolder.viewBottom.setVisibility(View.GONE);
            callHistoryViewHolder.viewFirst.setVisibility(View.VISIBLE);

        } else {
            // Middle rows show both connectors, undoing any change from an earlier bind when the
            // list had a different size.
            callHistoryViewHolder.viewFirst.setVisibility(View.VISIBLE);
            callHistoryViewHolder.viewBottom.setVisibility(View.VISIBLE);
        }

        callHistoryViewHolder.txtContent.setText(callHistoryModels.get(position).getMessage());
        callHistoryViewHolder.txtTime.setText(callHistoryModels.get(position).getDateCall());
        // Both status views are made visible first because the fallback branch hides them. Without
        // this reset, a holder hidden on an earlier bind would stay hidden after its status
        // changed.
        callHistoryViewHolder.imgCallStatus.setVisibility(View.VISIBLE);
        callHistoryViewHolder.txtCallStatus.setVisibility(View.VISIBLE);
        // The status is lowercased before each comparison, so the match ignores case only when the
        // ResourceUtils constant is itself lowercase. A null status skips every branch and reaches
        // the fallback.
        if (callHistoryModels.get(position).getStatus() != null && callHistoryModels.get(position).getStatus().toLowerCase().equals(ResourceUtils.CALL_HISTORY_ANSWERED)) {
            callHistoryViewHolder.imgStatus.setImageResource(R.drawable.ic_history_device_off);
            callHistoryViewHolder.imgCallStatus.setImageResource(R.drawable.ic_call_accept);
            callHistoryViewHolder.txtCallStatus.setText(context.getResources().getString(R.string.call_history_accept));
            // Each branch sets the typeface explicitly because the waiting branch makes it bold
            // and the holder keeps that style across binds.
            callHistoryViewHolder.txtCallStatus.setTypeface(null, Typeface.NORMAL);
            callHistoryViewHolder.txtCallStatus.setTextColor(context.getResources().getColor(R.color.colorCallAccept,null));

        } else if (callHistoryModels.get(position).getStatus() != null && callHistoryModels.get(position).getStatus().toLowerCase().equals(ResourceUtils.CALL_HISTORY_BUSY)) {
            callHistoryViewHolder.imgStatus.setImageResource(R.drawable.ic_history_device_off);
            callHistoryViewHolder.imgCallStatus.setImageResource(R.drawable.ic_call_busy);
            callHistoryViewHolder.txtCallStatus.setText(context.getResources().getString(R.string.call_history_busy));
            callHistoryViewHolder.txtCallStatus.setTypeface(null, Typeface.NORMAL);
            callHistoryViewHolder.txtCallStatus.setTextColor(context.getResources().getColor(R.color.colorCallBusy,null));
        } else if (callHistoryModels.get(position).getStatus() != null && callHistoryModels.get(position).getStatus().toLowerCase().equals(ResourceUtils.CALL_HISTORY_WAITTING)) {
            // Waiting is the only status with its own top icon and a bold label.
            callHistoryViewHolder.imgStatus.setImageResource(R.drawable.ic_top_history_call);
            callHistoryViewHolder.imgCallStatus.setImageResource(R.drawable.ic_call_waitting);
            callHistoryViewHolder.txtCallStatus.setText(context.getResources().getString(R.string.call_history_waitting));
            callHistoryViewHolder.txtCallStatus.setTypeface(null, Typeface.BOLD);
            callHistoryViewHolder.txtCallStatus.setTextColor(context.getResources().getColor(R.color.colorCallWaitting,null));
        } else if (callHistoryModels.get(position).getStatus() != null && callHistoryModels.get(position).getStatus().toLowerCase().equals(ResourceUtils.CALL_HISTORY_MISS)) {
            callHistoryViewHolder.imgStatus.setImageResource(R.drawable.ic_history_device_off);
            callHistoryViewHolder.imgCallStatus.setImageResource(R.drawable.ic_call_miss);
            callHistoryViewHolder.txtCallStatus.setText(context.getResources().getString(R.string.call_history_miss));
            callHistoryViewHolder.txtCallStatus.setTypeface(null, Typeface.NORMAL);
            callHistoryViewHolder.txtCallStatus.setTextColor(context.getResources().getColor(R.color.colorCallMiss,null));
        } else {
            // A null or unmatched status keeps the default top icon and hides the status icon and
            // label entirely.
            callHistoryViewHolder.imgStatus.setImageResource(R.drawable.ic_history_device_off);
            callHistoryViewHolder.imgCallStatus.setVisibility(View.GONE);
            callHistoryViewHolder.txtCallStatus.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return callHistoryModels.size();
    }

    @Override
    public long getItemId(int position) {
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
     * Holds the row's views, looked up once when the holder is created, so binding does not search
     * the layout again.
     */
    public class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtCallStatus;
        private View viewFirst;
        private ImageView imgCallStatus;
        private ImageView imgStatus;
        private View viewBottom;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txTitle);
            txtContent = itemView.findViewById(R.id.txtContent);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtCallStatus = itemView.findViewById(R.id.txtCallStatus);
            imgCallStatus = itemView.findViewById(R.id.imgCallStatus);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            viewFirst = itemView.findViewById(R.id.vFirst);
            viewBottom = itemView.findViewById(R.id.viewBottom);
        }
    }

}
