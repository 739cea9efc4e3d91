/*
 * Feeds a ListView with DeviceModel rows. On every getView call it rebuilds each row's name, owner
 * phone, door state, status icon, header background and verify controls. Row views are reused
 * across positions. The header's original background is saved in the view tag at inflation, so the
 * online case can restore it after an alarming or offline row has replaced it. Accept and ignore
 * taps forward the row id and position to the DeviceFragmentView. A header tap either asks it to
 * verify an unconfirmed device or opens DeviceDetailActivity with the device in the intent.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.Serializable;
import java.util.List;

/**
 * ListView adapter for devices shared by an owner; rows are inflated once and bound every time
 * they are shown.
 */
public class DeviceSharedAdapter extends BaseAdapter {
    /**
     * Inflates rows, loads drawables and starts the detail screen; the header click casts it to
     * Activity, so it must be one.
     */
    private Context context;
    /**
     * Kept as passed in, so the caller, getData, getCount and getView all work on this one list.
     */
    private List<DeviceModel> mArrayList;
    private DeviceFragmentView deviceFragmentView;

    public DeviceSharedAdapter(Context context, List<DeviceModel> mArrayList, DeviceFragmentView deviceFragmentView) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.deviceFragmentView = deviceFragmentView;
    }

    /**
     * All rows share one view type; getView rebinds every row, so any recycled view can be
     * reused whatever the list size.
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
    public DeviceModel getItem(int position) {
        // Returns the stored model itself; a position outside the list throws
        // IndexOutOfBoundsException.
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier rows are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, which stays within the single type count that ListView was given.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only inflation lives inside this branch; binding and listeners below run on every call,
        // so a reused convertView is redrawn for the current data.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params set on the row's root in the XML are
            // not applied.
            view = inflater.inflate(R.layout.item_device_by_shared_owner, null);
            // The tag is set only here, so it holds the layout's own header background and never
            // one set by a later bind.
            view.setTag(view.findViewById(R.id.layoutHeaderList).getBackground());
        }

            // No holder is kept, so the views are looked up again on every call.
            LinearLayout layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            TextView tvName         = view.findViewById(R.id.txtName);
            TextView tvMac         = view.findViewById(R.id.txtMac);
            TextView tvPhone         = view.findViewById(R.id.txtPhone);
            LinearLayout linearLayout = view.findViewById(R.id.lnVerify);
            LinearLayout lnAccept       = view.findViewById(R.id.lnAccept);
            LinearLayout lnIgnore      = view.findViewById(R.id.lnIgnore);
            CheckBox cbDevice       = view.findViewById(R.id.cbDevice);
            ImageView imgStatus     = view.findViewById(R.id.imgStatus);

            // A null or empty name shows the MAC address instead.
            if(mArrayList.get(position).getName() != null && !mArrayList.get(position).getName().equals("")){
                tvName.setText(mArrayList.get(position).getName());
            } else {
                tvName.setText(mArrayList.get(position).getMac_address());
            }

            // A null phone clears the phone text.
            if(mArrayList.get(position).getPhone_owner() != null){
                tvPhone.setText(mArrayList.get(position).getPhone_owner());
            } else {
                tvPhone.setText("");
            }

            // Only "0" shows closed; null or any other value shows open.
            if (mArrayList.get(position).getDoor_status() != null && mArrayList.get(position).getDoor_status().equals("0")){
                tvMac.setText(R.string.door_close);
            }else {
                tvMac.setText(R.string.door_open);
            }

            // Alarming wins over offline for the background: is_alarming "1" with is_offline "1"
            // gets the off icon on the alarming background, while is_alarming "0" with is_offline
            // "1" gets the off icon on the offline background.
            if (mArrayList.get(position).getIs_alarming() != null && mArrayList.get(position).getIs_alarming().equals("1")){
                if (mArrayList.get(position).getIs_offline() != null && mArrayList.get(position).getIs_offline().equals("1")){
                    imgStatus.setImageResource(R.drawable.ic_status_device_off);
                }else {
                    imgStatus.setImageResource(R.drawable.ic_status_device_on);
                }
                layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_main_listview_alarming));
            }else if (mArrayList.get(position).getIs_offline() != null && mArrayList.get(position).getIs_offline().equals("1")){
                imgStatus.setImageResource(R.drawable.ic_status_device_off);
                layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_list_view_off));
            }else {
                // The online case restores the background as the layout defines it.
                imgStatus.setImageResource(R.drawable.ic_status_device_on);
                layoutHeaderList.setBackground((Drawable) view.getTag());
            }

            // Verify controls are made visible only for unconfirmed devices and hidden otherwise.
            if (mArrayList.get(position).getIs_confirm() != null && mArrayList.get(position).getIs_confirm().equals("0")){
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }

            // The listeners are replaced on every bind and capture this call's position, which is
            // then used to read the list when tapped; the list must be rebound after rows shift
            // for a tap to reach the right device.
            lnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceFragmentView.ActionAcceptItemDevice(mArrayList.get(position).getId(), position);
                }
            });
            lnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceFragmentView.ActionIgnoreItemDevice(mArrayList.get(position).getId(), position);
                }
            });
            layoutHeaderList.setEnabled(true);
            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before either branch runs.
                    MainViewPager.isTabDevice = false;
                    if(mArrayList.get(position).getIs_confirm() != null && mArrayList.get(position).getIs_confirm().equals("0")){
                        deviceFragmentView.ActionVerifyItemDevice(mArrayList.get(position).getId(), position);
                    } else {
                        // The header is disabled before launching so repeated taps cannot open
                        // several detail screens; it is enabled again when the row is next bound.
                        layoutHeaderList.setEnabled(false);
                        Intent intent = new Intent(context, DeviceDetailActivity.class);
                        Log.e("Mac", mArrayList.get(position).getMac_address());
                        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mArrayList.get(position).getId());
                        // The whole model travels with its id; the cast fails at runtime unless
                        // DeviceModel is Serializable.
                        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, (Serializable) mArrayList.get(position));
                        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "2");
                        // overridePendingTransition below needs context to be an Activity, and it
                        // is called right after startActivity so the slide applies to this launch.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            });
        return view;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made to it are seen by later getCount
     * and getView calls.
     */
    public List<DeviceModel> getData(){
        return mArrayList;
    }
}
