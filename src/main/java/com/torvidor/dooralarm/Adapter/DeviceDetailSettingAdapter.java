/*
 * Renders the settings menu of one device, each row showing a label, a value and an icon looked up
 * by drawable name. Rows are chosen by fixed position: position 1 masks its value as dots, and
 * position 6 shows a red label with no value. Taps on positions 0, 1, 2, 5 and 6 call the matching
 * DeviceDetailSettingInterface action, and other rows ignore taps. Each position has its own view
 * type, so any recycled view that reaches getView already belongs to that position and is returned
 * as it is.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailSettingInterface;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DeviceDetailSettingAdapter extends BaseAdapter {
    private List<ProfileSettingModel> mArrayList;
    private Context context;
    private DeviceDetailSettingInterface deviceDetailSettingInterface;

    public DeviceDetailSettingAdapter(Context context, List<ProfileSettingModel> mArrayList, DeviceDetailSettingInterface deviceDetailSettingInterface) {
        super();
        this.context = context;
        this.mArrayList = mArrayList;
        this.deviceDetailSettingInterface = deviceDetailSettingInterface;
    }

    @Override
    public int getViewTypeCount() {
        // One type per item, matching getItemViewType, which returns the position.
        return getCount();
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
    public ProfileSettingModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because each position has its own type, a non-null convertView can only be this
        // position's earlier row, so it is reused unchanged.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_detail_setting, null);

            final ConstraintLayout layoutHeaderList = convertView.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final TextView txtValue = convertView.findViewById(R.id.txtValue);
            final ImageView imgMe = convertView.findViewById(R.id.imgMe);

            txtName.setText(mArrayList.get(position).getMenuName());
            if (position == 1) {
                // Show the password masked as one dot per character
                int numberPass = mArrayList.get(position).getMenuValue() == null ? 0 : mArrayList.get(position).getMenuValue().length();
                if (numberPass > 0) {
                    // Builds a width pattern from the length, pads a single space to that width,
                    // then turns the spaces into dots. For example, a 5-character value gives
                    // "%5s", then five spaces, then ".....".
                    String value = String.format("%%%ds", numberPass);
                    String pass = String.format(value, " ").replace(" ", ".");
                    txtValue.setText(pass);
                } else {
                    txtValue.setText("");
                }
                // The dots are drawn bold at 24sp.
                txtValue.setTypeface(txtValue.getTypeface(), Typeface.BOLD);
                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else if (position == 6) {
                txtName.setTextColor(Color.RED);
                txtValue.setText("");
            } else {
                txtValue.setText(mArrayList.get(position).getMenuValue());
            }
            try {
                String image_name = mArrayList.get(position).getMenuImage();
                // getIdentifier returns 0 when no drawable has that name. Any exception here is
                // printed, and the click listener below is still attached.
                imgMe.setImageResource(context.getResources().getIdentifier(image_name, "drawable", context.getPackageName()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 is disabled before its action runs and rows 1, 2 and 5 after it. Row 6
                    // stays enabled, and no row is enabled again here.
                    switch (position) {
                        case 0:
                            layoutHeaderList.setEnabled(false);
                            deviceDetailSettingInterface.ActionClickDeviceName();
                            break;
                        case 1:
                            deviceDetailSettingInterface.ActionClickDevicePass();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 2:
                            deviceDetailSettingInterface.ActionClickDeviceLocation();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 5:
                            deviceDetailSettingInterface.ActionClickShareDevice();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 6:
                            deviceDetailSettingInterface.ActionClickDeleteDevice();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return convertView;
    }
}
