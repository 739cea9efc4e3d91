/*
 * Builds rows for choosing devices to add to a group. Each row shows the device's name (or its MAC
 * address) and its door state, with a checkbox whose state is reported by position to a
 * DeviceAddGroupInterface. Every position is its own view type, so each row is built and wired
 * only once, when it is inflated.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceAddGroupInterface;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DeviceNotInGroupDeviceAdapter extends BaseAdapter {
    private Context context;

    private List<DeviceModel> mArrayList;
    private DeviceAddGroupInterface mInterface;

    public DeviceNotInGroupDeviceAdapter(Context context, List<DeviceModel> mArrayList, DeviceAddGroupInterface mInterface) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position keeps a recycled row tied to its own item. The minimum of one
        // covers an empty list, since ListView requires at least one type.
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public DeviceModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is returned as is, because it was built for this same position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_device_to_group, null);
            LinearLayout layout = ((LinearLayout) convertView.findViewById(R.id.layoutHeaderList));
            TextView txtName = ((TextView) convertView.findViewById(R.id.txtName));
            TextView txtMac = ((TextView) convertView.findViewById(R.id.txtMac));
            CheckBox cbDevice = ((CheckBox) convertView.findViewById(R.id.cbDevice));

            // A null or empty name falls back to the MAC address.
            if (mArrayList.get(position).getName() != null && !mArrayList.get(position).getName().isEmpty()) {
                txtName.setText(mArrayList.get(position).getName());
            } else {
                txtName.setText(mArrayList.get(position).getMac_address());
            }
            // Exactly "0" shows closed; null or anything else shows open.
            if (mArrayList.get(position).getDoor_status() != null && mArrayList.get(position).getDoor_status().equals("0")) {
                txtMac.setText(R.string.door_close);
            } else {
                txtMac.setText(R.string.door_open);
            }

            // Fires on every change of checked state, including changes made by the row click
            // below.
            cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mInterface.ActionClickDevice(position, isChecked);
                }
            });

            // A row tap flips the checkbox, which triggers the listener above, and then calls
            // ActionClickDevice directly. The interface therefore receives the same position and
            // state twice per tap.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbDevice.isChecked()) {
                        cbDevice.setChecked(false);
                        mInterface.ActionClickDevice(position, false);
                    } else {
                        cbDevice.setChecked(true);
                        mInterface.ActionClickDevice(position, true);
                    }

                }
            });
        }
        return convertView;
    }

}
