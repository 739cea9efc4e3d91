/*
 * Runs the call-setting requests for a device over Retrofit and turns each reply into calls on a
 * DeviceSettingView. Every method builds an APIService, enqueues one asynchronous call and returns
 * at once, so results reach the view only through the callbacks and nothing is kept between calls.
 * The load path reads one reply into a status model, a device settings model and a schedule list.
 * The five write paths share one shape: a non-empty schedule list is turned into Gson trees and
 * sent, while a null or empty list goes to a separate endpoint as the text "null". They differ
 * only in which view callbacks they fire and whether a failure carries the server's message or a
 * fixed "Error".
 */
package com.torvidor.dooralarm.HomeTab.Device.DeviceSetting.CallSetting;

import android.content.Context;
import android.util.Log;

import com.torvidor.dooralarm.Models.CallSchedulesModel;
import com.torvidor.dooralarm.Models.DeviceDetailSettingModel;
import com.torvidor.dooralarm.Models.NotificationModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields. Each method works only from its arguments, so overlapping requests share no state
 * here.
 */
public class DeviceSettingPresenterImpl implements DeviceSettingPresenter {
    @Override
    public void onGetDataCallSetting(Context context, String token, String device_id, String access_token, DeviceSettingView deviceView) {
        // A new APIService proxy is made on every call from the client returned by
        // RetrofitClient.GetClient(). Nothing is sent until enqueue.
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetDataCall(token, device_id, access_token);
        // enqueue runs the request off the calling thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread by default, so the view callbacks below run
        // there.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true only for HTTP codes 200 to 299. Any other code skips the
                // body and reports "Error".
                if (response.isSuccessful()) {
                    try {
                        // An OkHttp ResponseBody can be read only once, so the text is kept in
                        // jsonString and parsed three times below rather than read again.
                        String jsonString = response.body().string();
                        // Logs the raw reply at error level under the tag
                        // "DeviceCallSettingActivity". The other methods use the same tag.
                        Log.e("DeviceCallSettingActivity", jsonString);
                        UltisModel ultisModel = UltisModel.fromJson(jsonString);
                        DeviceDetailSettingModel deviceDetailSettingModel = DeviceDetailSettingModel.GetDataObjectFromJson(jsonString);
                        List<CallSchedulesModel> schedulesModels = CallSchedulesModel.GetDataFromJson(jsonString);
                        // Both checks must pass: the server status must equal
                        // ResourceUtils.STATUS_CODE_OK and the settings object must have parsed.
                        // The schedule list is passed on as parsed, with no check of its own.
                        if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && deviceDetailSettingModel != null) {
                            List<NotificationModel> notificationModelList = new ArrayList<>();
                            // Builds exactly two toggle rows for the view. Id 0 carries
                            // door_status_change and id 1 carries is_door_status_all_time, each
                            // labelled with a string read from the app's resources through
                            // context.
                            notificationModelList.add(new NotificationModel(0,
                                    context.getResources().getString(R.string.call_turn_on_timing), deviceDetailSettingModel.getDoor_status_change()));
                            notificationModelList.add(new NotificationModel(1,
                                    context.getResources().getString(R.string.call_setting_turn_on_timing), deviceDetailSettingModel.getIs_door_status_all_time()));
                            // The status code and message come from the UltisModel parse. The
                            // settings and schedules come from the other two parses of the same
                            // text.
                            deviceView.onSuccessCallSetting(
                                    ultisModel.getStatusCode(), ultisModel.getMessage(), notificationModelList, deviceDetailSettingModel, schedulesModels);
                        } else {
                            deviceView.onErrorCallSetting("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceView.onErrorCallSetting("Error");
                    }
                } else {
                    deviceView.onErrorCallSetting("Error");
                }
            }

            // Runs when no HTTP response arrived, for example when the network is down. It is
            // reported like every other load failure.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                deviceView.onErrorCallSetting("Error");
            }
        });
    }

    /**
     * Sends the two flags with the full schedule list it is given, not a single entry. position
     * plays no part in the request and is returned to the view only on failure.
     */
    @Override
    public void onSwitchUpdateCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                   ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView, int position) {
        Log.e("DeviceCallSettingActivity", "door_status_change: "+door_status_change+"--- is_door_status_all_time: "+
                is_door_status_all_time+"--- schedules: "+schedules);
        // Null and empty lists both take the else branch, and the null test comes first so size()
        // is never called on null. For example, an empty list sends the text "null" to
        // onUpdateCallSettingWithNullSchedules instead of an empty JSON array.
        if (schedules != null && schedules.size() > 0){
            Log.e("DeviceCallSettingActivity", ""+convertArrayObjectToArrayJson(schedules));
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // convertArrayObjectToArrayJson runs again here, apart from the log line above, so the
            // request gets its own list of trees.
            Call<ResponseBody> call = apiService.onUpdateCallSetting(token, device_id, door_status_change, is_door_status_all_time,
                    convertArrayObjectToArrayJson(schedules),
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            // Only a matching server status counts as success. A non-OK status, an
                            // HTTP error, a read error and a network failure all call
                            // onErrorSwitchUpdateDataSetting with the same position and "Error",
                            // so this path never passes on the server's message.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessSwitchUpdateDataSetting();
                            } else deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                        }
                    } else deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                }
            });
        } else {
            ArrayList<String> StringList = new ArrayList<String>();
            StringList.clear();
            StringList.add("null");
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // The schedules field goes out as the four-character text "null" through a separate
            // endpoint. Both door-status flags are still sent as given.
            Call<ResponseBody> call = apiService.onUpdateCallSettingWithNullSchedules(token, device_id, door_status_change, is_door_status_all_time,
                    "null",
                    access_token);
            // Handled like the non-empty branch: success reports no data, and every failure
            // returns position with "Error".
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessSwitchUpdateDataSetting();
                            } else deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                        }
                    } else deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onErrorSwitchUpdateDataSetting(position, "Error");
                }
            });
        }
    }

    /**
     * Sends the same request as the switch update, but results go to the new-timing callbacks and
     * carry no position. There is no separate argument for the added timing, so it reaches the
     * server only inside the list passed in.
     */
    @Override
    public void onNewTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView) {
        Log.e("DeviceCallSettingActivity", "door_status_change: "+door_status_change+"--- is_door_status_all_time: "+
                is_door_status_all_time+"--- schedules: "+schedules);
        if (schedules != null && schedules.size() > 0){
            Log.e("DeviceCallSettingActivity", ""+convertArrayObjectToArrayJson(schedules));
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            Call<ResponseBody> call = apiService.onUpdateCallSetting(token, device_id, door_status_change, is_door_status_all_time,
                    convertArrayObjectToArrayJson(schedules),
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            // Failures split two ways here. A reply whose status is not OK calls
                            // onErrorNewTimingSetting with the server's message. An HTTP error, a
                            // body read error or a network failure calls onFailNewTimingSetting
                            // with "Error".
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessNewTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorNewTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailNewTimingSetting("Error");
                        }
                    } else deviceView.onFailNewTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailNewTimingSetting("Error");
                }
            });
        } else {
            ArrayList<String> StringList = new ArrayList<String>();
            StringList.clear();
            StringList.add("null");
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // Reached with a null or empty list. Results follow the same three routes as the
            // branch above.
            Call<ResponseBody> call = apiService.onUpdateCallSettingWithNullSchedules(token, device_id, door_status_change, is_door_status_all_time,
                    "null",
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessNewTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorNewTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailNewTimingSetting("Error");
                        }
                    } else deviceView.onFailNewTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailNewTimingSetting("Error");
                }
            });
        }
    }

    /**
     * Sends the same request as the other writes. The edited schedule travels only inside the full
     * list, and results go to the update-timing callbacks.
     */
    @Override
    public void onUpdateTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                   ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView) {
        Log.e("DeviceCallSettingActivity", "door_status_change: "+door_status_change+"--- is_door_status_all_time: "+
                is_door_status_all_time+"--- schedules: "+schedules);
        if (schedules != null && schedules.size() > 0){
            Log.e("DeviceCallSettingActivity", ""+convertArrayObjectToArrayJson(schedules));
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            Call<ResponseBody> call = apiService.onUpdateCallSetting(token, device_id, door_status_change, is_door_status_all_time,
                    convertArrayObjectToArrayJson(schedules),
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            // As in the new-timing path, a non-OK server status passes the
                            // server's message to onErrorUpdateTimingSetting. Transport and read
                            // failures go to onFailUpdateTimingSetting with "Error".
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessUpdateTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorUpdateTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailUpdateTimingSetting("Error");
                        }
                    } else deviceView.onFailUpdateTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailUpdateTimingSetting("Error");
                }
            });
        } else {
            ArrayList<String> StringList = new ArrayList<String>();
            StringList.clear();
            StringList.add("null");
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // Uses the "null" endpoint for a null or empty list. Callback routing is the same as
            // in the branch above.
            Call<ResponseBody> call = apiService.onUpdateCallSettingWithNullSchedules(token, device_id, door_status_change, is_door_status_all_time,
                    "null",
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessUpdateTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorUpdateTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailUpdateTimingSetting("Error");
                        }
                    } else deviceView.onFailUpdateTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailUpdateTimingSetting("Error");
                }
            });
        }
    }

    /**
     * Sends only the flags and the list passed in, with no id for a removed entry, so that list is
     * all the server receives for a delete. An empty list goes out as "null" through the else
     * branch.
     */
    @Override
    public void onDeleteTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time,
                                   ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView) {
        Log.e("DeviceCallSettingActivity", "door_status_change: "+door_status_change+"--- is_door_status_all_time: "+
                is_door_status_all_time+"--- schedules: "+schedules);
        if (schedules != null && schedules.size() > 0){
            Log.e("DeviceCallSettingActivity", ""+convertArrayObjectToArrayJson(schedules));
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            Call<ResponseBody> call = apiService.onUpdateCallSetting(token, device_id, door_status_change, is_door_status_all_time,
                    convertArrayObjectToArrayJson(schedules),
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            // A non-OK status calls onErrorDeleteTimingSetting with the server
                            // message. Every other failure calls onFailDeleteTimingSetting with
                            // "Error".
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessDeleteTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorDeleteTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailDeleteTimingSetting("Error");
                        }
                    } else deviceView.onFailDeleteTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailDeleteTimingSetting("Error");
                }
            });
        } else {
            ArrayList<String> StringList = new ArrayList<String>();
            StringList.clear();
            StringList.add("null");
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // Same "null" endpoint as the other writes. Delete callbacks are routed exactly as in
            // the branch above.
            Call<ResponseBody> call = apiService.onUpdateCallSettingWithNullSchedules(token, device_id, door_status_change, is_door_status_all_time,
                    "null",
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessDeleteTimingSetting(ultisModel.getStatusCode(), ultisModel.getMessage());
                            } else deviceView.onErrorDeleteTimingSetting(ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onFailDeleteTimingSetting("Error");
                        }
                    } else deviceView.onFailDeleteTimingSetting("Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onFailDeleteTimingSetting("Error");
                }
            });
        }
    }

    /**
     * Same request again. Like onSwitchUpdateCallSetting it returns position on failure, but a
     * non-OK server status forwards the server's message instead of "Error".
     */
    @Override
    public void onSwitchTimingCallSetting(String token, String device_id, String door_status_change, String is_door_status_all_time, ArrayList<CallSchedulesModel> schedules, String access_token, DeviceSettingView deviceView, int position) {
        Log.e("DeviceCallSettingActivity", "door_status_change: "+door_status_change+"--- is_door_status_all_time: "+
                is_door_status_all_time+"--- schedules: "+schedules);
        if (schedules != null && schedules.size() > 0){
            Log.e("DeviceCallSettingActivity", ""+convertArrayObjectToArrayJson(schedules));
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            Call<ResponseBody> call = apiService.onUpdateCallSetting(token, device_id, door_status_change, is_door_status_all_time,
                    convertArrayObjectToArrayJson(schedules),
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            // Success carries no data. Every failure calls
                            // onErrorSwitchUpdateTimingSetting with position, and uses the server
                            // message only when the reply parsed with a non-OK status.
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessSwitchUpdateTimingSetting();
                            } else deviceView.onErrorSwitchUpdateTimingSetting(position, ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                        }
                    } else deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                }
            });
        } else {
            ArrayList<String> StringList = new ArrayList<String>();
            StringList.clear();
            StringList.add("null");
            APIService apiService = RetrofitClient.GetClient().create(APIService.class);
            // Path for a null or empty list. Results are routed the same way as above.
            Call<ResponseBody> call = apiService.onUpdateCallSettingWithNullSchedules(token, device_id, door_status_change, is_door_status_all_time,
                    "null",
                    access_token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()){
                        try {
                            String jsonString = response.body().string();
                            UltisModel ultisModel = UltisModel.fromJson(jsonString);
                            Log.e("DeviceCallSettingActivity", jsonString);
                            if (ultisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)){
                                deviceView.onSuccessSwitchUpdateTimingSetting();
                            } else deviceView.onErrorSwitchUpdateTimingSetting(position, ultisModel.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                        }
                    } else deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    deviceView.onErrorSwitchUpdateTimingSetting(position, "Error");
                }
            });
        }
    }

    /**
     * Builds one HashMap per schedule. Its keys, and its time and active values, include literal
     * double-quote characters, so a map's toString reads like JSON text. day_in_week is stored as
     * the model returns it, and HashMap keeps no key order.
     */
    private ArrayList<Map<String, Object>> convertArrayObjectTo(ArrayList<CallSchedulesModel> schedules){
        ArrayList<Map<String, Object>> mData = new ArrayList<>();
        for (int i=0; i < schedules.size(); i++){
            Map<String, Object> jsonParams = new HashMap<>();
            jsonParams.put("\"start_time\"", "\""+schedules.get(i).getStart_time()+"\"");
            jsonParams.put("\"end_time\"", "\""+schedules.get(i).getStart_time()+"\"");
            jsonParams.put("\"day_in_week\"", schedules.get(i).getDay_in_week());
            jsonParams.put("\"is_active\"", "\""+schedules.get(i).getIs_active()+"\"");
            mData.add(jsonParams);
        }
        return mData;
    }

    /**
     * Turns each schedule into a Gson tree by reflection over its fields, keeping the input's
     * order and count. The cast relies on each model instance serialising to a JSON object. A null
     * list would throw NullPointerException in the loop, but every caller above passes a list only
     * after checking that it is non-null and non-empty.
     */
    public ArrayList<JsonObject> convertArrayObjectToArrayJson(ArrayList<CallSchedulesModel> schedules){
        ArrayList<JsonObject> mData = new ArrayList<>();
        for (CallSchedulesModel item : schedules){
            // A new default Gson is made for each item. With default settings, null fields are
            // left out of the object.
            JsonElement schedulesElement = new Gson().toJsonTree(item);
            JsonObject schedulesObject = new JsonObject();
            mData.add((JsonObject) schedulesElement);
        }
        return mData;
    }
}
