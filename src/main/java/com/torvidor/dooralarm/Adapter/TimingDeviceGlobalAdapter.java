/*
 * Lists global timing schedules from TiminGlobalModel items, each row with start and end time, a
 * localized day list and an on/off switch that reports changes to TimingSwitchInterface. Unlike
 * the per-position detail list, rows here share one view type and are recycled. So getView rebinds
 * text, colours, switch state and listener on every call. The old listener is cleared before the
 * switch state is restored, so rebinding never reports a toggle. Day text comes from Formatday
 * followed by CheckAndReplaceEngLishDay.
 */
package com.torvidor.dooralarm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.TimingSetting.TimingSwitchInterface;
import com.torvidor.dooralarm.Models.TiminGlobalModel;
import com.torvidor.dooralarm.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class TimingDeviceGlobalAdapter extends BaseAdapter {
    /**
     * Rows in display order. Each row's position and id are passed back with every toggle.
     */
    private List<TiminGlobalModel> mArrayList;
    private Context context;
    private TimingSwitchInterface mInterface;


    public TimingDeviceGlobalAdapter(Context context, List<TiminGlobalModel> mArrayList, TimingSwitchInterface mInterface) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;

    }

    /**
     * A single view type lets rows be recycled between positions; getItemViewType
     * must stay in line with this.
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
    public TiminGlobalModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always the single type 0, so any recycled row can serve any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViewLayout = convertView;
        // The row is inflated only once; a reused view is bound again to the item at this position.
        if (convertViewLayout == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewLayout = mInflater.inflate(R.layout.item_timing_detail, null);
        }
            TextView txtTime = convertViewLayout.findViewById(R.id.txtTimeStart);
            TextView txtTimeEnd = convertViewLayout.findViewById(R.id.txtTimeEnd);
            TextView txtDiv = convertViewLayout.findViewById(R.id.txtDiv);
            TextView txtDay = convertViewLayout.findViewById(R.id.txtDay);
            SwitchButton onOffCheckTime = convertViewLayout.findViewById(R.id.switchMain);
            // A recycled row still carries the listener of the position it showed before. Clearing
            // it stops setChecked below from reporting a change for the wrong item.
            onOffCheckTime.setOnCheckedChangeListener(null);
            String dayChecked = Formatday(mArrayList.get(position).getDay_in_week());
            String day = CheckAndReplaceEngLishDay(dayChecked);
            txtTime.setText(SlitTime(mArrayList.get(position).getStart_time()));
            txtTimeEnd.setText(SlitTime(mArrayList.get(position).getEnd_time()));
            txtDay.setText(day);

            // Both branches set every colour, because a recycled row may still show the other
            // state's colours.
            if (mArrayList.get(position).getIs_active() != null && mArrayList.get(position).getIs_active().equals("1")) {
                onOffCheckTime.setChecked(true);
                txtDay.setTextColor(Color.parseColor("#000000"));
                txtDay.setAlpha((float) 0.54);
                txtDiv.setTextColor(context.getResources().getColor(R.color.black));
                txtTime.setTextColor(context.getResources().getColor(R.color.black));
                txtTimeEnd.setTextColor(context.getResources().getColor(R.color.black));

            } else {
                onOffCheckTime.setChecked(false);
                txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            }
            // The new listener captures this position and these views, so a later toggle reports
            // the item now shown.
            onOffCheckTime.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // The interface is told first, then the row is recoloured to match the new
                    // state.
                    mInterface.ActionClickSwitch(mArrayList.get(position).getId(), isChecked, position);

                    if (isChecked) {
                        txtDay.setTextColor(Color.parseColor("#000000"));
                        txtDay.setAlpha((float) 0.54);
                        txtDiv.setTextColor(context.getResources().getColor(R.color.black));
                        txtTime.setTextColor(context.getResources().getColor(R.color.black));
                        txtTimeEnd.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                        txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                        txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                        txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                    }
                }
            });

        return convertViewLayout;
    }

    /**
     * Keeps hours and minutes, e.g. "21:05:00" gives "21:05". The input must be non-null and
     * contain a colon, or there is no second field.
     */
    public String SlitTime(String time) {
        String currentString = time;
        String[] separated = currentString.split(":");
        return separated[0] + ":" + separated[1];
    }

    /**
     * Seven entries yield the "everyday" marker. Otherwise entries are joined as "thứ N" tokens
     * with no separator, e.g. ["3","7"] gives "thứ 3thứ 7". An empty list gives "".
     */
    public String Formatday(ArrayList<String> dayItem) {
        String resultDay = "";
        if (dayItem.size() == 7) {
            resultDay = "everyday";
        } else {

            for (int i = 0; i < dayItem.size(); i++) {
                if (resultDay.equals("")) {
                    resultDay = "thứ " + dayItem.get(i);
                } else {
                    resultDay = resultDay + "thứ " + dayItem.get(i);
                }
            }
        }
        return resultDay;
    }


    /**
     * The == test holds for the interned "everyday" literal from Formatday. Each other "thứ N"
     * token is replaced by ", " followed by the localized name.
     */
    public String CheckAndReplaceEngLishDay(String day) {
        if (day == "everyday") {
            day = ", " + context.getResources().getString(R.string.timming_everyday);
        } else {
            if (day.toLowerCase().contains("thứ 2")) {
                day = day.replace("thứ 2", ", " + context.getResources().getString(R.string.timing_adapter_monday));
            }
            if (day.toLowerCase().contains("thứ 3")) {
                day = day.replace("thứ 3", ", " + context.getResources().getString(R.string.timing_adapter_tuesday));
            }
            if (day.toLowerCase().contains("thứ 4")) {
                day = day.replace("thứ 4", ", " + context.getResources().getString(R.string.timing_adapter_wednesday));
            }
            if (day.toLowerCase().contains("thứ 5")) {
                day = day.replace("thứ 5", ", " + context.getResources().getString(R.string.timing_adapter_thurday));
            }
            if (day.toLowerCase().contains("thứ 6")) {
                day = day.replace("thứ 6", ", " + context.getResources().getString(R.string.timing_adapter_friday));
            }
            if (day.toLowerCase().contains("thứ 7")) {
                day = day.replace("thứ 7", ", " + context.getResources().getString(R.string.timing_adapter_saturday));
            }
            if (day.toLowerCase().contains("thứ 1")) {
                day = day.replace("thứ 1", ", " + context.getResources().getString(R.string.timing_adapter_sunday));
            }
        }

        // Removes the leading ", " added by the first replacement.
        return day.substring(2);
    }

}
