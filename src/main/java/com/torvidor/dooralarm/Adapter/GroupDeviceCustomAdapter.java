/*
 * Shows device groups in a RecyclerView with the group name, a joined address and a checkbox. Rows
 * switch between a browse mode, where a tap opens the group's detail screen, and a selection mode
 * entered by long press, where taps toggle checkboxes. Checked state is kept per position in
 * checkedItems so that rebinding a row restores it. Every check change is forwarded to the
 * DeviceFragmentView as a select or remove of the group id. The mode flag is shared by all rows
 * and can also be set from outside; rows pick up a change only when they are next bound.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.DeviceGroupDetail.DeviceSelectGroupDetailActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class GroupDeviceCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<GroupDeviceModel> groupDeviceModelList ;

    private DeviceFragmentView deviceFragmentView;

    /**
     * False means browse mode with checkboxes hidden; true means selection mode with checkboxes
     * shown.
     */
    private boolean isInitFrameSelectDeviceGroup = false;



    public GroupDeviceCustomAdapter(Context context, List<GroupDeviceModel> groupDeviceModelList , DeviceFragmentView deviceFragmentView) {
        this.context = context;
        this.groupDeviceModelList = groupDeviceModelList;
        this.deviceFragmentView = deviceFragmentView;

    }

    /**
     * Keyed by adapter position, not by group id, so entries match rows only while the list order
     * stays the same; positions never set read as false.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item gets the RecyclerView's
        // layout params and the RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_groupdevice_recycleview,parent, false);
        return new GroupDeviceViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GroupDeviceViewHolder groupDeviceViewHolder = (GroupDeviceViewHolder) holder;
        groupDeviceViewHolder.tv_name.setText(groupDeviceModelList.get(position).getGroup_name());

        if(groupDeviceModelList.get(position).getObjectAddress() !=null)
        {
            String address = groupDeviceModelList.get(position).getObjectAddress().getWard_name()+", "
                    +groupDeviceModelList.get(position).getObjectAddress().getDistrict_name()+", "
                    +groupDeviceModelList.get(position).getObjectAddress().getProvince_name();
            groupDeviceViewHolder.tv_mac.setText(address);
        } else groupDeviceViewHolder.tv_mac.setText("");
        // Restores the saved check state for this position; the box is then shown or hidden
        // according to the current mode.
        groupDeviceViewHolder.cbGroup.setChecked(checkedItems.get(position));
        if(isInitFrameSelectDeviceGroup)
        {
            groupDeviceViewHolder.cbGroup.setVisibility(View.VISIBLE);
        }else{
            groupDeviceViewHolder.cbGroup.setVisibility(View.GONE);
        }

        groupDeviceViewHolder.layoutHeaderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a tap flips the checkbox, and the checked listener records the
                // change and reports it.
                if(isInitFrameSelectDeviceGroup){
                    if(groupDeviceViewHolder.cbGroup.isChecked()) {
                        groupDeviceViewHolder.cbGroup.setChecked(false);
                    }
                    else {
                        groupDeviceViewHolder.cbGroup.setChecked(true);
                    }
                }else {
                    // In browse mode a tap opens the detail screen for this group's id after
                    // clearing MainViewPager.isTabDevice; the size check skips the launch when the
                    // list is empty.
                    if (groupDeviceModelList != null && groupDeviceModelList.size() > 0) {
                        MainViewPager.isTabDevice = false;
                        Intent intent = new Intent(context, DeviceSelectGroupDetailActivity.class);
                        intent.putExtra("idGroup", groupDeviceModelList.get(position).getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }
        });

        groupDeviceViewHolder.cbGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The state is saved before the view is called, so checkedItems stays in step with
                // what deviceFragmentView has been told.
                if (b){
                    checkedItems.put(position,true);
                    deviceFragmentView.ActionSelectItemGroup(groupDeviceModelList.get(position).getId(), position);
                }else{
                    checkedItems.put(position,false);
                    deviceFragmentView.ActionRemoveItemGroup(groupDeviceModelList.get(position).getId(), position);
                }
            }
        });

        groupDeviceViewHolder.layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The first long press hands the position to onInitLongClickSelectGroupDevice and
                // checks the row, which through the listener records it and sends
                // ActionSelectItemGroup. Later long presses in selection mode are consumed without
                // effect, and other rows show their checkbox only once they are rebound.
                if(!isInitFrameSelectDeviceGroup) {
                    deviceFragmentView.onInitLongClickSelectGroupDevice(position);
                    groupDeviceViewHolder.cbGroup.setChecked(true);
                }
                isInitFrameSelectDeviceGroup = true;
                return true;
            }
        });
    }




    @Override
    public int getItemCount() {
        return groupDeviceModelList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as the view type means holders are reused only for the same position;
     * onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class GroupDeviceViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout layoutHeaderList;
        private TextView tv_name;
        private TextView tv_mac;
        private CheckBox cbGroup;

        public GroupDeviceViewHolder(View view) {
            super(view);
            layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            tv_name = view.findViewById(R.id.txtName);
            tv_mac = view.findViewById(R.id.txtMac);
            cbGroup = view.findViewById(R.id.cbGroup);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<GroupDeviceModel> getGroupDeviceModelList() {
        return groupDeviceModelList;
    }

    public void setGroupDeviceModelList(List<GroupDeviceModel> groupDeviceModelList) {
        this.groupDeviceModelList = groupDeviceModelList;
    }

    public DeviceFragmentView getDeviceFragmentView() {
        return deviceFragmentView;
    }

    public void setDeviceFragmentView(DeviceFragmentView deviceFragmentView) {
        this.deviceFragmentView = deviceFragmentView;
    }

    public boolean isInitFrameSelectDeviceGroup() {
        return isInitFrameSelectDeviceGroup;
    }

    /**
     * Takes effect on rows as they are next bound and leaves checkedItems untouched.
     */
    public void setInitFrameSelectDeviceGroup(boolean initFrameSelectDeviceGroup) {
        isInitFrameSelectDeviceGroup = initFrameSelectDeviceGroup;
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    /**
     * Replaces the saved selection; rows already bound show it only after their next rebind.
     */
    public void setCheckedItems(SparseBooleanArray checkedItems) {
        this.checkedItems = checkedItems;
    }
}
