/*
 * The screen's load of a device's call settings and five writes that each send the door-status
 * flags and a schedule list. Results come back later through the DeviceSettingView that each
 * method receives, not as return values. The two switch writes also take a list position for the
 * view to use when they fail.
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting;

import android.content.Context;

import com.torvidor.dooralarm.Models.CallSchedulesModel;

import java.util.ArrayList;

public interface DeviceSettingPresenter {
    void onGetDataCallSetting(Context context, String token, String device_id, String access_token, DeviceSettingView deviceView);
    /**
     * position is not part of the request. It is only handed back to the view's error callback.
     */
    void onSwitchUpdateCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                   ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView, int position);
    void onNewTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                 ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView);
    void onUpdateTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView);
    void onDeleteTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                   ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView);
    void onSwitchTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time, ArrayList<CallSchedulesModel> schedules, String access_token,
                                   DeviceSettingView deviceView, int position);
}
