/*
 * Shows one row per NotificationModel with its menu name and an on/off switch. Each switch change
 * is forwarded to a SwitchSettingInterface together with the row's position, and rows are built
 * and wired only once, when inflated.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.SwitchSettingInterface;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.R;
import com.suke.widget.SwitchButton;

import java.util.List;

public class DeviceNotificationSettingAdapter extends BaseAdapter {
    private Context context;
    private List<NotificationModel> mArrayList;

    private SwitchSettingInterface mInterface;

    public DeviceNotificationSettingAdapter(Context context, List<NotificationModel> mArrayList, SwitchSettingInterface mInterface) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, matching getItemViewType, so a recycled view always belongs to
        // its own position.
        return getCount();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public NotificationModel getItem(int position) {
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
        // All binding happens only on inflation; a reused convertView already holds this
        // position's content.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_notification_setting, null);
            final ConstraintLayout layout = ((ConstraintLayout) convertView.findViewById(R.id.layoutHeaderList));
            final TextView txtName = ((TextView) convertView.findViewById(R.id.txtName));
            final View viewDivider = convertView.findViewById(R.id.viewDivider);
            final SwitchButton switchMain = convertView.findViewById(R.id.switchMain);
            // The divider is visible only in the first row; the other rows use INVISIBLE, which
            // still reserves its space.
            if (position == 0) {
                viewDivider.setVisibility(View.VISIBLE);
            } else {
                viewDivider.setVisibility(View.INVISIBLE);
            }

            txtName.setText(mArrayList.get(position).getMenuName());
            // The switch starts on only for the exact value "1"; null or any other value leaves it
            // off.
            if (mArrayList.get(position).getMenuValue() != null && mArrayList.get(position).getMenuValue().equals("1")) {
                switchMain.setChecked(true);
            } else {
                switchMain.setChecked(false);
            }

            // Attached after the setChecked above, so the starting state is not sent to
            // mInterface; only later toggles report the position and new state.
            switchMain.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    mInterface.ActionClickSwitch(position, isChecked);
                }
            });
        }
        return convertView;
    }

}
