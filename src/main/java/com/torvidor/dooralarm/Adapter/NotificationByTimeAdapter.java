/*
 * Shows device history entries as notification rows: the device name in black followed by the
 * activity in lower case, with the activity time below. Each row inflates item_notification_detail
 * and fills it from the HistoryModel at its position.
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

import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class NotificationByTimeAdapter extends BaseAdapter {

    Context context;
    List<HistoryModel> mArrayList;
    public NotificationByTimeAdapter(Context context, List<HistoryModel> mArrayList) {
        this.context = context;
        this.mArrayList = mArrayList;
    }

    /**
     * All rows share one view type, so any convertView received is filled again from the
     * HistoryModel at its position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public HistoryModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_notification_detail, null);
        }
            final ConstraintLayout layout = convertView.findViewById(R.id.layoutHeaderList);
            final TextView tvName = convertView.findViewById(R.id.txtName);
            final TextView tvTime = convertView.findViewById(R.id.txtTime);

            // Name and lower-cased activity are joined by one space, and the span colours only the
            // name; a name of "Gate" with activity "Closed" gives "Gate closed" with its first
            // four characters black.
            SpannableStringBuilder builder = new SpannableStringBuilder(mArrayList.get(position).getName() + " " + mArrayList.get(position).getActivity().toLowerCase());
            builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, mArrayList.get(position).getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvName.setText(builder);
            // The activity time is shown as the model's date string, without formatting.
            tvTime.setText(mArrayList.get(position).getDateActivity());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        return convertView;
    }
}
