/*
 * Fills a ListView of device settings from ProfileSettingModel entries, showing each row's menu
 * name, value and an icon found by drawable name. A tap on a row calls the DeviceSettingInterface
 * action chosen by its position. Positions 3 to 6 parse the row's value as an integer and pass it
 * on. Positions 0 to 2, 7 and 8 call a parameterless action and disable the row. Because every
 * position is its own view type, ListView hands getView only that row's own earlier view, and
 * getView fills and wires a row only when it first inflates it.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.DeviceSettingInterface;
import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DeviceSettingAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileSettingModel> mArrayList;
    private DeviceSettingInterface deviceSettingInterface;
    public DeviceSettingAdapter(Context context, List<ProfileSettingModel> profileSettingModelList, DeviceSettingInterface deviceSettingInterface) {
        this.context = context;
        this.deviceSettingInterface = deviceSettingInterface;
        this.mArrayList=profileSettingModelList;
    }
    /**
     * One view type per row, so with 9 entries there are 9 types and no row's view is recycled
     * into another position.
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
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Content and the listener are set only on first inflation; a returned convertView keeps
        // the text and value it was given then.
        if(rowView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the row root's own layout_ attributes are not
            // applied.
            rowView = inflater.inflate(R.layout.item_device_setting,null);
            final ConstraintLayout layoutHeaderList = rowView.findViewById(R.id.layoutHeaderList);
            TextView tv_name = rowView.findViewById(R.id.txtName);
            TextView tv_value = rowView.findViewById(R.id.txtValue);
            ImageView img_me = rowView.findViewById(R.id.imgMe);
            tv_name.setText(mArrayList.get(position).getMenuName());
            // Row 3 puts the volume label in front of its value, e.g. a value of "5" shows as the
            // text_volume string followed by " 5".
            if (position==3){
                tv_value.setText(context.getResources().getString(R.string.text_volume)+" "+mArrayList.get(position).getMenuValue());
            }else{
                tv_value.setText(mArrayList.get(position).getMenuValue());
            }
            try {
                String mDrawableName  [] = new String[999];
                mDrawableName[0] = mArrayList.get(position).getMenuImage();
                // Resolves the icon by resource name; when no drawable has that name getIdentifier
                // returns 0, and setImageResource(0) leaves the image empty.
                int resID = context.getResources().getIdentifier(mDrawableName[0] , "drawable", context.getPackageName());
                img_me.setImageResource(resID);
            }catch (Exception e){
                e.printStackTrace();
            }
            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch depends only on position, so the list must keep this exact order of
                    // settings.
                    switch(position){
                        case 0: //Tin Thiet bij
                            deviceSettingInterface.ActionClickDeviceInfo();
                            // The row is disabled after the tap so it ignores further taps; no
                            // code in this adapter enables it again.
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 1: // Tin cau hinh
                            deviceSettingInterface.ActionClickTiming();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 2: //Cai dat bao chuong
                            deviceSettingInterface.ActionClickPushSetting();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 3: //Ai Luong chuong
                            // The value must be non-null and non-empty. Integer.valueOf then turns
                            // "30" into 30, while a value such as "abc" throws
                            // NumberFormatException, which this listener does not catch.
                            if(mArrayList!=null && mArrayList.size()>0 && mArrayList.get(position).getMenuValue()!=null && (mArrayList.get(position).getMenuValue().length() > 0)){
                                deviceSettingInterface.ActionClickDeviceVolumm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                            }
                            break;
                        case 4: //Gio dua tre
                            if(mArrayList!=null && mArrayList.size()>0 && mArrayList.get(position).getMenuValue()!=null && (mArrayList.get(position).getMenuValue().length() > 0)){
                                deviceSettingInterface.ActionClickDelayedArm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                            }
                            break;
                        case 5: //Thoi gian kich hoat bao dong
                            if(mArrayList!=null && mArrayList.size()>0 && mArrayList.get(position).getMenuValue()!=null && (mArrayList.get(position).getMenuValue().length() > 0)){
                                deviceSettingInterface.ActionClickDelayedAlarm(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                            }
                            break;
                        case 6: //Thoi gian tong bao dong
                            if(mArrayList!=null && mArrayList.size()>0 && mArrayList.get(position).getMenuValue()!=null && (mArrayList.get(position).getMenuValue().length() > 0)) {
                                deviceSettingInterface.ActionClickAlarmDuration(Integer.valueOf(mArrayList.get(position).getMenuValue()));
                            }
                            break;
                        case 7: //Bao cao nguoi dung dung khi co bao dong
                            deviceSettingInterface.ActionClickPushCallSetting();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 8: //Bao cao nguoi dung dung SMS khi co bao dong
                            deviceSettingInterface.ActionClickPushSMSSetting();
                            layoutHeaderList.setEnabled(false);
                            break;
                        // Positions past 8 have no action.
                        default:
                            break;
                    }
                }
            });
        }
        return rowView;
    }
}
