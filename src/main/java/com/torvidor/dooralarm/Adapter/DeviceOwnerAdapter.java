/*
 * Shows the devices a user owns as RecyclerView rows, each in either a normal mode (status icon
 * plus a rename/share/delete strip) or a selection mode (checkbox and a shorter image). Selection
 * is held in two pieces of shared state: the isInitFrameSelectDevice flag and checkedItems, keyed
 * by adapter position. A long press turns on selection mode and checks that row. After that, taps
 * toggle the checkbox, and every checkbox change records the state and reports the device to
 * DeviceFragmentView as selected or removed. Outside selection mode, taps open device detail,
 * rename and share start their activities, and delete is passed to the fragment view; the mode
 * flag is read only while binding, so a change shows on a row when it is next bound.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailNameSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailShareSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.List;

public class DeviceOwnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private String TAG ="DeviceOwnerAdapter";
    private List<DeviceModel> deviceModelList;
    /**
     * Selection-mode flag: set true by a long press or by setInitFrameSelectDevice.
     * onBindViewHolder and the click and long-press listeners read it at the time they run.
     */
    private boolean isInitFrameSelectDevice = false;
    /**
     * Checked state by adapter position; a position never put reads as false through
     * get(position), so new rows start unchecked.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();
    private DeviceFragmentView deviceFragmentView;
    public DeviceOwnerAdapter(Context context,List<DeviceModel> deviceModelList,DeviceFragmentView deviceFragmentView) {
        this.context = context;
        this.deviceModelList = deviceModelList;
        this.deviceFragmentView = deviceFragmentView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's XML layout params apply while
        // RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_owner_recycleview,parent,false);
        return new DeviceOwnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceOwnerViewHolder.
        final DeviceOwnerViewHolder deviceOwnerViewHolder = (DeviceOwnerViewHolder)holder;
        //init layout size theo từng mode
        float scale = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to pixels: at density 2.0 the selection frame is 100x150 px
        // and the default frame is 100x220 px.
        ConstraintLayout.LayoutParams layoutParamsFrameSelect = new ConstraintLayout.LayoutParams((int) (50 * scale),(int) (75 * scale));
        ConstraintLayout.LayoutParams layoutParamsFrameDefault = new ConstraintLayout.LayoutParams((int) (50 * scale),(int) (110 * scale));

        // Resets the holder to normal mode first, since a reused holder may still show selection
        // mode from an earlier bind.
        deviceOwnerViewHolder.imgStatus.setVisibility(View.VISIBLE);
        deviceOwnerViewHolder.cbDevice.setVisibility(View.GONE);
        deviceOwnerViewHolder.lnFramEdit.setVisibility(View.VISIBLE);
        deviceOwnerViewHolder.imgChar.setLayoutParams(layoutParamsFrameDefault);

        // Shows the name, falling back to the MAC address when the name is null or empty.
        if(deviceModelList.get(position).getName() !=null && !deviceModelList.get(position).getName().equals("")){
            deviceOwnerViewHolder.tv_name.setText(deviceModelList.get(position).getName());
        }else{
            deviceOwnerViewHolder.tv_name.setText(deviceModelList.get(position).getMac_address());
        }
        // Only a door status of exactly "0" shows closed; null or any other value shows open.
        if(deviceModelList.get(position).getDoor_status() !=null && (deviceModelList.get(position).getDoor_status().equals("0"))){
            deviceOwnerViewHolder.tv_mac.setText(R.string.door_close);
        }else{
            deviceOwnerViewHolder.tv_mac.setText(R.string.door_open);
        }

        // An alarming device ("1") gets an animated header whatever its offline state; only the
        // icon and checkbox style depend on is_offline.
        if (deviceModelList.get(position).getIs_alarming() !=null && deviceModelList.get(position).getIs_alarming().equals("1")){
            if (deviceModelList.get(position).getIs_offline() !=null && deviceModelList.get(position).getIs_offline().equals("1")){
                deviceOwnerViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_off);
                deviceOwnerViewHolder.cbDevice.setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.custom_checkbox_off));
            }else{
                deviceOwnerViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_on);
                deviceOwnerViewHolder.cbDevice.setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.custom_checkbox));
            }

            deviceOwnerViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context,R.drawable.background_item_device_transistion));
            // This cast needs background_item_device_transistion to inflate to an
            // AnimationDrawable; any other drawable type throws ClassCastException here.
            AnimationDrawable animationDrawable =(AnimationDrawable)deviceOwnerViewHolder.layoutHeaderList.getBackground();
            animationDrawable.start();
        }else{
            // Not alarming: a static header background, with the off style chosen only when
            // is_offline is exactly "1".
            if (deviceModelList.get(position).getIs_offline() !=null && deviceModelList.get(position).getIs_offline().equals("1")){
                deviceOwnerViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_off);
                deviceOwnerViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context,R.drawable.background_list_view_off));
                deviceOwnerViewHolder.cbDevice.setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.custom_checkbox_off));
            }else{
                deviceOwnerViewHolder.imgStatus.setImageResource(R.drawable.ic_status_device_on);
                deviceOwnerViewHolder.layoutHeaderList.setBackground(ContextCompat.getDrawable(context,R.drawable.background_item_device_on));
                deviceOwnerViewHolder.cbDevice.setButtonDrawable(ContextCompat.getDrawable(context,R.drawable.custom_checkbox));
            }
        }
        // Restores the checkbox from checkedItems before this bind's listener is attached. The
        // listener from this holder's previous bind still reports the change, and select all and
        // select none rely on that to update the counter.
        deviceOwnerViewHolder.cbDevice.setChecked(checkedItems.get(position));
        // Applies the current mode over the defaults set above, so the rows follow the flag as it
        // stands at bind time.
        if (isInitFrameSelectDevice){
            deviceOwnerViewHolder.imgStatus.setVisibility(View.GONE);
            deviceOwnerViewHolder.cbDevice.setVisibility(View.VISIBLE);
            deviceOwnerViewHolder.lnFramEdit.setVisibility(View.GONE);
            deviceOwnerViewHolder.imgChar.setLayoutParams(layoutParamsFrameSelect);
        }else{
            deviceOwnerViewHolder.imgStatus.setVisibility(View.VISIBLE);
            deviceOwnerViewHolder.cbDevice.setVisibility(View.GONE);
            deviceOwnerViewHolder.lnFramEdit.setVisibility(View.VISIBLE);
            deviceOwnerViewHolder.imgChar.setLayoutParams(layoutParamsFrameDefault);

        }



        // position is captured from this bind, so the listeners act on the device that was at this
        // position when the row was bound.
        deviceOwnerViewHolder.layoutHeaderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap only flips the checkbox; the checked-change listener
                // below then updates checkedItems and the fragment view.
                if (isInitFrameSelectDevice){
                    if (deviceOwnerViewHolder.cbDevice.isChecked()){ // bo check
                        deviceOwnerViewHolder.cbDevice.setChecked(false);
                    }else{ //cho check
                        deviceOwnerViewHolder.cbDevice.setChecked(true);
                    }
                }else{
                    // Normal mode: opens the device detail through the fragment view, passing the
                    // id, the whole model and an empty string.
                    deviceFragmentView.onOpenDeviceDetailFromDeviceOwner(deviceModelList.get(position).getId(),deviceModelList.get(position),"");
                }
            }
        });


        // Replaces the previous bind's listener. It fires on every real change of state, whether
        // from a tap, from a long press or from the restore in a later bind, and it keeps
        // checkedItems and the fragment's selection in step.
        deviceOwnerViewHolder.cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {

                Log.e(TAG,"---position: "+position+"---Status: "+status+"---id: "+deviceModelList.get(position).getId());
                if (status){
                    checkedItems.put(position,true);
                    deviceFragmentView.ActionSelectItemDevice(deviceModelList.get(position).getId(),position,deviceModelList.get(position));
                }else {
                    checkedItems.put(position,false);
                    deviceFragmentView.ActionRemoveItemDevice(deviceModelList.get(position).getId(),position,deviceModelList.get(position));

                }
            }
        });

        // Only the first long press outside selection mode notifies the fragment view and checks
        // this row. Later long presses just keep the flag set. Returning true consumes the event
        // so the click listener does not also run.
        deviceOwnerViewHolder.layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View targetView) {
                if (!isInitFrameSelectDevice){
                    deviceFragmentView.onInitLongClickSelectDevice(position);
                    deviceOwnerViewHolder.cbDevice.setChecked(true);
                }
                // The adapter does not rebind the other rows here, so they switch to checkboxes
                // only when they are next bound.
                isInitFrameSelectDevice  = true;

                return true;
            }
        });
        // Clears MainViewPager.isTabDevice before leaving, then opens rename with the id and the
        // name (null sent as "").
        deviceOwnerViewHolder.lnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainViewPager.isTabDevice = false;
                Intent intent = new Intent(context,DeviceDetailNameSettingActivity.class);
                intent.putExtra(ResourceUtils.KEY_ID_DEVICE,deviceModelList.get(position).getId());
                String name = deviceModelList.get(position).getName()!=null ?deviceModelList.get(position).getName() : "";
                intent.putExtra(ResourceUtils.KEY_NAME_DEVICE,name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // overridePendingTransition needs context to be an Activity; any other Context
                // makes the cast throw ClassCastException.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        // Opens sharing with the device id and MAC address, using the same flag and transition as
        // rename.
        deviceOwnerViewHolder.lnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainViewPager.isTabDevice = false;
                Intent intent = new Intent(context,DeviceDetailShareSettingActivity.class);
                intent.putExtra(ResourceUtils.KEY_ID_DEVICE,deviceModelList.get(position).getId());
                intent.putExtra(ResourceUtils.KEY_MAC_DEVICE,deviceModelList.get(position).getMac_address());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        // Delete only forwards the id; confirming and removing the row are left to the fragment
        // view.
        deviceOwnerViewHolder.lnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceFragmentView.ActionDeleteDevice(deviceModelList.get(position).getId());
            }
        });
    }

    /**
     * Looks up each child view once per inflation so that binds reuse the references.
     */
    public class DeviceOwnerViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout layoutHeaderList;
        private LinearLayout lnRename,lnShare,lnDelete,lnFramEdit;
        private TextView tv_name;
        private TextView tv_mac;
        private ImageView imgChar;
        private CheckBox cbDevice;
        private ImageView imgStatus;
        public DeviceOwnerViewHolder(View view) {
            super(view);
            layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            lnRename = view.findViewById(R.id.lnRename);
            lnShare = view.findViewById(R.id.lnShare);
            lnDelete = view.findViewById(R.id.lnDelete);
            tv_name = view.findViewById(R.id.txtName);
            tv_mac = view.findViewById(R.id.txtMac);
            imgChar = view.findViewById(R.id.imgChar);
            cbDevice = view.findViewById(R.id.cbDevice);
            imgStatus = view.findViewById(R.id.imgStatus);
            lnFramEdit = view.findViewById(R.id.lnFramEdit);
        }
    }
    @Override
    public int getItemCount() {
        return deviceModelList.size();
    }

    /**
     * Ids are positions, so they are not stable across inserts or removals.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Giving each position its own view type means RecyclerView reuses a holder only for that same
     * position, which is what the earlier listener restore relies on.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Only stores the flag; rows take the new mode when they are next bound.
     */
    public void setInitFrameSelectDevice(boolean initFrameSelectDevice) {
        isInitFrameSelectDevice = initFrameSelectDevice;
    }

    public boolean isInitFrameSelectDevice() {
        return isInitFrameSelectDevice;
    }

    /**
     * Returns the live array, so any change the caller makes affects the checkbox state restored
     * in later binds.
     */
    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    /**
     * Swaps in a new state map; bound rows keep their current checkboxes until they are rebound.
     */
    public void setCheckedItems(SparseBooleanArray checkedItems) {
        this.checkedItems = checkedItems;
    }
}
