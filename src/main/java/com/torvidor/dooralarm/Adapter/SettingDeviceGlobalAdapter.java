/*
 * Shows a list of device-wide settings, each row with a name, a value and a drawable icon taken
 * from a ProfileSettingModel, and turns a tap on a row into a call on
 * SettingDeviceGlobalInterface. The row's index decides the action. Rows 0 to 3 parse their value
 * as an integer and pass it to the volume, delayed-arm, delayed-alarm or alarm-duration callback.
 * Each position gets its own view type, so ListView only passes back a convertView built for that
 * same position. That is why getView fills a row and wires its listener only when it inflates it.
 */
package com.torvidor.dooralarm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.ProfileTab.SettingDeviceGlobalInterface;
import com.torvidor.dooralarm.R;

import java.util.List;

public class SettingDeviceGlobalAdapter extends BaseAdapter {
    /**
     * Rows in display order. An item's index, not its content, picks the action its tap triggers.
     */
    private List<ProfileSettingModel> mArrayList;
    private Context context;
    private SettingDeviceGlobalInterface listDeviceSettingInterface;


    public SettingDeviceGlobalAdapter(Context context, List<ProfileSettingModel> mArrayList, SettingDeviceGlobalInterface listDeviceSettingInterface){
        this.context = context;
        this.mArrayList = mArrayList;
        this.listDeviceSettingInterface = listDeviceSettingInterface;
    }

    /**
     * One view type per row, so a recycled row is never rebound to another position. The values
     * getItemViewType returns must stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public ProfileSettingModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives types 0 to count-1, which matches getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Text, icon and click listener are set only when the row is inflated. A non-null convertView
     * is returned untouched because it was built for this same position.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViewLayout = convertView;

        if (convertViewLayout == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the inflater does not apply the layout attributes on the
            // row's root.
            convertViewLayout = mInflater.inflate(R.layout.item_setting_device_global, null);
            ConstraintLayout layoutHeaderList = convertViewLayout.findViewById(R.id.layoutHeaderList);
            TextView txtName = convertViewLayout.findViewById(R.id.txtName);
            TextView txtValue = convertViewLayout.findViewById(R.id.txtValue);
            ImageView imgMe = convertViewLayout.findViewById(R.id.imgMe);
            txtName.setText(mArrayList.get(position).getMenuName());
            // Only row 0 gets the volume label in front of its value, and only when that value
            // is not empty.
            if (position == 0 && !"".equals(mArrayList.get(position).getMenuValue())) {
                txtValue.setText(context.getResources().getString(R.string.text_volume) + " " + mArrayList.get(position).getMenuValue());
            } else {
                txtValue.setText(mArrayList.get(position).getMenuValue());
            }

            try {
                // The menu image is used as the name of a drawable resource in this package. A
                // value that is not a String throws here, and the exception is only printed,
                // leaving the icon from the layout.
                imgMe.setImageResource(context.getResources().getIdentifier((String) mArrayList.get(position).getMenuImage(), "drawable", context.getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value must be a plain integer string, e.g. "15" gives 15, and a null
                    // value skips the callback. Row 0 passes its raw value, not the
                    // volume-prefixed text it shows.
                    switch (position) {
                        case 0:
                            if (mArrayList != null && mArrayList.size() > 0) {
                                if (mArrayList.get(position).getMenuValue() != null) {
                                    listDeviceSettingInterface.ActionClickDeviceVolumm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                                }
                            }
                            break;
                        case 1:
                            if (mArrayList != null && mArrayList.size() > 0) {
                                if (mArrayList.get(position).getMenuValue() != null) {
                                    listDeviceSettingInterface.ActionClickDelayedArm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                                }
                            }

                            break;
                        case 2:
                            if (mArrayList != null && mArrayList.size() > 0) {
                                if (mArrayList.get(position).getMenuValue() != null) {
                                    listDeviceSettingInterface.ActionClickDelayedAlarm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                                }
                            }
                            break;
                        case 3:
                            if (mArrayList != null && mArrayList.size() > 0) {
                                if (mArrayList.get(position).getMenuValue() != null) {
                                    listDeviceSettingInterface.ActionClickAlarmDuration(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                                }
                            }
                            break;


                        // Rows past index 3 are displayed but ignore taps.
                        default:
                            break;
                    }
                }
            });
        }
        return convertViewLayout;
    }

}
