/*
 * Shows a list of notification settings, one row per NotificationModel, each with a title and a
 * switch; row 0 acts as a master switch for the rows after it. Each bind reads the row's own menu
 * value and also row 0's value. Together they set the switch state, the title colour, and whether
 * the row's content is shown and enabled. Switch changes go to the SwitchSettingInterface as a
 * position and a checked state. The availability flag, changed through setAvailable, decides
 * whether rows other than 0 report their changes or just disable themselves.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.SwitchSettingInterface;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.R;
import com.suke.widget.SwitchButton;

import java.util.List;

public class CallDeviceDetailSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NotificationModel> notificationModels;
    /**
     * Read inside each switch listener when it fires, not at bind time, so a change through
     * setAvailable applies to the next toggle without a rebind.
     */
    private boolean isAvailable = true;
    private SwitchSettingInterface switchSettingInterface;


    public CallDeviceDetailSettingAdapter(Context context,
                                          List<NotificationModel> notificationModels,
                                          SwitchSettingInterface switchSettingInterface) {
        this.context = context;
        this.notificationModels = notificationModels;
        this.switchSettingInterface = switchSettingInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_call_setting, parent, false);
        return new CallDeviceDetailSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 final int position) {
        final CallDeviceDetailSettingViewHolder callDeviceDetailSettingViewHolder = (CallDeviceDetailSettingViewHolder) holder;
        //showdivider
        if (position == 0) {
            callDeviceDetailSettingViewHolder.viewDivider.setVisibility(View.VISIBLE);
        } else {
            callDeviceDetailSettingViewHolder.viewDivider.setVisibility(View.INVISIBLE);
        }

        callDeviceDetailSettingViewHolder.tvTitle.setText(notificationModels.get(position).getMenuName());

        // Row 0 is checked when its value is exactly "1". Every other row reads its value
        // inverted, so "1" leaves it unchecked and anything else, null included, checks it.
        // Example: values ["1", "1", "0"] bind as checked, unchecked, checked.
        if (position == 0) {
            if (notificationModels.get(position).getMenuValue() != null && notificationModels.get(position).getMenuValue().equals("1")) {
                callDeviceDetailSettingViewHolder.mainSwitch.setChecked(true);
            } else {
                callDeviceDetailSettingViewHolder.mainSwitch.setChecked(false);
            }

        } else {
            if (notificationModels.get(position).getMenuValue() != null && notificationModels.get(position).getMenuValue().equals("1")) {
                callDeviceDetailSettingViewHolder.mainSwitch.setChecked(false);
            } else {
                callDeviceDetailSettingViewHolder.mainSwitch.setChecked(true);
            }

        }

        // Only a master value of exactly "0" greys out the rows after row 0, hides their header
        // layout and disables their switch, while row 0 itself stays normal. Any other master
        // value, null included, shows every row enabled in the primary colour.
        if (notificationModels.get(0).getMenuValue() != null && notificationModels.get(0).getMenuValue().equals("0")) {
            // The grey colour is set first for all rows and overwritten for row 0 just below.
            callDeviceDetailSettingViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorRadioButton, null));
            if (position == 0) {
                callDeviceDetailSettingViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorTextPrimary, null));
                callDeviceDetailSettingViewHolder.layoutHeaderList.setVisibility(View.VISIBLE);
                callDeviceDetailSettingViewHolder.mainSwitch.setEnabled(true);
            } else {
                callDeviceDetailSettingViewHolder.layoutHeaderList.setVisibility(View.GONE);
                callDeviceDetailSettingViewHolder.mainSwitch.setEnabled(false);

            }
        } else {
            callDeviceDetailSettingViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.colorTextPrimary, null));
            callDeviceDetailSettingViewHolder.layoutHeaderList.setVisibility(View.VISIBLE);
            callDeviceDetailSettingViewHolder.mainSwitch.setEnabled(true);
        }
        // A new listener is set on each bind so that the callback captures this bind's position
        // and holder.
        callDeviceDetailSettingViewHolder.mainSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isAvailable) {
                    switchSettingInterface.ActionClickSwitch(position, isChecked);
                } else {
                    // While unavailable, only row 0 still reports its toggle and re-enables its
                    // switch. Other rows disable their switch and do not report, so the state they
                    // show was never passed on.
                    if (position == 0) {
                        callDeviceDetailSettingViewHolder.mainSwitch.setEnabled(true);
                        switchSettingInterface.ActionClickSwitch(position, isChecked);
                    } else {
                        callDeviceDetailSettingViewHolder.mainSwitch.setEnabled(false);
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationModels.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids follow the row order and not the model.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }


    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }


    public class CallDeviceDetailSettingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ConstraintLayout layoutHeaderList;
        private SwitchButton mainSwitch;
        private View viewDivider;

        public CallDeviceDetailSettingViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.txtName);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            mainSwitch = itemView.findViewById(R.id.switchMain);
            layoutHeaderList = itemView.findViewById(R.id.layoutHeaderList);
        }
    }
}
