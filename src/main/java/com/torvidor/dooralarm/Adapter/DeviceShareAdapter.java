/*
 * Binds a RecyclerView list of DeviceModel rows, each showing a display name, owner phone, door
 * state, and a status icon and header background chosen from the alarming and offline flags. Each
 * bind attaches click listeners that pass the row's id and position to the DeviceFragmentView. The
 * accept and ignore buttons call their actions directly. A header tap either asks for verification
 * of an unconfirmed device or opens DeviceDetailActivity with the device in the intent. Every
 * position reports its own view type, so the recycled pool keeps holders apart by position.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.Serializable;
import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Used to inflate rows, load drawables and start the detail screen; the header click casts it
     * to Activity, so it must be one.
     */
    private Context context;
    /**
     * The caller's list is kept as given, not copied, so the caller's later edits change what
     * getItemCount and the binds read.
     */
    private List<DeviceModel> deviceModelList;
    /**
     * Receives the accept, ignore and verify actions with the device id and the adapter position.
     */
    private DeviceFragmentView deviceFragmentView;

    public DeviceShareAdapter(Context context, List<DeviceModel> deviceModelList, DeviceFragmentView deviceFragmentView) {
        this.context = context;
        this.deviceModelList = deviceModelList;
        this.deviceFragmentView = deviceFragmentView;
    }

    /**
     * Caches the row's views once per inflation so onBindViewHolder does not search the layout
     * again.
     */
    public class DeviceShareViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout layoutHeaderList;
        private ImageView imgStatus;
        private TextView tv_name, tv_phone, tv_mac;
        private LinearLayout lnVerify, lnAccept, lnIgnore;
        public DeviceShareViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutHeaderList = itemView.findViewById(R.id.layoutHeaderList);
            tv_name = itemView.findViewById(R.id.txtName);
            tv_mac = itemView.findViewById(R.id.txtMac);
            tv_phone = itemView.findViewById(R.id.txtPhone);
            lnVerify = itemView.findViewById(R.id.lnVerify);
            lnAccept = itemView.findViewById(R.id.lnAccept);
            lnIgnore = itemView.findViewById(R.id.lnIgnore);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_device_share_recycleview, parent, false);
        return new DeviceShareViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceShareViewHolder deviceShareViewHolder = (DeviceShareViewHolder) holder;
        // A null or empty name falls back to the MAC address, so the row still has a label.
        if(deviceModelList.get(position).getName() != null && !deviceModelList.get(position).getName().equals("")){
            deviceShareViewHolder.tv_name.setText(deviceModelList.get(position).getName());
        } else {
            deviceShareViewHolder.tv_name.setText(deviceModelList.get(position).getMac_address());
        }

        // When the owner phone is null, the phone text is cleared so a recycled holder does not
        // show the previous row's phone.
        if(deviceModelList.get(position).getPhone_owner() != null){
            deviceShareViewHolder.tv_phone.setText(deviceModelList.get(position).getPhone_owner());
        } else {
            deviceShareViewHolder.tv_phone.setText("");
        }
        // Only a door_status of exactly "0" shows closed; null or any other value, such as "1",
        // shows open.
        if (deviceModelList.get(position).getDoor_status() != null && deviceModelList.get(position).getDoor_status().equals("0")){
            deviceShareViewHolder.tv_mac.setText(R.string.door_close);
        }else {
            deviceShareViewHolder.tv_mac.setText(R.string.door_open);
        }

        // Alarming takes priority over offline for the background: is_alarming "1" with is_offline
        // "1" gets the off icon on the animated alarming background, while is_alarming "0" with
        // is_offline "1" gets the off icon on the offline background.
        if (deviceModelList.get(position).getIs_alarming() != null && deviceModelList.get(position).getIs_alarming().equals("1")){
            if (deviceModelList.get(position).getIs_offline() != null && deviceModelList.get(position).getIs_offline().equals("1")){
                deviceShareViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_off);
            }else {
                deviceShareViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_on);
            }
            deviceShareViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_main_listview_alarming));
            // The cast below requires this drawable to be an AnimationDrawable; starting it runs
            // the header animation.
            deviceShareViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_item_device_transistion));
            ((AnimationDrawable) deviceShareViewHolder.layoutHeaderList.getBackground()).start();
        }else if (deviceModelList.get(position).getIs_offline() != null && deviceModelList.get(position).getIs_offline().equals("1")){
            deviceShareViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_off);
            deviceShareViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_list_view_off));
        }else {
            deviceShareViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_on);
            deviceShareViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_item_device_on));
        }

        // Only is_confirm "0" shows the verify controls; null or other values hide them, so a
        // rebound holder does not keep them.
        if (deviceModelList.get(position).getIs_confirm() != null && deviceModelList.get(position).getIs_confirm().equals("0")){
            deviceShareViewHolder.lnVerify.setVisibility(View.VISIBLE);
        } else {
            deviceShareViewHolder.lnVerify.setVisibility(View.GONE);
        }

        // Each listener captures the position given to this bind and reads the list at that index
        // when tapped, so the list must be rebound after rows are inserted or removed.
        deviceShareViewHolder.lnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFragmentView.ActionAcceptItemDevice(deviceModelList.get(position).getId(), position);
            }
        });
        deviceShareViewHolder.lnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFragmentView.ActionIgnoreItemDevice(deviceModelList.get(position).getId(), position);
            }
        });
        deviceShareViewHolder.layoutHeaderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before either branch runs, so it ends up false whether the
                // tap verifies or opens details.
                MainViewPager.isTabDevice = false;
                // The same is_confirm test used for the verify controls decides the tap, so an
                // unconfirmed device goes to verification instead of the detail screen.
                if(deviceModelList.get(position).getIs_confirm() != null && deviceModelList.get(position).getIs_confirm().equals("0")){
                    deviceFragmentView.ActionVerifyItemDevice(deviceModelList.get(position).getId(), position);
                } else {
                    Intent intent = new Intent(context, DeviceDetailActivity.class);
                    Log.e("Mac", deviceModelList.get(position).getMac_address());
                    intent.putExtra(ResourceUtils.KEY_ID_DEVICE, deviceModelList.get(position).getId());
                    // The whole model travels with its id; the cast fails at runtime unless
                    // DeviceModel is Serializable.
                    intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, (Serializable) deviceModelList.get(position));
                    // This adapter always sends "2" as the tab extra.
                    intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "2");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return deviceModelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when earlier rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a pooled holder is only
        // reused for the same index while positions are unchanged.
        return position;
    }
}
