/*
 * Feeds a RecyclerView with one row per device, each showing the device's name or, when the name
 * is null, its MAC address. Tapping a row opens NotificationActivity for that device, with its id
 * and the same title passed as extras and a slide transition. The context given to the constructor
 * both inflates rows and starts the activity, so it must be an Activity.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.NotificationTab.NotificationActivity;
import com.torvidor.dooralarm.R;

import java.util.List;

public class NotificationDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DeviceModel> deviceModels;

    public NotificationDeviceAdapter(Context context, List<DeviceModel> deviceModels){
        this.context = context;
        this.deviceModels = deviceModels;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, and RecyclerView pools holders
        // by type, so a holder is only ever reused for the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_nofication, parent, false);
        RecyclerView.ViewHolder viewHolder = new NotificationDeviceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final NotificationDeviceViewHolder notificationDeviceViewHolder = (NotificationDeviceViewHolder) holder;
        // A null name falls back to the MAC address, so an unnamed device shows its MAC address as
        // its title. The click handler below makes the same choice for the DeviceTitle extra, so
        // the list and the opened screen show the same text.
        if(deviceModels.get(position).getName()== null){
            notificationDeviceViewHolder.txtTitle.setText(deviceModels.get(position).getMac_address());
        }else{
            notificationDeviceViewHolder.txtTitle.setText(deviceModels.get(position).getName());
        }
        notificationDeviceViewHolder.constraintLayoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is disabled while the launch is requested and enabled again once
                // startActivity and the transition call have returned.
                notificationDeviceViewHolder.constraintLayoutRow.setEnabled(false);
                Intent intent = new Intent(context, NotificationActivity.class);
                // Both extras are read from the list at the position captured when the row was
                // bound. This matches the row because each position has its own view type.
                intent.putExtra("DeviceId",deviceModels.get(position).getId());
                if(deviceModels.get(position).getName()== null){
                    intent.putExtra("DeviceTitle",deviceModels.get(position).getMac_address());
                }else{
                    intent.putExtra("DeviceTitle",deviceModels.get(position).getName());
                }
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                notificationDeviceViewHolder.constraintLayoutRow.setEnabled(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceModels.size();
    }

    public class NotificationDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        ConstraintLayout constraintLayoutRow;

        public NotificationDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtName);
            constraintLayoutRow = itemView.findViewById(R.id.layoutHeaderList);
        }
    }
}
