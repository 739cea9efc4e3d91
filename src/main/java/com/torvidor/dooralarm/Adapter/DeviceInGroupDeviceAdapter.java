/*
 * Builds the rows of a device list in which each row either opens the device's detail screen or
 * acts as a checkbox, and reports selection changes to a DeviceFragmentView. The constructor flags
 * set the starting mode. With init true, tapping a row opens its details. With init false, every
 * checkbox shows, pre-set from selectAll. With initLongClick, checkboxes show and row pos starts
 * checked. All rows' listeners share the init field, so a long press on any row switches the whole
 * list to selection. Each position is its own view type, so a row is built and wired once, when it
 * is inflated.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.Serializable;
import java.util.List;

public class DeviceInGroupDeviceAdapter extends BaseAdapter {
    private Context context;

    private List<DeviceModel> mArrayList;
    private DeviceFragmentView deviceFragmentView;
    private boolean selectAll;
    /**
     * The listeners read this field when an event happens rather than capturing it, so clearing it
     * from one row changes how every row reacts.
     */
    private boolean init;
    private boolean initLongClick;
    /**
     * Only consulted when initLongClick is true; the row at this index starts checked.
     */
    private int pos;

    public DeviceInGroupDeviceAdapter(Context context, List<DeviceModel> mArrayList, DeviceFragmentView deviceFragmentView, boolean selectAll, boolean init, boolean initLongClick, int pos) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.deviceFragmentView = deviceFragmentView;
        this.selectAll = selectAll;
        this.init = init;
        this.initLongClick = initLongClick;
        this.pos = pos;
    }

    @Override
    public int getViewTypeCount() {
        // Giving each position its own type means the recycler only hands back a view built for
        // that same position. The floor of one covers an empty list, since ListView rejects a type
        // count below one.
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
        // Types run from 0 to getCount()-1, matching getViewTypeCount.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding and listener wiring happen only here; a reused convertView is returned
        // unchanged, because it can only belong to this same position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_not_owner, null);

            LinearLayout layoutHeaderList = ((LinearLayout) convertView.findViewById(R.id.layoutHeaderList));
            TextView txtName = ((TextView) convertView.findViewById(R.id.txtName));
            TextView txtMac = ((TextView) convertView.findViewById(R.id.txtMac));
            CheckBox cbDevice = ((CheckBox) convertView.findViewById(R.id.cbDevice));
            ImageView imgStatus = ((ImageView) convertView.findViewById(R.id.imgStatus));
            // A null or empty name falls back to the MAC address.
            if (mArrayList.get(position).getName() != null && !mArrayList.get(position).getName().isEmpty()) {
                txtName.setText(mArrayList.get(position).getName());
            } else {
                txtName.setText(mArrayList.get(position).getMac_address());
            }
            // Only the exact value "0" reads as closed; null or any other value shows open.
            if (mArrayList.get(position).getDoor_status() != null && mArrayList.get(position).getDoor_status().equals("0")) {
                txtMac.setText(R.string.door_close);
            } else {
                txtMac.setText(R.string.door_open);
            }

            // Offline is the exact value "1"; the online branch sets no background, so the
            // layout's own one stays.
            if (mArrayList.get(position).getIs_offline() != null && mArrayList.get(position).getIs_offline().equals("1")) {
                imgStatus.setImageResource(R.drawable.ic_status_device_off);
                layoutHeaderList.setBackground(ContextCompat.getDrawable(this.context, R.drawable.background_list_view_off));
                cbDevice.setButtonDrawable(ContextCompat.getDrawable(this.context, R.drawable.custom_checkbox_off));
            } else {
                imgStatus.setImageResource(R.drawable.ic_status_device_on);
                cbDevice.setButtonDrawable(ContextCompat.getDrawable(this.context, R.drawable.custom_checkbox));
            }

            // With init false the checkbox replaces the status icon, checked in every row when
            // selectAll is set and unchecked otherwise.
            if (!init) {
                if (selectAll) {
                    cbDevice.setChecked(true);
                    cbDevice.setVisibility(View.VISIBLE);
                    imgStatus.setVisibility(View.GONE);
                } else {
                    if (!selectAll) {
                        cbDevice.setChecked(false);
                        cbDevice.setVisibility(View.VISIBLE);
                        imgStatus.setVisibility(View.GONE);

                    }
                }
            }
            // Runs after the block above, so for row pos this check wins over the unchecked state
            // set when selectAll is false. Clearing the shared init here sends rows inflated later
            // into the checkbox branch above.
            if (initLongClick) {
                if (position == pos) {
                    cbDevice.setChecked(true);
                }
                this.init = false;
                cbDevice.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
            }

            // The tap reads init at click time: while it is true it opens the detail screen,
            // otherwise it flips the checkbox, whose listener below reports the change.
            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    if (init) {
                        // Disabling the row keeps a second tap from starting another detail
                        // screen.
                        layoutHeaderList.setEnabled(false);
                        Intent intent = new Intent(context, DeviceDetailActivity.class);
                        Log.e("Mac", mArrayList.get(position).getMac_address());
                        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, mArrayList.get(position).getId());
                        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, (Serializable) mArrayList.get(position));
                        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "1");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The next line casts context to Activity, so this adapter needs an
                        // Activity context.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        if (cbDevice.isChecked()) {
                            cbDevice.setChecked(false);
                        } else {
                            cbDevice.setChecked(true);
                        }
                    }

                }
            });
            // While init is true, a long press reports the row and checks it, and checking fires
            // ActionSelectItemDevice. Returning true consumes the press so no click follows.
            layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (init) {
                        deviceFragmentView.OnCheckedDevice(position);
                        cbDevice.setChecked(true);
                    }
                    init = false;
                    return true;
                }
            });

            // Attached after the initial setChecked calls, so rows pre-checked through selectAll
            // or pos are not reported; only later changes reach deviceFragmentView.
            cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        deviceFragmentView.ActionSelectItemDevice(mArrayList.get(position).getId(), position, mArrayList.get(position));
                    } else {
                        deviceFragmentView.ActionRemoveItemDevice(mArrayList.get(position).getId(), position, mArrayList.get(position));
                    }
                }
            });

        }
        return convertView;
    }

}
