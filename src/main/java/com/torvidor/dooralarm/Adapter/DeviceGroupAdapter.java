/*
 * Lists device groups as targets for moving a device into one of them. Each row shows the group
 * name and an address built from ward, district and province. A tap passes that group's id to
 * ActionMoveToGroup on the given interface.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceToGroupDeviceInterface;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;

import java.io.Serializable;
import java.util.List;

public class DeviceGroupAdapter extends BaseAdapter implements Serializable{
    private List<GroupDeviceModel> groupDeviceModels;
    private Context context;
    private DeviceToGroupDeviceInterface deviceToGroupDeviceInterface;

    public DeviceGroupAdapter(Context context, List<GroupDeviceModel> groupDeviceModels, DeviceToGroupDeviceInterface deviceToGroupDeviceInterface){
        super();
        this.context = context;
        this.groupDeviceModels = groupDeviceModels;
        this.deviceToGroupDeviceInterface = deviceToGroupDeviceInterface;
    }

    @Override
    public int getViewTypeCount() {
        // Returns at least 1, since ListView rejects a view type count below 1 and an empty list
        // would otherwise give 0. Because the type equals the position, each row has its own type.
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
        return groupDeviceModels.size();
    }

    @Override
    public GroupDeviceModel getItem(int position) {
        return groupDeviceModels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With one type per position, a recycled view can only be this row's own, so rows are
        // filled only when first inflated.
        if(convertView == null){

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_device_to_group, null);

            final LinearLayout layoutHeaderList =  convertView.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final TextView txtMac = convertView.findViewById(R.id.txtMac);
            final TextView txtStatus = convertView.findViewById(R.id.txtStatus);
            final ImageView imgStatus = convertView.findViewById(R.id.imgStatus);

            txtName.setText(groupDeviceModels.get(position).getGroup_name());

            // A null address leaves the second line blank; otherwise it reads ward, district,
            // province, joined by commas.
            if (groupDeviceModels.get(position).getObjectAddress() == null){
                txtMac.setText("");
            } else {
                txtMac.setText(groupDeviceModels.get(position).getObjectAddress().getWard_name() + ", "
                        + groupDeviceModels.get(position).getObjectAddress().getDistrict_name() + ", "
                        + groupDeviceModels.get(position).getObjectAddress().getProvince_name());
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is looked up by position when the tap happens. The row stays
                    // enabled, so repeated taps call the action again.
                    deviceToGroupDeviceInterface.ActionMoveToGroup(groupDeviceModels.get(position).getId());
                }
            });
        }
        return convertView;
    }
}
