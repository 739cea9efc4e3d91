/*
 * Lists the timing schedules of a device from CalendarModel items. Each row shows start and end
 * time cut to hours and minutes, a localized day list and an on/off switch. The day text is built
 * in two steps: Formatday joins the raw day numbers into "thứ N" tokens, then
 * CheckAndReplaceEngLishDay swaps each token for a localized name. Inactive entries are drawn
 * grey. When isOwner is "0" the switch is disabled; otherwise a toggle reports id, new state and
 * position to TimingSwitchInterface and recolours the row. Each position has its own view type, so
 * a row is bound once, when inflated.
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
import com.torvidor.dooralarm.Models.CalendarModel;
import com.torvidor.dooralarm.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link BaseAdapter} list profile for details of calendar
 */
public class TimingDeviceDetailAdapter extends BaseAdapter {
    private List<CalendarModel> mArrayList;
    private Context context;
    private TimingSwitchInterface mInterface;
    /**
     * "0" makes every switch read-only; null or any other value leaves the switches enabled.
     */
    private String isOwner;

    public TimingDeviceDetailAdapter(final Context context, List<CalendarModel> mArrayList, TimingSwitchInterface mInterface, String isOwner) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
        this.isOwner = isOwner;

    }

    /**
     * At least one type even for an empty list, because ListView needs a count of one or more.
     * Otherwise there is one type per row, matching getItemViewType returning the position.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public CalendarModel getItem(int position) {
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

    /**
     * Content and listener are bound only on inflation. A convertView is handed back only for the
     * same position, so it already shows this row.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViewLayout = convertView;
        if (convertViewLayout == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewLayout = mInflater.inflate(R.layout.item_timing_detail, null);
            TextView txtTime = convertViewLayout.findViewById(R.id.txtTimeStart);
            TextView txtTimeEnd = convertViewLayout.findViewById(R.id.txtTimeEnd);
            TextView txtDiv = convertViewLayout.findViewById(R.id.txtDiv);
            TextView txtDay = convertViewLayout.findViewById(R.id.txtDay);
            SwitchButton onOffCheckTime = convertViewLayout.findViewById(R.id.switchMain);
            // Example: days ["2","4"] become "thứ 2thứ 4", then ", <monday>, <wednesday>", and
            // finally the leading ", " is removed.
            String dayChecked = Formatday(mArrayList.get(position).getDay_in_week());
            String day = CheckAndReplaceEngLishDay(dayChecked);
            txtTime.setText(SlitTime(mArrayList.get(position).getStart_time()));
            txtTimeEnd.setText(SlitTime(mArrayList.get(position).getEnd_time()));
            txtDay.setText(day);

            // Only is_active "1" switches the row on and keeps the layout's text colours. Null or
            // any other value switches it off and greys all four texts.
            if (mArrayList.get(position).getIs_active() != null && mArrayList.get(position).getIs_active().equals("1")) {
                onOffCheckTime.setChecked(true);

            } else {
                onOffCheckTime.setChecked(false);
                txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            }

            if (isOwner != null && isOwner.equals("0")) {
                onOffCheckTime.setEnabled(false);
            } else {
                onOffCheckTime.setEnabled(true);
                // The listener is attached after setChecked above, so setting the initial state
                // does not fire the callback.
                onOffCheckTime.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // The interface is told first, then the row is recoloured to match the new
                        // state.
                        mInterface.ActionClickSwitch(mArrayList.get(position).getId(), isChecked, position);

                        if (isChecked) {
                            // Checked look: day text black at 54% alpha, other texts black.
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
            }


        }
        return convertViewLayout;
    }

    /**
     * Keeps the first two colon-separated fields, e.g. "08:30:00" gives "08:30". The input must be
     * non-null and contain at least one colon, or split yields too few parts.
     */
    public String SlitTime(String time) {
        String currentString = time;
        String[] separated = currentString.split(":");
        return separated[0] + ":" + separated[1];
    }

    /**
     * Seven entries yield the "everyday" marker. Otherwise each entry becomes "thứ " plus the
     * entry with no separator, e.g. ["2","6"] gives "thứ 2thứ 6", and an empty list gives "".
     */
    public String Formatday(ArrayList<String> dayItem) {
        String resultDay = "";
        if (dayItem != null && dayItem.size() == 7) {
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
     * The == test holds for the "everyday" literal returned by Formatday, because Java interns
     * string literals. Every other "thứ N" token is replaced by ", " followed by the localized day
     * name.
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

        // Drops the ", " that the first replacement put at the front, e.g. ", <monday>, <friday>"
        // becomes "<monday>, <friday>".
        return day.substring(2);
    }


}
