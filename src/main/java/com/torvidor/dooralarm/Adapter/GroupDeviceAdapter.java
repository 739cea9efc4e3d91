/*
 * Builds list rows for device groups, each showing the group name, an address joined from ward,
 * district and province, and a checkbox. Row taps, long presses and checkbox changes are routed to
 * a DeviceFragmentView or to the group detail screen. The constructor flags init, selectAll and
 * isInitLongClick pick each row's layout and starting check state. The init flag is shared by the
 * whole adapter and is cleared by the first long press or by isInitLongClick, which switches every
 * row's tap from opening the detail screen to toggling its checkbox. Taps and long presses reach
 * the view by calling setChecked, so checkbox changes are the single path by which selections are
 * reported.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceGroupDetail.DeviceSelectGroupDetailActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;

import java.io.Serializable;
import java.util.List;

public class GroupDeviceAdapter extends BaseAdapter implements Serializable {

    private Context context;
    private List<GroupDeviceModel> groupDeviceModels;
    private DeviceFragmentView deviceFragmentView;
    /**
     * init is read when a row is tapped or long-pressed, not only when it is built, so clearing it
     * from one row changes how every already-built row reacts.
     */
    boolean selectAll,init;
    boolean isInitLongClick;
    /**
     * Index of the row that starts checked when isInitLongClick is set.
     */
    private int pos;
    public GroupDeviceAdapter(Context context, List<GroupDeviceModel> groupDeviceModels, DeviceFragmentView deviceFragmentView, boolean selectAll,
                              boolean init, boolean isInitLongClick, int position){
        this.context = context;
        this.groupDeviceModels = groupDeviceModels;
        this.deviceFragmentView = deviceFragmentView;
        this.selectAll =selectAll;
        this.init =init;
        this.isInitLongClick = isInitLongClick;
        this.pos = position;
    }

    /**
     * Returning the row count here (at least one), together with getItemViewType returning the position, gives
     * every row its own view type. The ListView therefore only hands back a convertView that was
     * built for that same position, and getView relies on this by returning such a view unchanged.
     */
    @Override
    public int getViewTypeCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_devicegroup_detail, null);

            final LinearLayout layoutHeaderList = convertView.findViewById(R.id.layoutHeaderList);
            final TextView tvName = convertView.findViewById(R.id.txtName);
            final TextView tvMac = convertView.findViewById(R.id.txtMac);
            final LinearLayout lnName = convertView.findViewById(R.id.lnName);
            final CheckBox cbGroup = convertView.findViewById(R.id.cbGroup);
            ImageView imgStatus = convertView.findViewById(R.id.imgStatus);

            tvName.setText(groupDeviceModels.get(position).getGroup_name());
            // When the model has no address object, the address text keeps whatever the layout
            // defines.
            if(groupDeviceModels.get(position).getObjectAddress() !=null)
            {
                tvMac.setText(groupDeviceModels.get(position).getObjectAddress().getWard_name()+", "
                        +groupDeviceModels.get(position).getObjectAddress().getDistrict_name()+", "
                        +groupDeviceModels.get(position).getObjectAddress().getProvince_name());
            }
            // Sizes are given in dp and converted with the screen density; at density 2.0 the 70
            // dp height becomes 140 px, while the zero width lets the 1.35 weight decide lnName's
            // share of the row.
            final float scale = context.getResources().getDisplayMetrics().density;
            // Outside init mode the checkbox is shown and its starting state follows selectAll; in
            // init mode neither branch runs and the checkbox keeps its layout defaults.
            if(!init && selectAll) {
               cbGroup.setChecked(true);
               int widthCheckBox = (int) (0 * scale);
               int heightCheckBox = (int) (70 * scale);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( widthCheckBox,heightCheckBox, (float) 1.35);
                lnName.setLayoutParams(params);
                tvName.setText(groupDeviceModels.get(position).getGroup_name() );
                cbGroup.setVisibility(View.VISIBLE);
            }
            else if(!selectAll && !init)
            {
                cbGroup.setChecked(false);
                int widthCheckBox = (int) (0 * scale);
                int heightCheckBox = (int) (70 * scale);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( widthCheckBox,heightCheckBox, (float) 1.35);
                lnName.setLayoutParams(params);
                tvName.setText(groupDeviceModels.get(position).getGroup_name() );
                cbGroup.setVisibility(View.VISIBLE);
            }

            // A row built with isInitLongClick set clears init for the whole adapter and shows its
            // checkbox in the same narrowed layout.
            if(isInitLongClick)
            {
                init =false;
                int widthCheckBox = (int) (0 * scale);
                int heightCheckBox = (int) (70 * scale);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthCheckBox, heightCheckBox);
                params = new LinearLayout.LayoutParams( widthCheckBox,heightCheckBox, (float) 1.35);
                lnName.setLayoutParams(params);
                tvName.setText(groupDeviceModels.get(position).getGroup_name() );
                cbGroup.setVisibility(View.VISIBLE);
                // Only the row at pos starts checked; this and the setChecked calls above run
                // before the checked listener is attached below, so these starting states are not
                // reported to deviceFragmentView.
                if(position == pos)
                {
                    cbGroup.setChecked(true);
                }
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In init mode a tap opens the detail screen for this row's group id; the row
                    // is disabled first so further taps on it are ignored, and
                    // MainViewPager.isTabDevice is cleared before leaving.
                    if(init){
                        layoutHeaderList.setEnabled(false);
                        MainViewPager.isTabDevice = false;
                        Intent intent = new Intent(context, DeviceSelectGroupDetailActivity.class);
                        intent.putExtra("idGroup",groupDeviceModels.get(position).getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    else
                    {
                        // Outside init mode a tap only flips the checkbox, and the checked
                        // listener then reports the change.
                        if(!cbGroup.isChecked()) {
                            cbGroup.setChecked(true);
                        }
                        else {
                            cbGroup.setChecked(false);
                        }
                    }
                }
            });
            layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press in init mode passes the row to OnCheckedGroup and checks it,
                    // which also sends ActionSelectItemGroup through the listener. init is cleared
                    // either way, so later long presses only return true to consume the event.
                    if(init)
                    {
                        deviceFragmentView.OnCheckedGroup(position);
                        cbGroup.setChecked(true);
                    }
                    init = false;
                    return true;
                }
            });
            cbGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every check change, whether from the user or from code after this point, is
                    // sent to deviceFragmentView with the group id and row position.
                    if(isChecked)
                    {
                        deviceFragmentView.ActionSelectItemGroup(groupDeviceModels.get(position).getId(), position);
                    }
                    else
                    {
                        deviceFragmentView.ActionRemoveItemGroup(groupDeviceModels.get(position).getId(), position);
                    }
                }
            });
        }

        return convertView;
    }
}
