/*
 * Lists system history entries in a RecyclerView, one row per entry. Each row's title is the
 * entry's title followed by its lowercased content, with the title drawn in black, and the
 * creation date is shown in a second text view. It uses the same row layout as the history list,
 * so both lists look alike.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Models.HistorySystemModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class NotificationSystemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HistorySystemModel> historySystemModels;
    public NotificationSystemAdapter(Context context, List<HistorySystemModel> historySystemModels){
        this.context = context;
        this.historySystemModels = historySystemModels;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was built for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_detail, parent, false);
        RecyclerView.ViewHolder viewHolder = new NotificationSystemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final NotificationSystemViewHolder notificationSystemViewHolder = (NotificationSystemViewHolder) holder;
        // For example, title "Update" and content "AVAILABLE" give "Update available", and the
        // black span runs from 0 to 6, covering just the title. A null title fails at length(),
        // and null content fails at toLowerCase.
        SpannableStringBuilder str = new SpannableStringBuilder(historySystemModels.get(position).getTitle()+" "+historySystemModels.get(position).getContent().toLowerCase());
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, historySystemModels.get(position).getTitle().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        notificationSystemViewHolder.txtTitle.setText(str);
        notificationSystemViewHolder.txtTime.setText(historySystemModels.get(position).getDateCreated());
    }

    @Override
    public int getItemCount() {
        return historySystemModels.size();
    }

    public class NotificationSystemViewHolder extends RecyclerView.ViewHolder{
        private TextView txtTitle, txtTime;
        public NotificationSystemViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtName);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }
}
