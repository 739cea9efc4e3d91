/*
 * Shows system notifications as list rows whose text is the notification title in black followed
 * by its content in lower case, with the creation date below. Each new row is inflated from
 * item_notification_detail and filled from the model at its position each time it is shown.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Models.HistorySystemModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class NotificationBySystemAdapter extends BaseAdapter {

    private Context context;
    private List<HistorySystemModel> historySystemModels;

    public NotificationBySystemAdapter(Context context, List<HistorySystemModel> historySystemModels) {
        this.context = context;
        this.historySystemModels = historySystemModels;
    }

    @Override
    public int getCount() {
        return historySystemModels.size();
    }

    @Override
    public HistorySystemModel getItem(int position) {
        return historySystemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_notification_detail, null);
        }
        final ConstraintLayout layout = convertView.findViewById(R.id.layoutHeaderList);
        final TextView tvName = convertView.findViewById(R.id.txtName);
        final TextView tvTime = convertView.findViewById(R.id.txtTime);

        // Title and lower-cased content are joined by one space, and the black span covers
        // only the title's characters; a title of "Door" with content "Opened" gives "Door
        // opened" with its first four characters black and the rest in the view's default
        // colour.
        SpannableStringBuilder builder = new SpannableStringBuilder(historySystemModels.get(position).getTitle() + " " + historySystemModels.get(position).getContent().toLowerCase());
        builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, historySystemModels.get(position).getTitle().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvName.setText(builder);
        // The creation date is shown as the model's string, without formatting.
        tvTime.setText(historySystemModels.get(position).getDateCreated());

        return convertView;
    }
}
