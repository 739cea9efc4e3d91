/*
 * Implements the device screen's server operations with Retrofit: each method builds an API
 * service from RetrofitClient.GetClient(), enqueues a single request and reports back only through
 * the view it was given, so it returns before any result exists. In each handler the response body
 * is read once into a string, parsed by one or more model parsers, and its status code compared
 * with the OK constant. The presenter holds no fields; values such as a list position reach the
 * callbacks as final captured parameters. Body read errors and network failures surface to the
 * view as the fixed text "Error".
 */
package com.torvidor.dooralarm.HomeTab.Device;

import com.torvidor.dooralarm.Models.ConfigsModel;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.DeviceWithGroupResult;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceFragmentPresenterImpl implements DeviceFragmentPresenter {
    public DeviceFragmentPresenterImpl() {
    }

    /**
     * Loads the devices-with-groups reply and flattens the devices of every group into one owner
     * list, keeping group order. Example: two groups holding 2 and 3 devices give a 5-item list
     * passed to onSuccessDataDeviceOwner with the server message, while no groups, or groups with
     * no devices, give onErrorDataDeviceOwner("Error").
     */
    @Override
    public void getDataDeviceOwner(String GUID, String accountID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        // getDataDeviceShare sends this same request; the two methods read different parts of the
        // reply.
        retrofit2.Call<ResponseBody> call = apiService.GetDeviceWithGroup(GUID, accountID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        // The body is consumed into a string once and that string feeds every
                        // parser below, since an OkHttp response body can be read only once.
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        List<DeviceWithGroupResult> data = DeviceWithGroupResult.GetDataFromJson(res);
                        List<DeviceModel> arrayDeviceOwner = new ArrayList<>();
                        List<DeviceModel> arrayDeviceShare = DeviceWithGroupResult.GetDataDeviceShareFromJson(res);
                        List<GroupDeviceModel> arrayGroupDevices = new ArrayList<>();

                        // The OK branch is also entered when only the shared list parsed; with
                        // data null the owner list stays empty and the size check below turns it
                        // into an error.
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && (data != null || arrayDeviceShare != null)) {
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    // getObjectDevice() is dereferenced for each group, so every
                                    // parsed group must carry a device list.
                                    for (int j = 0; j < data.get(i).getObjectDevice().size(); j++) {
                                        arrayDeviceOwner.add(data.get(i).getObjectDevice().get(j));
                                    }
                                }

                            }
                            // This check is what makes an OK reply with no owned devices an error
                            // rather than a success with an empty list.
                            if (arrayDeviceOwner.size() > 0) {
                                deviceFragmentView.onSuccessDataDeviceOwner(result.getMessage(), arrayDeviceOwner);
                            } else {
                                deviceFragmentView.onErrorDataDeviceOwner("Error");
                            }
                        } else {
                            deviceFragmentView.onErrorDataDeviceOwner("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onErrorDataDeviceOwner("Error");
                    }
                } else {
                    deviceFragmentView.onErrorDataDeviceOwner("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Retrofit calls onFailure for network errors; the view sees the same "Error" as
                // for an empty result.
                deviceFragmentView.onErrorDataDeviceOwner("Error");
            }
        });
    }

    /**
     * Sends the same GetDeviceWithGroup request as getDataDeviceOwner but keeps only the
     * shared-device list. A non-OK status, a null shared list or an empty one all lead to
     * onErrorDataDeviceShare("Error"); otherwise a new list holding the shared devices goes to
     * onSuccessDataDeviceShare.
     */
    @Override
    public void getDataDeviceShare(String GUID, String accountID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.GetDeviceWithGroup(GUID, accountID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        List<DeviceWithGroupResult> data = DeviceWithGroupResult.GetDataFromJson(res);
                        List<DeviceModel> result2 = new ArrayList<>();
                        List<DeviceModel> arrayDeviceShare = DeviceWithGroupResult.GetDataDeviceShareFromJson(res);
                        List<GroupDeviceModel> arrayGroupDevices = new ArrayList<>();
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && arrayDeviceShare != null && arrayDeviceShare.size() > 0) {
                            result2.addAll(arrayDeviceShare);
                        }
                        // result2 is filled only when the status and list checks above pass, so
                        // this one test covers every error case of the reply.
                        if (result2.size() > 0) {
                            deviceFragmentView.onSuccessDataDeviceShare(result.getMessage(), result2);
                        } else {
                            deviceFragmentView.onErrorDataDeviceShare("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onErrorDataDeviceShare("Error");
                    }
                } else {
                    deviceFragmentView.onErrorDataDeviceShare("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onErrorDataDeviceShare("Error");
            }
        });
    }

    /**
     * Loads all groups of the account; only an OK status with at least one group reaches
     * onSuccessDataGroupDevice, and anything else, including an OK reply with zero groups, gets
     * onErrorDataGroupDevice("Error").
     */
    @Override
    public void getDataGroupDevice(String accountID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.GetAllGroup(accountID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        // The group list is parsed before the status check and its size() is read
                        // in the OK branch, so the parser must return a list, not null, for OK
                        // replies.
                        List<GroupDeviceModel> arrayGroupDevices = GroupDeviceModel.GetDataFromJson(res);
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            if (arrayGroupDevices.size() > 0) {
                                deviceFragmentView.onSuccessDataGroupDevice(result.getMessage(), arrayGroupDevices);
                            } else {
                                deviceFragmentView.onErrorDataGroupDevice("Error");
                            }
                        } else {
                            deviceFragmentView.onErrorDataGroupDevice("Error");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onErrorDataGroupDevice("Error");
                    }
                } else {
                    deviceFragmentView.onErrorDataGroupDevice("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onErrorDataGroupDevice("Error");
            }
        });
    }

    /**
     * Forwards its three IDs to DeleteMultiGroup in the order received, which the interface
     * declares as GUID, group IDs, accountID. An OK status gives onSuccessDeleteMultiGroupDevice,
     * any other status onErrorDeleteMultiGroupDevice, and a non-2xx reply, unreadable body or
     * network failure onFailureDeleteMultiGroupDevice("Error").
     */
    @Override
    public void onDeleteMulitiDeviceGroup(String accountID, ArrayList<String> arraysGroupDeviceID, String GUID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.DeleteMultiGroup(accountID, arraysGroupDeviceID, GUID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        // Error callbacks get the server's own message, unlike the failure
                        // callbacks in this method, which get "Error".
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            deviceFragmentView.onSuccessDeleteMultiGroupDevice(result.getMessage());
                        } else {
                            deviceFragmentView.onErrorDeleteMultiGroupDevice(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureDeleteMultiGroupDevice("Error");
                    }
                } else {
                    deviceFragmentView.onFailureDeleteMultiGroupDevice("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureDeleteMultiGroupDevice("Error");
            }
        });
    }

    /**
     * Same three-way split as onDeleteMulitiDeviceGroup with the device callbacks; the ID list
     * travels to DeleteMultiDevice between GUID and accountID, as received.
     */
    @Override
    public void onDeleteMulitiDevice(String GUID, ArrayList<String> arraysDeviceID, String accountID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.DeleteMultiDevice(GUID, arraysDeviceID, accountID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            deviceFragmentView.onSuccessDeleteMultiDevice(result.getMessage());
                        } else {
                            deviceFragmentView.onErrorDeleteMultiDevice(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureDeleteMultiDevice("Error");
                    }
                } else {
                    deviceFragmentView.onFailureDeleteMultiDevice("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureDeleteMultiDevice("Error");
            }
        });
    }

    /**
     * Sends the first, second and fifth arguments to AcceptDeviceShare in that order; by the
     * interface's declaration these are GUID, deviceID and accountID. position and isVerify never
     * reach the server: they are captured as finals and returned unchanged to
     * onSuccessAcceptDeviceShare.
     */
    @Override
    public void onAcceptDeviceShare(String accountID, String GUID, final int position, final boolean isVerify, String deviceID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.AcceptDeviceShare(accountID, GUID, deviceID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        if (result.statusCode.equals(ResourceUtils.STATUS_CODE_OK)) {
                            deviceFragmentView.onSuccessAcceptDeviceShare(result.getMessage(), position, isVerify);
                        } else {
                            deviceFragmentView.onErrorAcceptDeviceShare(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureAcceptDeviceShare("Error");
                    }
                } else {
                    deviceFragmentView.onFailureAcceptDeviceShare("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureAcceptDeviceShare("Error");
            }
        });
    }

    /**
     * Ignoring a shared device is sent as a GetDeleteDevice request carrying the first, second and
     * fourth arguments; on an OK status the captured position is returned to
     * onSuccessIgnoreDeviceShare, and the usual error and failure split applies otherwise.
     */
    @Override
    public void onIgnoreDeviceShare(String accountID, String GUID, final int position, String deviceID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.GetDeleteDevice(accountID, GUID, deviceID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK)) {
                            deviceFragmentView.onSuccessIgnoreDeviceShare(result.getMessage(), position);
                        } else {
                            deviceFragmentView.onErrorIgnoreDeviceShare(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureIgnoreDeviceShare("Error");
                    }
                } else {
                    deviceFragmentView.onFailureIgnoreDeviceShare("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureIgnoreDeviceShare("Error");
            }
        });
    }

    /**
     * Issues the same GetDeleteDevice request as onIgnoreDeviceShare, here with GUID, accountID
     * and deviceID as declared, and reports through the delete-item callbacks: success on an OK
     * status, error with the server message on another status, or "Error" on a non-2xx reply, read
     * error or network failure.
     */
    @Override
    public void onDelteItemDeivce(String GUID, String accountID, String deviceID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.GetDeleteDevice(GUID, accountID, deviceID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        if (result.statusCode.equals(ResourceUtils.STATUS_CODE_OK)) {
                            deviceFragmentView.onSuccessDeleteItemDevice(result.getMessage());
                        } else {
                            deviceFragmentView.onErrorDeleteItemDevice(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureDeleteItemDevice("Error");
                    }
                } else {
                    deviceFragmentView.onFailureDeleteItemDevice("Error");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureDeleteItemDevice("Error");
            }
        });
    }

    /**
     * Fetches one device's data and counts it available only when the status is OK and a device
     * object parses from the reply. GUID and accountID are final because the anonymous callback
     * reads them after this method has returned.
     */
    @Override
    public void onCheckItemDeviceAvailable(final String GUID, final String accountID, final String deviceID, final DeviceFragmentView deviceFragmentView) {
        //Call API
        final APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        retrofit2.Call<ResponseBody> call = apiService.GetDataAllDevice(GUID, accountID, deviceID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        UltisModel result = UltisModel.fromJson(res);
                        DeviceModel device = DeviceModel.GetDataObjectFromJson(res);
                        // A non-OK status and an OK reply without a parsable device both go to the
                        // error callback with the server message.
                        if (result.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && device != null) {
                            deviceFragmentView.onSuccessCheckItemDevice(result.getMessage(), accountID);
                        } else {
                            deviceFragmentView.onErrorCheckItemDevice(result.getMessage(), GUID);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onFailureCheckItemDevice("Error", GUID);
                    }
                } else {
                    deviceFragmentView.onFailureCheckItemDevice("Error", GUID);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                deviceFragmentView.onFailureCheckItemDevice("Error", GUID);
            }
        });
    }

    /**
     * Fetches the app configuration and reports success only when its store flag is present and
     * equals the string "1"; a missing configuration, a null flag or any other value goes to
     * onErrorCheckBuyCall with the server message.
     */
    @Override
    public void onCheckBuyCall(final DeviceFragmentView deviceFragmentView) {
        //Call API
        APIService apiService = RetrofitClient.GetClient().create(APIService.class);
        Call<ResponseBody> call = apiService.GetConfigs();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String jsonString = response.body().string();
                        UltisModel result = UltisModel.fromJson(jsonString);
                        ConfigsModel config = ConfigsModel.fromJson(jsonString);
                        // Both null checks run before equals, so a missing field yields the error
                        // callback instead of a NullPointerException.
                        if (config != null && config.getIs_up_store_android_1_5_2() != null && config.getIs_up_store_android_1_5_2().equals("1")) {
                            deviceFragmentView.onSuccessCheckBuyCall(result.getMessage());
                        } else {
                            deviceFragmentView.onErrorCheckBuyCall(result.getMessage());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        deviceFragmentView.onErrorCheckBuyCall("Error");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and body read errors both give onErrorCheckBuyCall("Error");
                // this check has no separate failure callback.
                deviceFragmentView.onErrorCheckBuyCall("Error");
            }
        });
    }
}
