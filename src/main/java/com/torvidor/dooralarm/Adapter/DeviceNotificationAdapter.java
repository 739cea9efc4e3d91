/*
 * Lists devices by name, or by MAC address when the name is null, and opens NotificationActivity
 * for the tapped device. It passes the device's id under "DeviceId" and the same label under
 * "DeviceTitle".
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.NotificationTab.NotificationActivity;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DeviceNotificationAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceModel> mArrayList;

    public DeviceNotificationAdapter(Context context, List<DeviceModel> mArrayList) {
        this.context = context;
        this.mArrayList = mArrayList;
    }

    /**
     * Rows are kept out of view recycling, so a row is never reused for another item and is bound
     * only at inflation.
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
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are bound and wired only when inflated; a supplied convertView is returned
        // untouched.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_nofication, null);
            final ConstraintLayout layoutHeaderList = ((ConstraintLayout) convertView.findViewById(R.id.layoutHeaderList));
            TextView txtName = ((TextView) convertView.findViewById(R.id.txtName));
            // Only a null name falls back to the MAC address; an empty name is shown as it is.
            if (mArrayList.get(position).getName() == null) {
                txtName.setText(mArrayList.get(position).getMac_address());
            } else {
                txtName.setText(mArrayList.get(position).getName());
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the row keeps a repeated tap from starting the notification screen
                    // twice.
                    layoutHeaderList.setEnabled(false);
                    Intent intent = new Intent(context, NotificationActivity.class);
                    intent.putExtra("DeviceId", mArrayList.get(position).getId());
                    // Uses the same null-name rule as the row label, so the next screen's title
                    // matches the list entry.
                    if (mArrayList.get(position).getName() == null) {
                        intent.putExtra("DeviceTitle", mArrayList.get(position).getMac_address());
                    } else {
                        intent.putExtra("DeviceTitle", mArrayList.get(position).getName());
                    }
                    // Started without FLAG_ACTIVITY_NEW_TASK, and the next line casts context to
                    // Activity, so this adapter needs an Activity context.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
        return convertView;
    }

}
