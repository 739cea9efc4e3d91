/*
 * Lists device groups with their addresses and opens the group editing screen for the tapped
 * group. Each row shows the group name and either a two-line address or a fixed placeholder
 * string. A tap disables the row and starts EditDeviceGroupActivity with the group model as an
 * extra.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.DeviceGroup.EditDeviceGroupActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.GroupAdapterInterface;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DeviceGroupDetailAdapter extends BaseAdapter {

    private List<GroupDeviceModel> mArrayList;
    private Context context;
    private String userToken;
    private GroupAdapterInterface groupAdapterInterface;

    public DeviceGroupDetailAdapter(Context context, List<GroupDeviceModel> mArrayList, String userToken, GroupAdapterInterface groupAdapterInterface) {
        super();
        this.context = context;
        this.mArrayList = mArrayList;
        this.userToken = userToken;
        this.groupAdapterInterface = groupAdapterInterface;

    }

    @Override
    public int getViewTypeCount() {
        // Returns at least 1, so an empty list still reports a valid type count; each position is
        // its own type through getItemViewType.
        return Math.max(1, getCount());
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
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public GroupDeviceModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are filled only on first inflation, because a recycled view of the same type is
        // this row's own.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_devicegroup, null);

            // Lay ra cac control
            final LinearLayout layoutHeaderList = convertView.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final TextView txtAddress = convertView.findViewById(R.id.txtAddress);

            txtName.setText(mArrayList.get(position).getGroup_name());
            if (mArrayList.get(position).getObjectAddress() != null) {
                // The province comes first, then a line break, then district and ward joined by a
                // hyphen.
                txtAddress.setText(mArrayList.get(position).getObjectAddress().getProvince_name()
                        + "\n" + mArrayList.get(position).getObjectAddress().getDistrict_name()
                        + "-" + mArrayList.get(position).getObjectAddress().getWard_name());
            } else {
                // Without an address the row shows the address_list_null string.
                txtAddress.setText(context.getResources().getString(R.string.address_list_null));
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled on tap and not enabled again in this adapter, so later taps on this
                    // row do nothing.
                    layoutHeaderList.setEnabled(false);
                    // The model is read from the current list by position when the tap happens.
                    GroupDeviceModel groupResult = mArrayList.get(position);
                    Intent intent = new Intent(context, EditDeviceGroupActivity.class);
                    // The group model is sent as an extra under "objGroup", so it must be a
                    // type an Intent can carry.
                    intent.putExtra("objGroup", groupResult);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
