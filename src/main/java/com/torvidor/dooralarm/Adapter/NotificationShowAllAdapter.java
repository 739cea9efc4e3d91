/*
 * Lists history entries in a RecyclerView, one row per entry. Each row's title is the entry's name
 * followed by its lowercased activity, with the name drawn in black, and the activity date is
 * shown in a second text view. Rows are inflated from the notification-detail layout and bound
 * only from the list given to the constructor.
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

import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class NotificationShowAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HistoryModel> historyModels;

    public NotificationShowAllAdapter(Context context, List<HistoryModel> historyModels){
        this.context = context;
        this.historyModels = historyModels;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is reused only for
        // the position it was first created for.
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
        RecyclerView.ViewHolder viewHolder = new NotificationShowAllViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final NotificationShowAllViewHolder notificationShowAllViewHolder = (NotificationShowAllViewHolder) holder;
        // For example, name "Front door" and activity "OPENED" give "Front door opened", and the
        // span then covers indices 0 to 10, which is the name alone, in black. Name and activity
        // must be non-null: a null activity fails at toLowerCase, and a null name fails at
        // length().
        SpannableStringBuilder str = new SpannableStringBuilder(historyModels.get(position).getName()+" "+historyModels.get(position).getActivity().toLowerCase());
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, historyModels.get(position).getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        notificationShowAllViewHolder.txtTitle.setText(str);
        notificationShowAllViewHolder.txtTime.setText(historyModels.get(position).getDateActivity());
    }

    @Override
    public int getItemCount() {
        return historyModels.size();
    }

    public class NotificationShowAllViewHolder extends RecyclerView.ViewHolder{
        private TextView txtTitle, txtTime;
        public NotificationShowAllViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtName);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }
}
