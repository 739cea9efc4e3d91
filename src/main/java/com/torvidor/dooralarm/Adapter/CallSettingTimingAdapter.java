/*
 * Shows call schedules as rows with a start time, an end time, a set of weekdays and an on/off
 * switch. Binding builds the day label in two steps, Formatday then CheckAndReplaceEngLishDay, and
 * trims the times to hours and minutes with SlitTime. It colours each row by its is_active value
 * and by the shared availability flag. Toggles, taps and long presses on a row go to the
 * SwitchSettingInterface with that row's position. The availability flag is static and read only
 * at bind time, so setAvailable changes every instance of this adapter, but only for rows bound
 * afterwards.
 */
package com.torvidor.dooralarm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.SwitchSettingInterface;
import com.torvidor.dooralarm.Models.CallSchedulesModel;
import com.torvidor.dooralarm.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class CallSettingTimingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CallSchedulesModel> callSchedulesModels;
    /**
     * Static, so one value is shared by every instance of this adapter rather than kept per list.
     */
    private static boolean isAvailable = true;


    private SwitchSettingInterface switchSettingInterface;

    public CallSettingTimingAdapter(Context context,
                                    List<CallSchedulesModel> callSchedulesModels,
                                    SwitchSettingInterface switchSettingInterface) {
        this.context = context;
        this.callSchedulesModels = callSchedulesModels;
        this.switchSettingInterface = switchSettingInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_timing_call_setting, parent, false);
        return new CallSettingTimingViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 final int position) {
        final CallSettingTimingViewHolder callSettingTimingViewHolder = (CallSettingTimingViewHolder) holder;
        // Formatday builds a raw label of "thứ N" tokens, and CheckAndReplaceEngLishDay turns it
        // into localized day names.
        String day = Formatday(callSchedulesModels.get(position).getDay_in_week());
        day = CheckAndReplaceEngLishDay(day);
        callSettingTimingViewHolder.txtTime.setText(SlitTime(callSchedulesModels.get(position).getStart_time()));
        callSettingTimingViewHolder.txtTimeEnd.setText(SlitTime(callSchedulesModels.get(position).getEnd_time()));
        callSettingTimingViewHolder.txtDay.setText(day);

        // When available, the switch follows is_active, and only inactive rows are greyed. Active
        // rows reset their colour here, since a holder may have been greyed on an earlier bind.
        if (isAvailable) {
            callSettingTimingViewHolder.switchMain.setEnabled(true);
            callSettingTimingViewHolder.layoutHeaderList.setEnabled(true);
            if (callSchedulesModels.get(position).getIs_active() != null && callSchedulesModels.get(position).getIs_active().equals("1")) {

                callSettingTimingViewHolder.switchMain.setChecked(true);
                // Active rows use black text, with the day label at 54% alpha.
                callSettingTimingViewHolder.txtDay.setTextColor(Color.parseColor("#000000"));
                callSettingTimingViewHolder.txtDay.setAlpha(0.54f);
                callSettingTimingViewHolder.txtDiv.setTextColor(context.getResources().getColor(R.color.black));
                callSettingTimingViewHolder.txtTime.setTextColor(context.getResources().getColor(R.color.black));
                callSettingTimingViewHolder.txtTimeEnd.setTextColor(context.getResources().getColor(R.color.black));

            } else {
                callSettingTimingViewHolder.switchMain.setChecked(false);
                callSettingTimingViewHolder.txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                callSettingTimingViewHolder.txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                callSettingTimingViewHolder.txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                callSettingTimingViewHolder.txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            }

        } else {
            callSettingTimingViewHolder.switchMain.setChecked(false);
            callSettingTimingViewHolder.switchMain.setEnabled(false);
            callSettingTimingViewHolder.layoutHeaderList.setEnabled(false);
            callSettingTimingViewHolder.txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            callSettingTimingViewHolder.txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            callSettingTimingViewHolder.txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
            callSettingTimingViewHolder.txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
        }

        // The listener recolours the row at once to match the new state, then reports the position
        // and the checked state.
        callSettingTimingViewHolder.switchMain.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    callSettingTimingViewHolder.txtDay.setTextColor(Color.parseColor("#000000"));
                    callSettingTimingViewHolder.txtDay.setAlpha(0.54f);
                    callSettingTimingViewHolder.txtDiv.setTextColor(context.getResources().getColor(R.color.black));
                    callSettingTimingViewHolder.txtTime.setTextColor(context.getResources().getColor(R.color.black));
                    callSettingTimingViewHolder.txtTimeEnd.setTextColor(context.getResources().getColor(R.color.black));

                } else {
                    callSettingTimingViewHolder.txtDay.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                    callSettingTimingViewHolder.txtDiv.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                    callSettingTimingViewHolder.txtTime.setTextColor(context.getResources().getColor(R.color.colorRadioButton));
                    callSettingTimingViewHolder.txtTimeEnd.setTextColor(context.getResources().getColor(R.color.colorRadioButton));


                }
                switchSettingInterface.ActionClickSwitchTimingCallSetting(position, isChecked);
            }
        });

        // A tap reports only the position; what it opens is up to the interface.
        callSettingTimingViewHolder.layoutHeaderList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSettingInterface.actionClickTimingCallSeting(position);

            }
        });
        callSettingTimingViewHolder.layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchSettingInterface.actionLongClickTimingCallSeting(position);
                // Returning true consumes the long press, so the normal click listener is not also
                // fired.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return callSchedulesModels.size();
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
     * Static accessors for the shared flag; they work without any adapter instance.
     */
    public static boolean isAvailable() {
        return isAvailable;
    }

    public static void setAvailable(boolean available) {
        isAvailable = available;
    }


    public class CallSettingTimingViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime, txtDay, txtDiv, txtTimeEnd;
        private ConstraintLayout layoutHeaderList;
        private SwitchButton switchMain;

        public CallSettingTimingViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTimeStart);
            txtTimeEnd = itemView.findViewById(R.id.txtTimeEnd);
            txtDiv = itemView.findViewById(R.id.txtDiv);
            txtDay = itemView.findViewById(R.id.txtDay);
            switchMain = itemView.findViewById(R.id.switchMain);
            layoutHeaderList = itemView.findViewById(R.id.layoutHeaderList);
        }
    }

    /**
     * Keeps the first two colon-separated fields, so "08:30:00" becomes "08:30". The input must
     * contain at least one colon, or reading timeSplit[1] throws ArrayIndexOutOfBoundsException.
     */
    public String SlitTime(String time) {
        String[] timeSplit = time.split(":");


        String hour = timeSplit[0];
        String minut = timeSplit[1];

        String result = hour + ":" + minut;

        return result;
    }

    /**
     * Exactly seven entries give the "everyday" marker whatever their values. Otherwise each entry
     * gets the prefix "thứ " and is appended with no separator, so ["2", "4"] gives "thứ 2thứ 4".
     * An empty list gives an empty string.
     */
    public String Formatday(ArrayList<String> day) {
        String text = "";
        if (day.size() == 7) {
            text = "everyday";
        } else {
            for (int j = 0; j < day.size(); j++) {
                if (text.equals("")) {
                    text = "thứ " + day.get(j);
                } else {
                    text = text + "thứ " + day.get(j);
                }
            }
        }
        return text;
    }

    /**
     * Replaces each "thứ N" token with ", " plus the matching day string resource, so the tokens
     * become a comma-separated list with one extra leading separator. Example: "thứ 2thứ 4"
     * becomes ", " + monday + ", " + wednesday, and the final substring(2) drops the first ", ".
     */
    public String CheckAndReplaceEngLishDay(String day) {
        String text = day;
        String e = "";
        // The == test compares references. It matches the marker because Formatday returns the
        // same string literal, which Java interns.
        if (text == "everyday") {
            e = context.getResources().getString(R.string.timming_everyday);
            text = ", " + e;
        } else {
            // Each check replaces every occurrence of its token, and tokens 2 to 7 map to Monday
            // through Saturday in turn.
            if (text.toLowerCase().contains("thứ 2")) {
                e = context.getResources().getString(R.string.timing_adapter_monday);
                text = text.replace("thứ 2", ", " + e);
            }
            if (text.toLowerCase().contains("thứ 3")) {
                e = context.getResources().getString(R.string.timing_adapter_tuesday);
                text = text.replace("thứ 3", ", " + e);
            }
            if (text.toLowerCase().contains("thứ 4")) {
                e = context.getResources().getString(R.string.timing_adapter_wednesday);
                text = text.replace("thứ 4", ", " + e);
            }
            if (text.toLowerCase().contains("thứ 5")) {
                e = context.getResources().getString(R.string.timing_adapter_thurday);
                text = text.replace("thứ 5", ", " + e);
            }
            if (text.toLowerCase().contains("thứ 6")) {
                e = context.getResources().getString(R.string.timing_adapter_friday);
                text = text.replace("thứ 6", ", " + e);
            }
            if (text.toLowerCase().contains("thứ 7")) {
                e = context.getResources().getString(R.string.timing_adapter_saturday);
                text = text.replace("thứ 7", ", " + e);
            }
            // Token 1 maps to the sunday string.
            if (text.toLowerCase().contains("thứ 1")) {
                e = context.getResources().getString(R.string.timing_adapter_sunday);
                text = text.replace("thứ 1", ", " + e);
            }
        }
        // Drops the leading ", " added by the first replacement. The text must be at least two
        // characters long, so an empty day list, which gives an empty string, makes substring(2)
        // throw StringIndexOutOfBoundsException.
        return text.substring(2);
    }

}
