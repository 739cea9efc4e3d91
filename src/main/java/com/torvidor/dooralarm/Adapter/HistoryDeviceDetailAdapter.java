/*
 * Lists a device's history entries as a vertical timeline: each row shows the activity text and
 * its time beside a status icon, with connector lines above and below. The first row gets the on
 * icon and no upper line. The last row gets no lower line, and every row after the first uses the
 * off icon at a reduced height.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Models.HistoryModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class HistoryDeviceDetailAdapter extends BaseAdapter {

    Context context;
    List<HistoryModel> mArrayList;
    public HistoryDeviceDetailAdapter(Context context, List<HistoryModel> mArrayList) {
        this.context = context;
        this.mArrayList = mArrayList;
    }

    /**
     * Because getItemViewType returns the ignored view type, rows are never recycled, so each
     * row is built for its own position.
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
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_history_device_detail, null);
            final ConstraintLayout layout = convertView.findViewById(R.id.layoutHeaderList);
            final TextView tvName = convertView.findViewById(R.id.txtName);
            final TextView tvTime = convertView.findViewById(R.id.txtTime);
            final ImageView imgStatus = convertView.findViewById(R.id.imgStatus);
            final View vFirst = convertView.findViewById(R.id.vFirst);
            final View vLast = convertView.findViewById(R.id.vLast);
            final ConstraintLayout.LayoutParams params;
            // Position 0 is tested first, so in a one-entry list that row takes the first-row look
            // and keeps its lower line.
            if(position == 0)
            {
                imgStatus.setImageResource(R.drawable.ic_history_device_on);
                vFirst.setVisibility(View.INVISIBLE);
            }else if (position == this.getCount()-1){
                vLast.setVisibility(View.INVISIBLE);
                imgStatus.setImageResource(R.drawable.ic_history_device_off);
                params = (ConstraintLayout.LayoutParams) imgStatus.getLayoutParams();
                // The height is set in raw pixels, not dp, so the icon looks smaller on denser
                // screens; at density 3.0, 30 px is 10 dp.
                params.height = 30;
                imgStatus.setLayoutParams(params);
            }else {
                imgStatus.setImageResource(R.drawable.ic_history_device_off);
                params = (ConstraintLayout.LayoutParams) imgStatus.getLayoutParams();
                params.height = 30;
                imgStatus.setLayoutParams(params);
            }

            // The activity text and its date string are shown exactly as the model holds them.
            tvName.setText(mArrayList.get(position).getActivity());
            tvTime.setText(mArrayList.get(position).getDateActivity());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }
}
